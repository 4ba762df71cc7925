/*
 * Walks the suggestion form through a refused send and an accepted one. Sending text with no topic
 * must raise a warning dialog. Choosing the first topic from the topic list then lets the send
 * through, after which the form shows a sent toast and returns to empty text and the topic prompt.
 */
package com.velralia.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velralia.AppHost;
import com.velralia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    @Test
    public void suggestionNeedsATopicAndTextAndIsSent() throws Exception {
        AppHost.start();
        AppHost.signIn("adviser@example.com");
        SuggestionActivity_ activity = Robolectric.buildActivity(SuggestionActivity_.class).setup().get();
        EditText comment = (EditText) activity.findViewById(R.id.et_comment);
        TextView topic = (TextView) activity.findViewById(R.id.tv_topic);

        comment.setText("The map could show bike lanes");
        shadowOf(activity).clickMenuItem(R.id.menu_suggestion_send);
        // The latest dialog at this point is the one raised by the refused send; it is dismissed
        // before the topic list is opened.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.suggestion_empty_text), shadowOf(warning).getMessage().toString());
        warning.dismiss();

        activity.findViewById(R.id.ll_topic).performClick();
        ListView topics = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 is expected to be the new-features topic, as the next line checks.
        topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0);
        assertEquals(activity.getString(R.string.suggestion_new_features), topic.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_suggestion_send);
        // The toast and the form reset checked below follow the send's result, so the host is run
        // after the send and before them.
        AppHost.run(1000);

        assertEquals(activity.getString(R.string.suggestion_sent), ShadowToast.getTextOfLatestToast());
        // Only an accepted send clears the text and puts the topic label back to its prompt
        // string.
        assertEquals("", comment.getText().toString());
        assertEquals(activity.getString(R.string.suggestion_choose_topic_title), topic.getText().toString());
    }
}
