/*
 * Draws a filled circle with a border, centered at (radius, radius), and optionally draws a bitmap
 * scaled to fit the circle's bounding square. All sizes and colors come from the constructor and
 * are turned into paints once in init. getCircleBitmap can produce a circularly masked copy of a
 * bitmap through a shared paint.
 */
package com.valvozo.wentianji.view.spreadpathview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

public class SpreadPathCircleView extends View {

    private Paint mInnerPaint;
    private Paint mBorderPaint;

    private int mRadius;
    private int mBorderWidth;
    private int mColor;
    private int mBorderColor;
    private Paint mImagePaint;
    private Bitmap mImg;

    /**
     * radius is the outer radius, measured from the top-left corner, so the view needs at least 2
     * × radius in each direction to show the whole circle.
     */
    public SpreadPathCircleView(Context context, int radius, int borderWidth, int color, int borderColor, Bitmap img) {
        super(context);
        mRadius = radius;
        mBorderWidth = borderWidth;
        mColor = color;
        mBorderColor = borderColor;
        mImg = img;
        init();
    }
    public Bitmap getmImg() {
        return mImg;
    }

    public void setmImg(Bitmap mImg) {
        this.mImg = mImg;
    }

    private void init() {

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setAntiAlias(true);

        mInnerPaint = new Paint();
        mInnerPaint.setStyle(Paint.Style.FILL);
        mInnerPaint.setColor(mColor);

        mImagePaint = new Paint();
        mImagePaint.setAntiAlias(true);
        mImagePaint.setFilterBitmap(true);
        mImagePaint.setDither(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircles(canvas);
    }

    private void drawCircles(Canvas canvas) {

        // The border is subtracted so the stroke stays inside the outer radius. Example: radius 40
        // with border 4 gives a circle of radius 36.
        int radius = mRadius - mBorderWidth;
        canvas.drawCircle(mRadius, mRadius, radius, mInnerPaint);
        // The stroke reuses the fill radius and is centered on that edge, so half the border width
        // lies outside the fill.
        canvas.drawCircle(mRadius, mRadius, radius, mBorderPaint);
        int diameter = radius*2;
        if (mImg != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The image is rescaled on every draw to the inner diameter and placed at (border,
            // border), so it covers the circle's square bounds. Example: 72 pixels, from 4 to 76.
            Bitmap sbmp = Bitmap.createScaledBitmap(mImg, diameter, diameter, false);
            canvas.drawBitmap(sbmp, mBorderWidth, mBorderWidth, paint);
        }

    }

    private Bitmap getCircleBitmap(Bitmap bmp, int diameter) {
        Bitmap sbmp;
        // The bitmap is rescaled only when either side differs from the diameter. Otherwise the
        // input bitmap is used directly.
        if(bmp.getWidth() != diameter || bmp.getHeight() != diameter)
            sbmp = Bitmap.createScaledBitmap(bmp, diameter, diameter, false);
        else
            sbmp = bmp;
        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
                sbmp.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getWidth());

        canvas.drawARGB(0, 0, 0, 0);
        // 先画圆形遮罩，再用 SRC_IN 只保留圆内的图片
        canvas.drawCircle(sbmp.getWidth() / 2 + 0.7f,
                sbmp.getWidth() / 2 + 0.7f, sbmp.getWidth() / 2 + 0.1f, mImagePaint);
        // SRC_IN is set on the shared mImagePaint after the mask is drawn, so the bitmap drawn
        // next keeps pixels only where the circle already painted.
        mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, mImagePaint);
        return output;
    }

}
