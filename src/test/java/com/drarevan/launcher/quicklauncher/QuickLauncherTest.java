/*
 * Covers the floating quick launcher. Turning it on starts its service, and touching the service's
 * strip while the launcher is the top task opens a popup of seats. An empty seat opens a chooser
 * activity, which stores the chosen app or system setting as a row of the "quicklauncher" table
 * with its seat. Tapping a filled seat starts the app and adds a "recentapp" row. If the app is
 * locked, the launcher first asks the lock pattern screen to compare against the saved pattern.
 */
package com.drarevan.launcher.quicklauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.LauncherTestSupport;
import com.drarevan.launcher.R;
import com.drarevan.launcher.settings.QuickLaunchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class QuickLauncherTest {

	/**
	 * The sample WhatsApp component, used as the locked entry and as the expected started
	 * activity.
	 */
	private static final ComponentName WHATSAPP = new ComponentName("com.whatsapp", "com.whatsapp.Main");

	private LauncherApplication app;

	@Before
	public void setUp() {
		LauncherTestSupport.forgetEarlierTests();
		app = (LauncherApplication) RuntimeEnvironment.getApplication();
		LauncherTestSupport.installSomeApps();
	}

	@Test
	public void theChosenAppShowsInThePopupAndATapStartsAndRecordsIt() {
		// the user turns the quick launcher on in its settings; the launcher starts it too when it starts
		QuickLaunchPreference settings = Robolectric.buildActivity(QuickLaunchPreference.class).setup().get();
		CheckBoxPreference panelPref = (CheckBoxPreference) settings.findPreference("quickLauncherPanelPreference");
		panelPref.setChecked(true);
		// setChecked alone does not call the click listener, so the handler is called by hand; it
		// starts the service.
		settings.onPreferenceClick(panelPref);
		assertEquals(QuickLauncherService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
		// Starting the launcher with the setting on starts the service too, and that intent is the
		// one used to build the service below.
		LauncherTestSupport.startLauncher();
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		assertEquals(QuickLauncherService.class.getName(), serviceIntent.getComponent().getClassName());

		// touching the floating strip at the bottom of the screen opens the popup; its empty seat opens the chooser
		Robolectric.buildService(QuickLauncherService.class, serviceIntent).create();
		QuickLauncherView popup = touchFloatingStrip();
		// Button 1 is seat 1, still empty here; the row saved below has quickSeat 1.
		popup.buttonList.get(1).performClick();
		Intent chooserIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(QuickLauncherSwitchActivity.class.getName(), chooserIntent.getComponent().getClassName());

		QuickLauncherSwitchActivity chooser = Robolectric.buildActivity(QuickLauncherSwitchActivity.class, chooserIntent)
				.setup().get();
		chooseApp(chooser, "WhatsApp");
		assertTrue(chooser.isFinishing());
		Cursor row = app.getDBService().loadEntireData("quicklauncher");
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(row.getColumnIndex("quickSeat")));
		assertEquals("WhatsApp", row.getString(row.getColumnIndex("title")));
		assertEquals("application", row.getString(row.getColumnIndex("itemType")));
		// A single row, so the seat was filled exactly once.
		assertEquals(1, row.getCount());
		row.close();

		// The same button now holds WhatsApp and starts it.
		popup.buttonList.get(1).performClick();
		assertEquals(WHATSAPP, shadowOf(app).getNextStartedActivity().getComponent());
		Cursor recent = app.getDBService().loadData("recentapp", "com.whatsapp", "com.whatsapp.Main");
		// The record may not exist right after the click, so the query is repeated after each idle
		// for up to 100 rounds; a cursor does not show rows inserted after its query, hence a
		// fresh one each time.
		for (int i = 0; i < 100 && !recent.moveToFirst(); i++) {
			recent.close();
			LauncherTestSupport.idle();
			recent = app.getDBService().loadData("recentapp", "com.whatsapp", "com.whatsapp.Main");
		}
		assertTrue(recent.moveToFirst());
		// One start so far gives runCount 1.
		assertEquals(1, recent.getInt(recent.getColumnIndex("runCount")));
		recent.close();
	}

	/** The same app chosen again is refused with a toast; another app chosen for a taken seat replaces it. */
	@Test
	public void choosingTheSameAppTwiceIsRefusedAndAnotherAppReplacesTheSeat() {
		LauncherTestSupport.startLauncher();
		Robolectric.buildService(QuickLauncherService.class).create();
		// Sets the seat the chooser writes to directly, instead of tapping seat 3 in a popup.
		QuickLauncherService.lastSeat = 3;
		// Each pick builds a fresh chooser, since a chooser finishes after saving.
		chooseApp(Robolectric.buildActivity(QuickLauncherSwitchActivity.class).setup().get(), "Notes");
		chooseApp(Robolectric.buildActivity(QuickLauncherSwitchActivity.class).setup().get(), "Notes");
		// The second Notes is refused, which leaves the first Notes in seat 3.
		assertEquals(app.getString(R.string.shortcut_duplicated), ShadowToast.getTextOfLatestToast());
		chooseApp(Robolectric.buildActivity(QuickLauncherSwitchActivity.class).setup().get(), "Camera");

		Cursor rows = app.getDBService().loadEntireData("quicklauncher");
		// Camera replaced Notes in seat 3 rather than adding a second row.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(3, rows.getInt(rows.getColumnIndex("quickSeat")));
		assertEquals("Camera", rows.getString(rows.getColumnIndex("title")));
		rows.close();
	}

	/** The phone has no GPS setting to show, so the rows below it move up: the row picked is still the one saved. */
	@Test
	public void aSystemSettingPickedBelowARowThePhoneLacksIsTheOneSaved() {
		LauncherTestSupport.startLauncher();
		Robolectric.buildService(QuickLauncherService.class).create();
		QuickLauncherSwitchActivity chooser = Robolectric.buildActivity(QuickLauncherSwitchActivity.class).setup().get();
		// The setting is found by its title, not by a position, so rows that moved up do not
		// change which one is clicked.
		choose(chooser, 5, chooser.SETTINGS_SHORTCUT_DIALOG, "Brightness");

		Cursor rows = app.getDBService().loadEntireData("quicklauncher");
		assertTrue(rows.moveToFirst());
		assertEquals("Brightness", rows.getString(rows.getColumnIndex("title")));
		rows.close();
	}

	@Test
	public void aLockedAppInThePopupStartsOnlyAfterTheSavedPattern() {
		// Saves the pattern and the locked set; an entry is the package and the class joined by a
		// comma, as in WHATSAPP.
		app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
				.putString("lockPatternPreference", "0124")
				.putStringSet("appsLockPreference", new HashSet<String>(Arrays.asList("com.whatsapp,com.whatsapp.Main")))
				.commit();
		QuickLauncherData chosen = new QuickLauncherData();
		chosen.seat = 2;
		chosen.title = "WhatsApp";
		chosen.type = QuickLauncherData.QuickLauncherItemType.APPLICATION;
		chosen.intent = new Intent().setComponent(WHATSAPP);
		chosen.icon = app.getResources().getDrawable(R.drawable.default_appicon);
		// Written to the table before the launcher and the service start, so the popup already
		// shows WhatsApp in seat 2.
		new QuickLauncherDBService(app).insertData(chosen);
		Launcher launcher = LauncherTestSupport.startLauncher();
		Robolectric.buildService(QuickLauncherService.class).create();
		QuickLauncherView popup = touchFloatingStrip();

		popup.buttonList.get(2).performClick();
		// After the cancel nothing is started; the second tap, answered OK, starts WhatsApp.
		answerPattern(launcher, Activity.RESULT_CANCELED);
		assertNull(shadowOf(app).getNextStartedActivity());
		popup.buttonList.get(2).performClick();
		answerPattern(launcher, Activity.RESULT_OK);
		assertEquals(WHATSAPP, shadowOf(app).getNextStartedActivity().getComponent());
	}

	private void answerPattern(Launcher launcher, int resultCode) {
		// The click made the launcher, not the app, start the lock pattern screen for a result.
		ShadowActivity.IntentForResult ask = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, ask.intent.getAction());
		assertArrayEquals("0124".toCharArray(), ask.intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
		// Clearing the started list leaves only what the answer starts for the caller's checks.
		shadowOf(app).clearNextStartedActivities();
		// Delivers the answer to the launcher as the result of that request.
		shadowOf(launcher).receiveResult(ask.intent, resultCode, null);
	}

	/** The service's floating strip is the window that is neither the launcher nor full height; the launcher is the
	 *  top task, as on a phone, so a touch opens the popup. */
	private QuickLauncherView touchFloatingStrip() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, Launcher.class);
		// The task list is replaced by this single task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		View strip = null;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			// The last matching view wins if several qualify; a full-height window has a
			// match-parent height, which is negative, so it fails the positive-height test.
			if (params.type == WindowManager.LayoutParams.TYPE_PHONE && params.height > 0) {
				strip = view;
			}
		}
		assertNotNull(strip);
		// A single ACTION_DOWN at (10, 5) inside the strip.
		LauncherTestSupport.touch(strip, MotionEvent.ACTION_DOWN, 10, 5);
		LauncherTestSupport.idle();
		// The popup is the latest one the app showed, and its content is the seat view returned.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (QuickLauncherView) popup.getContentView();
	}

	private static void chooseApp(QuickLauncherSwitchActivity chooser, String title) {
		choose(chooser, 0, chooser.ALL_APP_DIALOG, title);
	}

	/** The chooser loads the apps, then the user picks a kind (0 "application", 5 "system setting") and its item.
	 *  Robolectric's showDialog calls only onCreateDialog(int), so the dialogs the activity builds in
	 *  onCreateDialog(int, Bundle) are made here. */
	private static void choose(QuickLauncherSwitchActivity chooser, int kind, int kindDialog, String title) {
		// Polls up to 100 idles until any dialog id has been shown, because the kind dialog only
		// appears once the apps are loaded.
		for (int i = 0; i < 100 && shadowOf(chooser).getLastShownDialogId() == null; i++) {
			LauncherTestSupport.idle();
		}
		assertEquals(Integer.valueOf(chooser.ITEM_SWITCH_DIALOG), shadowOf(chooser).getLastShownDialogId());
		// Built by hand from the id that was shown, then shown so that its items can be clicked.
		AlertDialog kinds = (AlertDialog) chooser.onCreateDialog(chooser.ITEM_SWITCH_DIALOG, null);
		kinds.show();
		shadowOf(kinds).clickOnItem(kind);
		// Picking a kind must lead to that kind's dialog id.
		assertEquals(Integer.valueOf(kindDialog), shadowOf(chooser).getLastShownDialogId());
		AlertDialog apps = (AlertDialog) chooser.onCreateDialog(kindDialog, null);
		apps.show();
		ListView list = apps.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built through the adapter instead of read from the list's children,
			// which need not exist without a layout pass.
			View item = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) item.findViewById(R.id.name)).getText().toString())) {
				shadowOf(apps).clickOnItem(i);
				return;
			}
		}
		// Reached only when no row's name matches the title.
		throw new AssertionError(title + " is not in the chooser");
	}
}
