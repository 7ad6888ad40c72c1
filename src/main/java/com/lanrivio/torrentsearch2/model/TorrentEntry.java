/*
 * Keeps the size only as the printed label: getSize parses it anew on each call (0 when it holds
 * no size), and getSizeText returns it unchanged, null included.
 */
package com.lanrivio.torrentsearch2.model;

import com.lanrivio.torrentsearch2.utils.SizeParser;

/** A Torrentz result: link is the info hash, the size is the label the site printed. */
public class TorrentEntry extends BaseTorrent {

    public String sizeLabel;

    @Override
    public long getSize() {
        return SizeParser.parse(sizeLabel);
    }

    @Override
    public String getSizeText() {
        return sizeLabel;
    }
}
