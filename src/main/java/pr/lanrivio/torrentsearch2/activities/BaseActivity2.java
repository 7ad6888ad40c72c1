package pr.lanrivio.torrentsearch2.activities;

import android.support.v7.app.AppCompatActivity;

/** Base of SearchResultsActivity2. */
public abstract class BaseActivity2 extends AppCompatActivity {
}
