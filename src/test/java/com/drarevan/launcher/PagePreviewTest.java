/*
 * Opens the page preview from the menu and uses its thumbnail strip to add pages, mark the main
 * page, jump to a page, move a page by dragging it and delete a page by dropping it at the top of
 * the screen. The helpers find the preview among the main window's children and take the thumbnail
 * container as its second child. Taps and drags reach the main window as screen-coordinate touch
 * events through the support helpers. The checks read the page list, the main-page index, the
 * "mainPageId" preference and rowsOnPage, which shows that a page's rows travel with it.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.chooseFromMenu;
import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static com.drarevan.launcher.LauncherTestSupport.rowsOnPage;
import static com.drarevan.launcher.LauncherTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drarevan.launcher.pagePreviewMode.PagePreviewWindow;
import com.drarevan.launcher.viewport.HomeViewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page preview's thumbnails; add, reorder and delete pages, set the main page, go to a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PagePreviewTest {

	@Test
	public void previewFromTheMenuAddsAPageSetsTheMainPageAndGoesToTheTappedPage() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();
		MainWindow mainWindow = launcher.getMainWindow();
		HomeViewport viewport = mainWindow.getHomeScreenWindow().getViewport();

		ViewGroup thumbnails = openPreview(launcher);
		assertEquals(WindowSwitcher.WindowModeType.HOME_PREVIEW, WindowSwitcher.getInstance().getCurrentWindowMode());
		// With one page the strip holds that page's thumbnail followed by the new-page cell, so
		// the last child is the add cell here and in the next test.
		assertEquals("one thumbnail and the new-page cell", 2, thumbnails.getChildCount());

		thumbnails.getChildAt(thumbnails.getChildCount() - 1).performClick();
		idleFor(1000);
		assertEquals(2, viewport.getPageList().size());
		assertEquals(3, thumbnails.getChildCount());

		// Thumbnail 1 is the page just added; its house control makes it the main page, which is
		// set in the model and stored as "mainPageId".
		house(thumbnails.getChildAt(1)).performClick();
		assertEquals(1, viewport.getViewportModel().getHomePageIndex());
		assertEquals(1, launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("mainPageId", -1));

		tap(mainWindow, thumbnails.getChildAt(1));
		assertEquals(WindowSwitcher.WindowModeType.HOME_NORMAL, WindowSwitcher.getInstance().getCurrentWindowMode());
		assertEquals(1, viewport.getCurrentPageIndex());
		// Tapping a thumbnail closes the preview, so no PagePreviewWindow is left among the main
		// window's children.
		assertEquals(null, preview(mainWindow));
	}

	@Test
	public void draggingAThumbnailMovesThePageAndDraggingItToTheTopDeletesIt() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();
		MainWindow mainWindow = launcher.getMainWindow();
		HomeViewport viewport = mainWindow.getHomeScreenWindow().getViewport();
		ViewGroup thumbnails = openPreview(launcher);
		thumbnails.getChildAt(thumbnails.getChildCount() - 1).performClick();
		idleFor(1000);
		thumbnails.getChildAt(thumbnails.getChildCount() - 1).performClick();
		idleFor(1000);
		// Two add clicks give three pages: 0 holds rows of the installed apps, while 1 and 2 are
		// new and empty, so index 2 is the last page.
		Page firstPage = viewport.getPageList().get(0);
		int firstPageRows = rowsOnPage(launcher, 0);
		assertTrue(firstPageRows > 0);

		// Dropping thumbnail 0 on thumbnail 2's centre moves the first page to the end, giving
		// [empty, empty, first], and its rows and main-page mark go with it.
		drag(mainWindow, thumbnails.getChildAt(0), center(thumbnails.getChildAt(2)));
		assertSame(firstPage, viewport.getPageList().get(2));
		assertEquals("the main page moves with its page", 2, viewport.getViewportModel().getHomePageIndex());
		assertEquals(firstPageRows, rowsOnPage(launcher, 2));
		assertEquals(0, rowsOnPage(launcher, 0));

		View emptyPage = thumbnails.getChildAt(1);
		float[] top = center(emptyPage);
		// A y of 5 is near the top edge of the screen, where a drop deletes the dragged page; x
		// stays at the thumbnail's centre.
		top[1] = 5;
		drag(mainWindow, emptyPage, top);
		assertEquals(2, viewport.getPageList().size());
		assertSame(firstPage, viewport.getPageList().get(1));
		assertEquals(1, viewport.getViewportModel().getHomePageIndex());
		assertEquals(firstPageRows, rowsOnPage(launcher, 1));
		assertFalse(((DragView) ViewComponentsFactory.createDragView(launcher)).isDragging());

		launcher.onBackPressed();
		idleFor(1000);
		assertEquals(WindowSwitcher.WindowModeType.HOME_NORMAL, WindowSwitcher.getInstance().getCurrentWindowMode());
	}

	private static ViewGroup openPreview(Launcher launcher) {
		chooseFromMenu(launcher, R.string.menu_preview);
		// Child 1 of the preview window is the thumbnail container, whose children are the
		// thumbnails and the add cell.
		return (ViewGroup) preview(launcher.getMainWindow()).getChildAt(1);
	}

	private static PagePreviewWindow preview(MainWindow mainWindow) {
		for (int i = 0; i < mainWindow.getChildCount(); i++) {
			if (mainWindow.getChildAt(i) instanceof PagePreviewWindow) {
				return (PagePreviewWindow) mainWindow.getChildAt(i);
			}
		}
		// null means the preview window is no longer a child of the main window.
		return null;
	}

	private static View house(View thumbnail) {
		return ((ViewGroup) thumbnail).getChildAt(2);
	}

	private static float[] center(View v) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// Screen position plus half the size; a view at (40, 100) sized 200 by 300 gives (140,
		// 250), and dividing by 2f keeps half pixels.
		return new float[] { loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f };
	}

	private static void tap(MainWindow mainWindow, View thumbnail) {
		float[] c = center(thumbnail);
		LauncherTestSupport.tapAt(mainWindow, c[0], c[1]);
		idleFor(1000);
	}

	/** Touch the thumbnail, hold it (long press) and move it to the point, then let go. */
	private static void drag(MainWindow mainWindow, View thumbnail, float[] to) {
		float[] from = center(thumbnail);
		touch(mainWindow, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// The long press, made while the finger is down, starts the thumbnail drag; it must report
		// that it was handled, or the moves below drag nothing.
		assertTrue(thumbnail.performLongClick());
		touch(mainWindow, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2);
		touch(mainWindow, MotionEvent.ACTION_MOVE, to[0], to[1]);
		idleFor(300);
		touch(mainWindow, MotionEvent.ACTION_UP, to[0], to[1]);
		idleFor(1000);
		// The idle wait and the final idle let the drop and the page reordering finish before the
		// caller reads the page list.
		LauncherTestSupport.idle();
	}
}
