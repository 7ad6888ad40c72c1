package com.lanrivio.torrentsearch2;

import android.support.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * onCreate adds nothing beyond the call to base class MultiDexApplication and keeping the instance.
 */
public class MyApplication extends MultiDexApplication
{
    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The running application, for code that has no Context of its own. */
    public static MyApplication getInstance() {
        return instance;
    }

    /** One Volley queue for the whole app. */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
