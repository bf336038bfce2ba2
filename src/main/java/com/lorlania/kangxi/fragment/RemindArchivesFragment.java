/*
 * Shows the user's archive-type (ShareData.DANGAN) reminders in a pull-to-refresh list whose rows
 * come from ShareData's local store, with a long-press menu for deleting one reminder or calling
 * DeleteAllAlarm. initUI finds the views and calls getData, which binds the list through
 * ChangeAdapter; ChangeAdapter is called again after every edit to rebuild a fresh adapter from
 * the store. The adapter's button callback changes an alarm's status and then asks ShareData to
 * reschedule. A paged server request, driven by pageNo and isclear, parses the response into
 * arrayList2. A long press stores the chosen row in map, which the delete handler reads later.
 */
package com.lorlania.kangxi.fragment;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.ArchivesRemindAdapter;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.interfaces.OnButtonCallBack;
import com.lorlania.kangxi.utils.Common;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class RemindArchivesFragment extends KangXiBaseFragment {

	private PullToRefreshListView dangan_pull_list;
	private LinearLayout ll_null;
	private TextView ll_text;
	private ArchivesRemindAdapter mArchives;
	private Context mContext;
	private RelativeLayout rlt_alarm_menu_select;
	private TextView tv_cancel;
	private ImageView iv_del_alarm;
	private TextView tv_all;
	private HashMap<String, String> map;
	private ImageView iv_all;
	/**
	 * Server page sent with the next request; pull-down resets it to 1 and pull-up adds one.
	 */
	private int pageNo = 1;
	/**
	 * While true, the network callback empties arrayList2 before appending. Both refresh handlers
	 * set it to false, so later responses add to the rows already there.
	 */
	private boolean isclear = true;
	/**
	 * Rows parsed from the server response, kept apart from the list the adapter shows.
	 */
	private ArrayList<HashMap<String, String>> arrayList2;
	HashMap<String, String> mapData;

	public RemindArchivesFragment(int contentViewId) {
		super(contentViewId);
	}
	/**
	 * Rows bound to the adapter, replaced by each ChangeAdapter call; long-press positions index
	 * into this list.
	 */
	private ArrayList<HashMap<String, String>> arrayList;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		mContext = getActivity();
		arrayList = new ArrayList<HashMap<String, String>>();
		arrayList2 = new ArrayList<HashMap<String, String>>();
		dangan_pull_list = (PullToRefreshListView) this.getView().findViewById(
				R.id.dangan_pull_list);
		// With pull gestures disabled, the refresh listeners registered in regUIEvent do not fire
		// while this mode holds.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);
		ll_text.setText("陛下，您还没有档案提醒信息，现在就去添加吧！");
		dangan_pull_list.setEmptyView(ll_null);
		
		rlt_alarm_menu_select = (RelativeLayout) findViewById(R.id.rlt_alarm_menu_select);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		iv_del_alarm = (ImageView) findViewById(R.id.iv_del_alarm);
		iv_del_alarm.setOnClickListener(this);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		iv_all = (ImageView) findViewById(R.id.iv_all);
		iv_all.setOnClickListener(this);
		// onClick has no case for iv_all; only its image is swapped by the cancel and select-all
		// handlers.
		iv_all.setClickable(false);
		getData();
	}

	/**
	 * ArrayList.equals only matches another List, so the comparison with "" is false and the
	 * local-store branch runs whenever arrayList is non-null, as it is after initUI.
	 */
	public void getData() {
		if (arrayList != null && !arrayList.equals("")) {
			ChangeAdapter();
			LogInfo("==TAG=", "==getDataBase=");
		} else {
			urlStringgetarchRemindList();
			LogInfo("==TAG=", "==getNetWork=");
		}
	}

	/***
	 *档案提醒
	 */
	private void urlStringgetarchRemindList() {
		showProgressDialog("请稍后...", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		// The first request sends "1".
		params.put("pageNo", String.valueOf(pageNo));
		LogInfo("==TAG==remindList=", "==档案提醒列表===pageNo=" + pageNo);
		aq.ajax(Common.urlStringgetarchRemindList(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					super.callback(url, json, status);
					if (isclear) {
						arrayList2.clear();
					}
					dangan_pull_list.onRefreshComplete();
					dimissProgressDialog();
					LogInfo("==TAG=remind=", "==json=1=:" + json);
					if (json != null ) {
						LogInfo("==TAG=remind=", "==json=2=:" + json);
						try {
							// A code of "1" means success; any other code shows the server's msg
							// as a toast, and getString throws into the catch if msg is absent.
							if (json.optString("code").equals("1")) {
								// getJSONArray throws if "data" is missing or is not an array; the
								// catch then leaves arrayList2 as it stands.
								JSONArray result = json.getJSONArray("data");
								if (result != null && result.length() > 0) {
									for (int i = 0; i < result.length(); i++) {										
										JSONObject result_1 = result.getJSONObject(i);
										mapData = new HashMap<String, String>();
										mapData.put("uid", result_1.optString("uid"));
										mapData.put("title", result_1.optString("title"));
										mapData.put("remindTime", result_1.optString("remindTime"));
										mapData.put("status", result_1.optString("status"));
										// The server's daId key is stored under the lowercase key
										// daid.
										mapData.put("daid", result_1.optString("daId"));
										arrayList2.add(mapData);
									}
								}
								if (arrayList2.size() > 0) {
									// mArchives exists by now because initUI's getData has already
									// built it.
									mArchives.notifyDataSetChanged();
								}
									LogInfo("==TAG=remind=", "==result==:" + result);
							}else {
								showToatWithShort("" + json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			});
	}

	/***
	 *改变适配
	 */
	public void ChangeAdapter() {
		arrayList = ShareData.GetDBRiCheng2(ShareData.DANGAN);
		GlobalApp.LogInfo("==TAG==", "==获取数据库时间内容=="
				+ ShareData.GetDBRiCheng2(ShareData.DANGAN).toString());
		// Building a new adapter on every call is what makes deletions and status changes show up.
		mArchives = new ArchivesRemindAdapter(context, arrayList,
				new OnButtonCallBack() {
					@Override
					public void onClick(String id, String statu) {
						// Both strings are parsed as ints, so a non-numeric value throws
						// NumberFormatException. The list is rebuilt before the alarms are
						// rescheduled.
						ShareData.setAlarmClose(Integer.valueOf(id), Integer.valueOf(statu));
						ChangeAdapter();
						ShareData.updateAlarmCheng(mContext);
					}
				});
		dangan_pull_list.setAdapter(mArchives);
	}

	@Override
	public void regUIEvent() {
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isclear = false;
				// With isclear false, rows from the earlier response stay in arrayList2, and page
				// one is added after them.
				pageNo = 1;
				urlStringgetarchRemindList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isclear = false;
				pageNo++;
				urlStringgetarchRemindList();
			}

		});

		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						rlt_alarm_menu_select.setVisibility(View.VISIBLE);
						// the list has a refresh header, so item positions start at 1
						map = arrayList.get(position - 1);
						// Returning true consumes the long press, so no normal item click follows
						// it.
						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Cancel resets the select-all icon and hides the menu without deleting anything.
			iv_all.setImageResource(R.drawable.alarm_ok_2);
			rlt_alarm_menu_select.setVisibility(View.GONE);
			break;
		case R.id.iv_del_alarm:
			// Deletes only when the selected row has a non-empty id; map is set by the long press
			// that made this menu visible.
			if (map.get("id") != null && !map.get("id").equals("")) {
				ShareData.DeleteAlarm(Integer.valueOf(map.get("id")));
				this.LogInfo("==TAG=", "=删除=map===>" + map.get("id"));
				ChangeAdapter();
				rlt_alarm_menu_select.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_all:
			iv_all.setImageResource(R.drawable.alarm_ok_1);
			// DeleteAllAlarm takes no type or id; the list is rebuilt from the store afterwards.
			ShareData.DeleteAllAlarm();
			ChangeAdapter();
			this.LogInfo("==TAG==", "===删除全部提醒内容==");
			rlt_alarm_menu_select.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public void onDestroy() {
		// With arrayList null, a later getData call would take the network branch.
		arrayList = null;
		arrayList2 = null;
		super.onDestroy();
	}
}
