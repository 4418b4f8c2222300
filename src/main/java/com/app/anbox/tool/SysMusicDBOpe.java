/*
 * Static helpers over the device's MediaStore audio tables: counting external audio rows, listing
 * them as MusicModel objects, looking up one track by file path, resolving album art as a file URI
 * string or a Bitmap, and deleting rows by path. Most methods print and rethrow failures and close
 * their cursor in finally. The path lookup can fall back to a media scan, and in that case it
 * returns null and later hands the result to a GetMusicListener. Errors inside that scan callback
 * are only printed and never reach the caller.
 */
package com.app.anbox.tool;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.app.anbox.model.MusicModel;

import java.io.FileDescriptor;
import java.util.ArrayList;

public class SysMusicDBOpe {

	/**
	 * @param context
	 * @return 手机歌曲数量
	 * @throws Exception
	 */
    public static int getMusicNum(final Context context) throws Exception {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, null);

            // A null cursor or an empty result both give 0. Any query exception is printed and
            // rethrown, and the cursor is closed either way.
            if (cursor == null || cursor.getCount() == 0) {
                return 0;
            } else {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * @param context
     * @return 获取手机歌曲信息
     * @throws Exception
     */
    public static ArrayList<MusicModel> getAllMusicInfo(final Context context) throws Exception {
    	
        Cursor cursor = null;
        try { 
        	// The column reads below are by index in this order (0 id, 1 title, 2 artist, 3 path,
        	// 6 album, 7 album id), so reordering this array changes which fields land in the
        	// model.
        	String[] cursor_name = { 
			           MediaStore.Audio.Media._ID,
			           MediaStore.Audio.Media.TITLE,
			           MediaStore.Audio.Media.ARTIST,
			           MediaStore.Audio.Media.DATA,
			           MediaStore.Audio.Media.DURATION,
			           MediaStore.Audio.Media.DISPLAY_NAME,
			           MediaStore.Audio.Media.ALBUM,
			           MediaStore.Audio.Media.ALBUM_ID,
			};  
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor_name,
                    null, null, null);
        	ArrayList<MusicModel> dataList = new ArrayList<MusicModel>();
            // An empty list, not null, is returned when the query yields nothing or a null cursor.
            if (cursor == null || cursor.getCount() == 0) {
                return dataList;
            }

            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                MusicModel music = new MusicModel();
                // Rows listed here get source 0, unlike getMusicInfo, which leaves source unset.
                // Path and los both take the path column, and no album art is resolved in this
                // loop.
                music.setSource(0);
                music.setMusicId(cursor.getString(0));
                music.setMusicName(cursor.getString(1));
                music.setArtistName(cursor.getString(2));
                music.setPath(cursor.getString(3));
                music.setLos(cursor.getString(3));
                music.setAlbumName(cursor.getString(6));
                dataList.add(music);
            	cursor.moveToNext();
            }
            return dataList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Called only from the media-scan branch of getMusicInfo, once the rescanned row has been
     * read.
     */
    public interface GetMusicListener{
    	public void getDone(MusicModel music);
    }

    /**
     * @param context
     * @param musicPath
     * @return 根据音乐的路径获取音乐的各种详细信息
     * @throws Exception
     */
    public static MusicModel getMusicInfo(final Context context, final String musicPath, final GetMusicListener listener) throws Exception {
    	
        Cursor cursor = null;
        try { 
        	String[] cursor_name = { 
			           MediaStore.Audio.Media._ID,
			           MediaStore.Audio.Media.TITLE,
			           MediaStore.Audio.Media.ARTIST,
			           MediaStore.Audio.Media.DATA,
			           MediaStore.Audio.Media.DURATION,
			           MediaStore.Audio.Media.DISPLAY_NAME,
			           MediaStore.Audio.Media.ALBUM,
			           MediaStore.Audio.Media.ALBUM_ID,
			};  
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor_name,
                    MediaStore.Audio.Media.DATA + "=?", new String[]{musicPath}, null);
            // When the path is not indexed, a scan is requested and null is returned at once. The
            // outer cursor is still closed by finally. The model later arrives through
            // listener.getDone, but only if the rescan finds the row; otherwise the caller
            // receives nothing at all.
            if (cursor == null || cursor.getCount() == 0) {
            	MediaScanner.getInstance(context).scanFile(musicPath, "audio/mp3", new MediaScanner.IScanCompletedListener() {

					@Override
					public void onScanCompleted() {
						// This requery uses its own cursor, which is closed at the end of the
						// callback in both branches.
						Cursor cursor = context.getContentResolver().query(
				                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
					           MediaStore.Audio.Media._ID,
					           MediaStore.Audio.Media.TITLE,
					           MediaStore.Audio.Media.ARTIST,
					           MediaStore.Audio.Media.DATA,
					           MediaStore.Audio.Media.DURATION,
					           MediaStore.Audio.Media.DISPLAY_NAME,
					           MediaStore.Audio.Media.ALBUM,
					           MediaStore.Audio.Media.ALBUM_ID,
					        },
				                MediaStore.Audio.Media.DATA + "=?", new String[]{musicPath}, null);
				        if (cursor == null || cursor.getCount() == 0) {
				            try{
				            	throw new Exception("获取歌曲信息出错");
				            }catch(Exception e){
				            	e.printStackTrace();
				            }
				        }else{
				        	cursor.moveToFirst();
			            	MusicModel music = new MusicModel();
			            	music.setMusicId(cursor.getString(0));
			            	music.setMusicName(cursor.getString(1));
			            	music.setArtistName(cursor.getString(2));
			            	music.setPath(cursor.getString(3));
			            	music.setLos(cursor.getString(3));
			            	music.setAlbumName(cursor.getString(6));
			            	try{
			                	// Album art failures here are printed only, so the model is still
			                	// delivered with no logo.
			                	music.setLogoUrl(getAlbumArtByAlbumId(context, cursor.getInt(7)));
			            	}catch(Exception e){
			            		e.printStackTrace();
			            	}
			            	if(listener != null){
			            		listener.getDone(music);
			            	}
				        }
				        if (cursor != null) {
				            cursor.close();
				        }
					}
            		
            	});
            	return null;
            } else {
            	cursor.moveToFirst();
            	MusicModel music = new MusicModel();
            	music.setMusicId(cursor.getString(0));
            	music.setMusicName(cursor.getString(1));
            	music.setArtistName(cursor.getString(2));
            	music.setPath(cursor.getString(3));
            	music.setLos(cursor.getString(3));
            	music.setAlbumName(cursor.getString(6));
            	// Unlike the scan branch, an album art failure here propagates to the outer catch
            	// and is rethrown.
            	music.setLogoUrl(getAlbumArtByAlbumId(context, cursor.getInt(7)));
                return music;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * @param context
     * @param albumId
     * 根据专辑ID获取专辑对应的封面地址
     * @return 专辑对应的封面地址
     * @throws Exception
     */
	@SuppressWarnings("deprecation")
	private static String getAlbumArtByAlbumId(Context context, int albumId) throws Exception {
		String albumArt = null;
		String mUriAlbums = "content://media/external/audio/albums";
		String[] projection = new String[] { MediaStore.Audio.Albums.ALBUM_ART };
		Cursor cur = null;
		try{
			cur = context.getContentResolver().query(
					Uri.parse(mUriAlbums + "/" + Integer.toString(albumId)),
					projection, null, null, null);
			if (cur != null && cur.getCount() != 0) {
				cur.moveToFirst();
				albumArt = cur.getString(0);
			}
			if (albumArt != null) {
				albumArt = "file:///" + albumArt;
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if (cur != null) {
				cur.close();
			}
		}
		return albumArt;
	}
	
	/**
     * @param context
     * @param songid
     * @return 得到专辑的封面
	 * @throws Exception 
     */
	public static Bitmap getAlbumArtBySongId(final Context context, int songid) throws Exception{
		Bitmap bm = null;
        try {
            final Uri sArtworkUri = Uri.parse("content://media/external/audio/media");
            Uri uri = Uri.parse(sArtworkUri + "/" + songid + "/albumart");
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");

            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                // decodeFileDescriptor returns null when the data cannot be decoded, so the method
                // can return null without an exception.
                bm = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return bm;
	}

	/**
	 * @param context
	 * @param filePath
	 * @throws Exception
	 * 根据音乐路径删除音乐
	 */
	public static void deleteSysMusicInfo(final Context context, final String filePath) throws Exception {
		try {
            // Deletes every external audio row whose path equals filePath, so duplicate rows for
            // one path are all removed.
            int deletedRows = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Media.DATA + "= ?", new String[] { filePath });
            // The deleted-row count, 0 when nothing matched, is logged at verbose level.
            if (deletedRows != -1) {
                Log.v("SysMusicDBOpe", "删除歌曲成功：" + deletedRows);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
	} 

}
