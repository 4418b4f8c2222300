/*
 * Static helpers that read device and app facts: locale language, model, OS release, app version,
 * screen size and density, the package name, and a per-install id. Only the id keeps state, in a
 * private SharedPreferences file, and the method that reads it is synchronized.
 */
package com.app.anbox.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfoTool {

	private static final String DEVICE_CONFIG = "device_config";
	private static final String UUID_KEY = "uuid_key";

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersionName(Context context) {
		try {
			// The flags value 0 asks for no extra package data. Any exception is printed and
			// turned into an empty string, so callers never get an exception from here.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The device's id: a random UUID made on first use and kept for this install.
	 */
	public static synchronized String getMac(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app, and the value survives until the
		// app's data is cleared.
		SharedPreferences config = context.getSharedPreferences(DEVICE_CONFIG, Context.MODE_PRIVATE);
		String uuid = config.getString(UUID_KEY, null);
		// Because the method is synchronized, two first calls cannot both see null and store
		// different ids; the second call reads what the first one saved.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is on disk before it is returned.
			config.edit().putString(UUID_KEY, uuid).commit();
		}
		return uuid;
	}

	public static String getPageName(Context context) {
		return context.getPackageName();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
