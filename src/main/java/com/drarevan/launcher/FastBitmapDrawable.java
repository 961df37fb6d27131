/*
 * Wraps one bitmap as a Drawable that paints it at its own pixel size from the top left corner of
 * the bounds, so the bounds' size never scales it. Alpha and color filter both go to one Paint
 * used for every draw. The intrinsic size is the bitmap's size, read once at construction.
 */
package com.drarevan.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap unscaled at the top left of its bounds, without the filtering and state of BitmapDrawable.
 */
public class FastBitmapDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint();
	private final int mWidth;
	private final int mHeight;

	public FastBitmapDrawable(Bitmap b) {
		mBitmap = b;
		mWidth = b.getWidth();
		mHeight = b.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		canvas.drawBitmap(mBitmap, r.left, r.top, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public int getAlpha() {
		return mPaint.getAlpha();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Always translucent, whatever the bitmap holds, so no parent assumes the area is fully
		// covered.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}
}
