/*
 * Subclass of RouteDetailsMapFragment that wires it up: it reads the "mode" and "r" arguments,
 * loads preferences and animations, binds views by id, attaches click listeners, inflates the menu
 * and routes menu items to the parent's methods. onCreate runs init_ with this instance's notifier
 * installed, so the view-changed listener gets registered. onViewCreated then fires onViewChanged,
 * which binds the views and calls afterViews. Instances come from builder(), which stores the
 * arguments in the Bundle that build() attaches.
 */
package com.velralia.routes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.model.Route;
import com.velralia.util.Prefs_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteDetailsMapFragment_
    extends RouteDetailsMapFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes these keys and injectFragmentArguments_ reads them back.
     */
    public final static String MODE_ARG = "mode";
    public final static String R_ARG = "r";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so the registration in init_ attaches to it, then
        // restores the previous one once onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so afterInject sees the injected mode and route.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so onViewChanged would then
        // bind null fields.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the parent supplies no view, the route-details layout is inflated here without
        // attaching it, since the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_route_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so findViewById stops returning views from a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        topUp = AnimationUtils.loadAnimation(getActivity(), R.anim.topbar_hide);
        bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_down);
        bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_up);
        topDown = AnimationUtils.loadAnimation(getActivity(), R.anim.topbar_show);
        // Arguments must be in place before afterInject, which reads mode and r.
        injectFragmentArguments_();
        setHasOptionsMenu(true);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the notifier this instance registered with in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RouteDetailsMapFragment_ .FragmentBuilder_ builder() {
        return new RouteDetailsMapFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnNavigate = ((TextView) hasViews.findViewById(R.id.tv_navigate_btn));
        tvDuration = ((TextView) hasViews.findViewById(R.id.tv_duration));
        layoutNavigate = hasViews.findViewById(R.id.layout_navigate);
        ivToggleMap = ((ImageView) hasViews.findViewById(R.id.btn_toggle_map));
        mMapBelow = ((LinearLayout) hasViews.findViewById(R.id.layout_bottom));
        tvDistance = ((TextView) hasViews.findViewById(R.id.tv_distance));
        tvName = ((TextView) hasViews.findViewById(R.id.tv_name));
        tvUser = ((TextView) hasViews.findViewById(R.id.tv_user));
        tvDescription = ((TextView) hasViews.findViewById(R.id.tv_descr));
        mMapHost = ((LinearLayout) hasViews.findViewById(R.id.map_host));
        // Both fields refer to the same layout_bottom view.
        layoutBottom = mMapBelow;
        // Listeners are attached only when the layout contains the view.
        if (ivToggleMap!= null) {
            ivToggleMap.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RouteDetailsMapFragment_.this.toggleMap();
                }

            }
            );
        }
        if (btnNavigate!= null) {
            btnNavigate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RouteDetailsMapFragment_.this.navigate();
                }

            }
            );
        }
        // Called last, once every field is bound and the listeners are set.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing keys leave the fields untouched, so mode stays 0 and r keeps any value given
        // through setRoute.
        if (args_ != null) {
            if (args_.containsKey(MODE_ARG)) {
                mode = args_.getInt(MODE_ARG);
            }
            if (args_.containsKey(R_ARG)) {
                r = ((Route) args_.getSerializable(R_ARG));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The favourite item is captured before the parent runs, because in mode 3 the parent
        // clears the menu.
        inflater.inflate(R.menu.menu_route_details, menu);
        menuLikeOrDelete = menu.findItem(R.id.route_detials_action_fav);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The parent gets the first chance; only when it declines are the three item ids
        // dispatched, and any other id reports unhandled.
        if (super.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.route_detials_action_fav:
                    markAsFav();
                    break;

                case android.R.id.home:
                    goBack();
                    break;

                case R.id.route_detials_action_track:
                    trackRoute();
                    break;

                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RouteDetailsMapFragment_.FragmentBuilder_, RouteDetailsMapFragment>
    {


        @Override
        public RouteDetailsMapFragment build() {
            // Each build creates a new fragment carrying the accumulated argument Bundle.
            RouteDetailsMapFragment_ fragment_ = new RouteDetailsMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mode(int mode) {
            args.putInt(MODE_ARG,mode);
            return this;
        }

        public FragmentBuilder_ r(Route r) {
            // Stored as Serializable, so Route has to be Serializable for the cast on the reading
            // side to work.
            args.putSerializable(R_ARG, r);
            return this;
        }

    }

}
