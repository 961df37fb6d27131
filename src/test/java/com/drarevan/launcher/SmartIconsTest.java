/*
 * Checks the smart icons, which are live decorations on launcher buttons. A fake content provider
 * is registered under the call_log and sms authorities and answers queries from an in-memory
 * SQLite database. The first test fills it, drops a phone button and a messages button on the
 * first home page, and reads their badge views after the looper runs. It then inserts another row
 * and expects the messages badge to follow. The second test installs apps that answer calendar and
 * alarm intents, draws the icons from the second home page into a recording canvas, and compares
 * what was drawn with the current date and time; it then checks that a time tick invalidates the
 * clock.
 */
package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.drarevan.launcher.smartIcon.CalendarSmartIcon;
import com.drarevan.launcher.smartIcon.ClockSmartIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartIconsTest {

	/** The phone's call log or message store: one table per last path segment (calls, inbox). */
	public static class CountsProvider extends LauncherTestSupport.FakeProvider {
		/**
		 * Each registered instance gets its own database, so the call_log and sms authorities
		 * never share rows even though both hold both tables.
		 */
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			// A null path opens an in-memory database that lives as long as this provider object.
			// Both tables are created so that either authority can serve either path.
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("create table calls (_id integer primary key, type integer, new integer)");
			mDb.execSQL("create table inbox (_id integer primary key, read integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return mDb.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			mDb.insert(uri.getLastPathSegment(), null, values);
			// Content observers registered for this URI learn of the new row through this
			// notification. The table URI is returned rather than a row URI.
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
	}

	@Test
	public void phoneAndMessageIconsShowTheUnreadCountsAsABadge() {
		Robolectric.setupContentProvider(CountsProvider.class, "call_log");
		Robolectric.setupContentProvider(CountsProvider.class, "sms");
		// Four rows: two missed calls still marked new, one missed call already seen, and one new
		// incoming call. The expected badge of "2" counts only the rows that are both missed and
		// new.
		insert("content://call_log/calls", "type", CallLog.Calls.MISSED_TYPE, "new", 1);
		insert("content://call_log/calls", "type", CallLog.Calls.MISSED_TYPE, "new", 1);
		insert("content://call_log/calls", "type", CallLog.Calls.MISSED_TYPE, "new", 0);
		insert("content://call_log/calls", "type", CallLog.Calls.INCOMING_TYPE, "new", 1);
		// The only message starts out read, so the messages badge must start hidden. column2 is
		// null, so only read is stored.
		insert("content://sms/inbox", "read", 1, null, 0);
		LauncherTestSupport.installApp("com.google.android.dialer", "com.google.android.dialer.Dialer", "Phone");
		LauncherTestSupport.installApp("com.google.android.apps.messaging", "com.google.android.apps.messaging.Ui",
				"Messages");
		Launcher launcher = LauncherTestSupport.startLauncher();

		LauncherPage page = (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList()
				.get(0);
		// Columns 0 and 1 on row 1, so the two buttons get separate cells.
		page.addLauncherButtonFromUsr(item("com.google.android.dialer", "com.google.android.dialer.Dialer", 0));
		page.addLauncherButtonFromUsr(item("com.google.android.apps.messaging",
				"com.google.android.apps.messaging.Ui", 1));
		LauncherTestSupport.idle();
		// For the phone, the smart icon is a TextView that holds the count.
		TextView phoneBadge = (TextView) button(page, "com.google.android.dialer").getSmartIcon();
		View messageBadge = button(page, "com.google.android.apps.messaging").getSmartIcon();
		assertEquals(View.VISIBLE, phoneBadge.getVisibility());
		assertEquals("2", phoneBadge.getText().toString());
		// With no unread messages the badge is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, messageBadge.getVisibility());

		// a message arrives
		insert("content://sms/inbox", "read", 0, null, 0);
		// Lets the change notification from the insert reach the launcher before the badge is read
		// again.
		LauncherTestSupport.idle();
		assertEquals(View.VISIBLE, messageBadge.getVisibility());
		assertEquals("1", ((TextView) messageBadge).getText().toString());
	}

	@Test
	public void calendarAndClockIconsShowTodayAndTheTime() {
		// The calendar handler matches ACTION_VIEW on content URIs with the authority
		// com.android.calendar, and the clock handler matches ACTION_SET_ALARM. Both are installed
		// before the launcher starts, and the test then expects smart icons for the
		// com.drarevan.calendar and com.drarevan.clock buttons.
		installHandler("org.example.calendar", new IntentFilter(Intent.ACTION_VIEW), "content", "com.android.calendar");
		installHandler("org.example.clock", new IntentFilter(AlarmClock.ACTION_SET_ALARM), null, null);
		Launcher launcher = LauncherTestSupport.startLauncher();

		Page secondPage = launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(1);
		View calendar = button(secondPage, "com.drarevan.calendar").getSmartIcon();
		View clock = button(secondPage, "com.drarevan.clock").getSmartIcon();
		assertTrue(calendar instanceof CalendarSmartIcon);
		assertTrue(clock instanceof ClockSmartIcon);

		Date now = new Date(System.currentTimeMillis());
		// The calendar icon must draw exactly two texts, in this order: the short weekday ("E")
		// and the two-digit day of the month ("dd") in the default locale, for example "Tue" and
		// "07".
		assertEquals(List.of(new SimpleDateFormat("E").format(now), new SimpleDateFormat("dd").format(now)),
				new RecordingCanvas(calendar).texts);

		// the hour and minute hands, drawn from the centre
		RecordingCanvas face = new RecordingCanvas(clock);
		Calendar time = Calendar.getInstance();
		float minute = time.get(Calendar.MINUTE);
		// The hour hand turns 30 degrees per hour plus half a degree per minute. At 3:30 that is
		// (3 + 30/60) * 30 = 105. Calendar.HOUR runs 0 to 11, so twelve o'clock is 0. The first
		// line drawn from the centre is taken to be the hour hand.
		assertEquals((time.get(Calendar.HOUR) + minute / 60f) * 30f, face.handAngles.get(0), 0.5f);
		// The minute hand turns 6 degrees per minute, so 30 minutes gives 180.
		assertEquals(minute * 6f, face.handAngles.get(1), 0.5f);

		// each minute the system ticks and the clock redraws
		shadowOf(clock).clearWasInvalidated();
		launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		LauncherTestSupport.idle();
		assertTrue(shadowOf(clock).wasInvalidated());
	}

	/** Draws a view and keeps its texts and the angles (degrees clockwise from 12) of lines from its centre. */
	private static class RecordingCanvas extends Canvas {
		/**
		 * Every drawText call, in draw order. Nothing is painted into the bitmap.
		 */
		final List<String> texts = new ArrayList<String>();
		final List<Float> handAngles = new ArrayList<Float>();
		/**
		 * Centre of the view, used to pick out the lines that start there.
		 */
		private final float mCx;
		private final float mCy;

		RecordingCanvas(View view) {
			// The view must already be laid out: a zero width or height makes Bitmap.createBitmap
			// throw IllegalArgumentException.
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			mCx = view.getWidth() / 2f;
			mCy = view.getHeight() / 2f;
			// Drawing happens here, so both lists are complete as soon as the constructor returns.
			view.draw(this);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			// Exact float equality, so only lines that start exactly at the computed centre are
			// recorded.
			if (startX == mCx && startY == mCy) {
				// Screen y grows downward, so atan2(dx, -dy) measures clockwise from 12. A line
				// straight right gives 90, straight down gives 180, and straight left gives -90,
				// which the next line maps to 270.
				double angle = Math.toDegrees(Math.atan2(stopX - startX, startY - stopY));
				handAngles.add((float) (angle < 0 ? angle + 360 : angle));
			}
		}
	}

	private static LauncherButton button(Page page, String packageName) {
		// Throws ClassCastException if the item found for the package is not a LauncherButton.
		return (LauncherButton) LauncherTestSupport.item(page, packageName);
	}

	/**
	 * Builds a launch item with an explicit MAIN intent for the given activity, on row 1 at column
	 * cellX.
	 */
	private static ItemData item(String packageName, String activityName, int cellX) {
		ItemData data = new ItemData();
		data.packageName = packageName;
		data.activityName = activityName;
		data.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, activityName));
		data.cellX = cellX;
		data.cellY = 1;
		return data;
	}

	/**
	 * The second column is optional: when column2 is null, value2 is ignored.
	 */
	private static void insert(String uri, String column, int value, String column2, int value2) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		if (column2 != null) {
			cv.put(column2, value2);
		}
		// Goes through the application's resolver, so the provider registered for the URI's
		// authority receives the row.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), cv);
	}

	private static void installHandler(String packageName, IntentFilter filter, String scheme, String authority) {
		// The installed activity is packageName + ".Main", and its label is the package name.
		ComponentName component = LauncherTestSupport.installApp(packageName, packageName + ".Main", packageName);
		// Implicit activity intents resolve only to filters that carry CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) {
			filter.addDataScheme(scheme);
			// Scheme and authority are added only when a scheme is given. The null port matches
			// any port.
			filter.addDataAuthority(authority, null);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}
}
