/*
 * Confirmation screen that deletes one birthday entry. The "del_iteminfo" id is sent as srId with
 * the stored login session. A code "1" reply sets result 1 and removes the SHENGRI alarm that
 * ShareData keeps for that id. Any parsed reply then closes the screen; a refusal first shows the
 * server's msg.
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

public class DelectOctInnItemActivity extends KangxiBaseActivity {
	public static final int OCTINN_CODE=1;
	private Button mDelect,mCancel;
	private String  Flag_code;
	
	

	@Override
	public void initUI() {
		super.initUI();
		setContentView(R.layout.activity_delect_item);
		Flag_code = getIntent().getStringExtra("del_iteminfo");
		LogInfo("==TAG===","==Flag_code==="+Flag_code);
		mDelect=(Button)findViewById(R.id.btn_delect);
		mCancel=(Button)findViewById(R.id.btn_cancel);
		
	}

	@Override
	public void regUIEvent() {
		super.regUIEvent();
		mDelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null id means the caller passed no "del_iteminfo" extra; nothing is sent and
				// the screen stays open.
				if(Flag_code!=null){
					urlStringgetdelBirthday();//urlstring删除
				}else{
					showToatWithShort("没有数据到这里！");
				}
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	
	
	private void urlStringgetdelBirthday() {
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid",
				GlobalApp.getInstance().getPreferences(
						"login_session"));
		params.put("srId", Flag_code);
		// the session id is left out of the log
		LogInfo("删除生日Tag", "===========params==============" + params.get("srId"));
		LogInfo("删除生日params", String.valueOf(params.get("srId")));
		aq.ajax(Common.urlStringgetdelBirthday(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (json != null) {
							LogInfo("删除生日json:", "" + json);
							try {
								if (json.getString("code").equals("1")) {
									// OCTINN_CODE is 1. Unlike the other delete screens, success
									// shows no toast.
									setResult(OCTINN_CODE, new Intent().putExtra(
											"del_context", "srId"));
									// Runs only after the server confirms, so a refused delete
									// keeps the local birthday alarm.
									ShareData.DeleteAlarm(ShareData.ChaXun(Flag_code, ShareData.SHENGRI));
									LogInfo("==TAG=DelItem=", "json删除成功！");
								} else {
									showToatWithShort(""
											+ json.optString("msg"));
								}
								// Reached after either branch; a JSONException, for example from a
								// missing code field, skips it and leaves the screen open with the
								// dialog closed.
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Outside the null check so a null body still closes the progress dialog.
						dimissProgressDialog();
					}
				});

	}

}
