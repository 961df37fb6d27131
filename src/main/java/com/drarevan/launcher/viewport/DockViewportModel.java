package com.drarevan.launcher.viewport;

import android.content.Context;

import android.graphics.Bitmap;

import com.drarevan.launcher.AppItemInfo;
import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DockInfo;
import com.drarevan.launcher.FolderButtonInfo;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LauncherButtonInfo;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.datatransfer.IImportAdapter;
import com.drarevan.launcher.datatransfer.ImportAdapterFactory;

import java.util.ArrayList;
import java.util.List;

public class DockViewportModel extends ViewportModel {
	private Context mContext;

	public DockViewportModel(Context context, List<List<ItemData>> dataList) {
		mContext = context;
		for (int i = 0; i < dataList.size(); i++) {
			mPageModelList.add(new DockInfo(context, dataList.get(i)));
		}
		// there is always at least one dock page
		if (dataList.size() == 0) {
			mPageModelList.add(new DockInfo(context, new ArrayList<ItemData>()));
		}
		allocatePageIds();
	}

	@Override
	public void insertPage(int index, PageModel pageInfo) {
		super.insertPage(index, pageInfo);
		allocatePageIds();
	}

	@Override
	public void removePage(int index) {
		super.removePage(index);
		allocatePageIds();
	}

	/**
	 * Adds empty pages, or removes pages: empty ones first, then from the end,
	 * never the one holding the all-apps button.
	 */
	public void changePageCount(int newPageCount) {
		int currentPageCount = mPageModelList.size();
		if (newPageCount < 1 || newPageCount == currentPageCount) {
			return;
		}
		if (newPageCount > currentPageCount) {
			for (int i = currentPageCount; i < newPageCount; i++) {
				appendPage(new DockInfo(mContext, new ArrayList<ItemData>()));
			}
		} else {
			for (int i = newPageCount; i < currentPageCount; i++) {
				int pageIndex = getLastEmptyPageIndex();
				if (pageIndex == -1) {
					pageIndex = mPageModelList.size() - 1;
					if (isContainsAllAppButton(pageIndex)) {
						pageIndex--;
					}
				}
				removeDockPage(pageIndex);
			}
		}
	}

	private void removeDockPage(int index) {
		PageModel pageInfo = mPageModelList.get(index);
		List<AppItemInfo> itemInfoList = pageInfo.getItemsInfoList();
		// each removal shrinks the list, so always take the first item
		for (int i = 0, count = itemInfoList.size(); i < count; i++) {
			pageInfo.removeItemInfo(itemInfoList.get(0), true);
		}
		removePage(index);
	}

	private int getLastEmptyPageIndex() {
		for (int i = mPageModelList.size() - 1; i >= 0; i--) {
			if (isPageEmpty(i)) {
				return i;
			}
		}
		return -1;
	}

	private boolean isContainsAllAppButton(int pageIndex) {
		for (AppItemInfo itemInfo : mPageModelList.get(pageIndex).getItemsInfoList()) {
			if (itemInfo.getData().packageName.equals(ConstVal.ALLAPPBUTTON_PACKAGENAME)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the items of the dock pages with the dock of another launcher, read through its import adapter
	 * (which places the all-apps button among them).
	 */
	public void importData(IImportAdapter.LauncherType type) {
		IImportAdapter apt = ImportAdapterFactory.chooseAdapter(mContext, type);
		List<List<ItemData>> list = apt.getDockData();
		if (list == null) {
			return;
		}
		Bitmap allAppIcon = null;
		for (PageModel pageModel : mPageModelList) {
			for (AppItemInfo itemInfo : pageModel.getItemsInfoList()) {
				if (itemInfo.getData().packageName.equals(ConstVal.ALLAPPBUTTON_PACKAGENAME)) {
					allAppIcon = itemInfo.getData().iconBitmap;
				}
			}
		}
		for (int i = 0; i < list.size() && i < mPageModelList.size(); i++) {
			PageModel page = mPageModelList.get(i);
			page.removeAllItems();
			for (ItemData data : list.get(i)) {
				int id = data._id;
				data._id = -1;
				if (data.type == ConstVal.ItemType.LAUNCHER_BUTTON) {
					if (data.packageName.equals(ConstVal.ALLAPPBUTTON_PACKAGENAME)) {
						data.iconBitmap = allAppIcon;
					}
					page.addItemInfo(new LauncherButtonInfo(mContext, data), page.getItemsInfoList().size());
				} else if (data.type == ConstVal.ItemType.FOLDER_BUTTON) {
					FolderButtonInfo info = new FolderButtonInfo(mContext, data);
					List<ItemData> folderItems = apt.getFolderData(id, "dock");
					for (ItemData item : folderItems) {
						item._id = -1;
					}
					info.setFolderViewInfoList(folderItems);
					page.addItemInfo(info, page.getItemsInfoList().size());
				}
			}
		}
	}

	private void allocatePageIds() {
		for (int i = 0; i < mPageModelList.size(); i++) {
			((DockInfo) mPageModelList.get(i)).setPageId(i);
		}
	}
}
