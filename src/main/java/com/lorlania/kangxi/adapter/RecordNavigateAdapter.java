/*
 * Fills a navigation grid from a parallel icon array and label array, one cell per icon. Each bind
 * sets the icon through AQuery from a drawable id and the label at the same index, reusing tagged
 * ViewHandle holders.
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

public class RecordNavigateAdapter extends BaseAdapter {
	private int[] icon;
	private String[] text;
	private LayoutInflater layoutInflater;
	private AQuery aq;
	/**
	 * The label array must be at least as long as the icon array, since the cell count comes from
	 * icon but both are read per position.
	 */
	public RecordNavigateAdapter(int[] icon, String[] text,Context context) {
		this.icon = icon;
		this.text = text;
		layoutInflater=LayoutInflater.from(context);
		aq=new AQuery(context);
	}
	
	@Override
	public int getCount() {
		// A null icon array gives zero cells, which also keeps getView from reading the label
		// array.
		return icon != null ? icon.length: 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the icon id or the label.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle viewHandle = null;
		if (convertView==null) {
			viewHandle=new ViewHandle();
			// Shares the item_policy_navigate layout, so the image and text ids must exist there.
			convertView=layoutInflater.inflate(R.layout.item_policy_navigate, null);
			viewHandle.image=(ImageView) convertView.findViewById(R.id.image);
			viewHandle.text=(TextView) convertView.findViewById(R.id.text);
			convertView.setTag(viewHandle);
		}else {
			viewHandle=(ViewHandle) convertView.getTag();
		}
		// Both views are set on every bind, so a recycled cell never shows a stale icon or label.
		aq.id(viewHandle.image).image(icon[position]);
		viewHandle.text.setText(text[position]);
		return convertView;
	}
	
	class ViewHandle {
		ImageView image;
		TextView text;
	}
}
