package pr.lanrivio.torrentsearch2.activities;

import android.support.v7.app.AppCompatActivity;

/** Base of the result screens SearchResultsActivity, SearchResultsActivity2 and ConcurrentSearchActivity. */
public abstract class BaseActivity extends AppCompatActivity {
}
