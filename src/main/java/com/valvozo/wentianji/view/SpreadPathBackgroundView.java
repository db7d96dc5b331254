/*
 * Draws a vertical zigzag chart of spread records. The first record is a large circle centred near
 * the top, and each later record alternates between a right and a left column further down.
 * drawPath copies the records and requests layout and a redraw, and onMeasure sizes the height
 * from the record count unless the height is fixed. Each onDraw rebuilds the point list from the
 * records, then draws the connecting lines, the glowing numbered circles and the text beside each
 * point. mPoints is shared by these drawing steps and is only valid after initPoints has run in
 * the same pass.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.SpreadPathResult;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 裂变之路展示的背景View
 *
 */
public class SpreadPathBackgroundView extends View {
	
	public static final String TAG = "SpreadPathBackgroundView";
	
	private Paint mPaintLight;//光芒的画笔
	private Paint mPaintLine;//连接线
	private Paint mPaintCircleBig;
	private Paint mPaintCircleSmall;
	private Paint mPaintTextNum;
	private Paint mPaintTextTitle;
	private Paint mPaintTextinto;
	
	private float mRadiusLightCircle;//光芒圈的半径
	private float mRadiusBigCircle;
	private float mRadiusSmallCircle;
	private float mRadiusLightCircleFirst;//第一个点光芒圈的半径
	private float mRadiusBigCircleFirst;
	private float mRadiusSmallCircleFirst;
	
	private int mColorTransWhite;
	
	private float mTextSizeNum;
	private float mTextSizeTitle;
	private float mTextSizeInfo;
	
	/**
	 * With the default spacing the points sit at y = 200, 400, 560, 720 and so on, since the
	 * second point is 200 below the first and each later one is 160 below the one before.
	 */
	private int mFirstPointY = 200;//第一个点的纵坐标
	private int mMarginVerticalFirst = 200;//第一个点与第二个之间的距离
	private int mMarginVertical = 160;//每个点之间的距离
	
	private int mMarginTopTitle = 80;//标题距离主圆下方的距离
	private int mMarginLeft = 90;//左边文本距离左边屏幕的距离
	private int mMarginRight;//右边文本距离左边屏幕的距离
	private int mLeftX;//偶数左点的X 坐标
	private int mRightX;//奇数右点的X 坐标
	private int mScreenCenterX;//屏幕中心的X 坐标
	private int mMarginTopTextInfo = 100;//info文本距离主圆下方的距离
	private int mMarginInnerTextInfo = 16;//info两个文本之间的距离
	
	/**
	 * Holds the records last passed to drawPath; its size decides how many points, lines and text
	 * blocks are drawn.
	 */
	private List<SpreadPathResult.SpreadPath> mSpreadPaths = new ArrayList<SpreadPathResult.SpreadPath>();//裂变记录
	/*
	 * 点的坐标（所有点都基于中点来绘制的，因此直接存储中点坐标）
	 * 第一个点在屏幕中间，之后偶数（2，4，6）左点坐标，奇数（1，3，5，7）右点坐标
	 */
	private List<Point> mPoints;
	
	public SpreadPathBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SpreadPathBackgroundView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		initSize();
		initPaint();
	}
	
	private void initSize(){
		// All sizes here are raw pixel values, and the first point's rings are slightly larger
		// than the others'.
		mRadiusLightCircleFirst = 110;
		mRadiusBigCircleFirst = 60;
		mRadiusSmallCircleFirst = 56;
		mRadiusLightCircle = 104;
		mRadiusBigCircle = 54;
		mRadiusSmallCircle = 50;
		
		mTextSizeNum = 60;
		mTextSizeTitle = 40;
		mTextSizeInfo = 20;
		
		// Column positions come from the screen width, not the view width; e.g. a 1080-pixel
		// screen gives mLeftX 360, mRightX 720, a centre of 540 and a right text start of 840.
		int screenWidth = ScreenUtils.getScreenWidth(getContext());
		mLeftX = screenWidth / 3;
		mRightX = mLeftX * 2;
		mScreenCenterX = screenWidth / 2;
		mMarginRight = screenWidth - 240;
	}
	
	private void initPaint() {
		Resources r = getResources();
		mColorTransWhite = r.getColor(R.color.trans_white);
		int colorWhite = r.getColor(R.color.tiny_gray);
		int colorGray = r.getColor(R.color.light_gray);
		
		mPaintLight = new Paint();
		mPaintLight.setAntiAlias(true);
		
		mPaintLine = new Paint();
		mPaintLine.setColor(colorWhite);
		mPaintLine.setStrokeWidth(2);
		mPaintLine.setAntiAlias(true);
		
		mPaintCircleBig = new Paint();
		mPaintCircleBig.setColor(colorWhite);
		mPaintCircleBig.setAntiAlias(true);
		
		mPaintCircleSmall = new Paint();
		mPaintCircleSmall.setColor(colorGray);
		mPaintCircleSmall.setAntiAlias(true);
		
		mPaintTextNum = new TextPaint();
		mPaintTextNum.setColor(colorWhite);
		mPaintTextNum.setAntiAlias(true);
		mPaintTextNum.setTextSize(mTextSizeNum);
		// Centre alignment lets each number be drawn at its circle's x directly.
		mPaintTextNum.setTextAlign(Paint.Align.CENTER);
		
		mPaintTextTitle = new Paint();
		mPaintTextTitle.setColor(colorWhite);
		mPaintTextTitle.setAntiAlias(true);
		mPaintTextTitle.setTextSize(mTextSizeTitle);
		mPaintTextTitle.setTextAlign(Paint.Align.CENTER);
		
		mPaintTextinto = new Paint();
		mPaintTextinto.setColor(colorWhite);
		mPaintTextinto.setAntiAlias(true);
		mPaintTextinto.setTextSize(mTextSizeInfo);
	}
	
	/**
	 * 对外暴露的方法，开始画裂变之路的图案
	 * @param paths 裂变记录
	 */
	public void drawPath(List<SpreadPathResult.SpreadPath> paths){
		// The records go into this view's own list, so later adds or removes on the caller's list
		// do not change the drawing.
		mSpreadPaths.clear();
		mSpreadPaths.addAll(paths);
		Logger.e(TAG, "paths.size = "+paths.size());
		// requestLayout is needed because the measured height depends on the record count, and
		// invalidate redraws with the new records.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.e(TAG, "onMeasure");
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = 0;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// Height grows 160 pixels per record plus a fixed 400; e.g. 5 records give 160*5+400 =
			// 1200, and an empty list gives 400.
			height = mMarginVertical * mSpreadPaths.size() + 200 + 120 + 80;
			Logger.e(TAG, "height = "+height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Logger.e(TAG, "onDraw");
		doDrawPaths(canvas);
		super.onDraw(canvas);
	}
	
	/**
	 * 画裂变之路的UI
	 * @param canvas
	 */
	private void doDrawPaths(Canvas canvas){
		// Points are rebuilt on every draw and must exist before lines, circles and text read
		// them; lines come first so the circles drawn afterwards cover their ends.
		initPoints();
		doDrawLines(canvas);
		doDrawCircles(canvas);
		doDrawTextInfo(canvas);
	}
	
	/**
	 * 确定每个点的位置
	 */
	private void initPoints(){
		// A new list each pass keeps the point count equal to the record count; with no records it
		// stays empty and nothing is drawn.
		mPoints = new ArrayList<Point>();
		int size = mSpreadPaths.size();
		if (size >= 1) {//至少有一个点
			Point pStart = new Point(mScreenCenterX, mFirstPointY);
			mPoints.add(pStart);
			if (size >= 2) {//至少有两个点，需要画两个点之间的连线
				for (int i = 1; i < size; i++) {
					Point p = new Point();
					if (i % 2 == 1) {//奇数 右点
						p.x = mRightX;
					} else {//左点
						p.x = mLeftX;
					}
					// Point i lies 200 below the first point plus 160 per further step: i = 1
					// gives y 400 on the right, i = 2 gives 560 on the left, and i = 3 gives 720
					// on the right.
					p.y = mFirstPointY + mMarginVerticalFirst + (i - 1) * mMarginVertical;
					mPoints.add(p);
				}
			}
		}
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
		// Each pass joins point i to point i + 1, so n records draw n - 1 segments, and none for
		// one or zero records.
		for (int i = 0; i < mSpreadPaths.size()- 1; i++) {
			pStart = mPoints.get(i);
			pEnd = mPoints.get(i + 1);
			canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, mPaintLine);
		}
	}
	
	/**
	 * 画每个圆形点
	 * @param canvas
	 */
	private void doDrawCircles(Canvas canvas){
		for (int i = 0; i < mPoints.size(); i++) {
			Point pCenter = mPoints.get(i);//圆心
			
			/*
			 * 只有前3个点需要光圈
			 */
			if (i < 3) {
				//光芒半径
				float radiusLight = mRadiusLightCircle;
				if (i == 0) {//画第一个点时
					radiusLight = mRadiusLightCircleFirst;
				}
				Logger.e(TAG, "radiusLight = "+radiusLight);
				
				// The glow is a radial gradient over five evenly spaced stops. The unset entries
				// stay 0, which is fully transparent, so only the stop at three quarters of the
				// radius carries trans_white, and the ring fades out on both sides of it.
				float x = pCenter.x;
				float y = pCenter.y;
				float radius = radiusLight;
				int[] colors = new int[5];
				colors[3] = mColorTransWhite;
				Shader.TileMode mode = Shader.TileMode.REPEAT;
				Shader mShader = new RadialGradient(x, y, radius, colors,null, mode);
				// A fresh Paint and shader are built for each glowing point on every draw, since
				// each gradient is centred on its own point.
				Paint p = new Paint();
				p.setShader(mShader);
				canvas.drawCircle(pCenter.x, pCenter.y, radiusLight, p);
			}
			
			float radiusBig = mRadiusBigCircle;
			float radiusSmall = mRadiusSmallCircle;
			if (i == 0) {//画第一个点时
				radiusBig = mRadiusBigCircleFirst;
				radiusSmall = mRadiusSmallCircleFirst;
			}
			// The small circle is painted over the big one, leaving a 4-pixel ring in the big
			// circle's colour.
			canvas.drawCircle(pCenter.x, pCenter.y, radiusBig, mPaintCircleBig);
			canvas.drawCircle(pCenter.x, pCenter.y, radiusSmall, mPaintCircleSmall);
			
			Paint.FontMetricsInt fontMetrics = mPaintTextNum.getFontMetricsInt();
			// Centres the text box vertically between y - r and y + r; e.g. y 200, r 50, top -57,
			// bottom 15 gives 150 + (100 - 15 - 57)/2 + 57 = 221, so the glyph box spans 164 to
			// 236, centred on 200.
			float baseline = (pCenter.y - mRadiusSmallCircle) + ((pCenter.y + mRadiusSmallCircle) - (pCenter.y - mRadiusSmallCircle) - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
			// Numbers are 1-based, so the first point shows 1.
			String s = String.valueOf(i + 1);
			canvas.drawText(s, pCenter.x, baseline, mPaintTextNum);
		}
	}
	
	/**
	 * 画每个点旁边的标题及信息
	 * @param canvas
	 */
	private void doDrawTextInfo(Canvas canvas){
		/*
		 * 偶数下标的文本画在左边，奇数下标的文本画在右边(注意，下标从0开始)
		 */
		int startX;//Text 开始的x坐标
		int startY;
		String title;
		String time;
		for (int i = 0; i < mSpreadPaths.size(); i++) {
			SpreadPathResult.SpreadPath path = mSpreadPaths.get(i);
			// Index 0 puts its text on the left at its circle's height. Later points place it 100
			// pixels below their circle's centre, with odd indices starting at mMarginRight and
			// even ones at mMarginLeft.
			if (i == 0) {
				startX = mMarginLeft;
				startY = mPoints.get(0).y;
				title = new StringBuilder().append(path.getFrom()).append("首次报导").toString();
			} else if (i % 2 == 0) {//偶数 左侧
				startX = mMarginLeft;
				startY = mPoints.get(i).y + mMarginTopTextInfo;
				title = new StringBuilder().append(path.getFrom()).append("报导").toString();
			} else {//奇数 右侧
				startX = mMarginRight;
				startY = mPoints.get(i).y + mMarginTopTextInfo;
				title = new StringBuilder().append(path.getFrom()).append("报导").toString();
			}
			// The title sits 16 pixels above startY and the time 16 below, so the two left-aligned
			// lines are 32 pixels apart.
			canvas.drawText(title, startX, startY - mMarginInnerTextInfo, mPaintTextinto);
			time = path.getTime();
			canvas.drawText(time, startX, startY + mMarginInnerTextInfo, mPaintTextinto);
		}
	}

}
