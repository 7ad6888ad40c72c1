package com.lanrivio.torrentsearch2.activities;

import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static com.lanrivio.torrentsearch2.logic.StubBackend.useProvider;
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

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.model.BaseTorrent;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    private static final Comparator<BaseTorrent> SEEDERS = (a, b) -> b.seeders - a.seeders;
    private static final ArrayList<ActivityController<?>> opened = new ArrayList<>();
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = new StubBackend();
        assertTrue(StubBackend.setup());
    }

    @After
    public void stop() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        backend.server.stop(0);
    }

    /** The screen as MainActivity opens it after a first search for "nature" with this provider. */
    private static BaseTorrentListActivity open(Class<? extends BaseTorrentListActivity> screen, int provider) {
        useProvider(provider);
        boolean concurrent = screen == ConcurrentDetailActivity.class;
        if (concurrent) {
            BaseTorrentListActivity.sortNames = new String[]{"Seeders", "Leechers", "SizeD", "SizeA"};
            BaseTorrentListActivity.categoryNames = new String[]{"All", "Video", "Audio", "Games", "Applications"};
        }
        ArrayList<BaseTorrent> found = StubBackend.search("nature", concurrent, 0, 0);
        Intent intent = new Intent(context(), screen).putExtra("intent_service_q_extra", "nature")
                .putExtra("intent_service_objs_extra", found);
        ActivityController<? extends BaseTorrentListActivity> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        BaseTorrentListActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.detailRecycleView);
        assertEquals(found.size(), list.getAdapter().getItemCount());
        assertEquals(found.get(0).name, ((TextView) list.getChildAt(0).findViewById(R.id.torrentName)).getText().toString());
        return activity;
    }

    /** Runs the search the screen started, as Android would, and checks its code and page. */
    private static void next(BaseTorrentListActivity activity, int code, int page) {
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(code, started.getIntExtra("search_type", -1));
        assertTrue(page < 0 || page == started.getIntExtra("intent_service_page_extra", -1));
        StubBackend.run(started);
    }

    private static void pick(BaseTorrentListActivity activity, int action, int which) {
        shadowOf(activity).clickMenuItem(action);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    private static void assertOrder(ArrayList<BaseTorrent> rows, Comparator<BaseTorrent> order) {
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(order.compare(rows.get(i - 1), rows.get(i)) <= 0);
        }
    }

    /** Sort (code 3), category (code 2), refresh (code 0) and, for paged screens, the next page (code 1). */
    private static BaseTorrentListActivity check(Class<? extends BaseTorrentListActivity> screen, int provider, int video,
                              Comparator<BaseTorrent> sort1, int first, int more) {
        BaseTorrentListActivity activity = open(screen, provider);
        pick(activity, R.id.action_sort, 1);
        next(activity, 3, first);
        assertEquals(1, BaseTorrentListActivity.sortOrder);
        assertFalse(activity.torrents.isEmpty());
        assertOrder(activity.torrents, sort1);
        if (video >= 0) {
            pick(activity, R.id.action_category, video);
            next(activity, 2, first);
            for (BaseTorrent row : activity.torrents) {
                assertTrue(row.name, row.name.contains("Documentary"));
            }
        }
        activity.onRefresh();
        next(activity, 0, first);
        int rows = activity.torrents.size();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.detailRecycleView);
        list.scrollToPosition(rows - 1);
        shadowOf(Looper.getMainLooper()).idle();
        if (more < 0) {
            assertNull(shadowOf(activity).getNextStartedService());
            return activity;
        }
        next(activity, 1, more);
        assertEquals(rows + 10, activity.torrents.size());
        HashSet<String> hashes = new HashSet<>();
        for (BaseTorrent row : activity.torrents) {
            assertTrue(hashes.add(row.getHash()));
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
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_sort).isVisible());
        assertFalse(menu.findItem(R.id.action_category).isVisible());
    }

    @Test
    public void extraTorrentScreenSortsLocallyAndDoesNotPage() {
        BaseTorrentListActivity activity = check(ExtraTorrentActivity.class, R.string.torrent_provider_extratorrent, 1, SEEDERS, -1, -1);
        pick(activity, R.id.action_sort, 6);
        next(activity, 3, -1);
        assertEquals(30, activity.torrents.size());
        assertOrder(activity.torrents, (a, b) -> Long.compare(b.getSize(), a.getSize()));
    }

    @Test
    public void concurrentScreenDoesNotPage() {
        check(ConcurrentDetailActivity.class, R.string.torrent_provider_tpb, 1, (a, b) -> b.leechers - a.leechers, 0, -1);
    }

    @Test
    public void rowTapOpensTheMagnetInTheChosenClient() {
        BaseTorrentListActivity activity = open(TpbActivity.class, R.string.torrent_provider_tpb);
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
