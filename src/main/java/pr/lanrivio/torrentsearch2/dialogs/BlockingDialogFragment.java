/*
 * Builds the themed notice dialog from the title and descr arguments and reports its outcome to
 * the hosting activity, which must implement BlockingDialogListener. Only the positive button
 * records the acceptance in the default shared preferences, then calls back with true. The
 * negative button and cancelling (Back or a touch outside, through onCancel) call back with false.
 * The dismiss(boolean) overload lets the activity close it from code, choosing the state-loss
 * variant when its state may already be saved.
 */
package pr.lanrivio.torrentsearch2.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

import pr.lanrivio.torrentsearch2.utils.ThemeHelper;

/**
 * The notice of the backend's config ("title", "descr") that stands before the app. OK
 * acknowledges it (stored as "blocking_dialog_accepted"); Close or Back does not. The activity
 * hears which.
 */
public class BlockingDialogFragment extends DialogFragment {

    public interface BlockingDialogListener {
        /**
         * acknowledged is true only for OK, and false both for Close and for cancellation.
         */
        void onBlockingDismissed(boolean acknowledged);
    }

    public static BlockingDialogFragment newInstance(String title, String descr) {
        BlockingDialogFragment fragment = new BlockingDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("descr", descr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), ThemeHelper.getDialogTheme(getActivity()))
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("descr"))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the callback, and apply() updates the
                        // in-memory preferences at once, so code reacting to true already sees it
                        // set.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                .putBoolean("blocking_dialog_accepted", true).apply();
                        ((BlockingDialogListener) getActivity()).onBlockingDismissed(true);
                    }
                })
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BlockingDialogListener) getActivity()).onBlockingDismissed(false);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling does not run the negative button's listener, so the false outcome has to be
        // reported here too.
        super.onCancel(dialog);
        ((BlockingDialogListener) getActivity()).onBlockingDismissed(false);
    }

    /** Closes the dialog without telling the activity. */
    public void dismiss(boolean allowStateLoss) {
        // The state-loss variant is for closing after onSaveInstanceState, where plain dismiss()
        // throws.
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
