/*
 * Fetches the config on a background thread and passes the outcome to the callback on the main
 * thread; it reports true only when the whole answer was read, parsed and stored. Any exception, a
 * non-200 status or a missing "providers" array gives false before the config is saved, so earlier
 * stored values remain. Start it with execute(context); only the first context is used.
 */
package com.lanrivio.torrentsearch2.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.lanrivio.torrentsearch2.ApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the backend's config answer (GET server_url + /api/config), stores it for ApiConfig,
 * SearchProvider and PreferenceUtils, sets WebUtils.clientPackages and writes the
 * "experimental_enable" preference. The callback runs on the main thread.
 */
public class ProviderSetupTask extends AsyncTask<Context, Void, Boolean> {

    public interface SetupCallback {
        void onSuccess();

        void onFailure();
    }

    private final SetupCallback callback;

    public ProviderSetupTask(SetupCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Context... contexts) {
        // The application context is used so the task holds no activity while the request runs.
        Context context = contexts[0].getApplicationContext();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.getServerUrl(context) + "/api/config").openConnection();
            conn.setConnectTimeout(ApiConfig.getConnectTimeout(context));
            conn.setReadTimeout(ApiConfig.getReadTimeout(context));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            StringBuilder body = new StringBuilder();
            // Lines are joined without separators, which JSON parsing doesn't need.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                body.append(line);
            }
            reader.close();
            JSONObject config = new JSONObject(body.toString());
            // getJSONArray throws when "providers" is absent or not an array, which sends control
            // to the catch before anything is stored.
            config.getJSONArray("providers"); // an answer without providers is no config
            JSONArray clients = config.optJSONArray("client_packages");
            if (clients != null) {
                String[] packages = new String[clients.length()];
                for (int i = 0; i < packages.length; i++) {
                    packages[i] = clients.getString(i);
                }
                // This is set before saveConfig, so if saving throws, the new client list is
                // already in place even though the task reports failure.
                WebUtils.clientPackages = packages;
            }
            ApiConfig.saveConfig(context, config);
            // commit writes synchronously, so the flag is stored before the callback runs;
            // optBoolean gives false when "experimental" is missing.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("experimental_enable", config.optBoolean("experimental")).commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // callback must not be null; it is called for both outcomes.
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
