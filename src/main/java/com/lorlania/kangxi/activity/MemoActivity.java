/*
 * Lists the user's memos in a pull-to-refresh list, one server page at a time. Each load posts the
 * session id and pageNo and fills arrayList in the callback; isclear decides whether the answer
 * replaces the rows or is appended after them. The list is reloaded from page 1 on pull-down, on
 * every resume and after a successful add or delete. Taps open MemoDetailActivity in read mode,
 * the add icon opens it empty for a new memo (request 1), and a long press opens
 * DelectMemoItemActivity (request 2).
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MemoAdapter;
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

public class MemoActivity extends KangxiBaseActivity {

	private MemoAdapter mMemoAdapter;

	private ImageView mAdd;
	/**
	 * Rows shared by reference with mMemoAdapter and read by the click handlers. Each map holds
	 * one memo's fields as strings, so the list must be changed only together with
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	private PullToRefreshListView dangan_pull_list;
	/**
	 * Page sent with the next request; 1 is the first page, and each pull-up adds one before
	 * loading.
	 */
	private int pageNo = 1;
	/**
	 * When true the next answer clears arrayList before adding rows; when false rows are appended,
	 * as for a pull-up.
	 */
	private boolean isclear = true;
	private LinearLayout ll_null;
	/**
	 * Background decoded once here and recycled in onDestroy.
	 */
	private Bitmap bitmap;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_memoitem);
		setTitleString("备忘录");
		mAdd = (ImageView) findViewById(R.id.iv_add);
		leftBack();
		rightAdd();
		bitmap = ImageUtil.readBitMap(getApplicationContext(),
				R.drawable.list_memo_bg);
		aq.id(R.id.iv_memo).image(bitmap);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		((TextView) findViewById(R.id.null_text))
				.setText("阁下，您还没有备忘录信息，现在就去添加吧！");
		dangan_pull_list = (PullToRefreshListView) findViewById(R.id.dangan_pull_list);
		// BOTH lets the list fire pull-down (reload) and pull-up (next page) from the same
		// listener.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		// ll_null with its hint text is shown instead of the list while the adapter has no rows.
		dangan_pull_list.setEmptyView(ll_null);
		mMemoAdapter = new MemoAdapter(context, arrayList);
		dangan_pull_list.setAdapter(mMemoAdapter);
		isclear = true;
		geturlStringgetMemoList();

	}

	/**
	 * 注册下拉刷新及点击事件
	 */
	@Override
	public void regUIEvent() {
		dangan_pull_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down starts over, so the answer replaces every row with page 1.
						isclear = true;
						pageNo = 1;
						geturlStringgetMemoList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps the rows and asks for the next page: after pages 1 and 2
						// are shown, pageNo becomes 3 and its memos are added below.
						isclear = false;
						pageNo++;
						geturlStringgetMemoList();
					}
				});
		dangan_pull_list.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						Intent intent = new Intent(MemoActivity.this,
								MemoDetailActivity.class);
						// The pull-to-refresh list counts its header row at position 0, so the
						// first memo at position 1 is arrayList index 0.
						intent.putExtra("bwId",
								arrayList.get(position - 1).get("bwId"));
						intent.putExtra("isClick", false);
						LogInfo("==TAG=Memo=", "==备忘详情=="
								+ arrayList.get(position - 1).get("bwId"));
						startActivity(intent);
					}
				});
		mAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty bwId makes the detail screen load nothing and open in edit mode as a
				// new memo; request code 1 is matched in onActivityResult.
				startActivityForResult(new Intent(MemoActivity.this,
						MemoDetailActivity.class).putExtra("bwId", ""), 1);

			}
		});
		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Long press opens the delete screen with the memo's bwId; request code 2
						// is matched in onActivityResult.
						startActivityForResult(
								new Intent(MemoActivity.this,
										DelectMemoItemActivity.class).putExtra(
										"del_iteminfo",
										arrayList.get(position - 1).get("bwId")), 2);
						return true;
					}
				});
	}

	/**
	 * Loads page pageNo and merges it into arrayList according to isclear; the callback runs after
	 * the request finishes and does all list changes.
	 */
	private void geturlStringgetMemoList() {
		showProgressDialog("正在加载...", true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences(
				"login_session"));
		params.put("pageNo", String.valueOf(pageNo));
		LogInfo("备忘列表String.valueOf(pageNo)", String.valueOf(pageNo));
		// 日志中不输出会话标识
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("sessionid");
		LogInfo("备忘列表params", logParams.toString());
		aq.ajax(Common.urlStringgetMemoList(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// Clearing waits for the answer, so old rows stay visible while loading;
						// it also happens when the answer is null or not code "1", which leaves
						// the list empty on a failed reload.
						if (isclear) {
							arrayList.clear();
						}
						// Ends the pull indicator whatever the outcome, so the list can be pulled
						// again.
						dangan_pull_list.onRefreshComplete();
						dimissProgressDialog();
						LogInfo("备忘列表json:", "" + json);
						// Only code "1" is parsed; any other answer just refreshes the adapter
						// with what remains.
						if (json != null && json.optString("code").equals("1")) {
							try {
								JSONArray result = json.getJSONArray("data");
								if (result != null && result.length() > 0) {
									for (int i = 0; i < result.length(); i++) {
										JSONObject data = result
												.getJSONObject(i);
										HashMap<String, String> dataMap = new HashMap<String, String>();
										dataMap.put("content",
												data.optString("content"));
										dataMap.put("uid",
												data.optString("uid"));
										dataMap.put("bwId",
												data.optString("bwId"));
										dataMap.put("rid",
												data.optString("bwId"));
										dataMap.put("title",
												data.optString("title"));
										dataMap.put("updateTime",
												data.optString("updateTime"));
										dataMap.put("remindTime",
												data.optString("remindTime"));
										dataMap.put("addTime",
												data.optString("addTime"));
										arrayList.add(dataMap);
									}
								}
								// Notified once after all rows of the page are added; an empty
								// data array adds nothing.
								mMemoAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							mMemoAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RECORDDETAIL_CODE is what MemoDetailActivity sets after a successful save, with a
		// non-null add_context extra.
		if (requestCode == 1 && resultCode == MemoDetailActivity.RECORDDETAIL_CODE) {
			String add_result = data.getStringExtra("add_context");
			if (add_result != null) {
				isclear = true;
				pageNo = 1;
				dangan_pull_list.onRefreshComplete();
				geturlStringgetMemoList();
				mMemoAdapter.notifyDataSetChanged();
				LogInfo("=TAG=Memo=", "====添加备忘成功===");

			}
		}
		// Same reload after the delete screen reports success through a non-null del_context
		// extra.
		if (requestCode == 2 && resultCode == DelectMemoItemActivity.MEMODEL_CODE) {
			String del_result = data.getStringExtra("del_context");
			if (del_result != null) {
				isclear = true;
				pageNo = 1;
				dangan_pull_list.onRefreshComplete();
				geturlStringgetMemoList();
				mMemoAdapter.notifyDataSetChanged();
				LogInfo("=TAG=Memo=", "====删除备忘成功===");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogInfo("onResume", "-------------------------");
		dangan_pull_list.onRefreshComplete();
		// Every return to the foreground reloads page 1 and replaces the rows, so edits made
		// elsewhere show up.
		isclear = true;
		pageNo = 1;
		geturlStringgetMemoList();
		mMemoAdapter.notifyDataSetChanged();

	};

	@Override
	protected void onDestroy() {
		// The guard keeps a second recycle from being attempted on an already recycled bitmap.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc(); // 提醒系统及时回收
		}
		super.onDestroy();
	}

}
