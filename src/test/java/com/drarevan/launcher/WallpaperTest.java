/*
 * Replaces WallpaperManager with a shadow, through the class Config, that records each x offset
 * the launcher passes to setWallpaperOffsets. Each test starts the launcher with an extra empty
 * page and then clears the record, so only offsets from the test's own swipe count. The first test
 * picks a tile in the chooser activity and expects a final offset of 1 on the second page. The
 * second picks a wallpaper from the edit menu and expects a progress dialog until
 * ACTION_WALLPAPER_CHANGED arrives. The third turns wallpaper scrolling off in the desktop
 * preferences and expects no offsets at all.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.findView;
import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.settings.DesktopPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.ArrayList;
import java.util.List;

/** Choosing a wallpaper, telling the launcher that it changed, and scrolling it with the pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.OffsetRecordingWallpaperManager.class)
public class WallpaperTest {

	/** Records the wallpaper offsets the launcher asks the system for. */
	@Implements(WallpaperManager.class)
	public static class OffsetRecordingWallpaperManager extends ShadowWallpaperManager {
		/**
		 * Static, because Robolectric creates the shadow instance itself. Only the x offset is
		 * kept, and the list is cleared before each test and again once setup is done.
		 */
		static final List<Float> offsets = new ArrayList<Float>();

		@Implementation
		protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
			offsets.add(xOffset);
		}
	}

	@Before
	public void clearOffsets() {
		OffsetRecordingWallpaperManager.offsets.clear();
	}

	@Test
	public void aWallpaperChosenIsSetTheLauncherIsToldAndItScrollsWithThePages() {
		Launcher launcher = startLauncherWithTwoPages();
		DrarevanWallpaperChooser chooser = Robolectric.buildActivity(DrarevanWallpaperChooser.class).setup().get();
		// The first child of the content frame is the chooser's layout, whose children are the
		// wallpaper tiles.
		ViewGroup wallpapers = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, wallpapers.getChildCount());
		// The third tile; the test expects it to set wallpaper_drarevan_2 and close the chooser.
		wallpapers.getChildAt(2).performClick();
		assertTrue(WallpaperManager.getInstance(launcher).hasResourceWallpaper(R.drawable.wallpaper_drarevan_2));
		assertTrue(chooser.isFinishing());

		swipeToTheNextPage(launcher);
		assertEquals(1, launcher.getMainWindow().getHomeScreenWindow().getViewport().getCurrentPageIndex());
		assertFalse(OffsetRecordingWallpaperManager.offsets.isEmpty());
		float last = OffsetRecordingWallpaperManager.offsets.get(OffsetRecordingWallpaperManager.offsets.size() - 1);
		// With two pages, the test expects the last x offset on page index 1 to be 1, the far end
		// of the 0 to 1 range.
		assertEquals(1f, last, 0.01f);
	}

	@Test
	public void aWallpaperPickedInEditModeShowsProgressUntilTheSystemSaysItChanged() {
		Launcher launcher = startLauncherWithTwoPages();
		LauncherPage page = (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport().getCurrentPage();
		// The test expects a long press on the page, followed by idling, to put the home screen
		// into HOME_EDIT.
		page.performLongClick();
		idleFor(1000);
		assertEquals(WindowModeType.HOME_EDIT, WindowSwitcher.getInstance().getCurrentWindowMode());
		ScreenEditMenu menu = launcher.getMainWindow().getHomeScreenWindow().getScreenEditMenu();
		TabHost tabs = menu.findViewById(R.id.tabhost);
		tabs.setCurrentTabByTag("tab4");
		idleFor(1000);
		WallpaperEditItem item = findView(menu, WallpaperEditItem.class);
		assertNotNull(item);
		((ViewGroup) item.getChildAt(0)).getChildAt(0).performClick();
		idleFor(1000);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(WallpaperManager.getInstance(launcher).hasResourceWallpaper(DrarevanWallpaperChooser.WP_IDS[0]));

		// Sent through the application, as the system would announce a new wallpaper.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idleFor(1000);
		assertFalse(progress.isShowing());
	}

	@Test
	public void withWallpaperScrollingOffTheWallpaperStaysWhenThePagesMove() {
		Launcher launcher = startLauncherWithTwoPages();
		DesktopPreference desktop = Robolectric.buildActivity(DesktopPreference.class).setup().get();
		idleFor(1000);
		ListView entries = desktop.getListView();
		for (int i = 0; i < entries.getCount(); i++) {
			// Compares by identity with the Preference object to find that preference's row in the
			// list.
			if (entries.getItemAtPosition(i) == desktop.findPreference("scrollWallpaperPreference")) {
				entries.performItemClick(null, i, entries.getItemIdAtPosition(i));
			}
		}
		// The default passed is true, so reading false shows the click stored the setting.
		assertFalse(launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("scrollWallpaperPreference", true));
		swipeToTheNextPage(launcher);
		assertEquals(1, launcher.getMainWindow().getHomeScreenWindow().getViewport().getCurrentPageIndex());
		// On failure the message lists the offsets that were recorded.
		assertTrue(OffsetRecordingWallpaperManager.offsets.toString(), OffsetRecordingWallpaperManager.offsets.isEmpty());
	}

	private static Launcher startLauncherWithTwoPages() {
		LauncherTestSupport.forgetEarlierTests();
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();
		// Appends an empty page straight to the viewport model so there is a page to swipe to.
		launcher.getMainWindow().getHomeScreenWindow().getViewport().getViewportModel()
				.appendPage(new LauncherPageInfo(RuntimeEnvironment.getApplication(), new ArrayList<ItemData>()));
		idleFor(1000);
		// Drops the offsets from startup and from the page append.
		OffsetRecordingWallpaperManager.offsets.clear();
		return launcher;
	}

	/** One finger from right to left across the middle of the home screen. */
	private static void swipeToTheNextPage(Launcher launcher) {
		View home = launcher.getMainWindow().getHomeScreenWindow();
		float y = home.getHeight() / 3f;
		float w = home.getWidth();
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			// Eight moves 40 ms apart, each 10% of the width further left: 0.8w, 0.7w, down to
			// 0.1w at i = 8. The finger travels 80% of the width in 400 ms.
			home.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		idleFor(1000);
	}
}
