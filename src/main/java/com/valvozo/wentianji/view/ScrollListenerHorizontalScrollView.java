/*
 * Reports three scroll states from touch events plus a polling Runnable. A move reports
 * TOUCH_SCROLL and cancels any pending poll. Lifting the finger records scrollX and posts the
 * poll, which reports FLING while scrollX keeps changing and IDLE once two samples 50 ms apart
 * match. Without setHandler nothing is polled, so only TOUCH_SCROLL is ever reported.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 能通知滚动状态（手指拖动、惯性滑动、停止）的 HorizontalScrollView；停止由 setHandler 给的 Handler 定时检查
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

    private static final int CHECK_INTERVAL = 50;

    private Handler mHandler;
    private ScrollViewListener scrollViewListener;
    /**
     * Last sampled scrollX; -1 until the first finger lift.
     */
    private int currentX = -1;

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: the finger lifts at scrollX 300. After 50 ms it reads 340, so FLING is
            // reported and 340 is stored. At the next check it reads 340 again, so IDLE is
            // reported. With no movement after the lift, the first check reports IDLE directly.
            if (getScrollX() == currentX) {
                notifyState(ScrollType.IDLE);
                mHandler.removeCallbacks(this);
                return;
            }
            notifyState(ScrollType.FLING);
            currentX = getScrollX();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public ScrollListenerHorizontalScrollView(Context context) {
        super(context);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setOnScrollStateChangedListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    private void notifyState(ScrollType type) {
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(type);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            notifyState(ScrollType.TOUCH_SCROLL);
            if (mHandler != null) {
                // Cancelling here stops a poll left over from an earlier lift from reporting IDLE
                // while the finger drags again.
                mHandler.removeCallbacks(scrollRunnable);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mHandler != null) {
                currentX = getScrollX();
                mHandler.postDelayed(scrollRunnable, CHECK_INTERVAL);
            }
            break;
        }
        // State tracking never consumes the event; the scrolling itself stays with
        // HorizontalScrollView.
        return super.onTouchEvent(ev);
    }
}
