/*
 * Sends a message from the user to the server. The send button checks that the content is not
 * empty and then writeMessage posts the title and content joined into one msg field, showing a
 * toast with the server's reply.
 */
package com.lorlania.kangxi.activity;

import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageActivity extends KangxiBaseActivity {

	private TextView tv_msg_title;
	private TextView tv_msg_content;
	private TextView mSave;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_message);
		tv_msg_title = (TextView) findViewById(R.id.tv_msg_title_text);
		tv_msg_content = (TextView) findViewById(R.id.tv_record_remark);
		mSave = (TextView) findViewById(R.id.tv_save);
		setTitleString("留言");
		rightSave("发送");
		leftBack();
	}

	private void writeMessage() {
		showProgressDialog("正在加载...", true);
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("sessionid", GlobalApp.getInstance().getPreferences(
				"login_session"));
		// Title and content share one field: title "a" and content "b" send "a;content:b".
		params2.put("msg", tv_msg_title.getText().toString().trim()
				+ ";content:" + tv_msg_content.getText().toString().trim());
		String url2 = Common.urlStringgetwriteMessage();
		// 日志中不输出会话标识
		Map<String, String> logParams = new HashMap<String, String>(params2);
		logParams.remove("sessionid");
		GlobalApp.LogInfo("params", logParams.toString());
		aq.ajax(url2, params2, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				GlobalApp.LogInfo("json:", "" + json);
				// No answer only closes the dialog; no toast is shown and the text stays for
				// another try.
				if (json == null) {
					dimissProgressDialog();
					return;
				}
				if (json.optString("code").equals("1")) {
					showToatWithShort("留言提交成功");
				} else {
					showToatWithShort("" + json.optString("msg"));
				}
				dimissProgressDialog();
			}
		});
	}

	@Override
	public void regUIEvent() {
		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the content is required; an empty title is sent as an empty prefix.
				if (tv_msg_content.getText().toString().trim().equals("")
						|| tv_msg_content.getText().toString().trim() == null) {
					showToatWithShort("请输入留言");
				} else {
					writeMessage();
				}
			}
		});

	}
}
