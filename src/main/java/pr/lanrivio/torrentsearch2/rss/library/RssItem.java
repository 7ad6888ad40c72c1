/*
 * Plain Serializable holder filled by FeedFetcher.parse and passed through dialog arguments; a
 * field stays null when the feed omits its tag.
 */
package pr.lanrivio.torrentsearch2.rss.library;

import java.io.Serializable;
import java.util.Date;

/** One item of an RSS 2.0 feed; pubDate is null when the feed gives none. */
public class RssItem implements Serializable {
    public String title;
    public String link;
    public Date pubDate;
    /** The feed the item belongs to. */
    public RssChannel channel;
}
