/*
 * Holds one shared, lazily created instance that hands selection state between the tabs of
 * MainActivity and drives tab navigation. A caller stores a value (playing list and position,
 * playlist, album, artist, tracks to add, choose flag) through a setter or an into/show method
 * that then switches tab, and the receiving screen reads it with a getter whose isReset flag can
 * clear it after reading. switchTab pushes each tab index onto the front of taskList, goBack pops
 * it, and clearTask resets it. setMainActivity must run before any call that switches tabs or
 * hides the tab bar, since those go through mainActivity.
 */
package com.app.anbox.info;

import android.content.Context;
import android.view.View;

import com.melritia.move.R;
import com.app.anbox.MainActivity;
import com.app.anbox.ad.AdDialog;
import com.app.anbox.db.MusicDBOwnTool;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.model.RegionModel;

import java.util.ArrayList;

public class Bridge {

	private static Bridge info;
	
	private MainActivity mainActivity;
	private ArrayList<RegionModel> regionList;
	
	private ArrayList<MusicModel> playingList;
	/**
	 * Defaults to 0 before any set, and becomes -1 after a resetting read.
	 */
	private int playingPosition;
	
	private MusicModel nowPlayingModel;
	private ArrayList<MusicModel> nowPlayingList;
	private boolean isChoose = false;
	/**
	 * Tracks waiting to be added to a playlist; set by showAddMusic or showAddMusics, and cleared
	 * by goBack or by a resetting read.
	 */
	private ArrayList<MusicModel> addMusicList;
	
	private PlayListModel playListModel;
	private AlbumModel albumModel;
	private ArtistModel artistModel; 
	
	/**
	 * Back stack of tab indices, newest at index 0.
	 */
	private ArrayList<Integer> taskList = new ArrayList<Integer>();
	
	private Bridge(){
		super();
	}
	
	public static Bridge getInstance(){
		if(null == info){
			info = new Bridge();
		}
		return info;
	}

	public ArrayList<RegionModel> getRegionList() {
		return regionList;
	}

	public void setRegionList(ArrayList<RegionModel> regionList) {
		this.regionList = regionList;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/**
	 * Returns the stored list; with isReset true the field is nulled after reading, so a second
	 * reader gets null until something sets it again. The other isReset getters here work the same
	 * way, with -1 or false as the cleared value.
	 */
	public ArrayList<MusicModel> getPlayingList(boolean isReset) {
		ArrayList<MusicModel> temp = playingList;
		if(isReset){
			playingList = null;
		}
		return temp;
	}

	public void setPlayingList(ArrayList<MusicModel> playingList) {
		this.playingList = playingList;
	}

	public int getPlayingPosition(boolean isReset) {
		int temp = playingPosition;
		if(isReset){
			playingPosition = -1;
		}
		return temp;
	}

	public void setPlayingPosition(int playingPosition) {
		this.playingPosition = playingPosition;
	}

	public ArrayList<MusicModel> getNowPlayingList(boolean isReset) {
		ArrayList<MusicModel> temp = nowPlayingList;
		if(isReset){
			nowPlayingList = null;
		}
		return temp;
	}

	public void setNowPlayingModel(MusicModel nowPlayingModel) {
		this.nowPlayingModel = nowPlayingModel;
	}

	public MusicModel getNowPlayingModel(boolean isReset) {
		MusicModel temp = nowPlayingModel;
		if(isReset){
			nowPlayingModel = null;
		}
		return temp;
	}
	
	public void setNowPlayingList(ArrayList<MusicModel> nowPlayingList) {
		this.nowPlayingList = nowPlayingList;
	}

	public boolean isChoose(boolean isReset) {
		boolean temp = isChoose;
		if(isReset){
			isChoose = false;
		}
		return temp;
	}

	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

	public ArrayList<MusicModel> getAddMusicList(boolean isReset) {
		ArrayList<MusicModel> temp = addMusicList;
		if(isReset){
			addMusicList = null;
		}
		return temp;
	}

	public PlayListModel getPlayListModel(boolean isReset) {
		PlayListModel temp = playListModel;
		if(isReset){
			playListModel = null;
		}
		return temp;
	}

	public void setPlayListModel(PlayListModel playListModel) {
		this.playListModel = playListModel;
	}

	public AlbumModel getAlbumModel(boolean isReset) {
		AlbumModel temp = albumModel;
		if(isReset){
			albumModel = null;
		}
		return temp;
	}

	public void setAlbumModel(AlbumModel albumModel) {
		this.albumModel = albumModel;
	}

	public ArtistModel getArtistModel(boolean isReset) {
		ArtistModel temp = artistModel;
		if(isReset){
			artistModel = null;
		}
		return temp;
	}

	public void setArtistModel(ArtistModel artistModel) {
		this.artistModel = artistModel;
	}
	
	/**
	 * Drops the current tab and shows the one now at the front, for example [5,2,0] becomes [2,0]
	 * and tab 2 is shown with isBack true. It calls mainActivity.switchTab directly so the tab is
	 * not pushed a second time, and it clears addMusicList so a pending add choice is not carried
	 * back.
	 */
	public void goBack(){
		if(canGoBack()){
			addMusicList = null;
			taskList.remove(0);
			mainActivity.switchTab(taskList.get(0), true);
		}
	}
	
	/**
	 * Needs two or more entries, because after the front is removed there must still be a tab to
	 * return to.
	 */
	public boolean canGoBack(){
		if(taskList.size() > 1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The activity switches first, then the index is pushed; the same index can be pushed
	 * repeatedly.
	 */
	public void switchTab(int index, boolean isBack){
		mainActivity.switchTab(index, isBack);
		taskList.add(0, index);
	}
	
	/**
	 * A positive tab becomes the only entry, so clearTask(3) gives [3], while 0 or a negative
	 * value leaves the stack empty.
	 */
	public void clearTask(int tab){
		taskList.clear();
		if(tab > 0){
			taskList.add(0, tab);
		}
	}
	
	public void tabHidden(boolean isHidden){
		mainActivity.tabHidden(isHidden);
	}
	
	/**
	 * Position -1 stands for the whole list: the first item's album name and logo are shown,
	 * "add" offers every item and "play" starts at the first. Otherwise only the item at position
	 * is used. Position -1 with an empty list throws.
	 */
	public void playDialog(final Context context, final ArrayList<MusicModel> list, final int position, final int tab){
		String musicName;
		String musicLogo;
		if(position == -1){
			musicName = list.get(0).getAlbumName();
			musicLogo = list.get(0).getLogoUrl();
		}else{
			musicName = list.get(position).getMusicName();
			musicLogo = list.get(position).getLogoUrl();
		}
		// The first button adds to a playlist, the second plays; both handlers use the same list
		// and position rules.
		AdDialog.getInstance().showBigAdDialog(context, musicName, musicLogo, context.getString(R.string.add), context.getString(R.string.play), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 添加到歌单
				if(position == -1){
					Bridge.this.showAddMusics(context, list, tab);
				}else{
					Bridge.this.showAddMusic(context, list.get(position), tab);
				}
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 播放
				play(context, list, position);
			}
		});
	}
	
	/**
	 * Uses the same title and logo rule as playDialog but shows a single play button.
	 */
	public void playOnlyDialog(final Context context, final ArrayList<MusicModel> list, final int position, final int tab){
		String musicName;
		String musicLogo;
		if(position == -1){
			musicName = list.get(0).getAlbumName();
			musicLogo = list.get(0).getLogoUrl();
		}else{
			musicName = list.get(position).getMusicName();
			musicLogo = list.get(position).getLogoUrl();
		}
		AdDialog.getInstance().showBigAdDialog(context, musicName, musicLogo, context.getString(R.string.play), null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				play(context, list, position);
			}
		}, null);
	}
	
	/**
	 * Math.max maps -1 to 0, so a whole-list play starts at the first track, while position 3
	 * stays 3. The list and position are stored for the playing screen before TAB_PLAYING is shown
	 * with isBack true.
	 */
	private void play(Context context, ArrayList<MusicModel> list, int position){
		// 播放
		getInstance().setPlayingPosition(Math.max(position, 0));
		getInstance().setPlayingList(list);
		getInstance().switchTab(MainActivity.TAB_PLAYING, true);
	}
	
	/**
	 * Wraps the single track in a new list and sets the choose flag that the playlist tab can read
	 * through isChoose.
	 */
	public void showAddMusic(Context context, MusicModel model, int tab){
		isChoose = true;
		addMusicList = new ArrayList<MusicModel>();
		addMusicList.add(model);
		getInstance().switchTab(MainActivity.TAB_PLAYLIST, false);
	}
	
	/**
	 * Stores the caller's list object itself, so later changes by the caller show through.
	 */
	public void showAddMusics(Context context, ArrayList<MusicModel> list, int tab){
		isChoose = true;
		addMusicList = list;
		getInstance().switchTab(MainActivity.TAB_PLAYLIST, false);
	}
	
	public void intoPlaylist(Context context, PlayListModel model, int tab){
		// The all-music row goes to TAB_ALLMUSIC without storing the model. Any other playlist is
		// kept for TAB_LISTDETAIL. A null name throws here.
		if(model.getPlayListName().equals(MusicDBOwnTool.ALL_MUSIC_NAME)){
			getInstance().switchTab(MainActivity.TAB_ALLMUSIC, false);
		}else{
			playListModel = model;
			getInstance().switchTab(MainActivity.TAB_LISTDETAIL, false);
		}
	}
	
	/**
	 * Stores the album for TAB_ALBUMDETAIL to read with getAlbumModel before switching;
	 * intoPlaying and intoArtist below follow the same store-then-switch order.
	 */
	public void intoAlbum(Context context, AlbumModel model, int tab){
		albumModel = model;
		getInstance().switchTab(MainActivity.TAB_ALBUMDETAIL, false);
	}
	
	public void intoPlaying(Context context, ArrayList<MusicModel> list, int tab){
		nowPlayingList = list;
		getInstance().switchTab(MainActivity.TAB_NOW_PLAYING, false);
	}
	
	public void intoArtist(Context context, ArtistModel model, int tab){
		artistModel = model;
		getInstance().switchTab(MainActivity.TAB_ALBUMS, false);
	}
}
