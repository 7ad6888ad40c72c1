/*
 * Wraps a ResultAdapter for the RecyclerView and mirrors it exactly: count, view types, holder
 * creation and binding all go straight to the wrapped adapter at the same positions. The
 * constructor registers an observer on the wrapped adapter that replays each change notification
 * on this adapter. The RecyclerView observes only the wrapper, and this is how it learns of
 * inserts, removals and updates.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mopub.nativeads.MoPubStreamAdPlacer;

/**
 * The list adapter of SearchActivity2: the result rows with room for ad rows from the ad SDK's
 * placer. The ad SDK is a stand-in that places none, so every row and change of the wrapped
 * adapter passes through unchanged. SearchActivity2.onDestroy releases the observer, placer and tracker.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ResultAdapter wrappedAdapter;
    public final RecyclerView.AdapterDataObserver dataObserver;
    public final MoPubStreamAdPlacer adPlacer;
    public final VisibilityTracker visibilityTracker;

    public WrapperAdapter(Context context, ResultAdapter adapter, Activity activity) {
        wrappedAdapter = adapter;
        adPlacer = new MoPubStreamAdPlacer(activity);
        visibilityTracker = new VisibilityTracker(activity);
        // Positions are forwarded unchanged because both adapters index rows the same way; rows
        // added only to this adapter would require these ranges to be shifted.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }
        };
        // Registered once here; without it, changes notified on the wrapped adapter would never
        // reach the list.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
    }
}
