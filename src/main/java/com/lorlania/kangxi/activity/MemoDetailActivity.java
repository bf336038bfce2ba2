/*
 * Shows, edits or creates one memo. With a non-empty bwId it first loads the memo; isClick chooses
 * read mode (text views and an edit button that reopens this screen in edit mode) or edit mode
 * (edit fields, save button and a remind-time row). Saving posts title, content and an optional
 * remind time; on success it sets RECORDDETAIL_CODE for MemoActivity and, when a future remind
 * time was picked, updates an alarm through ShareData. onTimeSelect fills remind_TimeDate, which
 * SendData reads, and the screen closes after any server answer.
 */
package com.lorlania.kangxi.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.Common;
import com.pickerview.TimePopupWindow;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoDetailActivity extends KangxiBaseActivity implements
		TimePopupWindow.OnTimeSelectListener {

	private EditText edt_memo_title;
	private EditText edt_memo_content;
	private TextView tv_memo_title;
	private TextView tv_memo_content;
	private LinearLayout rtl_memo_setting;
	private TextView mSave;
	/**
	 * The incoming bwId as received.
	 */
	public String intent;
	private View memo_rootView;
	private Context mContext;
	/**
	 * Defaults to true when the extra is absent, so the add icon in MemoActivity opens this screen
	 * in edit mode.
	 */
	private boolean get_isClick;
	private TimePopupWindow timePicker;
	/**
	 * Id handed to the alarm; starts as bwId and after a save is replaced by the returned daId, or
	 * bwId when there is none.
	 */
	private String get_srId;
	/**
	 * Remind time as "yyyy-MM-dd HH:mm:ss", or null when none was accepted; SendData sends it only
	 * when non-null.
	 */
	private String remind_TimeDate;
	public static final int MEMODETAIL_COED =1;
	/**
	 * Result code MemoActivity checks for request 1.
	 */
	public static final int RECORDDETAIL_CODE = 1;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_memoitemdetail);
		mContext = this;
		intent = getIntent().getStringExtra("bwId");
		((TextView) findViewById(R.id.tv_title)).setText("备忘录详情");
		edt_memo_title = (EditText) findViewById(R.id.edt_memo_title);
		edt_memo_content = (EditText) findViewById(R.id.edt_memo_content);
		tv_memo_title = (TextView) findViewById(R.id.tv_memo_title);
		tv_memo_content = (TextView) findViewById(R.id.tv_memo_content);
		rtl_memo_setting = (LinearLayout) findViewById(R.id.rl_setting_item);
		mSave = (TextView) findViewById(R.id.tv_save);
		memo_rootView=findViewById(R.id.memo_rootView);
		leftBack();
		rightSave("保存");
		get_isClick = getIntent().getBooleanExtra("isClick", true);
		// A missing or empty bwId means a new memo, so nothing is fetched.
		if (getIntent().getStringExtra("bwId") != null
				&& !getIntent().getStringExtra("bwId").equals("")) {
			get_srId = getIntent().getStringExtra("bwId");
			urlStringgetmemoOne();
		}
		// Built once; this activity receives the picked time in onTimeSelect.
		if (timePicker == null) {
			timePicker = new TimePopupWindow(mContext,
					TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
			timePicker.setOnTimeSelectListener(this);
		}
	}

	private void urlStringgetmemoOne() {
		showProgressDialog("正在加载...", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("bwId", getIntent().getStringExtra("bwId"));
		LogInfo("Tag","===========getIntent().getStringExtra=============="+getIntent().getStringExtra("bwId"));
		// 日志中不输出会话标识
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("sessionid");
        LogInfo("备忘详情params", logParams.toString());
		aq.ajax(Common.urlStringgetmemoOne(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						LogInfo("备忘详情json:", ""+ json);
						// No answer: drop the dialog, warn, and leave the fields as they are.
						if (json == null) {
							dimissProgressDialog();
							showToatWithShort("陛下，您网络好像超时了哦？！");
							return;
						}
						if (json.optString("code").equals("1")) {
							try {
								JSONObject result = json.getJSONObject("data");
								if (result != null && result.length() > 0) {
									// Edit mode fills the edit fields and the remind-time label;
									// read mode fills only the text views. getString throws if a
									// key is missing, which is caught below and leaves the later
									// fields unset.
									if (get_isClick) {
										edt_memo_title.setText(result
												.getString("title"));
										edt_memo_content.setText(result
												.getString("content"));
										aq.id(R.id.tv_remaindsettingtime)
												.text(result
														.getString("remindTime"));
									} else {
										tv_memo_title.setText(result
												.getString("title"));
										tv_memo_content.setText(result
												.getString("content"));
									}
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

	@Override
	public void regUIEvent() {
		// get_isClick is set in initUI, which must run before this.
		if (!get_isClick) {
			edt_memo_title.setVisibility(View.GONE);
			edt_memo_content.setVisibility(View.GONE);
			tv_memo_title.setVisibility(View.VISIBLE);
			tv_memo_content.setVisibility(View.VISIBLE);
			mSave.setText("编辑");
			mSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts a fresh copy in edit mode with the same bwId and finishes this one,
					// so back does not return to the read view.
					Intent intent = new Intent(mContext,
							MemoDetailActivity.class);
					intent.putExtra("bwId", getIntent()
							.getStringExtra("bwId"));
					intent.putExtra("isClick", true);
					LogInfo("==TAG=Memo=", "==备忘详情=="+ getIntent().getStringExtra("bwId"));
					startActivity(intent);
					finish();
				}
			});
		} else {
			edt_memo_title.setVisibility(View.VISIBLE);
			edt_memo_content.setVisibility(View.VISIBLE);
			tv_memo_title.setVisibility(View.GONE);
			tv_memo_content.setVisibility(View.GONE);
			mSave.setText("保存");
			mSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SendData();
				}
			});
			rtl_memo_setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker pops up at the bottom of the screen's root view.
					timePicker.showAtLocation(memo_rootView, Gravity.BOTTOM,
							10, 10);
				}
			});
		}
	}

	private void SendData() {
		showProgressDialog("正在提交...", true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		// bwId goes as received, empty for a new memo.
		params.put("bwId", getIntent().getStringExtra("bwId"));
		params.put("title",getEditTextString(edt_memo_title));

		params.put("content",getEditTextString(edt_memo_content));
		// No remindTime key is sent unless a future time was picked.
		if (remind_TimeDate != null) {
			params.put("remindTime", remind_TimeDate);
		}
		
		// 日志中不输出会话标识
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("sessionid");
		LogInfo("params", "备忘保存params="+logParams.toString());
		aq.ajax(Common.urlStringaddOrUpdateMemo(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						LogInfo("备忘json:", "" + json);
						// Without an answer the screen stays open with the edits, to save again.
						if (json == null) {
							dimissProgressDialog();
							showToatWithShort("陛下，您网络好像超时了哦？！");
							return;
						}
						if (json.optString("code").equals("1")) {
							// The non-null add_context extra is what makes MemoActivity reload
							// after request 1.
							setResult(
									RECORDDETAIL_CODE,
									new Intent().putExtra("add_context",
											"bwId"));
							showToatWithShort("保存成功");
							if (remind_TimeDate != null) {
								// The alarm is only set if the remind time is still in the future
								// when the answer arrives.
								if(ShareData.IsTimeOut(remind_TimeDate)){
									int id = -1;
									try {
										// Looks up the alarm id for the memo; id stays -1 if the
										// lookup throws, and UpdataAlarm is called with it anyway.
										if(json.has("daId")){
										id = ShareData.ChaXun(json.optString("daId"), ShareData.BWL);
										get_srId = json.optString("daId");
										}else{
											id = ShareData.ChaXun(getIntent().getStringExtra("bwId"), ShareData.BWL);
											get_srId = getIntent().getStringExtra("bwId");
										}
									} catch (Exception e) {
									}
									ShareData.UpdataAlarm(MemoDetailActivity.this, id, ShareData.BWL, getEditTextString(edt_memo_title), remind_TimeDate, get_srId);
								}
							}
						} else {
							showToatWithShort("" + json.optString("msg"));
						}
						dimissProgressDialog();
						// Closes the screen on the server's failure as well as success, after the
						// toast is shown.
						finish();
					}
				});
	}

	@Override
	public void onTimeSelect(Date date) {
		// A time ten minutes ahead passes the check and is shown in the label; a past time is
		// rejected with a toast and remind_TimeDate goes back to null.
		remind_TimeDate = ShareData.getStringWithDate(date,"yyyy-MM-dd HH:mm:ss");
		if(ShareData.IsTimeOut(remind_TimeDate)){
       aq.id(R.id.tv_remaindsettingtime).text(remind_TimeDate);
		}else{
			showToatWithLong("提醒时间不能小于当前时间！");
			remind_TimeDate = null;
			}
	}

	@Override
	public void back(View v) {
		// Keyboard is hidden first so it does not stay up over the previous screen.
		hideKeyboard();
		super.back(v);
	}

}
