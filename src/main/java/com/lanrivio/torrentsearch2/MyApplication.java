package com.lanrivio.torrentsearch2;

import android.support.b.b;

/**
 * onCreate adds nothing beyond the call to base class b.
 */
public class MyApplication extends b
{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
