/*
 * Keeps the dock's ordered list of pages, the current and home page positions, and an optional
 * listener that is told about page inserts, removals and current-index changes. The constructor
 * builds one page per item list. insertPage and removePage keep each page's id equal to its list
 * position. changePageCount grows the dock by appending empty pages. It shrinks it by removing
 * empty pages first and then pages from the end, and removePage refuses any page holding the item
 * with package "com.drarevan.allapp".
 */
package com.drarevan.launcher.basecomponent;

import android.content.Context;

import com.drarevan.launcher.ItemData;

import java.util.ArrayList;
import java.util.List;

public class DockViewportInfo {
    /**
     * Page order is display order; after each insert or remove, the ids of the pages from the
     * changed position onward are reset to their new positions.
     */
    private List<ItemsContainerInfo> mPageInfoList = new ArrayList<ItemsContainerInfo>();
    private int mCurrentIndex = 0;
    private int mHomeIndex = 0;
    private DockVpInfoListener listener;
    private Context mContext;
    /**
     * Each callback fires only after the list or index has already been updated.
     */
    interface DockVpInfoListener{
        void onAddPage(int index, ItemsContainerInfo page);
        void onRemovePage(int index);
        void onCurrentIndexChanged(int index);
    }

    public DockViewportInfo(Context context, List<List<ItemData>> items, int homeIndex) {
        createPageInfo(context, items, homeIndex);
        mContext = context;
    }

    private void createPageInfo(Context context, List<List<ItemData>> items, int homeIndex) {
        for (int i = 0; i < items.size(); i++) {
            ItemsContainerInfo info = new DockInfo(context, items.get(i));
            mPageInfoList.add(info);
            ((DockInfo)info).setPageId(i);
        }
        // With no item lists, one empty page is still added, so a new instance never has zero
        // pages.
        if (items.size() == 0) {
            List<ItemData> pages = new ArrayList<ItemData>();
            ItemsContainerInfo info = new LauncherPageInfo(context, pages);
            mPageInfoList.add(info);
        }
        // A home index outside the page range leaves both indexes at 0; e.g. three lists with
        // homeIndex 5 make page 0 current. With no item lists this test always fails.
        if (homeIndex >= 0 && homeIndex < items.size()) {
            mHomeIndex = homeIndex;
            mCurrentIndex = mHomeIndex;
        }
    }

    public List<ItemsContainerInfo> getPagesInfo() {
        return mPageInfoList;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index is ignored, and the listener is not called.
        if (index < 0 || index >= mPageInfoList.size()) {
            return;
        }
        mCurrentIndex = index;
        if (listener != null) {
            listener.onCurrentIndexChanged(index);
        }
    }

    public void appendPage(ItemsContainerInfo info) {
        // Inserting at the current size places the page last.
        insertPage(mPageInfoList.size(), info);
    }

    public void insertPage(int index, ItemsContainerInfo info) {
        mPageInfoList.add(index, info);
        // Every page from the insert point onward moves right by one, so its id is renumbered;
        // e.g. inserting at 1 among three pages gives ids 0, 1, 2, 3.
        for (int i = index; i < mPageInfoList.size(); i++) {
            ((DockInfo)mPageInfoList.get(i)).setPageId(i);
        }
        if (listener != null) {
            listener.onAddPage(index, info);
        }
    }

    private boolean isContainsAllAppButton(int pageIndex) {
        boolean result = false;
        if (pageIndex < 0 || pageIndex >= mPageInfoList.size()) {
            return result;
        }
        DockInfo pageInfo = (DockInfo)mPageInfoList.get(pageIndex);
        List<AppItemInfo> itemInfoList = pageInfo.getItemsInfoList();
        for(int i = 0; i < itemInfoList.size(); i++) {
            AppItemInfo itemInfo = itemInfoList.get(i);
            // Only the package name is checked to find the all-apps button.
            if (itemInfo.getData().packageName.equals("com.drarevan.allapp")) {
                return true;
            }
        }
        return result;
    }

    public boolean removePage(int index) {
        boolean result = false;
        // Out-of-range pages and the page with the all-apps button are refused with false, and
        // nothing is changed.
        if (index < 0 || index >= mPageInfoList.size() || isContainsAllAppButton(index)) {
            return result;
        }
        DockInfo pageInfo = (DockInfo)mPageInfoList.get(index);
        List<AppItemInfo> itemInfoList = pageInfo.getItemsInfoList();
        AppItemInfo currentInfo;
        // Each removal shrinks the list, so always take the first item.
        for(int i = 0, count = itemInfoList.size(); i < count; i++) {
             currentInfo = itemInfoList.get(0);
             pageInfo.removeItemInfo(currentInfo, true);
        }
        // The page leaves the list only after all its items have been removed through the page
        // itself.
        mPageInfoList.remove(index);
        for (int i = index; i < mPageInfoList.size(); i++) {
            ((DockInfo)mPageInfoList.get(i)).setPageId(i);
        }
        if (listener != null) {
            listener.onRemovePage(index);
        }
        // If the current page was removed, the previous page becomes current, or page 0 stays
        // current; e.g. current 2, remove 2 gives 1. A current page after the removed one shifts
        // down; e.g. current 3, remove 1 gives 2.
        if (index == mCurrentIndex) {
            if (index == 0) {
                setCurrentIndex(mCurrentIndex);
            } else {
                setCurrentIndex(mCurrentIndex - 1);
            }
        } else if (mCurrentIndex > index) {
            setCurrentIndex(mCurrentIndex - 1);
        }
        return true;
    }

    public void setInfoListener(DockVpInfoListener l) {
        listener = l;
    }
    
    public void changePageCount(int newPageCount) {
        int currentPageCount = mPageInfoList.size();
        // Counts below one or equal to the present count do nothing.
        if (newPageCount < 1 || newPageCount == currentPageCount) {
            return;
        }
        if (newPageCount > currentPageCount) {
            int d = newPageCount - currentPageCount;
            for (int i = 0; i < d; i++) {
                // Added pages are empty and use the context saved by the constructor.
                appendPage(new DockInfo(mContext, new ArrayList<ItemData>()));
            }
        } else {
            int d = currentPageCount - newPageCount;
            int pageIndex;
            List<ItemsContainerInfo> emptyPages = getEmptyPages();
            // Remove empty pages first, then pages from the end, skipping the one with the all-apps button.
            for (int i = 0; i < d; i++) {
                if (emptyPages.size() > 0) {
                    // The last empty page in the snapshot is removed first.
                    pageIndex = mPageInfoList.indexOf(emptyPages.get(emptyPages.size() - 1));
                    if (pageIndex != -1) {
                        if (!removePage(pageIndex)) {
                            // A refused removal decrements i, so the loop keeps going until d
                            // pages have been removed.
                            i--;
                        } else {
                            // The page leaves the candidate list only after it was actually
                            // removed.
                            emptyPages.remove(emptyPages.size() - 1);
                        }
                    }
                } else {
                    pageIndex = mPageInfoList.size() - 1;
                    // If the last page holds the all-apps button, the page before it is removed
                    // instead; e.g. with four pages and the button on page 3, page 2 goes.
                    if (!removePage(isContainsAllAppButton(pageIndex) ? (pageIndex - 1) : pageIndex)) {
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Collects the pages with zero items, in page order, as a snapshot taken before any removal.
     */
    private List<ItemsContainerInfo> getEmptyPages() {
        List<ItemsContainerInfo> pages = new ArrayList<ItemsContainerInfo>();
        for (int i = 0; i < mPageInfoList.size(); i++) {
            if (mPageInfoList.get(i).getItemsInfoList().size() == 0) {
                pages.add(mPageInfoList.get(i));
            }
        }
        return pages;
    }
}
