/*
 * A static version-information screen: initUI sets the layout, the title and the back button, and
 * regUIEvent registers nothing.
 */
package com.lorlania.kangxi.activity;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;

/**
 * 版本信息
 * 
 */
public class VersionsActivity extends KangxiBaseActivity {

	@Override
	public void initUI() {
		setContentView(R.layout.activity_versionsitem);
		setTitleString("版本信息");
		leftBack();

	}

	@Override
	public void regUIEvent() {
	}
}
