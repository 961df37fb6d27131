/*
 * Keeps the item models shown on one launcher page and mirrors each change into the "homescreen"
 * table through DatabaseService. The constructor turns stored ItemData into button, folder or
 * widget models, and deletes the rows of folders that have no inner items. Adding, removing and
 * retyping items first update the in-memory list, then notify the single registered listener, then
 * write to the database. Moves only set a dirty flag, and saveData later rewrites every item's
 * position. Every insert and update stamps the row with mPageId, so setPageId should come before
 * any write.
 */
package com.drarevan.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class LauncherPageInfo extends PageModel {

    private final String TAG = "LauncherPageInfo";
    private DatabaseService dbService;
    /**
     * Set by moveItemTo and cleared by saveData, so positions are rewritten only after a move.
     */
    private boolean isSave = false;
    private LauncherPage launcherPage = null;
    private List<AppItemInfo> mAppItemInfoList = new ArrayList<AppItemInfo>();
    /**
     * Defaults to 0 until setPageId is called, and is written as "pageId" into every row this
     * class inserts or updates.
     */
    private int mPageId;

    private ItemsContainerInfoListener infoListener;
    private Context mContext;

    public LauncherPageInfo(Context context, List<ItemData> data) {
        mContext = context;
        // The Context must be the LauncherApplication instance itself, or this cast throws
        // ClassCastException.
        dbService = ((LauncherApplication) mContext).getDBService();
        createItemsInfo(context, data);
    }

    private void createItemsInfo(Context context, List<ItemData> data) {
        AppItemInfo info = null;
        DataPool dp = ((LauncherApplication) mContext).getLauncher().getDataPool();
        for (ItemData d : data) {
            // Reset on each pass so an item of an unrecognised type is skipped rather than adding
            // the previous model again.
            info = null;
            if (d.type == ConstVal.ItemType.LAUNCHER_BUTTON || d.type == ConstVal.ItemType.SHORTCUT) {
                info = new LauncherButtonInfo(context, d);
            } else if (d.type == ConstVal.ItemType.FOLDER_BUTTON) {
                // A folder's inner items are looked up in the DataPool by the folder's own _id.
                if (dp.getFolderInnerDataList(d._id).size() > 0) {
                    info = new FolderButtonInfo(context, d);
                } else {
                    // empty folder: drop it from the database instead of showing it
                    AppItemInfo disappearedInfo = new FolderButtonInfo(context, d);
                    deleteDBData(disappearedInfo);
                }
            } else if (d.type == ConstVal.ItemType.WIDGET) {
                info = new HomeWidgetInfo(context, d);
            }
            if (info != null) {
                mAppItemInfoList.add(info);
            }
        }
    }

    @Override
    public List<AppItemInfo> getItemsInfoList() {
        return mAppItemInfoList;
    }

    @Override
    public void addItemInfo(AppItemInfo info, int orderInfo) {
        // Inserts at orderInfo, which must lie between 0 and the current size or List.add throws.
        // The listener is told before the database write, so a new item still has _id -1 when the
        // listener sees it.
        mAppItemInfoList.add(orderInfo, info);
        if (infoListener != null) {
            infoListener.onAddItemInfo(info, orderInfo);
        }
        // A new folder has _id -1. insertDBData stores the new row id into its data, and
        // changeFolderId then passes that id on to the folder.
        if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON && info.getData()._id == -1) {
            insertDBData(info);
            ((FolderButtonInfo) info).changeFolderId(info.getData()._id);
        } else {
            insertDBData(info);
        }
    }

    @Override
    public void removeItemInfo(AppItemInfo info, boolean isDeleteData) {
        // An item that is not on this page is ignored, with no listener call and no database
        // delete.
        if (mAppItemInfoList.contains(info)) {
            mAppItemInfoList.remove(info);
            if (infoListener != null) {
                infoListener.onRemoveItemInfo(info);
            }
            // When isDeleteData is false, only the list and the listener are affected, and the row
            // and the item data stay as they are.
            if (isDeleteData) {
                deleteDBData(info);
                // Runs after deleteDBData, because the delete reads _id, packageName and
                // activityName from this data.
                info.getData().destroyData();
                if (info.getData().type == ConstVal.ItemType.WIDGET) {
                    ((LauncherApplication) mContext).getLauncher().deleteAppWidgetId(info.getData().appWidgetId);
                }
            }
        }
    }

    @Override
    public void moveItemTo(int[] srcDirection, int[] targetDirection) {
        // Only flags the page and forwards the move. No list entry or cell value changes here.
        isSave = true;
        if (infoListener != null) {
            infoListener.onMoveTo(srcDirection, targetDirection);
        }
    }

    @Override
    public void addInfoListener(ItemsContainerInfoListener listener) {
        // Holds one listener, and a later call replaces the earlier one.
        this.infoListener = listener;
    }

    @Override
    public void saveData() {
        // Writes nothing unless moveItemTo ran since the last save. updateItemLocationsInDatabase
        // writes unconditionally and leaves the flag alone.
        if (isSave) {
            for (int i = 0; i < mAppItemInfoList.size(); i++) {

                updateDBData(mAppItemInfoList.get(i));
            }
            isSave = false;
        }
    }

    public void updateItemLocationsInDatabase() {
        for (int i = 0; i < mAppItemInfoList.size(); i++) {
            updateDBData(mAppItemInfoList.get(i));
        }
    }

    @Override
    public void changeButtonType(AppItemInfo sInfo, ConstVal.ItemType type) {
        // Asking for the type the item already has does nothing.
        if (sInfo.getData().type != type) {
            // change launcher button to folder button or change folder button
            // to launcher button
            if ((sInfo.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON || sInfo.getData().type == ConstVal.ItemType.SHORTCUT) && type == ConstVal.ItemType.FOLDER_BUTTON) {
                // The new folder takes the button's cell with a 1x1 span, and its _id of -1 makes
                // insertDBData create a row. The child copy keeps the button's _id and sets its
                // cell to -1,-1 because it now lives inside the folder.
                AppItemInfo tInfo = null;
                ItemData data = new ItemData();
                ItemData childData = new ItemData();
                ItemData sData = sInfo.getData();

                data.title = mContext.getResources().getString(R.string.folder_name);
                data.cellX = sData.cellX;
                data.cellY = sData.cellY;
                data.spanX = 1;
                data.spanY = 1;
                data.type = ConstVal.ItemType.FOLDER_BUTTON;
                data.intent = sInfo.getData().intent;
                data.packageName = sData.packageName;
                data._id = -1;

                tInfo = new FolderButtonInfo(mContext, data);
                List<ItemData> list = new ArrayList<ItemData>();
                childData.title = sData.title;
                childData.cellX = -1;
                childData.cellY = -1;
                childData.spanX = sData.spanX;
                childData.spanY = sData.spanY;
                childData.iconBitmap = sData.iconBitmap;
                childData.type = sInfo.getData().type;
                childData.intent = sInfo.getData().intent;
                childData.packageName = sData.packageName;
                childData.activityName = sData.activityName;
                childData._id = sData._id;

                // The folder is appended at the end of the list, not at the button's former index.
                mAppItemInfoList.remove(sInfo);
                mAppItemInfoList.add(tInfo);
                // The insert comes before setFolderViewInfoList, so the folder already has its new
                // row id when it receives the child.
                insertDBData(tInfo);
                list.add(childData);
                ((FolderButtonInfo) tInfo).setFolderViewInfoList(list);
                infoListener.onChangeButtonType(sInfo, tInfo);
            }
            else if (sInfo.getData().type == ConstVal.ItemType.FOLDER_BUTTON && (type == ConstVal.ItemType.LAUNCHER_BUTTON || type == ConstVal.ItemType.SHORTCUT)) {
                // For an empty folder, the listener gets a null target, and the list and database
                // are left unchanged here.
                if (((FolderButtonInfo) sInfo).getFolderViewInfo().getItemsInfoList().size() < 1) {
                    infoListener.onChangeButtonType(sInfo, null);
                } else {
                    AppItemInfo tInfo = null;
                    // The first inner item is promoted onto the page and takes the folder's cell.
                    tInfo = (AppItemInfo) ((FolderButtonInfo) sInfo).getFolderViewInfo().getItemsInfoList().get(0);
                    tInfo.getData().cellX = sInfo.getData().cellX;
                    tInfo.getData().cellY = sInfo.getData().cellY;
                    mAppItemInfoList.remove(sInfo);
                    mAppItemInfoList.add(tInfo);
                    // The promoted item already has a row, so this goes down the update path and
                    // rewrites it with folderId -1 and this page's id.
                    insertDBData(tInfo);
                    // delete the folder's dbItem
                    Handler handler = new Handler();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            deleteDBData(sInfo);
                        }
                    });

                    infoListener.onChangeButtonType(sInfo, tInfo);
                }
            }
        }
    }

    /**
     * Rewrites only the location fields. owner "viewport" and folderId -1 mark the row as a page
     * item that is outside any folder.
     */
    private void updateDBData(AppItemInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("cellX", info.getData().cellX);
        cv.put("cellY", info.getData().cellY);
        cv.put("spanX", info.getData().spanX);
        cv.put("spanY", info.getData().spanY);
        cv.put("owner", "viewport");
        cv.put("pageId", mPageId);
        cv.put("folderId", -1);
        // For folders, the _id is also put into the values and true is passed, the same flag
        // deleteDBData passes for folders.
        if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
            cv.put("_id", info.getData()._id);
            dbService.updateData("homescreen", cv, info.getData()._id, true);
        } else {
            dbService.updateData("homescreen", cv, info.getData()._id, false);
        }

    }

    private void insertDBData(AppItemInfo info) {
        // An _id above -1 means a row already exists, so only its location is updated. For
        // example, _id -1 goes to a full insert, and if insertData returns 12, the item's _id
        // becomes 12 and later calls update that row.
        if (info.getData()._id > -1) {
            this.updateDBData(info);
        } else {

            ContentValues cv = new ContentValues();
            cv.put("packageName", info.getData().packageName);
            cv.put("activityName", info.getData().activityName);
            cv.put("cellX", info.getData().cellX);
            cv.put("cellY", info.getData().cellY);
            cv.put("spanX", info.getData().spanX);
            cv.put("spanY", info.getData().spanY);
            // A type outside these four leaves itemType unset in the row.
            if (info.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON) {
                cv.put("itemType", "launcherbutton");
            } else if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
                cv.put("itemType", "folderbutton");
            } else if (info.getData().type == ConstVal.ItemType.WIDGET) {
                cv.put("itemType", "widget");
            } else if (info.getData().type == ConstVal.ItemType.SHORTCUT) {
                cv.put("itemType", "shortcut");
            }
            cv.put("folderId", info.getData().folderId);
            cv.put("owner", "viewport");
            cv.put("pageId", mPageId);
            cv.put("preInstalled", info.getData().preInstalled);
            cv.put("title", info.getData().title);
            // The intent is stored as its toUri(0) string, or as null when there is no intent.
            cv.put("intent", info.getData().intent == null ? null : info.getData().intent.toUri(0));
            if ((info.getData().type == ConstVal.ItemType.SHORTCUT) || (info.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON)) {
                // Only shortcuts and launcher buttons store icon bytes.
                byte[] iconB = ResourceHelper.getByteFromIcon(info.getData().iconBitmap);
                cv.put("shortcutIcon", iconB);
            }
            cv.put("appWidgetId", info.getData().appWidgetId);
            // The long row id from insertData is narrowed to int and kept on the item data.
            info.getData()._id = (int) dbService.insertData("homescreen", cv);
        }
        Log.d(TAG, "save insert data");
    }

    /**
     * The row is matched by _id, packageName and activityName, and folders pass true as the flag.
     */
    private void deleteDBData(AppItemInfo info) {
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

    /**
     * Affects only later writes. Rows written earlier keep the page id they had.
     */
    public void setPageId(int id) {
        mPageId = id;
    }

    public int getPageId() {
        return mPageId;
    }

    @Override
    public void removeAllItems() {
        int c = this.mAppItemInfoList.size();
        // The i-- and i++ cancel out, so every pass reads index 0. With 3 items, index 0 is
        // removed three times while the list shifts down, and each removal also deletes the item's
        // row and data.
        for (int i = 0; c > 0; i--, c--) {
            AppItemInfo info = this.mAppItemInfoList.get(i);
            this.removeItemInfo(info, true);
            i++;
        }
    }

    /**
     * Only stored here for the getter. No method in this class reads it.
     */
    public void setLauncherPage(LauncherPage launcherPage) {
        this.launcherPage = launcherPage;
    }

    public LauncherPage getLauncherPage() {
        return launcherPage;
    }
}
