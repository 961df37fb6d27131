/*
 * Models a launcher folder icon. It keeps the folder's item data list alongside a FolderViewInfo
 * that holds the matching item objects and their grid cells. Add, remove and rename calls update
 * both sides and then call the one FolderButtonInfoListener, which must be set through
 * addInfoListener first because it is called without a null check. The folder's identity is its
 * item's _id, and the title is written straight to the homescreen table.
 */
package com.drarevan.launcher.basecomponent;

import android.content.Context;
import android.os.Handler;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DataPool;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.Launcher;

import java.util.ArrayList;
import java.util.List;

public class FolderButtonInfo extends AppItemInfo {

    /**
     * Callbacks fired after the folder's contents, title or icon state change; only one listener
     * is kept, and each addInfoListener call replaces it.
     */
    public static interface FolderButtonInfoListener {
        /**
         * onAddItemToFolder: add item to folder
         * 
         * @param item
         *            AppItem
         */
        public void onAddItemToFolder(AppItemInfo item);

        /**
         * onRemoveItemToFolder: cancel add item to folder method
         * 
         * @param item
         *            AppItem
         */
        public void onRemoveItemToFolder(AppItemInfo item);

        public void changeTitle(String title);

        public void refreshIcon();
    }

    /**
     * Data for the folder's items, kept in step with the AppItemInfo list in mPageInfo by the add
     * and remove methods; FolderViewInfo reads it only once, when it is built.
     */
    private List<ItemData> mFolderItemList;

    private List<ItemData> mFolderItemListTmp;
    private FolderViewInfo mPageInfo;
    private FolderButtonInfoListener infoListener;

    /**
     * A real _id loads the inner items from the DataPool, while -1 marks a folder with no row yet,
     * so it starts empty under folder id 0. In both branches setFolderId writes every inner item
     * to the database at once, and the context must be a Launcher.
     */
    public FolderButtonInfo(Context context, ItemData data) {
        super(context, data);

        if (data._id != -1) {
            DataPool dp = ((Launcher) context).getDataPool();
            mFolderItemList = dp.getFolderInnerDataList(data._id);
            mPageInfo = new FolderViewInfo(mContext, mFolderItemList);
            mPageInfo.setFolderId(data._id);
        } else {
            mFolderItemList = new ArrayList<ItemData>();
            mPageInfo = new FolderViewInfo(mContext, mFolderItemList);
            mPageInfo.setFolderId(0);
        }
    }

    public FolderViewInfo getFolderViewInfo() {
        return mPageInfo;
    }

    /**
     * The new FolderViewInfo starts with no container listener, so any listener on the old page
     * must be added again.
     */
    public void setFolderViewInfoList(List<ItemData> itemList) {
        mFolderItemList = itemList;
        mPageInfo = new FolderViewInfo(mContext, mFolderItemList);
        mPageInfo.setFolderId(getData()._id);
    }

    /**
     * Through setFolderId, this also rewrites every inner item's row with the new folderId.
     */
    public void changeFolderId(int id) {
        getData()._id = id;
        mPageInfo.setFolderId(getData()._id);
    }

    public void setFolderViewInfoListTmp(List<ItemData> itemList) {
        mFolderItemListTmp = itemList;
    }

    public List<ItemData> getFolderItemListTmp() {
        return mFolderItemListTmp;
    }

    public ConstVal.ItemType getType() {

        return ConstVal.ItemType.FOLDER_BUTTON;
    }

    public void addInfoListener(FolderButtonInfoListener l) {

        infoListener = l;
    }

    /**
     * Appends at the end of both lists: with 4 columns and 5 items already present, the new item
     * gets index 5, which is cellX 1, cellY 1.
     */
    public void addAppItemInfo(AppItemInfo info) {

        mFolderItemList.add(info.getData());
        mPageInfo.addItemInfo(info, mPageInfo.getItemsInfoList().size());

        infoListener.onAddItemToFolder(info);
    }

    /**
     * An item not on this folder's page is ignored, with no change to either list and no callback.
     */
    public void removeAppItemInfo(AppItemInfo info, boolean isDeleteData) {

        if (mPageInfo.getItemsInfoList().contains(info)) {
            mFolderItemList.remove(info.getData());
            mPageInfo.removeItemInfo(info, isDeleteData);

            infoListener.onRemoveItemToFolder(info);
        }
    }

    /**
     * Walks the data list from the end so a removal does not shift entries still to visit; each
     * match removes the first page item with that package and deletes its row.
     */
    public void removeAppItemByPackageName(String packageName) {

        for (int i = mFolderItemList.size() - 1; i >= 0; i--) {
            ItemData itemData = mFolderItemList.get(i);
            if (itemData.packageName.equals(packageName)) {
                List<AppItemInfo> mAppInfoList = mPageInfo.getItemsInfoList();
                for (int j = 0; j < mAppInfoList.size(); j++) {
                    AppItemInfo info = mAppInfoList.get(j);
                    if (info.getData().packageName.equals(packageName)) {
                        mFolderItemList.remove(itemData);
                        mPageInfo.removeItemInfo(info, true);
                        infoListener.onRemoveItemToFolder(info);
                        break;
                    }
                }
            }
        }
    }

    public void setTitle(String text) {

        this.getData().title = text;
        infoListener.changeTitle(text);

        // quotes are doubled so the title stays a plain SQL string literal
        String escapedTitle = String.valueOf(text).replace("'", "''");
        String saveTitleSql = "update homescreen set title = '" + escapedTitle + "' where _id = " + this.getData()._id;
        ((Launcher) mContext).getDBService().execSQLCmd(saveTitleSql);
    }

    /**
     * The Handler is bound to the calling thread's Looper, so the check runs later on that thread,
     * and the listener redraws only if the item still has no icon by then.
     */
    @Override
    public void refreshIcon() {

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (getData().icon == null) {
                    infoListener.refreshIcon();
                }
            }
        });
    }

}
