/*
 * Shows one record entry (type, visit date, title, remarks, reminder time and a grid of images)
 * and lets the user view it, edit it or create a new one, chosen by the extras daId, type_id and
 * isClick. initUI reads the extras, builds the views and pickers, and when daId is present,
 * getarchOne fetches the entry and appends its image paths to dataList, which backs the grid. In
 * edit mode, Save sends dataList through PicdoRun, whose result map save_pic fills with the form
 * fields and posts; on success it sets a result code by type and may update a reminder alarm
 * through ShareData. Shared state ties the steps together: flag routes the single onTimeSelect
 * callback to the date or the reminder, and recordTypeId_arrays carries the picked type into
 * save_pic.
 */
package com.lorlania.kangxi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MyGridImageAdapter;
import com.lorlania.kangxi.adapter.MyGridImageAdapter.GridImageAdapterCallback;
import com.lorlania.kangxi.adapter.RecordTypeListView;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.interfaces.OnBackBoolean;
import com.lorlania.kangxi.interfaces.PicdoBack;
import com.lorlania.kangxi.timepicker.TimePickerActivity;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.DialogTools;
import com.lorlania.kangxi.utils.PicdoRun;
import com.lorlania.library.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pickerview.TimePopupWindow;
import com.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.pickerview.TimePopupWindow.Type;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 档案页
 */
public class RecordDetailActivity extends KangxiBaseActivity implements GridImageAdapterCallback, OnTimeSelectListener  {

	/**
	 * Result codes passed to setResult after a successful save, one per type_id value "1" to "4".
	 */
	public final static int RECORDDETAIL_CODE_1 = 1;
	public final static int RECORDDETAIL_CODE_2 = 2;
	public final static int RECORDDETAIL_CODE_3 = 3;
	public final static int RECORDDETAIL_CODE_4 = 4;

	/**
	 * Request code for the photo picker; onActivityResult replaces dataList with the list it
	 * returns.
	 */
	public final static int GET_PHOTO_CODE = 100;

	private String get_srId;
	public String get_intent;
	public String get_Idtype;
	/**
	 * True for edit mode, false for read-only display; it defaults to true when the extra is
	 * absent.
	 */
	private Boolean get_isClick;
	private MyGridImageAdapter gridImageAdapter;
	private MyGridView gridView;
	private EditText et_record_title;
	private EditText et_record_remark;
	private TextView tv_record_title;
	private TextView tv_record_remark;
	private TextView mSave;
	TextView tv;
	PopupWindow mRecordListTypePopupWindow;
	private ListView mRecordList;
	
	
	private RelativeLayout rel_time_record;
	private RelativeLayout rlt_record_type_arrays;
	private TextView tv_record_type_text, tv_record_date;
	private TimePopupWindow dataPicker, timePicker;
	private LinearLayout rl_setting_item;
	private View record_rootView;
	private int flag;
	private String remind_Time;
	private String FLAG;
	private String time_result;
	private String remind_TimeDate;
	private String[] record_type_arrays;
	/**
	 * Type id sent as recordTypeId on save; it starts as the opening type_id and changes when a
	 * label is picked from the type list.
	 */
	String recordTypeId_arrays;


	/**
	 * Maximum number of grid entries, passed to the photo picker as maxSel and used to decide
	 * whether the add-photo cell is restored after a deletion.
	 */
	private int MAX = 24;

	/**
	 * Grid contents: image paths plus the marker entry "camera_default", which the click handler
	 * treats as the add-photo cell.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private Locale locale;

	private Context mContext;
	// 图片删除参数
	private Map<String, String> deleteParams;

	/**
	 * Both stay "0" unless a TimePickerActivity result for the reminder arrives, which sets them
	 * to "1"; save_pic sends them as type and status.
	 */
	private String remind_type = "0";
	private String remind_status = "0";
	/**
	 * Values for flag, so onTimeSelect knows whether the visit-date picker or the reminder picker
	 * produced the date.
	 */
	private final int FLAG_DATA = 0;
	private final int FLAG_TIME = 1;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_recorddetail);
		this.mContext = this;
		get_intent = getIntent().getStringExtra("daId"); // 档案编号
		get_Idtype = getIntent().getStringExtra("type_id"); // 档案类型
		recordTypeId_arrays = get_Idtype;

		get_isClick = getIntent().getBooleanExtra("isClick", true);

		tv = (TextView) findViewById(R.id.tv_title);

		GlobalApp.LogInfo("==TAG==", "==type_id==" + get_Idtype);

		initView();
		// 下拉框
		showPopupWindow();

		// An empty or missing daId means a new entry, so nothing is loaded and the form starts
		// blank.
		if (getIntent().getStringExtra("daId") != null && !getIntent().getStringExtra("daId").equals("")) {
			get_srId =getIntent().getStringExtra("daId");
			getarchOne(); // 单个档案的显示
		}

		// Only type ids "1" to "4" set a title; any other value leaves the layout's own title
		// text.
		if (get_Idtype.equals("1")) {
			tv.setText("医院详情");
		} else if (get_Idtype.equals("2")) {
			tv.setText("门诊详情");
		} else if (get_Idtype.equals("3")) {
			tv.setText("体检详情");
		} else if (get_Idtype.equals("4")) {
			tv.setText("疫苗详情");
		}

		gridView = (MyGridView) findViewById(R.id.myGrid);
		// The marker is added here, before the adapter is created, so the grid always has an
		// add-photo cell to tap.
		dataList.add("camera_default");
		gridImageAdapter = new MyGridImageAdapter(mContext, dataList);
		gridView.setAdapter(gridImageAdapter);

		locale = new Locale("utf-8");

		// Both pickers report back to this activity through onTimeSelect, so which one fired is
		// told apart only by flag.
		if (dataPicker == null) {
			dataPicker = new TimePopupWindow(mContext, Type.YEAR_MONTH_DAY);
			dataPicker.setOnTimeSelectListener(this);
		}

		if (timePicker == null) {
			timePicker = new TimePopupWindow(mContext, Type.MONTH_DAY_HOUR_MIN);
			timePicker.setOnTimeSelectListener(this);

		}

	}

	private void initView() {
		rightSave("保存");
		leftBack();
		record_rootView = findViewById(R.id.record_rootView);
		rl_setting_item = (LinearLayout) findViewById(R.id.rl_setting_item);
		tv_record_type_text = (TextView) findViewById(R.id.tv_record_type_text);
		tv_record_date = (TextView) findViewById(R.id.tv_record_date);
		et_record_title = (EditText) findViewById(R.id.et_record_title);
		et_record_remark = (EditText) findViewById(R.id.et_record_remark);
		tv_record_title = (TextView) findViewById(R.id.tv_record_title);
		tv_record_remark = (TextView) findViewById(R.id.tv_record_remark);
		mSave = (TextView) findViewById(R.id.tv_save);
		rel_time_record = (RelativeLayout) findViewById(R.id.rel_time_record);
		rlt_record_type_arrays = (RelativeLayout) findViewById(R.id.rlt_record_type_arrays);

	}

	/**
	 * Called once from initUI and again on every tap of the type row, each time building a new
	 * list view and popup window in place of the old ones.
	 */
	private void showPopupWindow() {
		// 这里取item_record_type_list.xml为PopupWindow的视图
		mRecordList = (ListView) LayoutInflater.from(mContext).inflate(R.layout.item_record_type_list, null)
				.findViewById(R.id.item_record_type_list);
		mRecordListTypePopupWindow = new PopupWindow(mRecordList, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 响应back键
		mRecordListTypePopupWindow.setFocusable(true);
		// popwindow点击外面其他地方弹出窗口会消失
		mRecordListTypePopupWindow.setOutsideTouchable(true);
		mRecordListTypePopupWindow.update();
		// On older Android versions a PopupWindow without a background drawable ignores outside
		// touches and the back key, so the two settings above need this line.
		mRecordListTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void regUIEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In read-only mode the add-photo cell does nothing; any other cell opens the
				// single-image screen with request code 300, whose result may delete that path.
				if (dataList.get(position).equals("camera_default")) {
					if (get_isClick) {
						getPhotoIntent();
					}
				} else {
					GlobalApp.LogInfo("PATH", "path1= " + dataList.get(position));
					startActivityForResult(new Intent(getApplicationContext(), MyShowSelectSingleImageActivity.class)
							.putExtra("path", dataList.get(position)), 300);
				}
			}

		});

		// Read-only mode: the text views replace the edit fields and the button becomes Edit.
		if (get_isClick == false) {
			et_record_remark.setVisibility(View.GONE);
			et_record_title.setVisibility(View.GONE);
			tv_record_remark.setVisibility(View.VISIBLE);
			tv_record_title.setVisibility(View.VISIBLE);
			gridImageAdapter.setIsClick(get_isClick);
			mSave.setText("编辑");
			mSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edit reopens this same activity with isClick true and finishes the current
					// one, so the edit screen loads the entry again from the server.
					Intent intent = new Intent(mContext, RecordDetailActivity.class);
					intent.putExtra("daId", get_intent);
					intent.putExtra("type_id", get_Idtype);
					intent.putExtra("isClick", true);
					startActivity(intent);
					finish();
				}

			});
		} else {
			// 保存
			et_record_remark.setVisibility(View.VISIBLE);
			et_record_title.setVisibility(View.VISIBLE);
			tv_record_remark.setVisibility(View.GONE);
			tv_record_title.setVisibility(View.GONE);
			mSave.setText("保存");
			gridImageAdapter.setCallback(this);
			gridImageAdapter.setIsClick(get_isClick);

			mSave.setOnClickListener(new View.OnClickListener() { // 添加保存提交按钮
						@Override
						public void onClick(View v) {
							GlobalApp.LogInfo("==TAG==", "==time=2=" + remind_TimeDate + "" +(getEditTextString(et_record_title)));
							showProgressDialog("正在提交...", false);
							// PicdoRun works on the whole dataList, marker included, and its
							// callback hands save_pic the map that becomes the request parameters.
							new PicdoRun(dataList, getApplicationContext(), new PicdoBack() {
								@Override
								public void doback(HashMap<String, Object> returnmap) {
									save_pic(returnmap);
								}
							});

						}
					});

			// 计划时间
			rel_time_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flag = FLAG_DATA;
					dataPicker.showAtLocation(record_rootView, Gravity.BOTTOM, 10, 10);
				}
			});

			// 提醒设置
			rl_setting_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置时间
					flag = FLAG_TIME;
					timePicker.showAtLocation(record_rootView, Gravity.CENTER, 10, 10);
				}
			});
			
			//档案类型
			rlt_record_type_arrays.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupWindow();
					// The label array is read on every tap and kept in record_type_arrays, because
					// ListOnItemClick looks up the picked label by position in it.
					record_type_arrays = getResources().getStringArray(R.array.record_type_arrays);
					record_show_view(v,record_type_arrays);
				}
			});
			
		}
	}
	
	/**
	 * 显示popwindow
	 * @param v
	 * @param s
	 */
	private void record_show_view(View v,String[] s) {
		
		
		// A new adapter is set on each call, and the item listener is attached after the popup is
		// shown.
		mRecordList.setAdapter(new RecordTypeListView(mContext,s));
		
		if (mRecordList != null) { 
			mRecordListTypePopupWindow.showAsDropDown(v);  
		} 
		
		
		mRecordList.setOnItemClickListener(new ListOnItemClick());
		
	}
	
	
	/**
	 * Handles a tap in the type popup: it shows the picked label and updates recordTypeId_arrays,
	 * which save_pic sends.
	 */
	class ListOnItemClick implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 选中后关闭popwindow
			mRecordListTypePopupWindow.dismiss();
			tv_record_type_text.setText(record_type_arrays[position].toString());
			GlobalApp.LogInfo("===TAG======", "====2====档案类型为："+record_type_arrays[position].toString());
			// Labels are matched by their exact text. A label with no match keeps the type this
			// screen was opened with, which recordTypeId_arrays holds until the user picks an
			// entry.
			if(record_type_arrays[position].toString().equals("医院")){
				recordTypeId_arrays = "1";
			}else if(record_type_arrays[position].toString().equals("门诊")){
				recordTypeId_arrays = "2";
			}else if(record_type_arrays[position].toString().equals("体检")){
				recordTypeId_arrays = "3";
			}else if(record_type_arrays[position].toString().equals("疫苗")){	
				recordTypeId_arrays = "4";
			}else{
				recordTypeId_arrays = get_Idtype;
			}
		}
		
	}
	
	/**
	 * 单个档案的显示
	 */
	private void getarchOne() {

		// The progress dialog is dismissed on every path through the callback below: null
		// response, success and error code.
		showProgressDialog("正在加载...", true);

		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("daId", getIntent().getStringExtra("daId"));
		
		GlobalApp.LogInfo("Tag","===========getIntent().getStringExtra=============="+getIntent().getStringExtra("daId"));

		GlobalApp.LogInfo("档案详情params", params.toString());
		aq.ajax(Common.urlStringgetarchOne(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				LogInfo("档案详情json:", json + "");
				// 请求失败时没有返回数据
				if (json == null) {
					dimissProgressDialog();
					return;
				}
				// A code of "1" means success; any other code shows the server's msg as a toast.
				if (json.optString("code").equals("1")) {
					try {
						JSONObject result = json.getJSONObject("data");
						if (result != null && result.length() > 0) {
							tv_record_type_text.setText(result.getString("recordType")); // 档案类型
							tv_record_date.setText(result.getString("doctorTime")); // 就诊日期
							// Only edit mode fills the reminder text, and it fills the edit
							// fields; read-only mode fills the plain text views instead.
							if (get_isClick) {
								et_record_title.setText(result.getString("title"));
								et_record_remark.setText(result.getString("remarks"));
								aq.id(R.id.tv_remaindsettingtime).text(result.getString("remindTime"));
							} else {
								tv_record_title.setText(result.getString("title")); // 档案說明
								tv_record_remark.setText(result.getString("remarks")); // 档案說明
							}
							JSONArray jsonArray = result.getJSONArray("image");
							for (int i = 0; i < jsonArray.length(); i++) {
								GlobalApp.LogInfo("档案详情json:", "image:	" + jsonArray.getString(i));
								String string = jsonArray.optString(i);
								LogInfo("测试计划", string);
								// Server image paths are appended after the marker already in
								// dataList, so the add-photo cell stays first.
								dataList.add(string);
							}
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									GlobalApp.LogInfo("档案详情json:", "刷新ui了");
									gridImageAdapter.notifyDataSetChanged();
								}
							});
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

	private void getPhotoIntent() {
		Intent intent = new Intent(getApplicationContext(), ActivitySelectPhoto.class);
		intent.putExtra("dataList", dataList);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, GET_PHOTO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 carries a TimePickerActivity result: flag "1" sets the visit date, and
		// any other flag sets the reminder and switches remind_type and remind_status to "1".
		if (requestCode == 0 && resultCode == TimePickerActivity.TIMEPICKER && data != null) {
			FLAG = data.getStringExtra("flag");
			time_result = data.getStringExtra("time");
			if (FLAG.equals("1")) {
				remind_Time = time_result;
				tv_record_date.setText(remind_Time);

				GlobalApp.LogInfo("==TAG==", "=时间日期==");
			} else {
				remind_type = "1";
				remind_status = "1";
				remind_TimeDate = time_result;

				GlobalApp.LogInfo("==TAG==", "=提醒时间==");
				GlobalApp.LogInfo("==TAG==", "=提醒时间=FLAG_REMINED=" + remind_TimeDate);
			}
		}

		// The picker returns the full new list, which replaces dataList entirely rather than being
		// merged.
		if (requestCode == GET_PHOTO_CODE && resultCode == RESULT_OK) {
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
			if (tDataList != null) {
				dataList.clear();
				dataList.addAll(tDataList);
				gridImageAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 300 && resultCode == RESULT_OK) {
			// After a deletion the marker is removed and added again at the end only if there is
			// room; for example 24 photos with no marker, minus one, gives 23, so the marker
			// returns and the grid shows 24 cells.
			if (data.getBooleanExtra("del", false)) {
				dataList.remove(data.getStringExtra("path"));
				if (dataList.contains("camera_default")) {
					dataList.remove("camera_default");
				}
				if (dataList.size() < MAX) {
					dataList.add("camera_default");
				}
				gridImageAdapter.notifyDataSetChanged();
			}
		}
	}

	// 档案保存
	private void save_pic(HashMap<String, Object> map) {
		GlobalApp.LogInfo("params", "档案保存params=" + map.toString());

		map.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		// doctorTime comes from the date text view, so it is whatever onTimeSelect, the loaded
		// entry or the TimePickerActivity result last wrote there.
		map.put("recordTypeId", recordTypeId_arrays);
		map.put("doctorTime", tv_record_date.getText());
		map.put("title", getEditTextString(et_record_title));
		map.put("remarks", getEditTextString(et_record_remark));
		
		// 提醒计划
		map.put("daId", getIntent().getStringExtra("daId"));
		map.put("type", remind_type);
		map.put("status", remind_status);
		map.put("remindTime", remind_TimeDate);

		GlobalApp.LogInfo("添加或修改档案params", map.toString());

		aq.ajax(Common.urlStringUpdateArch(), map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dimissProgressDialog();

				GlobalApp.LogInfo("添加或修改档案json:", json + "");
				// 请求失败时没有返回数据
				if (json == null) {
					return;
				}
				if (json.optString("code").equals("1")) {
					showToatWithShort("保存成功！");

					// The result code follows the type the screen was opened with, not a type
					// picked from the popup.
					if (get_Idtype.equals("1")) {
						setResult(RECORDDETAIL_CODE_1, new Intent().putExtra("add_context", get_Idtype));
					} else if (get_Idtype.equals("2")) {
						setResult(RECORDDETAIL_CODE_2, new Intent().putExtra("add_context", get_Idtype));
					} else if (get_Idtype.equals("3")) {
						setResult(RECORDDETAIL_CODE_3, new Intent().putExtra("add_context", get_Idtype));
					} else if (get_Idtype.equals("4")) {
						setResult(RECORDDETAIL_CODE_4, new Intent().putExtra("add_context", get_Idtype));
					}

					// An alarm is handled only when a reminder time was accepted, and only when
					// ShareData.IsTimeOut returns true for it, the same test onTimeSelect uses to
					// accept a reminder.
					if (remind_TimeDate != null)

					{
						// 表示有闹铃保存
						// 判断时间是否到了
						if (ShareData.IsTimeOut(remind_TimeDate)) {
							// 如果没到时间 点了储存 就需要更新闹钟
							int paid = -1;

							// The alarm id is looked up by the daId in the response if present,
							// otherwise by the intent's daId; any exception is swallowed and paid
							// stays -1.
							try {
								if (json.has("daId")) {
									paid = ShareData.ChaXun(json.optString("daId"), ShareData.DANGAN);
									get_srId = json.optString("daId");
								} else {
									paid = ShareData.ChaXun(getIntent().getStringExtra("daId"), ShareData.DANGAN);
								}

							} catch (Exception e) {
							}
							
							ShareData.UpdataAlarm(RecordDetailActivity.this, paid, ShareData.DANGAN,
									getEditTextString(et_record_title), remind_TimeDate, get_srId);
 						}
					}
					// On success the screen closes whether or not an alarm was updated.
					finish();
				} else {
					showToatWithShort("" + json.optString("msg"));
				}
			}
		});

	}

	/**
	 * Zero-pads to two digits: pad(7) gives "07" and pad(12) gives "12"; any value below 10,
	 * negatives included, gets a "0" prefix, so pad(-3) gives "0-3".
	 */
	public static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	// 图片删除

	private void deleteOne(Map<String, String> params) {

		// Success here is read from the "status" field, unlike the load and save calls, which
		// check "code"; on failure the server's msg is shown, but the image is already gone from
		// the grid.
		aq.ajax(Common.getDeleteImgaeURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				LogInfo("删除详情json:", json + "");
				if (json == null) {
					return;
				}

				if (json.optString("status").equals("1")) {
					LogInfo("delete", "刪除成功");
				} else {
					showToatWithShort("" + json.optString("msg"));
				}

			}

		});

	}

	@Override
	public void sendDelete(final int position) {
		// Removes the grid entry by position only, with no server call.
		dataList.remove(position);
		gridImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void sendDelete(final int position, final String path) {
		// The parameters are built now but sent only once the dialog answers; deleteParams is a
		// field, so the callback reads whatever it holds at that moment.
		deleteParams = new HashMap<String, String>();
		deleteParams.put("type", "档案");
		deleteParams.put("image", path);
		LogInfo("ceshi", deleteParams.toString());
		DialogTools.showDialog(RecordDetailActivity.this, "是", "否", "删除图片", "是否删除图片？", new OnBackBoolean() {

			@Override
			public void onback(boolean isS) {
				// The removal runs when the dialog reports false: the local entry goes first, then
				// the server is asked to delete the image by its path.
				if (!isS) {
					dataList.remove(position);
					deleteOne(deleteParams);
					gridImageAdapter.notifyDataSetChanged();
				}
			}
		}, "1");

	}

	@Override
	public void sendImageLoaderInstance(ImageLoader imageLoader) {

	}

	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	public void onTimeSelect(Date date) {
		// The date picker gives a day only ("yyyy-MM-dd"), while the reminder picker adds hours
		// and minutes ("yyyy-MM-dd HH:mm").
		if (flag == FLAG_DATA) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
			tv_record_date.setText(sdf.format(date));
		}
		if (flag == FLAG_TIME) {
			SimpleDateFormat setdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
			remind_TimeDate = setdf.format(date);
			LogInfo("remind_TimeDate", remind_TimeDate);
			// A reminder that fails the ShareData.IsTimeOut test is rejected and cleared to null,
			// so save_pic then sends no remindTime and sets no alarm.
			if (!ShareData.IsTimeOut(remind_TimeDate)) {
				showToatWithLong("提醒时间不能小于当前时间！");
				remind_TimeDate = null;
			} else {
				aq.id(R.id.tv_remaindsettingtime).text(remind_TimeDate);
			}
		}
	}

	@Override
	public void back(View v) {
		// The keyboard is hidden before the base class handles back.
		hideKeyboard();
		super.back(v);
	}

	@Override
	protected void onDestroy() {
		// The list and delete parameters are dropped before the base teardown runs.
		dataList = null;
		deleteParams = null;
		System.gc();
		super.onDestroy();
	}

}
