/*
 * Reminders screen whose radio tabs swap fragments into the content_1 container. Fragments are
 * built only when their tab is first shown, kept in an array by index, and switched by detaching
 * the current one and attaching or adding the next. A header bitmap is decoded from a resource;
 * onPause, onStop and onDestroy recycle it, and onResume reads it again if needed. The back image
 * finishes the activity.
 */
package com.lorlania.kangxi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.fragment.RemindArchivesFragment;
import com.lorlania.kangxi.fragment.RemindBirthdayFragment;
import com.lorlania.kangxi.fragment.RemindMemorandumFragment;
import com.lorlania.kangxi.fragment.RemindStepFragment;
import com.lorlania.kangxi.fragment.RemindTravelFragment;
import com.lorlania.kangxi.interfaces.BackHandledInterface;
import com.lorlania.kangxi.utils.ImageUtil;

public class AlarmRemindActivity extends FragmentActivity implements
		View.OnClickListener, BackHandledInterface {
	/*
	 * 显示 档案 、 纪念日、备忘录、 报警
	 */
	Fragment[] fragments;
	/**
	 * -1 means nothing is attached yet, so the first showContent detaches nothing.
	 */
	private int currentIndex = -1;
	private TextView mTitle;
	private ImageView mBack;
	private RadioGroup mRadiogroup;
	Bitmap bitmap;

	/*
	 * 布局内容中间部分
	 */
	private RadioButton radio_archives;
	private RadioButton radio_birthday;
	private RadioButton radio_memorandum;
	/**
	 * Filled while the radio fields are still null; the loop in onCreate replaces each entry with
	 * the view found by the matching id in mTabID.
	 */
	private TextView[] mTextView = { radio_archives, radio_birthday,
			radio_memorandum };
	private int[] mTabID = { R.id.radio_archives, R.id.radio_birthday,
			R.id.radio_memorandum };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminditem);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("提醒");
		bitmap = ImageUtil.readBitMap(getApplicationContext(),
				R.drawable.list_record_bg);
		ImageView imageView = (ImageView) findViewById(R.id.iv_remind);
		imageView.setImageBitmap(bitmap);
		mRadiogroup = ((RadioGroup) findViewById(R.id.radiogroup));
		mBack = (ImageView) findViewById(R.id.iv_back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		radio_archives = (RadioButton) findViewById(R.id.radio_archives);
		radio_birthday = (RadioButton) findViewById(R.id.radio_birthday);
		radio_memorandum = (RadioButton) findViewById(R.id.radio_memorandum);
		// These are checked before the listener is registered, so no callback fires;
		// showContent(0) below shows the first tab explicitly.
		radio_archives.setChecked(true);
		radio_birthday.setChecked(false);
		radio_memorandum.setChecked(false);
		// Tab clicks reach onClick, which acts only on iv_back; the tab switch itself comes from
		// the checked-change listener.
		for (int i = 0; i < mTabID.length; i++) {
			mTextView[i] = (TextView) findViewById(mTabID[i]);
			mTextView[i].setOnClickListener(this);
		}
		// 布局创建
		fragments = new Fragment[5];
		showContent(0);
		mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id not listed here leaves the current fragment shown.
				switch (checkedId) {
				case R.id.radio_archives:
					showContent(0);
					break;
				case R.id.radio_birthday:
					showContent(1);
					break;
				case R.id.radio_memorandum:
					showContent(2);
					break;
				case R.id.radio_stepwarning:
					showContent(3);
					break;
				case R.id.radio_travlwarning:
					showContent(4);
					break;
				}
			}
		});
	}

	/**
	 * Builds the fragment, stores it in its slot and returns it. Indices 3 and 4 reuse the
	 * memorandum layout. An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public Fragment createFragment(int index) {
		switch (index) {
		case 0:
			fragments[index] = new RemindArchivesFragment(
					R.layout.fragment_remind_archives);
			break;
		case 1:
			fragments[index] = new RemindBirthdayFragment(
					R.layout.fragment_remind_birthday);
			break;
		case 2:
			fragments[index] = new RemindMemorandumFragment(
					R.layout.fragment_remind_memorandum);
			break;
		case 3:
			fragments[index] = new RemindStepFragment(
					R.layout.fragment_remind_memorandum);
			break;
		case 4:
			fragments[index] = new RemindTravelFragment(
					R.layout.fragment_remind_memorandum);
			break;
		}
		return fragments[index];
	}

	/*
	 * 刷新UI
	 */
	private void showContent(int index) {
		// Choosing the tab already shown does nothing, so re-checking it never rebuilds the
		// transaction.
		if (index != currentIndex) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (currentIndex != -1) {
				// Detach tears down the fragment's views but keeps the instance in the manager, so
				// a later attach restores it without creating it again.
				ft.detach(fragments[currentIndex]);
			}
			if (fragments[index] != null) {
				ft.attach(fragments[index]);
			} else {
				// Example: going from archives to birthday the first time detaches 0, adds a new
				// birthday fragment and sets currentIndex to 1. Going back to archives then
				// detaches 1 and attaches 0.
				ft.add(R.id.content_1, createFragment(index));
			}
			ft.commit();

			// commit only schedules the transaction, but the index is tracked right away, so a
			// fast second switch detaches the right fragment.
			currentIndex = index;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void setSelectedFragment(KangXiBaseFragment selectedFragment) {

	}

	@Override
	protected void onDestroy() {
		// onPause, onStop and onDestroy all recycle this bitmap; the guard means only the first of
		// them does the work.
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
	protected void onResume() {
		super.onResume();
		// onPause and onStop recycle the header picture: it is read again before it is drawn.
		if (bitmap.isRecycled()) {
			// The new bitmap replaces the field, so the next onPause recycles this copy.
			bitmap = ImageUtil.readBitMap(getApplicationContext(),
					R.drawable.list_record_bg);
			((ImageView) findViewById(R.id.iv_remind)).setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onPause() {
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		super.onPause();
	}

}
