// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view. Dragging down while it is at its top, or up while it is at its end,
 * further than the pull distance and letting go starts a refresh: the listener is told which end
 * was pulled, and the indicator shows until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    protected final TextView mIndicator;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private Mode pulling;
    private CharSequence pullLabel = "", refreshingLabel = "", releaseLabel = "";

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mIndicator = new TextView(context);
        mIndicator.setVisibility(GONE);
        mRefreshableView = createRefreshableView(context, attrs);
        if (!(mRefreshableView instanceof AdapterView)) {
            super.addView(mIndicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Children declared inside this view in XML go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        mIndicator.setVisibility(GONE);
    }

    /**
     * Both flags are ignored here, so the labels go to the one indicator whichever end is pulled;
     * the library's proxy reaches only the start and/or end loading layouts the flags name.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                pullLabel = label;
            }

            public void setRefreshingLabel(CharSequence label) {
                refreshingLabel = label;
            }

            public void setReleaseLabel(CharSequence label) {
                releaseLabel = label;
            }
        };
    }

    private Mode pullDirection(float dy) {
        float distance = 48 * getResources().getDisplayMetrics().density;
        // With no listener set, no pull is recognised at all, whereas the library still enters the
        // refreshing state and only skips the callback.
        if (refreshing || listener == null) {
            return null;
        }
        if (dy > distance && mode.allowsStart() && !mRefreshableView.canScrollVertically(-1)) {
            return Mode.PULL_FROM_START;
        }
        if (dy < -distance && mode.allowsEnd() && !mRefreshableView.canScrollVertically(1)) {
            return Mode.PULL_FROM_END;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pulling = pullDirection(ev.getY() - downY);
            return pulling != null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                pulling = pullDirection(ev.getY() - downY);
                // The label changes while the indicator stays hidden, so the pull and release
                // texts are never seen; the library drags its loading layout into view and shows
                // them there.
                mIndicator.setText(pulling != null ? releaseLabel : pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
                Mode pulled = pulling;
                pulling = null;
                if (pulled != null) {
                    refreshing = true;
                    mIndicator.setText(refreshingLabel);
                    mIndicator.setVisibility(VISIBLE);
                    if (pulled == Mode.PULL_FROM_START) {
                        listener.onPullDownToRefresh(this);
                    } else {
                        listener.onPullUpToRefresh(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                return true;
            default:
                return false;
        }
    }
}
