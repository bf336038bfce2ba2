/*
 * Backs a list of policy rows, each a string map giving a name, a number and an image URL. Rows
 * are recycled through a tagged ViewHolder. Each bind loads the image through the library
 * ImageLoader singleton at 100 by 100, with app_icon passed for both drawable arguments.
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
import com.lorlania.library.util.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class PolicyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the caller's later changes appear after the list refreshes.
	 */
	private ArrayList<Map<String, String>> dataMap;
	private LayoutInflater mlayoutInflater;
	
	public PolicyAdapter(Context context,ArrayList<Map<String, String>> dataMap) {
		this.context = context;
		this.dataMap = dataMap;
		mlayoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataMap != null ? dataMap.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map itself, unlike several list adapters here that return the position.
		return dataMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mlayoutInflater.inflate(R.layout.item_policy, null);
			
			holder.tv_policy_name1_max_text = (TextView) convertView.findViewById(R.id.tv_policy_name1_max_text);
			holder.tv_policy_name1_min_text = (TextView) convertView.findViewById(R.id.tv_policy_name1_min_text);
			holder.img_policy=(ImageView) convertView.findViewById(R.id.img_policy);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// A missing "name" or "number" key yields null, which TextView.setText shows as empty
		// text.
		holder.tv_policy_name1_max_text.setText(dataMap.get(position).get("name"));
		holder.tv_policy_name1_min_text.setText(dataMap.get(position).get("number"));
		// The loader is fetched on each bind; every row sets its own image, so a recycled view
		// always gets a new request for the current URL.
		ImageLoader.getInstance(context).loadImageByURL(dataMap.get(position).get("img"), holder.img_policy, R.drawable.app_icon, R.drawable.app_icon, 100, 100);
		return convertView;
	}

	class ViewHolder {
		TextView tv_policy_name1_max_text;
		TextView tv_policy_name1_min_text;
		ImageView img_policy;
	}
}
