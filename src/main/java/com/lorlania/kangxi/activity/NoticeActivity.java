/*
 * Shows the signed-in user's notices in a pull-to-refresh list, loaded page by page from the
 * server with the login session id, and lets the user open or delete them. initUI builds the
 * views, binds the adapter to the shared Noticeinfo rows, requests the first page and registers
 * the receiver; regUIEvent then wires refresh, tap and long-press. Pull-down reloads page 1 and
 * replaces the rows, while pull-up asks for the next page and appends. A delete goes to the server
 * and drops the row locally once the server answers. Stored notices are removed in ShareData, and
 * a cancel broadcast is sent, which this screen's own receiver turns into a list redraw.
 */
package com.lorlania.kangxi.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.lorlania.kangxi.adapter.NoticAdapter;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.interfaces.CallBackPosition;
import com.lorlania.kangxi.interfaces.OnBackBoolean;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.DialogTools;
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
 * 通知列表
 */
public class NoticeActivity extends KangxiBaseActivity {
	/**
	 * Rows shown by noticeAdapter, which is given this same list; each map holds the title,
	 * updateTime, content, uid, id, state and addtime strings of one server notice.
	 */
	private ArrayList<HashMap<String, String>> Noticeinfo = new ArrayList<HashMap<String, String>>();
	private NoticAdapter noticeAdapter;
	private PullToRefreshListView dangan_pull_list;// 通知列表
	private LinearLayout ll_null;// 列表为空时显示
	private int pageNo = 1;
	/**
	 * When true, a code "1" answer replaces the rows; when false, its rows are appended. The
	 * refresh listeners set it before each load.
	 */
	private boolean isclean = true;// 是否清除
	/**
	 * Decoded in initUI for the header image and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	
	@Override
	public void initUI() {

		setContentView(R.layout.activity_noticeitem);
		setTitleString("通知");

		bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.list_notice_bg);
		ImageView iv_notice = (ImageView) findViewById(R.id.iv_notice);
		iv_notice.setImageBitmap(bitmap);
		

		dangan_pull_list = (PullToRefreshListView) findViewById(R.id.notic_list);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		TextView ll_text = (TextView) findViewById(R.id.null_text);
		ll_text.setText("陛下，您还没有通知信息，现在就去添加吧！");
		
		// BOTH enables pull-down (reload) and pull-up (next page); the empty view shows the hint
		// text while there are no rows.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		dangan_pull_list.setEmptyView(ll_null);
		
		// The adapter's callback deletes a notice by id on the server and in ShareData;
		// Integer.valueOf throws NumberFormatException if the id is not a decimal integer.
		noticeAdapter = new NoticAdapter(this, Noticeinfo,new CallBackPosition(){
			@Override
			public void callback(int positoin, String Nid) {
				deleteNotice(Nid);
				ShareData.DeleteNotice(Integer.valueOf(Nid));//删除
				sendBroadcast(new Intent("My_Notice_Receiver_cancel"));
			}});
		dangan_pull_list.setAdapter(noticeAdapter);
		leftBack();
		// The first load and the receiver registration both happen here, and onDestroy's
		// unregisterReceiver pairs with this registration.
		getNotice();// 请求获取通知
		registerBoradcastReceiver();
	}


	@Override
	public void regUIEvent() {
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
            	// Pull-down resets to page 1 and replaces the rows; pull-up advances pageNo before
            	// the request and appends, so after pages 1 and 2 the next pull-up asks for page
            	// 3.
            	isclean = true;
            	pageNo = 1;
            	getNotice();
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
            	isclean = false;
            	pageNo++;
				getNotice();
            }
        });


		dangan_pull_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// List positions run one ahead of Noticeinfo, so the first notice is position
					// 1 and arg2 - 1 gives its index.
					HashMap<String,String> map=Noticeinfo.get(arg2-1);
					startActivity(new Intent(NoticeActivity.this,MainWebViewActivity.class)
					.putExtra("title", map.get("title"))
					.putExtra("url", Common.urlStringNotice()+map.get("id")));
					// Opening a notice clears its ShareData entry only when IsRead returns true
					// for that id; the cancel broadcast then makes the list redraw.
					if(ShareData.IsRead(Integer.valueOf(map.get("id")))){
						ShareData.DeleteNotice(Integer.valueOf(map.get("id")));//删除
						sendBroadcast(new Intent("My_Notice_Receiver_cancel"));
					}
			}
		});
		
		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(final AdapterView<?> parent, View view, int position,
							long id) {// 长按删除
						// The same one-row offset applies here as for a tap.
						final HashMap<String, String> map = Noticeinfo.get(position - 1);
						DialogTools.showDialog(NoticeActivity.this, "是", "否", "删除通知", "是否删除通知？", new OnBackBoolean() {

							@Override
							public void onback(boolean isok) {
								// Deletion runs only when the dialog passes false to onback; the
								// server request then always goes out, but the ShareData cleanup
								// only happens for ids that IsRead accepts.
								if (!isok) {
									deleteNotice(map.get("id"));// 请求服务器删除通知
									if(ShareData.IsRead(Integer.valueOf(map.get("id")))){
										ShareData.DeleteNotice(Integer.valueOf(map.get("id")));//删除
										sendBroadcast(new Intent("My_Notice_Receiver_cancel"));
									}
								}
							}
						},"1");
						return true;
					}
				});
	}
	    /**
	     * Drops rows whose id equals the given id, then redraws; called from the delete callback
	     * after the server answers.
	     */
	    public void RemoveNotice(String id){
		   for (int i=0;i< Noticeinfo.size();i++){
			   if(Noticeinfo.get(i).get("id").equals(id)){
				   Noticeinfo.remove(i);
			   }
		   }
		  noticeAdapter.notifyDataSetChanged();
	   }
	

	/**
	 * Posts the id and session to the delete URL. The callback runs for any answer, including a
	 * null json, and then removes the row locally and cancels every notification this app has
	 * posted.
	 */
	public void deleteNotice(final String id) {// 删除通知请求
		 HashMap<String, String> map = new HashMap<String, String>();
		 map.put("id", id);
		 map.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		
		aq.ajax(Common.urlStringNoticeDel(), map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				RemoveNotice(id);
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancelAll();
				LogInfo("json:", json + "");
				dimissProgressDialog();

			}
		});
	}
	// 获取通知列表
	private void getNotice() {
		showProgressDialog("正在加载...", true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("pageNo", pageNo+"");
		LogInfo("params", params.toString());
		aq.ajax(Common.urlStringgetgetNoticeList(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dangan_pull_list.onRefreshComplete();
				LogInfo("json:", json + "");
				// A failed request keeps the rows and the stored notices.
				if (json == null) {
					dimissProgressDialog();
					return;
				}
				
				// A code other than "1" is read as no more data: the rows are kept, and if none
				// are shown, all stored notices are removed from ShareData and the cancel
				// broadcast is sent. pageNo stays at the value just requested.
				if (!json.optString("code").equals("1")) {
					if(Noticeinfo.size()<1){
						ShareData.DeleteNoticeAll();
						sendBroadcast(new Intent("My_Notice_Receiver_cancel"));
					}
					showToatWithShort("已加载全部数据");
				}else{
					try {
						// Rows are cleared before "data" is read, so if that key is missing, the
						// JSONException leaves a reloaded list empty.
						if(isclean){
							Noticeinfo.clear();
							noticeAdapter.notifyDataSetChanged();
						}
						JSONArray result = json.getJSONArray("data");
						if (result!=null&&result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {
								JSONObject data = result.getJSONObject(i);
								HashMap<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("title", data.optString("title"));
								dataMap.put("updateTime", data.optString("updateTime"));
								dataMap.put("content", data.optString("content"));
								dataMap.put("uid", data.optString("uid"));
								dataMap.put("id", data.optString("id"));
								dataMap.put("state", data.optString("state"));
								dataMap.put("addtime", data.optString("addtime"));
								Noticeinfo.add(dataMap);
								}
							}
						if(Noticeinfo.size()>0){
							Log.e("Noticeinfo", Noticeinfo.size()+"");
							noticeAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dimissProgressDialog();
			}
		});

	} 
	//创建广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// A broadcast with either action only redraws the adapter from Noticeinfo.
			// abortBroadcast stops an ordered broadcast from reaching lower-priority receivers,
			// and the priority 6 set below places this receiver in that order.
			noticeAdapter.notifyDataSetChanged();
			abortBroadcast();
			
			}
		};
	//注册广播
		public void registerBoradcastReceiver() {
			    IntentFilter myIntentFilter = new IntentFilter();
			    myIntentFilter.addAction("My_Notice_Receiver");
			    myIntentFilter.addAction("My_Notice_Receiver_cancel");
			    
				myIntentFilter.setPriority(6);
				registerReceiver(mBroadcastReceiver, myIntentFilter);	
		}
		
		@Override
		protected void onResume() {
			// Redraws the rows on every return to the screen, so the adapter re-reads the current
			// row and notice state.
			noticeAdapter.notifyDataSetChanged();
			super.onResume();
		}
		
		@Override
		protected void onDestroy() {
			// Frees the header bitmap, then removes the receiver registered in initUI.
			if (!bitmap.isRecycled()) {
	            bitmap.recycle();
	            System.gc();
			}
			unregisterReceiver(mBroadcastReceiver);
			super.onDestroy();
		}
}
