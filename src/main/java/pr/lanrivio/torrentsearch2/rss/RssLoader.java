/*
 * Adapts FeedFetcher.load to the support Loader framework for one URL and caches what it delivered
 * in items.
 */
package pr.lanrivio.torrentsearch2.rss;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.rss.library.RssItem;

/** Loads the items of one feed (null when it could not be read); keeps them across restarts. */
public class RssLoader extends AsyncTaskLoader<ArrayList<RssItem>> {

    private final String url;
    private ArrayList<RssItem> items;

    public RssLoader(String url, Context context) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onStartLoading() {
        // A cached list is handed straight back. A null result is stored as null too, so a failed
        // load is retried on the next start.
        if (items != null) {
            deliverResult(items);
        } else {
            forceLoad();
        }
    }

    @Override
    public ArrayList<RssItem> loadInBackground() {
        return FeedFetcher.load(url);
    }

    @Override
    public void deliverResult(ArrayList<RssItem> data) {
        items = data;
        super.deliverResult(data);
    }
}
