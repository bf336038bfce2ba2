/*
 * Backs a list of reminder rows, each a string map holding a time, a content label, an on/off
 * status and an id. The getView method formats the stored time, shows the content and picks one of
 * two alarm backgrounds from the status. A tap on the status view never changes the row itself: it
 * hands the row id and the opposite status to the OnButtonCallBack given at construction, and that
 * callback must not be null.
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

/**
 * Rows are recycled through a ViewHandle stored as the view tag, so the three lookups happen only
 * when a row view is first inflated.
 */
public class MemorandumFragmentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, String>> arrayList;
	class ViewHandle {
		TextView tv_remind_datetime;
		TextView tv_remind_type;
		TextView tv_remind_status;
	}
	private LayoutInflater mLayoutInflater;
	private OnButtonCallBack mOnButtonCallBack;

	/**
	 * The list is kept by reference, not copied, so changes made to it by the caller show up on
	 * the next refresh.
	 */
	public MemorandumFragmentAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, OnButtonCallBack onButtonCallBack) {
		this.mContext = context;
		this.arrayList = arrayList;
		this.mOnButtonCallBack=onButtonCallBack;
		mLayoutInflater = LayoutInflater.from(mContext);
	}


	@Override
	public int getCount() {
		// A null list gives zero rows, but getItem and getView still read the list directly.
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

		// Every branch below rewrites all three views, so a recycled row never keeps text or a
		// background from an earlier row.
		ViewHandle viewHandle = null;
		if (convertView == null) {
			viewHandle = new ViewHandle();
			convertView = mLayoutInflater.inflate(R.layout.item_memorandum_fragment, null);
			viewHandle.tv_remind_datetime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHandle.tv_remind_type = (TextView) convertView.findViewById(R.id.tv_alarm_remind_type);
			viewHandle.tv_remind_status = (TextView) convertView.findViewById(R.id.tv_alarm_off);
			convertView.setTag(viewHandle);
		} else {
			viewHandle = (ViewHandle) convertView.getTag();
		}

		final HashMap<String, String> params = arrayList.get(position);
		// i_time must be a numeric string: Long.valueOf throws NumberFormatException when it is
		// missing or not a number.
		viewHandle.tv_remind_datetime.setText(ShareData.formarttime2(Long.valueOf(params.get("i_time"))));
		viewHandle.tv_remind_type.setText(params.get("v_content"));
		// i_statu must be present, or equals throws NullPointerException; only the exact string
		// "1" counts as on.
		if (params.get("i_statu").equals("1")) {
			viewHandle.tv_remind_status.setBackgroundResource(R.drawable.alarm_01);
		} else {
			viewHandle.tv_remind_status.setBackgroundResource(R.drawable.alarm_02);
		}
		// A new listener is set on each bind because params is captured per row, and a recycled
		// view must report the row now shown.
		viewHandle.tv_remind_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the inverse status, so a row with i_statu "1" calls onClick(id, "0") and
				// any other value calls onClick(id, "1").
				if (params.get("i_statu").equals("1")) {
					mOnButtonCallBack.onClick(params.get("id"), "0");
				} else {
					mOnButtonCallBack.onClick(params.get("id"), "1");

				}
			}
		});
		

		return convertView;
	}

}
