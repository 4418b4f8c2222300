/*
 * Extracts the "result" field from a JSON response and hands it to an EaseCallbackListener. If
 * that field is itself a JSON object, it is returned at once. Otherwise a JavaScript-enabled
 * WebView loads a bundled asset page and passes the field to the page's parseData function. The
 * page sends its answer back through a bridge object named demo. destory releases that WebView.
 */
package com.app.anbox.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NetEaseParseTool {
	
	private static NetEaseParseTool tool;
	private WebView webView;

	public static NetEaseParseTool getInstance() {
		if(tool == null) {
			tool = new NetEaseParseTool();
		}
		return new NetEaseParseTool();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void parseData(Context context, final String result, final EaseCallbackListener listener) {
		try {
			// Any failure here, including a missing "result" key or a non-JSON response, falls
			// through to the WebView path below.
			final String dataR = new JSONObject(result).get("result").toString();
			try {
				new JSONObject(dataR);
				listener.onComplete(dataR);
				return;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Result is not plain JSON: let the bundled page decode it
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String data = null;
				try {
					data = new JSONObject(result).get("result").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If "result" is missing, data stays null and String.valueOf turns it into the
				// text null, which the page receives as a string.
				webView.loadUrl("javascript:parseData(" + toJsString(String.valueOf(data)) + ")");
			}
		});
		
		try{
			// Drops any earlier "demo" binding before adding the new one; exceptions from this
			// call are ignored.
			webView.removeJavascriptInterface("demo");
		}catch(Exception ex){
		}
		webView.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickOnAndroid(String response) {
				if(listener != null) {
					try {
						// The page's response is URL-decoded as UTF-8 before it reaches the
						// listener.
						listener.onComplete(URLDecoder.decode(response, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}, "demo");
		// The page is loaded last, so the client and bridge are installed before onPageFinished
		// can fire.
		webView.loadUrl("file:///android_asset/wangyi.html");
	}
	
	public void destory() {
		if(webView != null) {
			webView.destroy();
		}
		webView = null;
		tool = null;
	}
	
	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return sb.append('\'').toString();
	}
	
	public interface EaseCallbackListener{
		public void onComplete(String data);
		public void onError();
	}
	
}
