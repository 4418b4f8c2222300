/*
 * Holds one lazily made shared instance that has no state of its own; each method builds a fresh
 * dialog on the given context. confirmDialog has a single confirm button, and chooseDialog adds a
 * cancel button that only closes. twoBtnDialog takes button texts and listeners from the caller,
 * and defineViewDialog wraps a caller's view.
 */
package com.app.anbox.customView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.Window;

import com.melritia.move.R;

/**
 * Builds the app's dialogs. Each is returned unshown; callers call show().
 */
public class CustomDialog {

	private static CustomDialog customDialog;

	/**
	 * Not synchronized. The instance holds no fields, so a second instance made by a race would
	 * behave the same.
	 */
	public static CustomDialog getInstance() {
		if (customDialog == null) {
			customDialog = new CustomDialog();
		}
		return customDialog;
	}

	private CustomDialog() {
	}

	public Dialog confirmDialog(Context context, String title, String msg, OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.confirm, listener).create();
	}

	public Dialog chooseDialog(Context context, String title, String msg, OnClickListener onOk) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(R.string.confirm, onOk)
				.setNegativeButton(R.string.cancel, null).create();
	}

	public Dialog twoBtnDialog(Context context, String ok, String cancel, String title, String msg,
			OnClickListener okListener, OnClickListener cancelListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(ok, okListener)
				.setNegativeButton(cancel, cancelListener).create();
	}

	public Dialog defineViewDialog(Context context, String title, View view) {
		Dialog dialog = new Dialog(context);
		// requestWindowFeature must come before setContentView, which is why the title choice is
		// made first. A null title drops the title bar entirely.
		if (title == null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		dialog.setContentView(view);
		return dialog;
	}
}
