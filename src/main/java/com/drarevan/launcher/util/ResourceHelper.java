package com.drarevan.launcher.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ResourceHelper {
	// the icon as PNG bytes, for the shortcutIcon column; none while an app's icon is still being loaded
	public static byte[] getByteFromIcon(Bitmap icon) {
		if (icon == null) {
			return null;
		}
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, bao);
		return bao.toByteArray();
	}
}
