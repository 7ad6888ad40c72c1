/*
 * Holds the state for checking which tracked views are on screen. That state is a weak map of
 * views, a main-thread handler for scheduled checks, a flag for a pending check and a weak
 * reference to the window's root view.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches which ad rows of the list are on screen (for impressions), below the activity's root
 * view. With no ad rows placed (WrapperAdapter) it tracks no view and schedules no check;
 * SearchActivity2.onDestroy clears it.
 */
public class VisibilityTracker {

    /**
     * A WeakHashMap, so views that the list drops are not kept alive by being tracked.
     */
    public final Map<View, Object> trackedViews = new WeakHashMap<>();
    public final Handler visibilityHandler = new Handler(Looper.getMainLooper());
    public boolean visibilityScheduled;
    public final WeakReference<View> rootView;
    public ViewTreeObserver.OnPreDrawListener onPreDrawListener;
    public Object visibilityListener;

    VisibilityTracker(Activity activity) {
        rootView = new WeakReference<>(activity.getWindow().getDecorView());
    }
}
