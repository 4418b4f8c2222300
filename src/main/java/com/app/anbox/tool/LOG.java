/*
 * Passes a tag and a message straight to android.util.Log at error, verbose and info levels,
 * adding nothing.
 */
package com.app.anbox.tool;

import android.util.Log;

public class LOG {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
