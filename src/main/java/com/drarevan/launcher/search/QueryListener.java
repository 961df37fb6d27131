/*
 * Passes the search field's events on to SearchableActivity: each text change either resets the
 * empty view or runs a search, and a submit only hides the keyboard and drops focus, because
 * results are already shown while typing.
 */
package com.drarevan.launcher.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

/**
 * Search field listener of {@link SearchableActivity}: searches the apps on every change of the text.
 */
public class QueryListener implements SearchView.OnQueryTextListener {
	private SearchableActivity mActivity;

	public QueryListener(SearchableActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Clearing the field shows the empty view instead of running searchApps with an empty
		// query.
		if (newText.isEmpty()) {
			mActivity.updateEmptyView(newText);
		} else {
			mActivity.searchApps(newText);
		}
		// Returning true tells the SearchView that the listener has handled the event.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActivity.searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mActivity.searchView.clearFocus();
		return true;
	}
}
