/*
 * Splits the raw path after /sites/ on slashes and hands the request to one method per site. Each
 * method maps the site's category and sort codes onto the catalog's through parallel arrays, with
 * unknown codes meaning all categories and no sorting. It then filters with adult entries
 * included, sorts, pages ten rows and writes that site's markup by hand. Values come from the
 * catalog, apart from a few fixed in the code: every TPB row names the uploader stub, the torrentz
 * v span is 4 above 500 seeders and 1 otherwise, and ExtraTorrent lists at most 50 items, calling
 * a title TV when it contains Season.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the five torrent sites the app scrapes (mounted at /sites/), each in the markup its
 * parser in LogicIntentService reads, 10 rows a page:
 * - /sites/torrentproject/?t=Q&p=PAGE&orderby=SORT&filter=CAT[&out=json]: div.torrent blocks, or the JSON form;
 * - /sites/bitsnoop/search/CAT/Q/SORT/DIR/PAGE/?fmt=rss: RSS items (pages from 1; 0 is page 1);
 * - /sites/extratorrent/rss.xml?type=search&cid=CAT&search=Q: RSS items, newest first, up to 50;
 * - /sites/torrentz/searchX?f=Q&p=PAGE (X: "" peers, S size, N best, A date): dl blocks;
 * - /sites/tpb/search/Q/PAGE/SORT/CAT: the detName result table.
 * Every site lists adult entries (the app filters them); site categories map to the catalog's.
 */
final class SitesHandler implements HttpHandler {

    private static final int PAGE = 10;
    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    private static final DateTimeFormatter TPB_DATE = DateTimeFormatter.ofPattern("MM-dd'&nbsp;'yyyy", Locale.US);

    private final Catalog catalog;

    SitesHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring("/sites/".length()).split("/");
        Map<String, String> params = StubServer.params(exchange);
        switch (path[0]) {
            case "torrentproject":
                torrentProject(exchange, params);
                break;
            case "bitsnoop":
                bitsnoop(exchange, path);
                break;
            case "extratorrent":
                extraTorrent(exchange, params);
                break;
            case "torrentz":
                torrentz(exchange, path.length > 1 ? path[1] : "search", params);
                break;
            case "tpb":
                pirateBay(exchange, path);
                break;
            default:
                StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    /** Catalog category of a site code: codes[i] is the site's code for cats[i]; anything else is all. */
    private static String category(String code, String[] codes, String[] cats) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return cats[i];
            }
        }
        return null;
    }

    private static String label(Catalog.Entry e, String[] cats, String[] labels) {
        for (int i = 0; i < cats.length; i++) {
            if (cats[i].equals(e.category)) {
                return labels[i];
            }
        }
        return e.category;
    }

    private static final String[] CATS = {"video", "audio", "games", "applications", "ebooks", "images", "mobile", "adult"};

    private void torrentProject(HttpExchange exchange, Map<String, String> params) throws IOException {
        String[] codes = {"2000", "1000", "6000", "7000", "3000", "4000", "5000"};
        String[] sorts = {"best", "seeders", "peers", "speed", "latest", "oldest", "sizeA", "sizeD"};
        Catalog.Sort[] keys = {Catalog.Sort.NONE, Catalog.Sort.SEEDERS, Catalog.Sort.LEECHERS, Catalog.Sort.SEEDERS,
                Catalog.Sort.DATE_DESC, Catalog.Sort.DATE_ASC, Catalog.Sort.SIZE_ASC, Catalog.Sort.SIZE_DESC};
        Catalog.Sort sort = Catalog.Sort.NONE;
        for (int i = 0; i < sorts.length; i++) {
            sort = sorts[i].equals(params.get("orderby")) ? keys[i] : sort;
        }
        List<Catalog.Entry> all = catalog.find(params.get("t"), category(params.get("filter"), codes, CATS), true);
        List<Catalog.Entry> found = Catalog.page(Catalog.sort(all, sort), StubServer.intParam(params, "p", 0), PAGE);
        String[] groups = {"Video", "Audio", "Games", "Software", "Books", "Images", "Mobile", "XXX"};
        StringBuilder out = new StringBuilder();
        if ("json".equals(params.get("out"))) {
            out.append("{\"total_found\":\"").append(all.size()).append('"');
            for (int i = 0; i < found.size(); i++) {
                Catalog.Entry e = found.get(i);
                out.append(",\"").append(i + 1).append("\":{\"title\":").append(BackendHandler.quote(e.title))
                        .append(",\"category\":").append(BackendHandler.quote(label(e, CATS, groups).toLowerCase(Locale.ROOT)))
                        .append(",\"seeds\":").append(e.seeders).append(",\"leechs\":").append(e.leechers)
                        .append(",\"torrent_size\":").append(e.size).append(",\"torrent_hash\":\"").append(e.hash)
                        .append("\",\"date\":\"").append(e.date).append("\"}");
            }
            StubServer.send(exchange, 200, "application/json", out.append('}').toString());
            return;
        }
        out.append("<html><body><div id=\"similarfiles\">\n");
        for (Catalog.Entry e : found) {
            // the selectors: h3.r a (href /e/HASH/, title "NAME torrent"), gac_b>*>text, "bc cate"[1], "bc cated", "bc torrent-size"
            out.append("<div class=\"torrent\"><h3 class=\"r\"><a href=\"/e/").append(e.hash).append("/\" title=\"")
                    .append(esc(e.title)).append(" torrent\">").append(esc(e.title)).append("</a></h3>\n")
                    .append("<span class=\"gac_b\"><span class=\"seeders\">").append(e.seeders).append("</span></span> ")
                    .append("<span class=\"gac_b\"><span class=\"leechers\">").append(e.leechers).append("</span></span>\n")
                    .append("<span class=\"bc cate\">").append(label(e, CATS, groups)).append("</span> &raquo; ")
                    .append("<span class=\"bc cate\">").append(e.category).append("</span> ")
                    .append("<span class=\"bc cated\">").append(e.date).append("</span> ")
                    .append("<span class=\"bc torrent-size\">").append(e.sizeText()).append("</span></div>\n");
        }
        StubServer.send(exchange, 200, "text/html", out.append("</div></body></html>").toString());
    }

    private void bitsnoop(HttpExchange exchange, String[] path) throws IOException {
        // search/CAT/Q/KEY/DIR/PAGE
        String[] codes = {"video", "audio", "games", "software"};
        String order = path.length > 5 ? path[4] + "/" + path[5] : "c/d";
        Catalog.Sort sort = order.equals("s/d") ? Catalog.Sort.SEEDERS : order.equals("a/d") ? Catalog.Sort.DATE_DESC
                : order.equals("a/a") ? Catalog.Sort.DATE_ASC : order.equals("z/d") ? Catalog.Sort.SIZE_DESC
                : order.equals("z/a") ? Catalog.Sort.SIZE_ASC : Catalog.Sort.NONE;
        int page = path.length > 6 ? Math.max(Integer.parseInt(path[6]), 1) - 1 : 0;
        List<Catalog.Entry> found = Catalog.page(Catalog.sort(catalog.find(decode(path, 3),
                category(path.length > 2 ? path[2] : "all", codes, CATS), true), sort), page, PAGE);
        String[] labels = {"Video", "Audio", "Games", "Software", "Books", "Images", "Mobile", "XXX"};
        StringBuilder out = new StringBuilder(rss("Bitsnoop"));
        for (Catalog.Entry e : found) {
            out.append("<item><title>").append(esc(e.title)).append("</title><category>").append(label(e, CATS, labels))
                    .append("</category><link>/").append(e.hash).append(".html</link><pubDate>").append(rfc822(e))
                    .append("</pubDate><numSeeders>").append(e.seeders).append("</numSeeders><numLeechers>").append(e.leechers)
                    .append("</numLeechers><size>").append(e.size).append("</size><torrent xmlns=\"http://xmlns.ezrss.it/0.1/\">")
                    .append("<infoHash>").append(e.hash).append("</infoHash><magnetURI>").append(esc(e.magnet()))
                    .append("</magnetURI></torrent></item>\n");
        }
        StubServer.send(exchange, 200, "application/rss+xml", out.append("</channel></rss>").toString());
    }

    private void extraTorrent(HttpExchange exchange, Map<String, String> params) throws IOException {
        String cid = params.getOrDefault("cid", "0");
        String[] codes = {"4", "5", "3", "7", "2", "6"};
        String cat = cid.equals("8") ? "video" : category(cid, codes, CATS);
        List<Catalog.Entry> found = Catalog.sort(catalog.find(params.get("search"), cat, true), Catalog.Sort.DATE_DESC);
        String[] labels = {"Movies", "Music", "Games", "Software", "Books", "Pictures", "Mobile", "XXX"};
        StringBuilder out = new StringBuilder(rss("ExtraTorrent"));
        int count = 0;
        for (Catalog.Entry e : found) {
            // video is split between Movies (4) and TV (8): titles naming a season are TV
            boolean tv = e.title.contains("Season");
            if (count == 50 || ("4".equals(cid) && tv) || ("8".equals(cid) && !tv)) {
                continue;
            }
            count++;
            out.append("<item><title>").append(esc(e.title)).append("</title><category>")
                    .append(tv ? "TV" : label(e, CATS, labels)).append("</category><pubDate>").append(rfc822(e))
                    .append("</pubDate><size>").append(e.size).append("</size><seeders>").append(e.seeders)
                    .append("</seeders><leechers>").append(e.leechers).append("</leechers><info_hash>").append(e.hash)
                    .append("</info_hash><magnetURI>").append(esc(e.magnet())).append("</magnetURI></item>\n");
        }
        StubServer.send(exchange, 200, "application/rss+xml", out.append("</channel></rss>").toString());
    }

    private void torrentz(HttpExchange exchange, String search, Map<String, String> params) throws IOException {
        List<Catalog.Entry> found = catalog.find(params.get("f"), null, true);
        if (search.equals("searchS")) {
            found = Catalog.sort(found, Catalog.Sort.SIZE_DESC);
        } else if (search.equals("searchN")) {
            found = Catalog.sort(found, Catalog.Sort.SEEDERS);
        } else if (search.equals("searchA")) {
            found = Catalog.sort(found, Catalog.Sort.DATE_DESC);
        } else {
            found.sort(Comparator.comparingInt((Catalog.Entry e) -> e.seeders + e.leechers).reversed());
        }
        String[] labels = {"video movie", "audio music", "games", "software", "ebooks", "images", "mobile", "xxx porn"};
        StringBuilder out = new StringBuilder("<html><body><div class=\"results\">\n");
        for (Catalog.Entry e : Catalog.page(found, StubServer.intParam(params, "p", 0), PAGE)) {
            // spans: v (verified), a (age, holding a span), s (size), u (seeders), d (leechers)
            out.append("<dl><dt><a href=\"/").append(e.hash).append("\">").append(esc(e.title)).append("</a> &#187; ")
                    .append(label(e, CATS, labels)).append("</dt><dd><span class=\"v\">").append(e.seeders > 500 ? 4 : 1)
                    .append("</span><span class=\"a\"><span title=\"").append(rfc822(e)).append("\">").append(e.date)
                    .append("</span></span><span class=\"s\">").append(e.sizeText()).append("</span><span class=\"u\">")
                    .append(e.seeders).append("</span><span class=\"d\">").append(e.leechers).append("</span></dd></dl>\n");
        }
        StubServer.send(exchange, 200, "text/html", out.append("</div></body></html>").toString());
    }

    private void pirateBay(HttpExchange exchange, String[] path) throws IOException {
        // search/Q/PAGE/SORT/CAT
        String[] codes = {"200", "100", "400", "300", "601", "603", "600", "500"};
        String sortCode = path.length > 4 ? path[4] : "99";
        String[] sorts = {"3", "4", "5", "6", "7", "9"};
        Catalog.Sort[] keys = {Catalog.Sort.DATE_DESC, Catalog.Sort.DATE_ASC, Catalog.Sort.SIZE_DESC, Catalog.Sort.SIZE_ASC,
                Catalog.Sort.SEEDERS, Catalog.Sort.LEECHERS};
        Catalog.Sort sort = Catalog.Sort.NONE;
        for (int i = 0; i < sorts.length; i++) {
            sort = sorts[i].equals(sortCode) ? keys[i] : sort;
        }
        List<Catalog.Entry> found = Catalog.page(Catalog.sort(catalog.find(decode(path, 2),
                category(path.length > 5 ? path[5] : "0", codes, CATS), true), sort),
                path.length > 3 ? Integer.parseInt(path[3]) : 0, PAGE);
        String[] labels = {"Video", "Audio", "Games", "Applications", "E-books", "Pictures", "Other", "Porn"};
        StringBuilder out = new StringBuilder("<html><body><table id=\"searchResult\">\n"
                + "<thead><tr class=\"header\"><th>Type</th><th>Name</th><th>SE</th><th>LE</th></tr></thead>\n");
        for (Catalog.Entry e : found) {
            // one /browse/ link, detName (text, a, text), one magnet, detDesc "date, size, uploader", SE and LE cells
            out.append("<tr><td class=\"vertTh\"><a href=\"/browse/").append(codes[java.util.Arrays.asList(CATS).indexOf(e.category)])
                    .append("\">").append(label(e, CATS, labels)).append("</a></td>\n<td><div class=\"detName\">\n")
                    .append("<a href=\"/torrent/").append(e.hash).append("\" class=\"detLink\">").append(esc(e.title))
                    .append("</a>\n</div>\n<a href=\"").append(esc(e.magnet())).append("\" title=\"Magnet link\">M</a>\n")
                    .append("<font class=\"detDesc\">Uploaded ").append(TPB_DATE.format(e.date)).append(", Size ")
                    .append(e.sizeText().replace("B", "iB").replace(" ", "&nbsp;"))
                    .append(", ULed by <a class=\"detDesc\" href=\"/user/stub/\">stub</a></font></td>\n")
                    .append("<td align=\"right\">").append(e.seeders).append("</td><td align=\"right\">").append(e.leechers)
                    .append("</td></tr>\n");
        }
        StubServer.send(exchange, 200, "text/html", out.append("</table></body></html>").toString());
    }

    private static String rss(String site) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>" + site + " search</title>\n";
    }

    private static String rfc822(Catalog.Entry e) {
        return RFC822.format(e.date.atStartOfDay(ZoneOffset.UTC));
    }

    private static String decode(String[] path, int index) throws IOException {
        return path.length > index ? URLDecoder.decode(path[index], "UTF-8") : "";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
