/**
 * Stand-in for the crash handler the original copied from a library: logs the uncaught exception with its stack
 * trace and hands it on to the next handler (the given one, or the default handler installed before this one).
 */
package com.drarevan.launcher.crashInfoReport;

import android.content.Context;
import android.util.Log;

public class ChewbaccaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "ChewbaccaUncaughtExceptionHandler";

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mNextHandler;

	public ChewbaccaUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler next) {
		mContext = context;
		mNextHandler = next != null ? next : Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Crash of " + mContext.getPackageName() + " in thread " + thread.getName(), ex);
		if (mNextHandler != null) {
			mNextHandler.uncaughtException(thread, ex);
		}
	}
}
