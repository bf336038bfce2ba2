package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorlania.kangxi.interfaces.OnButtonCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home banner pages: one view per slide. A tap on page i reports picIdList[i]'s "url" and "title"
 * through the callback.
 */
public class MainAdapter extends PagerAdapter {

	private Context context;
	private List<View> images_list;
	private ArrayList<HashMap<String, String>> picIdList;
	private OnButtonCallBack callBack;

	public MainAdapter(Context context, List<View> images_list,
			ArrayList<HashMap<String, String>> picIdList, OnButtonCallBack callBack) {
		this.context = context;
		this.images_list = images_list;
		this.picIdList = picIdList;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return images_list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = images_list.get(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = picIdList.get(position);
				callBack.onClick(map.get("url"), map.get("title"));
			}
		});
		// A page is kept across tab switches and may still sit in the pager the tab left behind.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
