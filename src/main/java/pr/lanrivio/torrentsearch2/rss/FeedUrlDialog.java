/*
 * Asks for a name for a newly fetched feed in a one-field dialog prefilled with the channel's
 * title. On OK it passes the typed name and the channel's URL to the host activity, which must
 * implement FeedUrlListener. The channel is kept in the fragment's arguments, so a recreated
 * dialog still has it.
 */
package pr.lanrivio.torrentsearch2.rss;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

import pr.lanrivio.torrentsearch2.rss.library.RssChannel;

/** Names a feed just fetched: offers the channel's title; OK saves it under the channel's URL. */
public class FeedUrlDialog extends DialogFragment {

    public interface FeedUrlListener {
        void onFeedUrlEntered(String feedName, String feedUrl);
    }

    /**
     * Stores the channel under "channel" for onCreateDialog; RssChannel implements Serializable,
     * which putSerializable requires.
     */
    public static FeedUrlDialog newInstance(RssChannel channel) {
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        FeedUrlDialog dialog = new FeedUrlDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RssChannel channel = (RssChannel) getArguments().getSerializable("channel");
        int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        TextInputLayout nameLayout = new TextInputLayout(getActivity());
        nameLayout.setPadding(padding, padding, padding, 0);
        nameLayout.setHint(getString(R.string.rss_feed_name_hint));
        final TextInputEditText nameText = new TextInputEditText(getActivity());
        // A null title leaves the field empty. The user may also clear the field, and an empty
        // name is then passed on as it is.
        nameText.setText(channel.title);
        nameLayout.addView(nameText);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rss_feed_name_dialog_title)
                .setView(nameLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // The URL comes from the channel and is never typed, so only the name can
                    // differ from what was fetched.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ((FeedUrlListener) getActivity()).onFeedUrlEntered(nameText.getText().toString(), channel.url);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
