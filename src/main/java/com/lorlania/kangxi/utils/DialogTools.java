/*
 * Shows a non-cancelable two-button confirmation dialog and reports the choice through
 * OnBackBoolean. The left label goes on the positive button, which reports false and dismisses;
 * the right label goes on the negative button, which reports true and then finishes the activity,
 * always in the first overload and only when type is "0" in the second.
 */
package com.lorlania.kangxi.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.gdsww.activity.updata.AlertDialog;
import com.lorlania.kangxi.interfaces.OnBackBoolean;

/**
 * 弹出对话框工具类
 *
 */
public class DialogTools {

	public static void showDialog(final Activity activity, String S_left,
			String S_right, String titlte, String msg, final OnBackBoolean backBoolean) {
		final AlertDialog dialog = new AlertDialog(activity
				).builder();
		dialog.setTitle(titlte);
		dialog.setMsg(msg);
		dialog.setMsgPositionLeft(Gravity.LEFT);
		dialog.setPositiveButton(S_left, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the dialog is still showing while it
				// executes.
				backBoolean.onback(false);
				dialog.dismiss();

			}
		});

		dialog.setNegativeButton(S_right, new OnClickListener() {

			@Override
			public void onClick(View v) {
				backBoolean.onback(true);
				// The callback runs before finish, and this handler does not call dismiss on the
				// dialog itself.
				activity.finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	public static void showDialog(final Activity activity, String S_left,
			String S_right, String titlte, String msg, final OnBackBoolean backBoolean,final String type) {
		final AlertDialog dialog = new AlertDialog(activity
				).builder();
		dialog.setTitle(titlte);
		dialog.setMsg(msg);
		dialog.setMsgPositionLeft(Gravity.LEFT);
		dialog.setPositiveButton(S_left, new OnClickListener() {

			@Override
			public void onClick(View v) {
				backBoolean.onback(false);
				dialog.dismiss();

			}
		});

		dialog.setNegativeButton(S_right, new OnClickListener() {

			@Override
			public void onClick(View v) {
				backBoolean.onback(true);
				// A null type throws NullPointerException here on click; any value other than "0"
				// leaves the activity open after reporting true.
				if(type.equals("0")){
					activity.finish();
				}
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

}
