package com.drarevan.launcher.initwidget.adwidget;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of one ad slot of {@link DrarevanAdContainer}: marks the slot as showable once its ad has loaded.
 */
public class DrarevanAdListener extends AdListener {
	private int mSlotIndex;
	private DrarevanAdContainer mContainer;

	public DrarevanAdListener(int slotIndex, DrarevanAdContainer container) {
		mSlotIndex = slotIndex;
		mContainer = container;
	}

	@Override
	public void onAdLoaded() {
		mContainer.setAdViewLoaded(mSlotIndex);
	}
}
