/*
 * Checks importing another launcher's home layout from that launcher's content provider.
 * FavoritesProvider keeps a favorites table in an in-memory SQLite database and is registered
 * under the other launcher's settings authority. The first test fills that table and walks the
 * import settings screen from its list entry through the confirmation dialog. It then reads the
 * result back from the notification, the home pages, the folder, the dock and the saved
 * "homescreen" table. The second test skips the screen and asks ImportAdapterFactory's adapters
 * directly for the dock and home data they build from such a table.
 */
package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.Preference;

import com.drarevan.launcher.datatransfer.IImportAdapter;
import com.drarevan.launcher.datatransfer.ImportAdapterFactory;
import com.drarevan.launcher.settings.ImportPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportLauncherTest {

	/** The other launcher's favourites, as its own provider serves them. */
	public static class FavoritesProvider extends LauncherTestSupport.FakeProvider {
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each provider instance starts with an
			// empty table and leaves no file behind for later tests.
			mDb = SQLiteDatabase.create(null);
			// Holds only the columns the import reads; addIntent always writes spanX and spanY as
			// 1 and iconType as 0.
			mDb.execSQL("create table favorites (_id integer primary key, title text, intent text, container integer,"
					+ " screen integer, cellX integer, cellY integer, spanX integer, spanY integer, itemType integer,"
					+ " iconType integer)");
			return true;
		}

		/**
		 * The component comes in flattened form, where a class starting with a dot is relative to
		 * the package: "org.example.notes/.NotesActivity" becomes org.example.notes.NotesActivity
		 * in an ACTION_MAIN intent stored as its URI string. A null component stores a null
		 * intent, as the folder row of the first test does.
		 */
		void add(int id, String title, String component, int container, int screen, int cellX, int cellY, int itemType) {
			addIntent(id, title, component == null ? null : new Intent(Intent.ACTION_MAIN).setComponent(
					ComponentName.unflattenFromString(component)).toUri(0), container, screen, cellX, cellY, itemType);
		}

		/**
		 * Takes the intent text as the other launcher stores it, for rows that name no component,
		 * such as the drawer action row of the NOVA table.
		 */
		void addIntent(int id, String title, String intent, int container, int screen, int cellX, int cellY,
				int itemType) {
			ContentValues cv = new ContentValues();
			cv.put("_id", id);
			cv.put("title", title);
			cv.put("intent", intent);
			cv.put("container", container);
			cv.put("screen", screen);
			cv.put("cellX", cellX);
			cv.put("cellY", cellY);
			cv.put("spanX", 1);
			cv.put("spanY", 1);
			cv.put("itemType", itemType);
			cv.put("iconType", 0);
			mDb.insert("favorites", null, cv);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The uri is ignored: every query reads the one favorites table with the caller's
			// projection, selection and order, and no grouping.
			return mDb.query("favorites", projection, selection, args, null, null, sortOrder);
		}
	}

	@Test
	public void importFromLauncher2PutsItsFavouritesOnThePagesAndInTheDock() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();
		// While no other launcher is installed, the screen's first entry is disabled and its
		// summary says there is no launcher to import.
		Preference none = buildImportScreen().getPreferenceScreen().getPreference(0);
		assertEquals(launcher.getString(R.string.no_launcher_to_import), none.getSummary());
		assertFalse(none.isEnabled());

		// The package makes the other launcher appear in the list, and the provider set up under
		// its authority supplies its rows.
		LauncherTestSupport.installPackage("com.android.launcher", "Launcher", null);
		FavoritesProvider other = Robolectric.setupContentProvider(FavoritesProvider.class,
				"com.android.launcher2.settings");
		// Container -100 puts a row on the home page whose index is screen, -101 puts it in the
		// dock, and 2 puts it inside the row with id 2, the folder of itemType 2.
		other.add(1, "Gmail", "com.google.android.gm/.ConversationListActivityGmail", -100, 0, 0, 0, 0);
		other.add(2, "Work", null, -100, 0, 1, 0, 2);
		other.add(3, "Notes", "org.example.notes/.NotesActivity", 2, 0, 0, 0, 0);
		other.add(4, "Camera", "org.example.camera/.CameraActivity", 2, 0, 1, 0, 0);
		other.add(5, "WhatsApp", "com.whatsapp/.Main", -100, 1, 2, 3, 0);
		other.add(6, "Camera", "org.example.camera/.CameraActivity", -101, 0, 0, 0, 0);

		// the user picks the launcher in the list, reads what will be imported and confirms
		ImportPreference screen = buildImportScreen();
		// The screen is built again after the install so its list now holds the other launcher;
		// the entry is found by key and titled with the package label given above.
		Preference entry = screen.getPreferenceScreen().findPreference("LAUNCHER2");
		assertEquals("Launcher", entry.getTitle());
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog counts two pages (screens 0 and 1), one dock page and one folder, each on its
		// own line.
		assertEquals("Pages: 2\nDock pages: 1\nFolders: 1\nApps: 4", shadowOf(dialog).getMessage().toString());
		// The positive button starts the import; idle lets the background work run and post back.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LauncherTestSupport.idle();
		// the notification says so and opens the launcher when tapped
		Notification done = shadowOf((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		// Notification id 1 carries the app name as title and the success text.
		assertEquals(launcher.getString(R.string.app_name), shadowOf(done).getContentTitle());
		assertEquals(launcher.getString(R.string.import_success), shadowOf(done).getContentText());
		assertEquals(Launcher.class.getName(),
				shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

		List<Page> pages = launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList();
		// Items keep the other launcher's cells: each is shown as title@cellX,cellY, with the
		// folder at 1,0 beside the first app at 0,0.
		assertEquals("[Gmail@0,0, Work@1,0]", titles(pages.get(0).getAppItemsList()).toString());
		// The screen-1 row lands on the second page at its own cell 2,3.
		assertEquals("[WhatsApp@2,3]", titles(pages.get(1).getAppItemsList()).toString());
		// The folder is the second item of the first page, and its view info lists the apps inside
		// it.
		FolderButtonInfo folder = (FolderButtonInfo) pages.get(0).getAppItemsList().get(1).getInfo();
		List<String> inFolder = new ArrayList<String>();
		for (AppItemInfo info : folder.getFolderViewInfo().getItemsInfoList()) {
			inFolder.add(info.getData().title);
		}
		// The folder holds the two container-2 rows in id order.
		assertEquals("[Notes, Camera]", inFolder.toString());
		Page dock = launcher.getMainWindow().getHomeScreenWindow().getDockViewport().getPageList().get(0);
		List<String> dockItems = new ArrayList<String>();
		for (AppItem item : dock.getAppItemsList()) {
			dockItems.add(item.getInfo().getData().packageName);
		}
		// The dock holds the dock row's package, then the all-apps button after it, since the
		// other launcher's dock had no drawer button row.
		assertEquals(Arrays.asList("org.example.camera", ConstVal.ALLAPPBUTTON_PACKAGENAME), dockItems);

		// what was imported is saved: the home screen table holds exactly these items
		List<String> rows = new ArrayList<String>();
		Cursor cursor = ((LauncherApplication) launcher.getApplication()).getDBService().loadEntireData("homescreen");
		while (cursor.moveToNext()) {
			// folderId -1 marks a row outside any folder; rows inside one are labelled "folder" in
			// place of their owner.
			boolean folderItem = cursor.getInt(cursor.getColumnIndex("folderId")) != -1;
			rows.add((folderItem ? "folder" : cursor.getString(cursor.getColumnIndex("owner"))) + ":"
					+ cursor.getString(cursor.getColumnIndex("packageName")));
		}
		cursor.close();
		// Sorted so the check does not depend on the table's row order.
		Collections.sort(rows);
		// Seven rows: the two dock items, both folder items, the folder itself on the page with an
		// empty package, and the two page apps.
		assertEquals("[dock:com.drarevan.allapp, dock:org.example.camera, folder:org.example.camera,"
				+ " folder:org.example.notes, viewport:, viewport:com.google.android.gm, viewport:com.whatsapp]",
				rows.toString());
	}

	@Test
	public void samsungAndNovaDocksKeepTheirOrderAndGetTheAllAppsButton() {
		// Samsung keeps the dock position in the screen column and has no drawer button in its dock
		FavoritesProvider samsung = Robolectric.setupContentProvider(FavoritesProvider.class,
				"com.sec.android.app.launcher.settings");
		samsung.add(1, "Camera", "org.example.camera/.CameraActivity", -101, 1, 0, 0, 0);
		samsung.add(2, "WhatsApp", "com.whatsapp/.Main", -101, 0, 0, 0, 0);
		assertEquals(Arrays.asList("com.whatsapp", "org.example.camera", ConstVal.ALLAPPBUTTON_PACKAGENAME),
				dockPackages(IImportAdapter.LauncherType.SAMSUNG));

		// Nova's drawer button becomes ours; its own actions and items off a 10x10 grid are left out
		FavoritesProvider nova = Robolectric.setupContentProvider(FavoritesProvider.class,
				"com.teslacoilsw.launcher.settings");
		nova.add(1, "Camera", "org.example.camera/.CameraActivity", -101, 0, 4, 0, 0);
		nova.addIntent(2, "Apps", "#Intent;action=com.teslacoilsw.launcher.ACTION;S.LAUNCHER_ACTION=APP_DRAWER;end",
				-101, 0, 2, 0, 1);
		nova.add(3, "Gmail", "com.google.android.gm/.ConversationListActivityGmail", -101, 0, 0, 0, 0);
		// Of the three home rows only this one is kept: the next has cellX 12, outside the 10x10
		// grid, and the last belongs to the other launcher's own action package.
		nova.add(4, "Notes", "org.example.notes/.NotesActivity", -100, 0, 1, 1, 0);
		nova.add(5, "Off grid", "org.example.notes/.NotesActivity", -100, 0, 12, 1, 0);
		nova.add(6, "Nova action", "com.teslacoilsw.launcher.action/.Search", -100, 0, 2, 2, 1);
		assertEquals(Arrays.asList("com.google.android.gm", ConstVal.ALLAPPBUTTON_PACKAGENAME, "org.example.camera"),
				dockPackages(IImportAdapter.LauncherType.NOVA));
		// A fresh adapter reads the same table; getHomescreenData gives one list of ItemData per
		// page.
		List<List<ItemData>> pages = ImportAdapterFactory.chooseAdapter(RuntimeEnvironment.getApplication(),
				IImportAdapter.LauncherType.NOVA).getHomescreenData();
		assertEquals(1, pages.size());
		assertEquals(1, pages.get(0).size());
		assertEquals("org.example.notes", pages.get(0).get(0).packageName);
	}

	/**
	 * Reads only the first dock page, keeping the adapter's order.
	 */
	private static List<String> dockPackages(IImportAdapter.LauncherType type) {
		List<String> packages = new ArrayList<String>();
		for (ItemData data : ImportAdapterFactory.chooseAdapter(RuntimeEnvironment.getApplication(), type)
				.getDockData().get(0)) {
			packages.add(data.packageName);
		}
		return packages;
	}

	/**
	 * setup takes the activity through create, start and resume, so the list reflects the packages
	 * installed at the time of the call.
	 */
	private static ImportPreference buildImportScreen() {
		return Robolectric.buildActivity(ImportPreference.class).setup().get();
	}

	private static List<String> titles(List<AppItem> items) {
		List<String> titles = new ArrayList<String>();
		for (AppItem item : items) {
			ItemData data = item.getInfo().getData();
			titles.add(data.title + "@" + data.cellX + "," + data.cellY);
		}
		return titles;
	}
}
