/*
 * Enters the screen edit mode by long-pressing the current page, then exercises what the mode
 * offers. That covers the widget tab (search bar and the system widget picker), the wallpaper tab
 * (bundled wallpapers and the system chooser), and the per-page add and remove buttons with their
 * effect on the main page. It also covers the results handed back by the contact and file pickers.
 * enterEditMode returns the edit menu's TabHost, and pages are added or removed through the
 * visible Button on a page. Picker results are delivered with callOnActivityResult and answered by
 * FakeContactsAndFiles, which is registered for both the contacts and the file authority.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static com.drarevan.launcher.LauncherTestSupport.pressHome;
import static com.drarevan.launcher.LauncherTestSupport.rowsOnPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import com.drarevan.launcher.viewport.HomeViewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The screen edit mode, its widget and wallpaper tabs, adding and removing pages, the shortcut pickers' results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenEditModeTest {

	@Test
	public void longPressOnThePageOpensEditModeWhoseWidgetTabAddsTheSearchBarAndAsksForOtherWidgets() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();
		HomeViewport viewport = launcher.getMainWindow().getHomeScreenWindow().getViewport();
		LauncherPage page = (LauncherPage) viewport.getPageList().get(0);

		TabHost tabs = enterEditMode(launcher);
		assertEquals(WindowSwitcher.WindowModeType.HOME_EDIT, WindowSwitcher.getInstance().getCurrentWindowMode());
		assertEquals(View.VISIBLE, launcher.getMainWindow().getHomeScreenWindow().getScreenEditMenu().getVisibility());
		assertEquals(3, tabs.getTabWidget().getTabCount());

		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		// The current tab's view holds the cell grid as its first child; cell 0 adds the search
		// bar and the last cell asks for another widget.
		ViewGroup widgets = (ViewGroup) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
		// The search bars are counted by package before and after, so the check holds whatever the
		// page already had; the click must add exactly one.
		int searchBars = count(page, "com.drarevan.initwidget.search");
		widgets.getChildAt(0).performClick();
		idleFor(500);
		assertEquals(searchBars + 1, count(page, "com.drarevan.initwidget.search"));

		widgets.getChildAt(widgets.getChildCount() - 1).performClick();
		// The last widget cell starts the system widget picker for a result, with
		// REQUEST_PICK_APPWIDGET and an EXTRA_APPWIDGET_ID.
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
		assertEquals(ConstVal.REQUEST_PICK_APPWIDGET, pick.requestCode);
		assertTrue(pick.intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));

		launcher.onBackPressed();
		idleFor(1000);
		assertEquals(WindowSwitcher.WindowModeType.HOME_NORMAL, WindowSwitcher.getInstance().getCurrentWindowMode());
		assertEquals(View.INVISIBLE, launcher.getMainWindow().getHomeScreenWindow().getScreenEditMenu().getVisibility());
	}

	@Test
	public void wallpaperTabSetsTheBundledWallpaperAndItsMoreCellOpensTheSystemChooser() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		TabHost tabs = enterEditMode(launcher);
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		ViewGroup wallpapers = (ViewGroup) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
		// One cell for each bundled wallpaper id, plus the trailing cell that opens the system
		// chooser.
		assertEquals(DrarevanWallpaperChooser.WP_IDS.length + 1, wallpapers.getChildCount());

		icon(wallpapers.getChildAt(1)).performClick();
		// A progress dialog appears at once; later the test sends ACTION_WALLPAPER_CHANGED itself
		// and expects that broadcast to dismiss it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idleFor(1000);
		assertTrue(WallpaperManager.getInstance(launcher).hasResourceWallpaper(DrarevanWallpaperChooser.WP_IDS[1]));
		// Cell 1 sets WP_IDS[1], its index is saved as "wallpaperindex", and the check mark moves
		// from cell 0 to cell 1.
		assertEquals(1, launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("wallpaperindex", -1));
		assertEquals(View.VISIBLE, checkMark(wallpapers.getChildAt(1)).getVisibility());
		assertEquals(View.INVISIBLE, checkMark(wallpapers.getChildAt(0)).getVisibility());
		launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idleFor(100);
		assertFalse(progress.isShowing());

		// The last cell wraps ACTION_SET_WALLPAPER in a chooser intent, which is read back from
		// EXTRA_INTENT.
		icon(wallpapers.getChildAt(wallpapers.getChildCount() - 1)).performClick();
		Intent chooser = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SET_WALLPAPER,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void pagesAddedAndRemovedInEditModeKeepTheMainPageOfTheHomeButton() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		MainWindow mainWindow = launcher.getMainWindow();
		HomeViewport viewport = mainWindow.getHomeScreenWindow().getViewport();
		// Two appended pages make three, and page 2 becomes the main page, so removing a page
		// before it must shift the main index.
		viewport.getViewportModel().appendPage(new LauncherPageInfo(launcher.getApplicationContext(), new ArrayList<ItemData>()));
		viewport.getViewportModel().appendPage(new LauncherPageInfo(launcher.getApplicationContext(), new ArrayList<ItemData>()));
		Page mainPage = viewport.getPageList().get(2);
		viewport.getViewportModel().setHomePageIndex(2);

		enterEditMode(launcher);
		assertEquals("the edit mode shows an empty page to add", 4, viewport.getPageList().size());
		// Removing page 1, which comes before the main page, moves the main page from index 2 to 1
		// and saves 1 as "mainPageId".
		button((LauncherPage) viewport.getPageList().get(1)).performClick();
		assertEquals(3, viewport.getPageList().size());
		assertEquals(1, viewport.getViewportModel().getHomePageIndex());
		assertEquals(1, launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("mainPageId", -1));

		// Page 2 is now the empty page that edit mode adds last, so its visible button is the add
		// button; there are four pages again and the main page stays at index 1.
		button((LauncherPage) viewport.getPageList().get(2)).performClick();
		assertEquals(4, viewport.getPageList().size());
		assertSame(mainPage, viewport.getPageList().get(1));

		launcher.onBackPressed();
		idleFor(1000);
		assertEquals(3, viewport.getPageList().size());
		// The first home press goes to the main page at index 1, and the second runs the default
		// action, the drawer.
		pressHome(launcher);
		assertEquals(1, viewport.getCurrentPageIndex());
		pressHome(launcher);
		assertEquals(WindowSwitcher.WindowModeType.DRAWER, WindowSwitcher.getInstance().getCurrentWindowMode());
	}

	@Test
	public void removingAPageWithItemsAsksFirstThenDeletesItsRowsAndMovesTheNextPagesRows() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();
		MainWindow mainWindow = launcher.getMainWindow();
		HomeViewport viewport = mainWindow.getHomeScreenWindow().getViewport();
		TabHost tabs = enterEditMode(launcher);
		// Page 1 is the empty page that edit mode adds, so this click adds a page, leaving page 0
		// with the installed apps, page 1 and a new empty page 2.
		button((LauncherPage) viewport.getPageList().get(1)).performClick();
		// A left swipe, x 600 to 100, goes to page 1, where the widget tab's search-bar cell then
		// puts one row.
		swipe(mainWindow, 600, 100);
		assertEquals(1, viewport.getCurrentPageIndex());
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		((ViewGroup) ((ViewGroup) tabs.getCurrentView()).getChildAt(0)).getChildAt(0).performClick();
		swipe(mainWindow, 100, 600);
		assertEquals(0, viewport.getCurrentPageIndex());
		LauncherTestSupport.idle();
		assertEquals(1, rowsOnPage(launcher, 1));
		Page secondPage = viewport.getPageList().get(1);

		// Page 0 holds items, so removing it asks first; the negative answer must keep all three
		// pages.
		button((LauncherPage) viewport.getPageList().get(0)).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, viewport.getPageList().size());
		button((LauncherPage) viewport.getPageList().get(0)).performClick();
		// The positive answer removes page 0; the old page 1 becomes page 0 and keeps its row, and
		// the page after it holds none.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LauncherTestSupport.idle();

		assertEquals(2, viewport.getPageList().size());
		assertSame(secondPage, viewport.getPageList().get(0));
		assertEquals(1, rowsOnPage(launcher, 0));
		assertEquals(0, rowsOnPage(launcher, 1));
	}

	@Test
	public void shortcutPickerResultsAddCallMessageAndFileShortcutsToThePage() {
		Robolectric.setupContentProvider(FakeContactsAndFiles.class, "com.android.contacts");
		Robolectric.setupContentProvider(FakeContactsAndFiles.class, "org.example.files");
		Launcher launcher = LauncherTestSupport.startLauncher();
		Page page = launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
		enterEditMode(launcher);
		// New shortcuts are appended after the items already on the page, so they are read from
		// index items onward, in result order.
		int items = page.getAppItemsList().size();

		// Each result carries only the picked URI, so the name and number checked below come from
		// the launcher querying FakeContactsAndFiles.
		result(launcher, ConstVal.REQUEST_DIAL_SETTING, "content://com.android.contacts/contacts/7");
		result(launcher, ConstVal.REQUEST_SMS_SETTING, "content://com.android.contacts/contacts/7");
		result(launcher, ConstVal.REQUEST_PICK_FILE, "content://org.example.files/song");
		idleFor(500);
		List<AppItem> list = page.getAppItemsList();
		assertEquals(items + 3, list.size());
		ItemData call = list.get(items).getInfo().getData();
		// The dial result gives a SHORTCUT titled with the contact name that calls tel: plus the
		// number from the phones query; the SMS result uses the same number with SENDTO and
		// smsto:.
		assertEquals(ConstVal.ItemType.SHORTCUT, call.type);
		assertEquals("Ada", call.title);
		assertEquals(Intent.ACTION_CALL, call.intent.getAction());
		assertEquals("tel:5551234", call.intent.getDataString());
		ItemData sms = list.get(items + 1).getInfo().getData();
		assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
		assertEquals("smsto:5551234", sms.intent.getDataString());
		ItemData file = list.get(items + 2).getInfo().getData();
		assertEquals("Road Song", file.title);
		assertEquals(Intent.ACTION_VIEW, file.intent.getAction());
		assertEquals("audio/*", file.intent.getType());

		// Contact 8 has has_phone_number 0, so the call gets no shortcut and a toast is shown
		// instead.
		result(launcher, ConstVal.REQUEST_DIAL_SETTING, "content://com.android.contacts/contacts/8");
		assertEquals(launcher.getString(R.string.contact_has_no_number), ShadowToast.getTextOfLatestToast());
		// /nodata answers without a _data column and /notes with a .txt path, and both are refused
		// with the same format toast.
		result(launcher, ConstVal.REQUEST_PICK_FILE, "content://org.example.files/nodata");
		assertEquals(launcher.getString(R.string.file_shortcut_format_not_support), ShadowToast.getTextOfLatestToast());
		result(launcher, ConstVal.REQUEST_PICK_FILE, "content://org.example.files/notes");
		assertEquals(launcher.getString(R.string.file_shortcut_format_not_support), ShadowToast.getTextOfLatestToast());
		// A cancelled pick with null data must add nothing, so the count stays at items + 3.
		shadowOf(launcher).callOnActivityResult(ConstVal.REQUEST_PICK_FILE, Activity.RESULT_CANCELED, null);
		idleFor(500);
		assertEquals(items + 3, page.getAppItemsList().size());
	}

	/** Answers the contact picker's contact 7 (Ada, one number) and 8 (no number), and the file picker's files (one without a path). */
	public static class FakeContactsAndFiles extends LauncherTestSupport.FakeProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers by authority and path: the file authority returns one _data path for each
			// file, and the contacts authority serves both the contact row and the phone-number
			// query.
			String path = uri.getPath();
			if ("org.example.files".equals(uri.getAuthority())) {
				if (path.equals("/nodata")) {
					return new MatrixCursor(new String[] { "_display_name" });
				}
				MatrixCursor c = new MatrixCursor(new String[] { "_data" });
				// Any file path other than /song gets the text file, which covers /notes.
				c.addRow(new Object[] { path.equals("/song") ? "/sdcard/Music/Road Song.mp3" : "/sdcard/notes.txt" });
				return c;
			}
			if (path.startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "photo_id" });
				// Contact 7 is Ada with has_phone_number 1; any other id under /contacts/ is Bob
				// with 0.
				boolean ada = path.endsWith("/7");
				c.addRow(new Object[] { ada ? 7 : 8, ada ? "Ada" : "Bob", ada ? 1 : 0, 0 });
				return c;
			}
			// The phone query answers only when the selection is exactly "contact_id = 7"; other
			// selection text falls through to the empty cursor.
			if (path.startsWith("/data/phones") && "contact_id = 7".equals(selection)) {
				MatrixCursor c = new MatrixCursor(new String[] { "data1" });
				c.addRow(new Object[] { "5551234" });
				return c;
			}
			// Any other query gets a cursor with a data15 column and no rows.
			return new MatrixCursor(new String[] { "data15" });
		}
	}

	private static TabHost enterEditMode(Launcher launcher) {
		HomeViewport viewport = launcher.getMainWindow().getHomeScreenWindow().getViewport();
		// The long press must report that it was handled, and the wait lets the switch to
		// HOME_EDIT finish before the tab host is looked up.
		assertTrue(viewport.getCurrentPage().performLongClick());
		idleFor(1000);
		return launcher.getMainWindow().getHomeScreenWindow().getScreenEditMenu().findViewById(R.id.tabhost);
	}

	private static void result(Launcher launcher, int requestCode, String uri) {
		// Sends RESULT_OK with the URI as the intent's data straight to onActivityResult under the
		// given request code.
		shadowOf(launcher).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	/** The page's add button (the last page) or remove button (the others). */
	private static Button button(LauncherPage page) {
		// Returns the first visible Button child, or null; the add and remove buttons are told
		// apart by visibility, not by type.
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof Button && page.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (Button) page.getChildAt(i);
			}
		}
		return null;
	}

	private static View icon(View editItem) {
		// Child 0 of child 0 of an edit-menu cell is its clickable image; checkMark reads child 1
		// of that same inner group.
		return ((ViewGroup) ((ViewGroup) editItem).getChildAt(0)).getChildAt(0);
	}

	private static View checkMark(View wallpaperItem) {
		return ((ViewGroup) ((ViewGroup) wallpaperItem).getChildAt(0)).getChildAt(1);
	}

	private static int count(Page page, String packageName) {
		int n = 0;
		for (AppItem item : page.getAppItemsList()) {
			// equals is called on the argument, so items whose packageName is null are skipped
			// without an exception.
			if (packageName.equals(item.getInfo().getData().packageName)) {
				n++;
			}
		}
		return n;
	}

	private static void swipe(View window, float fromX, float toX) {
		long t = LauncherTestSupport.moveFinger(window, fromX, toX, 400);
		// moveFinger returns the gesture's time; the ACTION_UP comes 220 ms after it at the end x,
		// and the page settles during the idle.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, 400, 0));
		idleFor(1000);
	}
}
