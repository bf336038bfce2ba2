package com.lorlania.kangxi.interfaces;

/**
 * Reports an int position together with its matching zhu_url string.
 */
public interface CallBackPosition {
	public void callback(int position,String zhu_url);
}
