/*
 * Shows two rows that contact the service by email or by phone, using the "mobile" and "email"
 * extras read in initUI, which are null when absent. regUIEvent relies on initUI having found both
 * rows first, then hands each tap to a GlobalApp helper.
 */
package com.lorlania.kangxi.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;

/**
 * @ClassName: ServiceDialogActivity
 * @Description: 服务dialog
 */

public class ServiceDialogActivity extends KangxiBaseActivity {
	private RelativeLayout rlt_email, rlt_phone;
	private String email;
	private String phone;

	@Override
	public void initUI() {
		super.initUI();
		setContentView(R.layout.activity_service_dialog_phoneemail);
		phone = getIntent().getStringExtra("mobile");
		email = getIntent().getStringExtra("email");
		rlt_email = (RelativeLayout) findViewById(R.id.rlt_email);
		rlt_phone = (RelativeLayout) findViewById(R.id.rlt_phone);
	}

	@Override
	public void regUIEvent() {
		super.initUI();
		rlt_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends the stored address with a fixed subject and body; context comes from the
				// base class.
				GlobalApp.getInstance().EMS(context, email, "测试标题", "测试内容");
			}
		});
		rlt_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GlobalApp.getInstance().Phone(context, phone);
			}
		});
	}

}
