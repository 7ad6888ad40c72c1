/*
 * Shows a list dialog of five actions for one search result and passes the tapped action to a
 * ResultActionListener. newInstance stores the result, serialized, in the arguments so it survives
 * recreation, and onCreateDialog reads it back. The click handler picks the listener at the moment
 * of the tap: the target fragment when one was set, otherwise the hosting activity, which must
 * then implement ResultActionListener.
 */
package pr.lanrivio.torrentsearch2.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

import pr.lanrivio.torrentsearch2.adapters.ResultsItemTouchHelper.ResultActionListener;
import pr.lanrivio.torrentsearch2.models.SearchResult;

/** What to do with a result: open it, copy or share its link, copy or share its hash (the target fragment does it, else the activity). */
public class ActionDialogFragment extends DialogFragment {

    public static ActionDialogFragment newInstance(SearchResult result) {
        ActionDialogFragment fragment = new ActionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SearchResult result = (SearchResult) getArguments().getSerializable("result");
        // The order of these labels is the contract with the click handler: index 0 opens, 1 and 2
        // copy and share the link, 3 and 4 copy and share the hash.
        String[] actions = {getString(R.string.open_link), getString(R.string.copy_link), getString(R.string.share_link),
                getString(R.string.copy_hash), getString(R.string.share_hash)};
        return new AlertDialog.Builder(getActivity()).setTitle(result.title)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looked up on every tap rather than once, so a recreated target or
                        // activity is used; a host that does not implement the interface makes
                        // this cast throw.
                        ResultActionListener listener = (ResultActionListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
                        if (which == 0) {
                            listener.openResult(result);
                        } else if (which == 1) {
                            listener.copyLink(result);
                        } else if (which == 2) {
                            listener.shareLink(result);
                        } else if (which == 3) {
                            listener.copyHash(result);
                        } else {
                            // Reached by every index not matched above, which with five items is
                            // only index 4.
                            listener.shareHash(result);
                        }
                    }
                }).create();
    }
}
