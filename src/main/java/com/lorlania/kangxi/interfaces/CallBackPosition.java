package com.lorlania.kangxi.interfaces;

/**
 * Reports an int position together with its matching id string.
 */
public interface CallBackPosition {
	public void callback(int position,String id);
}
