/*
 * Binds a list of question maps to rows of item_my_tiwen, showing each map's title, introduce and
 * add_time values. A new row caches its three text views in a ViewHolder tag. A recycled row takes
 * them back from the tag before the current map's values are written.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.kangxi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Question rows: title, introduce and add_time of each entry.
 */
public class MyTiWenAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;

	static class ViewHolder {
		TextView tv_title;
		TextView tv_introduce;
		TextView tv_time;
	}

	public MyTiWenAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Reads the list size directly, so the adapter expects a non-null list.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_tiwen, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_tiwen_title);
			holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_tiwen_introduce);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_tiwen_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are written on every call, so a recycled row never shows stale text. A
		// missing key gives null, which TextView shows as empty.
		HashMap<String, String> map = data.get(position);
		holder.tv_title.setText(map.get("title"));
		holder.tv_introduce.setText(map.get("introduce"));
		holder.tv_time.setText(map.get("add_time"));
		return convertView;
	}
}
