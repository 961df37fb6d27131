package com.drarevan.launcher.search;

import android.view.View;

/**
 * Clear button of {@link SearchableActivity}: empties the search field, which empties the results.
 */
public class ClearClickListener implements View.OnClickListener {
	private SearchableActivity mActivity;

	public ClearClickListener(SearchableActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.searchView.setQuery("", false);
	}
}
