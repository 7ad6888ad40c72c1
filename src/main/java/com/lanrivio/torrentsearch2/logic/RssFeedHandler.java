/*
 * Builds TorrentItem rows from a SAX parse of an RSS feed. startElement opens a new item at each
 * item tag, and characters collects the text of the current element. endElement copies that text
 * into the open item by element name; at the closing item tag it adds the item if the filter
 * accepts it. The torrents list fills while the parse runs and is read by the caller afterwards.
 */
package com.lanrivio.torrentsearch2.logic;

import android.content.Context;

import com.lanrivio.torrentsearch2.model.BaseTorrent;
import com.lanrivio.torrentsearch2.model.TorrentItem;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * The ExtraTorrent search feed: RSS 2.0 items with title, category, pubDate, size (bytes),
 * seeders, leechers and magnetURI. Rows pass the user's filters (JsonResultParser.accepted).
 */
class RssFeedHandler extends DefaultHandler {

    public ArrayList<BaseTorrent> torrents = new ArrayList<>();
    private final Context context;
    /**
     * Text of the element being read; it is cleared at every start and end tag, so it never
     * carries text over from a sibling or parent element.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * The item being filled; it is null outside an item, so channel-level title and other elements
     * are ignored.
     */
    private TorrentItem item;

    RssFeedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("item".equals(qName)) {
            item = new TorrentItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (item == null) {
            return;
        }
        String value = text.toString().trim();
        switch (qName) {
            case "title": item.name = value; break;
            case "category": item.category = value; break;
            case "pubDate": item.setDate(value); break;
            case "size": item.size = number(value); break;
            case "seeders": item.seeders = (int) number(value); break;
            case "leechers": item.leechers = (int) number(value); break;
            case "magnetURI": item.link = value; break;
            case "item":
                if (JsonResultParser.accepted(item, context)) {
                    torrents.add(item);
                }
                item = null;
                break;
            default: break;
        }
        text.setLength(0);
    }

    /** A count or byte size; 0 when the feed has none. */
    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
