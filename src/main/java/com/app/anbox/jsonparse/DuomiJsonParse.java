/*
 * Turns JSON responses from one music service into MusicModel, AlbumModel and ArtistModel objects,
 * each tagged with source 2. Every method is a static, stateless parser that reads one response
 * string, builds a fresh list or model and returns it, sharing no state with the others. A
 * JSONException anywhere is printed and turns the whole result into null. That includes a missing
 * required key or an empty artists array, so callers must tell null (malformed) apart from an
 * empty list (nothing found). Tracks are parsed the same way in search and album detail: an
 * optional album block, the first artist, and a lyrics URL built from the track id.
 */
package com.app.anbox.jsonparse;

import com.app.anbox.datafrom.DuomiFrom;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuomiJsonParse {
	/**
	 * Requires a top-level tracks array; without it the call returns null rather than an empty
	 * list.
	 */
	public static ArrayList<MusicModel> parseSearchMusicData(String jsonStr){
		ArrayList<MusicModel> dataList = new ArrayList<MusicModel>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray list = jsonObj.getJSONArray("tracks");
			for(int i = 0; i < list.length(); i++){
				MusicModel bean = new MusicModel();
				bean.setSource(2);
				JSONObject obj = list.getJSONObject(i);
				bean.setMusicId(obj.getString("id"));
				bean.setMusicName(obj.getString("title"));
				// Album fields are optional; a track without them keeps the model's defaults and
				// gets no logo. The cover value is inserted into a fixed image-proxy URL template.
				if(obj.has("album") && !obj.isNull("album")){
					bean.setAlbumId(obj.getJSONObject("album").getString("id"));
					bean.setAlbumName(obj.getJSONObject("album").getString("name"));
					String imagrUrl = String.format("http://photo.cdn.duomi.com/imageproxy2/dimgm/scaleImage?url=url=http://img.kxting.cn/%s&w=150&h=150&s=100&c=0&o=0", obj.getJSONObject("album").getString("cover"));
					bean.setLogoUrl(imagrUrl);
				}
				// Only the first artist is used; an empty artists array makes getJSONObject(0)
				// throw, so the whole call returns null.
				if(obj.has("artists") && !obj.isNull("artists")){
					bean.setArtistId(obj.getJSONArray("artists").getJSONObject(0).getString("id"));
					bean.setArtistName(obj.getJSONArray("artists").getJSONObject(0).getString("name"));
				}
				// Runs after setMusicId so that this track's id is filled into DuomiFrom.URL_LRC.
				bean.setLrcUrl(String.format(DuomiFrom.URL_LRC, bean.getMusicId()));
				dataList.add(bean);
			}
			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static ArrayList<AlbumModel> parseSearchAlbumData(String jsonStr){
		ArrayList<AlbumModel> dataList = new ArrayList<AlbumModel>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Comparing the value's text to "null" catches a JSON null; a missing or null albums
			// key yields an empty list, not null.
			if(jsonObj.has("albums") && !jsonObj.get("albums").toString().equals("null")){
				JSONArray list = jsonObj.getJSONArray("albums");
				for(int i = 0; i < list.length(); i++){
					AlbumModel bean = new AlbumModel();
					bean.setSource(2);
					JSONObject obj = list.getJSONObject(i);
					bean.setAlbumId(obj.getString("id"));
					bean.setAlbumName(obj.getString("name"));
					// The first artist is required here: a missing or empty artists array throws
					// and the whole search returns null.
					bean.setArtistName(obj.getJSONArray("artists").getJSONObject(0).getString("name"));
					// The cover is stored as given, not wrapped in the proxy template used for
					// track logos.
					bean.setLogoUrl(obj.getString("cover"));
					dataList.add(bean);
				}
			}
			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static ArrayList<ArtistModel> parseSearchArtistData(String jsonStr){
		ArrayList<ArtistModel> dataList = new ArrayList<ArtistModel>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if(jsonObj.has("artists") && !jsonObj.isNull("artists"))
			{
				JSONArray list = jsonObj.getJSONArray("artists");
				for(int i = 0; i < list.length(); i++){
					ArtistModel bean = new ArtistModel();
					bean.setSource(2);
					JSONObject obj = list.getJSONObject(i);
					bean.setArtistId(obj.getString("id"));
					bean.setArtistName(obj.getString("name"));
					bean.setLogoUrl(obj.getString("portrait"));
					bean.setAlbumNum(obj.getInt("num_albums"));
					bean.setSongNum(obj.getInt("num_tracks"));
					// Artists with no tracks are dropped. For example, num_tracks 0 skips the
					// entry while num_tracks 12 keeps it, whatever num_albums says.
					if(bean.getSongNum()>0)
						dataList.add(bean);
				}
			}
			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the same album fields as parseSearchAlbumData, but detects a null albums key with
	 * isNull.
	 */
	public static ArrayList<AlbumModel> parseArtistAlbumData(String jsonStr){
		ArrayList<AlbumModel> dataList = new ArrayList<AlbumModel>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if(jsonObj.has("albums") && !jsonObj.isNull("albums"))
			{
				JSONArray list = jsonObj.getJSONArray("albums");
				for(int i = 0; i < list.length(); i++){
					AlbumModel bean = new AlbumModel();
					bean.setSource(2);
					JSONObject obj = list.getJSONObject(i);
					bean.setAlbumId(obj.getString("id"));
					bean.setAlbumName(obj.getString("name"));
					bean.setArtistName(obj.getJSONArray("artists").getJSONObject(0).getString("name"));
					bean.setLogoUrl(obj.getString("cover"));
					dataList.add(bean);
				}
			}
			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * svModel supplies the album id, name and logo for any track whose own album block is missing
	 * or null. The top-level id, name, cover and artists are required. The returned model always
	 * carries a music list, which is empty when tracks is absent or null.
	 */
	public static AlbumModel parseAlbumDetailData(AlbumModel svModel, String jsonStr){
		AlbumModel bean = new AlbumModel();
		bean.setSource(2);
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			bean.setAlbumId(jsonObj.getString("id"));
			bean.setAlbumName(jsonObj.getString("name"));
			String imagrUrl = String.format("http://photo.cdn.duomi.com/imageproxy2/dimgm/scaleImage?url=url=http://img.kxting.cn/%s&w=150&h=150&s=100&c=0&o=0", jsonObj.getString("cover"));
			bean.setLogoUrl(imagrUrl);
			// A missing or empty top-level artists array throws here, so the whole album detail
			// becomes null.
			bean.setArtistName(jsonObj.getJSONArray("artists").getJSONObject(0).getString("name"));
			ArrayList<MusicModel> musiclist = new ArrayList<MusicModel>();
			if(jsonObj.has("tracks") && !jsonObj.isNull("tracks"))
			{
				JSONArray list = jsonObj.getJSONArray("tracks");
				for(int i = 0; i < list.length(); i++){
					MusicModel musicModel = new MusicModel();
					musicModel.setSource(2);
					JSONObject obj = list.getJSONObject(i);
					musicModel.setMusicId(obj.getString("id"));
					musicModel.setMusicName(obj.getString("title"));
					if(obj.has("album") && !obj.isNull("album")){
						musicModel.setAlbumId(obj.getJSONObject("album").getString("id"));
						musicModel.setAlbumName(obj.getJSONObject("album").getString("name"));
						String imagrUrl2 = String.format("http://photo.cdn.duomi.com/imageproxy2/dimgm/scaleImage?url=url=http://img.kxting.cn/%s&w=150&h=150&s=100&c=0&o=0", obj.getJSONObject("album").getString("cover"));
						musicModel.setLogoUrl(imagrUrl2);
					}
					else{
						// Track has no album info: fall back to the album it was requested for
						musicModel.setAlbumId(svModel.getAlbumId());
						musicModel.setAlbumName(svModel.getAlbumName());
						musicModel.setLogoUrl(svModel.getLogoUrl());
					}
					if(obj.has("artists") && !obj.isNull("artists")){
						musicModel.setArtistId(obj.getJSONArray("artists").getJSONObject(0).getString("id"));
						musicModel.setArtistName(obj.getJSONArray("artists").getJSONObject(0).getString("name"));
					}
					musicModel.setLrcUrl(String.format(DuomiFrom.URL_LRC, musicModel.getMusicId()));
					musiclist.add(musicModel);
				}
			}
			bean.setMusicList(musiclist);
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
