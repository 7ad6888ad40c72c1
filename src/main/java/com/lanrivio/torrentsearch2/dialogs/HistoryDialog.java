/*
 * Offers two actions for one saved search: run it again or delete it. newInstance stores the
 * item's id and text in the fragment arguments, which the system keeps when the fragment is
 * recreated. onCreateDialog reads them back to build an AlertDialog whose buttons call the hosting
 * activity. That activity must implement HistoryDialogListener, since both buttons cast
 * getActivity to it.
 */
package com.lanrivio.torrentsearch2.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.suggestionsystem.SuggestionItem;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

/** What to do with a search history entry: search it again or delete it (told to the activity). */
public class HistoryDialog extends DialogFragment {

    public interface HistoryDialogListener {
        void openSearch(String query);

        void removeHistoryItem(int id);
    }

    /**
     * Only id and text are kept, because those are all the buttons need from the SuggestionItem.
     */
    public static HistoryDialog newInstance(SuggestionItem item) {
        Bundle args = new Bundle();
        args.putInt("id", item.id);
        args.putString("text", item.text);
        HistoryDialog dialog = new HistoryDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once and captured by the search button, so the query that is run matches the
        // message shown.
        final String text = getArguments().getString("text");
        return new AlertDialog.Builder(getActivity(), ThemeUtils.getDialogTheme(getActivity()))
                .setMessage(text)
                .setPositiveButton(R.string.search_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((HistoryDialogListener) getActivity()).openSearch(text);
                    }
                })
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((HistoryDialogListener) getActivity()).removeHistoryItem(getArguments().getInt("id"));
                    }
                })
                .create();
    }
}
