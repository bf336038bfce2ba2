/*
 * Form for posting a new question: a title box and a supplementary-text box are sent with the
 * stored uid to the URL from Common.urlStringgetZhidaoMain. FaBu starts the request; on status "1"
 * the server's message is shown and the screen closes, otherwise the message is shown and the form
 * stays open for another try.
 */
package com.lorlania.kangxi.activity.zhidao;

import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityTiWen extends KangxiBaseActivity {
	private EditText et_tiwen_text;
	private EditText et_tiwen_text_buchong;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_kangxi_zhidao_tiwen);
		leftBack();
		setTitleString(getResStr(R.string.kangxitiwen));
		intiview();
		super.initUI();
	}

	private void intiview() {
		et_tiwen_text = getEditText(R.id.et_tiwen_text);
		et_tiwen_text_buchong = getEditText(R.id.et_tiwen_text_buchong);
	}

	@Override
	public void regUIEvent() {
		super.regUIEvent();
	}

	/**
	 * Button handler; the clicked View is not used.
	 */
	public void FaBu(View v) {
		urlStringgetZhidaoMain();
	}

	// 发布问题
	private void urlStringgetZhidaoMain() {
		showProgressDialog("请稍后...", false);
		Map<String, String> params = new HashMap<String, String>();

		// Both fields are sent as typed, with no empty check here.
		params.put("title", getEditTextString(et_tiwen_text));
		params.put("introduce", getEditTextString(et_tiwen_text_buchong));
		params.put("uid", GlobalApp.getInstance().getPreferences("uid"));
		LogInfo("==TAG=", "==康熙知道接口===" + params);

		aq.ajax(Common.urlStringgetZhidaoMain(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						super.callback(url, json, status);
						dimissProgressDialog();
						LogInfo("==TAG==", "=康熙知道接口==" + json);
						// A null response only dismisses the dialog; the form keeps its text.
						if (json == null) {
							return;
						}
						if (json.optString("status").equals("1")) {
							showToatWithShort(json.optString("msg"));
							finish();
						} else {
							showToatWithShort(json.optString("msg"));
						}

					}
				});
	}

}
