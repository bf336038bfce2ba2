/*
 * Edits one profile field chosen by the "flag_userinfo" extra, a string from "1" to "7". setHead
 * parses that flag, prefills the edit box from the stored preference and picks the result code
 * sent back to the caller. On confirm the trimmed text is checked and posted with the session id
 * under the key for that field. On server code "1" it is saved to preferences, returned under
 * "context" and the screen closes. For the birth date, tapping the box opens a time picker whose
 * result fills the box.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.timepicker.TimePickerActivity;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.view.MyEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 修改个人信息
 */
public class ChangeUserInfoActivity extends KangxiBaseActivity implements View.OnClickListener{
	private MyEditText mEdtUserName;
	/**
	 * Result codes 17 to 23, one per flag; requcode holds the one for the current flag, so flag
	 * "3" gives 19.
	 */
	private int NAME_CODE=17,BIRTHDATE_CODE=18,ADDRESS_CODE=19,EMECONTACTPERSON_CODE=20,EMECONTACTMOBILE_CODE=21,PHONE_CODE=22,EMAIL_CODE=23,requcode;
	private String mUserName,mBirthDate,mAddress,mEmeContactPerson,mEmeContactMobile,mPhone,mEmail;
	private String FLAG,newValue;//1改名字 2改出生年月 3改地址  4紧急联系人  5紧急联系电话 6联系电话 7电子邮箱
	@Override
	public void initUI() {
		super.initUI();
		setContentView(R.layout.activity_changeuser_info);
		// FLAG must be a numeric string: Integer.valueOf in setHead throws NumberFormatException
		// for null or non-digits.
		FLAG = getIntent().getStringExtra("flag_userinfo");
		LogInfo("TAG===ChangeUserInfoActivity","FLAG = this.getIntent()"+getIntent().getStringExtra("flag_userinfo"));
		intiview();
	}
	
	private LinearLayout.LayoutParams LLayoutPs;
	
	private void intiview(){
		findViewById(R.id.btn_comfirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		mEdtUserName = (MyEditText)findViewById(R.id.edt_my_username);
		// onClick(View) has no case for this view's id, so a tap here through this listener falls
		// to its default branch.
		mEdtUserName.setOnClickListener(this);
		setHead();
	}
	  

	private void setHead(){
		// A number outside 1 to 7 leaves the box empty and requcode 0, and no branch in onClick or
		// sendmsg matches it, so confirm sends nothing.
		switch (Integer.valueOf(FLAG)) {
		case 1:
			mEdtUserName.setText(GlobalApp.getInstance().getPreferences("userName"));
			requcode = NAME_CODE;
			mUserName = "userName";
			break;
		case 2:		
			mEdtUserName.setText(GlobalApp.getInstance().getPreferences("birthDate"));
			requcode = BIRTHDATE_CODE;
			mBirthDate = "birthDate";
			break;
		case 3:			
			mEdtUserName.setText(GlobalApp.getInstance().getPreferences("address"));
			requcode = ADDRESS_CODE;
			mAddress = "address";
			break;
		case 4:
			mEdtUserName.setText(GlobalApp.getInstance().getPreferences("EmeContactPerson"));
			requcode = EMECONTACTPERSON_CODE;
			mEmeContactPerson = "EmeContactPerson";
			break;
		case 5:
			mEdtUserName.setText(GlobalApp.getInstance().getPreferences("EmeContactMobile"));
			requcode = EMECONTACTMOBILE_CODE;
			mEmeContactMobile = "EmeContactMobile";
			break;
		case 6:
			mEdtUserName.setText(GlobalApp.getInstance().getPreferences("mobile"));
			requcode = PHONE_CODE;
			mPhone = "mobile";
			break;
		case 7:
			mEdtUserName.setText(GlobalApp.getInstance().getPreferences("email"));
			requcode = EMAIL_CODE;
			mEmail = "email";
			break;

		default:
			break;
		}
	}

	@Override
	public void regUIEvent() {
		super.regUIEvent();
		mEdtUserName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {					
				// Only the birth-date flag opens the picker; its "flag" extra of "1" comes back in
				// the result data.
				if (FLAG.equals("2")) {
					//如果是生日弹出日期对话框
					Intent intent = new Intent(ChangeUserInfoActivity.this,TimePickerActivity.class);
					intent.putExtra("flag", "1");
					startActivityForResult(intent,0);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comfirm://确定
			// Empty input is rejected before any per-field check.
			if (checkEditContentIsNull(mEdtUserName)) {
				showToatWithShort("修改内容不能为空，请输入！");
			} else {
				newValue = mEdtUserName.getText().toString().trim();
				if (FLAG.equals("1")) {
					// The limit counts UTF-16 units of the trimmed text, so seven Chinese
					// characters pass and eight are refused.
					if (newValue.length()>7) {
						showToatWithShort("昵称不能超过7个字符");
					} else {
						LogInfo("==sendmsg();TAG", "修改昵称发送");
						sendmsg();
					}
				}else if (FLAG.equals("2")) {
					LogInfo("==sendmsg();TAG", "修改生日发送");
					sendmsg();
				}else if (FLAG.equals("3")) {
					LogInfo("==sendmsg();TAG", "修改地址发送");
					sendmsg();
				}else if (FLAG.equals("4")) {
					LogInfo("==sendmsg();TAG", "修改紧急联系人发送");
					sendmsg();
				}else if (FLAG.equals("5")) {
					LogInfo("==sendmsg();TAG", "修改紧急联系电话发送");
					sendmsg();
				}else if (FLAG.equals("6")) {
					LogInfo("==sendmsg();TAG", "修改联系电话发送");
					sendmsg();
				}else if (FLAG.equals("7")) {
					LogInfo("==sendmsg();TAG", "修改电子邮箱发送");
					sendmsg();
				}
			}
			break;
		case R.id.btn_cancel://取消
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Only the key matching FLAG is added, so each request changes exactly one field besides
	 * carrying the session id.
	 */
	public void sendmsg() {
		showProgressDialog("正在提交，请稍后！", true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		if (FLAG.equals("1")) {
			params.put("userName", newValue);
		}
		if (FLAG.equals("2")) {
			params.put("birthDate", newValue);
		}
		if (FLAG.equals("3")) {
			params.put("address", newValue);
		}
		if (FLAG.equals("4")) {
			params.put("EmeContactPerson", newValue);
		}
		if (FLAG.equals("5")) {
			params.put("EmeContactMobile", newValue);
		}
		if (FLAG.equals("6")) {
			params.put("mobile", newValue);
		}
		if (FLAG.equals("7")) {
			params.put("email", newValue);
		}
		LogInfo("TAG_sendmsg()", "修改个人信息params"+params);

		aq.ajax(Common.urlStringReUserInfo(), params,JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url,JSONObject json,AjaxStatus status) {		
						try {
							if (json != null) {
								LogInfo("TAG","修改用户信息提交成功json"+json);
								// getString throws if code is missing; the exception is caught
								// below and the dialog is still dismissed.
								if (json.getString("code").equals("1")) {

									// Set before finish so the caller receives requcode and the
									// new value under "context".
									setResult(requcode, new Intent().putExtra("context", newValue));

									if (FLAG.equals("1")) {
										GlobalApp.getInstance().savePreferences("userName", newValue);
										LogInfo("TAG","=====FLAG.equals=1="+FLAG.equals("1"));
									}else if (FLAG.equals("2")) {
										GlobalApp.getInstance().savePreferences("birthDate", newValue);
										LogInfo("TAG","=====FLAG.equals=2="+FLAG.equals("2"));
									}else if (FLAG.equals("3")) {
										GlobalApp.getInstance().savePreferences("address", newValue);
										LogInfo("TAG","=====FLAG.equals=3="+FLAG.equals("3"));
									}else if (FLAG.equals("4")) {
										GlobalApp.getInstance().savePreferences("EmeContactPerson", newValue);
										LogInfo("TAG","=====FLAG.equals=4="+FLAG.equals("4"));
									}else if (FLAG.equals("5")) {
										GlobalApp.getInstance().savePreferences("EmeContactMobile", newValue);
										LogInfo("TAG","=====FLAG.equals=5="+FLAG.equals("5"));
									}else if (FLAG.equals("6")) {
										GlobalApp.getInstance().savePreferences("mobile", newValue);
										LogInfo("TAG","=====FLAG.equals=6="+FLAG.equals("6"));
									}else if(FLAG.equals("7")){
										GlobalApp.getInstance().savePreferences("email", newValue);
										LogInfo("TAG","=====FLAG.equals=7="+FLAG.equals("7"));
									}
									
									showToatWithShort("修改成功！");
									finish();
								} else {
									showToatWithShort("" + json.optString("msg"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the try block, so the dialog closes on success, on an error
						// code, on a null response and after an exception.
						dimissProgressDialog();
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the picker started from the edit box; TIMEPICKER marks a picked value.
		if (requestCode == 0 && resultCode == TimePickerActivity.TIMEPICKER) {
			if (null != data) {
				String time = data.getStringExtra("time");
				// A missing "flag" extra would make equals throw; both branches put the same
				// picked time in the box and differ only in the log line.
				if (data.getStringExtra("flag").equals("1")) {
					LogInfo("==TAG==","=时间日期==");
					mEdtUserName.setText(time);
				}else {
					LogInfo("==TAG==","=提醒时间==");
					mEdtUserName.setText(time);
				}
			}
		}
		
	}
}
