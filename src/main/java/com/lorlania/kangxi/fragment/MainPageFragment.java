/*
 * Drives the home page. initUI binds the views, then starts three AQuery requests whose callbacks
 * fill the slide banner, the guidance card, the product grid, the tip card and a two-slot question
 * list. Each callback writes into its own list field and the widgets that show it, and click
 * handlers later read those lists by index: page for tips, isRead for questions. The banner
 * auto-scrolls through a single-thread scheduled executor that only computes the next index and
 * posts to handler, which moves the ViewPager. onDestroy stops the executor and nulls the lists,
 * which the callbacks test before touching them.
 */
package com.lorlania.kangxi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.lorlania.kangxi.activity.JKTSWebViewActivity;
import com.lorlania.kangxi.activity.JKZDWebViewActivity;
import com.lorlania.kangxi.activity.MainWebViewActivity;
import com.lorlania.kangxi.activity.shared.CustomShareBoard;
import com.lorlania.kangxi.activity.zhidao.ActivitySearch;
import com.lorlania.kangxi.activity.zhidao.SearchListDetailActivity;
import com.lorlania.kangxi.adapter.GridViewAdapter;
import com.lorlania.kangxi.adapter.MainAdapter;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.interfaces.OnButtonCallBack;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.ImageUtil;
import com.lorlania.library.view.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页--健康指导
 *
 */

public class MainPageFragment extends KangXiBaseFragment{

	private LinearLayout ll_jkts_content_webview,ll_jkzd_content_webview;

	private LinearLayout ll_layout_shared,ll_layout_next;//分享图标

	String map_jkts_url,map_jkzd_url;//下一条跳转链接

	/**
	 * Set from the last tapped grid item; being static, these are shared by every instance of this
	 * fragment.
	 */
	public static String url, title;

	private LinearLayout shouye_line1, shouye_line2;// 知道和提问标

	private ArrayList<HashMap<String, String>> datas,datas2,datas3,datas4,datas5;

	private HashMap<String, String> map_jkts;
	
	private ViewPager viewPager;

	private MainAdapter adapter;

	private ImageView view_dot = null;

	private LinearLayout linearlayout_cateinfo_dot;

	private List<View> images_list = new ArrayList<View>();

	private ArrayList<HashMap<String, String>> picIdList = new ArrayList<HashMap<String, String>>();

	private MyGridView mHotgridview;// 康复产品类型

	private GridViewAdapter gridViewAdapter;// 自定义热点区域GridView的适配器

	public static PullToRefreshScrollView scll;

	private TextView mTitle1, mContent1, mTitle2, mContent2, change,
			mKnowTitle1, mKnowContent1, mKnowTitle2, mKnowContent2,
			tiwen_content;

	private RelativeLayout vp_ads_container;

	private List<ImageView> views_dot = new ArrayList<ImageView>();

	private HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * Index of the question shown in the second slot; the first slot shows the entry at isRead -
	 * 1, modulo the list size.
	 */
	protected int isRead;
	private HashMap<String, String> map_know2;

	private PullToRefreshScrollView pulltorefresh_main_scrollview;

	/**
	 * page is the index into datas of the tip on screen; page2 is the page number sent with the
	 * tips request.
	 */
	private int page = 0,page2=0;
	private int currentItem;
	TextView tv_item_know;

	private ScheduledExecutorService scheduledExecutorService;

	private Thread randomThread;

	/**
	 * Runs on the executor thread, so it only advances currentItem and posts an empty message for
	 * handler to act on. The index wraps at the slide count: with 3 slides it goes 1, 2, 0, 1. It
	 * is scheduled only once showImage has at least one slide.
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			currentItem = (currentItem + 1) % images_list.size();
			handler.obtainMessage().sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	
	public MainPageFragment(int layoutResId) {
		super(layoutResId);
	}

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		context = getActivity();
		/*------------Itme控件初始化统一方法--------------------*/
		initView();
		// datas3 is created by initView just above. The grid adapter keeps that list, so shop
		// entries appended later appear after notifyDataSetChanged.
		gridViewAdapter = new GridViewAdapter(context, datas3);
		mHotgridview.setAdapter(gridViewAdapter);

		// Bound before the requests start, because showImage adds one dot view per slide into this
		// row.
		linearlayout_cateinfo_dot = (LinearLayout) findViewById(R.id.numlayout);

		urlStringgetHomePage();//首页网络请求
		urlStringgetjktsListNext();//获取健康贴士
		urlStringgetKnowListChange();//获取换一换
		
		// The callback's first argument is sent as the url extra and the second as the title
		// extra; web_map only feeds the log.
		adapter = new MainAdapter(context, images_list, picIdList, new OnButtonCallBack() {

			@Override
			public void onClick(String id, String statu) {

				HashMap<String, String> web_map = new HashMap<String, String>();
				web_map.put("title", statu);
				web_map.put("url", id);
				LogInfo("web_map", web_map.toString());
				startActivity(new Intent(context, MainWebViewActivity.class).putExtra("title", statu).putExtra("url", id));
			}
		});
		viewPager.setAdapter(adapter);
	}

	// 获取换一换
	private void urlStringgetKnowListChange() {

		showProgressDialog("正在加载...", true);
		HashMap<String,String> params = new HashMap<String, String>();
		// The uid preference is sent under the key uid here, but under sessionid in the home-page
		// request.
		params.put("uid", GlobalApp.getInstance().getPreferences("uid").toString());
		aq.ajax(Common.urlStringgetMianKown2(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json,
					AjaxStatus status) {
				dimissProgressDialog();
				// A failed request, or an answer that comes after onDestroy, changes nothing.
				if (json == null || datas4 == null) {
					return;
				}
				// The list is emptied before the status is checked, so a status other than 1
				// leaves it empty and only shows the server's msg as a toast.
				if (datas4.size() > 0) {
					datas4.clear();
				}
				JSONArray result = json.optJSONArray("data");
				if (json.optString("status").equals("1")) {
					if (result != null && result.length() > 0) {
						for (int i = 0; i < result.length(); i++) {
							map_know2 = new HashMap<String, String>();

							JSONObject result_know2 = result.optJSONObject(i);

							map_know2.put("title",
									result_know2.optString("title"));
							map_know2.put("id",
									result_know2.optString("id"));
							map_know2.put("introduce",
									result_know2.optString("introduce"));
							map_know2.put("add_time",
									result_know2.optString("add_time"));
							// Only the first two entries fill the two slots. isRead ends at 1 with
							// two or more entries and at 0 with one, which keeps the slot
							// listeners' index arithmetic in range.
							if (i == 0) {
								mKnowTitle1.setText(result_know2
										.optString("title"));
								mKnowContent1.setText(result_know2
										.optString("introduce"));
								isRead = i;
							}

							else if (i == 1) {
								mKnowTitle2.setText(result_know2
										.optString("title"));
								mKnowContent2.setText(result_know2
										.optString("introduce"));
								isRead = i;

							}
							datas4.add(map_know2);

						}

					}
				} else {
					showToatWithShort(""+ json.optString("msg"));
				}
			}
			});

	}

	private void initView() {
		// All five lists are created here, so initView has to run before any request or adapter
		// uses them.
		datas = new ArrayList<HashMap<String, String>>();//JK数据源
		datas2 = new ArrayList<HashMap<String, String>>();//首页数据源
		datas3 = new ArrayList<HashMap<String, String>>();//首页gridView数据源
		datas4 = new ArrayList<HashMap<String, String>>();//随机知道数据源
		datas5 = new ArrayList<HashMap<String, String>>();//首页scrollview 健康指导数据源
		
		pulltorefresh_main_scrollview = (PullToRefreshScrollView) findViewById(R.id.pulltorefresh_main_scrollview);

		mHotgridview = (MyGridView) findViewById(R.id.main_hotgridview);

		mTitle1 = (TextView) findViewById(R.id.tv_title1);
		mTitle2 = (TextView) findViewById(R.id.tv_title2);

		mContent1 = (TextView) findViewById(R.id.tv_content1);
		mContent2 = (TextView) findViewById(R.id.tv_content2);

		shouye_line1 = (LinearLayout) findViewById(R.id.shouye_line1);
		shouye_line2 = (LinearLayout) findViewById(R.id.shouye_line2);
		change = (TextView) findViewById(R.id.tv_change_content);

		mKnowTitle1 = (TextView) findViewById(R.id.tiwen_title1);
		// With isRead at 1, slot one opens index 0. On a one-entry list isRead is 0, and (0 - 1) %
		// 1 is 0 in Java, so it is still index 0.
		shouye_line1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing to open until the list has loaded.
				if (datas4.size() == 0) {
					return;
				}
				// The entry this slot shows: the load and the change listener leave its index
				// one before isRead.
				startActivity(new Intent(getActivity(),SearchListDetailActivity.class).putExtra("data", datas4.get((isRead - 1) % datas4.size())));
			}
		});
		mKnowContent1 = (TextView) findViewById(R.id.tiwen_content1);

		mKnowTitle2 = (TextView) findViewById(R.id.tiwen_title2);
		shouye_line2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (datas4.size() == 0) {
					return;
				}
				// The entry this slot shows: isRead is its index.
				startActivity(new Intent(getActivity(),SearchListDetailActivity.class).putExtra("data", datas4.get(isRead % datas4.size())));
				
			}
		});
		mKnowContent2 = (TextView) findViewById(R.id.tiwen_content2);
		tiwen_content = (TextView) findViewById(R.id.tiwen_content);
		
		// Opens the search screen so the user can ask a new question.
		tiwen_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context, ActivitySearch.class));
			}
		});
		tv_item_know= (TextView)findViewById(R.id.tv_item_know);
		
		ll_jkts_content_webview = (LinearLayout) findViewById(R.id.ll_jkts_content_webview);
		ll_jkts_content_webview.setOnClickListener(this);
		
		ll_jkzd_content_webview = (LinearLayout) findViewById(R.id.ll_jkzd_content_webview);
		ll_jkzd_content_webview.setOnClickListener(this);
		
		ll_layout_shared = (LinearLayout) findViewById(R.id.ll_layout_shared);
		ll_layout_shared.setOnClickListener(this);
		ll_layout_next = (LinearLayout) findViewById(R.id.ll_layout_next);
		ll_layout_next.setOnClickListener(this);
		vp_ads_container = (RelativeLayout) findViewById(R.id.vp_ads_container);
		
		// The banner container gets a height of half the screen width, a 2:1 box that matches the
		// 540x270 size the slides are loaded at. For example, a 1080-pixel-wide screen gives a
		// height of 540. The cast requires the container's parent to be a LinearLayout.
		DisplayMetrics dm=new DisplayMetrics();    
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);    
		int screenWidth = dm.widthPixels;// 屏幕宽度
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vp_ads_container.getLayoutParams();
		linearParams.height = screenWidth/2;
		vp_ads_container.setLayoutParams(linearParams);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager_ads);
		viewPager.setOnClickListener(this);
	}

	/**
	 * Rebuilds the banner from the slide array. Each entry's content, url and title go into
	 * picIdList for the adapter, and its image field is loaded into a new ImageView. One dot per
	 * slide is then appended to the dot row, with the first one marked as selected.
	 */
	public void showImage(JSONArray array) {
		picIdList.clear();
		images_list.clear();
		views_dot.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = array.optJSONObject(i);
				map.put("img", jsonObject.optString("content"));
				map.put("url",jsonObject.optString("url"));
				map.put("title",jsonObject.optString("title"));

				picIdList.add(map);

				// 放图片的
				ImageView pic = new ImageView(context);
				pic.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				ImageUtil.loadImageByURL(jsonObject.optString("image"), pic, 540, 270, context);
				images_list.add(pic);

			}
			// Dots, the adapter refresh and the auto-scroll start are all skipped when the array
			// held no slides.
			if (images_list.size() > 0) {
				for (int i = 0; i < images_list.size(); i++) {
					view_dot = new ImageView(context);

					view_dot.setPadding(3, 3, 3, 3);
					view_dot.setLayoutParams(new ViewGroup.LayoutParams(15, 15));

					if (i == 0) {
						view_dot.setImageResource(R.drawable.select);
					} else {
						view_dot.setImageResource(R.drawable.moren);
					}
					views_dot.add(view_dot);
					linearlayout_cateinfo_dot.addView(view_dot);
				}

				adapter.notifyDataSetChanged();

				// IsRun is cleared once the task is scheduled, so auto-scroll starts only on the
				// first call while the flag is true, until onDestroy stops it and sets the flag
				// again. The first advance comes after 1 s, then one every 5 s.
				if (GlobalApp.IsRun) {
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(
							new ViewPagerTask(), 1, 5, TimeUnit.SECONDS);
					GlobalApp.IsRun = false;
				}

			}

		}

		catch (Exception e) {
			// Any exception while parsing or building views is only printed, and the banner keeps
			// whatever was added before it.
			e.printStackTrace();
		}
	}

	/**
	 * On status 1, msg.slide feeds the banner, msg.guidance feeds datas5 and the second card, and
	 * msg.shop is appended to the grid list.
	 */
	private void urlStringgetHomePage() {

		showProgressDialog("正在加载...", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("uid"));	
		aq.ajax(Common.urlStringIndex(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A failed request, or an answer that comes after onDestroy, changes nothing.
						if (json == null || datas2 == null) {
							dimissProgressDialog();
							return;
						}
						LogInfo("首页列表数据---------->", json.toString());
						
							if (datas2.size() > 0) {
								datas2.clear();
							}
							if (json.optString("status").equals("1")) {
								
								JSONObject result = json.optJSONObject("msg");
								JSONArray result2 = result.optJSONArray("slide");
									LogInfo("slide---------->", result2.toString());
								showImage(result2);
								JSONArray result4 = result.optJSONArray("guidance");
								// Every guidance entry rewrites mTitle2, mContent2 and
								// map_jkzd_url, so the card ends up showing and opening the last
								// entry. With two entries, the second one wins.
								for (int j = 0; j < result4.length(); j++) {
									
									HashMap<String, String> map_zhidao = new HashMap<String, String>();
									JSONObject result_1 = result4
											.optJSONObject(j);		
									mTitle2.setText(Html.fromHtml(result_1.optString("title")));
									mContent2.setText(Html.fromHtml(result_1.optString("content")));
									map_jkzd_url = result_1.optString("new_url");
									map_zhidao.put("type",
											result_1.optString("type"));
									map_zhidao.put("id",
											result_1.optString("id"));
									map_zhidao.put("title",
											result_1.optString("title"));
									map_zhidao.put("url",
											result_1.optString("url"));
									map_zhidao.put("new_url",
											result_1.optString("new_url"));
									map_zhidao.put("addtime",
											result_1.optString("addtime"));
									map_zhidao.put("content",
											result_1.optString("content"));
									datas5.add(map_zhidao);
								}
								
								JSONArray result3 = result.optJSONArray("shop");
									LogInfo("shop---------->", result3.toString());
								for (int i = 0; i < result3.length(); i++) {
									JSONObject data1 = result3.optJSONObject(i);
									HashMap<String, String> dataMap2 = new HashMap<String, String>();
									dataMap2.put("title",
											data1.optString("title"));
									dataMap2.put("img",
											data1.optString("image"));
									dataMap2.put("url",
											 data1.optString("url"));
									datas3.add(dataMap2);
									
								}
								// The grid is refreshed and the scroll view returned to the top
								// only when the shop array added at least one entry.
								if (datas3.size() > 0) {
									gridViewAdapter.notifyDataSetChanged();
									pulltorefresh_main_scrollview.getRefreshableView().smoothScrollTo(0, 0);//界面数据加载完毕的时候让Scrollview自动滑动到顶部；
 								}
							}
						// Reached on both status outcomes, so the dialog always closes once an
						// answer is parsed.
						dimissProgressDialog();
					}
				});
	}

	@Override
	public void regUIEvent() {
		mHotgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) arg0
						.getItemAtPosition(position);
				Intent intent = new Intent(context, MainWebViewActivity.class);// 设置热点分类点击跳转Activity
				// The tapped item's url and title are written to the static fields as well as to
				// the intent extras.
				url = map.get("url");
				title = map.get("title");
				Bundle bundle = new Bundle();
				bundle.putString("title", map.get("title").toString());
				bundle.putString("url", map.get("url").toString());
				intent.putExtras(bundle);
				LogInfo("map", map.toString());
				
				startActivity(intent);

			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeping currentItem in step with manual swipes makes the next auto-advance
				// continue from the page the user chose.
				currentItem = position;
				for (int i = 0; i < views_dot.size(); i++) {
					if (i == position) {
						views_dot.get(position).setImageResource(
								R.drawable.select);
					} else {
						views_dot.get(i).setImageResource(R.drawable.moren);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing to change to until the list has loaded.
				if (datas4.size() == 0) {
					return;
				}

				// The index is pre-incremented and wraps at the list's size. After a load isRead is
				// 1, so with 10 entries the first click shows entries 2 and 3 and the fifth shows 0
				// and 1.
				HashMap<String, String> hashMap1 = datas4
						.get(++isRead % datas4.size());
				mKnowTitle1.setText(hashMap1.get("title"));
				mKnowContent1.setText(hashMap1.get("introduce"));

				HashMap<String, String> hashMap2 = datas4
						.get(++isRead % datas4.size());
				mKnowTitle2.setText(hashMap2.get("title"));
				mKnowContent2.setText(hashMap2.get("introduce"));

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ll_jkts_content_webview:////主页 健康贴士跳转链接
			
		    startActivity(new Intent(getActivity(), JKTSWebViewActivity.class).putExtra("Flag_url", map_jkts_url));
			
			break;
			
		case R.id.ll_layout_shared:
			
			// The shared map field is reused for every share. It carries the text of the tip card
			// (mTitle1 and mContent1), with a fixed prefix added to the title.
			map.put("Flag", "1");
			map.put("title", "健康指导--"+mTitle1.getText().toString().trim());
			map.put("contentString", mContent1.getText().toString().trim());
			LogInfo("分享内容", map.toString());
			CustomShareBoard shareBoard = new CustomShareBoard(getActivity(),map);
			shareBoard.showAtLocation(getActivity().getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			
			break;

		case R.id.ll_layout_next:
			
			// With 10 tips and index 9 on screen, page becomes 10, and setJKdata requests the next
			// page; that answer sets page back to 0. With 5 tips, page 4 becomes 5, and setJKdata
			// wraps to index 0. page only equals datas.size() while a next-page request is
			// pending, or when datas is empty; a click then resets page to 0 and shows the
			// last-item toast.
			if(page < datas.size()){
				page ++;
				setJKdata(page);
			}else{
				page = 0;
				showToatWithShort("已是最后一条数据了");
			}
			
			break;
		case R.id.ll_jkzd_content_webview:
			startActivity(new Intent(getActivity(), JKZDWebViewActivity.class).putExtra("Flag_url", map_jkzd_url));
			
			break;

		default:
			break;
		}
	}

	/**
	 * 获取健康贴士
	 */
	private void urlStringgetjktsListNext() {
		// Sends page2 as pageNo together with the login_session preference. The first entry of the
		// answer fills the tip card and resets page to 0.
		showProgressDialog("正在加载...", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid",GlobalApp.getInstance().getPreferences("login_session"));
		params.put("pageNo" ,page2+"");
		aq.ajax(Common.urlStringgetjktsListNext(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A failed request, or an answer that comes after onDestroy, changes nothing.
						if (json == null || datas == null) {
							dimissProgressDialog();
							return;
						}
						if (datas.size() > 0) {
							datas.clear();
						}
						LogInfo("健康贴士", json.toString());
						JSONArray result = json.optJSONArray("jktsList");
						if (json.optString("status").equals("1")) {
							if (result != null && result.length() > 0) {
								for (int i = 0; i < result.length(); i++) {
									map_jkts = new HashMap<String, String>();
									JSONObject result_1 = result.optJSONObject(i);
									if(i == 0){
										mTitle1.setText(Html.fromHtml(result_1.optString("title")));
										mContent1.setText(Html.fromHtml(result_1.optString("content")));
										page = 0;
										map_jkts_url = result_1.optString("new_url");
									}
									map_jkts.put("id", result_1.optString("id"));
									map_jkts.put("title",result_1.optString("title"));
									map_jkts.put("url",result_1.optString("url"));
									map_jkts.put("new_url",result_1.optString("new_url"));
									map_jkts.put("addtime",result_1.optString("addtime"));
									map_jkts.put("content",result_1.optString("content"));
									datas.add(map_jkts);

								}
								
								
							}
						} else {
							// A status other than 1 resets page2, so the next request asks for
							// page 0 again; datas was already cleared above.
							page2 = 0;
							showToatWithShort(""
									+ json.optString("msg"));
						}
						dimissProgressDialog();
					}
				});
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	/**
	 * An index inside datas shows that tip. An index of 10 or more requests page page2 + 1. Any
	 * other index past the end restarts at 0.
	 */
	public void setJKdata(int i) {
		// Index 9 shows the toast but still displays entry 9 when it exists.
		if(i == 9){
			showToatWithShort("已经是最后一条数据了！");
		}
		if(i < datas.size()){
			HashMap<String, String> map = datas.get(i);
			map_jkts_url = map.get("new_url");
			mTitle1.setText(Html.fromHtml(map.get("title")));
			mContent1.setText(Html.fromHtml(map.get("content")));
		}else if(i >= 10){
			page2 ++;
			urlStringgetjktsListNext();
		}else{
			// From the next button datas is non-empty here, so the retry with index 0 shows the
			// first tip.
			page = 0;
			setJKdata(page);
		}
	}
	@Override
	public void onDestroy() {
		if(randomThread != null){
			randomThread.interrupt();
			randomThread = null;
		}
		// Resetting IsRun lets the next instance's showImage start its own auto-scroll.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			GlobalApp.IsRun = true;
		}
		map.clear();
		// these stay null until the matching request has returned data
		if (map_jkts != null) {
			map_jkts.clear();
		}
		if (map_know2 != null) {
			map_know2.clear();
		}
		datas.clear();
		datas2.clear();
		datas3.clear();
		datas4.clear();
		datas5.clear();
		picIdList.clear();
		map = null;
		map_jkts = null;
		map_know2 = null;
		datas = null;
		datas2 = null;
		datas3 = null;
		datas4 = null;
		datas5 = null;
		picIdList = null;
		System.gc();
		super.onDestroy();
	}
}
