package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.AppItemInfo;
import com.drarevan.launcher.DockInfo;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.PageModel;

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
			if (itemInfo.getData().packageName.equals("com.drarevan.allapp")) {
				return true;
			}
		}
		return false;
	}

	private void allocatePageIds() {
		for (int i = 0; i < mPageModelList.size(); i++) {
			((DockInfo) mPageModelList.get(i)).setPageId(i);
		}
	}
}
