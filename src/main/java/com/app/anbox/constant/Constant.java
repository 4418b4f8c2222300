/*
 * Shared constants: a page size, filter and sort words for video searches, two advertising page
 * addresses, a style setting and string keys for passing data between screens.
 */
package com.app.anbox.constant;

public class Constant {
    public static final int PAGE_COUNT = 10;
    /**
     * LENGTH_ALL and TIME_ALL hold the same word "any", so comparing a value cannot tell which of
     * the two filters it came from.
     */
    public static final String LENGTH_ALL = "any";
    public static final String LENGTH_LONG = "long";
    public static final String LENGTH_MEDIUM = "medium";
    public static final String LENGTH_SHORT = "short";
    public static final String ORDER_BY_DATE = "date";
    public static final String ORDER_BY_RATE = "rating";
    public static final String ORDER_BY_RELEVANCE = "relevance";
    /**
     * Every order value is lowercase except viewCount, so string comparisons must keep its exact
     * case.
     */
    public static final String ORDER_BY_VIEWCOUNT = "viewCount";
    public static final String TIME_ALL = "any";
    public static final String TIME_DAY = "day";
    public static final String TIME_MOUTH = "mouth";
    public static final String TIME_WEEK = "week";
    public static final String AD_TAB_URL ="http://adv.sample-media.example/advertise/android/bottom.html";
    public static final String AD_BIG_URL="http://adv.sample-media.example/advertise/android/confirm.html";
    /**
     * Not final, unlike every other field here, so any code may change it at runtime and later
     * readers see the new value.
     */
    public static int MAIN_STYLE=2;



    //跳转数据key
    public static final String DATA_KEY = "data_key";
    public static final String DATA_HTML = "data_html";
    public static final String DATA_MUSIC_KEY = "data_music_key";
    public static final String DATA_ARTIST_KEY = "data_artist_key";
    public static final String DATA_ALBUM_KEY = "data_album_key";
    public static final String PAGE_TOKEN="page_token";
    public static final String INFO_VIDEOLOS_KEY="info_videolos_data";
    public static final String INFO_ALLVIDEO_KEY="info_allvideo_data";
}
