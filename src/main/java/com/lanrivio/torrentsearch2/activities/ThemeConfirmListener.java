/*
 * Applies the theme picked in the theme dialog when OK is pressed, then relaunches the main
 * screen. The chosen style is built from two pieces of dialog state: the circle index held by the
 * ThemeChoice and whether the dark switch is on.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

final class ThemeConfirmListener implements DialogInterface.OnClickListener {
    final ThemeChoice fragment;
    final int[] themeIds;
    final SwitchCompat themeSwitch;
    final int[] circleIds;
    final int[] alertStyleIds;

    ThemeConfirmListener(ThemeChoice fragment, int[] themeIds,
                         SwitchCompat themeSwitch, int[] circleIds, int[] alertStyleIds) {
        this.fragment = fragment;
        this.themeIds = themeIds;
        this.themeSwitch = themeSwitch;
        this.circleIds = circleIds;
        this.alertStyleIds = alertStyleIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The style arrays hold six light entries and then six dark ones, so the switch adds
        // circleIds.length to the index. Example: circle 2 with the switch on uses themeIds[8] and
        // alertStyleIds[8], while both colour arrays are still read at index 2.
        ThemeUtils.applyTheme(themeIds[themeSwitch.isChecked() ? fragment.getSelectedThemeIndex() + circleIds
                        .length : fragment.getSelectedThemeIndex()],
                alertStyleIds[themeSwitch.isChecked() ? fragment.getSelectedThemeIndex() + circleIds
                        .length : fragment.getSelectedThemeIndex()],
                fragment.getResources().getIntArray(R.array.theme_colors)[fragment
                        .getSelectedThemeIndex()],
                fragment.getResources().getIntArray(R.array.theme_colors_dark)[fragment
                        .getSelectedThemeIndex()],
                fragment.getActivity());
        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
        // CLEAR_TOP removes the activities above an existing main screen from the stack, including
        // this settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }
}
