/*
 * Swipes across the home pages with synthesized touch events to check the page transitions. It
 * covers the cube transition's rotation and position in the middle of a swipe, the wrap-around at
 * either end that LConfig.screenScrollLoop controls, and the page each SwitcherType lands on.
 * Pages are appended to the viewport model directly. A swipe either ends with an ACTION_UP or
 * stops with the finger still down, so a transition can be read halfway.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarevan.launcher.viewport.HomeViewport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A swipe on the home pages runs the transition chosen in the settings and moves to the next page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PageTransitionTest {

	@After
	public void restoreScrollLoop() {
		// screenScrollLoop is a static field that the loop test turns off; resetting it after each
		// test lets later tests start from the looping value that the loop test expects at start.
		LConfig.screenScrollLoop = true;
	}

	@Test
	public void swipeRunsTheTransitionChosenInTheSettingsAndMovesToTheNextPage() {
		// The transition is written before the launcher starts, so the test relies on it being
		// read during start-up instead of through setPageSwitcher.
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
				.putString("homeScreenTransitionPreference", ConstVal.SwitcherType.CUBE_INSIDE.name()).commit();
		Launcher launcher = LauncherTestSupport.startLauncher();
		HomeViewport viewport = addPages(launcher, 2);
		View first = viewport.getPageList().get(0);
		View second = viewport.getPageList().get(1);

		// With lift false the finger stays down after moving from x 600 to 200, so the cube is
		// caught mid-turn and the rotations can be read before release.
		swipe(launcher.getMainWindow(), 600, 200, false);
		assertEquals("the cube turns the page away", 45f, first.getRotationY(), 0.5f);
		assertEquals(-45f, second.getRotationY(), 0.5f);
		assertEquals(360f, second.getX(), 1f);

		release(launcher.getMainWindow(), 200);
		assertEquals(1, viewport.getCurrentPageIndex());
		// After release the page that is now shown is left with no rotation and no offset.
		assertEquals(0f, second.getRotationY(), 0f);
		assertEquals(0f, second.getX(), 0f);
	}

	@Test
	public void swipePastTheEndLoopsOnlyWhenTheScrollLoopIsOn() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		// The launcher starts with one page and two more are appended, giving indices 0 to 2.
		HomeViewport viewport = addPages(launcher, 2);
		assertEquals(true, LConfig.screenScrollLoop);

		// A right swipe, x 100 to 600, goes backwards: from page 0 with looping on it wraps to
		// page 2, and the left swipe after it wraps from 2 back to 0.
		swipe(launcher.getMainWindow(), 100, 600, true);
		assertEquals("right swipe on the first page goes to the last", 2, viewport.getCurrentPageIndex());
		swipe(launcher.getMainWindow(), 600, 100, true);
		assertEquals(0, viewport.getCurrentPageIndex());

		LConfig.screenScrollLoop = false;
		// With looping off the same swipes stop at the ends: page 0 stays at 0, and page 2, set
		// directly, stays at 2.
		swipe(launcher.getMainWindow(), 100, 600, true);
		assertEquals(0, viewport.getCurrentPageIndex());
		viewport.getViewportModel().setCurrentPageIndex(2);
		swipe(launcher.getMainWindow(), 600, 100, true);
		assertEquals(2, viewport.getCurrentPageIndex());
	}

	@Test
	public void everyTransitionSwipesOnASinglePageAndToTheNextPage() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		HomeViewport viewport = launcher.getMainWindow().getHomeScreenWindow().getViewport();
		assertEquals(1, viewport.getPageList().size());
		for (ConstVal.SwitcherType type : ConstVal.SwitcherType.values()) {
			// setPageSwitcher changes the transition on the running launcher, so every
			// SwitcherType is tried without a restart.
			ViewComponentsFactory.getInstance().setPageSwitcher(true, type.name());
			// With a single page a left swipe has nowhere to go, so each transition must leave the
			// index at 0.
			swipe(launcher.getMainWindow(), 600, 100, true);
			assertEquals(type.name(), 0, viewport.getCurrentPageIndex());
		}
		addPages(launcher, 2);
		for (ConstVal.SwitcherType type : ConstVal.SwitcherType.values()) {
			int before = viewport.getCurrentPageIndex();
			ViewComponentsFactory.getInstance().setPageSwitcher(true, type.name());
			swipe(launcher.getMainWindow(), 600, 100, true);
			// With three pages and looping on, each left swipe adds one modulo 3; from 2 it goes
			// to (2 + 1) % 3 = 0.
			assertEquals(type.name(), (before + 1) % 3, viewport.getCurrentPageIndex());
		}
	}

	private static HomeViewport addPages(Launcher launcher, int count) {
		HomeViewport viewport = launcher.getMainWindow().getHomeScreenWindow().getViewport();
		for (int i = 0; i < count; i++) {
			viewport.getViewportModel().appendPage(new LauncherPageInfo(launcher.getApplicationContext(), new ArrayList<ItemData>()));
		}
		idleFor(500);
		return viewport;
	}

	/** A finger moves from fromX to toX across the home page (and lifts). */
	private static void swipe(View window, float fromX, float toX, boolean lift) {
		LauncherTestSupport.moveFinger(window, fromX, toX, 500);
		if (lift) {
			release(window, toX);
		}
	}

	private static void release(View window, float x) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the idle lets the page settle before the
		// caller reads the index.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 500, 0));
		idleFor(1000);
	}
}
