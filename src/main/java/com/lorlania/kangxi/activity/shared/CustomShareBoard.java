/*
 * A bottom pop-up with two actions: one sends the map's title and text to the system chooser as
 * plain text, the other just closes it. The constructor wires both clicks to views of the inflated
 * content. share() builds the ACTION_SEND intent and closes the board after launching the chooser.
 */
package com.lorlania.kangxi.activity.shared;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorlania.kangxi.R;

import java.util.HashMap;

/**
 * Share board that pops up from the bottom. Its share target hands the "title" and
 * "contentString" of the map to the system share sheet.
 */
public class CustomShareBoard extends PopupWindow {

	private Activity activity;
	private HashMap<String, String> map;

	public CustomShareBoard(Activity activity, HashMap<String, String> map) {
		// Full width, wrap height and focusable (the last argument), so the pop-up receives key
		// events such as Back.
		super(LayoutInflater.from(activity).inflate(R.layout.popup_share_board, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.map = map;
		// Opaque white background. Together with outside touch, a tap outside the board dismisses
		// it.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.tv_share_system).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		getContentView().findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, map.get("title"));
		// Java string concatenation turns a missing key into the text "null" in the shared body.
		intent.putExtra(Intent.EXTRA_TEXT, map.get("title") + "\n" + map.get("contentString"));
		activity.startActivity(Intent.createChooser(intent, "分享到"));
		dismiss();
	}
}
