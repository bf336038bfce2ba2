/*
 * Confirmation screen for deleting one card-pack entry. initUI takes the id from the
 * "del_iteminfo" extra, and the delete button sends it as kbId with the session id stored under
 * "login_session". On code "1" the callback sets result 2 with a del_context extra. The screen
 * finishes after any parsed reply, so a failed delete shows the server's msg and then closes.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelectCardItemActivity extends KangxiBaseActivity {
	/**
	 * Same value as the card-case screen's CARDCASE_CODE, so a caller launching both cannot tell
	 * them apart by code alone; the del_context extra ("kbId" vs "mpId") differs.
	 */
	public final static int CARD_CODE=2;
	private Button  mDelect,mCancel;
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
				// With no id the request is never sent and nothing is returned to the caller.
				if(Flag_code!=null){
					urlStringgetdelCard();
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
	
	
	private void urlStringgetdelCard() {
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid",
				GlobalApp.getInstance().getPreferences(
						"login_session"));
		params.put("kbId", Flag_code);
		// the session id is left out of the log
		LogInfo("删除卡包Tag", "===========params==============" + params.get("kbId"));
		LogInfo("删除卡包params", String.valueOf(params.get("kbId")));
		aq.ajax(Common.urlStringgetdelCard(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (json != null) {
							LogInfo("删除卡包json:", "" + json);
							try {
								if (json.getString("code").equals("1")) {
									showToatWithShort("删除成功！");
									// CARD_CODE (2) is the result code callers compare against.
									setResult(CARD_CODE, new Intent().putExtra(
											"del_context", "kbId"));
									LogInfo("==TAG=DelItem=", "json删除成功！");
								} else {
									showToatWithShort(""
											+ json.optString("msg"));
								}
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Outside the null check and the try, so the dialog closes whether or not
						// the body parsed.
						dimissProgressDialog();
					}
				});

	}

}
