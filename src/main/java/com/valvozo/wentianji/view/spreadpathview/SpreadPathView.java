/*
 * Draws straight line segments that join a list of points in order, on top of this layout's own
 * background and beneath its child views, since a view group draws itself in onDraw before its
 * children. drawLines copies the points it is given and asks for a redraw, and onDraw then draws
 * one segment for each consecutive pair.
 */
package com.valvozo.wentianji.view.spreadpathview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 按顺序用直线连接一组点的视图
 * 
 */
public class SpreadPathView extends RelativeLayout
{

    public static final String TAG = "SpreadPathView";

    // 绘制直线的画笔
    private Paint mPaintLine;

    // 用于绘制的直线的点集合
    private List<Point> mPoints;

    public SpreadPathView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SpreadPathView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SpreadPathView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // A view group skips onDraw by default, so without this call the lines would never appear.
        setWillNotDraw(false);
        int color = getResources().getColor(R.color.tiny_gray);
        mPaintLine = new Paint();
        mPaintLine.setColor(color);
        mPaintLine.setStrokeWidth(2);
        mPaintLine.setAntiAlias(true);
        // Starts empty, so a draw before any drawLines call draws nothing.
        mPoints = new ArrayList<Point>();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Logger.e(TAG, "onDraw");
        super.onDraw(canvas);
        doDrawLines(canvas);
    }

    /**
     * 获取需要绘制的直线的点集合去绘制直线
     * 
     * @param points
     *            需要绘制的直线的点集合
     */
    public void drawLines(List<Point> points)
    {
        // The points are copied rather than kept by reference, so later changes to the caller's
        // list do not show up until drawLines is called again. A null list throws at addAll.
        mPoints.clear();
        mPoints.addAll(points);
        Logger.e(TAG, "points number = " + mPoints.size());
        // postInvalidate rather than invalidate, so this also works when it is called off the UI
        // thread.
        postInvalidate();
    }

    private void doDrawLines(Canvas canvas)
    {
        // With n points this draws n-1 segments, for example 4 points give segments 0-1, 1-2 and
        // 2-3. With zero or one point the loop never runs.
        for (int i = 0; i < mPoints.size() - 1; i++)
        {
            Point pStart = mPoints.get(i);
            Point pEnd = mPoints.get(i + 1);
            Logger.e(TAG, "x = " + pStart.x + ", y = " + pStart.y);
            Logger.e(TAG, "x = " + pEnd.x + ", y = " + pEnd.y);
            canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, mPaintLine);
        }
    }
}
