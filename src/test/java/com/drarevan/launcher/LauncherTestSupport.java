package com.drarevan.launcher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.appsdataloader.AppsDataLoaderProxy;
import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.search.SearchableViewGroup;
import com.drarevan.launcher.viewport.AppDrawerViewport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Starts the launcher under Robolectric as a phone would, with apps installed in its package manager; the helpers
 *  the tests share to wait, touch, find views and use the launcher's keys and settings screens. */
public final class LauncherTestSupport {

	/**
	 * Only static helpers; never built.
	 */
	private LauncherTestSupport() {
	}

	/** Installs a package whose activity shows in the app list (MAIN / LAUNCHER). */
	public static ComponentName installApp(String packageName, String activityName, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pkg = packageInfo(packageName, label);
		ApplicationInfo appInfo = pkg.applicationInfo;
		appInfo.name = label;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = activityName;
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = appInfo;
		// Exported, so the launcher may start an activity of another package.
		activity.exported = true;
		pm.installPackage(pkg);
		pm.addOrUpdateActivity(activity);
		ComponentName component = new ComponentName(packageName, activityName);
		// Without MAIN / LAUNCHER the activity is not listed as an app; DEFAULT too, for queries
		// that match default activities only.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** A few apps a phone has: two of them are on the launcher's preset first page. */
	public static List<ComponentName> installSomeApps() {
		List<ComponentName> apps = new ArrayList<ComponentName>();
		// The first two are on the preset first page; Notes and Camera are not.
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
		// The fields are private, so they are cleared by reflection; a renamed field fails every
		// test here with an AssertionError.
		clearStatic("com.drarevan.launcher.database.SqlExecutor", "instance");
		clearStatic("com.drarevan.launcher.search.SearchSuggestionProvider$SearchOpenHelper", "instance");
		clearStatic("com.drarevan.launcher.WindowSwitcher", "mInstance");
		clearStatic("com.drarevan.launcher.ViewComponentsFactory", "mWidgetResizeFrameContainer");
		// After the singletons are cleared, so the application's services are built over new ones.
		RuntimeEnvironment.getApplication().onCreate();
		AppsDataLoaderProxy.destroy();
		ViewComponentsFactory.onDestroy();
		PreferencesManager.getInstance().onDestroy();
	}

	private static void clearStatic(String className, String fieldName) {
		try {
			// getDeclaredField finds only fields declared in that class itself, not inherited
			// ones.
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			// The null target is ignored for a static field.
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Forgets the earlier tests and starts the launcher; returns it once it has loaded. */
	public static Launcher startLauncher() {
		forgetEarlierTests();
		return launch().get();
	}

	/** Starts the launcher (without forgetting the earlier tests) and waits for its loader and the drawer it fills;
	 *  returns its controller. */
	public static ActivityController<Launcher> launch() {
		// setup() takes the activity through create, start and resume, as the system does.
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		waitUntilLoaded();
		// The drawer viewport is filled after loading. At most 100 rounds of at least 50 ms each,
		// about 5 s; it then returns anyway, maybe with no drawer.
		for (int i = 0; i < 100 && controller.get().getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport() == null; i++) {
			idle();
		}
		return controller;
	}

	/** Forgets the earlier tests, installs {@link #installSomeApps()} and starts the launcher; returns its controller. */
	public static ActivityController<Launcher> launchWithSomeApps() {
		forgetEarlierTests();
		installSomeApps();
		return launch();
	}

	/** Closes the launcher as the system does (pause, stop, destroy); nothing when it was not started. */
	public static void close(ActivityController<Launcher> controller) {
		// Null is allowed, for a test that failed before it started the launcher.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Closes the launcher and starts it again, as after a restart; returns the new controller. */
	public static ActivityController<Launcher> relaunch(ActivityController<Launcher> controller) {
		close(controller);
		return launch();
	}

	/** Runs the main looper until the home pages and the app loader (on the data thread) are done. */
	public static void waitUntilLoaded() {
		// At most 100 rounds, about 5 s of sleeps; no failure on timeout. The last idle runs what
		// the final load posted.
		for (int i = 0; i < 100 && !Launcher.LoadedState.isLoaded(); i++) {
			idle();
		}
		idle();
	}

	/** Lets background work post back, then runs what the main looper holds. */
	public static void idle() {
		try {
			// A real sleep: the loader runs on a real thread, and idling the paused looper does
			// not wait for it.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Keeps the interrupt for the caller rather than losing it.
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** {@link #idle()}, the given number of times. */
	public static void idle(int times) {
		for (int i = 0; i < times; i++) {
			idle();
		}
	}

	/** Moves the main looper's clock on by millis, running what falls due on the way. */
	public static void idleFor(long millis) {
		// Only the looper's clock moves; nothing sleeps, so background threads get no real time
		// here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Wi-Fi connects: the system's connectivity broadcast reaches the launcher's NetworkReceiver. Android hands the
	 *  receiver the context it was registered on, the launcher (Robolectric would hand it its ContextImpl). */
	public static void wifiConnects(Launcher launcher) {
		ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected Wi-Fi: subtype 0, available.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Only the NetworkReceivers get the broadcast; other receivers registered for it are left
		// alone.
		for (BroadcastReceiver receiver : shadowOf(launcher.getApplication()).getReceiversForIntent(connected)) {
			if (receiver instanceof NetworkReceiver) {
				receiver.onReceive(launcher, connected);
			}
		}
	}

	// ---- the launcher's parts and data ----

	/** The launcher's "Settings" preferences. */
	public static SharedPreferences settings(Context context) {
		return context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	/** The launcher's database service. */
	public static DatabaseService db(Launcher launcher) {
		return ((LauncherApplication) launcher.getApplication()).getDBService();
	}

	/** How many rows the home screen table holds for the page. */
	public static int rowsOnPage(Launcher launcher, int pageId) {
		// The cursor is closed here, so callers get only the count.
		Cursor cursor = db(launcher).loadDataInViewportPage(pageId);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/** The window the launcher shows: home pages, drawer, edit mode or preview. */
	public static WindowModeType windowMode() {
		return WindowSwitcher.getInstance().getCurrentWindowMode();
	}

	/** The first item of the page with this package, or null. */
	public static AppItem findItem(Page page, String packageName) {
		for (AppItem item : page.getAppItemsList()) {
			// packageName must not be null; an item with no package name never matches.
			if (packageName.equals(item.getInfo().getData().packageName)) {
				return item;
			}
		}
		return null;
	}

	/** The first item of the page with this package; fails when there is none. */
	public static AppItem item(Page page, String packageName) {
		AppItem item = findItem(page, packageName);
		if (item == null) {
			throw new AssertionError(packageName + " is not on the page");
		}
		return item;
	}

	/** The first app button of the first home page. */
	public static LauncherButton firstPageButton(Launcher launcher) {
		Page page = launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
		// Items that are not LauncherButtons are skipped.
		for (Object item : page.getAppItemsList()) {
			if (item instanceof LauncherButton) {
				return (LauncherButton) item;
			}
		}
		throw new AssertionError("no app on the first page");
	}

	/** The titles of the drawer's "all apps" pages, page after page. */
	public static List<String> drawerTitles(Launcher launcher) {
		return gridTitles(launcher.getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport());
	}

	/** Opens the drawer and taps its search bar; returns the search panel. */
	public static SearchableViewGroup openDrawerSearch(Launcher launcher) {
		WindowSwitcher.getInstance().changeOperationModeTo(WindowSwitcher.WindowModeType.DRAWER);
		launcher.getMainWindow().getAppDrawerWindow().findViewById(R.id.search_bar).performClick();
		return launcher.getMainWindow().getAppDrawerWindow().getmSearchWindow();
	}

	/** The titles of the panel's results, page after page; their item views go to items. */
	public static List<String> panelTitles(View view, List<View> items) {
		List<String> titles = new ArrayList<String>();
		// A result's title is its ItemText view, and the item is that view's parent; the search
		// stops there and does not go deeper.
		if (view.getId() == R.id.ItemText) {
			items.add((View) view.getParent());
			titles.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				titles.addAll(panelTitles(((ViewGroup) view).getChildAt(i), items));
			}
		}
		return titles;
	}

	/** The titles of the drawer viewport's items, page after page. */
	public static List<String> gridTitles(AppDrawerViewport viewport) {
		List<String> titles = new ArrayList<String>();
		for (Page page : viewport.getPageList()) {
			for (AppItem item : page.getAppItemsList()) {
				titles.add(item.getInfo().getData().title);
			}
		}
		return titles;
	}

	// ---- finding views ----

	/** The first view of this type in the tree, depth first, or null. */
	public static <T> T findView(View view, Class<T> type) {
		return findView(view, type, found -> true);
	}

	/** The first text view showing this text in the tree, depth first, or null. */
	public static TextView findText(View view, String text) {
		// contentEquals compares the shown CharSequence, styled text too, without toString.
		return findView(view, TextView.class, found -> text.contentEquals(found.getText()));
	}

	/** The first button with this text in the tree, depth first, or null. */
	public static Button findButton(View view, String text) {
		return findView(view, Button.class, found -> text.equals(found.getText().toString()));
	}

	private static <T> T findView(View view, Class<T> type, Predicate<T> wanted) {
		// The view itself is tested first, so a root of the wanted type is returned before its
		// children.
		if (type.isInstance(view) && wanted.test(type.cast(view))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findView(((ViewGroup) view).getChildAt(i), type, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ---- what the user does ----

	/** One touch event at (x, y), sent to the view. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now and no meta keys are held.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger goes down and up at (x, y) at once. */
	public static void tapAt(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger goes down at (fromX, y) and moves to toX in ten steps of 20 ms, not lifted; returns the down time. */
	public static long moveFinger(View view, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			// From 0 to 100: x is 10, 20 … 100 at t + 20 … t + 200 ms.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		return t;
	}

	/** The menu key, then millis of the main looper. */
	public static void pressMenu(Launcher launcher, long millis) {
		// Only the key down is sent; the launcher acts on it without a key up.
		launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idleFor(millis);
	}

	/** Opens the menu with the menu key and taps the entry with this title. */
	public static void chooseFromMenu(Launcher launcher, int title) {
		// The looper's 1000 ms let the menu open before its entry is looked for.
		pressMenu(launcher, 1000);
		((View) findText(launcher.getMainWindow().getMenu(), launcher.getString(title)).getParent()).performClick();
		idleFor(1000);
	}

	/** The home button, pressed while the launcher is in front. */
	public static void pressHome(Launcher launcher) {
		// A home press reaches a running home activity as a new MAIN / HOME intent; without
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT it counts as a press.
		launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
		idleFor(1000);
	}

	/** Taps the entry in the settings screen's list, as the user does. */
	public static Preference clickPreference(PreferenceActivity screen, String key) {
		// Lets the screen build its list before the entry is looked up.
		idleFor(500);
		Preference entry = screen.findPreference(key);
		assertNotNull(key, entry);
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// By identity: the adapter holds the screen's own Preference objects.
			if (adapter.getItem(i) == entry) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idleFor(500);
				return entry;
			}
		}
		throw new AssertionError(key + " is not listed");
	}

	/** Taps the entry in the settings screen's list, then the choice with the given index in its dialog. */
	public static void pickPreference(PreferenceActivity screen, String key, int index) {
		clickPreference(screen, key);
		// The dialog the entry opened is the latest one; index counts its choices from 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idleFor(500);
	}

	// ---- other apps ----

	/** Installs a package without activities (another launcher, a theme); apkPath, when not null, is its file. */
	public static void installPackage(String packageName, String label, String apkPath) {
		PackageInfo pkg = packageInfo(packageName, label);
		// A null apkPath leaves both paths null.
		pkg.applicationInfo.sourceDir = apkPath;
		pkg.applicationInfo.publicSourceDir = apkPath;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
	}

	private static PackageInfo packageInfo(String packageName, String label) {
		ApplicationInfo appInfo = new ApplicationInfo();
		appInfo.packageName = packageName;
		// The label the package manager gives for the package.
		appInfo.nonLocalizedLabel = label;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.applicationInfo = appInfo;
		return pkg;
	}

	/** Another app's content provider: a subclass answers query (and insert if it needs); nothing else changes. */
	public abstract static class FakeProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
