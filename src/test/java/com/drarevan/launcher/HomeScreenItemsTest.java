/*
 * Exercises a running launcher through synthetic touch events sent to the window's decor view and
 * through clicks on the child views of icons. Checks then cover started intents, item positions
 * and the homescreen table of the database. setUp installs the sample apps and starts the launcher
 * with the first-run guide removed, so that the guide cannot take the touches. A drag is a long
 * press, a small nudge, stepped moves and a hold before lifting, with idle periods between them so
 * the launcher's timers and animations run. homescreenRow reads a launcher button's stored row to
 * show that a change persisted.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.findItem;
import static com.drarevan.launcher.LauncherTestSupport.findText;
import static com.drarevan.launcher.LauncherTestSupport.findView;
import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static com.drarevan.launcher.LauncherTestSupport.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.addappsDialog.CustomChoiceDialog;
import com.drarevan.launcher.database.SqlExecutor;
import com.drarevan.launcher.guideline.GuideLineViewContainer;
import com.drarevan.launcher.util.FolderEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opening apps, moving items by drag and drop and folders, done with taps, long presses and
 * touch moves on the running launcher. Its first page holds the search bar in row 0 and Gmail, WhatsApp and the
 * launcher settings in row 4; the dock holds the all-apps button.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenItemsTest {
	/**
	 * Replaced on every start(), so a restart inside a test also changes what tearDown closes.
	 */
	private ActivityController<Launcher> mController;
	private Launcher mLauncher;

	@Before
	public void setUp() {
		LauncherTestSupport.forgetEarlierTests();
		LauncherTestSupport.installSomeApps();
		start();
	}

	@After
	public void tearDown() {
		LauncherTestSupport.close(mController);
	}

	@Test
	public void tappingAnIconOnAPageInTheDrawerInTheDockOrInAFolderStartsTheAppAndRecordsIt() {
		tap(item(page(), "com.google.android.gm"));
		assertStarted("com.google.android.gm");

		tap(item(dock(), ConstVal.ALLAPPBUTTON_PACKAGENAME));
		assertEquals(WindowModeType.DRAWER, WindowSwitcher.getInstance().getCurrentWindowMode());
		tap(item(drawerPage(), "org.example.notes"));
		assertStarted("org.example.notes");
		// Back leaves the drawer before the next step works on the home page.
		mLauncher.onBackPressed();
		idleFor(1000);

		// WhatsApp is moved to the dock first so that it can be tapped there.
		drag(item(page(), "com.whatsapp"), centreOf(dock()));
		tap(item(dock(), "com.whatsapp"));
		assertStarted("com.whatsapp");

		// Dropping the settings icon on Gmail makes a folder holding both, and the folder is then
		// opened to tap Gmail inside it.
		drag(item(page(), "com.drarevan.settings"), centreOf(item(page(), "com.google.android.gm")));
		FolderView folder = openFolder(folderButton());
		tap(item(folder, "com.google.android.gm"));
		assertStarted("com.google.android.gm");

		LauncherTestSupport.idle();
		LauncherTestSupport.idle();
		List<String> recent = new ArrayList<String>();
		for (ItemData data : mLauncher.getDataPool().getRecentAppsData().get(0)) {
			recent.add(data.packageName);
		}
		// Gmail is launched twice but listed once, so three entries are expected; their order is
		// not asserted.
		assertEquals(3, recent.size());
		assertTrue(recent.toString(), recent.containsAll(Arrays.asList("com.google.android.gm", "org.example.notes", "com.whatsapp")));
	}

	@Test
	public void aDraggedIconStaysInTheCellOrDockWhereItIsDroppedAfterARestart() {
		AppItem gmail = item(page(), "com.google.android.gm");
		int[] cell = centreOf(gmail);
		// The target is two cells right of and two rows above Gmail's cell at column 0, row 4, so
		// column 2 is expected; the row only has to lie above row 4.
		cell[0] += 2 * gmail.getWidth();
		cell[1] -= 2 * gmail.getHeight();
		drag(gmail, cell);
		assertEquals(1, mLauncher.getMainWindow().getCurrentState());
		assertEquals(1, gmail.getCurrentState());
		ItemData moved = gmail.getInfo().getData();
		assertEquals(2, moved.cellX);
		assertTrue(moved.cellY < 4);
		// The cell is kept as a string so that it can be compared with the one read after the
		// restart.
		String dropped = moved.cellX + "," + moved.cellY;
		drag(item(page(), "com.whatsapp"), centreOf(dock()));
		assertNull(findItem(page(), "com.whatsapp"));

		// The activity is destroyed and a new launcher started, so the positions checked next come
		// from storage.
		mController.pause().stop().destroy();
		start();
		ItemData data = item(page(), "com.google.android.gm").getInfo().getData();
		assertEquals(dropped, data.cellX + "," + data.cellY);
		assertTrue(findItem(dock(), "com.whatsapp") instanceof LauncherButton);
		assertNull(findItem(page(), "com.whatsapp"));
	}

	@Test
	public void holdingAnIconAtTheEdgeOfThePageTakesItToTheNextPage() {
		// An empty second page is appended so that there is a page to the right to move to.
		mLauncher.getMainWindow().getHomeScreenWindow().getViewport().getViewportModel()
				.appendPage(new LauncherPageInfo(mLauncher.getApplicationContext(), new ArrayList<ItemData>()));
		idleFor(500);
		View root = mLauncher.getWindow().getDecorView();
		int[] from = centreOf(item(page(), "com.whatsapp"));
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		// Holding for 700 ms, longer than the long-press timeout, picks the icon up; a small move
		// then starts the drag.
		idleFor(700);
		touch(MotionEvent.ACTION_MOVE, from[0] + 50, from[1] - 50);
		int y = root.getHeight() / 2;
		// Two pixels from the right edge, at mid-height, is where the held icon makes the viewport
		// turn the page.
		touch(MotionEvent.ACTION_MOVE, root.getWidth() - 2, y);
		// while the icon is held at the edge the page keeps switching: run frame by frame until it did
		for (int i = 0; i < 500 && viewport().getCurrentPageIndex() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Back at the centre, the icon is held over the new page before lifting so that the drop
		// lands there.
		touch(MotionEvent.ACTION_MOVE, root.getWidth() / 2, y);
		idleFor(1000);
		touch(MotionEvent.ACTION_MOVE, root.getWidth() / 2, y);
		idleFor(500);
		touch(MotionEvent.ACTION_UP, root.getWidth() / 2, y);
		idleFor(1000);
		assertEquals(1, viewport().getCurrentPageIndex());
		assertTrue(findItem(page(), "com.whatsapp") instanceof LauncherButton);
		assertNull(findItem(viewport().getPageList().get(0), "com.whatsapp"));
		// The stored row moves to page 1 with the icon.
		assertEquals(1, homescreenRow("com.whatsapp", "pageId"));
	}

	@Test
	public void theDrawerAddsAnAppToThePageAndTheDropBarRemovesUninstallsOrShowsInfo() {
		// the empty middle of the page
		int[] middle = centreOf(page());
		// The all-apps button opens the drawer, and dragging from it returns to the home screen,
		// where Notes is dropped onto page 0.
		tap(item(dock(), ConstVal.ALLAPPBUTTON_PACKAGENAME));
		drag(item(drawerPage(), "org.example.notes"), middle);
		assertEquals(WindowModeType.HOME_NORMAL, WindowSwitcher.getInstance().getCurrentWindowMode());
		assertTrue(findItem(page(), "org.example.notes") instanceof LauncherButton);
		assertEquals(0, homescreenRow("org.example.notes", "pageId"));

		// x at a quarter and at three quarters of the screen width, with y = 5, fall in the left
		// and right halves of the drop bar, which for a drawer app mean uninstall and app info.
		int left = MainWindow.getScreenWidth() / 4;
		int right = MainWindow.getScreenWidth() * 3 / 4;
		tap(item(dock(), ConstVal.ALLAPPBUTTON_PACKAGENAME));
		drag(item(drawerPage(), "org.example.camera"), new int[] { left, 5 });
		Intent uninstall = shadowOf(mLauncher).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		// The delete intent names the package through a package: URI.
		assertEquals(Uri.parse("package:org.example.camera"), uninstall.getData());

		tap(item(dock(), ConstVal.ALLAPPBUTTON_PACKAGENAME));
		drag(item(drawerPage(), "org.example.camera"), new int[] { right, 5 });
		Intent info = shadowOf(mLauncher).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals("org.example.camera", info.getData().getSchemeSpecificPart());
		// Asking for app info leaves the app in the drawer.
		assertTrue(findItem(drawerPage(), "org.example.camera") != null);

		// from the home screen the drop bar removes the item
		drag(item(page(), "com.whatsapp"), new int[] { right, 5 });
		assertNull(findItem(page(), "com.whatsapp"));
		// Removal deletes the stored row, so the query returns its -1 default, and no activity is
		// started.
		assertEquals(-1, homescreenRow("com.whatsapp", "pageId"));
		assertNull(shadowOf(mLauncher).getNextStartedActivity());
	}

	@Test
	public void anIconDroppedOnAnotherMakesAFolderThatOpensIsRenamedGetsAppsAndGivesThemBack() {
		drag(item(page(), "com.whatsapp"), centreOf(item(page(), "com.google.android.gm")));
		FolderButton button = folderButton();
		// Dropping WhatsApp on Gmail makes a folder holding both apps.
		assertEquals(2, ((FolderButtonInfo) button.getInfo()).getFolderViewInfo().getItemsInfoList().size());

		Class<?>[] effects = { DialogFolderEffect.class, NovaFolderEffect.class, IosFolderEffect.class };
		// Folder types 0, 1 and 2 are expected to open the dialog, Nova and iOS effects in turn;
		// each is written, loaded into LConfig, opened, checked through the first child of the
		// container and closed with back.
		for (int type = 0; type < 3; type++) {
			mLauncher.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("folderTypePreference", type).commit();
			LConfig.loadPreferences(mLauncher.getSharedPreferences("Settings", Context.MODE_PRIVATE));
			openFolder(button);
			assertEquals(effects[type], folderContainer().getChildAt(0).getClass());
			mLauncher.onBackPressed();
			idleFor(1000);
			assertEquals(ConstVal.FolderStatus.END_CLOSE, folderContainer().getFolderStatus());
		}

		// the Nova effect has the title field and the button that adds apps
		mLauncher.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("folderTypePreference", 1).commit();
		LConfig.loadPreferences(mLauncher.getSharedPreferences("Settings", Context.MODE_PRIVATE));
		FolderView folder = openFolder(button);
		FolderEditText title = findView(folderContainer(), FolderEditText.class);
		title.requestFocus();
		// IME_ACTION_DONE commits the typed title, which the folder button shows later.
		title.setText("Chats");
		title.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The first Button under the container is the one that adds apps.
		findView(folderContainer(), Button.class).performClick();
		LauncherTestSupport.idle(10);
		CustomChoiceDialog dialog = mLauncher.getMainWindow().getAppListDialog();
		assertTrue(dialog.isShown());
		((View) findText(dialog, "Notes").getParent()).performClick();
		findText(dialog, mLauncher.getString(R.string.button_confirm)).performClick();
		idleFor(1000);
		assertEquals(3, folder.getAppItemsList().size());

		// WhatsApp is taken out of the folder onto the page
		int[] cell = centreOf(button);
		// Three cells right of and two rows above the folder's cell at column 0, row 4 lands on
		// the page outside the open folder, so the folder closes and WhatsApp drops onto the page.
		cell[0] += 3 * button.getWidth();
		cell[1] -= 2 * button.getHeight();
		drag(item(folder, "com.whatsapp"), cell);
		assertEquals(ConstVal.FolderStatus.END_CLOSE, folderContainer().getFolderStatus());
		assertTrue(findItem(page(), "com.whatsapp") instanceof LauncherButton);
		assertEquals(2, folder.getAppItemsList().size());
		assertEquals("Chats", findView(button, TextView.class).getText().toString());

		LauncherTestSupport.idle();
		// Apps inside a folder store the folder button's _id as folderId, while WhatsApp, back on
		// the page, has no folder row and sits on page 0.
		int folderId = button.getInfo().getData()._id;
		assertEquals(folderId, homescreenRow("org.example.notes", "folderId"));
		assertEquals(-1, homescreenRow("com.whatsapp", "folderId"));
		assertEquals(0, homescreenRow("com.whatsapp", "pageId"));
		// The folder's own row keeps the new title.
		Cursor cursor = SqlExecutor.getInstance(mLauncher).rawQuery("select title from homescreen where _id = " + folderId);
		assertTrue(cursor.moveToFirst());
		assertEquals("Chats", cursor.getString(0));
		cursor.close();
	}

	// ---- the launcher and what it shows ----


	private void start() {
		mController = LauncherTestSupport.launch();
		mLauncher = mController.get();
		// the first-run guide covers the screen until the user closes it
		ViewGroup content = mLauncher.findViewById(android.R.id.content);
		// The loop walks backwards so that removing a child does not shift the children still to
		// be checked.
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			if (content.getChildAt(i) instanceof GuideLineViewContainer) {
				content.removeViewAt(i);
			}
		}
	}

	private com.drarevan.launcher.viewport.HomeViewport viewport() {
		return mLauncher.getMainWindow().getHomeScreenWindow().getViewport();
	}

	private Page page() {
		return viewport().getCurrentPage();
	}

	private Page dock() {
		return mLauncher.getMainWindow().getHomeScreenWindow().getDockViewport().getCurrentPage();
	}

	private Page drawerPage() {
		return mLauncher.getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport().getPageList().get(0);
	}

	private FolderViewContainer folderContainer() {
		return ViewComponentsFactory.createFolderViewContainer(mLauncher);
	}

	private FolderButton folderButton() {
		for (AppItem item : page().getAppItemsList()) {
			if (item instanceof FolderButton) {
				return (FolderButton) item;
			}
		}
		throw new AssertionError("no folder on the page");
	}

	private int homescreenRow(String packageName, String column) {
		// The method idles first, then reads one column of the package's launcherbutton row, or -1
		// when no such row exists; the column and package names are joined into the SQL text.
		LauncherTestSupport.idle();
		Cursor cursor = SqlExecutor.getInstance(mLauncher).rawQuery("select " + column + " from homescreen where itemType = 'launcherbutton' and packageName = '"
						+ packageName + "'");
		int value = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return value;
	}

	private void assertStarted(String packageName) {
		Intent started = shadowOf(mLauncher).getNextStartedActivity();
		assertEquals(packageName, started.getComponent().getPackageName());
	}

	// ---- what the user does ----

	/** Taps an icon: its touch area is the top child of a launcher button. */
	private void tap(AppItem item) {
		item.getChildAt(item.getChildCount() - 1).performClick();
		idleFor(1000);
	}

	private FolderView openFolder(FolderButton button) {
		// the icons of a folder button take its taps
		button.getChildAt(2).performClick();
		idleFor(1000);
		assertEquals(ConstVal.FolderStatus.END_OPEN, folderContainer().getFolderStatus());
		return findView(folderContainer(), FolderView.class);
	}

	private static int[] centreOf(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		// x is the horizontal centre but y sits a third of the way down: a view at (100, 400)
		// sized 120 x 150 gives (160, 450).
		return new int[] { loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 3 };
	}

	/** Long-presses the icon, moves the finger to the target in a few steps, holds it there and lifts it. */
	private void drag(View item, int[] to) {
		int[] from = centreOf(item);
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		// Holding for 700 ms turns the press into a long press before any move.
		idleFor(700);
		// the first move goes to the launcher's window, which takes over the touch from the icon
		touch(MotionEvent.ACTION_MOVE, from[0] + 1, from[1]);
		touch(MotionEvent.ACTION_MOVE, from[0] + 2, from[1]);
		// Five moves of a fifth of the distance each, by integer division: from x 60 to 360 they
		// reach 120, 180, 240, 300 and 360.
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 5, from[1] + (to[1] - from[1]) * i / 5);
			idleFor(50);
		}
		// The 400 ms holds before and after the final move let the drop target settle under the
		// finger before the lift.
		idleFor(400);
		touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
		idleFor(400);
		touch(MotionEvent.ACTION_UP, to[0], to[1]);
		idleFor(1000);
		LauncherTestSupport.idle();
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime, with no meta state; the event
		// enters at the decor view so it passes through the whole view tree, and it is recycled
		// after dispatch.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		mLauncher.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}
}
