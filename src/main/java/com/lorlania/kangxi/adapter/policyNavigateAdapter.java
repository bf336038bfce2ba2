/*
 * Fills a navigation grid from a label array and a parallel icon array, with the cell count taken
 * from the icons. Each bind sets the icon through AQuery from a drawable id and the label at the
 * same index, reusing tagged ViewHandle holders in the shared item_policy_navigate layout.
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

public class policyNavigateAdapter extends BaseAdapter {
	private String[] s;
	private int[] ico;
	private Context context;
	private LayoutInflater layoutInflater;
	private AQuery aq;

	/**
	 * Takes labels first and icons second, the reverse order of RecordNavigateAdapter; labels need
	 * at least as many entries as icons.
	 */
	public policyNavigateAdapter(String s[], int ico[], Context context) {
		aq = new AQuery(context);
		this.context = context;
		this.ico = ico;
		this.s = s;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null icon array gives an empty grid, so no label is ever read.
		return ico != null ? ico.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the label or the icon id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle viewHandle = null;
		if (convertView == null) {
			viewHandle = new ViewHandle();
			convertView = layoutInflater.inflate(R.layout.item_policy_navigate, null);
			viewHandle.image = (ImageView) convertView.findViewById(R.id.image);
			viewHandle.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(viewHandle);
		} else {
			viewHandle = (ViewHandle) convertView.getTag();
		}
		// Both views are reset on every bind, so recycled cells show only the current entry.
		aq.id(viewHandle.image).image(ico[position]);
		viewHandle.text.setText(s[position]);
		return convertView;
	}

	class ViewHandle {
		ImageView image;
		TextView text;
	}

}
