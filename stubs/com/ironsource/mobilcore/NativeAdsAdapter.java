package com.ironsource.mobilcore;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * Stand-in for the ironSource mobileCore SDK, which can't be had here: native ads never fill,
 * so the list shows the app's own adapter unchanged.
 */
public class NativeAdsAdapter extends HeaderViewListAdapter {

	NativeAdsAdapter(ListAdapter adapter) {
		super(null, null, adapter);
	}

	public void disableGooglePlayBadge() {
	}

	public void setAdsFrequency(int first, int interval) {
	}
}
