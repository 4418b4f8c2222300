/*
 * Holds one category as an int id, a display name and a URL string, with plain accessors.
 */
package com.app.anbox.model;

public class CateModel {

	private int cateId;
	private String cateName;
	private String cateUrl;

	public int getCateId() {
		return cateId;
	}
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public String getCateUrl() {
		return cateUrl;
	}
	public void setCateUrl(String cateUrl) {
		this.cateUrl = cateUrl;
	}
}
