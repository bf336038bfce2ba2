/*
 * Shows the user's travel reminders from the local alarm store in a pull-to-refresh list, with a
 * long-press menu to delete one reminder or all of them. initUI finds the views and calls getData,
 * which either rebuilds the adapter from the database through ChangeAdapter or asks the server for
 * a page of reminders. After each toggle, single delete or delete-all, ChangeAdapter runs again,
 * so the shown rows are reread from ShareData. The long-press handler keeps the pressed row in
 * map, and onClick reads that row when the delete button is tapped.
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

public class RemindTravelFragment extends KangXiBaseFragment{

	/**
	 * Takes the layout id and passes it straight to the base fragment.
	 */
	public RemindTravelFragment(int layoutId) {
		super(layoutId);
	}

	private PullToRefreshListView dangan_pull_list;
	/**
	 * Server page to request; pull-down resets it to 1 and pull-up adds one, so pages are fetched
	 * in order 1, 2, 3 and so on.
	 */
	private int pageNo = 1;
	/**
	 * When true, the next server answer first empties arrayList2; both refresh handlers set it
	 * false, so rows from later pages are appended to those already held.
	 */
	private boolean isclear = true;
	private Context mContext;
	private LinearLayout ll_null;
	private TextView ll_text;
	/**
	 * arrayList holds the database rows bound to the adapter and indexed by the long-press
	 * handler; arrayList2 collects the rows parsed from server answers.
	 */
	private ArrayList<HashMap<String, String>> arrayList2,arrayList;
	private ArchivesRemindAdapter mArchives;
	HashMap<String, String> mapData;
	private RelativeLayout rlt_alarm_menu_select;
	private TextView tv_cancel,tv_all;
	private ImageView iv_del_alarm, iv_all;
	/**
	 * Row picked by the last long press; the delete button in onClick reads its "id" entry.
	 */
	private HashMap<String, String> map;
	
	/* (non-Javadoc)
	 * @see com.lorlania.kangxi.base.KangXiBaseFragment#undateUI(android.os.Message)
	 */
	@Override
	public void undateUI(Message msg) {

	}

	/* (non-Javadoc)
	 * @see com.lorlania.kangxi.base.KangXiBaseFragment#initUI()
	 */
	@Override
	public void initUI() {
		mContext=getActivity();
		arrayList = new ArrayList<HashMap<String,String>>();
		arrayList2 = new ArrayList<HashMap<String,String>>();
		dangan_pull_list=(PullToRefreshListView) getView().findViewById(R.id.dangan_pull_list);
		// With the mode set to DISABLED, dragging the list starts no pull-down or pull-up refresh.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);
		ll_text.setText("陛下，您还没有旅行提醒信息，现在就去添加吧！");
		// The empty view, showing the text set above, takes the list's place whenever the adapter
		// has no rows.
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
		iv_all.setClickable(false);
		getData();
		
	}
	public void getData() {
		// If the list exists, rows come from the local database; otherwise the current pageNo is
		// requested from the server.
		if(arrayList != null && !arrayList.equals("")) {
			ChangeAdapter();
			LogInfo("==TAG=", "==getDataBase=");
		} else {
			urlStringgetarchRemindList();
			LogInfo("==TAG=", "==getNetWork=");
		}
	}
	/**
	 * Sends the stored session id and pageNo, then turns each entry of the answer's data array
	 * into a map with uid, title, remindTime, status and daid (taken from daId).
	 */
	private void urlStringgetarchRemindList(){
		showProgressDialog("请稍后...", false);
		Map<String, String> params=new HashMap<String,String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("pageNo", String.valueOf(pageNo));
		LogInfo("==TAG==remindList=", "==档案提醒列表===params="+params);
		aq.ajax(Common.urlStringgetarchRemindList(), params, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json,
					AjaxStatus status) {
				super.callback(url, json, status);
				if (isclear) {
					arrayList2.clear();
				}
				// The refresh animation and the progress dialog are closed before the answer is
				// checked, so both close even when json is null.
				dangan_pull_list.onRefreshComplete();
				dimissProgressDialog();
				LogInfo("==TAG=remind=", "==json=1=:"+json);
				if(json!= null){
				LogInfo("==TAG=remind=", "==json=2=:"+json);
				try {
					// Only code "1" counts as success; any other code shows the server's msg as a
					// toast.
					if(json.optString("code").equals("1")){
						
						JSONArray result =json.getJSONArray("data");
							if(result != null && result.length()>0){
								for(int i=0; i<result.length(); i++){
									JSONObject result_1 = result.getJSONObject(i);
									
									mapData = new HashMap<String, String>();
									mapData.put("uid", result_1.optString("uid"));
									mapData.put("title", result_1.optString("title"));
									mapData.put("remindTime", result_1.optString("remindTime"));
									mapData.put("status", result_1.optString("status"));
									mapData.put("daid", result_1.optString("daId"));
									arrayList2.add(mapData);
								}
							}
							if (arrayList2.size()>0) {
								mArchives.notifyDataSetChanged();
							}
							LogInfo("==TAG=remind=", "==result==:"+result);
							
					}else {
						// getString throws JSONException when msg is absent; the catch below only
						// prints it, so no toast appears.
						showToatWithShort(""+json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}
			
		});
	}
	
	/**
	 * Rereads the TRAVAL rows through ShareData and builds a new adapter each time instead of
	 * changing rows in place.
	 */
	public void ChangeAdapter() {
		arrayList = ShareData.GetDBRiCheng2(ShareData.TRAVAL);
		GlobalApp.LogInfo("==TAG==","==获取数据库时间内容=="+ShareData.GetDBRiCheng2(ShareData.DANGAN).toString());
		mArchives = new ArchivesRemindAdapter(context,
				arrayList, new OnButtonCallBack() {

					@Override
					public void onClick(String id, String statu) {
						// id and statu arrive as strings and must be decimal integers, or
						// Integer.valueOf throws NumberFormatException; after the alarm is
						// switched, the list is rebuilt and ShareData.updateAlarmCheng is given
						// the context.
						ShareData.setAlarmClose(Integer.valueOf(id),
								Integer.valueOf(statu));
						ChangeAdapter();
						ShareData.updateAlarmCheng(mContext);
					}
				});
		dangan_pull_list.setAdapter(mArchives);
	}

	/* (non-Javadoc)
	 * @see com.lorlania.kangxi.base.KangXiBaseFragment#regUIEvent()
	 */
	@Override
	public void regUIEvent() {
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 isclear = false;
				 pageNo=1;
				urlStringgetarchRemindList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isclear = false;
				pageNo++;
				urlStringgetarchRemindList();
			}
		});
		
		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				rlt_alarm_menu_select.setVisibility(View.VISIBLE);
				// the list's first row is the pull-to-refresh header
				map = arrayList.get(position - 1);
				return true;
			}
		});

	}

	/* (non-Javadoc)
	 * @see com.lorlania.kangxi.base.KangXiBaseFragment#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			iv_all.setImageResource(R.drawable.alarm_ok_2);
			rlt_alarm_menu_select.setVisibility(View.GONE);
			break;
		case R.id.iv_del_alarm:
			// Deletes only when the pressed row carries a non-empty id; otherwise nothing is
			// deleted and the menu stays open.
			if (map.get("id") != null && !map.get("id").equals("")) {
				ShareData.DeleteAlarm(Integer.valueOf(map.get("id")));
				LogInfo("==TAG=", "=删除=map===>" + map.get("id"));
				ChangeAdapter();
				rlt_alarm_menu_select.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_all:
			iv_all.setImageResource(R.drawable.alarm_ok_1);
			// Removes all alarms through ShareData, then rebuilds the list from what is left and
			// hides the menu.
			ShareData.DeleteAllAlarm();
			ChangeAdapter();
			LogInfo("==TAG==", "===删除全部提醒内容==");
			rlt_alarm_menu_select.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/* (non-Javadoc)
	 * @see com.lorlania.kangxi.base.KangXiBaseFragment#onBackPressed()
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
