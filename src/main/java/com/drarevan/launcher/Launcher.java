package com.drarevan.launcher;

import android.app.Activity;
import android.app.SearchManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.ad.ImageAdManager;
import com.drarevan.launcher.appsdataloader.AppsDataLoaderProxy;
import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.datatransfer.IImportAdapter;
import com.drarevan.launcher.datatransfer.ImportAdapterFactory;
import com.drarevan.launcher.datatransfer.Information;
import com.drarevan.launcher.guideline.GuideLineViewContainer;
import com.drarevan.launcher.lockpattern.LockPatternListener;
import com.drarevan.launcher.quicklauncher.QuickLauncherButtonInfo;
import com.drarevan.launcher.quicklauncher.QuickLauncherService;
import com.drarevan.launcher.theme.ThemeUtilities;
import com.drarevan.launcher.updateapk.UpdateDialog;
import com.drarevan.launcher.viewport.AppDrawerViewportModel;
import com.drarevan.launcher.viewport.HomeViewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

/**
 * The home activity: builds the launcher's windows on the application context, owns the data thread,
 * the widget host, the app manager and the receivers, and handles the results of the pickers it starts.
 */
public class Launcher extends Activity implements InstallAppReceiver.InstallAppObserver,
		SDCardReceiver.SDCardObserver, PreferencesManager.OnPreferenceChangedListener {

	/** Process-wide gate: the receivers queue their events until the home screen is loaded. */
	public static class LoadedState {
		/**
		 * volatile so a write on one thread is seen on the others. Queued events flow only when
		 * both flags are true, and SDCARD starts true.
		 */
		static volatile boolean HOMESCREEN = false;
		public static volatile boolean SDCARD = true;

		public static boolean isLoaded() {
			return HOMESCREEN && SDCARD;
		}
	}

	private MainWindow mMainWindow;
	private MainWindowInfo mMainWindowInfo;
	private DataPool mDataPool;
	private HandlerThread mDataHandlerThread;
	private LauncherAppWidgetHost mAppWidgetHost;
	private AppManager mAppManager;
	private InstallAppReceiver mInstallAppReceiver;
	private SDCardReceiver mSdCardReceiver;
	private NetworkReceiver mNetworkReceiver;
	private volatile List<AppWidgetProviderInfo> mAllWidgetList;
	private LockPatternListener mLockPatternListener;
	private LauncherPage mPendingPage;
	private boolean mIsIntentSelf = false;
	private boolean mVersionCheckFromPreferenceClick = false;
	private ConstVal.NetworkState mNetworkState = ConstVal.NetworkState.NET_NOT_CONNECT;
	private SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LauncherApplication app = (LauncherApplication) getApplication();
		app.setLauncher(this);
		// The flag is static and outlives an activity instance within the process, so a recreated
		// launcher closes the gate until its own pages load.
		LoadedState.HOMESCREEN = false;
		WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_NORMAL);
		mSettings = getSharedPreferences("Settings", Context.MODE_PRIVATE);

		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		applyStatusBarVisibility();
		changeLauncherOrientation(mSettings.getString("orientationPref", "Auto-rotate"));

		// LConfig is loaded before the theme check below reads LConfig.Theme.currentTheme.
		LConfig.init(this);
		LConfig.loadPreferences(mSettings);
		ViewComponentsFactory.getInstance().setPageSwitcher(true, mSettings.getString("homeScreenTransitionPreference", null));
		ViewComponentsFactory.getInstance().setPageSwitcher(false, mSettings.getString("allAppTransitionPreference", null));

		mDataHandlerThread = new HandlerThread("launcher-data");
		mDataHandlerThread.start();
		mAppWidgetHost = new LauncherAppWidgetHost(getApplicationContext(), ConstVal.APPWIDGET_HOST_ID);
		mAppWidgetHost.startListening();

		if (!ThemeUtilities.isThemeExist(this, LConfig.Theme.currentTheme)) {
			LConfig.Theme.currentTheme = ThemeUtilities.DefaultThemeName;
		}
		MainWindow.appMaps = new HashMap<String, String>();
		MainWindow.themeMaps = ThemeUtilities.getThemeResourceMap(this, LConfig.Theme.currentTheme, MainWindow.appMaps);

		Context context = getApplicationContext();
		boolean firstMode = mSettings.getBoolean("firstMode", true);
		if (firstMode) {
			addAllAppsButtonToDock();
		}
		mDataPool = new DataPool(context);
		mMainWindow = new MainWindow(context);
		setContentView(mMainWindow);
		mMainWindowInfo = new MainWindowInfo(context);
		mMainWindow.setInfo(mMainWindowInfo);
		// This uses mMainWindow and mMainWindowInfo, so it follows both. showGuideLine lays its
		// view over the content set above.
		if (firstMode) {
			fillDefaultPages();
			showGuideLine();
		}
		// The loader starts on the data thread, not the UI thread.
		new Handler(mDataHandlerThread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppsDataLoaderProxy.init(getApplicationContext());
			}
		});

		// This needs mMainWindowInfo, so it follows that.
		mAppManager = new AppManager(context, mMainWindowInfo);
		mInstallAppReceiver = new InstallAppReceiver();
		mInstallAppReceiver.attach(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, and a filter without this scheme matches none
		// of them.
		filter.addDataScheme("package");
		registerReceiver(mInstallAppReceiver, filter);
		mSdCardReceiver = new SDCardReceiver();
		mSdCardReceiver.attach(this);
		registerReceiver(mSdCardReceiver, new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE));
		registerReceiver(WallpaperChangedReceiever.getInstance(), new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
		mNetworkReceiver = new NetworkReceiver();
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		PreferencesManager.getInstance().addPreferenceChangedListener(this);

		if (mSettings.getBoolean("quickLauncherPanelPreference", false)) {
			startService(new Intent(this, QuickLauncherService.class));
		}
		ImageAdManager.getInstance().setContext(this);
		ImageAdManager.getInstance().loadAd();
	}

	/** The dock of a new home screen holds the button that opens the drawer (DataPool gives it its icon and title). */
	private void addAllAppsButtonToDock() {
		DatabaseService db = ((LauncherApplication) getApplication()).getDBService();
		// firstMode is cleared only in initCompleted, so a run that ends before loading finishes
		// comes back here; the empty-table check stops a second dock button from being inserted.
		if (!db.checkEmptyTable("homescreen")) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("packageName", ConstVal.ALLAPPBUTTON_PACKAGENAME);
		cv.put("activityName", ConstVal.ALLAPPBUTTON_PACKAGENAME);
		cv.put("cellX", 0);
		cv.put("cellY", -1);
		cv.put("spanX", 1);
		cv.put("spanY", 1);
		// -1 means no widget id, the value deleteAppWidgetId skips.
		cv.put("appWidgetId", -1);
		cv.put("owner", "dock");
		cv.put("folderId", -1);
		cv.put("pageId", 0);
		cv.put("itemType", "launcherbutton");
		cv.put("preInstalled", 2);
		cv.put("isHidden", ConstVal.HiddenState.NOT_HIDDEN.ordinal());
		db.insertData("homescreen", cv);
	}

	/** On the first run the first pages get the preset apps that are installed, and the search bar. */
	private void fillDefaultPages() {
		HomeViewport viewport = mMainWindow.getHomeScreenWindow().getViewport();
		LauncherPage firstPage = (LauncherPage) viewport.getPageList().get(0);
		firstPage.addWidgetForDrarevanGoogleSearch();
		for (ItemData data : mDataPool.getDefaultFirstPageApps()) {
			firstPage.addLauncherButtonFromUsr(data);
		}
		List<ItemData> secondPageApps = mDataPool.getDefaultSecondPageApps();
		if (!secondPageApps.isEmpty()) {
			mMainWindowInfo.getViewportInfo().appendPage(new LauncherPageInfo(getApplicationContext(), new ArrayList<ItemData>()));
			// The page appended to the info is expected at index 1, so the home viewport must hold
			// only the first page here. get(0) above needs at least one page.
			LauncherPage secondPage = (LauncherPage) viewport.getPageList().get(1);
			for (ItemData data : secondPageApps) {
				secondPage.addLauncherButtonFromUsr(data);
			}
		}
	}

	private void showGuideLine() {
		final GuideLineViewContainer guide = new GuideLineViewContainer(this);
		guide.setListener(new GuideLineViewContainer.guideLineListener() {
			@Override
			public void onFinish() {
				((ViewGroup) guide.getParent()).removeView(guide);
			}
		});
		addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public MainWindow getMainWindow() {
		return mMainWindow;
	}

	public DataPool getDataPool() {
		return mDataPool;
	}

	public HandlerThread getDataHandlerThread() {
		return mDataHandlerThread;
	}

	public LauncherAppWidgetHost getWidgetHost() {
		return mAppWidgetHost;
	}

	public void setAllWidgetList(List<AppWidgetProviderInfo> widgets) {
		mAllWidgetList = widgets;
	}

	public List<AppWidgetProviderInfo> getAllWidgetList() {
		return mAllWidgetList;
	}

	public float getScreenDensity() {
		return getResources().getDisplayMetrics().density;
	}

	/** A viewport finished loading its pages: once the home pages and the app loader are done, open the gate
	 *  and replay the queued events. */
	public void initCompleted() {
		HomeViewport viewport = mMainWindow.getHomeScreenWindow().getViewport();
		// Called as viewports finish. The gate opens once, and only when the home viewport is
		// loaded and the all-apps info exists; earlier calls return and wait for a later one.
		if (LoadedState.HOMESCREEN || viewport == null || !viewport.isLoaded()
				|| mMainWindowInfo.getAllAppInfo() == null) {
			return;
		}
		// The gate opens before the queues are flushed. isLoaded also needs SDCARD.
		LoadedState.HOMESCREEN = true;
		mInstallAppReceiver.flushPendingQueue();
		mSdCardReceiver.flushPendingQueue();
		// Until this commit, every onCreate repeats the first-run setup: the dock button check,
		// the default pages and the guide.
		mSettings.edit().putBoolean("firstMode", false).commit();
	}

	// ---- widgets and shortcuts ----

	public View createWidget(int appWidgetId, AppWidgetProviderInfo info) {
		AppWidgetHostView view = mAppWidgetHost.createView(getApplicationContext(), appWidgetId, info);
		view.setAppWidget(appWidgetId, info);
		return view;
	}

	public void createWidget(LauncherPage page) {
		// The page and the allocated id are kept for onActivityResult; the id travels in the pick
		// intent and returns in the result.
		mPendingPage = page;
		int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		enhancedStartActivityForResult(pickIntent, ConstVal.REQUEST_PICK_APPWIDGET);
	}

	public void createWidgetOnCurrentPage() {
		WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_NORMAL);
		createWidget((LauncherPage) mMainWindow.getHomeScreenWindow().getViewport().getCurrentPage());
	}

	public void createWidgetForScreenEditMenu(String name) {
		LauncherPage page = (LauncherPage) mMainWindow.getHomeScreenWindow().getViewport().getCurrentPage();
		// Other names add nothing, and name must not be null.
		if (name.equals("googlesearch")) {
			page.addWidgetForDrarevanGoogleSearch();
		} else if (name.equals("clock")) {
			page.addWidgetForDrarevanClock();
		} else if (name.equals("flickr")) {
			page.addWidgetForDrarevanFlickr();
		}
	}

	public void createShortcut(LauncherPage page) {
		mPendingPage = page;
		Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
		pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
		enhancedStartActivityForResult(pickIntent, ConstVal.REQUEST_PICK_SHORTCUT);
	}

	public void deleteAppWidgetId(int appWidgetId) {
		if (appWidgetId != -1) {
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
		}
	}

	public void askForAddDragWidget() {
		mMainWindow.getHomeScreenWindow().askForAddDragWidget();
	}

	// ---- starting activities ----

	public void enhancedStartActivity(Intent intent) {
		// A missing or forbidden target shows a toast instead of crashing the launcher.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showLaunchError();
		} catch (SecurityException e) {
			showLaunchError();
		}
	}

	public void enhancedStartActivityForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showLaunchError();
		} catch (SecurityException e) {
			showLaunchError();
		}
	}

	private void showLaunchError() {
		Toast.makeText(this, R.string.app_launcher_error, Toast.LENGTH_SHORT).show();
	}

	public boolean getIsIntentSelf() {
		return mIsIntentSelf;
	}

	/**
	 * Set while the launcher has started an activity itself. onNewIntent ignores home intents
	 * while it is set, and onResume and onActivityResult clear it.
	 */
	public void onIntentSelf() {
		mIsIntentSelf = true;
	}

	public void startApplicationDetailsActivity(String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		enhancedStartActivity(intent);
	}

	public void startCalendarActivity() {
		Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
		builder.appendPath("time");
		builder.appendPath(Long.toString(System.currentTimeMillis()));
		Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		enhancedStartActivity(intent);
	}

	public void startClockActivity() {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		enhancedStartActivity(intent);
	}

	public void startSearch(ConstVal.SearchType type) {
		if (type == ConstVal.SearchType.VOICE_SEARCH) {
			Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			enhancedStartActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, "");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			enhancedStartActivity(intent);
		}
	}

	public void switchToHomeScreenWithPageIndex(int index) {
		mMainWindow.changeToHomeScreenWithPageIndex(index);
	}

	// ---- app lock ----

	public void setOnLockPatternListener(LockPatternListener listener) {
		mLockPatternListener = listener;
	}

	public void authorize(String savedPattern) {
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
		intent.putExtra(LockPatternActivity.EXTRA_PATTERN, savedPattern.toCharArray());
		startActivityForResult(intent, ConstVal.REQ_ENTER_PATTERN);
	}

	// ---- recent apps ----

	public void saveRecentAppToDB(final ItemData data) {
		// The time is stamped on the calling thread before posting, so the item holds it at once;
		// the database write happens on the data thread.
		data.lastRunTime = System.currentTimeMillis();
		new Handler(mDataHandlerThread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				DatabaseService db = ((LauncherApplication) getApplication()).getDBService();
				ContentValues cv = new ContentValues();
				cv.put("lastRunTime", data.lastRunTime);
				cv.put("runCount", data.runCount);
				Cursor cursor = db.loadData("recentapp", data.packageName, data.activityName);
				// An existing row for this package and activity is updated by _id; otherwise a new
				// row is inserted together with the intent.
				if (cursor != null && cursor.moveToFirst()) {
					db.updateRecentApp(cv, cursor.getInt(cursor.getColumnIndex("_id")));
				} else {
					cv.put("packageName", data.packageName);
					cv.put("activityName", data.activityName);
					// with its launch action the stored intent resolves again when the recent tab is loaded
					Intent intent = new Intent(data.intent);
					if (intent.getAction() == null) {
						intent.setAction(Intent.ACTION_MAIN);
					}
					cv.put("intent", intent.toUri(0));
					cv.put("isHidden", data.isHidden);
					db.insertData("recentapp", cv);
				}
				if (cursor != null) {
					cursor.close();
				}
				mDataPool.updateRecentAppsData();
				final List<List<ItemData>> recentData = mDataPool.getRecentAppsData();
				// The data is read on the data thread, but the drawer model is changed only on the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// the recent tab shows the new list, hidden apps left out as when it was built
						ArrayList<ItemData> shown = new ArrayList<ItemData>();
						// Only the first list is filtered for display; the whole data goes to
						// setPageDataList.
						for (ItemData recent : recentData.get(0)) {
							if (recent.isHidden == ConstVal.HiddenState.NOT_HIDDEN.ordinal()) {
								shown.add(recent);
							}
						}
						AppDrawerViewportModel recentModel = mMainWindowInfo.getRecentAppInfo();
						recentModel.setPageDataList(recentData);
						recentModel.drawerGridLayoutChanged(shown, DrawerTab.DrawerLayoutType.GRID_LAYOUT_MODIFY_TIME);
					}
				});
			}
		});
	}

	public void saveQuickLauncherAppToDB(QuickLauncherButtonInfo info) {
		ItemData data = new ItemData();
		data.intent = info.getIntent();
		// The intent must name a component.
		data.packageName = data.intent.getComponent().getPackageName();
		data.activityName = data.intent.getComponent().getClassName();
		// This read runs on the calling thread. The stored count plus one is saved: a row with
		// runCount 4 gives 5, and no row gives 1.
		Cursor cursor = ((LauncherApplication) getApplication()).getDBService()
				.loadData("recentapp", data.packageName, data.activityName);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				data.runCount = cursor.getInt(cursor.getColumnIndex("runCount"));
			}
			cursor.close();
		}
		data.runCount++;
		saveRecentAppToDB(data);
	}

	// ---- menu, home and back ----

	public void hideMenu() {
		LMenu menu = mMainWindow.getMenu();
		if (menu != null && menu.checkMenuShow()) {
			menu.showMenu(false);
		}
	}

	public void onHomePressed() {
		mMainWindow.onHomePressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without FLAG_ACTIVITY_BROUGHT_TO_FRONT, the home intent reached a launcher that was
		// already in front, so the press acts inside the launcher.
		boolean alreadyOnHome = (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0;
		if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)
				&& alreadyOnHome && !mIsIntentSelf) {
			onHomePressed();
		}
	}

	@Override
	public void onBackPressed() {
		mMainWindow.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is always consumed. The menu toggles only in HOME_NORMAL with the home
		// screen unlocked.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_NORMAL
					&& !LConfig.isHomeScreenLock) {
				LMenu menu = mMainWindow.getMenu();
				menu.showMenu(!menu.checkMenuShow());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsIntentSelf = false;
	}

	// ---- activity results ----

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mIsIntentSelf = false;
		boolean ok = resultCode == RESULT_OK;
		switch (requestCode) {
		case ConstVal.REQUEST_PICK_APPWIDGET:
		case ConstVal.REQUEST_CREATE_APPWIDGET:
			// A missing result intent or extra gives -1.
			int appWidgetId = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
			if (!ok) {
				// A cancelled pick or configure releases the id allocated in createWidget; -1 is
				// skipped there.
				deleteAppWidgetId(appWidgetId);
				break;
			}
			AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
			// A provider with a configure activity gets that activity first. Its result comes back
			// as REQUEST_CREATE_APPWIDGET, which skips this branch and adds the widget.
			if (requestCode == ConstVal.REQUEST_PICK_APPWIDGET && info.configure != null) {
				Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				intent.setComponent(info.configure);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				enhancedStartActivityForResult(intent, ConstVal.REQUEST_CREATE_APPWIDGET);
			} else {
				mPendingPage.addWidgetFromUsr(appWidgetId, createWidget(appWidgetId, info));
			}
			break;
		case ConstVal.REQUEST_PICK_SHORTCUT:
			if (ok && data != null) {
				// Without a shortcut intent, the picker returned the chosen activity itself;
				// starting it under the same request code brings its shortcut back into this case.
				if (data.hasExtra(Intent.EXTRA_SHORTCUT_INTENT)) {
					mPendingPage.addShortcutFromUsr(data);
				} else {
					enhancedStartActivityForResult(data, ConstVal.REQUEST_PICK_SHORTCUT);
				}
			}
			break;
		case ConstVal.REQUEST_DIAL_SETTING:
		case ConstVal.REQUEST_SMS_SETTING:
		case ConstVal.REQUEST_PICK_FILE:
			if (ok && data != null) {
				mMainWindow.getHomeScreenWindow().getScreenEditMenu().completedShortcutSetting(data, requestCode);
			}
			break;
		case ConstVal.REQUEST_CHANGE_THEME:
			if (ok && data != null) {
				String theme = data.getStringExtra("Theme");
				LConfig.Theme.currentTheme = theme;
				// The theme is persisted so the next onCreate loads it. A fresh app map goes to
				// changeTheme with the new resource map.
				mSettings.edit().putString(LConfig.Theme.PREFERENCE_KEY, theme).commit();
				HashMap<String, String> appMap = new HashMap<String, String>();
				mMainWindow.changeTheme(ThemeUtilities.getThemeResourceMap(this, theme, appMap), appMap);
			}
			break;
		case ConstVal.REQUEST_BIND_APPWIDGET:
			mMainWindow.getHomeScreenWindow().onBindWidgetCallback(ok);
			break;
		case ConstVal.REQUEST_CONFIGURE_APPWIDGET:
			mMainWindow.getHomeScreenWindow().onConfigureWidgetCallback(ok);
			break;
		case ConstVal.REQ_ENTER_PATTERN:
			if (ok && mLockPatternListener != null) {
				mLockPatternListener.onUnlock();
			}
			// Cleared on every result, so each authorize call unlocks at most once.
			mLockPatternListener = null;
			break;
		}
	}

	// ---- install, uninstall and SD card events ----

	@Override
	public void onInstallApp(ActivityInfo activityInfo) {
		mAppManager.onInstallApp(activityInfo);
	}

	@Override
	public void onUninstallApp(String packageName, String title) {
		mAppManager.onUninstallApp(packageName, title);
	}

	@Override
	public void onReplaceApp(ActivityInfo activityInfo) {
		mAppManager.onReplaceApp(activityInfo);
	}

	@Override
	public void onSDCardReady(String pkgName) {
		mAppManager.onSDCardReady(pkgName);
	}

	// ---- settings ----

	@Override
	public void onPreferenceChanged(PreferencesManager.PreferenceChangedType type) {
		if (type == PreferencesManager.PreferenceChangedType.StatusBarVisibilityChanged) {
			applyStatusBarVisibility();
		}
	}

	private void applyStatusBarVisibility() {
		if (mSettings.getBoolean("statusBarVisibilityPref", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/** The values of R.array.orientation_type_value are portrait, landscape and auto-rotate, in that order. */
	public void changeLauncherOrientation(String option) {
		String[] values = getResources().getStringArray(R.array.orientation_type_value);
		// Values are matched by position in the array, and option must not be null. A value
		// matching neither entry leaves the orientation unspecified.
		if (option.equals(values[0])) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (option.equals(values[1])) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This runs only for changes the manifest declares as handled, so the activity is kept and
		// LConfig is re-read for the new configuration.
		LConfig.init(this);
		LConfig.loadPreferences(mSettings);
	}

	public void onRestoreViewportData() {
		mDataPool.resetHomeScreenData();
		mMainWindowInfo.restoreHomeScreenInfo();
	}

	public void onImportOtherLauncherData(IImportAdapter.LauncherType type) {
		mMainWindowInfo.getViewportInfo().importData(type);
		mMainWindowInfo.getDockViewportInfo().importData(type);
	}

	public Information getImportDataInfo(IImportAdapter.LauncherType type) {
		return ImportAdapterFactory.chooseAdapter(this, type).getInformation();
	}

	// ---- network, version check and ads ----

	public void onNetworkConnectChanged(ConstVal.NetworkState state) {
		// the first connection in this run asks the update server, on its own (not a preference click)
		if (mNetworkState == ConstVal.NetworkState.NET_NOT_CONNECT) {
			setVersionCheckFromPreferenceClick(false);
			checkNewVersion(3000);
		}
		// The state is stored after the check, so every call made while the stored state is
		// NET_NOT_CONNECT starts a check.
		mNetworkState = state;
	}

	public void setVersionCheckFromPreferenceClick(boolean fromPref) {
		mVersionCheckFromPreferenceClick = fromPref;
	}

	public void checkNewVersion(int delay) {
		// new Handler() takes the calling thread's looper, so callers must be on a looper thread.
		// The dialog is built there, and only checkVersion runs on the worker.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final UpdateDialog dialog = new UpdateDialog(Launcher.this, android.R.style.Theme_Dialog);
				// checkVersion reads the server: not on the UI thread
				new Thread(new Runnable() {
					@Override
					public void run() {
						dialog.checkVersion(Launcher.this);
					}
				}).start();
			}
		}, delay);
	}

	public static void loadAds() {
		ImageAdManager.getInstance().show();
	}

	// ---- end ----

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The four receivers were registered together, so one null check covers them. Nulling it
		// makes a second call skip the unregisters.
		if (mInstallAppReceiver != null) {
			unregisterReceiver(mInstallAppReceiver);
			mInstallAppReceiver.detachAll();
			unregisterReceiver(mSdCardReceiver);
			mSdCardReceiver.detachAll();
			unregisterReceiver(WallpaperChangedReceiever.getInstance());
			unregisterReceiver(mNetworkReceiver);
			mInstallAppReceiver = null;
		}
		if (mAppWidgetHost != null) {
			mAppWidgetHost.onDestroy();
		}
		AppsDataLoaderProxy.destroy();
		ViewComponentsFactory.onDestroy();
		PreferencesManager.getInstance().onDestroy();
		if (mDataHandlerThread != null) {
			// quitSafely still runs posts already due, such as a pending recent-app save, and
			// drops anything posted after it.
			mDataHandlerThread.quitSafely();
		}
		LoadedState.HOMESCREEN = false;
		LauncherApplication app = (LauncherApplication) getApplication();
		// A newer Launcher sets itself in its onCreate, which can run before this instance's
		// onDestroy; clearing only our own reference leaves the newer one registered.
		if (app.getLauncher() == this) {
			app.setLauncher(null);
		}
	}
}
