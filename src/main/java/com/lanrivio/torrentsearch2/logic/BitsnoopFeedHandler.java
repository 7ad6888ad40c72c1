/*
 * Parses the Bitsnoop feed by reusing RssFeedHandler and only renaming element names.
 */
package com.lanrivio.torrentsearch2.logic;

import android.content.Context;

/**
 * The Bitsnoop search feed: RSS 2.0 items as in RssFeedHandler, with the counts in numSeeders and
 * numLeechers and the magnet in a torrent element (magnetURI).
 */
class BitsnoopFeedHandler extends RssFeedHandler {

    BitsnoopFeedHandler(Context context) {
        super(context);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // numSeeders and numLeechers are passed on as seeders and leechers so that the parent's
        // switch stores them; all other names pass through unchanged.
        super.endElement(uri, localName, "numSeeders".equals(qName) ? "seeders" : "numLeechers".equals(qName) ? "leechers" : qName);
    }
}
