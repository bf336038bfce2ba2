/*
 * Shows saved cards as rows with a label, a contact, an update time and a picture. A non-empty
 * image URL is loaded through ImageUtil at 100x100. A missing or empty URL sets the app_icon
 * drawable through one shared AQuery instead. Row views are reused through a ViewHolder kept in
 * each view's tag.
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
import com.lorlania.kangxi.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Map;

public class CardCaseAdapter extends BaseAdapter {
	private Context						context;
	/**
	 * Kept by reference; a null list gives zero rows.
	 */
	private ArrayList<Map<String, String>> Cardcaseinfo;
	private AQuery						aq;
	private LayoutInflater				mlayoutInflater;

	public CardCaseAdapter(Context context,
			ArrayList<Map<String, String>> Cardcaseinfo) {
		this.context = context;
		this.Cardcaseinfo = Cardcaseinfo;
		// One AQuery built on the adapter's context serves the fallback icon for every row.
		aq = new AQuery(context);
		mlayoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Cardcaseinfo != null ? Cardcaseinfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return Cardcaseinfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.item_cardcase, null);
			holder = new ViewHolder();
			holder.tv_cardcase_name2_max_text = (TextView) convertView.findViewById(R.id.tv_cardcase_name2_max_text);
			holder.iv_cardcase_name2_item = (ImageView) convertView.findViewById(R.id.iv_cardcase_name2_item);
			holder.tv_cardcase_time_text=(TextView)convertView.findViewById(R.id.tv_cardcase_time_text);
			holder.tv_cardcase_name2_min_text = (TextView) convertView.findViewById(R.id.tv_cardcase_name2_min_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The map at this position must be non-null, since its image key is read up to three
		// times. null and "" both take the fallback branch.
		if (Cardcaseinfo.get(position).get("image") != null&&!Cardcaseinfo.get(position).get("image").equals("")) {
			ImageUtil.loadImageByURL(Cardcaseinfo.get(position).get("image"), holder.iv_cardcase_name2_item, 100, 100,context);
		}else {
			aq.id(holder.iv_cardcase_name2_item).image(R.drawable.app_icon);
		}
		holder.tv_cardcase_name2_max_text.setText(Cardcaseinfo.get(position).get("cardLable"));
		// The smaller line shows contact and the time line shows updateTime. A missing key yields
		// null, which leaves the text empty.
		holder.tv_cardcase_name2_min_text.setText(Cardcaseinfo.get(position).get("contact"));
		holder.tv_cardcase_time_text.setText(Cardcaseinfo.get(position).get("updateTime"));
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter. They hold the four views found once per
	 * inflated row.
	 */
	static class ViewHolder {
		ImageView iv_cardcase_name2_item;
		TextView tv_cardcase_name2_max_text, tv_cardcase_name2_min_text,tv_cardcase_time_text;
	}
}
