/*
 * Shows a splash screen, with its theme taken from the stored theme index and a logo and spinner
 * built in code, then either runs an update check or goes on directly. The UpdateChecker callbacks
 * drive what happens next. migratePreferences converts older provider settings once, marks that
 * with the "v372" key, and calls proceedToMain. proceedToMain needs that marker: without it an
 * error dialog is shown, and dismissing it calls proceedToMain again. With the marker, it may
 * force the default provider once, then either shows a config-driven blocking dialog or starts
 * MainActivity and finishes.
 */
package pr.lanrivio.torrentsearch2.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.activities.MainActivity;

import org.json.JSONObject;

import pr.lanrivio.torrentsearch2.dialogs.BlockingDialogFragment;
import pr.lanrivio.torrentsearch2.dialogs.ErrorDialogFragment;
import pr.lanrivio.torrentsearch2.models.ProviderInfo;
import pr.lanrivio.torrentsearch2.providers.ProviderRegistry;
import pr.lanrivio.torrentsearch2.utils.AppConfig;
import pr.lanrivio.torrentsearch2.utils.ProviderPrefs;
import pr.lanrivio.torrentsearch2.utils.ThemeHelper;
import pr.lanrivio.torrentsearch2.utils.UpdateChecker;

public class SplashActivity extends AppCompatActivity
      implements BlockingDialogFragment.BlockingDialogListener, ErrorDialogFragment.ErrorDialogListener,
      UpdateChecker.UpdateListener {

   /**
    * Created in onCreate before any check runs, and reused by onUpdateCheckNeeded to repeat the
    * check.
    */
   private UpdateChecker updateChecker;
   /**
    * Holds the latest dialog shown under its tag; the fragment manager lookup finds an existing
    * one so it can be dismissed before a new one is shown.
    */
   ErrorDialogFragment errorDialog;
   BlockingDialogFragment blockingDialog;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Store the default theme colors once
      if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("temazzo", false)) {
         // Index 0 selects the first entry of both the light and the dark theme color arrays.
         int firstTheme = 0;
         ThemeHelper.saveThemeColors(0,
               getResources().getIntArray(R.array.theme_colors)[firstTheme],
               getResources().getIntArray(R.array.theme_colors_dark)[firstTheme], this);

         // Set only after the colors are saved, so the defaults are written once and never
         // overwrite later choices.
         PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("temazzo", true).apply();
      }

      // Set theme
      int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme_preference2", 0);
      // Indexes 0–5 and 6–11 share splash styles in pairs, so 2 and 8 both give SplashTheme3; the
      // default branch also covers any stored value outside 0–11.
      switch (theme) {
         case 0:
         case 6:
         default:
            setTheme(R.style.SplashTheme1);
            break;
         case 1:
         case 7:
            setTheme(R.style.SplashTheme2);
            break;
         case 2:
         case 8:
            setTheme(R.style.SplashTheme3);
            break;
         case 3:
         case 9:
            setTheme(R.style.SplashTheme4);
            break;
         case 4:
         case 10:
            setTheme(R.style.SplashTheme5);
            break;
         case 5:
         case 11:
            setTheme(R.style.SplashTheme6);
            break;
      }
      // The theme has to be set here, before setContentView further down, for the views to use it.
      ThemeHelper.applyTheme(this);

      // Set status bar color
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         Window window = getWindow();
         // setStatusBarColor only works with the translucent flag cleared and the
         // system-bar-background flag set, and exists from API 21 on, hence the version check.
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         window.addFlags(
               WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(ThemeHelper.getThemeColor(this));
      }

      // Create and set up content view
      FrameLayout layout = new FrameLayout(this);

      ImageView img = new ImageView(this);
      img.setImageResource(R.drawable.icona_bianca_trasp_background_long_shadow);

      // 300 by 300 is in raw pixels, so the logo's visible size depends on screen density.
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 300);
      lp.gravity = Gravity.CENTER;
      img.setLayoutParams(lp);
      layout.addView(img);

      // Add spinner
      ProgressBar spinner = new ProgressBar(this);
      // SRC_IN keeps the spinner's shape but paints it entirely white.
      spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
      FrameLayout.LayoutParams spinnerParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      spinnerParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
      spinner.setLayoutParams(spinnerParams);
      layout.addView(spinner);

      setContentView(layout);

      // Check for updates if the interval has passed
      updateChecker = new UpdateChecker(this);
      // 60000 ms is one minute: if more than a minute has passed since the last recorded check, a
      // new check always runs.
      if (System.currentTimeMillis() - AppConfig.getLastUpdateCheck(this)
            > 60000) {
         updateChecker.check(this);
      }
      else {
         // Checked recently: check again only if the config is enabled
         boolean enableApp = false;
         // A missing or unparsable config, or a missing "enable" key, leaves enableApp false and
         // leads straight to proceedToMain.
         try {
            JSONObject config = new JSONObject(AppConfig.getConfig(this));
            enableApp = config.getBoolean("enable");
         }
         catch (Exception e) {
         }

         if (enableApp) {
            updateChecker.check(this);
         }
         else {
            proceedToMain();
         }
      }
   }

   /**
    * Returns true once the config is enabled and the dialog is not yet accepted, so the caller
    * leaves the activity open for onBlockingDismissed; false tells proceedToMain to start
    * MainActivity itself. The activity argument is only used to read preferences.
    */
   private boolean showBlockingDialog(AppCompatActivity activity) {
      try {
         // Get config JSON
         JSONObject config =
               new JSONObject(AppConfig.getConfig(getApplicationContext()));

         // If it's disabled, bail
         if (!config.getBoolean("enable")) {
            return false;
         }

         // If the dialog is accepted, no need to show it
         if (PreferenceManager.getDefaultSharedPreferences(activity)
               .getBoolean("blocking_dialog_accepted", false)) {
            return false;
         }

         // A dialog with this tag can already exist, for example after the activity is recreated,
         // so it is dismissed first to avoid stacking two.
         blockingDialog =
               (BlockingDialogFragment) getSupportFragmentManager().findFragmentByTag("blocking_fragment");

         // Prevent multiple dialogs
         if (blockingDialog != null) {
            try {
               blockingDialog.dismiss(false);
            }
            catch (Exception e) {
            }
         }

         try {
            blockingDialog =
                  BlockingDialogFragment.newInstance(config.getString("title"), config.getString("descr"));
            blockingDialog.show(getSupportFragmentManager(), "blocking_fragment");
         }
         catch (Exception e) {
            e.printStackTrace();
         }

         return true;
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Migrates old preferences, marks them so that they are only migrated once, then proceeds to show main.
    */
   @Override
   public final void migratePreferences() {
      // The "v372" key marks migration as done; if it is present, nothing is converted.
      if (!PreferenceManager.getDefaultSharedPreferences(this).contains("v372")) {
         // Migrate old setting to new provider settings
         try {
            // The integer id setting is checked first; when both old settings exist, its value
            // wins and the string setting is simply deleted.
            if (PreferenceManager.getDefaultSharedPreferences(this)
                  .contains("selected_provider_id")) {
               // Provider stored with the oldest setting
               ProviderPrefs.saveProviderId(this, PreferenceManager.getDefaultSharedPreferences(this)
                     .getInt("selected_provider_id", 0));

               // commit writes synchronously, so the later contains checks see the removal.
               PreferenceManager.getDefaultSharedPreferences(this).edit()
                     .remove("selected_provider_id")
                     .commit();

               // Also remove the torrent_search_provider2 setting
               if (PreferenceManager.getDefaultSharedPreferences(this)
                     .contains("torrent_search_provider2")) {
                  PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .remove("torrent_search_provider2")
                        .commit();
               }
            }
            else if (PreferenceManager.getDefaultSharedPreferences(this)
                  .contains("torrent_search_provider2")) {
               // Get old preference torrent_search_provider2
               String oldProviderPackageName =
                     PreferenceManager.getDefaultSharedPreferences(this)
                           .getString("torrent_search_provider2", null);

               // The old setting holds a provider package name, which is resolved through the
               // registry; a null or invalid entry falls back to the configured default provider
               // id.
               ProviderInfo providerInfo;

               // Check if it's valid. If it's invalid, use the default
               if (oldProviderPackageName != null &&
                     (providerInfo =
                           ProviderRegistry.getInstance(getApplicationContext()).getProvider(
                                 oldProviderPackageName)).valid) {
                  ProviderPrefs.saveProviderId(this, providerInfo.id);
               }
               else {
                  ProviderPrefs.saveProviderId(this, AppConfig.getDefaultProviderId(this));
               }

               // Remove old setting
               PreferenceManager.getDefaultSharedPreferences(this).edit()
                     .remove("torrent_search_provider2")
                     .commit();
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }

      // The marker is written even when the migration threw, so a failed migration is not retried
      // on the next launch.
      PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("v372", true).apply();
      proceedToMain();
   }

   /**
    * Proceeds to the main activity.
    */
   private void proceedToMain() {
      // Preferences already migrated
      if (PreferenceManager.getDefaultSharedPreferences(this).contains("v372")) {
         // If forced preferred providers are set and the proper procedure hasn't been done yet...
         if (PreferenceManager.getDefaultSharedPreferences(this)
               .getBoolean("force_preferred_providers", false)
               && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
               .getBoolean("force_done", false)) {
            // Force preferred providers
            ProviderPrefs.saveProviderId(this, AppConfig.getDefaultProviderId(this));
            // force_done makes the forced switch to the default provider happen once, even if
            // force_preferred_providers stays true.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                  .edit()
                  .putBoolean("force_done", true)
                  .apply();
         }
      }
      else {
         // Reached only when proceedToMain runs before migratePreferences has written "v372".
         errorDialog =
               (ErrorDialogFragment) getSupportFragmentManager().findFragmentByTag("error_initializ_app");

         // Prevent multiple dialogs
         if (errorDialog != null) {
            try {
               errorDialog.dismiss(false);
            }
            catch (Exception e) {
            }
         }

         try {
            errorDialog = new ErrorDialogFragment();
            // Its dismissal comes back through onErrorDismissed, which calls proceedToMain again.
            errorDialog.show(getSupportFragmentManager(), "error_initializ_app");
         }
         catch (Exception e) {
            e.printStackTrace();
         }
         return;
      }

      // Show blocking dialog if it should be shown
      if (!showBlockingDialog(this)) {
         // If no blocking dialog should be shown, launch the main activity,
         // automatically finish this activity
         startActivity(new Intent(this, MainActivity.class));
         // Finishing removes the splash from the back stack, so Back from main does not return
         // here.
         finish();
      }
   }

   /**
    * If the marker is still missing, this shows the error dialog again, so the loop lasts until
    * migration has run.
    */
   @Override public final void onErrorDismissed() {
      proceedToMain();
   }

   /**
    * When the dialog is not acknowledged, the app closes without ever opening the main activity.
    */
   @Override public final void onBlockingDismissed(boolean acknowledged) {
      if(acknowledged) {
         // Launch main activity if dialog was acknowledged
         startActivity(new Intent(this, MainActivity.class));
      }
      // Close this activity
      finish();
   }

   @Override public final void onUpdateCheckNeeded() {
      updateChecker.check(this);
   }

   /**
    * A failed update check closes the splash without starting the main activity.
    */
   @Override public final void onUpdateFailed() {
      try {
         finish();
      }
      catch(Exception e){
         e.printStackTrace();
      }
   }

   @Override protected void onStart() {
      super.onStart();
   }

   @Override protected void onStop() {
      super.onStop();
   }
}
