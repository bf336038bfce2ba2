/*
 * Confirmation screen that deletes one reminder on the server. initUI reads the id from the
 * launching intent and binds the two views, and regUIEvent wires them. A tap on the delete image
 * posts the id together with the stored login session. The response callback sets result code 1
 * with a del_context extra but leaves the screen open, so the caller receives it only once the
 * screen closes; cancel just finishes.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class DelectArchivesRemindActivity extends KangxiBaseActivity {
	/**
	 * Result code reported on success; 1 is also the value of Activity.RESULT_FIRST_USER, not
	 * RESULT_OK (-1).
	 */
	public static final int ARCHIVES_REMIND_CODE=1;
	private ImageView mIvDelect;
	private String  Flag_code;
	private TextView mTVCancel;
	
	@Override
	public void initUI() {
		super.initUI();
		setContentView(R.layout.remind_on_ok);
		// The id of the reminder to delete; the request sends it as daIds.
		Flag_code = getIntent().getStringExtra("del_iteminfo");
		LogInfo("==TAG===","==Flag_code==="+Flag_code);
		mIvDelect=(ImageView)findViewById(R.id.iv_del_alarm);
		mTVCancel=(TextView)findViewById(R.id.tv_cancel);
		
	}
	
	private void urlStringgetdelBirthdayRemind(){
		showProgressDialog("请稍后...", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid",GlobalApp.getInstance().getPreferences("login_session"));
		params.put("daIds", Flag_code);
		// the session id is left out of the log
		LogInfo("==TAG==remind=","==params===="+params.get("daIds"));
		aq.ajax(Common.urlStringgetdelBirthdayRemind(),params,JSONObject.class,
				new AjaxCallback<JSONObject>(){
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						super.callback(url, json, status);
						try{
							if(json!=null){
								if(json.getString("code").equals("1")){
									// Reached only when the body parsed as JSON and its code field
									// is the string "1"; a missing data object throws
									// JSONException, which skips setResult and is only printed.
									JSONObject data=json.getJSONObject("data");
									// The extra holds the literal key name "daIds", not the
									// deleted id.
									setResult(ARCHIVES_REMIND_CODE, new Intent().putExtra("del_context", "daIds"));
									LogInfo("==TAG=remind=","==删除成功！=="+data);
								}else{
									showToatWithShort(""+json.getString("msg"));
								}
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
						// Placed after the try/catch so the dialog closes on success, server
						// refusal, a null body and JSON errors alike.
						dimissProgressDialog();
					}
				});
	}
	
	
	@Override
	public void regUIEvent() {
		super.regUIEvent();
		mIvDelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Flag_code != null) {
                   urlStringgetdelBirthdayRemind();
                   // Shown as soon as the request is queued, before any response; the outcome
                   // arrives later in the callback.
                   showToatWithShort("有数据到这里！");
				} else {
					showToatWithShort("没有数据到这里！");
				}
			}
		});
		//下面对返回按钮进行监听
		mTVCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}

}
