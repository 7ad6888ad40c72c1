/*
 * Robolectric tests of the pr result screens, SearchResultsActivity, SearchResultsActivity2 and
 * ConcurrentSearchActivity, each opened with the query extra "q" and, for some, a "concurrent"
 * flag. The screens fetch asynchronously, so every check waits through await until loading views
 * have gone, tabs exist or rows have arrived, and BackendHandler.lastSearch shows the query the
 * server last got. actOnFirstRow serves the tabbed screens: it finds one provider's
 * ResultsFragment, reads its private results by reflection and runs every dialog action on the
 * first row. Opened controllers are kept so teardown destroys them before the server stops.
 */
package pr.lanrivio.torrentsearch2.activities;

import static com.lanrivio.torrentsearch2.logic.StubBackend.await;
import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static com.lanrivio.torrentsearch2.logic.StubBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.suggestionsystem.SearchHistoryDatabase;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import pr.lanrivio.torrentsearch2.adapters.ResultsItemTouchHelper;
import pr.lanrivio.torrentsearch2.fragments.ResultsFragment;
import pr.lanrivio.torrentsearch2.models.SearchResult;
import stubserver.BackendHandler;

/** The pr result screens against the stand-in backend's JSON search API and magnet look-up. */
@RunWith(RobolectricTestRunner.class)
public class PrSearchScreensTest {

    /**
     * Controllers of every screen a test opens, of any activity type, destroyed in teardown.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();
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
        backend.server.stop(0);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, String query, boolean concurrent) {
        // The concurrent extra is only put when true, so hasExtra("concurrent") tells the two
        // cases apart.
        Intent intent = new Intent(context(), screen).putExtra("q", query);
        if (concurrent) {
            intent.putExtra("concurrent", true);
        }
        // the window is laid out before any answer can come, as on a device
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create().visible().start().postCreate(null).resume();
        opened.add(controller);
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Tab titles once the loading view has gone. */
    private static ArrayList<String> tabs(Activity activity, int count) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Both conditions are checked together, so titles are read only once every expected tab
        // exists.
        await(() -> !shown(activity, R.id.loadingLayout) && tabs.getTabCount() == count);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static void pick(Activity activity, int action, int which) {
        // action 0 means a dialog is already open and only a pick is needed.
        if (action != 0) {
            shadowOf(activity).clickMenuItem(action);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick hands this position and id to the list's click listener; no row view is
        // passed.
        items.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Waits for any toast at all, so callers reset ShadowToast first when an earlier toast
        // could answer.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void searchResultsTabPerProviderAndUnavailableCategoryToast() throws Exception {
        prefs().edit().putString("provider_ids", "1,4").putBoolean("cat_change_all", true).commit();
        SearchResultsActivity activity = open(SearchResultsActivity.class, "nature", false).get();
        ArrayList<String> titles = tabs(activity, 2);
        // Compared as sets because tabs can appear in either order.
        assertEquals(new HashSet<>(Arrays.asList("TorrentProject", "Torrentz")), new HashSet<>(titles));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(titles.indexOf("TorrentProject"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nature", activity.getSupportActionBar().getTitle());
        // TorrentProject offers Video (position 2, its third category); Torrentz only "All"
        pick(activity, R.id.action_category, 2);
        // Video at position 2 is sent as category=2.
        await(() -> BackendHandler.lastSearch.contains("category=2&"));
        ShadowToast.reset();
        pager.setCurrentItem(titles.indexOf("Torrentz"));
        // Switching to provider 4, which lacks Video, shows the toast naming the category.
        assertEquals("The category Video is not available for this provider", toast());
        // Provider 4 rows carry no magnet, so the look-up path is run too.
        actOnFirstRow(activity, 4, true);
    }

    @Test
    public void searchResultsAnswersBeforeTheFirstLayoutGetATabEach() {
        prefs().edit().putString("provider_ids", "1,4").commit();
        // Only created and started, with no layout yet, so both answers arrive before the first
        // layout.
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(context(), SearchResultsActivity.class).putExtra("q", "nature")).create().start();
        opened.add(controller);
        // loadedCount reaches 2 once both providers have answered.
        await(() -> controller.get().loadedCount == 2);
        SearchResultsActivity activity = controller.postCreate(null).resume().visible().get();
        ArrayList<String> titles = tabs(activity, 2);
        assertEquals(new HashSet<>(Arrays.asList("TorrentProject", "Torrentz")), new HashSet<>(titles));
        HashSet<Integer> pages = new HashSet<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Each result fragment keeps its provider id in its p_id argument; both ids must be
            // there.
            pages.add(fragment.getArguments().getInt("p_id"));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 4)), pages);
    }

    @Test
    public void searchResultsWithoutRowsOfferConcurrentSearchAlsoAfterRotation() {
        // provider 9 is unknown to the backend (404): it counts as answered without rows
        prefs().edit().putString("provider_ids", "1,9").commit();
        ActivityController<SearchResultsActivity> controller = open(SearchResultsActivity.class, "zzzz", false);
        await(() -> shown(controller.get(), R.id.noResultsLayout));
        // Recreated after the no-results view shows; the view must come back from saved state.
        controller.recreate();
        SearchResultsActivity activity = controller.get();
        assertTrue(shown(activity, R.id.noResultsLayout));
        assertEquals("No results for zzzz", text(activity, R.id.tvNoResults));
        // The retry button starts ConcurrentSearchActivity with the same query and finishes this
        // screen.
        activity.findViewById(R.id.btnTryConcurrent).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConcurrentSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zzzz", next.getStringExtra("q"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchResults2TabPerProviderWithRowsAndConcurrentRetry() throws Exception {
        // no provider chosen yet: the config's default provider (TorrentProject, 1)
        SearchResultsActivity2 none = open(SearchResultsActivity2.class, "zzzz", false).get();
        await(() -> shown(none, R.id.noResultsLayout));
        // With nothing chosen, sort, category and page are 0 and provider_id is 1.
        assertTrue(BackendHandler.lastSearch.contains("query=zzzz&sort=0&category=0&page=0&provider_id=1&"));
        none.findViewById(R.id.btnTryConcurrent).performClick();
        // The retry first saves the query to the search history.
        assertEquals("zzzz", new SearchHistoryDatabase(context()).getHistory().get(0).text);
        Intent next = shadowOf(none).getNextStartedActivity();
        assertEquals(SearchResultsActivity2.class.getName(), next.getComponent().getClassName());
        // This screen retries as itself, with the concurrent extra added.
        assertTrue(next.hasExtra("concurrent"));
        assertTrue(none.isFinishing());
        // concurrent: a tab for every provider of the config, each with its rows
        SearchResultsActivity2 activity = open(SearchResultsActivity2.class, "harbor", true).get();
        // A concurrent search gives one tab for each of the five configured providers.
        ArrayList<String> titles = tabs(activity, 5);
        assertEquals(new HashSet<>(Arrays.asList("TorrentProject", "Bitsnoop", "ExtraTorrent", "Torrentz", "The Pirate Bay")),
                new HashSet<>(titles));
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(titles.indexOf("TorrentProject"));
        // Provider 1 rows already carry magnets, so no look-up is run.
        actOnFirstRow(activity, 1, false);
    }

    /** A handler of this magnet link, as a torrent client installs one. */
    private static void magnetHandler(Activity activity, String magnet) {
        // Matches the intent the screens build to open a magnet: ACTION_VIEW, CATEGORY_DEFAULT and
        // the exact URI.
        Intent view = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT);
        view.setData(android.net.Uri.parse(magnet));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = handler.activityInfo.name = "com.example.other";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, handler);
    }

    /**
     * Taps the first row of the provider's tab (with lookUp, its magnet is looked up: first a failing
     * look-up), then runs each action of the dialog: open, copy and share the link, copy and share the hash.
     */
    private static void actOnFirstRow(AppCompatActivity activity, int providerId, boolean lookUp) throws Exception {
        Fragment tab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The loop keeps overwriting tab, so the last fragment with this provider id wins;
            // null if none matches.
            tab = fragment instanceof ResultsFragment && fragment.getArguments().getInt("p_id") == providerId ? fragment : tab;
        }
        RecyclerView list = tab.getView().findViewById(R.id.detailRecycleView);
        // Waits until the first row is bound.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // results is private in ResultsFragment; the object read here is the one the screen acts
        // on, so changing its title takes effect.
        Field results = ResultsFragment.class.getDeclaredField("results");
        results.setAccessible(true);
        SearchResult result = ((ArrayList<SearchResult>) results.get(tab)).get(0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // A row needing a look-up starts with an empty magnet; the others come with one.
        assertEquals(lookUp, result.magnetLink.isEmpty());
        if (lookUp) {
            String title = result.title;
            // With an unknown title the look-up fails: a progress dialog shows while it runs, then
            // the toast.
            result.title = "no such title";
            ShadowToast.reset();
            row.performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertEquals("The link is not available", toast());
            // The real title is put back so the following look-up succeeds.
            result.title = title;
        }
        // open, with no app for magnets and the chosen client gone: its store page, as on the concurrent screen
        PreferenceUtils.setDefaultClient("com.example.client", activity);
        row.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Position 0 opens; with no handler the no-client alert appears.
        pick(activity, 0, 0);
        // store presses the alert's positive button, sending the chosen client's store page.
        store();
        assertEquals("market://details?id=com.example.client", shadowOf(activity).getNextStartedActivity().getDataString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Dialog positions: 0 opens, 1 copies and 2 shares the magnet link, 3 copies and 4 shares
        // the hash.
        for (int which = 0; which < 5; which++) {
            row.performClick();
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(result.magnetLink.startsWith("magnet:?xt=urn:btih:" + result.hash));
            // The handler is registered once the magnet is known, so open goes to that app from
            // now on.
            magnetHandler(activity, result.magnetLink);
            pick(activity, 0, which);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Copies are read from the clipboard, open from the view intent's data, shares from
            // the text of the chooser's EXTRA_INTENT.
            String got = which == 1 || which == 3 ? clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                    : which == 0 ? started.getDataString() : started.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
            // Positions below 3 carry the magnet, the others the hash.
            assertEquals(which < 3 ? result.magnetLink : result.hash, got);
        }
    }

    private static ArrayList<SearchResult> rows(ConcurrentSearchActivity activity) throws Exception {
        // objects is the activity's private row list; it is the live list, so repeated calls see
        // each reload.
        Field objects = ConcurrentSearchActivity.class.getDeclaredField("objects");
        objects.setAccessible(true);
        return (ArrayList<SearchResult>) objects.get(activity);
    }

    @Test
    public void concurrentSearchSortCategoryRefreshAndRotation() throws Exception {
        ActivityController<ConcurrentSearchActivity> controller = open(ConcurrentSearchActivity.class, "harbor", false);
        ConcurrentSearchActivity activity = controller.get();
        // The harbor search gives five rows, asked with provider_id=-1 across all providers.
        await(() -> rows(activity).size() == 5);
        assertTrue(BackendHandler.lastSearch.contains("provider_id=-1"));
        // sort positions of the config: Seeders, Leechers, Size descending, Size ascending
        pick(activity, R.id.action_sort, 2);
        // Sort position 2 is sent as sort=7; waiting for rows as well skips the empty list of a
        // reload.
        await(() -> BackendHandler.lastSearch.contains("sort=7") && !rows(activity).isEmpty());
        // categories: All, Video, Audio, Games, Applications; "harbor" has no applications
        pick(activity, R.id.action_category, 3);
        // Position 3 of the categories leaves one row.
        await(() -> rows(activity).size() == 1);
        pick(activity, R.id.action_category, 4);
        // Position 4, Applications, has no rows: a toast names it and the list is empty.
        assertEquals(activity.getString(R.string.no_results_for_category) + " Applications", toast());
        assertTrue(rows(activity).isEmpty());
        activity.onRefresh();
        // Refresh repeats category 7; it is done when the refresh spinner stops.
        await(() -> BackendHandler.lastSearch.contains("category=7&") && !((android.support.v4.widget.SwipeRefreshLayout)
                activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // Cleared so the next wait can only match the search the recreated screen sends, showing
        // sort and category were kept.
        BackendHandler.lastSearch = "";
        controller.recreate();
        await(() -> BackendHandler.lastSearch.contains("sort=7&category=7&"));
        // duplicates (by hash, any case) are dropped, the first kept
        SearchResult a = new SearchResult(), b = new SearchResult();
        a.hash = "ab";
        b.hash = "AB";
        // Hashes "ab" and "AB" count as one, and only a, the first, stays.
        assertEquals(Arrays.asList(a), SearchResult.deduplicate(new ArrayList<>(Arrays.asList(a, b))));
    }

    @Test
    public void concurrentSearchRowsFoundOnRefreshReplaceTheNoResultsView() throws Exception {
        // Kept so the working search address can be put back.
        String searchUrl = com.lanrivio.torrentsearch2.ApiConfig.getBaseUrl(context());
        // A closed port as search_url makes the first search fail, so the no-results view shows.
        StubBackend.config("search_url", StubBackend.deadUrl());
        ActivityController<ConcurrentSearchActivity> controller = open(ConcurrentSearchActivity.class, "harbor", false);
        await(() -> shown(controller.get(), R.id.noResultsLayout));
        StubBackend.config("search_url", searchUrl);
        // Refresh with the address restored brings 5 rows and hides the no-results view, which
        // stays hidden after recreation.
        controller.get().onRefresh();
        await(() -> rows(controller.get()).size() == 5);
        assertTrue(!shown(controller.get(), R.id.noResultsLayout));
        controller.recreate();
        assertTrue(!shown(controller.get(), R.id.noResultsLayout));
    }

    /**
     * Presses the positive button of the latest alert, the one that sends to the store.
     */
    private static void store() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void concurrentSearchLooksUpMagnetAndActsOnIt() throws Exception {
        ConcurrentSearchActivity activity = open(ConcurrentSearchActivity.class, "nature", false).get();
        await(() -> rows(activity).size() == 10);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.detailRecycleView);
        int lookUp = 0;
        // Finds the first row without a magnet, the one that needs a look-up.
        while (!rows(activity).get(lookUp).magnetLink.isEmpty()) {
            lookUp++;
        }
        SearchResult result = rows(activity).get(lookUp);
        list.scrollToPosition(lookUp);
        shadowOf(Looper.getMainLooper()).idle();
        // swipes: a row still to be looked up doesn't swipe
        Field field = ResultsItemTouchHelper.class.getDeclaredField("callback");
        field.setAccessible(true);
        ItemTouchHelper.SimpleCallback swipe = (ItemTouchHelper.SimpleCallback) field.get(list.getAdapter());
        // Swipe directions 0: a row still to be looked up cannot be swiped.
        assertEquals(0, swipe.getSwipeDirs(list, list.findViewHolderForAdapterPosition(lookUp)));
        list.findViewHolderForAdapterPosition(lookUp).itemView.performClick();
        // The tap looks up the magnet; the dialog opens once it is set.
        await(() -> result.magnetLink.startsWith("magnet:?xt=urn:btih:" + result.hash));
        // Position 1 copies the magnet link.
        pick(activity, 0, 1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(result.magnetLink, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied to clipboard", toast());
        // onResultClick reopens the dialog for the same row; position 4 shares the hash.
        activity.onResultClick(lookUp);
        pick(activity, 0, 4);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(result.hash, share.getStringExtra(Intent.EXTRA_TEXT));
        // open: no client anywhere → store search; chosen client missing → its store page
        activity.openResult(result);
        store();
        assertEquals("market://search?q=torrent%20client", shadowOf(activity).getNextStartedActivity().getDataString());
        PreferenceUtils.setDefaultClient("com.example.client", activity);
        activity.openResult(result);
        store();
        assertEquals("market://details?id=com.example.client", shadowOf(activity).getNextStartedActivity().getDataString());
        // some app handles magnets
        magnetHandler(activity, result.magnetLink);
        activity.openResult(result);
        assertEquals(result.magnetLink, shadowOf(activity).getNextStartedActivity().getDataString());
        // the chosen client installed
        PackageInfo client = new PackageInfo();
        client.packageName = "com.example.client";
        shadowOf(activity.getPackageManager()).installPackage(client);
        activity.openResult(result);
        assertEquals("com.example.client", shadowOf(activity).getNextStartedActivity().getPackage());
        // swipes: right opens, left copies
        int other = lookUp == 0 ? 1 : 0;
        list.scrollToPosition(other);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(other);
        assertTrue(swipe.getSwipeDirs(list, row) != 0);
        // onSwiped is called directly: right opens the magnet, left copies it.
        swipe.onSwiped(row, ItemTouchHelper.RIGHT);
        assertEquals(rows(activity).get(other).magnetLink, shadowOf(activity).getNextStartedActivity().getDataString());
        swipe.onSwiped(row, ItemTouchHelper.LEFT);
        assertEquals(rows(activity).get(other).magnetLink, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
