/*
 * Drives one screen that runs three e-mail flows (register, forgotten password and change
 * password), chosen by the "type" intent extra held in TYPE. The user first requests a
 * verification code: registerCod validates the address and calls one of three senders, whose
 * callbacks store the server's code and e-mail in code and emailOrMob, start the 60-second
 * TimeCount and disable the request button. Pressing OK compares the typed e-mail and code with
 * those stored values. It then calls registers, which checks both password fields and submits to
 * the register or password endpoint for the same TYPE. All requests go through aq and are wrapped
 * in a progress dialog that each callback dismisses.
 */
package com.lorlania.kangxi.fragment;

import android.annotation.SuppressLint;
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

/**
 * The only constructor takes a layout id, so the fragment cannot be recreated through a
 * no-argument constructor; the annotation silences that lint check.
 */
@SuppressLint("ValidFragment")
public class ForgotPasswordFragment extends KangXiBaseFragment {

	String mRegisterFragment;
	private EditText mEdtEmail;
	private EditText mEdtVerificationCode;
	private EditText mEdtCode;
	private EditText mEdtEmailReCode;
	private Button mBtnGetVerificationCode;
	String TYPE;
	/**
	 * Verification code returned by the last successful send; it is compared with the user's input
	 * before any submission.
	 */
	private String code;
	/**
	 * E-mail echoed by the server with the last code. It is assigned right after code in every
	 * sender, so when it is non-null, code is too.
	 */
	private String emailOrMob;
    private Button btn_email_get_verification_code;
    private Button mBtnEmailOk;

	/**
	 * One timer instance is reused for every send, so the 60-second lockout restarts on each
	 * request.
	 */
	private TimeCount timer;
	public ForgotPasswordFragment(int mLayout) {
		super(mLayout);
	}

	@Override
	public void undateUI(Message msg) {
	
	}

	@Override
	public void initUI() {
		// TYPE is read before anything else because every branch below and in the click and back
		// handlers depends on it: "0" register, "1" forgotten password, "2" change password.
		TYPE = getActivity().getIntent().getStringExtra("type");
		mEdtEmail = (EditText) getActivity().findViewById(R.id.edt_email);
		mEdtVerificationCode = (EditText) getActivity().findViewById(R.id.edt_verification_code);
		mEdtCode = (EditText) getActivity().findViewById(R.id.edt_code);
		mEdtEmailReCode = (EditText) getActivity().findViewById(R.id.edt_email_recode);
		mBtnGetVerificationCode = (Button) getActivity().findViewById(R.id.btn_email_get_verification_code);
		mBtnGetVerificationCode.setOnClickListener(this);
        // Looks up the same view id as mBtnGetVerificationCode, so both fields point at one
        // button; the timer and senders use this reference.
        btn_email_get_verification_code= (Button) getActivity().findViewById(R.id.btn_email_get_verification_code);
        mBtnEmailOk = (Button) getActivity().findViewById(R.id.btn_email_ok);
        mBtnEmailOk.setOnClickListener(this);

		// 60000 ms total with a 1000 ms tick gives about 60 one-second updates of the button
		// label.
		timer = new TimeCount(60000, 1000);

		// Only the OK button label and a log line differ by TYPE here; an unknown TYPE leaves the
		// layout's default label.
		if (TYPE.equals("0")){
			mBtnEmailOk.setText("注册");
			String flag_tag = getArguments().getString("flag_tag");
			LogInfo("flag_tag","注册邮箱flag_tag"+flag_tag);
		} else if (TYPE.equals("1")){
			mBtnEmailOk.setText("确定");
			String flag_tag = getArguments().getString("flag_tag");
			LogInfo("flag_tag","找回密码邮箱flag_tag"+flag_tag);
		} else if (TYPE.equals("2")) {
			mBtnEmailOk.setText("完成");
			String flag_tag = getArguments().getString("flag_tag");
			LogInfo("flag_tag","修改密码邮箱flag_tag"+flag_tag);
		}
		
	}


	@Override
	public void regUIEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each of the three TYPE branches calls registerCod, so any other TYPE value ignores the
		// click.
		case R.id.btn_email_get_verification_code:
			if (TYPE.equals("0")){
				registerCod();
			} else if (TYPE.equals("1")){
				registerCod();
			} else if (TYPE.equals("2")) {
				registerCod();
			}
			break;
		case R.id.btn_email_ok:
			// No code has been requested yet, or the e-mail was changed afterwards
			if(emailOrMob == null || !emailOrMob.equals(mEdtEmail.getText().toString().trim())) {
				showToatWithShort("请勿更改已发验证码邮箱！");
			} else if (!code.equals(getEditTextString(mEdtVerificationCode))){
				showToatWithShort("验证码输入错误，请重新输入！");
			} else {
				if (TYPE.equals("0")){
					registers();
				} else if (TYPE.equals("1")){
					registers();
				} else if (TYPE.equals("2")) {
					registers();
				}
			}
			break;
		default:
			break;
		}

	}

    @Override
    public boolean onBackPressed() {
        // Each TYPE value reaches one of the first two branches, so the host activity is finished
        // and true is returned.
        if (!TYPE.equals("0")) {
            getActivity().finish();
        } else if (!TYPE.equals("1")) {
            getActivity().finish();
        } else if (TYPE.equals("2")){
            return false;
        } else {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Both password fields must be filled and 6 to 32 characters long inclusive: a 5-character
     * entry fails, and so does a 33-character one. They must also match exactly before the
     * TYPE-specific request is sent.
     */
    private void registers() {
        if (TextUtil.checkIsInput(mEdtCode)&&getEditTextString(mEdtCode).length()>=6&&getEditTextString(mEdtCode).length()<=32) {
            if (TextUtil.checkIsInput(mEdtEmailReCode)&&getEditTextString(mEdtEmailReCode).length()>=6&&getEditTextString(mEdtEmailReCode).length()<=32) {
                if (getEditTextString(mEdtCode).equals(getEditTextString(mEdtEmailReCode))) {
                    if (TYPE.equals("0")) {
                        register();
                    } else if (TYPE.equals("1")) {
                        forgetPassWord();
                    } else if (TYPE.equals("2")) {
                        urlStringRePassWord();
                    }
                } else {
                    showToatWithShort("两次输入密码不一至，请重新输入!");
                }
            } else {
                showToatWithShort("确认密码未输入或者密码长度小于6");
            }
        } else {
            showToatWithShort("密码未输入或者密码长度小于6");
        }
    }



    /**
     * Checks that the field is filled, then that the text passes TextUtil.isEmail, before any
     * network call, so the senders can assume a well-formed address.
     */
    private void registerCod() {
        if (TextUtil.checkIsInput(mEdtEmail)) {
            if(TextUtil.isEmail(getEditTextString(mEdtEmail))){
                if (TYPE.equals("0")){
                    registerCode();
                } else if (TYPE.equals("1")) {
                    forgetCodeSend();
                } else if (TYPE.equals("2")) {
                    reRePassWorsCodeSend();
                }
            }else {
                showToatWithShort("请输入正确定的邮箱号!");
            }
        }else {
            showToatWithShort("邮箱号不能为空哦!");
        }
    }

    /**
     * Change-password sender: posts only "email" to the send-e-mail endpoint.
     */
    public void reRePassWorsCodeSend(){
        showProgressDialog("请稍后", false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", mEdtEmail.getText().toString().trim());
        LogInfo("RePassWordCode", "修改密码的验证码发送" + params);
        aq.ajax(Common.urlStringSendEmail(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject json, AjaxStatus status) {
                LogInfo("RePassWordCode", "修改密码的验证码发送" + json);
                // A null json covers a failed or unparsable request; here the dialog is closed and
                // the timer is not started, so the user can retry at once.
                if (json == null) {
                    dimissProgressDialog();
                    return;
                }
                JSONObject jsonObject = json.optJSONObject("data");
                if (jsonObject!=null){
                    // Success is the top-level "code" equal to "1"; the verification code itself
                    // sits inside the "data" object under the same key.
                    if (json.optString("code").equals("1")){
                        code = jsonObject.optString("code");
                        emailOrMob = jsonObject.optString("emailOrMob");
                        showToatWithShort("验证码获取成功！");
                    } else {
                        showToatWithShort(json.optString("msg"));
                    }
                }
                // Reached for any non-null response, including a server error, so the button is
                // locked for the full countdown even when no code was stored.
                timer.start();// 开始计时
                btn_email_get_verification_code.setEnabled(false);
                dimissProgressDialog();
            }

        });
    }

	
	/**
	 * Change-password submit: sends the e-mail, the typed code and the new password.
	 */
	public void urlStringRePassWord() {

		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("emailOrMob", mEdtEmail.getText().toString().trim());
		params.put("code", mEdtVerificationCode.getText().toString().trim());
		params.put("password", mEdtCode.getText().toString().trim());
		LogInfo("RePassWord", "RePassWord修改密码" + params.get("emailOrMob"));
		aq.ajax(Common.urlStringRePassWord(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, final JSONObject json, AjaxStatus status) {
				LogInfo("RePassWord", "修改密码" + json);
				if (json != null && json.optString("code").equals("1"))
				{


					// The activity is finished before the toast is shown; both calls run on the
					// callback, so the message still appears.
					getActivity().finish();
					LogInfo("==TAG===","==邮箱修改密码成功===");
					showToatWithShort("修改密码成功");

				} else {
					showToatWithShort("修改失败");
				}
				dimissProgressDialog();
			}

		});
	}
	
	/**
	 * Forgotten-password sender: uses the same endpoint as registration but sends the address as
	 * "email" together with type "2".
	 */
	public void forgetCodeSend(){
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", mEdtEmail.getText().toString().trim());
		params.put("type","2");
		LogInfo("forgetCodeSend", "forgetCodeSend忘记密码验证码发送" + params);
		aq.ajax(Common.urlStringRegisterVerification(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, final JSONObject json, AjaxStatus status) {
				// The countdown starts before the null check, so a failed request still locks the
				// button for 60 seconds.
				timer.start();// 开始计时
				btn_email_get_verification_code.setEnabled(false);
				if (json == null) {
					dimissProgressDialog();
					return;
				}
				JSONObject jsonObject = json.optJSONObject("data");
				if (jsonObject!=null){
					if (json.optString("code").equals("1")){
						code = jsonObject.optString("code");
						emailOrMob = jsonObject.optString("emailOrMob");
						showToatWithShort("验证码获取成功！");
					} else {
						showToatWithShort(json.optString("msg"));
					}
				}
				dimissProgressDialog();
			}

		});
	}
	
	
	/**
	 * Sends the same endpoint and parameters as urlStringRePassWord; only the log text and toasts
	 * differ, and a failure closes the dialog without a message.
	 */
	public void forgetPassWord(){
		
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("emailOrMob", mEdtEmail.getText().toString().trim());
		params.put("code", mEdtVerificationCode.getText().toString().trim());
		params.put("password", mEdtCode.getText().toString().trim());
		LogInfo("RePassWord", "forgetPassWord忘记密码" + params.get("emailOrMob"));
		aq.ajax(Common.urlStringRePassWord(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, final JSONObject json, AjaxStatus status) {
				LogInfo("forgetPassWord", "forgetPassWord忘记密码" + json);
				if (json != null && json.optString("code").equals("1"))
				{
					showToatWithShort("修改成功！");
					getActivity().finish();
					LogInfo("==TAG===","==邮箱找回密码成功===");

				}
				dimissProgressDialog();
			}
		

		});
	}
	
	/**
	 * Registration sender: posts the address under "emailOrMob", with no type parameter.
	 */
	public void registerCode(){
		
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("emailOrMob", mEdtEmail.getText().toString().trim());
		LogInfo("Register", "邮箱注册验证码" + params);
		aq.ajax(Common.urlStringRegisterVerification(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, final JSONObject json, AjaxStatus status) {
				// Timer start, button lock and dialog dismissal all run before the null check, so
				// they happen on every response, even a failed one.
				timer.start();// 开始计时
				btn_email_get_verification_code.setEnabled(false);
				dimissProgressDialog();
				LogInfo("Register", "邮箱注册验证码" + json);
				if (json == null) {
					return;
				}
				JSONObject jsonObject = json.optJSONObject("data");
				if (jsonObject!=null){
					if (json.optString("code").equals("1")){
						code = jsonObject.optString("code");
						emailOrMob = jsonObject.optString("emailOrMob");
						showToatWithShort("验证码获取成功！");
					} else {
						showToatWithShort(json.optString("msg"));
					}
				}
			}

		});
	}
	
	/**
	 * Registration submit: the server's "msg" is shown whether or not "code" is "1", and the
	 * activity closes only on "1".
	 */
	public void register() {
		
		showProgressDialog("请稍后", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("emailOrMob", mEdtEmail.getText().toString().trim());
		params.put("code", mEdtVerificationCode.getText().toString().trim());
		params.put("password", mEdtCode.getText().toString().trim());
		String url = Common.urlStringRegister();
		LogInfo("email_reg", "url"+url+params.get("emailOrMob"));
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, final JSONObject json, AjaxStatus status) {
				LogInfo("Register", "邮箱注册" + json);
				dimissProgressDialog();
				if (json == null) {
					return;
				}
				if (json.optString("code").equals("1"))
				{

					showToatWithShort(json.optString("msg"));
					getActivity().finish();
					LogInfo("==TAG===","==邮箱注册成功===");
				}else{
					
                    showToatWithShort(json.optString("msg"));
						
					
				}
				
			}

		});
	}
	/**
	 * Counts down the resend lockout on the shared request button and re-enables it when the count
	 * ends.
	 */
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label and enables the button so a new code can be requested.
            btn_email_get_verification_code.setText("获取验证码");
            btn_email_get_verification_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            try {
                // Whole seconds remaining are formatted into the daojishi string resource; for
                // example, 59000 ms left gives 59. Any exception, such as a tick arriving after
                // the fragment has lost its activity, is caught so the timer keeps running.
                btn_email_get_verification_code.setText(String.format(getActivity().getResources().getString(R.string.daojishi), millisUntilFinished / 1000));
            } catch (Exception e) {
            }
        }
    }

}
