/*
 * Every public method funnels into request. It opens one HttpURLConnection, optionally sends a
 * form body, reads the whole response and disconnects, then calls the listener once. The methods
 * with Wy in their names add the fixed WY_REFERER as the Referer header, and postWyData always
 * encodes its body in UTF-8. The shared instance comes from a synchronized getInstance, and
 * request keeps no state between calls.
 */
package com.app.anbox.http;

import com.app.anbox.errorinfo.ErrorCode;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.listener.CallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Blocking HTTP calls for worker threads: each method returns after the listener has been called
 * on the calling thread, with the body text under "data_key", or with a non-null ErrorInfo.
 */
public class HttpTool {

	private static final String DATA_KEY = "data_key";
	private static final String WY_REFERER = "http://music.163.com/";
	/**
	 * Milliseconds: up to 20 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;

	private static HttpTool tool;

	public static synchronized HttpTool getInstance() {
		if (tool == null) {
			tool = new HttpTool();
		}
		return tool;
	}

	public void getData(String url, String charset, CallBackListener listener) {
		getData(url, charset, null, listener);
	}

	public void getData(String url, String charset, String referer, CallBackListener listener) {
		request("GET", url, charset, referer, null, listener);
	}

	public void getWyData(String url, String charset, CallBackListener listener) {
		request("GET", url, charset, WY_REFERER, null, listener);
	}

	public void postWyData(String url, String formBody, CallBackListener listener) {
		request("POST", url, "UTF-8", WY_REFERER, formBody, listener);
	}

	private void request(String method, String url, String charset, String referer, String formBody,
			CallBackListener listener) {
		String body = null;
		ErrorInfo error = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (referer != null) {
				conn.setRequestProperty("Referer", referer);
			}
			if (formBody != null) {
				// A form body makes the request one with output, written in the same charset that
				// its Content-Type header names.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				OutputStream out = conn.getOutputStream();
				out.write(formBody.getBytes(charset));
				out.close();
			}
			int code = conn.getResponseCode();
			// Every code other than 200, including other 2xx codes, is read from the error stream
			// and treated as an error, so the server's body can still be passed on as the message.
			// getErrorStream may return null, which the check below covers.
			InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				// The bytes are collected first and decoded once, so a multi-byte character split
				// across two reads is not broken.
				body = bytes.toString(charset);
			}
			if (code != HttpURLConnection.HTTP_OK) {
				// A 403 with a JSON body gives ErrorInfo(403, that body); a 500 with no body gives
				// the message "Server Error 500".
				error = new ErrorInfo(code, body != null ? body : "Server Error " + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure becomes NETWORK_ERROR with the exception's text, from a malformed URL to
			// a timeout or an unsupported charset.
			error = new ErrorInfo(ErrorCode.NETWORK_ERROR, e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The connection is already closed here. With a null listener the request is still made
		// and its result is dropped.
		if (listener == null) {
			return;
		}
		if (error != null) {
			listener.onError(error);
		} else {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put(DATA_KEY, body);
			listener.onComplete(dataMap);
		}
	}
}
