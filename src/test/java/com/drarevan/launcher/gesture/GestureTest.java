/*
 * Checks that the home-screen gestures and the home key follow the actions picked in the gesture
 * settings, and that without a purchase those settings show a trial offer instead of preferences.
 * Each test starts the launcher with some apps. The paid test sets a test purchase through a
 * static call before it opens the settings. The helpers then feed hand-built touch events to the
 * home screen window and read the resulting window mode or the next started activity.
 */
package com.drarevan.launcher.gesture;

import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static com.drarevan.launcher.LauncherTestSupport.pickPreference;
import static com.drarevan.launcher.LauncherTestSupport.windowMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarevan.launcher.HomeScreenWindow;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherTestSupport;
import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.iab_utils.Inventory;
import com.drarevan.launcher.iab_utils.Purchase;
import com.drarevan.launcher.settings.GesturePreference;
import com.drarevan.launcher.settings.LauncherPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home-screen gestures and the home button run the actions chosen in the (paid) gesture settings. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

	/**
	 * Kept so the home-key intent can be delivered to the running launcher through newIntent.
	 */
	private ActivityController<Launcher> mController;

	@After
	public void resetPurchase() {
		// The purchase is set through a static call, so it is cleared after every test; otherwise
		// the unpaid test could see the purchase left by the paid one.
		Inventory.setTestPurchase(null);
	}

	@Test
	public void gesturesAndTheHomeButtonRunTheActionsChosenInTheGestureSettings() {
		Launcher launcher = startLauncher();
		// Set before the settings activity is built: without a purchase that activity lists no
		// preferences, as the second test checks, so pickPreference would have nothing to pick.
		Inventory.setTestPurchase(new Purchase(GesturePreference.IAB_SUB_PREF_GESTURE));
		GesturePreference gestures = Robolectric.buildActivity(GesturePreference.class).setup().get();
		// The picked indexes are checked only through the outcomes asserted below; pinch in and
		// the home button both get index 2, and both end in HOME_PREVIEW.
		pickPreference(gestures, "gestureSwipeUp", 1);
		pickPreference(gestures, "gestureSwipeDown", 8);
		pickPreference(gestures, "gestureDoubleTap", 3);
		pickPreference(gestures, "gesturePinchIn", 2);
		pickPreference(gestures, "gesturePinchOut", 5);
		pickPreference(gestures, "homeButtonPreference", 2);
		HomeScreenWindow home = launcher.getMainWindow().getHomeScreenWindow();

		// From y 300 up to y 60, since screen y grows downward, with one move at y 180 in between.
		swipe(home, 300, 60);
		assertEquals(WindowModeType.DRAWER, windowMode());
		backToHome(launcher);

		swipe(home, 60, 300);
		// This action is checked by the intent it starts, not by a window mode.
		assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(launcher).getNextStartedActivity().getAction());

		pause(); // a double tap is two taps within half a second (of the wall clock), after a pause
		// The two taps follow each other at once, so they fall well inside the half second that
		// the pause left clear.
		tap(home);
		tap(home);
		assertEquals(WindowModeType.HOME_EDIT, windowMode());
		backToHome(launcher);

		// The finger distance shrinks from 160 to 40, a pinch in; the next pinch widens it from 40
		// to 160.
		pinch(home, 160, 40);
		assertEquals(WindowModeType.HOME_PREVIEW, windowMode());
		backToHome(launcher);

		pinch(home, 40, 160);
		assertEquals(LauncherPreference.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// ACTION_MAIN with CATEGORY_HOME is the intent a home key press delivers to the home
		// activity.
		Intent homeKey = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		mController.newIntent(homeKey);
		idleFor(500);
		assertEquals(WindowModeType.HOME_PREVIEW, windowMode());
	}

	@Test
	public void unpaidGestureSettingsShowTheTrialOfferAndNoPreferences() {
		// No purchase is set here, so the settings open unpaid.
		startLauncher();
		GesturePreference gestures = Robolectric.buildActivity(GesturePreference.class).setup().get();
		idleFor(500);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("免費試用", shadowOf(offer).getTitle().toString());
		assertNull(gestures.findPreference("gestureSwipeUp"));

		// Declining the offer must still leave the preference list empty.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(500);
		assertNull(gestures.findPreference("gestureSwipeUp"));
	}

	private Launcher startLauncher() {
		mController = LauncherTestSupport.launchWithSomeApps();
		return mController.get();
	}

	private static void backToHome(Launcher launcher) {
		// Back leaves whatever mode the gesture opened, and the assertion makes sure the next
		// gesture starts from normal home.
		launcher.onBackPressed();
		idleFor(500);
		assertEquals(WindowModeType.HOME_NORMAL, windowMode());
	}

	/** One finger from y1 to y2 in the middle of the home screen. */
	private static void swipe(View home, float y1, float y2) {
		// Event times are offsets from one down time, so the swipe lasts 200 ms whatever the clock
		// reads; x is the horizontal middle of the view.
		long t = SystemClock.uptimeMillis();
		float x = home.getWidth() / 2f;
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, (y1 + y2) / 2, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y2, 0));
		idleFor(500);
	}

	private static void pause() {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag keeps an interruption visible to the test runner
			// instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}

	private static void tap(View home) {
		long t = SystemClock.uptimeMillis();
		float x = home.getWidth() / 2f;
		// Down and up land at the same point 50 ms apart, with no move in between.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 160, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 160, 0));
	}

	/** Two fingers, one above the other in the middle of the page, whose distance goes from the first value to the second. */
	private static void pinch(HomeScreenWindow home, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float x = home.getWidth() / 2f;
		// y is the vertical middle of the viewport, not of the whole window, so both fingers land
		// on the page; with from 160 they start 80 above and 80 below it.
		float y = home.getViewport().getTop() + home.getViewport().getHeight() / 2f;
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		// The two pointers need distinct ids so that the multi-pointer events can tell them apart.
		ids[0].id = 0;
		ids[1].id = 1;
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y - from / 2, 0));
		// The long obtain form takes the pointer count 2, the ids and the coordinates, then zero
		// meta and button state, precision 1 on both axes, and zero device, edge flags, source and
		// flags.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_2_DOWN, 2, ids,
				coords(x, y - from / 2, x, y + from / 2), 0, 0, 1, 1, 0, 0, 0, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 2, ids,
				coords(x, y - to / 2, x, y + to / 2), 0, 0, 1, 1, 0, 0, 0, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_POINTER_2_UP, 2, ids,
				coords(x, y - to / 2, x, y + to / 2), 0, 0, 1, 1, 0, 0, 0, 0));
		// The last finger lifts at the first pointer's final position.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - to / 2, 0));
		idleFor(500);
	}

	private static MotionEvent.PointerCoords[] coords(float x1, float y1, float x2, float y2) {
		// Two coordinates, first finger then second, in the same order as the pointer ids.
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x1;
		c[0].y = y1;
		c[1].x = x2;
		c[1].y = y2;
		return c;
	}
}
