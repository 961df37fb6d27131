/*
 * Holds one quick launcher entry in package-private fields; seat and settingsType default to -1,
 * type and icon to null.
 */
package com.drarevan.launcher.quicklauncher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class QuickLauncherData {
	int seat = -1;
	String title = "";
	QuickLauncherItemType type = null;
	Intent intent = new Intent();
	Drawable icon = null;
	int settingsType = -1;

	public enum QuickLauncherItemType {
		FILE, PHONE, MESSAGE, SYSTEM_SETTING, SYSTEM_SHORTCUT, APPLICATION
	}
}
