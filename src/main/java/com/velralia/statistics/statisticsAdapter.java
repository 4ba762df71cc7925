/*
 * The adapter keeps a reference to the list it is given, not a copy, and reads it at bind time.
 * Changes to that list appear once RecyclerView is notified. Each holder looks up its two text
 * views once when its row is inflated.
 */
package com.velralia.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velralia.R;

import java.util.List;

/**
 * Rows of the statistics list: each row shows a statistic's name and its value with the unit.
 */
public class statisticsAdapter extends RecyclerView.Adapter<statisticsAdapter.StatisticView> {

    private List<statistic> statistics;

    public statisticsAdapter(List<statistic> statistics) {
        this.statistics = statistics;
    }

    @Override
    public StatisticView onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's XML layout params apply. attachToRoot is false because
        // RecyclerView adds the row itself.
        return new StatisticView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic, parent, false));
    }

    @Override
    public void onBindViewHolder(StatisticView holder, int position) {
        statistic s = statistics.get(position);
        holder.tvName.setText(s.getName());
        // The unit is appended with no separator: value "12.5" and unit " km" show as "12.5 km",
        // and the default empty unit shows the value alone.
        holder.tvValue.setText(s.getValue() + s.getUnit());
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return statistics.size();
    }

    static class StatisticView extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvValue;

        StatisticView(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvValue = (TextView) v.findViewById(R.id.tv_value);
        }
    }
}
