package com.lanrivio.torrentsearch2;

import android.support.multidex.MultiDexApplication;

/**
 * onCreate adds nothing beyond the call to base class MultiDexApplication.
 */
public class MyApplication extends MultiDexApplication
{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
