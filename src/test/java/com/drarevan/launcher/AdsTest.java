package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void everyThirdTapOnThePlayStoreAsksForAnAdThatNeverFillsAndShowsOnlyTheLoadingHint() {
		LauncherTestSupport.installSomeApps();
		LauncherTestSupport.installApp("com.android.vending", "com.android.vending.AssetBrowserActivity", "Play Store");
		Launcher launcher = LauncherTestSupport.startLauncher();
		// the network comes up: Android hands the receiver the context it was registered on, the launcher
		// (Robolectric would hand it its ContextImpl)
		Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		for (BroadcastReceiver receiver : shadowOf(launcher.getApplication()).getReceiversForIntent(connected)) {
			if (receiver instanceof NetworkReceiver) {
				receiver.onReceive(launcher, connected);
			}
		}

		LauncherButton store = null;
		for (AppItem item : launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0)
				.getAppItemsList()) {
			if (item.getInfo().getData().packageName.equals("com.android.vending")) {
				store = (LauncherButton) item;
			}
		}
		View tapArea = store.getChildAt(store.getChildCount() - 1);
		int before = LConfig.googlePlayCount;
		for (int tap = 1; tap <= 3; tap++) {
			tapArea.performClick();
			LauncherTestSupport.idle();
			Intent started = shadowOf(launcher).getNextStartedActivity();
			int count = before + tap;
			if (count % 3 == 1) {
				assertNull(started);
			} else {
				assertEquals("com.android.vending.AssetBrowserActivity", started.getComponent().getClassName());
			}
			assertEquals(count % 3 == 0 ? launcher.getString(R.string.ad_loading_hint) : null,
					ShadowToast.getTextOfLatestToast());
		}
	}
}
