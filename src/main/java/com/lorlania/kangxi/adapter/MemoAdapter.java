/*
 * Shows memo records as rows of title, content and update time, each read from one string map per
 * position. Row views are inflated once and reused through a ViewHolder kept in the view tag, and
 * all three texts are rebound on every call, so recycled rows keep no earlier values.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorlania.kangxi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MemoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference; a null list gives zero rows.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private AQuery aq;

	public MemoAdapter(Context context,
			ArrayList<HashMap<String, String>> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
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
					R.layout.item_memo, null);
			holder = new ViewHolder();
			holder.tv_memo_title = (TextView) convertView.findViewById(R.id.tv_memo_title);//备忘录标题
			holder.tv_memo_content = (TextView) convertView.findViewById(R.id.tv_memo_content);
			holder.tv_memo_time = (TextView) convertView.findViewById(R.id.tv_memo_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry must be a non-null map. The keys read are title, content and updateTime, and
		// a missing key leaves its text empty.
		holder.tv_memo_title.setText(arrayList.get(position).get("title"));
		holder.tv_memo_content.setText(arrayList.get(position).get("content"));
		holder.tv_memo_time.setText(arrayList.get(position).get("updateTime"));
		return convertView;
	}

	/**
	 * Stored as the row's tag so that a recycled row skips the three findViewById calls.
	 */
	class ViewHolder {
		TextView tv_memo_title, tv_memo_content, tv_memo_time;
	}
}
