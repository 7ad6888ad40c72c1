/*
 * Reuses CategoryDialogFragment's dialog for sort choices. The inherited with() builds the
 * arguments, and the overridden hooks supply the sort title and the eleven sort names. The chosen
 * index goes to setSortOrder instead of setCategory.
 */
package pr.lanrivio.torrentsearch2.dialogs;

import com.lanrivio.torrentsearch2.R;

import pr.lanrivio.torrentsearch2.listeners.SearchResultListener;

/** Choice among sort positions, as CategoryDialogFragment does for categories. */
public class SortDialogFragment extends CategoryDialogFragment {

    /** Names of the sort positions 0..10. */
    private static final int[] NAMES = {R.string.sort_criteria_best, R.string.sort_criteria_seeders,
            R.string.sort_criteria_peers, R.string.sort_criteria_speed, R.string.sort_criteria_latest,
            R.string.sort_criteria_oldest, R.string.sort_criteria_sizeA, R.string.sort_criteria_sizeD,
            R.string.sort_criteria_rating, R.string.leechers, R.string.name};

    /**
     * The sort values passed here must be positions 0..10, since names() returns this class's
     * NAMES.
     */
    public static SortDialogFragment newInstance(int[] sortValues, int selectedIndex, boolean dismissOnChoice) {
        return with(new SortDialogFragment(), sortValues, selectedIndex, dismissOnChoice);
    }

    @Override
    int title() {
        return R.string.sort_by;
    }

    @Override
    int[] names() {
        return NAMES;
    }

    @Override
    void choose(SearchResultListener listener, int index) {
        listener.setSortOrder(index);
    }
}
