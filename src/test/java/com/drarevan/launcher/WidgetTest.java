/*
 * Drives the launcher's widget flows on a 360 by 640 dp screen through Robolectric's
 * AppWidgetManager shadow. Most tests register a fake weather provider, with or without a
 * configuration activity, before launching. They then open the drawer's widget tab, drag the first
 * preview onto the current home page, and answer the launcher's bind, pick and configure requests
 * by hand with receiveResult. Results are checked on the page's item list and in the homescreen
 * table rows that savedWidgets formats. forgetEarlierTests runs before each test, and the
 * controller kept by start is closed after it.
 */
package com.drarevan.launcher;

import static com.drarevan.launcher.LauncherTestSupport.db;
import static com.drarevan.launcher.LauncherTestSupport.idle;
import static com.drarevan.launcher.LauncherTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.initwidget.ClockWidget;
import com.drarevan.launcher.initwidget.SearchWidget;
import com.drarevan.launcher.initwidget.wallpaperchooser.FlickrWidget;
import com.drarevan.launcher.viewport.WidgetsViewport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The widget tab of the drawer, adding, binding, configuring, resizing and removing widgets, own widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetTest {

	/**
	 * Provider component, used to install, bind and check the widget.
	 */
	private static final ComponentName WEATHER = new ComponentName("org.example.weather",
			"org.example.weather.WeatherWidget");
	/**
	 * Configuration activity, set on the provider only when startWithWeatherWidget gets true.
	 */
	private static final ComponentName WEATHER_SETUP = new ComponentName("org.example.weather",
			"org.example.weather.Setup");

	/**
	 * Set by start so tearDown can close the launched activity.
	 */
	private ActivityController<Launcher> controller;
	/**
	 * Kept so a test can clone it into a second provider.
	 */
	private AppWidgetProviderInfo weather;

	@Before
	public void setUp() {
		LauncherTestSupport.forgetEarlierTests();
	}

	@After
	public void tearDown() {
		LauncherTestSupport.close(controller);
	}

	@Test
	public void widgetTabListsTheWidgetsAndADroppedOneIsBoundAfterThePermissionAndConfigured() {
		Launcher launcher = startWithWeatherWidget(true);

		WidgetItem item = openWidgetTab(launcher);
		// texts joins the item's TextViews in order: the label, then the size shown for minWidth
		// 200 and minHeight 100.
		assertEquals("[Weather][2 x 1]", texts(item));
		assertNotNull(((ImageView) ((ViewGroup) item.getChildAt(0)).getChildAt(0)).getDrawable());

		HomeWidget widget = dragToHome(launcher, item);
		assertEquals(WindowModeType.HOME_NORMAL, WindowSwitcher.getInstance().getCurrentWindowMode());
		int id = widget.getInfo().getData().appWidgetId;
		// Binding is not allowed by default, so the launcher asks with ACTION_APPWIDGET_BIND. The
		// request carries the allocated id and the provider.
		IntentForResult bind = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
		assertEquals(ConstVal.REQUEST_BIND_APPWIDGET, bind.requestCode);
		assertEquals(id, bind.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(WEATHER, bind.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));

		// Binds the id in the shadow, as the system does when the user agrees, then returns
		// RESULT_OK.
		widgetManager(launcher).bindAppWidgetId(id, WEATHER);
		shadowOf(launcher).receiveResult(bind.intent, Activity.RESULT_OK, new Intent());
		// The provider has a configure activity, so the next request configures the new id.
		IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.intent.getAction());
		assertEquals(WEATHER_SETUP, configure.intent.getComponent());
		assertEquals(ConstVal.REQUEST_CONFIGURE_APPWIDGET, configure.requestCode);
		shadowOf(launcher).receiveResult(configure.intent, Activity.RESULT_OK, new Intent());
		// Lets the launcher handle the results and write its rows.
		idle(2);

		assertTrue(currentPage(launcher).getAppItemsList().contains(widget));
		// Rows read "package id cellXxcellY spanXxspanY", so a prefix match checks the package and
		// id.
		assertTrue(savedWidgets(launcher).contains("org.example.weather " + id));
	}

	@Test
	public void theWidgetOfAnAppInstalledWhileTheLauncherRunsJoinsTheWidgetTab() {
		Launcher launcher = startWithWeatherWidget(false);
		LauncherTestSupport.installApp("org.example.atlas", "org.example.atlas.MapActivity", "Atlas");
		// The clone keeps the weather widget's size and layout, so the Atlas preview differs only
		// in its provider and label.
		AppWidgetProviderInfo atlas = weather.clone();
		atlas.provider = new ComponentName("org.example.atlas", "org.example.atlas.AtlasWidget");
		atlas.label = "Atlas";
		widgetManager(launcher).addInstalledProvider(atlas);
		// Package-added broadcast with a package: URI, as the system sends after an install.
		launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "org.example.atlas", null)));
		idle();
		// Gives delayed reloading time to finish before the tab is opened.
		LauncherTestSupport.idleFor(1500);
		openWidgetTab(launcher);
		WidgetsViewport widgets = launcher.getMainWindow().getAppDrawerWindow().getWidgetPageContainer();
		// The second item on the first widget page is expected to be the new Atlas provider.
		assertEquals("[Atlas][2 x 1]", texts(widgets.getPageList().get(0).getAppItemsList().get(1)));
	}

	@Test
	public void aRefusedBindOrACancelledConfigurationTakesTheDroppedWidgetAway() {
		Launcher launcher = startWithWeatherWidget(true);
		HomeWidget widget = dragToHome(launcher, openWidgetTab(launcher));
		IntentForResult bind = shadowOf(launcher).getNextStartedActivityForResult();

		// A cancelled bind comes back with null data. The dropped widget must leave the page and
		// no row may be saved.
		shadowOf(launcher).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
		idle(2);
		assertFalse(currentPage(launcher).getAppItemsList().contains(widget));
		assertTrue(savedWidgets(launcher).isEmpty());

		// a launcher allowed to bind configures at once
		widgetManager(launcher).setAllowedToBindAppWidgets(true);
		widget = dragToHome(launcher, openWidgetTab(launcher));
		IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ConstVal.REQUEST_CONFIGURE_APPWIDGET, configure.requestCode);
		assertEquals(widget.getInfo().getData().appWidgetId,
				configure.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		shadowOf(launcher).receiveResult(configure.intent, Activity.RESULT_CANCELED, null);
		idle(2);
		assertFalse(currentPage(launcher).getAppItemsList().contains(widget));
		assertTrue(savedWidgets(launcher).isEmpty());
	}

	@Test
	public void aDroppedWidgetIsResizedWithItsFrameAndRemovedOnTheDropBar() {
		Launcher launcher = startWithWeatherWidget(false);
		// No setup activity and binding allowed, so the drop finishes without any activity result.
		widgetManager(launcher).setAllowedToBindAppWidgets(true);
		HomeWidget widget = dragToHome(launcher, openWidgetTab(launcher));
		// The test expects the frame returned here to be the one shown around the dropped widget.
		WidgetResizeFrameContainer frame = ViewComponentsFactory.CreateWidgetResizeFrameContainer(launcher);
		assertEquals(View.VISIBLE, frame.getVisibility());
		ItemData data = widget.getInfo().getData();
		assertEquals(2, data.spanX);

		int[] loc = new int[2];
		widget.getLocationOnScreen(loc);
		int right = loc[0] + widget.getWidth();
		int middle = loc[1] + widget.getHeight() / 2;
		// The span is 2, so one cell is half the widget's width. With a width of 300 px, the right
		// edge is dragged 75 and then 150 px, and the span grows to 3.
		float cell = widget.getWidth() / 2f;
		View root = launcher.getMainWindow();
		touch(root, MotionEvent.ACTION_DOWN, right, middle);
		touch(root, MotionEvent.ACTION_MOVE, right + cell / 2, middle);
		touch(root, MotionEvent.ACTION_MOVE, right + cell, middle);
		touch(root, MotionEvent.ACTION_UP, right + cell, middle);
		idle(2);
		assertEquals(3, data.spanX);
		// Whole-string match: exactly one row, since the search widget is excluded. Example:
		// "org.example.weather 5 0x1 3x1\n".
		assertEquals("org.example.weather " + data.appWidgetId + " " + data.cellX + "x" + data.cellY + " 3x1\n",
				savedWidgets(launcher));

		// Leaves the resize state so the next touch starts a drag rather than a resize.
		frame.exitWidgetResizeState();
		widget.getLocationOnScreen(loc);
		touch(root, MotionEvent.ACTION_DOWN, loc[0] + 20, loc[1] + 20);
		// Holding the finger down for a second of looper time lets the long press fire.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Drags the widget up to y = 20 near the top of the screen, where the test expects the
		// drop bar, in two steps with idling between.
		touch(root, MotionEvent.ACTION_MOVE, loc[0] + 22, 100);
		idle(1);
		touch(root, MotionEvent.ACTION_MOVE, loc[0] + 22, 20);
		idle(1);
		touch(root, MotionEvent.ACTION_UP, loc[0] + 22, 20);
		idle(3);
		// More looper time so delayed removal steps can finish before the checks.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(currentPage(launcher).getAppItemsList().contains(widget));
		assertTrue(savedWidgets(launcher).isEmpty());
	}

	@Test
	public void moreWidgetsPicksFromTheSystemPickerAndConfiguresWhenTheWidgetAsks() {
		Launcher launcher = startWithWeatherWidget(true);
		LauncherPage page = currentPage(launcher);

		// what the "add more" tile of the edit menu does
		launcher.createWidget(page);
		// The launcher allocates the id itself and sends it in the pick intent. The test binds
		// that id, as the system picker would.
		IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
		assertEquals(ConstVal.REQUEST_PICK_APPWIDGET, pick.requestCode);
		int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		widgetManager(launcher).bindAppWidgetId(id, WEATHER);
		Intent picked = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, picked);

		IntentForResult configure = shadowOf(launcher).getNextStartedActivityForResult();
		// A picked widget is configured under REQUEST_CREATE_APPWIDGET, not
		// REQUEST_CONFIGURE_APPWIDGET.
		assertEquals(ConstVal.REQUEST_CREATE_APPWIDGET, configure.requestCode);
		assertEquals(WEATHER_SETUP, configure.intent.getComponent());
		shadowOf(launcher).receiveResult(configure.intent, Activity.RESULT_OK, picked);
		idle(2);

		assertTrue(savedWidgets(launcher).contains("org.example.weather " + id));
		// The new widget is expected to be the last item on the page.
		HomeWidget widget = (HomeWidget) page.getAppItemsList().get(page.getAppItemsList().size() - 1);
		assertEquals(id, widget.getInfo().getData().appWidgetId);
	}

	@Test
	public void theLaunchersOwnWidgetsArePlacedAndShow() {
		LauncherTestSupport.installSomeApps();
		Launcher launcher = start();
		LauncherPage first = currentPage(launcher);
		// After a start with apps installed, the first item of the first page holds the search
		// widget.
		assertTrue(first.getAppItemsList().get(0).getChildAt(0) instanceof SearchWidget);

		launcher.createWidgetForScreenEditMenu("clock");
		idle(1);
		ViewGroup clockItem = first.getAppItemsList().get(first.getAppItemsList().size() - 1);
		ClockWidget clock = (ClockWidget) clockItem.getChildAt(0);
		assertFalse(((TextView) clock.findViewById(R.id.date)).getText().toString().isEmpty());
		assertNotNull(((ImageView) clock.findViewById(R.id.hour1)).getDrawable());
		assertNotNull(((ImageView) clock.findViewById(R.id.minute2)).getDrawable());

		launcher.getMainWindow().getHomeScreenWindow().getViewport().getViewportModel()
				.appendPage(new LauncherPageInfo(launcher.getApplicationContext(), new ArrayList<ItemData>()));
		LauncherPage second = (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(1);
		second.addWidgetForDrarevanFlickr();
		idle(1);
		assertTrue(second.getAppItemsList().get(0).getChildAt(0) instanceof FlickrWidget);
		// The launcher's own widgets are saved with id -1: the clock at cell 0x1 with span 4x2,
		// and the Flickr widget at 0x0 with span 4x5.
		assertTrue(savedWidgets(launcher).contains("com.drarevan.initwidget.clock -1 0x1 4x2"));
		assertTrue(savedWidgets(launcher).contains("com.drarevan.initwidget.flickr -1 0x0 4x5"));
	}

	// ---- helpers ----

	private Launcher start() {
		controller = LauncherTestSupport.launch();
		return controller.get();
	}

	private Launcher startWithWeatherWidget(boolean withSetup) {
		LauncherTestSupport.installSomeApps();
		LauncherTestSupport.installApp("org.example.weather", "org.example.weather.Main", "Weather");
		weather = new AppWidgetProviderInfo();
		weather.provider = WEATHER;
		weather.label = "Weather";
		// Together these give the "2 x 1" size the tests expect in the widget tab.
		weather.minWidth = 200;
		weather.minHeight = 100;
		weather.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
		// A framework layout, so the host view has something to inflate.
		weather.initialLayout = android.R.layout.simple_list_item_1;
		weather.configure = withSetup ? WEATHER_SETUP : null;
		// Provider activity and application info carry the widget's package name.
		weather.providerInfo = new ActivityInfo();
		weather.providerInfo.packageName = WEATHER.getPackageName();
		weather.providerInfo.name = WEATHER.getClassName();
		weather.providerInfo.applicationInfo = new ApplicationInfo();
		weather.providerInfo.applicationInfo.packageName = WEATHER.getPackageName();
		widgetManager(RuntimeEnvironment.getApplication()).addInstalledProvider(weather);
		return start();
	}

	private static ShadowAppWidgetManager widgetManager(android.content.Context context) {
		return shadowOf(AppWidgetManager.getInstance(context));
	}

	private static LauncherPage currentPage(Launcher launcher) {
		return (LauncherPage) launcher.getMainWindow().getHomeScreenWindow().getViewport().getCurrentPage();
	}

	/** Opens the drawer on its widget tab and waits for the previews. */
	private static WidgetItem openWidgetTab(Launcher launcher) {
		// Switches the shared WindowSwitcher to the drawer before reading its views.
		WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.DRAWER);
		idle(2);
		DrawerWindow drawer = launcher.getMainWindow().getAppDrawerWindow();
		TabHost tabs = drawer.findViewById(R.id.tab_host);
		// Tab index 1 is the widget tab.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		idle(5);
		WidgetsViewport widgets = drawer.getWidgetPageContainer();
		// Returns the first preview on the first widget page; every caller expects the weather
		// widget here.
		return (WidgetItem) widgets.getPageList().get(0).getAppItemsList().get(0);
	}

	/** Long press on the widget of the drawer, drag it over the middle of the home screen and let go. */
	private static HomeWidget dragToHome(Launcher launcher, WidgetItem item) {
		View root = launcher.getMainWindow();
		View preview = item.getChildAt(0);
		int[] loc = new int[2];
		preview.getLocationOnScreen(loc);
		// The finger goes down on the preview first, so the drag that starts with the long click
		// has a start point.
		touch(root, MotionEvent.ACTION_DOWN, loc[0] + 10, loc[1] + 10);
		preview.performLongClick();
		idle(1);
		// Two moves 1 px apart at fixed pixel coordinates, with idling between them, so the drag
		// registers movement before the finger lifts.
		touch(root, MotionEvent.ACTION_MOVE, 180, 300);
		idle(1);
		touch(root, MotionEvent.ACTION_MOVE, 181, 301);
		idle(1);
		touch(root, MotionEvent.ACTION_UP, 181, 301);
		idle(5);
		// Finds the dropped widget on the current page by its package.
		for (AppItem added : currentPage(launcher).getAppItemsList()) {
			if (added instanceof HomeWidget && added.getInfo().getData().packageName.equals(WEATHER.getPackageName())) {
				return (HomeWidget) added;
			}
		}
		// Fails the test if no weather widget landed on the current page.
		throw new AssertionError("the widget was not dropped on the page");
	}

	/** The widget rows of the home screen table: package, widget id, cell and span. */
	private static String savedWidgets(Launcher launcher) {
		StringBuilder rows = new StringBuilder();
		Cursor cursor = db(launcher).loadEntireData("homescreen");
		while (cursor.moveToNext()) {
			// Only widget rows are kept, minus the search widget, which the launcher places by
			// itself.
			if ("widget".equals(cursor.getString(cursor.getColumnIndex("itemType")))
					&& !cursor.getString(cursor.getColumnIndex("packageName")).equals("com.drarevan.initwidget.search")) {
				rows.append(cursor.getString(cursor.getColumnIndex("packageName"))).append(' ')
						.append(cursor.getInt(cursor.getColumnIndex("appWidgetId"))).append(' ')
						.append(cursor.getInt(cursor.getColumnIndex("cellX"))).append('x')
						.append(cursor.getInt(cursor.getColumnIndex("cellY"))).append(' ')
						.append(cursor.getInt(cursor.getColumnIndex("spanX"))).append('x')
						.append(cursor.getInt(cursor.getColumnIndex("spanY"))).append('\n');
			}
		}
		cursor.close();
		return rows.toString();
	}

	/**
	 * Walks the view tree depth first and wraps each TextView's text in brackets, so a label
	 * "Weather" and a size "2 x 1" give "[Weather][2 x 1]". Views that are neither add nothing.
	 */
	private static String texts(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView) {
			text.append('[').append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
