/*
 * Exercises the RSS feed list and feed item screens under Robolectric against a local HTTP server
 * that each test starts on a free port and stops afterwards, serving feeds under /rss/. Tests
 * click the real FAB, dialog buttons and list rows, then check the "rss_feeds" shared preferences
 * (feed URL to chosen title), toasts, snackbars and started intents. Work that the screens finish
 * later, such as fetching a feed or showing a dialog fragment, is awaited with waitFor, which
 * pumps the main looper between polls. Dialog fields are reached by their order in the view tree
 * through edit.
 */
package pr.lanrivio.torrentsearch2.rss;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.R;
import com.sun.net.httpserver.HttpServer;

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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The RSS reader screens against the stand-in server's feeds (/rss/CATEGORY?q=..., /rss/page/HASH). */
@RunWith(RobolectricTestRunner.class)
public class RssScreensTest {

    /**
     * Robolectric's application for the current test; its shared preferences, clipboard,
     * connectivity and package manager are the ones the activities see, so tests seed and inspect
     * state through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // The port is read back from the bound address, so base matches whichever port start(0)
        // received.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/rss/";
    }

    @After
    public void stopServer() {
        // A zero delay closes the server at once without waiting for open exchanges, so the next
        // test can start its own.
        server.stop(0);
    }

    /**
     * Polls the condition up to 1000 times, sleeping 10 ms each round (about ten seconds), and
     * idles the main looper each time so results posted to the main thread actually run; the final
     * assertTrue fails the test if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static EditText edit(View view, int[] index) {
        // index[0] is a countdown shared across the whole recursion, and the short-circuit &&
        // decrements it only at EditTexts. With n = 1 the first EditText turns 1 into 0 and is
        // skipped, and the second sees 0 and is returned, so the search yields the n-th EditText
        // (from 0) in depth-first order.
        if (view instanceof EditText && index[0]-- == 0) {
            return (EditText) view;
        }
        // Views that are not groups skip the loop; children are visited in index order, and the
        // first non-null hit ends the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i), index);
            if (found != null) {
                return found;
            }
        }
        // Null when the tree holds no more than n EditTexts; callers then fail with a
        // NullPointerException.
        return null;
    }

    /**
     * Searches the dialog's whole decor view; in the edit dialog index 0 is the name field and 1
     * the URL field, as the tests use them.
     */
    private static EditText edit(AlertDialog dialog, int n) {
        return edit(dialog.getWindow().getDecorView(), new int[]{n});
    }

    /**
     * ShadowDialog remembers the last dialog shown in the test; the cast fails if that is not an
     * AppCompat AlertDialog.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A DialogFragment's transaction and its dialog creation run later on the main looper, so this
     * waits until the fragment is found by tag and has built its dialog, then returns that dialog.
     */
    private static AlertDialog waitForDialog(final RssMainActivity activity, final String tag) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Persisted feeds keyed by URL, with the user's title as value, as the tests assert.
     */
    private Map<String, ?> feeds() {
        return app.getSharedPreferences("rss_feeds", 0).getAll();
    }

    /** FAB → URL dialog → fetch → name dialog → OK; returns the URL dialog. */
    private AlertDialog addFeed(RssMainActivity activity, String url) throws Exception {
        // Only drives the clicks; the caller checks the outcome through feeds() or the latest
        // toast.
        activity.findViewById(R.id.fab).performClick();
        AlertDialog urlDialog = latest();
        edit(urlDialog, 0).setText(url);
        urlDialog.getButton(BUTTON_POSITIVE).performClick();
        // Accepts the name that the fetched feed suggested, unchanged.
        waitForDialog(activity, "input_rss_dialog").getButton(BUTTON_POSITIVE).performClick();
        // Runs the save and list refresh queued by the OK click before the caller looks at
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
        return urlDialog;
    }

    /**
     * Covers the URL dialog's validation and paste button, the fetch that proposes the feed's own
     * title, the save under the URL, the switch from placeholder to list, and the refusal of a
     * duplicate.
     */
    @Test
    public void addFeedChecksUrlPastesFetchesNamesAndSaves() throws Exception {
        RssMainActivity activity = Robolectric.buildActivity(RssMainActivity.class).setup().get();
        View placeholder = activity.findViewById(R.id.tvRssFeedsPlaceholder);
        // With no saved feeds, the placeholder text shows instead of the list.
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latest();
        EditText url = edit(dialog, 0);
        url.setText("not an address");
        // An invalid URL keeps the dialog open with an error on the field, instead of dismissing
        // it as a plain positive button would.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.rss_url_not_valid), url.getError().toString());
        // Cleared first, so the text checked after the paste below can only come from the
        // clipboard.
        url.setText("");
        // Neutral is the paste button; with an empty clipboard it sets an error rather than text.
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        assertEquals(activity.getString(R.string.no_text_to_paste_msg), url.getError().toString());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", base + "video"));
        // The clip now holds base + "video", which replaces the field's text.
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        assertEquals(base + "video", url.getText().toString());

        dialog.getButton(BUTTON_POSITIVE).performClick();
        // The server's video feed is titled "Latest video", which the name dialog offers as its
        // default.
        AlertDialog name = waitForDialog(activity, "input_rss_dialog");
        assertEquals("Latest video", edit(name, 0).getText().toString());
        edit(name, 0).setText("My videos");
        name.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the typed name is stored, not the suggested one.
        assertEquals(Collections.singletonMap(base + "video", "My videos"), feeds());
        ListView list = activity.findViewById(R.id.listViewRssFeeds);
        assertEquals(1, list.getAdapter().getCount());
        // A first feed hides the placeholder.
        assertEquals(View.GONE, placeholder.getVisibility());

        // the same URL in another case is refused
        addFeed(activity, "HTTP" + base.substring(4) + "video");
        assertEquals(activity.getString(R.string.feed_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, feeds().size());
    }

    /**
     * Covers a URL that serves something other than a feed, and the offline path where the FAB
     * offers network settings instead of a dialog.
     */
    @Test
    public void nonFeedReopensUrlDialogAndNoNetworkOffersSettings() throws Exception {
        RssMainActivity activity = Robolectric.buildActivity(RssMainActivity.class).setup().get();
        // The page/HASH path returns content the app does not accept as a feed.
        String page = base + "page/115F82C236450D71BABF6BF17EFF4C8EC15DAD23";
        activity.findViewById(R.id.fab).performClick();
        AlertDialog first = latest();
        edit(first, 0).setText(page);
        first.getButton(BUTTON_POSITIVE).performClick();
        // Waiting for a different AlertDialog instance shows that a new URL dialog was opened
        // after the failed fetch, rather than the first one being left open.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && latest() != first);
        EditText url = edit(latest(), 0);
        assertEquals(page, url.getText().toString());
        assertEquals(activity.getString(R.string.rss_url_not_valid), url.getError().toString());
        // Nothing is saved for a rejected URL.
        assertTrue(feeds().isEmpty());

        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Registers an activity for the WIFI_SETTINGS action so that the package manager can
        // resolve it when the snackbar action fires.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "WifiSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.WIFI_SETTINGS"), settings);
        // While offline, the FAB shows a snackbar instead of the URL dialog; idling lets it lay
        // out.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.connection_required), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        TextView action = activity.findViewById(R.id.snackbar_action);
        assertEquals(activity.getString(R.string.network_settings), action.getText().toString());
        action.performClick();
        // The action button starts the Wi-Fi settings screen.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Covers editing a saved feed from the list's action mode: a new URL is fetched and replaces
     * the old key, and a URL that is not a feed is refused with a toast.
     */
    @Test
    public void editFeedRefetchesAndRekeysOrRefusesNonFeed() throws Exception {
        // Seeded and committed before the activity is built, so its list loads the feed during
        // setup.
        app.getSharedPreferences("rss_feeds", 0).edit().putString(base + "video", "Videos").commit();
        ActivityController<RssMainActivity> controller = Robolectric.buildActivity(RssMainActivity.class).setup();
        RssMainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listViewRssFeeds);
        // Calls the long-click listener directly with a null row view, which starts action mode
        // with row 0 selected.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        activity.findViewById(R.id.action_edit_action_mode).performClick();
        AlertDialog dialog = waitForDialog(activity, "edit_rss_dialog");
        assertEquals(base + "video", edit(dialog, 1).getText().toString());
        edit(dialog, 0).setText("Sounds");
        // Changing the URL makes the app fetch the new address before anything is saved.
        edit(dialog, 1).setText(base + "audio");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Polls because the save happens only after that fetch completes.
        waitFor(() -> feeds().containsKey(base + "audio"));
        // The old key is removed, not kept beside the new one.
        assertEquals(Collections.singletonMap(base + "audio", "Sounds"), feeds());
        assertEquals("Sounds", ((RssMainActivity.Feed) list.getAdapter().getItem(0)).title);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        activity.findViewById(R.id.action_edit_action_mode).performClick();
        dialog = waitForDialog(activity, "edit_rss_dialog");
        // the open dialog keeps its feed in saved state
        Bundle state = new Bundle();
        // Writing the bundle into a Parcel throws if any saved value cannot be parcelled, so this
        // checks that the dialog's saved feed survives marshalling; the parcel is recycled right
        // after.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        edit(dialog, 1).setText(base + "page/115F82C236450D71BABF6BF17EFF4C8EC15DAD23");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // A refused URL gives a toast rather than a reopened dialog, and the stored feed stays as
        // it was.
        waitFor(() -> activity.getString(R.string.rss_url_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonMap(base + "audio", "Sounds"), feeds());
    }

    /**
     * Covers multi-selection in action mode, deleting the checked feeds, and the placeholder
     * returning when the last feed goes.
     */
    @Test
    public void deleteSelectedFeedsUntilPlaceholder() throws Exception {
        app.getSharedPreferences("rss_feeds", 0).edit().putString(base + "video", "V").putString(base + "audio", "A")
                .putString(base + "games", "G").commit();
        RssMainActivity activity = Robolectric.buildActivity(RssMainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewRssFeeds);
        // The list order comes from the app, not from insertion order, so the feed that must
        // survive is taken by position: rows 0 and 2 get checked below, and row 1 stays.
        String kept = ((RssMainActivity.Feed) list.getAdapter().getItem(1)).url;
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Adds row 2 to the selection started by the long-click on row 0; idling lets the
        // action-mode menu update.
        list.setItemChecked(2, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.action_edit_action_mode)); // edit only with one selected
        activity.findViewById(R.id.action_thrash_action_mode).performClick();
        assertEquals(Collections.singleton(kept), feeds().keySet());
        assertEquals(1, list.getAdapter().getCount());

        // The one remaining feed is selected and deleted, leaving none.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        activity.findViewById(R.id.action_thrash_action_mode).performClick();
        assertTrue(feeds().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRssFeedsPlaceholder).getVisibility());
    }

    /**
     * Covers opening a feed into RssListActivity: the detail counter, the title, rows with
     * formatted dates, the click and the three-item long-click menu, and a feed whose items carry
     * no dates.
     */
    @Test
    public void openFeedListsItemsAndActsOnThem() throws Exception {
        // The feed URL carries a query, so the server's /rss/all?q=... feed lists items matching
        // "blue harbor".
        app.getSharedPreferences("rss_feeds", 0).edit().putString(base + "all?q=blue+harbor", "Blue").commit();
        RssMainActivity main = Robolectric.buildActivity(RssMainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.listViewRssFeeds)).performItemClick(null, 0, 0);
        // The intent is reused below to start RssListActivity directly, because Robolectric
        // records started activities without launching them.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Blue", intent.getStringExtra("rssTitle"));
        // Seeded at 2, so the assertion below shows that opening the list adds exactly one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_rss_detail_count", 2).commit();

        RssListActivity activity = Robolectric.buildActivity(RssListActivity.class, intent).setup().get();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_rss_detail_count", 0));
        assertEquals("Blue", activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.listViewRssList);
        // Polls because the adapter is set only after the feed is fetched.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Blue Harbor Novel Collection PDF", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // Example: 22 June 2021, 12:00:00 UTC, rendered with the default locale's medium date and
        // time format; the milliseconds that Calendar.getInstance left in place don't show in that
        // format.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.set(2021, Calendar.JUNE, 22, 12, 0, 0);
        assertEquals(DateFormat.getDateTimeInstance().format(date.getTime()), ((TextView) row.findViewById(R.id.text2)).getText().toString());

        // A plain click opens the item's link, which is a page URL on the same server.
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith(base + "page/"));

        ArrayList<String> started = new ArrayList<>();
        for (int choice = 0; choice < 3; choice++) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // Choice 0 opens the link, 1 shares it and 2 copies it; each pass reopens the menu
            // with a fresh long-click because a choice closes it.
            latest().getListView().performItemClick(null, choice, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own choice started; copying starts nothing, hence null.
            started.add(next == null ? null : next.getAction());
            if (choice == 1) {
                // The share choice wraps a send intent in a chooser; the inner intent carries the
                // link as text and the item title as subject.
                Intent share = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(view.getDataString(), share.getStringExtra(Intent.EXTRA_TEXT));
                assertEquals("Blue Harbor Novel Collection PDF", share.getStringExtra(Intent.EXTRA_SUBJECT));
            }
        }
        assertEquals(java.util.Arrays.asList(Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, null), started);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(view.getDataString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.link_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        // Overwrites the URL extra on the same intent; dates=no asks the server for items without
        // dates.
        intent.putExtra("rssUrl", base + "all?q=blue+harbor&dates=no");
        Activity undated = Robolectric.buildActivity(RssListActivity.class, intent).setup().get();
        ListView undatedList = undated.findViewById(R.id.listViewRssList);
        waitFor(() -> undatedList.getAdapter() != null);
        // An item without a date gets an empty second line, and such items are still listed.
        assertEquals("", ((TextView) undatedList.getAdapter().getView(0, null, undatedList).findViewById(R.id.text2)).getText().toString());
        assertFalse(undatedList.getAdapter().isEmpty());
    }
}
