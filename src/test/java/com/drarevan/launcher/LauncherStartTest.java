/*
 * Checks the launcher's first start with four apps installed. Loading completes, and the first
 * home page holds the preset com.google.android.gm and com.whatsapp apps but not the installed
 * notes app. The "firstMode" flag is then saved as false, and any LoadingView among the main
 * window's direct children is gone.
 */
package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

	@Test
	public void firstStartFillsTheFirstPageWithInstalledAppsAndHidesTheLoadingView() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();

		assertTrue(Launcher.LoadedState.isLoaded());
		LauncherPage firstPage = (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport()
				.getPageList().get(0);
		List<String> packages = new ArrayList<String>();
		for (AppItem item : firstPage.getAppItemsList()) {
			packages.add(item.getInfo().getData().packageName);
		}
		// The package list is the failure message, so a failing check shows what the page held.
		assertTrue(packages.toString(), packages.contains("com.google.android.gm"));
		assertTrue(packages.toString(), packages.contains("com.whatsapp"));
		// Installed, but not one of the preset first-page apps.
		assertFalse(packages.toString(), packages.contains("org.example.notes"));
		// The default is true, so the check passes only if the start wrote false.
		assertFalse(launcher.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("firstMode", true));
		for (int i = 0; i < launcher.getMainWindow().getChildCount(); i++) {
			View child = launcher.getMainWindow().getChildAt(i);
			if (child instanceof LoadingView) {
				assertEquals(View.GONE, child.getVisibility());
			}
		}
	}
}
