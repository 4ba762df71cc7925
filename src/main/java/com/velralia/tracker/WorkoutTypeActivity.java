/*
 * Lists every workout type and hands the user's pick back to the activity that opened this screen.
 * onCreate builds one row per entry of WorkoutType.NAMES, in that order, with the text and image
 * looked up through the id that findId returns for the name. A tap is handled according to the
 * mode extra: MANUAL_ACTIVITY and ACTIVITY_TYPE_CHANGE return the chosen name under "type", and
 * any other mode stores the position in preferences and returns RESULT_OK with no data.
 */
package com.velralia.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.ListActivity;
import com.velralia.model.SimpleMenuItem;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class WorkoutTypeActivity extends ListActivity {

    /**
     * Set by the launching intent; any value other than MANUAL_ACTIVITY or ACTIVITY_TYPE_CHANGE
     * falls to the branch that saves the position.
     */
    @Extra int mode;

    @Pref
    Prefs_ prefs;

    public static final int SHOW_WORKOUT_TYPES = 432;
    public static final int MANUAL_ACTIVITY=1;
    public static final int ACTIVITY_TYPE_CHANGE=2;

    /**
     * position indexes WorkoutType.NAMES directly, which is correct only because onCreate adds
     * rows in exactly the order of that array.
     */
    @ItemClick(android.R.id.list)
    public void onOptionsClick(int position) {
        if(mode==MANUAL_ACTIVITY) {
            Intent data = new Intent();
            data.putExtra("type",
                    WorkoutType.NAMES[position]);
            setResult(RESULT_OK, data);

        }else

            if(mode==ACTIVITY_TYPE_CHANGE){
                // When the stored position matches the tap, the activity finishes without calling
                // setResult, so the caller gets Android's default RESULT_CANCELED and no "type"
                // extra.
                if(prefs.workoutPrevious().get()==position){
                    finish();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("type",
                        WorkoutType.NAMES[position]);
                setResult(RESULT_OK, data);

            }
            else {
                // The row position, an index into NAMES rather than the id from findId, is what
                // gets stored; apply() writes it in the background.
                prefs.edit().workoutPrevious().put(position).apply();

                setResult(RESULT_OK);
            }
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<SimpleMenuItem> list = new ArrayList<SimpleMenuItem>();
        SimpleMenuItem item;
        for(int i = 0; i< WorkoutType.NAMES.length; i++){
            // Row order follows NAMES, while text and image are looked up by id, so both tables
            // must agree for each name.
            int id = WorkoutType.findId(WorkoutType.NAMES[i]);
            item = new SimpleMenuItem(
                    WorkoutType.getActivityText(id),
                    WorkoutType.getActivityImage(id, false));
            list.add(item);
        }
        getListView().setDrawSelectorOnTop(true);
        getListView().setAdapter(new WorkoutTypesAdapter(this, 0, list));

        Tools.setToolbarTitle(this, R.string.choose_activity_type);
    }

    private class WorkoutTypesAdapter extends ArrayAdapter<SimpleMenuItem> {

        public WorkoutTypesAdapter(Context context, int resource, List<SimpleMenuItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the resource id 0
            // passed to super is never read because this method builds the row itself.
            View row = getLayoutInflater().inflate(R.layout.item_workout_options, parent, false);
            TextView nameTV = (TextView) row.findViewById(R.id.tv_name);
            ImageView imageIV = (ImageView) row.findViewById(R.id.iv_pic);

            nameTV.setText(((SimpleMenuItem) getItem(position)).getText());
            imageIV.setImageResource(((SimpleMenuItem) getItem(position)).getPic());
            return row;
        }

    }

}
