/*
 * Splash screen that prepares shared data and then opens MainActivity. initData sets up the ad
 * dialog, builds the region list into Bridge and starts the invitation login. start runs from
 * either login callback or from a 4000 ms delayed post, and only the first call to reach it
 * launches MainActivity. onDestroy clears the handler so the delayed post cannot fire after the
 * screen is gone.
 */
package com.app.anbox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melritia.move.R;
import com.app.anbox.ad.AdDialog;
import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.RegionModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 启动页
 *
 */
public class LoadingActivity extends BaseActivity {


	Handler handler = new Handler();
	/**
	 * Set by either login callback and read once, right after login returns.
	 */
	private boolean logined=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onDestroy() {
		// A null token removes every pending post on this handler, which cancels the 4000 ms
		// start.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initData(){
		AdDialog.getInstance().init(this);
		initRegion();
		//获取招待信息
		LogicFactory.getInstance().getInvitationLogic(this).login(this,true, new CallBackListener() {
			@Override
			public void onError(ErrorInfo error) {
				logined=true;
				start();
			}

			@Override
			public void onComplete(HashMap<String, Object> values) {
				logined=true;
				start();
			}
		});
		// The flag is true here only if login called back before returning. Otherwise MainActivity
		// opens after 4000 ms even with no reply; whichever of the two comes second finds this
		// screen finishing and starts nothing.
		if(!logined)
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					start();

				} catch (Exception e) {
				}
			}
		}, 4000);
		
	}
	
	private void start(){
		// Whichever caller comes second finds the screen already finishing and returns, so
		// MainActivity opens only once.
		if(isFinishing()){
			return;
		}
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back in MainActivity does
		// not return here.
		finish();
	}
	
	
	private void initRegion(){
		// Names and codes are paired by index; the loop runs over codes.length, so region_name
		// needs at least as many entries or lables[i] throws.
		String[] lables = getResources().getStringArray(R.array.region_name);
		String[] codes = getResources().getStringArray(R.array.region_code);
		ArrayList<RegionModel> regionList = new ArrayList<RegionModel>();
		for(int i=0;i<codes.length;i++){
			RegionModel model = new RegionModel();
			model.setRegionTitle(lables[i]);
			model.setRegionCode(codes[i]);
			// The flag is picked by the code's suffix: a code ending in "JP" gets gq_ja and one
			// ending in "GB" gets gq_uk; a code matching none of the eight suffixes gets no flag
			// set.
			if(codes[i].endsWith("JP")){
				model.setRegionResId(R.drawable.gq_ja);
			}else if(codes[i].endsWith("TW")){
				model.setRegionResId(R.drawable.gq_tw);
			}else if(codes[i].endsWith("HK")){
				model.setRegionResId(R.drawable.gq_hk);
			}else if(codes[i].endsWith("DE")){
				model.setRegionResId(R.drawable.gq_de);
			}else if(codes[i].endsWith("US")){
				model.setRegionResId(R.drawable.gq_us);
			}else if(codes[i].endsWith("GB")){
				model.setRegionResId(R.drawable.gq_uk);
			}else if(codes[i].endsWith("FR")){
				model.setRegionResId(R.drawable.gq_fr);
			}else if(codes[i].endsWith("ES")){
				model.setRegionResId(R.drawable.gq_es);
			}
			regionList.add(model);
		}
		// Publishes the list through the Bridge singleton, where other screens can read it.
		Bridge.getInstance().setRegionList(regionList);
	}
}
