package com.drarevan.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherButton;
import com.drarevan.launcher.LauncherPage;
import com.drarevan.launcher.LauncherTestSupport;
import com.drarevan.launcher.R;
import com.drarevan.launcher.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 12: the settings screens, their number-wheel dialogs, and how a changed value reaches the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	private ActivityController<Launcher> mController;

	@Test
	public void desktopGridChosenOnTheWheelsReachesTheHomePagesAndSurvivesARestart() {
		Launcher launcher = startLauncher();
		assertGrid(launcher, 4, 5);
		LauncherPreference settings = openSettingsFromMenu(launcher);
		DesktopPreference desktop = openEntry(settings, "desktopPref", DesktopPreference.class);

		click(desktop, "desktopGridPref");
		Dialog grid = ShadowDialog.getLatestDialog();
		assertTrue(grid instanceof DesktopGridSettings);
		turnWheel((WheelView) grid.findViewById(R.id.desktop_grid_picker1), 1);
		turnWheel((WheelView) grid.findViewById(R.id.desktop_grid_picker2), 1);
		grid.findViewById(R.id.dgConfirm).performClick();
		idle();

		assertEquals("5/6", prefs(launcher).getString("desktopGridPreference", null));
		assertGrid(launcher, 5, 6);
		launcher = restartLauncher();
		assertGrid(launcher, 5, 6);
	}

	/** An app on the first page fills one cell of a grid of the given size. */
	private static void assertGrid(Launcher launcher, int columns, int rows) {
		View button = firstPageButton(launcher);
		LauncherPage page = firstPage(launcher);
		assertEquals((page.getWidth() - 2 * LConfig.LauncherPage.leftMargin) / columns, button.getWidth());
		assertEquals((page.getHeight() - LConfig.LauncherPage.topMargin - LConfig.LauncherPage.bottomMargin) / rows,
				button.getHeight());
	}

	@Test
	public void openingTheDesktopScreenKeepsTheGridOfTheOtherOrientation() {
		Launcher launcher = startLauncher();
		LauncherPreference settings = openSettingsFromMenu(launcher);
		openEntry(settings, "desktopPref", DesktopPreference.class);

		RuntimeEnvironment.setQualifiers("+land");
		mController.configurationChange(launcher.getResources().getConfiguration());
		idle();
		assertEquals(5, LConfig.LauncherPage.column);
		assertEquals(4, LConfig.LauncherPage.row);
	}

	@Test
	public void iconSizeAndFolderTypeFromLookAndFeelReachTheLauncherAndSurviveARestart() {
		Launcher launcher = startLauncher();
		LauncherPreference settings = openSettingsFromMenu(launcher);
		LookAndFeelPreference look = openEntry(settings, "lookAndFeelPref", LookAndFeelPreference.class);
		int width = firstPageButtonIcon(launcher).getWidth();

		click(look, "iconSizePreference");
		Dialog size = ShadowDialog.getLatestDialog();
		assertTrue(size instanceof IconSizeSettings);
		((SeekBar) size.findViewById(R.id.iconSizeSeekBar)).setProgress(99);
		size.findViewById(R.id.iconSizeConfirm).performClick();
		idle();
		pickListEntry(look, "folderTypePreference", 2);

		float rate = prefs(launcher).getFloat("iconSizePreference", 1f);
		assertTrue(rate > 1.2f);
		assertEquals(width * rate, firstPageButtonIcon(launcher).getWidth(), 1.5f);
		assertEquals(2, prefs(launcher).getInt("folderTypePreference", -1));
		assertEquals(ConstVal.FolderType.IOS, LConfig.folderType);
		launcher = restartLauncher();
		assertEquals(rate, LConfig.MainWindow.iconWidthRate, 0.001f);
		assertEquals(width * rate, firstPageButtonIcon(launcher).getWidth(), 1.5f);
		assertEquals(ConstVal.FolderType.IOS, LConfig.folderType);
	}

	@Test
	public void labelsScrollLoopAndDockPagesFromDesktopReachTheLauncherAndSurviveARestart() {
		Launcher launcher = startLauncher();
		assertEquals(View.VISIBLE, firstPageButtonLabel(launcher).getVisibility());
		assertEquals(1, dockPageCount(launcher));
		LauncherPreference settings = openSettingsFromMenu(launcher);
		DesktopPreference desktop = openEntry(settings, "desktopPref", DesktopPreference.class);

		click(desktop, "labelVisibilityPref");
		click(desktop, "screenScrollLoopPreference");
		click(desktop, "dockPageCountPreference");
		Dialog pages = ShadowDialog.getLatestDialog();
		assertTrue(pages instanceof DockPageCountSettings);
		turnWheel((WheelView) pages.findViewById(R.id.dock_page_picker), 2);
		pages.findViewById(R.id.confirmbutton).performClick();
		idle();

		assertEquals(View.INVISIBLE, firstPageButtonLabel(launcher).getVisibility());
		assertFalse(LConfig.screenScrollLoop);
		assertEquals(3, dockPageCount(launcher));
		launcher = restartLauncher();
		assertEquals(View.INVISIBLE, firstPageButtonLabel(launcher).getVisibility());
		assertFalse(LConfig.screenScrollLoop);
		assertEquals(3, dockPageCount(launcher));
	}

	@Test
	public void drawerGridChosenOnTheWheelsReachesTheDrawerAndSurvivesARestart() {
		for (int i = 0; i < 6; i++) {
			LauncherTestSupport.installApp("org.example.app" + i, "org.example.app" + i + ".Main", "App " + i);
		}
		Launcher launcher = startLauncher();
		assertEquals(1, drawerPageCount(launcher));
		LauncherPreference settings = openSettingsFromMenu(launcher);
		DrawerPreference drawer = openEntry(settings, "drawerPref", DrawerPreference.class);

		click(drawer, "drawerGridPref");
		Dialog grid = ShadowDialog.getLatestDialog();
		assertTrue(grid instanceof DrawerGridSettings);
		turnWheel((WheelView) grid.findViewById(R.id.drawer_grid_picker1), -2);
		turnWheel((WheelView) grid.findViewById(R.id.drawer_grid_picker2), -1);
		grid.findViewById(R.id.dgConfirm).performClick();
		idle();

		assertEquals("3/3", prefs(launcher).getString("drawerGridPreference", null));
		assertEquals(2, drawerPageCount(launcher));
		launcher = restartLauncher();
		assertEquals(3, LConfig.AllAppPage.column);
		assertEquals(3, LConfig.AllAppPage.row);
		assertEquals(2, drawerPageCount(launcher));
	}

	@Test
	public void theOldSettingsScreenOpensInANewProcessAndItsDockButtonCountIsUsedAtTheNextStart() {
		// a new process: the desktop screen has not been opened yet
		ReflectionHelpers.setStaticField(DesktopPreference.class, "settingsSP", null);
		Launcher launcher = startLauncher();
		SettingsPreferenceActivity old = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();

		click(old, "dockButtonCountPreference");
		Dialog buttons = ShadowDialog.getLatestDialog();
		assertTrue(buttons instanceof DockButtonCountSettings);
		turnWheel((WheelView) buttons.findViewById(R.id.dock_button_picker), -1);
		buttons.findViewById(R.id.dock_button_confirm).performClick();
		idle();
		click(old, "drawerBGTransparencyPreference");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DrawerBackgroundTransSettings);

		assertEquals(4, prefs(launcher).getInt("dockButtonCountPreference", -1));
		restartLauncher();
		assertEquals(4, LConfig.Dock.column);
	}

	@Test
	public void everySubScreenOpens() {
		Launcher launcher = startLauncher();
		LauncherPreference settings = openSettingsFromMenu(launcher);
		openEntry(settings, "securityPref", SecurityPreference.class);
		openEntry(settings, "gesturePref", GesturePreference.class);
		openEntry(settings, "backupAndRestorePref", BackupRestorePreference.class);
		DockPreference dock = Robolectric.buildActivity(DockPreference.class).setup().get();
		click(dock, "dockPageCountPreference");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DockPageCountSettings);
		FolderPreference folder = Robolectric.buildActivity(FolderPreference.class).setup().get();
		pickListEntry(folder, "folderTypePreference", 2);
		assertEquals(ConstVal.FolderType.IOS, LConfig.folderType);
		QuickLaunchPreference quick = Robolectric.buildActivity(QuickLaunchPreference.class).setup().get();
		assertNotNull(quick.findPreference("quickLauncherPanelPreference"));
	}

	private Launcher startLauncher() {
		LauncherTestSupport.forgetEarlierTests();
		LauncherTestSupport.installSomeApps();
		mController = Robolectric.buildActivity(Launcher.class).setup();
		LauncherTestSupport.waitUntilLoaded();
		return mController.get();
	}

	private Launcher restartLauncher() {
		mController.pause().stop().destroy();
		mController = Robolectric.buildActivity(Launcher.class).setup();
		LauncherTestSupport.waitUntilLoaded();
		return mController.get();
	}

	private static SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences("Settings", 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static LauncherPage firstPage(Launcher launcher) {
		return (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
	}

	private static int dockPageCount(Launcher launcher) {
		return launcher.getMainWindow().getHomeScreenWindow().getDockViewport().getPageList().size();
	}

	private static int drawerPageCount(Launcher launcher) {
		return launcher.getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport().getPageList().size();
	}

	private static LauncherButton firstPageButton(Launcher launcher) {
		for (Object item : firstPage(launcher).getAppItemsList()) {
			if (item instanceof LauncherButton) {
				return (LauncherButton) item;
			}
		}
		throw new AssertionError("no app on the first page");
	}

	private static View firstPageButtonIcon(Launcher launcher) {
		return firstPageButton(launcher).getChildAt(2);
	}

	private static View firstPageButtonLabel(Launcher launcher) {
		LauncherButton button = firstPageButton(launcher);
		for (int i = 0; i < button.getChildCount(); i++) {
			if (button.getChildAt(i) instanceof TextView) {
				return button.getChildAt(i);
			}
		}
		throw new AssertionError("no label");
	}

	/** Menu key, then the menu's "Preferences" button, as the user opens the settings. */
	private static LauncherPreference openSettingsFromMenu(Launcher launcher) {
		launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		launcher.getMainWindow().getMenu().getChildAt(2).performClick();
		idle();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LauncherPreference.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LauncherPreference.class, intent).setup().get();
	}

	/** Taps the entry and starts the screen it names, as the system would. */
	private static <T extends Activity> T openEntry(PreferenceActivity screen, String key, Class<T> expected) {
		Intent intent = click(screen, key).getIntent();
		assertNotNull(key, intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Taps the entry in the screen's list, as the user does. */
	private static Preference click(PreferenceActivity screen, String key) {
		idle();
		Preference entry = screen.findPreference(key);
		assertNotNull(key, entry);
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == entry) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return entry;
			}
		}
		throw new AssertionError(key + " is not listed");
	}

	/** Taps a list entry, then the choice with the given index in its dialog. */
	private static void pickListEntry(PreferenceActivity screen, String key, int index) {
		click(screen, key);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/** Drags the wheel (3 rows shown) up by the given number of items, slowly. */
	private static void turnWheel(WheelView wheel, int items) {
		float y = wheel.getHeight() / 2f;
		float to = y - items * wheel.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
	}
}
