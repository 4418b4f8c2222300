/*
 * Converts JSON response strings into the app's model objects: ranking and category-detail
 * payloads become lists of songs, albums and artists, a category payload becomes a list of
 * categories, and a search-suggestion payload becomes a list of strings. Each method builds a
 * fresh result from its string, and the class holds no state. The two map-returning parsers share
 * a shape: each of the top-level arrays "songs", "albums" and "artists" that is present becomes an
 * ArrayList stored under a fixed key, and an entry's missing source is filled in from SourceTool
 * using the caller's Context. Every method reports a JSON error by printing the stack trace and
 * returning null, so callers must null-check the result.
 */
package com.app.anbox.jsonparse;

import android.content.Context;

import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.CateModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.SourceTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parse methods; nothing is cached between calls, so the methods can be
 * called in any order.
 */
public class MeJsonParse {

    /**
     * Returns a map whose values are raw lists: songs under "data_music_key", albums under
     * "data_album_key" and artists under "data_artist_key". Callers must cast each value to its
     * list type. A key is absent, not empty, when its array is missing or JSON null.
     */
    public static HashMap<String, Object> parseItunesRank(Context context, String data){
        try {
            JSONObject dataObject = new JSONObject(data);
            HashMap<String, Object> mapData = new HashMap<>();
            // Each section is read only if its key exists and is not JSON null, so a response
            // containing only "albums" yields a map with one key.
            if (dataObject.has("songs") && !dataObject.isNull("songs")) {
                    JSONArray musicArray = dataObject.getJSONArray("songs");
                    ArrayList<MusicModel> musicList = new ArrayList<>();
                    // A single bad entry, such as an element that is not an object, throws out of
                    // the loop and makes the whole method return null, discarding any lists
                    // already built.
                    for (int i = 0; i < musicArray.length(); i++) {
                        MusicModel model = new MusicModel();
                    JSONObject musicObj = musicArray.getJSONObject(i);
                    if (musicObj.has("source") && !musicObj.isNull("source")) {
                        model.setSource(musicObj.getInt("source"));
                    }

                    // The fallback covers a missing or null "source" as well as an explicit 0 or
                    // negative value. Songs take their default from getSource, while albums below
                    // use getServerSource. For example, "source": 0 is replaced, and "source": 2
                    // is kept.
                    if (model.getSource() <= 0) model.setSource(SourceTool.getInstance().getSource(context));

                    // The lyrics step below reads both the resolved source and the music id, so
                    // the source fallback and this id read must stay above it.
                    if (musicObj.has("id") && !musicObj.isNull("id")) {
                        model.setMusicId(musicObj.getString("id"));
                    }
                    // Source 2 songs get their lyrics from a fixed lyrics server
                    if(model.getSource() == 2){
                        model.setLrcUrl(String.format("http://lyricv5.duomiyy.com/down/%s.lrc", model.getMusicId()));
                    }
                    if (musicObj.has("name") && !musicObj.isNull("name")) {
                        model.setMusicName(musicObj.getString("name"));
                    }
                    if (musicObj.has("album") && !musicObj.isNull("album")) {
                        model.setAlbumId(musicObj.getString("album"));
                    }
                    if (musicObj.has("album_name") && !musicObj.isNull("album_name")) {
                        model.setAlbumName(musicObj.getString("album_name"));
                    }
                    if (musicObj.has("artist") && !musicObj.isNull("artist")) {
                        model.setArtistId(musicObj.getString("artist"));
                    }
                    if (musicObj.has("artist_name") && !musicObj.isNull("artist_name")) {
                        model.setArtistName(musicObj.getString("artist_name"));
                    }
                    if (musicObj.has("logo") && !musicObj.isNull("logo")) {
                        model.setLogoUrl(musicObj.getString("logo"));
                    }

                    // The "v_" fields are copied one by one with the same presence and non-null
                    // guard, so an entry that lacks them keeps the model's defaults.
                    if (musicObj.has("v_desc") && !musicObj.isNull("v_desc")) {
                        model.setvDesc(musicObj.getString("v_desc"));
                    }
                    if (musicObj.has("v_publishTime") && !musicObj.isNull("v_publishTime")) {
                        model.setvPublishedTime(musicObj.getString("v_publishTime"));
                    }
                    if (musicObj.has("v_default_image") && !musicObj.isNull("v_default_image")) {
                        model.setvDefaultImage(musicObj.getString("v_default_image"));
                    }
                    if (musicObj.has("v_medium_image") && !musicObj.isNull("v_medium_image")) {
                        model.setvMediumImage(musicObj.getString("v_medium_image"));
                    }
                    if (musicObj.has("v_high_image") && !musicObj.isNull("v_high_image")) {
                        model.setvHighImage(musicObj.getString("v_high_image"));
                    }
                    if (musicObj.has("v_channelId") && !musicObj.isNull("v_channelId")) {
                        model.setvChannelId(musicObj.getString("v_channelId"));
                    }
                    // The counts are read with getLong, so a value present in a form that cannot
                    // be read as a number throws and aborts the whole parse.
                    if (musicObj.has("v_likeCount") && !musicObj.isNull("v_likeCount")) {
                        model.setLikeCount(musicObj.getLong("v_likeCount"));
                    }
                    if (musicObj.has("v_disLikeCount") && !musicObj.isNull("v_disLikeCount")) {
                        model.setDislikeCount(musicObj.getLong("v_disLikeCount"));
                    }
                    if (musicObj.has("v_viewCount") && !musicObj.isNull("v_viewCount")) {
                        model.setViewCount(musicObj.getLong("v_viewCount"));
                    }
                    if (musicObj.has("v_commentCount") && !musicObj.isNull("v_commentCount")) {
                        model.setCommentCount(musicObj.getLong("v_commentCount"));
                    }
                    if (musicObj.has("v_favoriteCount") && !musicObj.isNull("v_favoriteCount")) {
                        model.setFavoriteCount(musicObj.getLong("v_favoriteCount"));
                    }
                    if (musicObj.has("v_duration") && !musicObj.isNull("v_duration")) {
                        model.setvDuration(musicObj.getString("v_duration"));
                    }

                    // Entries are added in array order, so list position matches the ranking order
                    // of the response.
                    musicList.add(model);
                }
                // The list is stored even when the array is empty, so the key can map to an empty
                // list.
                mapData.put("data_music_key", musicList);
            }
            // Album parsing repeats the song pattern with fewer fields and no lyrics step.
            if (dataObject.has("albums") && !dataObject.isNull("albums")) {
                JSONArray albumArray = dataObject.getJSONArray("albums");
                ArrayList<  AlbumModel> albumList = new ArrayList<>();
                for (int i = 0; i < albumArray.length(); i++) {
                    JSONObject albumObj = albumArray.getJSONObject(i);
                    AlbumModel model = new AlbumModel();
                    if (albumObj.has("source") && !albumObj.isNull("source")) {
                        model.setSource(albumObj.getInt("source"));
                    }

                    // Unlike songs in this method, albums fall back to the server source rather
                    // than getSource.
                    if (model.getSource() <= 0) model.setSource(SourceTool.getInstance().getServerSource(context));

                    if (albumObj.has("id") && !albumObj.isNull("id")) {
                        model.setAlbumId(albumObj.getString("id"));
                    }
                    if (albumObj.has("name") && !albumObj.isNull("name")) {
                        model.setAlbumName(albumObj.getString("name"));
                    }
                    if (albumObj.has("artist") && !albumObj.isNull("artist")) {
                        model.setArtistId(albumObj.getString("artist"));
                    }
                    if (albumObj.has("artist_name") && !albumObj.isNull("artist_name")) {
                        model.setArtistName(albumObj.getString("artist_name"));
                    }
                    if (albumObj.has("logo") && !albumObj.isNull("logo")) {
                        model.setLogoUrl(albumObj.getString("logo"));
                    }
                    albumList.add(model);
                }

                mapData.put("data_album_key", albumList);
            }

            // Artist entries read no id, and the "photo" key is stored as the logo URL.
            if (dataObject.has("artists") && !dataObject.isNull("artists")) {
                JSONArray artistArray = dataObject.getJSONArray("artists");
                ArrayList< ArtistModel> artistList = new ArrayList<>();
                for (int i = 0; i < artistArray.length(); i++) {
                    JSONObject artistObj = artistArray.getJSONObject(i);
                    ArtistModel model = new ArtistModel();
                    // Artists get no source fallback, so a missing source keeps whatever default
                    // ArtistModel has.
                    if (artistObj.has("source") && !artistObj.isNull("source")) {
                        model.setSource(artistObj.getInt("source"));
                    }
                    if (artistObj.has("name") && !artistObj.isNull("name")) {
                        model.setArtistName(artistObj.getString("name"));
                    }
                    if (artistObj.has("photo") && !artistObj.isNull("photo")) {
                        model.setLogoUrl(artistObj.getString("photo"));
                    }
                    artistList.add(model);
                }
                mapData.put("data_artist_key", artistList);
            }
            // Reached only when every present section parsed fully; an empty JSON object gives an
            // empty map, not null.
            return mapData;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a top-level JSON array of categories into CateModel objects in array order.
     */
    public static ArrayList<CateModel> parseCate(String data){
        ArrayList<CateModel> dataList = new ArrayList<>();
        try {
            // The input must be a JSON array; an object or any invalid text throws and yields
            // null.
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                CateModel cateModel = new CateModel();
                // These three keys are read without presence checks, so an element missing "id",
                // "name" or "url", or with a non-numeric id, aborts the whole parse.
                cateModel.setCateId(object.getInt("id"));
                cateModel.setCateName(object.getString("name"));
                cateModel.setCateUrl(object.getString("url"));
                dataList.add(cateModel);
            }
            // An empty array yields an empty list, which callers can tell apart from the null
            // failure result.
            return dataList;
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The partially filled dataList is dropped on failure, so callers never see a truncated
        // category list.
        return null;
    }

    /**
     * Builds the same keyed map as parseItunesRank, but no lyrics URL is built for any song.
     */
    public static HashMap<String, Object> parseCateDetail(Context context, String data){
        try {
            JSONObject dataObject = new JSONObject(data);
            HashMap<String, Object> mapData = new HashMap<>();
            if (dataObject.has("songs") && !dataObject.isNull("songs")) {
                JSONArray musicArray = dataObject.getJSONArray("songs");
                ArrayList<MusicModel> musicList = new ArrayList<>();
                for (int i = 0; i < musicArray.length(); i++) {
                    MusicModel model = new MusicModel();
                    JSONObject musicObj = musicArray.getJSONObject(i);
                    if (musicObj.has("source") && !musicObj.isNull("source")) {
                        model.setSource(musicObj.getInt("source"));
                    }
                    // Songs here fall back to getServerSource, not getSource as in
                    // parseItunesRank, so the same missing source can resolve differently between
                    // the two methods.
                    if (model.getSource() <= 0) model.setSource(SourceTool.getInstance().getServerSource(context));
                    if (musicObj.has("id") && !musicObj.isNull("id")) {
                        model.setMusicId(musicObj.getString("id"));
                    }
                    if (musicObj.has("name") && !musicObj.isNull("name")) {
                        model.setMusicName(musicObj.getString("name"));
                    }
                    if (musicObj.has("album") && !musicObj.isNull("album")) {
                        model.setAlbumId(musicObj.getString("album"));
                    }
                    if (musicObj.has("album_name") && !musicObj.isNull("album_name")) {
                        model.setAlbumName(musicObj.getString("album_name"));
                    }
                    if (musicObj.has("artist") && !musicObj.isNull("artist")) {
                        model.setArtistId(musicObj.getString("artist"));
                    }
                    if (musicObj.has("artist_name") && !musicObj.isNull("artist_name")) {
                        model.setArtistName(musicObj.getString("artist_name"));
                    }
                    if (musicObj.has("logo") && !musicObj.isNull("logo")) {
                        model.setLogoUrl(musicObj.getString("logo"));
                    }

                    // The optional "v_" fields use the same has-and-not-null guard, so absent
                    // values leave model defaults untouched.
                    if (musicObj.has("v_desc") && !musicObj.isNull("v_desc")) {
                        model.setvDesc(musicObj.getString("v_desc"));
                    }
                    if (musicObj.has("v_publishTime") && !musicObj.isNull("v_publishTime")) {
                        model.setvPublishedTime(musicObj.getString("v_publishTime"));
                    }
                    if (musicObj.has("v_default_image") && !musicObj.isNull("v_default_image")) {
                        model.setvDefaultImage(musicObj.getString("v_default_image"));
                    }
                    if (musicObj.has("v_medium_image") && !musicObj.isNull("v_medium_image")) {
                        model.setvMediumImage(musicObj.getString("v_medium_image"));
                    }
                    if (musicObj.has("v_high_image") && !musicObj.isNull("v_high_image")) {
                        model.setvHighImage(musicObj.getString("v_high_image"));
                    }
                    if (musicObj.has("v_channelId") && !musicObj.isNull("v_channelId")) {
                        model.setvChannelId(musicObj.getString("v_channelId"));
                    }
                    if (musicObj.has("v_likeCount") && !musicObj.isNull("v_likeCount")) {
                        model.setLikeCount(musicObj.getLong("v_likeCount"));
                    }
                    if (musicObj.has("v_disLikeCount") && !musicObj.isNull("v_disLikeCount")) {
                        model.setDislikeCount(musicObj.getLong("v_disLikeCount"));
                    }
                    if (musicObj.has("v_viewCount") && !musicObj.isNull("v_viewCount")) {
                        model.setViewCount(musicObj.getLong("v_viewCount"));
                    }
                    if (musicObj.has("v_commentCount") && !musicObj.isNull("v_commentCount")) {
                        model.setCommentCount(musicObj.getLong("v_commentCount"));
                    }
                    if (musicObj.has("v_favoriteCount") && !musicObj.isNull("v_favoriteCount")) {
                        model.setFavoriteCount(musicObj.getLong("v_favoriteCount"));
                    }
                    if (musicObj.has("v_duration") && !musicObj.isNull("v_duration")) {
                        model.setvDuration(musicObj.getString("v_duration"));
                    }

                    musicList.add(model);
                }
                // As in the ranking parser, an empty "songs" array still stores an empty list
                // under the key.
                mapData.put("data_music_key", musicList);
            }
            if (dataObject.has("albums") && !dataObject.isNull("albums")) {
                JSONArray albumArray = dataObject.getJSONArray("albums");
                ArrayList<AlbumModel> albumList = new ArrayList<>();
                for (int i = 0; i < albumArray.length(); i++) {
                    JSONObject albumObj = albumArray.getJSONObject(i);
                    AlbumModel model = new AlbumModel();
                    if (albumObj.has("source") && !albumObj.isNull("source")) {
                        model.setSource(albumObj.getInt("source"));
                    }
                    if (model.getSource() <= 0) model.setSource(SourceTool.getInstance().getServerSource(context));
                    if (albumObj.has("id") && !albumObj.isNull("id")) {
                        model.setAlbumId(albumObj.getString("id"));
                    }
                    if (albumObj.has("name") && !albumObj.isNull("name")) {
                        model.setAlbumName(albumObj.getString("name"));
                    }
                    if (albumObj.has("artist") && !albumObj.isNull("artist")) {
                        model.setArtistId(albumObj.getString("artist"));
                    }
                    if (albumObj.has("artist_name") && !albumObj.isNull("artist_name")) {
                        model.setArtistName(albumObj.getString("artist_name"));
                    }
                    if (albumObj.has("logo") && !albumObj.isNull("logo")) {
                        model.setLogoUrl(albumObj.getString("logo"));
                    }
                    albumList.add(model);
                }
                mapData.put("data_album_key", albumList);
            }
            // Artists take source, name and photo only; no id and no source fallback are applied.
            if (dataObject.has("artists") && !dataObject.isNull("artists")) {
                JSONArray artistArray = dataObject.getJSONArray("artists");
                ArrayList<ArtistModel> artistList = new ArrayList<>();
                for (int i = 0; i < artistArray.length(); i++) {
                    JSONObject artistObj = artistArray.getJSONObject(i);
                    ArtistModel model = new ArtistModel();
                    if (artistObj.has("source") && !artistObj.isNull("source")) {
                        model.setSource(artistObj.getInt("source"));
                    }
                    if (artistObj.has("name") && !artistObj.isNull("name")) {
                        model.setArtistName(artistObj.getString("name"));
                    }
                    if (artistObj.has("photo") && !artistObj.isNull("photo")) {
                        model.setLogoUrl(artistObj.getString("photo"));
                    }
                    artistList.add(model);
                }
                mapData.put("data_artist_key", artistList);
            }
            // An object with none of the three keys returns an empty map rather than null.
            return mapData;
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Null here means the JSON was malformed or some entry field could not be read as its
        // expected type.
        return null;
    }

    /**
     * Extracts suggestion strings from a response whose top level is a JSON array.
     */
    public static ArrayList<String> parseSearchThink(String data){
        ArrayList<String> dataList = new ArrayList<>();
        try {
            // The outer value must be an array; a JSON object at the top level throws and the
            // method returns null.
            JSONArray jsonArray = new JSONArray(data);
            // The suggestions are the second element of the response array
            JSONArray dataJsonArray = jsonArray.getJSONArray(1);
            // An outer array with fewer than two elements, or a non-array at index 1, has already
            // thrown above. An empty inner array gives an empty list. For example, an outer array
            // holding a query string and an array of two strings yields a list of those two
            // strings.
            for (int i = 0; i < dataJsonArray.length(); i++){
                String stringData = dataJsonArray.getString(i);
                dataList.add(stringData);
            }
            return dataList;
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Only a JSONException leads here; callers must handle null separately from an empty
        // suggestion list.
        return null;
    }

}
