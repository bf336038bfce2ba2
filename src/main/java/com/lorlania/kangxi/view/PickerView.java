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
 * A scrolling wheel of strings: the selected one sits in the middle, its neighbours above and
 * below. Dragging moves the wheel one item per item height; on release the wheel settles on the
 * item in the middle and tells the onSelectListener.
 */
public class PickerView extends View {

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private float mMoveLen = 0;
	private float mLastDownY;
	private float mItemHeight;
	private Paint mPaint;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mItemHeight = 40 * density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(18 * density);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * The middle item is selected until setSelected says otherwise.
	 */
	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = datas.size() / 2;
		invalidate();
	}

	public void setSelected(int selected) {
		mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		for (int i = 0; i < mDataList.size(); i++) {
			float y = centerY + (i - mCurrentSelected) * mItemHeight + mMoveLen;
			float distance = Math.abs(y - centerY);
			if (distance > centerY + mItemHeight) {
				continue;
			}
			mPaint.setColor(i == mCurrentSelected ? Color.BLACK : Color.GRAY);
			mPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (centerY + mItemHeight))));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mDataList.get(i), x, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// Dragging down brings the items above, with lower indexes, to the middle.
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
