/*
 * Keeps one app drawer tab's pages in memory: a raw list of item pages that still includes hidden
 * items, and page models built from it that show only items not marked hidden, each holding at
 * most column times row items. Most rebuilds follow one pattern: gather item data, remove every
 * page from the end, regroup the items with setupPageModelList, then tell each listener about
 * every page through onPageAdded. The constructor registers with PreferencesManager, so hidden-app
 * and drawer-grid preference changes trigger those rebuilds, and hidden state is written back to
 * the table that matches the drawer type. Page ids are renumbered to match list positions whenever
 * pages are built, inserted or removed through this class.
 */
package com.drarevan.launcher.viewport;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;

import com.drarevan.launcher.AllAppPageInfo;
import com.drarevan.launcher.AppItemInfo;
import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DrawerTab;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.PreferencesManager;
import com.drarevan.launcher.allappDrawerHelper.CustomComparator;
import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.database.SqlExecutor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppDrawerViewportModel extends ViewportModel implements PreferencesManager.OnPreferenceChangedListener{
    /**
     * Used for shared preferences, the package manager, the database service and to build new page
     * models.
     */
    private Context mContext;
    private String mTitle = "";
    private int mId = -1;
    private int mPageCountLimit = -1;	// -1 means have no page count limit.
    /**
     * Raw item data grouped into pages, with hidden items kept; the visible pages in
     * mPageModelList are derived from it by filtering, so the two lists can differ in page count.
     */
    private List<List<ItemData>> mPageDataList;
    /**
     * Chooses the one-page limit, whether items are re-sorted, how grid changes reload data, and
     * which table receives hidden-state writes.
     */
    private DrawerTab.DrawerType mDrawerType;

    /**
     * Implementers get onPageChanged with the affected page whenever an item on any registered
     * page reports a change; the loop in registerPageChangedListener casts every registered
     * listener to this type.
     */
    public interface AppDrawerViewportModelListener extends ViewportModelListener {
        public abstract void onPageChanged(AllAppPageInfo pageInfo);
    }

    /**
     * The recent tab is capped at one page; every other tab type keeps the -1 "no limit" value.
     */
    public AppDrawerViewportModel(Context context, List<List<ItemData>> dataList, DrawerTab.DrawerType drawerType) {
        mContext = context;
        mPageDataList = dataList;
        mDrawerType = drawerType;
        if(mDrawerType == DrawerTab.DrawerType.TAB_RECENT) {
            mPageCountLimit = 1;
        }

        // Filtering also regroups the surviving items, so a page that lost items is refilled from
        // the next page rather than left short.
        List<List<ItemData>> pageDataList = filterNotHiddenAppItemData(mPageDataList);  // Filter hidden apps in initialization.
        //make sure all apps layout is according to set alphabet
        if (mDrawerType != DrawerTab.DrawerType.TAB_RECENT){
            List<List<ItemData>> drawerPageDataList = new ArrayList<List<ItemData>>();
            // Pages are flattened, sorted alphabetically as a whole and regrouped, so the order
            // ignores the page split of the data passed in; the recent tab keeps its given order
            // instead.
            List<ItemData> itemdataList = transferDataList(pageDataList);
            Collections.sort(itemdataList, new CustomComparator(mContext,DrawerTab.DrawerLayoutType.GRID_LAYOUT_ALPHABET));//use GRID_LAYOUT_ALPHABET
            drawerPageDataList = transferPageDataList(itemdataList);
            setupPageModelList(context,drawerPageDataList);
        }else{
            setupPageModelList(context,pageDataList);
        }
        // Registration happens only after the pages exist, so a preference callback always finds a
        // built page list to rebuild.
        PreferencesManager.getInstance().addPreferenceChangedListener(this);
    }

    /**
     * Appends to mPageModelList rather than replacing it, so every rebuild in this class removes
     * all pages first.
     */
    private void setupPageModelList(Context context,List<List<ItemData>> pageDataList) {
        for(int i=0; i<pageDataList.size(); i++) {
            // With a limit of 1, only i = 0 passes (0 <= 0) and later pages are dropped; with -1
            // the second test admits every page.
            if(i <= mPageCountLimit - 1 || mPageCountLimit == -1) {
                AllAppPageInfo allAppPageInfo = new AllAppPageInfo(context,pageDataList.get(i));
                registerPageChangedListener(allAppPageInfo);
                mPageModelList.add(allAppPageInfo);
            }
        }
        //to prevent exception,add a empty page info if pageDataList.size() is 0;
        if(mPageModelList.size() == 0) {
            AllAppPageInfo allAppPageInfo = new AllAppPageInfo(context,new ArrayList<ItemData>());
            registerPageChangedListener(allAppPageInfo);
            mPageModelList.add(allAppPageInfo);
        }
        allocatePageIds();
    }

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        mTitle = title;
    }
    public int getId() {
        return mId;
    }
    public void setId(int id) {
        mId = id;
    }

    /**
     * Goes through insertPage, so the appended page also gets a change listener and the ids are
     * renumbered.
     */
    public void appendPage(AllAppPageInfo page) {
        insertPage(mPageModelList.size(), page);
    }
    public void insertPage(int pageIndex, AllAppPageInfo page) {
        // The base class updates the list first; renumbering afterwards makes each page id equal
        // its new position.
        super.insertPage(pageIndex, page);
        registerPageChangedListener(page);
        allocatePageIds();
    }
    public void removePage(int pageIndex) {
        super.removePage(pageIndex);
        allocatePageIds();
    }

    /**
     * Returns a new list holding the same page objects, cast to AllAppPageInfo; adding or removing
     * entries in it does not change the model.
     */
    public List<AllAppPageInfo> getPageModeList(){
        List<AllAppPageInfo> pageModelList = new ArrayList<AllAppPageInfo>();
        for(PageModel pageModel : mPageModelList){
            pageModelList.add((AllAppPageInfo)pageModel);
        }
        return pageModelList;
    }

    /**
     * Only the outer list is copied; the inner page lists are the ones this model holds, so
     * editing them changes the raw data.
     */
    public List<List<ItemData>> getPageDataList(){
        List<List<ItemData>> pageDataList = new ArrayList<List<ItemData>>();
        for(List<ItemData> pageData : mPageDataList){
            pageDataList.add(pageData);
        }
        return pageDataList;
    }

    public void setPageDataList(List<List<ItemData>> pageDataList){
        // The previous outer list is emptied before the reference is replaced, so any other holder
        // of that list object sees it empty afterwards.
        mPageDataList.clear();
        mPageDataList = pageDataList;
    }

    /**
     * When allAppPageInfo is null, the page is the one where findAppItemInfoPageIndex found the
     * item; returns without changes if the item is on no page.
     */
    public void removeDrawerItemFromDrawerPage(AllAppPageInfo allAppPageInfo,AppItemInfo appItemInfo){
        int removeDrawerIndex = findAppItemInfoPageIndex(appItemInfo);
        if(removeDrawerIndex == -1)
            return;

        AllAppPageInfo firstRemovePageInfo = null;
        if(allAppPageInfo == null){
            firstRemovePageInfo = (AllAppPageInfo) mPageModelList.get(removeDrawerIndex);
        }else{
            firstRemovePageInfo = allAppPageInfo;
        }
        firstRemovePageInfo.removeItemInfo(appItemInfo,true);

        // Fills the gap by moving each later page's first item to the end of the page before it;
        // for pages [A,B,C],[D,E],[F] with B removed this gives [A,C,D],[E,F],[].
        for(int i= removeDrawerIndex+1;i< mPageModelList.size();i++){
            AllAppPageInfo curPageInfo = (AllAppPageInfo)mPageModelList.get(i-1);
            AllAppPageInfo nextPageInfo = (AllAppPageInfo)mPageModelList.get(i);
            List<AppItemInfo> nextPageAppItemInfoList = nextPageInfo.getItemsInfoList();
            if(nextPageAppItemInfoList.size() >0){
                AppItemInfo appItemMovedInfo = nextPageAppItemInfoList.get(0);
                nextPageInfo.removeItemInfo(appItemMovedInfo,false);
                curPageInfo.addItemInfo(appItemMovedInfo,curPageInfo.getItemsInfoList().size());
            }
        }

        int lastPageIndex = mPageModelList.size()-1;
        // Only a trailing page can be left empty by the shift, and page 0 is never removed, so one
        // page always stays.
        if(lastPageIndex > 0){
            if(isPageEmpty(lastPageIndex)){
                removePage(mPageModelList.size() - 1);
            }
        }

        //update the mPageDataList after removing drawer item from allappPage
        List<ItemData> dataList = transferDataList(mPageDataList);
        // Raw data is matched by package and activity name, not by object, and only the first
        // match is removed.
        for (ItemData itemData : dataList){
            if(itemData.packageName.equals(appItemInfo.getData().packageName)
                    && itemData.activityName.equals(appItemInfo.getData().activityName)){
                // Breaking right after the removal ends the for-each loop before the iterator
                // advances again, so the list change does not raise
                // ConcurrentModificationException.
                dataList.remove(itemData);
                break;
            }
        }
        // Regrouping keeps the raw pages full after the removal, in line with the shifted visible
        // pages.
        mPageDataList = transferPageDataList(dataList);
    }

    /**
     * Page ids mirror positions 0..n-1, so they must be reassigned after every change to the page
     * list.
     */
    private void allocatePageIds() {
        for(int i=0; i<mPageModelList.size(); i++){
            ((AllAppPageInfo) mPageModelList.get(i)).setPageId(i);
        }
    }

    /**
     * The anonymous listener captures pageInfo, so each notification reports the page whose item
     * changed.
     */
    private void registerPageChangedListener(final AllAppPageInfo pageInfo) {
        pageInfo.addItemChangeListener(new AllAppPageInfo.ItemChangeListener() {
            public void onItemChanged() {
                for (ViewportModelListener listener : mListeners){
                    ((AppDrawerViewportModelListener) listener).onPageChanged(pageInfo);
                }
            }
        });
    }

    /**
     * Rebuilds the pages for the current row and column counts from the items now shown; hidden
     * items are not on any page, so they stay out.
     */
    public void onConfigurationChanged() {
        List<ItemData> dataList = new ArrayList<ItemData>();
        // Items per page, e.g. 4 columns by 5 rows gives 20.
        int PREITEM_SIZE = LConfig.AllAppPage.column * LConfig.AllAppPage.row;
        for (PageModel pagesInfo : mPageModelList) {
            List<AppItemInfo> itemsInfoList = pagesInfo.getItemsInfoList();
            for (AppItemInfo info : itemsInfoList) {
                dataList.add(info.getData());
                // With the one-page limit, the inner loop stops once a page's worth of items has
                // been collected.
                if (dataList.size() >= PREITEM_SIZE && mPageCountLimit == 1)
                    break;
            }
        }
        // Removes from the end so that no remaining page changes position while the list is
        // emptied.
        while (true) {
            if (mPageModelList.size() > 0) {
                removePage(mPageModelList.size() - 1);
            } else
                break;
        }
        // Unlike setupPageModelList, this adds no empty page when the list is empty, and it does
        // not apply the page count limit.
        addPagesAtOrientation(dataList, PREITEM_SIZE);
    }

    /**
     * Splits items into consecutive pages of PREITEM_SIZE: 45 items with a size of 20 give pages
     * of 20, 20 and 5.
     */
    private void addPagesAtOrientation(List<ItemData> totalDataList, int PREITEM_SIZE) {
        List<ItemData> pageDataList = new ArrayList<ItemData>();
        Iterator<ItemData> ite = totalDataList.iterator();
        while (ite.hasNext()) {
            pageDataList.add(ite.next());
            if (pageDataList.size() == PREITEM_SIZE) {
                AllAppPageInfo allAppPageInfo = new AllAppPageInfo(mContext, pageDataList);
                registerPageChangedListener(allAppPageInfo);
                appendPage(allAppPageInfo);
                // A fresh list is started after each full page, because the page model was built
                // from the filled one.
                pageDataList = new ArrayList<ItemData>();
            }
        }
        if (pageDataList.size() > 0) {
            AllAppPageInfo allAppPageInfo = new AllAppPageInfo(mContext, pageDataList);
            registerPageChangedListener(allAppPageInfo);
            appendPage(allAppPageInfo);
        }
    }

    /**
     * Compares items with equals and returns the index of the first page holding one, or -1 if no
     * page does.
     */
    private int findAppItemInfoPageIndex(AppItemInfo appInfo){
        for(int i=0; i<mPageModelList.size(); i++){
            List<AppItemInfo> pageInfo = (mPageModelList.get(i)).getItemsInfoList();
            for(int j=0; j<pageInfo.size(); j++){
                if(pageInfo.get(j).equals(appInfo)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Flattens the pages into one list, keeping page order and the order within each page.
     */
    private List<ItemData> transferDataList(List<List<ItemData>> pageDataList){
        List<ItemData> resultList = new ArrayList<ItemData>();
        for(List<ItemData> pageData : pageDataList){
            for(ItemData itemData : pageData){
                resultList.add(itemData);
            }
        }
        return resultList;
    }

    /**
     * Regroups a flat list into pages of column times row items with a shorter last page; an empty
     * input gives no pages at all.
     */
    private List<List<ItemData>> transferPageDataList(List<ItemData> dataList){
        List<List<ItemData>> resultList = new ArrayList<List<ItemData>>();
        int PREITEM_SIZE = LConfig.AllAppPage.column * LConfig.AllAppPage.row;
        Iterator<ItemData> ite = dataList.iterator();
        List<ItemData> pageDataList = new ArrayList<ItemData>();
        while (ite.hasNext()) {
            pageDataList.add(ite.next());
            if (pageDataList.size() == PREITEM_SIZE) {
                resultList.add(pageDataList);
                pageDataList = new ArrayList<ItemData>();
            }
        }
        if (pageDataList.size() > 0) {
            resultList.add(pageDataList);
        }
        return resultList;
    }

    @Override
    public void onPreferenceChanged(PreferencesManager.PreferenceChangedType preferenceChangedType) {
        // Only hidden-app and drawer-grid changes are handled; other preference types are ignored
        // by this model.
        switch (preferenceChangedType){
            case AppsHiddenChanged:
                appsHiddenChanged();
                break;
            case DrawerGridChanged:
                appsGridChanged();
                break;
        }
    }

    /**
     * Rebuilds the pages after a grid change, from current page items for the all-apps tab and
     * from the recentapp table for the recent tab; a custom tab reuses mPageDataList as it is.
     */
    public void appsGridChanged(){
        ArrayList<ItemData> itemDatas = new ArrayList<ItemData>();
        DatabaseService dbService = ((LauncherApplication)mContext.getApplicationContext()).getDBService();
        Cursor cur = null;
        // The all-apps tab copies each shown item into a new ItemData so the refreshed title and
        // intent do not change the objects still held by the old pages.
        if(mDrawerType == DrawerTab.DrawerType.TAB_ALL_APP){
            //get all items
            for(int i=0;i<mPageModelList.size();i++){
                for(int j=0;j<((AllAppPageInfo)mPageModelList.get(i)).getItemsInfoList().size();j++){
                    ItemData data = new ItemData();
                    ItemData oldData = ((AppItemInfo)mPageModelList.get(i).getItemsInfoList().get(j)).getData();
                    data._id = oldData._id;
                    data.packageName = oldData.packageName;
                    data.activityName = oldData.activityName;
                    data.owner = oldData.owner;
                    data.runCount = oldData.runCount;
                    data.folderId = oldData.folderId;
                    data.preInstalled = oldData.preInstalled;
                    data.title = oldData.title;
                    try{
                        data.isHidden = oldData.isHidden;
                    }catch(Exception e){
                        data.isHidden = 0;
                    }
                    // The type is forced to launcher button, and the intent is rebuilt from
                    // package and activity name.
                    data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(data.packageName, data.activityName));
                    if(data.type != ConstVal.ItemType.SHORTCUT){
                        data.intent = intent;
                    }else{
                        try {
                            data.intent = Intent.parseUri(cur.getString(cur.getColumnIndex("intent")), 0);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    // The title is refreshed from the label of the first activity that resolves
                    // the intent, and the copied title stays if nothing resolves.
                    if(data.preInstalled == 1 || (data.preInstalled == 0 &&
                            data.type != ConstVal.ItemType.SHORTCUT)){
                        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(data.intent, 0);
                        if(list.size() != 0)
                            data.title = list.get(0).loadLabel(mContext.getPackageManager()).toString();
                    }
                    data.cellX = oldData.cellX;
                    data.cellY = oldData.cellY;
                    data.spanX = oldData.spanX;
                    data.spanY = oldData.spanY;
                    data.appWidgetId = oldData.appWidgetId;
                    data.pageId = oldData.pageId;

                    itemDatas.add(data);
                }
            }
        }else if(mDrawerType == DrawerTab.DrawerType.TAB_RECENT){
            // The recent tab reads every row of the recentapp table instead of the items now
            // shown.
            cur = dbService.loadEntireData("recentapp");
            while (cur.moveToNext()) {
                ItemData data = new ItemData();
                data.packageName = cur.getString(cur.getColumnIndex("packageName"));
                data.activityName = cur.getString(cur.getColumnIndex("activityName"));
                try {
                    data.intent = Intent.parseUri(cur.getString(cur.getColumnIndex("intent")), 0);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                if(data.preInstalled == 1 || (data.preInstalled == 0 && data.type != ConstVal.ItemType.SHORTCUT)){
                    List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(data.intent, 0);
                    if(list.size() != 0)
                        data.title = list.get(0).loadLabel(mContext.getPackageManager()).toString();
                }
                // lastRunTime is kept because the trimming below uses it to find the oldest entry.
                data.lastRunTime = cur.getLong(cur.getColumnIndex("lastRunTime"));
                data.runCount = cur.getInt(cur.getColumnIndex("runCount"));
                byte[] iconByte = cur.getBlob(cur.getColumnIndex("shortcutIcon"));
                if (iconByte != null)
                    data.iconBitmap = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);
                // A failed read of the isHidden column falls back to 0.
                try{
                    data.isHidden = cur.getInt(cur.getColumnIndex("isHidden"));
                }catch(Exception e){
                    data.isHidden = 0;
                }

                itemDatas.add(data);
                // keep at most one page of recent apps by dropping the oldest one
                if (itemDatas.size() > LConfig.AllAppPage.column * LConfig.AllAppPage.row) {
                    // Finds the smallest lastRunTime; index 0 sets the starting value and strict
                    // less-than keeps the earliest index on ties. With 20 per page, the 21st row
                    // causes one removal, so the list never exceeds one page.
                    long time = 0;
                    int indexDelete = -1;
                    for (int i = 0; i < itemDatas.size(); i++) {
                        if (itemDatas.get(i).lastRunTime < time || i == 0) {
                            indexDelete = i;
                            time = itemDatas.get(i).lastRunTime;
                        }
                    }
                    if (indexDelete != -1) {
                        itemDatas.remove(indexDelete);
                    }
                }
            }
            cur.close();
        }

        // find saved drawer layout type
        SharedPreferences layoutTypeSP = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The stored name is matched to a layout type; a missing key means alphabetical, and an
        // unmatched name leaves type null.
        String currentLayoutType = layoutTypeSP.getString("currentLayoutType", "GRID_LAYOUT_ALPHABET");
        DrawerTab.DrawerLayoutType type = null;
        if (currentLayoutType.equals("GRID_LAYOUT_ALPHABET")) {
            type = DrawerTab.DrawerLayoutType.GRID_LAYOUT_ALPHABET;
        } else if (currentLayoutType.equals("GRID_LAYOUT_MODIFY_TIME")) {
            type = DrawerTab.DrawerLayoutType.GRID_LAYOUT_MODIFY_TIME;
        } else if (currentLayoutType.equals("GRID_LAYOUT_MOST_USED")) {
            type = DrawerTab.DrawerLayoutType.GRID_LAYOUT_MOST_USED;
        } else if (currentLayoutType.equals("LIST_LAYOUT_ALPHABET")) {
            type = DrawerTab.DrawerLayoutType.LIST_LAYOUT_ALPHABET;
        } else if (currentLayoutType.equals("LIST_LAYOUT_MODIFY_TIME")) {
            type = DrawerTab.DrawerLayoutType.LIST_LAYOUT_MODIFY_TIME;
        }

        while(true){
            if(mPageModelList.size() > 0){
                removePage(mPageModelList.size()-1);
            }else
                break;
        }

        // The sort uses the saved layout type and does not filter hidden items again, because the
        // items came from pages that already exclude them.
        if (mDrawerType == DrawerTab.DrawerType.TAB_ALL_APP){
            // sort items and setup page model list
            Collections.sort(itemDatas, new CustomComparator(mContext, type));
            setupPageModelList(mContext, transferPageDataList(itemDatas));
        }else{
            if (mDrawerType == DrawerTab.DrawerType.TAB_RECENT){
                // The recent tab's raw data is replaced by the freshly read rows, and filtering
                // below drops hidden ones; other tabs filter their existing raw data.
                mPageDataList = transferPageDataList(itemDatas);
            }
            setupPageModelList(mContext, filterNotHiddenAppItemData(mPageDataList));
        }

        // recreate all pages
        for(ViewportModelListener listener : mListeners) {
            // Each listener hears about every page with its position, because all previous pages
            // were removed before the rebuild.
            if (listener != null){
                for (PageModel pageModel : mPageModelList){
                    listener.onPageAdded(mPageModelList.indexOf(pageModel), pageModel);
                }
            }
        }
    }

    /**
     * GRID_LAYOUT rebuilds from stored or sorted data; the three sorted grid types paginate
     * itemDatas in the order given; any other type leaves the pages unchanged.
     */
    public void drawerGridLayoutChanged(ArrayList<ItemData> itemDatas, DrawerTab.DrawerLayoutType type) {
        switch (type) {
            case GRID_LAYOUT:
                // For the all-apps tab the itemDatas argument is not used; every row of the allapp
                // table is read instead, in cursor order and without sorting.
                if (mDrawerType == DrawerTab.DrawerType.TAB_ALL_APP){
                    ArrayList<ItemData> appDatas = new ArrayList<ItemData>();
                    Cursor cur = ((LauncherApplication)mContext.getApplicationContext()).getDBService().loadEntireData("allapp");

                    while(cur.moveToNext()){
                        //initialize all apps info
                        ItemData data = new ItemData();
                        data._id = cur.getInt(cur.getColumnIndex("_id"));
                        data.packageName = cur.getString(cur.getColumnIndex("packageName"));
                        data.activityName = cur.getString(cur.getColumnIndex("activityName"));
                        data.owner = cur.getString(cur.getColumnIndex("owner"));
                        data.folderId = cur.getInt(cur.getColumnIndex("folderId"));
                        data.preInstalled = cur.getInt(cur.getColumnIndex("preInstalled"));
                        data.title = cur.getString(cur.getColumnIndex("title"));
                        // A failed read of the isHidden column falls back to 0.
                        try{
                            data.isHidden = cur.getInt(cur.getColumnIndex("isHidden"));
                        }catch(Exception e){
                            data.isHidden = 0;
                        }
                        data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(data.packageName, data.activityName));
                        if(data.type != ConstVal.ItemType.SHORTCUT){
                            data.intent = intent;
                        }else{
                            try {
                                data.intent = Intent.parseUri(cur.getString(cur.getColumnIndex("intent")), 0);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }

                        if(data.preInstalled == 1 || (data.preInstalled == 0 &&
                                data.type != ConstVal.ItemType.SHORTCUT)){
                            List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(data.intent, 0);
                            if(list.size() != 0)
                                data.title = list.get(0).loadLabel(mContext.getPackageManager()).toString();
                        }
                        // Cell position, span, widget id and page id are copied from the row as
                        // stored.
                        data.cellX = cur.getInt(cur.getColumnIndex("cellX"));
                        data.cellY = cur.getInt(cur.getColumnIndex("cellY"));
                        data.spanX = cur.getInt(cur.getColumnIndex("spanX"));
                        data.spanY = cur.getInt(cur.getColumnIndex("spanY"));
                        data.appWidgetId = cur.getInt(cur.getColumnIndex("appWidgetId"));
                        data.pageId = cur.getInt(cur.getColumnIndex("pageId"));

                        appDatas.add(data);
                    }
                    cur.close();
                    while(true){
                        if(mPageModelList.size() > 0){
                            removePage(mPageModelList.size()-1);
                        }else
                            break;
                    }
                    // Hidden items are filtered only in this branch; the other branches paginate
                    // the given list as it is.
                    setupPageModelList(mContext, filterNotHiddenAppItemData(transferPageDataList(appDatas)));
                    // recreate all pages
                    for(ViewportModelListener listener : mListeners) {
                        if (listener != null){
                            for (PageModel pageModel : mPageModelList){
                                listener.onPageAdded(mPageModelList.indexOf(pageModel), pageModel);
                            }
                        }
                    }
                }else{
                    // Other tab types sort the caller's list in place, so the caller sees the new
                    // order too.
                    Collections.sort(itemDatas, new CustomComparator(mContext, DrawerTab.DrawerLayoutType.GRID_LAYOUT));
                    while(true){
                        if(mPageModelList.size() > 0){
                            removePage(mPageModelList.size()-1);
                        }else
                            break;
                    }
                    setupPageModelList(mContext, transferPageDataList(itemDatas));
                    // recreate all pages
                    for(ViewportModelListener listener : mListeners) {
                        if (listener != null){
                            for (PageModel pageModel : mPageModelList){
                                listener.onPageAdded(mPageModelList.indexOf(pageModel), pageModel);
                            }
                        }
                    }
                }
                break;
            case GRID_LAYOUT_MODIFY_TIME:
            case GRID_LAYOUT_ALPHABET:
            case GRID_LAYOUT_MOST_USED:
                // The caller's list is neither sorted nor filtered here, so it is shown in the
                // order and hidden state it arrives with.
                while(true){
                    if(mPageModelList.size() > 0){
                        removePage(mPageModelList.size()-1);
                    }else
                        break;
                }
                setupPageModelList(mContext, transferPageDataList(itemDatas));
                // recreate all pages
                for(ViewportModelListener listener : mListeners) {
                    if (listener != null){
                        for (PageModel pageModel : mPageModelList){
                            listener.onPageAdded(mPageModelList.indexOf(pageModel), pageModel);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Order matters: the stored hidden set is applied to the raw data first, then the raw data is
     * filtered, and only then are the old pages removed and rebuilt.
     */
    private void appsHiddenChanged(){
        SharedPreferences settingsSP = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Entries have the form packageName,activityName; a missing key gives an empty set, which
        // marks every item as not hidden.
        Set<String> hiddenApps = settingsSP.getStringSet("appsHidePreference", new HashSet<String>());
        updateHiddenState(hiddenApps);
        List<List<ItemData>> pageDataList = filterNotHiddenAppItemData(mPageDataList);
        while (true){
            if(mPageModelList.size() > 0){
                removePage(mPageModelList.size()-1);
            }else
                break;
        }

        // Rebuilt from the raw data, so apps that were just unhidden come back in their raw-data
        // position.
        setupPageModelList(mContext, pageDataList);
        // recreate all pages
        for(ViewportModelListener listener : mListeners) {
            if (listener != null){
                for (PageModel pageModel : mPageModelList){
                    listener.onPageAdded(mPageModelList.indexOf(pageModel), pageModel);
                }
            }
        }
        // A second pass after all pages are added, so listeners get onAppsHiddenChanged only once
        // the new pages exist.
        for(ViewportModelListener listener : mListeners) {
            ((AppDrawerViewportModelListener) listener).onAppsHiddenChanged();
        }
    }

    /**
     * Keeps only items whose isHidden equals the NOT_HIDDEN ordinal, so any other value counts as
     * hidden; the survivors are regrouped into full pages.
     */
    private List<List<ItemData>> filterNotHiddenAppItemData(List<List<ItemData>> dataList) {
        List<List<ItemData>> resultList = new ArrayList<List<ItemData>>();
        List<ItemData> noHiddenDataList = new ArrayList<ItemData>();

        for (List<ItemData> pagedata : dataList) {
            for (ItemData data : pagedata) {
                if(data.isHidden == ConstVal.HiddenState.NOT_HIDDEN.ordinal()){
                    noHiddenDataList.add(data);
                }
            }
        }
        // The regrouping matches transferPageDataList: pages of column times row items with a
        // shorter last page.
        int PREITEM_SIZE = LConfig.AllAppPage.column * LConfig.AllAppPage.row;
        Iterator<ItemData> ite = noHiddenDataList.iterator();
        List<ItemData> pageDataList = new ArrayList<ItemData>();
        while (ite.hasNext()) {
            pageDataList.add(ite.next());
            if (pageDataList.size() == PREITEM_SIZE) {
                resultList.add(pageDataList);
                pageDataList = new ArrayList<ItemData>();
            }
        }
        if (pageDataList.size() > 0) {
            resultList.add(pageDataList);
        }
        return resultList;
    }

    /**
     * Changes the in-memory items and writes the table row only when an item's hidden state
     * actually changes.
     */
    private void updateHiddenState(Set<String> hiddenApps){
        SqlExecutor mSqlExecutor = SqlExecutor.getInstance(mContext);
        for(List<ItemData> pagedata : mPageDataList){

            for(ItemData data : pagedata){
                boolean beHidden = false;
                // Each item is compared with every entry as packageName,activityName; for example
                // an entry "pkg,pkg.Main" hides the item with package "pkg" and activity
                // "pkg.Main".
                for(Iterator<String> st = hiddenApps.iterator(); st.hasNext();){
                    String hidden_app = st.next();
                    if(hidden_app.equals(data.packageName+","+data.activityName)){
                        beHidden = true;
                        break;
                    }
                }
                boolean beUpdated = false;
                if(beHidden){
                    if(data.isHidden == ConstVal.HiddenState.NOT_HIDDEN.ordinal()){
                        data.isHidden = ConstVal.HiddenState.HIDDEN.ordinal();
                        beUpdated = true;
                    }
                }else{
                    if(data.isHidden == ConstVal.HiddenState.HIDDEN.ordinal()){
                        data.isHidden = ConstVal.HiddenState.NOT_HIDDEN.ordinal();
                        beUpdated = true;
                    }
                }

                // Only the isHidden column is written, in the row matched by package and activity
                // name.
                if(beUpdated){
                    ContentValues cv = new ContentValues();
                    cv.put("isHidden", data.isHidden);
                    switch (mDrawerType) {
                    case TAB_ALL_APP:
                        // Both names are escaped as SQL string literals before being placed in the
                        // where clause.
                        String whereClauseA = "packageName="
                                + DatabaseUtils.sqlEscapeString(data.packageName) + " and activityName="
                                + DatabaseUtils.sqlEscapeString(data.activityName);
                        mSqlExecutor.updateCmd("allapp", cv, whereClauseA);
                        break;
                    case TAB_RECENT:
                        String whereClauseR = "packageName="
                                + DatabaseUtils.sqlEscapeString(data.packageName) + " and activityName="
                                + DatabaseUtils.sqlEscapeString(data.activityName);
                        mSqlExecutor.updateCmd("recentapp", cv, whereClauseR);
                        break;
                    // Any drawer type other than these three changes only the in-memory state.
                    case TAB_CUSTOM:
                        String whereClauseC = "packageName="
                                + DatabaseUtils.sqlEscapeString(data.packageName) + " and activityName="
                                + DatabaseUtils.sqlEscapeString(data.activityName);
                        mSqlExecutor.updateCmd("customtab", cv, whereClauseC);
                        break;
                    }
                }

            }
        }
    }
}
