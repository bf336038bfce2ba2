package com.lorlania.kangxi.interfaces;

/**
 * Receives four strings, in the order h_id, h_userid, h_bg, h_username.
 */
public interface AddCallBack {
	public void callback(String h_id,String h_userid,String h_bg,String h_username);
}
