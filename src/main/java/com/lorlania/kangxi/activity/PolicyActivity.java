/*
 * Shows one category of the user's insurance policies in a pull-to-refresh list and lets the user
 * open, add or delete entries. initUI maps the "policyNavigate" extra to a policy type, titles and
 * an empty-state message, then loads page 1. getInsurance posts the session, user id, page number
 * and type to the insurance-list endpoint and fills the shared arrayList that PolicyAdapter
 * renders. Pull gestures change page and isclear before reloading. Detail, add and delete screens
 * are started for a result, and onActivityResult reloads from page 1 when they return an
 * "add_context" or "del_context" extra.
 */
package com.lorlania.kangxi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.PolicyAdapter;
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

public class PolicyActivity extends KangxiBaseActivity {
	/**
	 * One-based page number sent as "pageNo". It is reset to 1 on pull-down and after a returned
	 * result, and raised by one on pull-up.
	 */
	private int page = 1;
	/**
	 * Static, so one value is shared by every instance. It is set to 1–5 from policyType just
	 * before each launch and used as the request code that onActivityResult matches.
	 */
	public static int POLICYDETAIL_CODE = 0;
	private ImageView add;
	public Context context;
	private ArrayList<Map<String, String>> arrayList;
	private PolicyAdapter adapter;
	private PullToRefreshListView policy_pull_list;//listView列表
	private LinearLayout ll_null;//无数据显示的布局
	/**
	 * Tells the next response callback whether to drop the rows it already has (a refresh) or
	 * append to them (the next page).
	 */
	private boolean isclear = true;	//是否清空
	private TextView ll_text, tv;
	private Bitmap bitmap;
	
	private String typeID;
	/**
	 * Server record type: "6" to "10" for typeID "1" to "5". It stays null if typeID matches none
	 * of these.
	 */
	private String policyType;
	
	@Override
	public void initUI() {
		context = getApplicationContext();
		typeID = getIntent().getStringExtra("policyNavigate");
		setContentView(R.layout.activity_policyitem);
		leftBack();
		rightAdd();
		// Decoded once here and recycled in onDestroy.
		bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.list_policy_bg);
		aq.id(R.id.iv_policy_item).image(bitmap);
		add = (ImageView) findViewById(R.id.iv_add);
		tv = (TextView) findViewById(R.id.tv_title);
		policy_pull_list = (PullToRefreshListView) findViewById(R.id.policy_pull_list);
		// BOTH enables pull-down refresh and pull-up paging, which regUIEvent handles.
		policy_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);
		// The list shows ll_null whenever the adapter has no rows, so its text must be set per
		// category below.
		policy_pull_list.setEmptyView(ll_null);
		// Example: typeID "3" gives title 人寿意外 and policyType "8", which later gives request code
		// 3.
		if (typeID != null && typeID.equals("1")) {
			ll_text.setText("陛下，您还没有理财储蓄信息，现在就去添加吧！");
			tv.setText("理财储蓄");
			s_text = "理财储蓄";
			policyType = "6";
		} else if (typeID != null && typeID.equals("2")) {
			ll_text.setText("陛下，您还没有严重疾病信息，现在就去添加吧！");
			tv.setText("严重疾病");
			s_text = "严重疾病";
			policyType = "7";
		} else if (typeID != null && typeID.equals("3")) {
			ll_text.setText("陛下，您还没有人寿意外信息，现在就去添加吧！");
			tv.setText("人寿意外");
			s_text = "人寿意外";
			policyType = "8";
		} else if (typeID != null && typeID.equals("4")) {
			ll_text.setText("陛下，您还没有住院医疗信息，现在就去添加吧！");
			s_text = "住院医疗";
			tv.setText("住院医疗");
			policyType = "9";
		} else if (typeID != null && typeID.equals("5")) {
			ll_text.setText("陛下，您还没有旅游保险信息，现在就去添加吧！");
			s_text = "旅游保险";
			tv.setText("旅游保险");
			policyType = "10";
		} 
		// The adapter is handed this same list, so later changes to arrayList only appear after
		// notifyDataSetChanged.
		arrayList = new ArrayList<Map<String, String>>();
		adapter = new PolicyAdapter(context, arrayList);
		policy_pull_list.setAdapter(adapter);
		isclear = true;
		getInsurance();
	}

	@Override
	public void regUIEvent() {
		policy_pull_list.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						LogInfo("==TAG==", "==跳至查看详情==" + arg2);
						// Request code is policyType minus 5. For example, "9" gives 4.
						if (policyType.equals(String.valueOf(6))) {
							POLICYDETAIL_CODE = 1;
						} else if (policyType.equals(String.valueOf(7))) {
							POLICYDETAIL_CODE = 2;
						} else if (policyType.equals(String.valueOf(8))) {
							POLICYDETAIL_CODE = 3;
						} else if (policyType.equals(String.valueOf(9))) {
							POLICYDETAIL_CODE = 4;
						} else if (policyType.equals(String.valueOf(10))) {
							POLICYDETAIL_CODE = 5;
						}
						// Positions are offset by one from arrayList indices, hence arg2 - 1 to
						// find the clicked row's "bxid". isClick false opens the detail in view
						// mode.
						startActivityForResult(new Intent(PolicyActivity.this,
								PolicyDetailActivity.class)
								.putExtra("bxid", arrayList.get(arg2 - 1).get("bxid"))
								.putExtra("type_id", policyType)
								.putExtra("isClick", false), POLICYDETAIL_CODE);
						LogInfo("==TAG==", "==跳至查看详情=policyType:" + policyType);
					}
				});
		policy_pull_list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (policyType.equals(String.valueOf(6))) {
					POLICYDETAIL_CODE = 1;
				} else if (policyType.equals(String.valueOf(7))) {
					POLICYDETAIL_CODE = 2;
				} else if (policyType.equals(String.valueOf(8))) {
					POLICYDETAIL_CODE = 3;
				} else if (policyType.equals(String.valueOf(9))) {
					POLICYDETAIL_CODE = 4;
				} else if (policyType.equals(String.valueOf(10))) {
					POLICYDETAIL_CODE = 5;
				}
				// Sends the row's "bxid" as "del_policy" to the delete screen, using the same
				// request code scheme as the detail screen.
				startActivityForResult(new Intent(PolicyActivity.this,
						DeletedPolicyActivity.class)
				.putExtra("del_policy", arrayList.get(arg2 - 1).get("bxid"))
				.putExtra("type_id", policyType)
				, POLICYDETAIL_CODE);
				// Returning true consumes the long press, so the short-click handler does not also
				// fire.
				return true;
			}
		});
		policy_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉刷新
				isclear = true;
				// Restarting at page 1 with isclear set replaces the whole list with fresh data.
				page = 1;
				getInsurance();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加载
				isclear = false;
				// Requests the following page, and isclear false makes the callback append its
				// rows.
				page = page+1;
				getInsurance();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (policyType.equals(String.valueOf(6))) {
					POLICYDETAIL_CODE = 1;
				} else if (policyType.equals(String.valueOf(7))) {
					POLICYDETAIL_CODE = 2;
				} else if (policyType.equals(String.valueOf(8))) {
					POLICYDETAIL_CODE = 3;
				} else if (policyType.equals(String.valueOf(9))) {
					POLICYDETAIL_CODE = 4;
				} else if (policyType.equals(String.valueOf(10))) {
					POLICYDETAIL_CODE = 5;
				}
				// An empty "bxid" with is_save and isClick true opens the detail screen as an
				// editable new entry.
				startActivityForResult(new Intent(context,
						PolicyDetailActivity.class)
				.putExtra("bxid", "")
				.putExtra("type_id", policyType)
				.putExtra("is_save", true)
				.putExtra("isClick", true), POLICYDETAIL_CODE);//添加保险
				LogInfo("==TAG==", "==添加==");
			}
		});
	}
	
	private void getInsurance() {
		// The dialog is dismissed at the start of the callback, whatever the response is.
		showProgressDialog("正在加载...", true);
		Map<String, String> params = new HashMap<String, String>();
		// Session and uid come from stored preferences.
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("pageNo", page+"");
		params.put("uid", GlobalApp.getInstance().getPreferences("uid"));
		params.put("record_type", policyType);
		LogInfo("=TAG==", "params:" + params.toString());
		// Asynchronous. The callback runs later, so rows are cleared there and old rows stay
		// visible until the response arrives.
		aq.ajax(Common.urlStringgetInsuranceList(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dimissProgressDialog();
				//清空列表
				if (isclear) {
					// Clearing and notifying here lets the empty view show if the response then
					// brings no rows.
					arrayList.clear();
					adapter.notifyDataSetChanged();
				}
				// Ends the pull animation on success and failure alike.
				policy_pull_list.onRefreshComplete();
				LogInfo("==TAG==", "查看保险单列表接口json:" + json);
				// Only status "1" is treated as success. A null json, from a failed request, takes
				// the else branch.
				if (json != null && json.optString("status").equals("1")) {//查询保险信息列表接口
					try {
						if (json.has("data")) {
							JSONArray result = json.optJSONArray("data");
							if (result != null&& result.length()>0) {
								for (int i = 0; i < result.length(); i++) {
									JSONObject data = result.getJSONObject(i);	//获取item 
									Map<String,String> dataMap = new HashMap<String,String>();
									dataMap.put("uid", data.optString("uid"));  
									dataMap.put("addtime", data.optString("addtime"));
									dataMap.put("bxid", data.optString("bxid"));
									dataMap.put("number", data.optString("number"));
									dataMap.put("name", data.optString("name"));
									// The server field "image" is stored under the key "img".
									dataMap.put("img", data.optString("image"));
									arrayList.add(dataMap);
								}
							}
							if (arrayList.size()>0) {
								GlobalApp.LogInfo("Noticeinfo",arrayList.size()+ "");
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On failure the adapter is still notified, so a list cleared above shows the
					// empty view.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	 /**
	  * add_result and del_result are fields, so each keeps its value between calls to
	  * onActivityResult.
	  */
	 String s_text,add_result,del_result;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen reports a save through "add_context". A reload only happens when
		// requestCode equals resultCode, within 1–5.
		if (data!=null) {
			add_result = data.getStringExtra("add_context");
		if (requestCode == 1&&resultCode == 1) {
			if (add_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}else if (requestCode == 2&&resultCode == 2) {
			if (add_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}else if (requestCode == 3&&resultCode == 3) {
			if (add_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}else if (requestCode == 4&&resultCode == 4) {
			if (add_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}else if (requestCode == 5&&resultCode == 5) {
			if (add_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}
		}
		if (data!=null) {
			// The delete screen reports through "del_context". The same code-matching rule then
			// triggers a full reload.
			del_result = data.getStringExtra("del_context");
		}
			if (requestCode == 1&&resultCode == 1) {
			if (del_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}else if (requestCode == 2&&resultCode == 2) {
			if (del_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}else if (requestCode == 3&&resultCode == 3) {
			if (del_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}else if (requestCode == 4&&resultCode == 4) {
			if (del_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}else if (requestCode == 5&&resultCode == 5) {
			if (del_result != null) {
				//重新刷新页面
				arrayList.clear();
				page = 1;
				policy_pull_list.onRefreshComplete();
				adapter.notifyDataSetChanged();
				getInsurance();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Recycling frees the bitmap's pixel memory. The isRecycled check keeps this from running
		// on a bitmap already recycled.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}
}
