/*
 * Runs one phone screen for three flows, chosen by the "type" intent extra: "0" registers, "1"
 * recovers a forgotten password and "2" resets a password. initUI reads the extra, binds the views
 * and labels the confirm button. onClick uses the clicked view id and TYPE to pick a validator,
 * which on success posts the trimmed field values through aq.ajax. Code-request callbacks start
 * the shared TimeCount and lock the request button; submit callbacks finish the activity when the
 * server's "code" is "1". TYPE, timer and the view fields are set in initUI, so it has to run
 * before onClick or onBackPressed.
 */
package com.lorlania.kangxi.fragment;

import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.library.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterFragment extends KangXiBaseFragment {
	/**手机号码**/
	private EditText mPhone;
	/**获取验证码**/
	private EditText mVerification;
	/**获取验证码按钮**/
	private Button mBtnVerification;
	/**新的密码**/
	private EditText mNewCode;
	/**确认新的密码**/
	private EditText mReNewCode;
	/**确认注册**/
	private Button mConfirmation;
	/**标示**/
	String TYPE;
	/**注册页面**/
	String mRegisterFragment;
	private TimeCount timer;
	/**
	 * @param resView
	 */
	public RegisterFragment(int resView) {
		// The layout resource id is handed unchanged to KangXiBaseFragment.
		super(resView);
	}

	@Override
	public void undateUI(Message msg) {
		
	}

	
	@Override
	public void initUI() {
		// The hosting intent must carry a "type" extra, since TYPE.equals is later called on it
		// directly in initUI, onClick and onBackPressed.
		TYPE = getActivity().getIntent().getStringExtra("type");
		// 60000 ms in total with a 1000 ms step gives about sixty onTick calls before onFinish
		// re-enables the button.
		timer = new TimeCount(60000, 1000);// 参数依次为总时长,和计时的时间间隔
		// 获取要跳转的标识
		String flag_tag =getArguments().getString("flag_tag");
		LogInfo("flag_tag", "注册手机flag_tag"+flag_tag);
		
		mConfirmation = (Button) getView().findViewById(R.id.btn_register_ok);
		mConfirmation.setOnClickListener(this);
		mPhone =(EditText)findViewById(R.id.edt_phone);
		mVerification =(EditText)findViewById(R.id.edit_verification);
		mBtnVerification = (Button)findViewById(R.id.btn_get_verification_code);
		mBtnVerification.setOnClickListener(this);
		mNewCode = (EditText)findViewById(R.id.edt_code);
		mReNewCode = (EditText)findViewById(R.id.edt_confirmation_code);
		
		// Only the button label depends on TYPE here; any value other than "0", "1" or "2" keeps
		// the label from the layout.
		if (TYPE.equals("0")) {
			mConfirmation.setText("注册");
			LogInfo("flag_tag", "注册手机flag_tag");
		}else if (TYPE.equals("1")) {
			mConfirmation.setText("确定");
			LogInfo("flag_tag", "找回密码手机flag_tag");
		}else if (TYPE.equals("2")) {
			mConfirmation.setText("完成");
			LogInfo("flag_tag", "修改密码手机flag_tag");
		}
	}



	@Override
	public void regUIEvent() {
		
	}

	/**
	 * 按返回监听
	 */
	@Override
	public boolean onBackPressed() {
		// For any TYPE other than "0" the first test holds; for "0" the second test holds, so both
		// reachable paths finish the activity and return true.
		if (!TYPE.equals("0")) {
			getActivity().finish();
		}else if (!TYPE.equals("1")) {
				getActivity().finish();
		}else if (TYPE.equals("2")) {
			return false;
		}else{
			getActivity().finish();
		}
		return true;
	}
   
	
	/**
	 * 注册验证码
	 */
	private void registerCod() {
		// A code request goes out only when the phone field is filled and TextUtil.isMobileNumber
		// accepts it; otherwise a toast names the failed check.
		if (TextUtil.checkIsInput(mPhone)) {
			if (TextUtil.isMobileNumber(getEditTextString(mPhone))) {
				registerCode();
			} else {
				showToatWithShort("请输入正确定的手机号!");
			}
		} else {
			showToatWithShort("手机号不能为空哦!");
		}
	}
	/**
	 * 提交注册
	 */
	private void registers() {
		// Passwords must be 6 to 32 characters inclusive, and then both fields must match. "12345"
		// fails here with the first toast. "123456" with "123457" passes the length checks but
		// reaches the mismatch toast.
		boolean isCode = TextUtil.checkIsInput(mNewCode) && getEditTextString(mNewCode).length() >= 6 && getEditTextString(mNewCode).length() <= 32;
		if (isCode) {
			// An empty confirmation field and one of the wrong length both show the same toast.
			if (TextUtil.checkIsInput(mReNewCode)) {
				if (getEditTextString(mReNewCode).length() >= 6 &&getEditTextString(mReNewCode).length() <= 32) {
					if (getEditTextString(mNewCode).equals(getEditTextString(mReNewCode))) {
						register();
					} else {
						showToatWithShort("两次输入密码不一至，请重新输入!");
					}
				}else {
					showToatWithShort("确认密码未输入或者密码长度小于6");
				}
			}else {
				showToatWithShort("确认密码未输入或者密码长度小于6");
			}
		} else {
			showToatWithShort("密码未输入或者密码长度小于6");
		}
	}
	
	/**
	 * 重置验证码
	 */
	private void rePswCod() {
		if (TextUtil.checkIsInput(mPhone)) {
			if (TextUtil.isMobileNumber(getEditTextString(mPhone))) {
				reRePassWorsCodeSend();
			}else{
				showToatWithShort("请输入正确定的手机号!");
			}
		}else{
			showToatWithShort("手机号不能为空哦!");
		}
	}
	
	/**
	 * 重置提交
	 */
	private void rePsw() {
		// Same length and match rules as registers, but a pass leads to urlStringRePassWord.
		boolean isCode = TextUtil.checkIsInput(mNewCode) && getEditTextString(mNewCode).length() >= 6 && getEditTextString(mNewCode).length() <= 32;
		if (isCode) {
			if (TextUtil.checkIsInput(mReNewCode)) {
				if (getEditTextString(mReNewCode).length() >= 6 &&getEditTextString(mReNewCode).length() <= 32) {
					if (getEditTextString(mNewCode).equals(getEditTextString(mReNewCode))) {
						urlStringRePassWord();
					} else {
						showToatWithShort("两次输入密码不一至，请重新输入!");
					}
				}else {
					showToatWithShort("确认密码未输入或者密码长度小于6");
				}
			}else {
				showToatWithShort("确认密码未输入或者密码长度小于6");
			}
		} else {
			showToatWithShort("密码未输入或者密码长度小于6");
		}
	}
	
	/**
	 * 忘记密码验证码
	 */
	private void forgetCode() {
		if (TextUtil.checkIsInput(mPhone)) {
			if (TextUtil.isMobileNumber(getEditTextString(mPhone))) {
				forgetPswCodeSend();
			}else{
				showToatWithShort("请输入正确定的手机号!");
			}
		}else{
			showToatWithShort("手机号不能为空哦!");
		}
	}
	
	/**
	 * 忘记密码提交
	 */
	private void forget() {
		// Same rules again; a pass leads to urlStringForgetPassWord.
		boolean isCode = TextUtil.checkIsInput(mNewCode) && getEditTextString(mNewCode).length() >= 6 && getEditTextString(mNewCode).length() <= 32;
		if (isCode) {
			if (TextUtil.checkIsInput(mReNewCode)) {
				if (getEditTextString(mReNewCode).length() >= 6 &&getEditTextString(mReNewCode).length() <= 32) {
					if (getEditTextString(mNewCode).equals(getEditTextString(mReNewCode))) {
						urlStringForgetPassWord();
					} else {
						showToatWithShort("两次输入密码不一至，请重新输入!");
					}
				}else {
					showToatWithShort("确认密码未输入或者密码长度小于6");
				}
			}else {
				showToatWithShort("确认密码未输入或者密码长度小于6");
			}
		} else {
			showToatWithShort("密码未输入或者密码长度小于6");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons branch on TYPE, so one button serves all three flows; an unknown TYPE makes
		// either click do nothing.
		switch (v.getId()) {
		//获取验证码
		case R.id.btn_get_verification_code:
			if (TYPE.equals("0")) {
				registerCod();//注册验证码
			}else if (TYPE.equals("1")) {
				forgetCode();//忘记密码验证码
			}else if (TYPE.equals("2")) {
				rePswCod();//重置验证码
			}
			break;
		//确定注册
		case R.id.btn_register_ok://TYPE 判断是那个页面跳过来的
			if (TYPE.equals("0")) {
				registers();//提交注册
			}else if (TYPE.equals("1")) {
				forget();//忘记密码提交
			}else if (TYPE.equals("2")) {
				rePsw();//重置提交
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * ReRePassword
	 * 重新修改密码
	 */
	public void urlStringRePassWord(){
		// The progress dialog shown here is dismissed on every callback path, including the
		// null-json return.
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("emailOrMob",mPhone.getText().toString().trim());
		params.put("code", mVerification.getText().toString().trim());
		params.put("password", mNewCode.getText().toString().trim());
		LogInfo("RePassWord", "RePassWord修改密码");
		// The phone number, the verification code and the new password go to the password-change
		// endpoint.
		aq.ajax(Common.urlStringRePassWord(),params,JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,AjaxStatus status) {
						LogInfo("RePassWord", "修改密码"+json);
						// AQuery hands a null JSONObject to the callback when the request or
						// parsing fails; the dialog closes with no toast.
						if (json == null) {
							dimissProgressDialog();
							return;
						}
						// optString returns "" for a missing key, so a reply without "code" takes
						// the else branch. For example, {"code":"0","msg":"x"} shows "x" and
						// leaves the screen open.
						if (json.optString("code").equals("1")) {
							getActivity().finish();
							LogInfo("==TAG===", "==手机修改密码成功===");
							showToatWithShort("修改成功！");
						}else {
							showToatWithShort(json.optString("msg"));
						}
						dimissProgressDialog();
			}});
	}
	/**
	 * 重置手机验证码发送
	 */
	public void reRePassWorsCodeSend() {
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("emailOrMob", mPhone.getText().toString().trim());
		// This request and forgetPswCodeSend hit the same endpoint and differ only in the "type"
		// value, "1" here and "2" there.
		params.put("type", "1");
		LogInfo("Tag", "RePassWordCode修改密码验证码发送map"+params);
		aq.ajax(Common.urlStringRePassWordVerificationSend(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// The countdown starts and the button is disabled whenever the callback runs;
				// TimeCount.onFinish is what enables it again.
				timer.start();
				mBtnVerification.setEnabled(false);
				LogInfo("RePassWordCode", "修改密码的验证码发送" + json);
				dimissProgressDialog();
			}
		});
	}
	/**
	 *  忘记密码
	 *  forgetPassWord
	 */
	public void urlStringForgetPassWord(){
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		// Same fields as urlStringRePassWord; success shows the same toast and finishes the
		// activity.
		params.put("emailOrMob",mPhone.getText().toString().trim());
		params.put("code", mVerification.getText().toString().trim());
		params.put("password", mNewCode.getText().toString().trim());
		LogInfo("RePassWord", "RePassWord修改密码");
		aq.ajax(Common.urlStringRePassWord(),params,JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,AjaxStatus status) {
						LogInfo("RePassWord", "修改密码"+json);
						if (json == null) {
							dimissProgressDialog();
							return;
						}
						if (json.optString("code").equals("1")) {
							getActivity().finish();
							LogInfo("==TAG===", "==手机找回密码成功===");
							showToatWithShort("修改成功！");
						}else {
							showToatWithShort(json.optString("msg"));
						}
						dimissProgressDialog();
			}});
	}
	
	
	
	/**
	 * 忘记密码验证码发送
	 */
	public void forgetPswCodeSend() {
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("emailOrMob", mPhone.getText().toString().trim());
		// "2" marks this code request as the forgotten-password case on the shared endpoint.
		params.put("type", "2");
		LogInfo("Tag", "RePassWordCode修改密码验证码发送map"+params);
		aq.ajax(Common.urlStringRePassWordVerificationSend(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				LogInfo("RePassWordCode", "修改密码的验证码发送" + json);
				// As in the reset flow, the button stays locked until the 60-second countdown
				// ends.
				timer.start();
				mBtnVerification.setEnabled(false);
				dimissProgressDialog();
			}
		});
	}	
	
	
	
	/**
	 * 注册验证码发送 
	 * 
	 */
	public void registerCode() {
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		// The registration code request carries only the phone number, with no "type" parameter,
		// and goes to its own endpoint.
		params.put("emailOrMob",mPhone.getText().toString().trim());
		aq.ajax(Common.urlStringRegisterVerification(),params,JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,AjaxStatus status) {
						timer.start();
						mBtnVerification.setEnabled(false);
						LogInfo("Register", "电话验证码发送"+json);
						dimissProgressDialog();
			}});
	}
	
	/**
	 *注册提交
	 *  Register
	 */
	public void register(){
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("emailOrMob",mPhone.getText().toString().trim());
		// Registration sends the trimmed number, the typed verification code and the password.
		params.put("code", mVerification.getText().toString().trim());
		params.put("password",mNewCode.getText().toString().trim());
		LogInfo("Register", "电话注册----mPhone.getText().toString().trim()"+mPhone.getText().toString().trim() );
		// A reply with "code" equal to "1" closes the activity; any other reply keeps the form
		// open and shows the server's "msg".
		aq.ajax(Common.urlStringRegister(),params,JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,AjaxStatus status) {
						LogInfo("Register", "电话注册"+json);
						if (json == null) {
							dimissProgressDialog();
							return;
						}
						if (json.optString("code").equals("1")) {
							getActivity().finish();
							LogInfo("==TAG===", "==手机注册密码成功===");
							showToatWithShort("注册成功！");
						}else {
							showToatWithShort(json.optString("msg"));
						}
						dimissProgressDialog();
			}});
	}
	


	
	/**
	 *  倒计时
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * A single instance is built in initUI, and every code-request callback restarts it.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// Puts back the default label and unlocks the button so a new code can be requested.
			mBtnVerification.setText("获取验证码");
			mBtnVerification.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			try {
				// Whole seconds left go into the R.string.daojishi format; 59500 ms shows 59
				// because integer division drops the remainder.
				mBtnVerification.setText(String.format(getResStr(R.string.daojishi),
						(millisUntilFinished / 1000)));
			} catch (Exception e) {

			}
		}

	}


}
