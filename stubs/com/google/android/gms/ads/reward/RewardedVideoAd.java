package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** Stand-in for the Google Mobile Ads SDK, which can't be had here: a rewarded video that never loads and never calls its listener. */
public class RewardedVideoAd {

	public void loadAd(String adUnitId, AdRequest request) {
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
	}

	public boolean isLoaded() {
		return false;
	}
}
