/*
 * Describes one search result as the scrapers build it: name, link, category, peer counts, and a
 * date kept both as printed and as epoch milliseconds. Subclasses only decide how the size is
 * stored and shown. The hash, the magnet and de-duplication are shared, and all rest on getHash,
 * which reads link either as a magnet URI or as a bare info hash. Because the class is
 * Serializable, every field a subclass adds must be serializable too.
 */
package com.lanrivio.torrentsearch2.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One result of the site scrapers (LogicIntentService). Lists of it travel in intents and
 * broadcasts. link holds a magnet URI or an info hash, depending on the site.
 */
public abstract class BaseTorrent implements Serializable {

    /** Date forms the sites print: 2019-02-02, "Uploaded 02-02 2019", RFC 822 (feeds). */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "MM-dd yyyy", "EEE, dd MMM yyyy HH:mm:ss Z"};

    public String name, link, category;
    public int seeders, leechers;
    private String date;
    private long time;

    /** Keeps the date as the site printed it, and its time in ms (0 when unreadable). */
    public void setDate(String date) {
        this.date = date;
        time = 0;
        // "Uploaded" and non-breaking spaces are stripped so that text such as "Uploaded 02-02
        // 2019" is left as "02-02 2019" for the forms. A null date gives empty text, which no form
        // parses, so time stays 0.
        String text = date == null ? "" : date.replace("Uploaded", "").replace('\u00a0', ' ').trim();
        for (String format : DATE_FORMATS) {
            try {
                // Forms are tried in array order and the first that parses wins. Locale.US is
                // needed for the English day and month names of the feed form, and a new formatter
                // per try shares nothing between threads.
                time = new SimpleDateFormat(format, Locale.US).parse(text).getTime();
                break;
            } catch (ParseException e) {
                // next form
            }
        }
    }

    public String getDate() {
        return date;
    }

    public long getTime() {
        return time;
    }

    /** Size in bytes, 0 when unknown. */
    public abstract long getSize();

    /** Size as shown in the list. */
    public abstract String getSizeText();

    /** The info hash, upper case: from the magnet URI, or link itself when it is a hash. */
    public String getHash() {
        // A null link gives an empty hash. Example: "magnet:?xt=urn:btih:ab12&dn=x" gives "AB12".
        // A bare "ab12" also gives "AB12", since without "btih:" the whole link is taken.
        String hash = link == null ? "" : link;
        int start = hash.indexOf("btih:");
        if (start >= 0) {
            hash = hash.substring(start + 5);
            int end = hash.indexOf('&');
            hash = end < 0 ? hash : hash.substring(0, end);
        }
        return hash.toUpperCase(Locale.ROOT);
    }

    /** The magnet URI that opens this result in a torrent client. */
    public String getMagnet() {
        if (link != null && link.startsWith("magnet:")) {
            return link;
        }
        // Only a link that is not already a magnet reaches here; spaces in name become '+', so "My
        // File" ends the URI with "&dn=My+File".
        return "magnet:?xt=urn:btih:" + getHash() + "&dn=" + (name == null ? "" : name.replace(' ', '+'));
    }

    /** The list without later entries of the same torrent (same info hash), order kept. */
    public static List<BaseTorrent> removeDuplicates(ArrayList<BaseTorrent> torrents) {
        Set<String> seen = new HashSet<>();
        List<BaseTorrent> unique = new ArrayList<>();
        for (BaseTorrent torrent : torrents) {
            // HashSet.add returns false for a hash already seen, so only the first result of each
            // hash is kept. Null entries are dropped, and results without a link all share the
            // empty hash, so only the first of them stays.
            if (torrent != null && seen.add(torrent.getHash())) {
                unique.add(torrent);
            }
        }
        return unique;
    }
}
