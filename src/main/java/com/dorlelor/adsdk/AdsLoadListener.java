package com.dorlelor.adsdk;

import com.dorlelor.adsdk.model.Ads;

public interface AdsLoadListener {

	/**
	 * This method will be invoked when Banner ad loading is succeeded.
	 */
	public void onLoadBannerSucceeded();

	/**
	 * This method will be invoked when interAd loading is succeeded.
	 */
	public void onLoadInterstitialSucceeded();

	/**
	 * This method will be invoked when ad loading fails.
	 */
	void onLoadError();

	/**
	 * This method will be invoked when native ad loading is succeeded.
	 */
	void onLoadNativeSucceeded(Ads ad);
}
