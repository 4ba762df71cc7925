/*
 * Collects challenge search criteria and hands them back as result extras to the screen that
 * opened it. Type and sort are chosen in single-choice dialogs, which store the chosen index. The
 * search menu action converts those indexes into ids through parallel arrays, adds the name and
 * checkbox states, and finishes with RESULT_OK. A separate button opens the mobile site's
 * challenge-type description in a WebView dialog, but only when the network check passes.
 */
package com.velralia.challenges;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.network.NetworkTools;
import com.velralia.util.Tools;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_filter_challenges)
@OptionsMenu (R.menu.menu_challenge_filter)
public class    ChallengesFilterActivity extends Activity {
    /**
     * Extra keys
     */
    public static final String SEARCH_MODE = "search_mode";
    public static final String SEARCH_STRING = "search_string";
    public static final String SEARCH_TYPE = "search_type";
    public static final String SEARCH_FRIENDS = "search_friends";
    public static final String SEARCH_SPECIAL = "search_special";
    public static final String SEARCH_SORT = "search_sort";

    // When the receiving screen gets this value, it adds no type restriction.
    public static final String CHALLENGE_TYPE_ALL = "ALL";


    // This has the same value as the request code in ChallengesAllActivity.
    public static final int SHOW_FILTER_SCREEN = 1298;

    /**
     * Challenges type arrays:
     */
    public final static Integer[] CHALLENGES_TYPE_NAME = { R.string.all, R.string.ch_wizard_category_distance, R.string.ch_wizard_category_calories, R.string.ch_wizard_category_time};

    // The array is index-parallel with CHALLENGES_TYPE_NAME: the label at index i maps to the id
    // at index i.
    public final static String[] CHALLENGES_TYPE_ID = { CHALLENGE_TYPE_ALL, "DISTANCE", "CALORIES", "DURATION" };

    // The array is index-parallel with CHALLENGES_SORT_ID, and the sort dialog's chosen index
    // selects from both.
    public static int[] CHALLENGES_SORT_NAME = { R.string.search_popularity, R.string.search_create_date, R.string.search_end_date };

    public final static String[] CHALLENGES_SORT_ID = { "popularnosc", "data_utworzenia", "do_konca" };


    /*
     * Fields
     */
    @ViewById (R.id.challengesSearchName)
    EditText nameEditText;
    @ViewById (R.id.challengesSearchTypeSpinnerButton)
    Button typeSpinner;
    @ViewById (R.id.challengesSearchSortSpinnerButton)
    Button sortSpinner;
    @ViewById (R.id.challengesSearchWithFriendsCheckbox)
    CheckBox friendsCheckBox;
    @ViewById (R.id.challengesSearchOnlySpecialCheckbox)
    CheckBox specialCheckBox;

    // A value of -1 means nothing is chosen yet, so the dialog opens with no item checked and
    // search omits the extra.
    public int selectedType = -1;
    String type = null;
    public int selectedSort = -1;
    String sort = null;

    @Click (R.id.challengesSearchTypeSpinnerButton)
    void typesSpinner() {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener singleListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedType = which;
                typeSpinner.setText(getString(CHALLENGES_TYPE_NAME[selectedType]));
                dialog.dismiss();
            }
        };

        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.type));

        // The labels are listed one by one, so this line must change if a type is added to
        // CHALLENGES_TYPE_NAME.
        final String[] CHALLENGES_TYPE_NAME_STRINGS = { getString(CHALLENGES_TYPE_NAME[0]), getString(CHALLENGES_TYPE_NAME[1]), getString(CHALLENGES_TYPE_NAME[2]), getString(CHALLENGES_TYPE_NAME[3])};

        builder.setSingleChoiceItems(CHALLENGES_TYPE_NAME_STRINGS, selectedType, singleListener);
        builder.create();
        builder.show();
    }

    @Click (R.id.challengesSearchSortSpinnerButton)
    void sortSpinner() {
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener singleListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedSort = which;
                // The int overload of setText resolves the string resource itself.
                sortSpinner.setText(CHALLENGES_SORT_NAME[selectedSort]);
                dialog.dismiss();
            }
        };

        builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sorting));

        final String[] sortName = new String[CHALLENGES_SORT_NAME.length];
        for (int i = 0; i < CHALLENGES_SORT_NAME.length; i++) {
            sortName[i] = getString(CHALLENGES_SORT_NAME[i]);
        }

        builder.setSingleChoiceItems(sortName, selectedSort, singleListener);
        builder.create();
        builder.show();
    }

    @Click (R.id.challengesSearchTypeButton)
    void showTypesDialog() {
        // The description dialog opens only when the online check returns true.
        if (NetworkTools.isOnlineAlert(this)) {
            typesDialog();
        }
    }

    @OptionsItem (R.id.action_search)
    void search() {
        Intent searchData = new Intent();
        searchData.putExtra(SEARCH_MODE, true);
        // The name text is passed through Tools.getCleanString before it is sent.
        searchData.putExtra(SEARCH_STRING, Tools.getCleanString(nameEditText.getText().toString()));
        searchData.putExtra(SEARCH_FRIENDS, friendsCheckBox.isChecked());
        searchData.putExtra(SEARCH_SPECIAL, specialCheckBox.isChecked());
        // Type and sort are added only when chosen, so the receiving screen falls back to its
        // defaults when they are absent.
        if (selectedType != -1) {
            type = CHALLENGES_TYPE_ID[selectedType];
            searchData.putExtra(SEARCH_TYPE, type);
        }
        if (selectedSort != -1) {
            sort = CHALLENGES_SORT_ID[selectedSort];
            searchData.putExtra(SEARCH_SORT, sort);
        }

        setResult(Activity.RESULT_OK, searchData);
        finish();
    }

    @AfterViews
    void afterViews() {
        Tools.setActionBarTitle(this, R.string.filter_challenges);
    }

    private void typesDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The URL is the site address plus the device language code and "/challenges", so a Polish
        // device gets the address followed by "pl/challenges".
        String url = getString(R.string.mobile_site_address) + Locale.getDefault().getLanguage() + "/challenges";
        alert.setTitle(getString(R.string.ch_type));
        WebView webView = new WebView(this);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        alert.setView(webView);
        // The listener is empty because the dialog dismisses itself when the button is pressed.
        alert.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alert.show();
    }
}
