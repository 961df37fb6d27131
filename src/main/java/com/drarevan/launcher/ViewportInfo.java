/*
 * Holds the ordered pages of a home-screen or all-apps grid, along with the current and home page
 * indexes, and reports each change to a single registered listener. The constructor builds the
 * pages once from per-page item lists. Later calls insert, remove or reorder whole pages, or move
 * single items between pages, and rewrite page ids so each id matches the page's list position.
 * The all-apps operations shift items across page boundaries so that earlier pages stay filled and
 * gaps drift toward the end. Most structural changes finish with itemsChanged so the listener can
 * refresh.
 */
package com.drarevan.launcher;

import android.content.Context;

import com.drarevan.launcher.basecomponent.AllAppPageInfo;
import com.drarevan.launcher.basecomponent.AppItemInfo;
import com.drarevan.launcher.basecomponent.ItemsContainerInfo;
import com.drarevan.launcher.basecomponent.LauncherPageInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewportInfo {

	/**
	 * Callbacks fire after the model has already been updated, so implementations see the new list
	 * and indexes.
	 */
	interface ViewportInfoListener {
		void onAddPage(final int index, final ItemsContainerInfo pageInfo);

		void onRemovePage(final int index);

		void onMovePageTo(final int fromIndex, final int toIndex,
				final ItemsContainerInfo pageInfo);

		void onItemsChanged();

		void onCurrentIndexChanged(int index);

		void onCurrentIndexSeted(int index);

		void onHomeIndexChanged(int index);

		void onRemoveEmptyPage(int index);
	}

	/**
	 * Pages in display order; each page's id is meant to equal its position here, and insert,
	 * remove and move rewrite ids to keep that true.
	 */
	private List<ItemsContainerInfo> mPageInfoList = new ArrayList<ItemsContainerInfo>();
	/**
	 * Holds at most one listener: addInfoListener replaces it, unbind clears it, and every
	 * notification checks for null first.
	 */
	private ViewportInfoListener listener;
	private int mCurrentIndex = 0;
	private int mHomeIndex = 0;

	public ViewportInfo(Context context, List<List<ItemData>> itemsList,
			ConstVal.OperatingModeType type, int homePageId) {
		createPageInfo(context, itemsList, type, homePageId);
	}

	private void createPageInfo(Context context, List<List<ItemData>> itemsList,
			ConstVal.OperatingModeType type, int homePageId) {
		// Each inner list becomes one page whose id is its position; a mode other than HOMESCREEN
		// or ALLAPP adds a null entry.
		for (int i = 0; i < itemsList.size(); i++) {
			ItemsContainerInfo pageInfo = null;
			switch (type) {
			case HOMESCREEN:
				pageInfo = new LauncherPageInfo(context, itemsList.get(i));
				((LauncherPageInfo) pageInfo).setPageId(i);
				break;
			case ALLAPP:
				pageInfo = new AllAppPageInfo(context, itemsList.get(i));
				((AllAppPageInfo) pageInfo).setPageId(i);
				break;
			default:
				break;
			}
			mPageInfoList.add(pageInfo);
		}

		// With no saved pages, one empty page is still created, so the list starts non-empty and
		// index 0 is valid.
		if (itemsList.size() == 0) {
			List<ItemData> dataList = new ArrayList<ItemData>();
			ItemsContainerInfo pageInfo = type == ConstVal.OperatingModeType.ALLAPP
					? new AllAppPageInfo(context, dataList)
					: new LauncherPageInfo(context, dataList);
			mPageInfoList.add(pageInfo);
		}

		// Checked against the input list size, so a homePageId of 5 with three pages is ignored
		// and both indexes stay 0.
		if (homePageId >= 0 && homePageId < itemsList.size()) {
			mHomeIndex = homePageId;
			mCurrentIndex = mHomeIndex;
		}
	}

	public void removePage(final int index) {
		// The cast means only home-screen pages can be removed here; the page's items are detached
		// before the page itself is dropped.
		LauncherPageInfo pageInfo = (LauncherPageInfo) mPageInfoList.get(index);
		List<AppItemInfo> appItemsList = pageInfo.getItemsInfoList();
		AppItemInfo removeInfo = null;

		for (int i = 0; i < appItemsList.size(); i++) {
			removeInfo = appItemsList.get(i);
			pageInfo.removeItemInfo(removeInfo, false);
		}

		mPageInfoList.remove(index);

		// Pages after the removed one shift left by one, so their ids are rewritten from index
		// onward; earlier pages keep their ids.
		for (int i = index; i < mPageInfoList.size(); i++) {
			((LauncherPageInfo) mPageInfoList.get(i)).setPageId(i);
		}

		if (listener != null)
			listener.onRemovePage(index);

		// Removing the home page resets home to 0, and removing an earlier page shifts it down, so
		// home 3 after removing page 1 becomes 2.
		if (mHomeIndex == index) {
			setHomePageIndex(0);
		} else if (index < mHomeIndex) {
			setHomePageIndex(mHomeIndex - 1);
		}

		itemsChanged();
	}

	public void appendPage(final ItemsContainerInfo pageInfo) {
		insertPage(mPageInfoList.size(), pageInfo);
	}

	public void insertPage(final int index, final ItemsContainerInfo pageInfo) {

		mPageInfoList.add(index, pageInfo);

		// The inserted page's type chooses the cast used to renumber every following page, so the
		// list is expected to hold one page type.
		for (int i = index; i < mPageInfoList.size(); i++) {
			if (pageInfo instanceof LauncherPageInfo)
				((LauncherPageInfo) mPageInfoList.get(i)).setPageId(i);
			else if (pageInfo instanceof AllAppPageInfo)
				((AllAppPageInfo) mPageInfoList.get(i)).setPageId(i);
		}

		if (listener != null)
			listener.onAddPage(index, pageInfo);
		itemsChanged();
	}

	public void movePageTo(final int moveFromIndex, final int moveToIndex) {
		ItemsContainerInfo pageInfo = mPageInfoList.get(moveFromIndex);
		mPageInfoList.remove(moveFromIndex);
		mPageInfoList.add(moveToIndex, pageInfo);
		// Only the span between the two positions changes; moving 1 to 3 shifts pages 2 and 3
		// left, and these loops renumber exactly positions 1 to 3 in either direction.
		if (moveToIndex >= moveFromIndex) {
			for (int i = moveFromIndex; i <= moveToIndex; i++) {
				((LauncherPageInfo) mPageInfoList.get(i)).setPageId(i);
			}
		} else {
			for (int i = moveFromIndex; i >= moveToIndex; i--) {
				((LauncherPageInfo) mPageInfoList.get(i)).setPageId(i);
			}
		}
		if (listener != null) {
			listener.onMovePageTo(moveFromIndex, moveToIndex, pageInfo);
		}
		itemsChanged();
	}

	void itemsChanged() {
		if (listener != null) {
			listener.onItemsChanged();
		}
	}

	public List<ItemsContainerInfo> getPagesInfo() {
		// Returns the live list rather than a copy, so edits made through it skip renumbering and
		// notifications.
		return mPageInfoList;
	}

	public void addInfoListener(ViewportInfoListener l) {
		this.listener = l;
	}

	void unbind() {
		this.listener = null;
	}

	public void setCurrentIndex(final int currentIndex, boolean isSpeed) {
		// An unchanged or out-of-range index does nothing; isSpeed selects onCurrentIndexSeted
		// instead of onCurrentIndexChanged.
		if (mCurrentIndex != currentIndex
				&& (currentIndex >= 0 && currentIndex < mPageInfoList.size())) {
			mCurrentIndex = currentIndex;
			if (listener != null && !isSpeed) {
				listener.onCurrentIndexChanged(currentIndex);
			} else if (listener != null && isSpeed) {
				listener.onCurrentIndexSeted(currentIndex);
			}
		}
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setHomePageIndex(int homePageIndex) {
		// No range check, and the listener is notified even when the value is unchanged.
		mHomeIndex = homePageIndex;
		if (listener != null)
			listener.onHomeIndexChanged(mHomeIndex);
	}

	public int getHomePageIndex() {
		return mHomeIndex;
	}

	public void addAppItemToItemsContainer(final int index,
			final AppItemInfo info) {
		LauncherPageInfo pageInfo = (LauncherPageInfo) mPageInfoList.get(index);
		// The new item is always appended after the page's last item.
		pageInfo.addItemInfo(info, pageInfo.getItemsInfoList().size());
	}

	public void addAppItemToItemsContainer(final AppItemInfo info) {

	}

	public void removeAppItemFromItemsContainer(final int index,
			final AppItemInfo info) {
		LauncherPageInfo pageInfo = (LauncherPageInfo) mPageInfoList.get(index);
		pageInfo.removeItemInfo(info, false);
	}

	public void removeAppItemFromItemsContainer(final AppItemInfo info) {
		for (int i = 0; i < mPageInfoList.size(); i++) {
			LauncherPageInfo pageInfo = (LauncherPageInfo) mPageInfoList.get(i);
			pageInfo.removeItemInfo(info, false);
		}
	}

	public void addAllAppItemToItemsContainer(final int index,
			final AppItemInfo info) {
		AllAppPageInfo pageInfo = (AllAppPageInfo) mPageInfoList.get(index);
		pageInfo.addItemInfo(info, pageInfo.getItemsInfoList().size());
	}

	public void addAllAppItemToItemsContainer(final AppItemInfo info) {

	}

	public void removeAllAppItemFromItemsContainer(
			final ItemsContainerInfo pageInfo, final AppItemInfo info,
			final ConstVal.RemoveInfoType type) {
		boolean findFlag = false;
		int i = 0;
		// Matches the page by reference, not equals; if it is not found, nothing is removed.
		for (ItemsContainerInfo curPageInfo : mPageInfoList) {
			if (curPageInfo == pageInfo) {
				findFlag = true;
				break;
			}
			i++;
		}
		if (findFlag && i < mPageInfoList.size()) {
			removeAllAppItemFromItemsContainer(i, info, type);
		}
	}

	public void removeAllAppItemFromItemsContainer(int index,
			final AppItemInfo info, final ConstVal.RemoveInfoType type) {
		AllAppPageInfo pageInfo = (AllAppPageInfo) mPageInfoList.get(index);
		AllAppPageInfo nextPageInfo = null;
		AllAppPageInfo prevPageInfo = null;
		if (index < mPageInfoList.size() - 1) {
			nextPageInfo = (AllAppPageInfo) mPageInfoList.get(index + 1);
		}
		// The previous page is looked up only for the move cases, since uninstall only pulls items
		// forward.
		if (type != ConstVal.RemoveInfoType.UNINSTALL) {
			if (index > 0) {
				prevPageInfo = (AllAppPageInfo) mPageInfoList.get(index - 1);
			}
		}
		switch (type) {
		case UNINSTALL:
			// After the item is removed, each later page gives its first item to the end of the
			// page before it, so the gap moves to the last page; each following page must hold at
			// least one item for get(0).
			pageInfo.removeItemInfo(info, true);
			// Shift the first item of each following page back by one page
			while (nextPageInfo != null) {
				AppItemInfo moveInfo = (AppItemInfo) nextPageInfo
						.getItemsInfoList().get(0);
				nextPageInfo.removeItemInfo(moveInfo, false);
				pageInfo.addItemInfo(moveInfo, pageInfo.getItemsInfoList()
						.size());
				index++;
				pageInfo = (AllAppPageInfo) mPageInfoList.get(index);
				if (index < mPageInfoList.size() - 1) {
					nextPageInfo = (AllAppPageInfo) mPageInfoList
							.get(index + 1);
				} else {
					nextPageInfo = null;
				}
			}
			// If the last page ends up empty, it is dropped and its former index, which equals the
			// new size, is reported; no ids need rewriting, and itemsChanged is not called.
			if (mPageInfoList.get(mPageInfoList.size() - 1).getItemsInfoList()
					.size() == 0) {
				mPageInfoList.remove(mPageInfoList.size() - 1);
				if (listener != null)
					listener.onRemoveEmptyPage(mPageInfoList.size());
			}
			break;
		case MOVETOLEFT:
			// The freed slot is filled at the front with the previous page's last item, which
			// requires that page to be non-empty.
			pageInfo.removeItemInfo(info, false);
			if (prevPageInfo != null) {
				AppItemInfo moveToLeftInfo = (AppItemInfo) prevPageInfo
						.getItemsInfoList().get(
								prevPageInfo.getItemsInfoList().size() - 1);
				prevPageInfo.removeItemInfo(moveToLeftInfo, false);
				pageInfo.addItemInfo(moveToLeftInfo, 0);
			}
			break;
		case MOVETORIGHT:
			// The freed slot is filled at the end with the next page's first item.
			pageInfo.removeItemInfo(info, false);
			if (nextPageInfo != null) {
				AppItemInfo moveToRightInfo = (AppItemInfo) nextPageInfo
						.getItemsInfoList().get(0);
				nextPageInfo.removeItemInfo(moveToRightInfo, false);
				pageInfo.addItemInfo(moveToRightInfo,
						pageInfo.getItemsInfoList().size());
			}
			break;
		default:
			break;
		}
	}

	public void removeAllAppItemFromItemsContainer(final AppItemInfo info) {
		for (int i = 0; i < mPageInfoList.size(); i++) {
			AllAppPageInfo pageInfo = (AllAppPageInfo) mPageInfoList.get(i);
			pageInfo.removeItemInfo(info, false);
		}
	}

	public void moveAppItem(int srcPageIndex, int destPageIndex) {
		AllAppPageInfo srcpageInfo = (AllAppPageInfo) mPageInfoList
				.get(srcPageIndex);
		AllAppPageInfo destpageInfo = (AllAppPageInfo) mPageInfoList
				.get(destPageIndex);
		int removeItemIndex = 0;
		int addItemIndex = 0;
		// Moving forward takes the source's last item and puts it first on the destination; moving
		// back takes the source's first item and appends it. With equal indexes, item 0 is removed
		// and reinserted at 0.
		if (srcPageIndex < destPageIndex) {
			removeItemIndex = srcpageInfo.getItemsInfoList().size() - 1;
			addItemIndex = 0;
		} else if (srcPageIndex > destPageIndex) {
			removeItemIndex = 0;
			addItemIndex = destpageInfo.getItemsInfoList().size();
		}
		AppItemInfo itemInfo = (AppItemInfo) srcpageInfo.getItemsInfoList().get(
				removeItemIndex);
		srcpageInfo.removeItemInfo(itemInfo, false);
		destpageInfo.addItemInfo(itemInfo, addItemIndex);
	}

	public boolean requestDragViewOnDrop(int page, ConstVal.ItemType type, int x, int y) {
		boolean valueRef = true;

		return valueRef;
	}

	public void relayoutAllApp(ConstVal.OperatingModeType type) {
		// Capacity is column times row; pages are topped up in order from front to back, so items
		// flow toward earlier pages.
		int maxCount = LConfig.LauncherPage.column * LConfig.LauncherPage.row;
		if (type == ConstVal.OperatingModeType.ALLAPP) {
			for (int i = 0; i < mPageInfoList.size(); i++) {
				AllAppPageInfo pageInfo = (AllAppPageInfo) mPageInfoList.get(i);
				List<AppItemInfo> itemsList = pageInfo.getItemsInfoList();
				// With a 4 by 5 grid, a page holding 14 items asks for 6; a page already over
				// capacity gets a negative count and the loop skips it.
				int moveCount = maxCount - itemsList.size();
				relayoutPage(i, i + 1, moveCount);
			}
		}
	}

	// Fills the page at pageIndex with up to moveNum items taken from the
	// following pages, skipping pages that are already empty.
	private void relayoutPage(int pageIndex, int movePageIndex, int moveNum) {
		if (pageIndex < mPageInfoList.size()
				&& movePageIndex < mPageInfoList.size()) {
			AllAppPageInfo pageInfo = (AllAppPageInfo) mPageInfoList
					.get(pageIndex);
			List<AppItemInfo> itemsList = pageInfo.getItemsInfoList();
			AllAppPageInfo nextPageInfo = (AllAppPageInfo) mPageInfoList
					.get(movePageIndex);
			List<AppItemInfo> nextItemsList = nextPageInfo.getItemsInfoList();
			for (int i = 0; i < moveNum; i++) {
				if (nextItemsList.size() > 0) {
					AppItemInfo itemInfo = nextItemsList.get(0);
					nextPageInfo.removeItemInfo(itemInfo, false);
					pageInfo.addItemInfo(itemInfo, itemsList.size());
				} else {
					// When the source page runs dry, the remaining count is requested from the
					// page after it, so a page needing 6 that found 2 asks the next page for 4;
					// recursion ends once movePageIndex passes the last page.
					relayoutPage(pageIndex, movePageIndex + 1, moveNum - i);
					break;
				}
			}
		}
	}
}
