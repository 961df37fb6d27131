/*
 * A drawer tab that shows one app model in two ways: as a paged grid viewport, or as a list with a
 * letter index. Both children fill the whole tab, and only their visibility changes. The current
 * layout type is shared state. Model-listener callbacks and onLayoutTypeChanged both read it to
 * rebuild the view. Grid layouts flatten and sort the model's items and write them back through
 * drawerGridLayoutChanged, while list layouts hand them to the list adapter. Custom tabs also keep
 * a placeholder "add" item on the first page.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drarevan.launcher.allappDrawerHelper.AppdrawerListViewAdapter;
import com.drarevan.launcher.allappDrawerHelper.CustomComparator;
import com.drarevan.launcher.allappDrawerHelper.LetterListViewListener;
import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.viewport.AppDrawerViewport;
import com.drarevan.launcher.viewport.AppDrawerViewportModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppDrawerTab extends ViewGroup implements DrawerTab {
	private Context mContext;
	private AppdrawerListViewAdapter mAppDrawerListViewAdapter;
	private AppDrawerViewportModel mAppDrawerViewportModel;
	private DrawerTab.DrawerType mDrawerType;
	private DrawerWindow mContainer;
	private AppDrawerViewport mAppDrawerViewport;
	private RelativeLayout mAppDrawerListView;

	public AppDrawerTab(Context context, DrawerWindow container, AppDrawerViewportModel appmodel, DrawerType dType) {
		super(context);
		// Set before the listener and viewport exist, so callbacks can read it. The tab starts as
		// an alphabetical grid.
		mCurrentLayoutType = DrawerLayoutType.GRID_LAYOUT_ALPHABET;
		mContext = context;
		mContainer = container;
		mAppDrawerViewportModel = appmodel;
		mDrawerType = dType;
		mAppDrawerViewportModel.addModelListener(new AppDrawerViewportModel.AppDrawerViewportModelListener() {
			@Override
			public void onPageAdded(int position, PageModel pageInfo) {
			}

			@Override
			public void onPageRemoved(int index) {
			}

			@Override
			public void onCurrentPageIndexChanged(int index) {
			}

			@Override
			public void onPageChanged(AllAppPageInfo pageInfo) {
				// updateTabListViewAdapter does nothing until the list view has been created, so
				// in grid mode a page change only matters to the custom tab's placeholder check.
				if (mDrawerType == DrawerType.TAB_ALL_APP) {
					updateTabListViewAdapter(mCurrentLayoutType);
				} else if (mDrawerType == DrawerType.TAB_CUSTOM) {
					updateTabListViewAdapter(mCurrentLayoutType);
					addOrRemoveDefaultButton();
				}
			}
			
			@Override
			public void onAppsHiddenChanged() {
				// the model rebuilt its pages unsorted: sort them again as the layout says
				if (mDrawerType == DrawerType.TAB_ALL_APP) {
					// Re-running onLayoutTypeChanged sorts the rebuilt pages again for grid
					// layouts, or refreshes the list adapter for list layouts.
					onLayoutTypeChanged(mCurrentLayoutType);
				} else if (mDrawerType == DrawerType.TAB_CUSTOM) {
					onLayoutTypeChanged(mCurrentLayoutType);
					addOrRemoveDefaultButton();
				}
			}
		});
		// The grid viewport is created eagerly, while the list view waits until a list layout is
		// first chosen. The grid branch of onLayoutTypeChanged relies on this viewport being
		// non-null.
		createDrawerViewport();
		if (mDrawerType == DrawerType.TAB_CUSTOM) {
		    addOrRemoveDefaultButton();
		}
	}
    
	private void addOrRemoveDefaultButton() {
		// If page 0 is empty, the placeholder button is added. If page 0 holds more than one item
		// and the first is the placeholder package, the placeholder is removed from the page and
		// its database record deleted. A page holding only the placeholder keeps it.
		if (mAppDrawerViewportModel.isPageEmpty(0)) {
			addDefaultButtonForCustomTab();
		} else {
		    AllAppPageInfo pageInfo = (AllAppPageInfo) mAppDrawerViewportModel.getPageModeList().get(0);
		    if (pageInfo.getItemsInfoList().size() > 1) {
		    	AppItemInfo firstItemInfo = (AppItemInfo) pageInfo.getItemsInfoList().get(0);
		    	if (firstItemInfo.getData().packageName.equals("com.drarevan.emptypage")) {
	                pageInfo.removeItemInfo((AppItemInfo) pageInfo.getItemsInfoList().get(0), true);
	                pageInfo.deleteTabDBData(firstItemInfo);
	            }
		    }
		}
	}
	private void addDefaultButtonForCustomTab(){
		PageModel pageInfo = mAppDrawerViewportModel.getPageModeList().get(0);
		ItemData itemVirtualData = new ItemData();
		itemVirtualData.preInstalled = 2;
		itemVirtualData.title = "";
		itemVirtualData.packageName = "com.drarevan.emptypage";
		itemVirtualData.iconBitmap = LConfig.drawableToBitmap(mContext.getResources()
		        .getDrawable(R.drawable.add_icon_in_drawer));
		itemVirtualData.owner  = "allapp";
		// The position argument is the last cell of a page: with 4 columns and 5 rows it would be
		// 4 * 5 - 1 = 19.
		AppItemInfo itemInfo = new LauncherButtonInfo(mContext, itemVirtualData);
		((AllAppPageInfo)pageInfo).addItemInfo(itemInfo, LConfig.AllAppPage.column * LConfig.AllAppPage.row - 1, mAppDrawerViewportModel.getTitle(), mAppDrawerViewportModel.getId());
	}
	public AppDrawerViewport getAppDrawerViewport() {
		return mAppDrawerViewport;
	}
	
	private DrawerLayoutType mCurrentLayoutType;
	
	/**
	 * List types create the list view on first use, show it and hide the grid. All other types
	 * show the grid, hide any list view and re-sort the model.
	 */
	public void onLayoutTypeChanged(DrawerLayoutType type) {
		if (mCurrentLayoutType != type) {
			mCurrentLayoutType = type;
		}
		
		switch (type) {
		case LIST_LAYOUT_ALPHABET:
		case LIST_LAYOUT_MODIFY_TIME:
			if (mAppDrawerListView == null) {
				createListView();
			}
			mAppDrawerListView.setVisibility(View.VISIBLE);
			if (mAppDrawerViewport != null) {
				mAppDrawerViewport.setVisibility(View.GONE);
			}
			updateTabListViewAdapter(type);
			break;
		default:
			// Every grid type lands here. mAppDrawerViewport is always set by the constructor, so
			// no null check is needed.
			mAppDrawerViewport.setVisibility(View.VISIBLE);
			if (mAppDrawerListView != null) {
				mAppDrawerListView.setVisibility(View.GONE);
			}
			updateTabGridViewAdapter(type);
			break;
		}
	}
	
	/**
	 * Undoes the two connections made in createDrawerViewport, pairing the same viewport signals
	 * with the same container hints.
	 */
	public void disconnectStateSignals() {
		StateSignal.disconnect(mAppDrawerViewport.dndEntered, mContainer.dndHint);
		StateSignal.disconnect(mAppDrawerViewport.staticEntered, mContainer.staticHint);
	}
	
	private void createDrawerViewport() {
		mAppDrawerViewport = ViewComponentsFactory.createAllAppContainer(mContext, mContainer, mAppDrawerViewportModel);
		addView(mAppDrawerViewport);
		StateSignal.connect(mAppDrawerViewport.dndEntered, mContainer.dndHint);
		StateSignal.connect(mAppDrawerViewport.staticEntered, mContainer.staticHint);
	}
	
	private void createListView() {
		// Inflated without a parent, then attached with addView below. Its size comes only from
		// onLayout.
		mAppDrawerListView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.drawer_window_listview, null);
		// The adapter is seeded with the model's items in page order. They are sorted later by
		// updateTabListViewAdapter.
		mAppDrawerListViewAdapter = new AppdrawerListViewAdapter(mContext, translateViewportModel(mAppDrawerViewportModel));
		ListView listView = (ListView) mAppDrawerListView.findViewById(R.id.list_view);
		listView.setAdapter(mAppDrawerListViewAdapter);
		MyLetterListView myletterListView = (MyLetterListView) mAppDrawerListView.findViewById(R.id.MyLetterListView01);
		LetterListViewListener letterListViewListener = new LetterListViewListener(mContext, mAppDrawerListViewAdapter, listView);
		// Touching a letter in the index is routed to the listener, which works with the same
		// adapter and list view.
		myletterListView.setOnTouchingLetterChangedListener(letterListViewListener);
		addView(mAppDrawerListView);
	}
	
	/**
	 * Flattens pages in page order and items in their page order. Pages of 3 and 2 items give 5
	 * entries, with page 0's first item at index 0. The list is new on each call, so sorting it
	 * leaves the model's pages untouched.
	 */
	private ArrayList<ItemData> translateViewportModel(AppDrawerViewportModel model) {
		ArrayList<ItemData> listViewItemDataMap = new ArrayList<ItemData>();
		List<AllAppPageInfo> pageModelInfoList = model.getPageModeList();
		for (int j = 0; j < pageModelInfoList.size(); j++) {
			for (int i = 0; i < pageModelInfoList.get(j).getItemsInfoList().size(); i++) {
				listViewItemDataMap.add(pageModelInfoList.get(j).getItemsInfoList().get(i).getData());
			}
		}
		return listViewItemDataMap;
	}
	
	/**
	 * The three sorted grid types order the items with CustomComparator, then rebuild the model's
	 * pages from them. Plain GRID_LAYOUT passes the flattened order unchanged. Any list type does
	 * nothing here.
	 */
	private void updateTabGridViewAdapter(DrawerLayoutType type) {
		ArrayList<ItemData> listViewItemDataMap = translateViewportModel(mAppDrawerViewportModel);
		switch (type) {
		case GRID_LAYOUT_ALPHABET:
			Collections.sort(listViewItemDataMap, new CustomComparator(mContext, DrawerLayoutType.GRID_LAYOUT_ALPHABET));
			mAppDrawerViewportModel.drawerGridLayoutChanged(listViewItemDataMap, DrawerLayoutType.GRID_LAYOUT_ALPHABET);
			break;
		case GRID_LAYOUT_MODIFY_TIME:
			Collections.sort(listViewItemDataMap, new CustomComparator(mContext, DrawerLayoutType.GRID_LAYOUT_MODIFY_TIME));
			mAppDrawerViewportModel.drawerGridLayoutChanged(listViewItemDataMap, DrawerLayoutType.GRID_LAYOUT_MODIFY_TIME);
			break;
		case GRID_LAYOUT_MOST_USED:
			Collections.sort(listViewItemDataMap, new CustomComparator(mContext, DrawerLayoutType.GRID_LAYOUT_MOST_USED));
			mAppDrawerViewportModel.drawerGridLayoutChanged(listViewItemDataMap, DrawerLayoutType.GRID_LAYOUT_MOST_USED);
			break;
		case GRID_LAYOUT:
			mAppDrawerViewportModel.drawerGridLayoutChanged(listViewItemDataMap, DrawerLayoutType.GRID_LAYOUT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing before the list view exists. The letter index is shown only for the
	 * alphabetical list, since the modify-time order has no letter sections to jump to.
	 */
	private void updateTabListViewAdapter(DrawerLayoutType type) {
		ArrayList<ItemData> listViewItemDataMap = translateViewportModel(mAppDrawerViewportModel);
		if (mAppDrawerListView != null) {
			MyLetterListView myletterListView = (MyLetterListView) mAppDrawerListView.findViewById(R.id.MyLetterListView01);
			switch (type) {
			case LIST_LAYOUT_ALPHABET:
				myletterListView.setVisibility(View.VISIBLE);
				Collections.sort(listViewItemDataMap, new CustomComparator(mContext, DrawerLayoutType.LIST_LAYOUT_ALPHABET));
				mAppDrawerListViewAdapter.updateDataList(listViewItemDataMap, DrawerLayoutType.LIST_LAYOUT_ALPHABET);
				break;
			case LIST_LAYOUT_MODIFY_TIME:
				myletterListView.setVisibility(View.GONE);
				Collections.sort(listViewItemDataMap, new CustomComparator(mContext, DrawerLayoutType.LIST_LAYOUT_MODIFY_TIME));
				mAppDrawerListViewAdapter.updateDataList(listViewItemDataMap, DrawerLayoutType.LIST_LAYOUT_MODIFY_TIME);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both children are measured with exact specs to the tab's full size and placed at the
		// origin. They overlap, and whichever is visible is the one seen.
		final int width = r - l;
        final int height = b - t;

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		
		if (mAppDrawerViewport != null) {
			mAppDrawerViewport.measure(widthSpec, heightSpec);
			mAppDrawerViewport.layout(0, 0, width, height);
		}
		if (mAppDrawerListView != null) {
			mAppDrawerListView.measure(widthSpec, heightSpec);
			mAppDrawerListView.layout(0, 0, width, height);
		}
	}
}
