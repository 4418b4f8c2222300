/*
 * Runs the local music collection and playlist operations against one shared MusicDBHelper. Most
 * methods create that helper from the passed Context on first use, build a Handler on the calling
 * thread, then do the database work on a new Thread. Results come back to the CallBackListener on
 * the caller's thread: an ERROR message carries an ErrorInfo, and a COMPLETE message carries
 * either nothing or a HashMap with the result under "data_key". A few methods, including
 * musicCollected, musicExistInPlayList, playListExist, getCollectedCount, getPlayListByName and
 * getAllPlayList without a listener, return their answer directly. The background workers also
 * call these synchronous checks on the same helper.
 */
package com.app.anbox.ilogic.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.anbox.db.MusicDBHelper;
import com.app.anbox.db.MusicDBOwnTool;
import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.ILocalDataLogic;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.LOG;
import com.app.anbox.tool.SysMusicDBOpe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地音乐音乐列表逻辑
 *
 */
@SuppressLint("HandlerLeak")
public class LocalDataLogicImpl implements ILocalDataLogic {

	/**
	 * ERROR and COMPLETE are the msg.what codes that workers send to the handler built by
	 * getHandler, so the two values only need to differ from each other.
	 */
	private final int ERROR 				= 0;
	private final int COMPLETE 				= 1;
	private final String TAG				= "LocalDataLogicImpl";
	
	/**
	 * Created lazily, from the Context of the first method that needs it, and kept for this
	 * object's lifetime. Later calls reuse it whatever Context they pass. All worker threads share
	 * this one instance.
	 */
	private MusicDBHelper dbHelper;
	
	/**
	 * A Handler built without a Looper argument binds to the calling thread's Looper. So every
	 * method that uses it must be called on a thread that has a Looper, and the listener runs on
	 * that thread, never on the worker. ERROR must carry an ErrorInfo and COMPLETE a HashMap or
	 * null; other what values are ignored, and so is every message when the listener is null.
	 */
	private Handler getHandler(final CallBackListener listener){
		return new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(listener == null){
					return;
				}
				switch (msg.what) {
				case ERROR:
					listener.onError((ErrorInfo)msg.obj);
					break;
				case COMPLETE:
					// sendEmptyMessage(COMPLETE) leaves obj null, so write operations reach
					// onComplete(null), while queries deliver their HashMap.
					if(msg.obj != null){
						listener.onComplete((HashMap<String, Object>)msg.obj);
					}else{
						listener.onComplete(null);
					}
					break;
				default:
					break;
				}
			}
			
		};
	}
	
	/**
	 * Adds songs to the collection on a worker thread. The stored count is read once at the start
	 * and then compared against the limit from AppTool. Already-collected songs are skipped,
	 * unless the list holds only that one song. Any failure ends the loop, and songs saved before
	 * that point are followed by closeDB(false).
	 */
	@Override
	public void addMusics(final Context context,
			final ArrayList<MusicModel> musicList,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		if(musicList != null && musicList.size() != 0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						dbHelper.openDB();
						int storedCount = dbHelper.getMusicCount(false);
						for(int i=0; i<musicList.size(); i++){
							MusicModel model = musicList.get(i);
							// musicCollected looks the song up by music id on this same helper
							// while it is open.
							if(musicCollected(context, model)){
								// Only a one-song list reports the duplicate. In a longer list a
								// duplicate is skipped silently: adding [a, b] when a is already
								// stored saves only b and then completes.
								if(musicList.size() == 1){
									dbHelper.closeDB(false);
									
									Message msg = handler.obtainMessage();
									msg.what = ERROR;
									msg.obj = new ErrorInfo(ErrorCode.MUSIC_EXIST_ERROR, "歌曲已经存在");
									handler.sendMessage(msg);
									return;
								}
							}else{
								// The limit check adds the whole list size to the count stored
								// before this list, not only the songs still to be saved. With 95
								// stored, a list of 6 and a limit of 100, 95 + 6 = 101 gives -300
								// at the first song not yet collected, before that song is saved.
								if(storedCount + musicList.size() > AppTool.getInstance().getLimit(context)){
									dbHelper.closeDB(false);
									Message msg = handler.obtainMessage();
									msg.what = ERROR;
									msg.obj = new ErrorInfo(ErrorCode.OVERTOP_ERROR, "超出限制");
									handler.sendMessage(msg);
									return;
								}else{
									// saveMusic's long result is cast to int, and -1 is taken as
									// failure.
									if((int)dbHelper.saveMusic(model,false) == -1){
										Message msg = handler.obtainMessage();
										msg.what = ERROR;
										msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
										handler.sendMessage(msg);
										dbHelper.closeDB(false);
										return;
									}
								}
								
							}
						}
						// Reached only when every song was either saved or skipped as a duplicate
						// in a list of more than one song.
						dbHelper.closeDB(true);
						handler.sendEmptyMessage(COMPLETE);
					} catch (Exception e) {
						e.printStackTrace();
						dbHelper.closeDB(false);
						
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else{
			
			// A null or empty list starts no thread and touches no database. The error still goes
			// through the handler, so the listener runs after this method has returned.
			Message msg = handler.obtainMessage();
			msg.what = ERROR;
			msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, "数据为空");
			handler.sendMessage(msg);
		}
	}

	/**
	 * Puts each song into the collection if needed, then adds a playlist entry for it. After that
	 * it updates the playlist's count and image, and only then checks the collection limit. There
	 * is no empty-list check: an empty list skips the loop, and musicList.get(-1) further down
	 * throws, which surfaces as UNKOWN_ERROR through the catch.
	 */
	@Override
	public void addMusicsToPlayList(final Context context,
			final ArrayList<MusicModel> musicList, final PlayListModel playList,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.openDB();
					int addedCount = 0;
					for(int i=0; i<musicList.size(); i++){
						MusicModel model = musicList.get(i);
						
						// Songs with a null music id skip the collection step.
						// musicExistInPlayList also returns false for them, so each such song
						// always gets a new playlist entry.
						if(model.getMusicId() != null){
							long id = -1;
							
							if(!musicCollected(context, model)){
								id = dbHelper.saveMusic(model,false);
							}else{
								// musicCollected has just found this row, so dbModel is not null
								// here.
								MusicModel dbModel = dbHelper.getMusicDataByMusicId(model.getMusicId(), false);
								id = dbModel.getId();
								if(model.getId() == -1 && id != -1){
									model.setId((int)id);
								}
								// When the caller's model has a path, the stored row is rewritten
								// from it. The model now carries the stored row's id.
								if(model.getPath() != null){
									dbHelper.updateMusic(model, false);
								}
							}
							
							// -1 comes either from a failed save or from a stored row whose id is
							// -1.
							if(id == -1){
								Message msg = handler.obtainMessage();
								msg.what = ERROR;
								msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
								handler.sendMessage(msg);
								dbHelper.closeDB(false);
								return;
							}
							// The caller's model object keeps this collection id after the method
							// returns.
							model.setId((int)id);
						}
						
						// The entry links the playlist id to the song model. For songs with a
						// music id, that model's id is now the collection row id.
						PlayListDetailModel detailModel = new PlayListDetailModel();
						detailModel.setPlayListId(playList.getId());
						detailModel.setMusicModel(model);
						
						long id = -1;
						if(!musicExistInPlayList(context, model, playList)){
							id = dbHelper.savePlayListDetail(detailModel,false);
							if(id == -1){
								Message msg = handler.obtainMessage();
								msg.what = ERROR;
								msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
								handler.sendMessage(msg);
								dbHelper.closeDB(false);
								return;
							}
							detailModel.setId((int)id);
							addedCount++;
						}else{
							// As in addMusics, a duplicate is an error only when it is the sole
							// song in the list.
							if(musicList.size() == 1){
								Message msg = handler.obtainMessage();
								msg.what = ERROR;
								msg.obj = new ErrorInfo(ErrorCode.MUSIC_EXIST_ERROR, "歌曲已经存在该列表");
								handler.sendMessage(msg);
								dbHelper.closeDB(false);
								return;
							}
						}
					}
					
					// This is the same object as playList, not a copy. The caller's playlist count
					// and image change even if a later step fails.
					PlayListModel updatePlayListModel = playList;
					// The count grows by the songs added, not those skipped because they were already
					// in this playlist.
					updatePlayListModel.setPlayListCount(playList.getPlayListCount() + addedCount);
					// The image comes from the last song in the list, even if that song was
					// skipped as already present. For example, with [a, b] where b is already
					// listed and has a logo, the image becomes b's logo.
					if(musicList.get(musicList.size()-1).getLogoUrl() != null){
						updatePlayListModel.setPlayListImageUrl(musicList.get(musicList.size()-1).getLogoUrl());
					}
					if(dbHelper.updatePlayList(updatePlayListModel, false) == -1){
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
						handler.sendMessage(msg);
						dbHelper.closeDB(false);
						return;
					}
					
					// The limit is checked after all writes, against the whole collection. With a
					// limit of 100 and 99 stored, adding two new songs saves both, then 101 > 100
					// gives OVERTOP_ERROR and closeDB(false).
					if(dbHelper.getMusicCount(false) > AppTool.getInstance().getLimit(context)){
						dbHelper.closeDB(false);
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.OVERTOP_ERROR, "超出限制");
						handler.sendMessage(msg);
						return;
					}
					dbHelper.closeDB(true);
					Message msg = handler.obtainMessage();
					msg.what = COMPLETE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Creates one playlist unless one with the same name already exists. The name check, through
	 * playListExist, runs before any openDB call. The save passes true, unlike the batch methods,
	 * which pass false inside an openDB/closeDB span.
	 */
	@Override
	public void addPlayList(final Context context, final PlayListModel playList,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Playlists count as duplicates by name only. Their ids are not compared.
					if(playListExist(context, playList)){
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.PLAYLIST_EXIST_ERROR, "播放列表已经存在");
						handler.sendMessage(msg);
						dbHelper.closeDB(false);
					}else{
						int id = (int)dbHelper.savePlayList(playList,true);
						if(id != -1){
							Message msg = handler.obtainMessage();
							msg.what = COMPLETE;
							handler.sendMessage(msg);
						}else{
							Message msg = handler.obtainMessage();
							msg.what = ERROR;
							msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
							handler.sendMessage(msg);
							dbHelper.closeDB(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Saves each playlist whose name is not already stored. Unlike addPlayList, existing names are
	 * skipped without an error, so a list whose names all exist still ends in COMPLETE.
	 */
	@Override
	public void addPlayLists(final Context context,
			final ArrayList<PlayListModel> playLists,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.openDB();
					for(int i=0; i<playLists.size(); i++){
						PlayListModel playList = playLists.get(i);
						if(!playListExist(context, playList)){
							int id = (int)dbHelper.savePlayList(playList,false);
							if(id == -1){
								Message msg = handler.obtainMessage();
								msg.what = ERROR;
								msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
								handler.sendMessage(msg);
								dbHelper.closeDB(false);
								return;
							}
						}
					}
					dbHelper.closeDB(true);
					
					Message msg = handler.obtainMessage();
					msg.what = COMPLETE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * For each song, its playlist entries are deleted by music id first, and then its collection
	 * row is deleted. The result of the entry delete is not checked. A row count of -1 stops the
	 * loop, while 0 rows deleted still counts as success. Playlist counts are not adjusted here.
	 */
	@Override
	public void deleteMusics(final Context context,
			final ArrayList<MusicModel> musicList,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.openDB();
					for(int i=0; i<musicList.size(); i++){
						MusicModel model = musicList.get(i);
						dbHelper.deletePlayListDetailByMusicId(model.getMusicId(), false);
						int rowCount = -1;
						rowCount = dbHelper.deleteMusicByMusicId(model.getMusicId(),false);
						if(rowCount == -1){
							Message msg = handler.obtainMessage();
							msg.what = ERROR;
							msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
							handler.sendMessage(msg);
							dbHelper.closeDB(false);
							return;
						}
					}
					dbHelper.closeDB(true);
					
					Message msg = handler.obtainMessage();
					msg.what = COMPLETE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Removes entries from one playlist. It matches by music id plus playlist id when the song has
	 * a music id, and otherwise by the entry's own id. It then lowers the stored count and saves
	 * the playlist.
	 */
	@Override
	public void deleteMusicsFromPlayList(final Context context,
			final ArrayList<PlayListDetailModel> musicList,
			final PlayListModel playList, final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.openDB();
					int removedCount = 0;
					for(int i=0; i<musicList.size(); i++){
						MusicModel model = musicList.get(i).getMusicModel();
						int rowCount = -1;
						if(model.getMusicId() != null){
							rowCount = dbHelper.deletePlayListDetailByMusicIdAndPlayListId(model.getMusicId(), playList.getId(),false);
						}else{
							rowCount = dbHelper.deletePlayListDetailById(musicList.get(i).getId(),false);
						}
						
						if(rowCount == -1){
							Message msg = handler.obtainMessage();
							msg.what = ERROR;
							msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
							handler.sendMessage(msg);
							dbHelper.closeDB(false);
							return;
						}
						// The count comes from the rows actually deleted, and a music-id match can
						// remove more than one row. Three entries that each remove one row take a
						// count of 10 down to 7.
						removedCount += rowCount;
					}
					// The count drops by the entries removed, and the caller's playList object
					// changes with it.
					playList.setPlayListCount(playList.getPlayListCount()-removedCount);
					if(dbHelper.updatePlayList(playList, false) == -1){
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
						handler.sendMessage(msg);
						dbHelper.closeDB(false);
						return;
					}
					dbHelper.closeDB(true);
					
					Message msg = handler.obtainMessage();
					msg.what = COMPLETE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Deletes playlists by id only. This method makes no call that removes their entries.
	 */
	@Override
	public void deletePlayLists(final Context context,
			final ArrayList<PlayListModel> dataList,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.openDB();
					for(int i=0; i<dataList.size(); i++){
						PlayListModel playList = dataList.get(i);
						int rowCount = dbHelper.deletePlayListById(playList.getId(), false);
						if(rowCount == -1){
							Message msg = handler.obtainMessage();
							msg.what = ERROR;
							msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
							handler.sendMessage(msg);
							dbHelper.closeDB(false);
							return;
						}
					}
					dbHelper.closeDB(true);
					
					Message msg = handler.obtainMessage();
					msg.what = COMPLETE;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Swaps the contents of two stored songs. fromModel's fields are written under toModel's id,
	 * and toModel's fields under fromModel's id, so each row id stays put while the data trades
	 * places. Only the fields set below are carried over. The results of updateMusic are not
	 * checked, so COMPLETE is sent unless an exception is thrown.
	 */
	@Override
	public void exchangeMusic(final Context context, final MusicModel fromModel,
			final MusicModel toModel, final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.openDB();
					
					MusicModel tempModel = new MusicModel();
					tempModel.setId(toModel.getId());
					tempModel.setSource(fromModel.getSource());
					tempModel.setAlbumId(fromModel.getAlbumId());
					tempModel.setAlbumName(fromModel.getAlbumName());
					tempModel.setArtistId(fromModel.getArtistId());
					tempModel.setArtistName(fromModel.getArtistName());
					tempModel.setMusicId(fromModel.getMusicId());
					tempModel.setLogoUrl(fromModel.getLogoUrl());
					tempModel.setLos(fromModel.getLos());
					tempModel.setLrcUrl(fromModel.getLrcUrl());
					tempModel.setMusicName(fromModel.getMusicName());
					tempModel.setPath(fromModel.getPath());
					tempModel.setCommentCount(fromModel.getCommentCount());
					tempModel.setViewCount(fromModel.getViewCount());
					tempModel.setLikeCount(fromModel.getLikeCount());
					tempModel.setDislikeCount(fromModel.getDislikeCount());
					tempModel.setFavoriteCount(fromModel.getFavoriteCount());
					tempModel.setvChannelId(fromModel.getvChannelId());
					tempModel.setvDefaultImage(fromModel.getvDefaultImage());
					tempModel.setvDesc(fromModel.getvDesc());
					tempModel.setvDuration(fromModel.getvDuration());
					tempModel.setvHighImage(fromModel.getvHighImage());
					tempModel.setvMediumImage(fromModel.getvMediumImage());
					tempModel.setvPublishedTime(fromModel.getvPublishedTime());
					// The second copy is built from the caller's in-memory toModel, not re-read
					// from the database, so this first write cannot leak into it.
					dbHelper.updateMusic(tempModel,false);
					
					MusicModel tempModel1 = new MusicModel();
					tempModel1.setId(fromModel.getId());
					tempModel1.setSource(toModel.getSource());
					tempModel1.setAlbumId(toModel.getAlbumId());
					tempModel1.setAlbumName(toModel.getAlbumName());
					tempModel1.setArtistId(toModel.getArtistId());
					tempModel1.setArtistName(toModel.getArtistName());
					tempModel1.setMusicId(toModel.getMusicId());
					tempModel1.setLogoUrl(toModel.getLogoUrl());
					tempModel1.setLos(toModel.getLos());
					tempModel1.setLrcUrl(toModel.getLrcUrl());
					tempModel1.setMusicName(toModel.getMusicName());
					tempModel1.setPath(toModel.getPath());
					tempModel1.setCommentCount(toModel.getCommentCount());
					tempModel1.setViewCount(toModel.getViewCount());
					tempModel1.setLikeCount(toModel.getLikeCount());
					tempModel1.setDislikeCount(toModel.getDislikeCount());
					tempModel1.setFavoriteCount(toModel.getFavoriteCount());
					tempModel1.setvChannelId(toModel.getvChannelId());
					tempModel1.setvDefaultImage(toModel.getvDefaultImage());
					tempModel1.setvDesc(toModel.getvDesc());
					tempModel1.setvDuration(toModel.getvDuration());
					tempModel1.setvHighImage(toModel.getvHighImage());
					tempModel1.setvMediumImage(toModel.getvMediumImage());
					tempModel1.setvPublishedTime(toModel.getvPublishedTime());
					dbHelper.updateMusic(tempModel1,false);
					
					dbHelper.closeDB(true);
					
					handler.sendEmptyMessage(COMPLETE);
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Swaps two playlist entries the same way exchangeMusic swaps songs. Each entry id keeps its
	 * place while the playlist id and song model trade between them.
	 */
	@Override
	public void exchangeMusicInPlayList(final Context context, 
			final PlayListDetailModel fromModel,
			final PlayListDetailModel toModel, final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dbHelper.openDB();
					
					PlayListDetailModel tempModel = new PlayListDetailModel();
					tempModel.setId(toModel.getId());
					tempModel.setPlayListId(fromModel.getPlayListId());
					tempModel.setMusicModel(fromModel.getMusicModel());
					dbHelper.updatePlayListDetail(tempModel,false);
					
					PlayListDetailModel tempModel1 = new PlayListDetailModel();
					tempModel1.setId(fromModel.getId());
					tempModel1.setPlayListId(toModel.getPlayListId());
					tempModel1.setMusicModel(toModel.getMusicModel());
					dbHelper.updatePlayListDetail(tempModel1,false);
					
					dbHelper.closeDB(true);
					
					handler.sendEmptyMessage(COMPLETE);
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Reads every collected song without calling openDB. A null list is treated as a database
	 * failure. Otherwise the list, which may be empty, goes under "data_key".
	 */
	@Override
	public void getAllMusic(final Context context, final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<MusicModel> dataList = dbHelper.getAllMusicData(false);
					if(dataList == null){
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
						handler.sendMessage(msg);
					}else{
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("data_key", dataList);
						
						LOG.e(TAG, "收藏歌曲数目：" + dataList.size());
						Message msg = handler.obtainMessage();
						msg.what = COMPLETE;
						msg.obj = dataMap;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dbHelper.closeDB(false);
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Works in two modes. With a null listener it runs on the caller's thread and returns the list
	 * directly. With a listener it returns null at once and delivers the list through the handler.
	 * In both modes a pseudo entry is put at index 0: it has id -1, is named ALL_MUSIC_NAME and
	 * its count is the collection size. With 2 stored playlists and 30 songs, the result has 3
	 * entries and the first shows 30.
	 */
	@Override
	public ArrayList<PlayListModel> getAllPlayList(final Context context,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		if(listener == null){
			// If the query returns null, no pseudo entry is added and null is returned.
			ArrayList<PlayListModel> dataList = dbHelper.getAllPlayListData(false);
			if(dataList != null){
				PlayListModel playListModel = new PlayListModel();
				playListModel.setId(-1);
				playListModel.setPlayListName(MusicDBOwnTool.ALL_MUSIC_NAME);
				playListModel.setPlayListCount(dbHelper.getMusicCount(false));
				// Only the synchronous mode gives the pseudo entry an image, taken from the first
				// stored song's logo. The asynchronous mode leaves it unset.
				MusicModel model = dbHelper.getFirstMusicData(true);
				if(model != null){
					playListModel.setPlayListImageUrl(model.getLogoUrl());
				}
				dataList.add(0, playListModel);
			}
			return dataList;
		}else{
			final Handler handler = getHandler(listener);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ArrayList<PlayListModel> dataList = dbHelper.getAllPlayListData(false);
						if(dataList == null){
							Message msg = handler.obtainMessage();
							msg.what = ERROR;
							msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
							handler.sendMessage(msg);
						}else{
							PlayListModel playListModel = new PlayListModel();
							playListModel.setId(-1);
							playListModel.setPlayListName(MusicDBOwnTool.ALL_MUSIC_NAME);
							playListModel.setPlayListCount(dbHelper.getMusicCount(true));
							dataList.add(0, playListModel);
							
							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("data_key", dataList);
							
							Message msg = handler.obtainMessage();
							msg.what = COMPLETE;
							msg.obj = dataMap;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						dbHelper.closeDB(false);
						
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
						handler.sendMessage(msg);
					}
				}
			}).start();
			return null;
		}
	}

	/**
	 * Runs on the caller's thread and returns whatever the helper returns for that name.
	 */
	@Override
	public PlayListModel getPlayListByName(Context context, String name) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		return dbHelper.getPlayListByName(name, false);
	}
	
	/**
	 * Loads a playlist's entries by its id. A null result counts as failure. Unlike most methods,
	 * the catch here does not call closeDB.
	 */
	@Override
	public void getMusicsByPlayList(final Context context, final PlayListModel model,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<PlayListDetailModel> detailList = dbHelper.getPlayListDetailDataByPlayListId(model.getId(),false);
					if(detailList == null){
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
						handler.sendMessage(msg);
					}else{
						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("data_key", detailList);
						
						Message msg = handler.obtainMessage();
						msg.what = COMPLETE;
						msg.obj = dataMap;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Saves the playlist in a single helper call, passing true, with no openDB. A return of -1 is
	 * failure.
	 */
	@Override
	public void updatePlayList(final Context context, final PlayListModel playList,
			final CallBackListener listener) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(dbHelper.updatePlayList(playList,true) == -1){
						Message msg = handler.obtainMessage();
						msg.what = ERROR;
						msg.obj = new ErrorInfo(ErrorCode.DB_OPE_ERROR, "数据库操作失败");
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(COMPLETE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * A song counts as collected when a stored row has its music id. The id is passed to the
	 * helper even when it is null. The workers in addMusics and addMusicsToPlayList call this
	 * while they hold the database open.
	 */
	@Override
	public boolean musicCollected(Context context, MusicModel musicModel) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		boolean collected = false;
		MusicModel model = dbHelper.getMusicDataByMusicId(musicModel.getMusicId(), false);
		if(model != null){
			LOG.e(TAG, "MusicId->"+model.getMusicId());
			collected = true;
		}
		return collected;
	}

	@Override
	public boolean musicExistInPlayList(Context context, MusicModel musicModel,
			PlayListModel playListModel) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		boolean existOrNot = false;
		PlayListDetailModel model = null;
		// A null music id gives false without querying, so such songs are never seen as already in
		// a playlist.
		if(musicModel.getMusicId() != null){
			model = dbHelper.getPlayListDetailDataByPlayListIdAndMusicId(playListModel.getId(), musicModel.getMusicId(),false);
		}
		
		if(model != null){
			existOrNot = true;
		}
		return existOrNot;
	}

	/**
	 * Existence is decided by name alone, through the same helper lookup as getPlayListByName.
	 */
	@Override
	public boolean playListExist(Context context, PlayListModel playListModel) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		boolean existOrNot = false;
		PlayListModel model = dbHelper.getPlayListByName(playListModel.getPlayListName(), false);
		if(model != null){
			existOrNot = true;
		}
		return existOrNot;
	}

	/**
	 * Runs on the caller's thread. The same count drives the limit checks in addMusics and
	 * addMusicsToPlayList.
	 */
	@Override
	public int getCollectedCount(Context context) {
		if(dbHelper == null){
			dbHelper = new MusicDBHelper(context);
		}
		return dbHelper.getMusicCount(false);
	}

	/**
	 * Reads the device's music through SysMusicDBOpe and never touches dbHelper, which is why
	 * there is no helper setup here. The result is not null-checked, so a null list still arrives
	 * as COMPLETE with a null value under "data_key".
	 */
	@Override
	public void getAllLocalMusic(final Context context, final CallBackListener listener) {
		final Handler handler = getHandler(listener);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<MusicModel> dataList = SysMusicDBOpe.getAllMusicInfo(context);
					
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("data_key", dataList);
					
					Message msg = handler.obtainMessage();
					msg.what = COMPLETE;
					msg.obj = dataMap;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					
					Message msg = handler.obtainMessage();
					msg.what = ERROR;
					msg.obj = new ErrorInfo(ErrorCode.UNKOWN_ERROR, e.getMessage(), e);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
}
