/*
 * Forwards model callbacks that carry a generic PageModel to a LauncherPageInfo overload by
 * casting. It also supplies empty defaults for the page callbacks, which subclasses override.
 */
package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.LauncherPageInfo;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.Window;

public abstract class HomeViewportAdapter extends Viewport implements HomeViewportModel.HomeViewportModelListener { 
	
	public HomeViewportAdapter(Context context, Window parent,
			HomeViewportModel viewportModel) {
		super(context, parent, viewportModel);
	}

	@Override
	public void onPageAdded(int index, PageModel info) {
		// The cast assumes the home model only ever reports LauncherPageInfo pages.
		onPageAdded(index, (LauncherPageInfo)info);
	}
	
	public void onPageAdded(int index, LauncherPageInfo pageInfo) {
	}
	
	@Override
	public void onHomePageIndexChanged(int index) {
		
	}
	
	@Override
	public void onPageMoved(int from, int to) {
	}
}
