/*
 * Holds the launcher's screen models. Home pages, dock and dock pages are built in the constructor
 * from the application's DataPool. The all-apps drawer, recent tab, custom tabs and widget pages
 * are built only when the apps loader calls onLoaderCompleted, so their getters return null until
 * then. restoreHomeScreenInfo empties the home and dock page models, rebuilds them from the
 * DataPool and notifies the listener. On load completion, the saved hidden-app and locked-app sets
 * are pruned against the loaded apps and copied into the default preferences file.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarevan.launcher.appsdataloader.AppsDataLoaderProxy;
import com.drarevan.launcher.viewport.AppDrawerViewportModel;
import com.drarevan.launcher.viewport.DockViewportModel;
import com.drarevan.launcher.viewport.HomeViewportModel;
import com.drarevan.launcher.viewport.WidgetsViewportModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainWindowInfo implements AppsDataLoaderProxy.ProxyListener {

    private HomeViewportModel vpInfo;
    private Context mContext;
    private WidgetsViewportModel widgetPageContainerInfo;
    private DockInfo dockInfo;
    private DockViewportModel dockVpInfo;
    private AppDrawerViewportModel allAppInfo;
    private AppDrawerViewportModel recentAppInfo;
    private ArrayList<AppDrawerViewportModel> customAppTabModelList;


    /**
     * The context is cast to LauncherApplication here and in later methods, so it must be that
     * application object.
     */
    public MainWindowInfo(Context context) {
        mContext = context;
        DataPool dataPool = ((LauncherApplication) mContext).getLauncher().getDataPool();
        // With no DataPool the process kills itself, so no model is ever built from a null pool.
        if (dataPool == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The main home page id comes from the "Settings" file and defaults to page 0;
        // restoreHomeScreenInfo reads the same key.
        int mainPageId = sp.getInt("mainPageId", 0);

        List<List<ItemData>> viewPortDataList = dataPool.getViewPortData();
        createViewportInfo(context, viewPortDataList, mainPageId);

        List<ItemData> dockDataList = dataPool.getDockData();
        createDockInfo(context, dockDataList);

        List<List<ItemData>> dockViewPortDataList = dataPool.getDockViewPortData();
        createDockViewportInfo(context, dockViewPortDataList);
    }

    private void createViewportInfo(Context context, List<List<ItemData>> dataList, int mainPageId) {
        vpInfo = new HomeViewportModel(context, dataList, mainPageId);
    }

    private void createDockInfo(Context context, List<ItemData> dataList) {
        dockInfo = new DockInfo(context, dataList);
    }

    private void createDockViewportInfo(Context context, List<List<ItemData>> dataList) {
        dockVpInfo = new DockViewportModel(context, dataList);
    }

    private void createAllAppInfo(Context context, List<List<ItemData>> dataList) {
        allAppInfo = new AppDrawerViewportModel(context, dataList, DrawerTab.DrawerType.TAB_ALL_APP);
    }

    private void createRecentAppInfo(Context context, List<List<ItemData>> dataList){
        recentAppInfo = new AppDrawerViewportModel(context, dataList, DrawerTab.DrawerType.TAB_RECENT);
    }

    private void createWidgetContainerInfo(Context context, List<List<ItemData>> dataList) {
        widgetPageContainerInfo = new WidgetsViewportModel(context, dataList);
    }

    /**
     * Builds one custom drawer tab per entry of dataList, titled from tabNameList at the same
     * index and given that index as its id; tabNameList must be at least as long as dataList or
     * get(i) throws. Each call replaces the previous list.
     */
    private void createCustomTabInfo(Context context, List<List<List<ItemData>>> dataList, List<String> tabNameList){
        customAppTabModelList = new ArrayList<AppDrawerViewportModel>();
        for (int i = 0; i < dataList.size(); i++ ){
            AppDrawerViewportModel viewportModel = new AppDrawerViewportModel(context, dataList.get(i), DrawerTab.DrawerType.TAB_CUSTOM);
            viewportModel.setTitle(tabNameList.get(i));
            viewportModel.setId(i);
            customAppTabModelList.add(viewportModel);
        }
    }

    public HomeViewportModel getViewportInfo() {
        return vpInfo;
    }

    public DockInfo getDockInfo(){
        return dockInfo;
    }

    public DockViewportModel getDockViewportInfo(){
        return dockVpInfo;
    }

    public AppDrawerViewportModel getAllAppInfo(){
        return allAppInfo;
    }

    public AppDrawerViewportModel getRecentAppInfo(){
        return recentAppInfo;
    }

    public WidgetsViewportModel getWidgetPageContainerInfo(){
        return widgetPageContainerInfo;
    }

    /**
     * Reads the loader's static widget list directly, not the model held in
     * widgetPageContainerInfo.
     */
    public List<List<ItemData>> getWidgetPageContainerDataList(){
        return AppsDataLoaderProxy.getWidgetsList();
    }

    public ArrayList<AppDrawerViewportModel> getCustomTabItemInfoList(){
        return customAppTabModelList;
    }

    /**
     * restoreHomeScreenInfo calls this without a null check, so setListener must run before that
     * method.
     */
    private MainWindowInfoListener listener;

    public void setListener(MainWindowInfoListener l) {
        listener = l;
    }

    interface MainWindowInfoListener{
        public void onLoaderCompleted();
        public void onRestoreHomeScreenInfo();
    }

    public void restoreHomeScreenInfo(){
        List<LauncherPageInfo> vpPageInfoList = getViewportInfo().getPagesInfo();
        for (int i = 0; i < vpPageInfoList.size(); i++){
            LauncherPageInfo pageInfo = vpPageInfoList.get(i);
            List<AppItemInfo> itemsInfo = pageInfo.getItemsInfoList();
            // count is taken before the loop and element 0 is removed each time, so the number of
            // removals stays fixed even if removeItemInfo shrinks the list; with 3 items, item 0
            // is removed 3 times.
            int count = itemsInfo.size();
            for (int j = 0; j < count; j++){
                pageInfo.removeItemInfo(itemsInfo.get(0), false);
            }
        }

        List<PageModel> dockInfoList = getDockViewportInfo().getPageModelList();
        for(int i = 0; i < dockInfoList.size(); i++){
            PageModel dockInfo = dockInfoList.get(i);
            List<AppItemInfo> itemsInfo = dockInfo.getItemsInfoList();
            int count = itemsInfo.size();
            for (int j = 0; j < count; j++){
                dockInfo.removeItemInfo(itemsInfo.get(0), false);
            }
        }

        // Load main screen and dock data List
        SharedPreferences sp = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int mainPageId = sp.getInt("mainPageId", 0);

        createViewportInfo(mContext, ((LauncherApplication) mContext).getLauncher().getDataPool().getViewPortData(), mainPageId);
        createDockViewportInfo(mContext, ((LauncherApplication) mContext).getLauncher().getDataPool().getDockViewPortData());
        
        listener.onRestoreHomeScreenInfo();
    }
    

    @Override
    public void onLoaderCompleted(List<List<ItemData>> appsList, List<List<ItemData>> widgetsList) {
        // The DataPool refreshes its recent and custom tab data before those are read, so the new
        // models get the updated lists.
        createAllAppInfo(mContext, appsList);
        createWidgetContainerInfo(mContext, widgetsList);
        
        DataPool dataPool = ((LauncherApplication) mContext).getLauncher().getDataPool();
        dataPool.updateRecentAppsData();
        dataPool.updateCustomTabData();
        createCustomTabInfo(mContext, dataPool.getCustomTabData(), dataPool.getCustomTabName());
        
        createRecentAppInfo(mContext, dataPool.getRecentAppsData());

        // Pruning happens before the listener runs, so the listener sees the pruned preferences.
        syncPreferenceValue("appsHidePreference");
        syncPreferenceValue("appsLockPreference");
        
        if (listener != null){
            listener.onLoaderCompleted();
        }
        
    }
    
    /**
     * Keeps only the saved "package,activity" entries under key that match an app in the loaded
     * apps list; for the hide key the match must also be marked HIDDEN. E.g. saved
     * {"a.b,a.b.Main", "x.y,x.y.Main"} with only a.b loaded and not hidden gives {} for the hide
     * key and {"a.b,a.b.Main"} for the lock key. An app found on several pages is added once,
     * since newApps is a set.
     */
    private void syncPreferenceValue(String key){
	    SharedPreferences settingsSP = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	    Set<String> oldApps = settingsSP.getStringSet(key, new HashSet<String>());
	    Set<String> newApps = new HashSet<String>();
	    
	    for (String app : oldApps){
	        for (List<ItemData> pageData : AppsDataLoaderProxy.getAppsList()) {
	            for (ItemData item : pageData){
	                if (app.equals(item.packageName + "," + item.activityName)){
	                    if (key.equals("appsHidePreference")){
	                        if (item.isHidden == ConstVal.HiddenState.HIDDEN.ordinal()){
		                        newApps.add(app);
	                        }
	                    } else {
	                        newApps.add(app);
	                    }
	                }
	            }
	        }
	        
	    }
	    
	    SharedPreferences.Editor editor = settingsSP.edit();
	    editor.remove(key);
	    editor.putStringSet(key, newApps);
	    // commit writes synchronously, so the read-back below returns newApps for the copy into
	    // the default preferences file.
	    editor.commit();
	    SharedPreferences prefs = mContext.getSharedPreferences("com.drarevan.launcher_preferences", 0);
        SharedPreferences.Editor leditor = prefs.edit();
        
	    leditor.remove(key);
	    leditor.putStringSet(key, settingsSP.getStringSet(key, new HashSet<String>()));
	    leditor.commit();
    }
   
}
