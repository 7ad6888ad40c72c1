/*
 * Lists every provider from SearchProvider.getProviders in a multi-choice dialog, with the saved
 * selection pre-ticked. The ticks live in one boolean array shared by the item listener and the OK
 * handler. OK joins the ticked ids into a comma-separated string, saves it through ProviderPrefs
 * and calls the target fragment's onActivityResult with RESULT_OK and its request code; Cancel
 * closes without saving. This is the framework DialogFragment, so its target must be a framework
 * Fragment.
 */
package pr.lanrivio.torrentsearch2.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.logic.experimental.SearchProvider;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.utils.ProviderPrefs;
import pr.lanrivio.torrentsearch2.utils.ThemeHelper;

/**
 * Choice of the providers to search, among the config's (ticks); OK saves them for ProviderPrefs
 * and tells the target fragment (request 957).
 */
public class ProviderDialogFragment extends DialogFragment {

    public static ProviderDialogFragment newInstance() {
        return new ProviderDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<SearchProvider> providers = SearchProvider.getProviders(getActivity());
        String[] names = new String[providers.size()];
        final boolean[] checked = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = providers.get(i).name;
            // A provider is ticked when its id appears anywhere in the saved selection; the |=
            // keeps the tick once one id has matched.
            for (int id : ProviderPrefs.getSelectedProviders(getActivity())) {
                checked[i] |= id == providers.get(i).id;
            }
        }
        return new AlertDialog.Builder(getActivity(), ThemeHelper.getDialogTheme(getActivity()))
                .setTitle(R.string.search_provider)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticks change only this array, and nothing is saved before OK.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String ids = "";
                        for (int i = 0; i < checked.length; i++) {
                            // Commas go only between ticked ids, e.g. ticks on providers with ids
                            // 3 and 7 give "3,7", and no ticks give an empty string.
                            ids += checked[i] ? (ids.isEmpty() ? "" : ",") + providers.get(i).id : "";
                        }
                        ProviderPrefs.saveProviderIds(getActivity(), ids);
                        // No data is returned with RESULT_OK, so the target must read the
                        // selection back from ProviderPrefs.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
