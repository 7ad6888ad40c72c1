/*
 * Creates a ResultsFragment with no rows, so its onCreateView starts a search of its provider
 * straight away.
 */
package pr.lanrivio.torrentsearch2.fragments;

import android.support.v4.app.Fragment;

/** A provider's tab that searches the provider itself when it is created. */
public class SearchResultsFragment extends ResultsFragment {

    public static Fragment newInstance(int providerId, String query) {
        return with(new SearchResultsFragment(), null, providerId, query);
    }
}
