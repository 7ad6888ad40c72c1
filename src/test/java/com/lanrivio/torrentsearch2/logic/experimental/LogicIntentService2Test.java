/*
 * Robolectric tests of LogicIntentService2's experimental search against StubServer. Every test
 * starts a fresh backend and requires provider setup to succeed. run drives the service on the
 * calling thread and waits for its broadcast, while search builds the intent as the screens do and
 * checks that the search type and concurrent flag come back in the answer. The checks compare the
 * query string the server last got, held in BackendHandler.lastSearch, with the rows broadcast
 * back, and count Volley's network threads to show that searches reuse one request queue.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static com.lanrivio.torrentsearch2.logic.StubBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.volley.NetworkDispatcher;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;

import stubserver.BackendHandler;

@RunWith(RobolectricTestRunner.class)
public class LogicIntentService2Test {

    /**
     * New for each test, since its constructor writes this server's port into preferences.
     */
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = new StubBackend();
        // Searches need the stored provider config, so a test stops here if setup failed.
        assertTrue(StubBackend.setup());
    }

    @After
    public void stop() {
        backend.server.stop(0);
    }

    /** Runs the service with this intent and returns what it broadcast. */
    public static Intent run(Intent intent) {
        // The answer comes under the action LogicIntentService2 broadcasts; onHandleIntent runs on
        // this thread inside broadcast's start, after the receiver is registered.
        return StubBackend.broadcast("com.example.e.DO_EXPERIMENTAL_ACTION",
                () -> Robolectric.buildIntentService(LogicIntentService2.class, intent).create().get().onHandleIntent(intent));
    }

    /** Starts the service as MainActivity/SearchActivity2 do and returns what it broadcast. */
    static ArrayList<ExperimentalTorrent> search(String query, int category, int sort, int page, boolean concurrent) {
        Intent got = run(new Intent(context(), LogicIntentService2.class).putExtra("intent_service_q_extra", query)
                .putExtra("intent_service_cat_extra", category).putExtra("intent_service_sort_extra", sort)
                .putExtra("intent_service_page_extra", page).putExtra("concurrent_activated_for_now", concurrent)
                .putExtra("search_type", 3));
        // Type 3 and the concurrent flag travel from request to answer; the default !concurrent
        // makes the second check fail when the flag is missing.
        assertEquals(3, got.getIntExtra("search_type", 0));
        assertEquals(concurrent, got.getBooleanExtra("concurrent_activated_for_now", !concurrent));
        // Null when the service broadcasts no list, as after an HTTP error.
        return (ArrayList<ExperimentalTorrent>) got.getSerializableExtra("torrents_acquired");
    }

    @Test
    public void searchAsksTheJsonApiAndBroadcastsItsResults() {
        // adult_mode on is sent as adult=1.
        prefs().edit().putBoolean("adult_mode", true).commit();
        PreferenceUtils.setProviderId(4, context());
        ArrayList<ExperimentalTorrent> rows = search("nature trail", 2, 1, 1, false);
        // The space is sent as %20 and the parameters keep the order query, sort, category, page,
        // provider_id, adult, key, with the key setup stored.
        assertEquals("query=nature%20trail&sort=1&category=2&page=1&provider_id=4&adult=1&key=stub-key", BackendHandler.lastSearch);
        // page 1 (rows 11-20) of the 30 "Nature Trail" videos by seeders
        assertEquals(10, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            ExperimentalTorrent row = rows.get(i);
            assertTrue(row.title.startsWith("Nature Trail") && row.genre.equals("video") && row.providerId == 4);
            // Each row has no more seeds than the one before, so the page is sorted by seeders,
            // descending.
            assertTrue(i == 0 || Integer.parseInt(rows.get(i - 1).seeds) >= Integer.parseInt(row.seeds));
            // this provider's magnets are looked up with searchParam
            assertTrue(row.magnet.isEmpty() && row.searchParam.length() == 40 && row.pageUrl.endsWith(row.searchParam));
        }
        // With 30 rows sorted this way, 570 belongs to row 11, the first of page 1.
        assertEquals("570", rows.get(0).seeds);

        rows = search("blue harbor", 0, 0, 0, true);
        // A concurrent search sends provider_id=-1 in place of the chosen provider.
        assertTrue(BackendHandler.lastSearch.contains("&provider_id=-1&"));
        HashSet<Integer> providers = new HashSet<>();
        for (ExperimentalTorrent row : rows) {
            providers.add(row.providerId);
        }
        assertEquals(5, rows.size());
        // Several distinct providerId values show rows of several providers merged into one list.
        assertTrue(providers.size() > 1);
    }

    @Test
    public void noSeedersSettingAndHttpErrors() throws Exception {
        // Four rows without the setting, three with no_seeders_checkbox on: the row reporting 0
        // seeds is dropped.
        assertEquals(4, search("silent", 0, 0, 0, false).size());
        prefs().edit().putBoolean("no_seeders_checkbox", true).commit();
        ArrayList<ExperimentalTorrent> rows = search("silent", 0, 0, 0, false);
        assertEquals(3, rows.size());
        for (ExperimentalTorrent row : rows) {
            assertTrue(!row.seeds.equals("0"));
        }
        // A wrong api_key in the stored config gets the request rejected, and the broadcast then
        // carries no list.
        StubBackend.config("api_key", "wrong");
        assertNull(search("silent", 0, 0, 0, false));
    }

    /** Live Volley network threads. */
    static long dispatchers() {
        // Counts live threads that are Volley NetworkDispatcher instances; every started
        // RequestQueue runs its own, so a rising count would show a new queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void searchesShareTheAppsRequestQueue() {
        search("silent", 0, 0, 0, false);
        // Taken after the first search, once the app's queue exists; two more searches must leave
        // the count unchanged.
        long threads = dispatchers();
        search("silent", 0, 0, 0, false);
        search("silent", 0, 0, 0, false);
        assertEquals(threads, dispatchers());
    }
}
