/*
 * Static bitmap helpers that decode from resources or files, crop, scale, rotate, draw views into
 * new bitmaps, and write PNG files or JPEG bytes. No state is shared between calls, and saveBitmap
 * is the only one that writes a file.
 */
package com.valvozo.wentianji.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片工具：读取、裁剪、缩放、旋转、截图与保存。
 */
public class MBitmapUtils {

	/** 以 RGB_565 读取资源图片，省内存 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4 and drops transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	/** 以流的方式读取资源图片 */
	public static Bitmap readBitMapOnStream(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			// The stream is closed even when decoding throws.
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按宽高比 ratio (width / height) 裁剪最大的一块，其中心在 (cx, cy)（相对位置，0..1），不超出原图。
	 */
	public static Bitmap crop(Context context, Bitmap src, float ratio, float cx, float cy) {
		int w = src.getWidth();
		int h = src.getHeight();
		int cw = w;
		int ch = (int) (w / ratio);
		// The full width is tried first; if the matching height is taller than the image, the full
		// height is used and the width shrinks.
		if (ch > h) {
			ch = h;
			cw = (int) (h * ratio);
		}
		// The crop is centred on the given point and then pushed back inside the image. Example:
		// for 1000x500, ratio 1, cx 0.9 and cy 0.5, the crop is 500x500, x = min(500, 650) = 500
		// and y = 0.
		int x = Math.max(0, Math.min(w - cw, (int) (w * cx - cw / 2f)));
		int y = Math.max(0, Math.min(h - ch, (int) (h * cy - ch / 2f)));
		// Sizes are kept at least 1 because createBitmap rejects zero sizes.
		return Bitmap.createBitmap(src, x, y, Math.max(1, cw), Math.max(1, ch));
	}

	/** 缩放到 width x height */
	public static Bitmap zoombitmap(Bitmap src, int width, int height) {
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	public static Drawable bitmapToDrawble(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** ScrollView 整个内容的截图 */
	public static Bitmap getBitmapByView(ScrollView scrollView) {
		int h = 0;
		// Adds the heights of all children, so the bitmap covers content scrolled out of view, not
		// just the visible area.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, h),
				Bitmap.Config.RGB_565);
		scrollView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** WebView 可见部分的截图 */
	public static Bitmap captureWebView(WebView webView) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth()),
				Math.max(1, webView.getHeight()), Bitmap.Config.RGB_565);
		webView.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 保存为 PNG 文件，返回文件路径；失败时为 null。
	 */
	public static String saveBitmap(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				// Quality 100 has no effect on PNG, which is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				// The stream is closed even when compress throws; any exception gives null.
				out.close();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 读取本地图片 */
	public static Bitmap Bitmap2Bitemp(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 图片文件 EXIF 中的旋转角度 */
	public static int getBitmapDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped or transposed orientations and a missing tag give 0, as does a read error.
			default:
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// For 90 or 270 the result's width and height swap; filtering smooths the rotated pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** JPEG 压缩后的字节 */
	public static byte[] bitmap2bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80; any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
