/*
 * Declares a single callback that hands implementers a HashMap of String keys to Object values.
 */
package com.lorlania.kangxi.interfaces;

import java.util.HashMap;

public interface PicdoBack {
	public void doback(HashMap<String, Object> hm);
}
