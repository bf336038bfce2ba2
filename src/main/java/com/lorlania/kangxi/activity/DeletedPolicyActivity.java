/*
 * Confirmation screen that deletes one insurance policy, whose id comes from the "del_policy"
 * extra and is posted as "bid". On reply status "1" it maps the "type_id" extra, "6" to "10", onto
 * result codes 1 to 5, returns type_id under "del_context", and closes. Any other reply shows a
 * failure toast and keeps the screen open. type_id and POLICYDETAILACTIVITY are static, so they
 * are shared by every instance and carry over between launches.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保险单 条目删除
 * 
 *
 */
public class DeletedPolicyActivity extends KangxiBaseActivity{
	private Button mDelect, mCancel;
	private String Flag_code;
	/**
	 * Static, so every launch overwrites it; it is read in the reply callback after the request
	 * returns.
	 */
	public static String type_id;
	
	/**
	 * A type_id outside "6" to "10" leaves this unchanged, so the last matched code, or 0 at
	 * first, is sent back.
	 */
	public static int POLICYDETAILACTIVITY=0;

	public static final int POLICYDETAIL_CODE_1=1;
	public static final int POLICYDETAIL_CODE_2=2;
	public static final int POLICYDETAIL_CODE_3=3;
	public static final int POLICYDETAIL_CODE_4=4;
	public static final int POLICYDETAIL_CODE_5=5;
	
	public String FLAG_CODE;
	
	
	
	@Override
	public void initUI() {
		super.initUI();
		setContentView(R.layout.activity_delect_item);
		Flag_code = getIntent().getStringExtra("del_policy"); // 保险单id
		LogInfo("==TAG===", "==Flag_code===" + Flag_code);
		
		mDelect = (Button) findViewById(R.id.btn_delect);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		type_id = getIntent().getStringExtra("type_id");
		LogInfo("==TAG===", "==type_id===" + type_id);
	}

	@Override
	public void regUIEvent() {
		super.regUIEvent();
		// 删除信息
		mDelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Flag_code != null) {
					// 做删除操作 返回删除结果
					urlStringgetDeletedPolicy();
					// This toast appears as soon as the request starts, before any reply arrives.
					showToatWithShort("有数据到这里！");

				} else {
					showToatWithShort("没有数据到这里！");
				}

			}
		});
		// 取消
		mCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						finish();
					}
				});
	}
	
	
	
	// 删除保险单  ====================================================================================================================
	private void urlStringgetDeletedPolicy() {
		showProgressDialog("请稍后...", false);

		Map<String, String> params = new HashMap<String, String>();
		// Only the policy id is sent; this request carries no session entry.
		params.put("bid", Flag_code);

		LogInfo("==TAG=", "===保险单删除=params:" + params);

		aq.ajax(Common.urlStringgetPolicyDeleted(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						super.callback(url, json, status);

						// Closed before the reply is checked, so it goes away on both outcomes.
						dimissProgressDialog();// 关闭进度框
						// optString gives "" for a missing key, so a reply without "status" counts
						// as a failure.
						if (json != null && json.optString("status").equals("1")) {// 删除成功！

							//记录传值的标志
							if (type_id.equals(String.valueOf(6))) {
								POLICYDETAILACTIVITY = POLICYDETAIL_CODE_1;

							} else if (type_id.equals(String.valueOf(7))) {
								POLICYDETAILACTIVITY = POLICYDETAIL_CODE_2;

							} else if (type_id.equals(String.valueOf(8))) {
								POLICYDETAILACTIVITY = POLICYDETAIL_CODE_3;

							} else if (type_id.equals(String.valueOf(9))) {
								POLICYDETAILACTIVITY = POLICYDETAIL_CODE_4;

							} else if (type_id.equals(String.valueOf(10))) {
								POLICYDETAILACTIVITY = POLICYDETAIL_CODE_5;

							}
							
							
							setResult(POLICYDETAILACTIVITY,
									new Intent().putExtra("del_context", type_id));
							LogInfo("===TAG===", "===保险单删除==json="+json);
							showToatWithShort("删除成功！");
							finish();
						}else { 

							// The screen stays open, so the user can press delete again.
							showToatWithShort("数据异常，删除失败！");
							
						}
					}
				});
	}
}
