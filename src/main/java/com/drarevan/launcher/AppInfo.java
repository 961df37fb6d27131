package com.drarevan.launcher;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app found by the search activity: what it launches and how it is shown.
 */
public class AppInfo {

	public String packageName;
	public String activityName;
	public String title;
	public Intent intent;
	public Bitmap icon;
}
