/*
 * Robolectric tests of the search logic against StubBackend's local HTTP server, which serves
 * stored pages for each provider site. use selects a provider and whether BackendHandler answers
 * that site in JSON, then reruns StubBackend.setup. config points a site key at another URL or at
 * a dead one, and search runs a query and returns the rows that were broadcast. The After method
 * stops the server and resets the static JSON flag, so neither leaks into later tests.
 */
package com.lanrivio.torrentsearch2.logic;

import static com.lanrivio.torrentsearch2.logic.StubBackend.config;
import static com.lanrivio.torrentsearch2.logic.StubBackend.prefs;
import static com.lanrivio.torrentsearch2.logic.StubBackend.search;
import static com.lanrivio.torrentsearch2.logic.StubBackend.useProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.model.BaseTorrent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import stubserver.BackendHandler;

@RunWith(RobolectricTestRunner.class)
public class LogicIntentServiceTest {

    /**
     * Provider name resources in the order use indexes them. use takes i % 5, so index 5 wraps
     * back to the first entry.
     */
    private static final int[] PROVIDERS = {R.string.torrent_provider_torrentproject, R.string.torrent_provider_bitsnoop,
            R.string.torrent_provider_extratorrent, R.string.torrent_provider_torrentz, R.string.torrent_provider_tpb};
    private StubBackend backend;

    @Before
    public void start() throws Exception {
        backend = new StubBackend();
        assertTrue(StubBackend.setup());
    }

    @After
    public void stop() {
        // stop(0) closes the server with no grace period. The JSON flag is static on
        // BackendHandler, so it must be reset by hand.
        backend.server.stop(0);
        BackendHandler.torrentprojectJson = false;
    }

    /** Each provider in turn (TorrentProject in its page and JSON forms: 5 is the stand-in switched to JSON). */
    private static void use(int i) throws Exception {
        useProvider(PROVIDERS[i % 5]);
        BackendHandler.torrentprojectJson = i == 5;
        assertTrue(StubBackend.setup());
    }

    @Test
    public void eachProviderBroadcastsTheRowsOfItsSite() throws Exception {
        // The expected category text for each of the six cases. Every site serves the same entry,
        // but each one reports its category in its own wording.
        String[] categories = {"video", "Video", "Movies", "video movie", "Video", "video"};
        for (int i = 0; i < 6; i++) {
            use(i);
            ArrayList<BaseTorrent> rows = search("part 01", false, 0, 0);
            assertEquals("provider " + i, 1, rows.size());
            BaseTorrent row = rows.get(0);
            assertEquals("Nature Trail Documentary Part 01 720p", row.name);
            assertEquals(154, row.seeders);
            assertEquals(202, row.leechers);
            assertEquals(1009778688L, row.getSize());
            assertEquals(categories[i], row.category);
            assertTrue(row.getTime() > 0);
            assertEquals("115F82C236450D71BABF6BF17EFF4C8EC15DAD23", row.getHash());
            // a page is 10 rows of the query's matches
            assertEquals(i == 2 ? 37 : 10, search("nature", false, 0, 0).size());
        }
    }

    @Test
    public void adultAndZeroSeedRowsFollowTheSettings() throws Exception {
        for (int i = 0; i < 6; i++) {
            use(i);
            // A null result is counted as 0 rows. With adult mode off and zero-seed hiding on,
            // zero-seed rows vanish for every case. Turning both settings the other way must then
            // give 2 adult rows and a "zero seed" row with 0 seeders.
            prefs().edit().putBoolean("adult_mode", false).putBoolean("no_seeders_checkbox", true).commit();
            ArrayList<BaseTorrent> adult = search("adult", false, 0, 0);
            // the TorrentProject page is read without an adult filter
            assertEquals("provider " + i, i == 0 ? 2 : 0, adult == null ? 0 : adult.size());
            ArrayList<BaseTorrent> zero = search("zero seed", false, 0, 0);
            assertEquals(0, zero == null ? 0 : zero.size());
            prefs().edit().putBoolean("adult_mode", true).putBoolean("no_seeders_checkbox", false).commit();
            assertEquals(2, search("adult", false, 0, 0).size());
            assertEquals(0, search("zero seed", false, 0, 0).get(0).seeders);
        }
    }

    @Test
    public void anUnreachableSiteBroadcastsNull() throws Exception {
        // The config key for each case. Index 5 reuses torrentproject because use(5) selects that
        // same site in its JSON form.
        String[] sites = {"torrentproject", "bitsnoop", "extratorrent", "torrentz", "tpb", "torrentproject"};
        for (int i = 0; i < 6; i++) {
            use(i);
            config("sites." + sites[i], StubBackend.deadUrl());
            ArrayList<BaseTorrent> rows = search("nature", false, 0, 0);
            // the Pirate Bay path broadcasts the empty list it started with
            if (i == 4) {
                assertTrue(rows.isEmpty());
            } else {
                assertNull("provider " + i, rows);
            }
        }
    }

    @Test
    public void concurrentSearchMergesDeduplicatesAndSorts() throws Exception {
        // With concurrent search on, the merged "blue harbor" results hold 5 rows with distinct
        // hashes. With a last argument of 0 they come in non-increasing seeders. With 1 the
        // leechers read 252, 142, 142, 66, 41, and with 2 a named season pack comes first.
        useProvider(R.string.torrent_provider_torrentz);
        List<BaseTorrent> rows = search("blue harbor", true, 0, 0);
        assertEquals(5, rows.size());
        HashSet<String> hashes = new HashSet<>();
        for (int i = 0; i < rows.size(); i++) {
            assertTrue(hashes.add(rows.get(i).getHash()));
            assertTrue(i == 0 || rows.get(i - 1).seeders >= rows.get(i).seeders);
        }
        int[] leechers = {252, 142, 142, 66, 41};
        rows = search("blue harbor", true, 0, 1);
        for (int i = 0; i < 5; i++) {
            assertEquals(leechers[i], rows.get(i).leechers);
        }
        rows = search("blue harbor", true, 0, 2);
        assertEquals("Blue Harbor Season 2 Complete 1080p", rows.get(0).name);
        // only the Pirate Bay left: its Audio code and its size-ascending order
        for (String site : new String[]{"extratorrent", "bitsnoop", "torrentproject"}) {
            config("sites." + site, StubBackend.deadUrl());
        }
        rows = search("nature", true, 2, 3);
        assertEquals(2, rows.size());
        assertEquals("Nature Sounds Ocean Waves MP3", rows.get(0).name);
        assertEquals("Nature Sounds Rainforest Album FLAC", rows.get(1).name);
        assertEquals(1, search("nature", true, 4, 0).size());
    }

    @Test
    public void aMalformedEntrySkipsOnlyItself() throws Exception {
        // Measures each site's "harbor" count with concurrent search on, first with only
        // torrentproject live, then with only tpb live. Both counts must exceed 1 so that a single
        // dropped row can still be seen. The single-provider tpb search must match its concurrent
        // count.
        for (String site : new String[]{"extratorrent", "bitsnoop", "tpb"}) {
            config("sites." + site, StubBackend.deadUrl());
        }
        int torrentProject = search("harbor", true, 0, 0).size();
        config("sites.tpb", backend.url() + "/sites/tpb/");
        config("sites.torrentproject", StubBackend.deadUrl());
        int pirateBay = search("harbor", true, 0, 0).size();
        assertTrue(torrentProject > 1 && pirateBay > 1);
        useProvider(R.string.torrent_provider_tpb);
        assertEquals(pirateBay, search("harbor", false, 0, 0).size());
        // concurrent TorrentProject pages led by an entry that lacks its seeders, leechers, date and size
        String entry = "<div class=\"torrent\"><h3 class=\"r\"><a href=\"/e/0A/\" title=\"Harbor notes torrent\">Harbor notes</a></h3></div>";
        // A loopback server on a free port forwards each request to the stub backend's site path,
        // sending /search/ paths to tpb and all others to torrentproject. It rewrites the body by
        // inserting the bare entry after the similarfiles div and blanking the first detLink name.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            String site = exchange.getRequestURI().getPath().startsWith("/search/") ? "tpb" : "torrentproject";
            byte[] body;
            try (InputStream in = new URL(backend.url() + "/sites/" + site + exchange.getRequestURI()).openStream()) {
                // a Pirate Bay entry without its name
                body = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("<div id=\"similarfiles\">", "<div id=\"similarfiles\">" + entry)
                        .replaceFirst("class=\"detLink\">[^<]*", "class=\"detLink\">").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            String url = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
            config("sites.tpb", url);
            // The nameless row is skipped while the others stay, so both single and concurrent
            // counts drop by exactly 1. With the rewritten torrentproject page, the inserted entry
            // adds nothing and no row is lost.
            assertEquals(pirateBay - 1, search("harbor", false, 0, 0).size());
            assertEquals(pirateBay - 1, search("harbor", true, 0, 0).size());
            config("sites.tpb", StubBackend.deadUrl());
            config("sites.torrentproject", url);
            assertEquals(torrentProject, search("harbor", true, 0, 0).size());
        } finally {
            // Runs in finally, so the forwarding server is stopped and its port freed even when an
            // assertion fails.
            page.stop(0);
        }
    }
}
