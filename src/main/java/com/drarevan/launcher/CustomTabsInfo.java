/*
 * Keeps the app drawer's custom tabs as a list of viewport models and copies each add, remove or
 * rename into the customtab table, then tells an optional listener. Ids follow list positions:
 * addTab gives the new model the next index, and removeTab renumbers the remaining models and
 * shifts the stored tabIds down to match. removeTab and rename cast the context to
 * LauncherApplication to reach its database service, so the context passed in must be that
 * application object.
 */
package com.drarevan.launcher;

import android.content.Context;

import com.drarevan.launcher.viewport.AppDrawerViewportModel;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsInfo {
    /**
     * The constructor stores the caller's list itself, and getTabItemInfoList returns that same
     * list, so changes made through either reference skip the database updates done here.
     */
    private ArrayList<AppDrawerViewportModel> mTabItemInfoList;
    private Context mContext;

    public void setListener(CustomTabInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; each of addTab, removeTab and rename checks it for null before calling it.
     */
    private CustomTabInfoListener listener;

    public CustomTabsInfo(Context c, ArrayList<AppDrawerViewportModel> tabItemInfoList) {
        mContext = c;
        mTabItemInfoList = tabItemInfoList;
    }

    public ArrayList<AppDrawerViewportModel> getTabItemInfoList() {
        return mTabItemInfoList;
    }

    /**
     * tabName must not be null, because isEmpty is called on it. An empty name is replaced by the
     * customTab_newTab string resource before it becomes the title.
     */
    public void addTab(String tabName, AppDrawerViewportModel viewportModel) {
        if (tabName.isEmpty()) {
            tabName = mContext.getResources().getString(
                    R.string.customTab_newTab);
        }

        if (viewportModel.getSize() <=0) {
        }
        viewportModel.setTitle(tabName);
        // The id is taken before the add, so it equals the new index. With three tabs (ids 0 to
        // 2), the new model gets id 3, and saveInfo receives size-1 = 3 as well.
        viewportModel.setId(mTabItemInfoList.size());
        mTabItemInfoList.add(viewportModel);
        saveInfo(tabName, mTabItemInfoList.size()-1, viewportModel);

        if(listener != null) {
            listener.onCustomTabAdded(tabName, viewportModel);
        }
    }

    /**
     * An index outside 0..size-1 returns quietly: no database change and no callback.
     */
    public void removeTab(int tabIndex) {
        if (tabIndex < 0 || tabIndex > (mTabItemInfoList.size() - 1)) {
            return;
        }

        // The list is shrunk before the database update because updateTabDB_RemoveTab reads the
        // new size to know how many stored ids to shift.
        mTabItemInfoList.remove(tabIndex);
        updateTabDB_RemoveTab(tabIndex);
        for (int i = 0; i < mTabItemInfoList.size(); i++) {
            mTabItemInfoList.get(i).setId(i);
        }

        if(listener != null) {
            listener.onCustomTabRemoved(tabIndex);
        }
    }

    /**
     * Unlike removeTab, this has no range check; tabIndex must already be valid or ArrayList.get
     * throws before anything is written.
     */
    public void rename(int tabIndex, String tabName) {
        mTabItemInfoList.get(tabIndex).setTitle(tabName);
        updateTabDB_RenameTab(tabIndex);

        if(listener != null) {
            listener.onCustomTabRenamed(tabIndex, tabName);
        }
    }

    /**
     * Writes one row per app item through its page's writeToDBData, tagged with the tab's title
     * and id; pages with no items write nothing.
     */
    private void saveInfo(String tabTitle, int tabId, AppDrawerViewportModel viewportModel) {
        List<AllAppPageInfo> pageModeInfos = viewportModel.getPageModeList();
        for (int k = 0; k < pageModeInfos.size(); k++) {
                AllAppPageInfo appPageInfo = pageModeInfos.get(k);
                List<AppItemInfo> appItemInfos = pageModeInfos.get(k)
                        .getItemsInfoList();
                for (int m = 0; m < appItemInfos.size(); m++) {
                    appPageInfo.writeToDBData(
                            appItemInfos.get(m), tabTitle, tabId);
                }
        }
    }

    /**
     * Called after the list removal, so the size is the new tab count. Example: four tabs 0 to 3,
     * remove 1. Rows with tabId 1 are deleted, then the loop runs i = 1 and 2, moving tabId 2 to 1
     * and 3 to 2.
     */
    private void updateTabDB_RemoveTab(int tabId) {
        String sql_delete = "delete from customtab where tabId = " + tabId;
        ((LauncherApplication) mContext).getDBService().execSQLCmdSync(sql_delete);

        // shift the ids of the following tabs down by one
        for (int i = tabId; i < mTabItemInfoList.size(); i++) {
            // Going upward matters: tabId i was emptied by the delete or by the previous step, so
            // moving i+1 into it never merges two tabs' rows.
            String sql = "update customtab set tabId = " + i + " where tabId = " + (i+1);
            ((LauncherApplication) mContext).getDBService().execSQLCmdSync(sql);
        }
    }

    /**
     * String.valueOf turns a null title into the text "null" rather than throwing.
     */
    private void updateTabDB_RenameTab(int tabId) {
        // quotes in the title are doubled for the SQL literal
        String title = String.valueOf(mTabItemInfoList.get(tabId).getTitle()).replace("'", "''");
        String sql = "update customtab set tabName = '" + title + "' where tabId = " + tabId;
        ((LauncherApplication) mContext).getDBService().execSQLCmdSync(sql);
    }
}
