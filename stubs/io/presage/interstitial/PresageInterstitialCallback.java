package io.presage.interstitial;

/** Stand-in for the Ogury Presage SDK, which can't be had here: interstitial callbacks (never called). */
public interface PresageInterstitialCallback {

	void onAdNotAvailable();

	void onAdAvailable();

	void onAdNotLoaded();

	void onAdLoaded();

	void onAdError(int code);

	void onAdDisplayed();

	void onAdClosed();
}
