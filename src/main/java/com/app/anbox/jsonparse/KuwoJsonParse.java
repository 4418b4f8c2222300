/*
 * Turns JSON responses from a second music service into MusicModel and AlbumModel objects tagged
 * with source 3. Each static method parses one response string on its own and returns a new model
 * or list. Names pass through Html.fromHtml(...).toString(), so HTML entities and markup become
 * plain text. Any JSONException is printed and makes the method return null. Short image paths in
 * the responses are rewritten into full image URLs before being stored as logos.
 */
package com.app.anbox.jsonparse;

import android.text.Html;

import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.MusicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KuwoJsonParse {

	/**
	 * 解析音乐详情及播放地址
	 */
	public static MusicModel parseMusicDetailData(String jsonStr){
		MusicModel bean = new MusicModel();
		bean.setSource(3);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String ret = jsonObj.getString("status");
			// Any status other than "ok" returns null, as does a missing status key through the
			// exception path.
			if(ret != null && ret.equals("ok")){
				JSONObject obj = jsonObj.getJSONObject("song");
				bean.setMusicId(obj.getString("song_id"));
				bean.setMusicName(Html.fromHtml(obj.getString("song_name")).toString());
				bean.setAlbumId(obj.getString("album_id"));
				bean.setAlbumName(Html.fromHtml(obj.getString("album_name")).toString());
				bean.setArtistName(Html.fromHtml(obj.getString("artist_name")).toString());
				String logoUrl = obj.getString("song_logo");
				// Replace the character before the extension with "2"; a logo with no extension is
				// kept as given
				if(logoUrl.lastIndexOf(".") > 0){
					// Example: "ab.jpg" gives the extension ".jpg" (4 characters). Cutting 5
					// characters leaves "a", and appending "2.jpg" gives "a2.jpg". A dot at index
					// 0 fails the check above and leaves the logo unchanged.
					String extension = logoUrl.substring(logoUrl.lastIndexOf("."), logoUrl.length());
					logoUrl = logoUrl.substring(0, logoUrl.length()-(extension.length()+1));
					logoUrl += "2" + extension;
				}
				bean.setLogoUrl(logoUrl);
				bean.setLos(obj.getString("song_location"));
			}
			else
				return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}
	
	/**
	 * 解析专辑详情及歌曲列表
	 */
	public static AlbumModel parseAlbumDetailData(AlbumModel svModel, String jsonStr){
		AlbumModel bean = new AlbumModel();
		bean.setSource(3);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String albumId = jsonObj.getString("albumid");
			bean.setAlbumId(albumId);
			bean.setAlbumName(Html.fromHtml(jsonObj.getString("name")).toString());
			bean.setArtistName(Html.fromHtml(jsonObj.getString("artist")).toString());
			// The first three characters of pic are dropped and the rest is appended to the
			// album-cover prefix. For example, "abc12/x.jpg" becomes the prefix plus "12/x.jpg"; a
			// pic of three characters or fewer is stored as given.
			String uri = jsonObj.getString("pic");
			if(uri != null && uri.length()>3)
			{
				uri = uri.substring(3);
				uri = "http://img4.sycdn.kuwo.cn/star/albumcover/100"+uri;
			}
			bean.setLogoUrl(uri);
			
			// musiclist is required; if it is missing, the whole album parse returns null.
			JSONArray list = jsonObj.getJSONArray("musiclist");
			ArrayList<MusicModel> musiclist = new ArrayList<MusicModel>();
			for(int i = 0; i < list.length(); i++){
				MusicModel musicModel = new MusicModel();
				musicModel.setSource(3);
				JSONObject obj = list.getJSONObject(i);
				musicModel.setAlbumId(albumId);
				// Track ids get a "MUSIC_" prefix, so id 123 becomes "MUSIC_123". The album name
				// and logo are copied from the album parsed above, so this loop must run after
				// those setters.
				musicModel.setMusicId("MUSIC_" + obj.getString("id"));
				musicModel.setMusicName(Html.fromHtml(obj.getString("name")).toString());
				musicModel.setAlbumName(bean.getAlbumName());
				musicModel.setArtistName(Html.fromHtml(obj.getString("artist")).toString());
				musicModel.setLogoUrl(bean.getLogoUrl());
				musiclist.add(musicModel);
			}
			bean.setMusicList(musiclist);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}
	
	/**
	 * 解析搜索-字符串/播放列表
	 */
	public static ArrayList<MusicModel> parseSearchMusicData(String jsonStr){
		ArrayList<MusicModel> dataList = new ArrayList<MusicModel>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray list = jsonObj.getJSONArray("abslist");
			for(int i = 0; i < list.length(); i++){
				MusicModel bean = new MusicModel();
				bean.setSource(3);
				JSONObject obj = list.getJSONObject(i);
				// MUSICRID is stored unchanged as the id, and the logo is set to an empty string
				// rather than left unset.
				bean.setMusicId(obj.getString("MUSICRID"));
				bean.setMusicName(Html.fromHtml(obj.getString("SONGNAME")).toString());
				bean.setAlbumId(Html.fromHtml(obj.getString("ALBUMID")).toString());
				bean.setAlbumName(Html.fromHtml(obj.getString("ALBUM")).toString());
				bean.setArtistName(Html.fromHtml(obj.getString("ARTIST")).toString());
				bean.setLogoUrl("");
				dataList.add(bean);
			}
			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 解析搜索-专辑列表
	 */
	public static ArrayList<AlbumModel> parseSearchAlbumData(String jsonStr){
		ArrayList<AlbumModel> dataList = new ArrayList<AlbumModel>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A missing albumlist key throws, so the method returns null instead of an empty list.
			JSONArray list = jsonObj.getJSONArray("albumlist");
			for(int i = 0; i < list.length(); i++){
				AlbumModel bean = new AlbumModel();
				bean.setSource(3);
				JSONObject obj = list.getJSONObject(i);
				bean.setAlbumId(obj.getString("albumid"));
				bean.setAlbumName(Html.fromHtml(obj.getString("name")).toString());
				bean.setArtistName(Html.fromHtml(obj.getString("artist")).toString());
				// Same pic rewrite as in album detail: three leading characters are stripped and
				// the album-cover prefix is prepended.
				String uri = obj.getString("pic");
				if(uri != null && uri.length()>3)
				{
					uri = uri.substring(3);
					uri = "http://img4.sycdn.kuwo.cn/star/albumcover/100"+uri;
				}
				bean.setLogoUrl(uri);
				dataList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dataList;
	}
}
