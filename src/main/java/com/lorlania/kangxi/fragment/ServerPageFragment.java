/*
 * Builds the private-assistant service page: a banner pager and a contact phone and e-mail from
 * one request, and a grid of service staff from a second request. initUI sizes the banner, starts
 * both requests and binds the pager adapter to the lists that showImage later refills. Once
 * pictures arrive, a single-thread scheduled executor ticks every five seconds and posts through
 * handler, which moves the pager to currentItem. The static GlobalApp.IsRun1 flag lets only one
 * executor start until onDestroy shuts it down. onDestroy clears and nulls the lists, which the
 * request callbacks check so that late answers change nothing, and the header bitmap is recycled
 * on pause or stop and reloaded on resume.
 */
package com.lorlania.kangxi.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.activity.MainWebViewActivity;
import com.lorlania.kangxi.activity.MessageActivity;
import com.lorlania.kangxi.activity.ServiceDialogActivity;
import com.lorlania.kangxi.adapter.KeFuAdapter;
import com.lorlania.kangxi.adapter.ServerAdapter;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.dialog.SelectEmailOrPhonePopupWindow;
import com.lorlania.kangxi.interfaces.OnButtonCallBack;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.ImageUtil;
import com.lorlania.library.view.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerPageFragment extends KangXiBaseFragment {

	public ServerPageFragment(int layoutResId) {
		super(layoutResId);
	}
	
	private ServerAdapter mServerAdapter;
	private ViewPager viewPager;
	private ArrayList<View> images_list;// 设置要显示的资源
	private LinearLayout linearlayout_cateinfo_dot;
	private ImageView view_dot = null;
	private RelativeLayout vp_ads_container;
	/**
	 * One indicator dot per banner picture, in the same order; onPageSelected highlights the dot
	 * at the selected position.
	 */
	private ArrayList<ImageView> views_dot = new ArrayList<ImageView>();
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index of the banner page to show next; written by ViewPagerTask on the executor thread and
	 * read by handler.
	 */
	private int currentItem;
	private Bitmap bitmap;
	private ArrayList<HashMap<String,String>> picIdList;
	private Context context;
	public static PullToRefreshScrollView scll;
	private ImageView mEmail,mPhone,mMessage;
	private MyGridView mGridView;
	private KeFuAdapter mAdapter;
	/**
	 * Set only from the "kf" object in the banner answer; while empty, the phone and mail buttons
	 * show a toast instead.
	 */
	private String phone_num,E_mail;//客服人员电话和邮箱
	SelectEmailOrPhonePopupWindow mEmailOrPhone;
	private ArrayList<HashMap<String, String>> datas;
	@Override
	public void undateUI(Message msg) {

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		};
	};
	@SuppressWarnings("deprecation")
	@Override
	public void initUI() {
		context = getActivity();
		bitmap = ImageUtil.readBitMap(context, R.drawable.list_service_bg);
		this.aq.id(R.id.iv_server).image(bitmap);
		((TextView)findViewById(R.id.tv_title)).setText("私人助理");
		mEmail = (ImageView)findViewById(R.id.iv_email);
		mPhone = (ImageView)findViewById(R.id.iv_phone);
		mMessage = (ImageView)findViewById(R.id.iv_message);
		vp_ads_container = (RelativeLayout) findViewById(R.id.vp_ads_container);
		int width = GlobalApp.getInstance().getweight();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vp_ads_container
				.getLayoutParams(); // 取控件当前的布局参数
		// The banner is half as tall as it is wide, for example 720 pixels wide gives 360 high,
		// the same 2:1 shape as the 540 by 270 pictures loaded in showImage.
		linearParams.height = width / 2;
		vp_ads_container.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
		mGridView = (MyGridView)findViewById(R.id.gridView1);
		datas = new ArrayList<HashMap<String,String>>();
		images_list = new ArrayList<View>();
		linearlayout_cateinfo_dot = (LinearLayout) findViewById(R.id.numlayout);
		viewPager = (ViewPager) findViewById(R.id.viewpager_ads);
		viewPager.setOnClickListener(this);
		urlStringgetgetcusServiceImg();
		picIdList = new ArrayList<HashMap<String,String>>();
		getKeFuList();
		// The adapter is given images_list and picIdList, which showImage clears and refills
		// before calling notifyDataSetChanged on it; in the click callback id is the picture's url
		// and statu its title, opened in a web view.
		mServerAdapter = new ServerAdapter(context, images_list, picIdList, new OnButtonCallBack() {
			
			@Override
			public void onClick(String id, String statu) {
				startActivity(new Intent(context, MainWebViewActivity.class)
				.putExtra("title", statu).putExtra("url", id));
			}
		});
		viewPager.setAdapter(mServerAdapter);
		      
	}
	private void urlStringgetgetcusServiceImg() {
			// The progress dialog is dismissed on every path below: after a null answer, after
			// success, and after a non-"1" code.
			showProgressDialog("正在加载...",true);
		aq.ajax(Common.urlStringgetgetcusServiceImg(), JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

				// A failed request, or an answer that comes after onDestroy, changes nothing.
				if (json == null || images_list == null) {
					dimissProgressDialog();
					return;
				}
				LogInfo("客服------->", json.toString());
				// Only code "1" is a success; otherwise the server's msg is shown as a toast.
				if (json.optString("code").equals("1")) {
					
				
					try {
						JSONArray result = json.getJSONArray("data");
						if (result != null && result.length() > 0) {
							showImage(result);
						}
						// The "kf" object holds the single contact used by the mail and phone
						// buttons, separate from the per-person list in getKeFuList.
						JSONObject result2 = json.optJSONObject("kf");	
						if (result2 != null) {
							E_mail=result2.optString("email");
							phone_num=result2.optString("mobile");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					} else {
						showToatWithShort("" + json.optString("msg"));
					}
					dimissProgressDialog();
				}
			
		});	
	}
	
	private void getKeFuList() {
		showProgressDialog("正在加载...", true);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		GlobalApp.LogInfo("params", hashMap.toString());
		aq.ajax(Common.urlStringgetcusSerList(), hashMap, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// datas is emptied before json is checked, so a failed request leaves no
						// staff rows behind.
						GlobalApp.LogInfo("客服数据json:", json+"");
						// An answer that comes after onDestroy changes nothing.
						if (datas == null) {
							dimissProgressDialog();
							return;
						}
						if (datas.size()>0) {
							datas.clear();
						}
						if (json == null) {
							dimissProgressDialog();
							return;
						}
						if (json.optString("code").equals("1")) {
							try {
								JSONArray result = json.getJSONArray("data");
								if(result!=null&&result.length()>0){
								for (int i = 0; i < result.length(); i++) {
									JSONObject data = result.getJSONObject(i);
									HashMap<String,String> dataMap = new HashMap<String,String>();
									dataMap.put("nick",data.optString("nick"));
									dataMap.put("kfId", data.optString("kfId"));
									dataMap.put("mobile", data.optString("mobile"));
									// Each avatar is stored as a relative path and is prefixed
									// with a fixed server base to form a full address for the
									// adapter.
									dataMap.put("avatar", "http://app.helper.example:88"+data.optString("avatar"));
									dataMap.put("type", data.optString("type"));
									dataMap.put("email", data.optString("email"));
									datas.add(dataMap);
								}
								}
								// A new KeFuAdapter is set only when at least one staff entry was
								// parsed; an empty data array leaves the grid's current adapter in
								// place.
								if (datas.size()>0) {
									mAdapter = new KeFuAdapter(getActivity(), datas);
									mGridView.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showToatWithShort("" + json.optString("msg"));
						}
						dimissProgressDialog();
					}
				});
	}
	

	
	@SuppressWarnings("deprecation")
	public void showImage(JSONArray array) {
		picIdList.clear();
		images_list.clear();
		views_dot.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = array.optJSONObject(i);
				map.put("img", jsonObject.optString("content"));
				map.put("url", jsonObject.optString("url"));
				picIdList.add(map);
				ImageView pic = new ImageView(context);
				pic.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageUtil.loadImageByURL(jsonObject.optString("content"), pic,
						540, 270, context);
				images_list.add(pic);
			}
			// Adds one 15 by 15 pixel dot per picture, with the first marked as selected because
			// the pager starts at page 0.
			if (images_list.size() > 0) {
				for (int i = 0; i < images_list.size(); i++) {
					view_dot = new ImageView(context);
					view_dot.setPadding(3, 3, 3, 3);
					view_dot.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
					if (i == 0)
						view_dot.setImageResource(R.drawable.select);
					else
						view_dot.setImageResource(R.drawable.moren);
					views_dot.add(view_dot);
					linearlayout_cateinfo_dot.addView(view_dot);
				}
				mServerAdapter.notifyDataSetChanged();
				// 每五秒钟切换一次图片显示
				// Started once while IsRun1 is set; onDestroy stops it and sets IsRun1 again.
				if (GlobalApp.IsRun1) {
					// First tick after one second, then one every five seconds; clearing IsRun1
					// keeps a later showImage call from starting a second executor.
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService
							.scheduleAtFixedRate(new ViewPagerTask(), 1, 5,
									TimeUnit.SECONDS);
					GlobalApp.IsRun1 = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ViewPagerTask implements Runnable {
		public void run() {
			// Wraps around after the last picture: with three pictures currentItem goes 0, 1, 2,
			// 0.
			currentItem = (currentItem + 1) % images_list.size();
			handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
		}

	}
	

	@Override
	public void regUIEvent() {
		mMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MessageActivity.class));
				
			}
		});
		mPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (phone_num!=null&&!"".equals(phone_num)) {
					GlobalApp.getInstance().Phone(context, phone_num);
				}else{
					showToatWithShort("已暂停服务，请谅解！");
				}
					
			}
		});
		mEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The mail subject and body are both set to the same fixed text.
				if (E_mail!=null&&!"".equals(E_mail)) {
					GlobalApp.getInstance().EMS(context, E_mail, "康熙助理私人助理邮件", "康熙助理私人助理邮件");
				}else{
					showToatWithShort("已暂停服务，请谅解！");
				}
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Runs for both swipes and timed ticks, so the dots follow either kind of page change.
			public void onPageSelected(int position) {
				for (int i = 0; i < views_dot.size(); i++) {
					if (i == position) {
						views_dot.get(position).setImageResource(
								R.drawable.select);
					} else {
						views_dot.get(i).setImageResource(R.drawable.moren);
					}
				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes datas directly, so it matches the order of the staff
				// entries parsed in getKeFuList.
				HashMap<String, String> map = datas.get(position);
				// Opens the contact dialog with that person's mobile and email, using request code
				// 1 and service_tag "1".
				startActivityForResult(new Intent(getActivity(), ServiceDialogActivity.class)
				.putExtra("service_tag", "1").putExtra("mobile",
						map.get("mobile")).putExtra("email",
								map.get("email")), 1);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestroy() {
		// Shutting down the executor and setting IsRun1 again lets the next instance of this page
		// start its own timer in showImage.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			GlobalApp.IsRun1 = true;
		}
		if (!bitmap.isRecycled())
			bitmap.recycle();
		images_list.clear();
		views_dot.clear();
		picIdList.clear();
		datas.clear();
		// Once these lists are null, the null checks in both request callbacks make late answers
		// return without touching the views.
		views_dot = null;
		images_list = null;
		picIdList = null;
		datas = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Recycled here and again in onPause when needed; the isRecycled check keeps recycle from
		// running twice, and onResume reloads the picture.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onStop();
	}

	@Override
	public void onPause() {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause and onStop recycle the header picture; a return that keeps the view shows it
		// again.
		if (bitmap.isRecycled()) {
			bitmap = ImageUtil.readBitMap(context, R.drawable.list_service_bg);
			this.aq.id(R.id.iv_server).image(bitmap);
		}
	}


}
