/*
 * Lists the user's birthday entries in a pull-to-refresh list fetched from the server with the
 * login session id, and offers search, add, open and delete. Every assignment of isclear sets it
 * true, so each load callback clears dataList and refills it, replacing the list rather than
 * paging it. onResume and the results from the add and delete screens each trigger such a reload.
 * Search sends the box text and page, and replaces the rows the same way. Add and long-press start
 * child screens with request code 1, and onActivityResult tells their answers apart by the extra
 * they return.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.OctInnAdapter;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.ImageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生日列表
 */
public class OctInnActivity extends KangxiBaseActivity implements View.OnClickListener {
	/**
	 * Rows shared with mOctinnAdapter; each map holds the content, uid, birthday, nick,
	 * updateTime, addTime, srId and image strings.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private PullToRefreshListView dangan_pull_list;// 生日列表

	private ImageView mAdd, mSearchIcon;
	private OctInnAdapter mOctinnAdapter;
	private EditText mEdt_octinn_search;
	/**
	 * Sent only by the search request; the only other assignment sets it to 1 again, so it stays
	 * 1.
	 */
	private int page = 1;

	private LinearLayout ll_null;// 列表为空时显示
	private TextView ll_text;
	private boolean isclear = true;// 是否清除

	private Bitmap bitmap;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_octinnitem);
		setTitleString("生日管家");
		mAdd = (ImageView) findViewById(R.id.iv_add);

		mSearchIcon = (ImageView) findViewById(R.id.iv_octinn_search);
		mEdt_octinn_search = (EditText) findViewById(R.id.edt_octinn_search);
		
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);
		
		bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.list_octinn_bg);
		aq.id(R.id.iv_octin).image(bitmap);

		ll_text.setText("陛下，您还没有生日管家信息，现在就去添加吧！");

		
		mAdd.setOnClickListener(this);
		rightAdd();
		leftBack();

		dangan_pull_list = (PullToRefreshListView) findViewById(R.id.dangan_pull_list);
		dangan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);

		dangan_pull_list.setEmptyView(ll_null);
		
		// The adapter gets dataList itself, so the view updates when rows are cleared or added and
		// notifyDataSetChanged follows.
		mOctinnAdapter = new OctInnAdapter(context, dataList);
		dangan_pull_list.setAdapter(mOctinnAdapter);
	
		isclear = true;
		urlStringgetBirthdayList();

	}

	@Override
	public void regUIEvent() {
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()

		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isclear = true;// 下拉刷新
				page = 1;// 数据由第一页开始
				urlStringgetBirthdayList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isclear = true;// 上拉时同样重新加载整个列表
				urlStringgetBirthdayList();

			}
		});

		dangan_pull_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(OctInnActivity.this, OctInnDetailActivity.class);
				// arg2 - 1 turns the list position into a dataList index, the first row being
				// position 1. The detail screen gets the entry's srId and isClick false, and
				// onResume reloads the list when it returns.
				intent.putExtra("srId", dataList.get(arg2 - 1).get("srId"));
				intent.putExtra("isClick", false);
				LogInfo("TAG", "=list==srId");
				startActivity(intent);

			}
		});

		mSearchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				urlStringgetsosoBirthday();
			}

			// Searches with the text in mEdt_octinn_search and the current page.
			private void urlStringgetsosoBirthday() {// 搜索生日列表
				showProgressDialog("正在加载...", true);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
				params.put("pageNo", String.valueOf(page));
				params.put("soso", getEditTextString(mEdt_octinn_search));
				LogInfo("搜索生日params", String.valueOf(page));
				LogInfo("搜索生日params", params.toString());
				aq.ajax(Common.urlStringgetsosoBirthday(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// Clearing happens before the code check, so a failed or non-"1" search
						// response leaves the list empty and the redraw shows the empty view, as
						// does an empty result.
						if (isclear) {
							dataList.clear();// 删除
							mOctinnAdapter.notifyDataSetChanged();
						}
						dangan_pull_list.onRefreshComplete();
						dimissProgressDialog();
						LogInfo("搜索生日json:", json + "");

						// A null json (failed request) or a code other than "1" only redraws the
						// list, which has already been cleared.
						if (json == null || !json.optString("code").equals("1")) {
							mOctinnAdapter.notifyDataSetChanged();
						} else {
							try {
								JSONArray result = json.getJSONArray("data");
								if (result != null) {
									if (result.length() > 0) {
										for (int i = 0; i < result.length(); i++) {
											JSONObject data = result.getJSONObject(i);
											HashMap<String, String> dataMap = new HashMap<String, String>();
											dataMap.put("content", data.optString("content"));
											dataMap.put("uid", data.optString("uid"));
											dataMap.put("birthday", data.optString("birthday"));
											dataMap.put("nick", data.optString("nick"));
											dataMap.put("updateTime", data.optString("updateTime"));
											dataMap.put("addTime", data.optString("addTime"));
											dataMap.put("srId", data.optString("srId"));
											// The image path is cut to begin at "kangxilaile" and
											// placed after a fixed host prefix. For example,
											// "/a/b/kangxilaile/p.jpg" becomes the prefix plus
											// "kangxilaile/p.jpg". A value without that text (no
											// photo) is kept as it is.
											dataMap.put("image", data.optString("image").indexOf("kangxilaile") < 0 ? data.optString("image")
													: "http://server.example/" + data.optString("image").substring(
															data.optString("image").indexOf("kangxilaile")));

											dataList.add(dataMap);
										}
										mOctinnAdapter.notifyDataSetChanged();// 刷新
									} else {
										// An empty search result also changes the empty-view text.
										// No other load sets it back, so the text stays for the
										// life of this screen.
										ll_text.setText("陛下，您网络好像超时了哦？！");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});

		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Opens the delete screen with the entry's srId and request code 1; its
				// del_context result is handled in onActivityResult.
				startActivityForResult(
						new Intent(OctInnActivity.this, DelectOctInnItemActivity.class).putExtra("del_iteminfo",
								dataList.get(arg2 - 1).get("srId")), 1);
				return true;
			}
		});
	}

	/**
	 * Loads the whole birthday list with only the session id, so page is not sent here.
	 */
	private void urlStringgetBirthdayList() {// 生日列表

		showProgressDialog("正在加载...", true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		LogInfo("生日列表params", params.toString());
		aq.ajax(Common.urlStringgetBirthdayList(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Clearing before the code check means a failed load also empties the list.
				if (isclear) {
					dataList.clear();// 删除
				}
				dangan_pull_list.onRefreshComplete();
				dimissProgressDialog();
				LogInfo("生日列表json:", json + "");

				if (json == null || !json.optString("code").equals("1")) {
					mOctinnAdapter.notifyDataSetChanged();
				} else {
					try {
						JSONArray result = json.getJSONArray("data");
						if (result != null && result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {
								JSONObject data = result.getJSONObject(i);
								HashMap<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("content", data.optString("content"));
								dataMap.put("uid", data.optString("uid"));
								dataMap.put("birthday", data.optString("birthday"));
								dataMap.put("nick", data.optString("nick"));
								dataMap.put("updateTime", data.optString("updateTime"));
								dataMap.put("addTime", data.optString("addTime"));
								dataMap.put("srId", data.optString("srId"));
								GlobalApp.LogInfo("save", data.optString("image"));
								// Keeps only the first comma-separated image path; for example,
								// "a.jpg,b.jpg" becomes "a.jpg", and a value without a comma is
								// kept whole.
								dataMap.put("image", data.optString("image").split(",")[0]);
								dataList.add(dataMap);
							}
						}
						mOctinnAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_add:
			// Opens the detail screen with an empty srId and request code 1, so an add_context
			// result from it triggers a reload.
			startActivityForResult(new Intent(this, OctInnDetailActivity.class).putExtra("srId", ""), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {// 数据不为空
			// Both checks use request and result code 1, because the add and delete screens share
			// them; the extra that is present, add_context or del_context, decides which branch
			// runs, and only the delete branch shows a toast.
			if (requestCode == 1 && resultCode == 1) {
				String add_result = data.getStringExtra("add_context");
				if (add_result != null) {
					isclear = true;
					dangan_pull_list.onRefreshComplete();
					urlStringgetBirthdayList();
					mOctinnAdapter.notifyDataSetChanged();
				}
			}
			if (requestCode == 1 && resultCode == 1) {
				String del_result = data.getStringExtra("del_context");
				if (del_result != null) {
					isclear = true;
					dangan_pull_list.onRefreshComplete();
					urlStringgetBirthdayList();
					mOctinnAdapter.notifyDataSetChanged();
					showToatWithShort("删除成功！");
					LogInfo("==TAG=OctInn=", "==生日管家删除成功==");
				}
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen, including after the detail screen opened by a tap, clears and
		// reloads the whole list.
		dangan_pull_list.onRefreshComplete();
		isclear = true;
		urlStringgetBirthdayList();
		mOctinnAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Frees the header bitmap decoded in initUI, then empties and drops the rows before the
		// base class finishes.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();// 回收图片所占的内存
		}
		dataList.clear();
		dataList = null;
		
		System.gc();// 提醒系统及时回收
		super.onDestroy();
	}

}
