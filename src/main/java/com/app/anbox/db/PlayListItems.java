/*
 * Table and column names for playlists: a row id, name, image address, count and description.
 */
package com.app.anbox.db;

public class PlayListItems {
    public static final String _ID="_id";
    public static final String TABLE_NAME="playlist_table";
    public static final String PLAYLIST_NAME="playlist_name";
    public static final String PLAYLIST_IMAGE_URL="playlist_image_url";
    public static final String PLAYLIST_COUNT="playlist_count";
    public static final String PLAYLIST_DESC="playlist_desc";
}
