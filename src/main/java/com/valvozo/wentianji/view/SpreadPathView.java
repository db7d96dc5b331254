/*
 * A RelativeLayout that draws straight segments joining, in order, the points a caller passes to
 * drawLines. setWillNotDraw(false) in init is what lets onDraw run for this layout at all.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 裂变之路画线的View
 *
 */
public class SpreadPathView extends RelativeLayout {

	public static final String TAG = "SpreadPathView";
	
	private Paint mPaintLine;
	private List<Point> mPoints;

	/**
	 * 本类的构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SpreadPathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public SpreadPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SpreadPathView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		setWillNotDraw(false);
		int colorWhite = getResources().getColor(R.color.tiny_gray);
		mPaintLine = new Paint();
		mPaintLine.setColor(colorWhite);
		mPaintLine.setStrokeWidth(2);
		mPaintLine.setAntiAlias(true);
		mPoints = new ArrayList<Point>();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Logger.e(TAG, "onDraw");
		super.onDraw(canvas);
		// A ViewGroup draws its children after onDraw, so these lines end up beneath any child
		// views.
		doDrawLines(canvas);
	}

	/**
	 * 对外暴露的方法，画裂变之路视图中用以连接两个主圆的线
	 * @param points4Lines 画线要用到的点
	 */
	public void drawLines(List<Point> points4Lines){
		mPoints.clear();
		// The points are copied into this view's own list, and postInvalidate schedules the redraw
		// and may be called off the UI thread.
		mPoints.addAll(points4Lines);
		Logger.e(TAG, "points number = "+mPoints.size());
		postInvalidate();
	}
	
	/**
	 * 画每个点之间的连线
	 * @param canvas
	 */
	private void doDrawLines(Canvas canvas){
		/*
		 * pStart 线段的起始点
		 * pEnd 线段的终止点
		 */
		Point pStart = null;
		Point pEnd = null;
		// n points give n - 1 segments, and fewer than two points draw nothing.
		for (int i = 0; i < mPoints.size()- 1; i++) {
			pStart = mPoints.get(i);
			pEnd = mPoints.get(i + 1);
			Logger.e(TAG, "x = "+pStart.x+", y = "+pStart.y);
			Logger.e(TAG, "x = "+pEnd.x+", y = "+pEnd.y);
			canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, mPaintLine);
		}
	}
}
