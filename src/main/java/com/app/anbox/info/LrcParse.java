/*
 * Fetches and parses LRC lyric files for the current song. getLrcFile looks for a cached file
 * named by the music ID under the app's external data directory and returns its path at once if
 * present. Otherwise it downloads the URL on a background thread and reports to the
 * CallBackListener through a Handler on the calling thread's looper. setCurrentMusicId must be
 * called first: a download reports only if its ID still matches, and each reported outcome clears
 * the ID. parse reads a file into LrcInfo with sorted timestamps and their text, overwriting the
 * singleton's parse state on each call.
 */
package com.app.anbox.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.tool.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class LrcParse {
	private static LrcParse lrcParse;

	// Key under which the lyric file path is put into the map passed to onComplete.
	public static final String DATA_KEY = "data_key";
	// Codes placed in ErrorInfo: ERROR_ERROR for exceptions, ERROR_NO_LRC when the URL is null,
	// empty or "null".
	public static final int ERROR_ERROR = 1;
	public static final int ERROR_NO_LRC = 2;

	// 用于异步下载数据交互的消息类型
	private final int ERROR = -1;
	private final int CANCEL = 0;
	private final int COMPLETE = 1;

	private final String TAG = "LrcParse";
	private final int DOWNLOAD_SIZE = 1024;

	private LrcInfo lrcinfo = null;

	private ArrayList<Long> mapKeys; // 这个list用于存放歌词的时间
	private HashMap<Long, String> maps;// 这个用于存放歌词时间，对应歌词的内容；

	private long currentTime = 0L;
	private String currentContent = null;
	
	private String currentMusicId = null;// 主要防止从头或者尾频繁切换歌曲

	// Must hold the song's ID before getLrcFile is called; each reported outcome resets it to
	// null, so every request needs a fresh set.
	public void setCurrentMusicId(String currentMusicId) {
		this.currentMusicId = currentMusicId;
	}

	private LrcParse() {
		super();
	}

	public static LrcParse getInstance() {
		if (null == lrcParse) {
			lrcParse = new LrcParse();
		}
		return lrcParse;
	}

	// Returns the current instance, or null if getInstance has never run; it neither creates nor
	// clears one.
	public static LrcParse clearInstance() {
		return lrcParse;
	}

	/***
	 * 获取歌词
	 * 
	 * @param context
	 * @param musicId
	 * @param url
	 * @param listener
	 */
	public void getLrcFile(Context context, final String musicId,
			final String url, final CallBackListener listener) {
		
		// With no ID set, the call only logs and returns, and the listener is never called.
		if(currentMusicId != null){
			// 缓存在手机SD卡
			try {
				File rootDir = new File(
						new File(Environment.getExternalStorageDirectory(),
								"Android"), "data");
				File packageDir = new File(rootDir, context.getPackageName());
				File lrcCacheDir = new File(packageDir, "lrcCache");

				if (!lrcCacheDir.exists()) {
					lrcCacheDir.mkdirs();
				}

				final File lrcFile = new File(lrcCacheDir, musicId);
				// The existence of the file alone counts as a cache hit.
				if (lrcFile.exists()) {
					LOG.v(TAG, "歌词路径：" + lrcFile.getAbsolutePath());
					// 返回歌词文件地址
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(DATA_KEY, lrcFile.getAbsolutePath());
					currentMusicId = null;
					listener.onComplete(map);
				} else {
					LOG.v(TAG, "歌词链接：" + url);
					// 开始异步 下载。
					if (url != null && !url.equals("") && !url.equals("null")) {
						// Created on the calling thread, so results reach the listener on that
						// thread's looper.
						Handler halder = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case CANCEL:
									currentMusicId = null;
									break;
								case ERROR:
									currentMusicId = null;
									listener.onError((ErrorInfo) msg.obj);
									break;
								case COMPLETE:
									String lrcPath = (String) msg.obj;
									HashMap<String, Object> hashMap = new HashMap<String, Object>();
									hashMap.put(LrcParse.DATA_KEY, lrcPath);
									currentMusicId = null;
									listener.onComplete(hashMap);
									break;
								}
							}
						};

						Thread downThread = new Thread(new Runnable() {

							@Override
							public void run() {
								FileOutputStream fos = null;
								try {
									lrcFile.createNewFile();
									int newSize;
									byte[] buffer = new byte[DOWNLOAD_SIZE];
									fos = new FileOutputStream(
											lrcFile, true);

									URL file_url = new URL(url);
									HttpURLConnection httpURLConnection = (HttpURLConnection) file_url
											.openConnection();
									InputStream fileInput = httpURLConnection
											.getInputStream();
									// Copies chunks of up to 1024 bytes until read returns -1;
									// zero-length reads write nothing.
									do {
										newSize = fileInput.read(buffer);
										if (newSize > 0) {
											fos.write(buffer, 0, newSize);
											buffer = new byte[DOWNLOAD_SIZE];
										}
									} while (newSize != -1);
									if (fos != null)
										fos.close();
									fileInput.close();
									httpURLConnection.disconnect();
									
									// If the ID has changed meanwhile, nothing is reported, but
									// the finished file stays on disk as a later cache hit.
									if(musicId.equals(currentMusicId)){
										Message msg = halder.obtainMessage();
										msg.what = COMPLETE;
										msg.obj = lrcFile.getAbsolutePath();
										halder.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									try {
										if (fos != null)
											fos.close();
									} catch (Exception ex) {
									}
									// 根据实际情况删除非完整文件
									if (lrcFile != null
											&& lrcFile.exists()) {
										lrcFile.delete();
									}
									
									// The partial file was deleted above so a later call does not
									// take it as a cache hit; the error is reported only if the ID
									// still matches.
									if(musicId.equals(currentMusicId)){
										ErrorInfo errorInfo = new ErrorInfo(
												LrcParse.ERROR_ERROR,
												e.getMessage());
										Message msg = halder.obtainMessage();
										msg.what = ERROR;
										msg.obj = errorInfo;
										halder.sendMessage(msg);
									}
									
								}
							}
						});
						downThread.start();

					} else {
						currentMusicId = null;
						listener.onError(new ErrorInfo(ERROR_NO_LRC));
					}
				}
			} catch (Exception e) {
				// Failures before the thread starts, such as creating the directory or the
				// Handler, are reported to the listener synchronously.
				e.printStackTrace();
				currentMusicId = null;
				listener.onError(new ErrorInfo(ERROR_ERROR, e.getMessage()));
			}
		}else{
			LOG.e(TAG, "操作已经取消，要获取歌词，请先设置歌曲ID……");
		}

	}

	/***
	 * 解析LRC歌词
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public LrcInfo parse(String path, int lrcEncoder) throws Exception {
		// lrcEncoder 2 reads the file as GBK, and any other value reads it as UTF-8. The
		// timestamps are then sorted ascending. A timestamp that repeats appears twice in mapKeys
		// while maps keeps only the later text.
		try {
			mapKeys = new ArrayList<Long>();
			maps = new HashMap<Long, String>();
			lrcinfo = null;
			lrcinfo = new LrcInfo();
			File f = new File(path);

			InputStream inputStream = new FileInputStream(f);
			InputStreamReader inputReader;
			if (lrcEncoder == 2) {
				inputReader = new InputStreamReader(inputStream, "GBK");
			} else {
				inputReader = new InputStreamReader(inputStream, "UTF-8");
			}
			BufferedReader reader = new BufferedReader(inputReader);
			String line = "";
			while ((line = reader.readLine()) != null) {
				parserLine(line);
			}
			reader.close();
			Object[] obj = mapKeys.toArray();
			Arrays.sort(obj);
			mapKeys.clear();
			for (int i = 0; i <= obj.length - 1; i++) {
				mapKeys.add((Long) obj[i]);
			}
			lrcinfo.setInfoKeys(mapKeys);
			lrcinfo.setInfos(maps);
			return lrcinfo;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * 解析歌词行
	 * 
	 * @param line
	 */
	private void parserLine(String line) {
		if (line.startsWith("[ti:")) {
			// 去除头不解析
			String title = line.substring(4, line.length() - 1);
			LOG.v(TAG, "title--->" + title);
			lrcinfo.setTitle(title);

		} else if (line.startsWith("[ar:")) {
			String artist = line.substring(4, line.length() - 1);
			lrcinfo.setSinger(artist);

		} else if (line.startsWith("[al:")) {
			String album = line.substring(4, line.length() - 1);
			lrcinfo.setAlbum(album);
		} else {
			// Matches only mm:ss.xx with exactly two digits in each part, so "[00:12.345]" does
			// not match.
			String reg = "\\[(\\d{2}:\\d{2}\\.\\d{2})\\]";
			Pattern pattern = Pattern.compile(reg);
			Matcher m = pattern.matcher(line);
			// Each timestamp tag on the line gets the line's last text piece, so
			// "[00:12.34][01:05.00]Hello" stores 12340 and 65000, both with "Hello".
			while (m.find()) {
				int groupCount = m.groupCount();
				for (int i = 0; i <= groupCount; i++) {
					String posTime = m.group(i);
					if (i == 1) {
						currentTime = strToLong(posTime);
					}
				}

				// 按正则表达式分割这一行，得到数组
				String[] content = pattern.split(line);
				// "[00:12.34]" alone splits to an empty array, so its content is "" and the line
				// is not stored.
				if (0 != content.length) {
					for (int i = 0; i < content.length; i++) {
						if (i == content.length - 1) {
							currentContent = content[i];
						}
					}
				} else {
					currentContent = "";
				}
				// 只保存有内容的歌词行
				if (!currentContent.equals("")) {
					mapKeys.add(currentTime);
					maps.put(currentTime, currentContent);
				}
			}
		}

	}

	/**
	 * 把时间字符串转成毫秒数。
	 * 
	 * @param strTime
	 * @return
	 */
	private long strToLong(String strTime) {
		// Converts minutes, seconds and hundredths, so "01:05.50" gives 60000 + 5000 + 50*10 =
		// 65500.
		String[] s = strTime.split(":");
		int min = Integer.parseInt(s[0]);
		String[] ss = s[1].split("\\.");
		int sec = Integer.parseInt(ss[0]);
		int mill = Integer.parseInt(ss[1]);

		return min * 60 * 1000 + sec * 1000 + mill * 10;
	}

	/**
	 * SDCARDCheck
	 * 
	 * @return
	 */
	private boolean sdCheck() {
		// Returns true only when storage is mounted. While the state is checking, it sleeps one
		// second and checks again, and any other state returns false.
		boolean tag = false;
		try {
			String sdCardStatus = Environment.getExternalStorageState();
			if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)) {
				tag = true;
			} else if (sdCardStatus.equals(Environment.MEDIA_REMOVED)
					|| sdCardStatus.equals(Environment.MEDIA_BAD_REMOVAL)) {
			} else if (sdCardStatus.equals(Environment.MEDIA_CHECKING)) {
				Thread.sleep(1000);
				tag = sdCheck();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tag;
	}

}
