/*
 * Plain mutable holder for a region's code, title and int resource id, read and written through
 * paired accessors with no validation.
 */
package com.app.anbox.model;

public class RegionModel {

	private String regionCode;
	private String regionTitle;
	private int regionResId;
	
	public String getRegionCode() {
		return regionCode;
	}
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
	public String getRegionTitle() {
		return regionTitle;
	}
	public void setRegionTitle(String regionTitle) {
		this.regionTitle = regionTitle;
	}
	public int getRegionResId() {
		return regionResId;
	}
	public void setRegionResId(int regionResId) {
		this.regionResId = regionResId;
	}
	
	
	
}
