/*
 * Shows three PickerView columns and returns the picked value as a string through the activity
 * result. The "flag" extra chooses the mode: "1" gives year, month and day columns, and setDays
 * rebuilds the day list whenever the year or month changes. Any other value gives a month-day
 * column covering a 366-day year, an hour column and a minute column. Each column's select
 * listener stores its text in day, xiaoshi or fen, and onClick joins those three on confirm. The
 * columns are seeded from the current time in GMT+8, so in mode "1" confirming without touching a
 * picker returns today's date.
 */
package com.lorlania.kangxi.timepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TimePickerActivity extends Activity implements View.OnClickListener {

	private static final String KEY_HOUR_OF_YEAR = "hour_of_year";
	private static final String KEY_HOUR_OF_MOUTH = "hour_of_mouth";
	private static final String KEY_HOUR_OF_DAY = "hour_of_day";
	private static final String KEY_HOUR_DAY = "hour_day";
	private static final String KEY_MINUTE = "minute";
	private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";
	private static final String KEY_CURRENT_ITEM_SHOWING = "current_item_showing";
	private static final String KEY_IN_KB_MODE = "in_kb_mode";
	private static final String KEY_TYPED_TIMES = "typed_times";
	public static final int TIMEPICKER=0;
	/**
	 * Current date and time, read once in onCreate; d_yue is the 0-based month from Time, so it
	 * indexes the month list directly and needs +1 for display.
	 */
	private int d_nian, d_yue, d_ri, d_shi, d_fen;
	PickerView time_nian, time_yue, time_ri;
	private TextView mComfirm;
	private TextView tv_nian, tv_shi, tv_fen;
	private List<String> data_year;
	private List<String> data_day;
	private String year;
	/**
	 * Mode string from the "flag" extra; it is compared with "1" in onCreate, in the year and
	 * month listeners and in onClick.
	 */
	private String Flag;
	Context mContext;
	private TextView mCancel;
	/**
	 * Holds the year text in mode "1" and an "MM-dd" string otherwise; xiaoshi holds the month or
	 * the hour, and fen the day or the minute, all zero-padded so setDays can parse them in mode
	 * "1".
	 */
	private String day;

	private String xiaoshi;
	private String fen;
	private OnTimeSetListener mCallback;
	private Dialog dialog;
	String time;// 所有日期的输出
	private String TYPE;

	private boolean mIs24HourMode;
	private boolean mInKbMode;
	private int mInitialYear;
	private int mInitialMouth;
	private int mInitiaDay;
	private int mInitialHourOfDay;
	private int mInitialMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State is restored only when all six checked keys are present; KEY_IN_KB_MODE is not
		// checked, and Bundle.getBoolean gives false when it is absent.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_HOUR_OF_YEAR)
				&& savedInstanceState.containsKey(KEY_HOUR_OF_MOUTH)
				&& savedInstanceState.containsKey(KEY_HOUR_OF_DAY)
				&& savedInstanceState.containsKey(KEY_HOUR_DAY)
				&& savedInstanceState.containsKey(KEY_MINUTE)
				&& savedInstanceState.containsKey(KEY_IS_24_HOUR_VIEW)) {
			mInitialYear = savedInstanceState.getInt(KEY_HOUR_OF_YEAR);
			mInitialMouth = savedInstanceState.getInt(KEY_HOUR_OF_MOUTH);
			mInitiaDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
			mInitialHourOfDay = savedInstanceState.getInt(KEY_HOUR_DAY);
			mInitialMinute = savedInstanceState.getInt(KEY_MINUTE);
			mIs24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
			mInKbMode = savedInstanceState.getBoolean(KEY_IN_KB_MODE);
		}
		setContentView(R.layout.activity_timepicker_main);
		Time t = new Time("GMT+8"); // 加上Time Zone资料。
		t.setToNow(); // 取得系统时间。
		d_nian = t.year;
		d_yue = t.month;
		d_ri = t.monthDay;
		d_fen = t.minute;
		d_shi = t.hour;

		// The intent must carry a "flag" extra, because Flag.equals is called on it directly here,
		// in the listeners and in onClick.
		Flag = getIntent().getStringExtra("flag");

		time_nian = (PickerView) findViewById(R.id.time_nian);
		time_yue = (PickerView) findViewById(R.id.time_yue);
		time_ri = (PickerView) findViewById(R.id.time_ri);

		mCancel = (TextView) findViewById(R.id.tv_cancel);
		mComfirm = (TextView) findViewById(R.id.tv_comfirm);

		tv_nian = (TextView) findViewById(R.id.tv_nian);
		tv_shi = (TextView) findViewById(R.id.tv_shi);
		tv_fen = (TextView) findViewById(R.id.tv_fen);

		mCancel.setOnClickListener(this);
		mComfirm.setOnClickListener(this);

		data_day = new ArrayList<String>();
		final List<String> data = new ArrayList<String>();
		final List<String> seconds = new ArrayList<String>();
		data_year = new ArrayList<String>();

		if (Flag.equals("1")) {

			day = d_nian + "";
			xiaoshi = pad(d_yue + 1);
			fen = pad(d_ri);

			tv_nian.setText("年");
			tv_shi.setText("月");
			tv_fen.setText("日");

			if (data_year.size() > 0) {// 清空数据
				data_year.clear();
			}
			if (data.size() > 0) {// 清空数据
				data.clear();
			}
			if (seconds.size() > 0) {// 清空数据
				seconds.clear();
			}

			for (int i = 1900; i < 2300; i++) {
				data_year.add(i + "");
			}

			time_nian.setData(data_year);
			// The index is the year minus 1900 because the list starts at 1900, so 2024 selects
			// index 124.
			time_nian.setSelected(d_nian - 1900);

			for (int i = 1; i < 13; i++) {
				data.add(pad(i));
			}

			time_yue.setData(data);
			// d_yue is 0-based, so March (2) selects "03" at index 2.
			time_yue.setSelected(d_yue);

			// Today's month has its own number of days; a later year or month pick refills them.
			for (int i = 1; i <= t.getActualMaximum(Time.MONTH_DAY); i++) {
				seconds.add(pad(i));
			}

			time_ri.setData(seconds);
			time_ri.setSelected(d_ri - 1);// 设置为当天的索引值

		} else {

			// day starts as today's "MM-dd" so it matches an entry of data_day; hour and minute
			// start at 12 and 30 until those columns report a selection.
			day = pad(d_yue + 1) + "-" + pad(d_ri);
			xiaoshi = "12";
			fen = "30";

			tv_nian.setText("");
			tv_shi.setText("时");
			tv_fen.setText("分");

			if (data_year.size() > 0) {// 清空数据
				data_year.clear();
			}
			if (data.size() > 0) {// 清空数据
				data.clear();
			}
			if (seconds.size() > 0) {// 清空数据
				seconds.clear();
			}

			for (int i = 1; i < 13; i++) {

				switch (i) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					// ErYue's second argument is one past the last day: 32 adds days 01–31, 31
					// adds 01–30, and February's 30 adds 01–29, so data_day always holds 366
					// entries, with "03-01" at index 60.
					ErYue(pad(i), 32);
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					ErYue(pad(i), 31);
					break;
				case 2: {
					ErYue(pad(i), 30);
				}
					break;
				default:
					break;
				}
			}
			time_nian.setData(data_day);
			// Today's month-day is shown, as it is what confirming without a pick returns.
			time_nian.setSelected(data_day.indexOf(day));

			for (int i = 0; i < 24; i++) {
				data.add(pad(i));
			}

			time_yue.setData(data);

			for (int i = 0; i < 60; i++) {
				seconds.add(pad(i));
			}

			time_ri.setData(seconds);
		}

		time_nian.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				GlobalApp.LogInfo("Tag", "选择的月份为：" + text);
				day = text;
				// In mode "1" a year or month change rebuilds the day column, because the number
				// of days depends on both.
				if (Flag.equals("1")) {
					setDays();
				}
			}
		});

		time_yue.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				GlobalApp.LogInfo("Tag", "选择的分钟为：" + text);
				xiaoshi = text;
				if (Flag.equals("1")) {
					setDays();
				}
			}
		});

		time_ri.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				GlobalApp.LogInfo("Tag", "选择的秒钟为：" + text);
				fen = text;
			}
		});

	}

	/**
	 * Mode "1": the day column holds the days of the year and month in day and xiaoshi, and a
	 * picked day past them becomes the month's last (the 31st of June gives the 30th).
	 */
	private void setDays() {
		Time month = new Time("GMT+8");
		// Day 1 of the picked month is enough for getActualMaximum, and Time.set takes a 0-based
		// month, hence the −1; year "2024" and month "02" give set(1, 1, 2024) and a total of 29.
		month.set(1, Integer.parseInt(xiaoshi) - 1, Integer.parseInt(day));
		int total = month.getActualMaximum(Time.MONTH_DAY);
		List<String> days = new ArrayList<String>();
		for (int i = 1; i <= total; i++) {
			days.add(pad(i));
		}
		// Clamping before setData and setSelected keeps the selected index inside the new list:
		// fen "31" becomes "29", and index 28 is selected.
		fen = pad(Math.min(Integer.parseInt(fen), total));
		time_ri.setData(days);
		time_ri.setSelected(Integer.parseInt(fen) - 1);
	}

	/**
	 * 生成某月的“月-日”列表
	 * 
	 * @param month
	 *            月份
	 * @param totalDay
	 *            天数加一
	 */
	private void ErYue(String month, int totalDay) {
		for (int j = 1; j < totalDay; j++) {
			// Entries look like "04-05"; j stops one below totalDay.
			data_day.add(month + "" + "-" + "" + pad(j));
		}
	}

	/**
	 * 个位数前加0
	 * 
	 * @param c
	 * @return
	 */
	private String pad(int c) {
		String n = "";
		if (c < 10) {
			// Only 0–9 get a leading zero: 7 gives "07", while 12 stays "12".
			n = "0" + c;
		} else {
			n = c + "";
		}
		return n;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.tv_cancel) {
			// 点击取消按钮返回
			this.finish();
		} else if (i == R.id.tv_comfirm) {
			Intent intent = new Intent();
			if (Flag.equals("1")) {
				// Mode "1" yields year-month-day, for example "2024-02-29".
				time = day + "-" + xiaoshi + "-" + fen;
				GlobalApp.LogInfo("==TAG=1=", "===data=" + time);
			} else {
				// The month-day column has no year, so the current year d_nian is prefixed, for
				// example "2024-03-01 12:30".
				time = d_nian + "-" + day + " " + xiaoshi + ":" + fen;
				GlobalApp.LogInfo("==TAG=2=", "===time=" + time);
			}

			intent.putExtra("time", time);
			intent.putExtra("flag", Flag);
			// TIMEPICKER is 0, the same value as Activity.RESULT_CANCELED, so cancel and confirm
			// share the result code; only confirm adds the "time" and "flag" extras.
			setResult(TIMEPICKER, intent);
			this.finish();

		}
	}

	/**
	 * Creates a new instance of {@link TimePickerActivity}.
	 * 
	 * @param callBack
	 *            The time set listener.
	 * @param year
	 *            The initial year.
	 * @param mouth
	 *            The initial month.
	 * @param day
	 *            The initial day.
	 * @param hourOfDay
	 *            The initial hour.
	 * @param minute
	 *            The initial minute.
	 * @param is24HourView
	 *            True if this is a 24 hour view, or false otherwise.
	 */
	public static TimePickerActivity newInstance(
			OnTimeSetListener callBack,
			int year, int mouth, int day, int hourOfDay, int minute,
			boolean is24HourView) {
		// Builds the activity with new and copies the arguments in through initialize.
		TimePickerActivity ret = new TimePickerActivity();
		ret.initialize(callBack, year, mouth, day, hourOfDay, minute,
				is24HourView);
		return ret;
	}

	public void initialize(OnTimeSetListener callBack, int year, int mouth,
			int day, int hourOfDay, int minute, boolean is24HourMode) {
		mCallback = callBack;
		mInitialYear = year;
		mInitialMouth = mouth;
		mInitiaDay = day;
		mInitialHourOfDay = hourOfDay;
		mInitialMinute = minute;
		mIs24HourMode = is24HourMode;
		mInKbMode = false;
	}

	// 时间选择监听接口
	public interface OnTimeSetListener {
		/**
		 * Receives the reporting PickerView and a date and time split into five ints.
		 */
		void onTimeSet(PickerView view, int year, int month, int day,
				int hourOfDay, int minute);
	}
}
