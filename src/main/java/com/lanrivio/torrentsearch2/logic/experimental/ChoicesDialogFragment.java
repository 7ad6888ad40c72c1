/*
 * Shows the actions for one search result and sends the chosen one to the hosting activity, which
 * must implement ChoiceListener. newInstance puts the result into the arguments as a Serializable,
 * so it is still there when the fragment is recreated. onCreateDialog reads it back to title the
 * list and to pass to the listener.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

/** What to do with a result: open it, share or copy its page link or its magnet. */
public class ChoicesDialogFragment extends DialogFragment {

    public interface ChoiceListener {
        void openTorrent(ExperimentalTorrent torrent);

        void shareMagnet(ExperimentalTorrent torrent);

        void shareLink(ExperimentalTorrent torrent);

        void copyLink(ExperimentalTorrent torrent);

        void copyMagnet(ExperimentalTorrent torrent);
    }

    public static ChoicesDialogFragment newInstance(ExperimentalTorrent torrent) {
        ChoicesDialogFragment fragment = new ChoicesDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("torrent", torrent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ExperimentalTorrent torrent = (ExperimentalTorrent) getArguments().getSerializable("torrent");
        // The label order fixes the meaning of which: 0 open, 1 share link, 2 share magnet, 3 copy
        // link, 4 copy magnet; reordering the labels needs the same change in onClick.
        String[] labels = {getString(R.string.open_link), getString(R.string.share_link), getString(R.string.share_magnet),
                getString(R.string.copy_link), getString(R.string.copy_magnet)};
        return new AlertDialog.Builder(getActivity()).setTitle(torrent.title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looked up at tap time, so it is the activity attached at that moment.
                        ChoiceListener listener = (ChoiceListener) getActivity();
                        if (which == 0) {
                            listener.openTorrent(torrent);
                        } else if (which == 1) {
                            listener.shareLink(torrent);
                        } else if (which == 2) {
                            listener.shareMagnet(torrent);
                        } else if (which == 3) {
                            listener.copyLink(torrent);
                        } else {
                            listener.copyMagnet(torrent);
                        }
                    }
                }).create();
    }
}
