/*
 * Holds an image resource id and a string resource id for one main-screen menu item.
 */
package com.lanveria.model;

/**
 * 
 * Descriptions:  		主界面导航菜单实体
 */
public class MenuInfo {
	/**
	 * Starts at -1 when the no-arg constructor is used, while stringResId starts at 0.
	 */
	private int imageResId = -1;
	private int stringResId;
	public MenuInfo(){}
	public MenuInfo(int imageResId, int stringResId) {
		super();
		this.imageResId = imageResId;
		this.stringResId = stringResId;
	}
	public int getImageResId() {
		return imageResId;
	}
	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
	public int getStringResId() {
		return stringResId;
	}
	public void setStringResId(int stringResId) {
		this.stringResId = stringResId;
	}
	
}
