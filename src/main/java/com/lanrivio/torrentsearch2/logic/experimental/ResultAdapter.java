/*
 * Binds ExperimentalTorrent results to list rows for the newer search screen, drawing a null entry
 * as a loading row. The scroll listener added in the constructor watches the last visible
 * position. When that reaches the final entry, it sets loading and calls loadMoreListener once.
 * The caller must clear loading when the page arrives, or no further page is asked for. The list
 * is the caller's and is read in place, so every change must be followed by a notify call.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.settings.ResultsListAdapter;

import java.util.ArrayList;

/**
 * Rows of SearchActivity2: one per result, a loading row for a null entry (a page being fetched).
 * Taps go to the listener's onTorrentClick(position). When the list shows its last row and no page
 * is loading, loadMoreListener is asked for the next page; loading stays set until the screen has
 * the answer.
 */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private static final int ROW = 0, LOADING = 1;

    /**
     * Prevents repeated page requests while the user keeps scrolling at the end; only the caller
     * sets it back to false.
     */
    public boolean loading;
    public LoadMoreListener loadMoreListener;
    private final ArrayList<ExperimentalTorrent> results;
    private final ResultsListAdapter.SortCategoryListener listener;

    public ResultAdapter(final ArrayList<ExperimentalTorrent> results, ResultsListAdapter.SortCategoryListener listener,
                         FragmentManager fragmentManager, RecyclerView recyclerView) {
        this.results = results;
        this.listener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The RecyclerView must use a LinearLayoutManager, or this cast fails.
                int last = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
                // last is -1 when no row is visible, which the check skips; for example, 20
                // results with row 19 visible ask for the next page.
                if (!loading && loadMoreListener != null && last >= 0 && last == results.size() - 1) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public int getItemViewType(int position) {
        return results.get(position) == null ? LOADING : ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == LOADING ? R.layout.loading_list_item : R.layout.torrent_list_item, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // Loading rows get no click listener, so a tap on them reports nothing.
        if (viewType == ROW) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it stays correct after rows above it
                    // are inserted or removed.
                    listener.onTorrentClick(holder.getAdapterPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExperimentalTorrent torrent = results.get(position);
        if (torrent != null) {
            ((TextView) holder.itemView.findViewById(R.id.torrentName)).setText(torrent.title);
            ((TextView) holder.itemView.findViewById(R.id.torrentDetails)).setText(holder.itemView.getContext().getString(
                    R.string.torrent_details, torrent.seeds, torrent.leechs, torrent.size, torrent.genre, torrent.date));
        }
    }
}
