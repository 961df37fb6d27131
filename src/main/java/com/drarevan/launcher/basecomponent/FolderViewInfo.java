/*
 * Holds the ordered list of app and shortcut items inside one launcher folder and mirrors changes
 * into the "homescreen" table through the launcher's DatabaseService. Items sit in a flat list
 * whose index maps row-major onto a grid of LConfig.AllAppPage.row by column cells, so add, remove
 * and move rewrite cellX and cellY from list positions. Each of those three also notifies the
 * single registered ItemsContainerInfoListener. Adds write to the database at once, while moves
 * only set a dirty flag that saveData later flushes by writing every item; setFolderId sets that
 * flag and flushes immediately.
 */
package com.drarevan.launcher.basecomponent;

import android.content.ContentValues;
import android.content.Context;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.database.DatabaseService;

import java.util.ArrayList;
import java.util.List;

public class FolderViewInfo extends ItemsContainerInfo {

    private List<AppItemInfo> mAppInfoList;
    private ItemsContainerInfoListener mInfoListener;

    /**
     * Stays -1 until setFolderId is called, so rows written before then carry folderId -1.
     */
    private int mFolderId = -1;
    /**
     * Dirty flag: when true, the next saveData writes every item and clears it.
     */
    private boolean isSave = false;
    private DatabaseService dbService;

    public FolderViewInfo(Context context, List<ItemData> dataList) {

        mAppInfoList = new ArrayList<AppItemInfo>();
        // The context must be the Launcher activity, since the database service is taken from it.
        dbService = ((Launcher) context).getDBService();

        init(context, dataList);
    }

    /**
     * Assigning the id also flushes at once, so each item's row is written or rewritten with the
     * new folderId.
     */
    public void setFolderId(int id) {

        mFolderId = id;

        isSave = true;
        saveData();
    }

    private void init(Context context, List<ItemData> dataList) {

        for (ItemData data : dataList) {
            AppItemInfo itemInfo = null;
            // Only launcher buttons and shortcuts become items; any other data type is dropped.
            switch (data.type) {
            case LAUNCHER_BUTTON:
            case SHORTCUT:
                itemInfo = new LauncherButtonInfo(context, data);
                mAppInfoList.add(itemInfo);
                break;
            default:
                break;
            }

        }

        sortList();
    }

    /**
     * Places each item in a slot array of row*column entries at the index given by its stored
     * cell; when that slot is taken, it goes to the lowest free slot. The list is then rebuilt in
     * slot order and each cell is rewritten from its slot, e.g. with 4 columns slot 9 gives cellX
     * 1, cellY 2.
     */
    private void sortList() {

        int max = LConfig.AllAppPage.row * LConfig.AllAppPage.column;
        AppItemInfo[] infos = new AppItemInfo[max];

        for (int i = 0; i < mAppInfoList.size(); i++) {
            AppItemInfo info = mAppInfoList.get(i);
            int[] position = new int[] {
                    info.getData().cellX, info.getData().cellY
            };

            int index = getIndexInList(position);
            if (infos[index] == null) {
                infos[index] = info;
            } else {
                for (int j = 0; j < max; j++) {
                    if (infos[j] == null) {
                        infos[j] = info;
                        break;
                    }
                }
            }
        }

        mAppInfoList.clear();
        for (int i = 0; i < infos.length; i++) {
            if (infos[i] != null) {
                infos[i].getData().cellX = i % LConfig.AllAppPage.column;
                infos[i].getData().cellY = i / LConfig.AllAppPage.column;
                mAppInfoList.add(infos[i]);
            }
        }
    }

    private int getIndexInList(int[] position) {

        // Row-major index: with 4 columns, cell (1, 2) maps to 2*4+1 = 9.
        return position[1] * LConfig.AllAppPage.column + position[0];
    }

    @Override
    public List<AppItemInfo> getItemsInfoList() {

        return mAppInfoList;
    }

    @Override
    public void addItemInfo(AppItemInfo info, int position) {

        int column = LConfig.AllAppPage.column;

        // Positions past the end append instead: with 5 items, position 9 becomes 5, which with 4
        // columns lands at cell (1, 1).
        if (position > mAppInfoList.size()) {
            position = mAppInfoList.size();
        }

        mAppInfoList.add(position, info);

        // Every item from the insertion point on shifts one slot, so its recomputed cell is
        // persisted; the new item is skipped here and written last, after the listener runs.
        for (int i = position; i < mAppInfoList.size(); i++) {
            AppItemInfo tmpInfo = mAppInfoList.get(i);
            tmpInfo.getData().cellX = i % column;
            tmpInfo.getData().cellY = i / column;
            if (tmpInfo != info) {
                insertDBData(tmpInfo);
            }
        }

        if (mInfoListener != null) {
            mInfoListener.onAddItemInfo(info, position);
        }

        // If no row with the item's _id exists, this inserts one and stores the generated id on
        // the item's data; otherwise it updates the row.
        insertDBData(info);
    }

    @Override
    public void removeItemInfo(AppItemInfo info, boolean isDeleteData) {

        int column = LConfig.AllAppPage.column;

        int index = mAppInfoList.indexOf(info);
        mAppInfoList.remove(info);

        // Items after the removed one move up a slot; their new cells are set in memory only, not
        // written here.
        for (int i = index; i < mAppInfoList.size(); i++) {
            mAppInfoList.get(i).getData().cellX = i % column;
            mAppInfoList.get(i).getData().cellY = i / column;
        }
        // The removed item is left with cell (-1, -1).
        info.getData().cellX = -1;
        info.getData().cellY = -1;

        if (mInfoListener != null) {
            mInfoListener.onRemoveItemInfo(info);
        }

        if (isDeleteData) {
            deleteDBData(info);
        }
    }

    @Override
    public void moveItemTo(int[] dragFrom, int[] dragTo) {

        int column = LConfig.AllAppPage.column;

        // Cells are converted to list indices; a cell past the last item aborts the move.
        int fromIndex = getIndexInList(dragFrom);
        int toIndex = getIndexInList(dragTo);
        if (fromIndex >= mAppInfoList.size() || toIndex >= mAppInfoList.size()) {
            return;
        }

        AppItemInfo fromInfo = mAppInfoList.get(fromIndex);
        AppItemInfo toInfo = mAppInfoList.get(toIndex);
        if (fromInfo == null || toInfo == null) {
            return;
        }

        mAppInfoList.remove(fromIndex);
        mAppInfoList.add(toIndex, fromInfo);

        // Only items between the two indices change position, so the range is ordered low to high
        // and just those are renumbered. With 4 columns, moving index 1 to 4 shifts items 2..4
        // back one and renumbers 1..4.
        if (fromIndex > toIndex) {
            int tmp = fromIndex;
            fromIndex = toIndex;
            toIndex = tmp;
        }

        for (int i = fromIndex; i <= toIndex; i++) {
            mAppInfoList.get(i).getData().cellX = i % column;
            mAppInfoList.get(i).getData().cellY = i / column;
        }

        mInfoListener.onMoveTo(dragFrom, dragTo);

        // The new order is not written here; the flag makes the next saveData persist it.
        isSave = true;
    }

    @Override
    public void changeButtonType(AppItemInfo sInfo, ConstVal.ItemType type) {
    }

    @Override
    public void addInfoListener(ItemsContainerInfoListener l) {

        // Only one listener is kept; a later call replaces the earlier one.
        mInfoListener = l;
    }

    @Override
    public void saveData() {

        if (isSave) {
            // insertDBData both creates missing rows and updates existing ones, so this writes the
            // whole folder state.
            for (int i = 0; i < mAppInfoList.size(); i++) {
                insertDBData(mAppInfoList.get(i));
            }

            isSave = false;
        }

    }

    /**
     * Rewrites only the placement columns of an existing row matched by the item's _id; the last
     * argument is true only for folder buttons.
     */
    private void updateDBData(AppItemInfo info) {

        ContentValues cv = new ContentValues();
        cv.put("cellX", info.getData().cellX);
        cv.put("cellY", info.getData().cellY);

        cv.put("owner", "viewport");
        cv.put("pageId", -1);
        cv.put("folderId", mFolderId);

        if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
            dbService.updateData("homescreen", cv, info.getData()._id, true);
        } else {
            dbService.updateData("homescreen", cv, info.getData()._id, false);
        }
    }

    private void insertDBData(AppItemInfo info) {

        // Existence is checked by _id, so an item with a known row just has its placement updated.
        if (dbService.checkDataExistOrNot(info.getData()._id, "homescreen")) {
            updateDBData(info);
        } else {
            ContentValues cv = new ContentValues();

            cv.put("packageName", info.getData().packageName);
            cv.put("activityName", info.getData().activityName);
            cv.put("cellX", info.getData().cellX);
            cv.put("cellY", info.getData().cellY);

            cv.put("spanX", info.getData().spanX);
            cv.put("spanY", info.getData().spanY);

            // Types outside these four leave itemType unset.
            if (info.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON) {
                cv.put("itemType", "launcherbutton");
            } else if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
                cv.put("itemType", "folderbutton");
            } else if (info.getData().type == ConstVal.ItemType.WIDGET) {
                cv.put("itemType", "widget");
            } else if (info.getData().type == ConstVal.ItemType.SHORTCUT) {
                cv.put("itemType", "shortcut");
            }

            cv.put("folderId", mFolderId);
            cv.put("owner", "viewport");
            cv.put("pageId", -1);
            cv.put("preInstalled", info.getData().preInstalled);
            cv.put("title", info.getData().title);
            cv.put("appWidgetId", info.getData().appWidgetId);

            // The returned row id is narrowed to int and kept on the item, so later writes of this
            // item take the update path.
            info.getData()._id = (int) dbService.insertData("homescreen", cv);
        }
    }

    private void deleteDBData(AppItemInfo info) {

        // The row is matched on _id, package and activity name; the final flag is true only for
        // folder buttons, as in updateDBData.
        ContentValues cv = new ContentValues();

        cv.put("_id", info.getData()._id);
        cv.put("packageName", info.getData().packageName);
        cv.put("activityName", info.getData().activityName);

        if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
            dbService.deleteData("homescreen", cv, true);
        } else {
            dbService.deleteData("homescreen", cv, false);
        }
    }

}
