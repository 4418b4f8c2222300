/*
 * Subclasses call initHeadView with an inflated view that holds the shared title bar. It finds the
 * bar's text, buttons, icons and loading bar, gives the four clickables the given listener, and
 * colours them. onHiddenChanged repaints the bar each time the fragment is shown again, and the
 * rootLayout check skips a fragment whose bar was never set up. The default onClick does nothing,
 * so subclasses that pass this as the listener override it.
 */
package com.app.anbox.fragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.melritia.move.R;
import com.app.anbox.constant.Constant;
import com.app.anbox.customView.CImageView;
import com.app.anbox.customView.MarqueeTextView;
import com.app.anbox.tool.AppTool;

/**
 * Base of the screens that include the shared title bar.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected View rootLayout;
	protected MarqueeTextView titleText;
	protected Button leftBtn;
	protected Button rightBtn;
	protected CImageView leftImage;
	protected CImageView rightImage;
	protected ProgressBar titleLoadingBar;

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The main colour may have been changed while this screen was hidden.
		if (!hidden && rootLayout != null) {
			setHeadColor();
		}
	}

	/**
	 * Every id must be present in the view, since each found view is used without a null check; a
	 * layout missing one throws when its listener is set.
	 */
	protected void initHeadView(View view, View.OnClickListener listener) {
		rootLayout = view.findViewById(R.id.title_root_layout);
		titleText = (MarqueeTextView) view.findViewById(R.id.title);
		leftBtn = (Button) view.findViewById(R.id.left_btn);
		rightBtn = (Button) view.findViewById(R.id.right_btn);
		leftImage = (CImageView) view.findViewById(R.id.left_btn_img);
		rightImage = (CImageView) view.findViewById(R.id.right_btn_img);
		titleLoadingBar = (ProgressBar) view.findViewById(R.id.title_loading_bar);

		leftBtn.setOnClickListener(listener);
		rightBtn.setOnClickListener(listener);
		leftImage.setOnClickListener(listener);
		rightImage.setOnClickListener(listener);

		setHeadColor();
	}

	// Style 1 puts the main colour on the title bar's text and icons; any other style fills the
	// bar with it under white text and icons.
	private void setHeadColor() {
		int mainColor = AppTool.getInstance().getMainColor(getActivity());
		// The main colour is read from AppTool on every call, so it is always the current one.
		// With style 1 and a red main colour, text and icons turn red and the bar keeps its layout
		// background. With another style the bar turns red and the text and icons turn white.
		int color = Constant.MAIN_STYLE == 1 ? mainColor : Color.WHITE;
		titleText.setTextColor(color);
		leftBtn.setTextColor(color);
		rightBtn.setTextColor(color);
		leftImage.setColorFilter(color);
		rightImage.setColorFilter(color);
		if (Constant.MAIN_STYLE != 1) {
			rootLayout.setBackgroundColor(mainColor);
		}
	}
}
