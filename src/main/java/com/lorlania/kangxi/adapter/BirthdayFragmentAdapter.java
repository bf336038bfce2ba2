/*
 * Shows birthday reminder records as rows with a formatted time, a content text and an on/off
 * button. Row views are recycled through a ViewHandle kept in each view's tag. A tap reports the
 * record id and the toggled status to the supplied OnButtonCallBack, and the adapter itself never
 * writes the new status back into the map.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.interfaces.OnButtonCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class BirthdayFragmentAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied. Null gives zero rows, but getView reads entries without a
	 * null check.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private OnButtonCallBack mOnButtonCallBack;
	private LayoutInflater mLayoutInflater;
	public BirthdayFragmentAdapter(Context mContext,
			ArrayList<HashMap<String, String>> arrayList, OnButtonCallBack mOnButtonCallBack) {
		this.arrayList=arrayList;
		this.mOnButtonCallBack=mOnButtonCallBack;
		mLayoutInflater=LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle viewHandle;
		if(convertView==null){
			viewHandle=new ViewHandle();
			convertView=mLayoutInflater.inflate(R.layout.item_birthday_fragment, null);
			viewHandle.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			viewHandle.tv_alarm_remind_type=(TextView)convertView.findViewById(R.id.tv_alarm_remind_type);
			viewHandle.tv_alarm_off=(TextView)convertView.findViewById(R.id.tv_alarm_off);
			convertView.setTag(viewHandle);
		}else{
			viewHandle=(ViewHandle) convertView.getTag();
		}
			// Every entry must be a non-null map holding i_time, v_content, i_statu and id. The
			// bind below reads them unconditionally.
			final HashMap<String, String> params=arrayList.get(position);
			// Long.valueOf throws on a missing or non-numeric i_time, so that key must hold
			// decimal text for a long.
			viewHandle.tv_time.setText(ShareData.formarttime2(Long.valueOf(params.get("i_time"))));
			viewHandle.tv_alarm_remind_type.setText(params.get("v_content"));
			// For example, "1" gives the alarm_01 background, while "0", "2" or any other text
			// gives alarm_02.
			if (params.get("i_statu").equals("1")) {
				viewHandle.tv_alarm_off.setBackgroundResource(R.drawable.alarm_01);
			}else{
				viewHandle.tv_alarm_off.setBackgroundResource(R.drawable.alarm_02);
			}
			// The listener replaces any listener from the row's earlier use and reads the status
			// captured at bind time: "1" sends (id, "0"), otherwise (id, "1").
			viewHandle.tv_alarm_off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (params.get("i_statu").equals("1")) {
						mOnButtonCallBack.onClick(params.get("id"), "0");
					}else{
						mOnButtonCallBack.onClick(params.get("id"), "1");
					}
				}
			});
		return convertView;
	}
	
	/**
	 * Cached in the convertView tag so that findViewById runs only when a row is first inflated.
	 */
	class ViewHandle{
		TextView tv_time,tv_alarm_remind_type,tv_alarm_off;
	}

}
