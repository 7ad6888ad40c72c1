/*
 * Robolectric tests that drive SettingsActivity through its preference rows and check the dialogs,
 * saved preferences, started intents and analytics log lines that each action leaves behind.
 * Screens are opened through MainActivityTest.open, which records their controllers in the shared
 * MainActivityTest.opened list, and the After method walks that list so no activity outlives its
 * test. Row clicks go through click, which drains the main looper with idle before returning the
 * newest dialog, so each assertion sees the finished effect of the click. Saved values are read
 * back through StubBackend's context and prefs and through the suggestion database, showing that
 * what the screen displays was also persisted.
 */
package com.lanrivio.torrentsearch2.activities;

import static com.lanrivio.torrentsearch2.activities.MainActivityTest.idle;
import static com.lanrivio.torrentsearch2.activities.MainActivityTest.message;
import static com.lanrivio.torrentsearch2.activities.MainActivityTest.open;
import static com.lanrivio.torrentsearch2.logic.StubBackend.await;
import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static com.lanrivio.torrentsearch2.logic.StubBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.suggestionsystem.SuggestionDatabase;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The older settings screen, started by an explicit intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void close() {
        // Each controller is taken through pause, stop and destroy so its lifecycle callbacks run,
        // and the shared list is then cleared so the next test does not drive already destroyed
        // screens again.
        for (ActivityController<?> screen : MainActivityTest.opened) {
            screen.pause().stop().destroy();
        }
        MainActivityTest.opened.clear();
    }

    /**
     * The activity is only reachable by an explicit intent, so the test builds one for
     * SettingsActivity and lets open record the controller for close.
     */
    private static ActivityController<SettingsActivity> start() {
        return open(SettingsActivity.class, new Intent(context(), SettingsActivity.class));
    }

    /**
     * Performs the row click against the screen's root preference screen and drains the looper, so
     * any dialog the click shows has been created by the time it is fetched. If this click showed
     * no dialog, the returned dialog is whichever one Robolectric saw last, possibly from an
     * earlier click.
     */
    private static android.app.Dialog click(SettingsActivity screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The row is inflated into a throwaway FrameLayout parent and its enabled flag is read, so the
     * test checks the row as drawn rather than a field of the preference.
     */
    private static boolean rowEnabled(SettingsActivity screen) {
        return screen.providerPreference.getView(null, new FrameLayout(screen)).isEnabled();
    }

    /**
     * Collects, in log order, only the messages logged under the "Analytics" tag, so a test can
     * assert which events were sent.
     */
    private static ArrayList<String> analytics() {
        ArrayList<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            logged.add(item.msg);
        }
        return logged;
    }

    @Test
    public void toolbarAboveTheListBackFinishesAndAnalyticsSession() {
        ActivityController<SettingsActivity> controller = start();
        SettingsActivity screen = controller.get();
        View list = screen.findViewById(android.R.id.list);
        // The toolbar is found three parents up from the list: it must be child 0 of that root,
        // and the list's grandparent must come after it, which is what places the toolbar above
        // the list.
        ViewGroup root = (ViewGroup) list.getParent().getParent().getParent();
        Toolbar toolbar = (Toolbar) root.getChildAt(0);
        assertEquals(screen.getString(R.string.action_settings), toolbar.getTitle());
        assertTrue(root.indexOfChild((View) list.getParent().getParent()) > 0);
        assertNotNull(toolbar.getNavigationIcon());
        // The navigation button is the toolbar's ImageButton child, and clicking it must finish
        // the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());
        // Pausing and stopping are enough to log the session end; destroying is left to close,
        // which still finds this controller in the opened list.
        controller.pause().stop();
        assertTrue(analytics().containsAll(Arrays.asList("init",
                "session start SettingsActivity", "session end SettingsActivity")));
    }

    @Test
    public void chosenThemeIsSavedAsOnTheMainSettingsScreen() {
        SettingsActivity screen = start().get();
        // The theme dialog has six colour circles. Picking index 4 with the dark switch on must
        // select the fifth dark style pair, AppTheme5Dark with MyAlertDialogStyle5Dark, and
        // theme_colors[4]. Confirming then restarts MainActivity with CLEAR_TOP and NEW_TASK.
        AlertDialog theme = (AlertDialog) click(screen, "pref_choose_theme");
        ViewGroup circles = theme.findViewById(R.id.dialogThemeMainLayout);
        assertEquals(6, circles.getChildCount());
        circles.getChildAt(4).performClick();
        ((SwitchCompat) theme.findViewById(R.id.switchTheme)).setChecked(true);
        theme.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.style.AppTheme5Dark, ThemeUtils.getThemeStyle(screen));
        assertEquals(R.style.MyAlertDialogStyle5Dark, ThemeUtils.getDialogTheme(screen));
        assertEquals(screen.getResources().getIntArray(R.array.theme_colors)[4], ThemeUtils.getThemeColor(screen));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        // the dialog opens on the saved theme
        theme = (AlertDialog) click(start().get(), "pref_choose_theme");
        // On a fresh screen, only the saved circle carries a drawable: circle 4 has one and circle
        // 0 has none. The dark switch starts checked.
        assertTrue(((SwitchCompat) theme.findViewById(R.id.switchTheme)).isChecked());
        circles = theme.findViewById(R.id.dialogThemeMainLayout);
        assertNotNull(((ImageView) circles.getChildAt(4)).getDrawable());
        assertNull(((ImageView) circles.getChildAt(0)).getDrawable());
    }

    @Test
    public void concurrentSearchDisablesTheProviderListUntilReEnabled() {
        SettingsActivity screen = start().get();
        CheckBoxPreference concurrent = (CheckBoxPreference) screen.findPreference("concurrent_search");
        // With nothing saved, the summary shows the default provider.
        assertEquals("TorrentProject", screen.providerPreference.getSummary());
        assertTrue(rowEnabled(screen));
        // On this screen a single click checks concurrent search with no confirmation, and the
        // provider row becomes disabled.
        click(screen, "concurrent_search");
        assertTrue(concurrent.isChecked() && prefs().getBoolean("concurrent_search", false));
        assertFalse(rowEnabled(screen));
        // a screen opened now starts with the row disabled too
        screen = start().get();
        assertFalse(rowEnabled(screen));

        // While concurrent search is on, tapping the disabled provider row asks to re-enable
        // single-provider search. The negative button must leave both the saved flag and the
        // disabled row unchanged.
        AlertDialog reenable = (AlertDialog) click(screen, "torrent_search_provider2");
        assertEquals(screen.getString(R.string.re_enable_single_provider_search_alert_msg), message(reenable));
        reenable.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("concurrent_search", false));
        assertFalse(rowEnabled(screen));
        reenable = (AlertDialog) click(screen, "torrent_search_provider2");
        reenable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The checkbox is looked up again after the positive button. The checked state and the
        // saved value must then both be off, and the row enabled again.
        concurrent = (CheckBoxPreference) screen.findPreference("concurrent_search");
        assertFalse(concurrent.isChecked() || prefs().getBoolean("concurrent_search", true));
        assertTrue(rowEnabled(screen));

        // now the row opens the list of the five providers
        android.app.AlertDialog providers = (android.app.AlertDialog) click(screen, "torrent_search_provider2");
        ListView list = providers.getListView();
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        idle();
        assertEquals("The Pirate Bay", prefs().getString("torrent_search_provider2", null));
        assertEquals("The Pirate Bay", ApiConfig.getProvider(screen));
        assertEquals("The Pirate Bay", screen.providerPreference.getSummary());
        assertEquals("The Pirate Bay", start().get().providerPreference.getSummary());
    }

    @Test
    public void clearSuggestionsAndTheLinkRows() {
        // One suggestion is seeded so that clearing has something to remove. This screen clears
        // without asking, so the test polls for the toast before checking that the table is empty.
        new SuggestionDatabase(context()).addSuggestion("nature");
        SettingsActivity screen = start().get();
        click(screen, "clear_suggestions");
        await(() -> screen.getString(R.string.hint_history_cleared).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new SuggestionDatabase(context()).getAll().isEmpty());
        // rate_us opens the market link for the app's package. contact_us starts an intent that
        // carries a SENDTO mail intent in EXTRA_INTENT. more opens the my_website string as a
        // link.
        click(screen, "rate_us");
        assertEquals("market://details?id=com.lanrivio.torrentsearch2", shadowOf(screen).getNextStartedActivity().getDataString());
        click(screen, "contact_us");
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        click(screen, "more");
        assertEquals(screen.getString(R.string.my_website), shadowOf(screen).getNextStartedActivity().getDataString());
        // no row that the screen's code leaves without a job
        assertNull(screen.findPreference("default_torrent_client_key"));
        assertNull(screen.findPreference("search_history"));
    }
}
