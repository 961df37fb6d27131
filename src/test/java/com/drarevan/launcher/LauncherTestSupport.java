package com.drarevan.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.drarevan.launcher.appsdataloader.AppsDataLoaderProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the launcher under Robolectric as a phone would, with apps installed in its package manager. */
public final class LauncherTestSupport {

	private LauncherTestSupport() {
	}

	/** Installs a package whose activity shows in the app list (MAIN / LAUNCHER). */
	public static ComponentName installApp(String packageName, String activityName, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ApplicationInfo appInfo = new ApplicationInfo();
		appInfo.packageName = packageName;
		appInfo.name = label;
		appInfo.nonLocalizedLabel = label;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.applicationInfo = appInfo;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = activityName;
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = appInfo;
		activity.exported = true;
		pm.installPackage(pkg);
		pm.addOrUpdateActivity(activity);
		ComponentName component = new ComponentName(packageName, activityName);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** A few apps a phone has: two of them are on the launcher's preset first page. */
	public static List<ComponentName> installSomeApps() {
		List<ComponentName> apps = new ArrayList<ComponentName>();
		apps.add(installApp("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail", "Gmail"));
		apps.add(installApp("com.whatsapp", "com.whatsapp.Main", "WhatsApp"));
		apps.add(installApp("org.example.notes", "org.example.notes.NotesActivity", "Notes"));
		apps.add(installApp("org.example.camera", "org.example.camera.CameraActivity", "Camera"));
		return apps;
	}

	/** A phone starts the launcher in a new process, but Robolectric keeps the classes' static state between the tests
	 *  of one JVM. Forgets what an earlier test left in this process, whose singletons outlive a test: the database executor and
	 *  the search provider's helper (an earlier test's file), the window switcher (an earlier launcher's listeners),
	 *  the loader, the factory and the preference manager. The application then builds its services again. */
	public static void forgetEarlierTests() {
		clearStatic("com.drarevan.launcher.database.SqlExecutor", "instance");
		clearStatic("com.drarevan.launcher.search.SearchSuggestionProvider$SearchOpenHelper", "instance");
		clearStatic("com.drarevan.launcher.WindowSwitcher", "mInstance");
		clearStatic("com.drarevan.launcher.ViewComponentsFactory", "mWidgetResizeFrameContainer");
		RuntimeEnvironment.getApplication().onCreate();
		AppsDataLoaderProxy.destroy();
		ViewComponentsFactory.onDestroy();
		PreferencesManager.getInstance().onDestroy();
	}

	private static void clearStatic(String className, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static Launcher startLauncher() {
		forgetEarlierTests();
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		waitUntilLoaded();
		return controller.get();
	}

	/** Runs the main looper until the home pages and the app loader (on the data thread) are done. */
	public static void waitUntilLoaded() {
		for (int i = 0; i < 100 && !Launcher.LoadedState.isLoaded(); i++) {
			idle();
		}
		idle();
	}

	/** Lets background work post back, then runs what the main looper holds. */
	public static void idle() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

}
