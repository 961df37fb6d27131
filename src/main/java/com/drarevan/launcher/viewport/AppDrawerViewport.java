package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.AllAppPage;
import com.drarevan.launcher.AllAppPageInfo;
import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DrawerWindow;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.statemachine.StateSignal;

/**
 * The paged grid of apps of one drawer tab (all apps, recent or a custom tab).
 */
public class AppDrawerViewport extends Viewport implements AppDrawerViewportModel.AppDrawerViewportModelListener {

	public AppDrawerViewport(Context context, DrawerWindow parent, AppDrawerViewportModel model) {
		super(context, parent, model);
	}

	@Override
	public void onPageAdded(int index, PageModel info) {
		AllAppPage page = (AllAppPage) ViewComponentsFactory.createItemsContainer(mContext, this, info, ConstVal.ItemsContainerType.ALL_APP_PAGE);
		StateSignal.connect(page.dndEntered, dndHint);
		StateSignal.connect(page.staticEntered, staticHint);
		mPageViewList.add(index, page);
		addView(page);
	}

	@Override
	public void onPageChanged(AllAppPageInfo pageInfo) {
		// the page follows its own info; nothing to do here
	}

	@Override
	public void onPageSwitcherTypeChanged(ViewComponentsFactory.PageSwitcherTypeInfo info) {
		mPageSwitcher = ViewComponentsFactory.getInstance().createPageSwitcher(info.mDrawerPageSwitcherType);
	}

	// an empty page is loaded at once, while it is being added
	public void onPageLoaded_() {
		onPageLoaded();
	}

	@Override
	public void onPageLoaded() {
		loaded = false;
		for (int i = 0; i < mPageViewList.size(); i++) {
			if (!mPageViewList.get(i).isLoaded()) {
				return;
			}
		}
		loaded = true;
		// all pages of this drawer tab finished loading, notify launcher class
		((LauncherApplication) mContext).getLauncher().initCompleted();
	}
}
