/*
 * Backs a list with one row per entry of mineList. Each row is a new inflation of
 * fragment_mine_adapter with no data bound into it. getCount reads the list's size directly, so
 * mineList must be non-null before the list first asks the adapter for its count.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.lorlania.kangxi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMineAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> mineList;
	private AQuery aq;
	private LayoutInflater Linflater;

	public FragmentMineAdapter(Context context, ArrayList<HashMap<String, String>> mineList) {
		this.context = context;
		// Kept by reference; only its size and its entries, through getItem, are read.
		this.mineList = mineList;
		aq = new AQuery(context);
		Linflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mineList.size();
	}

	@Override
	public Object getItem(int position) {
		return mineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			ViewHandle viewHandle = new ViewHandle();
		} else {
			ViewHandle viewHandle = (ViewHandle) convertView.getTag();
		}
		// A new row is inflated on every call, whatever convertView held, so every row shows the
		// layout's fixed content.
		convertView = Linflater.inflate(R.layout.fragment_mine_adapter, null);

		return convertView;
	}

	class ViewHandle {

	}

}
