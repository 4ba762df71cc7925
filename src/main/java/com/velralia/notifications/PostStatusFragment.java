/*
 * Lets the user write a status post, either by typing or by stepping through a suggestion list,
 * and sends it with an optional location and a validity period. The suggestion list moves through
 * three steps: an opening phrase, then an activity, then a number of hours. Picking the hours item
 * posts the status. The location comes from one of two places. The first is the last known fused
 * location, taken when the Google API client connects; its name is filled in later by a broadcast
 * from AddressDataService. The second is PostStatusMapFragment calling locationSet, and after that
 * call the connect path no longer replaces the location. The broadcast receiver and the API client
 * are set up in onResume and released in onPause, so address results are handled only while the
 * fragment is resumed.
 */
package com.velralia.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.PostStatusRequest;
import com.velralia.network.AddressDataService_;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.tracker.WorkoutType;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_post_status)
public class PostStatusFragment extends Fragment implements IBackButtonDelegate, ILocationSet {
    /**
     * Also names the back-stack entry that changeLocation adds before it opens the map screen.
     */
    public static final String TAG = "PostSomethingFragment";
    /**
     * Holds the opening-phrase list that getAdapter builds on first use; onTextChanged puts the
     * adapter back on this same list when the entry is cleared.
     */
    ArrayList<Item> mItems = null;
    private boolean usingWizard = false;

    @ViewById(R.id.recycler_view) RecyclerView recyclerView;
    @ViewById(R.id.tv_valid_for_label) TextView labelValid;
    @ViewById(R.id.tv_location) TextView locationLabel;
    @ViewById(R.id.tv_change_btn) TextView changeLocationBtn;
    @ViewById(R.id.et_post) EditText postEntry;
    @ViewById(R.id.fab) FloatingActionButton submitBtn;
    private LinearLayoutManager mLayoutManager;
    private LayoutInflater mLayoutInflater;

    private RAdapter mAdapter;
    /**
     * Item types. setItem uses them to decide whether the icon is shown, and ItemHolder.onClick
     * uses them to pick the next wizard step.
     */
    public final static int TYPE_BEGIN = 0;
    public final static int TYPE_ACTIVITY = 1;
    public final static int TYPE_HOURS = 3;
    /**
     * Hours as text, parsed by publishStatus. It starts at "24", is reset to "24" when the entry
     * is emptied, and is set from the leading number of a chosen hours item.
     */
    private String postValidFor = "24";
    /**
     * Null means the post is sent without a location. onConnected, locationSet and
     * ProcessAddressResult all write it; the receiver only fills in its name.
     */
    private com.velralia.model.Location postLocation = null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by locationSet, whether a place was picked or cleared; once true, onConnected stops
     * replacing postLocation with the device fix.
     */
    private boolean locationManual = false;
    private Location mLastLocation;
    private ProcessAddressResult updateReceiver;

    /**
     * Called by PostStatusMapFragment. A null name means the location was cleared, so the
     * coordinates are ignored and the post will carry no location.
     */
    @Override
    public void locationSet(String name, double latitude, double longitude) {
        locationManual = true;
        if(name != null) {
            postLocation = new com.velralia.model.Location();
            postLocation.name = name;
            postLocation.lat = latitude;
            postLocation.lng = longitude;
            locationLabel.setText(name);
        }
        else {
            postLocation = null;
            locationLabel.setText(R.string.none);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((NotificationsActivity) getActivity()).setupToolbar(getString(R.string.i_want_to));
        // Used by RAdapter.onCreateViewHolder to inflate each wizard row.
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built once per fragment instance; onResume connects it and onPause disconnects it.
        buildGoogleApiClient();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // A location chosen on the map takes priority, so a reconnect after
                        // returning from the map screen leaves it alone.
                        if(!locationManual) {
                            // The last known fix can be null, and then postLocation is left as it
                            // was.
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if (mLastLocation != null) {
                                postLocation = new com.velralia.model.Location();
                                postLocation.lat = mLastLocation.getLatitude();
                                postLocation.lng = mLastLocation.getLongitude();
                                // Sends the fix to AddressDataService. ProcessAddressResult sets
                                // the name when the result is broadcast, and until then the name
                                // is null, so the label shows the none text.
                                ArrayList<android.location.Location> locations = new ArrayList<android.location.Location>();
                                locations.add(mLastLocation);
                                AddressDataService_.intent(PostStatusFragment.this.getActivity()).update(locations).start();
                            }
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    /**
     * Pops this fragment off the back stack and passes true to burgerArrowTransition; the success
     * path in sendToApi passes false instead.
     */
    @OptionsItem(android.R.id.home)
    public void goBack() {
        ((NotificationsActivity)getActivity()).burgerArrowTransition(true);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Click(R.id.fab)
    public void publishStatus() {
        // Only the length of the text is checked, so text made only of spaces still counts as a
        // post.
        if(postEntry.length()>0) {
            // validity is given in hours, the API expects seconds
            PostStatusRequest body = new PostStatusRequest(postEntry.getText().toString(), Integer.parseInt(postValidFor) * 3600);
            // If no location is known, setLocation is not called on the request.
            if(postLocation != null) {
                body.setLocation(postLocation);
            }
            sendToApi(body);
        }
        else
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.post_too_short), Toast.LENGTH_SHORT).show();
    }

    private void sendToApi(PostStatusRequest requestBody) {
        // Posts to /users/statuses using spiceManager, which comes from the
        // com.velralia.custom.Fragment base class.
        PostRequest request = new PostRequest("/users/statuses", requestBody, getActivity());

        spiceManager.execute(request, new WeBikeResponse<Object>(getActivity(), Object.class) {
            @Override
            public void handleRequestError(String statusText) {

            }

            @Override
            public void handleRequestResult() {
                Toast.makeText(PostStatusFragment.this.getActivity().getApplicationContext(),
                        PostStatusFragment.this.getString(R.string.successful), Toast.LENGTH_SHORT).show();

                ((NotificationsActivity)PostStatusFragment.this.getActivity()).burgerArrowTransition(false);
                PostStatusFragment.this.getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
    }

    @AfterViews
    public void afterViews() {
        // Shows the suggestion list again when an empty entry gains focus. This matters after the
        // hours step has hidden the list.
        postEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && postEntry.getText().length()==0) {
                    recyclerView.setVisibility(View.VISIBLE);

                }
            }
        });
        this.postEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the entry restarts the wizard. The steps are posted to the RecyclerView
                // so they run after the text-change callback has returned: the validity goes back
                // to "24", the list is shown again and it returns to the opening phrases.
                if(postEntry.getText().length()==0) {
                    generateStringsDataset();
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            postValidFor = "24";
                            recyclerView.setVisibility(View.VISIBLE);
                            getAdapter().items = mItems;
                            getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The adapter is attached only after the views are bound, because setupRecycler needs
        // recyclerView.
        setupRecycler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the label on each resume, because postLocation may have changed while this
        // fragment was behind the map screen.
        if(postLocation != null && postLocation.name != null)
            locationLabel.setText(postLocation.name);
        else
            locationLabel.setText(R.string.none);

        IntentFilter intentFilter = new IntentFilter("com.velralia.AddressDataService");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // A new receiver is registered on each resume and unregistered in onPause; the two calls
        // must stay paired.
        updateReceiver = new ProcessAddressResult();
        getActivity().registerReceiver(updateReceiver, intentFilter);
        // Each connect runs onConnected, which refreshes the device location unless the user has
        // chosen one on the map.
        mGoogleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(updateReceiver);
        mGoogleApiClient.disconnect();
    }

    /**
     * Handles AddressDataService broadcasts. It takes the first entry of the "results" extra as
     * the name of postLocation and updates the label by posting to it.
     */
    private class ProcessAddressResult extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = intent.getBooleanExtra("success", false);
            ArrayList<String> addresses = intent.getStringArrayListExtra("results");
            // The result is dropped if postLocation was cleared in the meantime, or if the result
            // is empty or failed.
            if(success && addresses != null && !addresses.isEmpty() && postLocation != null){
                String address = addresses.get(0);
                // TextUtils.isEmpty is true for null as well, so a null first entry is stored as
                // an empty name.
                if(TextUtils.isEmpty(address)){
                    address = "";
                }
                postLocation.name = address;
                Log.d(TAG, "location name: "+postLocation.name);
                locationLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        locationLabel.setText(postLocation.name);
                    }
                });
            } else {
                // On failure, postLocation keeps its coordinates and its current name; only a
                // stack trace is printed.
                try {
                    throw new UnknownError("!success || addresses==null");
                } catch (UnknownError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the activity step: nine items for indices 4 to 12. Each has lower-cased text and an
     * icon taken from WorkoutType.
     */
    private ArrayList<Item> generateActivitiesDataset() {
        ArrayList<Item> mItems = new ArrayList<>();
        for(int i=4;i<13;++i) {
            Item item = new Item(TYPE_ACTIVITY, getString(WorkoutType.getActivityMainText(i)).toLowerCase(), WorkoutType.getLastMainActivityImage(i));
            mItems.add(item);
        }
        return mItems;
    }

    /**
     * Builds the validity step. Each item's text is the number, a space and the plural form for
     * that number, so onClick can get the number back by splitting on the first space.
     */
    private ArrayList<Item> generateValidForHoursDataset() {
        ArrayList<Item> mItems = new ArrayList<>();
        int[] giveHours = {6, 12, 24, 72};
        for(int i=0;i<giveHours.length; ++i) {
            Item item = new Item(TYPE_HOURS, String.valueOf(giveHours[i])+" "+getResources().getQuantityString(R.plurals.numberOfHours, giveHours[i]), 0);
            mItems.add(item);
        }
        return mItems;
    }

    /**
     * Builds the first step, three TYPE_BEGIN phrases with no icon (res 0).
     */
    private ArrayList<Item> generateStringsDataset() {
        ArrayList<Item> mItems = new ArrayList<>();
        Item item = new Item(TYPE_BEGIN, getString(R.string.i_want_to), 0);
        mItems.add(item);
        Item item1 = new Item(TYPE_BEGIN, getString(R.string.i_am_going_to), 0);
        mItems.add(item1);
        Item item2 = new Item(TYPE_BEGIN, getString(R.string.right_now), 0);
        mItems.add(item2);
        return mItems;
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Creates the adapter lazily and keeps this single instance. Each wizard step swaps its items
     * list and notifies it, rather than making a new adapter.
     */
    private RAdapter getAdapter() {
        if(mAdapter == null) {
            if(mItems == null) {
                mItems = generateStringsDataset();
            }
            mAdapter = new RAdapter(mItems);
        }
        return mAdapter;
    }

    /**
     * Opens the map screen, passing it the current name and coordinates and making this fragment
     * its listener. The transaction is on the back stack, so popping it returns here and onResume
     * refreshes the label.
     */
    @Click(R.id.tv_change_btn)
    public void changeLocation() {
        PostStatusMapFragment f = PostStatusMapFragment_.builder()
                .name(postLocation != null?postLocation.name:"")
                .initLoc(postLocation != null ? new LatLng(postLocation.lat, postLocation.lng) : null)
                .build();
        f.setLocationSetListener(this);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        ft.addToBackStack(TAG);
        ft.replace(R.id.container, f);
        ft.commit();
    }

    /**
     * One suggestion row. res is a drawable id and is used only for TYPE_ACTIVITY; other types
     * pass 0.
     */
    public class Item {
        int type = 0;
        String content;
        int res;
        public Item(int type, String content, int res) {
            this.type = type;
            this.content = content;
            this.res = res;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Item item;
        ImageView pic;
        TextView text;
        CheckBox checkbox;
        public ItemHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.text);
            pic = (ImageView) v.findViewById(R.id.pic);
            checkbox = (CheckBox) v.findViewById(R.id.checkbox);
            v.setOnClickListener(this);
        }
        /**
         * Binds a row. The checkbox is always hidden, and the icon is shown only for activity
         * rows.
         */
        public void setItem(Item newItem) {
            item = newItem;
            switch(item.type) {
                case TYPE_ACTIVITY:
                    pic.setVisibility(View.VISIBLE);
                    pic.setImageResource(item.res);
                    break;
                case TYPE_BEGIN:case TYPE_HOURS:
                    pic.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            text.setText(item.content);
            checkbox.setVisibility(View.GONE);
        }
        /**
         * Moves the wizard on. An opening phrase replaces the entry text and leads to activities.
         * An activity is appended to the text and leads to hours. An hours item sets the validity
         * and publishes.
         */
        @Override
        public void onClick(View view) {
            String out = "";
            switch(item.type) {
                case TYPE_BEGIN:
                    // out starts empty, so the phrase replaces whatever was typed. Each U+2026
                    // character is turned into a space so the activity text added next follows it.
                    out += item.content.replace("\u2026", " ");
                    // The new text is not empty, so the onTextChanged handler does not reset the
                    // wizard.
                    postEntry.setText(out);
                    // The list is swapped in a posted Runnable, so the change happens after this
                    // click has been handled.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            getAdapter().items = generateActivitiesDataset();
                            getAdapter().notifyDataSetChanged();
                            getAdapter().notifyItemRangeChanged(0, getAdapter().items.size());
                            recyclerView.invalidate();
                        }
                    });
                    break;
                case TYPE_ACTIVITY:
                    // The activity is appended to the current text, and setSelection then moves
                    // the cursor to the end.
                    out = postEntry.getText().toString();
                    out += item.content.toLowerCase();
                    postEntry.setText(out);
                    postEntry.setSelection(postEntry.getText().length());
                    labelValid.setVisibility(View.VISIBLE);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            getAdapter().items = generateValidForHoursDataset();
                            getAdapter().notifyDataSetChanged();
                            getAdapter().notifyItemRangeChanged(0, getAdapter().items.size());
                            recyclerView.invalidate();
                        }
                    });
                    break;
                case TYPE_HOURS:
                    // For example, "72 " followed by the plural form gives "72", which
                    // publishStatus turns into 259200 seconds.
                    postValidFor = item.content.split(" ")[0];
                    labelValid.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    // Publishes the current entry text. If the user has emptied it, publishStatus
                    // shows the too-short toast instead.
                    publishStatus();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The wizard steps assign items directly from outside the adapter, then call the notify
     * methods themselves.
     */
    public class RAdapter extends RecyclerView.Adapter<ItemHolder> {
        ArrayList<Item> items;
        public RAdapter(ArrayList<Item> items) {
            this.items = items;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(mLayoutInflater.inflate(R.layout.item_post_wizard, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.setItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void remove(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Inserts a row, notifies the change and scrolls the list to the new position.
         */
        public void add(int position, Item item) {
            items.add(position, item);
            notifyItemInserted(position);
            recyclerView.smoothScrollToPosition(position);
        }
    }

}
