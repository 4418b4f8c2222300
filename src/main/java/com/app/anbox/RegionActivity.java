/*
 * Shows a list of regions taken from Bridge and saves the tapped region's code through YTTool
 * right away, refreshing the list after each tap. Both title buttons only close the screen, so the
 * choice saved on tap is kept either way.
 */
package com.app.anbox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melritia.move.R;
import com.app.anbox.adapter.RegionAdapter;
import com.app.anbox.constant.Constant;
import com.app.anbox.customView.MarqueeTextView;
import com.app.anbox.info.Bridge;
import com.app.anbox.model.RegionModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.YTTool;

import java.util.ArrayList;

public class RegionActivity extends Activity implements
		View.OnClickListener {

	private View mRootLayout;
	private MarqueeTextView mTitleView;
	private Button mLeftBtn;
	private Button mRightBtn;
	
	private ListView dataListView;
	private RegionAdapter mAdapter;
	
	private ArrayList<RegionModel> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_region);
		
		initUI();
		
		initData();
	}
	
	private void initUI(){
		mRootLayout = findViewById(R.id.title_root_layout);
		mTitleView = (MarqueeTextView) findViewById(R.id.title);
		mLeftBtn = (Button) findViewById(R.id.left_btn);
		mRightBtn = (Button) findViewById(R.id.right_btn);
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.VISIBLE);
		
		dataListView = (ListView) findViewById(R.id.region_list);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
        // The listener reads mAdapter, which initData assigns right after initUI; taps can only
        // arrive once onCreate has finished both.
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseRegion(mAdapter.getItem(position));
			}
		});
	}
	
	private void initData(){
		mTitleView.setText(R.string.choose_regioncode);
		mLeftBtn.setText(getString(R.string.back));
		mRightBtn.setText(getString(R.string.complete));
		
		// MAIN_STYLE 1 tints the title and button text. Any other value uses white text on a
		// main-color title bar.
		if(Constant.MAIN_STYLE==1){
			mTitleView.setTextColor(AppTool.getInstance().getMainColor(this));
			mLeftBtn.setTextColor(AppTool.getInstance().getMainColor(this));
			mRightBtn.setTextColor(AppTool.getInstance().getMainColor(this));
		}else{
			mTitleView.setTextColor(Color.WHITE);
			mLeftBtn.setTextColor(Color.WHITE);
			mRightBtn.setTextColor(Color.WHITE);
			mRootLayout.setBackgroundColor(AppTool.getInstance().getMainColor(this));
		}
		
		mAdapter = new RegionAdapter(this);
		dataListView.setAdapter(mAdapter);
		
		// The region list comes from Bridge; this screen does not load regions itself.
		dataList = Bridge.getInstance().getRegionList();
		mAdapter.setData(dataList);
	}
	
	private void chooseRegion(RegionModel model){
		// The code is saved on each tap, and notifyDataSetChanged then makes the list redraw its
		// rows.
		YTTool.getInstance().setRegion(RegionActivity.this, model.getRegionCode());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Back and complete both just finish; nothing more is saved here.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
