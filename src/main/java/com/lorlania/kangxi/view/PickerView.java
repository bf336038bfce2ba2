package com.lorlania.kangxi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings: the selected one is drawn in the middle, its neighbours above and below. A
 * vertical drag moves the selection one item per row height and, on release, tells the listener.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	private onSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downY;
	private int downSelected;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Selects the middle item.
	 */
	public void setData(List<String> data) {
		this.data = data;
		selected = data.size() / 2;
		invalidate();
	}

	public void setSelected(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			invalidate();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	private float rowHeight() {
		return Math.max(1, getHeight() / 5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downSelected = selected;
			break;
		case MotionEvent.ACTION_MOVE:
			int moved = downSelected - Math.round((event.getY() - downY) / rowHeight());
			selected = Math.max(0, Math.min(data.size() - 1, moved));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				listener.onSelect(data.get(selected));
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight();
		paint.setTextSize(row * 0.6f);
		for (int i = -2; i <= 2; i++) {
			int index = selected + i;
			if (index >= 0 && index < data.size()) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(data.get(index), getWidth() / 2f, getHeight() / 2f + i * row + row * 0.2f, paint);
			}
		}
	}
}
