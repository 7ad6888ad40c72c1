/*
 * Handles a tap on one theme circle in the theme dialog. That circle gets the check mark, every
 * other circle loses its image, and the tapped position is written to the shared ThemeChoice for
 * the confirm button to read later.
 */
package com.lanrivio.torrentsearch2.activities;

import android.view.View;
import android.widget.ImageView;

import com.lanrivio.torrentsearch2.R;

final class ThemeClickListener implements View.OnClickListener {
    final ThemeChoice fragment;
    final ImageView[] themeCircles;
    final int index;

    ThemeClickListener(ThemeChoice fragment, ImageView[] themeCircles,
                       int index) {
        this.fragment = fragment;
        this.themeCircles = themeCircles;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        for(int j = 0; j < themeCircles.length; j++) {
            if(j == index) {
                themeCircles[j].setImageResource(R.drawable.ic_action_navigation_check);
                fragment.setSelectedThemeIndex(j);
            } else {
                themeCircles[j].setImageResource(0);
            }
        }
    }
}
