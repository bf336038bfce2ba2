/*
 * Builds one record-entry dialog through chained calls, and builder() has to run first because it
 * inflates the view, wires the date picker and creates the Dialog that every setter and
 * show/dismiss use. The confirm button reads the field texts at click time, adds the stored
 * changeType and passes all four to the AddCallBack, then runs the caller's listener. A picked
 * date is written into the time field, so the callback receives that text as the time.
 */
package com.lorlania.kangxi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.interfaces.AddCallBack;
import com.lorlania.kangxi.utils.TextUtils;
import com.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Entering one record (time, reason, amount). The time comes from a date picker. The confirm
 * button hands time, reason, amount and the change type to the AddCallBack; the position tells the
 * caller which row is being changed (-1 for a new one).
 */
public class AddDialog implements TimePopupWindow.OnTimeSelectListener {
	private Activity activity;
	private Dialog dialog;
	private View view;
	private TextView txt_title, tv_add_time;
	private EditText edt_add_reason, edt_add_money;
	private Button btn_pos, btn_neg;
	private TimePopupWindow timePicker;
	/**
	 * Stays -1 until setPosition; the dialog only stores it for the caller to read back through
	 * Getposition.
	 */
	private int position = -1;
	/**
	 * Sent as the change type on every confirm until SetChangeType replaces it.
	 */
	private String changeType = GlobalApp.ADD_TYPE;

	public AddDialog(Activity activity) {
		this.activity = activity;
	}

	public AddDialog builder() {
		view = LayoutInflater.from(activity).inflate(R.layout.view_add_dialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		tv_add_time = (TextView) view.findViewById(R.id.tv_add_time);
		edt_add_reason = (EditText) view.findViewById(R.id.edt_add_reason);
		edt_add_money = (EditText) view.findViewById(R.id.edt_add_money);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		// Keeps the dialog at least four fifths of the screen width, e.g. 864 px on a 1080 px wide
		// screen.
		view.setMinimumWidth(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5);
		timePicker = new TimePopupWindow(activity, TimePopupWindow.Type.YEAR_MONTH_DAY);
		timePicker.setOnTimeSelectListener(this);
		tv_add_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the bottom, anchored on the dialog's view; its choice comes
				// back through onTimeSelect.
				timePicker.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		});
		dialog = new Dialog(activity, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public AddDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public AddDialog setMsgPositionLeft(int gravity) {
		tv_add_time.setGravity(gravity);
		edt_add_reason.setGravity(gravity);
		edt_add_money.setGravity(gravity);
		return this;
	}

	public AddDialog setPositiveButton(String text, final View.OnClickListener listener, final AddCallBack callBack) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read when the button is pressed, so edits made after SetInfo are what
				// the callback gets; the callback runs before the caller's listener.
				callBack.callback(tv_add_time.getText().toString(), TextUtils.getEditTextString(edt_add_reason),
						TextUtils.getEditTextString(edt_add_money), changeType);
				listener.onClick(v);
			}
		});
		return this;
	}

	public AddDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_neg.setText(text);
		btn_neg.setOnClickListener(listener);
		return this;
	}

	public AddDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * Fills the title and the three fields, also while the dialog is showing.
	 */
	public void SetInfo(String title, String time, String reason, String money) {
		txt_title.setText(title);
		tv_add_time.setText(time);
		edt_add_reason.setText(reason);
		edt_add_money.setText(money);
	}

	public void SetChangeType(String changeType) {
		this.changeType = changeType;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int Getposition() {
		return position;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onTimeSelect(Date date) {
		// Four-digit year, two-digit month and two-digit day joined by dashes; this text is what
		// confirm passes as the time.
		tv_add_time.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
	}
}
