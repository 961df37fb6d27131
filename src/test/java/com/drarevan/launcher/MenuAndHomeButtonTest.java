package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.settings.LauncherPreference;
import com.drarevan.launcher.theme.ThemeActivity;
import com.drarevan.launcher.viewport.HomeViewport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/** Job 21: the menu key's menu and its entries, the back key, the home button and its action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuAndHomeButtonTest {

	@Test
	public void menuKeyShowsTheMenuWhoseEntriesDoTheirThing() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		LMenu menu = launcher.getMainWindow().getMenu();
		ShadowActivity shadow = shadowOf(launcher);

		pressMenu(launcher);
		assertTrue(menu.checkMenuShow());
		assertEquals(View.VISIBLE, menu.getVisibility());
		launcher.onBackPressed();
		run(1000);
		assertFalse(menu.checkMenuShow());

		choose(launcher, R.string.menu_settings);
		assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
		assertFalse(menu.checkMenuShow());

		choose(launcher, R.string.menu_theme);
		ShadowActivity.IntentForResult theme = shadow.getNextStartedActivityForResult();
		assertEquals(ThemeActivity.class.getName(), theme.intent.getComponent().getClassName());
		assertEquals(ConstVal.REQUEST_CHANGE_THEME, theme.requestCode);

		choose(launcher, R.string.menu_preferences);
		assertEquals(LauncherPreference.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		choose(launcher, R.string.menu_allapp);
		assertEquals(WindowModeType.DRAWER, mode());
		pressMenu(launcher);
		assertFalse("the menu key works on the home pages only", menu.checkMenuShow());
		launcher.onBackPressed();
		run(1000);
		assertEquals(WindowModeType.HOME_NORMAL, mode());

		choose(launcher, R.string.menu_add);
		assertEquals(WindowModeType.HOME_EDIT, mode());
		launcher.onBackPressed();
		run(1000);
		choose(launcher, R.string.menu_preview);
		assertEquals(WindowModeType.HOME_PREVIEW, mode());
		launcher.onBackPressed();
		run(1000);
		assertEquals(WindowModeType.HOME_NORMAL, mode());
	}

	@Test
	public void homeButtonGoesToTheMainPageThenOpensTheDrawerAndClosesDrawerEditModeAndPreview() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		HomeViewport viewport = launcher.getMainWindow().getHomeScreenWindow().getViewport();
		viewport.getViewportModel().appendPage(new LauncherPageInfo(launcher.getApplicationContext(), new ArrayList<ItemData>()));
		viewport.getViewportModel().setCurrentPageIndex(1);

		pressHome(launcher);
		assertEquals(0, viewport.getCurrentPageIndex());
		assertEquals(WindowModeType.HOME_NORMAL, mode());
		pressHome(launcher);
		assertEquals("DRAWER is the default home button action", WindowModeType.DRAWER, mode());
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_NORMAL, mode());

		viewport.getViewportModel().setCurrentPageIndex(1);
		viewport.getCurrentPage().performLongClick();
		run(1000);
		assertEquals(WindowModeType.HOME_EDIT, mode());
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_NORMAL, mode());
		assertEquals(0, viewport.getCurrentPageIndex());

		choose(launcher, R.string.menu_preview);
		assertEquals(WindowModeType.HOME_PREVIEW, mode());
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_NORMAL, mode());

		launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		run(1000);
		assertEquals("coming back from an app is no home press", WindowModeType.HOME_NORMAL, mode());
	}

	@Test
	public void homeButtonOnTheMainPageRunsTheChosenAction() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		ShadowActivity shadow = shadowOf(launcher);

		setHomeAction(launcher, "PREVIEWS");
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_PREVIEW, mode());
		pressHome(launcher);

		setHomeAction(launcher, "EDIT");
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_EDIT, mode());
		pressHome(launcher);

		setHomeAction(launcher, "SEARCH");
		pressHome(launcher);
		assertEquals(Intent.ACTION_WEB_SEARCH, shadow.getNextStartedActivity().getAction());

		setHomeAction(launcher, "NONE");
		pressHome(launcher);
		assertEquals(WindowModeType.HOME_NORMAL, mode());
		assertNull(shadow.getNextStartedActivity());
	}

	private static void setHomeAction(Launcher launcher, String action) {
		launcher.getSharedPreferences("Settings", 0).edit().putString("homeButtonPreference", action).commit();
	}

	private static WindowModeType mode() {
		return WindowSwitcher.getInstance().getCurrentWindowMode();
	}

	private static void pressMenu(Launcher launcher) {
		launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		run(1000);
	}

	/** Opens the menu with the menu key and taps the entry with this title. */
	private static void choose(Launcher launcher, int title) {
		pressMenu(launcher);
		((View) findText(launcher.getMainWindow().getMenu(), launcher.getString(title)).getParent()).performClick();
		run(1000);
	}

	private static void pressHome(Launcher launcher) {
		launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		run(1000);
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
