/*
 * Holds one serializable search row, and a helper that drops rows repeated within a list.
 */
package pr.lanrivio.torrentsearch2.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * One row of the JSON search API. magnetLink is empty for providers whose magnet is looked up
 * (ProviderInfo.lookupUrl); hash is the info hash, providerKey the provider id.
 */
public class SearchResult implements Serializable {
    public String title, size, genre, date, magnetLink, hash;
    public int seeds, leechs, providerKey;

    /** The rows in their order, each torrent (by info hash, else by title) once. */
    public static ArrayList<SearchResult> deduplicate(ArrayList<SearchResult> results) {
        ArrayList<SearchResult> unique = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (SearchResult result : results) {
            // The hash is uppercased so its case variants match, e.g. "ab12" and "AB12" count
            // once. Rows without a hash are keyed by title with a lowercase "t:" prefix, which an
            // uppercased hash cannot equal.
            String key = result.hash == null || result.hash.isEmpty() ? "t:" + result.title : result.hash.toUpperCase(Locale.ROOT);
            // HashSet.add returns false for a key already seen, so the first occurrence is kept
            // and the input order is preserved.
            if (seen.add(key)) {
                unique.add(result);
            }
        }
        return unique;
    }
}
