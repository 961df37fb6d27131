/*
 * Robolectric tests of the guide that opens over the launcher's content. They check that its first
 * page fills the pager, and that its start button shows only on the last of six pages. Finishing
 * the guide, or using its quick-launch button, must remove it, and a later start must not show it
 * again.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.findButton;
import static com.drarevan.launcher.LauncherTestSupport.findView;
import static com.drarevan.launcher.LauncherTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarevan.launcher.guideline.GuideLineViewContainer;
import com.drarevan.launcher.settings.QuickLaunchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideLineTest {

	@Test
	public void guideShowsOnTheFirstStartUntilTheUserFinishesItAndNotAfter() {
		LauncherTestSupport.installSomeApps();
		ActivityController<Launcher> first = LauncherTestSupport.launch();
		ViewGroup content = first.get().findViewById(android.R.id.content);
		GuideLineViewContainer guide = findView(content, GuideLineViewContainer.class);
		assertNotNull(guide);
		// the first guide image fills the pager
		ViewPager pager = findView(guide, ViewPager.class);
		assertTrue(pager.getWidth() > 0);
		// The pager has been laid out, and its first page is exactly as wide as the pager.
		assertEquals(pager.getWidth(), pager.getChildAt(0).getWidth());

		// the start button shows on the last of the six pages
		Button start = findButton(guide, first.get().getString(R.string.guide));
		// On the first page the start button's parent is INVISIBLE; setCurrentItem(5) moves to the
		// sixth and last page.
		assertEquals(View.INVISIBLE, ((View) start.getParent()).getVisibility());
		pager.setCurrentItem(5);
		assertEquals(View.VISIBLE, ((View) start.getParent()).getVisibility());
		start.performClick();
		// Gives the guide a second to remove itself before the check.
		idleFor(1000);
		assertNull(findView(content, GuideLineViewContainer.class));

		// The first launch is fully torn down before the second start, which must come up without
		// the guide.
		first.pause().stop().destroy();
		Launcher again = LauncherTestSupport.startLauncher();
		assertNull(findView(again.findViewById(android.R.id.content), GuideLineViewContainer.class));
	}

	@Test
	public void quickLaunchButtonOfTheGuideOpensItsSettingsFromTheLauncherAndEndsTheGuide() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		ViewGroup content = launcher.findViewById(android.R.id.content);
		GuideLineViewContainer guide = findView(content, GuideLineViewContainer.class);
		findView(guide, ViewPager.class).setCurrentItem(5);
		findButton(guide, launcher.getString(R.string.guide_set_panel_button)).performClick();
		// started from the activity: a start from the application context without NEW_TASK throws on Android 9+
		assertEquals(QuickLaunchPreference.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		idleFor(1000);
		// The guide must also be gone after this button, as after the start button.
		assertNull(findView(content, GuideLineViewContainer.class));
	}
}
