/*
 * Keeps the row text with its "Size" word. getSize finds the number and unit anywhere in it, while
 * getSizeText drops the word, so "Size 963.0 MiB" shows as "963.0 MiB".
 */
package com.lanrivio.torrentsearch2.model;

import com.lanrivio.torrentsearch2.utils.SizeParser;

/** A Pirate Bay result: link is the magnet URI, the size is the text of the row's description. */
public class TorrentRecord extends BaseTorrent {

    public String sizeText;

    @Override
    public long getSize() {
        return SizeParser.parse(sizeText);
    }

    @Override
    public String getSizeText() {
        return sizeText == null ? null : sizeText.replace("Size", "").trim();
    }
}
