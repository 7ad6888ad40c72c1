/*
 * Lists saved searches from SearchHistoryDatabase and lets the user filter, open or delete them.
 * The activity's history list is the same object the adapter starts with as both items and
 * filteredItems, so removals on an unfiltered view change history directly, while a filter swaps
 * filteredItems for a list of copies. Tapping a row opens HistoryDialog for it. A long-press
 * starts a multi-select action mode whose checked positions are kept in the adapter's checkedItems
 * and deleted together. Each deletion goes to the database and then reloads history from it.
 */
package com.lanrivio.torrentsearch2.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.dialogs.HistoryDialog;
import com.lanrivio.torrentsearch2.suggestionsystem.SearchHistoryDatabase;
import com.lanrivio.torrentsearch2.suggestionsystem.SuggestionItem;
import com.lanrivio.torrentsearch2.utils.ThemeUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SearchHistoryActivity
		extends AppCompatActivity
		implements HistoryDialog.HistoryDialogListener {
	private SearchHistoryActivity.HistoryAdapter adapter;
	private SearchHistoryDatabase database;
	private ArrayList<SuggestionItem> history;
	private ListView historyList;
	private TextView hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		this.setContentView(R.layout.activity_search_history);
		this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
		this.historyList = (ListView) this.findViewById(R.id.listViewSearchHistory);
		this.hintView = (TextView) this.findViewById(R.id.tvSearchHistoryHint);
		this.database = new SearchHistoryDatabase(this);
		this.history = this.database.getHistory();
		// With no saved rows, the hint explains the empty list. When the search_history_enable
		// preference is false (it defaults to true), a second message follows a blank line.
		if (this.history.size() > 0) {
			this.hintView.setVisibility(View.GONE);
		} else {
			String hintText = this.getString(R.string.search_history_empty);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			if (!prefs.getBoolean("search_history_enable", true)) {
				hintText = hintText + "\n\n" + this.getString(R.string.search_history_not_enable_msg);
			}
			this.hintView.setText(hintText);
			this.hintView.setVisibility(View.VISIBLE);
		}
		this.adapter = new HistoryAdapter(this, R.layout.simple_two_items_layout, this.history);
		this.historyList.setAdapter(this.adapter);
		this.historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes the adapter's filtered list, so the dialog gets the row as
				// shown, even while a filter is active.
				HistoryDialog.newInstance(SearchHistoryActivity.this.adapter.getItemAt(position)).show(SearchHistoryActivity.this.getSupportFragmentManager(), "history_dialog");
			}

		});
		this.historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Multiple choice is set up on the first long-press, and the listener is replaced
				// on every long-press.
				SearchHistoryActivity.this.historyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
				SearchHistoryActivity.this.historyList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

					@Override
					public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
						int count;
						boolean handled = false;
						if (menuItem.getItemId() == R.id.action_thrash_action_mode) {
							count = SearchHistoryActivity.this.adapter.checkedItems.size();
							// positions shift down by one for every item already removed
							int removed = 0;
							// SparseBooleanArray keeps its keys in ascending order, so each
							// removal shifts only later positions: with 2 and 5 checked, the
							// second lookup uses 5 - 1 = 4.
							for (int index = 0; index < count; ++index) {
								// False entries are skipped; onItemCheckedStateChanged deletes
								// deselected keys, so normally only true ones remain.
								if (!SearchHistoryActivity.this.adapter.checkedItems.valueAt(index)) continue;
								SuggestionItem suggestionItem = SearchHistoryActivity.this.adapter.getItemAt(SearchHistoryActivity.this.adapter.checkedItems.keyAt(index) - removed);
								// removeItem takes the row out of the displayed list at once;
								// removeHistoryItem then deletes it from the database and reloads
								// history.
								SearchHistoryActivity.this.adapter.removeItem(suggestionItem);
								SearchHistoryActivity.this.removeHistoryItem(suggestionItem.id);
								++removed;
							}
							SearchHistoryActivity.this.adapter.notifyDataSetChanged();
							// Finishing the mode triggers onDestroyActionMode, which clears
							// checkedItems.
							actionMode.finish();
							handled = true;
						}
						// Returns false for any other menu item, so that click is not consumed.
						return handled;
					}

					@Override
					public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
						actionMode.getMenuInflater().inflate(R.menu.menu_search_history_action_mode, menu);
						// The shared menu's Edit is for RSS feeds; only delete applies here.
						menu.removeItem(R.id.action_edit_action_mode);
						return true;
					}

					@Override
					public final void onDestroyActionMode(ActionMode actionMode) {
						SearchHistoryActivity.this.adapter.checkedItems.clear();
					}

					@Override
					public final void onItemCheckedStateChanged(ActionMode actionMode, int itemPosition, long itemId, boolean checked) {
						String string = SearchHistoryActivity.this.historyList.getCheckedItemCount() + " Selected";
						actionMode.setTitle(string);
						HistoryAdapter historyAdapter = SearchHistoryActivity.this.adapter;
						// toggle the selection of the item
						boolean selected = !historyAdapter.checkedItems.get(itemPosition);
						// The stored state is flipped from its previous value, and a deselected
						// position is deleted rather than kept as false.
						if (selected) {
							historyAdapter.checkedItems.put(itemPosition, selected);
						} else {
							historyAdapter.checkedItems.delete(itemPosition);
						}
						historyAdapter.notifyDataSetChanged();
					}

					@Override
					public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
						// Returning false tells the framework the menu was not changed.
						return false;
					}

				});
				// In CHOICE_MODE_MULTIPLE_MODAL, checking the pressed row starts the action mode
				// with that row selected; returning true keeps the long-press from also firing a
				// click.
				SearchHistoryActivity.this.historyList.setItemChecked(position, true);
				return true;
			}

		});
	}

	@Override
	public final void openSearch(String query) {
		// Builds a search intent for MainActivity carrying the text in the query extra.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("com.google.android.gms.actions.SEARCH_ACTION");
		intent.putExtra("query", query);
		// Activities above an existing MainActivity are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	@Override
	public final void removeHistoryItem(int id) {
		// Deletes the row by id, then rebuilds history in place so the adapter, which may share
		// that list, sees the reload.
		this.database.deleteById(id);
		this.history.clear();
		this.history.addAll(this.database.getHistory());
		// A filtered list holds copies, so the deleted row is taken out of it as well.
		for (SuggestionItem shown : new ArrayList<SuggestionItem>(this.adapter.filteredItems)) {
			if (shown.id == id) this.adapter.removeItem(shown);
		}
		this.adapter.notifyDataSetChanged();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.menu_search_history, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// The search box filters the adapter on every keystroke and again on submit, both through
		// the same prefix filter.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public final boolean onQueryTextSubmit(String query) {
				SearchHistoryActivity.this.adapter.getFilter().filter(query);
				return true;
			}

			@Override
			public final boolean onQueryTextChange(String query) {
				SearchHistoryActivity.this.adapter.getFilter().filter(query);
				return true;
			}

		});
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) 
	{
		// Up in the action bar closes the activity.
		if (menuItem.getItemId() == android.R.id.home) {
			this.finish();
		} else if (menuItem.getItemId() == R.id.action_delete_all_history) {
			// Clearing all history asks for confirmation first; No just dismisses the dialog.
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, ThemeUtils.getDialogTheme(this));
			builder.setTitle(R.string.clear_history);
			builder.setMessage(this.getString(R.string.are_you_sure_to_delete_search_history));
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialogInterface, int which) {
					SearchHistoryDatabase db = SearchHistoryActivity.this.database;
					try {
						// Deletes every row of the table; a failure is printed, and the list is
						// still reloaded from the database.
						db.getWritableDatabase().delete(db.tableName, null, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SearchHistoryActivity.this.history.clear();
					SearchHistoryActivity.this.history.addAll(SearchHistoryActivity.this.database.getHistory());
					// A filtered copy would keep the cleared rows, so the full list is shown again.
					SearchHistoryActivity.this.adapter.filteredItems = SearchHistoryActivity.this.history;
					SearchHistoryActivity.this.adapter.notifyDataSetChanged();
					Toast.makeText(SearchHistoryActivity.this.getApplicationContext(), R.string.search_history_cleared, Toast.LENGTH_SHORT).show();
				}
			});
			builder.setNegativeButton(android.R.string.no, null);
			builder.show();
		}
		// Every item, handled here or not, is also passed to the base class.
		return super.onOptionsItemSelected(menuItem);
	}
	/**
	 * Adapter whose visible rows come from filteredItems rather than the list given to
	 * ArrayAdapter. getCount, getItem and getView read it, removeItem and remove change it, and
	 * the filter replaces it.
	 */
	public final class HistoryAdapter
	extends ArrayAdapter
	implements Filterable {
		Context context;
		private ArrayList<SuggestionItem> filteredItems;
		private ArrayList<SuggestionItem> items;
		int itemLayout;
		/**
		 * Positions in the displayed list selected during the action mode; only true values are
		 * stored.
		 */
		SparseBooleanArray checkedItems;

		public HistoryAdapter(Context context, int resource, ArrayList<SuggestionItem> items) {
			super(context, R.layout.simple_two_items_layout, items);
			this.context = context;
			this.items = items;
			this.filteredItems = items;
			this.itemLayout = R.layout.simple_two_items_layout;
			this.checkedItems = new SparseBooleanArray();
		}

		public final SuggestionItem getItemAt(int position) {
			return this.filteredItems.get(position);
		}

		/**
		 * Removes by equals from the shown list; when no filter is active, that list is the
		 * activity's history.
		 */
		public final void removeItem(SuggestionItem suggestionItem) {
			this.filteredItems.remove(suggestionItem);
			this.notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return this.filteredItems.size();
		}

		@Override
		public final Filter getFilter() {
			return new Filter(){

				// Runs off the UI thread; publishResults, on the UI thread, then installs the
				// result as filteredItems.
				@Override
				protected final Filter.FilterResults performFiltering(CharSequence charSequence) {
					Filter.FilterResults filterResults = new Filter.FilterResults();
					ArrayList<SuggestionItem> arrayList = new ArrayList<SuggestionItem>();
					if (items == null) {
						items = new ArrayList<SuggestionItem>(filteredItems);
					}
					// A non-empty query keeps items whose text starts with it, ignoring case, and
					// returns new SuggestionItem copies; "ub" matches "Ubuntu iso". An empty or
					// null query returns items itself, so the shown list is again the shared
					// history.
					if (charSequence != null && charSequence.length() != 0) {
						String string = charSequence.toString().toLowerCase();
						for (int i = 0; i < items.size(); ++i) {
							if (!items.get(i).text.toLowerCase().startsWith(string)) continue;
							SuggestionItem suggestionItem = new SuggestionItem(items.get(i).id, items.get(i).timestamp, items.get(i).text);
							arrayList.add(suggestionItem);
						}
						filterResults.count = arrayList.size();
						filterResults.values = arrayList;
					} else {
						filterResults.count = items.size();
						filterResults.values = items;
					}
					return filterResults;
				}

				@Override
				protected final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
					filteredItems = (ArrayList<SuggestionItem>)filterResults.values;
					HistoryAdapter.this.notifyDataSetChanged();
				}

			};
		}

		@Override
		public final Object getItem(int position) {
			return this.getItemAt(position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are positions, so they change when rows are removed or a filter is applied.
			return position;
		}

		@Override
		public final View getView(int position, View view, ViewGroup viewGroup) {
			// Reuses a recycled row when one is given; a new row is inflated with no parent.
			View row = view;
			if (row == null) {
				LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = layoutInflater.inflate(this.itemLayout, null);
			}
			TextView textView = (TextView)row.findViewById(R.id.text1);
			textView.setText(this.getItemAt(position).text);
			textView.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
			TextView textView2 = (TextView)row.findViewById(R.id.text2);
			Calendar calendar = Calendar.getInstance();
			// The timestamp is read as epoch milliseconds and shown in the default locale's date
			// and time format.
			calendar.setTimeInMillis(this.filteredItems.get(position).timestamp);
			textView2.setText(DateFormat.getDateTimeInstance().format(calendar.getTime()));
			textView2.setTextAppearance(this.context, android.R.style.TextAppearance_Small);
			return row;
		}

		@Override
	    public final void remove(Object o) {
	    	this.removeItem((SuggestionItem)o);
	    }

	}

}
