/*
 * A settings screen built on PreferenceActivity. onCreate applies the theme and inserts a toolbar
 * above the preference list, and its back arrow finishes the activity. onPostCreate loads the
 * preferences, attaches a listener to each preference it looks up, and shows the saved search
 * provider as that row's summary. While concurrent search is on, the provider row is marked unmet,
 * so clicking it calls showReenableSearchDialog through ProviderDisabledCallback. The dialog's Yes
 * and No buttons use listener classes that are each given this activity.
 */
package com.lanrivio.torrentsearch2.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.DisabledAppearanceListPreference;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.ProviderDisabledCallback;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements ProviderDisabledCallback {

    /**
     * The layout found three parents above the list; the toolbar is inserted into it at index 0 so
     * it sits above the other children.
     */
    private LinearLayout toolbarContainer;
    DisabledAppearanceListPreference providerPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        com.b.a.a_2.a();

        // Any failure while finding the container or building the toolbar is printed, and the
        // screen still opens.
        try{
            // The preference list is nested three levels below the root layout
            toolbarContainer = (LinearLayout)(findViewById(android.R.id.list)
                    .getParent().getParent().getParent());

            // Passing false for attachToRoot takes layout params from the container without adding
            // the view, because it is added explicitly at index 0 next.
            Toolbar toolbar = (Toolbar) LayoutInflater.from(this)
                    .inflate(R.layout.settings_toolbar, toolbarContainer, false);

            toolbarContainer.addView(toolbar, 0);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
            Drawable navIcon = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // SRC_ATOP paints the icon white while keeping its transparent areas, so only the
            // arrow shape is recolored.
            navIcon.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(navIcon);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The preferences are loaded here, before the findPreference calls below. Each key looked
        // up must exist in this resource, since the results are used without null checks.
        addPreferencesFromResource(R.xml.pref_general_list);
        // The key must name a DisabledAppearanceListPreference in pref_general_list, or the cast fails.
        providerPreference = (DisabledAppearanceListPreference) findPreference("torrent_search_provider2");
        // Makes this activity the target the preference calls when it is clicked while its
        // dependency is unmet.
        providerPreference.clickHandler = this;

        Preference newTheme = findPreference("pref_choose_theme");
        newTheme.setOnPreferenceClickListener(new NewThemeListener(this));

        Preference concurrent = findPreference("concurrent_search");
        concurrent.setOnPreferenceChangeListener(new ConcurrentSearchChangeListener(this));
        Preference rateUs = findPreference("rate_us");
        rateUs.setOnPreferenceClickListener(new RateUsClickListener(this));
        Preference contactUs = findPreference("contact_us");
        contactUs.setOnPreferenceClickListener(new ContactUsClickListener(this));
        Preference more = findPreference("more");
        more.setOnPreferenceClickListener(new MoreClickListener(this));
        providerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Keeps the summary in step with the newly chosen value; returning true lets the
                // new value be saved.
                SettingsActivity.this.providerPreference.setSummary((String) newValue);
                return true;
            } });
        // Falls back to the torrentproject string when nothing is saved yet, so the summary is
        // filled on the first visit too.
        String provider = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getString("torrent_search_provider2",
                        getString(R.string.torrent_provider_torrentproject)
                );
        providerPreference.setSummary(provider);
        Preference clearSuggestions = findPreference("clear_suggestions");
        clearSuggestions.setOnPreferenceClickListener(new ClearSuggestionsClickListener(this));

        // For example, concurrent_search true gives setDependencyMet(false): the provider row is
        // greyed and a click opens the re-enable dialog. With the default of false, the row works
        // normally.
        Boolean concurrentSearchOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("concurrent_search",
                false);
        providerPreference.setDependencyMet(!concurrentSearchOn);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Whatever the framework creates is used as is. Only when it returns null, and only below
        // API 21, are the listed widget names replaced by AppCompat versions that support tinting.
        // Other names, and API 21 and up, return null and fall back to default inflation.
        final View v = super.onCreateView(name, context, attrs);
        if (v != null) {
            return v;
        }
        // Before Lollipop, supply the tinted support widgets
        if (Build.VERSION.SDK_INT < 21) {
            switch (name) {
                case "EditText":
                    return new AppCompatEditText(this, attrs);
                case "Spinner":
                    return new AppCompatSpinner(this, attrs);
                case "CheckBox":
                    return new AppCompatCheckBox(this, attrs);
                case "RadioButton":
                    return new AppCompatRadioButton(this, attrs);
                case "CheckedTextView":
                    return new AppCompatCheckedTextView(this, attrs);
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public boolean onIsMultiPane() {
        // Always single pane, even on large screens.
        return false;
    }

    /**
     * No headers are added, so only the single screen from pref_general_list is shown.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
    }

    @Override
    public final void showReenableSearchDialog()
    {
        // Builds the dialog with the app's dialog theme. No goes to KeepDisabledListener and Yes
        // goes to EnableSearchListener, and both receive this activity.
        new android.support.v7.app.AlertDialog.Builder(this, ThemeUtils.getDialogTheme(this))
                .setMessage(getString(R.string.re_enable_single_provider_search_alert_msg))
                .setNegativeButton(getString(android.R.string.no), new KeepDisabledListener(this)).setPositiveButton(
                        getString(android.R.string.yes), new EnableSearchListener(this))
                .show();
    }

    void showToast(String message) {
        // Uses the application context rather than the activity and shows the message for the long
        // duration.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    void runSettingsTask() {
        // Creates a new SettingsTask on every call and passes it an empty Void array.
        new SettingsTask(this).execute(new Void[0]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.b.a.a_2.a(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.b.a.a_2.b(this);
    }
}
