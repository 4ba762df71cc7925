package com.velralia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class BitmapHelper {

    /**
     * Decodes the image file scaled down to fit in maxWidth x maxHeight, turned upright by its EXIF
     * orientation. Returns null when there is no such file or it can't be decoded.
     */
    public static Bitmap decodeBitmapFromPath(String path, int maxWidth, int maxHeight) {
        if (path == null || !new File(path).isFile())
            return null;

        int rotation = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotation = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotation = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotation = 270;
        } catch (IOException e) {
            // no EXIF data: keep the image as stored
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        // Bounds of the upright image, in the stored orientation.
        int boundW = rotation % 180 == 0 ? maxWidth : maxHeight;
        int boundH = rotation % 180 == 0 ? maxHeight : maxWidth;

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= boundW
                && options.outHeight / (options.inSampleSize * 2) >= boundH) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;

        float scale = Math.min(1f, Math.min((float) boundW / bitmap.getWidth(), (float) boundH / bitmap.getHeight()));
        if (scale == 1f && rotation == 0)
            return bitmap;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (result != bitmap)
            bitmap.recycle();
        return result;
    }
}
