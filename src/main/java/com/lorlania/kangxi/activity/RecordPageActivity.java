/*
 * Shows a paged, pull-to-refresh list of health records of one kind, chosen by the "record_type"
 * extra ("1" to "4"), which also sets the title, the empty-list text and the type sent to the
 * server. initUI reads that extra and binds the adapter to arrayList. regUIEvent wires the list:
 * pull-down reloads page 1, pull-up fetches the next page, a tap opens the detail screen, a long
 * tap opens the delete screen, and the add button opens a blank detail screen. getArchList posts
 * uid, page and type and fills arrayList from the JSON reply; the shared fields isclear and page
 * decide whether that reply replaces the list or extends it. onResume and onActivityResult both
 * reset to page 1 and reload.
 */
package com.lorlania.kangxi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.RecordAdapter;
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
 * @ClassName: RecordPageActivity
 * @Description: 档案选择界面
 */

public class RecordPageActivity extends KangxiBaseActivity {

	private PullToRefreshListView dangan_pull_list;
	private ImageView mAdd;
	private Context mContext;
	private LinearLayout ll_null;
	PopupWindow mRecordListTypePopupWindow;
	TextView tv;
	/**
	 * get_Intent holds the raw "record_type" extra. recordType is set only for "1" to "4" and
	 * stays null for any other value, and that null is then put into the request params.
	 */
	private String get_Intent, recordType;
	/**
	 * One map per record, filled in getArchList. The adapter is given this same list object, so it
	 * is changed in place and then announced with notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
	/**
	 * 1-based page number sent to the server. Pull-up increments it, and every reload sets it back
	 * to 1.
	 */
	private int page = 1;
	private RecordAdapter recordAdapter;
	private TextView ll_text;
	/**
	 * Background image decoded once in initUI and kept here so onDestroy can recycle it.
	 */
	private Bitmap bitmap;
	/**
	 * When true, the next reply first clears arrayList (a reload); when false, the reply's rows
	 * are appended (the next page).
	 */
	private boolean isclear = true;

	@Override
	public void initUI() {
		mContext = getApplicationContext();
		get_Intent = getIntent().getStringExtra("record_type");
		setContentView(R.layout.activity_record_page);

		bitmap = ImageUtil.readBitMap(getApplicationContext(),
				R.drawable.list_record_bg);
		aq.id(R.id.iv_record_bg).image(bitmap);

		tv = (TextView) findViewById(R.id.tv_title);
		mAdd = (ImageView) findViewById(R.id.iv_add);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);
		mAdd.setVisibility(View.VISIBLE);
		dangan_pull_list = (PullToRefreshListView) findViewById(R.id.dangan_pull_list);
		// The adapter shows ll_null, holding ll_text, whenever it has no rows.
		dangan_pull_list.setEmptyView(ll_null);
		// BOTH turns on pull-down and pull-up, which map to the two handlers in regUIEvent.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		// The four branches differ only in title, empty text and recordType. For any other value
		// the layout's own texts stay and recordType stays null.
		if (get_Intent != null && get_Intent.equals("1")) {
			tv.setText("住院");
			ll_text.setText("陛下，您还没有医院信息，现在就去添加吧！");
			recordType = "1";
			LogInfo("==TAG==", "==档案１==");
		} else if (get_Intent != null && get_Intent.equals("2")) {
			tv.setText("门诊");
			ll_text.setText("陛下，您还没有门诊信息，现在就去添加吧！");
			recordType = "2";
			LogInfo("==TAG==", "==档案２==");
		} else if (get_Intent != null && get_Intent.equals("3")) {
			tv.setText("体检");
			ll_text.setText("陛下，您还没有体检信息，现在就去添加吧！");
			recordType = "3";
			LogInfo("==TAG==", "==档案３==");
		} else if (get_Intent != null && get_Intent.equals("4")) {
			tv.setText("疫苗");
			ll_text.setText("陛下，您还没有疫苗信息，现在就去添加吧！");
			recordType = "4";
			LogInfo("==TAG==", "==档案４==");
		}
		leftBack();
		getArchList();
		recordAdapter = new RecordAdapter(mContext, arrayList);
		dangan_pull_list.setAdapter(recordAdapter);
	}

	@Override
	public void regUIEvent() {

		dangan_pull_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down drops all rows and asks for page 1 again.
						isclear = true;
						page = 1;
						getArchList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is raised before the request. For example, with pages 1 and 2
						// loaded, a pull-up asks for page 3 and appends its rows.
						isclear = false;
						page++;
						getArchList();
					}
				});
		dangan_pull_list.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						// List positions run one ahead of arrayList, so a tap on position 1 reads
						// arrayList index 0. The record's "daId" and the current type go to the
						// detail screen.
						Intent intent = new Intent(mContext,
								RecordDetailActivity.class);
						intent.putExtra("daId",
								arrayList.get(position - 1).get("daId"));
						intent.putExtra("type_id", recordType);
						intent.putExtra("isClick", false);
						startActivity(intent);
					}
				});

		// 长按删除
		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {

						// Request code 1 with the record's daId. onActivityResult reloads when the
						// delete screen returns result 1 with a "del_context" extra.
						startActivityForResult(
								new Intent(mContext,
										DelectRecordItemActivity.class)
										.putExtra("del_iteminfo",
												arrayList.get(arg2 - 1).get(
														"daId")), 1);
						LogInfo("===TAG==:", "====setOnItemLongClickListener:===" + arrayList.get(arg2 - 1).get("daid"));
						// Returning true consumes the long press, so no item click fires after it.
						return true;
					}
				});

		mAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each branch opens the detail screen with an empty daId, for a new record, and a
				// request code equal to the type number. onActivityResult then matches that code
				// against the result code, so type 3 needs result 3.
				if (get_Intent != null && get_Intent.equals("1")) {// 住院
					startActivityForResult(
							new Intent(mContext, RecordDetailActivity.class)
									.putExtra("daId", "").putExtra("type_id",
											recordType), 1);
					LogInfo("==TAG==", "==添加１==");
				} else if (get_Intent != null && get_Intent.equals("2")) {// 门诊
					startActivityForResult(
							new Intent(mContext, RecordDetailActivity.class)
									.putExtra("daId", "").putExtra("type_id",
											recordType), 2);
					LogInfo("==TAG==", "==添加２==");
				} else if (get_Intent != null && get_Intent.equals("3")) {// 体检
					startActivityForResult(
							new Intent(mContext, RecordDetailActivity.class)
									.putExtra("daId", "").putExtra("type_id",
											recordType), 3);
					LogInfo("==TAG==", "==添加３==");
				} else if (get_Intent != null && get_Intent.equals("4")) {// 疫苗
					startActivityForResult(
							new Intent(mContext, RecordDetailActivity.class)
									.putExtra("daId", "").putExtra("type_id",
											recordType), 4);
					LogInfo("==TAG==", "==添加４==");
				}
			}
		});
	}

	/*
	 * 重写onActivityResult方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android calls this just before onResume, and onResume reloads page 1 again after this
		// method returns.
		super.onActivityResult(requestCode, resultCode, data);
		// A reload on add needs a non-null intent holding "add_context" and a requestCode equal to
		// resultCode, one of 1 to 4. Any other pair is ignored here.
		if (data != null) {
			String add_result = data.getStringExtra("add_context");
			if (add_result != null) {
				if (requestCode == 1 && resultCode == 1) {
					dangan_pull_list.onRefreshComplete();
					isclear = true;
					page = 1;
					getArchList();
					// This runs before the reply arrives, so it only reflects arrayList as it
					// stands now. The new rows are announced in the callback.
					recordAdapter.notifyDataSetChanged();
					GlobalApp.LogInfo("==TAG=档案==", "===添加成功==");
				} else if (requestCode == 2 && resultCode == 2) {
					dangan_pull_list.onRefreshComplete();
					isclear = true;
					page = 1;
					getArchList();
					recordAdapter.notifyDataSetChanged();
					GlobalApp.LogInfo("==TAG=档案==", "===添加成功==");
				} else if (requestCode == 3 && resultCode == 3) {
					dangan_pull_list.onRefreshComplete();
					isclear = true;
					page = 1;
					getArchList();
					recordAdapter.notifyDataSetChanged();
					GlobalApp.LogInfo("==TAG=档案==", "===添加成功==");
				} else if (requestCode == 4 && resultCode == 4) {
					dangan_pull_list.onRefreshComplete();
					isclear = true;
					page = 1;
					getArchList();
					recordAdapter.notifyDataSetChanged();
					GlobalApp.LogInfo("==TAG=档案==", "===添加成功==");
				}
			}
		}
		// Delete returns only through request 1. Here the rows are cleared at once, so the removed
		// record disappears before the reload reply arrives. If both extras are present, both this
		// block and the add block run.
		if (requestCode == 1 && resultCode == 1) {
			String del_result = data.getStringExtra("del_context");
			if (del_result != null) {
				arrayList.clear();
				dangan_pull_list.onRefreshComplete();
				isclear = true;
				page = 1;
				getArchList();
				recordAdapter.notifyDataSetChanged();
				showToatWithShort("删除成功！");
				GlobalApp.LogInfo("==TAG=档案==", "===删除成功==");
			}
		}

	}

	/**
	 * 获取档案记录
	 */
	private void getArchList() {
		// Each request shows the progress dialog, and the callback dismisses it whether or not the
		// request succeeded.
		showProgressDialog("正在加载...", true);
		final Map<String, String> params = new HashMap<String, String>();
		// The user id comes from the stored preferences.
		params.put("uid", GlobalApp.getInstance().getPreferences("uid"));
		params.put("page", String.valueOf(page));
		params.put("type", recordType);
		LogInfo("档案params", Common.urlStringgetRecordTypeId1() + params.toString());
		aq.ajax(Common.urlStringgetRecordTypeId1(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						LogInfo("档案json:", json + "");
						// This runs before the null check, so a failed request with isclear true
						// still empties the list, and the adapter is told at once.
						if (isclear) {
							arrayList.clear();
							recordAdapter.notifyDataSetChanged();
						}
						dangan_pull_list.onRefreshComplete();
						dimissProgressDialog();
						// 请求失败时没有返回数据
						if (json == null) {
							return;
						}
						// A status of "1" means success. optString returns "" when the key is
						// missing, so the comparison cannot hit null, and any other status toasts
						// the server's "msg".
						if (json.optString("status").equals("1")) {
							try {
								// getJSONArray throws when "data" is missing or is not an array,
								// which the catch below handles. Rows already added before a
								// failing item stay in the list.
								JSONArray result = json.getJSONArray("data");
								if (result != null) {
									if (result.length() > 0) {
										for (int i = 0; i < result.length(); i++) {
											JSONObject data = result.getJSONObject(i);
											Map<String, String> dataMap = new HashMap<String, String>();
											// optString stores "" for absent fields. "daid" is
											// stored under both "daId", read by the tap,
											// long-press and delete code, and "daid", read by the
											// long-press log.
											dataMap.put("uid",data.optString("uid"));
											dataMap.put("title",data.optString("title"));
											dataMap.put("doctortime",data.optString("doctortime"));
											dataMap.put("recordTypeId",data.optString("recordtypeid"));
											dataMap.put("updateTime",data.optString("updateTime"));
											dataMap.put("image",data.optString("image"));
											dataMap.put("images",data.optString("images"));
											dataMap.put("remarks",data.optString("remarks"));
											dataMap.put("remarks",data.optString("remarks"));
											dataMap.put("daId",data.optString("daid"));
											dataMap.put("daid",data.optString("daid"));
											dataMap.put("addTime", data.optString("addTime"));
											arrayList.add(dataMap);
										}
										// Refresh the adapter only when the list has rows.
										if (arrayList.size() > 0) {
											recordAdapter.notifyDataSetChanged();
										}

									} else {
										// An empty page changes the empty-view text. That text is
										// visible only while the list has no rows, as after a
										// reload that returns nothing.
										ll_text.setText("陛下，您网络好像超时了哦？！");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							showToatWithShort(""
									+ json.optString("msg"));
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogInfo("onResume", "-------------------------");
		// Runs every time the screen becomes visible again, including on return from the detail
		// and delete screens. It replaces the list with page 1.
		dangan_pull_list.onRefreshComplete();
		isclear = true;
		page = 1;
		getArchList();
		recordAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// recycle frees the pixel memory; the bitmap must not be drawn after this. The check
		// prevents a second recycle.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}
}
