package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which can't be had here: no ad ever loads, so these are never called. */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
