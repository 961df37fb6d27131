package com.drarevan.launcher.search;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touch on the results area of {@link SearchableActivity}: hides the keyboard and takes the focus off the search field.
 */
public class OutsideTouchListener implements View.OnTouchListener {
	private SearchableActivity mActivity;

	public OutsideTouchListener(SearchableActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mActivity.searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			mActivity.searchView.clearFocus();
		}
		return false;
	}
}
