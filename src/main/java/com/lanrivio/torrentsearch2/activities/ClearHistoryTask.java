/*
 * Wipes the stored search suggestions off the UI thread. onPreExecute shows a blocking progress
 * dialog, doInBackground runs the static clear on a worker thread, and onPostExecute dismisses the
 * dialog and shows a toast. The fragment reference is used on both threads only to reach its
 * activity and strings.
 */
package com.lanrivio.torrentsearch2.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.suggestionsystem.SuggestionDatabase;

final class ClearHistoryTask extends AsyncTask<Void, Void, Void> {
    final SettingsActivity2.SettingsFragment fragment;
    ProgressDialog progressDialog;

    ClearHistoryTask(SettingsActivity2.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    protected void onPreExecute() {
        // The last two arguments make the dialog indeterminate and not cancelable, so the user
        // cannot dismiss it while the delete runs.
        progressDialog = ProgressDialog.show(fragment.getActivity(),
                null,
                fragment.getString(R.string.deleting_search_history),
                true,
                false);
    }

    protected Void doInBackground(Void... args) {
        return clear(fragment.getActivity());
    }

    protected void onPostExecute(Void result) {
        progressDialog.dismiss();
        Toast.makeText(
                fragment.getActivity(),
                fragment.getString(R.string.hint_history_cleared),
                Toast.LENGTH_LONG
        ).show();
    }

    /**
     * Deletes every stored suggestion (also for the older SettingsActivity's SettingsTask). Failures are
     * printed and swallowed, so onPostExecute runs in every case.
     */
    static Void clear(Context context) {
        SuggestionDatabase suggestionDatabase =
                new SuggestionDatabase(context);
        try {
            SQLiteDatabase database = suggestionDatabase.getWritableDatabase();
            // A null where clause and null arguments delete every row of the table.
            database.delete(suggestionDatabase.tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // close sits outside the try, so the helper is closed whether or not the delete threw.
        suggestionDatabase.close();
        return null;
    }
}
