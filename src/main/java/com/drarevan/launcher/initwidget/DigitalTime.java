/*
 * Formats the current time and date from one shared Calendar and tells a single TimeUpdate
 * listener when the system clock, time zone or locale changes. Each getter resets mCalendar to the
 * current instant before formatting. The calendar's time zone therefore decides the output; time
 * zone broadcasts change it, and setAutoUpdateTime resets it to the default. setShowNow registers
 * or unregisters the receiver, and autoUpdateAllowed decides whether a received broadcast reaches
 * onTimeUpdate.
 */
package com.drarevan.launcher.initwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarevan.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DigitalTime {

	/**
	 * Must be set before a broadcast arrives while updates are allowed; it is called from the
	 * receiver's onReceive.
	 */
	public TimeUpdate onTimeUpdate;

	/**
	 * Only records the last value passed to setShowNow.
	 */
	private boolean mShowNow = true;
	private boolean autoUpdateAllowed = true;
	private Context mContext;
	private Calendar mCalendar;

	public DigitalTime(Context ctx) {
		mContext = ctx;
		mCalendar = Calendar.getInstance();
	}

	public Calendar getCurrentCalendar() {
		return mCalendar;
	}

	/**
	 * Returns true from 06:00 up to 17:59 in the calendar's time zone.
	 */
	public boolean getDayOrNight() {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		return currentHour < 18 && currentHour >= 6;
	}

	public String getCurrentWeekText() {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		// These formatters use the default locale, not the resources' locale that
		// getCurrentDateText checks.
		SimpleDateFormat dateFormat = new SimpleDateFormat("E");
		return dateFormat.format(mCalendar.getTime());
	}

	public String getCurrentDayText() {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
		return dateFormat.format(mCalendar.getTime());
	}

	public String getCurrentTimeText() {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(mCalendar.getTime());
	}

	public String getCurrentDateText() {
		String date = "";
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		Locale l = mContext.getResources().getConfiguration().locale;
		// Locale.CHINA and Locale.TAIWAN must match both language and country exactly, so other
		// Chinese locales take the numeric branch.
		if (l.equals(Locale.CHINA) || l.equals(Locale.TAIWAN)) {
			// The markers are swapped for resource strings. For example, 5 March first formats as
			// "3-5= " followed by the weekday, then "-" becomes the month word and "=" becomes the
			// day word. Because replaceFirst uses regex replacement, any $ or \ in those strings
			// would be treated as special.
			SimpleDateFormat dateFormat = new SimpleDateFormat("M-d= E");
			date = dateFormat.format(mCalendar.getTime());
			date = date.replaceFirst("-", mContext.getString(R.string.clockwidget_month));
			date = date.replaceFirst("=", mContext.getString(R.string.clockwidget_day));
		} else {
			// For example, 5 March formats as "03/05" followed by the weekday name.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd E");
			date = dateFormat.format(mCalendar.getTime());
		}
		return date;
	}

	/**
	 * Calls must alternate true and false; registering the same receiver twice or unregistering
	 * one that is not registered raises an exception, and ClockWidget's mAttached keeps that
	 * order.
	 */
	public void setShowNow(boolean show) {
		mShowNow = show;
		if (mShowNow) {
			registerReceivers();
		} else {
			unregisterReceivers();
		}
	}

	public void setAutoUpdateTime(boolean autoUpdate) {
		// Replaces any zone-specific calendar taken from a time zone broadcast with one in the
		// default zone.
		mCalendar = Calendar.getInstance();
		autoUpdateAllowed = autoUpdate;
	}

	private void autoUpdateTime() {
		if (autoUpdateAllowed) {
			onTimeUpdate.update();
		}
	}

	private final BroadcastReceiver mClockChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
				String tz = intent.getStringExtra("time-zone");
				// Rebuilds the calendar in the zone named by the broadcast's "time-zone" extra.
				mCalendar = Calendar.getInstance(TimeZone.getTimeZone(tz));
			}
			autoUpdateTime();
		}
	};

	private void registerReceivers() {
		IntentFilter clockFilter = new IntentFilter();
		clockFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		clockFilter.addAction(Intent.ACTION_TIME_TICK);
		clockFilter.addAction(Intent.ACTION_TIME_CHANGED);
		clockFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		mContext.registerReceiver(mClockChangeReceiver, clockFilter);
	}

	private void unregisterReceivers() {
		mContext.unregisterReceiver(mClockChangeReceiver);
	}

	public interface TimeUpdate {
		/** Update the widget. */
		public void update();
	}
}
