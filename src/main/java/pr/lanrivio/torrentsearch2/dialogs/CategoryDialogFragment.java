/*
 * Shows a single-choice list of category names and reports the tapped index. The caller passes the
 * offered category values (each a position into NAMES), the index to pre-check and whether to
 * close on a tap; with() stores these in the arguments so subclasses reuse it. title(), names()
 * and choose() are the hooks SortDialogFragment overrides, so onCreateDialog is shared by both.
 * The listener receives the index within the passed values, not the value, so the caller must map
 * it back.
 */
package pr.lanrivio.torrentsearch2.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

import pr.lanrivio.torrentsearch2.listeners.SearchResultListener;

/**
 * Choice among category positions (values); the index chosen goes to the target fragment if it is a
 * SearchResultListener, else to the activity.
 */
public class CategoryDialogFragment extends DialogFragment {

    /** Names of the category positions 0..7. */
    private static final int[] NAMES = {R.string.category_all, R.string.category_audio, R.string.category_video,
            R.string.category_ebooks, R.string.category_images, R.string.category_mobile, R.string.category_games,
            R.string.category_applications};

    public static CategoryDialogFragment newInstance(int[] categoryValues, int selectedIndex, boolean dismissOnChoice) {
        return with(new CategoryDialogFragment(), categoryValues, selectedIndex, dismissOnChoice);
    }

    /**
     * Generic so that a subclass's newInstance gets its own type back.
     */
    static <T extends CategoryDialogFragment> T with(T fragment, int[] values, int selectedIndex, boolean dismissOnChoice) {
        Bundle args = new Bundle();
        args.putIntArray("values", values);
        args.putInt("selected", selectedIndex);
        args.putBoolean("dismiss", dismissOnChoice);
        fragment.setArguments(args);
        return fragment;
    }

    int title() {
        return R.string.category;
    }

    int[] names() {
        return NAMES;
    }

    void choose(SearchResultListener listener, int index) {
        listener.setCategory(index);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int[] values = getArguments().getIntArray("values");
        String[] items = new String[values.length];
        for (int i = 0; i < items.length; i++) {
            // Each value picks a name by position, e.g. values {0, 2} list the all and video
            // names; the values must lie in 0..7 for this NAMES.
            items[i] = getString(names()[values[i]]);
        }
        // A selected index of -1 leaves no item checked.
        return new AlertDialog.Builder(getActivity()).setTitle(title())
                .setSingleChoiceItems(items, getArguments().getInt("selected"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the dismiss argument is false the list stays open after a tap, so
                        // the user can pick again.
                        if (getArguments().getBoolean("dismiss")) {
                            dismiss();
                        }
                        // A target that is not a SearchResultListener falls back to the activity
                        // instead of failing the cast.
                        choose((SearchResultListener) (getTargetFragment() instanceof SearchResultListener
                                ? getTargetFragment() : getActivity()), which);
                    }
                }).create();
    }
}
