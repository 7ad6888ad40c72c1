/*
 * Robolectric tests that run the splash screen and the settings screen against a local stub
 * backend, judging each run by what lands in shared preferences and which intent the screen
 * started. Every activity is opened through open(), which records its controller so that stop()
 * can tear it down and then stop the stub server. Splash checks run in the background, so the
 * splash tests poll with await until the screen finishes before reading its next intent. The
 * settings tests tap preferences, idle the main looper so posted work runs, and then inspect the
 * latest dialog, toast or started intent. The static BackendHandler.enable flag is shared state
 * that must be reset after each test.
 */
package pr.lanrivio.torrentsearch2.activities;

import static com.lanrivio.torrentsearch2.logic.StubBackend.await;
import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static com.lanrivio.torrentsearch2.logic.StubBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.DisabledAppearancePreference;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.activities.MainActivity;
import com.lanrivio.torrentsearch2.activities.SearchHistoryActivity;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.dialogs.BlockingDialogFragment;
import stubserver.BackendHandler;

/** The pr splash (update check, notice, preference migration) and the pr settings screen, from explicit intents. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndSettingsTest {

    /**
     * Controllers of every activity a test opened, in opening order; stop() walks them so no
     * activity outlives its test.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        // A fresh stub backend for each test; its server is stopped in stop().
        backend = new StubBackend();
    }

    @After
    public void stop() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        // The flag is static and so outlives the test instance; resetting it keeps the notice
        // test's setting from reaching later tests.
        BackendHandler.enable = false;
        backend.server.stop(0);
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start and resume, so the screen is fully
        // shown before the test touches it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(context(), screen)).setup();
        opened.add(controller);
        return controller.get();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as dialogs and fragment transactions
        // queued by clicks, which do not run by themselves under Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the splash went on to once it closed (null: none). */
    private Intent splash() {
        SplashActivity splash = open(SplashActivity.class);
        // The splash decides in the background, so wait until it calls finish;
        // getNextStartedActivity then yields the intent it started, or null if it closed without
        // starting one.
        await(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String next(Intent intent) {
        // A null intent maps to null, so tests can use assertNull to mean the splash closed
        // without moving on.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The notice the splash shows once the check has come. */
    private AlertDialog notice(SplashActivity splash) {
        // The fragment is added only after the check has answered, so it is awaited first; the
        // idle then lets its dialog be created.
        await(() -> splash.getSupportFragmentManager().findFragmentByTag("blocking_fragment") != null);
        idle();
        return (AlertDialog) ((BlockingDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("blocking_fragment")).getDialog();
    }

    private static String message(android.app.Dialog dialog) {
        // android.R.id.message is the standard text view that holds an alert dialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void splashStoresColoursOnceChecksWhenDueAndGoesToMain() throws Exception {
        int[] colours = context().getResources().getIntArray(R.array.theme_colors);
        prefs().edit().putInt("theme_preference2", 8).commit();
        SplashActivity splash = open(SplashActivity.class);
        // theme index 8 (dark theme 3): SplashTheme3's colour behind the logo, the stored colour in the status bar
        assertEquals(context().getResources().getColor(R.color.theme3_primary),
                ((ColorDrawable) splash.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(colours[0], splash.getWindow().getStatusBarColor());
        // The colour the splash put in the status bar is also written back to preferences;
        // colours[0] is the first entry of theme_colors.
        assertEquals(colours[0], prefs().getInt("theme_color_preference2", 0));
        await(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), next(shadowOf(splash).getNextStartedActivity()));
        // A completed check leaves a positive timestamp and sets the "v372" flag.
        assertTrue(prefs().getLong("last_update_check", 0) > 0 && prefs().getBoolean("v372", false));
        // The stub config lists five providers, the same five that the provider dialog shows
        // later.
        assertEquals(5, ApiConfig.getConfig(context()).getJSONArray("providers").length());

        // checked a moment ago and the config is disabled: no check (the server is gone), colours kept
        prefs().edit().putInt("theme_color_preference2", colours[4]).putString("server_url", StubBackend.deadUrl()).commit();
        // last_update_check is still recent from the run above, so no request is made to the dead
        // URL and the stored colour is not overwritten.
        assertEquals(MainActivity.class.getName(), next(splash()));
        assertEquals(colours[4], prefs().getInt("theme_color_preference2", 0));
        // due again: the failed check closes the splash
        prefs().edit().putLong("last_update_check", 0).commit();
        // With the check due and the server unreachable, the splash finishes without starting any
        // screen.
        assertNull(splash());
        // not set up (no "v372") and no check due: the error dialog, again on Retry
        prefs().edit().remove("v372").putLong("last_update_check", System.currentTimeMillis()).commit();
        splash = open(SplashActivity.class);
        idle();
        android.support.v4.app.DialogFragment error = (android.support.v4.app.DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("error_initializ_app");
        assertEquals(context().getString(R.string.error_initializing_app), message(error.getDialog()));
        ((AlertDialog) error.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Object again = splash.getSupportFragmentManager().findFragmentByTag("error_initializ_app");
        // Retry swaps in a new fragment instance under the same tag instead of closing, and the
        // splash stays open.
        assertTrue(again != null && again != error && !splash.isFinishing());
    }

    @Test
    public void splashNoticeUntilAcknowledged() throws Exception {
        // Switches the stub handler on; the notice test relies on it for the config that carries
        // the notice.
        BackendHandler.enable = true;
        SplashActivity splash = open(SplashActivity.class);
        AlertDialog notice = notice(splash);
        assertEquals("Read this before you go on.", message(notice));
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        // The negative button closes the splash without opening the main screen and without
        // recording acceptance.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(prefs().getBoolean("blocking_dialog_accepted", false));
        // an enabled config is checked again at once
        splash = open(SplashActivity.class);
        notice(splash).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), next(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing() && prefs().getBoolean("blocking_dialog_accepted", false));
        // Once accepted, the notice no longer holds the splash back, even though the enabled
        // config is checked again.
        assertEquals(MainActivity.class.getName(), next(splash()));
        // enabled, checked again, no answer: closed
        prefs().edit().putString("server_url", StubBackend.deadUrl()).commit();
        // The enabled config forces a new check, and with no answer from the dead URL the splash
        // closes.
        assertNull(splash());
    }

    @Test
    public void splashMigratesOldProviderSettingsOnce() {
        // Each case holds an old key, its old value and the provider_ids expected after migration;
        // an Integer value is stored with putInt and a String with putString.
        Object[][] cases = {{"selected_provider_id", 4, "4"}, {"torrent_search_provider2", "The Pirate Bay", "5"},
                {"torrent_search_provider2", "Retired", "1"}};
        for (Object[] old : cases) {
            // clear() also drops "v372", so the migration runs again on every pass; in the first
            // case the preset name is still present, yet the numeric id 4 wins and gives "4".
            prefs().edit().clear().putString("server_url", backend.url()).putString("torrent_search_provider2", "Bitsnoop").commit();
            if (old[1] instanceof Integer) {
                prefs().edit().putInt((String) old[0], (Integer) old[1]).commit();
            } else {
                prefs().edit().putString((String) old[0], (String) old[1]).commit();
            }
            assertEquals(MainActivity.class.getName(), next(splash()));
            assertEquals(old[2], prefs().getString("provider_ids", ""));
            // Migration removes both old keys whichever one it read from.
            assertFalse(prefs().contains("selected_provider_id") || prefs().contains("torrent_search_provider2"));
            assertTrue(prefs().getBoolean("v372", false));
        }
        // done once: a later old value stays; the forced default provider applies once
        prefs().edit().putString("provider_ids", "3,4").putInt("selected_provider_id", 2)
                .putBoolean("force_preferred_providers", true).putLong("last_update_check", 0).commit();
        // "v372" is set, so selected_provider_id is left alone this time; the forced-provider flag
        // alone replaces provider_ids with "1" and sets force_done.
        splash();
        assertEquals("1", prefs().getString("provider_ids", ""));
        assertTrue(prefs().contains("selected_provider_id") && prefs().getBoolean("force_done", false));
        prefs().edit().putString("provider_ids", "3").commit();
        // force_done stops the forced default from applying again, so "3" is kept.
        splash();
        assertEquals("3", prefs().getString("provider_ids", ""));
    }

    private SettingsActivity2.SettingsFragment settings() {
        // The stub setup must succeed before the settings screen loads its data.
        assertTrue(StubBackend.setup());
        Activity screen = open(SettingsActivity2.class);
        // The settings fragment fills android.R.id.content and sits in the framework fragment
        // manager, not the support one.
        return (SettingsActivity2.SettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static AlertDialog click(PreferenceFragment settings, String key) {
        // Clicking through the preference screen runs the same handling as a tap; getLatestDialog
        // returns the most recently shown dialog, so callers that expect only a toast or an intent
        // ignore the result.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(ListView list, int position) {
        // The row view is built from the adapter and passed with position as both position and id,
        // which fires the list's listener and toggles checked state in a multi-choice list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void settingsThemeRestartsThroughSplashAndDefaultClient() {
        SettingsActivity2.SettingsFragment settings = settings();
        Activity screen = settings.getActivity();
        assertEquals(screen.getString(R.string.app_name), ((SettingsActivity2) screen).getSupportActionBar().getTitle());
        // No installed app handles magnet links yet, so a toast appears instead of a chooser.
        click(settings, "default_torrent_client_key");
        assertEquals(screen.getString(R.string.no_torrent_clients_on_this_device), ShadowToast.getTextOfLatestToast());
        // the app was started from its launcher before
        open(MainActivity.class);

        AlertDialog theme = click(settings, "pref_choose_theme");
        ViewGroup circles = theme.findViewById(R.id.dialogThemeMainLayout);
        assertEquals(6, circles.getChildCount());
        // Circle 2 with the dark switch on is stored as theme index 8, the index the first test
        // treats as dark theme 3.
        circles.getChildAt(2).performClick();
        ((SwitchCompat) theme.findViewById(R.id.switchTheme)).setChecked(true);
        theme.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(8, prefs().getInt("theme_preference2", 0));
        assertEquals(screen.getResources().getIntArray(R.array.theme_colors_dark)[2], prefs().getInt("theme_color_dark_preference2", 0));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next(restart));
        // The restart clears the whole task, so every screen is rebuilt under the new theme.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(screen.isFinishing());
        // the main screen that the splash opens shows it
        assertEquals(MainActivity.class.getName(), next(splash()));
        MainActivity main = open(MainActivity.class);
        assertEquals(main.getResources().getColor(R.color.theme3_accent), ThemeUtils.getAccentColor(main));

        // reopened in the dark theme 3, with a torrent client installed
        ResolveInfo client = new ResolveInfo();
        client.activityInfo = new ActivityInfo();
        client.activityInfo.packageName = "com.delphicoder.flud";
        client.activityInfo.applicationInfo = new ApplicationInfo();
        client.nonLocalizedLabel = "Flud";
        // Registers a resolver for a magnet view intent with the default category, so the client
        // picker lists exactly one entry.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("magnet:?xt=urn:btih:cd45dbf7e17267362dab3adc76320038abc710b9")).addCategory(Intent.CATEGORY_DEFAULT), client);
        settings = settings();
        theme = click(settings, "pref_choose_theme");
        assertTrue(((SwitchCompat) theme.findViewById(R.id.switchTheme)).isChecked());
        theme.dismiss();
        AlertDialog clients = click(settings, "default_torrent_client_key");
        // The picker's list is the first child of the appcompat custom container; position 0 is
        // the only registered client.
        pick((ListView) ((ViewGroup) clients.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0), 0);
        assertEquals("com.delphicoder.flud", PreferenceUtils.getDefaultClient(context()));
        assertEquals("Flud", settings.findPreference("default_torrent_client_key").getSummary());
        // The negative button clears the default client, and the summary falls back to the "none"
        // string.
        click(settings, "default_torrent_client_key").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(PreferenceUtils.getDefaultClient(context()));
        assertEquals(context().getString(R.string.none), settings.findPreference("default_torrent_client_key").getSummary());
    }

    @Test
    public void settingsConcurrentToggleProvidersAndLinkRows() {
        SettingsActivity2.SettingsFragment settings = settings();
        Activity screen = settings.getActivity();
        DisabledAppearancePreference provider = (DisabledAppearancePreference) settings.findPreference("torrent_search_provider2");
        assertEquals("TorrentProject", provider.getSummary());
        click(settings, "concurrent_search").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Turning on concurrent search greys out the provider row's content while leaving the row
        // clickable.
        assertTrue(prefs().getBoolean("concurrent_search", false) && !provider.isContentEnabled());
        click(settings, "torrent_search_provider2").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the provider row's dialog turns concurrent search off in both the checkbox
        // and preferences, then opens the multi-choice fragment tagged "ch_pr_df".
        assertFalse(((CheckBoxPreference) settings.findPreference("concurrent_search")).isChecked() || prefs().getBoolean("concurrent_search", true));
        AlertDialog providers = (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("ch_pr_df")).getDialog();
        assertEquals(5, providers.getListView().getCount());
        assertTrue(providers.getListView().isItemChecked(0));
        pick(providers.getListView(), 2);
        pick(providers.getListView(), 4);
        providers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Item 0 starts checked; picking positions 2 and 4 adds ids 3 and 5, since each id is its
        // position plus one, which gives "1,3,5".
        assertEquals("1,3,5", prefs().getString("provider_ids", ""));
        assertEquals("TorrentProject, ExtraTorrent, The Pirate Bay", provider.getSummary());

        click(settings, "rate_us");
        assertEquals("market://details?id=com.lanrivio.torrentsearch2", shadowOf(screen).getNextStartedActivity().getDataString());
        click(settings, "contact_us");
        // The contact row starts a chooser; the wrapped intent in EXTRA_INTENT carries the address
        // as the scheme-specific part of its data.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.contact_email), mail.getData().getSchemeSpecificPart());
        click(settings, "more");
        assertEquals(screen.getString(R.string.my_website), shadowOf(screen).getNextStartedActivity().getDataString());
        click(settings, "search_history");
        assertEquals(SearchHistoryActivity.class.getName(), next(shadowOf(screen).getNextStartedActivity()));
        // the shared rows' "clear suggestions" has no job here
        assertNull(settings.findPreference("clear_suggestions"));
    }
}
