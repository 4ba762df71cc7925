/*
 * Shows a workout's per-segment statistics in a list, colouring the row with the longest time red
 * and the one with the shortest time blue. afterViews scans the statistics once to find those two
 * indices and stores them in fields. It then hands the list to the adapter, whose getView reads
 * those fields when painting each row. Each row shows its number, its own time and speed, and the
 * running total of time up to that row.
 */
package com.velralia.workouts;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.model.Statistic;
import com.velralia.model.Workout;
import com.velralia.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_workout_statistics)
public class WorkoutStatisticsFragment extends Fragment {

    public final String TAG = getClass().getSimpleName();
    /**
     * Supplied as a fragment argument; afterViews calls it without a null check.
     */
    @FragmentArg
    Workout w;

    @ViewById(android.R.id.list)
    ListView list;

    /**
     * Indices of the shortest and longest time. Both start at 0, so with one entry or all-equal
     * times row 0 counts as both and is painted red.
     */
    int minPosition;
    int maxPosition;

    @AfterViews
    void afterViews() {


        ArrayList<Statistic> stats = w.getStatistics();

        // With no statistics no adapter is set, and the list stays empty.
        if (stats != null && stats.size() != 0) {

            int minTime=stats.get(0).getTime();
            int maxTime=stats.get(0).getTime();

            // Strict comparisons keep the first of several equal extremes; for example, times 300,
            // 280, 320 give minPosition 1 and maxPosition 2.
            for (int i=1; i<stats.size(); i++) {
                if (stats.get(i).getTime()<minTime) {
                    minTime = stats.get(i).getTime();
                    minPosition=i;
                }
                if (stats.get(i).getTime()>maxTime) {
                    maxTime = stats.get(i).getTime();
                    maxPosition=i;
                }
            }
            list.setAdapter(new StatisticsAdapter(getActivity(), 0, w.getStatistics()));
        }

    }



    private class StatisticsAdapter extends ArrayAdapter<Statistic> {

        LayoutInflater inflater;

        public StatisticsAdapter(Context context, int resource, List<Statistic> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView: " + position);
            ViewHolder holder;
            Statistic s = getItem(position);
            // A recycled row reuses its holder; any other case inflates a new row.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_workout_statistic, null);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.pacing = (TextView) convertView.findViewById(R.id.tv_pacing);
                holder.speed = (TextView) convertView.findViewById(R.id.tv_duration);
                convertView.setTag(holder);
            }



            // Segments shorter than 10 s show "-" instead of a duration.
            if (s.getTime()<10){
                holder.pacing.setText("-");
            }else {
                holder.pacing.setText(Tools.getDurationString(s.getTime()));
            }


            // Speed is hidden for a near-zero time or above 200 km/h, and otherwise rounded to one
            // decimal.
            if (s.getTime() < 0.1 || s.getSpeed() > 200) {
                holder.speed.setText("-");
            } else {
                holder.speed.setText(String.valueOf(Tools.round(s.getSpeed(), 1)) + " km/h");
            }

            // This column shows the 1-based row number rather than a stored distance.
            holder.distance.setText("" + (position + 1));

            // The running time is summed from row 0 on every call; for example, times 300, 280,
            // 320 give 580 on row 1.
            int tmpTime = 0;
            for (int i=0; i< position + 1; i++) {
                Log.d(TAG, "TIME: " + getItem(i).getTime());
                tmpTime += getItem(i).getTime();
            }
            // The last row shows the workout's own duration instead of the summed time, though its
            // "-" check still uses the sum.
            if(position == getCount()-1)
                if (tmpTime<10){
                    holder.time.setText("-");
                }else {
                    holder.time.setText(Tools.getDurationString(w.getDuration()));
                }
            else
                if (tmpTime<10){
                    holder.time.setText("-");
                }else {
                    holder.time.setText(Tools.getDurationString(tmpTime));
                }

            // Every branch sets a colour, because a recycled row keeps the colour of whatever row
            // it showed before.
            if (position == maxPosition) {

                holder.time.setTextColor(getResources().getColor(R.color.app_red));
                holder.distance.setTextColor(getResources().getColor(R.color.app_red));
                holder.pacing.setTextColor(getResources().getColor(R.color.app_red));
                holder.speed.setTextColor(getResources().getColor(R.color.app_red));

            } else if (position == minPosition) {
                holder.time.setTextColor(getResources().getColor(R.color.app_blue));
                holder.distance.setTextColor(getResources().getColor(R.color.app_blue));
                holder.pacing.setTextColor(getResources().getColor(R.color.app_blue));
                holder.speed.setTextColor(getResources().getColor(R.color.app_blue));

            } else {
                holder.time.setTextColor(getResources().getColor(R.color.app_primary));
                holder.distance.setTextColor(getResources().getColor(R.color.app_primary));
                holder.pacing.setTextColor(getResources().getColor(R.color.app_primary));
                holder.speed.setTextColor(getResources().getColor(R.color.app_primary));
            }
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; speed is bound to the tv_duration view.
     */
    private static class ViewHolder {
        TextView time;
        TextView distance;
        TextView pacing;
        TextView speed;
    }
}
