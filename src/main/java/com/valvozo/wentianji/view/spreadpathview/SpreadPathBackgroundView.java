/*
 * Draws a vertical zigzag timeline of spread paths: numbered circles joined by lines, with each
 * entry's source and time written beside its node. drawPath stores the list and triggers a new
 * measure and redraw. onMeasure sizes the height from the list length. Each onDraw rebuilds node
 * positions from the list, then draws lines, then circles over the line ends, then text. The
 * horizontal positions come from the screen width read once at construction, not from the measured
 * width.
 */
package com.valvozo.wentianji.view.spreadpathview;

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
import com.valvozo.wentianji.bean.other.SpreadPathResult;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 传播路径背景图
 */
public class SpreadPathBackgroundView extends View {

    public static final String TAG = "SpreadPathBackgroundView";
    private List<Point> mPoints;

    /**
     * Layout in pixels: the first node sits 200 down, the second 200 below it, and each later node
     * 160 below the one before.
     */
    private int mFirstPointY = 200;
    private int mMarginVerticalFirst = 200;
    private int mMarginVertical = 160;
    /**
     * Each node is three stacked circles: a faint glow ring, a larger circle and a smaller circle
     * on top. The first node uses slightly larger radii.
     */
    private float mRadiusLightCircle;
    private float mRadiusBigCircle;
    private float mRadiusSmallCircle;
    private float mRadiusLightCircleFirst;
    private float mRadiusBigCircleFirst;
    private float mRadiusSmallCircleFirst;
    private float mTextSizeNum;
    private float mTextSizeTitle;
    private float mTextSizeInfo;
    private int mColorTransWhite;
    private Paint mPaintLine;
    private Paint mPaintCircleBig;
    private Paint mPaintCircleSmall;
    private Paint mPaintTextNum;
    private Paint mPaintTextTitle;
    private Paint mPaintTextinto;
    private Paint mPaintLight;
    /**
     * Node columns are thirds of the screen width. Example: for a 1080-pixel screen, left = 360,
     * right = 720 and center = 540.
     */
    private int mLeftX;
    private int mRightX;
    private int mScreenCenterX;
    private int mMarginTopTitle = 80;
    private int mMarginLeft = 90;
    private int mMarginRight;
    private int mMarginTopTextInfo = 100;
    private int mMarginInnerTextInfo = 16;
    private List<SpreadPathResult.SpreadPath> mSpreadPaths = new ArrayList<>();

    public SpreadPathBackgroundView(Context context) {
        super(context);
        init();
    }

    public SpreadPathBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initSize();
        initPaint();
    }

    private void initSize() {

        mRadiusLightCircleFirst = 110;
        mRadiusBigCircleFirst = 60;
        mRadiusSmallCircleFirst = 56;
        mRadiusLightCircle = 104;
        mRadiusBigCircle = 54;
        mRadiusSmallCircle = 50;
        mTextSizeNum = 60;
        mTextSizeTitle = 40;
        mTextSizeInfo = 20;
        int width = ScreenUtils.getScreenWidth(getContext());
        mLeftX = width/3;
        mRightX = mLeftX*2;
        mScreenCenterX = width/2;
        // Text column for right-hand entries; 840 on a 1080-pixel screen. Left-hand entries use
        // mMarginLeft = 90.
        mMarginRight = width - 240;

    }


    private void initPaint() {
        Resources r = this.getResources();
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
     * The list is emptied and refilled from the argument's contents. The view is measured again,
     * since the wrap-content height in onMeasure grows with the number of paths.
     */
    public void drawPath(List<SpreadPathResult.SpreadPath> paths) {
        mSpreadPaths.clear();
        mSpreadPaths.addAll(paths);
        Logger.e(TAG, "paths.size = " + paths.size());
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.e(TAG, "onMeasure");
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSpecSize;
        int height;
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            // Without an exact height, the view grows 160 pixels per path plus 400. Example: 5
            // paths give 1200.
            height = mMarginVertical*mSpreadPaths.size() + 400;
            Logger.e(TAG, "height = " + height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.e(TAG, "onDraw");
        doDrawPaths(canvas);
        super.onDraw(canvas);
    }

    private void doDrawPaths(Canvas canvas) {
        // Positions must be rebuilt before the other steps, because the lines, circles and text
        // all index into mPoints by path position.
        initPoints();
        doDrawLines(canvas);
        doDrawCircles(canvas);
        doDrawTextInfo(canvas);
    }

    private void initPoints() {
        // A fresh list on every draw keeps mPoints the same size as mSpreadPaths. An empty list
        // yields no points, so nothing is drawn.
        mPoints = new ArrayList<>();
        int size = mSpreadPaths.size();
        if (size < 1) {
            return;
        }
        Point pStart = new Point(mScreenCenterX, mFirstPointY);
        mPoints.add(pStart);
        if(size < 2){
            return;
        }
        for ( int i=1; i< size; i++) {
            Point p = new Point();
            // Nodes after the first alternate sides: odd indices go right and even indices go
            // left. Example: i = 1 sits at (mRightX, 400), and i = 2 sits at (mLeftX, 560).
            if (i % 2 == 1) {
                p.x = mRightX;
            } else {
                p.x = mLeftX;
            }
            p.y = mFirstPointY + mMarginVerticalFirst + (i - 1)*mMarginVertical;
            mPoints.add(p);

        }
    }

    private void doDrawLines(Canvas canvas) {

        // Draws n − 1 segments, each from node i to node i + 1. They are drawn before the circles
        // so the circles cover the line ends.
        for (int i=0; i<mSpreadPaths.size() - 1; i++) {
            Point pStart = mPoints.get(i);
            Point pEnd = mPoints.get(i+1);
            canvas.drawLine(pStart.x, pStart.y, pEnd.x, pEnd.y, mPaintLine);
        }
    }

    private void doDrawCircles(Canvas canvas) {
        for (int i=0; i<mPoints.size(); i++) {
            Point pCenter = mPoints.get(i);
            float radiusBig = mRadiusBigCircle;
            float radiusSmall = mRadiusSmallCircle;
            if(0 == i) {
                radiusBig = mRadiusBigCircleFirst;
                radiusSmall = mRadiusSmallCircleFirst;

            }
            // Only the first three nodes get the glow ring.
            if (i < 3) {
                float radiusLight = mRadiusLightCircle;
                if(0 == i) {
                    radiusLight = mRadiusLightCircleFirst;
                }
                Logger.e(TAG, "radiusLight = " + radiusLight);
                // With null positions, the five colors are spread evenly over the radius, at 0, ¼,
                // ½, ¾ and 1. Only the fourth stop is visible, which gives a translucent white
                // ring peaking at three quarters of the radius and fading out at the edge.
                Shader mShader = new RadialGradient(pCenter.x, pCenter.y, radiusLight, new int[]{0, 0, 0, mColorTransWhite, 0}, null, Shader.TileMode.REPEAT);
                Paint p = new Paint();
                p.setShader(mShader);
                canvas.drawCircle(pCenter.x, pCenter.y, radiusLight, p);
            }
            canvas.drawCircle(pCenter.x, pCenter.y, radiusBig, mPaintCircleBig);
            canvas.drawCircle(pCenter.x, pCenter.y, radiusSmall, mPaintCircleSmall);

            // 让序号在圆内垂直居中的基线
            Paint.FontMetricsInt fontMetrics = mPaintTextNum.getFontMetricsInt();
            // Algebraically, this reduces to center y − (bottom + top) / 2, which puts the middle
            // of the digit's font box on the circle center. Because top is negative, the baseline
            // ends up below the center.
            float Y = pCenter.y - mRadiusSmallCircle + (pCenter.y + mRadiusSmallCircle - pCenter.y
                    + mRadiusSmallCircle - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
            // Labels are one-based, so the first node shows "1".
            canvas.drawText(i + 1 + "", pCenter.x, Y, mPaintTextNum);

        }
    }

    private void doDrawTextInfo(Canvas canvas) {
        for (int i=0; i<mSpreadPaths.size(); i++) {
            SpreadPathResult.SpreadPath path = mSpreadPaths.get(i);
            int startX, startY;
            String info;

            // The first entry is written at the node's own height. Later entries are written 100
            // pixels below their node, on the same side as the node.
            if (i == 0) {
                startX = mMarginLeft;
                startY = mPoints.get(0).y;
                info = path.getFrom() + "首次报导";
            } else if (i%2 == 0) {
                startX = mMarginLeft;
                startY = mPoints.get(i).y + mMarginTopTextInfo;
                info = path.getFrom() + "报导";
            } else {
                startX = mMarginRight;
                startY = mPoints.get(i).y + mMarginTopTextInfo;
                info = path.getFrom() + "报导";
            }
            // Two lines of text are centered 16 pixels above and below startY: the source with its
            // suffix first, then the time.
            canvas.drawText(info, startX, startY - mMarginInnerTextInfo, mPaintTextinto);
            canvas.drawText(path.getTime(), startX, startY + mMarginInnerTextInfo, mPaintTextinto);

        }
    }

}
