package com.lorlania.kangxi.interfaces;

/**
 * Receives four strings, in the order time, reason, money, type.
 */
public interface AddCallBack {
	public void callback(String time,String reason,String money,String type);
}
