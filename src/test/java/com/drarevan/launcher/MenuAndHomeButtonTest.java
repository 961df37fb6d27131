/*
 * Drives a started launcher through the menu key, the back key and the home button, and checks the
 * window mode, page index or activity start that each produces. Started activities are read from
 * Robolectric's shadow of the launcher, and the mode is read through the shared windowMode helper.
 * The home button's action on the main page comes from the "homeButtonPreference" string in the
 * "Settings" preferences. Each back press or mode change is followed by an idle wait before the
 * check, so the mode is read after the switch has run.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.chooseFromMenu;
import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static com.drarevan.launcher.LauncherTestSupport.pressHome;
import static com.drarevan.launcher.LauncherTestSupport.pressMenu;
import static com.drarevan.launcher.LauncherTestSupport.windowMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.settings.LauncherPreference;
import com.drarevan.launcher.theme.ThemeActivity;
import com.drarevan.launcher.viewport.HomeViewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The menu key's menu and its entries, the back key, the home button and its action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuAndHomeButtonTest {

	@Test
	public void menuKeyShowsTheMenuWhoseEntriesDoTheirThing() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		LMenu menu = launcher.getMainWindow().getMenu();
		// The shadow queues the activities the launcher starts, and getNextStartedActivity takes
		// the oldest one, so each check below reads the start made by the menu choice just before
		// it.
		ShadowActivity shadow = shadowOf(launcher);

		pressMenu(launcher, 1000);
		assertTrue(menu.checkMenuShow());
		assertEquals(View.VISIBLE, menu.getVisibility());
		launcher.onBackPressed();
		idleFor(1000);
		assertFalse(menu.checkMenuShow());

		chooseFromMenu(launcher, R.string.menu_settings);
		assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
		// Choosing an entry also hides the menu, so the next chooseFromMenu starts with the menu
		// closed.
		assertFalse(menu.checkMenuShow());

		chooseFromMenu(launcher, R.string.menu_theme);
		// The theme screen is started for a result, so it appears in the for-result queue, not
		// through getNextStartedActivity, with REQUEST_CHANGE_THEME as its request code.
		ShadowActivity.IntentForResult theme = shadow.getNextStartedActivityForResult();
		assertEquals(ThemeActivity.class.getName(), theme.intent.getComponent().getClassName());
		assertEquals(ConstVal.REQUEST_CHANGE_THEME, theme.requestCode);

		chooseFromMenu(launcher, R.string.menu_preferences);
		assertEquals(LauncherPreference.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		chooseFromMenu(launcher, R.string.menu_allapp);
		assertEquals(WindowModeType.DRAWER, windowMode());
		pressMenu(launcher, 1000);
		assertFalse("the menu key works on the home pages only", menu.checkMenuShow());
		launcher.onBackPressed();
		idleFor(1000);
		assertEquals(WindowModeType.HOME_NORMAL, windowMode());

		chooseFromMenu(launcher, R.string.menu_add);
		assertEquals(WindowModeType.HOME_EDIT, windowMode());
		// Each mode is left with back and an idle wait before the next entry is chosen, so every
		// menu choice starts from the normal home pages.
		launcher.onBackPressed();
		idleFor(1000);
		chooseFromMenu(launcher, R.string.menu_preview);
		assertEquals(WindowModeType.HOME_PREVIEW, windowMode());
		launcher.onBackPressed();
		idleFor(1000);
		assertEquals(WindowModeType.HOME_NORMAL, windowMode());
	}

	@Test
	public void homeButtonGoesToTheMainPageThenOpensTheDrawerAndClosesDrawerEditModeAndPreview() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		HomeViewport viewport = launcher.getMainWindow().getHomeScreenWindow().getViewport();
		// An empty second page is appended and made current, so the first home press has a page
		// other than the main page, index 0, to leave.
		viewport.getViewportModel().appendPage(new LauncherPageInfo(launcher.getApplicationContext(), new ArrayList<ItemData>()));
		viewport.getViewportModel().setCurrentPageIndex(1);

		pressHome(launcher);
		assertEquals(0, viewport.getCurrentPageIndex());
		assertEquals(WindowModeType.HOME_NORMAL, windowMode());
		// Already on the main page, this press runs the home action; this test writes no
		// preference, so the default action applies.
		pressHome(launcher);
		assertEquals("DRAWER is the default home button action", WindowModeType.DRAWER, windowMode());
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_NORMAL, windowMode());

		viewport.getViewportModel().setCurrentPageIndex(1);
		// The page is set back to 1 before the long press, so the check after the next home press
		// shows that leaving edit mode also returns to page 0.
		viewport.getCurrentPage().performLongClick();
		idleFor(1000);
		assertEquals(WindowModeType.HOME_EDIT, windowMode());
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_NORMAL, windowMode());
		assertEquals(0, viewport.getCurrentPageIndex());

		chooseFromMenu(launcher, R.string.menu_preview);
		assertEquals(WindowModeType.HOME_PREVIEW, windowMode());
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_NORMAL, windowMode());

		// The home intent goes straight to onNewIntent with FLAG_ACTIVITY_BROUGHT_TO_FRONT, and it
		// must not run the home action; the idle gives any mode change time to happen before the
		// check.
		launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		idleFor(1000);
		assertEquals("coming back from an app is no home press", WindowModeType.HOME_NORMAL, windowMode());
	}

	@Test
	public void homeButtonOnTheMainPageRunsTheChosenAction() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		ShadowActivity shadow = shadowOf(launcher);

		// The action is written before each press, and the test relies on the launcher reading the
		// preference when the button is pressed.
		setHomeAction(launcher, "PREVIEWS");
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_PREVIEW, windowMode());
		// A further press leaves the preview, as the previous test shows, so the next action
		// starts from the main page in HOME_NORMAL.
		pressHome(launcher);

		setHomeAction(launcher, "EDIT");
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_EDIT, windowMode());
		pressHome(launcher);

		setHomeAction(launcher, "SEARCH");
		pressHome(launcher);
		assertEquals(Intent.ACTION_WEB_SEARCH, shadow.getNextStartedActivity().getAction());

		setHomeAction(launcher, "NONE");
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_NORMAL, windowMode());
		assertNull(shadow.getNextStartedActivity());
	}

	/**
	 * commit writes synchronously, so the value is stored before the next pressHome runs.
	 */
	private static void setHomeAction(Launcher launcher, String action) {
		launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("homeButtonPreference", action).commit();
	}

}
