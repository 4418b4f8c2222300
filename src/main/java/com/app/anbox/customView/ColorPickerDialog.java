/*
 * Builds its content in code: onCreate lays the fixed colour list out in rows of COLUMNS swatches,
 * each a View with a GradientDrawable background. setmInitialColor has to be called before the
 * dialog is first shown, since onCreate reads mInitialColor only when it builds the swatches. A
 * tap calls the listener with that swatch's colour and then dismisses the dialog.
 */
package com.app.anbox.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Theme colour chooser: rows of colour swatches, the start colour framed. Tapping a swatch
 * reports its colour and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = { 0xFFFF4585, 0xFFE53935, 0xFFFB8C00, 0xFF43A047,
			0xFF00897B, 0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFF6D4C41, 0xFF546E7A };
	private static final int COLUMNS = 5;

	private OnColorChangedListener mListener;
	private String mTitle;
	private int mInitialColor;

	public ColorPickerDialog(Context context, String title, OnColorChangedListener listener) {
		super(context);
		mTitle = title;
		mListener = listener;
	}

	/**
	 * Only a colour exactly equal to one in COLORS gets the thick frame; any other value,
	 * including the default 0, frames none.
	 */
	public void setmInitialColor(int color) {
		mInitialColor = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);
		float density = getContext().getResources().getDisplayMetrics().density;
		// Sizes are given in dp and turned into pixels: at density 2.0 a swatch is 80 px square
		// with 12 px margins.
		int size = (int) (40 * density);
		int margin = (int) (6 * density);

		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			// A new row starts at every multiple of COLUMNS: with ten colours and five columns,
			// indexes 0 and 5 open the two rows. Index 0 always opens one, so row is never null
			// when a swatch is added.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				content.addView(row);
			}
			final int color = COLORS[i];
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(color);
			if (color == mInitialColor) {
				swatch.setStroke((int) (3 * density), 0xFF222222);
			} else {
				swatch.setStroke((int) density, 0xFFCCCCCC);
			}
			View view = new View(getContext());
			view.setBackground(swatch);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mListener is called without a null check, so the dialog needs a non-null
					// listener.
					mListener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			row.addView(view, params);
		}
		setContentView(content);
	}
}
