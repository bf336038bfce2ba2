/*
 * Confirmation screen that deletes one archive record, whose id arrives in the "del_iteminfo"
 * intent extra, by posting the stored login session and that id to the server. The button
 * listeners in regUIEvent use the buttons looked up in initUI. On reply code "1" it returns
 * RECORD_CODE to the caller, clears the alarm reminders tied to that record through ShareData, and
 * closes. Any other code shows the server's "msg" and closes too.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除档案 条目
 * 
 *
 */
public class DelectRecordItemActivity extends KangxiBaseActivity{
	private Button mDelect, mCancel;
	/**
	 * Null when the caller sent no extra; the delete button then only shows a toast and sends
	 * nothing.
	 */
	private String Flag_code; 	// 要删除的档案id
	/**
	 * Result code the caller receives, set only after the server reports success.
	 */
	public static final int RECORD_CODE = 1;
	
	@Override
	public void initUI() {
		super.initUI();
		setContentView(R.layout.activity_delect_item);
		Flag_code = getIntent().getStringExtra("del_iteminfo");
		LogInfo("==TAG===", "==Flag_code===" + Flag_code);
		
		mDelect = (Button) findViewById(R.id.btn_delect);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		
	}

	@Override
	public void regUIEvent() {
		super.regUIEvent();
		// 删除档案
		mDelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Flag_code != null) {
					// 做删除操作 返回删除结果
					urlStringgetdelArch();
				} else {
					showToatWithShort("没有数据到这里！");
				}

			}
		});
		//取消
		mCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						finish();
					}
				});
	}
	
	
	
	
	// ====================================================================================================================
	// 删除档案api	==============
	// ====================================================================================================================
	private void urlStringgetdelArch() {
		showProgressDialog("请稍后", false);

		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid",
				GlobalApp.getInstance().getPreferences("login_session"));
		params.put("daId", Flag_code);
		// keep the session id out of the log
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("sessionid");
		LogInfo("删除档案Tag", "===========params==============" + logParams);

		LogInfo("删除档案params",  logParams.toString());
		
		aq.ajax(Common.urlStringgetdelArch(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
					
						if (json != null) {
							LogInfo("删除档案json:", ""+json);
						
								try {
									
									// getString throws JSONException when "code" is missing; the
									// catch then skips finish(), so the screen stays open with
									// only the dialog closed.
									if (json.getString("code").equals("1")) {
									
										// The extra holds the literal text "daId", not the deleted
										// id.
										setResult(RECORD_CODE,new Intent().putExtra("del_context", "daId"));
										
										// 同时删除该档案的闹钟提醒
										ShareData.DeleteAlarm(ShareData.ChaXun(Flag_code, ShareData.DANGAN));
										LogInfo("==TAG=DelItem=", "json删除成功！");
									}else {
										

										showToatWithShort(""+ json.optString("msg"));
										
									}
									
									// Reached on both success and a server error code, after the
									// toast is queued.
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}

						// Also runs for a null reply, which leaves the screen open.
						dimissProgressDialog();
					}
				});

	}
}
