/*
 * Runs one background search per provider id, in parallel on the thread pool executor, and reports
 * each outcome to the hosting activity, which must implement ProviderLoadListener. Because the
 * instance is retained, the tasks started in onCreate outlive a rotation and report to whichever
 * activity is attached when they finish. Answers arrive in the order they complete, not in id
 * order. The rows are dropped, and only whether there were any is passed on.
 */
package pr.lanrivio.torrentsearch2.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.models.SearchResult;

/**
 * Headless and kept across rotation: searches each provider once, all at the same time, and tells
 * the activity of each answer: the provider id when it has rows, null when not (or on an error).
 */
public class ProviderSearchFragment extends Fragment {

    public interface ProviderLoadListener {
        void onProviderLoaded(Integer providerId);
    }

    public static ProviderSearchFragment newInstance(String query, int[] providerIds) {
        ProviderSearchFragment fragment = new ProviderSearchFragment();
        Bundle args = new Bundle();
        args.putString("q", query);
        args.putIntArray("ids", providerIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate does not run again on rotation, so each provider is
        // searched only once.
        setRetainInstance(true);
        final String query = getArguments().getString("q");
        final Context context = getActivity().getApplicationContext();
        for (final int id : getArguments().getIntArray("ids")) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    ArrayList<SearchResult> rows = ResultsFragment.search(context, query, 0, 0, id);
                    // A failed search returns null and counts the same as an empty one.
                    return rows != null && !rows.isEmpty();
                }

                @Override
                protected void onPostExecute(Boolean found) {
                    // The callback is skipped when no activity is attached, e.g. during a
                    // rotation, and that answer is not delivered later.
                    if (getActivity() != null) {
                        ((ProviderLoadListener) getActivity()).onProviderLoaded(found ? id : null);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
