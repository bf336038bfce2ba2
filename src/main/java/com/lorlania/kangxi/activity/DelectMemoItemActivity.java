/*
 * Confirmation screen that deletes one memo. The id from "del_iteminfo" is posted as bwId with the
 * saved session. Only a code "1" reply sets result 2, removes the memo's BWL alarm through
 * ShareData and closes the screen. Unlike the card and birthday delete screens, a refused delete
 * leaves this screen open showing the server message, so the user can retry or cancel.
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

public class DelectMemoItemActivity extends KangxiBaseActivity {
	public static final int MEMODEL_CODE = 2;
	private Button mDelect, mCancel;
	private String Flag_code;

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
		mDelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Flag_code != null) {
					urlStringgetdelMemo();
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

	private void urlStringgetdelMemo() {
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid",
				GlobalApp.getInstance().getPreferences(
						"login_session"));
		params.put("bwId", Flag_code);
		// the session id is left out of the log
		LogInfo("删除Tag", "===========params==============" + params.get("bwId"));
		LogInfo("删除备忘录params", String.valueOf(params.get("bwId")));
		aq.ajax(Common.urlStringgetdelMemo(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// Dismissed first, before the null check, so the dialog also closes when
						// the body is null or parsing fails.
						dimissProgressDialog();
						if (json != null) {
							LogInfo("删除备忘录json:", "" + json);
							try {
								if (json.getString("code").equals("1")) {
									showToatWithShort("删除成功！");
									// MEMODEL_CODE is the result code callers compare against.
									setResult(MEMODEL_CODE, new Intent().putExtra(
											"del_context", "bwId"));
									// Looks up the BWL alarm by the same id; because this sits in
									// the success branch, a rejected delete keeps the local alarm.
									ShareData.DeleteAlarm(ShareData.ChaXun(
											Flag_code, ShareData.BWL));
									LogInfo("==TAG=DelItem=", "json删除成功！");
									// Inside the success branch only; on any other code the toast
									// shows and the screen stays.
									finish();
								} else {
									showToatWithShort(""
											+ json.optString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
}
