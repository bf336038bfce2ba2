package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorlania.kangxi.interfaces.OnButtonCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Banner pager of the service tab: page i is views[i], and a tap on it hands links[i]'s "url"
 * and "title" to the callback.
 */
public class ServerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	private ArrayList<HashMap<String, String>> links;
	private OnButtonCallBack callBack;

	public ServerAdapter(Context context, ArrayList<View> views,
			ArrayList<HashMap<String, String>> links, OnButtonCallBack callBack) {
		this.views = views;
		this.links = links;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View page = views.get(position);
		page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> link = links.get(position);
				callBack.onClick(link.get("url"), link.get("title"));
			}
		});
		// A page is kept across tab switches and may still sit in the pager the tab left behind.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
