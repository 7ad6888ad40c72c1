/*
 * Shows BaseTorrent rows in a RecyclerView, draws a null entry as a loading row, and asks for more
 * when the last entry is bound. The adapter reads the caller's list in place, so the caller owns
 * it and must notify the adapter after changing it. getItemViewType picks the layout for each
 * entry and onCreateViewHolder inflates it. onBindViewHolder then fills the row, wires the click
 * and, for the final position, posts a deferred onLoadMore call.
 */
package com.lanrivio.torrentsearch2.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.model.BaseTorrent;

import java.util.List;

/**
 * Result rows of the legacy result screens. A null entry is the loading row of a page being
 * fetched. When the last result row is shown, loadMoreListener (if any) is asked for the next page.
 */
public class PagingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface TorrentClickListener {
        void onTorrentClick(BaseTorrent torrent);
    }

    /**
     * View types: a null entry is LOADING and any other entry is ROW; the two values only need to
     * differ.
     */
    private static final int ROW = 0, LOADING = 1;

    public LoadMoreListener loadMoreListener;
    private final List<BaseTorrent> torrents;
    private final TorrentClickListener clickListener;

    public PagingAdapter(List<BaseTorrent> torrents, TorrentClickListener clickListener) {
        this.torrents = torrents;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return torrents.size();
    }

    @Override
    public int getItemViewType(int position) {
        return torrents.get(position) == null ? LOADING : ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == LOADING ? R.layout.loading_list_item : R.layout.torrent_list_item, parent, false);
        // An empty anonymous holder is enough, because binding looks the views up by id each time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final BaseTorrent torrent = torrents.get(position);
        // Loading rows have no text or click listener to set.
        if (torrent == null) {
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.torrentName)).setText(torrent.name);
        ((TextView) holder.itemView.findViewById(R.id.torrentDetails)).setText(holder.itemView.getContext().getString(
                R.string.torrent_details, torrent.seeders, torrent.leechers, text(torrent.getSizeText()),
                text(torrent.category), text(torrent.getDate())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onTorrentClick(torrent);
            }
        });
        if (position == torrents.size() - 1 && loadMoreListener != null) {
            // adapter changes must wait until the RecyclerView's layout pass is over
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the post, because by then a page may have been appended
                    // (so the position is no longer last), the row may have been replaced, or the
                    // listener removed; any of these cancels the call.
                    if (loadMoreListener != null && position == torrents.size() - 1 && torrents.get(position) == torrent) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Turns null strings into empty ones, so the formatted details show nothing instead of the
     * word null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
