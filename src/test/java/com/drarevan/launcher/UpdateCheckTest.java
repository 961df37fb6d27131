/*
 * Checks the launcher's update check against a local UpdateServer, whose URL is written into the
 * Settings preferences before the launcher starts. A Wi-Fi connection leads to one request. The
 * first test holds the server's reply to show that the main looper keeps running while the request
 * waits, and that the update dialog with its change-log lines appears only after release. The
 * second test announces version 1, expects no dialog, and expects no second request when Wi-Fi
 * connects again.
 */
package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.updateapk.UpdateDialog;
import com.drarevan.launcher.updateapk.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Server of the current test, stopped in tearDown.
	 */
	private UpdateServer mServer;

	@Before
	public void setUp() {
		LauncherTestSupport.installSomeApps();
	}

	@After
	public void tearDown() {
		// Still null if a test failed before starting its server.
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void aNewerVersionShowsItsChangeLogAndTheUiThreadDoesNotWaitForTheServer() throws Exception {
		startServer(2).addChangeLog(2, "US", "Faster drawer", "A clock icon that ticks");
		Launcher launcher = LauncherTestSupport.startLauncher();

		// Holding the reply before the connection lets the main looper be idled while the request
		// is blocked; this shows the main thread does not wait for the answer.
		mServer.hold();
		LauncherTestSupport.wifiConnects(launcher);
		LauncherTestSupport.idleFor(3000);
		// The request arrives on another thread, so this polls in real time: at most 100 × 50 ms =
		// 5 s.
		for (int i = 0; i < 100 && mServer.getRequestCount() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, mServer.getRequestCount());
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

		mServer.release();
		// The reply is handled off the main thread, so this idles the looper up to 100 times until
		// the dialog appears.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof UpdateDialog); i++) {
			LauncherTestSupport.idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateDialog);
		assertTrue(dialog.isShowing());
		LinearLayout log = dialog.findViewById(R.id.updatecontainer);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < log.getChildCount(); i++) {
			lines.add(((TextView) log.getChildAt(i)).getText().toString());
		}
		assertEquals(List.of("Faster drawer", "A clock icon that ticks"), lines);
	}

	@Test
	public void theSameVersionShowsNothing() throws Exception {
		startServer(1);
		Launcher launcher = LauncherTestSupport.startLauncher();

		LauncherTestSupport.wifiConnects(launcher);
		LauncherTestSupport.idleFor(3000);
		for (int i = 0; i < 100 && mServer.getRequestCount() == 0; i++) {
			Thread.sleep(50);
		}
		// Extra idling gives a late reply the chance to show a dialog before the assertion.
		LauncherTestSupport.idle(5);
		assertEquals(1, mServer.getRequestCount());
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

		// only the first connection of the launcher's run asks
		LauncherTestSupport.wifiConnects(launcher);
		LauncherTestSupport.idleFor(3000);
		// A real 300 ms wait gives any second request time to reach the server.
		Thread.sleep(300);
		assertEquals(1, mServer.getRequestCount());
	}

	private UpdateServer startServer(int latestVersion) throws Exception {
		mServer = UpdateServer.start(latestVersion);
		// commit writes synchronously, so the URL is stored before the launcher reads its
		// settings.
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
				.putString("updateServerUrl", mServer.getUrl()).commit();
		return mServer;
	}
}
