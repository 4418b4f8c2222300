/*
 * Carries everything known about one track: its source and ids, its album and artist names, image
 * and lyric URLs, a local path, v-prefixed descriptive strings, and numeric counters. It has no
 * logic beyond accessors. The accessors for the v fields keep the lowercase v after get or set, as
 * in getvDesc, so any code that finds them by name must use that spelling.
 */
package com.app.anbox.model;

public class MusicModel {

	/**
	 * id and source start at -1 rather than 0, so a model that never had them set differs from one
	 * with a real zero.
	 */
	private int id = -1;
	private int source = -1;
	private String musicId;
	private String musicName;
	private String albumId;
	private String albumName;
	private String artistId;
	private String artistName;
	private String logoUrl;
	private String lrcUrl;
	/**
	 * los is stored and returned as given; nothing in this class reads or checks it.
	 */
	private String los;
	private String path;
	/**
	 * These are all strings, including vPublishedTime and vDuration, so no date or number parsing
	 * happens here.
	 */
	private String vDesc;
	private String vPublishedTime;
	private String vDefaultImage;
	private String vMediumImage;
	private String vHighImage;
	private String vChannelId;
	private String vDuration;
	/**
	 * Each count stays -1 until its setter runs, which separates a value never filled in from a
	 * real count of zero.
	 */
	private long likeCount = -1;
	private long dislikeCount = -1;
	private long viewCount = -1;
	private long commentCount = -1;
	private long favoriteCount = -1;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public String getMusicId() {
		return musicId;
	}
	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}
	public String getMusicName() {
		return musicName;
	}
	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getArtistId() {
		return artistId;
	}
	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}
	public String getArtistName() {
		return artistName;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getLrcUrl() {
		return lrcUrl;
	}
	public void setLrcUrl(String lrcUrl) {
		this.lrcUrl = lrcUrl;
	}
	public String getLos() {
		return los;
	}
	public void setLos(String los) {
		this.los = los;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getvDesc() {
		return vDesc;
	}
	public void setvDesc(String vDesc) {
		this.vDesc = vDesc;
	}
	public String getvPublishedTime() {
		return vPublishedTime;
	}
	public void setvPublishedTime(String vPublishedTime) {
		this.vPublishedTime = vPublishedTime;
	}
	public String getvDefaultImage() {
		return vDefaultImage;
	}
	public void setvDefaultImage(String vDefaultImage) {
		this.vDefaultImage = vDefaultImage;
	}
	public String getvMediumImage() {
		return vMediumImage;
	}
	public void setvMediumImage(String vMediumImage) {
		this.vMediumImage = vMediumImage;
	}
	public String getvHighImage() {
		return vHighImage;
	}
	public void setvHighImage(String vHighImage) {
		this.vHighImage = vHighImage;
	}
	public String getvChannelId() {
		return vChannelId;
	}
	public void setvChannelId(String vChannelId) {
		this.vChannelId = vChannelId;
	}
	public String getvDuration() {
		return vDuration;
	}
	public void setvDuration(String vDuration) {
		this.vDuration = vDuration;
	}
	public long getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}
	public long getDislikeCount() {
		return dislikeCount;
	}
	public void setDislikeCount(long dislikeCount) {
		this.dislikeCount = dislikeCount;
	}
	public long getViewCount() {
		return viewCount;
	}
	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}
	public long getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}
	public long getFavoriteCount() {
		return favoriteCount;
	}
	public void setFavoriteCount(long favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
}
