/*
 * Checks that package broadcasts reach a running launcher. An install adds the app to the drawer
 * in order and to the saved "allapp" table. An uninstall removes it from the pages, dock, folder,
 * custom tab and both tables, a replace drops the saved icon, and apps made available on external
 * storage join the drawer. Each test resets the process's static state before it and closes its
 * launcher through the shared controller field after it; broadcast sends through the application
 * and then idles five rounds so the receiver and the data thread can finish before the assertions.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.db;
import static com.drarevan.launcher.LauncherTestSupport.drawerTitles;
import static com.drarevan.launcher.LauncherTestSupport.gridTitles;
import static com.drarevan.launcher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.viewport.AppDrawerViewport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Package install, replace and uninstall events and SD card apps reach the pages, dock, folders and drawer. */
@RunWith(RobolectricTestRunner.class)
public class InstallEventsTest {

	/**
	 * The same component that installSomeApps installs.
	 */
	private static final ComponentName GMAIL = new ComponentName("com.google.android.gm",
			"com.google.android.gm.ConversationListActivityGmail");

	/**
	 * Set by start or by a test itself; tearDown closes it, and close does nothing while it is
	 * null.
	 */
	private ActivityController<Launcher> controller;

	@Before
	public void setUp() {
		LauncherTestSupport.forgetEarlierTests();
	}

	@After
	public void tearDown() {
		LauncherTestSupport.close(controller);
	}

	@Test
	public void anInstalledAppJoinsTheDrawerInItsOrderAndIsSaved() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = start();

		// The app goes into the package manager before the broadcast, since the event names only
		// the package.
		LauncherTestSupport.installApp("org.example.atlas", "org.example.atlas.MapActivity", "Atlas");
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "org.example.atlas", null)));

		// The drawer is alphabetical, so "Atlas" comes before the four apps already there.
		assertEquals(Arrays.asList("Atlas", "Camera", "Gmail", "Notes", "WhatsApp"), drawerTitles(launcher));
		assertTrue(packages(launcher, "allapp").contains("org.example.atlas"));
	}

	@Test
	public void anUninstalledAppLeavesThePagesDockFolderDrawerAndTabs() {
		LauncherTestSupport.installSomeApps();
		DatabaseService db = ((LauncherApplication) RuntimeEnvironment.getApplication()).getDBService();
		// Marks the first start as done, so the launcher starts from the rows written below.
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("firstMode", false).commit();
		// The dock holds the all-apps button at cellX 0 and GMAIL at 1; the page holds GMAIL at
		// cell 0 and a folder at 1, whose row id becomes the folderId of the two rows inside it.
		row(db, ConstVal.ALLAPPBUTTON_PACKAGENAME, ConstVal.ALLAPPBUTTON_PACKAGENAME, "dock", -1, 0, "launcherbutton");
		row(db, GMAIL.getPackageName(), GMAIL.getClassName(), "dock", -1, 1, "launcherbutton");
		row(db, GMAIL.getPackageName(), GMAIL.getClassName(), "viewport", -1, 0, "launcherbutton");
		int folder = row(db, "com.drarevan.folder", "com.drarevan.folder", "viewport", -1, 1, "folderbutton");
		row(db, GMAIL.getPackageName(), GMAIL.getClassName(), "viewport", folder, 0, "launcherbutton");
		row(db, "org.example.notes", "org.example.notes.NotesActivity", "viewport", folder, 1, "launcherbutton");
		// A custom drawer tab with id 0 holding GMAIL, which becomes the first entry of the custom
		// tab list.
		ContentValues tab = new ContentValues();
		tab.put("tabName", "Mail");
		tab.put("tabId", 0);
		tab.put("packageName", GMAIL.getPackageName());
		tab.put("activityName", GMAIL.getClassName());
		tab.put("itemType", "launcherbutton");
		tab.put("owner", "allapp");
		db.insertData("customtab", tab);
		Launcher launcher = start();
		// The folder is the second item of the first page; this info object is read again after
		// the event, so the removal has to change it in place.
		FolderButtonInfo folderInfo = (FolderButtonInfo) homePageItems(launcher).get(1);
		assertEquals(2, folderInfo.getFolderViewInfo().getItemsInfoList().size());
		AppDrawerViewport mailTab = launcher.getMainWindow().getAppDrawerWindow().getCustomTabContentsList().get(0)
				.getAppDrawerViewport();
		assertEquals(Arrays.asList("Gmail"), gridTitles(mailTab));

		// The package leaves the package manager before its removal is announced.
		uninstall(GMAIL);
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", GMAIL.getPackageName(), null)));

		assertFalse(drawerTitles(launcher).contains("Gmail"));
		// Only the all-apps button is left in the dock, the folder alone on the page, and the
		// other app inside the folder.
		assertEquals(Arrays.asList(ConstVal.ALLAPPBUTTON_PACKAGENAME), packagesOf(dockItems(launcher)));
		assertEquals(Arrays.asList("com.drarevan.folder"), packagesOf(homePageItems(launcher)));
		assertEquals(Arrays.asList("org.example.notes"), packagesOf(folderInfo.getFolderViewInfo().getItemsInfoList()));
		assertFalse(gridTitles(mailTab).contains("Gmail"));
		// Both saved tables lose the package, not only the views.
		assertFalse(packages(launcher, "homescreen").contains(GMAIL.getPackageName()));
		assertFalse(packages(launcher, "allapp").contains(GMAIL.getPackageName()));
	}

	@Test
	public void aReplacedAppHasItsSavedIconDroppedToBeLoadedAgain() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = start();
		// The icon saved in the "allapp" row exists after the start.
		assertNotNull(savedIcon(launcher, "org.example.notes"));

		Intent replaced = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "org.example.notes", null));
		// EXTRA_REPLACING marks an update of an installed package rather than a new one.
		replaced.putExtra(Intent.EXTRA_REPLACING, true);
		broadcast(replaced);

		// The saved icon is cleared so it is loaded again, while the drawer still lists the app
		// once.
		assertNull(savedIcon(launcher, "org.example.notes"));
		assertEquals(Arrays.asList("Camera", "Gmail", "Notes", "WhatsApp"), drawerTitles(launcher));
	}

	@Test
	public void appsOnTheSdCardShowUpWhenItIsReady() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = start();
		// Installed in the package manager with no install broadcast, so only the availability
		// event below can bring them in.
		LauncherTestSupport.installApp("org.example.sdmaps", "org.example.sdmaps.Main", "Sdmaps");
		LauncherTestSupport.installApp("org.example.sdgames", "org.example.sdgames.Main", "Sdgames");

		// the card's apps arrive out of order and join the drawer in its alphabet order; one already there stays once
		Intent ready = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		ready.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST,
				new String[] { "org.example.sdmaps", "org.example.sdgames", "com.whatsapp" });
		broadcast(ready);

		// Six titles: the four from the start plus the two card apps, with com.whatsapp not
		// doubled.
		assertEquals(Arrays.asList("Camera", "Gmail", "Notes", "Sdgames", "Sdmaps", "WhatsApp"), drawerTitles(launcher));
	}

	@Test
	public void anEventBeforeTheLauncherFinishedLoadingWaitsForIt() {
		LauncherTestSupport.installSomeApps();
		start();
		// The package goes while no launcher runs, with its icon still saved on the first page
		// from the first start.
		controller.pause().stop().destroy();
		uninstall(GMAIL);

		// Only created, not started, so the loaded flag is still false when the broadcast is sent.
		controller = Robolectric.buildActivity(Launcher.class).create();
		assertFalse(Launcher.LoadedState.isLoaded());
		// Sent with no idle, so the event arrives before loading has finished.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", GMAIL.getPackageName(), null)));
		controller.start().resume().visible();
		LauncherTestSupport.waitUntilLoaded();
		// After loading, three more idles let the held event run.
		idle(3);

		// only the uninstall event takes the home page's icon away: the loader keeps what the page has saved
		assertFalse(packagesOf(homePageItems(controller.get())).contains(GMAIL.getPackageName()));
		assertFalse(packages(controller.get(), "homescreen").contains(GMAIL.getPackageName()));
	}

	// ---- helpers ----

	private Launcher start() {
		// launch neither forgets earlier tests nor installs apps; setUp and each test do that.
		controller = LauncherTestSupport.launch();
		return controller.get();
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Each round sleeps 50 ms and then runs the main looper, giving the data thread time to
		// post its results back.
		idle(5);
	}

	/** Takes a package off the package manager (its activity first, which Robolectric would keep otherwise). */
	private static void uninstall(ComponentName activity) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.removeActivity(activity);
		pm.removePackage(activity.getPackageName());
	}

	/** A saved item of the home screen table, page 0; returns its id. */
	private static int row(DatabaseService db, String packageName, String activityName, String owner, int folderId,
			int cellX, String itemType) {
		// cellY is -1 for dock rows and 0 otherwise, preInstalled is 2 for packages starting with
		// com.drarevan and 0 otherwise, and only a folder gets the title "Mail"; the returned id
		// is insertData's long cast to int.
		ContentValues cv = new ContentValues();
		cv.put("packageName", packageName);
		cv.put("activityName", activityName);
		cv.put("cellX", cellX);
		cv.put("cellY", owner.equals("dock") ? -1 : 0);
		cv.put("spanX", 1);
		cv.put("spanY", 1);
		cv.put("appWidgetId", -1);
		cv.put("owner", owner);
		cv.put("folderId", folderId);
		cv.put("pageId", 0);
		cv.put("itemType", itemType);
		cv.put("title", itemType.equals("folderbutton") ? "Mail" : "");
		cv.put("preInstalled", packageName.startsWith("com.drarevan") ? 2 : 0);
		cv.put("isHidden", 0);
		return (int) db.insertData("homescreen", cv);
	}

	private static List<AppItemInfo> homePageItems(Launcher launcher) {
		// Read from the viewport model rather than the views.
		return launcher.getMainWindow().getHomeScreenWindow().getViewport().getViewportModel().getPageModelList()
				.get(0).getItemsInfoList();
	}

	private static List<AppItemInfo> dockItems(Launcher launcher) {
		return launcher.getMainWindow().getHomeScreenWindow().getDockViewport().getViewportModel().getPageModelList()
				.get(0).getItemsInfoList();
	}

	private static List<String> packagesOf(List<AppItemInfo> items) {
		List<String> packages = new ArrayList<String>();
		for (AppItemInfo item : items) {
			packages.add(item.getData().packageName);
		}
		return packages;
	}

	private static List<String> packages(Launcher launcher, String table) {
		List<String> packages = new ArrayList<String>();
		Cursor cursor = db(launcher).loadEntireData(table);
		while (cursor.moveToNext()) {
			// One entry per row in the table's order, duplicates kept.
			packages.add(cursor.getString(cursor.getColumnIndex("packageName")));
		}
		cursor.close();
		return packages;
	}

	private static byte[] savedIcon(Launcher launcher, String packageName) {
		Cursor cursor = db(launcher).loadEntireData("allapp");
		byte[] icon = null;
		while (cursor.moveToNext()) {
			// When several rows match, the last one's icon wins; null when none match or the blob
			// is null.
			if (cursor.getString(cursor.getColumnIndex("packageName")).equals(packageName)) {
				icon = cursor.getBlob(cursor.getColumnIndex("shortcutIcon"));
			}
		}
		cursor.close();
		return icon;
	}
}
