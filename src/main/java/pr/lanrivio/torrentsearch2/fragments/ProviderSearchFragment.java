package pr.lanrivio.torrentsearch2.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import pr.lanrivio.torrentsearch2.network.SearchUrlBuilder;
import pr.lanrivio.torrentsearch2.utils.HttpFetcher;
import pr.lanrivio.torrentsearch2.utils.JsonResultParser;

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
        setRetainInstance(true);
        final String query = getArguments().getString("q");
        final Context context = getActivity().getApplicationContext();
        final boolean adult = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("adult_mode", false);
        for (final int id : getArguments().getIntArray("ids")) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        return !JsonResultParser.parse(new JSONObject(HttpFetcher.fetch(SearchUrlBuilder.build(query, "0", "0", 0,
                                adult, new int[]{id}, false, context), context)), context).isEmpty();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean found) {
                    if (getActivity() != null) {
                        ((ProviderLoadListener) getActivity()).onProviderLoaded(found ? id : null);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
