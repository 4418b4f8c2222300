/*
 * Request templates for another music service: track and album search, album detail, a track image
 * and a track's playable address.
 */
package com.app.anbox.datafrom;

/**
 * <p/>
 * Kuwo.com相关信息
 */
public class KuwoFrom {

    /**
     * Results are fixed at page 0 with 20 rows, as JSON in UTF-8.
     */
    public final static String URL_MUSIC_SEARCH = "http://search.kuwo.cn/r.s?all=%s&ft=music&newsearch=1&itemset=web_2013&client=kt&cluster=0&pn=0&rn=20&rformat=json&encoding=utf8&ver=MUSIC_7.5.0.6_BCS1";

    public final static String URL_ALBUM_SEARCH = "http://search.kuwo.cn/r.s?all=%s&ft=album&newsearch=1&itemset=web_2013&client=kt&cluster=0&pn=0&rn=20&rformat=json&encoding=utf8";

    public final static String URL_ALBUM_DETAIL = "http://search.kuwo.cn/r.s?stype=albuminfo&albumid=%s&ttime=2014532046";

    public final static String URL_MUSIC_IMAGE = "http://player.kuwo.cn/webmusic/sj/dtflagdate?flag=6&rid=%s";

    /**
     * Incomplete alone: fill %s, then append URL_MUSIC_DETAIL_END.
     */
    public final static String URL_MUSIC_DETAIL = "http://antiserver.kuwo.cn/anti.s?type=convert_url&rid=%s";

    /**
     * Kept apart because %7C is the encoded | and String.format would read %7C as a conversion and
     * throw.
     */
    public final static String URL_MUSIC_DETAIL_END = "&response=url&format=mp3%7Caacc%7Cwma";


}
