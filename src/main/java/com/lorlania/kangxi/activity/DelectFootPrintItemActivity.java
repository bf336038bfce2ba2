/*
 * Confirmation screen that deletes one footprint entry on the server and then its local alarms.
 * The id comes from the "del_footprintiteminfo" extra and is sent as zjId. On code "1" the
 * callback sets result 1 and deletes the matching TRAVAL and STEP alarms through ShareData. The
 * screen finishes after any parsed reply.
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

public class DelectFootPrintItemActivity extends KangxiBaseActivity {
	/**
	 * Result code 1, the same value as Activity.RESULT_FIRST_USER.
	 */
	public static final int FOOTPRINT_CODE = 1;
	private Button mDelect, mCancel;
	private String Flag_code;
	public String FLAG_CODE;

	@Override
	public void initUI() {
		super.initUI();
		setContentView(R.layout.activity_delect_item);
		Flag_code = getIntent().getStringExtra("del_footprintiteminfo");
		LogInfo("==TAG===", "==Flag_code===" + Flag_code);
		mDelect = (Button) findViewById(R.id.btn_delect);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		// The extra key is spelled "tyep_tag"; a caller must use that exact spelling for this
		// field to be filled.
		FLAG_CODE=getIntent().getStringExtra("tyep_tag");
	}

	@Override
	public void regUIEvent() {
		super.regUIEvent();
		mDelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Flag_code != null) {
					urlStringgetdelFootprint();
					// Shown right after the request is queued, before the server answers.
					showToatWithShort("有数据到这里！");
				} else {
					showToatWithShort("没有数据到这里！");
				}
			}

		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void urlStringgetdelFootprint() {
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences(
				"login_session"));
		params.put("zjId", Flag_code);
		// the session id is left out of the log
		LogInfo("删除足迹Tag", "===========params==============" + params.get("zjId"));
		LogInfo("删除足迹params", String.valueOf(params.get("zjId")));
		aq.ajax(Common.urlStringgetdelFootprint(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (json != null) {
							LogInfo("删除足迹json:", "" + json);
							try {
								if (json.getString("code").equals("1")) {
									showToatWithShort("删除成功！");
									// Besides del_context (holding the key name "zjId"), the
									// intent carries a sessionid extra with the fixed string "1",
									// not the login session.
									setResult(
											FOOTPRINT_CODE,
											new Intent().putExtra("del_context", "zjId")
													.putExtra("sessionid", "1"));
									// The local alarm is deleted only after the server confirms,
									// so a rejected delete keeps it. A life footprint's alarm is a
									// STEP one, a travel footprint's a TRAVAL one.
									ShareData.DeleteAlarm(ShareData.ChaXun(
											Flag_code, ShareData.TRAVAL));
									ShareData.DeleteAlarm(ShareData.ChaXun(
											Flag_code, ShareData.STEP));
								} else {
									showToatWithShort(""
											+ json.optString("msg"));
								}
								// Runs after both success and refusal; a JSONException from a
								// missing code field skips it, leaving the screen open.
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						dimissProgressDialog();
					}
				});

	}
}
