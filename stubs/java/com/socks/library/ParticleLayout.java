// Stand-in for the particle-delete layout library (com.socks.library), which no registry serves:
// a sideways swipe deletes the row, without the particle animation.
package com.socks.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A list row that takes its own touches: a sideways swipe across a third of its width is a delete,
 * a tap is the list's item click and a long press the list's item long click.
 */
public class ParticleLayout extends FrameLayout {

    public interface DeleteListener {
        void onDelete();
    }

    private DeleteListener deleteListener;
    private int[] bitmapArrays;
    private float downX;
    private boolean swiping;
    private boolean longPressed;
    private final Runnable longPress = new Runnable() {
        public void run() {
            longPressed = true;
            AdapterView<?> list = list();
            if (list != null && list.getOnItemLongClickListener() != null) {
                int position = list.getPositionForView(ParticleLayout.this);
                list.getOnItemLongClickListener().onItemLongClick(list, ParticleLayout.this, position,
                        list.getItemIdAtPosition(position));
            }
        }
    };

    public ParticleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapArrays(int... resIds) {
        bitmapArrays = resIds;
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    private AdapterView<?> list() {
        return getParent() instanceof AdapterView ? (AdapterView<?>) getParent() : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                swiping = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                swiping = Math.abs(ev.getX() - downX) > getWidth() / 3f;
                if (swiping) {
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                AdapterView<?> list = list();
                if (swiping) {
                    if (deleteListener != null) {
                        deleteListener.onDelete();
                    }
                } else if (!longPressed && list != null) {
                    int position = list.getPositionForView(this);
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
                return true;
            default:
                removeCallbacks(longPress);
                return false;
        }
    }
}
