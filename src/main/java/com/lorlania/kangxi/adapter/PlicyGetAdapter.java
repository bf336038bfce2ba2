/*
 * Lists money records of a policy, one item_policy_get row per map with a time, reason and amount.
 * The map keys are fixed at construction. The public constructor uses the fetch_ keys, while the
 * package-private one lets a subclass point the same layout at other keys. getView recycles rows
 * through a ViewHolder tag and writes all three values on every call.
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
 * Fetch (提取) record rows of a policy: maps with fetch_time, fetch_reason and fetch_money.
 */
public class PlicyGetAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater inflater;
	private String timeKey, reasonKey, moneyKey;

	public PlicyGetAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this(context, list, "fetch_time", "fetch_reason", "fetch_money");
	}

	/**
	 * Package-private, so only classes in this package can choose other keys.
	 */
	PlicyGetAdapter(Context context, ArrayList<HashMap<String, String>> list, String timeKey, String reasonKey, String moneyKey) {
		this.list = list;
		this.timeKey = timeKey;
		this.reasonKey = reasonKey;
		this.moneyKey = moneyKey;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false gives the row the parent's
			// layout params but leaves attaching it to the list.
			convertView = inflater.inflate(R.layout.item_policy_get, parent, false);
			holder.time = (TextView) convertView.findViewById(R.id.tv_get_time);
			holder.reason = (TextView) convertView.findViewById(R.id.tv_get_reason);
			holder.money = (TextView) convertView.findViewById(R.id.tv_get_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		holder.time.setText(map.get(timeKey));
		holder.reason.setText(map.get(reasonKey));
		holder.money.setText(map.get(moneyKey));
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView reason;
		TextView money;
	}
}
