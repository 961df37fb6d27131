/*
 * Tests app locking. The security settings screen sets a pattern and asks for it again before
 * locking apps or changing it. A locked app on a home page starts only after a successful pattern
 * check. The home screen lock blocks edit mode and dragging on a long press. The pattern screen
 * never runs: `answer` takes the intent-for-result that was just started and feeds a result back.
 * The tests share state through the "Settings" preferences.
 */
package com.drarevan.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.drarevan.launcher.settings.SecurityPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	/**
	 * In the locked-apps preference, an app is stored as "package,class", so this component
	 * appears as "com.whatsapp,com.whatsapp.Main".
	 */
	private static final ComponentName WHATSAPP = new ComponentName("com.whatsapp", "com.whatsapp.Main");

	private SharedPreferences settings;

	@Before
	public void setUp() {
		LauncherTestSupport.forgetEarlierTests();
		LauncherTestSupport.installSomeApps();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	@Test
	public void securityScreenSetsThePatternAndAsksForItBeforeLockingAppsOrChangingIt() {
		SecurityPreference screen = Robolectric.buildActivity(SecurityPreference.class).setup().get();
		Preference patternPref = screen.findPreference("lockPatternPreference");
		Preference appsPref = screen.findPreference("appsLockPreference");
		// Locking apps stays disabled until a pattern has been saved.
		assertFalse(appsPref.isEnabled());

		screen.onPreferenceClick(patternPref);
		// The drawn pattern comes back as a char array, but it is saved as a string, as the next
		// line checks.
		answer(screen, LockPatternActivity.ACTION_CREATE_PATTERN, null, Activity.RESULT_OK, "0124");
		assertEquals("0124", settings.getString("lockPatternPreference", ""));
		assertTrue(appsPref.isEnabled());

		// locking apps asks for the pattern; a wrong one (the user backs out) shows nothing
		screen.onPreferenceClick(appsPref);
		answer(screen, LockPatternActivity.ACTION_COMPARE_PATTERN, "0124", Activity.RESULT_CANCELED, null);
		// A null here means no alert dialog was created at all so far in this test, so cancelling
		// did not open the app list.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		screen.onPreferenceClick(appsPref);
		answer(screen, LockPatternActivity.ACTION_COMPARE_PATTERN, "0124", Activity.RESULT_OK, null);
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		// Each row whose label is "WhatsApp" is ticked by clicking it, and no other row is ticked.
		for (int i = 0; i < apps.getListView().getCount(); i++) {
			if ("WhatsApp".equals(apps.getListView().getItemAtPosition(i).toString())) {
				shadowOf(apps).clickOnItem(i);
			}
		}
		apps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LauncherTestSupport.idle();
		// The set must hold exactly this one entry after the positive button is pressed.
		assertEquals(Collections.singleton("com.whatsapp,com.whatsapp.Main"), settings.getStringSet("appsLockPreference", null));

		// changing the pattern asks for the old one first
		screen.onPreferenceClick(patternPref);
		// The order matters: `answer` asserts the action of the next started screen, so the
		// comparison has to be answered before the create screen can be checked.
		answer(screen, LockPatternActivity.ACTION_COMPARE_PATTERN, "0124", Activity.RESULT_OK, null);
		answer(screen, LockPatternActivity.ACTION_CREATE_PATTERN, null, Activity.RESULT_OK, "678");
		assertEquals("678", settings.getString("lockPatternPreference", ""));
	}

	@Test
	public void aLockedAppOnAPageStartsOnlyAfterTheRightPattern() {
		settings.edit().putString("lockPatternPreference", "0124")
				.putStringSet("appsLockPreference", Collections.singleton("com.whatsapp,com.whatsapp.Main")).commit();
		Launcher launcher = LauncherTestSupport.startLauncher();
		LauncherButton whatsApp = buttonOnFirstPage(launcher, "com.whatsapp");

		tap(whatsApp);
		answer(launcher, LockPatternActivity.ACTION_COMPARE_PATTERN, "0124", Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(launcher).getNextStartedActivity());
		tap(whatsApp);
		// Compare answers carry no pattern, so here only the result code decides whether the app
		// starts.
		answer(launcher, LockPatternActivity.ACTION_COMPARE_PATTERN, "0124", Activity.RESULT_OK, null);
		assertEquals(WHATSAPP, shadowOf(launcher).getNextStartedActivity().getComponent());

		// an app that is not locked starts at once
		tap(buttonOnFirstPage(launcher, "com.google.android.gm"));
		assertEquals("com.google.android.gm", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void homeScreenLockStopsEditModeAndDraggingOnLongPress() {
		settings.edit().putBoolean("homeScreenLockPreference", true).commit();
		Launcher launcher = LauncherTestSupport.startLauncher();
		LauncherPage page = (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
		String warning = launcher.getString(R.string.long_press_disable_warning);

		page.performLongClick();
		assertEquals(WindowSwitcher.WindowModeType.HOME_NORMAL, WindowSwitcher.getInstance().getCurrentWindowMode());
		// The page stays in normal mode, and the refusal is shown as a toast.
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
		// The toast is cleared so that the next check proves the button's long press showed the
		// warning again.
		ShadowToast.reset();
		LauncherButton whatsApp = buttonOnFirstPage(launcher, "com.whatsapp");
		whatsApp.getChildAt(whatsApp.getChildCount() - 1).performLongClick();
		LauncherTestSupport.idle();
		// No drag may have begun from the blocked long press.
		assertFalse(((DragView) ViewComponentsFactory.createDragView(launcher)).isDragging());
		assertEquals(warning, ShadowToast.getTextOfLatestToast());

		// unlocked (the desktop settings set LConfig.isHomeScreenLock), the same long press opens edit mode
		LConfig.isHomeScreenLock = false;
		page.performLongClick();
		assertEquals(WindowSwitcher.WindowModeType.HOME_EDIT, WindowSwitcher.getInstance().getCurrentWindowMode());
	}

	/** The lock pattern screen was started for a result with this action (and pattern to compare); it answers. */
	private static void answer(Activity asker, String action, String comparedPattern, int resultCode, String drawnPattern) {
		// If nothing was started for a result since the last clear, this is null, and the test
		// stops at the next line.
		ShadowActivity.IntentForResult ask = shadowOf(asker).getNextStartedActivityForResult();
		assertEquals(action, ask.intent.getAction());
		if (comparedPattern != null) {
			// The request code and expected pattern are checked only for comparisons; create
			// requests carry neither.
			assertEquals(ConstVal.REQ_ENTER_PATTERN, ask.requestCode);
			assertArrayEquals(comparedPattern.toCharArray(), ask.intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
		}
		// Leftover started intents are cleared so that later checks of started activities see only
		// what the result causes.
		shadowOf(asker).clearNextStartedActivities();
		// When no pattern is drawn, the result intent is null, as a back-out would give.
		Intent result = drawnPattern == null ? null
				: new Intent().putExtra(LockPatternActivity.EXTRA_PATTERN, drawnPattern.toCharArray());
		// The result is routed to the asker's `onActivityResult` for the request that sent this
		// intent.
		shadowOf(asker).receiveResult(ask.intent, resultCode, result);
	}

	private static LauncherButton buttonOnFirstPage(Launcher launcher, String packageName) {
		Page page = launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
		return (LauncherButton) LauncherTestSupport.item(page, packageName);
	}

	/** A tap lands on the button's topmost child, the area that takes its clicks. */
	private static void tap(LauncherButton button) {
		button.getChildAt(button.getChildCount() - 1).performClick();
	}
}
