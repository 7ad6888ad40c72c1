/*
 * Binds SearchResult items into torrent_list_item rows and reports taps as positions. The list is
 * held by reference and is package-visible so ResultsItemTouchHelper can read the result behind a
 * swiped row; changes to it must be followed by a notify call. When the helper wraps this adapter,
 * the RecyclerView shows the helper, whose positions are the same as these.
 */
package pr.lanrivio.torrentsearch2.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.R;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.models.SearchResult;

/** Result rows (torrent_list_item); a tap goes to listener's onResultClick (the context when it is a ResultActionListener). */
public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final ArrayList<SearchResult> results;
    private final Context context;
    private final RecyclerView recyclerView;
    public ResultsItemTouchHelper.ResultActionListener listener;

    public ResultsAdapter(ArrayList<SearchResult> results, Context context, FragmentManager fragmentManager, RecyclerView recyclerView) {
        this.results = results;
        this.context = context;
        this.recyclerView = recyclerView;
        // listener is public, so a caller can set it later; while it is null, taps are ignored.
        if (context instanceof ResultsItemTouchHelper.ResultActionListener) {
            listener = (ResultsItemTouchHelper.ResultActionListener) context;
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.torrent_list_item, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time, not at bind time, so it stays right after
                // rows move. It is -1 (NO_POSITION) for a row being removed, which the check
                // skips.
                int position = recyclerView.getChildAdapterPosition(v);
                if (listener != null && position >= 0) {
                    listener.onResultClick(position);
                }
            }
        });
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the views
        // are looked up again on each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The arguments go to torrent_details in this order: seeds, leechers, size, genre, date,
        // and its placeholders must follow the same order.
        SearchResult result = results.get(position);
        ((TextView) holder.itemView.findViewById(R.id.torrentName)).setText(result.title);
        ((TextView) holder.itemView.findViewById(R.id.torrentDetails)).setText(context.getString(R.string.torrent_details,
                result.seeds, result.leechs, result.size, result.genre, result.date));
    }
}
