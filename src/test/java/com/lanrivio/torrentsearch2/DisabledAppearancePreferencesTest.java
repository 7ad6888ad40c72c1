/*
 * Exercises two preference types that stay enabled while their rows are drawn disabled. setUp
 * starts an empty PreferenceActivity and takes a PreferenceScreen from its PreferenceManager; each
 * test adds a preference to that screen and builds its row into a throwaway FrameLayout. The list
 * preference is checked for two behaviours: while its dependency is unmet, a click goes to a
 * ProviderDisabledCallback; once the dependency is met, a click opens its list dialog.
 */
package com.lanrivio.torrentsearch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The provider-row rules the settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DisabledAppearancePreferencesTest {

    /**
     * Empty subclass so Robolectric has a concrete activity to build, whose PreferenceManager
     * setUp then uses.
     */
    public static class Host extends PreferenceActivity {
    }

    private PreferenceActivity activity;
    private PreferenceScreen screen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Host.class).setup().get();
        screen = activity.getPreferenceManager().createPreferenceScreen(activity);
    }

    /**
     * Depth-first walk that returns true as soon as the view or any descendant is enabled. A row
     * whose title, summary and root are all disabled gives false.
     */
    private static boolean anyChildEnabled(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (anyChildEnabled(group.getChildAt(i))) return true;
            }
        }
        return view.isEnabled();
    }

    @Test
    public void preferenceRowLooksDisabledUntilContentEnabled() {
        DisabledAppearancePreference preference = new DisabledAppearancePreference(activity, null);
        preference.setTitle("Provider");
        screen.addPreference(preference);
        FrameLayout parent = new FrameLayout(activity);

        // The preference's own enabled flag and how its row looks are separate: the preference is
        // enabled, yet no view in its row is.
        assertTrue(preference.isEnabled());
        assertFalse(anyChildEnabled(preference.getView(null, parent)));

        preference.setContentEnabled(true);
        assertTrue(preference.isContentEnabled());
        // After setContentEnabled(true), only the root of a freshly built row is checked.
        assertTrue(preference.getView(null, parent).isEnabled());
    }

    @Test
    public void listPreferenceAsksHandlerInsteadOfOpeningListWhileDependencyUnmet() {
        DisabledAppearanceListPreference preference = new DisabledAppearanceListPreference(activity, null);
        preference.setEntries(new CharSequence[]{"a", "b"});
        preference.setEntryValues(new CharSequence[]{"a", "b"});
        screen.addPreference(preference);
        // One-element array so the anonymous callback can count calls; a captured local must be
        // effectively final.
        final int[] asked = {0};
        preference.clickHandler = new ProviderDisabledCallback() {
            @Override
            public void showReenableSearchDialog() {
                asked[0]++;
            }
        };

        // Dependency unmet: the click calls the handler exactly once and no dialog appears.
        preference.onClick();
        assertEquals(1, asked[0]);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(anyChildEnabled(preference.getView(null, new FrameLayout(activity))));

        preference.setDependencyMet(true);
        // Dependency met: the click leaves the handler count at 1 and shows the list dialog
        // instead.
        preference.onClick();
        assertEquals(1, asked[0]);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
    }

    @Test
    public void listPreferenceClickWithoutHandlerDoesNothing() {
        DisabledAppearanceListPreference preference = new DisabledAppearanceListPreference(activity, null);
        screen.addPreference(preference);
        // With no entries and no clickHandler set, a click must show no dialog at all.
        preference.onClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
