/*
 * Shows the sign-in screen, checks the typed account and password, posts them to the login
 * endpoint and, when the reply's code is "1", copies the returned user fields into app preferences
 * before opening MainActivity and finishing. initUI sets the layout and background bitmap, then
 * calls initView, which wires the click listeners and pre-fills the fields from stored
 * preferences. After a successful login, init starts the push client and queues a SET_ALIAS
 * message on handler. The push result arrives in mAliasCallback, which re-queues the same message
 * a minute later when the service reports a timeout.
 */
package com.lorlania.kangxi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.jpushdemo.ExampleUtil;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.ImageUtil;
import com.lorlania.library.util.TextUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends KangxiBaseActivity implements
		View.OnClickListener {
	private EditText mPhoneOrEmail, mPassWord;
	/**
	 * Action string matched by MessageReceiver and added to the filter in registerMessageReceiver.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private MessageReceiver mMessageReceiver;

	// for receive customer msg from jpush server
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with any other action are ignored; the extras line is appended only when
			// ExampleUtil.isEmpty reports the extras as non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}

			}
		}
	}

	/**
	 * Message code for alias registration; the message's obj must be the alias String, because
	 * handleMessage casts it.
	 */
	private final int SET_ALIAS = 0x0111;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_ALIAS:
				// Registers the uid passed by init as the push alias, with null tags; the outcome
				// comes back through mAliasCallback.
				JPushInterface.setAliasAndTags(LoginActivity.this,
						(String) msg.obj, null, mAliasCallback);
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		};
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			Log.e("Tag", code + alias);
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e("Tag", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.e("Tag", logs);
				// Re-sends the same alias after 1000 * 60 = 60000 ms; each further 6002 result
				// schedules another retry, with no retry count.
				handler.sendMessageDelayed(
						handler.obtainMessage(SET_ALIAS, alias), 1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("Tag", logs);
			}

		}

	};
	/**
	 * Background image, loaded in initUI and recycled in onDestroy, which dereferences it, so
	 * initUI must have run first.
	 */
	private Bitmap bitmap;

	public void initView() {
		mPhoneOrEmail = (EditText) findViewById(R.id.edt_phoneoremail);
		mPassWord = (EditText) findViewById(R.id.edt_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		// The fields are pre-filled only when login_num holds a non-empty string; the password
		// comes from login_pwd, which a successful login deletes.
		if (GlobalApp.getInstance().getPreferences("login_num") != null
				&& !GlobalApp.getInstance().getPreferences("login_num")
						.equals("")) {
			mPhoneOrEmail.setText(GlobalApp.getInstance().getPreferences(
					"login_num"));
			mPassWord.setText(GlobalApp.getInstance().getPreferences(
					"login_pwd"));

		}

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_login);
		bitmap = ImageUtil.readBitMap(getApplicationContext(),
				R.drawable.login_bg);

		// The bitmap is loaded before initView, so it is already set when the fields are filled.
		aq.id(R.id.iv_login).image(bitmap);
		initView();
	}

	@Override
	public void regUIEvent() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Checks run in order and stop at the first failure; for example "abc" is non-empty
			// but neither a mobile number nor an email, so the second toast shows and the password
			// is not checked.
			if (checkEditContentIsNull(mPhoneOrEmail)) {
				showToatWithShort("用户名不能为空！");
			} else if (!TextUtil.isMobileNumber(getEditTextString(mPhoneOrEmail))
					&& !TextUtil.isEmail(getEditTextString(mPhoneOrEmail))) {
				showToatWithShort("邮箱号或者手机号不合法！");
			} else if (checkEditContentIsNull(mPassWord)) {
				showToatWithShort("密码不能为空！");
			} else
				login();

			break;
		case R.id.tv_register:
			// Register and forgot-password both open RepasswordActivity; the "type" extra tells
			// them apart, "0" here and "1" below.
			Intent i1 = new Intent(LoginActivity.this, RepasswordActivity.class);
			i1.putExtra("type", "0");
			startActivity(i1);
			break;
		case R.id.tv_forget_password:
			Intent i2 = new Intent(LoginActivity.this, RepasswordActivity.class);
			i2.putExtra("type", "1");
			startActivity(i2);
			break;
		}

	}

	// 登录
	@SuppressWarnings("unchecked")
	public void login() {
		// The dialog is dismissed in every callback path: no JSON, a success code, or any other
		// code.
		showProgressDialog("请稍后", false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", getEditTextString(mPhoneOrEmail));
		map.put("password", getEditTextString(mPassWord));
		LogInfo("map++++++", "username=" + map.get("username"));
		aq.ajax(Common.urlStringLogin(), map, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// A null JSON reply is treated as a failed login whatever the status.
						if (json == null) {
							dimissProgressDialog();
							showToatWithShort("登录失败！");
						} else {
							LogInfo("登录json", json.optString("code"));
							// optString turns a numeric code into text, so a reply with code 1 or
							// "1" both count as success.
							if (json.optString("code").equals("1")) {
								// The toast shows the "code" field of the data object, not the
								// top-level code.
								showToatWithShort(json.optJSONObject("data")
										.optString("code"));
								JSONObject jsonObject = json
										.optJSONObject("data");
								Log.e("logininfo", jsonObject.optString("uid"));
								GlobalApp.getInstance().savePreferences("login",
										"1");
								GlobalApp.getInstance().savePreferences("uid",
										jsonObject.optString("uid"));
								GlobalApp.getInstance().savePreferences(
										"login_session",
										jsonObject.optString("login_session"));
								GlobalApp.getInstance().savePreferences(
										"loginTime",
										jsonObject.optString("loginTime"));
								GlobalApp.getInstance().savePreferences(
										"EmeContactMobile",
										jsonObject
												.optString("EmeContactMobile"));
								GlobalApp.getInstance().savePreferences(
										"regTime",
										jsonObject.optString("regTime"));
								GlobalApp.getInstance().savePreferences(
										"updateTime",
										jsonObject.optString("updateTime"));
								GlobalApp.getInstance().savePreferences(
										"cher", jsonObject.optString("cher"));
								GlobalApp.getInstance().savePreferences(
										"avatar",
										jsonObject.optString("avatar"));
								// No password is kept on the device, in plain text or otherwise.
								GlobalApp.getInstance().delPreferences("password");
								GlobalApp.getInstance().savePreferences(
										"userType",
										jsonObject.optString("userType"));
								GlobalApp.getInstance().savePreferences("city",
										jsonObject.optString("city"));
								GlobalApp.getInstance()
										.savePreferences("email",
												jsonObject.optString("email"));
								GlobalApp.getInstance().savePreferences(
										"address",
										jsonObject.optString("address"));
								GlobalApp.getInstance().savePreferences(
										"userName",
										jsonObject.optString("userName"));
								GlobalApp.getInstance().savePreferences(
										"birthDate",
										jsonObject.optString("birthDate"));
								GlobalApp.getInstance().savePreferences(
										"EmeContactPerson",
										jsonObject
												.optString("EmeContactPerson"));
								GlobalApp.getInstance().savePreferences(
										"mobile",
										jsonObject.optString("mobile"));
								// Saves the typed account so the next initView pre-fills it.
								GlobalApp.getInstance().savePreferences(
										"login_num",
										getEditTextString(mPhoneOrEmail));
								GlobalApp.getInstance().delPreferences("login_pwd");

								// Both database table names are derived from the returned uid.
								GlobalApp.getInstance().SetDBTableName(
										jsonObject.optString("uid"));
								GlobalApp.getInstance().SetDBTableName_N(
										jsonObject.optString("uid"));
								showToatWithLong("登录成功！");
								// The push alias is queued before this activity finishes; handler
								// delivers it afterwards.
								init(jsonObject.optString("uid"));
								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								finish();
							} else {
								// On a failure code the server's msg text is shown, and the dialog
								// is closed just below for both branches.
								showToatWithShort(json.optString("msg"));
							}
							dimissProgressDialog();
						}

					}
				});

	}

	/**
	 * Starts the push client, then hands the alias to handler instead of calling setAliasAndTags
	 * directly, so timeout retries go through the same path.
	 */
	private void init(String str) {
		JPushInterface.init(this);
		// 设置标签和alias
		handler.sendMessage(handler.obtainMessage(SET_ALIAS, str));
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 places this receiver early among ordered-broadcast receivers for the
		// action.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// recycle only runs on a bitmap not yet recycled; System.gc then requests a collection to
		// reclaim its memory.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();

		}
		super.onDestroy();

	}

}
