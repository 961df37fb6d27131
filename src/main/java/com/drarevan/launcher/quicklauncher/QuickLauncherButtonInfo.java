/*
 * Wraps one QuickLauncherData and reads its type, seat and intent straight from the wrapped
 * fields.
 */
package com.drarevan.launcher.quicklauncher;

import android.content.Context;
import android.content.Intent;

public class QuickLauncherButtonInfo {
	private QuickLauncherData mData;

	/**
	 * Leaves mData null, so getType, getSeat and getIntent throw NullPointerException on an
	 * instance built this way.
	 */
	public QuickLauncherButtonInfo() {
	}

	public QuickLauncherButtonInfo(Context context, QuickLauncherData data) {
		this.mData = data;
	}

	public QuickLauncherData getData() {
		return mData;
	}

	public QuickLauncherData.QuickLauncherItemType getType() {
		return mData.type;
	}

	public int getSeat() {
		return mData.seat;
	}

	public Intent getIntent() {
		return mData.intent;
	}
}
