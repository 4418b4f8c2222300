/*
 * Turns JSON response strings into the app's music, album and artist models; each static method
 * reads one response shape on its own and no state is shared between calls. Models get source code
 * 4 in the song and search parsers, and the caller's value in the artist-album and album-detail
 * parsers. Names pass through Html.fromHtml so entities and markup come out as plain text. A
 * JSONException is printed and yields null, as does a non-200 code in the two detail parsers;
 * otherwise the search parsers return a list that may be empty.
 */
package com.app.anbox.jsonparse;

import android.text.Html;

import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetEaseJsonParse {

	/******************************************************************************************************************
	 * 获取网易的音乐的详细信息
	 *****************************************************************************************************************/
	public static MusicModel parseMusicDetailData(String data) {
		MusicModel musicModel = new MusicModel();
		musicModel.setSource(4);

		try {
			JSONObject response = new JSONObject(data);
			// getInt throws when code is absent, so such a response also ends in null through the
			// catch.
			int requestStatusCode = response.getInt("code");

			if (requestStatusCode == 200) {
				JSONArray jsonArray = response.getJSONArray("songs");
				// Only the first song is read; an empty songs array throws and the result becomes
				// null.
				JSONObject jsonObject = jsonArray.getJSONObject(0);

				musicModel.setMusicId(jsonObject.getInt("id") + "");
				musicModel.setMusicName(Html.fromHtml(
						jsonObject.getString("name")).toString());

				String mp3Url = jsonObject.getString("mp3Url");
				if (mp3Url.startsWith("http://m")
						&& !mp3Url.startsWith("http://m5")) {
					String hostPrefix = mp3Url.substring(0, 9);
					mp3Url = mp3Url.replace(hostPrefix, "http://m5");
				}
				musicModel.setLos(mp3Url);

				JSONObject album = jsonObject.getJSONObject("album");
				musicModel.setAlbumId(album.getInt("id") + "");
				musicModel.setAlbumName(Html.fromHtml(
						album.getString("name")).toString());

				// picUrl is optional; the logo stays unset when the key is missing or holds JSON
				// null.
				if (album.has("picUrl")
						&& !album.isNull("picUrl")) {
					musicModel.setLogoUrl(album.getString("picUrl"));
				}

				JSONArray artists = jsonObject.getJSONArray("artists");
				// Only the first artist's name is kept; an empty artists array throws and the
				// whole result becomes null.
				JSONObject firstArtist = artists.getJSONObject(0);
				musicModel.setArtistName(Html.fromHtml(
						firstArtist.getString("name")).toString());
			} else {
				// A non-200 code discards the partly built model so callers see null, the same as
				// a parse failure.
				musicModel = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			musicModel = null;
		}

		return musicModel;
	}

	/******************************************************************************************************************
	 * 获取网易搜索的音乐列表
	 *****************************************************************************************************************/
	public static ArrayList<MusicModel> parseSearchMusicData(String data) {
		ArrayList<MusicModel> dataList = new ArrayList<MusicModel>();

		try {
			JSONObject response = new JSONObject(data);
			// songs is required here; when it is missing the catch runs and null is returned,
			// unlike the album and artist search parsers, which return an empty list.
			JSONArray jsonArray = response.getJSONArray("songs");
			MusicModel musicTemp = null;
			JSONObject jsonObject = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				musicTemp = new MusicModel();
				musicTemp.setSource(4);

				jsonObject = jsonArray.getJSONObject(i);
				// Android's getString also accepts a numeric id and returns its text form.
				musicTemp.setMusicId(jsonObject.getString("id"));
				musicTemp.setMusicName(Html.fromHtml(
						jsonObject.getString("name")).toString());

				// album and artists are optional per song, and only the first artist is used; an
				// empty artists array throws and discards the whole list.
				if (jsonObject.has("album") && !jsonObject.isNull("album")) {
					musicTemp.setAlbumId(jsonObject.getJSONObject("album")
							.getString("id"));
					musicTemp.setAlbumName(Html.fromHtml(
							jsonObject.getJSONObject("album").getString("name"))
							.toString());
				}

				if (jsonObject.has("artists")
						&& !jsonObject.isNull("artists")) {
					musicTemp.setArtistId(jsonObject.getJSONArray("artists")
							.getJSONObject(0).getString("id"));
					musicTemp.setArtistName(Html.fromHtml(
							jsonObject.getJSONArray("artists").getJSONObject(0)
									.getString("name")).toString());
				}
				dataList.add(musicTemp);
			}

			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after an exception, so any songs already parsed are dropped.
		return null;
	}

	/******************************************************************************************************************
	 * 获取网易搜索的专辑列表
	 *****************************************************************************************************************/
	public static ArrayList<AlbumModel> parseSearchAlbumData(String data) {
		ArrayList<AlbumModel> dataList = new ArrayList<AlbumModel>();

		try {
			JSONObject response = new JSONObject(data);
			// A missing or JSON-null albums key gives an empty list rather than null.
			if (response.has("albums") && !response.isNull("albums")) {
				JSONArray jsonArray = response.getJSONArray("albums");
				AlbumModel albumTemp = null;
				JSONObject jsonObject = null;

				for (int i = 0; i < jsonArray.length(); i++) {
					albumTemp = new AlbumModel();
					albumTemp.setSource(4);

					jsonObject = jsonArray.getJSONObject(i);
					albumTemp.setAlbumId(jsonObject.getString("id"));
					albumTemp.setAlbumName(Html.fromHtml(
							jsonObject.getString("name")).toString());

					// Each album must carry an artist object with a name; one that lacks it throws
					// and the method returns null.
					albumTemp.setArtistName(Html.fromHtml(
							jsonObject.getJSONObject("artist").getString(
									"name")).toString());
					if (jsonObject.has("picUrl")
							&& !jsonObject.isNull("picUrl")) {
						albumTemp.setLogoUrl(jsonObject.getString("picUrl"));
					}
					dataList.add(albumTemp);
				}
			}

			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/******************************************************************************************************************
	 * 获取网易搜索的歌手列表
	 *****************************************************************************************************************/
	public static ArrayList<ArtistModel> parseSearchArtistData(String data) {
		ArrayList<ArtistModel> dataList = new ArrayList<ArtistModel>();

		try {
			JSONObject response = new JSONObject(data);
			// The artist array may sit at the top level or be nested under result; both shapes are
			// read the same way.
			if (response.has("result")) {
				response = response.getJSONObject("result");
			}
			if (response.has("artists") && !response.isNull("artists")) {
				JSONArray jsonArray = response.getJSONArray("artists");
				ArtistModel artistTemp = null;
				JSONObject jsonObject = null;

				for (int i = 0; i < jsonArray.length(); i++) {
					artistTemp = new ArtistModel();
					artistTemp.setSource(4);

					jsonObject = jsonArray.getJSONObject(i);
					artistTemp.setArtistId(jsonObject.getString("id"));
					artistTemp.setArtistName(Html.fromHtml(
							jsonObject.getString("name")).toString());
					if (jsonObject.has("picUrl")
							&& !jsonObject.isNull("picUrl")) {
						artistTemp.setLogoUrl(jsonObject.getString("picUrl"));
					}
					// albumSize is required; artists with a count of zero or less are dropped, so
					// the list can be shorter than the array.
					artistTemp.setAlbumNum(jsonObject.getInt("albumSize"));
					if(artistTemp.getAlbumNum() > 0){
						dataList.add(artistTemp);
					}
				}
			}

			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/******************************************************************************************************************
	 * 获取歌手的专辑列表 
	 *****************************************************************************************************************/
	public static ArrayList<AlbumModel> parseArtistAlbumData(ArtistModel artistModel, String data) {
		ArrayList<AlbumModel> dataList = new ArrayList<AlbumModel>();

		try {
			JSONObject response = new JSONObject(data);
			// The value is compared by its text to "null" so a JSON null counts as absent and
			// yields an empty list.
			if (response.has("hotAlbums")
					&& !response.get("hotAlbums").toString().equals("null")) {
				JSONArray jsonArray = response.getJSONArray("hotAlbums");
				AlbumModel albumTemp = null;
				JSONObject jsonObject = null;

				for (int i = 0; i < jsonArray.length(); i++) {
					albumTemp = new AlbumModel();
					// Albums inherit the artist's source; artistModel must be non-null whenever
					// hotAlbums has at least one entry, and a NullPointerException is not caught
					// here.
					albumTemp.setSource(artistModel.getSource());

					jsonObject = jsonArray.getJSONObject(i);
					albumTemp.setAlbumId(jsonObject.getString("id"));
					albumTemp.setAlbumName(Html.fromHtml(
							jsonObject.getString("name")).toString());

					albumTemp.setArtistName(Html.fromHtml(
							jsonObject.getJSONObject("artist").getString(
									"name")).toString());
					if (jsonObject.has("picUrl")
							&& !jsonObject.isNull("picUrl")) {
						albumTemp.setLogoUrl(jsonObject.getString("picUrl"));
					}
					dataList.add(albumTemp);
				}
			}

			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/******************************************************************************************************************
	 * 获取网易的专辑详细信息
	 *****************************************************************************************************************/
	public static AlbumModel parseAlbumDetailData(int source, String data) {
		AlbumModel albumModel = new AlbumModel();
		albumModel.setSource(source);

		try {
			JSONObject response = new JSONObject(data);
			// A missing code throws and null is returned through the catch.
			int requestStatusCode = response.getInt("code");

			if (requestStatusCode == 200) {
				JSONObject jsonObject = response.getJSONObject("album");

				albumModel.setAlbumId(jsonObject.getInt("id") + "");
				albumModel.setAlbumName(Html.fromHtml(
						jsonObject.getString("name")).toString());

				JSONObject artist = jsonObject.getJSONObject("artist");
				albumModel.setArtistName(Html.fromHtml(
						artist.getString("name")).toString());

				// The album logo comes from the artist's picUrl, not from the album itself.
				if (artist.has("picUrl")
						&& !artist.isNull("picUrl")) {
					albumModel.setLogoUrl(artist.getString("picUrl"));
				}

				JSONArray songs = jsonObject.getJSONArray("songs");
				ArrayList<MusicModel> musicTempList = new ArrayList<MusicModel>();
				MusicModel musicTemp = null;
				JSONObject song = null, songAlbum = null;
				for (int i = 0; i < songs.length(); i++) {
					musicTemp = new MusicModel();
					musicTemp.setSource(source);

					song = songs.getJSONObject(i);
					musicTemp.setMusicId(song.getInt("id") + "");
					musicTemp.setMusicName(Html.fromHtml(
							song.getString("name")).toString());

					songAlbum = song.getJSONObject("album");
					musicTemp.setAlbumId(songAlbum.getInt("id") + "");
					musicTemp.setAlbumName(Html.fromHtml(
							songAlbum.getString("name")).toString());
					// picUrl is required for every song's album; a song lacking it throws and the
					// whole album detail becomes null.
					musicTemp.setLogoUrl(songAlbum.getString("picUrl"));

					musicTemp.setArtistName(Html.fromHtml(
							songAlbum.getJSONObject("artist").getString(
									"name")).toString());

					musicTempList.add(musicTemp);
				}

				// The song list is attached only after all songs parse, so a failure partway
				// leaves no partial album.
				albumModel.setMusicList(musicTempList);
				return albumModel;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached for a non-200 code or a parse failure.
		return null;
	}
}
