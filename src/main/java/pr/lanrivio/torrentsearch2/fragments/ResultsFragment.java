package pr.lanrivio.torrentsearch2.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lanrivio.torrentsearch2.R;

import org.json.JSONObject;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.adapters.ResultsAdapter;
import pr.lanrivio.torrentsearch2.dialogs.CategoryDialogFragment;
import pr.lanrivio.torrentsearch2.dialogs.SortDialogFragment;
import pr.lanrivio.torrentsearch2.listeners.SearchResultListener;
import pr.lanrivio.torrentsearch2.models.ProviderInfo;
import pr.lanrivio.torrentsearch2.models.SearchResult;
import pr.lanrivio.torrentsearch2.network.SearchUrlBuilder;
import pr.lanrivio.torrentsearch2.utils.HttpFetcher;
import pr.lanrivio.torrentsearch2.utils.JsonResultParser;

/**
 * One provider's results (a tab of the result screens), with its own sort and category
 * (menu_detail, from the provider's sortIds/categoryIds). With "sort_change_all" / "cat_change_all"
 * a choice goes to every tab: one whose provider lacks it keeps its list and notes the value in
 * unavailableSort / unavailableCategory (0 = none).
 */
public class ResultsFragment extends Fragment implements SearchResultListener {

    public int unavailableCategory;
    public int unavailableSort;
    private ArrayList<SearchResult> results;
    private int providerId, sortValue, categoryValue;
    private String query;
    private SwipeRefreshLayout refreshLayout;
    private ResultsAdapter adapter;

    /** results null: the tab searches its provider itself. */
    public static Fragment newInstance(ArrayList<SearchResult> results, int providerId, String query) {
        return with(new ResultsFragment(), results, providerId, query);
    }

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
        boolean search = results == null;
        if (search) {
            results = new ArrayList<>();
        }
        adapter = new ResultsAdapter(results, getActivity(), getFragmentManager(), recyclerView);
        recyclerView.setAdapter(adapter);
        if (search) {
            load();
        }
        return view;
    }

    /** Page 0 of a provider's results (run in the background); null when the search failed. */
    static ArrayList<SearchResult> search(Context context, String query, int sort, int category, int providerId) {
        try {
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
        refreshLayout.setRefreshing(true);
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<SearchResult>>() {
            @Override
            protected ArrayList<SearchResult> doInBackground(Void... params) {
                return search(context, query, sortValue, categoryValue, providerId);
            }

            @Override
            protected void onPostExecute(ArrayList<SearchResult> loaded) {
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
            dialog = SortDialogFragment.newInstance(provider().sortIds, indexOf(provider().sortIds, sortValue), true);
        } else if (item.getItemId() == R.id.action_category) {
            dialog = CategoryDialogFragment.newInstance(provider().categoryIds, indexOf(provider().categoryIds, categoryValue), true);
        } else {
            return super.onOptionsItemSelected(item);
        }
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
        choose(true, provider().sortIds[sortIndex]);
    }

    @Override
    public void setCategory(int categoryIndex) {
        choose(false, provider().categoryIds[categoryIndex]);
    }

    private void choose(boolean sort, int value) {
        apply(sort, value);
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
        boolean offered = indexOf(sort ? provider.sortIds : provider.categoryIds, value) >= 0;
        if (sort) {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("results", results);
        outState.putInt("sort", sortValue);
        outState.putInt("category", categoryValue);
        outState.putInt("unavailableSort", unavailableSort);
        outState.putInt("unavailableCategory", unavailableCategory);
    }
}
