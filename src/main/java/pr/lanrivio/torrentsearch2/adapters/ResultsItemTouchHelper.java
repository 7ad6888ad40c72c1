/*
 * Wraps a ResultsAdapter: the RecyclerView uses this adapter, which hands count, row creation and
 * binding to the wrapped one, while an ItemTouchHelper attached here handles swipes. Swiping stays
 * disabled until setSwipeDirections is called. At swipe time each row's result decides whether the
 * row may move, and the swipe direction picks the listener action.
 */
package pr.lanrivio.torrentsearch2.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.ViewGroup;

import pr.lanrivio.torrentsearch2.models.SearchResult;

/**
 * Shows a ResultsAdapter's rows and makes them swipeable: a swipe right opens the result, a swipe
 * left copies its link; the row comes back. Rows whose magnet is still to be looked up don't swipe.
 */
public class ResultsItemTouchHelper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What can be done with a result; onResultClick is a tap on the row at that position. */
    public interface ResultActionListener {
        void onResultClick(int position);

        void openResult(SearchResult result);

        void copyLink(SearchResult result);

        void shareLink(SearchResult result);

        void copyHash(SearchResult result);

        void shareHash(SearchResult result);
    }

    private final ResultsAdapter adapter;
    private final ItemTouchHelper.SimpleCallback callback;

    public ResultsItemTouchHelper(Context context, final ResultsAdapter adapter, final ResultActionListener listener) {
        this.adapter = adapter;
        // Only whole-list changes are forwarded, as notifyDataSetChanged here, so the inner
        // adapter must report its changes with notifyDataSetChanged for the list to refresh.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        // No drag directions and no default swipe directions are set, so nothing moves until
        // setSwipeDirections sets them.
        callback = new ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                int position = holder.getAdapterPosition();
                // Returning 0 disables swiping for that row, either because its position is gone
                // or because its magnetLink is null or empty.
                return position < 0 || TextUtils.isEmpty(adapter.results.get(position).magnetLink) ? 0
                        : super.getSwipeDirs(recyclerView, holder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                int position = holder.getAdapterPosition();
                SearchResult result = adapter.results.get(position);
                // Redraws the row so it slides back instead of staying swiped away.
                notifyItemChanged(position);
                // Any direction other than RIGHT, i.e. LEFT, copies the link.
                if (direction == ItemTouchHelper.RIGHT) {
                    listener.openResult(result);
                } else {
                    listener.copyLink(result);
                }
            }
        };
    }

    /** ItemTouchHelper.LEFT / RIGHT flags (SettingsUtils.getSwipeDirections). */
    public void setSwipeDirections(int directions) {
        // The callback reads these directions at every swipe, so a change made after attaching
        // takes effect at once.
        callback.setDefaultSwipeDirs(directions);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Each attach creates a new ItemTouchHelper around the same callback.
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }
}
