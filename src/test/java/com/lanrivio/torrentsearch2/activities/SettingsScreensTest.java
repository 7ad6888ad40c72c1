/*
 * Robolectric tests for the settings reached from MainActivity's menu, a SettingsFragment hosted
 * by SettingsActivity2, and for SearchHistoryActivity. A StubBackend is created before each test,
 * and MainActivityTest.close is given it afterwards. Helpers click a preference and return the
 * resulting support AlertDialog, pull the ListView a dialog shows as its custom view, pick rows
 * through the adapter, and register fake magnet handlers with the shadow package manager. Each
 * test then checks what a user action stored through PreferenceUtils, ThemeUtils, ApiConfig or the
 * databases, and which intent it started.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.DisabledAppearancePreference;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.suggestionsystem.SuggestionDatabase;
import com.lanrivio.torrentsearch2.suggestionsystem.SearchHistoryDatabase;
import com.lanrivio.torrentsearch2.utils.PreferenceUtils;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = new StubBackend();
    }

    @After
    public void stop() {
        MainActivityTest.close(backend);
    }

    /** The settings, opened from MainActivity's menu. */
    private static SettingsActivity2.SettingsFragment settings() {
        MainActivity main = MainActivityTest.launch(MainActivityTest.launcher()).get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity screen = open(SettingsActivity2.class, shadowOf(main).getNextStartedActivity()).get();
        return (SettingsActivity2.SettingsFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Returns null when the latest dialog is not a support AlertDialog, for example when the click
     * started an activity instead. A dialog left over from an earlier click can still be returned.
     */
    private static AlertDialog click(SettingsActivity2.SettingsFragment settings, String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        idle();
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** The list a dialog shows as its view. */
    private static ListView list(AlertDialog dialog) {
        // These dialogs carry their ListView as the first child of the appcompat custom frame, so
        // it is taken from there rather than from the dialog itself.
        return (ListView) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    private static void pick(ListView list, int position) {
        // Builds the row view from the adapter and clicks it, using the position as both position
        // and id. It then drains the looper so listeners and any follow-up dialog finish.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Registers a default-category activity for a magnet VIEW intent, so a package manager query
     * for magnet handlers returns this package with the given label.
     */
    private static void magnetClient(String packageName, String label) {
        ResolveInfo client = new ResolveInfo();
        client.isDefault = true;
        client.activityInfo = new ActivityInfo();
        client.activityInfo.packageName = packageName;
        client.activityInfo.applicationInfo = new ApplicationInfo();
        client.nonLocalizedLabel = label;
        Intent magnet = new Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?xt=urn:btih:cd45dbf7e17267362dab3adc76320038abc710b9"))
                .addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(magnet, client);
    }

    @Test
    public void themeAndDefaultClientAreSaved() {
        // Two handlers are registered so that the single row in the client list below shows that
        // one of them is filtered out.
        magnetClient("com.example.viewer", "Viewer");
        magnetClient("com.delphicoder.flud", "Flud");
        SettingsActivity2.SettingsFragment settings = settings();
        Activity screen = settings.getActivity();
        AlertDialog theme = click(settings, "pref_choose_theme");
        ViewGroup circles = theme.findViewById(R.id.dialogThemeMainLayout);
        assertEquals(6, circles.getChildCount());
        // Circle 2 with the dark switch on must map to the third dark style pair and
        // theme_colors[2]. Confirming restarts MainActivity as on the older screen.
        circles.getChildAt(2).performClick();
        ((SwitchCompat) theme.findViewById(R.id.switchTheme)).setChecked(true);
        theme.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.style.AppTheme3Dark, ThemeUtils.getThemeStyle(screen));
        assertEquals(R.style.MyAlertDialogStyle3Dark, ThemeUtils.getDialogTheme(screen));
        assertEquals(screen.getResources().getIntArray(R.array.theme_colors)[2], ThemeUtils.getThemeColor(screen));
        Intent restart = started(screen);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        // only installed magnet handlers that are in the client list
        ListView clients = list(click(settings, "default_torrent_client_key"));
        assertEquals(1, clients.getAdapter().getCount());
        // Picking the only row stores its package as the default client and shows its label as the
        // summary. The dialog's negative button resets the client to null with the none summary,
        // and a reopened list has no radio button checked.
        pick(clients, 0);
        assertEquals("com.delphicoder.flud", PreferenceUtils.getDefaultClient(screen));
        assertEquals("Flud", settings.findPreference("default_torrent_client_key").getSummary());
        click(settings, "default_torrent_client_key").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(PreferenceUtils.getDefaultClient(screen));
        assertEquals(screen.getString(R.string.none), settings.findPreference("default_torrent_client_key").getSummary());
        clients = list(click(settings, "default_torrent_client_key"));
        assertFalse(((RadioButton) clients.getAdapter().getView(0, null, clients).findViewById(R.id.clientSelected)).isChecked());
    }

    @Test
    public void concurrentSearchAndProviderChoice() {
        SettingsActivity2.SettingsFragment settings = settings();
        CheckBoxPreference concurrent = (CheckBoxPreference) settings.findPreference("concurrent_search");
        DisabledAppearancePreference provider = (DisabledAppearancePreference) settings.findPreference("torrent_search_provider2");
        assertEquals("TorrentProject", provider.getSummary());
        // Unlike the older screen, checking concurrent search first asks for confirmation. Only
        // the positive button checks the box, saves the flag and greys the provider row, which
        // isContentEnabled reports.
        AlertDialog confirm = click(settings, "concurrent_search");
        assertEquals(settings.getString(R.string.concurrent_search_alert_message), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(concurrent.isChecked() && prefs().getBoolean("concurrent_search", false) && !provider.isContentEnabled());
        // the provider row first offers to turn concurrent search off, then the picker
        AlertDialog reenable = click(settings, "torrent_search_provider2");
        assertEquals(settings.getString(R.string.re_enable_single_provider_search_alert_msg), message(reenable));
        reenable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!concurrent.isChecked() && !prefs().getBoolean("concurrent_search", true) && provider.isContentEnabled());
        // After the positive re-enable button, the provider picker opens by itself, so it is the
        // latest dialog. It preselects position 0, the default provider.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView providers = list(picker);
        assertEquals(5, providers.getAdapter().getCount());
        assertEquals(0, providers.getCheckedItemPosition());
        // Position 4 saves provider id 5, so ids are one more than list positions. The choice also
        // updates ApiConfig and the summary, and dismisses the picker.
        pick(providers, 4);
        assertEquals(5, PreferenceUtils.getProviderId(settings.getActivity()));
        assertEquals("The Pirate Bay", ApiConfig.getProvider(settings.getActivity()));
        assertEquals("The Pirate Bay", provider.getSummary());
        assertFalse(picker.isShowing());
    }

    @Test
    public void clearSuggestionsAndTheLinkRows() {
        new SuggestionDatabase(context()).addSuggestion("nature");
        SettingsActivity2.SettingsFragment settings = settings();
        Activity screen = settings.getActivity();
        // This screen asks before clearing. After the positive button, the test polls with await
        // until the cleared toast shows, then checks that the suggestion table is empty.
        click(settings, "clear_suggestions").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> settings.getString(R.string.hint_history_cleared).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new SuggestionDatabase(context()).getAll().isEmpty());
        click(settings, "rate_us");
        assertEquals("market://details?id=com.lanrivio.torrentsearch2", started(screen).getDataString());
        click(settings, "contact_us");
        Intent mail = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        click(settings, "more");
        assertEquals(screen.getString(R.string.my_website), started(screen).getDataString());
        // This screen also has a search_history row, which opens SearchHistoryActivity.
        click(settings, "search_history");
        assertEquals(SearchHistoryActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void searchHistoryListsFiltersSearchesAgainAndDeletes() {
        // With history recording off and nothing saved, the hint joins the empty message and the
        // not-enabled message with a blank line between them.
        prefs().edit().putBoolean("search_history_enable", false).commit();
        Intent intent = new Intent(context(), SearchHistoryActivity.class);
        TextView hint = open(SearchHistoryActivity.class, intent).get().findViewById(R.id.tvSearchHistoryHint);
        assertEquals(context().getString(R.string.search_history_empty) + "\n\n" + context().getString(R.string.search_history_not_enable_msg),
                hint.getText().toString());

        // The five queries are saved in order and shown newest first, so row 0 is "nature". Its
        // second line is that entry's timestamp in the default date-time format, and getHistory()
        // also lists it first.
        SearchHistoryDatabase history = new SearchHistoryDatabase(context());
        for (String query : new String[]{"nature trail", "blue harbor", "silent", "pale moon", "nature"}) {
            history.saveQuery(query);
        }
        SearchHistoryActivity screen = open(SearchHistoryActivity.class, intent).get();
        assertEquals(View.GONE, screen.findViewById(R.id.tvSearchHistoryHint).getVisibility());
        ListView list = screen.findViewById(R.id.listViewSearchHistory);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("nature", ((TextView) row.findViewById(R.id.text1)).getText());
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(history.getHistory().get(0).timestamp)),
                ((TextView) row.findViewById(R.id.text2)).getText());

        // a tap: search again, or delete
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            pick(list, 0);
            DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("history_dialog");
            ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
            idle();
        }
        Intent again = started(screen);
        // The repeated search goes out as the SEARCH_ACTION action with the text in the "query"
        // extra.
        assertEquals("com.google.android.gms.actions.SEARCH_ACTION", again.getAction());
        assertEquals("nature", again.getStringExtra("query"));
        assertEquals(4, list.getAdapter().getCount());

        // a row deleted while filtered leaves the filtered list
        Toolbar bar = screen.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // "PA" matches only "pale moon", case-insensitively, so one row is awaited. Deleting it
        // must also drop it from the filtered adapter, leaving 0 shown and 3 stored. Clearing the
        // query brings back "silent", "blue harbor" and "nature trail".
        search.setQuery("PA", false);
        await(() -> list.getAdapter().getCount() == 1);
        pick(list, 0);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("history_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, history.getHistory().size());
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("", false);
        await(() -> list.getAdapter().getCount() == 3);

        // long-press starts multi-select; the bin deletes the checked rows
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.setItemChecked(2, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("2 Selected", mode.getTitle());
        assertNull(mode.getMenu().findItem(R.id.action_edit_action_mode));
        mode.getMenu().performIdentifierAction(R.id.action_thrash_action_mode, 0);
        assertEquals("blue harbor", history.getHistory().get(0).text);
        assertEquals(1, list.getAdapter().getCount());

        // clearing all while filtered empties the shown list too
        search.setQuery("BL", false);
        await(() -> list.getAdapter().getCount() == 1);
        shadowOf(screen).clickMenuItem(R.id.action_delete_all_history);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.search_history_cleared), ShadowToast.getTextOfLatestToast());
    }
}
