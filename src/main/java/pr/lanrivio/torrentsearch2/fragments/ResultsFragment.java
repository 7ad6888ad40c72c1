/*
 * Shows one provider's results in a swipe-to-refresh list and runs the search again when the sort
 * or category changes. State comes from the arguments on first creation or from the saved bundle
 * on recreation; onCreateView then either shows the rows it was given or, when none were given,
 * starts load(). The sort and category dialogs report an index into the provider's offered values.
 * choose() turns that index into a value and applies it to this tab and, when the matching
 * preference is on, to every other tab in the fragment manager. A tap on a row first looks up a
 * missing magnet, then opens the action dialog targeting this fragment.
 */
package pr.lanrivio.torrentsearch2.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrivio.torrentsearch2.MyApplication;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.utils.ClipboardUtils;
import com.lanrivio.torrentsearch2.utils.WebUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.adapters.ResultsAdapter;
import pr.lanrivio.torrentsearch2.adapters.ResultsItemTouchHelper;
import pr.lanrivio.torrentsearch2.dialogs.ActionDialogFragment;
import pr.lanrivio.torrentsearch2.dialogs.CategoryDialogFragment;
import pr.lanrivio.torrentsearch2.dialogs.SortDialogFragment;
import pr.lanrivio.torrentsearch2.listeners.SearchResultListener;
import pr.lanrivio.torrentsearch2.models.ProviderInfo;
import pr.lanrivio.torrentsearch2.models.SearchResult;
import pr.lanrivio.torrentsearch2.network.SearchUrlBuilder;
import pr.lanrivio.torrentsearch2.utils.HttpFetcher;
import pr.lanrivio.torrentsearch2.utils.JsonResultParser;
import pr.lanrivio.torrentsearch2.utils.SettingsUtils;

/**
 * One provider's results (a tab of the result screens), with its own sort and category
 * (menu_detail, from the provider's sortIds/categoryIds). With "sort_change_all" / "cat_change_all"
 * a choice goes to every tab: one whose provider lacks it keeps its list and notes the value in
 * unavailableSort / unavailableCategory (0 = none). A tap on a row does what it does on the concurrent
 * screen: a missing magnet is looked up first, then the action dialog acts through this tab.
 */
public class ResultsFragment extends Fragment implements SearchResultListener, ResultsItemTouchHelper.ResultActionListener {

    /**
     * Category value last chosen that this tab's provider does not offer; set back to 0 when the
     * last choice was offered.
     */
    public int unavailableCategory;
    /**
     * Same as unavailableCategory, for the sort.
     */
    public int unavailableSort;
    /**
     * The adapter holds this same list object, so load() clears and refills it in place instead of
     * replacing it.
     */
    private ArrayList<SearchResult> results;
    /**
     * sortValue and categoryValue are provider values, not dialog indices; both start at 0 when no
     * state was saved.
     */
    private int providerId, sortValue, categoryValue;
    private String query;
    private SwipeRefreshLayout refreshLayout;
    private ResultsAdapter adapter;

    /** results null: the tab searches its provider itself. */
    public static Fragment newInstance(ArrayList<SearchResult> results, int providerId, String query) {
        return with(new ResultsFragment(), results, providerId, query);
    }

    /**
     * Shared with SearchResultsFragment; a null list is stored as is, which later makes
     * onCreateView start a search.
     */
    static Fragment with(ResultsFragment fragment, ArrayList<SearchResult> results, int providerId, String query) {
        Bundle args = new Bundle();
        args.putSerializable("results", results);
        args.putInt("p_id", providerId);
        args.putString("q", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        providerId = getArguments().getInt("p_id");
        query = getArguments().getString("q");
        // After recreation the saved bundle wins, so loaded rows and choices survive. On first
        // creation the arguments hold only results, p_id and q, so sort, category and both
        // unavailable values read 0.
        Bundle state = savedInstanceState == null ? getArguments() : savedInstanceState;
        results = (ArrayList<SearchResult>) state.getSerializable("results");
        sortValue = state.getInt("sort");
        categoryValue = state.getInt("category");
        unavailableSort = state.getInt("unavailableSort");
        unavailableCategory = state.getInt("unavailableCategory");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_results_fragment_layout, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.detailRecycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A passed or restored empty list is not null, so it is shown as it is, without a search.
        boolean search = results == null;
        if (search) {
            results = new ArrayList<>();
        }
        adapter = new ResultsAdapter(results, getActivity(), getFragmentManager(), recyclerView);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        if (search) {
            load();
        }
        return view;
    }

    /** Page 0 of a provider's results (run in the background); null when the search failed. */
    static ArrayList<SearchResult> search(Context context, String query, int sort, int category, int providerId) {
        try {
            // Always asks for page 0 of this one provider, with the adult_mode preference passed
            // on. Any exception, whether from the network, the JSON or the parser, becomes null.
            return JsonResultParser.parse(new JSONObject(HttpFetcher.fetch(SearchUrlBuilder.build(query, "" + sort, "" + category, 0,
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("adult_mode", false),
                    new int[]{providerId}, false, context), context)), context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Searches again with the tab's sort and category. */
    private void load() {
        // The indicator is shown before the task starts and cleared in onPostExecute; this path
        // also serves pull-to-refresh.
        refreshLayout.setRefreshing(true);
        // The application context is used so the background work holds no reference to the
        // activity.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<SearchResult>>() {
            @Override
            protected ArrayList<SearchResult> doInBackground(Void... params) {
                return search(context, query, sortValue, categoryValue, providerId);
            }

            @Override
            protected void onPostExecute(ArrayList<SearchResult> loaded) {
                // On a failed search (null) the list ends up empty rather than keeping the old
                // rows.
                results.clear();
                if (loaded != null) {
                    results.addAll(loaded);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ProviderInfo provider() {
        return ProviderInfo.fromId(providerId, getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogFragment dialog;
        if (item.getItemId() == R.id.action_sort) {
            // indexOf gives -1 when the current value is not offered, which leaves no item
            // checked; true closes the dialog on the tap.
            dialog = SortDialogFragment.newInstance(provider().sortIds, indexOf(provider().sortIds, sortValue), true);
        } else if (item.getItemId() == R.id.action_category) {
            dialog = CategoryDialogFragment.newInstance(provider().categoryIds, indexOf(provider().categoryIds, categoryValue), true);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Making this tab the target routes the dialog's choice to setSortOrder or setCategory
        // here, not to the activity.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "choice_frag");
        return true;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setSortOrder(int sortIndex) {
        // The index refers to the sortIds array given to the dialog, e.g. index 2 of {0, 1, 4}
        // selects value 4.
        choose(true, provider().sortIds[sortIndex]);
    }

    @Override
    public void setCategory(int categoryIndex) {
        choose(false, provider().categoryIds[categoryIndex]);
    }

    private void choose(boolean sort, int value) {
        apply(sort, value);
        // The value is applied to this tab first, then, if the preference is on, to every other
        // ResultsFragment in the same fragment manager, each checking its own provider's offers.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(sort ? "sort_change_all" : "cat_change_all", false)) {
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof ResultsFragment && fragment != this) {
                    ((ResultsFragment) fragment).apply(sort, value);
                }
            }
        }
    }

    /** Searches again with the value when the provider offers it, else notes it as unavailable. */
    private void apply(boolean sort, int value) {
        ProviderInfo provider = provider();
        // Checked against this tab's own provider, because the value may have been chosen in
        // another tab.
        boolean offered = indexOf(sort ? provider.sortIds : provider.categoryIds, value) >= 0;
        if (sort) {
            // Example: with sortIds {0, 1}, value 4 sets unavailableSort to 4 and keeps the old
            // sortValue with no search, while value 1 sets it to 0, stores 1 and searches.
            unavailableSort = offered ? 0 : value;
            sortValue = offered ? value : sortValue;
        } else {
            unavailableCategory = offered ? 0 : value;
            categoryValue = offered ? value : categoryValue;
        }
        if (offered) {
            load();
        }
    }

    @Override
    public void onResultClick(int position) {
        // A row that already has a magnet goes straight to the action dialog; any other row needs
        // a lookup first.
        final SearchResult result = results.get(position);
        if (!TextUtils.isEmpty(result.magnetLink)) {
            ActionDialogFragment dialog = ActionDialogFragment.newInstance(result);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "action_frag_c");
            return;
        }
        // Cancelling this progress dialog does not cancel the request, and its listeners still run
        // when the answer arrives.
        final ProgressDialog progress = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, true);
        final int at = position;
        ((MyApplication) getActivity().getApplication()).getRequestQueue().add(new JsonObjectRequest(
                ProviderInfo.find(result.providerKey, getActivity()).lookupUrl + "?param=" + Uri.encode(result.title), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        // On success the magnet is stored on the row object itself, and the click
                        // is replayed by position so that it now takes the dialog path.
                        if (response.optBoolean("found")) {
                            result.magnetLink = response.optString("magnet");
                            onResultClick(at);
                        } else {
                            toast(R.string.link_unavailable);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        toast(R.string.link_unavailable);
                    }
                }));
    }

    private void toast(int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void openResult(SearchResult result) {
        WebUtils.openMagnet(getActivity(), result.magnetLink, SettingsUtils.getTorrentClientPackage(getActivity()));
    }

    @Override
    public void copyLink(SearchResult result) {
        copy(result.magnetLink);
    }

    @Override
    public void shareLink(SearchResult result) {
        share(result.magnetLink);
    }

    @Override
    public void copyHash(SearchResult result) {
        copy(result.hash);
    }

    @Override
    public void shareHash(SearchResult result) {
        share(result.hash);
    }

    private void copy(String text) {
        // The toast is shown only when copyToClipboard reports success.
        if (ClipboardUtils.copyToClipboard(text, getActivity())) {
            toast(R.string.link_copied_to_clipboard);
        }
    }

    private void share(String text) {
        // The chooser asks the user each time which app receives the plain text.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves exactly the keys onCreate reads, so the rows, both choices and both unavailable
        // values survive recreation.
        super.onSaveInstanceState(outState);
        outState.putSerializable("results", results);
        outState.putInt("sort", sortValue);
        outState.putInt("category", categoryValue);
        outState.putInt("unavailableSort", unavailableSort);
        outState.putInt("unavailableCategory", unavailableCategory);
    }
}
