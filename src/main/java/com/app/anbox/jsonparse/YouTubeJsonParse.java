/*
 * Converts JSON item lists into MusicModel and AlbumModel objects tagged with source code 5, one
 * static method per response shape and no shared state. Video details carry text, duration,
 * counters and thumbnail links, and their logo is picked from the best thumbnail present; playlist
 * search results carry an id, title and thumbnail. A JSONException is printed and makes either
 * method return null, dropping any items already parsed.
 */
package com.app.anbox.jsonparse;

import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.MusicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeJsonParse {

	/******************************************************************************************************************
	 * 获取YouTube的视频详细信息
	 *****************************************************************************************************************/
	public static ArrayList<MusicModel> parseMusicDetailData(String data) {
		// Stays null when items is empty, so callers get null rather than an empty list when there
		// are no items.
		ArrayList<MusicModel> musicModelList = null;

		try {
			JSONObject response = new JSONObject(data);

			JSONArray jsonArray = response.getJSONArray("items");
			if(jsonArray.length() > 0){
				musicModelList = new ArrayList<MusicModel>();
				JSONObject jsonObject = null;
				JSONObject snippet = null;
				JSONObject statistics = null;
				JSONObject contentDetails = null;
				JSONObject thumbnails = null;
				MusicModel musicModel = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					musicModel = new MusicModel();
					musicModel.setSource(5);
					
					musicModel.setMusicId(jsonObject.getString("id"));
					
					snippet = jsonObject.getJSONObject("snippet");
					// snippet and statistics are required for each item; a missing one throws and
					// the whole result becomes null.
					statistics = jsonObject.getJSONObject("statistics");
					
					// contentDetails is optional, and the duration is set only when it is present.
					if(jsonObject.has("contentDetails") && !jsonObject.isNull("contentDetails")){
						contentDetails = jsonObject.getJSONObject("contentDetails");
					
						// 判断是否是日本区域
						if(contentDetails.has("blocked") && !contentDetails.isNull("blocked") && contentDetails.getString("blocked").contains("JP")){
							// Skipped items are not added, so the list can be shorter than items,
							// or empty yet non-null.
							continue;
						}
						musicModel.setvDuration(contentDetails.getString("duration"));
					}
					
					musicModel.setMusicName(snippet.getString("title"));
					musicModel.setvDesc(snippet.getString("description"));
					musicModel.setvChannelId(snippet.getString("channelId"));
					musicModel.setvPublishedTime(snippet.getString("publishedAt"));
					
					// Each counter is optional; Android's getLong accepts either a number or a
					// numeric string.
					if (statistics.has("viewCount")) {
						musicModel.setViewCount(statistics.getLong("viewCount"));
					}
					if (statistics.has("likeCount")) {
						musicModel.setLikeCount(statistics.getLong("likeCount"));
					}
					if (statistics.has("dislikeCount")) {
						musicModel.setDislikeCount(statistics.getLong("dislikeCount"));
					}
					if (statistics.has("favoriteCount")) {
						musicModel.setFavoriteCount(statistics.getLong("favoriteCount"));
					}
					if (statistics.has("commentCount")) {
						musicModel.setCommentCount(statistics.getLong("commentCount"));
					}
					
					if(snippet.has("thumbnails") && !snippet.isNull("thumbnails")){
						thumbnails = snippet.getJSONObject("thumbnails");
						
						if(thumbnails.has("default") && !thumbnails.isNull("default")){
							musicModel.setvDefaultImage(thumbnails.getJSONObject("default").getString("url"));
						}
						if(thumbnails.has("medium") && !thumbnails.isNull("medium")){
							musicModel.setvMediumImage(thumbnails.getJSONObject("medium").getString("url"));
						}
						if(thumbnails.has("high") && !thumbnails.isNull("high")){
							musicModel.setvHighImage(thumbnails.getJSONObject("high").getString("url"));
						}
						if(thumbnails.has("standard") && !thumbnails.isNull("standard")){
							musicModel.setvHighImage(thumbnails.getJSONObject("standard").getString("url"));
						}
					}
					
					// The logo falls back from high to medium to default: with only medium and
					// default thumbnails present, the medium URL is used, and with none the logo
					// is left unset.
					musicModel.setLogoUrl(musicModel.getvHighImage());
					if(musicModel.getLogoUrl() == null){
						musicModel.setLogoUrl(musicModel.getvMediumImage());
					}
					if(musicModel.getLogoUrl() == null){
						musicModel.setLogoUrl(musicModel.getvDefaultImage());
					}
					
					musicModelList.add(musicModel);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			musicModelList = null;
		}

		return musicModelList;
	}

	/******************************************************************************************************************
	 * 获取YouTube搜索的播放列表
	 *****************************************************************************************************************/
	public static ArrayList<AlbumModel> parseSearchAlbumData(String data) {
		ArrayList<AlbumModel> dataList = new ArrayList<AlbumModel>();

		try {
			JSONObject response = new JSONObject(data);
			JSONArray jsonArray = response.getJSONArray("items");
			
			AlbumModel albumTemp = null;
			JSONObject jsonObject = null;
			JSONObject snippet = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				albumTemp = new AlbumModel();
				
				jsonObject = jsonArray.getJSONObject(i);
				snippet = jsonObject.getJSONObject("snippet");
				
				albumTemp.setSource(5);
				// id is an object here, and its playlistId is required.
				albumTemp.setAlbumId(jsonObject.getJSONObject("id").getString("playlistId"));
				albumTemp.setAlbumName(snippet.getString("title"));
				// Playlists have no artist, so a fixed label stands in as the artist name.
				albumTemp.setArtistName("YouTube Playlist");

				// Only has() is checked, so a thumbnails key holding JSON null throws from
				// getJSONObject and the method returns null.
				if(snippet.has("thumbnails")){
					JSONObject thumbnails = snippet.getJSONObject("thumbnails");
					
					if(thumbnails.has("high")){
						albumTemp.setLogoUrl(thumbnails.getJSONObject("high").getString("url"));
					}
					// The null checks give the order high, then medium, then default; the first
					// one found wins.
					if(albumTemp.getLogoUrl() == null && thumbnails.has("medium")){
						albumTemp.setLogoUrl(thumbnails.getJSONObject("medium").getString("url"));
					}
					if(albumTemp.getLogoUrl() == null && thumbnails.has("default")){
						albumTemp.setLogoUrl(thumbnails.getJSONObject("default").getString("url"));
					}
				}
				
				dataList.add(albumTemp);
			}

			return dataList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
