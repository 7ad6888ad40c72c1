/*
 * Runs one search request in the background. onHandleIntent copies the query, category, sort,
 * page, concurrent flag and search type from the intent into fields, builds a GET URL to the
 * configured API and queues a Volley JSON request on the app's shared queue. The answer arrives
 * later through SearchResponseListener or SearchErrorListener. Both hold this service and call
 * broadcastResults, which sends a local broadcast with the list, the concurrent flag and the
 * search type; a null list marks failure.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.MyApplication;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;

import java.util.ArrayList;

import android.support.v4.content.LocalBroadcastManager;

public class LogicIntentService2 extends IntentService {

    /**
     * Static, so it is shared across instances; it is set while an intent is handled and cleared
     * in onDestroy.
     */
    public static boolean isRunning = false;

    private int category;
    private String query;
    private int sortOrder;
    private int page;
    /**
     * Package-private because SearchResponseListener reads it when it builds items, at response
     * time rather than when the request was made.
     */
    boolean concurrentActivated;
    private int searchType;

    private RequestQueue requestQueue;

    public LogicIntentService2() {
        super("LogicIntentService2");
    }

    final void broadcastResults(ArrayList<TorrentItem> rl) {
        Intent intent = new Intent("com.example.e.DO_EXPERIMENTAL_ACTION")
                .putExtra("concurrent_activated_for_now", concurrentActivated)
                .putExtra("torrents_acquired", rl).putExtra("search_type", searchType);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The app's one Volley queue: it outlives this instance, which ends before the answer.
        requestQueue = ((MyApplication) getApplication()).getRequestQueue();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            if(!isRunning) isRunning = true;

            query = intent.getStringExtra("intent_service_q_extra");
            category = intent.getIntExtra("intent_service_cat_extra", 0);
            sortOrder = intent.getIntExtra("intent_service_sort_extra", 0);
            page = intent.getIntExtra("intent_service_page_extra", 0);
            concurrentActivated = intent.getBooleanExtra("concurrent_activated_for_now", false);
            searchType = intent.getIntExtra("search_type", 0);

            final int provider = PreferenceUtils.getProviderId(getApplicationContext());
            // -1 asks the server for all providers at once
            final int id = concurrentActivated ? -1 : provider;

            // Uri.Builder encodes each appended value, so a query with spaces or ampersands stays
            // one parameter.
            final Uri.Builder builder = Uri.parse(ApiConfig.getBaseUrl(this)).buildUpon();
            String url = builder.appendQueryParameter("query", query)
                    .appendQueryParameter("sort", sortOrder+"")
                    .appendQueryParameter("category", category+"")
                    .appendQueryParameter("page", page+"")
                    .appendQueryParameter("provider_id", id+"")
                    .appendQueryParameter("adult", PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getBoolean("adult_mode", false)? "1" : "0")
                    .appendQueryParameter("key", ApiConfig.getApiKey(getApplicationContext()))
                    .build().toString();

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new SearchResponseListener(this),
                    new SearchErrorListener(this));
            final int timeout = ApiConfig.getTimeout(getApplicationContext());
            // With one retry and a backoff multiplier of 1, Volley doubles the timeout for the
            // second attempt: a 5000 ms setting gives 5000 ms, then 10000 ms.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, 1, 1f);
            request.setRetryPolicy(retryPolicy);

            // Queuing returns at once, so onHandleIntent ends and IntentService may stop before
            // either listener runs.
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while reading extras or building the request is reported like a network
            // error, as a null list.
            broadcastResults(null);
        }
    }

}
