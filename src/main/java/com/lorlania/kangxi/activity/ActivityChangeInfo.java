package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;

public class ActivityChangeInfo extends KangxiBaseActivity {
	private String address;
	private EditText tv_record_remark;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_change_info);
		setTitleString("修改通讯地址");
		leftBack();
		rightSave("完成");
		tv_record_remark = getEditText(R.id.tv_record_remark);
		// A missing extra gives null, and setText(null) leaves the field empty.
		address = getIntent().getStringExtra("address");
		tv_record_remark.setText(address);
		super.initUI();
	}

	@Override
	public void regUIEvent() {
		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller gets the edited text under "address" with result code CHANGE_ADDRESS_RET.
				// The class set on this Intent plays no part in delivering the result.
				setResult(
						UserInfoActivity.CHANGE_ADDRESS_RET,
						new Intent(ActivityChangeInfo.this,
								UserInfoActivity.class).putExtra("address",
								getEditTextString(tv_record_remark)));
				finish();
			}
		});
		super.regUIEvent();
	}
}
