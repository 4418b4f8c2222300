/*
 * Templates for the YouTube Data API (search, related videos, video details, popular chart,
 * playlist items, categories), a watch page address, and regular expressions that pull values out
 * of that page's HTML. Each expression keeps its value in capture group 1.
 */
package com.app.anbox.datafrom;

/**
 * <p/>
 * youtube.com相关信息
 */
public class YouTubeFrom {

    public final static String URL_VIDEO_SIGKEY = "http://sig.video.sample-media.example/cmd.php";
    /**
     * Holds the same text as URL_VIDEO_LOS.
     */
    public final static String URL_VIDEO_LOS_SERVER = "https://m.youtube.com/watch?v=%s&gl=US&hl=en&has_verified=1&bpctr=9999999999";

    public final static String URL_VIDEO_LOS = "https://m.youtube.com/watch?v=%s&gl=US&hl=en&has_verified=1&bpctr=9999999999";

    /**
     * Slot order: query, API key, result count as an integer (%d), region code; a String in the %d
     * slot makes String.format throw.
     */
    public final static String URL_YOUTUBE_SEARCH = "https://www.googleapis.com/youtube/v3/search?part=snippet&q=%s&key=%s&maxResults=%d&regionCode=%s";
    public final static String URL_YOUTUBE_RELATE = "https://www.googleapis.com/youtube/v3/search?part=snippet&relatedToVideoId=%s&key=%s&maxResults=%d&regionCode=%s";

    /**
     * Slot order: video ids, key, integer count.
     */
    public final static String URL_YOUTUBE_VIDEO_INFO = "https://www.googleapis.com/youtube/v3/videos?part=snippet,statistics,contentDetails&id=%s&key=%s&maxResults=%d";
    /**
     * Slot order: region, category id, key, integer count.
     */
    public final static String URL_YOUTUBE_MOSTPOPULAR_VIDEO = "https://www.googleapis.com/youtube/v3/videos?part=snippet,statistics&chart=mostPopular&regionCode=%s&videoCategoryId=%s&key=%s&maxResults=%d";
    public final static String URL_YOUTUBE_PALYLIST_CONTENTS = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=%s&key=%s&maxResults=%d";

    /**
     * Slot order: region, display language, key.
     */
    public final static String URL_YOUTUBE_VIDEO_CATEGORY = "https://www.googleapis.com/youtube/v3/videoCategories?part=snippet&regionCode=%s&hl=%s&key=%s";

    public final static String URL_RANK_VIDEO_CATEGORY = "http://203.0.113.7:8000/rank/youtube/cate.json";


    /**
     * Group 1 runs from { to the first "};" after ytplayer.config =; without DOTALL, . does not
     * cross line breaks.
     */
    public static final String kRegex_data = ";ytplayer\\.config\\s*=\\s*(\\{.+?\\});";
    /**
     * Group 1 keeps the quote marks around the js value.
     */
    public static final String kRegex_js = "\"assets\":.+?\"js\":\\s*(\"[^\"]+\")";
    /**
     * Group 1 holds only the digits after "sts":.
     */
    public static final String kRegex_sts = "\"sts\"\\s*:\\s*(\\d+)";
    /**
     * Group 1 holds the key and its quoted value, ending at the next quote; [\w\W] matches any
     * character, line breaks included.
     */
    public static final String kRegex_GetVideo = "(\"url_encoded_fmt_stream_map\":\"[\\w\\W]+?\")";

}
