/*
 * Endpoints for a third music service; the search endpoint has no slots at all.
 */
package com.app.anbox.datafrom;

/**
 * <p/>
 * NetEase.com相关信息
 */
public class NetEaseFrom {

    public final static String URL_MUSIC_ALBUM_SEARCH = "http://music.163.com/api/search/get/web";

    /**
     * After String.format, %%5B and %%5D become %5B and %5D; id 42 yields ids=%5B42%5D.
     */
    public final static String URL_MUSIC_DETAIL = "http://music.163.com/api/song/detail?ids=%%5B%s%%5D";

    public final static String URL_ALBUM_DETAIL = "http://music.163.com/api/album/%s";

    /**
     * Slots in order: artist id, offset, limit.
     */
    public final static String URL_ARTIS_ALBUM_SEARCH = "http://music.163.com/api/artist/albums/%s?offset=%s&limit=%s";
}
