/*
 * Lists card records as rows with a label, a number, an end time and a picture fetched through the
 * shared ImageLoader. Rows are inflated once and reused via the ViewHolder in the view tag. Every
 * getView call rebinds all four views from the entry at that position, so a recycled row keeps
 * nothing from the row it showed before.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.library.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CardAdapter extends  BaseAdapter {
	private Context	context;
	/**
	 * Kept by reference from the caller. A null list reports zero rows, and any non-null entry
	 * must be a map.
	 */
	private ArrayList<HashMap<String, String>>  Cardinfo;
	
	public CardAdapter(Context context, ArrayList<HashMap<String, String>> Cardinfo) {
		this.context = context;
		this.Cardinfo = Cardinfo;
	}
	
	@Override
	public int getCount() {
		return Cardinfo!=null?Cardinfo.size():0;
	}
	@Override
	public Object getItem(int position) {
		return Cardinfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when there is no view to recycle. A recycled view brings
			// its holder back through getTag below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_card, null);
			holder = new ViewHolder();
			holder.tv_carditem_name1_max_text = (TextView)convertView.findViewById(R.id.tv_carditem_name1_max_text);//名片标签
			holder.iv_carditem_name1 = (ImageView)convertView.findViewById(R.id.iv_carditem_name1);
			holder.tv_carditem_name1_min_text = (TextView)convertView.findViewById(R.id.tv_carditem_name1_min_text);
			holder.tv_carditem_name1_time_text = (TextView)convertView.findViewById(R.id.tv_carditem_name1_time_text);
			convertView.setTag(holder);
		} else {
		 holder = (ViewHolder) convertView.getTag();
		}
		// The position is joined to the image URL as text, so position 3 with "a.png" logs
		// "3a.png". A null entry map throws here.
		GlobalApp.LogInfo("测试", position+Cardinfo.get(position).get("image"));
		// A non-empty image URL is loaded. With no URL the loader is handed an empty one: it shows
		// app_icon and drops a load still under way for the view, so a reused row shows neither
		// the previous row's picture nor its late arrival.
		if (Cardinfo.get(position).get("image")!=null&&!Cardinfo.get(position).get("image").equals("")) {
			ImageLoader.getInstance(context).loadImageByURL(Cardinfo.get(position).get("image"), holder.iv_carditem_name1, R.drawable.app_icon, R.drawable.app_icon, 100, 100);
		} else {
			ImageLoader.getInstance(context).loadImageByURL("", holder.iv_carditem_name1, R.drawable.app_icon, R.drawable.app_icon, 100, 100);
		}
		// A missing key gives null, which setText shows as empty text, so the label, number and
		// end time are simply blank.
		holder.tv_carditem_name1_max_text.setText(Cardinfo.get(position).get("cardLable"));
		holder.tv_carditem_name1_min_text.setText(Cardinfo.get(position).get("cardNumber"));
		holder.tv_carditem_name1_time_text.setText(Cardinfo.get(position).get("endTime"));
		return convertView;
	}
	/**
	 * Static, so it holds no reference to the adapter. Only the four views are cached per row.
	 */
	static class ViewHolder {
		ImageView iv_carditem_name1;
		TextView tv_carditem_name1_max_text,tv_carditem_name1_min_text,tv_carditem_name1_time_text;
	}
}
