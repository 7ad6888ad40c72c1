/*
 * Both callbacks receive a position in the offered values, not the value itself.
 */
package pr.lanrivio.torrentsearch2.listeners;

/** Receives the choice of CategoryDialogFragment / SortDialogFragment: an index into the values they were given. */
public interface SearchResultListener {
    void setSortOrder(int sortIndex);

    void setCategory(int categoryIndex);
}
