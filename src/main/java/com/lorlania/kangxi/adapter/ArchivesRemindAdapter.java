/*
 * Binds a list of reminder records, each a string map, to rows that show a formatted time, a
 * content text and an on/off status button. Each row view is inflated once and then reused through
 * the ViewHandle stored in its tag. Tapping the status button leaves the record unchanged and
 * passes the record's id and the opposite status to the OnButtonCallBack supplied by the owner.
 * The shown state therefore changes only after the owner updates the list and the rows are bound
 * again.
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

public class ArchivesRemindAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied, so later changes the caller makes to the list show up here. A
	 * null list yields zero rows.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private OnButtonCallBack mOnButtonCallBack;
	private LayoutInflater mLayoutInflater;
	public ArchivesRemindAdapter(Context mContext,
			ArrayList<HashMap<String, String>> mList,
			OnButtonCallBack mOnButtonCallBack) {
		this.arrayList=mList;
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
			convertView=mLayoutInflater.inflate(R.layout.item_archives_ragment, null);
			viewHandle.tv_remind_datetime=(TextView)convertView.findViewById(R.id.tv_remind_datetime);
			viewHandle.tv_remind_type=(TextView)convertView.findViewById(R.id.tv_remind_type);
			viewHandle.tv_remind_status=(TextView)convertView.findViewById(R.id.tv_remind_status);
			convertView.setTag(viewHandle);
		}else{
			viewHandle=(ViewHandle) convertView.getTag();
		}
		// A null entry skips all binding, so a recycled row keeps the texts, background and click
		// listener from its previous use.
		if (arrayList.get(position)!=null) {
			final HashMap<String, String> params=arrayList.get(position);
			// i_time must hold decimal text for a long, because Long.valueOf throws on null or
			// non-numeric text before ShareData formats it.
			viewHandle.tv_remind_datetime.setText(ShareData.formarttime2(Long.valueOf(params.get("i_time"))));
			viewHandle.tv_remind_type.setText(params.get("v_content"));
			// Only the exact string "1" counts as on and shows alarm_01. Any other value, "0"
			// included, shows alarm_02. The key must be present, because equals is called on its
			// value.
			if (params.get("i_statu").equals("1")) {
				viewHandle.tv_remind_status.setBackgroundResource(R.drawable.alarm_01);
			}else{
				viewHandle.tv_remind_status.setBackgroundResource(R.drawable.alarm_02);
			}
			// Each bind sets a new listener, replacing the one a recycled row carried. It captures
			// this row's map, so "1" sends (id, "0") and anything else sends (id, "1").
			viewHandle.tv_remind_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (params.get("i_statu").equals("1")) {
						mOnButtonCallBack.onClick(params.get("id"), "0");
					}else{
						mOnButtonCallBack.onClick(params.get("id"), "1");
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Held in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	class ViewHandle {
		TextView tv_remind_datetime,tv_remind_type,tv_remind_status;
	}
}
