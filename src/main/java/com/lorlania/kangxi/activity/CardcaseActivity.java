/*
 * Shows a paged, pull-to-refresh list of business cards fetched from a server, with a keyword
 * search, an add button and long-press delete. The list fetch and the search both post the session
 * id and a page number. Their callbacks either clear the shared Cardcaseinfo list (when isclear is
 * set) or append to it, then notify the adapter bound to that same list. Pull-down, search,
 * onResume and results from child screens set page to 1 and isclear to true first; pull-up sets
 * isclear false and advances page so rows are appended. The background bitmap loaded at setup is
 * recycled in onDestroy.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.CardCaseAdapter;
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

public class CardcaseActivity extends KangxiBaseActivity{
	Bitmap bitmap;
	private ImageView iv_add,mSearchIcon;
	private EditText mEdt_cardcase_search;
	private LinearLayout ll_null;
	private TextView ll_text;
	/**
	 * Backing list handed by reference to the adapter, so changes here show after
	 * notifyDataSetChanged. Each row map holds string fields keyed uid, memo, cardLable,
	 * updateTime, contact, mpId, addTime and image.
	 */
	private ArrayList<Map<String, String>> Cardcaseinfo = new ArrayList<Map<String, String>>();
	private CardCaseAdapter cardcaseAdapter;	
	private PullToRefreshListView dangan_pull_list;
	/**
	 * 1-based page sent as pageNo; after a fresh load and two pull-ups it is 3.
	 */
	private int page = 1;
	/**
	 * Read by the next fetch callback: true replaces the list with the response, false appends to
	 * it.
	 */
	private boolean isclear = true;
	@Override
	public void initUI() {
		setContentView(R.layout.activity_cardcaseitem);
		setTitleString("名片夹");
		rightAdd();
		leftBack();		
		// Kept in a field so onDestroy can recycle it.
		bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.list_cardcase_bg);	
		aq.id(R.id.iv_cardcase).image(bitmap);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		mSearchIcon = (ImageView) findViewById(R.id.iv_cardcase_search);
		mEdt_cardcase_search = (EditText) findViewById(R.id.edt_cardcase_search);	
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);		
		ll_text.setText("陛下，您还没有名片夹信息，现在就去添加吧！");
		dangan_pull_list = (PullToRefreshListView) findViewById(R.id.dangan_pull_list);
		// BOTH enables pull-down and pull-up, which drive the two refresh callbacks registered in
		// regUIEvent.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		// Shown in place of the list while the adapter has no rows.
		dangan_pull_list.setEmptyView(ll_null);
		cardcaseAdapter = new CardCaseAdapter(context,Cardcaseinfo);
		dangan_pull_list.setAdapter(cardcaseAdapter);	
		isclear = true;
		urlStringgetBusCardList();
	}
	@Override
	public void regUIEvent() {
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Reload from the first page, replacing current rows.
				isclear = true;
				page = 1;
				urlStringgetBusCardList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// page is advanced before the request, so from page 1 this asks for pageNo 2 and
				// appends its rows.
				isclear = false;
				page = page + 1;			
				urlStringgetBusCardList();
			}
		});
		dangan_pull_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//跳转详情
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CardcaseActivity.this,CardCaseDetailActivity.class);
				// The refreshable ListView counts the pull-to-refresh header as position 0, so
				// position - 1 indexes Cardcaseinfo.
				intent.putExtra("mpId", Cardcaseinfo.get(position-1).get("mpId"));
				intent.putExtra("isClick",false);
				startActivity(intent);
			}
		});
				
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty mpId opens the detail screen for a new card; request code 2 is what
				// onActivityResult checks.
				startActivityForResult(new Intent(CardcaseActivity.this,CardCaseDetailActivity.class)
									.putExtra("mpId", "")								
						,2);
			}
		});
		mSearchIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				isclear = true;
				page = 1;
				urlStringgetsosoBusCard();
			}

			// Search shares page and isclear with the list; a tap on the icon sets them to true
			// and 1 first, so its results replace the list.
			private void urlStringgetsosoBusCard() {
				// Dismissed in the ajax callback once the response arrives.
				showProgressDialog("正在加载...", true);
				Map<String, String> params = new HashMap<String, String>();
				params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
				params.put("pageNo", String.valueOf(page));
				// The search keyword is taken from the edit box as it is when the icon is tapped.
				params.put("soso", getEditTextString(mEdt_cardcase_search));			
				LogInfo("搜索名片params", String.valueOf(page));
				LogInfo("搜索名片params", params.toString());
				aq.ajax(Common.urlStringgetsosoBusCard(), params, JSONObject.class,new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// The clear runs before the null check, so a failed request with isclear
						// set still empties the list, and the adapter is told of it.
						if(isclear){
							Cardcaseinfo.clear();
							cardcaseAdapter.notifyDataSetChanged();
						}
						dangan_pull_list.onRefreshComplete();
						dimissProgressDialog();
						LogInfo("搜索名片json:", json + "");
						// request failed, no response body
						if (json == null) {
							return;
						}
						Map<String, String> dataMap;
						// optString returns "" for a missing code, so this comparison cannot
						// throw; any code but "1" shows the server's msg as a toast.
						if (json.optString("code").equals("1")) {
							try {
								JSONArray result = json.getJSONArray("data");
								if (result != null) {
									if (result.length() > 0) {								
						                for (int i = 0; i < result.length(); i++) {
						                	JSONObject data = result.getJSONObject(i);
						                	dataMap = new HashMap<String, String>();
						                    dataMap.put("uid",data.optString("uid"));
						                    dataMap.put("memo",data.optString("memo"));
						                    dataMap.put("cardLable",data.optString("cardLable"));
						                    dataMap.put("updateTime",data.optString("updateTime"));
						                    dataMap.put("contact",data.optString("contact"));
						                    dataMap.put("mpId",data.optString("mpId"));
						                    dataMap.put("addTime",data.optString("addTime"));
						                    dataMap.put("image",data.optString("image"));
						                    Cardcaseinfo.add(dataMap);
						                 }
										if(Cardcaseinfo.size()>0){
											cardcaseAdapter.notifyDataSetChanged();
										}
									}else{
										// An empty result page replaces the empty view's text;
										// nothing in this class sets the original prompt back.
										ll_text.setText("陛下，您网络好像超时了哦？！");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showToatWithShort(""+ json.optString("msg"));
						}
					}
				});
				
			}
		});
		
		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			//删除名片的长按事件
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {			
				// Request code 2 is shared with the add button; the two are told apart in
				// onActivityResult by which extra comes back.
				startActivityForResult(new Intent(CardcaseActivity.this,DelectCardCaseItemActivity.class)
								.putExtra("del_iteminfo", Cardcaseinfo.get(position-1).get("mpId"))
						,2);
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
	}
	//名片列表数据
	private void urlStringgetBusCardList() {
		// Loads one page of cards for the current page and isclear values.
		showProgressDialog("正在加载...", true);

		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("pageNo", String.valueOf(page));		
		LogInfo("名片列表params", params.toString());
		aq.ajax(Common.urlStringgetBusCardList(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Same clear-before-null-check order as the search, so a failed reload also
				// empties the list, and the adapter is told of it.
				if(isclear){
					Cardcaseinfo.clear();
					cardcaseAdapter.notifyDataSetChanged();
				}
				dangan_pull_list.onRefreshComplete();
				dimissProgressDialog();
				LogInfo("名片列表json:", json + "");
				// request failed, no response body
				if (json == null) {
					return;
				}
				Map<String, String> dataMap;
				if (json.optString("code").equals("1")) {
					try {
						JSONArray result = json.getJSONArray("data");
						if (result != null) {
							// Unlike the search, an empty page leaves the empty view's text
							// unchanged; on pull-up it just adds no rows.
							if (result.length() > 0) {
								for (int i = 0; i < result.length(); i++) {
									JSONObject data = result.getJSONObject(i);
									dataMap = new HashMap<String, String>();
				                    dataMap.put("uid",data.optString("uid"));
				                    dataMap.put("memo",data.optString("memo"));
				                    dataMap.put("cardLable",data.optString("cardLable"));
				                    dataMap.put("updateTime",data.optString("updateTime"));
				                    dataMap.put("contact",data.optString("contact"));
				                    dataMap.put("mpId",data.optString("mpId"));
				                    dataMap.put("addTime",data.optString("addTime"));
				                    dataMap.put("image",data.optString("image"));
									Cardcaseinfo.add(dataMap);
								}
							}
							
							if(Cardcaseinfo.size()>0){
								cardcaseAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToatWithShort("" + json.optString("msg"));
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//添加回调
		if (requestCode == 2 && resultCode == 2) {
			String add_result = data.getStringExtra("add_context");
			if (add_result!=null) {
				isclear=true;
				page = 1;
				dangan_pull_list.onRefreshComplete();
				urlStringgetBusCardList();
				// Redraws with the current list at once; the fetched rows arrive later in the ajax
				// callback.
				cardcaseAdapter.notifyDataSetChanged();
				showToatWithShort("添加名片夹成功！");
				LogInfo("==TAG=CardCase=", "===添加名片夹成功！==");
			}
		}
		//删除回调
		if (requestCode == 2 && resultCode == 2) {
			String del_result = data.getStringExtra("del_context");
			if (del_result!=null) {
				isclear=true;
				page = 1;
				dangan_pull_list.onRefreshComplete();
				urlStringgetBusCardList();
				cardcaseAdapter.notifyDataSetChanged();
				showToatWithShort("删除名片夹成功！");
				LogInfo("==TAG=CardCase=", "===删除名片夹成功！==");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogInfo("onResume","-------------------------");
		// Stops any pull animation still showing.
		dangan_pull_list.onRefreshComplete();
		// isclear is set and page goes back to 1, so this replaces the list with page 1.
		isclear=true;
		page = 1;
		// When returning from a child screen, onActivityResult runs before onResume, so a
		// successful add or delete starts two page-1 fetches, each clearing the list.
		urlStringgetBusCardList();
		cardcaseAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// The check avoids recycling twice; recycle frees the bitmap's pixel memory.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}
}
