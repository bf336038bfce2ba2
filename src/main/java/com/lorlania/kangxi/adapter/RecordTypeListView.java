/*
 * Shows each string of a fixed array as one row of text, reusing tagged ViewHandle holders so the
 * text view is looked up only when a row is first inflated.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.kangxi.R;

public class RecordTypeListView extends BaseAdapter{

	/**
	 * Public and assigned only in the constructor; getView uses the inflater, not this field.
	 */
	public Context mContext;
	private String[] stringList;

	public RecordTypeListView(Context context, String[] stringList) {
		this.mContext=context;
		this.stringList=stringList;
		mLayoutInflater=LayoutInflater.from(context);
	}

	/**
	 * Set in the constructor even though it is declared after it; Java field order does not matter
	 * here, as it has no initializer.
	 */
	private LayoutInflater mLayoutInflater;

	@Override
	public int getCount() {
		// No null check, so a null array throws when the list asks for its size.
		return stringList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; callers look up the string in the array themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle viewHandle;
		if (convertView==null) {
			convertView=mLayoutInflater.inflate(R.layout.item_record_type_item, null);
			viewHandle=new ViewHandle();
			viewHandle.item_record_list_text=(TextView) convertView.findViewById(R.id.item_record_list_text);
			convertView.setTag(viewHandle);
		}else {
			viewHandle=(ViewHandle) convertView.getTag();
		}
		// Set on every bind so recycled rows show the string for the current position.
		viewHandle.item_record_list_text.setText(stringList[position]);
		return convertView;
	}

	class ViewHandle {
		TextView item_record_list_text;
	}
}
