/*
 * Links one MusicModel to a playlist: id numbers this entry, and playListId holds the owning
 * list's number as an int, the same type as PlayListModel.id.
 */
package com.app.anbox.model;

public class PlayListDetailModel {

	private int id;
	private int playListId;
	private MusicModel musicModel;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPlayListId() {
		return playListId;
	}
	public void setPlayListId(int playListId) {
		this.playListId = playListId;
	}
	public MusicModel getMusicModel() {
		return musicModel;
	}
	public void setMusicModel(MusicModel musicModel) {
		this.musicModel = musicModel;
	}
}
