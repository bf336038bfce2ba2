/*
 * Holds process-wide UI helpers: a shared list of activities and a setter that configures a
 * pull-to-refresh list for loading more items.
 */
package com.lorlania.kangxi.utils;

import android.app.Activity;
import android.content.Context;

import com.lorlania.kangxi.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class Constant {
	
	public static ArrayList<Activity> aList=new ArrayList<Activity>();
	
	/**
	 * 通用的List设置获取更多
	 */
	public static void setdefaultmode(Context context, PullToRefreshListView ver) {
				// BOTH allows pulling from either end; the proxy calls pass (false, true), so only
				// the end loading layout gets these labels and the start layout keeps the library
				// defaults.
				ver.setMode(PullToRefreshBase.Mode.BOTH);
				ver.getLoadingLayoutProxy(false, true).setPullLabel(context.getString(R.string.pull_to_load));
				ver.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getString(R.string.loading));
				ver.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getString(R.string.release_to_load));
				}
}
