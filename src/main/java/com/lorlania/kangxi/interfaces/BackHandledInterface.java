/*
 * Declares a single callback that passes one KangXiBaseFragment to implementers.
 */
package com.lorlania.kangxi.interfaces;

import com.lorlania.kangxi.base.KangXiBaseFragment;

public interface BackHandledInterface {
	public void setSelectedFragment(KangXiBaseFragment kangXiBaseFragment);
}
