/*
 * Shows the items of one RSS feed as a list. onCreate reads the feed URL and title from the
 * launching intent, increments a stored open counter and starts a loader; the loader's result goes
 * to onItemsLoaded, which hides the progress bar and binds an adapter over the items, or shows a
 * toast when the result is null. A tap opens an item's link, and a long press shows an action
 * dialog whose open, share and copy callbacks come back to this activity. Both click listeners
 * read from the adapter field, which is assigned only after a non-null load.
 */
package pr.lanrivio.torrentsearch2.rss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.R;

import java.util.ArrayList;
import java.util.Calendar;

import pr.lanrivio.torrentsearch2.utils.AppConfig;
import com.lanrivio.torrentsearch2.utils.ClipboardUtils;
import pr.lanrivio.torrentsearch2.utils.DateFormatter;
import com.lanrivio.torrentsearch2.utils.WebUtils;
import pr.lanrivio.torrentsearch2.utils.ThemeHelper;
import pr.lanrivio.torrentsearch2.rss.library.RssItem;

public class RssListActivity extends android.support.v7.app.AppCompatActivity implements
        FeedFetcher.FetchListener,
        RssActionDialog.RssActionListener {

    private String rssTitle;
    private String rssUrl;
    ArrayList<RssItem> items;
    private ProgressBar progressBar;
    private ListView listView;
    private ListAdapter adapter;

    //fetch listener
    @Override
    public final void onItemsLoaded(final ArrayList<RssItem> itemList, final String url) {

        progressBar.setVisibility(View.INVISIBLE);

        if (itemList != null) {
            items = itemList;
            // A new adapter is built on every non-null load, replacing the previous one, and
            // getView reads from the items field that was just assigned.
            adapter = new ArrayAdapter<RssItem>(this, R.layout.simple_two_items_layout, R.id.text1, items) {
                @Override
                public final View getView(final int position, View view, final ViewGroup parent) {

                    // A recycled row view is reused as is; a layout is inflated only when the list
                    // supplies none.
                    if (view == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.simple_two_items_layout, null);
                    }

                    final TextView textView1 = (TextView) view.findViewById(R.id.text1);
                    // Text style and bold typeface are set again on every bind, so a recycled row
                    // always shows the same styling.
                    textView1.setTextAppearance(RssListActivity.this, R.style.TextAppearance_AppCompat_Medium);
                    textView1.setTypeface(null, Typeface.BOLD);

                    final TextView textView2 = (TextView) view.findViewById(R.id.text2);
                    textView2.setTextAppearance(RssListActivity.this, R.style.TextAppearance_AppCompat_Small);

                    final String itemText1 = items.get(position).title;

                    textView1.setText(itemText1);

                    // Calendar.setTime throws when pubDate is null, so any failure here logs and
                    // leaves the second line empty instead of stopping the row from being drawn.
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(items.get(position).pubDate);
                        final String strPubDate = DateFormatter.format(calendar);
                        textView2.setText(strPubDate);
                    } catch (Exception e) {
                        Log.e("RSS_info", "PubDate is null");
                        textView2.setText("");
                    }

                    return view;
                }
            };

            listView.setAdapter(adapter);
        } else {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onFetchError(ArrayList<RssItem> itemList, String url, String retText, String retLink) {

    }

    @Override
    public final void openLink(final RssItem item) {
        // On JELLY_BEAN and later, an exception from the first openUrl call is swallowed and the
        // same call is made once more below; on older versions only the call below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                WebUtils.openUrl(item.link, this);
                return;
            } catch (Exception e) { /*Do nothing*/ }
        }

        WebUtils.openUrl(item.link, this);
    }

    @Override
    public final void shareItem(final RssItem item) {
        // The link is sent as plain-text body and the title as subject, and the chooser lets the
        // user pick the receiving app each time.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, item.link);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    @Override
    public final void copyLink(final RssItem item) {
        // The toast appears only when copyToClipboard returns true.
        if (ClipboardUtils.copyToClipboard(item.link, getApplicationContext()))
            Toast.makeText(this, R.string.link_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    //ACTIVITY OVERRIDES
    private FeedFetcher resultsHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);

        setContentView(R.layout.activity_rss_list);

        // Count how many times the RSS detail screen was opened
        final int detailCount = AppConfig.getRssDetailCount(this) + 1;
        // The count read through AppConfig plus one is written back under this key, so a stored 4
        // becomes 5; apply saves it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("key_rss_detail_count", detailCount).apply();

        getSupportActionBar();

        // Show the Up button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra returns null when an extra is absent, so the title and loader URL can be
        // null.
        rssUrl = getIntent().getStringExtra("rssUrl");
        rssTitle = getIntent().getStringExtra("rssTitle");

        getSupportActionBar().setTitle(rssTitle);

        listView = (ListView) findViewById(R.id.listViewRssList);
        progressBar = (ProgressBar) findViewById(R.id.progressBarRssList);

        resultsHelper = new FeedFetcher(this, this);

        // initLoader with id 7 reuses an existing loader for that id, such as after a
        // configuration change, so onLoadFinished can hand back the already loaded list instead of
        // fetching again.
        getSupportLoaderManager().initLoader(7, null,
                new LoaderManager.LoaderCallbacks<ArrayList<RssItem>>() {

                    @Override
                    public android.support.v4.content.Loader<ArrayList<RssItem>> onCreateLoader(int id, Bundle args) {
                        return new RssLoader(rssUrl, RssListActivity.this);
                    }

                    @Override
                    public void onLoadFinished(android.support.v4.content.Loader<ArrayList<RssItem>> loader, ArrayList<RssItem> data) {
                        onItemsLoaded(data, rssUrl);
                    }

                    @Override
                    public void onLoaderReset(android.support.v4.content.Loader<ArrayList<RssItem>> loader) {
                    }


                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows exist only after onItemsLoaded has set the adapter, so the position maps to
                // an item of the current list.
                openLink((RssItem) adapter.getItem(i));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so the plain click handler does not also
                // open the link.
                RssActionDialog.newInstance((RssItem) adapter.getItem(i)).show(getSupportFragmentManager(), "rss_result_action_dialog");
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        // The action bar Up button goes to the parent activity declared for this one; other menu
        // items go to the default handling.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
