/*
 * Runs a paged keyword search against the search endpoint and lists matching questions in a
 * pull-to-refresh list. The starting keyword arrives as the "key" extra and is copied into the
 * search box, but every request reads the box itself, so editing the text and calling Search runs
 * a new query from page 1. Pull-down reloads page 1, pull-up appends the next page, and a tapped
 * row opens SearchListDetailActivity with that row's map.
 */
package com.lorlania.kangxi.activity.zhidao;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MyTiWenAdapter;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchList extends KangxiBaseActivity {
	private EditText et_kangxi_zhidao_search_text;
	private PullToRefreshListView dangan_pull_list;
	private MyTiWenAdapter adapter;
	private ArrayList<HashMap<String, String>> data;
	private int pageNo = 1;
	private boolean isclear = true;
	/**
	 * Keyword passed in by the caller; used only to prefill the search box.
	 */
	private String key;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_kangxi_zhidao_search_list);
		leftBack();
		setTitleString(getResStr(R.string.search_list));
		// Read before intiview, which copies it into the box, and before getData, which sends the
		// box text.
		key = getIntent().getStringExtra("key");
		intiview();
		getData();
		super.initUI();
	}

	private void intiview() {
		et_kangxi_zhidao_search_text = getEditText(R.id.et_kangxi_zhidao_search_text);
		data = new ArrayList<HashMap<String, String>>();
		dangan_pull_list = (PullToRefreshListView) findViewById(R.id.dangan_pull_list);
		dangan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		// A null or empty key leaves the box untouched, so the first request searches whatever the
		// box already holds.
		if (key != null && !key.equals("")) {
			et_kangxi_zhidao_search_text.setText(key);
		}
		adapter = new MyTiWenAdapter(ActivitySearchList.this, data);
		dangan_pull_list.setAdapter(adapter);

	}

	@Override
	public void regUIEvent() {
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				isclear = true;
				pageNo = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Appending mode: rows from the next page are added below the current ones.
				isclear = false;
				pageNo++;
				getData();
			}

		});
        //item的点击事件
		dangan_pull_list.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						
						
						// position - 1 skips the list's header row, so the first visible result is
						// data.get(0).
						startActivity(new Intent(ActivitySearchList.this, SearchListDetailActivity.class).putExtra("data", data.get(position-1)));
					}
				});
		super.regUIEvent();
	}

	/**
	 * Resets paging and switches to replacement, so the new keyword's results start at page 1
	 * instead of being appended.
	 */
	public void Search(View v) {
		isclear = true;
		pageNo = 1;
		getData();
	}

	// 搜索
	private void getData() {
		showProgressDialog("请稍后...", false);
		Map<String, String> params = new HashMap<String, String>();
		// The search term is taken from the box at call time, so pull-up paging follows whatever
		// the box currently holds.
		params.put("search", getEditTextString(et_kangxi_zhidao_search_text));
		params.put("page", pageNo + "");
		LogInfo("==TAG=", "==(搜索列表)===" + params.toString());
		aq.ajax("http://app.service.example:88/admin.php/Api/search", params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						super.callback(url, json, status);
						dimissProgressDialog();
						// Ends the pull animation before the null check, so a failed request does
						// not leave the list stuck refreshing.
						dangan_pull_list.onRefreshComplete();
						LogInfo("==TAG==", "=搜索列表==" + json);
						if (json == null) {
							return;
						}
						JSONArray result;
						if (json.optString("status").equals("1")) {
							// On a reload the old rows are dropped and the adapter told at once,
							// so an empty result shows an empty list.
							if (isclear) {
								data.clear();
								adapter.notifyDataSetChanged();
							}
							result = json.optJSONArray("data");
							for (int i = 0; i < result.length(); i++) {
								JSONObject jsonObject = result.optJSONObject(i);

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("introduce",
										jsonObject.optString("introduce"));
								map.put("id",
										jsonObject.optString("id"));
								map.put("title",
										jsonObject.optString("title"));
								map.put("add_time",
										jsonObject.optString("add_time"));
								data.add(map);
							}
							// Rows were only appended here; the earlier notify already covered the
							// cleared case.
							if (data.size() > 0) {
								adapter.notifyDataSetChanged();
							}

						} else {
							// A failure status shows the server's msg as a short toast and keeps
							// the current rows.
							showToatWithShort("" + json.optString("msg"));
						}
					}
				});
	}

}
