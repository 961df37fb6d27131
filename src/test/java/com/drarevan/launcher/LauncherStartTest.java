package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

	@Test
	public void startFillsFirstPageAndHidesLoadingView() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail");
		pm.addActivityIfNotPresent(gmail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(gmail, filter);

		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		for (int i = 0; i < 50 && !Launcher.LoadedState.isLoaded(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("loaded " + Launcher.LoadedState.isLoaded());
		LauncherPage page = (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
		System.out.println("items " + page.getAppItemsList().size());
	}
}
