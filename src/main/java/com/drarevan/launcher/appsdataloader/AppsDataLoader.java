/*
 * Builds the launcher's paged lists of app items and widget items and keeps the "allapp" table in
 * step with the installed launcher activities. The constructor takes one of two paths. When
 * "allapp" is empty, every launcher activity is read from the package manager, laid out into pages
 * and inserted. Otherwise the live activities are merged with stored hidden flags, titles and run
 * counts, new ones are inserted, and rows that no longer match a loaded item are deleted from
 * three tables. Widget pages are then built. A lock-guarded singleton runs all of this once and
 * passes both page lists to AppsDataLoaderProxy.
 */
package com.drarevan.launcher.appsdataloader;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.IconCache;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.database.SqlExecutor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Only getInstance creates an instance, so the constructor's database and package-manager work
 * runs once per instance lifetime.
 */
public final class AppsDataLoader {
    private PackageManager mPackageManager;

    /**
     * Pages of app items, each inner list holding at most row * column entries of
     * LConfig.AllAppPage; the same list object is handed to AppsDataLoaderProxy.
     */
    private static List<List<ItemData>> allAppData;
    /**
     * Pages of widget items, sorted by label and split by LConfig.WidgetPage row * column.
     */
    private static List<List<ItemData>> widgetPageContainerData; // widget menu
    /**
     * Lock shared by getInstance and destroy, so creation and teardown of the static state do not
     * interleave.
     */
    private static final Object mute = new Object();
    private static AppsDataLoader instance;

    /**
     * Runs on the calling thread and does every query, insert, update and delete before returning,
     * so getInstance holds its lock for the whole load.
     */
    private AppsDataLoader(Context context) {
        mPackageManager = context.getPackageManager();
        allAppData = new ArrayList<List<ItemData>>();

        if (checkEmpty(context))
            setAllAppData(context);
        else {
            // Stale rows are removed only after allAppData is filled, because the cleanup compares
            // each stored row against the loaded items.
            setAppsDataWithDB(context);
            cleanNoExistDataRecord(context, "allapp");
            cleanNoExistDataRecord(context, "recentapp");
            cleanNoExistDataRecord(context, "customtab");
        }

        // Widget pages are built on both paths and are never written to the database.
        setWidgetPageContainerData(context);
    }

    /**
     * get the single instance of AppsDataLoader
     * @return the single instance of AppsDataLoader
     * */
    static AppsDataLoader getInstance(Context context) {
        // The completed flag is cleared before building and set again by onLoaderCompleted inside
        // this lock, so listeners that register meanwhile are queued rather than called with null
        // lists.
        synchronized (mute) {
            if (instance == null) {
                AppsDataLoaderProxy.completed = false;
                instance = new AppsDataLoader(context);
                // Passes the same list objects it keeps, not copies.
                AppsDataLoaderProxy.onLoaderCompleted(allAppData, widgetPageContainerData);
            }
        }

        return instance;
    }

    /**
     * Clearing the lists before dropping them also empties the lists the proxy and its listeners
     * were given, since they share those objects; a later getInstance rebuilds everything.
     */
    static void destroy() {
        synchronized (mute) {
            instance = null;
            if (allAppData != null){
                allAppData.clear();
                allAppData = null;
            }

            if (widgetPageContainerData != null) {
                widgetPageContainerData.clear();
                widgetPageContainerData = null;
            }
        }
    }

    /**
     * check if the table ALLAPP is empty
     * @param context the context of the activity
     * @return if the table ALLAPP is empty, return true; otherwise, return false
     * */
    private boolean checkEmpty(Context context) {
        // Stays true when the query returns a null cursor, which sends the constructor down the
        // full rebuild path.
        boolean empty = true;

        SqlExecutor mSqlExecutor = SqlExecutor.getInstance(context);
        String sql = "select count(*) from allapp";
        Cursor cursor = mSqlExecutor.rawQuery(sql);
        if (cursor != null) {
            // A count query yields one row, so the loop reads it once; any positive count means
            // the table has data.
            while (cursor.moveToNext()) {
                long count = cursor.getLong(0);
                if (count > 0)
                    empty = false;
                else
                    empty = true;
            }

            cursor.close();
        }

        return empty;
    }

    /**
     * set the apps data with the DB information
     * @param context the context of the activity
     * */
    private void setAppsDataWithDB(final Context context) {
        // Filled up to page_loop_times items, then added to allAppData when the next item arrives
        // or when the last resolved entry is reached.
        List<ItemData> pageData = new ArrayList<ItemData>(); // each AllAppPage
        // For example, a 4 x 5 grid gives 20 items per page, so 45 apps fill pages of 20, 20 and
        // 5.
        int page_loop_times = LConfig.AllAppPage.row * LConfig.AllAppPage.column;	// each page's loop number

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Activities that answer ACTION_MAIN with CATEGORY_LAUNCHER, meaning the entries that
        // appear in an app drawer.
        List<ResolveInfo> resolveInfoList = mPackageManager.queryIntentActivities(mainIntent, 0);

        // get the IconCache instance
        IconCache iconCache = ((LauncherApplication)context.getApplicationContext()).getIconCache();

        List<ItemData> tobeInsertDataList = new ArrayList<ItemData>();
        for (int i = 0; i < resolveInfoList.size(); i++) {
            if (pageData.size() >= page_loop_times) {
                allAppData.add(pageData);
                pageData = new ArrayList<ItemData>();
            }

            ItemData data = new ItemData();
            // The id follows the position in the resolve list, so a skipped launcher entry leaves
            // a gap in the numbering.
            data._id = i + 1;
            data.owner = "allapp";
            data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
            data.packageName = resolveInfoList.get(i).activityInfo.packageName;
            data.activityName = resolveInfoList.get(i).activityInfo.name;
            // The launcher's own activity is left out; if it is the last entry, the partly filled
            // page is still added here, because the end-of-list add below is skipped by continue.
            if (data.packageName.equals("com.drarevan.launcher")) {
                if (i == resolveInfoList.size() - 1 && !pageData.isEmpty())
                    allAppData.add(pageData);
                continue;
            }
            Intent intent = new Intent();
            ComponentName componentName =new ComponentName(data.packageName, data.activityName);
            intent.setComponent(componentName);
            data.intent = intent;
            // Stored as 1 for system apps and 0 otherwise, from checkAppType.
            data.preInstalled = checkAppType(data.packageName);

            data.title = resolveInfoList.get(i).loadLabel(context.getPackageManager()).toString();
            data.iconBitmap = iconCache.getIcon(intent);


            // get the isHidden value
            SqlExecutor mSqlExecutor = SqlExecutor.getInstance(context);
            // Looks up the stored hidden flag for this exact package and activity pair.
            String sql = "select isHidden from allapp where packageName = " + "'" + data.packageName + "'" + " and activityName = " + "'" + data.activityName + "'";
            Cursor cursor = mSqlExecutor.rawQuery(sql);

            if (cursor != null) {
                // A stored row exists: its hidden flag is kept and its title is rewritten with the
                // current label, so a renamed app shows its new name.
                if (cursor.moveToFirst()) {
                    data.isHidden = cursor.getInt(cursor.getColumnIndex("isHidden"));

                    ContentValues cvTitle = new ContentValues();
                    cvTitle.put("title", data.title);
                    String whereClause = "packageName='" + data.packageName +
                            "' and activityName='" + data.activityName + "'";
                    SqlExecutor sqlExtor = SqlExecutor.getInstance(context);
                    sqlExtor.updateCmd("allapp", cvTitle, whereClause);

                } else {
                    // No stored row means the app is newly installed; it starts visible and is
                    // queued for insertion after the loop.
                    data.isHidden = ConstVal.HiddenState.NOT_HIDDEN.ordinal();

                    tobeInsertDataList.add(data);
                }

                cursor.close();
            } else {
                // With a null cursor the item is shown as visible but is not queued, so no row is
                // inserted for it.
                data.isHidden = ConstVal.HiddenState.NOT_HIDDEN.ordinal();
            }

            // get the runCount value
            SqlExecutor mSqlExecutorRunCount = SqlExecutor.getInstance(context);
            // Run counts live in the "recentapp" table; an app with no row there counts as 0 runs.
            String sqlRunCount = "select runCount from recentapp where packageName = " + "'" + data.packageName + "'" + " and activityName = " + "'" + data.activityName + "'";
            Cursor cursorRunCount = mSqlExecutorRunCount.rawQuery(sqlRunCount);

            if (cursorRunCount != null) {
                if (cursorRunCount.moveToFirst()) {
                    data.runCount = cursorRunCount.getInt(cursorRunCount.getColumnIndex("runCount"));
                } else {
                    data.runCount = 0;
                }

                cursorRunCount.close();
            } else {
                data.runCount = 0;
            }

            pageData.add(data);

            // Adds the final page, whether or not it is full.
            if (i == resolveInfoList.size() - 1)
                allAppData.add(pageData);
        }

        // insert the entire new installed data into the DB
        for (ItemData data : tobeInsertDataList) {
            // Rows are inserted only after the scan, so the lookups above see the table as it
            // stood before this load; unlike the first-run path, no _id is written.
            ContentValues cv = new ContentValues();
            cv.put("packageName", data.packageName);
            cv.put("activityName", data.activityName);
            cv.put("title", data.title);
            cv.put("isHidden", data.isHidden);
            cv.put("preInstalled", data.preInstalled);
            // The icon is kept in the row as PNG bytes; quality 100 is ignored by PNG, which is
            // lossless.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            data.iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] iconByte = stream.toByteArray();
            cv.put("shortcutIcon", iconByte);

            SqlExecutor mSqlExecutor = SqlExecutor.getInstance(context);
            mSqlExecutor.insertCmd("allapp", cv);
        }
    }

    /**
     * set the apps data with the platform information
     * @param context the context of the activity
     * */
    private void setAllAppData(final Context context) {
        // First-run path, reached when "allapp" is empty: the same launcher query as the merge
        // path, after which every item is built and inserted.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherButtonList = mPackageManager.queryIntentActivities(mainIntent, 0);
        constructAllAppData(launcherButtonList, context);
    }

    /**
     * construct all app data based on the local apps data
     * @param resolveInfoList the list that stores the resolved information of the apps
     *
     * */
    private void constructAllAppData(List<ResolveInfo> resolveInfoList, Context context) {
        // Created when the index is a multiple of the page size, so page boundaries follow the
        // resolve-list index, skipped entries included.
        List<ItemData> pageData = null; // each AllAppPage

        for (int i = 0; i < resolveInfoList.size(); i++) {
            if (i % (LConfig.AllAppPage.row * LConfig.AllAppPage.column) == 0) {
                // create a new page
                pageData = new ArrayList<ItemData>();
            }

            ItemData data = new ItemData();
            data._id = i + 1;
            data.owner = "allapp";
            data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
            data.packageName = resolveInfoList.get(i).activityInfo.packageName;
            data.activityName = resolveInfoList.get(i).activityInfo.name;
            if (data.packageName.equals("com.drarevan.launcher")) {
                // A skipped launcher entry at a page's last slot or at the list end still closes
                // the current page, so the items gathered before it are not lost.
                if (((i % (LConfig.AllAppPage.row * LConfig.AllAppPage.column) == (LConfig.AllAppPage.row * LConfig.AllAppPage.column - 1)) || i == resolveInfoList.size() - 1) && !pageData.isEmpty()) {
                    for (int j = 0; j < pageData.size(); j++) {
                        pageData.get(j).cellX = j % LConfig.AllAppPage.column;
                        pageData.get(j).cellY = j / LConfig.AllAppPage.column;
                    }
                    allAppData.add(pageData);
                }
                continue;
            }

            // generate the launch intent
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(data.packageName, data.activityName));
            data.intent = intent;

            data.title = resolveInfoList.get(i).loadLabel(context.getPackageManager()).toString();
            data.preInstalled = checkAppType(data.packageName);
            // Every app starts visible on first run, since no stored flags exist yet.
            data.isHidden = ConstVal.HiddenState.NOT_HIDDEN.ordinal();

            IconCache iconCache = ((LauncherApplication)context.getApplicationContext()).getIconCache();
            // The icon cache fills the item's title and iconBitmap; the icon is needed for the PNG
            // encoding below.
            iconCache.getTitleAndIcon(data, resolveInfoList.get(i), null);

            // insert the data into the DB
            ContentValues cv = new ContentValues();
            cv.put("packageName", data.packageName);
            cv.put("activityName", data.activityName);
            cv.put("title", data.title);
            cv.put("isHidden", data.isHidden);
            cv.put("preInstalled", data.preInstalled);
            // Here _id is written explicitly, matching the resolve-list position plus one.
            cv.put("_id", data._id);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            data.iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] iconByte = stream.toByteArray();
            cv.put("shortcutIcon", iconByte);
            SqlExecutor.getInstance(context).insertCmd("allapp", cv);

            // add the launcher button to the temp page data
            pageData.add(data);

            // when the page is full or this is the last app
            if ((i % (LConfig.AllAppPage.row * LConfig.AllAppPage.column) == (LConfig.AllAppPage.row * LConfig.AllAppPage.column - 1)) || i == resolveInfoList.size() - 1) {
                // Items are placed row by row: with 4 columns, item 6 gets cellX 2 and cellY 1.
                for (int j = 0; j < pageData.size(); j++) {
                    pageData.get(j).cellX = j % LConfig.AllAppPage.column;
                    pageData.get(j).cellY = j / LConfig.AllAppPage.column;
                }
                // add the temp page data to the all app container data
                allAppData.add(pageData);
            }
        }
    }

    /**
     * check the data if pre_installed or not
     * @param packageName the packageName of the current data
     * @return return 1 if the app is pre_installed, else return 0
     * */
    private int checkAppType(String packageName) {
        // Defaults to 0, which is also the result when the package cannot be found.
        int result = 0;

        try {
            PackageInfo pInfo = mPackageManager.getPackageInfo(packageName, 0);
            // FLAG_SYSTEM marks apps installed on the system image, such as preinstalled apps.
            if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                result = 1;
            else
                result = 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * set the widget page data
     * @param context the context of the widget page
     * */
    private void setWidgetPageContainerData(final Context context) {
        // Rebuilt from scratch each time; no table is read or written for widgets.
        widgetPageContainerData = new ArrayList<List<ItemData>>();

        // All installed widget providers; the launcher receives this list before it is sorted in
        // place below.
        List<AppWidgetProviderInfo> widgets = AppWidgetManager.getInstance(context).getInstalledProviders();
        ((LauncherApplication) context).getLauncher().setAllWidgetList(widgets);

        List<ItemData> pageData = null; // page data
        // sort by name
        Collections.sort(widgets, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                AppWidgetProviderInfo awpi1 = (AppWidgetProviderInfo) object1;
                AppWidgetProviderInfo awpi2 = (AppWidgetProviderInfo) object2;

                // Labels are trimmed before a case-sensitive comparison, so leading spaces do not
                // change the order.
                return awpi1.label.trim().compareTo(awpi2.label.trim());
            }
        });
        // Paging follows the same scheme as the first-run app path, with the page size taken from
        // LConfig.WidgetPage.
        for (int i = 0; i < widgets.size(); i++) {
            if (i % (LConfig.WidgetPage.row * LConfig.WidgetPage.column) == 0) {
                // create a new page
                pageData = new ArrayList<ItemData>();
            }

            ItemData data  = new ItemData();
            data.owner = "widgetpage";
            data.type = ConstVal.ItemType.WIDGET;
            // A widget's provider component fills the package and class fields that app items use
            // for their activity.
            data.packageName = widgets.get(i).provider.getPackageName();
            data.activityName = widgets.get(i).provider.getClassName();

            // generate the launch intent
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(data.packageName, data.activityName));
            data.intent = intent;

            data.title = widgets.get(i).label;
            data.preInstalled = checkAppType(data.packageName);
            data.isHidden = ConstVal.HiddenState.NOT_HIDDEN.ordinal();

            pageData.add(data);

            // generate the cellX and cellY values of the current page
            if ((i % (LConfig.WidgetPage.row * LConfig.WidgetPage.column) == (LConfig.WidgetPage.row * LConfig.WidgetPage.column - 1))
                    || i == widgets.size() - 1) {
                // Grid positions are filled row by row from each item's index within its page.
                for (int j = 0; j < pageData.size(); j++) {
                    pageData.get(j).cellX = j % LConfig.AllAppPage.column;
                    pageData.get(j).cellY = j / LConfig.AllAppPage.column;
                }
                widgetPageContainerData.add(pageData);
            }
        }
    }

    /**
     * clean the invalid data record from normal apps table
     * @param context the context of the activity
     * @param tableName the owner that needs clean
     * */
    private void cleanNoExistDataRecord(Context context, String tableName) {
        // Deletes rows in the given table whose package and activity pair matches no loaded app
        // item, so uninstalled apps drop out of "allapp", "recentapp" and "customtab".
        SqlExecutor mSqlExecutor = SqlExecutor.getInstance(context);
        // Collects the rows to delete while the cursor is open; deletions run only after the
        // cursor is closed.
        HashMap<String, String> records = new HashMap<String, String>();

        // The table name is also the owner name that is passed in.
        String sql = "select packageName, activityName from " + tableName;
        Cursor cursor = mSqlExecutor.rawQuery(sql);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            String activityName = cursor.getString(cursor.getColumnIndex("activityName"));

            boolean isFound = false;

            // Linear search over every page, so each stored row costs up to one pass over all
            // loaded items.
            for (List<ItemData> pageData : allAppData) {
                for (ItemData item : pageData) {
                    if (activityName.equals(item.activityName) && packageName.equals(item.packageName)) {
                        isFound = true;
                        break;
                    }
                    // Rows for the package named here are always kept, provided at least one item
                    // is loaded, because the check runs inside the item loop.
                    if (packageName.equals("com.drarevan.emptypage")) {
                        isFound = true;
                        break;
                    }
                }

                if (isFound)
                    break;
            }

            // if no this item in the current data, add to the invalid map
            if (!isFound)
                records.put(packageName, activityName);

            // Moving to the next row ends the loop once isAfterLast becomes true.
            cursor.moveToNext();
        }

        cursor.close();

        // clean the invalid data record based on the package name and activity name
        for (HashMap.Entry<String, String> entry : records.entrySet()) {
            // Each map entry holds the package name as its key and an activity name as its value.
            String packageName = entry.getKey();
            String activityName = entry.getValue();

            // Both names must match, so other activities from the same package keep their rows.
            String whereClause = "packageName='" + packageName + "' and activityName='" + activityName + "'";
            mSqlExecutor.deleteCmd(tableName, whereClause);
        }
    }
}
