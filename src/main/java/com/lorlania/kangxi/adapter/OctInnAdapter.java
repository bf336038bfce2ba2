/*
 * Binds birthday entries, maps with nick, birthday and image, to rows of item_octinn, recycling
 * rows through a ViewHolder tag. Each row's picture comes from the image URL through ImageUtil. If
 * the URL is missing or empty, the bundled app icon is set through AQuery instead. The two text
 * views take the nick and birthday.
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
import java.util.HashMap;

/**
 * 生日列表的适配器: each row shows "nick", "birthday" and "image".
 */
public class OctInnAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> Octinninfo;
	private AQuery aq;
	private LayoutInflater mlayoutInflater;

	public OctInnAdapter(Context context, ArrayList<HashMap<String, String>> Octinninfo) {
		this.context = context;
		this.Octinninfo = Octinninfo;
		// Used only to set the fallback icon.
		aq = new AQuery(context);
		mlayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return Octinninfo != null ? Octinninfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return Octinninfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.item_octinn, null);
			holder = new ViewHolder();
			holder.tv_octinn_nick = (TextView) convertView.findViewById(R.id.tv_octinn_nick);
			holder.tv_octinn_birthday = (TextView) convertView.findViewById(R.id.tv_octinn_birthday);
			holder.iv_octinn_item = (ImageView) convertView.findViewById(R.id.iv_octinn_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The else branch matters for recycling: without it, a reused row would keep showing the
		// previous entry's picture. An image of "" fails the check and gets app_icon.
		if (Octinninfo.get(position).get("image") != null && !Octinninfo.get(position).get("image").equals("")) {
			// Requests a 100×100 image.
			ImageUtil.loadImageByURL(Octinninfo.get(position).get("image"), holder.iv_octinn_item, 100, 100, context);
		} else {
			aq.id(holder.iv_octinn_item).image(R.drawable.app_icon);
		}
		holder.tv_octinn_nick.setText(Octinninfo.get(position).get("nick"));
		holder.tv_octinn_birthday.setText(Octinninfo.get(position).get("birthday"));
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_octinn_item;
		TextView tv_octinn_nick, tv_octinn_birthday;
	}
}
