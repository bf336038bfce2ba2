/*
 * Shows the user's cards as a paged list from the server, with pull-down to reload page 1, pull-up
 * to load the next page, and a keyword search. Both fetch paths share pageNo and isclear. Callers
 * set these before sending, and each callback empties arrayList when isclear is set, then appends
 * rows parsed from the reply's "data" array and notifies the adapter bound to that same list.
 * Tapping a row opens the detail screen. The add icon and a long press open the detail and delete
 * screens for a result, and a matching result reloads from page 1, as does each resume.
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
import com.lorlania.kangxi.adapter.CardAdapter;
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
 * 卡包
 */
public class CardActivity extends KangxiBaseActivity {
	
	private PullToRefreshListView dangan_pull_list; //上拉下拉ListView
	private CardAdapter cardAdapter;
	/**
	 * Page sent as "pageNo". It starts at 1 and goes up by one per pull-up; pull-down, search, add
	 * or delete results and resume reset it to 1.
	 */
	private int pageNo=1;
	/**
	 * When true, the next callback empties arrayList before appending; only pull-up sets it false,
	 * so pages past the first are appended.
	 */
	private boolean isclear = true;
	private LinearLayout ll_null;
	private TextView ll_text;
	/**
	 * Decoded once in initUI for the header image and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	/**
	 * Shared by the adapter and the click handlers; each map holds the string fields of one JSON
	 * row under the server's field names.
	 */
	private ArrayList<HashMap<String,String>> arrayList=new ArrayList<HashMap<String,String>>();//会员卡列表
	private ImageView iv_add;
	private ImageView mSearchIcon; //搜索小图标
	private EditText mEdt_card_search; //搜索框编辑框
	@Override
	public void initUI() {
		setContentView(R.layout.activity_carditem);
		setTitleString("卡包");
		
		leftBack();
		rightAdd();
		
		bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.list_card_bg);
		
		aq.id(R.id.iv_carditem).image(bitmap);

		iv_add = getImageView(R.id.iv_add);
		mSearchIcon = (ImageView) findViewById(R.id.iv_card_search);
		ll_null = (LinearLayout) findViewById(R.id.null_line);
		ll_text = (TextView) findViewById(R.id.null_text);
		ll_text.setText("陛下，您还没有卡包信息，现在就去添加吧！");
	
		dangan_pull_list = (PullToRefreshListView) findViewById(R.id.dangan_pull_list);
		// BOTH enables both pull directions, matching onPullDownToRefresh and onPullUpToRefresh
		// below.
		dangan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		// ll_null shows while the adapter is empty; its text is swapped when a reply has an empty
		// data array.
		dangan_pull_list.setEmptyView(ll_null);
		// The adapter keeps this same list instance, so rows added or cleared appear after
		// notifyDataSetChanged.
		cardAdapter = new CardAdapter(context, arrayList);
		dangan_pull_list.setAdapter(cardAdapter);
		
		mEdt_card_search = (EditText) findViewById(R.id.edt_card_search);
		
		isclear = true;
		urlStringgetgetCardList();//获取会员卡列表
	}

	@Override
	public void regUIEvent() {
		
		
		dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isclear = true;
				pageNo=1;
				urlStringgetgetCardList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isclear = false;
				// For example, two pull-ups move pageNo from 1 to 2 to 3 with isclear false, so
				// page 3's rows are appended after pages 1 and 2.
				pageNo = pageNo + 1;
				urlStringgetgetCardList();
			}
		});
		dangan_pull_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CardActivity.this,CardDetailActivity.class);
				// Row positions run one ahead of arrayList, so position 1 reads the first card.
				intent.putExtra("kbId", arrayList.get(position-1).get("kbId"));//向卡包详情页传值卡包ID
				intent.putExtra("isClick", false);//是否能编辑
				startActivity(intent);
			}

		});
		iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1 with an empty kbId; onActivityResult reloads only for result code
				// 1 with an "add_context" extra.
				startActivityForResult(new Intent(CardActivity.this,CardDetailActivity.class).
						putExtra("kbId", ""), 1);
			}
		});

		mSearchIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isclear = true;
				pageNo = 1;
				urlStringgetsosoCard();
			}

			// Sends the same session and page as the list request plus the search box text as
			// "soso"; only the icon calls it, so pageNo is always 1 here.
			private void urlStringgetsosoCard() {
				showProgressDialog("正在加载...", true);
		        Map<String,String> params =new HashMap<String,String>();
		        params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		        params.put("pageNo", String.valueOf(pageNo));
		        params.put("soso", getEditTextString(mEdt_card_search));
		        aq.ajax(Common.urlStringgetsosoCard(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
		        	
					@Override
		        	public void callback(String url, JSONObject json, AjaxStatus status) {
		        		// The search sets isclear and pageNo 1 before it is sent, so it replaces the
		        		// list; the adapter is told of the clear whatever the reply.
		        		if(isclear){
		        			arrayList.clear();
		        			cardAdapter.notifyDataSetChanged();
		        		}
		        		LogInfo("搜索会员卡json:",""+json);
		        		dangan_pull_list.onRefreshComplete();
		        		dimissProgressDialog();
		        		// 请求失败时没有返回数据
		        		if(json == null){
		        			return;
		        		}
		        		// Code "1" marks success; any other code shows the reply's "msg" in a
		        		// toast.
		        		if(json.optString("code").equals("1")){
		        			try {
		        			    JSONArray result = json.getJSONArray("data");
		        			    if(result!=null && result.length()>0){
		        				    for (int i = 0; i < result.length(); i++) { 
		        					    JSONObject data = result.getJSONObject(i);
		        					    HashMap<String, String> dataMap = new HashMap<String, String>();
										dataMap.put("uid", data.optString("uid"));
										dataMap.put("memo", data.optString("memo"));
										dataMap.put("cardLable", data.optString("cardLable"));
										dataMap.put("updateTime", data.optString("updateTime"));
										dataMap.put("cardNumber", data.optString("cardNumber"));
										dataMap.put("kbId", data.optString("kbId"));
										dataMap.put("addTime", data.optString("addTime"));
										dataMap.put("endTime", data.optString("endTime"));
										dataMap.put("integral", data.optString("integral"));//积分
										// 图片地址从 kangxilaile 起拼接到图片服务器地址后; 没有图片时保持原值
										dataMap.put("image", data.optString("image").indexOf("kangxilaile") < 0 ? data.optString("image") : "http://app.cardhost.example:88/"+data.optString("image").substring(data.optString("image").indexOf("kangxilaile")));
										arrayList.add(dataMap);
					        		}
		        			    }
		        			    // Notifies only when rows exist; an empty result relies on the
		        			    // notify made right after the clear.
		        			    if(arrayList.size()>0){
		        			    	cardAdapter.notifyDataSetChanged();
		        			    }
		        			} catch (JSONException e) {
		        				e.printStackTrace();
		        			}
		        		} else {
		        			showToatWithShort(""+json.optString("msg"));
		        		}
		        	}
		        });
			}
		});
		
		dangan_pull_list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivityForResult(new Intent(CardActivity.this, DelectCardItemActivity.class)
						.putExtra("del_iteminfo", arrayList.get(position-1).get("kbId")),2);
				// Returning true consumes the long press, so the item click does not also open the
				// detail screen.
				return true;
			}
			
		});
	}
	/**
	 * 获取会员卡列表
	 */
	private void urlStringgetgetCardList(){
		showProgressDialog("正在加载...", true);
        Map<String,String> params =new HashMap<String,String>();
        // Session id comes from the stored "login_session" preference.
        params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        params.put("pageNo", String.valueOf(pageNo));
        LogInfo("会员卡列表params", String.valueOf(pageNo));
        aq.ajax(Common.urlStringgetgetCardList(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
        	
			@Override
        	public void callback(String url, JSONObject json, AjaxStatus status) {
        		// The list is cleared before the response is checked, so a failed refresh with
        		// isclear set leaves the list empty; the adapter is told of the clear at once.
        		if(isclear){
        			arrayList.clear();
        			cardAdapter.notifyDataSetChanged();
        		}
        		dangan_pull_list.onRefreshComplete();
        		dimissProgressDialog();
        		LogInfo("会员卡列表json:",""+json);
        		// A null reply from a failed request, or any code other than "1", falls to the
        		// else branch, which only notifies the adapter.
        		if(json != null && json.optString("code").equals("1")){
        			try {
        			    JSONArray result = json.getJSONArray("data");
        			    if(result!=null){
        			    	// An empty data array does not touch the list; it switches the empty
        			    	// view to the timeout text, and nothing shown here sets it back.
        			    	if(result.length()>0){
        				    	for (int i = 0; i < result.length(); i++) { 
        					    	JSONObject data = result.getJSONObject(i);
        					    	HashMap<String, String> dataMap = new HashMap<String, String>();
        					    	dataMap.put("uid", data.optString("uid"));
        					    	dataMap.put("memo", data.optString("memo"));
        					    	dataMap.put("cardLable", data.optString("cardLable"));
        					    	dataMap.put("updateTime", data.optString("updateTime"));
        					    	dataMap.put("cardNumber", data.optString("cardNumber"));
        					    	dataMap.put("kbId", data.optString("kbId"));
        					    	dataMap.put("addTime", data.optString("addTime"));
        					    	dataMap.put("endTime", data.optString("endTime"));
        					    	dataMap.put("integral", data.optString("integral"));//积分
        					    	// Unlike the search path, the image value is stored exactly as
        					    	// returned.
        					    	dataMap.put("image", data.optString("image"));
        					    	GlobalApp.LogInfo("save", data.optString("image"));
        					    	arrayList.add(dataMap);
        					    }
        				    	// The adapter is notified again when rows were added.
        				    	if(arrayList.size()>0){
    	        			    	cardAdapter.notifyDataSetChanged();
    	        			    }
        			    }else{
        			    	ll_text.setText("陛下，您网络好像超时了哦？！");
        			    }
        			}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        		}
        		else {
        			// With isclear set, the list is already empty here, so the empty view appears.
        			cardAdapter.notifyDataSetChanged();
        			}
        		 }
        });
        
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent skips both branches and does not reload.
		if(data != null){
			// Set up together with the add icon's request code 1.
			if(requestCode == 1 && resultCode == 1){
				String add_result = data.getStringExtra("add_context");
				if(add_result!=null){
					isclear = true;
					pageNo = 1;
					// Resets paging and ends any running refresh before loading page 1 again, so
					// the new card replaces the old list instead of being appended.
					dangan_pull_list.onRefreshComplete();
					cardAdapter.notifyDataSetChanged();
					urlStringgetgetCardList();
				}
			}
			// Set up together with the long-press request code 2.
			if(requestCode == 2 && resultCode == 2){
				String del_result = data.getStringExtra("del_context");
				if(del_result!=null){
					isclear = true;
					pageNo = 1;
					dangan_pull_list.onRefreshComplete();
					cardAdapter.notifyDataSetChanged();
					urlStringgetgetCardList();
					showToatWithShort("删除成功！");
					LogInfo("===TAG=卡包==", "===删除成功=del_result=");
				}
			}
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// isclear is set, so the reload on every resume replaces the list rather than appending to
		// it, from page 1.
		isclear = true;
		pageNo = 1;
		dangan_pull_list.onRefreshComplete();
		// Called on every resume, including returns from the detail screens, so both the reload
		// here and the reload from onActivityResult can run.
		urlStringgetgetCardList();
		cardAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// The isRecycled check keeps a bitmap that was already recycled from being recycled again.
		if(!bitmap.isRecycled()){
			bitmap.recycle();
		}
		arrayList.clear();
		arrayList=null;
		System.gc();
		super.onDestroy();
	}

}
