/*
 * Process-wide settings store that keeps app configuration in the private SharedPreferences file
 * named by CONFIG_INFO. Each getter reopens that file and reads one key with a fixed default. Each
 * setter writes that key with a synchronous commit whose result is ignored. Some getters derive
 * their value: getLimit adds a bonus when OtherTool's isComment reports true. getBottom and
 * getCenter may swap the stored ad URL for a bundled asset page, at a rate set by getPre.
 */
package com.app.anbox.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.util.Random;

public class AppTool {

	/**
	 * Created on the first getInstance call and kept in this static field from then on.
	 */
	private static AppTool appTool;

	public static AppTool getInstance() {
		if (appTool == null) {
			appTool = new AppTool();
		}
		return appTool;
	}

	/**
	 * Name of the preferences file that every accessor in this class opens.
	 */
	private final String CONFIG_INFO = "config_app_info";

	private AppTool() {
	}

	public int getMainColor(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		return pref.getInt("main_color", 0xFFFF4585);
	}

	public void setMainColor(Context context, int color) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("main_color", color);
		editor.commit();
	}

	public int getPlayLoopModel(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		return pref.getInt("loop_model", 2);
	}

	public void setPlayLoopModel(Context context, int loopModel) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("loop_model", loopModel);
		editor.commit();
	}
	
	public int getLimit(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		// Stored base limit; it is 1000*1000 = 1,000,000 when setLimit was never called.
		int limit = pref.getInt("limit", 1000*1000);
		// The 20 is added on each read and never stored, so the default with isComment true gives
		// 1,000,020. If a value read here is passed back to setLimit, the bonus is stored and then
		// added again on the next read.
		if(OtherTool.getInstance().isComment(context)) {
			limit += 20;
		}
		return limit;
	}

	public void setLimit(Context context, int limit) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("limit", limit);
		editor.commit();
	}
	
	public String getIosUrl(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		// Empty string, not null, when unset; getAndUrl follows the same rule.
		return pref.getString("ios_url", "");
	}

	public void setIosUrl(Context context, String ios_url) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("ios_url", ios_url);
		editor.commit();
	}
	
	public String getAndUrl(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		return pref.getString("and_url", "");
	}

	public void setAndUrl(Context context, String and_url) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("and_url", and_url);
		editor.commit();
	}

	public void setFiveStarEnble(Context context, int enbale) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("five_star_enble", enbale);
		editor.commit();
	}

	public int getFiveStarEnble(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		// -1 means no value has been stored, which callers can tell apart from any stored value.
		return pref.getInt("five_star_enble", -1);
	}
	
	public int getOpenChoose(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		return pref.getInt("open_choose", 1);
	}

	public void setOpenChoose(Context context, int openChoose) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("open_choose", openChoose);
		editor.commit();
	}

	public int getAdEnble(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		return pref.getInt("ad_enble", 1);
	}
	
	public void setAdEnble(Context context, int enbale) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("ad_enble", enbale);
		editor.commit();
	}
	
	public int getPre(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		// Tenths of the ad lookups that getBottom and getCenter redirect to a bundled asset page;
		// the default of 10 redirects every time.
		return pref.getInt("ad_pre", 10);
	}

	public void setPre(Context context, int pre) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt("ad_pre", pre);
		editor.commit();
	}

	public String getBottom(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		String url = pref.getString("ad_bottom", "http://ads.example/advertise/android/bottom.html");
		// pre is read on every call, so a value saved with setPre takes effect on the next lookup.
		int pre = getPre(context);
		if(pre > 0) {
			// Tenths are scaled to a percentage and compared with a uniform draw in 0..99. With
			// pre=3 this gives 30, so the asset page wins when num is 0..29, about 30% of calls.
			// Any pre of 10 or more gives at least 100 and always wins. A pre of 0 or below skips
			// the draw and keeps the stored URL.
			pre = pre * 10;
			int num = new Random().nextInt(100);
			// The asset page is used only on API 16 (Jelly Bean) or later; older devices always
			// get the stored or default URL.
			if(pre > num && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				url = "file:///android_asset/bottom.html";
			}
		}
		return url;
	}

	public void setBottom(Context context, String url) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("ad_bottom", url);
		editor.commit();
	}

	public String getCenter(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		String url = pref.getString("ad_center", "http://ads.example/advertise/android/confirm.html");
		// Same draw as getBottom, but the replacement is the center asset page and the default is
		// the confirm page.
		int pre = getPre(context);
		if(pre > 0) {
			pre = pre * 10;
			int num = new Random().nextInt(100);
			if(pre > num && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				url = "file:///android_asset/center.html";
			}
		}
		return url;
	}

	public void setCenter(Context context, String url) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("ad_center", url);
		editor.commit();
	}
	
	public String getTab(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		// Unlike getBottom and getCenter, this URL is never randomly replaced; its default matches
		// getCenter's.
		return pref.getString("ad_tab", "http://ads.example/advertise/android/confirm.html");
	}
	
	public void setTab(Context context, String url) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("ad_tab", url);
		editor.commit();
	}
	
	public String getEmail(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		return pref.getString("email", "");
	}

	public void setEmail(Context context, String email) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("email", email);
		editor.commit();
	}
	
	public String getInvateMessage(Context context) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		// Default is null rather than an empty string, so callers must null-check the message.
		return pref.getString("invate_message", null);
	}
	
	public void setInvateMessage(Context context, String message) {
		SharedPreferences pref = context.getSharedPreferences(CONFIG_INFO,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("invate_message", message);
		editor.commit();
	}
	
}
