/*
 * Shows a themed message that setup failed, with a single Retry button. Retry and cancelling both
 * call onErrorDismissed, so the hosting activity must implement ErrorDialogListener and decides
 * how to retry. The activity can close the dialog without a callback through dismiss(boolean).
 */
package pr.lanrivio.torrentsearch2.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;

import pr.lanrivio.torrentsearch2.utils.ThemeHelper;

/** Tells that the app could not be set up; Retry (or Back) lets the activity try again. */
public class ErrorDialogFragment extends DialogFragment {

    public interface ErrorDialogListener {
        void onErrorDismissed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), ThemeHelper.getDialogTheme(getActivity()))
                .setMessage(R.string.error_initializing_app)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ErrorDialogListener) getActivity()).onErrorDismissed();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back gives the same callback as Retry, so leaving the dialog that way also starts a
        // retry.
        super.onCancel(dialog);
        ((ErrorDialogListener) getActivity()).onErrorDismissed();
    }

    /** Closes the dialog without telling the activity. */
    public void dismiss(boolean allowStateLoss) {
        // The state-loss variant is for closing after the activity may already have saved its
        // state.
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
