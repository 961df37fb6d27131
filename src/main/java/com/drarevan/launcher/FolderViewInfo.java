/*
 * Keeps the app items of one folder as a list in grid order, where an item's list position sets
 * its cell: column is position modulo the folder's column count, row is position divided by it.
 * The constructor turns stored rows into items, lays them on the grid and takes the folder id from
 * the first row. Add, remove and move keep list order and cell numbers in step and tell the
 * registered listener. Rows in the "homescreen" table are written on add and on remove when asked;
 * saveData rewrites them all, but only after a move or setFolderId has set the save flag.
 */
package com.drarevan.launcher;

import android.content.ContentValues;
import android.content.Context;

import com.drarevan.launcher.database.DatabaseService;

import java.util.ArrayList;
import java.util.List;

public class FolderViewInfo extends PageModel {

	private DatabaseService dbService;
	private List<AppItemInfo> mAppInfoList;

	/**
	 * Stays -1 when the folder is built from an empty list, so rows written before setFolderId
	 * carry folderId -1.
	 */
	private int mFolderId = -1;
	/**
	 * Set by setFolderId and moveItemTo; saveData clears it after writing every item.
	 */
	private boolean isSave = false;

	private ItemsContainerInfoListener mInfoListener;

	public FolderViewInfo(Context context, List<ItemData> dataList) {

		mAppInfoList = new ArrayList<AppItemInfo>();
		dbService = ((LauncherApplication) context).getDBService();

		init(context, dataList);
		if (dataList.size() > 0) {
			mFolderId = dataList.get(0).folderId;
		}
	}

	public void setFolderId(int id) {
		mFolderId = id;

		// The flag is set first so saveData rewrites every item with the new folder id.
		isSave = true;

		saveData();

	}

	private void init(Context context, List<ItemData> dataList) {

		for (ItemData data : dataList) {
			AppItemInfo itemInfo;
			// Only launcher buttons and shortcuts become folder items; rows of any other type are
			// skipped.
			switch (data.type) {
			case LAUNCHER_BUTTON:
			case SHORTCUT:
				itemInfo = new LauncherButtonInfo(context, data);
				mAppInfoList.add(itemInfo);
				break;
			}
		}

		sortList();
	}

	// Puts each item at its stored cell, or at the first free cell when that
	// cell is taken or out of range, then renumbers the cells in order.
	private void sortList() {

		int size = LConfig.FolderView.maxColumn * LConfig.FolderView.maxRow;

		AppItemInfo[] infos = new AppItemInfo[size];

		for (int i = 0; i < mAppInfoList.size(); ++i) {
			AppItemInfo info = mAppInfoList.get(i);
			// Example with 4 columns: cellX 1, cellY 2 gives slot 9.
			int index = info.getData().cellY * LConfig.FolderView.maxColumn
					+ info.getData().cellX;
			if (index >= 0 && index < size) {
				if (infos[index] == null) {
					infos[index] = info;
				} else {
					for (int j = 0; j < size; ++j) {
						if (infos[j] == null) {
							infos[j] = info;
							// Setting j to size ends the search at the first free slot; if every
							// slot is taken, the item is left out of the rebuilt list.
							j = size;
						}
					}
				}
			} else {
				for (int j = 0; j < size; ++j) {
					if (infos[j] == null) {
						infos[j] = info;
						j = size;
					}
				}
			}
		}

		mAppInfoList.clear();

		for (int i = 0; i < infos.length; ++i) {
			if (infos[i] != null) {
				infos[i].getData().cellX = i
						% LConfig.FolderView.maxColumn;
				infos[i].getData().cellY = i
						/ LConfig.FolderView.maxColumn;
				mAppInfoList.add(infos[i]);
			}
		}
	}

	@Override
	public List<AppItemInfo> getItemsInfoList() {
		return mAppInfoList;
	}

	@Override
	public void addItemInfo(AppItemInfo info, int position) {

		int column = LConfig.FolderView.maxColumn;
		// A position past the end appends the item.
		if (position > mAppInfoList.size()) {
			position = mAppInfoList.size();
		}

		mAppInfoList.add(position, info);

		// Every item from the insert point on shifted one place, so its cell is recomputed; with 4
		// columns, the item moved from 5 to 6 gets cell (2, 1).
		for (int i = position; i < mAppInfoList.size(); ++i) {
			AppItemInfo tmpInfo = mAppInfoList.get(i);
			tmpInfo.getData().cellX = i % column;
			tmpInfo.getData().cellY = i / column;
		}

		if (mInfoListener != null) {
			mInfoListener.onAddItemInfo(info, position);
		}

		// Updates the item's row if it has an id, otherwise inserts one and stores the new id.
		insertDBData(info);
	}

	@Override
	public void removeItemInfo(AppItemInfo info, boolean isDeleteData) {

		int column = LConfig.FolderView.maxColumn;
		int index = mAppInfoList.indexOf(info);
		if (index >= 0) {
			mAppInfoList.remove(info);

			// Items after the removed one move back one place and get new cells.
			for (int i = index; i < mAppInfoList.size(); ++i) {
				mAppInfoList.get(i).getData().cellX = i % column;
				mAppInfoList.get(i).getData().cellY = i / column;
			}
			// Cells of -1 mark the item as no longer placed in this folder.
			info.getData().cellX = -1;
			info.getData().cellY = -1;

			if (mInfoListener != null) {
				mInfoListener.onRemoveItemInfo(info);
			}

			if (isDeleteData) {
				deleteDBData(info);
			}
		}

	}

	@Override
	public void removeAllItems() {

	}

	private boolean isValidIndex(int index) {
		return index >= 0 && index < mAppInfoList.size();
	}

	@Override
	public void moveItemTo(int[] dragFrom, int[] dragTo) {
		int column = LConfig.FolderView.maxColumn;

		// Only the first entry of each array is read, as a list position.
		int fromIndex = dragFrom[0];
		int toIndex = dragTo[0];

		if (isValidIndex(fromIndex) && isValidIndex(toIndex)) {
			AppItemInfo fromInfo = mAppInfoList.get(fromIndex);
			AppItemInfo toInfo = mAppInfoList.get(toIndex);

			if (fromInfo != null && toInfo != null) {
				mAppInfoList.remove(fromIndex);
				mAppInfoList.add(toIndex, fromInfo);
				// The bounds are ordered so the loop covers every shifted item; moving 5 to 1
				// renumbers positions 1 through 5.
				if (fromIndex > toIndex) {
					int tmp = fromIndex;
					fromIndex = toIndex;
					toIndex = tmp;
				}

				for (int i = fromIndex; i <= toIndex; ++i) {
					mAppInfoList.get(i).getData().cellX = i % column;
					mAppInfoList.get(i).getData().cellY = i / column;
				}

				mInfoListener.onMoveTo(dragFrom, dragTo);

				// The move is not written here; saveData writes it later.
				isSave = true;
			}
		}
	}

	@Override
	public void addInfoListener(ItemsContainerInfoListener l) {
		mInfoListener = l;
	}

	@Override
	public void changeButtonType(AppItemInfo sInfo, ConstVal.ItemType type) {

	}

	@Override
	public void saveData() {
		if (isSave) {
			for (int i = 0; i < mAppInfoList.size(); ++i) {
				insertDBData(mAppInfoList.get(i));
			}
			isSave = false;
		}

	}

	private void updateDBData(AppItemInfo info) {

		ContentValues cv = new ContentValues();
		cv.put("cellX", info.getData().cellX);
		cv.put("cellY", info.getData().cellY);
		cv.put("spanX", info.getData().spanX);
		cv.put("spanY", info.getData().spanY);
		// Folder items are stored with owner "viewport" and pageId -1; the last argument to
		// updateData is true only for folder buttons.
		cv.put("owner", "viewport");
		cv.put("pageId", -1);
		cv.put("folderId", mFolderId);

		if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
			dbService.updateData("homescreen", cv,
					info.getData()._id, true);
		} else {
			dbService.updateData("homescreen", cv,
					info.getData()._id, false);
		}
	}

	private void insertDBData(AppItemInfo info) {
		// An id above -1 means the item already has a row.
		if (info.getData()._id > -1) {
			updateDBData(info);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("packageName", info.getData().packageName);
			cv.put("activityName", info.getData().activityName);
			cv.put("cellX", info.getData().cellX);
			cv.put("cellY", info.getData().cellY);
			cv.put("spanX", info.getData().spanX);
			cv.put("spanY", info.getData().spanY);
			// Types not listed here leave itemType unset.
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

			// The returned row id is cast to int and kept, so later writes take the update path.
			info.getData()._id = (int) dbService.insertData(
					"homescreen", cv);

		}
	}

	private void deleteDBData(AppItemInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("_id", info.getData()._id);
		cv.put("packageName", info.getData().packageName);
		cv.put("activityName", info.getData().activityName);
		// Rows are matched by id, package and activity name; the flag is true only for folder
		// buttons.
		if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
			dbService.deleteData("homescreen", cv, true);
		} else {
			dbService.deleteData("homescreen", cv, false);
		}
	}

}
