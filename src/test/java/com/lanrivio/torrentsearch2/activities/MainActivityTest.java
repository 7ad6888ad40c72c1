/*
 * Drives MainActivity against StubBackend through setup failure, both search paths and their
 * retries, refused queries, assistant launches, the suggestion dropdown, theming and the widget.
 * Static helpers here are also called by ResultScreensTest. Every controller they open is kept in
 * a shared list, and close tears those down together with the server. close also sets
 * BackendHandler.experimental back to true, so each test starts on the experimental path unless it
 * switches it off.
 */
package com.lanrivio.torrentsearch2.activities;

import static com.lanrivio.torrentsearch2.logic.StubBackend.await;
import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static com.lanrivio.torrentsearch2.logic.StubBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.logic.LogicIntentService;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.logic.experimental.LogicIntentService2Test;
import com.lanrivio.torrentsearch2.logic.experimental.SearchActivity2;
import com.lanrivio.torrentsearch2.suggestionsystem.SuggestionDatabase;
import com.lanrivio.torrentsearch2.suggestionsystem.SearchHistoryDatabase;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;
import com.lanrivio.torrentsearch2.widget.MyAppWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.BackendHandler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Screens a test opened; closed after it, so none of them hears the next test's broadcasts. */
    static final ArrayList<ActivityController<?>> opened = new ArrayList<>();
    /**
     * A fresh backend for each test, stopped through close after it.
     */
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = new StubBackend();
    }

    @After
    public void stop() {
        close(backend);
    }

    /**
     * Destroys every opened screen and empties the list so the next test starts with none. It then
     * stops the server without delay and resets the path flag to experimental.
     */
    static void close(StubBackend backend) {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        opened.clear();
        backend.server.stop(0);
        BackendHandler.experimental = true;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is recorded
        // so close can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    static Intent launcher() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    /** MainActivity launched with this intent after provider setup has run once. */
    static ActivityController<MainActivity> launch(Intent intent) {
        // Provider setup must succeed first so the screen opens past its setup dialog.
        assertTrue(StubBackend.setup());
        return open(MainActivity.class, intent);
    }

    /** Types the query and taps the FAB or the keyboard's search action; returns the service started, if any. */
    static Intent search(MainActivity main, String query, boolean fab) {
        AutoCompleteTextView input = main.findViewById(R.id.edtInputDomain);
        input.setText(query);
        if (fab) {
            main.findViewById(R.id.myFAB).performClick();
        } else {
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // Null when the screen started no service, which is how callers detect a refused query.
        return shadowOf(main).getNextStartedService();
    }

    /** Runs the search service the screen started, until the screen has its answer. */
    static void run(Intent service) {
        // Picks the runner by the started service's class: LogicIntentService goes to
        // StubBackend.run, any other service to LogicIntentService2Test.run.
        if (service.getComponent().getClassName().equals(LogicIntentService.class.getName())) {
            StubBackend.run(service);
        } else {
            LogicIntentService2Test.run(service);
        }
    }

    /**
     * Text only when both the label and the progress bar are VISIBLE; null is read as no search in
     * progress.
     */
    private static String progress(MainActivity main) {
        TextView text = main.findViewById(R.id.tvMainActivitySearchProgress);
        return text.getVisibility() == View.VISIBLE && main.findViewById(R.id.progressBarMain).getVisibility() == View.VISIBLE
                ? text.getText().toString() : null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CharSequence message(Dialog dialog) {
        // Reads the android.R.id.message view, so it works for any dialog built on the standard
        // layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void setupFailureOffersRetryAndClose() throws Exception {
        // An unreachable server_url makes provider setup fail on this first launch.
        prefs().edit().putString("server_url", StubBackend.deadUrl()).commit();
        MainActivity main = open(MainActivity.class, launcher()).get();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.alert_no_internet), message(failed));
        // The positive button retries setup; the await then needs a new AlertDialog, not the first
        // one.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != failed);
        assertEquals(4, ShadowDialog.getShownDialogs().size()); // progress, failure, progress, failure
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the negative button's dismissal and the finish call run before the check.
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void classicSearchOpensTheProvidersScreenOrTheConcurrentOne() {
        BackendHandler.experimental = false;
        MainActivity main = launch(launcher()).get();
        // Classic path: the FAB search shows search_in_progress until the service answers, then
        // TorrentProjActivity opens with the query and 10 results.
        Intent service = search(main, "nature", true);
        assertEquals(main.getString(R.string.search_in_progress), progress(main));
        run(service);
        assertNull(progress(main));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TorrentProjActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("nature", opened.getStringExtra("intent_service_q_extra"));
        assertEquals(10, ((ArrayList<?>) opened.getSerializableExtra("intent_service_objs_extra")).size());
        // One search stores the query in both suggestions and history, and raises both counters to
        // 1.
        assertEquals(Arrays.asList("nature"), new SuggestionDatabase(main).getAll());
        assertEquals("nature", new SearchHistoryDatabase(main).getHistory().get(0).text);
        assertEquals(1, prefs().getInt(main.getString(R.string.pref_key_search_pressed_count), 0));
        assertEquals(1, ApiConfig.getInterstitialCounter(main));

        // With concurrent_search on, the keyboard search starts a service flagged
        // concurrent_activated_for_now, and its answer opens ConcurrentDetailActivity.
        prefs().edit().putBoolean("concurrent_search", true).commit();
        service = search(main, "blue harbor", false);
        assertTrue(service.getBooleanExtra("concurrent_activated_for_now", false));
        run(service);
        assertEquals(ConcurrentDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void experimentalSearchOpensSearchActivity2() {
        MainActivity main = launch(launcher()).get();
        Intent service = search(main, "nature", false);
        run(service);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals("nature", opened.getStringExtra("intent_service_q_extra"));
        assertEquals(10, ((ArrayList<?>) opened.getSerializableExtra("intent_service_objs_extra")).size());
    }

    @Test
    public void noResultsShowTheDialogAndFailuresRetryConcurrently() throws Exception {
        MainActivity main = launch(launcher()).get();
        // experimental: nothing found, one concurrent retry, then the dialog
        run(search(main, "zzqx", true));
        // Experimental path with no results: the screen shows the alternative-search message and
        // starts one more service, flagged concurrent.
        assertEquals(main.getString(R.string.alternative_in_search_in_progress), progress(main));
        Intent retry = shadowOf(main).getNextStartedService();
        assertTrue(retry.getBooleanExtra("concurrent_activated_for_now", false));
        run(retry);
        assertEquals("No results for zzqx", message(ShadowDialog.getLatestDialog()));
        // After the retry also finds nothing, the dialog shows and no further service is started.
        assertNull(shadowOf(main).getNextStartedService());
        // classic: nothing found gives the dialog at once; a failing provider a concurrent retry
        BackendHandler.experimental = false;
        // Setup is run again after switching to the classic path.
        assertTrue(StubBackend.setup());
        run(search(main, "silent zzqx", true));
        assertEquals("No results for silent zzqx", message(ShadowDialog.getLatestDialog()));
        // A dead URL for sites.torrentproject makes the classic search fail, which shows
        // provider_unavailable_retry and starts a concurrent retry.
        StubBackend.config("sites.torrentproject", StubBackend.deadUrl());
        run(search(main, "nature", true));
        assertEquals(main.getString(R.string.provider_unavailable_retry), progress(main));
        retry = shadowOf(main).getNextStartedService();
        assertTrue(retry.getBooleanExtra("concurrent_activated_for_now", false));
        run(retry);
        assertEquals(ConcurrentDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenProviderStaysOnResumeAndAnUnlistedOneFallsBack() {
        ActivityController<MainActivity> screen = launch(launcher());
        ApiConfig.setProvider(context(), context().getString(R.string.torrent_provider_bitsnoop));
        // A listed provider survives pause and resume; an unlisted name becomes torrentproject on
        // resume.
        screen.pause().resume();
        assertEquals(context().getString(R.string.torrent_provider_bitsnoop), ApiConfig.getProvider(context()));
        ApiConfig.setProvider(context(), "Unlisted");
        screen.pause().resume();
        assertEquals(context().getString(R.string.torrent_provider_torrentproject), ApiConfig.getProvider(context()));
    }

    @Test
    public void invalidQueriesAreRefused() {
        MainActivity main = launch(launcher()).get();
        AutoCompleteTextView input = main.findViewById(R.id.edtInputDomain);
        // A one-letter query padded with spaces is refused: the input shows query_too_short and no
        // service starts.
        assertNull(search(main, " b ", true));
        assertEquals(main.getString(R.string.query_too_short), input.getError());
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the search is refused with a toast; the saved network info is put
        // back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        assertNull(search(main, "nature", true));
        assertEquals(main.getString(R.string.alert_no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(connected);
        BackendHandler.experimental = false;
        assertTrue(StubBackend.setup());
        search(main, "nature", true);
        // Marks a search as running so the next one is refused; finally clears it so later tests
        // are not refused too.
        LogicIntentService.running = true;
        try {
            assertNull(search(main, "nature", true));
        } finally {
            LogicIntentService.running = false;
        }
        assertEquals(main.getString(R.string.request_already_in_progress), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assistantSearchRunsByItself() {
        Intent assistant = new Intent("com.google.android.gms.actions.SEARCH_ACTION").setPackage(context().getPackageName())
                .putExtra("query", "nature");
        // Proves the manifest routes the assistant search action to MainActivity.
        assertEquals(MainActivity.class.getName(), context().getPackageManager().resolveActivity(assistant, 0).activityInfo.name);
        MainActivity main = launch(assistant).get();
        // No service starts at launch; one appears only after the main looper advances 500 ms.
        assertNull(shadowOf(main).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        run(shadowOf(main).getNextStartedService());
        assertEquals("nature", shadowOf(main).getNextStartedActivity().getStringExtra("intent_service_q_extra"));
    }

    @Test
    public void earlierQueriesShowInTheDropdown() {
        ActivityController<MainActivity> screen = launch(launcher());
        MainActivity main = screen.get();
        // Two searches store two queries; the services they start are never run.
        search(main, "nature", true);
        search(main, "blue harbor", true);
        // back from the results screen (Robolectric leaves the window marked hidden from the app: show it)
        screen.pause().resume().windowFocusChanged(true);
        // handleAppVisibility is not public API, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(main.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idle();
        AutoCompleteTextView input = main.findViewById(R.id.edtInputDomain);
        input.requestFocus();
        input.setText("zz");
        // Polls until the popup opens; both earlier queries are listed, the latest first.
        await(input::isPopupShowing);
        assertEquals(2, input.getAdapter().getCount());
        assertEquals("blue harbor", input.getAdapter().getItem(0));
    }

    @Test
    public void savedThemeOnNextStartAndRatePromptOrInterstitialCount() {
        // The first launch runs setup, so the theme saved next must take effect on the following
        // start.
        launch(launcher());
        int[] colors = context().getResources().getIntArray(R.array.theme_colors);
        ThemeUtils.applyTheme(R.style.AppTheme3Dark, R.style.MyAlertDialogStyle3Dark, colors[2], colors[2], context());
        int launches = ApiConfig.getLaunchCount(context());
        MainActivity main = launch(launcher()).get();
        assertEquals(main.getResources().getColor(R.color.theme3_accent), ThemeUtils.getAccentColor(main));
        // Each launch adds one to the launch count.
        assertEquals(launches + 1, ApiConfig.getLaunchCount(main));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the rating prompt is due: it shows instead of counting an interstitial launch
        context().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 2 * 86400000L)
                .putInt("android_rate_launch_times", 5).commit();
        // The install date is two days back (2 × 86,400,000 ms) with five launches recorded, so
        // this launch shows "Rate this app" and leaves the count at launches + 1.
        launch(launcher());
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(launches + 1, ApiConfig.getLaunchCount(main));
    }

    @Test
    public void widgetImageOpensMainActivity() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context());
        // createWidget builds my_app_widget for a new id; tapping its image starts MainActivity,
        // recorded on the application.
        int id = shadowOf(widgets).createWidget(MyAppWidget.class, R.layout.my_app_widget);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.appwidget_image).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
