/*
 * Search and detail templates for songs and albums on a fourth service.
 */
package com.app.anbox.datafrom;

/**
 * <p/>
 * xiami.com相关信息
 */
public class XiamiFrom {

    /**
     * The page slot is %d, so it needs an integer; passing a String makes String.format throw.
     */
    public final static String URL_MUSIC_SEARCH = "http://api.xiami.com/app/android/search-part?key=%s&type=songs&page=%d";

    public final static String URL_MUSIC_DETAIL = "http://api.xiami.com/app/android/song?id=%s";

    public final static String URL_ALBUM_SEARCH = "http://api.xiami.com/app/android/search-part?key=%s&type=albums&page=%d";

    public final static String URL_ALBUM_DETAIL = "http://api.xiami.com/app/android/album?id=%s";




}
