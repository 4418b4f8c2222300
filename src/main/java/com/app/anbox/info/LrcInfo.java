/*
 * Holds a title, a singer and an album string that can only be set, plus strings in a map under
 * Long keys and a separate list of Long keys. Both of those are replaced whole by their setters.
 */
package com.app.anbox.info;

import java.util.ArrayList;
import java.util.HashMap;

public class LrcInfo {

	private String title;
	private String singer;
	private String album;
	/**
	 * Nothing here keeps this list in step with the keys of infos, so the code that fills them
	 * must do it.
	 */
	private ArrayList<Long> infoKeys;
	private HashMap<Long, String> infos;

	public void setTitle(String title) {
		this.title = title;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public ArrayList<Long> getInfoKeys() {
		return infoKeys;
	}
	public void setInfoKeys(ArrayList<Long> infoKeys) {
		this.infoKeys = infoKeys;
	}
	public HashMap<Long, String> getInfos() {
		return infos;
	}
	public void setInfos(HashMap<Long, String> infos) {
		this.infos = infos;
	}
}
