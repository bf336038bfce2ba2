/*
 * Shows birthday (ShareData.SHENGRI) reminders from ShareData's local store in a pull-to-refresh
 * list, with a long-press menu for deleting one reminder. initUI finds the views and calls
 * getData, which binds the list through ChangeAdapter; each edit rebuilds the adapter from the
 * store, and the adapter's button callback changes an alarm's status and reschedules. The network
 * request's callback parses no rows: it clears the displayed list when isclear is true, logs the
 * data, and on success notifies the adapter if rows remain. A long press stores the chosen row in
 * map, which the delete handler reads.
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
import com.lorlania.kangxi.adapter.BirthdayFragmentAdapter;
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
public class RemindBirthdayFragment extends KangXiBaseFragment {

	private PullToRefreshListView dangan_pull_list;
	private LinearLayout ll_null;
	private TextView ll_text;
	private BirthdayFragmentAdapter mBirthdayFragmentAdapter;
	private Context mContext;
	private RelativeLayout rlt_alarm_menu_select;
	private TextView tv_cancel;
	private ImageView iv_del_alarm;
	private TextView tv_all;
	private HashMap<String, String> map;
	/**
	 * Page for the next request; pull-down resets it to 1 and pull-up adds one.
	 */
	private int pageNo = 1;
	/**
	 * While true, the network callback clears arrayList. Both refresh handlers set it to false.
	 */
	private boolean isclear = true;

	public RemindBirthdayFragment(int contentViewId) {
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
		dangan_pull_list = (PullToRefreshListView) this.getView().findViewById(
				R.id.dangan_pull_list);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);
		ll_text.setText("陛下，您还没有生日提醒信息，现在就去添加吧！");
		dangan_pull_list.setEmptyView(ll_null);
		// With pull gestures disabled, the refresh listeners in regUIEvent do not fire while this
		// mode holds.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
		rlt_alarm_menu_select = (RelativeLayout) findViewById(R.id.rlt_alarm_menu_select);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		iv_del_alarm = (ImageView) findViewById(R.id.iv_del_alarm);
		iv_del_alarm.setOnClickListener(this);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);

		getData();
	}

	public void getData() {
		// ArrayList.equals only matches another List, so this comparison with "" is false and the
		// local branch runs whenever arrayList is non-null, as after initUI.
		if (arrayList != null && !arrayList.equals("")) {
			ChangeAdapter();
			LogInfo("==TAG=", "==getDataBase=");
		} else {
			urlStringgetbirthdayRemindList();
			LogInfo("==TAG=", "==getNetWork=");
		}
	}

	/***
	 *改变适配
	 */
	public void ChangeAdapter() {
		arrayList = ShareData.GetDBRiCheng2(ShareData.SHENGRI);
		GlobalApp.LogInfo("==TAG==", "==获取数据库时间内容=="
				+ arrayList.toString());
		// A new adapter on each call is what makes deletions and status changes visible.
		mBirthdayFragmentAdapter = new BirthdayFragmentAdapter(mContext,
				arrayList, new OnButtonCallBack() {
					@Override
					public void onClick(String id, String statu) {
						// Both strings are parsed as ints; a non-numeric value throws
						// NumberFormatException.
						ShareData.setAlarmClose(Integer.valueOf(id), Integer.valueOf(statu));
						ChangeAdapter();
						ShareData.updateAlarmCheng(mContext);
					}
				});
		dangan_pull_list.setAdapter(mBirthdayFragmentAdapter);
	}

	/***
	 *生日提醒
	 */
	private void urlStringgetbirthdayRemindList() {
		showProgressDialog("请稍后...", true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("pageNo", String.valueOf(pageNo));
		aq.ajax(Common.urlStringgetbirthdayRemindList(), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						super.callback(url, json, status);
						if (isclear) {
							// arrayList is the same object the adapter displays, so clearing it
							// empties the visible rows.
							arrayList.clear();
						}
						dangan_pull_list.onRefreshComplete();
						dimissProgressDialog();
						LogInfo("==TAG==", "==生日提醒列表==json="
								+ json);
						if (json != null) {
							// optJSONArray returns null rather than throwing when data is missing;
							// the value is only logged.
							JSONArray result = json.optJSONArray("data");
							LogInfo("==TAG==", "==生日提醒列表==result="
									+ result);
							try {
								// getString throws JSONException if code is missing, and the catch
								// below swallows it.
								if (json.getString("code").equals("1")) {
									if (arrayList.size() > 0) {
										mBirthdayFragmentAdapter.notifyDataSetChanged();
									}
								} else {
									showToatWithShort(""+json.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				});
	}

	@Override
	public void regUIEvent() {
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isclear = false;
				// With isclear false, the displayed rows are not cleared when the response
				// arrives.
				pageNo = 1;
				urlStringgetbirthdayRemindList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isclear = false;
				pageNo++;
				urlStringgetbirthdayRemindList();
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
						// Returning true consumes the long press, so no normal click follows.
						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Hides the menu without deleting anything.
			rlt_alarm_menu_select.setVisibility(View.GONE);
			break;
		case R.id.iv_del_alarm:
			// Deletes only when the selected row has a non-empty id; map is set by the long press
			// that showed this menu.
			if (map.get("id") != null && !map.get("id").equals("")) {
				ShareData.DeleteAlarm(Integer.valueOf(map.get("id")));
				this.LogInfo("==TAG=", "=删除=map===>" + map.get("id"));
				ChangeAdapter();
				rlt_alarm_menu_select.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
