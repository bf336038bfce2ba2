/*
 * Shows the user's page: a header background, the avatar and user name read from stored
 * preferences, and a nine-cell grid whose positions each open a different activity. initUI builds
 * the views and adapter and registers a broadcast receiver, and regUIEvent attaches the avatar and
 * grid click handlers. onResume reloads the avatar and name from preferences each time the
 * fragment comes back. onResume relies on initUI having already created adapter, mUserIcon and
 * mUserName. Both onResume and the receiver redraw the grid through the adapter.
 */
package com.lorlania.kangxi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.activity.AlarmRemindActivity;
import com.lorlania.kangxi.activity.CardActivity;
import com.lorlania.kangxi.activity.CardcaseActivity;
import com.lorlania.kangxi.activity.LoginActivity;
import com.lorlania.kangxi.activity.MemoActivity;
import com.lorlania.kangxi.activity.MyShowSelectSingleImageActivity;
import com.lorlania.kangxi.activity.NoticeActivity;
import com.lorlania.kangxi.activity.OctInnActivity;
import com.lorlania.kangxi.activity.RepasswordActivity;
import com.lorlania.kangxi.activity.SettingActivity;
import com.lorlania.kangxi.activity.UserInfoActivity;
import com.lorlania.kangxi.adapter.MineAdapter;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class MinePageFragment extends KangXiBaseFragment implements View.OnClickListener{

	/**
	 * icon and iconName are parallel arrays of nine entries, with index n of each feeding grid
	 * cell n. The position switch in regUIEvent assumes the same order, so reordering one array
	 * means changing the other and the switch to match.
	 */
	private int [] icon ={R.drawable.info1,R.drawable.card3, R.drawable.octinn4,R.drawable.memo5,
			R.drawable.cardcase6,R.drawable.remind7,R.drawable.inform8,R.drawable.setting9,R.drawable.user_forget_pwd};
	private String[] iconName = {"个人信息","卡包","生日管家","备忘录","名片夹","提醒"," 通知","设置","忘记密码"};
	private ImageView mUserIcon;
	private GridView gridView;
	private MineAdapter adapter;
	private TextView mUserName;
	/**
	 * Background bitmap decoded once in initUI and kept for the life of the view.
	 */
	Bitmap bitmap;
	public MinePageFragment(int layoutId) {
		super(layoutId);
	}


	/**
	 * Tapping the avatar sends a user whose "login" preference is anything other than "1" to
	 * LoginActivity, and does nothing for a logged-in user.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_user_icon:
			if(!GlobalApp.getInstance().getPreferences("login").equals("1")){
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Redraws every grid cell each time the fragment returns to the foreground.
		adapter.notifyDataSetChanged();
		//修改头像
		if(GlobalApp.getInstance().getPreferences("avatar") != null 
				&& !GlobalApp.getInstance().getPreferences("avatar").equals("")){

			//判断是否是网络地址  
			if(GlobalApp.getInstance().getPreferences("avatar").contains("http://")){
				ImageUtil.loadImageByURL(GlobalApp.getInstance().getPreferences("avatar"), mUserIcon, 100, 100, getActivity());
			}else{
				// The value is taken as a local file path, centre-cropped to 100x100, with kx_icon
				// shown while loading and if the file can't be read.
				Picasso.with(getActivity())
				.load(new File(GlobalApp.getInstance().getPreferences("avatar"))).centerCrop().resize(100, 100)
				.placeholder(R.drawable.kx_icon)
				.error(R.drawable.kx_icon)
				.into(mUserIcon);
			}
		}
		// Set on every resume, so a name changed on another screen appears without rebuilding the
		// view.
		mUserName.setText(GlobalApp.getInstance().getPreferences("userName"));
	}

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		ImageView imageView = (ImageView) findViewById(R.id.iv_mine_bg);
		bitmap = ImageUtil.readBitMap(getActivity(),R.drawable.alarm_bg);
		imageView.setImageBitmap(bitmap);
		mUserIcon = (ImageView) findViewById(R.id.iv_user_icon);
		mUserName = (TextView) findViewById(R.id.tv_username);
		// These lookups must run before regUIEvent and onResume, which use mUserIcon, mUserName
		// and gridView without null checks.
		mUserIcon.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new MineAdapter(getActivity(),icon,iconName);
		gridView.setAdapter(adapter);
		
		
		registerBoradcastReceiver();
	}
	private Intent intent ;
	/**
	 * 
	 * @param a 作为一个跳转界面方法
	 */
	public void tiaozhuan(Class<?> a){
		// Builds the launch intent in the shared intent field, overwriting the previous one, and
		// flags it to start in a new task.
		intent = new Intent();
		intent.setClass(context, a);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void regUIEvent() {
		// Replaces any click listener set earlier on the avatar view. From here a tap opens the
		// image viewer for the stored avatar path with request code 300, and does nothing when no
		// avatar is stored.
		mUserIcon.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {


				if (GlobalApp.getInstance().getPreferences("avatar") != null
						&& !GlobalApp.getInstance().getPreferences("avatar").equals("")) {
					startActivityForResult(new Intent(getActivity(), MyShowSelectSingleImageActivity.class).putExtra("path", GlobalApp.getInstance().getPreferences("avatar")), 300);

				}
			}

		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent = new Intent();
				// arg2 is the tapped cell's position, the same index used into icon and iconName.
				// Positions outside 0 to 8 match no case and do nothing.
				switch (arg2) {
				case 0:
					// Only a "login" value of "1" opens the profile, passing login extra "1".
					// Otherwise the user is asked to log in again and sent to LoginActivity.
					if(GlobalApp.getInstance().getPreferences("login").equals("1")){
						GlobalApp.getInstance().savePreferences("login", "1");
						intent.setClass(getActivity(),UserInfoActivity.class);
						intent.putExtra("login", "1");
						startActivity(intent);
					}else{
						showToatWithShort("请重新登录！");
						startActivity(new Intent(getActivity(),LoginActivity.class));
					}
					break;
				case 1:
					startActivity(new Intent(getActivity(),CardActivity.class));
					break;
				case 2:
					startActivity(new Intent(getActivity(),OctInnActivity.class));
					break;
				case 3:
					startActivity(new Intent(getActivity(),MemoActivity.class));
					break;
				case 4:
					startActivity(new Intent(getActivity(),CardcaseActivity.class));
					break;
				case 5:
					// The alarm and settings screens are launched in a new task, each with its own
					// marker extra set to "1".
					startActivity(new Intent(getActivity(), AlarmRemindActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("RemindActivity", "1"));
					break;
				case 6:
					startActivity(new Intent(getActivity(),NoticeActivity.class));
					break;
				case 7:
					startActivity(new Intent(getActivity(), SettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("SettingActivity", "1"));
					break;
				case 8:
					startActivity(new Intent(getActivity(), RepasswordActivity.class).putExtra("type", "1"));
					break;
				}
			}
		});
	}



	/**
	 * 注册广播
	 * 
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("My_Notice_Receiver");
		myIntentFilter.addAction("My_Notice_Receiver_cancel");
		// Priority 3 sets this receiver's place among receivers of an ordered broadcast, where
		// higher values are delivered first.
		myIntentFilter.setPriority(3);
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
			// After the grid is refreshed, this stops an ordered broadcast from reaching
			// lower-priority receivers.
			abortBroadcast();
		}
	};

	/**
	 * initUI registers the receiver each time the view is made, so it is let go with the view.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
