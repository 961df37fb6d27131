/*
 * Holds the items shown on one launcher page and mirrors each change into the "homescreen" table
 * through the launcher's DatabaseService. The constructor turns stored ItemData records into item
 * infos. Adds, removals and type changes edit the in-memory list, notify the one registered
 * listener and write to the database at once. Moves only mark the page dirty, and saveData later
 * rewrites the position of every item. The page id should be set through setPageId before any
 * write, because it is stored in every inserted or updated row.
 */
package com.drarevan.launcher.basecomponent;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.ConstVal.ItemType;
import com.drarevan.launcher.DataPool;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.R;
import com.drarevan.launcher.database.DatabaseService;

import java.util.ArrayList;
import java.util.List;

public class LauncherPageInfo extends ItemsContainerInfo {

	private final String TAG = "LauncherPageInfo";
	private Context mContext;
	private DatabaseService dbService;
	private int mPageId;
	private ItemsContainerInfoListener infoListener;
	
	/**
	 * Dirty flag: moveItemTo sets it and saveData clears it. While it is false, saveData writes
	 * nothing.
	 */
	private boolean isSave = false;

	private List<AppItemInfo> mAppItemInfoList = new ArrayList<AppItemInfo>();

	public LauncherPageInfo(Context context,List<ItemData> dataList) {
		mContext = context;
		// The context must be a Launcher, or this cast throws ClassCastException.
		dbService = ((Launcher)context).getDBService();
		
		createItemsInfo(context, dataList);
	}

	/**
	 * Maps each record to an info by its type. A record of any other type gets no entry. A folder
	 * whose inner data list is empty is deleted from the database and left off the page.
	 */
	private void createItemsInfo(Context context,List<ItemData> dataList){
		DataPool dp = ((Launcher) context).getDataPool();
		for(ItemData data : dataList){
			AppItemInfo itemInfo = null;
			if (data.type == ItemType.LAUNCHER_BUTTON || data.type == ItemType.SHORTCUT) {
				itemInfo = new LauncherButtonInfo(context, data);
			} else if (data.type == ItemType.FOLDER_BUTTON) {
				if (dp.getFolderInnerDataList(data._id).size() > 0) {
					itemInfo = new FolderButtonInfo(context, data);
				} else {
					// This info is built only to carry the folder's type, so deleteDBData passes
					// true for a folder.
					AppItemInfo tmp = new FolderButtonInfo(context, data);
					//If the folder data inner has no data. Delete this folder in DB
					deleteDBData(tmp);
				}	
			} else if(data.type == ItemType.WIDGET){
				itemInfo = new HomeWidgetInfo(context, data);
			}
			
			if(itemInfo != null)
				mAppItemInfoList.add(itemInfo);
		}

	}

	@Override
	public List<AppItemInfo> getItemsInfoList() {
		return mAppItemInfoList;
	}

	@Override
	public void addItemInfo(AppItemInfo info, int position) {
		mAppItemInfoList.add(position, info);
		if (infoListener != null) {
			infoListener.onAddItemInfo(info, position);
		}
		// An _id of -1 marks a folder with no row yet. The insert stores the new row id in
		// data._id, and that id is then handed to the folder's content.
		if (info.getData().type == ItemType.FOLDER_BUTTON && info.getData()._id == -1) {

			// a new folder gets its id from the insert, then passes it on to its content
			insertDBData(info);

			((FolderButtonInfo) info).changeFolderId(info.getData()._id);

		} else {
			insertDBData(info);	
		}
	}

	@Override
	public void removeItemInfo(AppItemInfo info, boolean isDeleteData) {
		// An info not on this page is ignored completely: no listener call and no database work.
		if (mAppItemInfoList.contains(info)) {
			mAppItemInfoList.remove(info);
			if (infoListener != null) {
				infoListener.onRemoveItemInfo(info);
			}
			if (isDeleteData) {
				deleteDBData(info);
				info.getData().destroyData();
			}
			
			//Add for AppWidget
			if(info.getData().type == ItemType.WIDGET){
				((Launcher)mContext).deleteAppWidgetId(info.getData().appWidgetId);
			}
		}
	}

	@Override
	public void moveItemTo(int[] sourcePt, int targetPt[]) {
		isSave = true;
		if (infoListener != null) {
			infoListener.onMoveTo(sourcePt, targetPt);
		}
	}
	
	
	@Override
	public void addInfoListener(ItemsContainerInfoListener listener) {
		// Only one listener is kept, so a later call replaces the earlier one.
		infoListener = listener;
	}
	
	@Override
	public void saveData() {
		if(!isSave) return;
		// Writes each item's current cellX and cellY with this page's id, and clears the folder
		// link to -1.
		for(int i=0; i<mAppItemInfoList.size(); i++) {
			updateDBData(mAppItemInfoList.get(i));
		}

		isSave = false;
	}
	
	@Override
	public void changeButtonType(final AppItemInfo sInfo, ConstVal.ItemType type) {

		if (sInfo.getData().type == type) {
			return;
		}

		// A button or shortcut becomes a one-item folder at the same cell. The child keeps the
		// source's _id and title and sits at cell 0,0 inside the folder. The folder is inserted
		// with _id -1 before its content list is set.
		if ((sInfo.getData().type == ItemType.LAUNCHER_BUTTON ||
				sInfo.getData().type == ItemType.SHORTCUT ) && 
						type == ItemType.FOLDER_BUTTON) {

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
			
			FolderButtonInfo tInfo = new FolderButtonInfo(mContext, data);
			List<ItemData> list = new ArrayList<ItemData>();

			childData.title = sData.title;
			childData.cellX = 0;
			childData.cellY = 0;
			childData.spanX = sData.spanX;
			childData.spanY = sData.spanY;
			childData.icon = sData.icon;
			childData.type = sInfo.getData().type;
			childData.intent = sInfo.getData().intent;
			childData.packageName = sData.packageName;
			childData._id = sData._id;

			mAppItemInfoList.remove(sInfo);
			mAppItemInfoList.add(tInfo);
			insertDBData(tInfo);
			list.add(childData);
			tInfo.setFolderViewInfoList(list);

			infoListener.onChangeButtonType(sInfo, tInfo);
		} else if (sInfo.getData().type == ItemType.FOLDER_BUTTON && 
				(type == ItemType.LAUNCHER_BUTTON || type == ItemType.SHORTCUT)) {
			// A folder becomes a button by promoting its first inner item. That item takes the
			// folder's cell and is inserted, or updated if a row with its id already exists.
			AppItemInfo itemInfo = (AppItemInfo) ((FolderButtonInfo) sInfo).getFolderViewInfo().getItemsInfoList().get(0);
			itemInfo.getData().cellX = sInfo.getData().cellX;
			itemInfo.getData().cellY = sInfo.getData().cellY;
			mAppItemInfoList.remove(sInfo);
			mAppItemInfoList.add(itemInfo);
			insertDBData(itemInfo);

			// The folder's row is deleted in a Runnable posted to the calling thread's looper. It
			// therefore runs after this method returns, not inline.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					deleteDBData(sInfo);
				}
			});

			infoListener.onChangeButtonType(sInfo, itemInfo);

		}

	}
	

	private void updateDBData(AppItemInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("cellX", info.getData().cellX);
		cv.put("cellY", info.getData().cellY);
		cv.put("owner", "viewport");
		cv.put("pageId", mPageId);
		cv.put("folderId", -1);
		// For folders the _id is also put into the values, and true is passed to updateData.
		if (info.getData().type == ItemType.FOLDER_BUTTON) {
			cv.put("_id", info.getData()._id);
			dbService.updateData("homescreen", cv, info.getData()._id, true);
		} else {
			dbService.updateData("homescreen", cv, info.getData()._id, false);
		}
	}

	private void insertDBData(AppItemInfo info) {

		// If a row with this id already exists, only the position fields are rewritten through
		// updateDBData.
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

			// The item type is stored as a lowercase name. A type not listed here leaves itemType
			// unset.
			if (info.getData().type == ItemType.LAUNCHER_BUTTON) {
				cv.put("itemType", "launcherbutton");
			} else if (info.getData().type == ItemType.FOLDER_BUTTON) {
				cv.put("itemType", "folderbutton");
			} else if (info.getData().type == ItemType.WIDGET) {
				cv.put("itemType", "widget");
			}else if (info.getData().type == ItemType.SHORTCUT) {
				cv.put("itemType", "shortcut");
			}
			

			cv.put("folderId", info.getData().folderId);
			cv.put("owner", "viewport");
			cv.put("pageId", mPageId);
			cv.put("preInstalled", info.getData().preInstalled);
			cv.put("title", info.getData().title);
			// The intent is stored as its URI string. The intent must not be null here.
			cv.put("intent", info.getData().intent.toUri(0));
			
			
			// Only shortcuts store their icon, converted to a byte blob.
			if(info.getData().type == ItemType.SHORTCUT){
				byte[] iconBlob = getByteFromIcon(info.getData().icon);
				cv.put("shortcutIcon", iconBlob);
			}
			
			//Add Widget data 
			cv.put("appWidgetId", info.getData().appWidgetId);

			// The row id returned by the insert becomes the item's _id, narrowed to int.
			info.getData()._id = (int) dbService.insertData(
					"homescreen", cv);

		}

		Log.d(TAG, "save insert data");
	}

	/**
	 * The delete is keyed by id, package name and activity name. Folders pass true.
	 */
	private void deleteDBData(AppItemInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("_id", info.getData()._id);
		cv.put("packageName", info.getData().packageName);
		cv.put("activityName", info.getData().activityName);
		if (info.getData().type == ItemType.FOLDER_BUTTON) {
			dbService.deleteData("homescreen", cv, true);
		} else {
			dbService.deleteData("homescreen", cv, false);
		}

	}

	/**
	 * This id goes into the pageId column of every row that this page inserts or updates
	 * afterwards.
	 */
	public void setPageId(int index) {
		mPageId = index;
	}

	public int getPageId() {
		return mPageId;
	}

}
