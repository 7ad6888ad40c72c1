/*
 * Lists three actions for one feed item under the item's title and forwards the tapped one to the
 * host activity through RssActionListener. The item is kept in the fragment's arguments, so the
 * list survives recreation.
 */
package pr.lanrivio.torrentsearch2.rss;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

import pr.lanrivio.torrentsearch2.rss.library.RssItem;

/** The actions on one feed item: open, share, copy link; the choice goes back to the activity. */
public class RssActionDialog extends DialogFragment {

    public interface RssActionListener {
        void openLink(RssItem item);

        void shareItem(RssItem item);

        void copyLink(RssItem item);
    }

    public static RssActionDialog newInstance(RssItem item) {
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        RssActionDialog dialog = new RssActionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RssItem item = (RssItem) getArguments().getSerializable("item");
        // The order of this array sets the indexes checked in onClick (0 open, 1 share, 2 copy);
        // reordering one means reordering the other.
        CharSequence[] actions = {getString(R.string.open_link), getString(R.string.share), getString(R.string.copy_link)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(item.title)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Looked up at tap time; a host that is not an RssActionListener makes the
                        // cast throw.
                        RssActionListener listener = (RssActionListener) getActivity();
                        if (which == 0) {
                            listener.openLink(item);
                        } else if (which == 1) {
                            listener.shareItem(item);
                        } else {
                            // Index 2, like any other value not matched above, copies the link.
                            listener.copyLink(item);
                        }
                    }
                })
                .create();
    }
}
