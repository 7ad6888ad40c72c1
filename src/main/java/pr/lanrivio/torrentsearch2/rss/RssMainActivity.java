/*
 * Manages the user's saved RSS feeds: it lists them, opens a feed's items, and adds, edits or
 * deletes feeds. Saved feeds live in the private "rss_feeds" SharedPreferences as URL-to-title
 * entries, and loadFeeds rebuilds the in-memory feeds list from there after each change so
 * FeedAdapter can show it. Adding runs from the floating button through a URL dialog, a
 * FeedFetcher fetch, onFeedFetched and a FeedUrlDialog to onFeedUrlEntered, which stores the
 * entry. Editing and deleting start from a long press that opens a multi-choice action mode, whose
 * selection is tracked in the adapter's checkedPositions.
 */
package pr.lanrivio.torrentsearch2.rss;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pr.lanrivio.torrentsearch2.utils.ClipboardHelper;
import com.lanrivio.torrentsearch2.utils.NetworkUtils;
import pr.lanrivio.torrentsearch2.utils.ThemeHelper;
import pr.lanrivio.torrentsearch2.rss.library.RssItem;

/**
 * Activity for viewing RSS Feeds
 */

public class RssMainActivity extends android.support.v7.app.AppCompatActivity implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemLongClickListener, FeedEditDialog.EditListener, FeedUrlDialog.FeedUrlListener,
        FeedFetcher.FetchListener {



    /**
     * In-memory copy of the stored feeds; the adapter is built on this same list instance, so
     * clearing or filling it here changes what the list view shows once the adapter is notified.
     */
    private ArrayList<Feed> feeds;
    private ListView feedList;
    private RssMainActivity.FeedAdapter feedAdapter;
    private TextView emptyView;
    private FloatingActionButton addFeedButton;
    /**
     * Created once in onCreate with this activity as its listener, so fetch results come back
     * through onFeedFetched and onFeedEdited.
     */
    private FeedFetcher feedFetcher;
    /**
     * Holds the single loading dialog that is currently shown, or null when none is shown;
     * showProgress and hideProgress keep it in sync.
     */
    private DialogInterface progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_rss_main);

        emptyView = (TextView) findViewById(R.id.tvRssFeedsPlaceholder);
        feedList = (ListView) findViewById(R.id.listViewRssFeeds);
        addFeedButton = (FloatingActionButton) findViewById(R.id.fab);

        getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feeds = new ArrayList<>();

        // The adapter gets the feeds list itself rather than a copy, so later changes to feeds are
        // visible to it.
        feedAdapter = new RssMainActivity.FeedAdapter(this, R.layout.simple_two_items_layout, feeds);
        feedList.setAdapter(feedAdapter);
        feedList.setOnItemLongClickListener(this);
        feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A feed's items are only opened when the network is up; otherwise a snackbar
                // offers the Wi-Fi settings.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                    // Passes the tapped feed's URL and title as extras; the position indexes feeds
                    // directly, which matches the adapter while no filter is applied.
                    Intent rssFeedItems = new Intent(RssMainActivity.this, RssListActivity.class);
                    rssFeedItems.putExtra("rssUrl", feeds.get(i).url);
                    rssFeedItems.putExtra("rssTitle", feeds.get(i).title);
                    startActivity(rssFeedItems);
                } else {
                    showNetworkError();
                }
            }
        });

        feedFetcher = new FeedFetcher(this, this);

        addFeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // Null means an empty field with no error shown; onFeedFetched passes a URL
                    // instead to reopen the dialog after a failed fetch.
                    showAddFeedDialog(null);
                } else {
                    showNetworkError();
                }
            }
        });

        // The list is filled before updateEmptyView runs, so the placeholder reflects the stored
        // feeds on first display.
        loadFeeds();
        updateEmptyView();
    }


    /**
     * Rebuilds feeds from the stored map, using each key as the URL and its value, cast to String,
     * as the title. The order follows the map's key iteration, not the order feeds were added. An
     * empty store leaves feeds empty.
     */
    private void loadFeeds() {
        SharedPreferences feedList = getSharedPreferences("rss_feeds", Context.MODE_PRIVATE);
        Map<String, ?> feedMap = feedList.getAll();

        feeds.clear();
        for (String url : feedMap.keySet()) {
            Feed feed = new Feed((String) feedMap.get(url), url);
            feeds.add(feed);
        }

        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the placeholder text only while there are no feeds.
     */
    private void updateEmptyView() {
        if (feeds.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * A long press switches the list into multi-choice modal mode and installs the callbacks for
     * the delete and edit actions.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        feedList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        feedList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                if (item.getItemId() == R.id.action_thrash_action_mode) {

                    // Delete action: the checked positions refer to the list as it was before any
                    // removal.
                    int positionInAdapter;
                    int itemsRemoved = 0;

                    // SparseBooleanArray keeps its keys in ascending order, so positions are
                    // visited from top to bottom.
                    SparseBooleanArray checkedItemPositions = feedAdapter.checkedPositions;
                    short max = (short) checkedItemPositions.size();
                    for (byte i = 0; i < max; ++i) {
                        if (checkedItemPositions.valueAt(i)) {
                            positionInAdapter = checkedItemPositions.keyAt(i);
                            // Each earlier removal shifts later rows up by one, so itemsRemoved is
                            // subtracted. For checked positions 1 and 3: row 1 is removed, then 3
                            // - 1 = 2 picks the row that used to be at 3.
                            Feed feed = feedAdapter.getFeedAt(positionInAdapter - itemsRemoved);
                            feedAdapter.removeFeed(feed);
                            Context context = RssMainActivity.this.getApplicationContext();
                            SharedPreferences preferences = context.getSharedPreferences("rss_feeds", Context.MODE_PRIVATE);
                            // The stored entry keyed by the feed's URL is removed and committed
                            // right away, so the feed stays deleted after loadFeeds runs again.
                            preferences.edit().remove(feed.url).commit();
                            itemsRemoved++;
                        }
                    }

                    feedAdapter.notifyDataSetChanged();

                    updateEmptyView();

                    // Finishing the mode triggers onDestroyActionMode, which clears the selection.
                    mode.finish();
                    return true;
                }

                // Edit action: opens the edit dialog for the checked feed; onPrepareActionMode
                // hides this item once more than one row is checked.
                if (item.getItemId() == R.id.action_edit_action_mode) {

                    int positionInAdapter;

                    SparseBooleanArray checkedItemPositions = feedAdapter.checkedPositions;
                    short max = (short) checkedItemPositions.size();
                    for (byte i = 0; i < max; ++i) {
                        if (checkedItemPositions.valueAt(i)) {
                            positionInAdapter = checkedItemPositions.keyAt(i);
                            Feed feed = feedAdapter.getFeedAt(positionInAdapter);
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                FeedEditDialog feedEditDialog = FeedEditDialog.newInstance(feed);
                                // The result comes back through onFeedEditRequested.
                                feedEditDialog.show(getSupportFragmentManager(), "edit_rss_dialog");
                            } else {
                                showNetworkError();
                            }
                        }
                    }
                    mode.finish();
                    return true;
                }

                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                // The menu supplies both the delete and the edit action items handled above.
                inflater.inflate(R.menu.menu_search_history_action_mode, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing here stops an old selection from carrying into the next action mode.
                feedAdapter.checkedPositions.clear();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int positionInListView, long id, boolean checked) {
                // The title uses the list view's own count of checked rows.
                mode.setTitle(feedList.getCheckedItemCount() + " Selected");
                // Toggles the stored selection state of the position
                boolean nowChecked = !feedAdapter.checkedPositions.get(positionInListView);
                if (nowChecked) {
                    feedAdapter.checkedPositions.put(positionInListView, nowChecked);
                } else {
                    feedAdapter.checkedPositions.delete(positionInListView);
                }
                feedAdapter.notifyDataSetChanged();
                // Invalidating re-runs onPrepareActionMode so the edit item's visibility follows
                // the new count.
                mode.invalidate();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                short feedListViewCheckedItemsCount = (short) feedAdapter.checkedPositions.size();
                MenuItem editMenuItem = menu.findItem(R.id.action_edit_action_mode);
                // Example: one checked row keeps Edit visible; two checked rows hide it.
                editMenuItem.setVisible(feedListViewCheckedItemsCount <= 1);
                return true;
            }
        });

        // Checking the long-pressed row starts the action mode and fires onItemCheckedStateChanged
        // for it, so that row begins selected.
        feedList.setItemChecked(i, true);

        return true;
    }


    /**
     * A saved feed as a title and URL pair; the URL is also its key in the "rss_feeds"
     * preferences.
     */
    public static final class Feed implements Serializable {
        public String title;
        public String url;

        public Feed(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }


    /**
     * Array adapter over the feed list that can also narrow the visible rows by title prefix
     * through its filter.
     */
    public final class FeedAdapter extends ArrayAdapter implements Filterable {
        Context context;
        int layoutRes;
        /**
         * The unfiltered source list that the filter searches.
         */
        private ArrayList<Feed> allFeeds;
        /**
         * The rows currently shown; every position-based method reads from this list.
         */
        private ArrayList<Feed> visibleFeeds;
        /**
         * Positions checked in the action mode; only checked positions are kept as keys.
         */
        SparseBooleanArray checkedPositions;


        /**
         * Both lists start as the same instance passed in, the activity's feeds list. The row
         * layout is fixed and does not use the resource argument.
         */
        public FeedAdapter(Context context, int resource, ArrayList<Feed> objects) {
            super(context, R.layout.simple_two_items_layout, objects);
            this.context = context;
            this.allFeeds = objects;
            this.visibleFeeds = objects;
            this.layoutRes = R.layout.simple_two_items_layout;
            checkedPositions = new SparseBooleanArray();
        }

        public Feed getFeedAt(int position) {
            return visibleFeeds.get(position);
        }

        /**
         * Because visibleFeeds is the activity's feeds list until a filter publishes results,
         * removing here also removes the feed from feeds.
         */
        public void removeFeed(Feed feed) {
            visibleFeeds.remove(feed);
            notifyDataSetChanged();
        }

        /**
         * Routed through removeFeed so ArrayAdapter's own remove acts on visibleFeeds as well.
         */
        @Override
        public void remove(Object object) {
            removeFeed((Feed) object);
        }

        @Override
        public int getCount() {
            return visibleFeeds.size();
        }

        @Override
        public Object getItem(int position) {
            return getFeedAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id is not stable once rows are removed or filtered.
            return position;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Feed> filtered = new ArrayList<>();

                    // Only when allFeeds is null is a copy of the visible rows taken as the source
                    // to filter.
                    if (allFeeds == null) {
                        allFeeds = new ArrayList<>(visibleFeeds); // saves the original data in allFeeds
                    }

                    // An empty or null constraint returns the full source list, which undoes any
                    // earlier filtering.
                    if (constraint == null || constraint.length() == 0) {
                        // set the Original result to return
                        results.count = allFeeds.size();
                        results.values = allFeeds;
                    } else {
                        // Matching ignores case and only looks at the start of the title. For
                        // "ne", "News Daily" matches but "Daily News" does not. Matches are new
                        // Feed copies, not the stored objects.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < allFeeds.size(); i++) {
                            String title = allFeeds.get(i).title;
                            if (title.toLowerCase().startsWith(constraint.toString()))  {
                                filtered.add(new Feed(allFeeds.get(i).title, allFeeds.get(i).url));
                            }
                        }
                        // set the Filtered result to return
                        results.count = filtered.size();
                        results.values = filtered;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // From here on visibleFeeds is a different list from the activity's feeds
                    // until an empty constraint restores allFeeds.
                    visibleFeeds = (ArrayList<Feed>) results.values;
                    notifyDataSetChanged();
                }
            };
        }


        @Override
        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
            // Recycled row views are reused; only a missing one is inflated.
            if (convertView == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(layoutRes, null);
            }

            // Text, styling and bold face are set on each bind, since a recycled view may carry
            // any earlier row's state.
            TextView feed = (TextView)convertView.findViewById(R.id.text1);
            feed.setText(getFeedAt(position).title);
            feed.setMaxLines(2);
            feed.setEllipsize(TextUtils.TruncateAt.END);
            feed.setTextAppearance(context, R.style.TextAppearance_AppCompat_Large);
            feed.setTypeface(null, Typeface.BOLD);


            // The second line shows the URL, ellipsized after two lines.
            TextView url = (TextView)convertView.findViewById(R.id.text2);
            url.setMaxLines(2);
            url.setEllipsize(TextUtils.TruncateAt.END);
            url.setText(getFeedAt(position).url);
            url.setTextAppearance(context, R.style.TextAppearance_AppCompat_Small);

            return convertView;
        }
    }


    /**
     * Any dialog still showing is dismissed first, so only one is ever tracked. The dialog is
     * indeterminate and cannot be cancelled by the user, so it stays until hideProgress runs.
     * Failures to show are printed and ignored.
     */
    private void showProgress() {
        hideProgress();
        try {
            progressDialog = ProgressDialog.show(this, null,
                    getString(R.string.loading), true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses and forgets the tracked dialog; calling it with none showing does nothing.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called by FeedEditDialog. A non-null feed starts a fetch of the new URL, which reports
     * through onFeedEdited together with the old URL and new name; a null feed shows the network
     * message instead.
     */
    @Override
    public void onFeedEditRequested(Feed feed, String feedName, final String feedUrl) {
        if (feed != null) {
            showProgress();
            feedFetcher.fetchForEdit(feedUrl, feed.url, feedName);
            // The list is reloaded now from what is already stored; onFeedEdited reloads it again
            // once the fetch finishes.
            loadFeeds();
        } else {
            showNetworkError();
        }
    }


    @Override
    public void onFeedUrlEntered(String feedName, String feedUrl) {
        SharedPreferences feedList = getSharedPreferences("rss_feeds", Context.MODE_PRIVATE);
        Map<String, ?> feedMap = feedList.getAll();
        boolean alreadyAdded = false;
        for (String url : feedMap.keySet()) {
            if (url.equalsIgnoreCase(feedUrl)) {
                alreadyAdded = true;
            }
        }

        if (alreadyAdded) {
            Toast.makeText(this, R.string.feed_already_added, Toast.LENGTH_SHORT).show();
        } else {
            // The new entry is written with the URL as key and the name as value, committed
            // synchronously.
            Map<String, String> mapSave = new HashMap<>();
            mapSave.put(feedUrl, feedName);

            SharedPreferences.Editor editor = feedList.edit();

            for (String key : mapSave.keySet()) {
                editor.putString(key, mapSave.get(key));
            }

            editor.commit();
        }


        // Reloads whether or not anything was written, so the list always matches storage.
        loadFeeds();
        updateEmptyView();
    }


    /**
     * Result of the fetch started from the add dialog. The first item's channel must be present
     * for the URL to count as a valid feed.
     */
    @Override
    public void onFeedFetched(ArrayList<RssItem> list, String url) {
        hideProgress();
        if (list != null && list.size() > 0 && list.get(0).channel != null) {
            // The checked URL is stored on the channel before the confirmation dialog receives it.
            list.get(0).channel.url = url;
            FeedUrlDialog feedUrlDialog = FeedUrlDialog.newInstance(list.get(0).channel);
            feedUrlDialog.show(getSupportFragmentManager(), "input_rss_dialog");
        } else {
            // A failed or empty fetch reopens the add dialog with the URL filled in and marked
            // invalid.
            showAddFeedDialog(url);
        }
    }


    /**
     * Result of the fetch started by onFeedEditRequested; a usable first channel means the new URL
     * is accepted.
     */
    @Override
    public void onFeedEdited(ArrayList<RssItem> list, String oldUrl, String newUrl, String name) {
        hideProgress();
        // A valid non-empty list returned - the new url is valid, save it
        if (list != null && list.size() > 0 && list.get(0).channel != null) {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("rss_feeds", Context.MODE_PRIVATE);
            // The old key is removed before the new one is written, so when the URL is unchanged
            // the entry ends up with the new name instead of being deleted.
            preferences.edit().remove(oldUrl).commit();
            preferences.edit().putString(newUrl, name).commit();
        } else {
            Toast.makeText(this, getString(R.string.rss_url_not_valid), Toast.LENGTH_SHORT).show();
        }
        loadFeeds();
    }


    /**
     * Builds the add-feed dialog in code. A non-null url is shown selected with the invalid-URL
     * error, for retrying after a failed fetch.
     */
    private void showAddFeedDialog(String url) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout containerLayout = new LinearLayout(this);

        int horizontalPadding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        int verticalPadding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        containerLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.setLayoutParams(containerLayoutParams);

        TextInputLayout inputTextLayout = new TextInputLayout(this);
        inputTextLayout.setLayoutParams(layoutParams);
        inputTextLayout.setHint(getString(R.string.input_rss_feed_url_hint));

        final TextInputEditText inputEditText = new TextInputEditText(this);
        inputEditText.setLayoutParams(layoutParams);


        inputTextLayout.addView(inputEditText);
        if (url != null) {
            inputEditText.setError(getString(R.string.rss_url_not_valid));
            inputEditText.setText(url);
            inputEditText.selectAll();
        }
        containerLayout.addView(inputTextLayout);

        dialogBuilder.setView(containerLayout);
        // The buttons get null listeners here and real ones after show(); a listener set on the
        // button view replaces the default handling, so an invalid entry keeps the dialog open.
        dialogBuilder.setTitle(getString(R.string.input_rss_dialog_title))
                .setPositiveButton(getString(R.string.ok), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .setNeutralButton(getString(R.string.paste), null);


        final android.support.v7.app.AlertDialog dialog = dialogBuilder.create();

        // getButton only returns the buttons once the dialog has been shown, so this call must
        // come first.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text must match Android's web URL pattern before a fetch starts; the result
                // arrives in onFeedFetched.
                if (Patterns.WEB_URL.matcher(inputEditText.getText().toString()).matches()) {
                    showProgress();
                    feedFetcher.fetch(inputEditText.getText().toString());
                    dialog.dismiss();
                } else {
                    inputEditText.setError(getString(R.string.rss_url_not_valid));
                    inputEditText.selectAll();
                }
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clipboard text is appended at the end of the field only when it is non-blank;
                // otherwise the field shows a nothing-to-paste error.
                if (ClipboardHelper.getClipboardText(RssMainActivity.this) != null && ClipboardHelper.getClipboardText(RssMainActivity.this).trim().length() != 0) {
                    inputEditText.append(ClipboardHelper.getClipboardText(RssMainActivity.this));
                } else {
                    inputEditText.setError(getString(R.string.no_text_to_paste_msg));
                }
            }
        });
    }


    /**
     * Shows a long snackbar anchored to the add button, whose action opens the Wi-Fi settings
     * screen.
     */
    private void showNetworkError() {

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // The settings screen is started only if some activity can handle the intent, so
                // devices without one simply do nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        };

        Snackbar.make(addFeedButton, R.string.connection_required, Snackbar.LENGTH_LONG).setAction(R.string.network_settings, listener).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, goes up to the parent activity.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns no loader; these loader callbacks, like the two below, have no work to do here.
     */
    @Override
    public Loader<ArrayList<RssItem>> onCreateLoader(int id, Bundle bundle) {
        return null;
    }


    @Override
    public void onLoadFinished(Loader cLoader, Object text) {
    }


    @Override
    public void onLoaderReset(Loader loader) {
    }


}
