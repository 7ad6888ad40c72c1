package com.b.a;

import android.content.Context;
import android.util.Log;

/** Stand-in for an analytics SDK (obfuscated names as the app calls them): a() starts it, a(ctx)/b(ctx) open and close a session; it logs locally, sends nothing. */
public final class a_2 {
    private a_2() {
    }

    public static void a() {
        Log.d("Analytics", "init");
    }

    public static void a(Context context) {
        Log.d("Analytics", "session start " + context.getClass().getSimpleName());
    }

    public static void b(Context context) {
        Log.d("Analytics", "session end " + context.getClass().getSimpleName());
    }
}
