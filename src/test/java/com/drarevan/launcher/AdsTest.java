/*
 * Checks that tapping the Play Store button on the first home page starts the store every time,
 * and that a loading-hint toast appears only on taps where the static Play Store tap counter
 * reaches a multiple of three. The launcher starts with its update server URL taken from settings,
 * and then Wi-Fi connects.
 */
package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.drarevan.launcher.updateapk.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void everyThirdTapOnThePlayStoreAsksForAnAdThatNeverFillsAndShowsOnlyTheLoadingHint() throws Exception {
		LauncherTestSupport.installSomeApps();
		LauncherTestSupport.installApp("com.android.vending", "com.android.vending.AssetBrowserActivity", "Play Store");
		// the network comes up: the launcher's version check asks the update server stand-in
		UpdateServer server = UpdateServer.start(1);
		// The URL is written before the launcher starts, so the version check that runs when Wi-Fi
		// connects goes to the local server.
		LauncherTestSupport.settings(RuntimeEnvironment.getApplication()).edit()
				.putString("updateServerUrl", server.getUrl()).commit();
		Launcher launcher = LauncherTestSupport.startLauncher();
		LauncherTestSupport.wifiConnects(launcher);

		LauncherButton store = null;
		for (AppItem item : launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0)
				.getAppItemsList()) {
			if (item.getInfo().getData().packageName.equals("com.android.vending")) {
				store = (LauncherButton) item;
			}
		}
		// The button's last child is the topmost one, so it takes the click.
		View tapArea = store.getChildAt(store.getChildCount() - 1);
		// The counter is static and can carry taps from earlier tests, so the expected count is
		// worked out from its value here. For example, with 0 here, taps 1 and 2 expect no toast
		// and tap 3 expects the hint.
		int before = LConfig.googlePlayCount;
		for (int tap = 1; tap <= 3; tap++) {
			tapArea.performClick();
			LauncherTestSupport.idle();
			// This takes the intent off the shadow's queue, so each tap is checked against only
			// the start it caused.
			Intent started = shadowOf(launcher).getNextStartedActivity();
			int count = before + tap;
			assertEquals("com.android.vending.AssetBrowserActivity", started.getComponent().getClassName());
			assertEquals(count % 3 == 0 ? launcher.getString(R.string.ad_loading_hint) : null,
					ShadowToast.getTextOfLatestToast());
		}
		server.stop();
	}
}
