/*
 * Reverses the parent pager's default by enabling finger paging in both constructors.
 * setScanScroll only forwards to setCanScroll, so either call changes the same flag.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 轮播图的 ViewPager，setScanScroll(false) 时不能用手指滑动（只有一张图时）
 */
public class BannerViewPager extends DisscrollableViewPager {

    public BannerViewPager(Context context) {
        super(context);
        setCanScroll(true);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCanScroll(true);
    }

    public void setScanScroll(boolean isCanScroll) {
        setCanScroll(isCanScroll);
    }
}
