package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.Dock;
import com.drarevan.launcher.HomeScreenWindow;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.PreferencesManager;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.statemachine.StateSignal;

/**
 * The dock pages at the bottom of the home screen. Drag and drop requests of
 * HomeScreenWindow go to the dock on show.
 */
public class DockViewport extends Viewport {

	public DockViewport(Context context, HomeScreenWindow parent, DockViewportModel model) {
		super(context, parent, model);
	}

	@Override
	public DockViewportModel getViewportModel() {
		return (DockViewportModel) mViewportModel;
	}

	@Override
	public void onPageAdded(int index, PageModel info) {
		Dock dock = (Dock) ViewComponentsFactory.createItemsContainer(mContext, this, info, ConstVal.ItemsContainerType.DOCK);
		StateSignal.connect(dock.dndEntered, dndHint);
		StateSignal.connect(dock.staticEntered, staticHint);
		mPageViewList.add(index, dock);
		addView(dock);
	}

	public int getIndexForDock(Dock dock) {
		return mPageViewList.indexOf(dock);
	}

	public void dragViewPositionChanged(int x, int y) {
		getCurrentPage().dragViewPositionChanged(x, y);
	}

	public void requestDndItemAdded(int x, int y) {
		getCurrentPage().requestDndItemAdded(x, y);
	}

	public boolean requestDragViewOnDrop(ConstVal.ItemType type, int spanX, int spanY) {
		return getCurrentPage().requestDragViewOnDrop(type, spanX, spanY);
	}

	public void dragViewDrop(boolean completed) {
		((Dock) getCurrentPage()).dragViewDrop(completed);
	}

	@Override
	public void onPreferenceChanged(PreferencesManager.PreferenceChangedType type) {
		super.onPreferenceChanged(type);
		if (type == PreferencesManager.PreferenceChangedType.DockPagesCountChanged) {
			getViewportModel().changePageCount(LConfig.Dock.pageCount);
		}
	}
}
