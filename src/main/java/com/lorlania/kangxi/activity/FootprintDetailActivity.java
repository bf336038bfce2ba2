/*
 * Shows one footprint record (title, memo, record date, reminder time and up to nine images) and
 * either displays it read-only or lets the user edit and save it. When a non-empty "zjId" extra is
 * present, the record is loaded from the server into the fields and into dataList. dataList is
 * shared with the grid adapter, the photo picker and PicdoRun, and its "camera_default" entry is
 * the add-photo cell. On 完成, PicdoRun hands a params map to save_pic, which adds the text fields
 * and posts the record. On success it sets the result, schedules a reminder alarm for types "0"
 * and "1", and finishes. The two time pickers share one listener, and flag tells onTimeSelect
 * which of them answered.
 */
package com.lorlania.kangxi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MyGridImageAdapter;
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
 * 足迹详情页面
 */
public class FootprintDetailActivity  extends KangxiBaseActivity implements 
	TimePopupWindow.OnTimeSelectListener,MyGridImageAdapter.GridImageAdapterCallback{

	private MyGridView gridView;
	private TimePopupWindow dataPicker;
	private TimePopupWindow mTimePicker;
	private EditText edt_record_title, edt_record_remark;
	private TextView tv_record_date, tv_accomplish, tv_record_title,
			tv_record_remark;
	private View foot_rootView;
	private LinearLayout mSettingRemind;
	private RelativeLayout rel_time_footprint;
	/**
	 * Record id from the "zjId" extra, sent as zjId when loading and saving; after a save,
	 * SaveAlarm may replace it with the returned daId.
	 */
	private String get_srId;
	/**
	 * Result code passed to setResult after a successful save.
	 */
	public static final int FOOTPRINTDETAIL_CODE = 1;
	TimePickerActivity timePicker;
	FootprintDetailActivity mFootprintDetailActivity;
	private Locale locale;
	private String year;
	private static final int GET_PHOTO_CODE = 100;
	/**
	 * Most selections the photo picker allows; after a delete from the preview, the placeholder
	 * cell is re-added only while the list holds fewer than MAX entries.
	 */
	private int MAX = 9;
	/**
	 * Reminder pick formatted as "MM-dd HH:mm", or null until a time that passes the future-time
	 * check is chosen.
	 */
	private String remind_TimeDate;
	private Boolean get_isClick;
	/**
	 * Comes from the "tyep_tag" extra and is sent as zjType; the values "0" and "1" choose the
	 * alarm type after saving.
	 */
	public String FLAG_CODE;
	/**
	 * Set just before a picker is shown, because both pickers call the same onTimeSelect and only
	 * this value tells them apart.
	 */
	private int flag = 0;
	private final int FLAG_DATA = 0, FLAG_TIME = 1;

	private MyGridImageAdapter gridImageAdapter;
	private ArrayList<String> dataList = new ArrayList<String>();

	/**
	 * One map reused for every delete request; each sendDelete overwrites its type and image
	 * entries.
	 */
	private Map<String, String> deleteParams;

	@Override
	public void initUI() {
		mFootprintDetailActivity = this;
		setContentView(R.layout.activity_footprintdetail);
		setTitleString("足迹详情");
		leftBack();

		mSettingRemind = (LinearLayout) this
				.findViewById(R.id.rlt_setting_remind);
		foot_rootView = findViewById(R.id.foot_rootView);
		edt_record_title = (EditText) this
				.findViewById(R.id.edt_footprint_title);
		edt_record_remark = (EditText) this
				.findViewById(R.id.edt_footprint_memo);

		deleteParams = new HashMap<String, String>();

		tv_record_title = (TextView) this
				.findViewById(R.id.tv_footprint_title);
		tv_record_remark = (TextView) this.findViewById(R.id.tv_footprint_memo);
		tv_record_date = (TextView) this.findViewById(R.id.tv_footprint_time);
		tv_accomplish = (TextView) this.findViewById(R.id.tv_accomplish);
		tv_accomplish.setVisibility(View.VISIBLE);
		rel_time_footprint = (RelativeLayout) this
				.findViewById(R.id.rel_time_footprint);
		gridView = (MyGridView) this.findViewById(R.id.myGrid);
		// The placeholder goes in first, so images loaded from the server are appended after it,
		// e.g. two images give ["camera_default", a, b].
		dataList.add("camera_default");
		gridImageAdapter = new MyGridImageAdapter(FootprintDetailActivity.this,dataList);
		gridView.setAdapter(gridImageAdapter);

		// Defaults to true, so a start without the extra opens edit mode.
		get_isClick = getIntent().getBooleanExtra("isClick", true);
		FLAG_CODE = getIntent().getStringExtra("tyep_tag");
		LogInfo("FOOTPRINT_TYPE", "====FOOTPRINT_TYPE===" + FLAG_CODE);
		if (getIntent().getStringExtra("zjId") != null
				&& !getIntent().getStringExtra("zjId").equals("")) {
			get_srId = getIntent().getStringExtra("zjId");
			urlStringgetfootprintOne();
		}

		locale = new Locale("utf-8");
		// Created once: the YEAR_MONTH_DAY picker sets the record date and the MONTH_DAY_HOUR_MIN
		// picker sets the reminder.
		if (dataPicker == null) {
			dataPicker = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
			dataPicker.setOnTimeSelectListener(this);

		}
		if (mTimePicker == null) {
			mTimePicker = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
			mTimePicker.setOnTimeSelectListener(this);
		}
	}

	/**
	 * 注册界面<br>
	 */
	@Override
	public void regUIEvent() {

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder cell opens the photo picker only in edit mode; any other cell
				// opens a preview with request code 300, whose "del" result is handled in
				// onActivityResult.
				if (dataList.get(position).equals("camera_default")) {
					if (get_isClick)
						getPhotoIntent();
				} else {
					startActivityForResult(new Intent(getApplicationContext(),
							MyShowSelectSingleImageActivity.class).putExtra(
							"path", dataList.get(position)), 300);
				}
			}
		});

		// In read-only mode the text views replace the edit fields and no picker listeners are
		// set, so the date and reminder rows do nothing.
		if (!get_isClick) {
			edt_record_title.setVisibility(View.GONE);
			edt_record_remark.setVisibility(View.GONE);
			tv_record_title.setVisibility(View.VISIBLE);
			tv_record_remark.setVisibility(View.VISIBLE);
			gridImageAdapter.setIsClick(get_isClick);
			tv_accomplish.setText("编辑");
			tv_accomplish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Restarts this screen in edit mode with the same type and id; finish() drops
					// the read-only copy so Back does not return to it.
					Intent intent = new Intent(FootprintDetailActivity.this,
							FootprintDetailActivity.class);
					intent.putExtra("tyep_tag", FLAG_CODE);
					intent.putExtra("isClick", true);
					intent.putExtra("zjId", getIntent().getStringExtra("zjId"));
					startActivity(intent);
					finish();
				}
			});
		} else {
			edt_record_title.setVisibility(View.VISIBLE);
			edt_record_remark.setVisibility(View.VISIBLE);
			tv_record_title.setVisibility(View.GONE);
			tv_record_remark.setVisibility(View.GONE);
			// The adapter is given this screen as its callback only in edit mode.
			gridImageAdapter.setCallback(this);
			gridImageAdapter.setIsClick(get_isClick);
			mSettingRemind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flag = FLAG_TIME;
					mTimePicker.showAtLocation(foot_rootView, Gravity.BOTTOM,
							10, 10);
				}
			});

			tv_accomplish.setText("完成");
			tv_accomplish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog("", false);
					// PicdoRun receives the whole dataList, including any placeholder, and the map
					// its doback delivers becomes the request body that save_pic completes and
					// posts.
					new PicdoRun(dataList, getApplicationContext(),new PicdoBack() {
						
						@Override
						public void doback(HashMap<String, Object> params) {
							save_pic(params);
						}
					});
				}
			});

			rel_time_footprint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					flag = FLAG_DATA;
					dataPicker.showAtLocation(foot_rootView, Gravity.BOTTOM,
							10, 10);
				}
			});
		}
	}

	/**
	 * 查询一条足迹详情
	 */
	private void urlStringgetfootprintOne() {
		showProgressDialog("正在加载...", true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid",
				GlobalApp.getInstance().getPreferences("login_session"));
		if (get_srId != null && !"".equals(get_srId))
			params.put("zjId", get_srId);

		LogInfo("params", params.toString());
		aq.ajax(Common.urlStringgetfootprintOne(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						LogInfo("足迹详情json:", json + "");
						// A late answer to a screen destroyed meanwhile finds no dataList and is dropped.
						if (dataList == null)
							return;
						// A null json means no response arrived; the dialog is dismissed here
						// because the return skips the dismiss at the end.
						if (json == null) {
							dimissProgressDialog();
							showToatWithShort("陛下，您网络好像超时了哦？！");
							return;
						}
						// Only code "1" fills the screen; any other code shows the server's msg.
						String st = json.optString("code");
						if (st.equals("1")) {
							JSONArray jsonArray;
							try {
								JSONObject result = json.getJSONObject("data");
								if (result != null && result.length() > 0) {

									tv_record_date.setText(result
											.getString("recordTime"));

									// Edit mode fills the edit fields and the reminder text,
									// read-only mode the text views; getString throws when a key
									// is missing, which jumps to the catch and leaves the
									// remaining fields unfilled.
									if (get_isClick) {
										edt_record_title.setText(result
												.getString("title"));
										edt_record_remark.setText(result
												.getString("memo"));
										aq.id(R.id.tv_remaindsettingtime)
												.text(result
														.getString("remindTime"));

										jsonArray = result
												.getJSONArray("image");
										for (int i = 0; i < jsonArray.length(); i++) {
											GlobalApp.LogInfo("档案详情json:",
													"image:\t"
															+ jsonArray
																	.getString(i));
											String image = jsonArray.optString(i);
											
											LogInfo("测试计划", image);
											dataList.add(image);
										}

										// The adapter refresh is posted to the UI thread before
										// the grid is redrawn with the appended paths.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												GlobalApp.LogInfo("档案详情json:",
														"刷新ui了");
												gridImageAdapter
														.notifyDataSetChanged();
											}
										});

									} else {
										tv_record_title.setText(result
												.getString("title"));
										tv_record_remark.setText(result
												.getString("memo"));
										jsonArray = result
												.getJSONArray("image");
										for (int i = 0; i < jsonArray.length(); i++) {
											GlobalApp.LogInfo("档案详情json:",
													"image:\t"
															+ jsonArray
																	.getString(i));
											String image = jsonArray.optString(i);
											
											LogInfo("测试计划", image);
											dataList.add(image);
										}
										if (dataList.size() > 0) {
											gridImageAdapter
													.notifyDataSetChanged();

										}
									}

								}
							} catch (JSONException e) {
								// A parse failure still reaches the dismiss below, so the dialog
								// does not stay open.
								e.printStackTrace();
							}

						} else {
							showToatWithShort(""
									+ json.optString("msg"));
						}
						dimissProgressDialog();
					}
				});
	}

	private void getPhotoIntent() {
		Intent intent = new Intent(getApplicationContext(),
				ActivitySelectPhoto.class);
		// The current list, placeholder included, goes to the picker; its result replaces dataList
		// wholesale.
		intent.putExtra("dataList", dataList);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, GET_PHOTO_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either value of the "flag" extra puts the returned time into the record date view.
		if (requestCode == 0 && resultCode == TimePickerActivity.TIMEPICKER) {
			if (data != null) {
				String time = data.getStringExtra("time");
				if (data.getStringExtra("flag").equals("1")) {
					LogInfo("==TAG==", "=时间日期==");
					tv_record_date.setText(time);
				} else {
					LogInfo("==TAG==", "=提醒时间==");
					tv_record_date.setText(time);
				}
			}
		}

		// data.getExtras() is read without a null check, so a RESULT_OK reply must carry the
		// "dataList" extra.
		if (requestCode == GET_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras()
					.getSerializable("dataList");
			if (tDataList != null) {
				dataList.clear();
				dataList.addAll(tDataList);
				gridImageAdapter.notifyDataSetChanged();
			}
		}
		else if(requestCode == 300 && resultCode == Activity.RESULT_OK){
			if(data.getBooleanExtra("del", false)){
				dataList.remove(data.getStringExtra("path"));
				if (dataList.contains("camera_default"))
					dataList.remove("camera_default");
				if (dataList.size() < MAX)
					dataList.add("camera_default");
				gridImageAdapter.notifyDataSetChanged();
			}
		}
		
		
	}

	/**
	 * 编辑足迹
	 * 
	 * @param params
	 */
	private void save_pic(HashMap<String, Object> params) {
		LogInfo("params", "足迹保存params=" + params.toString());
		showProgressDialog("正在提交...", true);
		params.put("sessionid",
				GlobalApp.getInstance().getPreferences("login_session"));
		params.put("title", getEditTextString(edt_record_title));
		// Taken from the text view, which holds the server value, the date picker value or the
		// layout's initial text.
		params.put("recordTime", tv_record_date.getText());
		params.put("memo", getEditTextString(edt_record_remark));
		// remindTime is sent only after a reminder passed the future-time check in onTimeSelect. A
		// rejected pick sets remind_TimeDate back to null. year comes from the reminder pick, so
		// "MM-dd HH:mm" becomes "yyyy-MM-dd HH:mm".
		if (remind_TimeDate != null)
			params.put("remindTime", year + "-" + remind_TimeDate);

		if (get_srId != null && !"".equals(get_srId))
			params.put("zjId", get_srId);
		params.put("zjType", FLAG_CODE);
		LogInfo("有图片, getIntent()", FLAG_CODE);
		LogInfo("足迹保存params", params.toString());
		aq.ajax(Common.urlStringaddOrUpdateFootprint(), params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						LogInfo("足迹json:", json + "");
						// Without an answer the screen stays open with the edits, to save again.
						if (json == null) {
							dimissProgressDialog();
							showToatWithShort("陛下，您网络好像超时了哦？！");
							return;
						}
						String st = json.optString("code");
						// On code "1" the result is set, the alarm is scheduled and the screen
						// finishes; the dismiss below still runs after finish().
						if (st.equals("1")) {
							showToatWithShort("保存成功");
							
							setResult(FOOTPRINTDETAIL_CODE,
									new Intent().putExtra("sessionid",
											"login_session"));
							// Type "0" maps to ShareData.STEP; type "1" also stores "1" under the
							// "zjType" preference and uses ShareData.TRAVAL; any other code
							// schedules no alarm.
							if(FLAG_CODE.equals("0")){
								SaveAlarm(json, ShareData.STEP);
							}else if (FLAG_CODE.equals("1")) {
								GlobalApp.getInstance().savePreferences(
										"zjType", "1");
								SaveAlarm(json, ShareData.TRAVAL);
							}
							
							finish();
						} else {
							showToatWithShort(""+ json.optString("msg"));
						}
						dimissProgressDialog();
					}
					
					// Runs only when a reminder was kept and ShareData.IsTimeOut still accepts it
					// at save time. A daId in the response is used both to look up the alarm id
					// and as the new record id. Without one, the existing id is used and get_srId
					// is then reset from the intent extra. The id, type, title, full reminder time
					// and record id all go to UpdataAlarm.
					private void SaveAlarm(JSONObject json, String type) {
						if (remind_TimeDate != null) {
							if (ShareData.IsTimeOut(year + "-"+ remind_TimeDate)) {
								int id = -1;
								if(json.has("daId")){
									id=ShareData.ChaXun(
											json.optString("daId"),
											type);
									get_srId = json.optString("daId");	
								}else{
									id=ShareData.ChaXun(
											get_srId,
											type);
									get_srId =getIntent().getStringExtra("zjId");
								}
								// 刷新闹钟
								ShareData.UpdataAlarm(FootprintDetailActivity.this, id, type,getEditTextString(edt_record_title), year + "-"+ remind_TimeDate,get_srId);
							}
						}
					}
				});

	}

	/**
	 * 删除图片
	 * 
	 * @param params
	 */
	private void deleteOne(Map<String, String> params) {
		// Checks "status" rather than "code"; the image has already left dataList, so a failed
		// delete only shows a message.
		aq.ajax(Common.getDeleteImgaeURL(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {

						LogInfo("删除详情json:", json + "");
						if (json == null) {
							showToatWithShort("陛下，您网络好像超时了哦？！");
							return;
						}
						String st = json.optString("status");
						if (st.equals("1")) {
							LogInfo("delete", "刪除成功");
						} else {
							showToatWithShort(""+ json.optString("msg"));
						}
					}
				});
	}

	@Override
	public void sendImageLoaderInstance(ImageLoader imageloader) {
	}

	@Override
	public void sendDelete(int position, String imagePath) {
		deleteParams.put("type", "足迹");
		deleteParams.put("image", imagePath);
		// The removal runs when the dialog reports false; the "1" argument is passed through to
		// DialogTools unchanged.
		DialogTools.showDialog(FootprintDetailActivity.this, "是", "否",
				"删除图片", "是否删除图片？", new OnBackBoolean() {
					@Override
					public void onback(boolean result) {
						if (!result) {
							
							// The local removal and grid refresh happen at once, without waiting
							// for the server's answer to deleteOne.
							dataList.remove(position);
							deleteOne(deleteParams);
							gridImageAdapter.notifyDataSetChanged();
						}
					}
				}, "1");

	}

	@Override
	public void sendDelete(int position) {
		// Removes the entry locally only; no server request is sent.
		dataList.remove(position);
		gridImageAdapter.notifyDataSetChanged();
	}

	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	public void onTimeSelect(Date date) {
		String format = "yyyy-MM-dd";
		// Date.getYear counts from 1900, so 1900 is added to get the calendar year. Only the
		// reminder picker updates year, which the reminder is sent with.
		if (flag == FLAG_TIME)
			year = String.valueOf(date.getYear() + 1900);
		// The record date is formatted as yyyy-MM-dd; the year logged here is not stored.
		if (flag == FLAG_DATA) {
			tv_record_date.setText(new SimpleDateFormat(format, locale)
					.format(date));
			Log.e("year", String.valueOf(date.getYear() + 1900));
		}

		if (flag == FLAG_TIME) {
			format = "MM-dd HH:mm";
			// A pick of month 3, day 5, 14:30 gives "03-05 14:30", which is checked and shown as
			// year + "-03-05 14:30".
			remind_TimeDate = new SimpleDateFormat(format, locale)
					.format(date);
			LogInfo("remind_TimeDate", year + "-" + remind_TimeDate);
			// IsTimeOut returning false means the time is not in the future, so the pick is
			// dropped and save_pic will send no remindTime.
			if (!ShareData.IsTimeOut(year + "-" + remind_TimeDate)) {
				showToatWithLong("提醒时间不能小于当前时间！");
				remind_TimeDate = null;
			} else {
				if (remind_TimeDate != null)
					aq.id(R.id.tv_remaindsettingtime).text(
							year + "-" + remind_TimeDate);
			}
		}
	}

	/**
	 * 回收资源
	 */
	@Override
	protected void onDestroy() {
		// After this, dataList and deleteParams are null for any callback still running; the
		// record's callback checks dataList.
		dataList = null;
		deleteParams = null;
		System.gc();
		super.onDestroy();
	}
}
