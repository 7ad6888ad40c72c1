/*
 * Checks each provider's result screen as MainActivity opens it after a "nature" search. open runs
 * that search and opens the started screen, then checks its list against the results passed in the
 * intent. check then drives sort, category, refresh, rotation and load-more through the options
 * menu and the RecyclerView. Each service the screen starts is run through StubBackend, and its
 * search_type code and page are asserted. The tests differ in provider, category index, expected
 * order and page numbers, with -1 skipping page checks or paging.
 */
package com.lanrivio.torrentsearch2.activities;

import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static com.lanrivio.torrentsearch2.logic.StubBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.model.BaseTorrent;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.BackendHandler;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /**
     * Descending by seeders: 50 against 20 gives -30, so the row with more seeders sorts first.
     */
    private static final Comparator<BaseTorrent> SEEDERS = (a, b) -> b.seeders - a.seeders;
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = new StubBackend();
        // The classic path for every test here; close sets the flag back.
        BackendHandler.experimental = false;
    }

    @After
    public void stop() {
        MainActivityTest.close(backend);
    }

    /**
     * The screen as the program opens it: with the stand-in on the site-scraping path, the provider
     * chosen (concurrent search on for the concurrent screen), "nature" searched on MainActivity.
     */
    private static ActivityController<? extends BaseTorrentListActivity> open(Class<? extends BaseTorrentListActivity> screen, int provider) {
        ApiConfig.setProvider(context(), context().getString(provider));
        // concurrent_search is on only when the screen under test is ConcurrentDetailActivity.
        prefs().edit().putBoolean("concurrent_search", screen == ConcurrentDetailActivity.class).commit();
        ActivityController<MainActivity> main = MainActivityTest.launch(MainActivityTest.launcher());
        MainActivityTest.run(MainActivityTest.search(main.get(), "nature", true));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity is paused and stopped before the result screen opens over it.
        main.pause().stop();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<? extends BaseTorrentListActivity> controller = MainActivityTest.open(screen, intent);
        // Lets the RecyclerView bind so child 0 exists for the name check.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<BaseTorrent> found = (ArrayList<BaseTorrent>) intent.getSerializableExtra("intent_service_objs_extra");
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.detailRecycleView);
        assertEquals(found.size(), list.getAdapter().getItemCount());
        assertEquals(found.get(0).name, ((TextView) list.getChildAt(0).findViewById(R.id.torrentName)).getText().toString());
        for (BaseTorrent row : found) {
            assertTrue(row.name, row.name.toLowerCase().contains("nature"));
        }
        return controller;
    }

    /** Runs the search the screen started, as Android would, and checks its code and page. */
    private static void next(BaseTorrentListActivity activity, int code, int page) {
        Intent started = shadowOf(activity).getNextStartedService();
        // The -1 default makes a missing extra fail the check; a negative page skips the page
        // check.
        assertEquals(code, started.getIntExtra("search_type", -1));
        assertTrue(page < 0 || page == started.getIntExtra("intent_service_page_extra", -1));
        StubBackend.run(started);
    }

    private static void pick(BaseTorrentListActivity activity, int action, int which) {
        shadowOf(activity).clickMenuItem(action);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks with the adapter's own row view and with position and id both set to which, as a
        // tap on the dialog list would.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    private static void assertOrder(ArrayList<BaseTorrent> rows, Comparator<BaseTorrent> order) {
        // Each adjacent pair must compare at most 0; empty and one-row lists pass.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(order.compare(rows.get(i - 1), rows.get(i)) <= 0);
        }
    }

    /**
     * Hashes identify rows across a rotation and expose duplicates between pages.
     */
    private static List<String> hashes(ArrayList<BaseTorrent> rows) {
        return rows.stream().map(BaseTorrent::getHash).collect(Collectors.toList());
    }

    /**
     * Sort (code 3), category (code 2), refresh (code 0) and a rotation; for paged screens then two
     * next pages (code 1), the second after another rotation.
     */
    private static BaseTorrentListActivity check(Class<? extends BaseTorrentListActivity> screen, int provider, int video,
                              Comparator<BaseTorrent> sort1, int first, int more) {
        ActivityController<? extends BaseTorrentListActivity> controller = open(screen, provider);
        BaseTorrentListActivity activity = controller.get();
        pick(activity, R.id.action_sort, 1);
        next(activity, 3, first);
        // sortOrder is static, so the chosen index 1 is read through the class.
        assertEquals(1, BaseTorrentListActivity.sortOrder);
        assertFalse(activity.torrents.isEmpty());
        assertOrder(activity.torrents, sort1);
        // A negative video index skips the category step.
        if (video >= 0) {
            pick(activity, R.id.action_category, video);
            next(activity, 2, first);
            for (BaseTorrent row : activity.torrents) {
                assertTrue(row.name, row.name.contains("Documentary"));
            }
        }
        activity.onRefresh();
        next(activity, 0, first);
        // Two passes, for page more and then more+1: Bitsnoop asks for pages 2 then 3, the others
        // for 1 then 2.
        for (int page = more; page <= more + 1; page++) {
            // a rotation keeps the rows and the page: load more brings the next page of that order
            List<String> shown = hashes(activity.torrents);
            activity = controller.recreate().get();
            assertEquals(shown, hashes(activity.torrents));
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.detailRecycleView);
            // Scrolling to the last row shown triggers load-more; the idle lets that service
            // start.
            list.scrollToPosition(shown.size() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            // A negative more marks a screen that does not page: scrolling to the end must start
            // nothing, and check returns after the first rotation.
            if (more < 0) {
                assertNull(shadowOf(activity).getNextStartedService());
                return activity;
            }
            next(activity, 1, page);
            assertTrue(activity.torrents.size() > shown.size());
            // Equal sizes mean no hash repeats across the pages joined so far.
            assertEquals(activity.torrents.size(), new HashSet<>(hashes(activity.torrents)).size());
            assertOrder(activity.torrents, sort1);
        }
        return activity;
    }

    @Test
    public void pirateBayScreen() {
        check(TpbActivity.class, R.string.torrent_provider_tpb, 2, SEEDERS, 0, 1);
    }

    @Test
    public void torrentProjectScreen() {
        check(TorrentProjActivity.class, R.string.torrent_provider_torrentproject, 2, SEEDERS, 0, 1);
    }

    @Test
    public void bitsnoopScreenCountsPagesFromOne() {
        check(BitsnoopActivity.class, R.string.torrent_provider_bitsnoop, 1, SEEDERS, 1, 2);
    }

    @Test
    public void torrentzScreenHasNoCategoryAction() {
        BaseTorrentListActivity activity = check(TorrentZActivity.class, R.string.torrent_provider_torrentz, -1,
                (a, b) -> Long.compare(b.getSize(), a.getSize()), 0, 1);
        // Builds a menu directly so the visibility of each action can be read.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_sort).isVisible());
        assertFalse(menu.findItem(R.id.action_category).isVisible());
    }

    @Test
    public void extraTorrentScreenSortsLocallyAndDoesNotPage() {
        BaseTorrentListActivity activity = check(ExtraTorrentActivity.class, R.string.torrent_provider_extratorrent, 1, SEEDERS, -1, -1);
        // Sort option 6 orders the same 30 rows by size; the -1 page skips the page check.
        pick(activity, R.id.action_sort, 6);
        next(activity, 3, -1);
        assertEquals(30, activity.torrents.size());
        assertOrder(activity.torrents, (a, b) -> Long.compare(b.getSize(), a.getSize()));
    }

    @Test
    public void concurrentScreenDoesNotPage() {
        // On the concurrent screen, option 1 orders by leechers; it starts at page 0 and never
        // pages.
        check(ConcurrentDetailActivity.class, R.string.torrent_provider_tpb, 1, (a, b) -> b.leechers - a.leechers, 0, -1);
    }

    @Test
    public void rowTapOpensTheMagnetInTheChosenClient() {
        BaseTorrentListActivity activity = open(TpbActivity.class, R.string.torrent_provider_tpb).get();
        // Installs a package and makes it the default client. Tapping the first row must then send
        // ACTION_VIEW for that row's link to the package.
        PackageInfo client = new PackageInfo();
        client.packageName = "com.example.client";
        shadowOf(activity.getPackageManager()).installPackage(client);
        PreferenceUtils.setDefaultClient("com.example.client", activity);
        ((RecyclerView) activity.findViewById(R.id.detailRecycleView)).getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.example.client", view.getPackage());
        assertEquals(activity.torrents.get(0).link, view.getDataString());
    }
}
