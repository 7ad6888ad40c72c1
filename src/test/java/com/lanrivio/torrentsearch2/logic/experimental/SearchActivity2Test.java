/*
 * Robolectric tests of SearchActivity2, the experimental results screen, run end to end through
 * LogicIntentService2 and StubServer. open does a search first, then launches the screen with
 * SearchActivity2.start and keeps its controller so teardown can destroy it. Each later search the
 * screen asks for is run by next, which takes the service intent the screen started, checks its
 * type and page and runs it. The dialog helpers click menu items, pick list entries and tap rows,
 * idling the main looper after each step so the screen reacts before the checks. The static
 * sortIndex and categoryIndex outlive a test and are reset in setup.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import static com.lanrivio.torrentsearch2.logic.StubBackend.await;
import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SearchActivity2Test {

    /**
     * Controllers of every screen a test opens, paused, stopped and destroyed in teardown.
     */
    private final ArrayList<ActivityController<SearchActivity2>> opened = new ArrayList<>();
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = new StubBackend();
        assertTrue(StubBackend.setup());
        // These static selections persist across tests, so each test starts from the first sort
        // and category.
        SearchActivity2.sortIndex = SearchActivity2.categoryIndex = 0;
    }

    @After
    public void stop() {
        for (ActivityController<SearchActivity2> screen : opened) {
            screen.pause().stop().destroy();
        }
        // Screens go down before the server they might still call.
        backend.server.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches with this provider as MainActivity does and opens the screen with SearchActivity2.start. */
    private SearchActivity2 open(String query, int provider, boolean concurrent) {
        // The provider is chosen in preferences before searching, so the search and the screen
        // both use it.
        PreferenceUtils.setProviderId(provider, context());
        ArrayList<ExperimentalTorrent> found = LogicIntentService2Test.search(query, 0, 0, 0, concurrent);
        SearchActivity2.start(query, found, context(), concurrent);
        // start only fires the activity intent; building the activity from that intent gives the
        // screen the same extras.
        opened.add(Robolectric.buildActivity(SearchActivity2.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup());
        idle();
        SearchActivity2 screen = opened.get(opened.size() - 1).get();
        // The adapter must show exactly the rows passed in.
        assertEquals(found.size(), screen.recyclerView.getAdapter().getItemCount());
        return screen;
    }

    /** Runs the search the screen started (checking its type and page) until the screen has the answer. */
    private static Intent next(SearchActivity2 screen, int type, int page) {
        // Each call takes one started service intent off the queue; when the screen started none,
        // this is null.
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(type, started.getIntExtra("search_type", -1));
        assertEquals(page, started.getIntExtra("intent_service_page_extra", -1));
        // Running it broadcasts the answer, which the screen's receiver gets while broadcast idles
        // the main looper.
        LogicIntentService2Test.run(started);
        return started;
    }

    private static void scrollTo(SearchActivity2 screen, int position) {
        screen.recyclerView.scrollToPosition(position);
        idle();
    }

    /** Picks an entry of a list dialog, checking its label. */
    private static void pick(ListView items, int which, String label) {
        assertEquals(label, items.getAdapter().getItem(which));
        // The entry's own view from the adapter is passed, so the click listener runs as on a real
        // tap.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        idle();
    }

    private static void menu(SearchActivity2 screen, int action, int which, String label) {
        shadowOf(screen).clickMenuItem(action);
        idle();
        // The menu action opens an AlertDialog list, taken here as the latest dialog.
        pick(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), which, label);
    }

    private static DialogFragment choices(SearchActivity2 screen) {
        // Found by the tag the screen shows it under; null when no choices dialog is open.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("choicesFragment");
    }

    private static void tap(SearchActivity2 screen, int row) {
        // getChildAt counts laid-out children, so row matches an adapter position only while the
        // list sits at its top.
        screen.recyclerView.getChildAt(row).performClick();
        idle();
    }

    /** Taps the first row and picks a choice. */
    private static void choose(SearchActivity2 screen, int which, int label) {
        tap(screen, 0);
        // The label comes from resources, so the check follows the app's strings.
        pick(((AlertDialog) choices(screen).getDialog()).getListView(), which, screen.getString(label));
    }

    @Test
    public void showsTheResultsTitledWithTheQueryInTheSavedTheme() {
        // Saved before open so the new screen uses the dark theme; the accent color check shows it
        // did.
        StubBackend.prefs().edit().putInt("theme_style_preference2", R.style.AppTheme2Dark).commit();
        SearchActivity2 screen = open("nature", 1, false);
        assertEquals("nature", screen.getSupportActionBar().getTitle());
        assertEquals(10, screen.results.size());
        assertEquals(screen.results.get(0).title, ((TextView) screen.recyclerView.getChildAt(0).findViewById(R.id.torrentName)).getText());
        assertEquals(screen.getResources().getColor(R.color.theme2_accent), ThemeUtils.getAccentColor(screen));
    }

    @Test
    public void sortCategoryAndRefreshRerunTheSearchWithTheProvidersIds() {
        // The Pirate Bay: category ids 0,1,2,7,6,3,4, sort ids 0,1,4,5,6,7
        SearchActivity2 screen = open("blue harbor", 5, false);
        // Sort position 2 is labelled Latest, and by the id list above it maps to sort id 4, which
        // the next search must carry.
        menu(screen, R.id.action_sort, 2, "Latest");
        assertEquals(2, SearchActivity2.sortIndex);
        // A sort change starts a type 3 search from page 0.
        Intent started = next(screen, 3, 0);
        assertEquals(4, started.getIntExtra("intent_service_sort_extra", -1));
        assertEquals(5, screen.results.size());
        for (int i = 1; i < 5; i++) {
            // Each date compares at or above the next one, so Latest sorts newest first.
            assertTrue(screen.results.get(i - 1).date.compareTo(screen.results.get(i).date) >= 0);
        }
        menu(screen, R.id.action_category, 4, "Games");
        // A category change is a type 2 search; Games at position 4 maps to id 6, and sort id 4 is
        // kept.
        started = next(screen, 2, 0);
        assertEquals(6, started.getIntExtra("intent_service_cat_extra", -1));
        assertEquals(4, started.getIntExtra("intent_service_sort_extra", -1));
        assertEquals("Blue Harbor The Board Game Digital", screen.results.get(0).title);
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());

        screen.onRefresh();
        // Refresh is a type 0 search that repeats the current category and sort.
        started = next(screen, 0, 0);
        assertEquals(6, started.getIntExtra("intent_service_cat_extra", -1));
        assertEquals(1, screen.results.size());

        menu(screen, R.id.action_category, 3, "Applications");
        next(screen, 2, 0);
        // Applications, position 3 and id 7, has no rows for this query: the list empties and a
        // toast names the category.
        assertEquals(0, screen.recyclerView.getAdapter().getItemCount());
        assertEquals("No results in category Applications", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadMoreOnlyForReliablePagesOfOneProvider() {
        SearchActivity2 screen = open("nature", 1, false);
        // Reaching the last of the 10 rows starts a type 0 search for page 1.
        scrollTo(screen, 9);
        next(screen, 0, 1);
        // Page 1 is appended, 10 + 10 = 20, and the title set shows no row is repeated.
        assertEquals(20, screen.recyclerView.getAdapter().getItemCount());
        HashSet<String> titles = new HashSet<>();
        for (ExperimentalTorrent row : screen.results) {
            assertTrue(titles.add(row.title));
        }
        // ExtraTorrent's pages are not reliable; a concurrent search does not page; neither do under 8 rows
        Object[][] cases = {{"nature", 3, false}, {"nature", 1, true}, {"silent", 1, false}};
        for (Object[] c : cases) {
            screen = open((String) c[0], (Integer) c[1], (Boolean) c[2]);
            scrollTo(screen, screen.results.size() - 1);
            // No service started: none of these cases asks for another page.
            assertNull(shadowOf(screen).getNextStartedService());
        }
    }

    @Test
    public void tapShowsChoicesAfterLookingUpAMissingMagnet() {
        SearchActivity2 screen = open("nature", 1, false);
        // Provider 1 rows already carry a magnet, so the tap opens the choices dialog at once,
        // with that row as its argument.
        tap(screen, 0);
        assertEquals(screen.results.get(0), choices(screen).getArguments().getSerializable("torrent"));

        // Torrentz rows carry no magnet: it is asked from the provider's magnet API
        final SearchActivity2 torrentz = open("nature", 4, false);
        ExperimentalTorrent row = torrentz.results.get(0);
        tap(torrentz, 0);
        // Provider 4 rows need a look-up first, so the dialog only appears once its answer has
        // come.
        await(() -> choices(torrentz) != null);
        // The magnet starts with the 20-character btih prefix and the 40-character searchParam, 20
        // + 40 = 60 characters.
        assertEquals("magnet:?xt=urn:btih:" + row.searchParam, row.magnet.substring(0, 60));
        choices(torrentz).dismiss();
        idle();

        // A searchParam the server cannot resolve makes the look-up fail with a toast.
        torrentz.results.get(1).searchParam = "0000";
        tap(torrentz, 1);
        await(() -> ShadowToast.shownToastCount() == 1);
        // With the server stopped the next look-up cannot connect; both failures give
        // link_unavailable, no dialog opens and both magnets stay empty.
        backend.server.stop(0);
        tap(torrentz, 2);
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(torrentz.getString(R.string.link_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(choices(torrentz));
        assertTrue(torrentz.results.get(1).magnet.isEmpty() && torrentz.results.get(2).magnet.isEmpty());
    }

    @Test
    public void choicesOpenShareAndCopyAsLabelled() {
        SearchActivity2 screen = open("nature", 1, false);
        ExperimentalTorrent row = screen.results.get(0);
        // no client at all: offer a store search
        choose(screen, 0, R.string.open_link);
        // With no app for the magnet, the no-client alert's positive button starts a store search.
        AlertDialog noClient = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.alert_no_torrent_client), ((TextView) noClient.findViewById(android.R.id.message)).getText());
        noClient.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://search?q=torrent%20client", shadowOf(screen).getNextStartedActivity().getDataString());
        // some app takes magnets
        ResolveInfo handler = new ResolveInfo();
        // Registered for exactly the view intent the screen builds: ACTION_VIEW, the row's magnet,
        // CATEGORY_DEFAULT.
        handler.isDefault = true;
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(row.magnet)).addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(view, handler);
        choose(screen, 0, R.string.open_link);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(row.magnet, started.getDataString());
        // No package on the intent, so the system picks the handler.
        assertNull(started.getPackage());
        // the chosen client, when installed
        PackageInfo client = new PackageInfo();
        client.packageName = "com.example.client";
        shadowOf(screen.getPackageManager()).installPackage(client);
        // With the chosen client installed, the view intent is addressed to its package.
        PreferenceUtils.setDefaultClient("com.example.client", screen);
        choose(screen, 0, R.string.open_link);
        assertEquals("com.example.client", shadowOf(screen).getNextStartedActivity().getPackage());

        int[] labels = {R.string.share_link, R.string.share_magnet};
        String[] texts = {row.pageUrl, row.magnet};
        for (int i = 0; i < 2; i++) {
            choose(screen, i + 1, labels[i]);
            // A share starts a chooser; the send intent inside its EXTRA_INTENT carries the page
            // URL or the magnet as text.
            Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(texts[i], send.getStringExtra(Intent.EXTRA_TEXT));
        }
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        labels = new int[]{R.string.copy_link, R.string.copy_magnet};
        for (int i = 0; i < 2; i++) {
            // Copy choices sit at positions 3 and 4 and put the same two texts on the clipboard.
            choose(screen, i + 3, labels[i]);
            assertEquals(texts[i], clipboard.getPrimaryClip().getItemAt(0).getText());
            assertEquals(screen.getString(R.string.link_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void stateSurvivesRecreation() {
        SearchActivity2 screen = open("nature", 1, false);
        scrollTo(screen, 9);
        next(screen, 0, 1);
        scrollTo(screen, 4);
        // After page 1 has loaded, scrolling back to 4 leaves a first visible position above 0 for
        // recreation to restore.
        int first = ((LinearLayoutManager) screen.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);
        long threads = LogicIntentService2Test.dispatchers();
        // recreate builds a new instance from the saved state.
        screen = opened.get(0).recreate().get();
        // the new instance adds no request threads: it uses the app's queue
        assertEquals(threads, LogicIntentService2Test.dispatchers());
        idle();
        // All 20 rows come back from saved state, with no new search.
        assertEquals(20, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(first, ((LinearLayoutManager) screen.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        // the page and the provider are kept: the next page loads
        scrollTo(screen, 19);
        // Page 2 is asked for, so the next page number was kept too; 30 rows follow.
        next(screen, 0, 2);
        assertEquals(30, screen.results.size());
    }
}
