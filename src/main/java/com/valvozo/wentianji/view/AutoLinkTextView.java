/*
 * TextView whose touch handling catches any exception thrown by the standard TextView processing,
 * logs it and reports the event as not consumed.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * <p/>
 * 支持span可点击的textview
 */
public class AutoLinkTextView extends TextView {
    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoLinkTextView(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Stays false if super.onTouchEvent throws, so the touch is reported as unhandled instead
        // of the exception reaching the caller.
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch (Exception e) {
            Log.e("AutoLinkTextView", "链接失败");
        }
        return result;
    }
}
