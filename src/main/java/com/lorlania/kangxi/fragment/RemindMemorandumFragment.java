/*
 * Shows memo-type reminders (ShareData.BWL) in a pull-to-refresh list and offers a bar for
 * deleting a single entry. initUI binds the views and the bar's buttons, then calls getData, which
 * fills the list from ShareData through ChangeAdapter. urlStringgetmemoRemindList is a server
 * path: it posts the session id and page number, and on reply it refreshes the adapter. A long
 * press stores the pressed row in map and shows the bar, so the delete icon in onClick depends on
 * a long press having happened first. Flipping a row's switch in the adapter writes the new
 * status, reloads the list and then calls ShareData.updateAlarmCheng.
 */
package com.lorlania.kangxi.fragment;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MemorandumFragmentAdapter;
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

/**
 * 备忘录提醒
 *
 */
public class RemindMemorandumFragment extends KangXiBaseFragment {

	private PullToRefreshListView dangan_pull_list;// 列表
	private LinearLayout ll_null;
	private TextView ll_text;// 为空提醒

	private MemorandumFragmentAdapter mMemorandumFragmentAdapter;

	/**
	 * Rows behind the list. ChangeAdapter swaps this for a fresh list from ShareData each time it
	 * runs.
	 */
	private ArrayList<HashMap<String, String>> arrayList;

	/**
	 * Row chosen by the last long press. It stays null until a long press happens, and the delete
	 * case in onClick reads its id.
	 */
	private HashMap<String, String> map;
	private RelativeLayout rlt_alarm_menu_select;// 长按删除
	private TextView tv_cancel, tv_all;// 取消，选中全部
	private ImageView iv_del_alarm;// 确认
	private Context mContext;
	
	/**
	 * Page number sent with each server request. Pull-down resets it to 1 and pull-up adds one.
	 */
	private int pageNo = 1;
	/**
	 * True until the first pull. While it is true, the server callback empties arrayList before it
	 * parses the reply.
	 */
	private boolean isclear = true;

	public RemindMemorandumFragment(int layoutId) {
		super(layoutId);
	}

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		// Kept in a field because the switch callback in ChangeAdapter runs later and passes it to
		// updateAlarmCheng.
		mContext = getActivity();
		arrayList = new ArrayList<HashMap<String, String>>();
		dangan_pull_list = (PullToRefreshListView) getView().findViewById(
				R.id.dangan_pull_list);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);
		ll_text.setText("陛下，您还没有备忘录提醒信息，现在就去添加吧！");
		dangan_pull_list.setEmptyView(ll_null);
		// Pull gestures are switched off in this mode.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
		
		rlt_alarm_menu_select = (RelativeLayout) findViewById(R.id.rlt_alarm_menu_select);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		iv_del_alarm = (ImageView) findViewById(R.id.iv_del_alarm);
		iv_del_alarm.setOnClickListener(this);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		// Runs last, after every view that ChangeAdapter touches has been bound.
		getData();
	}
	
	/**
	 * 加载数据
	 */
	public void getData() {
		// An ArrayList never equals a String, so the local ShareData path runs whenever arrayList
		// is non-null. The server request runs only when arrayList is null.
		if (arrayList != null && !arrayList.equals("")) {
			ChangeAdapter();
			LogInfo("==TAG=", "==getDataBase=");
		} else {
			urlStringgetmemoRemindList();
			LogInfo("==TAG=", "==getNetWork=");
		}
	}

	public void ChangeAdapter() {
		arrayList = ShareData.GetDBRiCheng2(ShareData.BWL);
		GlobalApp.LogInfo("==TAG==", "==获取数据库时间内容=="
				+ ShareData.GetDBRiCheng2(ShareData.BWL).toString());
		// A new adapter is built on every call, so after any write the list shows what the store
		// now holds.
		mMemorandumFragmentAdapter = new MemorandumFragmentAdapter(context,
				arrayList, new OnButtonCallBack() {

					@Override
					public void onClick(String id, String statu) {
						// Integer.valueOf throws NumberFormatException if id or statu is not a
						// decimal integer. The status is written before the reload, so the
						// reloaded row already shows it.
						ShareData.setAlarmClose(Integer.valueOf(id),
								Integer.valueOf(statu));
						ChangeAdapter();
						ShareData.updateAlarmCheng(mContext);
					}

				});

		dangan_pull_list.setAdapter(mMemorandumFragmentAdapter);
	}
	
	/**
     * 备忘录提醒列表
     */
    private void urlStringgetmemoRemindList() {
        showProgressDialog("请稍后...", false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        params.put("pageNo", String.valueOf(pageNo));
        LogInfo("==TAG==remindList=", "==备忘提醒列表===params=" + params);
        //请求网络
        aq.ajax(Common.urlStringgetmemoRemindList(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                if (isclear) {
                    arrayList.clear();
                }
                // The pull indicator and dialog are closed before the body is checked, so they
                // also end on a null reply from a failed request.
                dangan_pull_list.onRefreshComplete();
                dimissProgressDialog();
                LogInfo("==TAG=remind=", "==json=1=:" + json);
                if (json != null) {
                    LogInfo("==TAG=remind=", "==json=2=:" + json);
                    try {
                        // Only code "1" is parsed. Any other code shows the server's msg as a
                        // toast, and a missing msg throws a JSONException that is caught below.
                        if (json.optString("code").equals("1")) {
                        	// getJSONArray throws a JSONException when data is absent or not an
                        	// array, which skips the rest of this branch.
                        	JSONArray result = json.getJSONArray("data");
                			if (result != null && result.length() > 0) {
                				for (int i = 0; i < result.length(); i++) {
                					JSONObject resultItem = result.getJSONObject(i);
                					Map<String, String> mapData = new HashMap<String, String>();
                					mapData.put("id", resultItem.optString("id"));
                					mapData.put("v_type", resultItem.optString("v_type"));
                					mapData.put("i_time", resultItem.optString("i_time"));
                					mapData.put("i_statu", resultItem.optString("i_statu"));
                				}
                			}
                			// The adapter is notified only when the list has rows.
                			if (arrayList.size() > 0) {
                                mMemorandumFragmentAdapter.notifyDataSetChanged();
                            }
                            LogInfo("==TAG=remind=", "==result==:" + result);
                        } else {
                            showToatWithShort("" + json.getString("msg"));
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
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isclear = false;
                pageNo = 1;
                urlStringgetmemoRemindList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isclear = false;
                pageNo++;
                urlStringgetmemoRemindList();
            }
        });
		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int index, long arg3) {
						rlt_alarm_menu_select.setVisibility(View.VISIBLE);
						// Subtracts one from the ListView position to get the arrayList index,
						// treating position 0 as a header row. For example, a press at position 3
						// picks arrayList.get(2).
						map = arrayList.get(index - 1);
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			rlt_alarm_menu_select.setVisibility(View.GONE);
			break;
		case R.id.iv_del_alarm:// 单独删除
			// Deletion runs only when the chosen row has a non-empty id. Otherwise the bar stays
			// open.
			if (map.get("id") != null && !map.get("id").equals("")) {
				ShareData.DeleteAlarm(Integer.valueOf(map.get("id")));
				LogInfo("==TAG=", "=删除=map===>" + map.get("id"));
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
		// Returns false, so the back press is left to the caller.
		return false;
	}

}
