/*
 * A plain ImageView subclass with only the XML-inflation constructors; it adds no drawing of its
 * own.
 */
package com.app.anbox.customView.roundImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the playing screen's artwork, loaded by Glide.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
