/*
 * Holds one all-apps page as an ordered list of app items, where a list index stands for a grid
 * cell through the configured column count. Adding, removing and moving items keeps the items'
 * cellX/cellY in step with their new list positions and notifies the optional container listener
 * and change listener. Moves only set a dirty flag, and saveData later walks every item through
 * updateDBData. The tab-aware methods write rows to the "customtab" table through the
 * application's database service: they update a row when the item's _id is above -1 and insert one
 * otherwise.
 */
package com.drarevan.launcher;

import android.content.ContentValues;
import android.content.Context;

import com.drarevan.launcher.database.DatabaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * a allapp page are compose of many itemInfos.
 * interact with Viewport.
 *
 */
 public class AllAppPageInfo extends PageModel {
    /**
     * Fired after addItemInfo and removeItemInfo, but not after moveItemTo.
     */
    public interface ItemChangeListener {
       public void onItemChanged();
   }
    /**
     * Each listener slot holds one listener, so a later add call replaces the earlier one.
     */
    private ItemsContainerInfoListener mInfoListener;
    private ItemChangeListener mItemChangeListener;
    private int mPageId;
    /**
     * Dirty flag: moveItemTo sets it, while saveData and removeItemInfo clear it.
     */
    private boolean isSave = false;
    private DatabaseService dbService;
    
    /**
     * each allapp page have a itemInfoList
     */
    private List<AppItemInfo> mAppInfoList = new ArrayList<AppItemInfo>();

    public AllAppPageInfo(Context context, List<ItemData> itemDatas) {
        // The context must be the LauncherApplication instance itself, or this cast throws
        // ClassCastException.
        dbService = ((LauncherApplication) context).getDBService();
        init(context, itemDatas);
    }

    /**
     * @param context
     * @param list contain the AppdrawerViewportModel's itemDatas.
     */
    private void init(Context context, List<ItemData> list) {
    	for (ItemData data : list) {
            // only LAUNCHER_BUTTON items are taken; other types are skipped
            switch (data.type) {
                case LAUNCHER_BUTTON:
                	AppItemInfo itemInfo = new LauncherButtonInfo(context, data);
                	// Skips items that AppItemInfo's equals reports as already present.
                	if (!mAppInfoList.contains(itemInfo)) {
                        mAppInfoList.add(itemInfo);
                    }
                break;
            }
        }
	}

    /**
     * @param position int array, position[0] is X index, position[1] is Y index
     * @return to AppItemInfoList's index.
     */
	private int getIndexInList(int[] position) {
        // Row-major mapping, e.g. with 4 columns position {2, 1} gives 1 * 4 + 2 = 6.
        return position[1] * LConfig.AllAppPage.column + position[0];
    }

    @Override
    public List<AppItemInfo> getItemsInfoList() {
        return mAppInfoList;
    }

    @Override
    public void addItemInfo(AppItemInfo itemInfo, int index) {
    	String pkgName = itemInfo.getData().packageName;
		String activityName = itemInfo.getData().activityName;
		// Only launcher buttons are checked for duplicates, matched by package and activity name;
		// a duplicate returns silently, with no listener call and no database write.
		if (itemInfo.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON) {
			for (AppItemInfo appInfo : mAppInfoList) {
				if (appInfo.getData().packageName.equals(pkgName) && appInfo.getData().activityName.equals(activityName)) {
					return;
				}
			}
    	}
    	// An index past the end becomes an append; a negative index is not clamped and makes add
    	// throw IndexOutOfBoundsException.
    	if (index > mAppInfoList.size()) {
    		index = mAppInfoList.size();
    	}
    	
		mAppInfoList.add(index, itemInfo);
		if (mInfoListener != null) {
			mInfoListener.onAddItemInfo (itemInfo, index);
		}
		if (mItemChangeListener != null) {
			mItemChangeListener.onItemChanged();
		}
		insertDBData(itemInfo);
	}

	/**
	 * This tab overload does no duplicate check. It renumbers the cells of the inserted item and
	 * every item after it, e.g. with 4 columns, index 5 gives cellX 1 and cellY 1.
	 */
	public void addItemInfo(AppItemInfo itemInfo, int index, String tabName, int tabId) {
		int column = LConfig.AllAppPage.column;
    	if (index > mAppInfoList.size()) {
    		index = mAppInfoList.size();
    	}
    	mAppInfoList.add(index, itemInfo);
    	int len = mAppInfoList.size();
    	for (int i = index; i < len; i++) {
            AppItemInfo info = mAppInfoList.get(i);
            info.getData().cellX = i % column;
            info.getData().cellY = i / column;
        }
		if (mInfoListener != null) {
			mInfoListener.onAddItemInfo (itemInfo, index);
		}
		if (mItemChangeListener != null) {
			mItemChangeListener.onItemChanged();
		}
		// Only the inserted item's row is written here; the shifted items' new cells are changed
		// in memory only.
		insertTabDBData(itemInfo, tabName, tabId);
	}

    @Override
	public void removeItemInfo(AppItemInfo itemInfo, boolean fromDB) {
		int column = LConfig.AllAppPage.column;
		// The index is read before removal, so the loop starts at the slot the item left and gives
		// each following item the cell one step earlier.
		int index = mAppInfoList.indexOf(itemInfo);
		mAppInfoList.remove(itemInfo);
        for (int i = index; i < mAppInfoList.size(); i++) {
        	mAppInfoList.get(i).getData().cellX = i % column;
        	mAppInfoList.get(i).getData().cellY = i / column;
        }
        // Marks the removed item as off the grid.
        itemInfo.getData().cellX = -1;
        itemInfo.getData().cellY = -1;
        
		if (mInfoListener != null) {
			mInfoListener.onRemoveItemInfo (itemInfo);
		}
		if (mItemChangeListener != null) {
			mItemChangeListener.onItemChanged();
		}
        
		int len = mAppInfoList.size();
		// Each item that shifted is passed to updateDBData.
		for (int i = index; i < len; i++) {
            updateDBData(mAppInfoList.get(i));
        }
		
		isSave = false;
		if (fromDB) deleteDBData(itemInfo);
	}

    /**
     * move one AppItemInfo from dragFrom to dragTo
     */
	@Override
    public void moveItemTo(int[] dragFrom, int[] dragTo) {
    	int column = LConfig.AllAppPage.column;
		int fromIndex = getIndexInList(dragFrom);
        int toIndex = getIndexInList(dragTo);
        
        // A position past the end of the list yields null. The move happens only when both cells
        // hold items, so a drop on an empty cell changes nothing.
        AppItemInfo fromItemInfo = fromIndex < mAppInfoList.size() ? mAppInfoList.get(fromIndex) : null;
        AppItemInfo toItemInfo = toIndex < mAppInfoList.size() ? mAppInfoList.get(toIndex) : null;
        
        if (fromItemInfo != null && toItemInfo != null) {
        	// Remove, then insert at toIndex. Example: moving from 1 to 4 puts the item at 4 and
        	// shifts the items at 2..4 down to 1..3.
        	mAppInfoList.remove(fromIndex);
            mAppInfoList.add(toIndex, fromItemInfo);
            
            // Orders the bounds so that the loop renumbers every affected slot from low to high.
            if (fromIndex > toIndex) {
                int temp = fromIndex;
                fromIndex = toIndex;
                toIndex = temp;
            }
            
            for (int i = fromIndex; i <= toIndex; i++) {
            	mAppInfoList.get(i).getData().cellX = i % column;
            	mAppInfoList.get(i).getData().cellY = i / column;
            }
            
    		if (mInfoListener != null) {
    			// The listener receives the grid positions, not the list indices.
    			mInfoListener.onMoveTo(dragFrom, dragTo);
    		}
    		
    		isSave = true;
        }
	}
    
	@Override
    public void addInfoListener(ItemsContainerInfoListener infoListener) {
		mInfoListener = infoListener;
	}
    
    @Override
	public void saveData() {
    	// Without a pending move there is nothing to write.
    	if (!isSave) return;
    	
    	for (int i = 0; i < mAppInfoList.size(); i++){
    		updateDBData(mAppInfoList.get(i));
    	}
    	isSave = false;
	}

	private void updateDBData(final AppItemInfo info) {
	}
	
	private void insertDBData(AppItemInfo info) {
		updateDBData(info);
	}
	
	private void deleteDBData(AppItemInfo info) {
	}
	
	@Override
	public void removeAllItems() {
	}
	
	public void setPageId(int index) {
		mPageId = index;
	}
    
	public int getPageId() {
		return mPageId;
	}

	@Override
	public void changeButtonType(AppItemInfo sInfo, ConstVal.ItemType type) {
		
	}
	
	public void addItemChangeListener(ItemChangeListener listener) {
		mItemChangeListener = listener;
	}
	
	/**
	 * Always inserts a new row and stores the returned row id, cast to int, in _id. itemType is
	 * set only for launcher and folder buttons; other types leave it unset.
	 */
	public void writeToDBData(AppItemInfo itemInfo, String tabName, int tabId) {
		ContentValues cv = new ContentValues();
		cv.put("tabName", tabName);
		cv.put("tabId", tabId);
		cv.put("packageName", itemInfo.getData().packageName);
        cv.put("activityName", itemInfo.getData().activityName);
        cv.put("cellX",itemInfo.getData().cellX);
		cv.put("cellY",itemInfo.getData().cellY);
		cv.put("spanX",itemInfo.getData().spanX);
		cv.put("spanY",itemInfo.getData().spanY);
        if (itemInfo.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON) {
        	cv.put("itemType", "launcherbutton");
        } else if (itemInfo.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
        	cv.put("itemType", "folderbutton");
        }
        cv.put("folderId", itemInfo.getData().folderId);
        cv.put("owner", "allapp");
        cv.put("pageId", mPageId);
        cv.put("preInstalled", itemInfo.getData().preInstalled);
        cv.put("title", itemInfo.getData().title);
        cv.put("appWidgetId", itemInfo.getData().appWidgetId);
        // The row id returned as a long is narrowed to int before it is stored in _id.
        itemInfo.getData()._id = (int) dbService.insertData("customtab", cv);
	}
	
	/**
	 * Updates only the tab, cell, page, owner and isHidden columns of the row with the item's _id;
	 * the flag passed to updateData is true for folder buttons and false otherwise.
	 */
	private void updateTabDBData(AppItemInfo itemInfo, String tabName, int tabId) {
		ContentValues cv = new ContentValues();
		cv.put("tabName", tabName);
        cv.put("tabId", tabId);
        cv.put("cellX", itemInfo.getData().cellX);
		cv.put("cellY", itemInfo.getData().cellY);
		cv.put("pageId", mPageId);
		cv.put("owner", "allapp");
		cv.put("isHidden", itemInfo.getData().isHidden);
		if (itemInfo.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
            dbService.updateData("customtab", cv, itemInfo.getData()._id, true);
        } else {
            dbService.updateData("customtab", cv, itemInfo.getData()._id, false);
        }
	}
	
	public void insertTabDBData(AppItemInfo itemInfo, String tabName, int tabId) {
		// An _id above -1 means the row already exists. The insert branch also stores isHidden,
		// which writeToDBData does not.
		if (itemInfo.getData()._id > -1) {
			//itemInfo has in db. update it.
			updateTabDBData(itemInfo, tabName, tabId);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("tabName", tabName);
	        cv.put("tabId", tabId);
			cv.put("packageName", itemInfo.getData().packageName);
			cv.put("activityName", itemInfo.getData().activityName);
			cv.put("cellX",itemInfo.getData().cellX);
			cv.put("cellY",itemInfo.getData().cellY);
			cv.put("spanX",itemInfo.getData().spanX);
			cv.put("spanY",itemInfo.getData().spanY);
	        cv.put("isHidden", itemInfo.getData().isHidden);
	        if (itemInfo.getData().type == ConstVal.ItemType.LAUNCHER_BUTTON) {
	        	cv.put("itemType", "launcherbutton");
	        } else if (itemInfo.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
	        	cv.put("itemType", "folderbutton");
	        }
	        cv.put("folderId", itemInfo.getData().folderId);
	        cv.put("owner", "allapp");
	        cv.put("pageId", mPageId);
	        cv.put("preInstalled", itemInfo.getData().preInstalled);
	        cv.put("title", itemInfo.getData().title);
	        cv.put("appWidgetId", itemInfo.getData().appWidgetId);
	        itemInfo.getData()._id = (int) dbService.insertData("customtab", cv);
		}
		
		
	}
	
	/**
	 * The row is matched by _id, package and activity; the flag passed to deleteData is true for
	 * folder buttons and false otherwise.
	 */
	public void deleteTabDBData(AppItemInfo itemInfo) {
		ContentValues cv = new ContentValues();
		cv.put("_id", itemInfo.getData()._id);
		cv.put("packageName", itemInfo.getData().packageName);
        cv.put("activityName", itemInfo.getData().activityName);
        if (itemInfo.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
            dbService.deleteData("customtab", cv, true);
        } else {
            dbService.deleteData("customtab", cv, false);
        }
	}
}
