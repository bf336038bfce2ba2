package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.View;

import com.lorlania.kangxi.interfaces.OnButtonCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Banner pager of the service tab: the home banner pager, whose pages are all redrawn when the
 * banners are reloaded.
 */
public class ServerAdapter extends MainAdapter {

	public ServerAdapter(Context context, ArrayList<View> views,
			ArrayList<HashMap<String, String>> links, OnButtonCallBack callBack) {
		super(context, views, links, callBack);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
