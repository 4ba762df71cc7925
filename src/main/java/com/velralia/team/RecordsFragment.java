/*
 * Fragment that lists a profile's records in a vertical RecyclerView. afterViews sets the layout
 * manager and an adapter built lazily from p.getRecords(), and it disables pull-to-refresh. Each
 * RecordView row shows an image placeholder, name, date and value for one Record.
 */
package com.velralia.team;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatro.list.BaseEmptyView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Profile;
import com.velralia.model.Record;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recyclerview)
public class RecordsFragment extends Fragment {

    private static final String TAG = RecordsFragment.class.getSimpleName();

    /**
     * Created on first call to getAdapter and reused afterwards.
     */
    RecordsAdapter mAdapter;

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @ViewById(R.id.recycled_view)
    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    int mPage;
    boolean mNetworkRequestFinished = false;
    @FragmentArg Profile p;

    @AfterViews
    void afterViews() {
        // Uses the application context, so the layout manager does not hold a reference to the
        // activity.
        mLayoutManager = new LinearLayoutManager(getActivity().getApplication().getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(getAdapter());
        // Refresh gesture is turned off, since the list shows only the records already held by p.
        ptrLayout.setEnabled(false);
    }

    public RecordsAdapter getAdapter() {
        if (mAdapter == null) {
           // p must be non-null here; the adapter keeps whatever list getRecords returns and reads
           // it on every bind and count.
           mAdapter = new RecordsAdapter(p.getRecords());
        }
        return mAdapter;
    }

    private class RecordsAdapter extends RecyclerView.Adapter<RecordView> {
        private List<Record> records;
        boolean isEmptyAdded = false;

        private RecordsAdapter(List<Record> w) {
            records = w;
        }

        @Override
        public RecordView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
            RecordView tv = new RecordView(v);
            return tv;
        }

        @Override
        public void onBindViewHolder(RecordView holder, int position) {
            // position always lies in 0 to getItemCount minus one, which is records.size.
            Record w = records.get(position);
            holder.setRecord(w);
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id.
            return position;
        }

    }

    /**
     * Row holder that caches its child views once in the constructor and fills them in setRecord
     * on every bind.
     */
    private class RecordView extends BaseEmptyView implements View.OnClickListener {
        SimpleDraweeView dPic;
        TextView tvName;
        TextView tvDate;
        TextView tvValue;
        Record record;

        public void setRecord(Record w) {
            record = w;
            // The record's image is set as the drawee placeholder before an image URI is assigned.
            dPic.getHierarchy().setPlaceholderImage(record.getImage());
            dPic.setImageURI(Uri.parse(""));
            // A formatted value of exactly "0" shows the no_data string, and any other value such
            // as "12.5" is shown as is; the text color comes from the record.
            tvValue.setText(record.getFormattedValue().equals("0") ? getString(R.string.no_data) : record.getFormattedValue());
            tvValue.setTextColor(getResources().getColor(record.getColor()));
            // A date starting with "0000" shows "-". Otherwise only the part before the first
            // space is kept, so "yyyy-MM-dd HH:mm" shows "yyyy-MM-dd".
            tvDate.setText(record.getDate().startsWith("0000") ? "-" : record.getDate().split(" ")[0]);
            tvName.setText(record.getName());
        }

        public RecordView(View v) {
            super(v);
            dPic = (SimpleDraweeView) v.findViewById(R.id.d_pic);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            tvValue = (TextView) v.findViewById(R.id.tv_value);
            // The holder itself handles clicks on the whole row.
            v.setOnClickListener(this);
        }

        @Override
        public void onClickAbstract(View view) {
            Toast.makeText(view.getContext(), "EMPTY ACTION", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onClick(View view) {

        }
    }
}
