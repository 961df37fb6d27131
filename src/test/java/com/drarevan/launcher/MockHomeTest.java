/*
 * Checks that the settings' set-to-default entry starts a plain home intent and afterwards leaves
 * MockHome in its default enabled state, so the system asks which home app to use. It also checks
 * that MockHome finishes as soon as it is created. The click is made by calling the preference's
 * own click listener directly.
 */
package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;

import com.drarevan.launcher.settings.LauncherPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MockHomeTest {

	@Test
	public void choosingTheDefaultHomeAppAsksTheSystemForHomeAndMockHomeFinishesAtOnce() {
		// the settings are opened from the running launcher's menu
		LauncherTestSupport.startLauncher();
		LauncherPreference settings = Robolectric.buildActivity(LauncherPreference.class).setup().get();
		Preference setDefault = settings.getPreferenceScreen().findPreference("setToDefaultPreference");
		setDefault.getOnPreferenceClickListener().onPreferenceClick(setDefault);

		Intent home = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// MockHome was switched on only for that start, so the system asks which home app to use
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, settings.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(settings, MockHome.class)));

		// setup runs MockHome through create, start and resume, so isFinishing being true shows it
		// calls finish during that setup.
		assertTrue(Robolectric.buildActivity(MockHome.class).setup().get().isFinishing());
	}
}
