/*
 * Shows the logged-in user's profile and lets the user edit it. When the screen opens, every field
 * starts disabled and UserInfo fetches the profile with the stored session id. The right title
 * button toggles Is_save: the first press enables the fields and relabels the button as save, and
 * the second press submits them through sendmsg and locks them again. While editing, the birthdate
 * and address rows open picker screens whose results come back through onActivityResult. A new
 * avatar goes from ActivitySelectPhoto through PicdoRun to SendData.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.interfaces.PicdoBack;
import com.lorlania.kangxi.timepicker.TimePickerActivity;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.PicdoRun;
import com.lorlania.kangxi.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends KangxiBaseActivity implements View.OnClickListener {
	private EditText mUName, mBirthdate, mContactnumber, mEmergencycontac, mEmergencycontacPhone, mEmail;
	private TextView mAddress;
    CircleImageView mUserInfoIcon;// 头像

	/**
	 * This is the most pictures the photo picker may return. onActivityResult also uses it as the
	 * limit below which the camera placeholder is added back.
	 */
	private int MAX = 1;
	/**
	 * This list holds the picked image paths. It is passed to the picker and then replaced
	 * wholesale by the picker's result.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();// 头像list
	private static final int GET_PHOTO_CODE = 0x64;
	private String assetImage = null;
	/**
	 * This is true only while in edit mode. changeImg and the birthdate and address clicks do
	 * nothing while it is false.
	 */
	private boolean Is_save = false;
    /**
     * Request code for the address screen. The address is applied only when that screen answers
     * with CHANGE_ADDRESS_RET rather than RESULT_OK.
     */
    private int CHANGE_ADDRESS = 0x1111;
    public static final int CHANGE_ADDRESS_RET = 0x1112;
	private String FLAG;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_useritem);

		GlobalApp.getInstance();
		GlobalApp.getInstance().getPreferences("login_session");
		setTitleString("个人信息");
		leftBack();
		initView();
		rightSave("编辑");
		getTextView(R.id.tv_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// In edit mode this press saves and locks the fields. Otherwise it unlocks them
				// and turns the button into a save button.
				if (Is_save) {
					// sendmsg copies the field values into its request before they are disabled.
					// Its success callback reads the same fields again to store them in
					// preferences.
					sendmsg();
					Is_save = false;
					mContactnumber.setEnabled(false);
					mUName.setEnabled(false);
					mBirthdate.setEnabled(false);
					mEmergencycontac.setEnabled(false);
					mEmergencycontacPhone.setEnabled(false);
					mEmail.setEnabled(false);
					mUserInfoIcon.setEnabled(false);
					rightSave("编辑");
				} else {
					mContactnumber.setEnabled(true);
					mUName.setEnabled(true);
					mBirthdate.setEnabled(true);
					mEmergencycontac.setEnabled(true);
					mEmergencycontacPhone.setEnabled(true);
					mEmail.setEnabled(true);
					mUserInfoIcon.setEnabled(true);
					Is_save = true;
					rightSave("保存");

				}
			}
		});

	}

	private void initView() {
		mContactnumber = (EditText) findViewById(R.id.tv_contactnumber_content);// 我的联系方式
		mUName = (EditText) findViewById(R.id.tv_username_content);// 名称
		mBirthdate = (EditText) findViewById(R.id.tv_birthdate_content);// 生日
		mAddress = (TextView) findViewById(R.id.tv_address_content);// 地址
		mEmergencycontac = (EditText) findViewById(R.id.tv_emergencycontac_content);// 紧急联系人
		mEmergencycontacPhone = (EditText) findViewById(R.id.tv_contact_phone);// 紧急联系人电话
		mEmail = (EditText) findViewById(R.id.tv_email_content);// 电子信箱
        mUserInfoIcon = (CircleImageView) findViewById(R.id.iv_user_info_icon);// 头像

		mContactnumber.setEnabled(false);
		mUName.setEnabled(false);
		mBirthdate.setEnabled(false);
		mEmergencycontac.setEnabled(false);
		mEmergencycontacPhone.setEnabled(false);
		mEmail.setEnabled(false);
        mUserInfoIcon.setEnabled(false);

		// All seven rows get this listener, but onClick only acts on the birthdate row and the
		// address text. A click on any other row falls through its switch and does nothing.
		findViewById(R.id.username_item).setOnClickListener(this);
		findViewById(R.id.birthdate_item).setOnClickListener(this);
		findViewById(R.id.tv_address_content).setOnClickListener(this);
		findViewById(R.id.contactnumber_item).setOnClickListener(this);
		findViewById(R.id.email_item).setOnClickListener(this);
		findViewById(R.id.emergencycontac_item).setOnClickListener(this);
		findViewById(R.id.emergencycontact_phone_item).setOnClickListener(this);
		UserInfo();
	}

	/**
	 * 个人信息
	 */

	public void UserInfo() {
		// The dialog is dismissed on a null reply, or after parsing, whether or not the code was
		// "1".
		showProgressDialog("请稍后", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));

		LogInfo("Tag", "个人信息params" + params);
		aq.ajax(Common.urlStringUserInfo(), params, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						if (json == null) {
							dimissProgressDialog();
							showToatWithShort("服务器无响应");
							return;
						}
						LogInfo("个人信息json", json.toString());
						JSONObject result;
						try {
							// Only code "1" fills the fields. Any other code just closes the
							// dialog and leaves the fields as they were.
							if (json.optString("code").equals("1")) {
								result = json.getJSONObject("data");
								if (result != null && result.length() > 0) {
									if(!result.equals(url)) {
										GlobalApp.getInstance().savePreferences("avatar",result.optString("avatar"));
									}
									LogInfo("avatar",result.optString("avatar"));
									// The image is loaded from the stored "avatar" preference, so
									// it shows the value saved just above.
									aq.id(mUserInfoIcon).image(GlobalApp.getInstance().getPreferences("avatar"));

									// getString throws if a key is missing. The remaining setText
									// calls are then skipped, the empty catch swallows the error,
									// and execution still reaches the dismiss below.
									mUName.setText(result.getString("userName"));
									mBirthdate.setText(result.getString("birthDate"));
									mAddress.setText(result.getString("address"));
									mContactnumber.setText(result.getString("mobile"));
									mEmail.setText(result.getString("email"));
									mEmergencycontac.setText(result.getString("EmeContactPerson"));
									mEmergencycontacPhone.setText(result.getString("EmeContactMobile"));

								}

							}


						} catch (JSONException e) {

						}
						dimissProgressDialog();
					}
				});
	}
	@Override
	public void regUIEvent() {
	}

	/**
	 * The avatar can only be changed in edit mode. Outside it, a tap does nothing.
	 */
	public void changeImg(View v) {
		if (Is_save) {

			getPhotoIntent();
		}
	}

	private void getPhotoIntent() {
		Intent intent = new Intent(getApplicationContext(),
				ActivitySelectPhoto.class);
		intent.putExtra("dataList", dataList);
		intent.putExtra("maxSel", MAX);
		if (!(assetImage == null)) {
			intent.putExtra("asset", "file:///android_asset/system_image/"
					+ assetImage);
		}
		// The picked list comes back in onActivityResult under GET_PHOTO_CODE.
		startActivityForResult(intent, GET_PHOTO_CODE);
	}

	/**
	 * Receives the upload parameters built by PicdoRun, adds the session id and posts them to the
	 * profile update URL.
	 */
	public void SendData(HashMap<String, Object> map) {
		showProgressDialog("正在发布。。。", true);
		// sessionid
		map.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        LogInfo("用户信息map",  map.toString());
		aq.ajax(Common.urlStringReUserInfo(), map, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						dimissProgressDialog();
						// Any HTTP status other than 200 is reported as no server response. On
						// code "1" the profile is reloaded so the new avatar is fetched.
						if (status.getCode() != 200) {
							showToatWithShort("服务器无响应");
							return;
						}
						if (json.optString("code").equals("1")) {
                            UserInfo();
							showToatWithShort("头像修改成功！");
						} else {
							showToatWithShort("发布失败，请重试！");
						}
					}
				});
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the birthdate picker started from onClick. Both flag branches write
        // the returned time into the birthdate field.
        if(requestCode==0&&resultCode==TimePickerActivity.TIMEPICKER&&data!=null){
            String time=data.getStringExtra("time");
            if(data.getStringExtra("flag").equals("1")){
                LogInfo("==TAG==", "=时间日期==");
                aq.id(R.id.tv_birthdate_content).text(time);
            }else{
                LogInfo("==TAG==", "=提醒时间==");
                aq.id(R.id.tv_birthdate_content).text(time);
            }
        }
        // A picker result replaces dataList. Only a non-empty list is handed to PicdoRun, whose
        // callback posts the result through SendData.
        if (requestCode == GET_PHOTO_CODE && resultCode == RESULT_OK) {
			ArrayList<String> tDataList = (ArrayList<String>) data
					.getExtras().getSerializable("dataList");
			if (tDataList != null) {
				dataList.clear();
				dataList.addAll(tDataList);
				if (tDataList.size() > 0) {
					new PicdoRun(dataList, getApplicationContext(),
							new PicdoBack() {

								@Override
								public void doback(HashMap<String, Object> param) {

									SendData(param);
								}
							});
				}
			}
		} else if (requestCode == 300 && resultCode == RESULT_OK) {
			// When del is true, the returned path is removed and at most one "camera_default"
			// placeholder is kept, added only below MAX. For example, with MAX 1 and ["a.jpg"],
			// deleting "a.jpg" leaves [] and then ["camera_default"].
			boolean del = data.getBooleanExtra("del", false);
			if (del) {
				dataList.remove(data.getStringExtra("path"));
				if (dataList.contains("camera_default")) {
					dataList.remove("camera_default");
				}
				if (dataList.size() < MAX) {
					dataList.add("camera_default");
				}
			}
		}

        if (requestCode == CHANGE_ADDRESS && resultCode == CHANGE_ADDRESS_RET) {
            mAddress.setText(data.getStringExtra("address"));
        }
    }

	@Override
	public void onClick(View v) {
		// Both cases are ignored unless Is_save is true, so the pickers open only in edit mode.
		switch (v.getId()) {
		case R.id.birthdate_item:
            if(Is_save) {
                Intent intent = new Intent(this, TimePickerActivity.class);
                // The returned "flag" of "1" selects the date branch in onActivityResult.
                intent.putExtra("flag", "1");
                startActivityForResult(intent, 0);
            }
			break;
        case R.id.tv_address_content:
            if(Is_save) {
                startActivityForResult(new Intent(getApplicationContext(), ActivityChangeInfo.class).putExtra
                        ("address", mAddress.getText().toString().trim()), CHANGE_ADDRESS);
            }
            break;
		}
	}

	/**
	 * Posts the session id and all seven profile fields. The address is read from the mAddress
	 * TextView, and the others are read through the EditText helpers.
	 */
	public void sendmsg() {
		showProgressDialog("正在提交，请稍后！",true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid",GlobalApp.getInstance().getPreferences("login_session"));
		params.put("userName",getEditTextString(getEditText(R.id.tv_username_content)));
		params.put("birthDate",getEditTextString(getEditText(R.id.tv_birthdate_content)));
	   	params.put("address",mAddress.getText().toString().trim());
		params.put("mobile",getEditTextString(getEditText(R.id.tv_contactnumber_content)));
		params.put("email", getEditTextString(getEditText(R.id.tv_email_content)));
		params.put("EmeContactPerson", getEditTextString(getEditText(R.id.tv_emergencycontac_content)));
		params.put("EmeContactMobile", getEditTextString(getEditText(R.id.tv_contact_phone)));

		// 传递相关参数
		LogInfo("TAG_sendmsg()", "修改个人信息params" + params);
		aq.ajax(Common.urlStringReUserInfo(), params,JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
										 AjaxStatus status) {
						dimissProgressDialog();
						try {	if(json!=null){
							LogInfo("TAG","修改用户信息提交成功json"+json);
							// getString throws when the reply has no "code". The catch below then
							// prints the error and dismisses the dialog again.
							if (json.getString("code").equals("1")) {
								// On success, the submitted values are mirrored into preferences,
								// the profile is reloaded and the screen closes.
								GlobalApp.getInstance().savePreferences("userName",getEditTextString(getEditText(R.id.tv_username_content)));
								GlobalApp.getInstance().savePreferences("birthDate",getEditTextString(getEditText(R.id.tv_birthdate_content)));
								LogInfo("TAG","=====FLAG.equals=2="+"2".equals(FLAG));
								GlobalApp.getInstance().savePreferences("address",getEditTextString(getEditText(R.id.tv_address_content)));
								GlobalApp.getInstance().savePreferences("EmeContactPerson",getEditTextString(getEditText(R.id.tv_emergencycontac_content)));
								GlobalApp.getInstance().savePreferences("EmeContactMobile",getEditTextString(getEditText(R.id.tv_contact_phone)));
								GlobalApp.getInstance().savePreferences("mobile",getEditTextString(getEditText(R.id.tv_contactnumber_content)));
                                GlobalApp.getInstance().savePreferences("email",getEditTextString(getEditText(R.id.tv_email_content)));
								showToatWithShort("修改成功！");
								UserInfo();
								finish();
							} else {
								// When the code is not "1", the server's "msg" text is shown as
								// the toast.
								showToatWithShort("" + json.optString("msg"));
							} } else {
								showToatWithShort("服务器无响应");
							}
						} catch (Exception e) {
							e.printStackTrace();
							dimissProgressDialog();
						}
					}
				});
	}




	@Override
	protected void onResume() {

		super.onResume();
	}

}
