package com.drarevan.launcher.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ResourceHelper {
	// the icon as PNG bytes, for the shortcutIcon column
	public static byte[] getByteFromIcon(Bitmap icon) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, bao);
		return bao.toByteArray();
	}
}
