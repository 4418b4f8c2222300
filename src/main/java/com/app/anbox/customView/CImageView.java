/*
 * A plain ImageView subclass with only the two XML-inflation constructors. It can be declared in
 * layouts but cannot be built from code with a context alone.
 */
package com.app.anbox.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for the app's icon buttons.
 */
public class CImageView extends ImageView {

	public CImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
