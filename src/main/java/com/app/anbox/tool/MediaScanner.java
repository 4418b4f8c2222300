/*
 * Adds files to the Android media library. scanFile stores the path and MIME type, then opens a
 * MediaScannerConnection. When the connection is ready, the inner client scans the stored path and
 * clears it. On completion it disconnects and notifies the caller's listener. scanDir instead uses
 * the static one-shot scan, which has no callback.
 */
package com.app.anbox.tool;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.util.Log;

public class MediaScanner {

	private static MediaScanner mediaScanner;
	private final String TAG = "MediaScanner";
	private Context context;
	private MediaScannerConnection mediaScanConn = null;
	private MusicSannerClient client = null;
	private IScanCompletedListener listener;
	private String filePath = null;
	private String fileType = null;
	
	/**
	 * Builds a fresh instance on every call and replaces the static field, so no connection or
	 * pending path carries over between instances.
	 */
	public static MediaScanner getInstance(Context context) {
		mediaScanner = new MediaScanner(context);
		return mediaScanner;
	}
	
	public static void clearInstance() {
		mediaScanner = null;
	}
	
	private MediaScanner(Context context) {
		this.context = context;
	}
	
	public void scanDir(Context context, String dir) {
		MediaScannerConnection.scanFile(context, new String[] { dir }, null, null);
	}

	public void scanFile(String path, String mimeType,IScanCompletedListener listener) {
		Log.v(TAG, "扫描：" + path);
		// Listener, path and type wait in fields until the connection callback runs; another
		// scanFile on this instance before then replaces them.
		this.listener = listener;
		if(client == null) {
			client = new MusicSannerClient();
		}
		if(mediaScanConn == null) {
			mediaScanConn = new MediaScannerConnection(context, client);
		}
		this.filePath = path;
		this.fileType = mimeType;
		mediaScanConn.connect();
	}

	class MusicSannerClient implements MediaScannerConnectionClient {

		@Override
		public void onMediaScannerConnected() {
			if(filePath != null) {
				mediaScanConn.scanFile(filePath, fileType);
			}
			// Cleared after use, so a reconnect without a new scanFile call scans nothing.
			filePath = null;
			fileType = null;
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// Disconnecting here lets the next scanFile connect the same reused connection again.
			mediaScanConn.disconnect();
			Log.v(TAG, path + ":已经加入系统曲库");
			if(listener != null) {
				listener.onScanCompleted();
			}
		}
	}

	public interface IScanCompletedListener{
		public void onScanCompleted();
	}
}
