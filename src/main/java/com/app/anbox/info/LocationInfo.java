/*
 * Maps the device language from DeviceInfoTool to a two-letter region code: a "zh" prefix gives
 * "tw", "en" gives "us", and "ja" and every other language give "jp". The value is recomputed on
 * each getLocationString call.
 */
package com.app.anbox.info;

import com.app.anbox.tool.DeviceInfoTool;

public class LocationInfo {

	private static LocationInfo info;
	
	private String locationString;
	private LocationInfo(){
		super();
		getLocationString();
	}
	
	public static LocationInfo getInstance(){
		if(null == info){
			info = new LocationInfo();
		}
		return info;
	}
	
	public String getLocationString(){
		locationString = DeviceInfoTool.getLanguage();
		if(locationString.startsWith("zh")){
			locationString = "tw";
		}else if(locationString.startsWith("ja")){
			locationString = "jp";
		}else if(locationString.startsWith("en")){
			locationString = "us";
		}else{
			locationString = "jp";
		}
		return locationString;
	}
}
