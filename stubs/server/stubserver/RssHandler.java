/*
 * Answers /rss/ requests from the shared Catalog. A feed path builds an RSS 2.0 channel of
 * non-adult matches, newest first, and each item's link and guid come from the entry's hash. A
 * page/ path looks that hash up in any case and returns a small HTML page, or a 404 when no entry
 * has it. Every pubDate is the entry's date at noon UTC, since the catalog holds only dates.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * RSS 2.0 feeds for the RSS reader screens, built from the catalog.
 *
 * /rss/CATEGORY[?q=WORDS][&dates=no]  a feed of the catalog entries of that category ("all" = every
 *                                     category) whose titles hold the words, newest first; each item
 *                                     links to its page; dates=no leaves out pubDate, as some feeds do
 * /rss/page/HASH                      the HTML page an item links to (not a feed)
 */
final class RssHandler implements HttpHandler {

    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    private final Catalog catalog;

    RssHandler(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/rss/".length());
        String base = StubServer.base(exchange);
        if (path.startsWith("page/")) {
            String hash = path.substring("page/".length());
            for (Catalog.Entry e : catalog.entries) {
                if (e.hash.equalsIgnoreCase(hash)) {
                    StubServer.send(exchange, 200, "text/html", "<html><head><title>" + esc(e.title) + "</title></head><body><h1>"
                            + esc(e.title) + "</h1><p>" + e.sizeText() + "</p><a href=\"" + esc(e.magnet()) + "\">magnet</a></body></html>");
                    return;
                }
            }
            StubServer.send(exchange, 404, "text/html", "<html><body>not found</body></html>");
            return;
        }
        Map<String, String> params = StubServer.params(exchange);
        String category = path.isEmpty() || path.equals("all") ? null : path;
        String q = params.get("q");
        boolean dates = !"no".equals(params.get("dates"));
        List<Catalog.Entry> found = Catalog.sort(catalog.find(q, category, false), Catalog.Sort.DATE_DESC);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        xml.append("<title>").append(esc("Latest " + (category == null ? "torrents" : category) + (q == null ? "" : " with " + q))).append("</title>");
        xml.append("<link>").append(base).append("/rss/").append(path).append("</link><description>Made-up catalog</description>");
        for (Catalog.Entry e : found) {
            xml.append("<item><title>").append(esc(e.title)).append("</title><link>").append(base).append("/rss/page/").append(e.hash).append("</link>");
            if (dates) {
                xml.append("<pubDate>").append(RFC822.format(e.date.atTime(12, 0).atOffset(ZoneOffset.UTC))).append("</pubDate>");
            }
            xml.append("<guid>").append(e.hash).append("</guid></item>");
        }
        StubServer.send(exchange, 200, "application/rss+xml", xml.append("</channel></rss>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
