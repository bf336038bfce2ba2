/*
 * Backs a notice list whose rows sit inside a ParticleLayout, which has its particle bitmaps set
 * when a row is first inflated. Each bind shows the title and the add time, and shows a marker
 * image only when ShareData.IsRead returns true for the row's numeric id. When the layout reports
 * a delete, the CallBackPosition receives the row position and id, and the adapter then asks the
 * list to redraw.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.interfaces.CallBackPosition;
import com.socks.library.ParticleLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> arrayList;

	/**
	 * Static, so holders keep no reference to the adapter; kept in the row tag for reuse.
	 */
	static class ViewHolder {
		ParticleLayout particleLayout;
		TextView tv_notice_content;
		TextView tv_notice_time;
		ImageView notice_msg_image;
	}

	private CallBackPosition callBackPosition;

	public NoticAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, CallBackPosition callBackPosition) {
		this.context = context;
		this.arrayList = arrayList;
		this.callBackPosition = callBackPosition;
	}

	@Override
	public int getCount() {
		return arrayList != null ? arrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.tv_notice_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
			holder.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_notice_time);
			holder.notice_msg_image = (ImageView) convertView.findViewById(R.id.notice_msg_image);
			holder.particleLayout = (ParticleLayout) convertView.findViewById(R.id.root_layout);
			// Done only at inflation, since a recycled layout keeps the same bitmaps.
			holder.particleLayout.setBitmapArrays(R.drawable.booms, R.drawable.ic_star, R.drawable.boom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The id value must parse as an int; a missing or non-numeric id throws
		// NumberFormatException.
		if (ShareData.IsRead(Integer.valueOf(arrayList.get(position).get("id")))) {
			holder.notice_msg_image.setVisibility(View.VISIBLE);
		} else {
			holder.notice_msg_image.setVisibility(View.GONE);
		}

		// Set again on every bind so a recycled layout reports the position and id of the row it
		// now shows, not one from earlier.
		holder.particleLayout.setDeleteListener(new ParticleLayout.DeleteListener() {
			@Override
			public void onDelete() {
				callBackPosition.callback(position, arrayList.get(position).get("id"));
				// Runs after the callback, so any change the callback makes to the shared list is
				// picked up when rows are redrawn.
				notifyDataSetChanged();
			}
		});

		holder.tv_notice_content.setText(arrayList.get(position).get("title"));
		Log.e("title", arrayList.get(position).get("title"));
		Log.e("updateTime", arrayList.get(position).get("addtime"));
		holder.tv_notice_time.setText(arrayList.get(position).get("addtime"));
		return convertView;
	}
}
