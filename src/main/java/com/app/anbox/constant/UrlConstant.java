/*
 * Request address templates built on two host roots; each %s slot is filled by format arguments in
 * left-to-right order.
 */
package com.app.anbox.constant;

/**
 * URL
 * <p/>
 *
 */
public class UrlConstant {


    public static final String URL_HOST="http://www.sample-media.example/";
    public static final String URL_RANK_HOST="http://rank.sample-media.example/";
    /**
     * Takes two %s values.
     */
    public static final String URL_RANK_ITUNES=URL_RANK_HOST+"rank/%s/itunes/%s/last.json";
    public static final String URL_SEARCH_THINK="http://api.bing.com/osjson.aspx?query=%s";
    /**
     * Has no slots and sits under URL_HOST, not the rank host.
     */
    public static final String URL_YT_CATE=URL_HOST+"rank/yt/itunes/jp/cate/cate.json";

}
