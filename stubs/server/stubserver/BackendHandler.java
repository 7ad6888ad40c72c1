package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's own backend (mounted at /api/):
 * - /api/config: the provider-setup answer ProviderSetupTask stores (providers, JSON search API,
 *   the five site addresses, client packages, flags), with addresses on the Host it was reached at,
 *   and the splash's notice: "enable" (the static flag enable), "title", "descr"; "experimental" (the
 *   JSON search API, else the site scrapers) and "torrentproject_json" come from the flags of those names;
 * - /api/search?query&sort&category&page&provider_id(one id, -1 = all, or "1,3")&adult(0/1)&key: the JSON search API,
 *   {"results":[{title,size,genre,leechs,date,magnet,seeds,provider_id,torrent_link,magnet_page_param}]},
 *   10 rows a page from 0; a wrong key answers 403, an unknown provider 404;
 * - /api/magnet?param=HASH (or the result's title, as the pr screens send): {"found":bool,"magnet":..}
 *   for providers that give no magnet in the list.
 */
public final class BackendHandler implements HttpHandler {

    /** Raw query string of the last /api/search request (the server's request log, read by tests). */
    public static volatile String lastSearch;
    /** Whether the config answer asks the splash to show its notice (tests switch it). */
    public static volatile boolean enable;
    /** Whether the app searches through the JSON API (true) or scrapes the sites; the TorrentProject page's JSON form. */
    public static volatile boolean experimental = true, torrentprojectJson;

    static final String API_KEY = "stub-key";
    static final int PAGE = 10;
    /** The app's category positions: All, Audio, Video, Ebooks, Images, Mobile, Games, Applications. */
    static final String[] CATEGORIES = {null, "audio", "video", "ebooks", "images", "mobile", "games", "applications"};
    /** The app's sort positions: Best, Seeders, Peers, Speed, Latest, Oldest, Size asc., Size desc., Rating, Leeches, Name. */
    static final Catalog.Sort[] SORTS = {Catalog.Sort.NONE, Catalog.Sort.SEEDERS, Catalog.Sort.LEECHERS, Catalog.Sort.SEEDERS,
            Catalog.Sort.DATE_DESC, Catalog.Sort.DATE_ASC, Catalog.Sort.SIZE_ASC, Catalog.Sort.SIZE_DESC, Catalog.Sort.SEEDERS,
            Catalog.Sort.LEECHERS, Catalog.Sort.NAME};
    /** id, name (= the app's legacy provider name), pages reliable, magnet by look-up, category ids, sort ids. */
    private static final Object[][] PROVIDERS = {
            {1, "TorrentProject", true, false, "0,1,2,3,4,5,6,7", "0,1,2,3,4,5,6,7"},
            {2, "Bitsnoop", true, false, "0,2,1,6,7", "0,1,4,5,7,6"},
            {3, "ExtraTorrent", false, false, "0,2,1,4,6,7,3", "0,1,9,4,5,6,7"},
            {4, "Torrentz", true, true, "0", "2,7,0,4"},
            {5, "The Pirate Bay", true, false, "0,1,2,7,6,3,4", "0,1,4,5,6,7"}};
    private static final String[] CLIENTS = {"com.utorrent.client", "com.bittorrent.client", "com.delphicoder.flud",
            "org.proninyaroslav.libretorrent", "hu.tagsoft.ttorrent.lite"};

    private final Catalog catalog;

    BackendHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        String base = StubServer.base(exchange);
        if (path.equals("/api/config")) {
            StubServer.send(exchange, 200, "application/json", config(base));
        } else if (path.equals("/api/search")) {
            search(exchange, params, base);
        } else if (path.equals("/api/magnet")) {
            String hash = params.getOrDefault("param", "");
            for (Catalog.Entry entry : catalog.entries) {
                if (entry.hash.equalsIgnoreCase(hash) || entry.title.equals(hash)) {
                    StubServer.send(exchange, 200, "application/json", "{\"found\":true,\"magnet\":" + quote(entry.magnet()) + "}");
                    return;
                }
            }
            StubServer.send(exchange, 200, "application/json", "{\"found\":false,\"magnet\":\"\"}");
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    private static String config(String base) {
        StringBuilder providers = new StringBuilder();
        for (Object[] p : PROVIDERS) {
            providers.append(providers.length() == 0 ? "" : ",").append("{\"id\":").append(p[0])
                    .append(",\"name\":").append(quote((String) p[1])).append(",\"alternateId\":").append(quote((String) p[1]))
                    .append(",\"experimental\":true,\"paginationReliable\":").append(p[2])
                    .append(",\"categoryIds\":[").append(p[4]).append("],\"sortIds\":[").append(p[5])
                    .append("],\"magnetApiUrl\":").append(quote(base + "/api/magnet")).append("}");
        }
        StringBuilder clients = new StringBuilder();
        for (String client : CLIENTS) {
            clients.append(clients.length() == 0 ? "" : ",").append(quote(client));
        }
        String sites = base + "/sites/";
        return "{\"enable\":" + enable + ",\"title\":\"Notice\",\"descr\":\"Read this before you go on.\","
                + "\"experimental\":" + experimental + ",\"default_provider\":\"TorrentProject\","
                + "\"providers\":[" + providers + "],"
                + "\"search_url\":" + quote(base + "/api/search") + ",\"api_key\":" + quote(API_KEY) + ",\"timeout\":10000,"
                + "\"read_timeout\":10000,\"connect_timeout\":5000,"
                + "\"sites\":{\"torrentproject\":" + quote(sites + "torrentproject/") + ",\"bitsnoop\":" + quote(sites + "bitsnoop/")
                + ",\"extratorrent\":" + quote(sites + "extratorrent/") + ",\"torrentz\":" + quote(sites + "torrentz/")
                + ",\"tpb\":" + quote(sites + "tpb/") + "},\"torrentproject_json\":" + torrentprojectJson + ","
                + "\"client_packages\":[" + clients + "],"
                + "\"concurrent_category_ids\":[0,2,1,6,7],\"concurrent_sort_ids\":[1,9,7,6],"
                + "\"suggestions_enabled\":true,\"rate_enabled\":true,\"ads_enabled\":false,\"interstitial_enabled\":false,"
                + "\"interstitial_frequency\":3,\"launch_frequency\":5,\"interstitial_network\":\"none\",\"banner_network\":\"none\","
                + "\"appnext_id\":\"\",\"interstitial_ad_unit\":\"\",\"banner_ad_unit\":\"\"}";
    }

    private void search(HttpExchange exchange, Map<String, String> params, String base) throws IOException {
        lastSearch = exchange.getRequestURI().getRawQuery();
        if (!API_KEY.equals(params.get("key"))) {
            StubServer.send(exchange, 403, "application/json", "{\"error\":\"bad key\"}");
            return;
        }
        // one id, -1 for all, or a comma-separated list
        List<Integer> ids = new ArrayList<>();
        for (String id : params.getOrDefault("provider_id", "-1").split(",")) {
            int value = id.trim().matches("-?[0-9]+") ? Integer.parseInt(id.trim()) : 0;
            if (value != -1 && (value < 1 || value > PROVIDERS.length)) {
                StubServer.send(exchange, 404, "application/json", "{\"error\":\"unknown provider\"}");
                return;
            }
            ids.add(value);
        }
        if (ids.contains(-1)) {
            ids.clear();
            for (Object[] p : PROVIDERS) {
                ids.add((Integer) p[0]);
            }
        }
        int category = Math.min(Math.max(StubServer.intParam(params, "category", 0), 0), CATEGORIES.length - 1);
        int sort = Math.min(Math.max(StubServer.intParam(params, "sort", 0), 0), SORTS.length - 1);
        List<Catalog.Entry> found = Catalog.page(Catalog.sort(catalog.find(params.get("query"), CATEGORIES[category],
                "1".equals(params.get("adult"))), SORTS[sort]), StubServer.intParam(params, "page", 0), PAGE);
        StringBuilder results = new StringBuilder();
        for (Catalog.Entry e : found) {
            // every provider indexes the whole catalog; a search of several names one of them per entry
            int id = ids.get(catalog.entries.indexOf(e) % ids.size());
            boolean lookUp = (Boolean) PROVIDERS[id - 1][3];
            results.append(results.length() == 0 ? "" : ",").append("{\"title\":").append(quote(e.title))
                    .append(",\"size\":").append(quote(e.sizeText())).append(",\"genre\":").append(quote(e.category))
                    .append(",\"seeds\":\"").append(e.seeders).append("\",\"leechs\":\"").append(e.leechers)
                    .append("\",\"date\":").append(quote(e.date.toString()))
                    .append(",\"magnet\":").append(quote(lookUp ? "" : e.magnet())).append(",\"provider_id\":").append(id)
                    .append(",\"torrent_link\":").append(quote(base + "/torrent/" + e.hash))
                    .append(",\"magnet_page_param\":").append(quote(lookUp ? e.hash : "")).append("}");
        }
        StubServer.send(exchange, 200, "application/json", "{\"results\":[" + results + "]}");
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
