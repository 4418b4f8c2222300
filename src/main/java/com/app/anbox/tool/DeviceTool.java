/*
 * Small UI and package helpers behind a lazily made single instance: hiding and showing the soft
 * keyboard for an EditText, and checking whether a package is installed.
 */
package com.app.anbox.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DeviceTool {

	private static DeviceTool tool;

	public static DeviceTool getInstance() {
		if (tool == null) {
			tool = new DeviceTool();
		}
		return tool;
	}

	public void hideKeybord(EditText editText) {
		// Hiding goes by the field's window token, so it works whether or not the field still has
		// focus; flags 0 means no conditions.
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Asks for the keyboard a moment later, so that a dialog shown just before has its window
	 * ready.
	 */
	public void showKeybord(final EditText editText) {
		// Focus comes first because showSoftInput acts on the focused view; without it, the
		// delayed request can be ignored.
		editText.requestFocus();
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT marks the request as not made explicitly by the user, so the
				// system may close the keyboard on its own later.
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}

	public boolean apkInstalled(Context context, String pkg) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that exception is the only route to false.
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
