package com.drarevan.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarevan.launcher.guideline.GuideLineViewContainer;
import com.drarevan.launcher.settings.QuickLaunchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideLineTest {

	@Test
	public void guideShowsOnTheFirstStartUntilTheUserFinishesItAndNotAfter() {
		LauncherTestSupport.installSomeApps();
		ActivityController<Launcher> first = Robolectric.buildActivity(Launcher.class).setup();
		LauncherTestSupport.waitUntilLoaded();
		ViewGroup content = first.get().findViewById(android.R.id.content);
		GuideLineViewContainer guide = find(content, GuideLineViewContainer.class);
		assertNotNull(guide);

		// the start button shows on the last of the six pages
		Button start = findButton(guide, first.get().getString(R.string.guide));
		assertEquals(View.INVISIBLE, ((View) start.getParent()).getVisibility());
		find(guide, ViewPager.class).setCurrentItem(5);
		assertEquals(View.VISIBLE, ((View) start.getParent()).getVisibility());
		start.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(find(content, GuideLineViewContainer.class));

		first.pause().stop().destroy();
		Launcher again = LauncherTestSupport.startLauncher();
		assertNull(find((ViewGroup) again.findViewById(android.R.id.content), GuideLineViewContainer.class));
	}

	@Test
	public void quickLaunchButtonOfTheGuideOpensItsSettingsFromTheLauncherAndEndsTheGuide() {
		Launcher launcher = LauncherTestSupport.startLauncher();
		ViewGroup content = launcher.findViewById(android.R.id.content);
		GuideLineViewContainer guide = find(content, GuideLineViewContainer.class);
		find(guide, ViewPager.class).setCurrentItem(5);
		findButton(guide, launcher.getString(R.string.guide_set_panel_button)).performClick();
		// started from the activity: a start from the application context without NEW_TASK throws on Android 9+
		assertEquals(QuickLaunchPreference.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(find(content, GuideLineViewContainer.class));
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
