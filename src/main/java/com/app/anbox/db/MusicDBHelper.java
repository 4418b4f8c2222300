/*
 * Stores songs, playlists and playlist entries in SQLite. It prefers a database file on external
 * storage and falls back to the helper's internal database when the card is not mounted or the
 * file cannot be opened. Every data method shares the one db field: it opens db through openDBInSd
 * when db is null or closed, and closes and clears it afterwards when its isOpenTans argument is
 * true. openDB and closeDB bracket a transaction on that connection, and calls made in between
 * with false stay inside it. Playlist entries hold their own copy of a song's columns plus a
 * playlist id, and list queries walk their cursors backwards.
 */
package com.app.anbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.tool.DeviceInfoTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*
 * 歌曲数据库操作类
 */
public class MusicDBHelper extends SQLiteOpenHelper {

	/**
	 * Name of the internal database that SQLiteOpenHelper opens; it is used only when external
	 * storage is unusable or the external file cannot be opened.
	 */
	private static final String DATABASE_NAME = "music_database";
	/**
	 * Schema version handed to SQLiteOpenHelper; onUpgrade has no steps, so raising it leaves
	 * existing tables as they are.
	 */
	private static final int VERSION = 1;
	/**
	 * Directory of the external database file, fixed when the helper is built; openDBInSd creates
	 * it when it is missing.
	 */
	private String root_path;
	private final String ROOT_PATH = ".anbox";
	private final String DB_FILE_NAME = "music_database.db";
	/**
	 * Connection shared by all data methods. It is opened lazily when null or closed, and cleared
	 * by any data method called with isOpenTans true or by closeDB, so one helper instance carries
	 * one connection state for all its callers.
	 */
	private SQLiteDatabase db;
	/**
	 * External database file set by openDBInSd; while it is null, the next openDBInSd call on a
	 * mounted card builds the directory, file and tables again.
	 */
	private File dbFile = null;

	/**
	 * root_path is set even if the card is not usable yet, so a card mounted later is used. It has
	 * the form external dir + "/.anbox/" + the value of getPageName + "/database", and the file
	 * music_database.db lives inside it.
	 */
	public MusicDBHelper(Context context) {
		// getWritableDatabase on this helper opens or creates the internal database, and through
		// it onCreate; openDBInSd reaches it only on its fallback paths.
		super(context, DATABASE_NAME, null, VERSION);
		root_path = Environment.getExternalStorageDirectory() + "/"
				+ ROOT_PATH + "/" + DeviceInfoTool.getPageName(context)
				+ "/database";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Gives the internal database the same three tables that openDBInSd creates in the
		// external file.
		createTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 判断SD卡是否可用
	 */
	private boolean sdCheck() {
		try {
			// Only MEDIA_MOUNTED counts as usable; any other state, including a read-only mount,
			// ends in false at the bottom.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			} else if (state.equals(Environment.MEDIA_REMOVED)
					|| state.equals(Environment.MEDIA_BAD_REMOVAL)) {
				return false;

			} else if (state.equals(Environment.MEDIA_CHECKING)) {
				// While the card is being checked, the thread blocks one second and tests again;
				// the recursion ends only when the state leaves MEDIA_CHECKING.
				Thread.sleep(1000);
				return sdCheck();
			}
		} catch (Exception e) {
			// An exception, such as an interrupted sleep, is printed and the card is treated as
			// unusable.
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 在SD卡中创建一个数据库
	 */
	private SQLiteDatabase openDBInSd() {
		// Each branch below ends with an open database or with an exception thrown by
		// getWritableDatabase, which propagates to the data method that asked.
		SQLiteDatabase sqlite = null;
		if (!sdCheck()) {
			// Card not usable: use the internal database, which gets its tables through onCreate.
			// dbFile is left as it is, so a later call with the card mounted reuses or rebuilds
			// the external file.
			sqlite = this.getWritableDatabase();
		} else {
			// dbFile stays cached once a call has opened the file and created its tables. Later
			// calls skip straight to opening it.
			if (dbFile == null) {
				File dir = new File(root_path);
				if (!dir.exists()) {
					// mkdirs creates every missing parent of root_path, not just the last
					// directory.
					dir.mkdirs();
				}
				dbFile = new File(root_path + "/" + DB_FILE_NAME);
				if (!dbFile.exists()) {
					try {
						// A failure here is only printed; openOrCreateDatabase below can still
						// create the file, and if it cannot, the catch falls back to the internal
						// database.
						dbFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// openOrCreateDatabase does not call onCreate, so createTable must run here. Its
				// CREATE TABLE IF NOT EXISTS also completes a file left without tables by a
				// creation that failed or was cut short.
				try {
					sqlite = SQLiteDatabase.openOrCreateDatabase(dbFile,
							null);
					createTable(sqlite);
				} catch (Exception e) {
					// If opening or creating the tables fails, this call goes to the internal
					// database instead of the file, and the next call tries the file again.
					if (sqlite != null) {
						sqlite.close();
					}
					sqlite = this.getWritableDatabase();
					dbFile = null;
				}
			}
			// Reached when dbFile was cached by an earlier call.
			if (sqlite == null) {
				try {
					// This path does not run createTable; it relies on the call that cached dbFile
					// having created the tables.
					sqlite = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				} catch (Exception e) {
					// If the cached file can no longer be opened, this call uses the internal
					// database but keeps dbFile, so the next call tries the same file again.
					sqlite = this.getWritableDatabase();
				}
			}
		}
		return sqlite;
	}
	
	/**
	 * 保存音乐资料方法
	 * 
	 * @param model
	 * @param isOpenTans
	 *            ,是否创建一个事务,true=是,false=否
	 */
	public long saveMusic(MusicModel model, boolean isOpenTans) {
		// Stays -1 when the source is -1, when building the values throws, or when insert fails;
		// otherwise it becomes the new row's _id.
		long ret = -1;
		// A source of -1 rejects the model before any connection is opened, so db is not touched
		// at all.
		if (model.getSource() == -1)
			return ret;
		// Reuses the shared connection as it is, which may be inside a transaction begun by
		// openDB.
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		try {
			// Columns whose model value is null are not put and get NULL in the new row. music_id
			// and music_name are NOT NULL in the schema, so a model missing either makes insert
			// return -1.
			ContentValues cv = new ContentValues();
			cv.put("music_source", model.getSource());
			if (model.getMusicId() != null)
				cv.put("music_id",
						MusicDBOwnTool.getInstance().escape(model.getMusicId()));
			if (model.getMusicName() != null)
				cv.put("music_name", MusicDBOwnTool.getInstance().escape(
						model.getMusicName()));
			if (model.getLogoUrl() != null)
				cv.put("music_logo_url", MusicDBOwnTool.getInstance().escape(
						model.getLogoUrl()));
			if (model.getLrcUrl() != null)
				cv.put("music_lrc_url", MusicDBOwnTool.getInstance().escape(
						model.getLrcUrl()));
			if (model.getAlbumId() != null) {
				cv.put("music_ablum_id", MusicDBOwnTool.getInstance().escape(
						model.getAlbumId()));
			}
			if (model.getAlbumName() != null) {
				cv.put("music_ablum_name", MusicDBOwnTool.getInstance().escape(
						model.getAlbumName()));
			}
			if (model.getArtistId() != null) {
				cv.put("music_artist_id", MusicDBOwnTool.getInstance().escape(
						model.getArtistId()));
			}
			if (model.getArtistName() != null) {
				cv.put("music_artist_name", MusicDBOwnTool.getInstance()
						.escape(model.getArtistName()));
			}
			if (model.getPath() != null) {
				cv.put("music_path", MusicDBOwnTool.getInstance().escape(
						model.getPath()));
			}
			// The five counters are kept as TEXT: a like count of 12 is stored as the string "12",
			// and the read methods parse it back with Integer.valueOf.
			cv.put("music_v_comment", model.getCommentCount() + "");
			cv.put("music_v_like", model.getLikeCount() + "");
			cv.put("music_v_dislike", model.getDislikeCount() + "");
			cv.put("music_v_view", model.getViewCount() + "");
			cv.put("music_v_favorite", model.getFavoriteCount() + "");
			if (model.getvDuration() != null) {
				cv.put("music_v_duration", MusicDBOwnTool.getInstance().escape(
						model.getvDuration()));
			}
			if (model.getvChannelId() != null) {
				cv.put("music_v_channelId", MusicDBOwnTool.getInstance()
						.escape(model.getvChannelId()));
			}
			if (model.getvDesc() != null) {
				cv.put("music_v_desc", MusicDBOwnTool.getInstance().escape(
						model.getvDesc()));
			}
			if (model.getvDefaultImage() != null) {
				cv.put("music_v_default", MusicDBOwnTool.getInstance().escape(
						model.getvDefaultImage()));
			}
			if (model.getvMediumImage() != null) {
				cv.put("music_v_medium", MusicDBOwnTool.getInstance().escape(
						model.getvMediumImage()));
			}
			if (model.getvHighImage() != null) {
				cv.put("music_v_high", MusicDBOwnTool.getInstance().escape(
						model.getvHighImage()));
			}
			if (model.getvPublishedTime() != null) {
				cv.put("music_v_published", MusicDBOwnTool.getInstance()
						.escape(model.getvPublishedTime()));
			}
			ret = db.insert("music_table", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With isOpenTans true the connection is closed and cleared after the insert, so the next
		// call reopens it through openDBInSd; with false it stays open for further calls.
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 保存歌曲列表名称资料
	 * 
	 * @param model
	 * @param isOpenTans
	 *            ,是否创建一个事务,true=是,false=否
	 */
	public long savePlayList(PlayListModel model, boolean isOpenTans) {
		// -1 unless insert succeeds, in which case it becomes the new playlist row's _id.
		long ret = -1;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		try {
			ContentValues cv = new ContentValues();
			// Unlike the optional fields below, the name is put without a null check.
			cv.put("playlist_name", MusicDBOwnTool.getInstance().escape(
					model.getPlayListName()));
			// playlist_count is stored as given; no method in this class changes it when entries
			// are added to or removed from playlist_detail_table.
			cv.put("playlist_count", model.getPlayListCount());
			if (model.getPlayListDesc() != null) {
				cv.put("playlist_desc", MusicDBOwnTool.getInstance().escape(
						model.getPlayListDesc()));
			}
			ret = db.insert("playlist_table", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 保存歌曲列表中的歌曲资料，要传递list集合，请自己for循环
	 * 
	 * @param model
	 * @param isOpenTans
	 *            ,是否创建一个事务,true=是,false=否
	 */
	public long savePlayListDetail(PlayListDetailModel model, boolean isOpenTans) {
		long ret = -1;
		// Applies the same -1 source filter as saveMusic to the nested song; getMusicModel must
		// return a model, or this line throws before any connection is opened.
		if (model.getMusicModel().getSource() == -1)
			return ret;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		try {
			ContentValues cv = new ContentValues();
			// Links the entry to a playlist by number only; the schema has no foreign key, so an
			// id with no playlist row behind it is stored as given.
			cv.put("playlist_id", model.getPlayListId());
			// The song's columns are copied into the entry, so a later updateMusic on music_table
			// does not reach entries that already hold that song.
			cv.put("music_source", model.getMusicModel().getSource());
			if (model.getMusicModel().getMusicId() != null) {
				cv.put("music_id", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getMusicId()));
			}
			if (model.getMusicModel().getMusicName() != null) {
				cv.put("music_name", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getMusicName()));
			}
			if (model.getMusicModel().getLogoUrl() != null) {
				cv.put("music_logo_url", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getLogoUrl()));
			}
			if (model.getMusicModel().getLrcUrl() != null) {
				cv.put("music_lrc_url", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getLrcUrl()));
			}
			if (model.getMusicModel().getAlbumId() != null) {
				cv.put("music_ablum_id", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getAlbumId()));
			}
			if (model.getMusicModel().getAlbumName() != null) {
				cv.put("music_ablum_name", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getAlbumName()));
			}
			if (model.getMusicModel().getArtistId() != null) {
				cv.put("music_artist_id", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getArtistId()));
			}
			if (model.getMusicModel().getArtistName() != null) {
				cv.put("music_artist_name", MusicDBOwnTool.getInstance()
						.escape(model.getMusicModel().getArtistName()));
			}
			if (model.getMusicModel().getPath() != null) {
				cv.put("music_path", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getPath()));
			}
			cv.put("music_v_comment", model.getMusicModel().getCommentCount()
					+ "");
			cv.put("music_v_like", model.getMusicModel().getLikeCount() + "");
			cv.put("music_v_dislike", model.getMusicModel().getDislikeCount()
					+ "");
			cv.put("music_v_view", model.getMusicModel().getViewCount() + "");
			cv.put("music_v_favorite", model.getMusicModel().getFavoriteCount()
					+ "");
			if (model.getMusicModel().getvDuration() != null) {
				cv.put("music_v_duration", MusicDBOwnTool.getInstance()
						.escape(model.getMusicModel().getvDuration()));
			}
			if (model.getMusicModel().getvChannelId() != null) {
				cv.put("music_v_channelId", MusicDBOwnTool.getInstance()
						.escape(model.getMusicModel().getvChannelId()));
			}
			if (model.getMusicModel().getvDesc() != null) {
				cv.put("music_v_desc", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getvDesc()));
			}
			if (model.getMusicModel().getvDefaultImage() != null) {
				cv.put("music_v_default", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getvDefaultImage()));
			}
			if (model.getMusicModel().getvMediumImage() != null) {
				cv.put("music_v_medium", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getvMediumImage()));
			}
			if (model.getMusicModel().getvHighImage() != null) {
				cv.put("music_v_high", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getvHighImage()));
			}
			if (model.getMusicModel().getvPublishedTime() != null) {
				cv.put("music_v_published", MusicDBOwnTool.getInstance()
						.escape(model.getMusicModel().getvPublishedTime()));
			}
			// Nothing in the schema makes playlist_id plus music_id unique, so a caller that wants
			// one entry per song checks getPlayListDetailDataByPlayListIdAndMusicId first.
			ret = db.insert("playlist_detail_table", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 获取Music表中的一共存了多少记录
	 * 
	 * @param isOpenTans
	 *            ,是否创建一个事务,true=是,false=否
	 */
	public int getMusicCount(boolean isOpenTans) {
		// Stays 0 when rawQuery throws. count(*) always yields one row, so a query that succeeds
		// gives the exact number, 0 for an empty table.
		int count = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		String sql = "select count(*) from music_table";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null) {
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return count;
	}

	/**
	 * 获取所有的音乐资料方法
	 * 
	 * @param isOpenTans
	 *            ,是否创建一个事务,true=是,false=否
	 */
	public ArrayList<MusicModel> getAllMusicData(boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// null if rawQuery throws or returns null, an empty list for an empty table, otherwise one
		// model per row read before any exception.
		ArrayList<MusicModel> list = null;
		Cursor cursor = null;
		try {
			String sql = "select * from music_table";
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return null;
			}
			list = new ArrayList<MusicModel>();
			if (cursor.getCount() == 0) {
				return list;
			}
			// Starts at the last row and steps back until moveToPrevious returns false at the
			// front, so the list comes out in reverse of the query's order: rows returned as _id
			// 1, 2, 3 are listed 3, 2, 1.
			cursor.moveToLast();
			boolean hasMore = true;
			while (hasMore) {
				MusicModel temp = new MusicModel();
				temp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				temp.setSource(cursor.getInt(cursor
						.getColumnIndex("music_source")));
				temp.setMusicId(cursor.getString(cursor
						.getColumnIndex("music_id")));
				temp.setMusicName(cursor.getString(cursor
						.getColumnIndex("music_name")));
				temp.setPath(cursor.getString(cursor
						.getColumnIndex("music_path")));
				temp.setLogoUrl(cursor.getString(cursor
						.getColumnIndex("music_logo_url")));
				temp.setLrcUrl(cursor.getString(cursor
						.getColumnIndex("music_lrc_url")));
				temp.setAlbumId(cursor.getString(cursor
						.getColumnIndex("music_ablum_id")));
				temp.setAlbumName(cursor.getString(cursor
						.getColumnIndex("music_ablum_name")));
				temp.setArtistId(cursor.getString(cursor
						.getColumnIndex("music_artist_id")));
				temp.setArtistName(cursor.getString(cursor
						.getColumnIndex("music_artist_name")));
				// The counters were written as strings; Integer.valueOf turns "12" back into 12. A
				// NULL or non-numeric value throws, and the empty catch then returns the list
				// without that row or any after it.
				temp.setCommentCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_comment"))));
				temp.setViewCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_view"))));
				temp.setLikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_like"))));
				temp.setDislikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_dislike"))));
				temp.setFavoriteCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_favorite"))));
				temp.setvDuration(cursor.getString(cursor
						.getColumnIndex("music_v_duration")));
				temp.setvChannelId(cursor.getString(cursor
						.getColumnIndex("music_v_channelId")));
				temp.setvDesc(cursor.getString(cursor
						.getColumnIndex("music_v_desc")));
				temp.setvDefaultImage(cursor.getString(cursor
						.getColumnIndex("music_v_default")));
				temp.setvMediumImage(cursor.getString(cursor
						.getColumnIndex("music_v_medium")));
				temp.setvHighImage(cursor.getString(cursor
						.getColumnIndex("music_v_high")));
				temp.setvPublishedTime(cursor.getString(cursor
						.getColumnIndex("music_v_published")));
				list.add(temp);
				hasMore = cursor.moveToPrevious();
			}
		} catch (Exception e) {
		} finally {
			// The finally block closes the cursor on every exit from the try, including the early
			// returns.
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return list;
	}
	
	/**
	 * 获取表中一条记录
	 * 
	 * @param isOpenTans
	 */
	public MusicModel getFirstMusicData(boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// null when there are no rows or the query fails, a model otherwise.
		MusicModel temp = null;
		Cursor cursor = null;
		try {
			String sql = "select * from music_table";
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return temp;
			}
			if (cursor.getCount() == 0) {
				return temp;
			}
			// Reads the cursor's last row, not its first, which is the same row that
			// getAllMusicData puts at index 0.
			cursor.moveToLast();
			temp = new MusicModel();
			temp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			temp.setSource(cursor.getInt(cursor
					.getColumnIndex("music_source")));
			temp.setMusicId(cursor.getString(cursor
					.getColumnIndex("music_id")));
			temp.setMusicName(cursor.getString(cursor
					.getColumnIndex("music_name")));
			temp.setPath(cursor.getString(cursor
					.getColumnIndex("music_path")));
			temp.setLogoUrl(cursor.getString(cursor
					.getColumnIndex("music_logo_url")));
			temp.setLrcUrl(cursor.getString(cursor
					.getColumnIndex("music_lrc_url")));
			temp.setAlbumId(cursor.getString(cursor
					.getColumnIndex("music_ablum_id")));
			temp.setAlbumName(cursor.getString(cursor
					.getColumnIndex("music_ablum_name")));
			temp.setArtistId(cursor.getString(cursor
					.getColumnIndex("music_artist_id")));
			temp.setArtistName(cursor.getString(cursor
					.getColumnIndex("music_artist_name")));
			// If a counter fails to parse, the catch leaves temp as the partly filled model, and
			// that model is returned.
			temp.setCommentCount(Integer.valueOf(cursor
					.getString(cursor
							.getColumnIndex("music_v_comment"))));
			temp.setViewCount(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("music_v_view"))));
			temp.setLikeCount(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("music_v_like"))));
			temp.setDislikeCount(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("music_v_dislike"))));
			temp.setFavoriteCount(Integer.valueOf(cursor
					.getString(cursor
							.getColumnIndex("music_v_favorite"))));
			temp.setvDuration(cursor.getString(cursor
					.getColumnIndex("music_v_duration")));
			temp.setvChannelId(cursor.getString(cursor
					.getColumnIndex("music_v_channelId")));
			temp.setvDesc(cursor.getString(cursor
					.getColumnIndex("music_v_desc")));
			temp.setvDefaultImage(cursor.getString(cursor
					.getColumnIndex("music_v_default")));
			temp.setvMediumImage(cursor.getString(cursor
					.getColumnIndex("music_v_medium")));
			temp.setvHighImage(cursor.getString(cursor
					.getColumnIndex("music_v_high")));
			temp.setvPublishedTime(cursor.getString(cursor
					.getColumnIndex("music_v_published")));
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return temp;
	}
	
	/**
	 * 通过Id查询一条记录
	 * 
	 * @param id
	 * @param isOpenTans
	 */
	public MusicModel getMusicDataById(int id, boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		MusicModel temp = null;
		Cursor cursor = null;
		try {
			// The int is embedded as a quoted literal; _id has INTEGER affinity, so SQLite
			// compares '5' as the number 5 and the lookup finds row 5.
			String sql = "select * from music_table where _id='" + id + "'";
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return temp;
			}
			if (cursor.getCount() == 0) {
				return temp;
			}
			// _id is the primary key, so at most one row matches and only that row is read.
			if (cursor.moveToNext()) {
				temp = new MusicModel();
				temp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				temp.setSource(cursor.getInt(cursor
						.getColumnIndex("music_source")));
				temp.setMusicId(cursor.getString(cursor
						.getColumnIndex("music_id")));
				temp.setMusicName(cursor.getString(cursor
						.getColumnIndex("music_name")));
				temp.setPath(cursor.getString(cursor
						.getColumnIndex("music_path")));
				temp.setLogoUrl(cursor.getString(cursor
						.getColumnIndex("music_logo_url")));
				temp.setLrcUrl(cursor.getString(cursor
						.getColumnIndex("music_lrc_url")));
				temp.setAlbumId(cursor.getString(cursor
						.getColumnIndex("music_ablum_id")));
				temp.setAlbumName(cursor.getString(cursor
						.getColumnIndex("music_ablum_name")));
				temp.setArtistId(cursor.getString(cursor
						.getColumnIndex("music_artist_id")));
				temp.setArtistName(cursor.getString(cursor
						.getColumnIndex("music_artist_name")));
				temp.setCommentCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_comment"))));
				temp.setViewCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_view"))));
				temp.setLikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_like"))));
				temp.setDislikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_dislike"))));
				temp.setFavoriteCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_favorite"))));
				temp.setvDuration(cursor.getString(cursor
						.getColumnIndex("music_v_duration")));
				temp.setvChannelId(cursor.getString(cursor
						.getColumnIndex("music_v_channelId")));
				temp.setvDesc(cursor.getString(cursor
						.getColumnIndex("music_v_desc")));
				temp.setvDefaultImage(cursor.getString(cursor
						.getColumnIndex("music_v_default")));
				temp.setvMediumImage(cursor.getString(cursor
						.getColumnIndex("music_v_medium")));
				temp.setvHighImage(cursor.getString(cursor
						.getColumnIndex("music_v_high")));
				temp.setvPublishedTime(cursor.getString(cursor
						.getColumnIndex("music_v_published")));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return temp;
	}
	
	/**
	 * 通过musicId查询一条记录
	 * 
	 * @param musicId
	 * @param isOpenTans
	 */
	public MusicModel getMusicDataByMusicId(String musicId, boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		MusicModel temp = null;
		Cursor cursor = null;
		try {
			String sql = "select * from music_table where music_id=?";
			// The music id is bound as a selection argument rather than joined into the SQL text.
			cursor = db.rawQuery(sql, new String[] { musicId });
			if (cursor == null) {
				return temp;
			}
			if (cursor.getCount() == 0) {
				return temp;
			}
			// Only the first matching row is read; music_id is not unique in the schema, so
			// further rows with the same id are ignored.
			if (cursor.moveToNext()) {
				temp = new MusicModel();
				temp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				temp.setSource(cursor.getInt(cursor
						.getColumnIndex("music_source")));
				temp.setMusicId(cursor.getString(cursor
						.getColumnIndex("music_id")));
				temp.setMusicName(cursor.getString(cursor
						.getColumnIndex("music_name")));
				temp.setPath(cursor.getString(cursor
						.getColumnIndex("music_path")));
				temp.setLogoUrl(cursor.getString(cursor
						.getColumnIndex("music_logo_url")));
				temp.setLrcUrl(cursor.getString(cursor
						.getColumnIndex("music_lrc_url")));
				temp.setAlbumId(cursor.getString(cursor
						.getColumnIndex("music_ablum_id")));
				temp.setAlbumName(cursor.getString(cursor
						.getColumnIndex("music_ablum_name")));
				temp.setArtistId(cursor.getString(cursor
						.getColumnIndex("music_artist_id")));
				temp.setArtistName(cursor.getString(cursor
						.getColumnIndex("music_artist_name")));
				temp.setCommentCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_comment"))));
				temp.setViewCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_view"))));
				temp.setLikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_like"))));
				temp.setDislikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_dislike"))));
				temp.setFavoriteCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_favorite"))));
				temp.setvDuration(cursor.getString(cursor
						.getColumnIndex("music_v_duration")));
				temp.setvChannelId(cursor.getString(cursor
						.getColumnIndex("music_v_channelId")));
				temp.setvDesc(cursor.getString(cursor
						.getColumnIndex("music_v_desc")));
				temp.setvDefaultImage(cursor.getString(cursor
						.getColumnIndex("music_v_default")));
				temp.setvMediumImage(cursor.getString(cursor
						.getColumnIndex("music_v_medium")));
				temp.setvHighImage(cursor.getString(cursor
						.getColumnIndex("music_v_high")));
				temp.setvPublishedTime(cursor.getString(cursor
						.getColumnIndex("music_v_published")));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return temp;
	}
	
	/**
	 * 获取所有的歌曲列表名称资料
	 * 
	 * @param isOpenTans
	 *            提交事务,true=是,false=否
	 */
	public ArrayList<PlayListModel> getAllPlayListData(boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// Same outcomes as getAllMusicData: null on a failed query, an empty list for no rows,
		// otherwise the playlists in reverse of the query's order.
		ArrayList<PlayListModel> list = null;
		Cursor cursor = null;
		try {
			String sql = "select * from playlist_table";
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return null;
			}
			list = new ArrayList<PlayListModel>();
			if (cursor.getCount() == 0) {
				return list;
			}
			cursor.moveToLast();
			boolean hasMore = true;
			while (hasMore) {
				PlayListModel temp = new PlayListModel();
				temp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				temp.setPlayListName(cursor.getString(cursor
						.getColumnIndex("playlist_name")));
				temp.setPlayListCount(cursor.getInt(cursor
						.getColumnIndex("playlist_count")));
				temp.setPlayListDesc(cursor.getString(cursor
						.getColumnIndex("playlist_desc")));
				// savePlayList never writes playlist_image_url; only updatePlayList does, so it
				// reads as null until a playlist has been updated with an image.
				temp.setPlayListImageUrl(cursor.getString(cursor
						.getColumnIndex("playlist_image_url")));
				list.add(temp);
				hasMore = cursor.moveToPrevious();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return list;
	}
	
	/**
	 * 根据播放列表的名称查询一条记录
	 * 
	 * @param playListName
	 * @param isOpenTans
	 */
	public PlayListModel getPlayListByName(String playListName,
			boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		PlayListModel temp = null;
		Cursor cursor = null;
		try {
			String sql = "select * from playlist_table where playlist_name=?";
			// The name is bound as an argument and matched against playlist_name exactly as
			// stored.
			cursor = db.rawQuery(sql, new String[] { playListName });
			if (cursor == null) {
				return temp;
			}
			// Each matching row overwrites temp, so with duplicate names the last row the cursor
			// yields is returned; no match leaves null.
			while (cursor.moveToNext()) {
				temp = new PlayListModel();
				temp.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				temp.setPlayListName(cursor.getString(cursor
						.getColumnIndex("playlist_name")));
				temp.setPlayListCount(cursor.getInt(cursor
						.getColumnIndex("playlist_count")));
				temp.setPlayListDesc(cursor.getString(cursor
						.getColumnIndex("playlist_desc")));
				temp.setPlayListImageUrl(cursor.getString(cursor
						.getColumnIndex("playlist_image_url")));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return temp;
	}
	
	/**
	 * 根据歌曲列表的id查询列表里的所有资料
	 * 
	 * @param playListId
	 * @param isOpenTans
	 */
	public ArrayList<PlayListDetailModel> getPlayListDetailDataByPlayListId(
			int playListId, boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		ArrayList<PlayListDetailModel> list = null;
		Cursor cursor = null;
		try {
			// Selects every entry whose playlist_id equals the given number; the list is built
			// backwards like the other list queries.
			String sql = "select * from playlist_detail_table where playlist_id="
					+ playListId;
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return null;
			}
			list = new ArrayList<PlayListDetailModel>();
			if (cursor.getCount() == 0) {
				return list;
			}
			PlayListDetailModel pModel = null;
			MusicModel mModel = null;
			cursor.moveToLast();
			boolean hasMore = true;
			while (hasMore) {
				// The entry's own _id goes to the PlayListDetailModel. The nested MusicModel gets
				// no id, since these rows do not store a music_table _id.
				pModel = new PlayListDetailModel();
				pModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				pModel.setPlayListId(cursor.getInt(cursor
						.getColumnIndex("playlist_id")));
				mModel = new MusicModel();
				mModel.setSource(cursor.getInt(cursor
						.getColumnIndex("music_source")));
				mModel.setMusicId(cursor.getString(cursor
						.getColumnIndex("music_id")));
				mModel.setMusicName(cursor.getString(cursor
						.getColumnIndex("music_name")));
				mModel.setPath(cursor.getString(cursor
						.getColumnIndex("music_path")));
				mModel.setLogoUrl(cursor.getString(cursor
						.getColumnIndex("music_logo_url")));
				mModel.setLrcUrl(cursor.getString(cursor
						.getColumnIndex("music_lrc_url")));
				mModel.setAlbumId(cursor.getString(cursor
						.getColumnIndex("music_ablum_id")));
				mModel.setAlbumName(cursor.getString(cursor
						.getColumnIndex("music_ablum_name")));
				mModel.setArtistId(cursor.getString(cursor
						.getColumnIndex("music_artist_id")));
				mModel.setArtistName(cursor.getString(cursor
						.getColumnIndex("music_artist_name")));
				mModel.setCommentCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_comment"))));
				mModel.setViewCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_view"))));
				mModel.setLikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_like"))));
				mModel.setDislikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_dislike"))));
				mModel.setFavoriteCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_favorite"))));
				mModel.setvDuration(cursor.getString(cursor
						.getColumnIndex("music_v_duration")));
				mModel.setvChannelId(cursor.getString(cursor
						.getColumnIndex("music_v_channelId")));
				mModel.setvDesc(cursor.getString(cursor
						.getColumnIndex("music_v_desc")));
				mModel.setvDefaultImage(cursor.getString(cursor
						.getColumnIndex("music_v_default")));
				mModel.setvMediumImage(cursor.getString(cursor
						.getColumnIndex("music_v_medium")));
				mModel.setvHighImage(cursor.getString(cursor
						.getColumnIndex("music_v_high")));
				mModel.setvPublishedTime(cursor.getString(cursor
						.getColumnIndex("music_v_published")));
				pModel.setMusicModel(mModel);
				list.add(pModel);
				hasMore = cursor.moveToPrevious();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return list;
	}
	
	/**
	 * 查询播放列表中的某一个歌曲是否存在
	 * 
	 * @param playListId
	 * @param musicId
	 * @param isOpenTans
	 */
	public PlayListDetailModel getPlayListDetailDataByPlayListIdAndMusicId(
			int playListId, String musicId, boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		PlayListDetailModel pModel = null;
		Cursor cursor = null;
		try {
			// The playlist id is joined into the SQL as a number while the music id is bound; a
			// row must match both.
			String sql = "select * from playlist_detail_table where playlist_id="
					+ playListId + " and music_id=?";
			cursor = db.rawQuery(sql, new String[] { musicId });
			if (cursor == null) {
				return pModel;
			}
			// Only the first match becomes the result; null means the song is not in that playlist
			// or the query failed.
			if (cursor.moveToNext()) {
				MusicModel mModel = null;
				pModel = new PlayListDetailModel();
				pModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				pModel.setPlayListId(cursor.getInt(cursor
						.getColumnIndex("playlist_id")));
				mModel = new MusicModel();
				mModel.setSource(cursor.getInt(cursor
						.getColumnIndex("music_source")));
				mModel.setMusicId(cursor.getString(cursor
						.getColumnIndex("music_id")));
				mModel.setMusicName(cursor.getString(cursor
						.getColumnIndex("music_name")));
				mModel.setPath(cursor.getString(cursor
						.getColumnIndex("music_path")));
				mModel.setLogoUrl(cursor.getString(cursor
						.getColumnIndex("music_logo_url")));
				mModel.setLrcUrl(cursor.getString(cursor
						.getColumnIndex("music_lrc_url")));
				mModel.setAlbumId(cursor.getString(cursor
						.getColumnIndex("music_ablum_id")));
				mModel.setAlbumName(cursor.getString(cursor
						.getColumnIndex("music_ablum_name")));
				mModel.setArtistId(cursor.getString(cursor
						.getColumnIndex("music_artist_id")));
				mModel.setArtistName(cursor.getString(cursor
						.getColumnIndex("music_artist_name")));
				mModel.setCommentCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_comment"))));
				mModel.setViewCount(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex("music_v_view"))));
				mModel.setLikeCount(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex("music_v_like"))));
				mModel.setDislikeCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_dislike"))));
				mModel.setFavoriteCount(Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex("music_v_favorite"))));
				mModel.setvDuration(cursor.getString(cursor
						.getColumnIndex("music_v_duration")));
				mModel.setvChannelId(cursor.getString(cursor
						.getColumnIndex("music_v_channelId")));
				mModel.setvDesc(cursor.getString(cursor
						.getColumnIndex("music_v_desc")));
				mModel.setvDefaultImage(cursor.getString(cursor
						.getColumnIndex("music_v_default")));
				mModel.setvMediumImage(cursor.getString(cursor
						.getColumnIndex("music_v_medium")));
				mModel.setvHighImage(cursor.getString(cursor
						.getColumnIndex("music_v_high")));
				mModel.setvPublishedTime(cursor.getString(cursor
						.getColumnIndex("music_v_published")));
				pModel.setMusicModel(mModel);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return pModel;
	}
	
	/**
	 * 根据id，查询指定playlist_detail_table中的字段条数
	 * 
	 * @param playListId
	 * @param isOpenTans
	 */
	public long getPlayListDetailModelCountByPlayListId(int playListId,
			boolean isOpenTans) {
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// Stays 0 if the query or the read throws, the same value an empty playlist gives, so the
		// result alone cannot tell the two cases apart.
		long count = 0;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from playlist_detail_table where playlist_id="
					+ playListId;
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			count = cursor.getLong(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return count;
	}
	
	/**
	 * 删除音乐资料方法
	 * 
	 * @param id
	 */
	public int deleteMusicById(int id, boolean isOpenTans) {
		int ret = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// delete returns the number of rows removed, 0 when the id does not exist. There is no
		// catch here, so an SQLite error reaches the caller.
		ret = db.delete("music_table", "_id=?", new String[] { String.valueOf(id) });
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 删除音乐资料方法
	 * 
	 * @param musicId
	 */
	public int deleteMusicByMusicId(String musicId, boolean isOpenTans) {
		int ret = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// Removes every music_table row with this music_id, so copies saved earlier all go, and
		// the return counts them.
		ret = db.delete("music_table", "music_id=?", new String[] { musicId });
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 删除一笔歌曲列表名称资料
	 * 
	 * @param id
	 * @param isOpenTans
	 *            ,是否创建一个事务,true=是,false=否
	 */
	public int deletePlayListById(int id, boolean isOpenTans) {
		int ret = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// Removes only the playlist row; its entries in playlist_detail_table stay until
		// deletePlayListDetailBydPlayListId is called with the same id.
		ret = db.delete("playlist_table", "_id=?",
				new String[] { String.valueOf(id) });
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 删除歌曲列表中的某一个歌曲资料
	 * 
	 * @param id
	 * @param isOpenTans
	 *            ,是否创建一个事务,true=是,false=否
	 */
	public int deletePlayListDetailById(int id, boolean isOpenTans) {
		int ret = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// Deletes one entry by its own _id, the id that getPlayListDetailDataByPlayListId puts on
		// each PlayListDetailModel.
		ret = db.delete("playlist_detail_table", "_id=?",
				new String[] { String.valueOf(id) });
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 删除歌曲列表中的某一个歌曲资料
	 * 
	 * @param musicId
	 * @param isOpenTans
	 *            ,是否创建一个事务,true=是,false=否
	 */
	public int deletePlayListDetailByMusicId(String musicId, boolean isOpenTans) {
		int ret = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// Matches on music_id alone, so the song leaves every playlist that holds it.
		// String.valueOf turns a null musicId into the text "null".
		ret = db.delete("playlist_detail_table", "music_id=?",
				new String[] { String.valueOf(musicId) });
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 删除歌曲列表中的所有资料
	 * 
	 * @param playListId
	 * @param isOpenTans
	 */
	public int deletePlayListDetailBydPlayListId(int playListId,
			boolean isOpenTans) {
		int ret = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// Clears all entries of one playlist. The id is bound as text, and the INTEGER affinity of
		// playlist_id still lets '3' match the stored 3.
		ret = db.delete("playlist_detail_table",
				"playlist_id=?", new String[] { String.valueOf(playListId) });
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 删除歌曲列表中指定的歌曲资料
	 * 
	 * @param musicId
	 * @param playListId
	 * @param isOpenTans
	 */
	public int deletePlayListDetailByMusicIdAndPlayListId(String musicId,
			int playListId, boolean isOpenTans) {
		int ret = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		// Both conditions must hold, so only this song's entries in this one playlist are removed,
		// all of them if it was added more than once.
		ret = db.delete(
				"playlist_detail_table",
				"music_id=? and playlist_id=?",
				new String[] { String.valueOf(musicId),
						String.valueOf(playListId) });
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 修改好音乐资料方法
	 * 
	 * @param model
	 * @param isOpenTans
	 */
	public int updateMusic(MusicModel model, boolean isOpenTans) {
		// Returns -1 for a source of -1 without opening a connection; otherwise the number of rows
		// changed, 0 when no row has the model's id or an exception is caught.
		if (model.getSource() == -1)
			return -1;
		int ret = 0;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		try {
			// Null fields are left out of the values, so update keeps their current column values
			// instead of clearing them; the five counters are always rewritten.
			ContentValues cv = new ContentValues();
			cv.put("music_source", model.getSource());
			if (model.getMusicId() != null)
				cv.put("music_id",
						MusicDBOwnTool.getInstance().escape(model.getMusicId()));
			if (model.getMusicName() != null)
				cv.put("music_name", MusicDBOwnTool.getInstance().escape(
						model.getMusicName()));
			if (model.getLogoUrl() != null)
				cv.put("music_logo_url", MusicDBOwnTool.getInstance().escape(
						model.getLogoUrl()));
			if (model.getLrcUrl() != null)
				cv.put("music_lrc_url", MusicDBOwnTool.getInstance().escape(
						model.getLrcUrl()));
			if (model.getAlbumId() != null) {
				cv.put("music_ablum_id", MusicDBOwnTool.getInstance().escape(
						model.getAlbumId()));
			}
			if (model.getAlbumName() != null) {
				cv.put("music_ablum_name", MusicDBOwnTool.getInstance().escape(
						model.getAlbumName()));
			}
			if (model.getArtistId() != null) {
				cv.put("music_artist_id", MusicDBOwnTool.getInstance().escape(
						model.getArtistId()));
			}
			if (model.getArtistName() != null) {
				cv.put("music_artist_name", MusicDBOwnTool.getInstance()
						.escape(model.getArtistName()));
			}
			if (model.getPath() != null) {
				cv.put("music_path", MusicDBOwnTool.getInstance().escape(
						model.getPath()));
			}
			cv.put("music_v_comment", model.getCommentCount() + "");
			cv.put("music_v_like", model.getLikeCount() + "");
			cv.put("music_v_dislike", model.getDislikeCount() + "");
			cv.put("music_v_view", model.getViewCount() + "");
			cv.put("music_v_favorite", model.getFavoriteCount() + "");
			if (model.getvDuration() != null) {
				cv.put("music_v_duration", MusicDBOwnTool.getInstance().escape(
						model.getvDuration()));
			}
			if (model.getvChannelId() != null) {
				cv.put("music_v_channelId", MusicDBOwnTool.getInstance()
						.escape(model.getvChannelId()));
			}
			if (model.getvDesc() != null) {
				cv.put("music_v_desc", MusicDBOwnTool.getInstance().escape(
						model.getvDesc()));
			}
			if (model.getvDefaultImage() != null) {
				cv.put("music_v_default", MusicDBOwnTool.getInstance().escape(
						model.getvDefaultImage()));
			}
			if (model.getvMediumImage() != null) {
				cv.put("music_v_medium", MusicDBOwnTool.getInstance().escape(
						model.getvMediumImage()));
			}
			if (model.getvHighImage() != null) {
				cv.put("music_v_high", MusicDBOwnTool.getInstance().escape(
						model.getvHighImage()));
			}
			if (model.getvPublishedTime() != null) {
				cv.put("music_v_published", MusicDBOwnTool.getInstance()
						.escape(model.getvPublishedTime()));
			}
			// The row is chosen by model.getId(), the _id that the music_table read methods copy
			// into each MusicModel.
			ret = db.update("music_table", cv, "_id=?",
					new String[] { String.valueOf(model.getId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Here db is cleared only when it was still open; a closed reference left in db is
		// reopened by the next call's isOpen check.
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
		}
		return ret;
	}
	
	/**
	 * 修改歌曲列表名称资料
	 * 
	 * @param model
	 * @param isOpenTans
	 */
	public int updatePlayList(PlayListModel model, boolean isOpenTans) {
		// Stays -1 if an exception is caught, else the number of rows updated, 0 for an unknown
		// id.
		int ret = -1;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put("playlist_name", MusicDBOwnTool.getInstance().escape(
					model.getPlayListName()));
			cv.put("playlist_count", model.getPlayListCount());
			if (model.getPlayListDesc() != null) {
				cv.put("playlist_desc", MusicDBOwnTool.getInstance().escape(
						model.getPlayListDesc()));
			}
			// The only writer of playlist_image_url in this class; a null url leaves the stored
			// one untouched.
			if (model.getPlayListImageUrl() != null) {
				cv.put("playlist_image_url", MusicDBOwnTool.getInstance()
						.escape(model.getPlayListImageUrl()));
			}
			ret = db.update("playlist_table", cv, "_id=?",
					new String[] { String.valueOf(model.getId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}

	/**
	 * 修改歌曲列表中歌曲资料的信息
	 * 
	 * @param model
	 * @param isOpenTans
	 */
	public int updatePlayListDetail(PlayListDetailModel model,
			boolean isOpenTans) {
		if (model.getMusicModel().getSource() == -1)
			return -1;
		int ret = -1;
		if (db == null || !db.isOpen()) {
			db = openDBInSd();
		}
		try {
			ContentValues cv = new ContentValues();
			// playlist_id is rewritten too, so passing a different id moves the entry to another
			// playlist.
			cv.put("playlist_id", model.getPlayListId());
			cv.put("music_source", model.getMusicModel().getSource());
			if (model.getMusicModel().getMusicId() != null) {
				cv.put("music_id", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getMusicId()));
			}
			if (model.getMusicModel().getMusicName() != null) {
				cv.put("music_name", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getMusicName()));
			}
			if (model.getMusicModel().getLogoUrl() != null) {
				cv.put("music_logo_url", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getLogoUrl()));
			}
			if (model.getMusicModel().getLrcUrl() != null) {
				cv.put("music_lrc_url", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getLrcUrl()));
			}
			if (model.getMusicModel().getAlbumId() != null) {
				cv.put("music_ablum_id", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getAlbumId()));
			}
			if (model.getMusicModel().getAlbumName() != null) {
				cv.put("music_ablum_name", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getAlbumName()));
			}
			if (model.getMusicModel().getArtistId() != null) {
				cv.put("music_artist_id", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getArtistId()));
			}
			if (model.getMusicModel().getArtistName() != null) {
				cv.put("music_artist_name", MusicDBOwnTool.getInstance()
						.escape(model.getMusicModel().getArtistName()));
			}
			if (model.getMusicModel().getPath() != null) {
				cv.put("music_path", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getPath()));
			}
			cv.put("music_v_comment", model.getMusicModel().getCommentCount()
					+ "");
			cv.put("music_v_like", model.getMusicModel().getLikeCount() + "");
			cv.put("music_v_dislike", model.getMusicModel().getDislikeCount()
					+ "");
			cv.put("music_v_view", model.getMusicModel().getViewCount() + "");
			cv.put("music_v_favorite", model.getMusicModel().getFavoriteCount()
					+ "");
			if (model.getMusicModel().getvDuration() != null) {
				cv.put("music_v_duration", MusicDBOwnTool.getInstance()
						.escape(model.getMusicModel().getvDuration()));
			}
			if (model.getMusicModel().getvChannelId() != null) {
				cv.put("music_v_channelId", MusicDBOwnTool.getInstance()
						.escape(model.getMusicModel().getvChannelId()));
			}
			if (model.getMusicModel().getvDesc() != null) {
				cv.put("music_v_desc", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getvDesc()));
			}
			if (model.getMusicModel().getvDefaultImage() != null) {
				cv.put("music_v_default", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getvDefaultImage()));
			}
			if (model.getMusicModel().getvMediumImage() != null) {
				cv.put("music_v_medium", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getvMediumImage()));
			}
			if (model.getMusicModel().getvHighImage() != null) {
				cv.put("music_v_high", MusicDBOwnTool.getInstance().escape(
						model.getMusicModel().getvHighImage()));
			}
			if (model.getMusicModel().getvPublishedTime() != null) {
				cv.put("music_v_published", MusicDBOwnTool.getInstance()
						.escape(model.getMusicModel().getvPublishedTime()));
			}
			// The entry is chosen by its own _id, not by music_id or playlist_id.
			ret = db.update("playlist_detail_table", cv, "_id=?",
					new String[] { String.valueOf(model.getId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isOpenTans) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			db = null;
		}
		return ret;
	}
	
	/**
	 * 开启事务
	 */
	public void openDB() {
		// Any connection still held is closed first, so the transaction always starts on a newly
		// opened connection.
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
			db = null;
		}
		// openDBInSd may hand back the internal database, in which case the transaction runs
		// there.
		db = openDBInSd();
		// Data methods called after this with isOpenTans false run on this connection, and so
		// inside this transaction, until closeDB ends it.
		this.db.beginTransaction();
	}
	
	/**
	 * 释放事务
	 * 
	 * @param transactionSuccessful
	 *            ,为true时提交，为false时回滚。
	 */
	public void closeDB(boolean transactionSuccessful) {
		if (db != null) {
			// endTransaction commits only if setTransactionSuccessful was called; with
			// transactionSuccessful false it rolls back every change made since openDB.
			if (db.inTransaction()) {
				if (transactionSuccessful) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();
			}
			// The connection is closed and cleared either way, so the next data method opens a new
			// one.
			if (db.isOpen()) {
				db.close();
			}
			db = null;
		}
	}

	/**
	 * 创建表
	 * 
	 * @param db
	 */
	private void createTable(SQLiteDatabase db) {
		// The counter columns are TEXT, which matches the strings that the save and update methods
		// write; music_id and music_name reject NULL.
		String musicTable = "CREATE TABLE IF NOT EXISTS music_table (_id integer primary key autoincrement,"
				+ "music_source integer,"
				+ "music_id TEXT NOT NULL,"
				+ "music_name TEXT NOT NULL,"
				+ "music_logo_url TEXT,"
				+ "music_lrc_url TEXT,"
				+ "music_path TEXT,"
				+ "music_artist_id TEXT,"
				+ "music_artist_name TEXT,"
				+ "music_ablum_id TEXT,"
				+ "music_ablum_name TEXT,"
				+ "music_v_comment TEXT,"
				+ "music_v_like TEXT,"
				+ "music_v_dislike TEXT,"
				+ "music_v_view TEXT,"
				+ "music_v_favorite TEXT,"
				+ "music_v_duration TEXT,"
				+ "music_v_channelId TEXT,"
				+ "music_v_desc TEXT,"
				+ "music_v_default TEXT,"
				+ "music_v_medium TEXT,"
				+ "music_v_high TEXT," + "music_v_published TEXT)";
		// playlist_image_url exists here but is filled only by updatePlayList.
		String playListDataTable = "CREATE TABLE IF NOT EXISTS playlist_table (_id integer primary key autoincrement,"
				+ "playlist_name TEXT NOT NULL,"
				+ "playlist_count integer,"
				+ "playlist_desc TEXT,"
				+ "playlist_image_url TEXT)";
		// Holds its own copy of every music_table column plus playlist_id, with no foreign key to
		// playlist_table or music_table.
		String playListDetailDataTable = "CREATE TABLE IF NOT EXISTS playlist_detail_table (_id integer primary key autoincrement,"
				+ "playlist_id integer,"
				+ "music_id TEXT NOT NULL,"
				+ "music_name TEXT NOT NULL,"
				+ "music_logo_url TEXT,"
				+ "music_lrc_url TEXT,"
				+ "music_path TEXT,"
				+ "music_artist_id TEXT,"
				+ "music_artist_name TEXT,"
				+ "music_ablum_id TEXT,"
				+ "music_ablum_name TEXT,"
				+ "music_source integer,"
				+ "music_v_comment TEXT,"
				+ "music_v_like TEXT,"
				+ "music_v_dislike TEXT,"
				+ "music_v_view TEXT,"
				+ "music_v_favorite TEXT,"
				+ "music_v_duration TEXT,"
				+ "music_v_channelId TEXT,"
				+ "music_v_desc TEXT,"
				+ "music_v_default TEXT,"
				+ "music_v_medium TEXT,"
				+ "music_v_high TEXT," + "music_v_published TEXT)";
		db.execSQL(musicTable);
		db.execSQL(playListDataTable);
		db.execSQL(playListDetailDataTable);
	}
}
