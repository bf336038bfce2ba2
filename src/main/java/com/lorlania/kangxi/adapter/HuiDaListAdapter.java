/*
 * Lists answer records with their text and time, inflating a new row for every position. Each row
 * has two links that switch the answer text between three lines and the line count the TextView
 * reports, showing one link and hiding the other. The TextView fields are overwritten by every
 * getView call, so the listeners work on final locals that capture the current row's views.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HuiDaListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Each getView call reassigns these, so afterwards they point at the most recently built row.
	 */
	private TextView tv_thelatest_query, edt_thelatest_time, tv_unfold_text,
			edt_thelatest_content,tv_unfold_text_close;
	
	public HuiDaListAdapter(Context context,
			ArrayList<HashMap<String, String>> data) {
		super();
		this.context = context;
		this.data=data;
		GlobalApp.getInstance();
		// data.size() is called here, so data must be non-null when the adapter is built.
		GlobalApp.LogInfo("data.size",  data.size()+"");
	}

	@Override
	public int getCount() {
		return  data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each row starts with the layout's default line setting
		// and link visibility.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_kangxi_zhidao_zuixin_huida_list, null);
		tv_thelatest_query = (TextView) view
				.findViewById(R.id.tv_thelatest_query);
		edt_thelatest_time = (TextView) view
				.findViewById(R.id.edt_thelatest_time);
		tv_unfold_text = (TextView) view.findViewById(R.id.tv_unfold_text);
		edt_thelatest_content = (TextView) view
				.findViewById(R.id.edt_thelatest_content);
		tv_unfold_text_close=(TextView)view.findViewById(R.id.tv_unfold_text_close);
		HashMap<String, String> map =data.get(position);
		// Reads the answer and an_time keys. A missing key leaves that text empty.
		edt_thelatest_content.setText(map.get("answer"));
		edt_thelatest_time.setText(map.get("an_time"));
		// the listeners act on this row's views, not on the fields that later rows overwrite
		final TextView content = edt_thelatest_content;
		final TextView unfold = tv_unfold_text;
		final TextView unfoldClose = tv_unfold_text_close;
		tv_unfold_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixes the text at exactly three lines, then hides this link and shows the other
				// one.
				content.setLines(3);
				unfold.setVisibility(View.GONE);
				unfoldClose.setVisibility(View.VISIBLE);
			}
		});
		tv_unfold_text_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the line count to what getLineCount reports for the current layout, then
				// swaps the two links back.
				content.setLines(content.getLineCount());
				unfoldClose.setVisibility(View.GONE);
				unfold.setVisibility(View.VISIBLE);
			}
		});
		return view;
	}
	
	class ViewHodler{
		private TextView tv_thelatest_query, edt_thelatest_time, tv_unfold_text,
		edt_thelatest_content;
	}

}
