package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Makes launcher icons for apps that have none stored yet.
 */
public class IconLoader {

	public static Bitmap createIcon(Drawable icon, Context context) {
		return LauncherUtilities.createIconBitmap(icon, context);
	}
}
