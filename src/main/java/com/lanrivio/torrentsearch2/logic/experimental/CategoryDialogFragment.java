/*
 * Shows a single-choice list of category names and reports the picked row to the hosting activity.
 * newInstance stores the provider's category ids in the arguments. onCreateDialog maps each id to
 * a name through SearchActivity2.categoryNames and checks the row at
 * SearchActivity2.categoryIndex. A tap writes that static index, closes the dialog and calls
 * onCategoryChanged.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

/**
 * Lists the names (SearchActivity2.categoryNames) of the category ids it gets, SearchActivity2.categoryIndex
 * checked. The choice becomes categoryIndex and goes to the activity, which maps it through the ids.
 */
public class CategoryDialogFragment extends DialogFragment {

    public interface CategoryChangeListener {
        void onCategoryChanged(int which);
    }

    public static CategoryDialogFragment newInstance(int[] categoryIds) {
        CategoryDialogFragment fragment = new CategoryDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray("ids", categoryIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] ids = getArguments().getIntArray("ids");
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each id is used as an index into categoryNames, so every id must be below that
            // array's length.
            names[i] = SearchActivity2.categoryNames[ids[i]];
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.category)
                .setSingleChoiceItems(names, SearchActivity2.categoryIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position within ids, not the id itself; the next dialog
                        // checks this same static index.
                        SearchActivity2.categoryIndex = which;
                        dismiss();
                        ((CategoryChangeListener) getActivity()).onCategoryChanged(which);
                    }
                }).create();
    }
}
