/*
 * Lets the user pick search filters in three groups (sort order, upload time and length), each
 * with four rows, and stores the choices through YTTool. The three current values are loaded from
 * YTTool when the screen is built. Each row tap then changes one value, repaints the checkmarks
 * and writes the value back at once. A group is painted by first clearing all four of its rows
 * with its reset method and then letting updateSelected highlight one row per group in the app's
 * main color. The region row opens RegionActivity, and the region title is re-read on every resume
 * so a change made there shows on return.
 */
package com.app.anbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.constant.Constant;
import com.app.anbox.customView.MarqueeTextView;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.YTTool;

public class SearchSettingActivity extends Activity implements OnClickListener{

	/**
	 * Header container; it is painted with the main color only when MAIN_STYLE is not 1.
	 */
	private View mRootLayout;
	private MarqueeTextView mTitleView;
	private Button mLeftBtn;
	private Button mRightBtn;
	private View mRegionLayout;
	private TextView mRegionText;
	private RelativeLayout mOrderRelevanceLayout;
	private RelativeLayout mOrderViewCountLayout;
	private RelativeLayout mOrderUploadDateLayout;
	private RelativeLayout mOrderRateLayout;
	private RelativeLayout mTimeAllLayout;
	private RelativeLayout mTimeMouthLayout;
	private RelativeLayout mTimeWeekLayout;
	private RelativeLayout mTimeDayLayout;
	private RelativeLayout mLengthAllLayout;
	private RelativeLayout mLengthShortLayout;
	private RelativeLayout mLengthMediumLayout;
	private RelativeLayout mLengthLongLayout;
	/**
	 * Each option row has a text and a checkmark image. A selected row shows its image tinted and
	 * its text in the main color, while the other rows hide the image and use white text.
	 */
	private TextView mOrderRelevanceText;
	private TextView mOrderViewCountText;
	private TextView mOrderUploadDateText;
	private TextView mOrderRateText;
	private TextView mTimeAllText;
	private TextView mTimeMouthText;
	private TextView mTimeWeekText;
	private TextView mTimeDayText;
	private TextView mLengthAllText;
	private TextView mLengthShortText;
	private TextView mLengthMediumText;
	private TextView mLengthLongText;
	private ImageView mOrderRelevanceImage;
	private ImageView mOrderViewCountImage;
	private ImageView mOrderUploadDateImage;
	private ImageView mOrderRateImage;
	private ImageView mTimeAllImage;
	private ImageView mTimeMouthImage;
	private ImageView mTimeWeekImage;
	private ImageView mTimeDayImage;
	private ImageView mLengthAllImage;
	private ImageView mLengthShortImage;
	private ImageView mLengthMediumImage;
	private ImageView mLengthLongImage;
	
	/**
	 * Selected value of each group, held as one of the YTTool constants. These are loaded in
	 * initData, replaced by the select methods and written back to YTTool. All three must be
	 * non-null once initData has run, because updateSelected calls equals on them.
	 */
	private String currentOrder;
	private String currentTimeUpload;
	private String currentLength;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_setting);
		// initUI must run first, because initData writes text and colors into the views it looks
		// up and would hit null fields otherwise.
		initUI();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume rather than once in onCreate, so a region chosen in
		// RegionActivity appears when the user comes back here.
		mRegionText.setText(YTTool.getInstance().getRegionModel(this).getRegionTitle());
	}

	private void initUI() {
		mRootLayout = findViewById(R.id.title_root_layout);
		mTitleView = (MarqueeTextView) findViewById(R.id.title);
		mLeftBtn = (Button) findViewById(R.id.left_btn);
		mRightBtn = (Button) findViewById(R.id.right_btn);
		// Both title-bar buttons are shown here: the left one acts as back and the right one as
		// complete.
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.VISIBLE);
		mRegionLayout = findViewById(R.id.layout_setting_region);
		
		mRegionText = (TextView)findViewById(R.id.source_setting_region);
		
		mOrderRelevanceLayout = (RelativeLayout) findViewById(R.id.order_by_relevance);
		mOrderViewCountLayout = (RelativeLayout) findViewById(R.id.order_by_viewcount);
		mOrderUploadDateLayout = (RelativeLayout) findViewById(R.id.order_by_date);
		mOrderRateLayout = (RelativeLayout) findViewById(R.id.order_by_rating);
		mTimeAllLayout = (RelativeLayout) findViewById(R.id.time_all);
		mTimeMouthLayout = (RelativeLayout) findViewById(R.id.time_mouth);
		mTimeWeekLayout = (RelativeLayout) findViewById(R.id.time_week);
		mTimeDayLayout = (RelativeLayout) findViewById(R.id.time_day);
		mLengthAllLayout = (RelativeLayout) findViewById(R.id.length_all);
		mLengthShortLayout = (RelativeLayout) findViewById(R.id.length_short);
		mLengthMediumLayout = (RelativeLayout) findViewById(R.id.length_medium);
		mLengthLongLayout = (RelativeLayout) findViewById(R.id.length_long);
		
		mOrderRelevanceText =  (TextView) findViewById(R.id.order_select_text_relevance);
		mOrderViewCountText = (TextView) findViewById(R.id.order_select_text_viewcount); 
		mOrderUploadDateText = (TextView) findViewById(R.id.order_select_text_date);
		mOrderRateText =  (TextView) findViewById(R.id.order_select_text_rating);
		mTimeAllText =  (TextView) findViewById(R.id.time_select_text_all);
		mTimeMouthText = (TextView) findViewById(R.id.time_select_text_mouth);
		mTimeWeekText =  (TextView) findViewById(R.id.time_select_text_week);
		mTimeDayText = (TextView) findViewById(R.id.time_select_text_day);
		mLengthAllText = (TextView) findViewById(R.id.length_select_text_all);
		mLengthShortText = (TextView) findViewById(R.id.length_select_text_short);
		mLengthMediumText =  (TextView) findViewById(R.id.length_select_text_medium);
		mLengthLongText = (TextView) findViewById(R.id.length_select_text_long);
		
		mOrderRelevanceImage = (ImageView) findViewById(R.id.order_select_image_relevance);
		mOrderViewCountImage = (ImageView) findViewById(R.id.order_select_image_viewcount); 
		mOrderUploadDateImage = (ImageView) findViewById(R.id.order_select_image_date);
		mOrderRateImage =  (ImageView) findViewById(R.id.order_select_image_rating);
		mTimeAllImage =  (ImageView) findViewById(R.id.time_select_image_all);
		mTimeMouthImage = (ImageView) findViewById(R.id.time_select_image_mouth);
		mTimeWeekImage =  (ImageView) findViewById(R.id.time_select_image_week);
		mTimeDayImage = (ImageView) findViewById(R.id.time_select_image_day);
		mLengthAllImage = (ImageView) findViewById(R.id.length_select_image_all);
		mLengthShortImage = (ImageView) findViewById(R.id.length_select_image_short);
		mLengthMediumImage =  (ImageView) findViewById(R.id.length_select_image_medium);
		mLengthLongImage = (ImageView) findViewById(R.id.length_select_image_long);
		
		// The activity is the single listener for the two buttons, the region row and all twelve
		// option rows; onClick sorts them by view id.
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRegionLayout.setOnClickListener(this);
		
		mOrderRelevanceLayout.setOnClickListener(this);
		mOrderViewCountLayout.setOnClickListener(this);
		mOrderUploadDateLayout.setOnClickListener(this);
		mOrderRateLayout.setOnClickListener(this);
		mTimeAllLayout.setOnClickListener(this);
		mTimeMouthLayout.setOnClickListener(this);
		mTimeWeekLayout.setOnClickListener(this);
		mTimeDayLayout.setOnClickListener(this);
		mLengthAllLayout.setOnClickListener(this);
		mLengthShortLayout.setOnClickListener(this);
		mLengthMediumLayout.setOnClickListener(this);
		mLengthLongLayout.setOnClickListener(this);
		
	}
	
	private void initData() {
		mTitleView.setText(getString(R.string.search_setting));
		mLeftBtn.setText(getString(R.string.back));
		mRightBtn.setText(getString(R.string.complete));
		// With style 1 only the title and button text take the main color. Any other value gives
		// white text on a header whose background takes the main color.
		if(Constant.MAIN_STYLE == 1){
			mTitleView.setTextColor(AppTool.getInstance().getMainColor(this));
			mLeftBtn.setTextColor(AppTool.getInstance().getMainColor(this));
			mRightBtn.setTextColor(AppTool.getInstance().getMainColor(this));
		}else{
			mTitleView.setTextColor(Color.WHITE);
			mLeftBtn.setTextColor(Color.WHITE);
			mRightBtn.setTextColor(Color.WHITE);
			mRootLayout.setBackgroundColor(AppTool.getInstance().getMainColor(this));
		}
		// The three stored values are loaded before painting. The reset calls then clear every
		// row, and updateSelected marks one row per group.
		currentOrder = YTTool.getInstance().getOrder(this);
		currentLength = YTTool.getInstance().getLength(this);
		currentTimeUpload = YTTool.getInstance().getUploadTime(this);
		resetOrder();
		resetLength();
		resetUploadTime();
		updateSelected();
	}
	
	/**
	 * Hides the checkmark and whitens the text of all four order rows. updateSelected only ever
	 * turns one row on, so it has to follow this call or an earlier mark would stay visible.
	 */
	private void resetOrder() {
		mOrderRelevanceImage.setVisibility(View.INVISIBLE);
		mOrderViewCountImage.setVisibility(View.INVISIBLE);
		mOrderUploadDateImage.setVisibility(View.INVISIBLE);
		mOrderRateImage.setVisibility(View.INVISIBLE);
		mOrderRelevanceText.setTextColor(getResources().getColor(R.color.white));
		mOrderViewCountText.setTextColor(getResources().getColor(R.color.white));
		mOrderUploadDateText.setTextColor(getResources().getColor(R.color.white));
		mOrderRateText.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Same clearing as resetOrder, for the four length rows.
	 */
	private void resetLength() {
		mLengthAllImage.setVisibility(View.INVISIBLE);
		mLengthShortImage.setVisibility(View.INVISIBLE);
		mLengthMediumImage.setVisibility(View.INVISIBLE);
		mLengthLongImage.setVisibility(View.INVISIBLE);
		mLengthAllText.setTextColor(getResources().getColor(R.color.white));
		mLengthShortText.setTextColor(getResources().getColor(R.color.white));
		mLengthMediumText.setTextColor(getResources().getColor(R.color.white));
		mLengthLongText.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Same clearing as resetOrder, for the four upload-time rows.
	 */
	private void resetUploadTime() {
		mTimeAllImage.setVisibility(View.INVISIBLE);
		mTimeMouthImage.setVisibility(View.INVISIBLE);
		mTimeWeekImage.setVisibility(View.INVISIBLE);
		mTimeDayImage.setVisibility(View.INVISIBLE);
		mTimeAllText.setTextColor(getResources().getColor(R.color.white));
		mTimeMouthText.setTextColor(getResources().getColor(R.color.white));
		mTimeWeekText.setTextColor(getResources().getColor(R.color.white));
		mTimeDayText.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Marks exactly one row per group by showing and tinting its checkmark and coloring its text
	 * with the main color. Each chain tests three named values and leaves the fourth to the else
	 * branch, so relevance, all and all are also shown for any stored value that matches none of
	 * the constants.
	 */
	private void updateSelected() {
		if (currentOrder.equals(YTTool.ORDER_BY_VIEWCOUNT)) {
			mOrderViewCountImage.setVisibility(View.VISIBLE);
			mOrderViewCountImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mOrderViewCountText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else if (currentOrder.equals(YTTool.ORDER_BY_DATE)) {
			mOrderUploadDateImage.setVisibility(View.VISIBLE);
			mOrderUploadDateImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mOrderUploadDateText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else if (currentOrder.equals(YTTool.ORDER_BY_RATE)) {
			mOrderRateImage.setVisibility(View.VISIBLE);
			mOrderRateImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mOrderRateText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else{
			mOrderRelevanceImage.setVisibility(View.VISIBLE);
			mOrderRelevanceImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mOrderRelevanceText.setTextColor(AppTool.getInstance().getMainColor(this));
		}
		
		
		if (currentLength.equals(YTTool.LENGTH_SHORT)) {
			mLengthShortImage.setVisibility(View.VISIBLE);
			mLengthShortImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mLengthShortText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else if (currentLength.equals(YTTool.LENGTH_MEDIUM)) {
			mLengthMediumImage.setVisibility(View.VISIBLE);
			mLengthMediumImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mLengthMediumText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else if (currentLength.equals(YTTool.LENGTH_LONG)) {
			mLengthLongImage.setVisibility(View.VISIBLE);
			mLengthLongImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mLengthLongText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else{
			mLengthAllImage.setVisibility(View.VISIBLE);
			mLengthAllImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mLengthAllText.setTextColor(AppTool.getInstance().getMainColor(this));
		}
		
		if (currentTimeUpload.equals(YTTool.TIME_MOUTH)) {
			mTimeMouthImage.setVisibility(View.VISIBLE);
			mTimeMouthImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mTimeMouthText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else if (currentTimeUpload.equals(YTTool.TIME_WEEK)) {
			mTimeWeekImage.setVisibility(View.VISIBLE);
			mTimeWeekImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mTimeWeekText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else if (currentTimeUpload.equals(YTTool.TIME_DAY)) {
			mTimeDayImage.setVisibility(View.VISIBLE);
			mTimeDayImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mTimeDayText.setTextColor(AppTool.getInstance().getMainColor(this));
		}else{
			mTimeAllImage.setVisibility(View.VISIBLE);
			mTimeAllImage.setColorFilter(AppTool.getInstance().getMainColor(this));
			mTimeAllText.setTextColor(AppTool.getInstance().getMainColor(this));
		}
	}
	
	/**
	 * Clears the order rows, maps a row id to its constant, repaints and saves straight away. The
	 * switch has no default, so an id from another group leaves currentOrder as it was; the reset
	 * and repaint then restore the same mark, and the old value is saved again.
	 */
	private void selectOrder(int id) {
		resetOrder();
		switch(id){
		case R.id.order_by_relevance:currentOrder = YTTool.ORDER_BY_RELEVANCE;break;
		case R.id.order_by_viewcount:currentOrder = YTTool.ORDER_BY_VIEWCOUNT;break;
		case R.id.order_by_date:currentOrder = YTTool.ORDER_BY_DATE;break;
		case R.id.order_by_rating:currentOrder = YTTool.ORDER_BY_RATE;break;
		}
		updateSelected();
		// Saved on each tap, not only on complete, so a choice survives even when the user leaves
		// with back.
		YTTool.getInstance().setOrder(this, currentOrder);
	}
	
	/**
	 * Works like selectOrder for the length group; an id outside it keeps currentLength and saves
	 * it again.
	 */
	private void selectLength(int id) {
		resetLength();
		switch(id){
		case R.id.length_all:currentLength = YTTool.LENGTH_ALL;break;
		case R.id.length_short:currentLength = YTTool.LENGTH_SHORT;break;
		case R.id.length_medium:currentLength = YTTool.LENGTH_MEDIUM;break;
		case R.id.length_long:currentLength = YTTool.LENGTH_LONG;break;
		}
		updateSelected();
		YTTool.getInstance().setLength(this, currentLength);
	}
	
	/**
	 * Works like selectOrder for the upload-time group; an id outside it keeps currentTimeUpload
	 * and saves it again.
	 */
	private void selectUploadTime(int id) {
		resetUploadTime();
		switch(id){
		case R.id.time_all:currentTimeUpload = YTTool.TIME_ALL;break;
		case R.id.time_mouth:currentTimeUpload = YTTool.TIME_MOUTH;break;
		case R.id.time_week:currentTimeUpload = YTTool.TIME_WEEK;break;
		case R.id.time_day:currentTimeUpload = YTTool.TIME_DAY;break;
		}
		updateSelected();
		YTTool.getInstance().setUploadTime(this, currentTimeUpload);
	}
	
	/**
	 * Writes all three values again, though the select methods have already stored each one on its
	 * tap, then closes the screen.
	 */
	private void save() {
		YTTool.getInstance().setOrder(this, currentOrder);
		YTTool.getInstance().setLength(this, currentLength);
		YTTool.getInstance().setUploadTime(this, currentTimeUpload);
		finish();
	}
	
	/**
	 * Only closes the screen and does not restore earlier values, so taps made here stay saved.
	 */
	private void back() {
		finish();
	}
	
	/**
	 * Opens the region picker; the new region title is shown by onResume when this screen returns.
	 */
	private void showRegion(){
		Intent intent = new Intent(this,RegionActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The region row and the two buttons are matched by id, and every option row falls to the
		// default branch.
		switch(v.getId()){
		case R.id.layout_setting_region:showRegion();break;
		case R.id.left_btn:back();break;
		case R.id.right_btn:save();break;
		default:
			// Each selector ignores ids outside its own group
			selectOrder(v.getId());
			selectUploadTime(v.getId());
			selectLength(v.getId());
			break;
		}
	}

}
