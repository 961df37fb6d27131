/*
 * Robolectric tests that drive the launcher's app drawer through its real views. Each test
 * installs fake packages, launches the activity through LauncherTestSupport and switches to drawer
 * mode. It then acts as a user would, through click areas, the action bar popup menu and alert
 * dialogs, and asserts the titles shown in the grid, the list, the recent area or the custom tabs.
 * Many tests restart through the shared controller field to check that orders, tabs and hidden
 * apps survive a relaunch. UI steps are followed by idle calls so that posted work runs before the
 * assertions.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.db;
import static com.drarevan.launcher.LauncherTestSupport.drawerTitles;
import static com.drarevan.launcher.LauncherTestSupport.findButton;
import static com.drarevan.launcher.LauncherTestSupport.gridTitles;
import static com.drarevan.launcher.LauncherTestSupport.idle;
import static com.drarevan.launcher.LauncherTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.addappsDialog.CustomChoiceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The app drawer, opened from the dock, with its layouts, sort orders, letter index and tabs. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	/**
	 * Holds the controller of the current launch; start and restart replace it, and tearDown
	 * closes whatever it holds last.
	 */
	private ActivityController<Launcher> controller;

	@Before
	public void setUp() {
		LauncherTestSupport.forgetEarlierTests();
	}

	@After
	public void tearDown() {
		// Closes the launch held by controller after each test, which after a restart is the
		// relaunched activity.
		LauncherTestSupport.close(controller);
	}

	@Test
	public void dockButtonOpensTheDrawerWithEveryAppInAlphabetAndPinyinOrder() {
		installMixedTitles();
		Launcher launcher = start();
		// The first item on the dock's first page is taken as the all-apps button.
		AppItem allAppsButton = launcher.getMainWindow().getHomeScreenWindow().getDockViewport().getPageList().get(0)
				.getAppItemsList().get(0);

		// The AppItem itself is not clicked; clickArea returns its child that carries the click
		// listener.
		clickArea(allAppsButton).performClick();
		LauncherTestSupport.idle();

		assertEquals(WindowModeType.DRAWER, WindowSwitcher.getInstance().getCurrentWindowMode());
		assertEquals(View.VISIBLE, launcher.getMainWindow().getAppDrawerWindow().getVisibility());
		// 百度 BAIDU, 地图 DITU, 微信 WEIXIN sort among the Latin titles; the launcher itself is not listed
		assertEquals(Arrays.asList("alpha", "\u767e\u5ea6", "Camera", "\u5730\u56fe", "\u5fae\u4fe1", "Zoom"),
				gridTitles(launcher.getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport()));
	}

	@Test
	public void everyAppReachesTheDrawerWhenTheSystemListsTheLaunchersOwnEntryLast() {
		// the system lists com.android.* before com.drarevan.launcher
		LauncherTestSupport.installApp("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
		LauncherTestSupport.installApp("com.android.camera", "com.android.camera.Camera", "Camera");
		// The same two titles are expected from the first launch and from the relaunch.
		List<String> titles = Arrays.asList("Calculator", "Camera");

		start();
		assertEquals(titles, gridTitles(openDrawer().getAllAppDrawerViewport()));
		restart();
		assertEquals(titles, gridTitles(openDrawer().getAllAppDrawerViewport()));
	}

	@Test
	public void listLayoutFromTheMenuHasLetterSectionsAndTheIndexJumpsTheList() {
		installMixedTitles();
		Launcher launcher = start();
		DrawerWindow drawer = openDrawer();

		// Once the list layout is picked, the grid viewport goes GONE and the list's parent is
		// shown instead.
		chooseLayout(launcher, 1); // List, alphabetical

		ListView list = drawer.findViewById(R.id.list_view);
		assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
		assertEquals(View.GONE, drawer.getAllAppDrawerViewport().getVisibility());
		assertEquals(Arrays.asList("alpha", "\u767e\u5ea6", "Camera", "\u5730\u56fe", "\u5fae\u4fe1", "Zoom"),
				listTitles(list));
		// Position 4 is the first title sorting under W, so its row shows a visible section header
		// reading "W".
		View weixinRow = list.getAdapter().getView(4, null, list);
		assertEquals("W", ((TextView) weixinRow.findViewById(R.id.alpha_title)).getText().toString());
		assertEquals(View.VISIBLE, weixinRow.findViewById(R.id.alpha).getVisibility());

		MyLetterListView letters = drawer.findViewById(R.id.MyLetterListView01);
		assertEquals(View.VISIBLE, letters.getVisibility());
		touchLetter(letters, 24); // "W" in # 0-9 A..Z
		// Touching W selects position 4, the first W row in the list.
		assertEquals(4, list.getSelectedItemPosition());
		// The chosen layout is stored in preferences under currentLayoutType.
		assertEquals("LIST_LAYOUT_ALPHABET", settings(launcher).getString("currentLayoutType", null));
	}

	@Test
	public void installDateAndMostUsedOrdersAreKeptAfterARestart() {
		// Install times of 1000, 3000 and 2000 give a newest-first order that matches neither the
		// alphabetical order nor the install-call order.
		install("org.example.old", "Aardvark", 1000L);
		install("org.example.newest", "Mole", 3000L);
		install("org.example.mid", "Zebra", 2000L);
		Launcher launcher = start();
		openDrawer();

		chooseLayout(launcher, 2); // Grid, by install date
		assertEquals(Arrays.asList("Mole", "Zebra", "Aardvark"), drawerTitles(launcher));

		// The install-date order must be the same after a relaunch.
		launcher = restart();
		assertEquals(Arrays.asList("Mole", "Zebra", "Aardvark"), drawerTitles(launcher));

		openDrawer();
		// Aardvark is launched once, Zebra twice and Mole never, so the most-used order is Zebra,
		// Aardvark, Mole.
		clickApp(launcher, "Aardvark");
		clickApp(launcher, "Zebra");
		clickApp(launcher, "Zebra");
		chooseLayout(launcher, 4); // Grid, most used
		assertEquals(Arrays.asList("Zebra", "Aardvark", "Mole"), drawerTitles(launcher));
	}

	@Test
	public void recentTabShowsTheAppsLaunchedFromTheDrawer() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = start();
		openDrawer();

		clickApp(launcher, "Notes");

		// The click starts the app's own activity, and the app is then listed in the drawer's
		// recent container.
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(new ComponentName("org.example.notes", "org.example.notes.NotesActivity"), started.getComponent());
		assertEquals(Arrays.asList("Notes"), gridTitles(launcher.getMainWindow().getAppDrawerWindow().getRecentContainer()));

		// The recent list must survive a relaunch.
		launcher = restart();
		assertEquals(Arrays.asList("Notes"), gridTitles(launcher.getMainWindow().getAppDrawerWindow().getRecentContainer()));
	}

	@Test
	public void newTabIsNamedFilledFromTheChoiceDialogAndKeptAfterARestart() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = start();
		DrawerWindow drawer = openDrawer();

		// Picking the new-drawer item opens a dialog whose view is an EditText for the tab name.
		menu(drawer, R.id.allappwindowMenuItemNewDrawer);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("Work");
		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the name opens the choice dialog, which lists the installed apps as clickable
		// cells.
		idle(5);
		CustomChoiceDialog choice = launcher.getMainWindow().getAppListDialog();
		assertTrue(choice.isShown());
		for (View app : choiceApps(choice)) {
			String title = ((TextView) app.findViewById(R.id.ItemText)).getText().toString();
			if (title.equals("Gmail") || title.equals("Notes")) {
				// Clicking a cell selects that app, so only Gmail and Notes go into the new tab.
				app.performClick();
			}
		}
		findButton(choice, choice.getResources().getString(R.string.button_confirm)).performClick();
		idle(3);

		TabHost tabs = drawer.findViewById(R.id.tab_host);
		// The new tab is the fourth of four and is selected.
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(3, tabs.getCurrentTab());
		assertEquals("Work", ((TextView) tabs.getCurrentTabView().findViewById(R.id.tab_title)).getText().toString());
		assertEquals(Arrays.asList("Gmail", "Notes"), gridTitles(drawer.getCustomTabContentsList().get(0).getAppDrawerViewport()));
		// The new tab is stored as custom tab 0 with one database row per chosen app; the cursor
		// is closed after counting.
		Cursor rows = db(launcher).loadDataInCustomTab(0);
		assertEquals(2, rows.getCount());
		rows.close();

		launcher = restart();
		drawer = launcher.getMainWindow().getAppDrawerWindow();
		tabs = drawer.findViewById(R.id.tab_host);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(Arrays.asList("Gmail", "Notes"), gridTitles(drawer.getCustomTabContentsList().get(0).getAppDrawerViewport()));
	}

	@Test
	public void choiceDialogTurnedBeforeItsAppsAreLoadedShowsThemOnceLoaded() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = start();
		DrawerWindow drawer = openDrawer();
		// the data thread is held, so the dialog is shown before it builds its content
		final CountDownLatch hold = new CountDownLatch(1);
		// A runnable that blocks on the latch is posted to the data thread's looper, so data work
		// posted after it waits until countDown.
		new Handler(launcher.getDataHandlerThread().getLooper()).post(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		menu(drawer, R.id.allappwindowMenuItemNewDrawer);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("Work");
		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CustomChoiceDialog choice = launcher.getMainWindow().getAppListDialog();
		idle(1);
		// A copy of the current configuration, turned to landscape, reaches the dialog while its
		// content is still unbuilt.
		Configuration turned = new Configuration(launcher.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		choice.onConfigurationChanged(turned);
		// Releasing the latch lets the queued loading run; afterwards the dialog must still be
		// shown and hold all four installed apps.
		hold.countDown();
		idle(5);
		assertTrue(choice.isShown());
		assertEquals(4, choiceApps(choice).size());
	}

	@Test
	public void hiddenAppsAreKeptOutOfTheDrawerInItsOrderAndAfterARestart() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = start();
		Set<String> hidden = new HashSet<String>();
		// Each hidden entry is stored as "package,activity" in the appsHidePreference set.
		hidden.add("org.example.notes,org.example.notes.NotesActivity");

		settings(launcher).edit().putStringSet("appsHidePreference", hidden).commit();
		// After the commit, PreferencesManager is told of AppsHiddenChanged, and the drawer is
		// checked only once that has run.
		PreferencesManager.getInstance().notifyPreferenceChanged(PreferencesManager.PreferenceChangedType.AppsHiddenChanged);
		idle(3);

		assertEquals(Arrays.asList("Camera", "Gmail", "WhatsApp"), drawerTitles(launcher));
		launcher = restart();
		assertEquals(Arrays.asList("Camera", "Gmail", "WhatsApp"), drawerTitles(launcher));
		DrawerWindow drawer = openDrawer();
		// The list layout must leave out the hidden app too.
		chooseLayout(launcher, 1);
		assertEquals(Arrays.asList("Camera", "Gmail", "WhatsApp"), listTitles((ListView) drawer.findViewById(R.id.list_view)));
	}

	// ---- helpers ----

	private Launcher start() {
		controller = LauncherTestSupport.launch();
		return controller.get();
	}

	private Launcher restart() {
		// The relaunched controller replaces the old one, so that tearDown closes the new launch.
		controller = LauncherTestSupport.relaunch(controller);
		return controller.get();
	}

	/**
	 * Latin and Chinese titles are installed in an order unlike the expected one, all with install
	 * time 0.
	 */
	private static void installMixedTitles() {
		install("org.example.zoom", "Zoom", 0L);
		install("org.example.weixin", "\u5fae\u4fe1", 0L);
		install("org.example.alpha", "alpha", 0L);
		install("org.example.baidu", "\u767e\u5ea6", 0L);
		install("org.example.camera", "Camera", 0L);
		install("org.example.ditu", "\u5730\u56fe", 0L);
	}

	/** Like LauncherTestSupport.installApp, with the package's install time. */
	private static void install(String packageName, String label, long updateTime) {
		// The launchable activity is named after the package plus ".Main".
		ComponentName component = LauncherTestSupport.installApp(packageName, packageName + ".Main", label);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pkg = pm.getInternalMutablePackageInfo(component.getPackageName());
		// The time is set on the package info that the shadow package manager keeps, and the
		// install-date layout is expected to follow these values.
		pkg.lastUpdateTime = updateTime;
	}

	private DrawerWindow openDrawer() {
		// Switches the mode directly instead of clicking the dock button as the first test does.
		WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.DRAWER);
		idle(2);
		return controller.get().getMainWindow().getAppDrawerWindow();
	}

	/** The drawer's action bar menu, as the user picks one of its items. */
	private static void menu(DrawerWindow drawer, int itemId) {
		// Clicking the action bar builds a popup menu; the item's listener is then called
		// directly, as a tap on it would.
		drawer.findViewById(R.id.action_bar).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
	}

	private static void chooseLayout(Launcher launcher, int item) {
		menu(launcher.getMainWindow().getAppDrawerWindow(), R.id.allappwindowMenuItemSwtichLayout);
		// Clicks the given index in the layout dialog, then waits for the drawer to rebuild.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(3);
	}

	private static void clickApp(Launcher launcher, String title) {
		// Searches only the all-apps viewport, matching on the item data's title, and fails with
		// an AssertionError if no item matches.
		for (Page page : launcher.getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport().getPageList()) {
			for (AppItem item : page.getAppItemsList()) {
				if (item.getInfo().getData().title.equals(title)) {
					clickArea(item).performClick();
					idle(2);
					return;
				}
			}
		}
		throw new AssertionError("no " + title + " in the drawer");
	}

	/**
	 * Returns the first direct child that has a click listener; the button must be a ViewGroup or
	 * the cast throws.
	 */
	private static View clickArea(View button) {
		ViewGroup group = (ViewGroup) button;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).hasOnClickListeners()) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError("no click area");
	}

	private static void touchLetter(MyLetterListView letters, int index) {
		// Aims at the centre of the index-th of 28 equal bands (#, 0-9, A to Z), so index 24 is W;
		// on a 560-pixel view, y = 560 × 24.5 / 28 = 490, and x stays 5 pixels from the left edge.
		float y = letters.getHeight() * (index + 0.5f) / 28f;
		LauncherTestSupport.tapAt(letters, 5, y);
		idle(1);
	}

	private static List<String> listTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is an ItemData whose title is read directly.
			titles.add(((ItemData) list.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	private static List<View> choiceApps(View view) {
		List<View> apps = new ArrayList<View>();
		// A view counts as an app cell when it has a click listener and contains an ItemMask view
		// without being that view itself; the search does not descend into a matched cell, so each
		// cell is counted once.
		if (view.findViewById(R.id.ItemMask) != null && view.getId() != R.id.ItemMask && view.hasOnClickListeners()) {
			apps.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				apps.addAll(choiceApps(((ViewGroup) view).getChildAt(i)));
			}
		}
		return apps;
	}
}
