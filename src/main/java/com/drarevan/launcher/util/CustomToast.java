package com.drarevan.launcher.util;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * A toast that knows whether it is still on screen, so that callers can avoid stacking the same message.
 */
public class CustomToast {
	// how long the system shows a short and a long toast
	private static final long SHORT_DURATION = 2000;
	private static final long LONG_DURATION = 3500;

	private Context mContext;
	private long mHideTime = 0;

	public CustomToast(Context context) {
		mContext = context;
	}

	public boolean isShowing() {
		return SystemClock.uptimeMillis() < mHideTime;
	}

	public void show(int resId, int duration) {
		Toast.makeText(mContext, resId, duration).show();
		mHideTime = SystemClock.uptimeMillis() + (duration == Toast.LENGTH_LONG ? LONG_DURATION : SHORT_DURATION);
	}
}
