/*
 * Splash screen that shows the start image full-screen and then routes the user after three
 * seconds. On first launch, when "kangxi_first" is not "1", it sets that flag, opens ActivityAdvs
 * and deletes all alarms through ShareData. On later launches it opens MainActivity if the stored
 * login is "1", else LoginActivity, and increments a launch count. The splash bitmap is recycled
 * when the screen pauses, stops or is destroyed.
 */
package com.lorlania.kangxi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.lorlania.kangxi.ActivityAdvs;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.ImageUtil;
import com.lorlania.library.util.PreferenceUtil;

public class WelcomeActivity extends KangxiBaseActivity {
	private Bitmap bitmap;
	private SharedPreferences mShared;
	PreferenceUtil preferenceUtil;

	@Override
	public void initUI() {

		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);

		bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.start_page);
		aq.id(R.id.iv_welcome).image(bitmap);


		toMainActivity();
	}

	private void toMainActivity() {
		preferenceUtil=PreferenceUtil.getInstance(this, "lorlania_kangxi");

		// The Handler posts to the main thread, so the routing runs on the UI thread after 3000
		// ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mShared = getSharedPreferences("KangXi",Context.MODE_WORLD_READABLE);
				// The count starts at 0 when nothing is stored. The pre-increment below writes
				// count plus one, so the first counted launch stores 1.
				int count = mShared.getInt("count", 0);
				if ("1".equals(preferenceUtil.getStringValue("kangxi_first"))) {
					Intent it;
					if (GlobalApp.getInstance().getPreferences("login").equals("1")) {
						it = new Intent(WelcomeActivity.this,MainActivity.class);
					}else {
						it = new Intent(WelcomeActivity.this,LoginActivity.class);
					}

					// 页面跳转
					startActivity(it);
					WelcomeActivity.this.finish();
					// 保存程序使用次数
					SharedPreferences.Editor editor = mShared.edit();
					editor.putInt("count", ++count);
					editor.commit();
				} else {

					preferenceUtil.setStringValue("kangxi_first", "1");
					startActivity(new Intent(WelcomeActivity.this,ActivityAdvs.class));
					ShareData.DeleteAllAlarm();
					finish();
				}
			}
		}, 3000);
	}

	@Override
	public void regUIEvent() {
	}

	@Override
	protected void onDestroy() {
		// Pause, stop and destroy usually run in that order. The isRecycled check lets only the
		// first of them recycle the bitmap.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onPause();
	}

	/**
	 * A splash shown again after a pause or stop gets its picture read anew, as the one it showed
	 * was recycled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (bitmap.isRecycled()) {
			bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.start_page);
			aq.id(R.id.iv_welcome).image(bitmap);
		}
	}

}
