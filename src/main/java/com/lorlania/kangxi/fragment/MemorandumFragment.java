/*
 * Fragment for the memo page that only passes its layout resource to the base class. All its
 * lifecycle hooks are empty, it handles no clicks, and it returns false from onBackPressed.
 */
package com.lorlania.kangxi.fragment;

import android.os.Message;
import android.view.View;

import com.lorlania.kangxi.base.KangXiBaseFragment;

/**
 * 备忘录的Fragment
 *
 */

public class MemorandumFragment extends KangXiBaseFragment {

	/**
	 * 构造方法
	 * @param layoutResID
	 */
	public MemorandumFragment(int layoutResID) {
		super(layoutResID);
	}

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {


	}

	@Override
	public void regUIEvent() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}
}
