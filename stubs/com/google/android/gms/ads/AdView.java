package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Google Mobile Ads SDK, which can't be had here: a banner that stays empty and never calls its listener. */
public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}
}
