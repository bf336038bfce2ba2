/*
 * Declares a single onClick callback that passes two strings, content and param.
 */
package com.lorlania.kangxi.interfaces;

public interface OnButtonCallBack {
	public void onClick(String content, String param);
}
