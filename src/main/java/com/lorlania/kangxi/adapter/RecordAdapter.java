/*
 * Backs a list of record rows, each a string map with an image URL, a title, remarks and a doctor
 * time. getView recycles a tagged ViewHolder, then loads the remote image at 100 by 100 when one
 * is given, or falls back to the bundled app_icon through AQuery. The doctor time is logged
 * through GlobalApp before it is shown.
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
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and read on each bind, so it must keep at least getCount entries while the
	 * list is shown.
	 */
	private ArrayList<Map<String, String>> arrayList;
	private LayoutInflater mlayoutInflater;
	private AQuery aq;

	static class ViewHolder {
		ImageView iv_infirmary_item;
		TextView tv_infirmary_max_text;
		TextView tv_infirmary_min_text;
		TextView tv_infirmary_time_text;
	}

	public RecordAdapter(Context context, ArrayList<Map<String, String>> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		aq = new AQuery(context);
		mlayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList != null ? arrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map for the position, so callers can read its fields directly.
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.item_record, null);
			holder = new ViewHolder();
			holder.iv_infirmary_item = (ImageView) convertView.findViewById(R.id.iv_infirmary_item);
			holder.tv_infirmary_max_text = (TextView) convertView.findViewById(R.id.tv_infirmary_max_text);
			holder.tv_infirmary_min_text = (TextView) convertView.findViewById(R.id.tv_infirmary_min_text);
			holder.tv_infirmary_time_text = (TextView) convertView.findViewById(R.id.tv_infirmary_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The null check comes first so equals is never called on null; both a missing key and ""
		// take the fallback.
		if (arrayList.get(position).get("image") != null && !arrayList.get(position).get("image").equals("")) {
			ImageUtil.loadImageByURL(arrayList.get(position).get("image"), holder.iv_infirmary_item, 100, 100, context);
		} else {
			// Also clears any image left on a recycled row, since every row sets the image one way
			// or the other.
			aq.id(holder.iv_infirmary_item).image(R.drawable.app_icon);
		}
		// Title and remarks fill the two text lines; a missing key gives null, shown as empty
		// text.
		holder.tv_infirmary_max_text.setText(arrayList.get(position).get("title"));
		holder.tv_infirmary_min_text.setText(arrayList.get(position).get("remarks"));
		GlobalApp.getInstance();
		GlobalApp.LogInfo("doctorTime", arrayList.get(position).get("doctortime"));

		// The time string is shown exactly as stored, with no parsing or formatting.
		holder.tv_infirmary_time_text.setText(arrayList.get(position).get("doctortime"));
		return convertView;

	}
}
