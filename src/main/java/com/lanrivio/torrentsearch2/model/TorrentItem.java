/*
 * Stores the size as a byte count, from which getSizeText formats the shown text, e.g. 1503238553
 * gives "1.4 GB" and 0 gives "0.0 B". limit is static, so one value is shared by all instances.
 */
package com.lanrivio.torrentsearch2.model;

import com.lanrivio.torrentsearch2.utils.SizeParser;

/** A result whose size is known in bytes: TorrentProject (page and JSON) and the feeds. */
public class TorrentItem extends BaseTorrent {

    /** Most entries JsonResultParser reads from one answer. */
    public static int limit = 100000;

    public long size;

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getSizeText() {
        return SizeParser.format(size);
    }
}
