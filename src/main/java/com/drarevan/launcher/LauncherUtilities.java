package com.drarevan.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bitmap helpers for icons, drag images and widget previews.
 */
public final class LauncherUtilities {

	private LauncherUtilities() {
	}

	/**
	 * Draws the drawable into a square bitmap of the launcher icon size, keeping its aspect ratio.
	 */
	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int size = activityManager.getLauncherLargeIconSize();
		int width = size;
		int height = size;
		int sourceWidth = icon.getIntrinsicWidth();
		int sourceHeight = icon.getIntrinsicHeight();
		if (sourceWidth > 0 && sourceHeight > 0) {
			if (sourceWidth > sourceHeight) {
				height = (int) (size * sourceHeight / (float) sourceWidth);
			} else if (sourceHeight > sourceWidth) {
				width = (int) (size * sourceWidth / (float) sourceHeight);
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int left = (size - width) / 2;
		int top = (size - height) / 2;
		Rect oldBounds = icon.copyBounds();
		icon.setBounds(left, top, left + width, top + height);
		icon.draw(canvas);
		icon.setBounds(oldBounds);
		freeCanvasSafely(canvas);
		return bitmap;
	}

	/**
	 * Draws the view as it is now into a bitmap of its size.
	 */
	public static Bitmap createBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		freeCanvasSafely(canvas);
		return bitmap;
	}

	/**
	 * Lets go of the canvas' bitmap once drawing is done.
	 */
	public static void freeCanvasSafely(Canvas canvas) {
		canvas.setBitmap(null);
	}
}
