/*
 * Downloads an RSS 2.0 document over HTTP and pulls out its items with a pull parser. fetch and
 * fetchForEdit run the blocking load on an AsyncTask background thread, then call the listener on
 * the main thread with the list, or null on failure. RssLoader calls load directly from its own
 * background thread. parse keeps the current channel and item while it walks the events, so each
 * title, link and date lands on the item that is open.
 */
package pr.lanrivio.torrentsearch2.rss;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pr.lanrivio.torrentsearch2.rss.library.RssChannel;
import pr.lanrivio.torrentsearch2.rss.library.RssItem;

/**
 * Fetches and parses an RSS 2.0 feed off the main thread and reports the items on it: null when
 * the feed could not be read, an empty list when the answer held no items.
 */
public class FeedFetcher {

    /** Each screen implements the reports it uses. */
    public interface FetchListener {
        default void onItemsLoaded(ArrayList<RssItem> itemList, String url) {
        }

        default void onFetchError(ArrayList<RssItem> itemList, String url, String retText, String retLink) {
        }

        default void onFeedFetched(ArrayList<RssItem> list, String url) {
        }

        default void onFeedEdited(ArrayList<RssItem> list, String oldUrl, String newUrl, String name) {
        }
    }

    /**
     * Shared by every task this fetcher starts; each callback also carries the URL, so the
     * listener can tell the results apart.
     */
    private final FetchListener listener;

    public FeedFetcher(Context context, FetchListener listener) {
        this.listener = listener;
    }

    /** Reads the feed at url; reports onFeedFetched. */
    public void fetch(final String url) {
        new AsyncTask<Void, Void, ArrayList<RssItem>>() {
            @Override
            protected ArrayList<RssItem> doInBackground(Void... voids) {
                return load(url);
            }

            @Override
            protected void onPostExecute(ArrayList<RssItem> items) {
                listener.onFeedFetched(items, url);
            }
        }.execute();
    }

    /** Reads the feed at the edited URL; reports onFeedEdited. */
    public void fetchForEdit(final String newUrl, final String oldUrl, final String name) {
        new AsyncTask<Void, Void, ArrayList<RssItem>>() {
            @Override
            protected ArrayList<RssItem> doInBackground(Void... voids) {
                return load(newUrl);
            }

            @Override
            protected void onPostExecute(ArrayList<RssItem> items) {
                listener.onFeedEdited(items, oldUrl, newUrl, name);
            }
        }.execute();
    }

    /** The items of the feed at url (blocking), null when it could not be read. */
    static ArrayList<RssItem> load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 15000 ms; a timeout throws, and load then
            // returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return parse(in);
            } finally {
                // Runs after try-with-resources has closed the stream, whether parse returned or
                // threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Every failure, from a malformed URL to an HTTP error or bad XML, becomes null, which
            // callers tell apart from an empty list.
            return null;
        }
    }

    private static ArrayList<RssItem> parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        ArrayList<RssItem> items = new ArrayList<>();
        RssChannel channel = null;
        RssItem item = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            // Closing an item clears it, so later title, link or pubDate tags no longer overwrite
            // its fields.
            if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                item = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if ("channel".equals(name)) {
                channel = new RssChannel();
            } else if ("item".equals(name) && channel != null) {
                item = new RssItem();
                item.channel = channel;
                items.add(item);
            } else if ("title".equals(name) && item != null) {
                item.title = parser.nextText().trim();
            } else if ("title".equals(name) && channel != null && channel.title == null) {
                channel.title = parser.nextText().trim();
            } else if ("link".equals(name) && item != null) {
                item.link = parser.nextText().trim();
            } else if ("pubDate".equals(name) && item != null) {
                item.pubDate = parseDate(parser.nextText().trim());
            }
        }
        return items;
    }

    /** RFC 822 dates as RSS 2.0 writes them; null when unreadable. */
    private static Date parseDate(String text) {
        try {
            // Locale.US lets English day and month names parse on devices set to other languages.
            // A new format on each call avoids sharing SimpleDateFormat, which is not thread-safe.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
