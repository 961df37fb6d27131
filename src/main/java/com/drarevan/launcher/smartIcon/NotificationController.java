package com.drarevan.launcher.smartIcon;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LauncherButtonInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides which buttons get a smart icon (by package) and pushes the unread counts to the registered badge
 * buttons: missed calls to the phone apps, unread messages to the messaging apps.
 */
public class NotificationController {

	public interface UpdateNotificationListener {
		public void update(String num);
	}

	private static final List<String> PHONE_PACKAGES = Arrays.asList("com.drarevan.phone",
			"com.android.dialer", "com.google.android.dialer", "com.android.phone");
	private static final List<String> MESSAGE_PACKAGES = Arrays.asList("com.drarevan.message",
			"com.android.mms", "com.android.messaging", "com.google.android.apps.messaging");
	private static final List<String> CALENDAR_PACKAGES = Arrays.asList("com.drarevan.calendar",
			"com.android.calendar", "com.google.android.calendar", "com.htc.calendar");
	private static final List<String> CLOCK_PACKAGES = Arrays.asList("com.drarevan.clock",
			"com.android.deskclock", "com.google.android.deskclock", "com.sec.android.app.clockpackage",
			"com.htc.android.worldclock");

	private static final Uri SMS_URI = Uri.parse("content://sms");
	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

	private Context mContext;
	// listener -> true for a phone button (missed calls), false for a messaging button (unread messages)
	private Map<UpdateNotificationListener, Boolean> mListeners = new HashMap<UpdateNotificationListener, Boolean>();
	private ContentObserver mObserver;

	public NotificationController(Context context) {
		mContext = context;
		mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				notifyListeners();
			}
		};
	}

	public ConstVal.SmartIconType isNeedSmartIcon(LauncherButtonInfo info) {
		String packageName = info.getData().packageName;
		if (PHONE_PACKAGES.contains(packageName) || MESSAGE_PACKAGES.contains(packageName)) {
			return ConstVal.SmartIconType.NUMBER_NOTIFICATION;
		} else if (CALENDAR_PACKAGES.contains(packageName)) {
			return ConstVal.SmartIconType.CALENDAR;
		} else if (CLOCK_PACKAGES.contains(packageName)) {
			return ConstVal.SmartIconType.CLOCK;
		}
		return ConstVal.SmartIconType.NONE;
	}

	public void addListener(UpdateNotificationListener listener, LauncherButtonInfo info) {
		if (mListeners.isEmpty()) {
			observe(CallLog.Calls.CONTENT_URI);
			observe(SMS_URI);
		}
		boolean isPhone = PHONE_PACKAGES.contains(info.getData().packageName);
		mListeners.put(listener, isPhone);
		listener.update(toText(isPhone ? getMissedCallCount() : getUnreadMessageCount()));
	}

	public void removeListener(UpdateNotificationListener listener) {
		if (mListeners.remove(listener) != null && mListeners.isEmpty()) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
		}
	}

	// the system refuses observers of a provider whose permission is not granted
	private void observe(Uri uri) {
		try {
			mContext.getContentResolver().registerContentObserver(uri, true, mObserver);
		} catch (SecurityException e) {
			// no badge updates from this provider
		}
	}

	private void notifyListeners() {
		String missedCalls = toText(getMissedCallCount());
		String unreadMessages = toText(getUnreadMessageCount());
		for (Map.Entry<UpdateNotificationListener, Boolean> entry : new HashMap<UpdateNotificationListener, Boolean>(mListeners).entrySet()) {
			entry.getKey().update(entry.getValue() ? missedCalls : unreadMessages);
		}
	}

	// the badge text, or null to hide the badge
	private String toText(int count) {
		return count > 0 ? String.valueOf(count) : null;
	}

	private int getMissedCallCount() {
		return count(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=1");
	}

	private int getUnreadMessageCount() {
		return count(SMS_INBOX_URI, "read=0");
	}

	// rows matching the selection; 0 when the provider is missing or its permission is not granted
	private int count(Uri uri, String selection) {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(uri, new String[] { "_id" }, selection, null, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (SecurityException e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
