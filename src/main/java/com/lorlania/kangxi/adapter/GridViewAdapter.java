/*
 * Feeds a grid in which each cell is an image loaded from the "img" URL of one map, with 400 and
 * 160 passed as the size. Each cell is inflated once, and at that point its image height is set
 * from GlobalApp's getweight() value. Recycled cells keep that height and only receive a new image
 * load.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewAdapter extends  BaseAdapter {
	private Context	context;
	private ArrayList<HashMap<String, String>>  data;
	
	public GridViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// size() is never negative, so this returns the size itself, 0 included. A null list
		// throws here, so data must be non-null.
		return data.size()>0?data.size():0;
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
		HotGridViewHolder holder;
		if (convertView == null) {
			new HotGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item1_griddview, null);
			holder = new HotGridViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.name);
			// The cast needs the ImageView's parent in item1_griddview to be a LinearLayout, or a
			// ClassCastException is thrown.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.imageview.getLayoutParams();        // 取控件imageview当前的布局参数
			// Integer division drops the remainder. For example, a getweight() of 1090 gives
			// (1090-10)/4 = 270, and 1085 gives 1075/4 = 268.
			linearParams.height = (GlobalApp.getInstance().getweight()-10) / 4;							  // 控件的高设为(getweight()-10)/4
			holder.imageview.setLayoutParams(linearParams);													  // 使设置好的布局参数应用到控件image上
			convertView.setTag(holder);  
		} else {
			holder = (HotGridViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = data.get(position);
		// The img value is passed as is, null or empty included. The URL is logged after the load
		// request has been handed off.
		ImageUtil.loadImageByURL(map.get("img"), holder.imageview, 400, 160, context);
 		GlobalApp.LogInfo("image------------------>", map.get("img"));
		return convertView;
	}

	class HotGridViewHolder {
		ImageView imageview;
	}
}
