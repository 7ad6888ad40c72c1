/*
 * Builds a dialog with two prefilled fields for a feed's title and URL and passes the feed itself,
 * unchanged, with both typed strings. The host activity must implement EditListener. The feed is
 * kept in the fragment's arguments, so a dialog rebuilt after a configuration change still has it.
 * Cancel passes nothing.
 */
package pr.lanrivio.torrentsearch2.rss;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.lanrivio.torrentsearch2.R;

/** Edits the name and URL of a stored feed; OK hands both to the activity, which checks the URL. */
public class FeedEditDialog extends DialogFragment {

    public interface EditListener {
        void onFeedEditRequested(RssMainActivity.Feed feed, String feedName, String feedUrl);
    }

    /**
     * Stores the feed under "feed", the key onCreateDialog reads back, so the feed type must be
     * Serializable for putSerializable.
     */
    public static FeedEditDialog newInstance(RssMainActivity.Feed feed) {
        Bundle args = new Bundle();
        args.putSerializable("feed", feed);
        FeedEditDialog dialog = new FeedEditDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RssMainActivity.Feed feed = (RssMainActivity.Feed) getArguments().getSerializable("feed");
        int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(padding, padding, padding, 0);
        // Fields are added top to bottom in call order, so the name field sits above the URL
        // field.
        final TextInputEditText nameText = addField(container, R.string.rss_feed_name_hint, feed.title);
        final TextInputEditText urlText = addField(container, R.string.input_rss_feed_url_hint, feed.url);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.edit_rss_dialog_title)
                .setView(container)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // The activity is looked up at click time, not captured, so a recreated host
                    // still receives the edit. A host that does not implement EditListener makes
                    // the cast throw ClassCastException.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((EditListener) getActivity()).onFeedEditRequested(feed, nameText.getText().toString(),
                                urlText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Wraps one TextInputEditText in a TextInputLayout that carries the hint, adds it to the
     * container and returns the inner field so that its text can be read on OK.
     */
    private TextInputEditText addField(LinearLayout container, int hint, String text) {
        TextInputLayout layout = new TextInputLayout(getActivity());
        layout.setHint(getString(hint));
        TextInputEditText editText = new TextInputEditText(getActivity());
        editText.setText(text);
        layout.addView(editText);
        container.addView(layout);
        return editText;
    }
}
