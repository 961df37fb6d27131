/*
 * Holds the launcher's home-screen pages as LauncherPageInfo objects, tracks which page is the
 * home page, and keeps each page's id equal to its list position. Every method that adds, moves or
 * removes a page reassigns the ids afterwards. Listeners are cast to HomeViewportModelListener
 * when notified, so every registered listener must implement it. importData fills the pages from
 * another launcher's data through an import adapter.
 */
package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.FolderButtonInfo;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LauncherButtonInfo;
import com.drarevan.launcher.LauncherPageInfo;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.datatransfer.IImportAdapter;
import com.drarevan.launcher.datatransfer.ImportAdapterFactory;

import java.util.ArrayList;
import java.util.List;

public class HomeViewportModel extends ViewportModel {
	private int mHomePageIndex;
	private Context mContext;
	public HomeViewportModel(Context context, List<List<ItemData>> itemDataList, int homePageIndex){
		mContext = context;
		for (int i = 0; i < itemDataList.size(); i++) {
			mPageModelList.add(new LauncherPageInfo(context, itemDataList.get(i)));
		}
		//for first initialization, there might be no data, thus at least one page is needed
		if(itemDataList.size() == 0){
			mPageModelList.add(new LauncherPageInfo(context, new ArrayList<ItemData>()));
		}
		
		allocatePageIds();
		// An out-of-range stored index falls back to the first page, and the viewport opens on the
		// home page.
		mHomePageIndex = isIndexValid(homePageIndex) ? homePageIndex : 0;
		mCurrentPageIndex = mHomePageIndex;
	}
	
	public void appendPage(LauncherPageInfo pageInfo){
		insertPage(mPageModelList.size(), pageInfo);
	}
	
	public void insertPage(int index, LauncherPageInfo pageInfo){
		super.insertPage(index, pageInfo);
		allocatePageIds();
	}
	
	public void movePage(int from, int to){
		// The page is removed first, so `to` counts positions in the shortened list.
		mPageModelList.add(to, mPageModelList.remove(from));
		for (ViewportModelListener listener : mListeners) {
			((HomeViewportModelListener) listener).onPageMoved(from, to);
		}
		allocatePageIds();
	}
	
	@Override
	public void removePage(int index){
		super.removePage(index);
		
		// Removing the home page makes page 0 home. Removing an earlier page shifts home down by
		// one, e.g. home 3, remove 1, home becomes 2.
		if(mHomePageIndex == index){
			setHomePageIndex(0);	
		} else if(mHomePageIndex > index){
			setHomePageIndex(mHomePageIndex - 1);
		}
		allocatePageIds();
	}
	
	public List<LauncherPageInfo> getPagesInfo(){
		List<LauncherPageInfo> pagesInfo = new ArrayList<LauncherPageInfo>();
		for (PageModel pageModel : mPageModelList) {
			pagesInfo.add((LauncherPageInfo)pageModel);
		}
		return pagesInfo;
	}
	
	public void addModelListener(ViewportModelListener listener){
		super.addModelListener(listener);
		((HomeViewportModelListener)listener).onHomePageIndexChanged(mHomePageIndex);
	}
	
	public void setHomePageIndex(int index){
		// Listeners are told only when the value really changes.
		if(mHomePageIndex != index){
			mHomePageIndex = index;
			for (ViewportModelListener listener : mListeners) {
				((HomeViewportModelListener)listener).onHomePageIndexChanged(index);
			}
		}
	}
	
	public int getHomePageIndex(){
		return mHomePageIndex;
	}
	
	/**
	 * A page id is its position, so this must run after every structural change.
	 */
	private void allocatePageIds(){
		for (int i = 0; i < mPageModelList.size(); i++) {
			((LauncherPageInfo)mPageModelList.get(i)).setPageId(i);
		}
	}
	
	public interface HomeViewportModelListener extends ViewportModelListener {
		void onHomePageIndexChanged(int index);
		void onPageMoved(int from, int to);
	}
	
	public void importData(IImportAdapter.LauncherType type) {
		IImportAdapter apt = ImportAdapterFactory.chooseAdapter(mContext, type);
		List<List<ItemData>> list = apt.getHomescreenData();
		if (list != null) {

			int pageNum = list.size();
			int size = mPageModelList.size();
			// Only min(imported, existing) pages are overwritten here, e.g. 5 imported over 3
			// existing overwrites 3. Existing pages past the imported count keep their items.
			int tmpNum = pageNum;
			if (pageNum > size) {
				tmpNum = size;
			}
			for (int i = 0; i < tmpNum; i++) {
				List<ItemData> tmpList = list.get(i);
				// 清空本页数据
				((LauncherPageInfo) mPageModelList.get(i)).removeAllItems();
				for (ItemData data : tmpList) {
					// Item types other than buttons and folders are skipped.
					if (data.type == ConstVal.ItemType.LAUNCHER_BUTTON) {
						data._id = -1;
						LauncherButtonInfo info = new LauncherButtonInfo(
								mContext, data);
						((LauncherPageInfo) mPageModelList.get(i)).addItemInfo(
								info,
								((LauncherPageInfo) mPageModelList.get(i))
										.getItemsInfoList().size());
					} else if (data.type == ConstVal.ItemType.FOLDER_BUTTON) {
						// The imported id is read before resetting it because it is the key for
						// this folder's contents. The -1 marks the folder and its children as new
						// items.
						int id = data._id;
						data._id = -1;
						FolderButtonInfo info = new FolderButtonInfo(mContext,
								data);
						List<ItemData> list2 = apt.getFolderData(id,
								"viewport");
						for (int j = 0; j < list2.size(); j++) {
							list2.get(j)._id = -1;
						}
						info.setFolderViewInfoList(list2);
						((LauncherPageInfo) mPageModelList.get(i)).addItemInfo(
								info,
								((LauncherPageInfo) mPageModelList.get(i))
										.getItemsInfoList().size());
					}
				}
			}
			// 如果旧的数据大于默认的页数,增加页数
			if (pageNum > size) {
				LauncherPageInfo info;
				for (int i = size; i < pageNum; i++) {
					List<ItemData> tmpList = list.get(i);
					info = new LauncherPageInfo(mContext,
							new ArrayList<ItemData>());
					// The page is added to the model, and gets its id, before its items are filled
					// in.
					this.appendPage(info);
					for (int j = 0; j < tmpList.size(); j++) {
						ItemData data = tmpList.get(j);
						if (data.type == ConstVal.ItemType.LAUNCHER_BUTTON) {
							data._id = -1;
							LauncherButtonInfo info2 = new LauncherButtonInfo(
									mContext, data);
							// Each item goes in at position 0, so this page holds its items in
							// reverse import order, unlike the pages above, which append.
							info.addItemInfo(info2, 0);
						} else if (data.type == ConstVal.ItemType.FOLDER_BUTTON) {
							int id = data._id;
							data._id = -1;
							FolderButtonInfo info3 = new FolderButtonInfo(
									mContext, data);
							List<ItemData> list2 = apt.getFolderData(id,
									"viewport");
							for (int z = 0; z < list2.size(); z++) {
								list2.get(z)._id = -1;
							}
							info3.setFolderViewInfoList(list2);
							info.addItemInfo(info3, 0);
						}
					}
				}
			}
		}
	}
}
