package pr.lanrivio.torrentsearch2.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrivio.torrentsearch2.R;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.history.SearchHistory;
import pr.lanrivio.torrentsearch2.models.ProviderInfo;
import pr.lanrivio.torrentsearch2.fragments.ProviderSearchFragment;
import pr.lanrivio.torrentsearch2.fragments.SearchResultsFragment;
import pr.lanrivio.torrentsearch2.providers.ProviderRegistry;
import pr.lanrivio.torrentsearch2.utils.ProviderPrefs;
import pr.lanrivio.torrentsearch2.utils.ThemeHelper;

/**
 * Shows search results as one tab per provider. Tabs appear in the order providers report back
 * through onProviderLoaded, not in the order of providerIds.
 */
public class SearchResultsActivity2 extends BaseActivity
      implements ProviderSearchFragment.ProviderLoadListener {
   private int[] providerIds;
   private ViewPager viewPager;

   private ProvidersPagerAdapter pagerAdapter;

   private String query;
   private ViewGroup loadingLayout;
   public TabLayout tabLayout;
   /**
    * Holds each provider id at most once, in load order, and is the adapter's only data. It stays
    * null until the first-run branch or the restore branch sets it.
    */
   private ArrayList<Integer> loadedProviders;
   /**
    * Counts every onProviderLoaded call, including null ids and duplicates. It is compared with
    * providerIds.length to tell when the search is complete.
    */
   private int loadedCount;
   private ProviderRegistry providerRepository;
   boolean noResultsShowing;
   public Toast toast;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Theme indexes from 6 on are dark
      int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme_preference2", 0);
      // Theme indexes 0–5 use the light style and 6 and up use the dark one. For example, 7 is
      // dark. The theme must be set before setContentView inflates the layout.
      if (theme < 6) {
         setTheme(R.style.AppTheme1_NoActionBar);
      } else {
         setTheme(R.style.AppTheme1_Dark_NoActionBar);
      }
      ThemeHelper.applyTheme(this);
      setContentView(R.layout.activity_search_results);

      providerRepository = ProviderRegistry.getInstance(getApplicationContext());

      // Tint progress bar
      ((ProgressBar) findViewById(R.id.progressBar)).getIndeterminateDrawable().setColorFilter(
            pr.lanrivio.torrentsearch2.utils.ThemeHelper.getThemeColor(SearchResultsActivity2.this),
            PorterDuff.Mode.SRC_IN);

      // Color background based on theme color
      findViewById(R.id.toolbar).setBackgroundColor(ThemeHelper.getThemeColor(this));
      ((Toolbar) findViewById(R.id.toolbar)).setBackgroundColor(
            ThemeHelper.getThemeColor(this));

      // Set list of providers to search
      if (getIntent().hasExtra("concurrent")) {
         // Concurrent search: use the registry's concurrent provider list
         providerIds = providerRepository.getConcurrentProviderIds();
      }
      else {
         // Otherwise use the provider list stored in preferences
         providerIds = ProviderPrefs.getProviderIds(getApplicationContext());
      }

      // Use the toolbar as action bar
      Toolbar toolbar = findViewById(R.id.toolbar);
      getDelegate().setSupportActionBar(toolbar);
      getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

      // Loading indicator layout
      loadingLayout = findViewById(R.id.loadingLayout);

      // Set up viewpager with tabs
      viewPager = findViewById(R.id.view_pager);
      // Keeps one page on each side of the current tab alive, so neighbouring result fragments are
      // not rebuilt on every swipe.
      viewPager.setOffscreenPageLimit(1);
      tabLayout = findViewById(R.id.tab_layout);
      tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
      tabLayout.setBackgroundColor(ThemeHelper.getThemeColor(this));
      tabLayout.setTabTextColors(Color.parseColor("#e0e0e0"), Color.WHITE);

      // Only show tabs if there is more than one provider
      if (providerIds.length == 1) {
         // With exactly one provider the tab strip is hidden and the toolbar title alone
         // identifies the search.
         tabLayout.setVisibility(View.GONE);
      }
      else {
         tabLayout.setVisibility(View.VISIBLE);
         getDelegate().getSupportActionBar().setElevation(0.0F);
      }

      // Set query as title of this activity
      query = getIntent().getStringExtra("q");
      getDelegate().getSupportActionBar().setTitle(query);


      // getCount returns 0 while loadedProviders is null, so the pager can be attached before the
      // list exists.
      pagerAdapter = new ProvidersPagerAdapter(getSupportFragmentManager());
      viewPager.setAdapter(pagerAdapter);
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override public final void onPageScrollStateChanged(int state) {
         }

         @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         // Cancels a toast that is still on screen when the pager moves. Exceptions are only
         // printed, so paging continues.
         @Override public final void onPageSelected(int position) {
            try {
               if (toast != null && toast.getView().isShown()) {
                  toast.cancel();
               }
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
      });

      tabLayout.setupWithViewPager(viewPager);

      if (savedInstanceState == null) {
         // If activity was created for the first time (not recreated),

         // Check if fragment already exists (for example it shouldn't be recreated after orientation change)
         FragmentManager fm = getSupportFragmentManager();
         ProviderSearchFragment providerSearchFragment =
               (ProviderSearchFragment) fm.findFragmentByTag("abv");
         // A fragment already registered under "abv" is reused, so the search is not started a
         // second time.
         if (providerSearchFragment == null) {
            // If it doesn't exist, show provider load indicator and create new fragment
            loadingLayout.setVisibility(View.VISIBLE);
            // The list must exist before the fragment is added, because its callbacks append to
            // it.
            loadedProviders = new ArrayList<>();
            providerSearchFragment = ProviderSearchFragment.newInstance(query, providerIds);
            fm.beginTransaction().add(providerSearchFragment, "abv").commit();
         }
      }
      else {
         // If used for state restore (screen rotation)

         loadedCount = savedInstanceState.getInt("total_providers_loaded_count", 0);
         // These keys must match the ones written in onSaveInstanceState. The tabs are rebuilt
         // from the restored list and not by searching again.
         loadedProviders = (ArrayList<Integer>) savedInstanceState.getSerializable("providers_loaded");
         noResultsShowing = savedInstanceState.getBoolean("no_results_showing", false);
         // Rebuilds the pages from the restored list.
         pagerAdapter.notifyDataSetChanged(); // Refresh pages with the restored providers

         if (noResultsShowing) {
            showNoResults();
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      final int id = item.getItemId();
      if (id == android.R.id.home) {
         NavUtils.navigateUpFromSameTask(this);
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Called when this activity becomes visible. Sets toolbar color depending on theme.
    */
   @Override protected void onResume() {
      super.onResume();
      getDelegate().getSupportActionBar().setBackgroundDrawable(
            new ColorDrawable(ThemeHelper.getThemeColor(this)));
   }

   /**
    * Saves the loaded providers and whether the no results screen is showing.
    * @param savedInstanceState bundle to store state
    */
   @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
      // putSerializable boxes the boolean and the int, and they are read back with getBoolean and
      // getInt under the same keys.
      savedInstanceState.putSerializable("no_results_showing", noResultsShowing);
      savedInstanceState.putSerializable("providers_loaded", loadedProviders);
      savedInstanceState.putSerializable("total_providers_loaded_count", loadedCount);
      // Cancel toasts if present
      try {
         // Any exception from cancelling is swallowed, so super.onSaveInstanceState always runs.
         toast.cancel();
      }
      catch (Exception e) {
      }
      super.onSaveInstanceState(savedInstanceState);
   }

   /**
    * Shows the empty-result message and a button that repeats the query as a concurrent search. It
    * also sets noResultsShowing so a restore shows this screen again.
    */
   private void showNoResults() {
      findViewById(R.id.noResultsLayout).setVisibility(View.VISIBLE);
      TextView tvNoResults = (TextView) findViewById(R.id.tvNoResults);
      tvNoResults.setText(getString(R.string.no_results_for) + " " + query.toString());

      // Tint button
      Button button = findViewById(R.id.btnTryConcurrent);
      button.setVisibility(View.VISIBLE);
      ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(
            ThemeHelper.getThemeColor(this)));

      findViewById(R.id.btnTryConcurrent).setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            // The query goes into history, then a new instance of this activity is started with
            // "concurrent" set. onCreate checks only that the extra is present. This instance
            // finishes so the back stack holds one results screen.
            SearchHistory.add(query);
            // Start a new activity displaying a concurrent search
            Intent intent = new Intent(SearchResultsActivity2.this, SearchResultsActivity2.class);
            intent.putExtra("q", query);
            intent.putExtra("concurrent", true);
            startActivity(intent);
            finish();
         }
      });

      // Set flag so that the no results screen appears after screen rotation
      noResultsShowing = true;
   }

   /**
    * Callback function called by fragment when a provider has been loaded.
    * @param providerId ID of the provider
    */
   @Override
   public final void onProviderLoaded(Integer providerId) {
      // The count goes up before the null check, so a provider with nothing to show still counts
      // toward completion.
      loadedCount += 1;

      // Add provider to loaded list
      if (providerId != null) {
         // Check if there's already a loaded provider with this id
         boolean contains = false;
         // This is a linear scan, which is enough for a handful of providers. A repeated id is
         // counted but adds no second tab.
         for (int i = 0; i < loadedProviders.size(); i++) {
            if (providerId.intValue() == loadedProviders.get(i).intValue()) {
               contains = true;
            }
         }

         if (!contains) {
            loadedProviders.add(providerId);
            // The first real result hides the spinner at once instead of waiting for every
            // provider.
            loadingLayout.setVisibility(View.INVISIBLE);
            pagerAdapter.notifyDataSetChanged();
         }
      }

      // For example, with 3 providers where one reports null, the third call makes loadedCount 3
      // with 2 tabs, so the no-results layout is hidden.
      if (loadedCount == providerIds.length) {
         // All providers in the selected list have been loaded

         if (loadedProviders.size() == 0) {
            // Show no results layout
            loadingLayout.setVisibility(View.INVISIBLE);
            showNoResults();
         }
         else {
            // Don't show no results indicator
            findViewById(R.id.noResultsLayout).setVisibility(View.GONE);
            noResultsShowing = false;
         }
      }
   }

   /**
    * Pages are backed by loadedProviders. Position n is the nth provider that loaded.
    */
   public final class ProvidersPagerAdapter extends FragmentPagerAdapter {

      public ProvidersPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override public final Fragment getItem(int position) {
         // Builds a fresh results fragment for the provider at this position together with the
         // current query.
         return SearchResultsFragment.newInstance(loadedProviders.get(position), query);
      }

      @Override public final int getCount() {
         return loadedProviders == null ? 0 : loadedProviders.size();
      }

      @Override public final CharSequence getPageTitle(int position) {
         ProviderInfo provider =
               providerRepository.getProvider(loadedProviders.get(position));
         // The tab title is the provider's name looked up in the registry by id.
         return provider.name;
      }
   }
}
