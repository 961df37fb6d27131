/*
 * Keeps an ordered list of PageModel and the current page index, and tells each registered
 * listener about inserts, removals and index changes. A listener added late is replayed every
 * existing page and then the current index, so it reaches the same state as one present from the
 * start. setCurrentPageIndex drops unchanged or out-of-range values, and removePage falls back to
 * index 0 when the current page has gone.
 */
package com.drarevan.launcher.viewport;

import com.drarevan.launcher.PageModel;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewportModel
{
  protected int mCurrentPageIndex;
  protected List<PageModel> mPageModelList;
  /**
   * Listeners are notified in registration order. A listener must not add or remove listeners
   * during a callback, since the for-each over this ArrayList would throw
   * ConcurrentModificationException.
   */
  protected List<ViewportModelListener> mListeners;

  public ViewportModel()
  {
	 mPageModelList = new ArrayList<PageModel>();
	 mListeners = new ArrayList<ViewportModelListener>();
  }

  public void appendPage(PageModel pageinfo)
  {
    insertPage(mPageModelList.size(), pageinfo);
  }

  public void insertPage(int index, PageModel pageInfo)
  {
    // index must lie in 0..size, or ArrayList.add throws before any listener hears of it;
    // mCurrentPageIndex is not shifted by an insert.
    mPageModelList.add(index, pageInfo);
    for(ViewportModelListener listener : this.mListeners) {
      listener.onPageAdded(index, pageInfo);
    }
  }

  public void removePage(int index)
  {
    if (!isIndexValid(index)) {
    	return;
    }
    // Listeners are told only after the list has shrunk.
    mPageModelList.remove(index);
    for(ViewportModelListener listener : this.mListeners) {
        listener.onPageRemoved(index);
    }
    // With 3 pages and current index 2, removing page 2 leaves 2 out of range, so the current
    // index becomes 0. If the list is now empty, 0 is rejected as well and the old index stays.
    if (!isIndexValid(this.mCurrentPageIndex)) {
      setCurrentPageIndex(0);
    }
  }

  public List<PageModel> getPageModelList()
  {
    return mPageModelList;
  }

  public void addModelListener(ViewportModelListener listener)
  {
    mListeners.add(listener);
    for(PageModel info : mPageModelList) {
      listener.onPageAdded(mPageModelList.indexOf(info), info);
    }
    listener.onCurrentPageIndexChanged(this.mCurrentPageIndex);
  }

  public void removeModelListener(ViewportModelListener listener)
  {
    mListeners.remove(listener);
  }

  public void setCurrentPageIndex(int index)
  {
    // An unchanged index returns early, so listeners only hear real changes.
    if (this.mCurrentPageIndex == index) {
      return;
    }
    if (!isIndexValid(index)) {
      return;
    }
    mCurrentPageIndex = index;
    for(ViewportModelListener listener : mListeners) {
        listener.onCurrentPageIndexChanged(index);
    }
  }

  public int getSize()
  {
    return this.mPageModelList.size();
  }

  public int getCurrentPageIndex()
  {
    return this.mCurrentPageIndex;
  }

  protected boolean isIndexValid(int index)
  {
    return (index >= 0) && (index < this.mPageModelList.size());
  }

  public boolean isPageEmpty(int pageIndex) {
    if (!isIndexValid(pageIndex)) return false;
      return this.mPageModelList.get(pageIndex).getItemsInfoList().size() <= 0;
  }

  public static abstract interface ViewportModelListener
  {
    public abstract void onPageAdded(int index, PageModel pageinfo);

    public abstract void onPageRemoved(int index);

    public abstract void onCurrentPageIndexChanged(int index);
    public abstract void onAppsHiddenChanged();
  }
}
