/*
 * Column names for a playlist detail table: the same music columns as MusicItems, with identical
 * values, plus PLAYLIST_ID, which tags each row with a playlist.
 */
package com.app.anbox.db;

public class PlayListDetailItems {
    public static final String _ID="_id";
    /**
     * Only the table name differs from MusicItems, so one set of column-based code can address
     * either table by switching this value.
     */
    public static final String TABLE_NAME="playlist_detail_table";
    public static final String MUSIC_ID="music_id";
    public static final String MUSIC_NAME="music_name";
    /**
     * Same ablum spelling as in MusicItems; both tables must keep it.
     */
    public static final String MUSIC_ABLUM_NAME="music_ablum_name";
    public static final String MUSIC_ABLUM_ID="music_ablum_id";
    public static final String MUSIC_LOGO_URL="music_logo_url";
    public static final String MUSIC_LRC_URL="music_lrc_url";
    public static final String MUSIC_PATH="music_path";
    public static final String MUSIC_ARTIST_NAME="music_artist_name";
    public static final String MUSIC_ARTIST_ID="music_artist_id";
    public static final String MUSIC_SOURCE="music_source";
    public static final String MUSIC_V_DESC="music_v_desc";
    public static final String MUSIC_V_PUBLISHED="music_v_published";
    /**
     * Mixed-case value, matching the column in MusicItems.
     */
    public static final String MUSIC_V_CHANNELID="music_v_channelId";
    public static final String MUSIC_V_DEFAULT="music_v_default";
    public static final String MUSIC_V_MEDIUM="music_v_medium";
    public static final String MUSIC_V_HIGH="music_v_high";
    public static final String MUSIC_V_COMMENT="music_v_comment";
    public static final String MUSIC_V_DURATION="music_v_duration";
    public static final String MUSIC_V_VIEW="music_v_view";
    public static final String MUSIC_V_LIKE="music_v_like";
    public static final String MUSIC_V_DISLIKE="music_v_dislike";
    public static final String MUSIC_V_FAVORITE="music_v_favorite";
    /**
     * The one column MusicItems lacks.
     */
    public static final String PLAYLIST_ID="playlist_id";
}
