/*
 * Drives the launcher under Robolectric the way a user changes settings. The menu's Preferences
 * button opens LauncherPreference, an entry's intent opens a sub-screen, and a tap on a preference
 * opens its wheel, slider or list dialog. Robolectric only records started activities, so
 * openSettingsFromMenu and openEntry read each intent and build the named activity themselves.
 * After a dialog is confirmed, the tests check the stored SharedPreferences value, the static
 * LConfig fields and the laid-out launcher views, and most then restart to prove the value is read
 * back at start.
 */
package com.drarevan.launcher.settings;

import static com.drarevan.launcher.LauncherTestSupport.clickPreference;
import static com.drarevan.launcher.LauncherTestSupport.drawerTitles;
import static com.drarevan.launcher.LauncherTestSupport.firstPageButton;
import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static com.drarevan.launcher.LauncherTestSupport.pickPreference;
import static com.drarevan.launcher.LauncherTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherButton;
import com.drarevan.launcher.LauncherPage;
import com.drarevan.launcher.LauncherTestSupport;
import com.drarevan.launcher.R;
import com.drarevan.launcher.search.SearchableViewGroup;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The settings screens, their number-wheel dialogs, and how a changed value reaches the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Controller of the launcher under test; startLauncher sets it and restartLauncher swaps in
	 * the relaunched one, so several restarts can follow each other.
	 */
	private ActivityController<Launcher> mController;

	/**
	 * The grid starts at 4 columns by 5 rows. One item up on each wheel gives 5 by 6, which is
	 * saved as columns/rows and must reshape the first page both at once and after a restart.
	 */
	@Test
	public void desktopGridChosenOnTheWheelsReachesTheHomePagesAndSurvivesARestart() {
		Launcher launcher = startLauncher();
		assertGrid(launcher, 4, 5);
		LauncherPreference settings = openSettingsFromMenu(launcher);
		DesktopPreference desktop = openEntry(settings, "desktopPref", DesktopPreference.class);

		clickPreference(desktop, "desktopGridPref");
		Dialog grid = ShadowDialog.getLatestDialog();
		assertTrue(grid instanceof DesktopGridSettings);
		turnWheel(grid.findViewById(R.id.desktop_grid_picker1), 1);
		turnWheel(grid.findViewById(R.id.desktop_grid_picker2), 1);
		grid.findViewById(R.id.dgConfirm).performClick();
		// Lets the work and animations posted by the confirm run before anything is checked.
		idleFor(500);

		assertEquals("5/6", settings(launcher).getString("desktopGridPreference", null));
		assertGrid(launcher, 5, 6);
		launcher = restartLauncher();
		assertGrid(launcher, 5, 6);
	}

	/** An app on the first page fills one cell of a grid of the given size. */
	private static void assertGrid(Launcher launcher, int columns, int rows) {
		View button = firstPageButton(launcher);
		LauncherPage page = firstPage(launcher);
		// Cells split the page left after its margins, with integer division. For instance, a 480
		// px page with a 10 px left margin and 4 columns gives (480 - 20) / 4 = 115 px per button,
		// since the left margin is taken off twice.
		assertEquals((page.getWidth() - 2 * LConfig.LauncherPage.leftMargin) / columns, button.getWidth());
		assertEquals((page.getHeight() - LConfig.LauncherPage.topMargin - LConfig.LauncherPage.bottomMargin) / rows,
				button.getHeight());
	}

	/**
	 * The desktop screen is opened in portrait, then the device turns. The landscape grid must
	 * come out as 5 columns by 4 rows, the portrait 4 by 5 with its axes swapped, so opening the
	 * screen must not write the portrait grid over it.
	 */
	@Test
	public void openingTheDesktopScreenKeepsTheGridOfTheOtherOrientation() {
		Launcher launcher = startLauncher();
		LauncherPreference settings = openSettingsFromMenu(launcher);
		openEntry(settings, "desktopPref", DesktopPreference.class);

		// setQualifiers switches the resource configuration, and configurationChange then hands it
		// to the running launcher as a rotation would.
		RuntimeEnvironment.setQualifiers("+land");
		mController.configurationChange(launcher.getResources().getConfiguration());
		idleFor(500);
		assertEquals(5, LConfig.LauncherPage.column);
		assertEquals(4, LConfig.LauncherPage.row);
	}

	/**
	 * A slider at 99 must give a size rate above 1.2, and the icon must grow by that rate within
	 * 1.5 px to allow for rounding to whole pixels. Folder type item 2 is saved as int 2 and maps
	 * to FolderType.IOS.
	 */
	@Test
	public void iconSizeAndFolderTypeFromLookAndFeelReachTheLauncherAndSurviveARestart() {
		Launcher launcher = startLauncher();
		LauncherPreference settings = openSettingsFromMenu(launcher);
		LookAndFeelPreference look = openEntry(settings, "lookAndFeelPref", LookAndFeelPreference.class);
		// Width before any change, the base for the later checks: for instance, a 48 px icon at
		// rate 1.25 should then measure 60 px.
		int width = firstPageButtonIcon(launcher).getWidth();

		clickPreference(look, "iconSizePreference");
		Dialog size = ShadowDialog.getLatestDialog();
		assertTrue(size instanceof IconSizeSettings);
		((SeekBar) size.findViewById(R.id.iconSizeSeekBar)).setProgress(99);
		size.findViewById(R.id.iconSizeConfirm).performClick();
		idleFor(500);
		pickPreference(look, "folderTypePreference", 2);

		float rate = settings(launcher).getFloat("iconSizePreference", 1f);
		assertTrue(rate > 1.2f);
		assertEquals(width * rate, firstPageButtonIcon(launcher).getWidth(), 1.5f);
		assertEquals(2, settings(launcher).getInt("folderTypePreference", -1));
		assertEquals(ConstVal.FolderType.IOS, LConfig.folderType);
		// After a restart the rate must be read back into LConfig, and the icon must be drawn at
		// that rate rather than the default.
		launcher = restartLauncher();
		assertEquals(rate, LConfig.MainWindow.iconWidthRate, 0.001f);
		assertEquals(width * rate, firstPageButtonIcon(launcher).getWidth(), 1.5f);
		assertEquals(ConstVal.FolderType.IOS, LConfig.folderType);

		// confirming the size again without moving the slider keeps it
		look = openEntry(openSettingsFromMenu(launcher), "lookAndFeelPref", LookAndFeelPreference.class);
		// The dialog must start its slider from the saved rate; if it started from the default,
		// this confirm would write the default back.
		clickPreference(look, "iconSizePreference");
		ShadowDialog.getLatestDialog().findViewById(R.id.iconSizeConfirm).performClick();
		idleFor(500);
		assertEquals(rate, settings(launcher).getFloat("iconSizePreference", 1f), 0.001f);
	}

	/**
	 * Each check entry is tapped once, which flips it: labels go from visible to INVISIBLE and
	 * screen scroll looping turns off. The dock starts with one page, and two items up on its
	 * wheel give 3.
	 */
	@Test
	public void labelsScrollLoopAndDockPagesFromDesktopReachTheLauncherAndSurviveARestart() {
		Launcher launcher = startLauncher();
		assertEquals(View.VISIBLE, firstPageButtonLabel(launcher).getVisibility());
		assertEquals(1, dockPageCount(launcher));
		LauncherPreference settings = openSettingsFromMenu(launcher);
		DesktopPreference desktop = openEntry(settings, "desktopPref", DesktopPreference.class);

		clickPreference(desktop, "labelVisibilityPref");
		clickPreference(desktop, "screenScrollLoopPreference");
		clickPreference(desktop, "dockPageCountPreference");
		Dialog pages = ShadowDialog.getLatestDialog();
		assertTrue(pages instanceof DockPageCountSettings);
		turnWheel(pages.findViewById(R.id.dock_page_picker), 2);
		pages.findViewById(R.id.confirmbutton).performClick();
		idleFor(500);

		assertEquals(View.INVISIBLE, firstPageButtonLabel(launcher).getVisibility());
		assertFalse(LConfig.screenScrollLoop);
		assertEquals(3, dockPageCount(launcher));
		launcher = restartLauncher();
		assertEquals(View.INVISIBLE, firstPageButtonLabel(launcher).getVisibility());
		assertFalse(LConfig.screenScrollLoop);
		assertEquals(3, dockPageCount(launcher));
	}

	/**
	 * Without the six extra apps the drawer holds four apps (Camera, Gmail, Notes and WhatsApp, as
	 * the hidden-apps test shows). Two items down on one wheel and one on the other give 3 by 3,
	 * saved as "3/3". Ten apps then need two pages of nine cells, where the default grid fit them
	 * all on one.
	 */
	@Test
	public void drawerGridChosenOnTheWheelsReachesTheDrawerAndSurvivesARestart() {
		for (int i = 0; i < 6; i++) {
			LauncherTestSupport.installApp("org.example.app" + i, "org.example.app" + i + ".Main", "App " + i);
		}
		Launcher launcher = startLauncher();
		assertEquals(1, drawerPageCount(launcher));
		LauncherPreference settings = openSettingsFromMenu(launcher);
		DrawerPreference drawer = openEntry(settings, "drawerPref", DrawerPreference.class);

		clickPreference(drawer, "drawerGridPref");
		Dialog grid = ShadowDialog.getLatestDialog();
		assertTrue(grid instanceof DrawerGridSettings);
		turnWheel(grid.findViewById(R.id.drawer_grid_picker1), -2);
		turnWheel(grid.findViewById(R.id.drawer_grid_picker2), -1);
		grid.findViewById(R.id.dgConfirm).performClick();
		idleFor(500);

		assertEquals("3/3", settings(launcher).getString("drawerGridPreference", null));
		assertEquals(2, drawerPageCount(launcher));
		launcher = restartLauncher();
		assertEquals(3, LConfig.AllAppPage.column);
		assertEquals(3, LConfig.AllAppPage.row);
		assertEquals(2, drawerPageCount(launcher));
	}

	/**
	 * The query "a" shows that hiding also reaches the search panel. Of Camera, Gmail, Notes and
	 * WhatsApp, Notes has no a, so with Gmail and WhatsApp hidden only Camera is found; once
	 * WhatsApp is back, it is found too.
	 */
	@Test
	public void appsHiddenInTheSecurityScreenLeaveTheDrawerAndTheSearchPanelAtOnce() {
		Launcher launcher = startLauncher();
		SecurityPreference security = openEntry(openSettingsFromMenu(launcher), "securityPref", SecurityPreference.class);

		chooseHiddenApps(security, DialogInterface.BUTTON_POSITIVE, "Gmail", "WhatsApp");
		assertEquals(Arrays.asList("Camera", "Notes"), drawerTitles(launcher));
		assertEquals(Arrays.asList("Camera"), searchPanelTitles(launcher, "a"));

		// unticked, an app comes back; a cancelled chooser changes nothing
		chooseHiddenApps(security, DialogInterface.BUTTON_POSITIVE, "WhatsApp");
		// Ticking WhatsApp again unticks it, so only Gmail stays hidden. The negative button then
		// drops the new Gmail click, leaving one stored entry: Gmail's package and activity class
		// joined by a comma.
		chooseHiddenApps(security, DialogInterface.BUTTON_NEGATIVE, "Gmail");
		assertEquals(Collections.singleton("com.google.android.gm,com.google.android.gm.ConversationListActivityGmail"),
				settings(launcher).getStringSet("appsHidePreference", null));
		assertEquals(Arrays.asList("Camera", "Notes", "WhatsApp"), drawerTitles(launcher));
		assertEquals(Arrays.asList("Camera", "WhatsApp"), searchPanelTitles(launcher, "a"));
	}

	/** Taps the hidden apps entry, ticks or unticks the apps with these labels in its chooser, then the button. */
	private static void chooseHiddenApps(SecurityPreference security, int button, String... labels) {
		clickPreference(security, "appsHidePreference");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < chooser.getListView().getCount(); i++) {
			if (Arrays.asList(labels).contains(chooser.getListView().getItemAtPosition(i).toString())) {
				// A click on a row of the multi-choice list flips its tick, so a label that is
				// already ticked becomes unticked. Rows whose text is not among the labels are
				// left alone.
				shadowOf(chooser).clickOnItem(i);
			}
		}
		// BUTTON_POSITIVE keeps the new ticks; the test above shows BUTTON_NEGATIVE discarding
		// them.
		chooser.getButton(button).performClick();
		idleFor(500);
	}

	/** What the drawer's search panel finds, typed anew, in alphabet order. */
	private static List<String> searchPanelTitles(Launcher launcher, String query) {
		SearchableViewGroup panel = LauncherTestSupport.openDrawerSearch(launcher);
		// Clearing the query first makes a query equal to the previous call's still count as a
		// change, so the panel filters again.
		panel.getmSearchView().setQuery("", false);
		panel.getmSearchView().setQuery(query, false);
		List<String> titles = LauncherTestSupport.panelTitles(panel, new ArrayList<View>());
		// The panel's order is not part of the check, so the titles are sorted before comparing.
		Collections.sort(titles);
		return titles;
	}

	/**
	 * SettingsPreferenceActivity must work when DesktopPreference's static settingsSP was never
	 * set, so the field is cleared first. One item down from 5 dock buttons gives 4, which is
	 * saved at once and used as the dock's column count at the next start.
	 */
	@Test
	public void theOldSettingsScreenOpensInANewProcessAndItsDockButtonCountIsUsedAtTheNextStart() {
		// a new process: the desktop screen has not been opened yet
		ReflectionHelpers.setStaticField(DesktopPreference.class, "settingsSP", null);
		Launcher launcher = startLauncher();
		SettingsPreferenceActivity old = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();

		clickPreference(old, "dockButtonCountPreference");
		Dialog buttons = ShadowDialog.getLatestDialog();
		assertTrue(buttons instanceof DockButtonCountSettings);
		turnWheel(buttons.findViewById(R.id.dock_button_picker), -1);
		buttons.findViewById(R.id.dock_button_confirm).performClick();
		idleFor(500);
		// The transparency entry must open its own dialog type from the old screen as well.
		clickPreference(old, "drawerBGTransparencyPreference");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DrawerBackgroundTransSettings);

		assertEquals(4, settings(launcher).getInt("dockButtonCountPreference", -1));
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
		clickPreference(dock, "dockPageCountPreference");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DockPageCountSettings);
		FolderPreference folder = Robolectric.buildActivity(FolderPreference.class).setup().get();
		pickPreference(folder, "folderTypePreference", 2);
		assertEquals(ConstVal.FolderType.IOS, LConfig.folderType);
		QuickLaunchPreference quick = Robolectric.buildActivity(QuickLaunchPreference.class).setup().get();
		assertNotNull(quick.findPreference("quickLauncherPanelPreference"));
	}

	private Launcher startLauncher() {
		mController = LauncherTestSupport.launchWithSomeApps();
		return mController.get();
	}

	/**
	 * Callers replace their launcher variable with the one returned here.
	 */
	private Launcher restartLauncher() {
		mController = LauncherTestSupport.relaunch(mController);
		return mController.get();
	}

	private static LauncherPage firstPage(Launcher launcher) {
		// Page 0 of the home screen's viewport; the cast requires home pages to be LauncherPage
		// views.
		return (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
	}

	private static int dockPageCount(Launcher launcher) {
		return launcher.getMainWindow().getHomeScreenWindow().getDockViewport().getPageList().size();
	}

	private static int drawerPageCount(Launcher launcher) {
		return launcher.getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport().getPageList().size();
	}

	private static View firstPageButtonIcon(Launcher launcher) {
		// Child 2 of a launcher button is taken as its icon, which depends on the button's child
		// order.
		return firstPageButton(launcher).getChildAt(2);
	}

	private static View firstPageButtonLabel(Launcher launcher) {
		LauncherButton button = firstPageButton(launcher);
		// The label is found by type rather than by index, and a button without a TextView fails
		// the test.
		for (int i = 0; i < button.getChildCount(); i++) {
			if (button.getChildAt(i) instanceof TextView) {
				return button.getChildAt(i);
			}
		}
		throw new AssertionError("no label");
	}

	/** Menu key, then the menu's "Preferences" button, as the user opens the settings. */
	private static LauncherPreference openSettingsFromMenu(Launcher launcher) {
		LauncherTestSupport.pressMenu(launcher, 500);
		// Child 2 of the menu is the Preferences button, chosen by position, so reordering the
		// menu breaks this.
		launcher.getMainWindow().getMenu().getChildAt(2).performClick();
		idleFor(500);
		// Robolectric only records the started intent. The test checks that it names
		// LauncherPreference, then builds that activity from the same intent through create, start
		// and resume.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LauncherPreference.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LauncherPreference.class, intent).setup().get();
	}

	/** Taps the entry and starts the screen it names, as the system would. */
	private static <T extends Activity> T openEntry(PreferenceActivity screen, String key, Class<T> expected) {
		// clickPreference returns the tapped preference, whose intent names the sub-screen. A
		// missing intent fails with the key as the message.
		Intent intent = clickPreference(screen, key).getIntent();
		assertNotNull(key, intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Drags the wheel (3 rows shown) up by the given number of items, slowly. */
	private static void turnWheel(WheelView wheel, int items) {
		float y = wheel.getHeight() / 2f;
		// Each item is a third of the wheel's height, so a positive count drags up and moves that
		// many items forward. A 300 px wheel with items 2 goes from y 150 to y -50; a negative
		// count drags down.
		float to = y - items * wheel.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The move and the release each come 1000 ms after the previous event, which keeps the
		// release velocity low, so the wheel settles on the nearest item instead of flinging on.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, to, 0));
	}
}
