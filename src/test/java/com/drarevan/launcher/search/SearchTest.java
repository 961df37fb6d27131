/*
 * Checks the two app searches, the drawer's search panel and SearchableActivity. In these tests
 * both ignore case, rank results by where the query falls in the title, leave hidden apps out and
 * start the tapped app. A locked app starts only after the lock pattern screen answers OK: the
 * panel asks through the launcher, and the activity asks itself. The helpers read the titles in
 * order from each search's results.
 */
package com.drarevan.launcher.search;

import static com.drarevan.launcher.LauncherTestSupport.openDrawerSearch;
import static com.drarevan.launcher.LauncherTestSupport.panelTitles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevan.launcher.AppInfo;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherTestSupport;
import com.drarevan.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static final ComponentName WHATSAPP = new ComponentName("com.whatsapp", "com.whatsapp.Main");

	@Before
	public void setUp() {
		LauncherTestSupport.forgetEarlierTests();
	}

	@Test
	public void drawerSearchFindsTheTypedAppAndStartsTheTappedOne() {
		LauncherTestSupport.installSomeApps();
		SearchableViewGroup panel = openDrawerSearch(LauncherTestSupport.startLauncher());
		// The panel is visible once it is opened.
		assertEquals(View.VISIBLE, panel.getVisibility());

		// An upper-case query still finds WhatsApp.
		panel.getmSearchView().setQuery("WHATS", false);
		List<View> results = new ArrayList<View>();
		// panelTitles fills results with the row views, in the same order as the titles it
		// returns.
		assertEquals(Arrays.asList("WhatsApp"), panelTitles(panel, results));
		results.get(0).performClick();

		assertEquals(WHATSAPP, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
	}

	@Test
	public void searchableActivityAnswersTheQueryAndStartsTheTappedApp() {
		LauncherTestSupport.installSomeApps();
		LauncherTestSupport.startLauncher();
		SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class, new Intent(Intent.ACTION_SEARCH))
				.setup().get();

		// Among the sample apps, "gm" matches only Gmail.
		activity.searchView.setQuery("gm", false);
		SearchResultsView results = resultsView(activity);
		assertEquals(Arrays.asList("Gmail"), activityTitles(results));
		// Position 0 is the only result; the view and the id are not needed here.
		results.performItemClick(null, 0, 0);

		assertEquals(new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"),
				shadowOf(activity).getNextStartedActivity().getComponent());
	}

	/** Both searches list title starts, then second, third and later word starts, then inner matches; hidden apps
	 *  never show, and a query that matches nothing says so. */
	@Test
	public void searchesRankMatchesByWordPositionAndLeaveOutHiddenApps() {
		// Each title puts "cam" at a different place: at the start, in the second, third or fourth
		// word, or inside a word; one more app is hidden below.
		for (String title : new String[] {"Scam Alert", "A B C Cam", "Go To Cam", "My Cam", "Camera", "Hidden Cam"}) {
			// For example "Hidden Cam" becomes org.example.hiddencam with class
			// org.example.hiddencam.Main, which is the entry hidden below.
			String pkg = "org.example." + title.replace(" ", "").toLowerCase();
			LauncherTestSupport.installApp(pkg, pkg + ".Main", title);
		}
		Launcher launcher = LauncherTestSupport.startLauncher();
		// the user hides an app (the launcher keeps the hidden ones in this preference)
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
				.putStringSet("appsHidePreference", Collections.singleton("org.example.hiddencam,org.example.hiddencam.Main"))
				.commit();
		// Expected order for "cam"; "Scam Alert" comes last because its only match is inside a
		// word.
		List<String> ranked = Arrays.asList("Camera", "My Cam", "Go To Cam", "A B C Cam", "Scam Alert");

		SearchableViewGroup panel = openDrawerSearch(launcher);
		panel.getmSearchView().setQuery("cam", false);
		assertEquals(ranked, panelTitles(panel, new ArrayList<View>()));
		panel.getmSearchView().setQuery("xyz", false);
		// With no match, the content shows a single message as its first child instead of rows.
		TextView message = (TextView) ((ViewGroup) panel.findViewById(R.id.search_content)).getChildAt(0);
		assertEquals("No applications", message.getText().toString());

		// Built after the hidden set is saved and given the same query, it must rank the same way.
		SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class).setup().get();
		activity.searchView.setQuery("cam", false);
		assertEquals(ranked, activityTitles(resultsView(activity)));
	}

	@Test
	public void aLockedAppFoundBySearchStartsOnlyAfterTheSavedPattern() {
		LauncherTestSupport.installSomeApps();
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
				.putString("lockPatternPreference", "0124")
				.putStringSet("appsLockPreference", new HashSet<String>(Arrays.asList("com.whatsapp,com.whatsapp.Main")))
				.commit();
		Launcher launcher = LauncherTestSupport.startLauncher();

		// the drawer's search panel asks through the launcher
		SearchableViewGroup panel = openDrawerSearch(launcher);
		panel.getmSearchView().setQuery("whats", false);
		List<View> results = new ArrayList<View>();
		panelTitles(panel, results);
		// The first row is WhatsApp, the only match for "whats".
		results.get(0).performClick();
		answerPattern(launcher, Activity.RESULT_CANCELED);
		// The cancel starts nothing; the second tap, answered OK, starts WhatsApp.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		results.get(0).performClick();
		answerPattern(launcher, Activity.RESULT_OK);
		assertEquals(WHATSAPP, shadowOf(launcher).getNextStartedActivity().getComponent());

		// the search activity asks itself
		SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class).setup().get();
		activity.searchView.setQuery("whats", false);
		resultsView(activity).performItemClick(null, 0, 0);
		// Only the OK answer is tried here.
		answerPattern(activity, Activity.RESULT_OK);
		assertEquals(WHATSAPP, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	/** The lock pattern screen was asked to compare with the saved pattern; the user's answer comes back. */
	private static void answerPattern(Activity asker, int resultCode) {
		ShadowActivity.IntentForResult ask = shadowOf(asker).getNextStartedActivityForResult();
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, ask.intent.getAction());
		assertArrayEquals("0124".toCharArray(), ask.intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
		// Clearing the started list leaves only what the answer starts for the caller's checks.
		shadowOf(asker).clearNextStartedActivities();
		shadowOf(asker).receiveResult(ask.intent, resultCode, null);
	}

	private static SearchResultsView resultsView(SearchableActivity activity) {
		// The results view is the first child of the results container.
		return (SearchResultsView) ((ViewGroup) activity.findViewById(R.id.results_container)).getChildAt(0);
	}

	private static List<String> activityTitles(SearchResultsView results) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results.getCount(); i++) {
			// Items are AppInfo entries, read by title in list order.
			titles.add(((AppInfo) results.getItemAtPosition(i)).title);
		}
		return titles;
	}
}
