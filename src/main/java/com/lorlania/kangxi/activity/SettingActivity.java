/*
 * Builds the settings screen and routes its rows to other screens. initUI loads the layout, finds
 * the four rows, sets the title and shows the installed version name. regUIEvent then attaches a
 * click handler to each row, so it depends on the fields that initUI has already filled in.
 * loginout marks the session as logged out and returns to the login screen.
 */
package com.lorlania.kangxi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;

/**
 * 设置
 * 
 */
public class SettingActivity extends KangxiBaseActivity {

	private RelativeLayout mChangepassword;
	private RelativeLayout rlt_aboutus_item;
	private RelativeLayout rlt_give_me_thescore_item;
	private RelativeLayout rlt_give_me_versions_item;
	String viersionname;
	private Context mContext;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_setting);
		mContext = this;
		mChangepassword = (RelativeLayout) findViewById(R.id.changepassword_item);
		rlt_aboutus_item = (RelativeLayout) findViewById(R.id.rlt_aboutus_item);
		rlt_give_me_thescore_item = (RelativeLayout) findViewById(R.id.rlt_give_me_thescore_item);
		rlt_give_me_versions_item = (RelativeLayout) findViewById(R.id.rlt_give_me_versions_item);
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		TextView tv_version=getTextView(R.id.tv_version);

		PackageManager manager = this.getPackageManager();
		try {
			// Looks up this app's own package with flags 0. If the package is not found, the
			// exception is only printed, and the version label keeps whatever text the layout
			// gives it.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String viersionname = info.versionName;
			tv_version.setText("当前版本"+viersionname);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		leftBack();


	}

	@Override
	public void regUIEvent() {

		mChangepassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RepasswordActivity.class).putExtra("type", "2"));
			}
		});
		rlt_aboutus_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, AboutusWebViewActivity.class));
			}
		});
		rlt_give_me_thescore_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row opens nothing and only tells the user that the feature is not available
				// yet.
				showToatWithShort("未上线，此功能暂未开通！");
			}
		});
		rlt_give_me_versions_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, VersionsActivity.class));
			}
		});
	}

	public void loginout(View v) {
		// WelcomeActivity goes straight to the main screen only when "login" is "1". Writing "0"
		// here sends the next launch to the login screen instead.
		GlobalApp.getInstance().savePreferences("login", "0");
		// finish() removes the settings screen, so going back from the login screen does not
		// return to it.
		startActivity(new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		finish();
	}

}
