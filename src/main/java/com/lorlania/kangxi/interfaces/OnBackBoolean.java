/*
 * Declares a single callback, onback, that passes one boolean to implementers.
 */
package com.lorlania.kangxi.interfaces;

public interface OnBackBoolean {
	public void onback(boolean b);
}
