/*
 * Builds search addresses by appending the query, page, sort and category to each site's base
 * address from ApiConfig.getSiteUrl. Arguments are joined as given, with no encoding or separators
 * beyond those written in each pattern. The query must therefore arrive already encoded.
 */
package com.lanrivio.torrentsearch2.logic;

import android.content.Context;

import com.lanrivio.torrentsearch2.ApiConfig;

/**
 * Search addresses of the five scraped sites, on the site addresses of the backend's config
 * answer. q arrives URL-encoded.
 */
final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * Example: base B, sort N, q a+b and page 2 give B followed by searchN?f=a+b&p=2; an empty
     * sort gives search?f=a+b&p=2 after B.
     */
    static String buildTorrentzUrl(Context context, String q, int page, String sort) {
        return ApiConfig.getSiteUrl(context, "torrentz") + "search" + sort + "?f=" + q + "&p=" + page;
    }

    static String buildPirateBayUrl(Context context, String q, int page, String sort, String cat) {
        return ApiConfig.getSiteUrl(context, "tpb") + "search/" + q + "/" + page + "/" + sort + "/" + cat;
    }

    /** With "&out=json" at the end when the config asks for the JSON form. */
    static String buildTorrentProjectUrl(Context context, String q, int page, String sort, String cat) {
        return ApiConfig.getSiteUrl(context, "torrentproject") + "?t=" + q + "&p=" + page + "&orderby=" + sort
                + "&filter=" + cat + (ApiConfig.isTorrentProjectJson(context) ? "&out=json" : "");
    }

    /**
     * Here and in buildBitsnoopUrl the category comes first, unlike the other builders, so check
     * the call sites when changing a signature.
     */
    static String buildExtraTorrentUrl(Context context, String cat, String q) {
        return ApiConfig.getSiteUrl(context, "extratorrent") + "rss.xml?type=search&cid=" + cat + "&search=" + q;
    }

    static String buildBitsnoopUrl(Context context, String cat, String sort, int page, String q) {
        return ApiConfig.getSiteUrl(context, "bitsnoop") + "search/" + cat + "/" + q + "/" + sort + "/" + page + "/?fmt=rss";
    }
}
