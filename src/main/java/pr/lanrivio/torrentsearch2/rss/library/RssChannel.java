/*
 * Plain Serializable holder, so dialogs can pass a channel through fragment arguments.
 */
package pr.lanrivio.torrentsearch2.rss.library;

import java.io.Serializable;

/** The channel of an RSS 2.0 feed: its title and the URL it was read from. */
public class RssChannel implements Serializable {
    public String title;
    public String url;
}
