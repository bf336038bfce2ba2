/*
 * Fills a grid of service staff from a list of string maps, recycling cells through a ViewHolder
 * kept in each cell's tag. Each cell gets its avatar URL loaded by ImageUtil at 100×100 and its
 * nick as the label.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of the service staff: each cell shows a row's "avatar" (a full URL) and "nick".
 */
public class KeFuAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> datas;
	private LayoutInflater mInflater;

	public KeFuAdapter(Context context, ArrayList<HashMap<String, String>> datas) {
		this.context = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid requests no cells.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell inflates item_kefu and caches its two views in the tag. A recycled cell
		// reuses them without calling findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_kefu, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_kefu_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_kefu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> row = datas.get(position);
		// Every cell reloads its avatar, new or recycled, so a reused cell does not keep the
		// previous person's picture.
		ImageUtil.loadImageByURL(row.get("avatar"), holder.avatar, 100, 100, context);
		holder.name.setText(row.get("nick"));
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
	}
}
