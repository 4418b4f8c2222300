/*
 * Carries one album: its source number, its ids, its names, its cover URL and the tracks listed
 * under it. It only stores values, with a getter and setter for each and no checks or logic.
 */
package com.app.anbox.model;

import java.util.ArrayList;

public class AlbumModel {

	/**
	 * A plain int with no meaning given here; it is 0 until setSource runs.
	 */
	private int source;
	private String albumId;
	private String albumName;
	private String artistId;
	private String artistName;
	private String logoUrl;
	/**
	 * setMusicList keeps the caller's list object and getMusicList returns that same object, so
	 * changes made through either reference are shared.
	 */
	private ArrayList<MusicModel> musicList;

	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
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
	public ArrayList<MusicModel> getMusicList() {
		return musicList;
	}
	public void setMusicList(ArrayList<MusicModel> musicList) {
		this.musicList = musicList;
	}
}
