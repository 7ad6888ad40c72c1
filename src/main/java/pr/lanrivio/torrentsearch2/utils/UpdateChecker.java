/*
 * Wraps one ProviderSetupTask run. On success it records the current time under last_update_check
 * and then tells the listener; on failure it only tells the listener.
 */
package pr.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.utils.ProviderSetupTask;

/**
 * Reads the backend's config answer anew (provider setup, com ProviderSetupTask: GET /api/config,
 * which also carries the splash's "enable", "title" and "descr") and notes the time for
 * AppConfig.getLastUpdateCheck. The listener hears on the main thread.
 */
public class UpdateChecker {

    /**
     * Package-private, so AppConfig reads the same key that check writes.
     */
    static final String LAST_CHECK_PREF = "last_update_check";

    public interface UpdateListener {
        /** The check succeeded: the stored config is the new one. */
        void migratePreferences();

        void onUpdateCheckNeeded();

        /** The check failed (no answer, or no config in it). */
        void onUpdateFailed();
    }

    private final UpdateListener listener;

    public UpdateChecker(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new task; the context is kept for the preference write on success.
     */
    public void check(final Context context) {
        new ProviderSetupTask(new ProviderSetupTask.SetupCallback() {
            @Override
            public void onSuccess() {
                // The time is written with apply(), asynchronously, before migratePreferences
                // runs, so only a successful check moves the timestamp.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putLong(LAST_CHECK_PREF, System.currentTimeMillis()).apply();
                listener.migratePreferences();
            }

            @Override
            public void onFailure() {
                listener.onUpdateFailed();
            }
        }).execute(context);
    }
}
