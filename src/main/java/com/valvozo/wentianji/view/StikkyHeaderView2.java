/*
 * Paints everything itself in onDraw from fields set through its setters; the content setters call
 * invalidate. The list changes its height through setCurrentHeight or its layout params. onDraw
 * then pins the background to the bottom at the expanded height and fades the follow button and
 * the text by how far the height sits between the minimum and the start height.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可折叠的头部：背景图、类型标记、标题、摘要和右下角的关注按钮图。
 * 高度由 StikkySwipeMenuListView 在 mMiniHeight 与 mStartHeight 之间改变，折叠时文字逐渐隐去。
 */
public class StikkyHeaderView2 extends View {

    private Drawable mBackground;
    private Drawable mButton;
    private String mTitle;
    private String mSummary;
    private String mTypeMark;
    private int mStartHeight;
    private int mMiniHeight;
    private float mDensity;
    private Paint mPaint;

    public StikkyHeaderView2(Context context) {
        this(context, null);
    }

    public StikkyHeaderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        // 44dp in pixels, e.g. 132px at density 3.
        mMiniHeight = (int) (44 * mDensity);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This grey fill shows until setMBackground supplies a drawable.
        setBackgroundColor(Color.GRAY);
    }

    public void setmButton(Drawable button) {
        // 折叠时改动的透明度只属于这张图，不影响别处共用的追踪图
        mButton = button.mutate();
        invalidate();
    }

    public void setmTitle(String title) {
        mTitle = title;
        invalidate();
    }

    public void setmSummary(String summary) {
        mSummary = summary;
        invalidate();
    }

    public void setTypeMark(String typeMark) {
        mTypeMark = typeMark;
        invalidate();
    }

    public void setMBackground(Drawable background) {
        mBackground = background;
        invalidate();
    }

    public int getmStartHeight() {
        return mStartHeight;
    }

    /**
     * Only stored, with no redraw. A value of zero makes onDraw treat the current height as fully
     * expanded.
     */
    public void setmStartHeight(int startHeight) {
        mStartHeight = startHeight;
    }

    public int getmMiniHeight() {
        return mMiniHeight;
    }

    /**
     * Needs existing layout params, so the view must already be in a parent. setLayoutParams
     * triggers the relayout.
     */
    public void setCurrentHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // With no start height, the current height counts as fully expanded and everything draws
        // opaque.
        int start = mStartHeight > 0 ? mStartHeight : h;
        // 背景按展开时的高度绘制，折叠时上部移出
        if (mBackground != null) {
            // The top edge may be negative. Example: start 600 and h 300 give bounds from -300 to
            // 300, so the upper half of the image is cut off.
            mBackground.setBounds(0, h - start, w, h);
            mBackground.draw(canvas);
        }
        // The fraction expanded. Example: start 600, min 132, h 366 give 234 / 468 = 0.5, so alpha
        // is 127. If start is not above min, the fraction is 1.
        float open = start > mMiniHeight ? (h - mMiniHeight) * 1f / (start - mMiniHeight) : 1f;
        // Clamped so that a height outside min to start still yields an alpha from 0 to 255.
        int alpha = (int) (255 * Math.max(0f, Math.min(1f, open)));
        float margin = 12 * mDensity;
        // Lines stack upward from a baseline 12dp above the bottom: the summary first, the title
        // 22dp higher, then the type mark 28dp above that. An empty string takes no space.
        float y = h - margin;
        if (mButton != null) {
            int bw = (int) (60 * mDensity);
            int bh = (int) (28 * mDensity);
            // The button is 60 by 28dp, anchored inside the bottom-right margin.
            mButton.setBounds((int) (w - margin - bw), (int) (y - bh), (int) (w - margin), (int) y);
            mButton.setAlpha(alpha);
            mButton.draw(canvas);
        }
        mPaint.setColor(Color.WHITE);
        // Set after setColor, because setColor also replaces alpha with the colour's own, which is
        // opaque for white.
        mPaint.setAlpha(alpha);
        if (!TextUtils.isEmpty(mSummary)) {
            mPaint.setTextSize(12 * mDensity);
            canvas.drawText(mSummary, margin, y, mPaint);
            y -= 22 * mDensity;
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mPaint.setTextSize(18 * mDensity);
            canvas.drawText(mTitle, margin, y, mPaint);
            y -= 28 * mDensity;
        }
        if (!TextUtils.isEmpty(mTypeMark)) {
            mPaint.setTextSize(12 * mDensity);
            canvas.drawText(mTypeMark, margin, y, mPaint);
        }
    }
}
