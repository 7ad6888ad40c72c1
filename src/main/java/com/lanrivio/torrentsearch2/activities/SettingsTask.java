/*
 * Runs ClearHistoryTask.clear on a background thread, then shows the history-cleared toast through
 * the activity on the main thread. As an AsyncTask, one instance can be executed only once.
 */
package com.lanrivio.torrentsearch2.activities;

import android.os.AsyncTask;

import com.lanrivio.torrentsearch2.R;

/** Deletes the stored search suggestions off the main thread, then says so in a toast. */
final class SettingsTask extends AsyncTask<Void, Void, Void> {
    final SettingsActivity activity;

    SettingsTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return ClearHistoryTask.clear(activity);
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.showToast(activity.getString(R.string.hint_history_cleared));
    }
}
