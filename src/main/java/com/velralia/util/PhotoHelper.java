/*
 * Builds intents that let the user take a photo or pick an image, and turns the activity result
 * back into a file path or a decoded bitmap. Both camera paths create a file name for a
 * timestamped JPEG in a folder named after the lowercased app name on external storage. Each
 * stores that file's absolute path in the static filePath, which getPath returns when the result
 * Intent is null. The field is static and shared by all instances, so only the most recently
 * prepared photo path is remembered.
 */
package com.velralia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.velralia.R;

import java.io.File;

public class PhotoHelper {

    /**
     * Request code that showCamera uses. showPhotoPicker only returns its Intent, so the caller
     * picks the request code for that flow.
     */
    public final static int SHOW_PICTURE_PICKER = 1321;
    private static final String TAG = PhotoHelper.class.getSimpleName();
    private Activity activity;
    /**
     * Set before the camera runs, so it names a file that may not exist if the user cancels or
     * picks from the gallery instead.
     */
    private static String filePath;

    public PhotoHelper(Activity activity) {
        this.activity = activity;
    }

    public Intent showPhotoPicker() {

        // This content intent is the chooser's main target, and the camera is added through
        // EXTRA_INITIAL_INTENTS, so both options appear in one chooser.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        i.setType("image/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
 
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String appName = activity.getString(R.string.app_name).toLowerCase();
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+appName+"/");
        path.mkdirs();
        // The name uses whole seconds, so two photos prepared within the same second map to the
        // same file.
        File photo = new File(path,"pic_"+(System.currentTimeMillis()/1000)+".jpg");

        Uri outputFileUri = Uri.fromFile(photo);

        cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.make_photo));

        Intent[] intentArray =  {cameraIntent};
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        filePath = photo.getAbsolutePath();
        return chooserIntent;
    }

    public static String getFilePath(){
        return filePath;
    }

    public void showCamera()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String appName = activity.getString(R.string.app_name).toLowerCase();
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+appName+"/");
        path.mkdirs();
        File photo = new File(path,"pic_"+(System.currentTimeMillis()/1000)+".jpg");
        filePath = photo.getAbsolutePath();
        Uri outputFileUri = Uri.fromFile(photo);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        activity.startActivityForResult(cameraIntent, SHOW_PICTURE_PICKER);
    }

    public Bitmap getBitmapFromResult(Intent data) {
     // The path comes from getPath, so a null Intent decodes the last prepared camera file. The
     // path can be null or empty.
     return BitmapHelper.decodeBitmapFromPath(getPath(data), 800, 600);
    }

    public Bitmap getBitmapFromPath(String path) {
        return BitmapHelper.decodeBitmapFromPath(path, 800, 600);
    }

    /**
     * A null Intent is treated as a camera result, since a capture with EXTRA_OUTPUT often returns
     * no data, and yields filePath. An Intent without a data Uri yields null; any other Uri is
     * resolved through getRealPathFromURI.
     */
    public String getPath(Intent data) {
        if (data == null) {
            return filePath;
        } else {
            if (data.getData() == null)
                return null;
            else
              return getRealPathFromURI(activity, data.getData());
        }
    }

    /**
     * Queries the content resolver and reads the DATA column of the first row. When no cursor
     * comes back, the Uri's own path is used instead. Any failure while reading the row gives an
     * empty string rather than null, and a non-null cursor is always closed.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        String path = null;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Error while receiving photo path from cursor");
                path = "";
            }
            finally
            {
                cursor.close();
            }
        }
        return path;
    }
}
