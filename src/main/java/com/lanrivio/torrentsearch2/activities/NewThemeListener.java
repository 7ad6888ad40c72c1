/*
 * Builds and shows the theme dialog when the row is tapped: six colour circles in one horizontal
 * row, a dark switch, and a check mark on the current choice. This class is also the dialog's
 * ThemeChoice, so ThemeClickListener writes the tapped circle into selectedThemeIndex and
 * ThemeConfirmListener reads it, together with the switch, when OK is pressed. The dialog uses the
 * current dialog theme, and Cancel closes it without saving.
 */
package com.lanrivio.torrentsearch2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

/**
 * "Choose theme" row of the older settings screen: the same theme dialog as the main settings
 * screen (six colour circles, a dark switch), saved by ThemeConfirmListener.
 */
final class NewThemeListener implements Preference.OnPreferenceClickListener, ThemeChoice {
    final SettingsActivity activity;
    /**
     * Circle index from 0 to 5 once onPreferenceClick has folded away the dark half; the switch
     * alone carries light or dark.
     */
    int selectedThemeIndex;

    NewThemeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // themeIds and alertStyleIds hold the 6 light styles, then the 6 dark ones in the same order.
        int[] circleIds = {R.drawable.oval_theme1, R.drawable.oval_theme2, R.drawable.oval_theme3,
                R.drawable.oval_theme4, R.drawable.oval_theme5, R.drawable.oval_theme6};
        int[] themeIds = {R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4,
                R.style.AppTheme5, R.style.AppTheme6, R.style.AppTheme1Dark, R.style.AppTheme2Dark,
                R.style.AppTheme3Dark, R.style.AppTheme4Dark, R.style.AppTheme5Dark, R.style.AppTheme6Dark};
        int[] alertStyleIds = {R.style.MyAlertDialogStyle1, R.style.MyAlertDialogStyle2, R.style.MyAlertDialogStyle3,
                R.style.MyAlertDialogStyle4, R.style.MyAlertDialogStyle5, R.style.MyAlertDialogStyle6,
                R.style.MyAlertDialogStyle1Dark, R.style.MyAlertDialogStyle2Dark, R.style.MyAlertDialogStyle3Dark,
                R.style.MyAlertDialogStyle4Dark, R.style.MyAlertDialogStyle5Dark, R.style.MyAlertDialogStyle6Dark};
        // Inflated with a null parent; the dialog becomes its container once setView is called.
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_theme, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialogThemeMainLayout);
        SwitchCompat themeSwitch = (SwitchCompat) v.findViewById(R.id.switchTheme);
        // Forced horizontal whatever the layout file says, so the six circles sit in one row.
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The same dimension serves as padding and margin, so the check icon is inset from each
        // circle's edge and the circles are spaced apart.
        int p = (int) getResources().getDimension(R.dimen.theme_circe_setting_margin);
        int size = (int) getResources().getDimension(R.dimen.theme_circe_setting_size);
        ImageView[] themeCircles = new ImageView[circleIds.length];
        for (int i = 0; i < circleIds.length; i++) {
            themeCircles[i] = new ImageView(activity);
            themeCircles[i].setPadding(p, p, p, p);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;
            lp.setMargins(p, p, p, p);
            themeCircles[i].setLayoutParams(lp);
            themeCircles[i].setBackgroundResource(circleIds[i]);
            // Each listener gets the whole circle array plus its own index, so a tap can move the
            // check mark between circles.
            themeCircles[i].setOnClickListener(new ThemeClickListener(this, themeCircles, i));
            layout.addView(themeCircles[i]);
        }
        // The saved style's circle is checked (the first when none matches); a dark one turns the switch on.
        int selectedStyle = ThemeUtils.getThemeStyle(activity);
        selectedThemeIndex = 0;
        // There is no break, so with repeated style ids the last match would win.
        for (int i = 0; i < themeIds.length; i++) {
            if (themeIds[i] == selectedStyle) {
                selectedThemeIndex = i;
            }
        }
        // A saved AppTheme3Dark is found at index 8: 8 >= 6 turns the switch on, and 8 % 6 = 2
        // checks the third circle, the colour of AppTheme3.
        themeSwitch.setChecked(selectedThemeIndex >= circleIds.length);
        selectedThemeIndex %= circleIds.length;
        themeCircles[selectedThemeIndex].setImageResource(R.drawable.ic_action_navigation_check);
        new AlertDialog.Builder(activity, ThemeUtils.getDialogTheme(activity))
                .setPositiveButton(R.string.ok, new ThemeConfirmListener(this, themeIds, themeSwitch, circleIds, alertStyleIds))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .setView(v)
                .show();
        return false;
    }

    /**
     * The ThemeChoice members forward to the owning activity, so the dialog listeners can use
     * resources and start screens without knowing which screen opened them.
     */
    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Resources getResources() {
        return activity.getResources();
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public int getSelectedThemeIndex() {
        return selectedThemeIndex;
    }

    @Override
    public void setSelectedThemeIndex(int index) {
        selectedThemeIndex = index;
    }
}
