/*
 * Shows footprint records as rows with a title, a memo, a record time and a picture. A non-empty
 * image URL is loaded through ImageUtil at 100x100. Otherwise a shared AQuery sets the app_icon
 * drawable. Rows are inflated once and reused through a ViewHolder stored in the view tag.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HumanFootPrintAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference; a null list gives zero rows.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private AQuery aq;

	public HumanFootPrintAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
		// The single AQuery is used only to set the fallback icon on rows without an image.
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return arrayList != null ? arrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_footprint1, null);
			holder = new ViewHolder();
			holder.iv_our_life_item = (ImageView) convertView
					.findViewById(R.id.iv_footprint_item); // 我的足迹首页ImageView
			holder.tv_our_life_max_text = (TextView) convertView
					.findViewById(R.id.tv_footprint_max_text); // 我的足迹首页标题
			holder.tv_our_life_min_text = (TextView) convertView
					.findViewById(R.id.tv_footprint_min_text); // 内容
			holder.tv_our_life_time_text = (TextView) convertView
					.findViewById(R.id.tv_footprint_time_text);// 时间
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The entry must be a non-null map. Fetching it once makes every field below read the same
		// record.
		HashMap<String, String> map = arrayList.get(position);
		// Both null and "" fall through to app_icon, so the icon replaces whatever image a
		// recycled row showed before.
		if (map.get("image") != null
				&& !map.get("image").equals("")) {
			ImageUtil.loadImageByURL(map.get("image"),
					holder.iv_our_life_item, 100, 100,context);
		} else {
			aq.id(holder.iv_our_life_item).image(R.drawable.app_icon);
		}
		// The keys are title, memo and recordTime. A missing one gives null and an empty text.
		holder.tv_our_life_max_text.setText(map.get("title"));
		holder.tv_our_life_min_text.setText(map.get("memo"));
		holder.tv_our_life_time_text.setText(map.get("recordTime"));
		return convertView;
	}

	/**
	 * The field names differ from the ids they hold: iv_our_life_item is iv_footprint_item, and
	 * each text field likewise maps to a tv_footprint id.
	 */
	static class ViewHolder {
		ImageView iv_our_life_item;
		TextView tv_our_life_max_text, tv_our_life_min_text,
				tv_our_life_time_text;
	}
}
