/*
 * Loads the launcher's layout from the database service and turns each stored row into an
 * ItemData: home screen pages, dock items and dock pages, custom drawer tabs split into pages,
 * folder contents and recently run apps. The constructor loads these in a fixed order, and the
 * update and reset methods rebuild parts of them on request. setItemData is the shared row parser.
 * It resolves intents, titles and icons, and it also deletes rows whose widget provider or
 * activity is no longer installed. It routes some unresolvable drawer rows into
 * pendingCustomTabData, a list that setCustomTabData creates and resets. Two static ordered maps
 * list the default apps for the first and second home pages; an entry is kept only if the package
 * manager can resolve it.
 */
package com.drarevan.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.drarevan.launcher.ConstVal.HiddenState;
import com.drarevan.launcher.ConstVal.ItemType;
import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.settings.BackupRestorePreference;
import com.drarevan.launcher.settings.ImportPreference;
import com.drarevan.launcher.settings.LauncherPreference;
import com.drarevan.launcher.util.RecentAppComparator;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reload methods assign new list objects to these fields. A list obtained from a getter before
 * updateRecentAppsData, updateCustomTabData or resetHomeScreenData keeps its old contents.
 */
public class DataPool {
    /**
     * One inner list per home screen page, indexed by page id from 0 up to the highest stored page
     * id. A page id with no rows gets an empty list.
     */
    private List<List<ItemData>> viewportData;
    /**
     * Dock items grouped by their pageId. Its size equals the dock page count worked out in
     * setDockData.
     */
    private List<List<ItemData>> dockViewportData;
    /**
     * Every dock row that setItemData kept, in cursor order, whatever its pageId.
     */
    private List<ItemData> dockData;
    /**
     * Drawer rows that have a tabId but whose activity no longer resolves. They are kept here with
     * their explicit intent instead of being deleted from the allapp table.
     */
    private List<ItemData> pendingCustomTabData;
    private Context mContext;
    /**
     * After setRecentData this always holds exactly one inner list, even when the recentapp cursor
     * is null.
     */
    private List<List<ItemData>> recentAppsData;
    /**
     * Tab, then page, then items. An index here matches the same index in customTabName, because
     * both lists are appended together.
     */
    private List<List<List<ItemData>>> customTabData;
    private ArrayList<String> customTabName;
    private PackageManager mPackageManager = null;
    /**
     * Indexed in step with beReplaceNameStrings. replaceDockItemData runs only when this array is
     * non-null, and a null slot leaves the matching name unchanged.
     */
    private ItemData[] replaceableDatas;
    /**
     * The position of each name matters: replaceDockItemData pairs it with the same index in
     * replaceableDatas.
     */
    private String[] beReplaceNameStrings = { "com.drarevan.phone",
            "com.drarevan.contacts",
            "com.drarevan.message",
            "com.drarevan.browser" };
    /**
     * Each value is {packageName, activityName}. LinkedHashMap keeps insertion order, so
     * getDefaultFirstPageApps visits entries in this order and its column*2 cap keeps the earliest
     * entries that resolve. The keys preference, browser, systemsetting and music are resolved
     * through createDefaultIntent; all the others are resolved through their explicit component.
     */
    private static Map<String,String[]> FIRST_PAGE = new LinkedHashMap<String,String[]>(){
    	private static final long serialVersionUID = 1L;
        {
    	put("gmail",new String[]{"com.google.android.gm","com.google.android.gm.ConversationListActivityGmail"});
        put("gtalk",new String[]{"com.google.android.talk","com.google.android.talk.SigningInActivity"});
        put("facebook",new String[]{"com.facebook.katana","com.facebook.katana.LoginActivity"});
        put("whatsapp",new String[]{"com.whatsapp","com.whatsapp.Main"});
        put("line",new String[]{"jp.naver.line.android","jp.naver.line.android.activity.SplashActivity"});
        put("store",new String[]{"com.android.vending","com.android.vending.AssetBrowserActivity"});
        put("map",new String[]{"com.google.android.apps.maps","com.google.android.maps.MapsActivity"});
        put("preference",new String[]{"com.drarevan.settings","com.drarevan.settings"});
        put("facebookmessager",new String[]{"com.facebook.orca","com.facebook.orca.auth.StartScreenActivity"});
        put("googleplus",new String[]{"com.google.android.apps.plus","com.google.android.apps.plus.phone.HomeActivity"});
        put("browser",new String[]{"com.drarevan.browser","com.drarevan.browser"});
        put("webchat",new String[]{"com.tencent.mm","com.tencent.mm.ui.LauncherUI"});
        put("viber",new String[]{"com.viber.voip","com.viber.voip.WelcomeActivity"});
        put("skype",new String[]{"com.skype.raider","com.skype.raider.Main"});
        put("music",new String[]{"com.drarevan.music","com.drarevan.music"});
        put("youtube",new String[]{"com.google.android.youtube","com.google.android.youtube.app.honeycomb.Shell$HomeActivity"});
        put("instagram",new String[]{"com.instagram.android","com.instagram.android.activity.MainTabActivity"});
        put("systemsetting",new String[]{"com.system.settings","com.system.settings"});
        }};
    /**
     * Every package here has its own case in createDefaultIntent, createDefaultIcon and
     * createDefaultAppTitle, so getDefaultSecondPageApps builds these entries entirely from those
     * methods.
     */
    private static Map<String, String[]> SECOND_PAGE = new LinkedHashMap<String, String[]>() {
        private static final long serialVersionUID = 1L;

        {
            put("calendar", new String[] { "com.drarevan.calendar",
                    "com.drarevan.calendar" });
            put("clock", new String[] { "com.drarevan.clock", "com.drarevan.clock" });
            put("gallery", new String[] { "com.drarevan.gallery",
                    "com.drarevan.gallery" });
        }
    };
    
    /**
     * When this is null, getDrawableFromIntent returns null and the built-in entries fall back to
     * bundled drawables.
     */
    private IconCache mIconCache = null;
    /**
     * mContext is cast directly to LauncherApplication, so the caller must pass the application
     * object itself, not an activity.
     */
    public DataPool(Context context) {       
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        mIconCache = ((LauncherApplication) mContext).getIconCache();
        setViewportData();
        // false means the dock page count comes from the stored preference rather than being
        // worked out from the rows.
        setDockData(false);
        setCustomTabData();
        setRecentData();
    }

    /**
     * Reads the whole recentapp table. Whenever more than row*column items are held, it drops the
     * one with the smallest lastRunTime. It then sorts the rest with RecentAppComparator and
     * copies them in order until bufferSize visible items have been counted.
     */
    private void setRecentData() {
    	recentAppsData = new ArrayList<List<ItemData>>();
        List<ItemData> appsData = new ArrayList<ItemData>();

        DatabaseService dbService = ((LauncherApplication) mContext
                .getApplicationContext()).getDBService();
        Cursor cursor = dbService.loadEntireData("recentapp");

        // With no cursor the result is a single empty page, so getRecentAppsData().get(0) still
        // works.
        if (cursor == null) {
            recentAppsData.add(appsData);
            return;
        }

        while (cursor.moveToNext()) {
            ItemData data = new ItemData();
            data.packageName = cursor.getString(cursor
                    .getColumnIndex("packageName"));
            data.activityName = cursor.getString(cursor
                    .getColumnIndex("activityName"));
            // If the stored URI fails to parse, the intent stays null and the row is still added.
            try {
                data.intent = Intent.parseUri(
                        cursor.getString(cursor.getColumnIndex("intent")), 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            
            // If any activity resolves, the title becomes the current label of the first match, so
            // a renamed app shows its new name.
            if ((data.preInstalled == 1)
                    || ((data.preInstalled == 0) && data.type != ItemType.SHORTCUT)) {
            	List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(data.intent, 0);
            	if (list.size() != 0) {
            	    data.title = list.get(0).loadLabel(mContext.getPackageManager()).toString();
            	}
            }

            data.lastRunTime = cursor.getLong(cursor
                    .getColumnIndex("lastRunTime"));
            data.runCount = cursor.getInt(cursor.getColumnIndex("runCount"));

            byte[] iconByte = cursor.getBlob(cursor
                    .getColumnIndex("shortcutIcon"));
            // When no icon blob is stored, iconBitmap stays null.
            if (iconByte != null) {
                data.iconBitmap = BitmapFactory.decodeByteArray(iconByte, 0,
                        iconByte.length);
            }

            // A failing read, such as when the column is absent, is treated as 0, which means
            // visible.
            try {
                data.isHidden = cursor.getInt(cursor.getColumnIndex("isHidden"));
            } catch (Exception ignore) {
                data.isHidden = 0; // show it
            }

            appsData.add(data);
            // remove the oldest item
            if (appsData.size() > LConfig.AllAppPage.column
                    * LConfig.AllAppPage.row) {
                long oldestRunTime = 0;
                int whichToDeleted = -1;
                for (int i = 0; i < appsData.size(); i++) {
                    if ((appsData.get(i).lastRunTime < oldestRunTime)
                            || (i == 0)) {
                        whichToDeleted = i;
                        oldestRunTime = appsData.get(i).lastRunTime;
                    }
                }
                if (whichToDeleted != -1) {
                    appsData.remove(whichToDeleted);
                }
            }
        }
        cursor.close();

        // The display order of the recent list comes from RecentAppComparator, not from the
        // database order.
        Collections.sort(appsData, new RecentAppComparator());

        List<ItemData> tempAppsData = new ArrayList<ItemData>();
        
        // Only items whose isHidden equals the NOT_HIDDEN ordinal count toward bufferSize. Hidden
        // items are still copied. Example with bufferSize 3 and sorted items visible, hidden,
        // visible, visible, visible: the first four are copied, the count reaches 3, and the loop
        // stops before the fifth.
        int datacount = 0;
        int bufferSize = LConfig.recentDataBufferSize;        	
        
        for (int i = 0; i <= appsData.size() - 1; i++) {
        	if(datacount >= bufferSize) break;
        	
            tempAppsData.add(appsData.get(i));
            
            if(appsData.get(i).isHidden == HiddenState.NOT_HIDDEN.ordinal()){
            	datacount += 1;
            }
        }
        recentAppsData.add(tempAppsData);


    }

    /**
     * Rebuilds viewportData with one page per id from 0 to getMaxPageId, reading each page's rows
     * through setItemData.
     */
    private void setViewportData() {
        Cursor cursor = null;
        DatabaseService dbService = ((LauncherApplication) mContext)
                .getDBService();
        viewportData = new ArrayList<List<ItemData>>();

        // An empty homescreen table leaves viewportData with no pages at all, not even one empty
        // page.
        if (dbService.checkEmptyTable("homescreen")) {
            cursor = null;
        } else {
            int maxId = dbService.getMaxPageId("homescreen");
            // The upper bound is inclusive. A max page id of 2 produces three pages, and ids with
            // no rows become empty lists so that list index still equals page id.
            for (int i = 0; i < maxId + 1; i++) {
                cursor = dbService.loadDataInViewportPage((int) i);
                List<ItemData> pageData = new ArrayList<ItemData>();
                // setItemData returns null for rows it deleted or moved to the pending list; those
                // rows are skipped.
                while (cursor.moveToNext()) {
                    ItemData data = setItemData(cursor);
                    if (data == null)
                        continue;

                    // Non-shortcut items with no stored bitmap get their icon from the icon cache
                    // by component. Shortcuts keep whatever icon the row supplied.
                    if ((data.iconBitmap == null)
                            && (data.type != ItemType.SHORTCUT)) {
                        IconCache iconCache = ((LauncherApplication) mContext
                                .getApplicationContext()).getIconCache();
                        data.iconBitmap = iconCache
                                .getHomescreenIcon(new ComponentName(
                                        data.packageName, data.activityName));
                    }

                    pageData.add(data);
                }

                viewportData.add(pageData);
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Rebuilds the dock. When not restoring, the page count is the stored dockPageCountPreference,
     * defaulting to 1. When restoring, it is the highest row pageId plus 1. Example: a restore
     * with rows on pages 0 and 2 gives 3 pages. The count is written to LConfig.Dock.pageCount and
     * saved back to the preference.
     */
    private void setDockData(boolean isRestore) {
        dockData = new ArrayList<ItemData>();
        DatabaseService dbService = ((LauncherApplication) mContext)
                .getDBService();
        Cursor cursor = dbService.loadDataInDock();

        ArrayList<ItemData> dataList = new ArrayList<ItemData>();

        while ((cursor != null) && (cursor.moveToNext())) {

            ItemData data = setItemData(cursor);
            if (data == null) {
                continue;
            }
            // Replacement rewrites both this item and its homescreen row before the item is
            // stored.
            if (replaceableDatas != null) {
                replaceDockItemData(data);
            }
            dockData.add(data);
            dataList.add(data);
        }
        if (cursor != null) {
            cursor.close();
        }

        // Stays -1 when the dock has no rows. That value sends the code to the branch that shares
        // dockData as page 0.
        int maxId = -1;
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                "Settings", Context.MODE_PRIVATE);
        int count = mSharedPreferences.getInt("dockPageCountPreference", 1);
        for (int i = 0; i < dataList.size(); i++) {
            int pageId = dataList.get(i).pageId;
            if (dataList.get(i).pageId > maxId) {
                maxId = pageId;
            }
        }

        if (isRestore) {
            count = maxId + 1;
        }
        
        // A count of 0 becomes 1 on restore (a restore with no rows gives 0 + ... = -1 + 1 = 0,
        // hence 1). Outside a restore, a stored 0 becomes 3.
        if (count == 0) {
            if (isRestore) {
                count = 1;
            } else {
                count = 3;
            }
        }
        LConfig.Dock.pageCount = count;

        // commit writes synchronously, so the preference holds the new count before this method
        // returns.
        SharedPreferences.Editor preferenceEdittor = mContext.getSharedPreferences("Settings",
                Context.MODE_PRIVATE).edit();
        preferenceEdittor.putInt("dockPageCountPreference", count);
        preferenceEdittor.commit();

        dockViewportData = new ArrayList<List<ItemData>>();

        // Every page starts empty, so a page with no rows still exists in the dock.
        for (int i = 0; i < count; i++) {
            dockViewportData.add(new ArrayList<ItemData>());
        }

        // Each row goes to the page matching its pageId. Rows whose pageId falls outside
        // 0..count-1 stay in dockData but appear on no dock page. Example: with a stored count of
        // 2, a row on page 3 is left out.
        if (maxId > -1) {
            for (int i = 0; i < dataList.size(); i++) {
                ItemData data = dataList.get(i);
                int pageId = data.pageId;

                if ((pageId > -1) && (pageId < dockViewportData.size())) {
                    dockViewportData.get(pageId).add(data);
                }
            }
        } else {
            // Page 0 becomes the dockData list object itself, so the two references point to the
            // same list.
            dockViewportData.set(0, dockData);
        }
    }

    /**
     * Returns a new list of the rows in the given folder, using the same icon fallback as home
     * pages. A null cursor gives an empty list.
     */
    private List<ItemData> setFolderDataList(int folderId) {
        List<ItemData> dataList = new ArrayList<ItemData>();
        DatabaseService dbService = ((LauncherApplication) mContext)
                .getDBService();
        Cursor cursor = dbService.loadDataInFolder(folderId);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ItemData data = setItemData(cursor);
                if (data == null) {
                    continue;
                }
                if ((data.iconBitmap == null)
                        && (data.type != ItemType.SHORTCUT)) {
                    IconCache iconCache = ((LauncherApplication) mContext
                            .getApplicationContext()).getIconCache();
                    data.iconBitmap = iconCache
                            .getHomescreenIcon(new ComponentName(
                                    data.packageName, data.activityName));
                }

                dataList.add(data);
            }

            cursor.close();
        }

        return dataList;
    }

    /**
     * Resets the tab lists and pendingCustomTabData, then loads each tab id from 0 to maxTabId.
     * Rows are grouped into pages of row*column items. Placeholder rows are skipped, and the tab
     * name is taken from the first non-null tabName among the tab's rows.
     */
    private void setCustomTabData() {
        Cursor cursor = null;
        DatabaseService dbService = ((LauncherApplication) mContext)
                .getDBService();
        customTabData = new ArrayList<List<List<ItemData>>>();
        customTabName = new ArrayList<String>();
        pendingCustomTabData = new ArrayList<ItemData>();

        String tabName = null;
        if (dbService.checkEmptyTable("customtab")) {
            cursor = null;
        } else {
            int maxTabId = dbService.getMaxTabId("customtab");
            int maxPageItemsCount = LConfig.AllAppPage.row
                    * LConfig.AllAppPage.column;
            // A tab whose load throws is logged and skipped, and the loop moves on to the next tab
            // id.
            for (int i = 0; i < maxTabId + 1; i++) {
                try {
                    cursor = dbService.loadDataInCustomTab(i);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                    continue;
                }

                ArrayList<List<ItemData>> tabData = new ArrayList<List<ItemData>>();
                List<ItemData> pageData = new ArrayList<ItemData>();

                // Pages are flushed as soon as they fill. Example with 20 items per page and 45
                // kept rows: pages of 20 and 20 are made here, and the remaining 5 are added after
                // the loop.
                while (cursor.moveToNext()) {
                    ItemData data = setItemData(cursor);
                    // Null rows (deleted or moved to pending) and stored placeholder rows are both
                    // left out, so placeholders are never counted twice.
                    if ((data != null)
                            && !data.packageName.equals("com.drarevan.emptypage")) {
                        pageData.add(data);
                    }
                    if (((pageData.size() % maxPageItemsCount) == 0)
                            && (pageData.size() > 0)) {
                        tabData.add(pageData);
                        pageData = new ArrayList<ItemData>();
                    }

                    // The name is read from rows whether or not they were kept, so a tab made only
                    // of removed rows still gets its name.
                    if (tabName == null) {
                        tabName = cursor.getString(cursor
                                .getColumnIndex("tabName"));
                    }
                }

                // add last page's rest items
                if (pageData.size() > 0) {
                    tabData.add(pageData);
                }

                // if this is a empty tab. we should add a empty page for it
                if (tabData.size() == 0 || tabData.get(0).size() == 0) {
                    ItemData itemVirtualData = new ItemData();
                    // preInstalled 2 is the built-in marker. When such a row is read back,
                    // setItemData routes it through the createDefault methods. The emptypage
                    // package name is what makes it filtered out when reloaded.
                    itemVirtualData.preInstalled = 2;
                    itemVirtualData.title = "";
                    itemVirtualData.packageName = "com.drarevan.emptypage";
                    itemVirtualData.iconBitmap = LConfig
                            .drawableToBitmap(mContext.getResources()
                                    .getDrawable(R.drawable.add_icon_in_drawer));
                    itemVirtualData.owner = "allapp";
                    pageData.add(itemVirtualData);
                    tabData.add(pageData);
                }

                // A tab id with no rows at all has no name and is dropped. Positions in
                // customTabData therefore do not have to match tab ids when ids are missing.
                if (tabName != null) {
                    customTabData.add(tabData);
                    customTabName.add(tabName);
                }

                // Cleared so the next tab does not inherit this tab's name.
                tabName = null;

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Builds an ItemData from the current cursor row. It returns null when the row was deleted
     * (its widget provider or drawer activity is gone) or moved to pendingCustomTabData. Its side
     * effects are database deletes and updates.
     */
    private ItemData setItemData(Cursor cursor) {
        DatabaseService dbService = ((LauncherApplication) mContext)
                .getDBService();
        ItemData data = new ItemData();
        data._id = cursor.getInt(cursor.getColumnIndex("_id"));
        data.packageName = cursor.getString(cursor
                .getColumnIndex("packageName"));
        data.activityName = cursor.getString(cursor
                .getColumnIndex("activityName"));
        data.owner = cursor.getString(cursor.getColumnIndex("owner"));
        data.folderId = cursor.getInt(cursor.getColumnIndex("folderId"));
        data.preInstalled = cursor.getInt(cursor.getColumnIndex("preInstalled"));
        data.title = cursor.getString(cursor.getColumnIndex("title"));
        try {
            data.isHidden = cursor.getInt(cursor.getColumnIndex("isHidden"));
        } catch (Exception ignore) {
            data.isHidden = 0; // show it
        }

        // Each itemType string picks the type. Any other string leaves type unset by this method.
        if (cursor.getString(cursor.getColumnIndex("itemType")).equals(
                "launcherbutton")) {
            data.type = ItemType.LAUNCHER_BUTTON;
        } else if (cursor.getString(cursor.getColumnIndex("itemType")).equals(
                "folderbutton")) {
            data.type = ItemType.FOLDER_BUTTON;
        } else if (cursor.getString(cursor.getColumnIndex("itemType")).equals(
                "shortcut")) {
            data.type = ItemType.SHORTCUT;
        } else if (cursor.getString(cursor.getColumnIndex("itemType")).equals(
                "widget")) {
            data.type = ItemType.WIDGET;

            // Widgets from the initwidget package read only their layout fields and return early.
            // They skip the provider check and intent resolution.
            if (data.packageName.contains("com.drarevan.initwidget")) {
                data.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
                data.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
                data.spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
                data.spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
                data.appWidgetId = cursor.getInt(cursor
                        .getColumnIndex("appWidgetId"));
                data.pageId = cursor.getInt(cursor.getColumnIndex("pageId"));

                // a widget spanning the old column count is widened to the
                // current one and saved back
                if ((data.spanX == LConfig.LauncherPage.oldcolumn)
                        && (data.cellX == 0)) {
                    data.spanX = LConfig.LauncherPage.column;

                    ContentValues cv = new ContentValues();
                    cv.put("cellX", data.cellX);
                    cv.put("cellY", data.cellY);
                    cv.put("spanX", data.spanX);
                    cv.put("spanY", data.spanY);
                    cv.put("owner", data.owner);
                    cv.put("pageId", data.pageId);
                    cv.put("folderId", data.folderId);
                    dbService
                            .updateData("homescreen", cv,
                                    data._id, false);
                }

                return data;
            } else {
                // Any other widget must match an installed provider by both package and class
                // name. If it does not, its homescreen row is deleted and null is returned.
                boolean widgetExistFlag = checkWidgetExistOrNot(data);

                if (!widgetExistFlag) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", data._id);
                    cv.put("packageName", data.packageName);
                    cv.put("activityName", data.activityName);
                    dbService
                            .deleteData("homescreen", cv, false);
                    return null;
                }
            }
        }

        // The intent is created first because createDefaultIcon and createDefaultAppTitle resolve
        // through data.intent. Any stored title is replaced.
        if (data.preInstalled == 2) {
            data.intent = createDefaultIntent(data);
            data.iconBitmap = createDefaultIcon(data);
            data.title = createDefaultAppTitle(data);
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(data.packageName,
                    data.activityName));

            // Only a plain app entry owned by allapp, whose explicit component no longer resolves,
            // reaches this removal branch. Widgets, shortcuts and folders are never removed here.
            if ((data.type != ItemType.WIDGET)
                    && (data.type != ItemType.SHORTCUT)
                    && (mPackageManager.queryIntentActivities(intent, 0).size() == 0)
                    && (data.type != ItemType.FOLDER_BUTTON)
                    && data.owner.equals("allapp")) {
                ContentValues cv = new ContentValues();
                cv.put("_id", data._id);
                cv.put("packageName", data.packageName);
                cv.put("activityName", data.activityName);
                int customtabId = -1;

                // If there is no tabId column, the read fails or yields no id, customtabId stays
                // -1, and the row is deleted from allapp. Otherwise the row is kept as pending.
                // Both paths return null so the row is never placed.
                try {
                    customtabId = cursor.getInt(cursor.getColumnIndex("tabId"));
                } catch (Exception ignore) {
                }

                if (customtabId != -1) {
                    data.intent = intent;
                    pendingCustomTabData.add(data);
                } else {
                    dbService
                            .deleteData("allapp", cv, false);
                }

                return null;
            }

            // Non-shortcuts launch their explicit component. Shortcuts use their stored URI; if
            // that fails to parse, the intent stays null.
            if (data.type != ItemType.SHORTCUT) {
                data.intent = intent;
            } else {
                try {
                    data.intent = Intent.parseUri(
                            cursor.getString(cursor.getColumnIndex("intent")),
                            0);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            // For preInstalled 1, and for non-shortcut rows with preInstalled 0, the stored title
            // is replaced by the label of the first resolved activity.
            if ((data.preInstalled == 1)
                    || ((data.preInstalled == 0) && data.type != ItemType.SHORTCUT)) {
            	List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(data.intent, 0);
            	if (list.size() != 0) {
            	    data.title = list.get(0).loadLabel(mContext.getPackageManager()).toString();
            	}
            }
        }

        // Layout fields are read last and apply to every row that reached this point.
        data.cellX = cursor.getInt(cursor.getColumnIndex("cellX"));
        data.cellY = cursor.getInt(cursor.getColumnIndex("cellY"));
        data.spanX = cursor.getInt(cursor.getColumnIndex("spanX"));
        data.spanY = cursor.getInt(cursor.getColumnIndex("spanY"));
        data.appWidgetId = cursor.getInt(cursor.getColumnIndex("appWidgetId"));
        data.pageId = cursor.getInt(cursor.getColumnIndex("pageId"));

        return data;
    }

    /**
     * Load the icon from an Intent
     */
    private Drawable getDrawableFromIntent(Intent intent) {
        Drawable icon = null;
        List<ResolveInfo> resolveInfoList = null;

        // Returns null when the icon cache is missing or nothing resolves. Otherwise it returns
        // the full-resolution icon of the first match. MATCH_DEFAULT_ONLY limits matches to
        // activities that accept CATEGORY_DEFAULT.
        if (mIconCache == null) {
            return icon;
        }	

        resolveInfoList = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() < 1) {
            return icon;
        }

        icon = mIconCache.getFullResIcon(resolveInfoList.get(0));
        return icon;
    }

    /**
     * Returns null when nothing resolves. In that case createDefaultAppTitle also returns null for
     * camera, music, calendar, clock and gallery.
     */
    private String getLabelFromIntent(Intent intent) {
        String label = null;
        List<ResolveInfo> resolveInfoList = null;
        resolveInfoList = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfoList.size() < 1) {
            return label;
        }

        label = resolveInfoList.get(0).loadLabel(mPackageManager).toString();
        return label;
    }

    /**
     * For the built-in app packages, the resolved app's icon is used first, with a bundled
     * drawable as fallback. Launcher-internal entries such as allapp, import, backup, settings,
     * the input entries and emptypage always use bundled drawables. An unlisted package yields a
     * null bitmap.
     */
    private Bitmap createDefaultIcon(ItemData data) {
        Drawable icon = null;
        Bitmap iconBitmap = null;
        String packageName = data.packageName;

        if (packageName.equals("com.drarevan.phone")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_phone);
            }
        } else if (packageName.equals("com.drarevan.contacts")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_contact);
            }
        } else if (packageName.equals("com.system.settings")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_contact);
            }

        } else if (packageName.equals("com.drarevan.music")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_contact);
            }

        } else if (packageName.equals("com.drarevan.browser")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_contact);
            }

        } else if (packageName.equals("com.drarevan.calendar")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_contact);
            }

        } else if (packageName.equals("com.drarevan.clock")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_contact);
            }

        } else if (packageName.equals("com.drarevan.gallery")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_browser);
            }

        } else if (packageName.equals("com.drarevan.camera")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_camera);
            }

        } else if (packageName.equals("com.drarevan.allapp")) {
            icon = mContext.getResources().getDrawable(R.drawable.ic_allapps);
        } else if (packageName.equals("com.drarevan.message")) {
            icon = getDrawableFromIntent(data.intent);

            if (icon == null) {
                icon = mContext.getResources().getDrawable(
                        R.drawable.com_message);
            }
        } else if (packageName.equals("com.drarevan.import")) {
            icon = mContext.getResources().getDrawable(
                    R.drawable.com_drarevan_import);
        } else if (packageName.equals("com.drarevan.backup")) {
            icon = mContext.getResources().getDrawable(
                    R.drawable.com_drarevan_backup);
        } else if (packageName.equals("com.drarevan.weather")) {
            icon = mContext.getResources().getDrawable(R.drawable.icon_weather);
        } else if (packageName.equals("com.drarevan.input.py")) {
            icon = mContext.getResources().getDrawable(R.drawable.icon_pi);
        } else if (packageName.equals("com.drarevan.input.zy")) {
            icon = mContext.getResources().getDrawable(R.drawable.icon_chu);
        } else if (packageName.equals("com.drarevan.input.ime")) {
            icon = mContext.getResources().getDrawable(R.drawable.icon_ime);
        } else if (packageName.equals("com.drarevan.settings")) {
            icon = mContext.getResources().getDrawable(
                    R.drawable.drarevan_settings);
        } else if (packageName.equals("com.drarevan.emptypage")) {
            icon = mContext.getResources().getDrawable(
                    R.drawable.add_icon_in_drawer);
        }

        // The drawable is converted to a bitmap only when one was found; otherwise the method
        // returns null.
        if (icon != null) {
            iconBitmap = LauncherUtilities.createIconBitmap(icon, mContext);
        }

        return iconBitmap;
    }

    /**
     * Maps built-in package names to launch intents and returns null for any unlisted name. allapp
     * and emptypage get an empty Intent.
     */
    private Intent createDefaultIntent(ItemData data) {
        Intent intent = null;
        String packageName = data.packageName;

        if (packageName.equals("com.drarevan.phone")) {
            intent = new Intent(Intent.ACTION_DIAL);
        } else if (packageName.equals("com.drarevan.contacts")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    ContactsContract.Contacts.CONTENT_URI);
        } else if (packageName.equals("com.drarevan.browser")) {
            String url = "http://www.google.com";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (packageName.equals("com.drarevan.allapp")) {
            intent = new Intent();
        } else if (packageName.equals("com.drarevan.message")) {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri smsUri = Uri.parse("sms:");
            intent.setData(smsUri);
        } else if (packageName.equals("com.drarevan.weather")) {
            String url = "https://play.google.com/store/apps/details?id=com.drarevan.weatherapp&feature=search_result";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (packageName.equals("com.drarevan.input.py")) {
            String url = "https://play.google.com/store/apps/details?id=com.linpusime.android.linpuskbd&feature=search_result";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (packageName.equals("com.drarevan.input.zy")) {
            String url = "https://play.google.com/store/apps/details?id=com.linpusime_tc.android.drarevan_tckbd&feature=search_result";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (packageName.equals("com.drarevan.input.ime")) {
            String url = "https://play.google.com/store/apps/details?id=com.DrarevanIMEEN.android.DrarevanIMEENKBD&feature=search_result";
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (packageName.equals("com.system.settings")) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else if (packageName.equals("com.drarevan.settings")) {
            intent = new Intent(mContext, LauncherPreference.class);
        } else if (packageName.equals("com.drarevan.import")) {
            intent = new Intent(mContext, ImportPreference.class);
        } else if (packageName.equals("com.drarevan.backup")) {
            intent = new Intent(mContext, BackupRestorePreference.class);
        } else if (packageName.equals("com.drarevan.emptypage")) {
            intent = new Intent();
        } else if (packageName.equals("com.drarevan.camera")) {
            intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");

            // On one device brand, the camera action is pinned to the first launcher activity
            // whose package name contains "camera". If none is found, the plain action intent is
            // kept.
            if (Build.BRAND.equalsIgnoreCase("htc")) {
                Intent intentMain = new Intent(Intent.ACTION_MAIN, null);
                intentMain.addCategory(Intent.CATEGORY_LAUNCHER);

                PackageManager packageManager = mContext.getPackageManager();
                List<ResolveInfo> allResloveInfos = packageManager
                        .queryIntentActivities(intentMain, 0);

                for (ResolveInfo info : allResloveInfos) {
                    if (info.activityInfo.packageName.contains("camera")) {
                        String pName = info.activityInfo.packageName;
                        String className = info.activityInfo.name;
                        ComponentName name = new ComponentName(pName, className);
                        intent.setComponent(name);
                        break;
                    }
                }
            }
        } else if (packageName.equals("com.drarevan.music")) {
            intent = new Intent("android.intent.action.MUSIC_PLAYER");

        } else if (packageName.equals("com.drarevan.calendar")) {
            // Builds a calendar content URI ending in the path "time" and the current epoch
            // milliseconds, so the view opens at the present moment.
            long startMillis = System.currentTimeMillis();
            Uri.Builder builder = CalendarContract.CONTENT_URI
                    .buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, startMillis);
            intent = new Intent(Intent.ACTION_VIEW)
                    .setData(builder.build());
        } else if (packageName.equals("com.drarevan.clock")) {
            // This is the only default intent that carries FLAG_ACTIVITY_NEW_TASK.
            intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (packageName.equals("com.drarevan.gallery")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("content://media/internal/images/media"));
        }

        return intent;
    }

    /**
     * Launcher-owned entries take their title from string resources. Camera, music, calendar,
     * clock and gallery take the resolved activity's label, which can be null. Any other package
     * gets an empty string.
     */
    private String createDefaultAppTitle(ItemData data) {
        String title = "";
        String packageName = data.packageName;

        if (packageName.equals("com.drarevan.phone")) {
            title = mContext.getResources().getString(R.string.phone);
        } else if (packageName.equals("com.drarevan.contacts")) {
            title = mContext.getResources().getString(R.string.contacts);
        } else if (packageName.equals("com.drarevan.browser")) {
            title = mContext.getResources().getString(R.string.browser);
        } else if (packageName.equals("com.drarevan.message")) {
            title = mContext.getResources().getString(R.string.message);
        } else if (packageName.equals("com.drarevan.weather")) {
            title = mContext.getResources().getString(R.string.drarevan_weather);
        } else if (packageName.equals("com.drarevan.input.py")) {
            title = mContext.getResources().getString(R.string.drarevan_input_py);
        } else if (packageName.equals("com.drarevan.input.zy")) {
            title = mContext.getResources().getString(R.string.drarevan_input_zy);
        } else if (packageName.equals("com.drarevan.input.ime")) {
            title = mContext.getResources()
                    .getString(R.string.drarevan_input_ime);
        } else if (packageName.equals("com.system.settings")) {
            title = mContext.getResources().getString(R.string.system_settings);
        } else if (packageName.equals("com.drarevan.settings")) {
            title = mContext.getResources().getString(R.string.drarevan_settings);
        } else if (packageName.equals("com.drarevan.import")) {
            title = mContext.getResources().getString(R.string.import_title);
        } else if (packageName.equals("com.drarevan.backup")) {
            title = mContext.getResources().getString(R.string.backup);
        } else if (packageName.equals("com.drarevan.emptypage")) {
            title = "";
        } else if (packageName.equals("com.drarevan.camera")) {
            title = getLabelFromIntent(data.intent);
        } else if (packageName.equals("com.drarevan.music")) {
            title = getLabelFromIntent(data.intent);
        } else if (packageName.equals("com.drarevan.calendar")) {
            title = getLabelFromIntent(data.intent);
        } else if (packageName.equals("com.drarevan.clock")) {
            title = getLabelFromIntent(data.intent);
        } else if (packageName.equals("com.drarevan.gallery")) {
            title = getLabelFromIntent(data.intent);
        }

        return title;
    }

    /**
     * Searches the installed widget providers for one whose package and class names both equal the
     * item's packageName and activityName. If AppWidgetManager throws, the launcher's onDestroy is
     * called.
     */
    private boolean checkWidgetExistOrNot(ItemData data) {
        AppWidgetManager gAppWidgetManager = null;
        List<AppWidgetProviderInfo> mWidgetList = null;
        try {
            gAppWidgetManager = AppWidgetManager.getInstance(mContext);
            mWidgetList = gAppWidgetManager.getInstalledProviders();
        } catch (Exception ex) {
            ((LauncherApplication) mContext).getLauncher().onDestroy();
        }

        boolean result = false;
        for (AppWidgetProviderInfo info : mWidgetList) {

            if (info.provider.getPackageName().equals(data.packageName)
                    && info.provider.getClassName().equals(data.activityName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * These getters return the internal lists themselves, so any change a caller makes is visible
     * to every other holder.
     */
    public final List<List<ItemData>> getViewPortData() {
        return viewportData;
    }

    public final List<ItemData> getDockData() {
        return dockData;
    }

    public final List<List<ItemData>> getDockViewPortData() {
        return dockViewportData;
    }

    public final List<ItemData> getPendingCustomTabData() {
        return pendingCustomTabData;
    }

    /**
     * Empties the same list object that getPendingCustomTabData returned, so earlier callers see
     * it become empty.
     */
    public void clearPendingCustomTabData() {
        pendingCustomTabData.clear();
    }

    /**
     * Reads the database on every call. Through setItemData this can also delete rows for widgets
     * or apps that are gone.
     */
    public final List<ItemData> getFolderInnerDataList(int folderId) {
        List<ItemData> dataList = new ArrayList<ItemData>();
        dataList = setFolderDataList(folderId);
        return dataList;
    }

    public final List<List<ItemData>> getRecentAppsData() {
        return recentAppsData;
    }

    /**
     * Reloads home pages and the dock in restore mode, so the dock page count is worked out from
     * the rows rather than the preference. Custom tabs and recent apps are not reloaded.
     */
    public final void resetHomeScreenData() {
        setViewportData();
        setDockData(true);
    }

    /**
     * For each name whose replacement slot is set, it copies the replacement's identity, intent,
     * title and icon into the item and rewrites the row.
     */
    private void replaceDockItemData(ItemData data) {
        for (int i = 0; i < beReplaceNameStrings.length; i++) {
            if (data.packageName.equals(beReplaceNameStrings[i])
                    && replaceableDatas[i] != null) {
                data.packageName = replaceableDatas[i].packageName;
                data.activityName = replaceableDatas[i].activityName;
                data.intent = replaceableDatas[i].intent;
                data.title = replaceableDatas[i].title;
                data.iconBitmap = replaceableDatas[i].iconBitmap;
                updateDB(data);
            }
        }
    }

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null". Example: it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Writes the replaced fields to the homescreen row with this _id through a raw SQL string. The
     * intent is stored with toUri(0), the form Intent.parseUri reads back when the row is loaded,
     * so data.intent must be non-null.
     */
    private void updateDB(ItemData data) {
        ContentValues cv = new ContentValues();
        cv.put("packageName", data.packageName);
        cv.put("activityName", data.activityName);
        cv.put("title", data.title);
        cv.put("intent", data.intent.toUri(0));

        StringBuilder sell = new StringBuilder();
        sell.append("update ");
        sell.append("homescreen" + " set ");
        sell.append("packageName");
        sell.append(" ");
        sell.append("= '" + escapeSql(cv.getAsString("packageName")) + "', ");
        sell.append("activityName");
        sell.append(" ");
        sell.append("= '" + escapeSql(cv.getAsString("activityName")) + "', ");
        sell.append("title");
        sell.append(" ");
        sell.append("= '" + escapeSql(cv.getAsString("title")) + "', ");
        sell.append("intent");
        sell.append(" ");
        sell.append("= '" + escapeSql(cv.getAsString("intent")) + "', ");
        sell.append("preInstalled");
        sell.append(" ");
        // Setting preInstalled to 1 means the next load no longer treats the row as built-in.
        // setItemData then uses its explicit component and relabels it.
        sell.append("= " + 1);
        sell.append(" ");
        sell.append("where _id=" + data._id);

        DatabaseService dbService = ((LauncherApplication) mContext)
                .getDBService();
        dbService.execSQLCmd(sell.toString());
    }

    public final List<List<List<ItemData>>> getCustomTabData() {
        return customTabData;
    }

    public final ArrayList<String> getCustomTabName() {
        return customTabName;
    }

    /**
     * get the pre-define values of second page
     * 
     * @return List<ItemData>
     */
    public List<ItemData> getDefaultSecondPageApps() {
        // Keeps every second-page default whose built-in intent resolves and places them on the
        // bottom row, left to right.
        List<ItemData> secondPageData = new ArrayList<ItemData>();
		Intent mainFilter = new Intent(Intent.ACTION_MAIN);
		mainFilter.addCategory(Intent.CATEGORY_LAUNCHER);
		
        @SuppressWarnings("rawtypes")
		Iterator iter = SECOND_PAGE.entrySet().iterator();
        while (iter.hasNext()) {
        	@SuppressWarnings("unchecked")
			Map.Entry<String,String[]> entry = (Map.Entry<String,String[]>) iter.next();
            String key = entry.getKey();  
            ItemData data = new ItemData();

            data.packageName = SECOND_PAGE.get(key)[0];
            data.activityName = SECOND_PAGE.get(key)[1];
            data.owner = "";
            data.folderId = -1;
            data.preInstalled = 2;

            data.intent = createDefaultIntent(data);
            // if valid intent, add it to second page
            if (isIntentAvailable(data.intent)) {
                data.iconBitmap = createDefaultIcon(data);
                data.title = createDefaultAppTitle(data);
                secondPageData.add(data);
            }
        }

        // re-set all cellx and celly
        for (int i = 0; i < secondPageData.size(); i++) {
            ItemData data = secondPageData.get(i);
            // Example with 4 columns and 5 rows: three entries go to cells (0,4), (1,4) and (2,4).
            data.cellX = (i % LConfig.LauncherPage.column);
            data.cellY = (LConfig.LauncherPage.row - 1);
        }

        return secondPageData;
    }
 
    /**
     * get the pre-define values of first page
     * 
     * @return List<ItemData>
     */
    public List<ItemData> getDefaultFirstPageApps() {
        // Collects first-page defaults in map order, up to two rows' worth. It sorts them with
        // AppsComparator, then assigns cells on the bottom one or two rows.
        List<ItemData> firstPageData = new ArrayList<ItemData>();
        @SuppressWarnings("rawtypes")
		Iterator iter = FIRST_PAGE.entrySet().iterator();
        ItemData data;
        while (iter.hasNext()) {
        	@SuppressWarnings("unchecked")
			Map.Entry<String,String[]> entry = (Map.Entry<String,String[]>) iter.next();
        	String[] activityInfo = entry.getValue();  
        	String key = entry.getKey();  
        	// These four keys are built-in entries, so they are resolved through
        	// createDefaultIntent rather than through the stored component, which is not a real
        	// activity.
        	if(key.equals("preference") || key.equals("browser") || key.equals("systemsetting") || key.equals("music")){
        		 ItemData data1 = new ItemData();
        		 data1.packageName = FIRST_PAGE.get(key)[0];
        		 data1.activityName = FIRST_PAGE.get(key)[1];
        		 data1.owner = "";
                 data1.folderId = -1;
                 data1.preInstalled = 2;
        		 data1.intent = createDefaultIntent(data1);
	        	if (isIntentAvailable(data1.intent)) {
                    data1.iconBitmap = createDefaultIcon(data1);
                    data1.title = createDefaultAppTitle(data1);
                    firstPageData.add(data1);
	        	}
        	} else {
        		Intent itemIntent = new Intent();
                itemIntent.setComponent(new ComponentName(activityInfo[0],activityInfo[1]));
                List<ResolveInfo> list = 
                		mPackageManager.queryIntentActivities(itemIntent,PackageManager.MATCH_DEFAULT_ONLY);
                // if valid intent, add it to first page
                if (list.size() > 0) {
                    data = new ItemData();

                    data.packageName = activityInfo[0];
                    data.activityName = activityInfo[1];
                    data.intent = itemIntent;
                    // createDefaultIcon has no case for these package names and yields null. The
                    // icon cache is then asked for the title and icon from the resolved activity.
                    data.isHidden = HiddenState.NOT_HIDDEN.ordinal();
                    data.iconBitmap = createDefaultIcon(data);

                    mIconCache.getTitleAndIcon(data, list.get(0), null);

                    firstPageData.add(data);
                }
        	}
            // Checked after each entry, so at most column*2 entries are collected.
            if (firstPageData.size() == LConfig.LauncherPage.column * 2) {
                break;
            }
        }

        Collections.sort(firstPageData, new AppsComparator());

        // re-set all cellx and celly
        for (int i = 0; i < firstPageData.size(); i++) {
            data = firstPageData.get(i);
            // The threshold 4 does not depend on the column count. Example with 4 columns and 5
            // rows: six entries fill (0..3, 3) and then (0..1, 4), while four entries all sit on
            // row 4.
            if(firstPageData.size() > 4) {
                data.cellX = (i % LConfig.LauncherPage.column);
                data.cellY = (LConfig.LauncherPage.row - 2 + (i/LConfig.LauncherPage.column));
            } else {
                data.cellX = (i % LConfig.LauncherPage.column);
                data.cellY = (LConfig.LauncherPage.row - 1);
            }
        }
        return firstPageData;
    }
    
    /**
     * True when at least one activity accepting CATEGORY_DEFAULT matches the intent.
     */
    public boolean isIntentAvailable(Intent launchIntent) {
        List<ResolveInfo> applist = mContext.getPackageManager()
                .queryIntentActivities(launchIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);

        if (applist.size() > 0) {
            return true;
        }

        return false;
    }
    
    /**
     * Replaces recentAppsData with a new list read from the database.
     */
    public void updateRecentAppsData() {
    	setRecentData();
    }
    
    /**
     * Rebuilds the tabs and also resets pendingCustomTabData, refilling it only with rows found
     * during this reload.
     */
    public void updateCustomTabData() {
    	setCustomTabData();
    }
}
