/*
 * Collects a suggestion, made of a topic picked from a list dialog and some free text, then posts
 * both to the suggestions endpoint. Topic labels are loaded from string resources after injection.
 * The picker stores the chosen index in selectedTopic, and the send menu item checks both inputs
 * before building the request. After a successful post, the form is reset to its empty state.
 */
package com.velralia.info;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.model.PostSuggestion;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.AppFontManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_suggestions)
@OptionsMenu(R.menu.menu_info_suggestion)
public class SuggestionActivity extends Activity {

    /**
     * A value of -1 means no topic is chosen; otherwise this is an index into TOPICS, and
     * sendClick treats -1 as missing input.
     */
    public int selectedTopic = -1;
    String comment = "";

    @ViewById(R.id.tv_topic)
    TextView tvTopic;
    @ViewById(R.id.et_comment)
    EditText etComment;

    /**
     * This field is static, so every instance shares it; afrerIncjet refills it, and the picker
     * indexes into it, so it must be filled before the dialog opens.
     */
    public static String[] TOPICS;

    @Click(R.id.ll_topic)
    void topicClick() {
        Typeface typeface = AppFontManager.obtaintTypeface(this, 0);
        Typeface itemTypeface = AppFontManager.obtaintTypeface(this, 4);
        new MaterialDialog.Builder(this)
                .title(R.string.suggestion_choose_topic_title)
                .typeface(itemTypeface, typeface)
                .items(TOPICS)
                .autoDismiss(true)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The position follows the TOPICS order, which is also the order the
                        // switch in sendClick relies on.
                        selectedTopic = position;
                        tvTopic.setText(TOPICS[position]);
                    }
                })
                .show();

    }

    @OptionsItem(R.id.menu_suggestion_send)
    void sendClick() {
        // The text is read only when sending; if getText() returns null, the previous comment
        // value is kept.
        if (etComment.getText() != null) {
            comment = etComment.getText().toString();
        }

        // Both a topic and non-empty text are required, and text made only of spaces still counts
        // as non-empty; otherwise a warning dialog is shown.
        if (selectedTopic != -1 && comment.length() != 0) {
            String topic = "";
            // Maps the TOPICS index to the server code; for example, index 2 (the bug label)
            // becomes BUG, and an index outside 0 to 3 would leave topic empty.
            switch (selectedTopic) {
                case 0:
                    topic = "NEW_FEATURES";
                    break;
                case 1:
                    topic = "GRAPHICS";
                    break;
                case 2:
                    topic = "BUG";
                    break;
                case 3:
                    topic = "OTHER";
                    break;
            }


            final PostSuggestion suggestion = new PostSuggestion(this, topic, comment);
            PostRequest request = new PostRequest("/users/suggestions", suggestion, this);
            // The request runs through spiceManager; the response is typed as Object, so only
            // success or failure is acted on here.
            spiceManager.execute(request, new WeBikeResponse<Object>(this, Object.class) {

                @Override
                public void handleRequestResult() {
                    Toast.makeText(getApplicationContext(), getString(R.string.suggestion_sent), Toast.LENGTH_SHORT).show();
                    // Clears the field, the stored text and the label, so the next send needs
                    // fresh input.
                    comment = "";
                    etComment.setText("");
                    selectedTopic = -1;
                    tvTopic.setText(R.string.suggestion_choose_topic_title);
                }

                @Override
                public void handleRequestError(String error) {

                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            //set title
            builder.setTitle(getString(R.string.warning));
            //set message
            builder.setMessage(getString(R.string.suggestion_empty_text));
            //set positive button
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();

        }
    }

    @AfterInject
    void afrerIncjet() {
        // The labels are built from resources, so they follow the app's locale; their order
        // defines the codes chosen in sendClick.
        TOPICS = new String[]{
                getString(R.string.suggestion_new_features),
                getString(R.string.suggestion_graphics),
                getString(R.string.suggestion_bug),
                getString(R.string.suggestion_other)
        };
    }

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.info_suggestions);
    }
}
