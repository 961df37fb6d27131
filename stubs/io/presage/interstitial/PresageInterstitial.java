package io.presage.interstitial;

import android.content.Context;

import io.presage.common.AdConfig;

/** Stand-in for the Ogury Presage SDK, which can't be had here: an interstitial that never loads and never calls its callback. */
public class PresageInterstitial {

	public PresageInterstitial(Context context, AdConfig config) {
	}

	public void setInterstitialCallback(PresageInterstitialCallback callback) {
	}

	public void load() {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
