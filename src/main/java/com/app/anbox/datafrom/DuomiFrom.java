/*
 * Request templates for one music service: artist and general search, track play, an artist's
 * albums, an album's songs, lyrics and a scaled cover image. Each template has exactly one %s
 * slot, for a keyword, id or image path.
 */
package com.app.anbox.datafrom;

/**
 * <p/>
 * duomi.com相关信息
 */
public class DuomiFrom {

    public final static String URL_SEARCH_ARTIST = "http://v5.pc.duomi.com/search-ajaxsearch-searchsinger?kw=%s&pi=1&pz=200&_=284612851&lckey=LCKEY_PLACEHOLDER";

    /**
     * This template starts at page index 0 (pi=0), while the artist, album and song lists start at
     * 1; each asks for 200 rows.
     */
    public final static String URL_SEARCH = "http://v5.pc.duomi.com/search-ajaxsearch-searchall?kw=%s&pi=0&pz=200";

    public final static String URL_MUISC_PLAY="http://www.duomi.com/third-ajaxthird-play?id=%s";

    public final static String URL_ARTIST_ALBUM="http://v5.pc.duomi.com/singer-ajaxsinger-albums?id=%s&pi=1&pz=200&_=790591&lckey=LCKEY_PLACEHOLDER";

    public final static String URL_ALBUM_DETAIL="http://v5.pc.duomi.com/singer-ajaxsinger-albumsongs?id=%s&pi=1&pz=200&_=280893235&lckey=LCKEY_ALBUM_PLACEHOLDER";

    /**
     * The lyric id becomes the file name, placed before .lrc.
     */
    public final static String URL_LRC="http://lyricv5.duomiyy.com/down/%s.lrc";

    public final static String URL_IMAGE="http://photo.cdn.duomi.com/imageproxy2/dimgm/scaleImage?url=url=http://img.kxting.cn/%s&w=150&h=150&s=100&c=0&o=0";


}
