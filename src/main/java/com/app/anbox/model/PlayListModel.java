/*
 * Describes one playlist by id, name, description, image URL and a track count. All of these are
 * plain fields with accessors.
 */
package com.app.anbox.model;

public class PlayListModel {

	private int id;
	private String playListName;
	private String playListDesc;
	private String playListImageUrl;
	/**
	 * A stored number set by callers, not counted from any entries here, so it only matches the
	 * list's real contents if whoever changes the entries also updates it.
	 */
	private int playListCount;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPlayListName() {
		return playListName;
	}
	public void setPlayListName(String playListName) {
		this.playListName = playListName;
	}
	public String getPlayListDesc() {
		return playListDesc;
	}
	public void setPlayListDesc(String playListDesc) {
		this.playListDesc = playListDesc;
	}
	public String getPlayListImageUrl() {
		return playListImageUrl;
	}
	public void setPlayListImageUrl(String playListImageUrl) {
		this.playListImageUrl = playListImageUrl;
	}
	public int getPlayListCount() {
		return playListCount;
	}
	public void setPlayListCount(int playListCount) {
		this.playListCount = playListCount;
	}
}
