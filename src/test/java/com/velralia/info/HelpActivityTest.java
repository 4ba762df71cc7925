/*
 * Drives the help screen of a signed-in user, reached from the start screen, and checks where each
 * list row or button leads. setUp signs in, builds the start activity, clicks its help button and
 * keeps the resulting help activity in a field that every test reads. tearDown pauses the start
 * activity afterwards. The open helper finds a list row by its string resource and clicks it, so
 * tests name rows by resource rather than by position.
 */
package com.velralia.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.custom.WebViewActivity_;
import com.velralia.notifications.NotificationsActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Built fresh in setUp for each test; open and every test read it.
     */
    private HelpActivity_ help;
    /**
     * Kept as a controller rather than an activity so tearDown can pause it; it stays null if
     * setUp fails before building it, which tearDown checks for.
     */
    private ActivityController<NotificationsActivity_> home;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.signIn("curious@example.com");
        home = Robolectric.buildActivity(NotificationsActivity_.class).setup();
        AppHost.run(1000);
        home.get().findViewById(R.id.help).performClick();
        // AppHost.next is given the start activity and the expected class and hands back the help
        // screen that the click opened.
        help = AppHost.next(home.get(), HelpActivity_.class);
    }

    @After
    public void tearDown() {
        // the start screen leaves the Otto bus, which outlives the test
        if (home != null) {
            home.pause();
        }
    }

    /**
     * Walks the adapter from the top and clicks the first row whose item equals the header's
     * string, so of two rows with the same text the earlier one wins. A header with no matching
     * row fails the test, naming the text, instead of doing nothing.
     */
    private void open(int header) {
        ListView list = (ListView) help.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (help.getString(header).equals(list.getAdapter().getItem(i))) {
                // performItemClick needs a row view, so a fresh one is built from the adapter;
                // position and id are both passed as i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + help.getString(header));
    }

    @Test
    public void infoPageOpensInsideTheAppAndItsLinksInTheBrowser() {
        ListView list = (ListView) help.findViewById(android.R.id.list);
        // The version row is expected as the last adapter item: the version label, a space, then
        // the number.
        assertEquals(help.getString(R.string.version_app) + " 2.1.22", list.getAdapter().getItem(list.getAdapter().getCount() - 1));

        open(R.string.info_challenges);
        WebViewActivity_ page = AppHost.next(help, WebViewActivity_.class);

        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(help.getString(R.string.INFO_CHALLENGES_URL), shadowOf(web).getLastLoadedUrl());
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains(help.getString(R.string.challenges)));
        // A true return means the page's client took the link instead of loading it in the
        // WebView; the lines below check that it did so by starting a view intent with the same
        // address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/more"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/more", browser.getDataString());
    }

    @Test
    public void rateAppWebsiteAndSuggestionsLeaveTheList() {
        open(R.string.info_rate_app);
        assertEquals("market://details?id=com.velralia", shadowOf(help).getNextStartedActivity().getDataString());
        help.findViewById(R.id.btn_website).performClick();
        assertEquals("http://localhost:8089", shadowOf(help).getNextStartedActivity().getDataString());
        open(R.string.info_suggestions);
        // Suggestions open inside the app, so only the target class of the intent is compared, not
        // a data address.
        assertEquals(SuggestionActivity_.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStepsCanBeWalkedAgain() {
        open(R.string.first_steps);
        // The first-steps activity is built from the very intent the help screen started, so it
        // sees whatever extras the help screen put in it.
        ActivityController<FirstStepsActivity_> controller = Robolectric.buildActivity(FirstStepsActivity_.class,
                shadowOf(help).getNextStartedActivity()).setup();
        FirstStepsActivity_ steps = controller.get();
        steps.findViewById(R.id.btnSkip).performClick();
        // Idling the main looper lets the work queued by the skip click run before the connect
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        steps.findViewById(R.id.btnConnect).performClick();
        controller.pause();

        // the stored profile is handed on, so step 2 asks for the missing data instead of failing
        assertEquals(help.getString(R.string.generic_fill_all_fields), ShadowToast.getTextOfLatestToast());
    }
}
