/*
 * Supplies the runtime wiring behind the annotations of Step2FragmentTmp. onCreate injects the
 * preferences, the profile argument and the Profile DAO, and onCreateView keeps the root view for
 * lookups. onViewCreated triggers onViewChanged, which binds every view field, attaches click and
 * touch listeners that call the parent's handlers, and finally runs onAfterViews. Callers create
 * the fragment with its profile argument through the nested builder.
 */
package com.velralia.info;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.util.Prefs_;
import com.velralia.widget.RobotoTextView;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This subclass must be created instead of Step2FragmentTmp, because only it binds the views,
 * injects the fields and calls onAfterViews.
 */
public final class Step2FragmentTmp_
        extends Step2FragmentTmp
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the profile. The builder and injectFragmentArguments_ use the literal
     * "profile" directly, so all three must stay equal.
     */
    public static final String PROFILE_ARG = "profile";
    /**
     * This fragment's own notifier. init_ registers the fragment with it, and onViewCreated fires
     * it for each created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private OrmDbHelper ormDbHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches to it, then restores the previous one. init_ runs
        // before super.onCreate, so the fields are injected before the parent handles onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the root, and again after onDestroyView
        // clears it.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view when it returns one. Otherwise it inflates the fragment's layout
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_step_2_data, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper reference that init_ takes with getHelper. OpenHelperManager counts
        // these references, so each getHelper needs one release.
        OpenHelperManager.releaseHelper();
        ormDbHelper_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        ormDbHelper_ = OpenHelperManager.getHelper(getActivity(), OrmDbHelper.class);
        try {
            // If this fails, the error is logged and profileDao stays null.
            profileDao = ormDbHelper_.getDao(Profile.class);
        } catch (SQLException e) {
            Log.e(Step2FragmentTmp_.class.getSimpleName(), "Could not create DAO profileDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls super first, then notifies; this notification is what runs onViewChanged on the
        // created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout stays null, and the listener setup below skips it.
        mBtnConnect = ((LinearLayout) hasViews.findViewById(R.id.btnConnect));
        edtGender = ((EditText) hasViews.findViewById(R.id.step_2_gender));
        edtName = ((EditText) hasViews.findViewById(R.id.step_2_name));
        mBtnSkip = ((LinearLayout) hasViews.findViewById(R.id.btnSkip));
        mBtnConnectText = ((RobotoTextView) hasViews.findViewById(R.id.btnConnectText));
        edtWeight = ((EditText) hasViews.findViewById(R.id.step_2_weight));
        edtBirthdate = ((EditText) hasViews.findViewById(R.id.step_2_birthdate));
        edtLocation = ((EditText) hasViews.findViewById(R.id.step_2_location));
        edtNameSecondary = ((EditText) hasViews.findViewById(R.id.step_2_name_secondary));
        if (mBtnSkip!= null) {
            mBtnSkip.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Step2FragmentTmp_.this.onClickSkip();
                }
            });
        }
        if (mBtnConnect!= null) {
            mBtnConnect.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    Step2FragmentTmp_.this.onClickConnect();
                }
            });
        }
        if (edtLocation!= null) {
            // Each touch listener returns true, which consumes the event, so the field never gets
            // it to take focus or open the keyboard. The handler runs for every event of a
            // gesture, down, move and up alike, which is why each handler checks for a dialog that
            // is already open.
            edtLocation.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Step2FragmentTmp_.this.setLocation();
                    return true;
                }
            });
        }
        if (edtBirthdate!= null) {
            edtBirthdate.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Step2FragmentTmp_.this.setBirthdate();
                    return true;
                }
            });
        }
        if (edtWeight!= null) {
            edtWeight.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Step2FragmentTmp_.this.setWeight();
                    return true;
                }
            });
        }
        if (edtGender!= null) {
            edtGender.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Step2FragmentTmp_.this.setGender();
                    return true;
                }
            });
        }
        if (edtName!= null) {
            edtName.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Step2FragmentTmp_.this.setName();
                    return true;
                }
            });
        }
        // Runs last, after every field is bound, because onAfterViews reads the edit texts and the
        // button label.
        onAfterViews();
    }

    /**
     * Leaves profile untouched when there are no arguments or no profile key, so it stays null.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("profile")) {
                profile = ((Profile) args_.getSerializable("profile"));
            }
        }
    }



    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, Step2FragmentTmp>
    {


        @Override
        public Step2FragmentTmp build() {
            // Builds the subclass rather than the plain parent, so the fragment gets its wiring.
            // args holds whatever setters such as profile have put in.
            Step2FragmentTmp_ fragment_ = new Step2FragmentTmp_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ profile(Profile profile) {
            // Stored as Serializable under the same key that injectFragmentArguments_ reads back.
            args.putSerializable("profile", profile);
            return this;
        }

    }

}
