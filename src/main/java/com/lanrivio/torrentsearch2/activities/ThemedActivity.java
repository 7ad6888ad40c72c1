/*
 * Gives a PreferenceActivity an AppCompat action bar by forwarding content, title changes,
 * configuration changes and lifecycle steps to one lazily created AppCompatDelegate. The delegate
 * is hooked in before super.onCreate. The post-create, post-resume, stop and destroy calls run
 * after the activity's own.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;

/**
 * A PreferenceActivity with an AppCompat action bar: it hands its content and lifecycle to an
 * AppCompatDelegate. Its theme must be an AppCompat one (ThemeUtils.applyTheme).
 */
public abstract class ThemedActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory must run before super.onCreate, so that views inflated afterwards get
        // their AppCompat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // Created on first use with no callback; every later call returns the same delegate.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout goes through the delegate so it is placed under the AppCompat action bar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }
}
