/*
 * Looks up search providers in the stored config answer and turns them into ProviderInfo values.
 * Every call goes back to SearchProvider, so the results follow whatever config was saved last.
 */
package pr.lanrivio.torrentsearch2.providers;

import android.content.Context;

import com.lanrivio.torrentsearch2.logic.experimental.SearchProvider;

import java.util.ArrayList;

import pr.lanrivio.torrentsearch2.models.ProviderInfo;

/**
 * The providers of the backend's config answer, as stored by ProviderSetupTask (ApiConfig.saveConfig,
 * read through com SearchProvider); read anew on each call. Nothing stored yet: no providers.
 */
public final class ProviderRegistry {

    private final Context context;

    private ProviderRegistry(Context context) {
        this.context = context;
    }

    /** Holds no state of its own, so a new one costs nothing. */
    public static ProviderRegistry getInstance(Context context) {
        // Keeps the application context rather than the one given, so a registry that outlives a
        // screen does not keep that screen alive.
        return new ProviderRegistry(context.getApplicationContext());
    }

    public ProviderInfo getProvider(int id) {
        return ProviderInfo.of(SearchProvider.forId(id, context));
    }

    /** By a legacy provider name (the old "torrent_search_provider2" value) or the provider's name. */
    public ProviderInfo getProvider(String legacyName) {
        return ProviderInfo.of(SearchProvider.fromId(legacyName, context));
    }

    /** Every provider of the config, in its order: a concurrent search asks them all. */
    public int[] getConcurrentProviderIds() {
        // Copies only the ids, in list order, into an array of the same size.
        ArrayList<SearchProvider> providers = SearchProvider.getProviders(context);
        int[] ids = new int[providers.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = providers.get(i).id;
        }
        return ids;
    }
}
