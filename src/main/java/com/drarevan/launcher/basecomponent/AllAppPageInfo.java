/*
 * Holds the ordered launcher buttons of one all-apps grid page and keeps each item's cellX/cellY
 * tied to its place in the grid, counting row by row. The constructor turns only LAUNCHER_BUTTON
 * entries into items, then sortList packs them into grid order. Adding, removing and moving an
 * item shift its neighbours and renumber their cells, and a registered listener is told of each
 * change. Positions are written to the "allapp" table through the launcher's DatabaseService,
 * either at once or, after isSave marks pending changes, by saveData or the next removal.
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

public class AllAppPageInfo extends ItemsContainerInfo{

    /**
     * Set by add and move, and cleared whenever the whole list has been written to the database.
     */
    private boolean isSave = false;
    private int mPageId;
    private List<AppItemInfo> mAppInfoList = new ArrayList<AppItemInfo>();
    private ItemsContainerInfoListener mInfoListener;
    private DatabaseService dbService;

    public AllAppPageInfo(Context context, List<ItemData> dataList) {
        // The context must be a Launcher, or this cast throws ClassCastException.
        dbService = ((Launcher)context).getDBService();
        init(context, dataList);
    }

    private void init(Context context, List<ItemData> dataList) {
        // Widget and folder entries fall through the switch, so they never enter the page.
        for(ItemData data : dataList) {
            switch (data.type) {
            case LAUNCHER_BUTTON:
                AppItemInfo itemInfo = new LauncherButtonInfo(context, data);
                mAppInfoList.add(itemInfo);
                break;
            case WIDGET:
                break;
            case FOLDER_BUTTON:
                break;
            }
        }
        sortList();
    }

    /**
     * Each item goes to the slot given by its stored cell. If that slot is outside the grid or
     * already taken, the item takes the first empty slot instead. If the grid is full, the item is
     * dropped. The list is then rebuilt in slot order, and each cell is rewritten from its slot
     * index, so empty slots stay as gaps in the numbering.
     */
    private void sortList() {
        int max = LConfig.AllAppPage.row * LConfig.AllAppPage.column;
        AppItemInfo[] infos = new AppItemInfo[max];
        for (int i = 0; i < mAppInfoList.size(); i++) {
            AppItemInfo info = mAppInfoList.get(i);
            int[] position = new int[] { info.getData().cellX, info.getData().cellY };
            int index = getIndexInList(position);
            if (index < 0 || index >= max || (infos[index] != null)) {
                for (int j = 0; j < max; j++) {
                    if (infos[j] == null) {
                        infos[j] = info;
                        break;
                    }
                }
            } else {
                infos[index] = info;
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
        // Row-major slot index; for example, with 4 columns, cell (2,1) gives 1*4+2 = 6. The
        // bounds are checked by the callers, not here.
        return position[1] * LConfig.AllAppPage.column + position[0];
    }

    @Override
    public List<AppItemInfo> getItemsInfoList() {
        return mAppInfoList;
    }

    @Override
    public void addItemInfo(AppItemInfo info, int position) {
        int column = LConfig.AllAppPage.column;
        // A position past the end appends the item; a negative position makes List.add throw
        // IndexOutOfBoundsException.
        position = position > mAppInfoList.size() ? mAppInfoList.size() : position;
        mAppInfoList.add(position, info);

        int len = mAppInfoList.size();
        // Only the inserted item and those after it change index, so renumbering starts at
        // position; with 4 columns, inserting at 5 gives cell (1,1).
        for (int i = position; i < len; i++) {
            AppItemInfo tmpInfo = mAppInfoList.get(i);
            tmpInfo.getData().cellX = i % column;
            tmpInfo.getData().cellY = i / column;
        }
        isSave = true;
        if (mInfoListener != null) {
            mInfoListener.onAddItemInfo(info, position);
        }

        // insertDBData writes through updateDBData, so the item's stored row is updated with its
        // new cell.
        insertDBData(info);
    }

    @Override
    public void removeItemInfo(AppItemInfo info, boolean isDeleteData) {
        int column = LConfig.AllAppPage.column;
        // The index is taken before removal so that only the shifted tail is renumbered.
        int index = mAppInfoList.indexOf(info);
        mAppInfoList.remove(info);
        for (int i = index; i < mAppInfoList.size(); i++) {
            mAppInfoList.get(i).getData().cellX = i % column;
            mAppInfoList.get(i).getData().cellY = i / column;
        }
        // A cell of -1 marks the removed item as off the page before the listener sees it.
        info.getData().cellX = -1;
        info.getData().cellY = -1;

        if (mInfoListener != null) {
            mInfoListener.onRemoveItemInfo(info);
        }
        int len = mAppInfoList.size();
        // While changes are pending, every item is written, which also saves the earlier add or
        // move; otherwise only the shifted tail needs writing.
        for (int i = isSave ? 0 : index; i < len; i++) {
            updateDBData(mAppInfoList.get(i));
        }
        isSave = false;
        if (isDeleteData)
            deleteDBData(info);
    }

    @Override
    public void moveItemTo(int[] dragFrom, int[] dragTo) {
        int column = LConfig.AllAppPage.column;
        int fromIndex = getIndexInList(dragFrom);
        int toIndex = getIndexInList(dragTo);
        // A drag from or to a slot past the last item does nothing.
        AppItemInfo fromInfo = fromIndex < mAppInfoList.size() ? mAppInfoList.get(fromIndex) : null;
        AppItemInfo toInfo = toIndex < mAppInfoList.size() ? mAppInfoList.get(toIndex) : null;
        if (fromInfo == null || toInfo == null)
            return;
        mAppInfoList.remove(fromIndex);
        mAppInfoList.add(toIndex, fromInfo);

        // Ordering the two indices lets one loop renumber the span in either drag direction; items
        // outside the span keep their index.
        if (fromIndex > toIndex) {
            int tmp = fromIndex;
            fromIndex = toIndex;
            toIndex = tmp;
        }
        for (int i = fromIndex; i <= toIndex; i++) {
            mAppInfoList.get(i).getData().cellX = i % column;
            mAppInfoList.get(i).getData().cellY = i / column;
        }
        // There is no null check here, so a listener must be registered before any move.
        mInfoListener.onMoveTo(dragFrom, dragTo);
        isSave = true;
    }

    @Override
    public void addInfoListener(ItemsContainerInfoListener l) {
        mInfoListener = l;
    }

    @Override
    public void saveData() {
        // Writes every item's cell only when an add or move is still unsaved.
        if (isSave) {
            for (int i = 0; i < mAppInfoList.size(); i++) {
                updateDBData(mAppInfoList.get(i));
            }
            isSave = false;
        }
    }

    private void updateDBData(AppItemInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("cellX", info.getData().cellX);
        cv.put("cellY", info.getData().cellY);
        cv.put("owner", "allapp");
        cv.put("pageId", mPageId);
        // Folder buttons pass true to DatabaseService and all other items pass false.
        if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
            dbService.updateData("allapp", cv, info.getData()._id, true);
        } else {
            dbService.updateData("allapp", cv, info.getData()._id, false);
        }
    }

    private void insertDBData(AppItemInfo info) {
        updateDBData(info);
    }

    private void deleteDBData(AppItemInfo info) {
        ContentValues cv = new ContentValues();
        // The row to delete is matched by id, package name and activity name.
        cv.put("_id", info.getData()._id);
        cv.put("packageName", info.getData().packageName);
        cv.put("activityName", info.getData().activityName);
        if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
            dbService.deleteData("allapp", cv, true);
        } else {
            dbService.deleteData("allapp", cv, false);
        }
    }

    @Override
    public void changeButtonType(AppItemInfo sInfo, ConstVal.ItemType type) {

    }

    /**
     * The page id is written with every row, so it must be set before any write.
     */
    public void setPageId(int index) {
        mPageId = index;
    }

    public int getPageId() {
        return mPageId;
    }
}
