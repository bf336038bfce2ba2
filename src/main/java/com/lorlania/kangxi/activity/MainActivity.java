/*
 * Hosts five bottom tabs, swapping one fragment per tab into fl_main_content and recoloring tab
 * labels and icons to mark the selected one. The arrays tab_id, tab_bag, untab_bag, tab_textview
 * and fragments share one index order: 0 home, 1 record, 2 service, 3 footprint, 4 mine. onCreate
 * checks for updates, registers a receiver for notice broadcasts that toggles the unread badge
 * msg_image, shows tab 0 and binds the tab views. Tabs other than service open LoginActivity
 * instead when the "login" preference is not "1". Back must be pressed twice within two seconds to
 * finish.
 */
package com.lorlania.kangxi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.gdsww.activity.updata.UpDataVersion;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.fragment.FootprintPageFragment;
import com.lorlania.kangxi.fragment.MainPageFragment;
import com.lorlania.kangxi.fragment.MinePageFragment;
import com.lorlania.kangxi.fragment.RecordNavigatePageFragment;
import com.lorlania.kangxi.fragment.ServerPageFragment;
import com.lorlania.kangxi.interfaces.BackHandledInterface;
import com.lorlania.kangxi.utils.Common;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		BackHandledInterface {
	/**
	 * Each slot stays null until its tab is first shown; createFragment then fills it, and the
	 * instance is reused afterwards.
	 */
	private Fragment[] fragments;
	ImageView msg_image;
	/**
	 * -1 means no fragment has been shown yet, so the first showContent only adds a fragment and
	 * detaches nothing.
	 */
	private int currentIndex = -1;
	// 再次返回键点击间隔
	private long oldTime = 0;
	// 未点击状态的图标数组
	private int[] untab_bag = { R.drawable.tab_main_icon1,
			R.drawable.tab_record_icon1, R.drawable.tab_server_icon1,
			R.drawable.tab_spoor_icon1, R.drawable.tab_me_icon1 };
	// 点击状态的图标数组
	private int[] tab_bag = { R.drawable.tab_main_icon2,
			R.drawable.tab_record_icon2, R.drawable.tab_server_icon2,
			R.drawable.tab_spoor_icon2, R.drawable.tab_me_icon2 };

	private TextView mTabMine;
	private TextView mTabFootPrint;
	private TextView mTabService;
	private TextView mTabRecord;
	private TextView mTabMain;

	/**
	 * The initializer copies the five fields while they are still null; onCreate replaces each
	 * slot with findViewById, so setView works only after that loop.
	 */
	private TextView tab_textview[] = { mTabMain, mTabRecord, mTabService,
			mTabFootPrint, mTabMine };

	/**
	 * Slot 2 is tv_airlines, which onClick handles as the service tab.
	 */
	private int[] tab_id = new int[] { R.id.tab_main, R.id.tab_record,
			R.id.tv_airlines, R.id.tab_footprint, R.id.tab_mine };
	private int selectedTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No tab is restored after a recreation: showContent builds the home tab anew, as on a
		// first start.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// 版本更新
		new UpDataVersion(MainActivity.this).version(new AQuery(MainActivity.this), Common
				.urlStringCode());
		registerBoradcastReceiver();
		msg_image = (ImageView) findViewById(R.id.msg_image);
		// The badge shows when the unread count is above zero.
		if (ShareData.IsReadNum() > 0) {
			msg_image.setVisibility(View.VISIBLE);
		} else {
			msg_image.setVisibility(View.GONE);
		}
		fragments = new Fragment[5];
		// Runs before the tab views are bound; the loop below then highlights tab 0 through
		// setView.
		showContent(0);
		for (int i = 0; i < tab_id.length; i++) {
			tab_textview[i] = (TextView) findViewById(tab_id[i]);
			tab_textview[i].setOnClickListener(this);
			if (i == 0) {

				setView(
						i,
						getResources().getColor(R.color.tab_main),
						tab_bag[i]);
			}
		}
	}

	/**
	 * Only positions 0 to 4 are valid; the new fragment is stored in fragments and returned.
	 */
	private Fragment createFragment(int position) {
		switch (position) {
		case 0:
			fragments[position] = new MainPageFragment(
					R.layout.fragment_main_page);
			break;
		case 1:
			fragments[position] = new RecordNavigatePageFragment(
					R.layout.fragment_navigate_page);
			break;
		case 2:
			fragments[position] = new ServerPageFragment(
					R.layout.fragment_server_page);
			break;

		case 3:
			fragments[position] = new FootprintPageFragment(
					R.layout.fragment_footprint_page);
			break;
		case 4:
			fragments[position] = new MinePageFragment(
					R.layout.fragment_mine_page);
			break;
		}
		return fragments[position];

	}

	/**
	 * 展示内容
	 * 
	 * @param position
	 */
	private void showContent(int position) {
		// For example, going from 0 to 3 for the first time detaches fragments[0] and adds a new
		// footprint fragment; going back to 0 detaches 3 and re-attaches the cached fragments[0].
		if (position != currentIndex) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// 隐藏当前Fragment
			if (currentIndex != -1)
				ft.detach(fragments[currentIndex]);
			// 显示新的Fragment
			if (fragments[position] != null)
				ft.attach(fragments[position]);
			// 如果Fragment为空，就新建一个实例
			else
				ft.add(R.id.fl_main_content, createFragment(position));
			ft.commit();
		}
		// Updated even when the position is unchanged, in which case no transaction is made.
		currentIndex = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_main:
			// "1" is the value LoginActivity saves on success; otherwise the selected tab stays as
			// it was and the login screen opens.
			if (GlobalApp.getInstance().getPreferences("login").equals("1")) {
				selectedTab = 0;
				settabview(v);
				// 显示
				showContent(0);
			} else {
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			break;
		case R.id.tab_record:
			if (GlobalApp.getInstance().getPreferences("login").equals("1")) {
				selectedTab = 1;
				settabview(v);
				// 显示
				showContent(1);
			} else {
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			break;
		case R.id.tab_footprint:
			if (GlobalApp.getInstance().getPreferences("login").equals("1")) {
				selectedTab = 3;
				settabview(v);
				// 显示
				showContent(3);
			} else {
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			break;
		case R.id.tab_mine:
			if (GlobalApp.getInstance().getPreferences("login").equals("1")) {
				selectedTab = 4;
				settabview(v);
				// 显示
				showContent(4);
			} else {
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			break;

		case R.id.tv_airlines:

			// The service tab opens without a login check.
			selectedTab = 2;
			settabview(v);
			showContent(2);
			break;
		default:

			break;
		}
	}

	private void settabview(View v) {
		// The selected tab gets the tab_main color and its tab_bag icon; every other tab gets gray
		// and its untab_bag icon.
		for (int i = 0; i < tab_bag.length; i++) {
			if (selectedTab == i) {
				setView(
						i,
						getResources().getColor(R.color.tab_main),
						tab_bag[i]);
			} else {
				setView(
						i,
						getResources().getColor(R.color.gray),
						untab_bag[i]);
			}
		}
	}

	public void setView(int i, int color, int img) {
		// The icon is drawn above the label text.
		tab_textview[i].setCompoundDrawablesRelativeWithIntrinsicBounds(0, img,
				0, 0);
		tab_textview[i].setTextColor(color);
	}

	@Override
	public void setSelectedFragment(KangXiBaseFragment selectedFragment) {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 只处理ACTION_DOWN，防止重复退出

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			// 获取当前时间
			long currentTime = System.currentTimeMillis();

			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_BACK:
				// For example, a press at 10000 ms shows the toast and sets oldTime; a press at
				// 11500 ms is 1500 ms later and finishes; one at 12500 ms would show the toast
				// again.
				if (currentTime - oldTime < 2000) {
					finish();

				} else {
					Toast.makeText(getApplicationContext(), "再按一次退出应用",
							Toast.LENGTH_SHORT).show();
					oldTime = currentTime;
				}
				// Returning true consumes every back press, so the default back handling never
				// runs.
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	// 注册广播接收者
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("My_Notice_Receiver");
		myIntentFilter.addAction("My_Notice_Receiver_cancel");
		// 设置优先级
		myIntentFilter.setPriority(5);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only two actions, so the else branch handles the cancel action,
			// hiding the badge only once no unread items remain.
			if (intent.getAction().equals("My_Notice_Receiver")) {
				msg_image.setVisibility(View.VISIBLE);
			} else if (ShareData.IsReadNum() == 0) {
				msg_image.setVisibility(View.GONE);
			}
			// Stops an ordered broadcast from reaching receivers with lower priority than 5.
			abortBroadcast();
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();

	}

}
