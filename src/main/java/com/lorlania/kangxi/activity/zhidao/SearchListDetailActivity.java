/*
 * Shows one question and its paged answers, and lets the user post an answer. The question arrives
 * as the "data" extra, a row map from the list screens, and its introduce, title, add_time and id
 * fill the header and key every request. Answers come from question_detail into a MyListView,
 * while a pull-to-refresh scroll view drives paging: pull-down reloads page 1 and pull-up appends
 * the next page through the shared pageNo, isclear and data. submit posts the typed answer to
 * reply_question and closes the screen on success.
 */
package com.lorlania.kangxi.activity.zhidao;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.HuiDaListAdapter;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.library.view.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListDetailActivity extends KangxiBaseActivity {
	/**
	 * Answer list; paging is driven by the scroll view's pull events, not by this list.
	 */
	private MyListView mlv_search_list;
	private PullToRefreshScrollView dangan_pull_scroll;
	private HuiDaListAdapter adapter;
	/**
	 * Answer rows with the keys answer, qid and an_time, shared with the adapter.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * The question's row map from the caller; it must be present, since intiview and every request
	 * read it directly.
	 */
	private HashMap<String, String> Mydata;
	private int pageNo = 1;
	private boolean isclear = true;

	private EditText edt_input_query;

	@Override
	public void initUI() {
		// Here the base initUI runs before the content view is set, unlike in the list screens.
		super.initUI();
		setContentView(R.layout.searchlist_detail_activity);
		setTitleString("知道详情");
		leftBack();
		// Unchecked cast: the list screens put a HashMap<String, String> under "data", and HashMap
		// is Serializable.
		Mydata = (HashMap<String, String>) getIntent().getSerializableExtra(
				"data");
		intiview();
		getData();
	}

	private void intiview() {
		data = new ArrayList<HashMap<String, String>>();
		edt_input_query = getEditText(R.id.edt_input_query);
		// Header text comes straight from the passed map, so it shows the values the list row
		// held, not freshly fetched ones.
		aq.id(R.id.tv_query_content).text(Mydata.get("introduce"));
		aq.id(R.id.tv_query_text).text(Mydata.get("title"));
		aq.id(R.id.tv_netfriend_time).text(Mydata.get("add_time"));

		mlv_search_list = (MyListView) findViewById(R.id.mlv_search_list);

		dangan_pull_scroll = (PullToRefreshScrollView) findViewById(R.id.dangan_pull_scroll);
		dangan_pull_scroll.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new HuiDaListAdapter(SearchListDetailActivity.this, data);
		mlv_search_list.setAdapter(adapter);

	}

	@Override
	public void regUIEvent() {
		dangan_pull_scroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						isclear = true;
						pageNo = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						isclear = false;
						pageNo++;
						getData();
					}

				});
		super.regUIEvent();
	}

	// 提交
	public void submit(View v) {
		// An empty answer only shows a prompt; no request is sent.
		if (getEditTextString(edt_input_query).equals("")) {
			showToatWithShort("请输入您所要回答的内容！");
		} else {
			if (getEditTextString(edt_input_query) != null) {
				showProgressDialog("请稍后...", false);
				Map<String, String> params = new HashMap<String, String>();
				// qid is the question's id from the passed map, which ties the answer to this
				// question.
				params.put("qid", Mydata.get("id"));
				params.put("answer", getEditTextString(edt_input_query));
				params.put("uid", GlobalApp.getInstance().getPreferences("uid"));
				// page is sent too, carrying whatever page the answer list is on.
				params.put("page", pageNo + "");
				LogInfo("==TAG=", "==(搜索列表)===" + params.toString());
				aq.ajax("http://app.service.example:88/admin.php/Api/reply_question", params,
						JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								super.callback(url, json, status);
								dimissProgressDialog();
								LogInfo("==TAG==", "=搜索列表==" + json);
								if (json == null) {
									return;
								}
								if (json.optString("status").equals("1")) {
									showToatWithShort(""
											+ json.optString("msg"));
									// Closing after a successful post returns to the previous
									// screen; this screen's answer list is not reloaded.
									finish();
								} else {
									showToatWithShort(""
											+ json.optString("msg"));
								}
							}
						});
			}
		}
	}

	private void getData() {
		showProgressDialog("请稍后...", false);
		Map<String, String> params = new HashMap<String, String>();
		// Each page is requested for the same question id; pageNo picks which page of answers.
		params.put("qid", Mydata.get("id"));
		params.put("page", pageNo + "");
		LogInfo("==TAG=", "==(搜索列表)===" + params.toString());
		aq.ajax("http://app.service.example:88/admin.php/Api/question_detail", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						super.callback(url, json, status);
						dimissProgressDialog();
						// Stops the scroll view's refresh state even when the request failed.
						dangan_pull_scroll.onRefreshComplete();
						LogInfo("==TAG==", "=搜索列表==" + json);
						if (json == null) {
							return;
						}
						JSONArray result;
						if (json.optString("status").equals("1")) {
							if (isclear) {
								data.clear();
								adapter.notifyDataSetChanged();
							}
							// Unlike the list endpoints, this payload's data is an object whose
							// "answer" array holds the rows.
							JSONObject json2 = json.optJSONObject("data");
							result = json2.optJSONArray("answer");
							LogInfo("==TAG==", "=array==" + result);
							for (int i = 0; i < result.length(); i++) {
								JSONObject jsonObject = result.optJSONObject(i);

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("answer",
										jsonObject.optString("answer"));
								map.put("qid",
										jsonObject.optString("qid"));
								map.put("an_time",
										jsonObject.optString("an_time"));
								data.add(map);
							}
							LogInfo("data.size()", data.size()+"");
							// Notified only when rows exist; a reload that returns none was
							// already shown empty by the notify after clear.
							if (data.size() > 0) {
								adapter.notifyDataSetChanged();
							}

						} else {
							showToatWithShort("" + json.optString("msg"));
						}
					}
				});
	}

}
