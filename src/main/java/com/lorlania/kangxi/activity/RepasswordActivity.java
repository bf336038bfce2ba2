/*
 * Hosts phone and email tabs for registration, password recovery or password change. The "type"
 * extra ("0", "1" or "2") chooses the case but only changes the title, because both tabs always
 * show the same two fragments. showContent keeps the fragments in a two-slot array: it creates
 * each one on first use with a "flag_tag" argument and later detaches or attaches it, and every
 * switch goes on the back stack. onBackPressed first lets the fragment registered through
 * setSelectedFragment handle back. It then pops the back stack and finishes only when the stack is
 * empty.
 */
package com.lorlania.kangxi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.fragment.ForgotPasswordFragment;
import com.lorlania.kangxi.fragment.RegisterFragment;
import com.lorlania.kangxi.interfaces.BackHandledInterface;

public class RepasswordActivity extends FragmentActivity implements View.OnClickListener,BackHandledInterface{
	private RadioButton mPhone,mEmail;
	private ImageView mBack;
	private TextView mTitle;

	/**
	 * "0" means phone and "1" means email. It reaches a fragment only when createfragment builds
	 * it, so each fragment keeps the value it was created with: the phone tab gets "0" in initUI,
	 * and the email tab gets "1" on its first click.
	 */
	private String flag_tag = "0";// 手机注册
	private Fragment[] fragment;
	/**
	 * -1 means no tab is shown yet, so the first showContent has nothing to detach.
	 */
	private int currentTabIndex = -1;
	Bundle bundle;

	/**
	 * Static, so it is shared by every instance and outlives this activity. It is set through
	 * setSelectedFragment and read in onBackPressed.
	 */
	protected static KangXiBaseFragment mKangXiBaseFragment;
	private static MainActivity mInstance;

	/**
	 * 
	 * 得到MainActivity的一个实例
	 * @return
	 */
	public static MainActivity getInstance() {
		// Builds the object on the first call and returns that same object on every later call.
		if (mInstance == null) {
			mInstance = new MainActivity();
		}
		return mInstance;
	}
	
	private String TYPE;
	

	@Override
	protected void onCreate(Bundle arg0) {
		// No fragment is restored after a recreation: initUI builds the phone tab anew, as on a
		// first start (the tab buttons keep no saved state either).
		super.onCreate(null);
		initUI();
	}

	public void initUI() {
		setContentView(R.layout.activity_changepassword);
		TYPE = getIntent().getStringExtra("type");
		mTitle = (TextView) findViewById(R.id.tv_title);
		mBack=(ImageView) findViewById(R.id.iv_back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		
		mPhone = (RadioButton) findViewById(R.id.rdb_phonenumber);
		mEmail = (RadioButton) findViewById(R.id.rdb_email);
		mPhone.setOnClickListener(this);
		mEmail.setOnClickListener(this);
		
		fragment = new Fragment[2];
		// Every known type starts on the phone tab, index 0; only the title differs. Any other
		// value shows no fragment.
		if (TYPE.equals("1")) {
			mPhone.setChecked(true);
			mEmail.setChecked(false);
			showContent(0);
			mTitle.setText("找回密码");
		} else if (TYPE.equals("0")) {
			mPhone.setChecked(true);
			mEmail.setChecked(false);
			showContent(0);
			mTitle.setText("注册");
		} else if (TYPE.equals("2")) {
			mPhone.setChecked(true);
			mEmail.setChecked(false);
			showContent(0);
			mTitle.setText("修改密码");
		}

	}

	
	/**
	 * Index 0 builds a RegisterFragment and index 1 a ForgotPasswordFragment. Each gets a fresh
	 * Bundle carrying the current flag_tag and is stored in its slot for reuse.
	 */
	private Fragment createfragment(int index) {
		switch (index) {
		case 0:
			fragment[0] = new RegisterFragment(R.layout.fragment_register);
			bundle = new Bundle();
			bundle.putString("flag_tag", flag_tag);
			fragment[0].setArguments(bundle);
			break;
		case 1:
			fragment[1] = new ForgotPasswordFragment(R.layout.fragment_forgot_password);
			bundle = new Bundle();
			bundle.putString("flag_tag", flag_tag);
			fragment[1].setArguments(bundle);
			break;
		}
		return fragment[index];
	}
	
	
	/**
	 * 替换当前Fragment并加入回退栈
	 * 
	 * @param fragment
	 */
	public void loadFragment(KangXiBaseFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replaces the container's content under the tag "other" and records the step, so back
		// restores the previous content.
		ft.replace(R.id.tab_fragment_content, fragment, "other");
		ft.addToBackStack("tag");
		ft.commit();
	}
	
	
	/**
	 * 重写按键事件，回执Fragment中的返回事件
	 */
	@Override
	public void onBackPressed() {
		// If the registered fragment returns true, it has handled back itself. Otherwise back
		// undoes one earlier fragment transaction per press, including the tab switches from
		// showContent, and the activity closes only once the back stack is empty.
		if (mKangXiBaseFragment == null || !mKangXiBaseFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * 回掉中得到实例化的Fragment
	 */
	@Override
	public void setSelectedFragment(KangXiBaseFragment selectedFragment) {
		this.mKangXiBaseFragment = selectedFragment;
	}

	/**
	 * 管理Fragment
	 * 
	 * @param index
	 */
	private void showContent(int index) {
		// A click on the tab that is already showing does nothing.
		if(index!=currentTabIndex){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (currentTabIndex != -1) {
				// Detach keeps the fragment in the manager, so a later attach reuses it instead of
				// building a new one.
				ft.detach(fragment[currentTabIndex]);
			}
			if (fragment[index] != null) {
				ft.attach(fragment[index]);
			} else {
				ft.add(R.id.tab_fragment_content, createfragment(index));
			}
			ft.addToBackStack(null);
			ft.commit();
			currentTabIndex = index;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rdb_phonenumber://手机注册
			GlobalApp.LogInfo("Tag==", "rdb_phonenumber选中");
			flag_tag = "0";
			// The title per TYPE matches initUI. The tab's own checked state is set here by hand
			// for both buttons.
			if (TYPE.equals("0")) {
				mPhone.setChecked(true);
				mEmail.setChecked(false);
				showContent(0);
				mTitle.setText("注册");
			} else if(TYPE.equals("1")){
				showContent(0);
				mPhone.setChecked(true);
				mEmail.setChecked(false);
				mTitle.setText("找回密码");
			} else if(TYPE.equals("2")){
				showContent(0);
				mPhone.setChecked(true);
				mEmail.setChecked(false);
				mTitle.setText("修改密码");
			}
			break;
		case R.id.rdb_email://邮箱注册
			GlobalApp.LogInfo("Tag==", "rdb_email选中");
			flag_tag = "1";
			if (TYPE.equals("0")) {
				showContent(1);
				mEmail.setChecked(true);
				mPhone.setChecked(false);
				mTitle.setText("注册");
			} else if(TYPE.equals("1")){
				showContent(1);
				mEmail.setChecked(true);
				mPhone.setChecked(false);
				mTitle.setText("找回密码");
			} else if(TYPE.equals("2")){
				showContent(1);
				mEmail.setChecked(true);
				mPhone.setChecked(false);
				mTitle.setText("修改密码");
			}
			break;
		case R.id.iv_back:
			// The title-bar back icon finishes at once and skips the fragment and back-stack
			// handling in onBackPressed.
			finish();
			break;
		}
	}
}
