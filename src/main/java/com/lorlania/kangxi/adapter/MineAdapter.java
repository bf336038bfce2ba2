/*
 * Fills a grid of icon-and-label cells from two parallel arrays, with the cell count taken from
 * the label array. Icons are set through AQuery from drawable resource ids. Only the cell at
 * position 6 also shows a badge, holding the unread count that ShareData returns.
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
import com.lorlania.kangxi.alarm.ShareData;

/**
 * The Image array must be at least as long as text, because getView reads Image[position] for each
 * label.
 */
public class MineAdapter extends BaseAdapter {

	private int[] Image;
	private String[] text;
	private Context context;
	AQuery aq;

	public MineAdapter(Context context, int[] Image, String[] text) {
		this.Image = Image;
		this.text = text;
		this.context = context;
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		// Same as text.length; a null text array throws instead of giving zero.
		return text.length > 0 ? text.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotGridViewHolder holder;
		if (convertView == null) {
			holder = new HotGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mine, null);

			holder = new HotGridViewHolder();

			holder.imageview = (ImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.Msg_num = (TextView) convertView.findViewById(R.id.Msg_num);

			convertView.setTag(holder);
		} else {
			holder = (HotGridViewHolder) convertView.getTag();
		}

		// Only the seventh cell (index 6) handles the badge; a count of 0 or less hides it, and
		// any positive count is shown as its decimal text.
		if (position == 6) {
			if (ShareData.IsReadNum() > 0) {
				holder.Msg_num.setVisibility(View.VISIBLE);
				holder.Msg_num.setText(ShareData.IsReadNum()+"");
			} else
				holder.Msg_num.setVisibility(View.GONE);
		}

		// The label is read by the same index as the icon, so for any shown position both arrays
		// need an entry there.
		aq.id(holder.imageview).image(Image[position]);
		holder.text.setText(text[position]);

		return convertView;
	}

	class HotGridViewHolder {
		ImageView imageview;
		TextView text;
		TextView Msg_num;
	}

}
