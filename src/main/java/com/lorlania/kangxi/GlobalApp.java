/*
 * Application subclass that stores its instance and context in statics during onCreate and sets up
 * the push library, alarm data and crash handler there. Per-user table names for alarms and
 * notices are saved in one private SharedPreferences file named by PREFERENCE_PATH and read back
 * with a base-name fallback. It also offers logging gated by DEBUG_FLAG, screen size from the
 * WindowManager, and helpers that start dial and email activities.
 */
package com.lorlania.kangxi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.utils.CatchHandler;

public class GlobalApp extends Application {
	/**
	 * Assigned in onCreate; getContext returns null until then.
	 */
	private static Context mContext;
	private static GlobalApp mInstance;
	/**
	 * 调试标识
	 */
	public final static boolean DEBUG_FLAG = true;
	private WindowManager wm;
	public static boolean IsRun=true;
	public static boolean IsRun1=true;
	/**
	 * Once onCreate has run, this returns the application object stored there.
	 */
	public static GlobalApp getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalApp();
		}
		return mInstance;
	}

	public static String ADD_TYPE = "1";
	public static String CHANGE_TYPE = "2";

	/**
	 * The name is the base plus the uid; for example, uid 42 stores ALARM_REMIND_TBS42 under the
	 * key dbname.
	 */
	public void SetDBTableName(String uid) {
		String TABLE_ALARM_NAME = "ALARM_REMIND_TBS" + "";
		TABLE_ALARM_NAME += uid;
		savePreferences("dbname", TABLE_ALARM_NAME);
	}

	public void SetDBTableName_N(String uid) {
		String NOTICE_REMIND_TBS = "NOTICE_REMIND_TBS" + "";
		NOTICE_REMIND_TBS += uid;
		savePreferences("dbname_n", NOTICE_REMIND_TBS);
	}

	/**
	 * A missing key reads back as an empty string, so before any SetDBTableName call the base name
	 * without a uid is returned.
	 */
	public String GetDBTableName() {
		if (getPreferences("dbname") != null
				&& !getPreferences("dbname").equals("")) {
			return getPreferences("dbname");
		} else {
			return "ALARM_REMIND_TBS";
		}
	}

	public String GetNoticeDBTableName() {
		if (getPreferences("dbname_n") != null
				&& !getPreferences("dbname_n").equals("")) {
			return getPreferences("dbname_n");
		} else {
			return "NOTICE_REMIND_TBS";
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// From here on, getInstance and getContext return this application and its context.
		mInstance = this;
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		mContext = getApplicationContext();
		// 调试
		JPushInterface.setDebugMode(true);
		JPushInterface.init(mContext);
		// Runs after the push library is initialised and before the crash handler is installed.
		ShareData.updateAlarmCheng(getApplicationContext());
		CatchHandler.getInstance().init(getApplicationContext());
	}

	public static boolean SetSerVerAlarm(Context Context) {
		return false;

	}

	/**
	 * Writes a single key; commit saves synchronously before returning.
	 */
	public void savePreferences(String key, String val) {
		// Context.MODE_PRIVATE：为默认操作模式，代表该文件是私有数据，只能被应用本身访问，在该模式下，写入的内容会覆盖原文件的内容
		// Context.MODE_APPEND：模式会检查文件是否存在，存在就往文件追加内容，否则就创建新文件。
		// Context.MODE_WORLD_READABLE：表示当前文件可以被其他应用读取；
		// Context.MODE_WORLD_WRITEABLE：表示当前文件可以被其他应用写入
		SharedPreferences prference = getSharedPreferences(
				GlobalApp.PREFERENCE_PATH, Context.MODE_PRIVATE);
		prference.edit().clear();
		prference.edit().putString(key, val).commit();
	}

	/**
	 * key保存的文件名
	 * 
	 * 
	 * **/
	public static final String PREFERENCE_PATH = "KangXiSavePathPosition";

	/**
	 * Returns an empty string, not null, when the key has never been saved.
	 */
	public String getPreferences(String key) {
		SharedPreferences prferences = getSharedPreferences(
				GlobalApp.PREFERENCE_PATH, Context.MODE_PRIVATE);

		return prferences.getString(key, "");
	}

	/**
	 * Removes the key with a synchronous commit; the return value is always null.
	 */
	public String delPreferences(String keyName) {
		SharedPreferences prference = getSharedPreferences(
				GlobalApp.PREFERENCE_PATH, Context.MODE_PRIVATE);
		prference.edit().remove(keyName).commit();
		return null;
	}

	/**
	 * DEBUG_FLAG is a constant true, so all three logging helpers always print.
	 */
	public static void LogInfo(String LogName, String loginfo) {
		if (DEBUG_FLAG)
			Log.e(LogName, loginfo);
	}

	public static void PrintlnInfo(String printName, String Printinfo) {
		if (DEBUG_FLAG)
			System.out.println(printName + "==PrintInfo==>>>" + Printinfo);
	}

	public static void LoginInfoLogCAt(String LoginInfoName,
			String LoginInfoLogCAt) {
		if (DEBUG_FLAG)
			Log.i(LoginInfoName, LoginInfoLogCAt);
	}

	/**
	 * Width in pixels of the default display, read through the WindowManager obtained in onCreate.
	 */
	public int getweight() {
		return wm.getDefaultDisplay().getWidth();
	}

	public int getheight() {
		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Uses ACTION_CALL, which dials at once and needs the call-phone permission; NEW_TASK is
	 * required when starting an activity from an application context.
	 */
	public void Phone(Context context, String person) {
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + person))
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Any exception, such as no activity handling mailto, is caught and ignored, so the call
	 * returns silently.
	 */
	public void EMS(Context context, String person, String Title, String Content) {
		try {
			Intent email = new Intent(Intent.ACTION_SENDTO); // 用于发送邮件
			email.setData(Uri.parse("mailto:" + person));
			email.putExtra(Intent.EXTRA_SUBJECT, Title); // 设置邮件的主题
			email.putExtra(Intent.EXTRA_TEXT, Content);// 设置邮件的内容
			email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(email);
		} catch (Exception ex) {
		}
	}

	public static Context getContext() {
		return mContext;
	}
}
