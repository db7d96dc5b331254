/*
 * Draws a two-state switch from the isOpen flag and flips it on each finger lift. setState is the
 * shared path: it stores the flag and requests a redraw. onTouchEvent calls it before notifying
 * SlideListener, so the listener already sees the new value from getState.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关：点击切换，打开时回调 open()，关闭时回调 close()；setState 只改显示，不回调
 */
public class SlideSwitch extends View {

    private boolean isOpen;
    private SlideListener listener;
    private Paint mPaint;
    private RectF mRect = new RectF();

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    public boolean getState() {
        return isOpen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP toggles, so a drag that ends anywhere still counts as a tap. Returning
        // true for every action keeps DOWN consumed so that the later UP arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setState(!isOpen);
            if (listener != null) {
                if (isOpen) {
                    listener.open();
                } else {
                    listener.close();
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The radius is half the height, so the track ends are semicircles. Example: h 40 gives r
        // 20, a knob of radius 18 centred at x 20 when closed or at w minus 20 when open.
        float r = h / 2f;
        mRect.set(0, 0, w, h);
        mPaint.setColor(isOpen ? Color.rgb(0xd0, 0x2b, 0x2b) : Color.LTGRAY);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(isOpen ? w - r : r, r, r - 2, mPaint);
    }

    public interface SlideListener {
        void open();

        void close();
    }
}
