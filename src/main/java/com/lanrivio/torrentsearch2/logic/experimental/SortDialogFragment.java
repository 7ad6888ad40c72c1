/*
 * Shows a single-choice list of sort names and reports the picked row to the hosting activity,
 * which must implement SortChangeListener. The sort ids come in through the arguments, and each id
 * indexes SearchActivity2.sortNames. The row at SearchActivity2.sortIndex starts checked. A tap
 * stores its row in that static field, dismisses the dialog and then calls onSortChanged.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

/**
 * Lists the names (SearchActivity2.sortNames) of the sort ids it gets, SearchActivity2.sortIndex
 * checked. The choice becomes sortIndex and goes to the activity, which maps it through the ids.
 */
public class SortDialogFragment extends DialogFragment {

    public interface SortChangeListener {
        void onSortChanged(int which);
    }

    public static SortDialogFragment newInstance(int[] sortIds) {
        SortDialogFragment fragment = new SortDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray("ids", sortIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] ids = getArguments().getIntArray("ids");
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = SearchActivity2.sortNames[ids[i]];
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.sort_by)
                .setSingleChoiceItems(names, SearchActivity2.sortIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored value is the row position within ids, so the activity has to
                        // map it back through the same ids array.
                        SearchActivity2.sortIndex = which;
                        dismiss();
                        ((SortChangeListener) getActivity()).onSortChanged(which);
                    }
                }).create();
    }
}
