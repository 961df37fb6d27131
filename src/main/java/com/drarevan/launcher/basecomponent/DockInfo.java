/*
 * Keeps the dock's ordered list of item models in memory and mirrors each change into the
 * "homescreen" database table. The constructor builds one model per ItemData and numbers them by
 * list position. Add, remove and move calls keep each item's cellX equal to its list index, notify
 * the registered listener, and insert, update or delete rows through DatabaseService. Every row
 * written is tagged with owner "dock" and the current page id.
 */
package com.drarevan.launcher.basecomponent;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.R;
import com.drarevan.launcher.database.DatabaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：Dock对应的数据层，继承ItemsContainerInfo
 * Dock：launcher界面下方的区域，是一个左右滑动布局。
 */

public class DockInfo extends ItemsContainerInfo{

    /**
     * Comes from the Launcher passed to the constructor, so the context must be a Launcher or the
     * cast fails.
     */
    private DatabaseService dbService;
    /**
     * Only one listener is held; a later addInfoListener call replaces the earlier one.
     */
    private ItemsContainerInfoListener mInfoListener;
    /**
     * List order is the dock order, and each item's cellX is kept equal to its index here.
     */
    private List<AppItemInfo> mAppInfoList = new ArrayList<>();
    /**
     * Stays 0 until setPageId is called, so rows written before then carry pageId 0.
     */
    private int mPageId;
    private Context mContext;

    /**
     * Dock数据层构造方法
     * @param context 上下文
     * @param itemList 该Dock中包含的每个具体的APP数据，类型为ItemData的List
     */

    public DockInfo(Context context, List<ItemData> itemList){
        dbService = ((Launcher)context).getDBService();
        init(context,itemList);
        mContext = context;
    }

    /**
     * Builds the models from the parameter context, because mContext is assigned only after this
     * returns; cellX is overwritten with the loop index, so input order decides position.
     */
    private void init(Context context, List<ItemData> itemList){
        AppItemInfo info = null;
        for (int i = 0;i<itemList.size();i++){

            switch (itemList.get(i).type){
                case LAUNCHER_BUTTON:
                case SHORTCUT:
                    //如果该item是APP项目，则新建LauncherButtonInfo对象
                    info = new LauncherButtonInfo(context,itemList.get(i));
                    break;
                case FOLDER_BUTTON:
                    //如果该item是文件夹项目，则新建FolderButtonInfo对象
                    info = new FolderButtonInfo(context,itemList.get(i));
                    break;
                case WIDGET:
                    //如果该item是widget项目，则新建HomeWidgetInfo对象
                    info = new HomeWidgetInfo(context,itemList.get(i));
                    break;
                default:
                    break;
            }

            info.getData().cellX = i;
            mAppInfoList.add(info);
        }
    }

    /**
     * 说明：用于将该具体的项目(App或者widget)插入到该index位置（如果index超过该Dock中现有项目的数量，将被插入到最后一个）。
     *
     * @param info 具体的项目(App或者widget)
     * @param index 要插入到Page中的位置序号
     */

    @Override
    public void addItemInfo(AppItemInfo info, int index) {
        // Clamps past-the-end indexes, e.g. a list of 3 with index 5 gives index 3, so the item is
        // appended with cellX 3 and nothing is shifted.
        if (index >= mAppInfoList.size()) {
            index = mAppInfoList.size();
        }
        int mIndex = index;

        info.getData().cellY = 0;
        info.getData().cellX = mIndex;

        // Shifts cellX of the items from the insertion point onward before inserting, so they stay
        // one ahead of the new item.
        for (int i = mIndex;i < mAppInfoList.size(); i++){
            AppItemInfo ai = mAppInfoList.get(i);
            ai.getData().cellX = ai.getData().cellX + 1;
        }

        if(index>=mAppInfoList.size()){
            mAppInfoList.add(info);
        }
        else {
            mAppInfoList.add(mIndex,info);
        }

        // The database row is written only when a listener is registered, so an item added before
        // addInfoListener stays in memory only.
        if(mInfoListener!=null) {
            mInfoListener.onAddItemInfo(info, mIndex);
            insertDBData(info);
        }
    }
    //重载的 removeItemInfo(AppItemInfo info,boolean isDelData) 方法，用于移除该项目时进行数据库内相应数据的删除操作。
    @Override
    public void removeItemInfo(AppItemInfo info, boolean isDelData) {
        // An unknown item is ignored: no shifting, no callback and no database delete.
        if(mAppInfoList.contains(info)){
            // Items after the removed one move left by one, e.g. removing index 1 of 4 turns cellX
            // 2 and 3 into 1 and 2.
            for (int i = mAppInfoList.indexOf(info)+1;i<mAppInfoList.size();i++){
                AppItemInfo ai = mAppInfoList.get(i);
                ai.getData().cellX = ai.getData().cellX - 1;
            }
            mAppInfoList.remove(info);
            if(mInfoListener!=null){
                mInfoListener.onRemoveItemInfo(info);
            }
            if(isDelData){
                deleteDBData(info);
            }
        }
    }

    @Override
    public void addInfoListener(ItemsContainerInfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public List<AppItemInfo> getItemsInfoList() {
        return mAppInfoList;
    }

    @Override
    public void moveItemTo(int[] drapFrom, int[] dragTo) {
        // Only element 0 of each array is used, as a list index; the moved item takes the target
        // item's cellX before the items in between shift.
        mAppInfoList.get(drapFrom[0]).getData().cellX = mAppInfoList.get(dragTo[0]).getData().cellX;

        // Moving forward, e.g. from 1 to 3, decrements items 2 and 3; moving back, e.g. from 3 to
        // 1, increments items 1 and 2. Either way the moved item ends up with the target's old
        // cellX.
        if(drapFrom[0]<dragTo[0]){
            for(int i = drapFrom[0]+1;i<=dragTo[0];i++){
                AppItemInfo ii = mAppInfoList.get(i);
                ii.getData().cellX = ii.getData().cellX - 1;
            }
        }
        else{
            for(int i = dragTo[0];i<drapFrom[0];i++){
                AppItemInfo ii = mAppInfoList.get(i);
                ii.getData().cellX = ii.getData().cellX + 1;
            }
        }


        // The list is reordered only after the cellX values are adjusted, so the indexes used
        // above still refer to the old order.
        AppItemInfo _info = mAppInfoList.get(drapFrom[0]);
        mAppInfoList.remove(drapFrom[0]);
        mAppInfoList.add(dragTo[0],_info);
        // Unlike add and remove, this calls the listener without a null check.
        mInfoListener.onMoveTo(drapFrom,dragTo);
    }

    //通过item的ItemType区分两种item的类型：应用程序类型：LAUNCHER_BUTTON ，文件夹类型：FOLDER_BUTTON
    //changeButtonType 方法用于将某一具体Item的Type转换成另一具体Type，对应的页面数据等也发生相应的变化。
    @Override
    public void changeButtonType(AppItemInfo sInfo, ConstVal.ItemType type) {
        // Only two changes are handled: app or shortcut to folder, and folder to app or shortcut.
        // Any other pair of types does nothing.
        if(sInfo.getData().type!=type){
            //如果是应用程序类型转换成文件夹类型
            if((sInfo.getData().type==ConstVal.ItemType.LAUNCHER_BUTTON||
                    sInfo.getData().type==ConstVal.ItemType.SHORTCUT)&&
                    type==ConstVal.ItemType.FOLDER_BUTTON){
                //新建文件夹data及infoData用于后续数据的获取
                ItemData data = new ItemData();
                ItemData infoData = new ItemData();
                //获取原始item的ItemData 信息
                ItemData origData=sInfo.getData();
                //使用原始Item的ItemData 信息修改当前item的ItemData信息。
                data.title = mContext.getResources().getString(R.string.folder_name);  //获取String类型的folder_name的资源名称。
                data.cellX = origData.cellX;
                data.cellY = origData.cellY;
                data.spanX = 1;
                data.spanY = 1;
                data.type = ConstVal.ItemType.FOLDER_BUTTON;
                data.intent = sInfo.getData().intent;
                data.packageName = origData.packageName;
                // With _id -1, insertDBData treats the folder as new, inserts a row and stores the
                // returned id.
                data._id = -1;
                //根据该更改完后的ItemData 新建FolderButtonInfo对象，并将其添加到DockInfo类对应的对象所拥有的AppItemInfo集合中
                FolderButtonInfo tInfo = new FolderButtonInfo(mContext,data);
                //新建FolderButtonInfo内添加需要的信息的数据List
                List<ItemData> dataList = new ArrayList<>();

                //根据原始Item 的信息，对infoData信息进行修改，便于之后添加至数据层中，
                infoData.title = origData.title;
                // The original item becomes the folder's first entry at cell 0,0, keeping its own
                // _id so its existing row is reused.
                infoData.cellX = 0;
                infoData.cellY = 0;
                infoData.spanX = origData.spanX;
                infoData.spanY = origData.spanY;
                infoData.icon = origData.icon;
                infoData.type = origData.type;
                infoData.intent = sInfo.getData().intent;
                infoData.packageName = origData.packageName;
                infoData._id = origData._id;

                // The folder takes the original's list slot, so no other item's cellX changes.
                int _index = mAppInfoList.indexOf(sInfo);
                mAppInfoList.remove(sInfo);
                mAppInfoList.add(_index,tInfo);
                insertDBData(tInfo);
                dataList.add(infoData);
                tInfo.setFolderViewInfoList(dataList);
                mInfoListener.onChangeButtonType(sInfo,tInfo);

            }
            //如果是文件夹类型转换成应用程序类型
            else if(sInfo.getData().type==ConstVal.ItemType.FOLDER_BUTTON&&
                    (type==ConstVal.ItemType.LAUNCHER_BUTTON||type==ConstVal.ItemType.SHORTCUT)){
                // Only the folder's first entry is restored; it takes the folder's cell and is
                // marked as outside any folder with folderId -1.
                List<AppItemInfo> dataItems = ((FolderButtonInfo)sInfo).getFolderViewInfo().getItemsInfoList();
                AppItemInfo itemInfo = dataItems.get(0);
                itemInfo.getData().cellX = sInfo.getData().cellX;
                itemInfo.getData().cellY = sInfo.getData().cellY;
                itemInfo.getData().folderId = -1;
                int _index = mAppInfoList.indexOf(sInfo);
                mAppInfoList.remove(sInfo);
                mAppInfoList.add(_index,itemInfo);
                // Writes the restored item's row first, because insertDBData updates a row that
                // already exists.
                insertDBData(itemInfo);
                // The folder row is deleted later, through a Handler on the calling thread's
                // Looper, after the current message finishes.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deleteDBData(sInfo);
                    }
                });

                mInfoListener.onChangeButtonType(sInfo,itemInfo);
            }
        }
    }

    /**
     * 说明：保存数据，遍历AppItemInfo 的List<>()集合，
     *      以单个AppItemInfo为参数调用updateDBData() 函数更新到DB数据层
     */
    @Override
    public void saveData() {
        // Rewrites position, owner and page id for every item, with folderId -1, so all rows are
        // placed in the dock.
        for (int i = 0; i < mAppInfoList.size(); i++){
            AppItemInfo itemInfo = mAppInfoList.get(i);
            updateDBData(itemInfo);
        }
    }
    //更新数据库方法
    private void updateDBData(AppItemInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("cellX", info.getData().cellX);
        cv.put("cellY", info.getData().cellY);
        cv.put("owner", "dock");
        cv.put("pageId", mPageId);
        cv.put("folderId", -1);
        //根据是否为文件夹类型更新数据
        if(info.getData().type==ConstVal.ItemType.FOLDER_BUTTON){
            // The last argument tells DatabaseService whether the row is a folder.
            dbService.updateData("homescreen", cv, info.getData()._id, true);
        }
        else{
            dbService.updateData("homescreen", cv, info.getData()._id, false);
        }
    }
    //将数据插入到数据库的方法。
    private void insertDBData(AppItemInfo info) {
        //先检查数据库中有无该数据
        if (dbService.checkDataExistOrNot(info.getData()._id, "homescreen")) {
            updateDBData(info);
        } else {
            //如果没有，则通过新建ContentValues cv方法，将info中的内容存入其中，最后通过将cv插入数据库来实现将该数据新插入的效果。
            ContentValues cv = new ContentValues();
            cv.put("packageName", info.getData().packageName);
            cv.put("activityName", info.getData().activityName);

            cv.put("cellX", info.getData().cellX);
            cv.put("cellY", info.getData().cellY);
            cv.put("spanX", info.getData().spanX);
            cv.put("spanY", info.getData().spanY);

            // Widget items get no itemType value here.
            if (info.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON) {
                cv.put("itemType", "launcherbutton");
            } else if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
                cv.put("itemType", "folderbutton");
            } else if (info.getData().type == ConstVal.ItemType.SHORTCUT) {
                cv.put("itemType", "shortcut");
            }
            cv.put("folderId", info.getData().folderId);
            cv.put("owner", "dock");
            cv.put("pageId", mPageId);
            cv.put("preInstalled", info.getData().preInstalled);
            cv.put("title", info.getData().title);
            // The intent is stored as a URI string made with toUri(0); it must not be null.
            cv.put("intent", info.getData().intent.toUri(0));
            if (info.getData().type == ConstVal.ItemType.SHORTCUT) {
                byte[] curicon = getByteFromIcon(info.getData().icon);
                cv.put("shortcutIcon", curicon);
            }
            cv.put("appWidgetId", info.getData().appWidgetId);
            // The new row id is cast to int and written back into the model, so later updates and
            // deletes find the row.
            info.getData()._id = (int) dbService.insertData("homescreen", cv);
        }
    }
    //删除数据库中数据的方法。
    private void deleteDBData(AppItemInfo info) {
        ContentValues cv = new ContentValues();
        // Identifies the row by _id together with packageName and activityName, and marks whether
        // it is a folder.
        cv.put("_id", info.getData()._id);
        cv.put("packageName", info.getData().packageName);
        cv.put("activityName", info.getData().activityName);
        if(info.getData().type == ConstVal.ItemType.FOLDER_BUTTON){
            dbService.deleteData("homescreen", cv,true);
        }else {
            dbService.deleteData("homescreen", cv,false);
        }
    }
    public void setPageId(int pageId)//设置页面序号，序号改变时保存数据
    {
        // Re-saves every item only when the page id actually changes, so setting the same id again
        // writes nothing.
        if (mPageId != pageId) {
            mPageId = pageId;
            saveData();
        }
    }
}
