/*
 * Shows a route's POI photos as a list of images, or a no-photo message when there are none.
 * afterViews keeps only the POIs whose image is non-null and binds them to an adapter whose rows
 * are plain ImageViews; tapping a row opens the details screen for that POI. RouteDetailsActivity
 * replaces r and calls afterViews again after each reload, and every branch sets the visibility of
 * both views, so repeated calls leave a consistent state.
 */
package com.velralia.routes;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.velralia.R;
import com.velralia.model.Poi;
import com.velralia.model.Route;
import com.velralia.widget.RobotoTextView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_rout_gallery)
public class RouteDetailsGalleryFragment extends Fragment {

    @ViewById(R.id.tv_no_photo) RobotoTextView tvNoPhoto;
    @ViewById(R.id.gallery_list) ListView lvList;

    @FragmentArg Route r;

    private final String TAG = RouteDetailsGalleryFragment.class.getSimpleName();

    @ViewById(R.id.ptr_layout) SwipeRefreshLayout mSwipeRefresh;

    @AfterViews
    void afterViews() {
        // The refresh layout here only frames the list; pulls are handled by the host activity's
        // own layout, so the gesture is turned off.
        mSwipeRefresh.setEnabled(false);

        // Check and display if images are found POI
        if(r.getPoi().isEmpty()) {
            tvNoPhoto.setVisibility(View.VISIBLE);
            lvList.setVisibility(View.GONE);
        } else {

            // r.getPoi() must be non-null; both the isEmpty check and parsePoi call it without a
            // guard.
            ArrayList<Poi> tmp = parsePoi(r);

            Log.d(TAG,  "tmp.size() " + tmp.size());

            // POIs exist but none has an image, which gives the same empty state as having no
            // POIs.
            if(tmp.size()==0) {
                tvNoPhoto.setVisibility(View.VISIBLE);
                lvList.setVisibility(View.GONE);
            } else {
                tvNoPhoto.setVisibility(View.GONE);
                lvList.setVisibility(View.VISIBLE);
                lvList.setAdapter(new GalleryAdapter(getActivity(), R.layout.item_gallery, tmp));
                lvList.invalidate(); // refresh list
            }
        }
    }

    /**
     * Keeps the route's POI order and drops only those with a null image. For example, three POIs
     * with images at 0 and 2 give a two-item list.
     */
    private ArrayList<Poi> parsePoi(Route r){
        ArrayList<Poi> tmp = new ArrayList<>();

        Log.d(TAG,"r.getPoi().size(): "+r.getPoi().size());
        for(int i=0; i<r.getPoi().size();i++){
            Log.d(TAG,"r.getPoi().get(i).getImage(): " +  r.getPoi().get(i).getImage());
            if(r.getPoi().get(i).getImage()!=null){
                tmp.add(r.getPoi().get(i));
            }
        }

        return tmp;
    }

    private class GalleryAdapter extends ArrayAdapter<Poi> {
        private final LayoutInflater inflater;

        public GalleryAdapter(Context context, int resource, ArrayList<Poi> objects) {
            super(context, resource, objects);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Poi item = getItem(position);
            // A new row is inflated on each call and convertView is ignored. The layout's root
            // must be an ImageView, or the cast fails.
            ImageView iv = (ImageView) inflater.inflate(R.layout.item_gallery, parent, false);

            Log.d(this.getClass().getSimpleName(), "item.getImage() - " + item.getImage());
            // parsePoi has removed null images, so the parse gets a string.
            Uri uri = Uri.parse(item.getImage());
            iv.setImageURI(uri);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // item is final and captured per row, so each listener opens the POI of its
                    // own row.
                    PoiDetailsActivity_.intent(getActivity()).poi(item).start();
                }
            });

            return iv;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
    }


}
