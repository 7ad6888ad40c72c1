/*
 * Test helper that starts StubServer on a free loopback port, writes that address to the app's
 * "server_url" preference and offers static drivers for the app's background work. All the drivers
 * rest on await, which idles Robolectric's main looper and sleeps until a condition holds, so work
 * handed back from other threads gets run. broadcast registers a local receiver before running a
 * start action and then waits for a matching intent; run and search build on it to drive
 * LogicIntentService on the calling thread. setup and config create and edit the config that
 * ProviderSetupTask stores, and useProvider fills BaseTorrentListActivity's static sort and
 * category tables. A test builds one instance before each test and stops server after it.
 */
package com.lanrivio.torrentsearch2.logic;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.activities.BaseTorrentListActivity;
import com.lanrivio.torrentsearch2.model.BaseTorrent;
import com.lanrivio.torrentsearch2.utils.ProviderSetupTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import hotchemi.android.rate.AppRate;
import stubserver.StubServer;

/** The stand-in server on a free loopback port, with the app pointed at it, and ways to drive the searches. */
public final class StubBackend {

    /**
     * Public so tests can stop it in their teardown; stop(0) ends it without waiting for exchanges
     * still in progress.
     */
    public final HttpServer server;

    /**
     * The Robolectric application of the running test; every static helper goes through it, so
     * they all share the same preferences and services.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public StubBackend() throws Exception {
        // Port 0 lets the system pick a free port, so repeated tests don't clash; url() reads back
        // the port actually bound.
        server = StubServer.start(0);
        // commit writes synchronously, so ProviderSetupTask sees the new address straight after
        // construction.
        prefs().edit().putString("server_url", url()).commit();
        // the rating library keeps the first Application it was given; each test has its own
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static SharedPreferences prefs() {
        // Default shared preferences of the test application, the same store the app reads its
        // settings from.
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Address of a loopback port nobody listens on. */
    public static String deadUrl() throws Exception {
        // Binding port 0 on loopback and closing at once yields a port that was just free, so a
        // later connection to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        return "http://127.0.0.1:" + closed.getLocalPort() + "/";
    }

    /** Runs provider setup as the app does; true when it reported success. */
    public static boolean setup() {
        // One-slot array so the anonymous callback can write the outcome; null means neither
        // callback has run yet, which is what await polls for.
        final Boolean[] result = new Boolean[1];
        new ProviderSetupTask(new ProviderSetupTask.SetupCallback() {
            @Override
            public void onSuccess() {
                result[0] = true;
            }

            @Override
            public void onFailure() {
                result[0] = false;
            }
        }).execute(context());
        // await idles the main looper between checks, so a callback delivered on the main thread
        // gets to run.
        await(() -> result[0] != null);
        // await returns only once result[0] is set, so this unboxing never meets null.
        return result[0];
    }

    /** Changes one value of the stored config answer (key "sites.x" for a site address). */
    public static void config(String key, Object value) throws Exception {
        // Reads the config saved by setup and writes it back changed, so setup must have run
        // first.
        JSONObject config = ApiConfig.getConfig(context());
        if (key.startsWith("sites.")) {
            // For "sites.tpb", substring(6) drops the six characters of "sites." and "tpb" is set
            // inside the nested sites object; any other key goes at the top level.
            config.getJSONObject("sites").put(key.substring(6), value);
        } else {
            config.put(key, value);
        }
        ApiConfig.saveConfig(context(), config);
    }

    /** Idles the main looper until done, at most 10 s. */
    public static void await(Callable<Boolean> done) {
        // Deadline in wall-clock time; the condition is checked before any idle, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // Idling runs tasks posted to the main looper, such as answers and broadcasts from
                // other threads; the short sleep gives those threads time to progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // AssertionError is an Error, not an Exception, so the timeout passes straight
            // through; only exceptions from the condition or the sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** Runs start and returns the broadcast of this action that follows, once every receiver has had it. */
    public static Intent broadcast(String action, Runnable start) {
        // If several matching broadcasts are delivered in one idle, the last one is kept.
        final Intent[] got = new Intent[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got[0] = i;
            }
        };
        // Registered before start runs, so a broadcast sent synchronously inside start is not
        // missed.
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, new IntentFilter(action));
        start.run();
        await(() -> got[0] != null);
        // Unregistered so this receiver collects nothing for later calls.
        LocalBroadcastManager.getInstance(context()).unregisterReceiver(receiver);
        return got[0];
    }

    /** Runs LogicIntentService with this intent (until it stops) and returns the broadcast it sent. */
    public static Intent run(Intent intent) {
        return broadcast("com.example.e.DOACTION", () -> {
            // The whole service lifecycle runs inside start: onHandleIntent is called directly on
            // this thread, so the search finishes before destroy.
            IntentServiceController<LogicIntentService> service = Robolectric.buildIntentService(LogicIntentService.class, intent).create();
            service.get().onHandleIntent(intent);
            service.destroy();
        });
    }

    /** A search as MainActivity starts it: query, category/sort/page 0. */
    public static ArrayList<BaseTorrent> search(String query, boolean concurrent, int category, int sort) {
        // Page is always 0; the extra keys are the ones the service reads.
        Intent intent = new Intent(context(), LogicIntentService.class).putExtra("intent_service_q_extra", query)
                .putExtra("intent_service_cat_extra", category).putExtra("intent_service_sort_extra", sort)
                .putExtra("intent_service_page_extra", 0).putExtra("concurrent_activated_for_now", concurrent);
        // getSerializableExtra gives null when the broadcast has no list, and the cast lets that
        // null through.
        return (ArrayList<BaseTorrent>) run(intent).getSerializableExtra("torrents_acquired");
    }

    /** Chooses the provider and sets the sort/category tables as MainActivity.setProviderOptions does. */
    public static void useProvider(int provider) {
        // The provider is stored by its resource string; each branch then picks that provider's
        // sort and category values, and the last branch takes every other provider id.
        ApiConfig.setProvider(context(), context().getString(provider));
        String[] sorts, cats;
        if (provider == R.string.torrent_provider_bitsnoop) {
            sorts = new String[]{"c/d", "s/d", "a/d", "a/a", "z/d", "z/a"};
            cats = new String[]{"all", "video", "audio", "games", "software"};
        } else if (provider == R.string.torrent_provider_extratorrent) {
            sorts = new String[]{"Best", "Seeders", "Leechers", "Latest", "Oldest", "SizeA", "SizeD"};
            cats = new String[]{"0", "4", "5", "6", "3", "7", "2", "6"};
        } else if (provider == R.string.torrent_provider_torrentz) {
            sorts = new String[]{"", "S", "N", "A"};
            // This branch reuses whatever category values were set before, so its result depends
            // on the previous call.
            cats = BaseTorrentListActivity.categoryValues;
        } else if (provider == R.string.torrent_provider_tpb) {
            sorts = new String[]{"99", "7", "3", "4", "6", "5"};
            cats = new String[]{"0", "100", "200", "300", "400", "601", "603"};
        } else {
            sorts = new String[]{"best", "seeders", "peers", "speed", "latest", "oldest", "sizeA", "sizeD"};
            cats = new String[]{"9000", "1000", "2000", "3000", "4000", "5000", "6000", "7000"};
        }
        // Names and values share one array, so a shown label is the value sent; both indexes go
        // back to 0, the first sort and category.
        BaseTorrentListActivity.sortNames = BaseTorrentListActivity.sortValues = sorts;
        BaseTorrentListActivity.categoryNames = BaseTorrentListActivity.categoryValues = cats;
        BaseTorrentListActivity.sortOrder = BaseTorrentListActivity.categoryIndex = 0;
    }
}
