/*
 * Carries one artist with source, id, name and picture URL, plus album and song totals as plain
 * stored numbers. It has only field accessors.
 */
package com.app.anbox.model;

public class ArtistModel {

	private int source;
	private String artistId;
	private String artistName;
	private String logoUrl;
	/**
	 * Both totals are 0 when never set, unlike the -1 that MusicModel starts its counts at, so 0
	 * here cannot be told apart from unset.
	 */
	private int albumNum;
	private int songNum;

	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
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
	public int getAlbumNum() {
		return albumNum;
	}
	public void setAlbumNum(int albumNum) {
		this.albumNum = albumNum;
	}
	public int getSongNum() {
		return songNum;
	}
	public void setSongNum(int songNum) {
		this.songNum = songNum;
	}
}
