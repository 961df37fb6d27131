/*
 * Keeps the launcher's in-memory page models, the data loader page lists and the database tables
 * in step when packages are installed, replaced, uninstalled or become available again from
 * external storage. The install and SD-card paths build an ItemData, queue its database insert on
 * the launcher's data handler thread, place a LauncherButtonInfo on the last app drawer page and
 * then re-sort the whole drawer. Uninstall removes matching entries from the recent, all-app,
 * custom tab, home screen and dock models, then deletes rows and flushes the icon cache. On API 16
 * and above, install and uninstall also schedule a delayed diff of installed widget providers
 * against the launcher's stored list.
 */
package com.drarevan.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.drarevan.launcher.allappDrawerHelper.CustomComparator;
import com.drarevan.launcher.appsdataloader.AppsDataLoaderProxy;
import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.database.SqlExecutor;
import com.drarevan.launcher.viewport.AppDrawerViewportModel;
import com.drarevan.launcher.viewport.WidgetsViewportModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manage app install / uninstall / replace
 */

public class AppManager {
	private final String TAG = "AppManager";
	/**
	 * Must be the LauncherApplication instance, because most methods cast it to
	 * LauncherApplication directly rather than going through getApplicationContext().
	 */
	private Context mContext;
	/**
	 * Shared launcher state that every handler reads and mutates: drawer, recent and custom tabs,
	 * widget pages, home viewport and dock.
	 */
	private MainWindowInfo mMainWindowInfo;

	public AppManager(Context context, MainWindowInfo mwInfo) {
		mContext = context;
		mMainWindowInfo = mwInfo;
	}
	/**
	 * Compares the installed widget providers with the launcher's stored list 1.5 seconds after
	 * the package event. A grown list adds widget items for the new providers, a shrunk list
	 * removes items whose package matches packageName, and an equal size changes nothing.
	 * activityInfo is not read here.
	 */
	private void reflushWidgetList(final ActivityInfo activityInfo, final String packageName) {

		List<AppWidgetProviderInfo> Widgets = AppWidgetManager.getInstance(mContext).getInstalledProviders();
		// The first call seeds the stored list with the current providers, so the delayed diff has
		// a baseline to compare against.
		if (((LauncherApplication) mContext).getLauncher().getAllWidgetList() == null)
			((LauncherApplication) mContext).getLauncher().setAllWidgetList(Widgets);
		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, normally the main thread.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				List<AppWidgetProviderInfo> oldWidgets = ((LauncherApplication) mContext).getLauncher().getAllWidgetList();
				List<AppWidgetProviderInfo> newWidgets = AppWidgetManager.getInstance(mContext).getInstalledProviders();
				// The size() >= 0 checks always hold, so only the null checks can skip the diff.
				if (oldWidgets != null && oldWidgets.size() >= 0 && newWidgets != null && newWidgets.size() >= 0) {
					int oldWidgetsSize = oldWidgets.size();
					int newWidgetsSize = newWidgets.size();
					// handle install
					if (oldWidgetsSize < newWidgetsSize) {
						List<AppWidgetProviderInfo> diffWidgets = new ArrayList<AppWidgetProviderInfo>();
						// A new provider is kept only when it matches no old provider. Example:
						// with old [A, B] and new [A, B, C], C reaches i == 2 with hasEquals false
						// and is added, while A sets hasEquals and is not. With an empty old list
						// the inner loop never runs, so needAdd stays false and nothing is added.
						for (AppWidgetProviderInfo newInfo : newWidgets) {
							boolean needAdd = false;
							boolean hasEquals = false;
							int i = 0;
							for (AppWidgetProviderInfo oldInfo : oldWidgets) {
								i++;
								if (newInfo.provider.equals(oldInfo.provider)) {
									hasEquals = true;
								}
								if (i == oldWidgetsSize && !hasEquals) {
									needAdd = true;
								}
							}
							if (needAdd)
								diffWidgets.add(newInfo);
						}
						Log.i(TAG, "diffWidgets size is = " + diffWidgets.size());

						// step 1: create item data
						List<WidgetPageInfo> widgetPageInfoList = mMainWindowInfo.getWidgetPageContainerInfo().getPagesInfo();
						// New widgets are appended after the items on the last widget page.
						PageModel widgetPageInfo = widgetPageInfoList.get(widgetPageInfoList.size() - 1);
						// here handle one item by one item rather than the group scheme
						for (int j = 0; j < diffWidgets.size(); j++) {
							ItemData data = null;
							boolean isNewPage = false;
							// A page holds at most column * row widget items; a full last page
							// routes the item into the new-page branch below.
							if (widgetPageInfo.getItemsInfoList().size() < LConfig.WidgetPage.column
									* LConfig.WidgetPage.row) {
								data = createWidgetItemData(diffWidgets.get(j), widgetPageInfoList.size() - 1);
							} else {
								data = createWidgetItemData(diffWidgets.get(j), widgetPageInfoList.size() - 1);
								isNewPage = true;
							}
							// step 2: create item info
							AppItemInfo itemInfo = new WidgetItemInfo(mContext, data);
							// step 3: stick to UI
							if (isNewPage) {
								// A fresh widget page is appended to both the view model and the
								// parallel data list, so the two stay index-aligned. Later diffs
								// in the same pass then target this page.
								WidgetPageInfo newWidgetPageInfo = new WidgetPageInfo(mContext, new ArrayList<ItemData>());
								mMainWindowInfo.getWidgetPageContainerInfo().appendPage(newWidgetPageInfo);
								newWidgetPageInfo.addItemInfo(itemInfo, 0);
								widgetPageInfo = newWidgetPageInfo;
								List<ItemData> pageData = new ArrayList<ItemData>();
								pageData.add(data);
								mMainWindowInfo.getWidgetPageContainerDataList().add(pageData);
							} else {
								// In the non-full case the data is also appended to the last data
								// list, keeping the data list in step with the page model.
								widgetPageInfo.addItemInfo(itemInfo, LConfig.WidgetPage.column * LConfig.WidgetPage.row - 1);
								mMainWindowInfo.getWidgetPageContainerDataList().get(mMainWindowInfo.getWidgetPageContainerDataList().size() - 1)
										.add(data);
							}
						}
						// update list with new data
						((LauncherApplication) mContext).getLauncher().setAllWidgetList(newWidgets);

						// handle uninstall
					} else if (oldWidgetsSize > newWidgetsSize) {
						WidgetsViewportModel widgetsViewportModel = mMainWindowInfo.getWidgetPageContainerInfo();
						// Pages and items are walked from the end so that removals do not shift
						// the indices still to be visited.
						for(int r = widgetsViewportModel.getPagesInfo().size() - 1 ; r >= 0 ;r--){
							WidgetPageInfo widgetPageInfo = widgetsViewportModel.getPagesInfo().get(r);
							for(int t = widgetPageInfo.getItemsInfoList().size() - 1 ; t >= 0 ;t--){
								AppItemInfo widgetItemInfo = widgetPageInfo.getItemsInfoList().get(t);
								// Matches on the uninstalled package only; the install path passes
								// null here but never reaches this branch unless the provider
								// count has dropped.
								if (widgetItemInfo.getData().packageName.equals(packageName)) {
									widgetsViewportModel.removeWidgetItemFromWidgetPage(widgetPageInfo, widgetItemInfo);
								}
							}
						}
						((LauncherApplication)mContext).getLauncher().setAllWidgetList(newWidgets);
					}
				}
			}
		};
		// The 1500 ms delay gives the system time to update its provider list after the package
		// event.
		handler.postDelayed(runnable, 1500);
	}

	/**
	 * activityInfo may be null, in which case only the widget diff runs and the drawer is left
	 * untouched.
	 */
	public void onInstallApp(ActivityInfo activityInfo) {
		Log.d(TAG, "===================== onInstall application ================");
		// SDK_INT > 15 means API 16 and above.
		if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() > 15) {
			reflushWidgetList(activityInfo, null);
		}
		if (activityInfo != null) {
			// The new launcher activity is appended to the last drawer page first, then the full
			// drawer is re-sorted so it takes its proper place.
			addAppToAppDrawerPage(activityInfo);

			// sort by layout type
			sortByLayoutType();
		}
	}

	/**
	 * Evicts the cached icon for the replaced activity and clears the stored icon blobs for it.
	 * The next load then has to fetch fresh artwork.
	 */
	public void onReplaceApp(ActivityInfo activityInfo) {
		Log.d(TAG, "===================== onReplace application ================");
		String pkgName = activityInfo.packageName;
		String activityName = activityInfo.name;
		ComponentName cn = new ComponentName(pkgName, activityName);
		// get IconCache
		IconCache iconCache = ((LauncherApplication) mContext.getApplicationContext()).getIconCache();
		// delete activity in icon cache
		iconCache.remove(cn);
		// remove corresponding shortcutIcon ( set 'null' )
		SqlExecutor mSqlExecutor = SqlExecutor.getInstance(mContext);
		// sqlEscapeString wraps each value in single quotes and doubles embedded quotes, so names
		// are inserted as SQL string literals.
		String sql = "update allapp set shortcutIcon = null where packageName = " + DatabaseUtils.sqlEscapeString(pkgName)
				+ " and activityName = " + DatabaseUtils.sqlEscapeString(activityName);
		mSqlExecutor.execSQLCmd(sql, false);

		// The same reset is applied to home screen rows, so shortcuts placed there also lose their
		// stored icon.
		sql = "update homescreen set shortcutIcon = null where packageName = " + DatabaseUtils.sqlEscapeString(pkgName)
				+ " and activityName = " + DatabaseUtils.sqlEscapeString(activityName);
		mSqlExecutor.execSQLCmd(sql, false);

	}

	/**
	 * Removes every trace of packageName from all launcher models and tables; titleName is not
	 * read.
	 */
	public void onUninstallApp(String packageName, String titleName) {
	
		Log.d(TAG, "==================== onUninstall application ================");
		Log.d(TAG, "uninstalled packageName : " + packageName);
		// Matches are collected first and removed afterwards, so the page lists are not modified
		// while being iterated.
		List<AppItemInfo> deletedInfosFromAllApp = new ArrayList<AppItemInfo>();
		List<AppItemInfo> deletedInfosFromRecentTab = new ArrayList<AppItemInfo>();
		List<AppItemInfo> deletedInfosFromCustomTab = new ArrayList<AppItemInfo>();

		if (Integer.valueOf(Build.VERSION.SDK_INT).intValue() > 15) {
			reflushWidgetList(null, packageName);
		}
		// remove data of relative package name
		// for recent apps
		for (int i = 0; i < mMainWindowInfo.getRecentAppInfo().getPageModeList().size(); i++) {
			AllAppPageInfo containerInfo = mMainWindowInfo.getRecentAppInfo().getPageModeList().get(i);
			for (int j = 0; j < containerInfo.getItemsInfoList().size(); j++) {
				AppItemInfo itemInfo = containerInfo.getItemsInfoList().get(j);
				if (itemInfo.getData().packageName.equals(packageName)) {
					// Each match on the recent tab queues its own asynchronous delete from the
					// recentapp table.
					removeUninstallData(itemInfo.getData().packageName, "recentapp");
					deletedInfosFromRecentTab.add(itemInfo);
				}
			}
		}

		for (int i = 0; i < mMainWindowInfo.getAllAppInfo().getPageModeList().size(); i++) {
			AllAppPageInfo containerInfo = mMainWindowInfo.getAllAppInfo().getPageModeList().get(i);
			for (int j = 0; j < containerInfo.getItemsInfoList().size(); j++) {
				AppItemInfo itemInfo = containerInfo.getItemsInfoList().get(j);
				if (itemInfo.getData().packageName.equals(packageName)) {
					deletedInfosFromAllApp.add(itemInfo);
				}
			}
		}
		for (int k = 0; k < mMainWindowInfo.getCustomTabItemInfoList().size(); k++) {
			AppDrawerViewportModel appDrawerViewportModel = mMainWindowInfo.getCustomTabItemInfoList().get(k);
			for (int i = 0; i < appDrawerViewportModel.getPageModeList().size(); i++) {
				AllAppPageInfo containerInfo = appDrawerViewportModel.getPageModeList().get(i);
				for (int j = 0; j < containerInfo.getItemsInfoList().size(); j++) {
					AppItemInfo itemInfo = containerInfo.getItemsInfoList().get(j);
					if (itemInfo.getData().packageName.equals(packageName)) {
						deletedInfosFromCustomTab.add(itemInfo);
					}
				}
			}
		}

		// Removal from the drawer models is passed a null first argument for each collected item.
		for (AppItemInfo appInfo : deletedInfosFromAllApp) {
			mMainWindowInfo.getAllAppInfo().removeDrawerItemFromDrawerPage(null, appInfo);
		}

		for (AppItemInfo appInfo : deletedInfosFromRecentTab) {
			mMainWindowInfo.getRecentAppInfo().removeDrawerItemFromDrawerPage(null, appInfo);
		}

		// Items collected from every custom tab are pooled together, so each pooled item is
		// offered to every tab model rather than only to the one it came from.
		for (int k = 0; k < mMainWindowInfo.getCustomTabItemInfoList().size(); k++) {
			for (AppItemInfo appInfo : deletedInfosFromCustomTab) {
				AppDrawerViewportModel appDrawerViewportModel = mMainWindowInfo.getCustomTabItemInfoList().get(k);
				appDrawerViewportModel.removeDrawerItemFromDrawerPage(null, appInfo);
			}
		}

		for (int j = 0; j < mMainWindowInfo.getViewportInfo().getPagesInfo().size(); j++) {

			PageModel cInfo = mMainWindowInfo.getViewportInfo().getPagesInfo().get(j);

			for (int i = 0; i < cInfo.getItemsInfoList().size(); i++) {
				// Folders are emptied of the package's apps instead of being removed themselves.
				if (cInfo.getItemsInfoList().get(i).getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
					FolderButtonInfo fbInfo = (FolderButtonInfo) cInfo.getItemsInfoList().get(i);
					fbInfo.removeAppItemByPackageName(packageName);
					int listSize = fbInfo.getFolderViewInfo().getItemsInfoList().size();
					// When the folder is left empty the index steps back one place, so that if the
					// folder leaves this page's list the entry shifting into slot i is still
					// visited.
					if (listSize == 0)
						i--;

				} else if (cInfo.getItemsInfoList().get(i).getData().type == ConstVal.ItemType.SHORTCUT) {
					// Shortcuts are matched by their intent's target component package, not by
					// their own packageName field.
					Intent intent = cInfo.getItemsInfoList().get(i).getData().intent;
					if (intent != null && intent.getComponent() != null && intent.getComponent().getPackageName().equals(packageName)) {
						cInfo.removeItemInfo((AppItemInfo) cInfo.getItemsInfoList().get(i), true);
						i--;
					}
				} else {
					// Stepping i back after a removal keeps the loop from skipping the following
					// entry, provided removeItemInfo shrinks this same list.
					if (cInfo.getItemsInfoList().get(i).getData().packageName.equals(packageName)) {
						cInfo.removeItemInfo((AppItemInfo) cInfo.getItemsInfoList().get(i), true);
						i--;
					}

				}

			}
		}
		// The dock gets the same folder and item handling as the home viewport.
		List<PageModel> dockInfos = mMainWindowInfo.getDockViewportInfo().getPageModelList();
		for (int i = 0; i < dockInfos.size(); i++) {
			PageModel containerInfo = dockInfos.get(i);
			for (int j = 0; j < containerInfo.getItemsInfoList().size(); j++) {
				AppItemInfo info = containerInfo.getItemsInfoList().get(j);
				if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
					FolderButtonInfo fbInfo = (FolderButtonInfo) info;
					fbInfo.removeAppItemByPackageName(packageName);
					int listSize = fbInfo.getFolderViewInfo().getItemsInfoList().size();
					if (listSize == 0)
						j--;
				} else {
					if (info.getData().packageName.equals(packageName)) {
						containerInfo.removeItemInfo(info, true);
						j--;
					}
				}
			}
		}

		// update AllAppList in data loader proxy
		for (int i = 0; i < AppsDataLoaderProxy.getAppsList().size(); i++) {
			for (int j = 0; j < AppsDataLoaderProxy.getAppsList().get(i).size(); j++) {
				// Only the first matching entry on each loader page is removed before moving to
				// the next page.
				if (AppsDataLoaderProxy.getAppsList().get(i).get(j).packageName.equals(packageName)) {
					AppsDataLoaderProxy.getAppsList().get(i).remove(j);
					break;
				}
			}
		}

		// remove data in database
		removeUninstallData(packageName, "allapp");
		// get IconCache
		IconCache iconCache = ((LauncherApplication) mContext.getApplicationContext()).getIconCache();
		// flush it
		iconCache.flush();
	}

	/**
	 * Re-adds the launcher activities of pkgName once its storage is mounted, skipping any already
	 * present in the loader lists. Pending custom tab entries for the package are then restored to
	 * their tabs.
	 */
	public void onSDCardReady(String pkgName) {
		// step 1 : get local app
		PackageManager pm = mContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(pkgName);
		// An empty result, for example when the package has no launcher activity, leaves
		// everything unchanged and skips the sort.
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

		if (apps.size() > 0) {
			List<ItemData> pendingcustomTabData = ((LauncherApplication) mContext).getLauncher().getDataPool().getPendingCustomTabData();
			for (ResolveInfo appInfo : apps) {
				// step 2: add it into our data pool in app drawer
				List<List<ItemData>> allData = AppsDataLoaderProxy.getAppsList();
				// step 2.1: avoid duplication
				boolean duplicated = false;
				// The duplicate check compares both package and activity name across every loader
				// page.
				for (List<ItemData> pageData : allData) {
					for (ItemData itemData : pageData) {
						if (itemData.packageName.equals(appInfo.activityInfo.packageName)
								&& itemData.activityName.equals(appInfo.activityInfo.name)) {
							duplicated = true;
							break;
						}
					}

					if (duplicated)
						break;
				}

				if (duplicated)
					continue;

				// step 3.2: create it
				addAppToAppDrawerPage(appInfo.activityInfo);
				// step 3.3 : check with pending custom data pool
				for (int i = 0; i < pendingcustomTabData.size(); i++) {
					// Pending entries are matched by package only, so every pending entry for
					// pkgName is offered with the current activity.
					if (pkgName.equals(pendingcustomTabData.get(i).packageName)) {
						// step 3.3.1 : create it
						addAppToCustomTab(pendingcustomTabData.get(i), appInfo.activityInfo);
					}
				}
			}
			// sort by layout type
			sortByLayoutType();
		}
	}

	/**
	 * Looks up the customtab rows for item._id, deletes them and reinstalls the item into each
	 * recorded tab whose id is not -1. An empty table or a failed query leaves everything as it
	 * was.
	 */
	private void addAppToCustomTab(ItemData item, ActivityInfo appInfo) {
		Cursor cursor = null;
		DatabaseService dbService = ((LauncherApplication) mContext).getDBService();
		if (!dbService.checkEmptyTable("customtab")) {
			// get all related records
			try {

				// On a load exception the cursor is still null, so the method simply returns.
				cursor = dbService.loadDataInCustomTabWithDataId(item._id);
			} catch (Exception ex) {
				ex.printStackTrace();
				if (cursor != null)
					cursor.close();
				return;
			}

			while (cursor != null && cursor.moveToNext()) {
				int tabId = cursor.getInt(cursor.getColumnIndex("tabId"));
				String tabTitle = cursor.getString(cursor.getColumnIndex("tabName"));
				// step 1 : delete record
				ContentValues cv = new ContentValues();
				// The delete is keyed on _id, package and activity together.
				cv.put("_id", item._id);
				cv.put("packageName", item.packageName);
				cv.put("activityName", item.activityName);
				dbService.deleteData("customtab", cv, false);
				// step 2 : add it
				if (tabId != -1)
					((LauncherApplication) mContext).getLauncher().getMainWindow().getAppDrawerWindow()
							.installAppForTab(tabId, tabTitle, item);
			}

			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Appends one launcher button to the last drawer page, or to a new page when it is full. Its
	 * database row is queued at the same time.
	 */
	private void addAppToAppDrawerPage(ActivityInfo appInfo) {
		// step 1: create item data
		List<AllAppPageInfo> containerList = mMainWindowInfo.getAllAppInfo().getPageModeList();
		AllAppPageInfo containerInfo = containerList.get(containerList.size() - 1);
		ItemData data = null;
		boolean isNewPage = false;
		// Example: with a 4 x 5 grid and 20 items on the last page, the page is full, so pageId
		// becomes the current page count, which is the index the new page will take.
		if (containerInfo.getItemsInfoList().size() < LConfig.AllAppPage.column * LConfig.AllAppPage.row) {
			data = createItemData(appInfo, containerList.size() - 1);
		} else {
			data = createItemData(appInfo, containerList.size());
			isNewPage = true;
		}
		// step 2: save data
		saveInstallData(data);
		// step 3: create item info
		AppItemInfo itemInfo = new LauncherButtonInfo(mContext, data);
		// step 4: stick to UI
		if (isNewPage) {

			List<ItemData> pageData = new ArrayList<ItemData>();
			AllAppPageInfo newContainerInfo = new AllAppPageInfo(mContext, pageData);
			mMainWindowInfo.getAllAppInfo().appendPage(newContainerInfo);
			// The new page's backing list is also added to the loader lists, so the data appended
			// next lands in that list.
			AppsDataLoaderProxy.getAppsList().add(pageData);
			newContainerInfo.addItemInfo(itemInfo, LConfig.AllAppPage.column * LConfig.AllAppPage.row - 1);
			AppsDataLoaderProxy.getAppsList().get(AppsDataLoaderProxy.getAppsList().size() - 1).add(data);
		} else {
			containerInfo.addItemInfo(itemInfo, LConfig.AllAppPage.column * LConfig.AllAppPage.row - 1);
			AppsDataLoaderProxy.getAppsList().get(AppsDataLoaderProxy.getAppsList().size() - 1).add(data);
		}
	}

	/**
	 * Gathers the ItemData of every drawer page in page order and sorts it with CustomComparator
	 * for the saved layout type. The drawer model then rebuilds from the sorted list.
	 */
	public void sortByLayoutType() {
		AppDrawerViewportModel mAppDrawerViewportModel = mMainWindowInfo.getAllAppInfo();
		ArrayList<ItemData> result = new ArrayList<ItemData>();
		List<AllAppPageInfo> pageModels = mAppDrawerViewportModel.getPageModeList();
		for (int i = 0; i < pageModels.size(); i++) {
			for (int j = 0; j < pageModels.get(i).getItemsInfoList().size(); j++) {
				result.add(pageModels.get(i).getItemsInfoList().get(j).getData());
			}
		}

		String currentLayoutType = "GRID_LAYOUT_ALPHABET";
		DrawerTab.DrawerLayoutType type = DrawerTab.DrawerLayoutType.GRID_LAYOUT_ALPHABET;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		// A missing preference, or any value other than the three names below, falls back to
		// alphabetical order.
		currentLayoutType = sharedPreferences.getString("currentLayoutType", currentLayoutType);
		if (currentLayoutType.equals("GRID_LAYOUT_ALPHABET")) {
			type = DrawerTab.DrawerLayoutType.GRID_LAYOUT_ALPHABET;
		} else if (currentLayoutType.equals("GRID_LAYOUT_MODIFY_TIME")) {
			type = DrawerTab.DrawerLayoutType.GRID_LAYOUT_MODIFY_TIME;
		} else if (currentLayoutType.equals("GRID_LAYOUT_MOST_USED")) {
			type = DrawerTab.DrawerLayoutType.GRID_LAYOUT_MOST_USED;
		}

		Collections.sort(result, new CustomComparator(mContext, type));

		mAppDrawerViewportModel.drawerGridLayoutChanged(result, type);

	}

	/**
	 * Builds an unplaced (cellX/cellY -1), 1 x 1, visible launcher button that is not in a folder.
	 * Its explicit intent targets the activity's component.
	 */
	private ItemData createItemData(ActivityInfo activityInfo, int pageId) {
		ItemData data = new ItemData();
		data.packageName = activityInfo.packageName;
		data.activityName = activityInfo.name;
		data.owner = "allapp";
		data.folderId = -1;
		data.preInstalled = 0;
		data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(data.packageName, data.activityName));
		data.intent = intent;
		data.cellX = -1;
		data.cellY = -1;
		data.spanX = 1;
		data.spanY = 1;
		data.isHidden = ConstVal.HiddenState.NOT_HIDDEN.ordinal();
		data.appWidgetId = -1;
		// The title comes from the activity's label as resolved by the package manager.
		data.title = activityInfo.loadLabel(mContext.getPackageManager()).toString();
		data.pageId = pageId;

		return data;
	}

	/**
	 * Mirrors createItemData for a widget provider. activityName holds the provider's class name
	 * and the title comes from the provider's label.
	 */
	private ItemData createWidgetItemData(AppWidgetProviderInfo info, int pageId) {
		ItemData data = new ItemData();
		data.packageName = info.provider.getPackageName();
		data.activityName = info.provider.getClassName();
		data.owner = "allapp";
		data.folderId = -1;
		data.preInstalled = 0;
		data.type = ConstVal.ItemType.WIDGET;
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(data.packageName, data.activityName));
		data.intent = intent;
		data.cellX = -1;
		data.cellY = -1;
		data.spanX = 1;
		data.spanY = 1;
		data.isHidden = ConstVal.HiddenState.NOT_HIDDEN.ordinal();
		data.appWidgetId = -1;
		data.title = info.label;
		data.pageId = pageId;

		return data;
	}

	/**
	 * Runs on the launcher's data handler thread so the icon lookup, PNG encoding and insert stay
	 * off the calling thread.
	 */
	private void saveInstallData(final ItemData data) {
		final Handler handler = new Handler(((LauncherApplication) mContext).getLauncher().getDataHandlerThread().getLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// get IconCache

				IconCache iconCache = ((LauncherApplication) mContext.getApplicationContext()).getIconCache();
				Bitmap iconBitmap = iconCache.getIcon(data.intent);
				// insert data
				ContentValues cv = new ContentValues();
				cv.put("packageName", data.packageName);
				cv.put("activityName", data.activityName);
				cv.put("title", data.title);
				cv.put("isHidden", data.isHidden);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] iconByte = stream.toByteArray();
				cv.put("shortcutIcon", iconByte);
				SqlExecutor.getInstance(mContext).insertCmd("allapp", cv);

				// remove message
				handler.removeCallbacks(this);
			}
		});
	}

	/**
	 * Queues, on the data handler thread, a delete of every row in tableName whose packageName
	 * matches. Callers pass the table name as a literal.
	 */
	private void removeUninstallData(final String packageName, final String tableName) {
		final Handler handler = new Handler(((LauncherApplication) mContext).getLauncher().getDataHandlerThread().getLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// remove data
				String sql = "delete from " + tableName + " where packageName = " + DatabaseUtils.sqlEscapeString(packageName);
				SqlExecutor.getInstance(mContext).execSQLCmd(sql, true);
				handler.removeCallbacks(this);
			}
		});
	}

}
