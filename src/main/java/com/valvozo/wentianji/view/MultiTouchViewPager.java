/*
 * Wraps both touch entry points of the support ViewPager in a catch for IllegalArgumentException
 * and answers false, so a pinch on a zoomable page is treated as unhandled instead of crashing.
 * addOnPageChangeListener is redirected to the single-slot setter.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片用的 ViewPager：多指缩放时 ViewPager 可能抛出 IllegalArgumentException，这里吞掉
 */
public class MultiTouchViewPager extends ViewPager {

    public MultiTouchViewPager(Context context) {
        super(context);
    }

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 页面切换监听（只保留一个） */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Each call replaces the previous listener rather than adding to a list.
        setOnPageChangeListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // false means the pager does not take over this gesture, so it stays with the child
            // page.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
