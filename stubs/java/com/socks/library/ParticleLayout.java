// Stand-in for the particle-delete layout library (com.socks.library), which no registry serves:
// a sideways swipe deletes the row, without the particle animation.
package com.socks.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A row that reports a sideways swipe across a third of its width as a delete.
 */
public class ParticleLayout extends FrameLayout {

    public interface DeleteListener {
        void onDelete();
    }

    private DeleteListener deleteListener;
    private int[] bitmapArrays;
    private float downX;
    private boolean swiping;

    public ParticleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapArrays(int... resIds) {
        bitmapArrays = resIds;
    }

    public void setDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    private boolean swiped(MotionEvent ev) {
        return Math.abs(ev.getX() - downX) > getWidth() / 3f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            swiping = swiped(ev);
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                swiping = swiped(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping && deleteListener != null) {
                    deleteListener.onDelete();
                }
                swiping = false;
                return true;
            default:
                swiping = false;
                return false;
        }
    }
}
