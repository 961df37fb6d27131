/*
 * Tests backup and restore from the settings screen. Restoring with no backup shows a toast. A
 * confirmed backup posts a notification that reopens the launcher. After an app is removed from
 * the first page, restoring the single backup brings the page's item list back in the same order.
 * Dialogs are driven through their latest instance, and notifications are read by their id.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.findView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.Preference;
import android.widget.ListView;

import com.drarevan.launcher.settings.BackupRestorePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	@Test
	public void backupThenRestoreBringsTheSavedLayoutBack() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = LauncherTestSupport.startLauncher();
		BackupRestorePreference screen = Robolectric.buildActivity(BackupRestorePreference.class).setup().get();

		// nothing backed up yet
		click(screen, "restorePreference");
		// No backup has been made yet, so restore has nothing to list.
		assertEquals(launcher.getString(R.string.no_restore_date), ShadowToast.getTextOfLatestToast());

		// The package list is taken before the backup, so the comparison after the restore covers
		// both the order and the positions of widgets.
		List<String> before = firstPage(launcher);
		assertTrue(before.toString(), before.contains("com.google.android.gm"));
		click(screen, "backupPreference");
		confirm();
		assertEquals(launcher.getString(R.string.backup_successfully), latestNotificationTitle(screen));
		// tapping it reopens the launcher; Android 12+ refuses a PendingIntent that is neither mutable nor immutable
		ShadowPendingIntent tap = shadowOf(latestNotification(screen).contentIntent);
		assertEquals(Launcher.class.getName(), tap.getSavedIntent().getComponent().getClassName());
		// The saved intent targets the launcher activity, and the flag check guards the Android
		// 12+ rule.
		assertTrue(tap.isImmutable());

		// the user then removes Gmail from the page
		Page page = launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
		// The loop walks a copy, because removing an item can change the page's own list while it
		// is being walked.
		for (AppItem item : new ArrayList<AppItem>(page.getAppItemsList())) {
			if (item.getInfo().getData().packageName.equals("com.google.android.gm")) {
				page.removeItemFromUsr(item);
			}
		}
		LauncherTestSupport.idle();
		assertTrue(!firstPage(launcher).contains("com.google.android.gm"));

		// and restores the backup: picks it in the list and confirms
		click(screen, "restorePreference");
		ListView list = findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Exactly one entry is expected: the backup made above.
		assertEquals(1, list.getAdapter().getCount());
		// The row view comes from the adapter itself, so the click reaches the list's item
		// listener as a real row tap would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		confirm();

		// Equality of the lists checks both which items are on the page and their order.
		assertEquals(before, firstPage(launcher));
		assertEquals(launcher.getString(R.string.restore_successfully), latestNotificationTitle(screen));
	}

	private static void click(BackupRestorePreference screen, String key) {
		Preference preference = screen.getPreferenceScreen().findPreference(key);
		// The listener is called directly, so no preference row has to be laid out and clicked.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LauncherTestSupport.idle();
	}

	private static List<String> firstPage(Launcher launcher) {
		List<String> packages = new ArrayList<String>();
		Page page = launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
		for (AppItem item : page.getAppItemsList()) {
			ItemData data = item.getInfo().getData();
			// Widgets are recorded by type only, so their packages take no part in the comparison.
			packages.add(data.type == ConstVal.ItemType.WIDGET ? "widget" : data.packageName);
		}
		return packages;
	}

	private static String latestNotificationTitle(Context context) {
		return latestNotification(context).extras.getString(Notification.EXTRA_TITLE);
	}

	private static Notification latestNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both notifications are posted under the id `R.string.app_name`, so this returns the most
		// recent one.
		return shadowOf(manager).getNotification(R.string.app_name);
	}
}
