/*
 * Robolectric tests of ProviderSetupTask against StubServer. A good config answer must be stored
 * and read back the same way through ApiConfig, SearchProvider, PreferenceUtils and WebUtils,
 * while a missing or unreachable config must leave all of it unset. Setup runs via
 * StubBackend.setup, which waits for the task's callback and returns whether it reported success.
 */
package com.lanrivio.torrentsearch2.utils;

import static com.lanrivio.torrentsearch2.logic.StubBackend.context;
import static com.lanrivio.torrentsearch2.logic.StubBackend.prefs;
import static com.lanrivio.torrentsearch2.logic.StubBackend.setup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.logic.StubBackend;
import com.lanrivio.torrentsearch2.logic.experimental.SearchProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderSetupTaskTest {

    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = new StubBackend();
        // clientPackages is static, so it is cleared here so each test sees only what its own
        // setup stores.
        WebUtils.clientPackages = null;
    }

    @After
    public void stop() {
        backend.server.stop(0);
    }

    @Test
    public void setupStoresTheBackendConfig() {
        assertTrue(setup());
        // The experimental_enable key is present only after a config was stored.
        assertTrue(prefs().contains("experimental_enable") && ApiConfig.isExperimentalEnabled(context()));
        assertEquals(5, SearchProvider.getProviders(context()).size());
        SearchProvider torrentz = SearchProvider.forId(4, context());
        assertEquals("Torrentz", torrentz.name);
        // The magnet and search URLs are built from this test's server address, port included.
        assertEquals(backend.url() + "/api/magnet", torrentz.magnetApiUrl);
        // Each provider keeps the sort ids the config lists for it.
        assertArrayEquals(new int[]{2, 7, 0, 4}, torrentz.sortIds);
        assertFalse(SearchProvider.forId(3, context()).paginationReliable);
        assertEquals(5, SearchProvider.fromId("The Pirate Bay", context()).id);
        // Provider 1 is the one in use when none was chosen before.
        assertEquals(1, PreferenceUtils.getProviderId(context()));
        assertEquals("TorrentProject", ApiConfig.getProvider(context()));
        assertEquals(backend.url() + "/api/search", ApiConfig.getBaseUrl(context()));
        assertEquals(backend.url() + "/sites/tpb/", ApiConfig.getSiteUrl(context(), "tpb"));
        assertEquals("stub-key", ApiConfig.getApiKey(context()));
        assertArrayEquals(new int[]{1, 9, 7, 6}, ApiConfig.getSortIds(context()));
        assertEquals("com.utorrent.client", WebUtils.clientPackages[0]);
    }

    @Test
    public void noConfigAnswerCallsOnFailure() throws Exception {
        // A path the server has no config for and a closed port must both end in onFailure.
        prefs().edit().putString("server_url", backend.url() + "/none").commit();
        assertFalse(setup());
        prefs().edit().putString("server_url", StubBackend.deadUrl()).commit();
        assertFalse(setup());
        // After failures nothing is stored: no flag, no providers, clientPackages still null.
        assertFalse(prefs().contains("experimental_enable"));
        assertEquals(0, SearchProvider.getProviders(context()).size());
        assertEquals(null, WebUtils.clientPackages);
    }
}
