/*
 * Copies a SearchProvider into public fields for the screens. of() takes over the id, name, magnet
 * lookup URL and the offered categories and sorts, and sets valid. find and fromId both look the
 * provider up by id through ProviderRegistry.
 */
package pr.lanrivio.torrentsearch2.models;

import android.content.Context;

import com.lanrivio.torrentsearch2.logic.experimental.SearchProvider;

import pr.lanrivio.torrentsearch2.providers.ProviderRegistry;

/**
 * A provider of the backend's config answer (com SearchProvider), as the pr screens read it.
 * An unknown provider gives valid == false and no name.
 */
public class ProviderInfo {
    public int id;
    public String name;
    /** Magnet look-up address (the provider's magnetApiUrl); takes ?param=TITLE. */
    public String lookupUrl;
    public boolean valid;
    /** The category and sort positions the provider offers. */
    public int[] categoryIds = new int[0], sortIds = new int[0];

    public static ProviderInfo of(SearchProvider provider) {
        ProviderInfo info = new ProviderInfo();
        // A null provider gives an empty info: id 0, null name and lookup URL, empty offer arrays
        // and valid false.
        if (provider != null) {
            info.id = provider.id;
            info.name = provider.name;
            info.lookupUrl = provider.magnetApiUrl;
            // The arrays are assigned, not copied, so they are shared with the SearchProvider.
            info.categoryIds = provider.categoryIds;
            info.sortIds = provider.sortIds;
            info.valid = true;
        }
        return info;
    }

    /** The provider of a result (SearchResult.providerKey). */
    public static ProviderInfo find(int providerKey, Context context) {
        return ProviderRegistry.getInstance(context).getProvider(providerKey);
    }

    public static ProviderInfo fromId(int id, Context context) {
        return ProviderRegistry.getInstance(context).getProvider(id);
    }
}
