/*
 * Lets the theme dialog's listeners read resources, start screens and keep the selected circle
 * index without depending on which screen implements it.
 */
package com.lanrivio.torrentsearch2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

/**
 * The screen side of the theme dialog (ThemeClickListener, ThemeConfirmListener): the main settings
 * screen's fragment or the older SettingsActivity's NewThemeListener, holding the chosen circle.
 */
interface ThemeChoice {
    Activity getActivity();

    Resources getResources();

    void startActivity(Intent intent);

    int getSelectedThemeIndex();

    void setSelectedThemeIndex(int index);
}
