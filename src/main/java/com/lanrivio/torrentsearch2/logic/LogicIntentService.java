/*
 * Runs torrent searches on the IntentService worker thread and publishes the results as a local
 * broadcast. onHandleIntent copies the query, category index, sort index, page and two flags from
 * the incoming Intent into instance fields, URL-encodes the query, and then takes one of two
 * paths. The concurrent path queries several providers one after another, then merges,
 * deduplicates and sorts their results. The other path dispatches to the single provider that
 * ApiConfig.getProvider selects. Each loader scrapes HTML with Jsoup, parses an RSS feed with SAX,
 * or reads JSON, and ends in broadcastResults. broadcastResults reads the concurrentActive and
 * searchType fields, so both must be set before any loader runs.
 */
package com.lanrivio.torrentsearch2.logic;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrivio.torrentsearch2.ApiConfig;
import com.lanrivio.torrentsearch2.R;
import com.lanrivio.torrentsearch2.activities.BaseTorrentListActivity;
import com.lanrivio.torrentsearch2.comparators.SizeComparator;
import com.lanrivio.torrentsearch2.comparators.SeedCountComparator;
import com.lanrivio.torrentsearch2.comparators.LeecherCountComparator;
import com.lanrivio.torrentsearch2.model.BaseTorrent;
import com.lanrivio.torrentsearch2.model.TorrentEntry;
import com.lanrivio.torrentsearch2.model.TorrentItem;
import com.lanrivio.torrentsearch2.model.TorrentRecord;
import com.lanrivio.torrentsearch2.utils.SizeParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * IntentService that runs the request to the torrent search API.
 */
public class LogicIntentService extends IntentService {
    /**
     * Set to true by onHandleIntent and reset in onDestroy. Being public and static, it can be
     * read from other classes without a reference to the service.
     */
    public static boolean running = false;
    /**
     * Holds the URL-encoded query once onHandleIntent has processed it. The loaders also receive
     * it as a parameter.
     */
    private String query;
    /**
     * Indexes into the category and sort lookup arrays of ApiConfig, BaseTorrentListActivity and
     * the local arrays in the concurrent path. A missing extra gives 0, which selects the first
     * entry of each array.
     */
    private int category, sortOrder, page;

    /**
     * Echoed back in every broadcast. onHandleIntent forces it to true when the concurrent_search
     * preference is on, so the receiver can tell that a result list is a merged one.
     */
    private boolean concurrentActive;
    /**
     * Passed through unchanged from the request Intent into the broadcast Intent.
     */
    private int searchType;

    /**
     * Constructor
     */
    public LogicIntentService() {
        // The name labels the single worker thread. IntentService hands intents to onHandleIntent
        // one at a time on that thread, so the instance fields never serve two requests at once.
        super("LogicIntentService");
    }

    /**
     * Scrapes the page built by buildTorrentzUrl, treating each <dl> element as one result and
     * filling a TorrentEntry from its link, <dt> text and <span> elements. Unlike the other
     * loaders, no ApiConfig timeout is applied to this request.
     */
    private void loadDlResults(String query, int page, String sortP) {
        ArrayList<BaseTorrent> torrents = null;
        try {
            torrents = new ArrayList<>();
            String e;
            Document doc;
            Elements es;
            e = UrlBuilder.buildTorrentzUrl(getApplicationContext(), query, page, sortP);
            doc = Jsoup.connect(e).get();
            es = doc.select("dl");
            // Each entry has its own try, so one malformed <dl> is printed and skipped while the
            // rest are still read.
            for (int ii = 0; ii < es.size(); ii++) {
                try {
                    TorrentEntry dlr = new TorrentEntry();
                    Element dl = es.get(ii);
                    Elements as = dl.select("a");
                    Element ae = as.get(0);
                    String href = ae.attr("href");
                    // The hash is the href with every slash removed, e.g. "/abc123" becomes
                    // "abc123".
                    String hash = href.replace("/", "").trim();
                    String name = ae.text();
                    Elements dts = dl.select("dt");
                    String dt = dts.get(0).text();
                    // The category is the text after the first » in the <dt>, trimmed; e.g. "Name
                    // » video movie" gives "video movie". Text without » makes index 1 throw, and
                    // the entry is skipped.
                    String category = dt.split("\u00bb")[1].trim();
                    Elements ss = dl.select("span");
                    // If any span carries class "v", every later span index shifts up by one. With
                    // that span present, age comes from span 1, size from span 3, seeders from
                    // span 4 and leechers from span 5.
                    boolean flo = ss.hasClass("v");
                    int offset = 0;
                    if (flo) {
                        offset = 1;
                    }
                    String age = "";
                    try {
                        age = ss.get(0 + offset).getElementsByClass("a").get(0).
                                text().trim();
                    } catch (Exception e15) {
                        e15.printStackTrace();
                        // A missing age becomes null, and setDate receives that null.
                        age = null;
                    }
                    String sizeLabel = "N/A";
                    try {
                        sizeLabel = ss.get(2 + offset).getElementsByClass("s").get(0).text().trim();
                    } catch (Exception e16) {
                        e16.printStackTrace();
                        sizeLabel = "N/A";
                    }
                    // A count of -1 marks it as unreadable. Only exactly 0 is removed by the
                    // hideZeroSeeders filter, so -1 entries are kept.
                    int seeders = -1;
                    try {
                        String seeds = ss.get(3 + offset).getElementsByClass("u").get(0).text().trim();
                        seeders = Integer.parseInt(seeds);
                    } catch (Exception e7) {
                        e7.printStackTrace();
                        seeders = -1;
                    }

                    int leechers = -1;
                    try {
                        String leechs = ss.get(4 + offset).getElementsByClass("d").get(0).text().trim();
                        leechers = Integer.parseInt(leechs);
                    } catch (Exception e8) {
                        e8.printStackTrace();
                        leechers = -1;
                    }
                    dlr.name = name;
                    dlr.category = category;
                    dlr.setDate(age);
                    dlr.link = hash;
                    dlr.sizeLabel = sizeLabel;
                    dlr.seeders = seeders;
                    dlr.leechers = leechers;
                    // With hideZeroSeeders on, entries with zero seeders are dropped. Unless
                    // adult_mode is true, a category containing "xxx" in all lower or all upper
                    // case is also dropped; mixed case such as "Xxx" passes. Preferences are read
                    // again for every entry.
                    if (ApiConfig.hideZeroSeeders(getApplicationContext())) {
                        if (dlr.seeders != 0) {
                            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .getBoolean("adult_mode", false)) {
                                torrents.add(dlr);
                            } else {
                                if (!dlr.category.contains("xxx") && !dlr.category.contains("XXX")) {
                                    torrents.add(dlr);
                                }
                            }
                        }
                    } else {
                        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getBoolean("adult_mode", false)) {
                            torrents.add(dlr);
                        } else {
                            if (!dlr.category.contains("xxx") && !dlr.category.contains("XXX")) {
                                torrents.add(dlr);
                            }
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list is broadcast as null, exactly like a failed request, so the receiver
        // cannot tell the two apart.
        if(torrents==null)broadcastResults(null);
        else if(torrents.size()==0)broadcastResults(null);
        else broadcastResults(torrents);

    }

    /**
     * Scrapes a results page and builds TorrentRecords by zipping parallel lists that are
     * collected separately: names from detName elements, magnet links, date and size from detDesc
     * text, categories from /browse/ links, and counts from right-aligned cells. Entries are
     * matched purely by position i, so the lists must line up. Unlike loadDlResults, the list is
     * broadcast even when empty. It is never null here, since the list is created before anything
     * can throw.
     */
    private void loadPirateBayResults(String query, int page, String sort, String category) {
        ArrayList<BaseTorrent> torrents = null;
        try {

            torrents = new ArrayList<>();
            String url = UrlBuilder.buildPirateBayUrl(getApplicationContext(), query, page, sort, category);
            Document doc = Jsoup.connect(url)
                    .timeout(ApiConfig.getReadTimeout(getApplicationContext())).get();
            Elements es = doc.getElementsByAttributeValueMatching("class", "detName");
            Elements magnets = doc.getElementsByAttributeValueStarting("href", "magnet:?xt=");
            Elements descs = doc.getElementsByAttributeValueMatching("class", "detDesc");
            Elements seeds = doc.getElementsByAttributeValueMatching("align", "right");
            ArrayList<String> dates = new ArrayList<>(es.size());
            ArrayList<String> sizes = new ArrayList<>(es.size());
            String px = "";

            for (int idx = 0; idx < descs.size(); idx++) {
                Element desc = descs.get(idx);
                String desc_s = desc.toString();
                // Descriptions whose markup starts with "<a class" are skipped, so only plain-text
                // descriptions feed the dates and sizes lists.
                if (desc_s.startsWith("<a class")) {
                    continue;
                } else {
                    // The first text node is split at its first and last comma: "A, B, C" gives
                    // date "A" and size " B", with the leading space kept. Text without a comma
                    // makes substring throw. That aborts the whole page at the outer catch, and an
                    // empty list is broadcast.
                    String date_size = desc.childNode(0).toString();
                    int c1 = date_size.indexOf(",");
                    int c2 = date_size.lastIndexOf(",");
                    String date = date_size.substring(0, c1);
                    // childNode(0).toString() returns the escaped HTML text, so non-breaking
                    // spaces arrive as the literal "&nbsp;" and are replaced with plain spaces.
                    date = date.replace("&nbsp;", " ");
                    String size = date_size.substring(c1 + 1, c2);
                    size = size.replace("&nbsp;", " ");
                    dates.add(date);
                    sizes.add(size);
                }
            }
            Elements px2 = doc.getElementsByAttributeValueStarting("href", "/browse/");
            ArrayList<String> cates = new ArrayList<>(es.size());
            // Every link starting with /browse/ adds its first child's text. Result i later takes
            // cates.get(i), assuming one such link per result in page order.
            for (int c = 0; c < px2.size(); c++) {
                cates.add(px2.get(c).childNode(0).toString());
            }
            ArrayList<String> seeeds2 = new ArrayList<>(es.size());
            ArrayList<String> leechs = new ArrayList<>(es.size());
            // Right-aligned cells alternate between seeders and leechers. Cells 0, 2, 4 go to the
            // seed list and cells 1, 3, 5 to the leech list, so result i uses cells 2i and 2i+1.
            for (int d = 0; d < seeds.size(); d++) {
                Element seed = seeds.get(d);
                String sd = seed.childNode(0).toString();
                if (d % 2 == 0) {
                    seeeds2.add(sd);
                } else {
                    leechs.add(sd);
                }
            }
            // A malformed entry is skipped
            for (int i = 0; i < es.size(); i++) {
                try {
                    Element e1 = es.get(i);
                    String name = e1.childNode(1).childNode(0).toString();
                    // Pairs the i-th name with the i-th magnet link on the page.
                    String link = magnets.get(i).attr("href");
                    TorrentRecord tr = new TorrentRecord();
                    tr.name = name;
                    tr.link = link;
                    tr.category = px;
                    // parseInt throws on non-numeric text, or an index past a list's end throws.
                    // Either way, only this entry is skipped.
                    tr.leechers = Integer.parseInt(leechs.get(i)); // leecher count
                    tr.seeders = Integer.parseInt(seeeds2.get(i)); // seeder count
                    tr.sizeText = sizes.get(i);
                    tr.setDate(dates.get(i));
                    tr.category = cates.get(i);
                    // Uses the same seeder and adult_mode rules as loadDlResults. Here the
                    // category is upper-cased before it is checked for "PORN", so any letter case
                    // matches.
                    if (ApiConfig.hideZeroSeeders(getApplicationContext())) {
                        if (tr.seeders != 0) {
                            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .getBoolean("adult_mode", false)) {
                                torrents.add(tr);
                            } else {
                                if (!tr.category.toUpperCase().contains("PORN")) {
                                    torrents.add(tr);
                                }
                            }
                        }
                    } else {
                        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getBoolean("adult_mode", false)) {
                            torrents.add(tr);
                        } else {
                            if (!tr.category.toUpperCase().contains("PORN")) {
                                torrents.add(tr);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e14) {
            e14.printStackTrace();
        }
        broadcastResults(torrents);
    }

    /**
     * Wraps the list, or null as the failure signal, with the concurrentActive and searchType
     * fields in an Intent for the "com.example.e.DOACTION" action. The list goes in as a
     * Serializable extra. LocalBroadcastManager delivers it only to receivers registered in this
     * app's process.
     */
    private void broadcastResults(ArrayList<BaseTorrent> torrentsAcquired) {
        Intent bdcstIntent = new Intent("com.example.e.DOACTION")
                .putExtra("concurrent_activated_for_now", concurrentActive)
                .putExtra("torrents_acquired", torrentsAcquired)
                .putExtra("search_type", searchType);
        LocalBroadcastManager.getInstance(this).sendBroadcast(bdcstIntent);
    }

    /**
     * Scrapes each div.torrent from the URL built by buildTorrentProjectUrl into a TorrentItem.
     * onHandleIntent uses it when that URL does not ask for JSON. Per-entry failures are skipped,
     * but a failure of the page itself discards everything and broadcasts null.
     */
    private void loadTorrentDivResults(String query, int page, String sort, String category) {
        ArrayList<BaseTorrent> torrents = null;
        try {
            // The static TorrentItem.limit is set before any item is built, so the value applies
            // to every TorrentItem.
            TorrentItem.limit = 100000;
            torrents = new ArrayList<>();
            String site = UrlBuilder.buildTorrentProjectUrl(getApplicationContext(), query, page, sort, category);
            Document dc = Jsoup.connect(site).timeout(ApiConfig.getReadTimeout(getApplicationContext())).get();
            Elements es = dc.select("div.torrent");
            for (Element e : es) {
                try {
                    TorrentItem ti = new TorrentItem();
                    String link = e.select("h3.r").select("a").attr("href");
                    // Keeps the href text between the first "e/" and the last slash, e.g.
                    // "/e/abc/" gives "abc". If "e/" is absent, indexOf returns -1 and the slice
                    // starts at index 1.
                    link = link.substring(link.indexOf("e/")+2, link.lastIndexOf("/"));
                    String title = e.select("h3.r").select("a").attr("title");
                    // Drops the last 8 characters of the title attribute. A title shorter than 8
                    // characters throws, and the entry is skipped.
                    title = title.substring(0, title.length()-8);
                    // Seeders come from the first gac_b element and leechers from the second. Both
                    // are read through the innermost text node's "text" attribute.
                    String seeds = e.getElementsByClass("gac_b").get(0).childNode(0).childNode(0).attr("text");
                    String leeches = e.getElementsByClass("gac_b").get(1).childNode(0).childNode(0).attr("text");
                    // The "bc cated" text is what the item later receives through setDate. The
                    // category comes from the second "bc cate" match instead.
                    String cate = e.getElementsByAttributeValueMatching("class", "bc cated").get(0).childNode(0).attr("text");
                    String subcate = "N/A";
                    try {
                        // A missing second match leaves the category as "N/A" instead of dropping
                        // the entry.
                        subcate = e.getElementsByAttributeValueMatching("class", "bc cate").get(1).childNode(0).attr("text").trim();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        subcate = "N/A";
                    }
                    String size = e.getElementsByAttributeValueMatching("class", "bc torrent-size").get(0).childNode(0).attr("text"); // torrent size

                    // SizeParser.parse converts the size label into the long that is stored in
                    // ti.size.
                    long size2 = SizeParser.parse(size);

                    ti.name = title; ti.link = link;
                    try {
                        // Unparsable counts fall back to 0. With hideZeroSeeders on, an entry
                        // whose seeder text cannot be read is therefore dropped.
                        ti.seeders = Integer.parseInt(seeds.trim());
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        ti.seeders = 0;
                    }
                    try {
                        ti.leechers = Integer.parseInt(leeches.trim());
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        ti.leechers = 0;
                    }
                    ti.category = subcate.trim(); ti.setDate(cate); ti.size = size2;
                    // Only the zero-seeder rule applies to these items; there is no adult_mode
                    // check.
                    if (ApiConfig.hideZeroSeeders(getApplicationContext())) {
                        if (ti.seeders != 0) {
                            torrents.add(ti);
                        }
                    } else {
                        torrents.add(ti);
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e10) {
            // Any failure outside the per-entry try replaces the partial list with null before
            // broadcasting.
            torrents = null;
            e10.printStackTrace();
        }

        broadcastResults(torrents);
    }

    /**
     * Fetches the buildTorrentProjectUrl address over HttpURLConnection with ApiConfig timeouts.
     * It reads the whole body into one string and hands the parsed JSONObject to
     * JsonResultParser.parse. Any failure, from connecting to parsing, broadcasts null.
     */
    private void loadJsonResults(String query, int page, String sort, String category) {
        ArrayList<BaseTorrent> torrents = null;
        try {
            String urls = UrlBuilder.buildTorrentProjectUrl(getApplicationContext(), query, page, sort, category);
            URL url = new URL(urls);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(ApiConfig.getReadTimeout(getApplicationContext()));
            conn.setConnectTimeout(ApiConfig.getConnectTimeout(getApplicationContext()));
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String temp;
            // readLine strips line terminators. Joining the lines without them keeps the JSON
            // valid, because raw line breaks may only appear between tokens.
            while ((temp = reader.readLine()) != null) {
                sb.append(temp);
            }
            reader.close();
            conn.disconnect();
            JSONObject json = new JSONObject(sb.toString());
            torrents = JsonResultParser.parse(json, getApplicationContext());
        } catch (Exception e2) {
            e2.printStackTrace();
            torrents = null;
        }
        broadcastResults(torrents);
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue is empty, and the flag is cleared here at that
        // point.
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (!running) {
                running = true;
            }
            // A failure here broadcasts null using whatever concurrentActive and searchType
            // already hold, since the new values are read only later.
            query = intent.getStringExtra("intent_service_q_extra");
        } catch (Exception e8) {
            e8.printStackTrace();
            broadcastResults(null);
            return;
        }
        try {
            // Encodes the query for use in URLs, e.g. "cat dog" becomes "cat+dog". If the query
            // extra is missing, encode throws, the exception is printed, and query stays null.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (Exception e7) {
            e7.printStackTrace();
        }
        ArrayList<BaseTorrent> torrentResults = null;
        try {
            category = intent.getIntExtra("intent_service_cat_extra", 0);
            sortOrder = intent.getIntExtra("intent_service_sort_extra", 0);
            page = intent.getIntExtra("intent_service_page_extra", 0);
            concurrentActive = intent.getBooleanExtra("concurrent_activated_for_now", false);
            searchType = intent.getIntExtra("search_type", 0);
            // Takes the concurrent path if either the concurrent_search preference or the
            // request's own flag is set. The flag is then forced to true so the broadcast reports
            // a merged result.
            if ((PreferenceManager.getDefaultSharedPreferences(this).getBoolean("concurrent_search", false)) ||
                    concurrentActive) {
                concurrentActive = true;
                // Providers are queried one after another, each inside its own try. A failing
                // provider loses only its own results, and the rest are still merged and
                // broadcast.
                torrentResults = new ArrayList<>();

                try {
                    // The category index picks a value from ApiConfig.extraTorrentCategories.
                    // RssFeedHandler receives the SAX events and collects the parsed items in its
                    // torrents list.
                    HttpURLConnection conn = (HttpURLConnection) new URL(UrlBuilder.buildExtraTorrentUrl(getApplicationContext(), ApiConfig.extraTorrentCategories[category], query)).openConnection();
                    conn.setReadTimeout(ApiConfig.getReadTimeout(getApplicationContext()));
                    conn.setConnectTimeout(ApiConfig.getConnectTimeout(getApplicationContext()));
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    SAXParserFactory spf1 = SAXParserFactory.newInstance();
                    SAXParser sp1 = spf1.newSAXParser();
                    XMLReader xr1 = sp1.getXMLReader();
                    RssFeedHandler rfh1 = new RssFeedHandler(getApplicationContext());
                    xr1.setContentHandler(rfh1);
                    xr1.parse(new InputSource(new BufferedInputStream(conn.getInputStream())));
                    torrentResults.addAll(rfh1.torrents);
                    // For category index 1, a second feed built with the fixed value "8" is
                    // fetched and appended. A null list from that handler is skipped.
                    if (category == 1) {
                        HttpURLConnection conn2 = (HttpURLConnection) new URL(UrlBuilder.buildExtraTorrentUrl(getApplicationContext(), "8", query)).openConnection();
                        conn2.setReadTimeout(ApiConfig.getReadTimeout(getApplicationContext()));
                        conn2.setConnectTimeout(ApiConfig.getConnectTimeout(getApplicationContext()));
                        conn2.setRequestMethod("GET");
                        conn2.setDoInput(true);
                        conn2.connect();
                        SAXParserFactory spf3 = SAXParserFactory.newInstance();
                        SAXParser sp3 = spf3.newSAXParser();
                        XMLReader xr3 = sp3.getXMLReader();
                        RssFeedHandler rfh3 = new RssFeedHandler(getApplicationContext());
                        xr3.setContentHandler(rfh3);
                        xr3.parse(new InputSource(new BufferedInputStream(conn2.getInputStream())));
                        ArrayList<BaseTorrent> tmp = rfh3.torrents;
                        if (tmp != null) {
                            torrentResults.addAll(tmp);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                try {
                    // This feed always gets the fixed "c/d" argument whatever sortOrder is. The
                    // merged list is sorted by sortOrder at the end anyway.
                    HttpURLConnection conn = (HttpURLConnection) new URL(UrlBuilder.buildBitsnoopUrl(getApplicationContext(),
                            ApiConfig.bitsnoopCategories[category], "c/d", page, query)).openConnection();
                    conn.setReadTimeout(ApiConfig.getReadTimeout(getApplicationContext()));
                    conn.setConnectTimeout(ApiConfig.getConnectTimeout(getApplicationContext()));
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.connect();
                    SAXParserFactory spf1 = SAXParserFactory.newInstance();
                    SAXParser sp1 = spf1.newSAXParser();
                    XMLReader xr1 = sp1.getXMLReader();
                    BitsnoopFeedHandler rfh1 = new BitsnoopFeedHandler(getApplicationContext());
                    xr1.setContentHandler(rfh1);
                    xr1.parse(new InputSource(new BufferedInputStream(conn.getInputStream())));
                    torrentResults.addAll(rfh1.torrents);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                try {
                    // Category index 0 maps to "9000" rather than an array lookup, and the sort is
                    // fixed to "best". A URL containing "&out=json" is read as JSON; any other URL
                    // is scraped the same way as in loadTorrentDivResults.
                    String searchUrl = UrlBuilder.buildTorrentProjectUrl(getApplicationContext(), query, page, "best", category==0?"9000":ApiConfig.torrentProjectCategories[category]);
                    if(searchUrl.contains("&out=json")) {
                        URL url = new URL(searchUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(ApiConfig.getReadTimeout(getApplicationContext()));
                        conn.setConnectTimeout(ApiConfig.getConnectTimeout(getApplicationContext()));
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String temp;
                        while ((temp = reader.readLine()) != null) {
                            sb.append(temp);
                        }
                        reader.close();
                        conn.disconnect();
                        JSONObject json = new JSONObject(sb.toString());
                        torrentResults.addAll(JsonResultParser.parse(json, getApplicationContext()));
                    } else {
                        TorrentItem.limit = 100000;
                        Document dc = Jsoup.connect(searchUrl).timeout(ApiConfig.getReadTimeout(getApplicationContext())).get();
                        Elements es = dc.select("div.torrent");
                        // A malformed entry is skipped, as on the single-provider page
                        for (Element e : es) {
                            try {
                                TorrentItem ti = new TorrentItem();
                                String link = e.select("h3.r").select("a").attr("href");
                                // Uses the same slicing as loadTorrentDivResults: "/e/abc/" gives
                                // "abc", and a title loses its last 8 characters.
                                link = link.substring(link.indexOf("e/") + 2, link.lastIndexOf("/"));
                                String title = e.select("h3.r").select("a").attr("title");
                                title = title.substring(0, title.length() - 8);
                                String seeds = e.getElementsByClass("gac_b").get(0).childNode(0).childNode(0).attr("text");
                                String leeches = e.getElementsByClass("gac_b").get(1).childNode(0).childNode(0).attr("text");
                                String cate = e.getElementsByAttributeValueMatching("class", "bc cated").get(0).childNode(0).attr("text");
                                String subcate = "N/A";
                                try {
                                    subcate = e.getElementsByAttributeValueMatching("class", "bc cate").get(1).childNode(0).attr("text").trim();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    subcate = "N/A";
                                }
                                String size = e.getElementsByAttributeValueMatching("class", "bc torrent-size").get(0).childNode(0).attr("text"); // torrent size
                                long size2 = SizeParser.parse(size);
                                ti.name = title;
                                ti.link = link;
                                try {
                                    ti.seeders = Integer.parseInt(seeds.trim());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ti.seeders = 0;
                                }
                                try {
                                    ti.leechers = Integer.parseInt(leeches.trim());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ti.leechers = 0;
                                }
                                ti.category = subcate.trim();
                                ti.setDate(cate);
                                ti.size = size2;
                                // As in loadTorrentDivResults, only zero seeders are filtered
                                // here; adult_mode is not checked.
                                if (ApiConfig.hideZeroSeeders(getApplicationContext())) {
                                    if (ti.seeders != 0) {
                                        torrentResults.add(ti);
                                    }
                                } else {
                                    torrentResults.add(ti);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // These arrays map sortOrder 0–3 and category 0–4 to the values passed to
                    // buildPirateBayUrl. An index outside those ranges throws at the inner catch,
                    // and this provider then adds nothing.
                    String sortP[] = new String[]{"7", "9", "5", "6"};
                    String categoryP[] = new String[]{"0", "200", "100", "400", "300"};
                    // The list is assigned before anything can throw, so the addAll below always
                    // receives a list, possibly partly filled.
                    ArrayList<BaseTorrent> torrents12 = null;
                    try {
                        torrents12 = new ArrayList<>();
                        String url = UrlBuilder.buildPirateBayUrl(getApplicationContext(), query, page, sortP[sortOrder], categoryP[category]);
                        Document doc = Jsoup.connect(url)
                                .timeout(ApiConfig.getReadTimeout(getApplicationContext())).get();
                        Elements es = doc.getElementsByAttributeValueMatching("class", "detName");
                        Elements magnets = doc.getElementsByAttributeValueStarting("href", "magnet:?xt=");
                        Elements descs = doc.getElementsByAttributeValueMatching("class", "detDesc");
                        Elements seeds = doc.getElementsByAttributeValueMatching("align", "right");
                        ArrayList<String> dates = new ArrayList<>(es.size());
                        ArrayList<String> sizes = new ArrayList<>(es.size());

                        // Same date and size extraction as loadPirateBayResults: "A, B, C" gives
                        // date "A" and size " B".
                        for (int idx = 0; idx < descs.size(); idx++) {
                            Element desc = descs.get(idx);
                            String desc_s = desc.toString();
                            if (desc_s.startsWith("<a class")) {
                                continue;
                            } else {
                                String date_size = desc.childNode(0).toString();
                                int c1 = date_size.indexOf(",");
                                int c2 = date_size.lastIndexOf(",");
                                String date = date_size.substring(0, c1);
                                date = date.replace("&nbsp;", " ");
                                String size = date_size.substring(c1 + 1, c2);
                                size = size.replace("&nbsp;", " ");
                                dates.add(date);
                                sizes.add(size);
                            }
                        }
                        Elements px2 = doc.getElementsByAttributeValueStarting("href", "/browse/");
                        ArrayList<String> cates = new ArrayList<>(es.size());
                        for (int c = 0; c < px2.size(); c++) {
                            cates.add(px2.get(c).childNode(0).toString());
                        }
                        ArrayList<String> seeeds2 = new ArrayList<>(es.size());
                        ArrayList<String> leechs = new ArrayList<>(es.size());
                        // Even cells are seed counts and odd cells are leech counts, so result i
                        // uses cells 2i and 2i+1.
                        for (int d = 0; d < seeds.size(); d++) {
                            Element seed = seeds.get(d);
                            String sd = seed.childNode(0).toString();
                            if (d % 2 == 0) {
                                seeeds2.add(sd);
                            } else {
                                leechs.add(sd);
                            }
                        }

                        // A malformed entry is skipped
                        for (int i = 0; i < es.size(); i++) {
                            try {
                                Element e1 = es.get(i);
                                String name = e1.childNode(1).childNode(0).toString();
                                String link = magnets.get(i).attr("href");
                                TorrentRecord tr = new TorrentRecord();
                                tr.name = name;
                                tr.link = link;
                                tr.leechers = Integer.parseInt(leechs.get(i)); // leecher count
                                tr.seeders = Integer.parseInt(seeeds2.get(i)); // seeder count
                                tr.sizeText = sizes.get(i);
                                tr.setDate(dates.get(i));
                                tr.category = cates.get(i);
                                // Applies the same seeder and case-insensitive "PORN" rules as
                                // loadPirateBayResults.
                                if (ApiConfig.hideZeroSeeders(getApplicationContext())) {
                                    if (tr.seeders != 0) {
                                        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                .getBoolean("adult_mode", false)) {
                                            torrents12.add(tr);
                                        } else {
                                            if (!tr.category.toUpperCase().contains("PORN")) {
                                                torrents12.add(tr);
                                            }
                                        }
                                    }
                                } else {
                                    if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .getBoolean("adult_mode", false)) {
                                        torrents12.add(tr);
                                    } else {
                                        if (!tr.category.toUpperCase().contains("PORN")) {
                                            torrents12.add(tr);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e14) {
                        e14.printStackTrace();
                    }
                    torrentResults.addAll(torrents12);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                try {
                    // BaseTorrent.removeDuplicates returns a List. It is copied into a new
                    // ArrayList because broadcastResults takes an ArrayList.
                    List<BaseTorrent> torrentList = BaseTorrent.removeDuplicates(torrentResults);
                    torrentResults = new ArrayList<>(torrentList.size());
                    for (int g = 0; g < torrentList.size(); g++) {
                        torrentResults.add(torrentList.get(g));
                    }
                    // Index 0 sorts by seeders, 1 by leechers, 2 by SizeComparator(false) and 3 by
                    // SizeComparator(true). Any other value keeps the order in which the providers
                    // appended their results.
                    switch (sortOrder) {
                        case 0: {
                            Collections.sort(torrentResults, new SeedCountComparator());
                            break;
                        }
                        case 1: {
                            Collections.sort(torrentResults, new LeecherCountComparator());
                            break;
                        }
                        case 2: {
                            Collections.sort(torrentResults, new SizeComparator(false)); break;
                        }
                        case 3: {
                            Collections.sort(torrentResults, new SizeComparator(true));
                            break;
                        }
                        default:
                            break;
                    }
                    // The merged list is broadcast even when it is empty.
                    broadcastResults(torrentResults);
                } catch (Exception e) {
                    e.printStackTrace();
                    broadcastResults(null);
                }
            } else {
                // Compares the configured provider with string resources to pick the single
                // loader. The lookups below index the BaseTorrentListActivity arrays, and an
                // out-of-range index throws to the outer catch, which broadcasts null.
                if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_torrentproject))) {
                    String sortP = BaseTorrentListActivity.sortValues[sortOrder]; String categoryP = BaseTorrentListActivity.categoryValues[category];
                    // The URL is built here only to test for "&out=json". The chosen loader builds
                    // the same URL again from the same arguments.
                    String url = UrlBuilder.buildTorrentProjectUrl(getApplicationContext(), query, page, sortP, categoryP);
                    if(url.contains("&out=json")) {
                        loadJsonResults(query,page,sortP,categoryP);
                    } else loadTorrentDivResults(query,page,sortP,categoryP);
                    // Returns at once, because the loader has already sent the broadcast.
                    return;
                }
                // Execute the query request on torrent site
                if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_bitsnoop))) {
                    try {
                        URL url = new URL(UrlBuilder.buildBitsnoopUrl(getApplicationContext(),
                                BaseTorrentListActivity.categoryValues[category], BaseTorrentListActivity.sortValues[sortOrder], page, query));
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(ApiConfig.getReadTimeout(getApplicationContext()));
                        conn.setConnectTimeout(ApiConfig.getConnectTimeout(getApplicationContext()));
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        BitsnoopFeedHandler rfh = new BitsnoopFeedHandler(getApplicationContext());
                        xr.setContentHandler(rfh);
                        xr.parse(new InputSource(new BufferedInputStream(conn.getInputStream())));
                        // The handler's own list is broadcast directly; a failure anywhere in the
                        // request broadcasts null.
                        torrentResults = rfh.torrents;
                    } catch (Exception e) {
                        e.printStackTrace();
                        torrentResults = null;
                    }
                    broadcastResults(torrentResults);
                } else if(ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_extratorrent))){
                    // For category index 1, a second feed built with "8" is appended, just as in
                    // the concurrent path.
                    String categoryValue = BaseTorrentListActivity.categoryValues[category];
                    torrentResults = null;
                    try {
                        URL url = new URL(UrlBuilder.buildExtraTorrentUrl(getApplicationContext(), categoryValue, query));
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(ApiConfig.getReadTimeout(getApplicationContext()));
                        conn.setConnectTimeout(ApiConfig.getConnectTimeout(getApplicationContext()));
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        RssFeedHandler rfh = new RssFeedHandler(getApplicationContext());
                        xr.setContentHandler(rfh);
                        xr.parse(new InputSource(new BufferedInputStream(conn.getInputStream())));
                        torrentResults = rfh.torrents;
                        if (category == 1) {
                            conn = (HttpURLConnection) new URL(UrlBuilder.buildExtraTorrentUrl(getApplicationContext(), "8", query)).openConnection();
                            conn.setReadTimeout(ApiConfig.getReadTimeout(getApplicationContext()));
                            conn.setConnectTimeout(ApiConfig.getConnectTimeout(getApplicationContext()));
                            conn.setRequestMethod("GET");
                            conn.setDoInput(true);
                            conn.connect();
                            spf = SAXParserFactory.newInstance();
                            SAXParser sp2 = spf.newSAXParser();
                            XMLReader xr2 = sp2.getXMLReader();
                            RssFeedHandler rfh2 = new RssFeedHandler(getApplicationContext());
                            xr2.setContentHandler(rfh2);
                            xr2.parse(new InputSource(new BufferedInputStream(conn.getInputStream())));
                            ArrayList<BaseTorrent> torrentResults3 = rfh2.torrents;
                            if (torrentResults3 != null) {
                                torrentResults.addAll(torrentResults3);
                            }
                        }
                    } catch (Exception e) {
                        // A failure keeps whatever has been collected so far. That is null if the
                        // first feed failed, or the first feed's list if only the second one
                        // failed.
                        e.printStackTrace();
                    }
                    try {
                        broadcastResults(torrentResults);
                    }catch (Exception e){
                        e.printStackTrace(); broadcastResults(null);}
                } else {
                    // These two providers are handled by their own loaders, which broadcast by
                    // themselves.
                    if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_torrentz))) {
                        // Torrentz
                        loadDlResults(query, page, BaseTorrentListActivity.sortValues[sortOrder]);
                        return;
                    }
                    if (ApiConfig.getProvider(this).equals(getString(R.string.torrent_provider_tpb))) {
                        // Pirate Bay
                        loadPirateBayResults(query, page, BaseTorrentListActivity.sortValues[sortOrder], BaseTorrentListActivity.categoryValues[category]);
                        return;
                    }
                }
            }

        } catch (Exception e) {
            // Catches anything the inner handlers let through, such as a lookup index out of range
            // in the single-provider branches, and signals failure with null.
            e.printStackTrace();
            broadcastResults(null);
        }
    }

}
