package com.ironsource.mobilcore;

import android.app.Activity;
import android.widget.ListAdapter;

/** Stand-in for the ironSource mobileCore SDK, which can't be had here: no ad unit ever becomes ready, native ads never fill. */
public class MobileCore {

	public enum AD_UNITS {
		INTERSTITIAL, NATIVE_ADS, DIRECT_TO_MARKET
	}

	public static void setNativeAdsBannerSupport(boolean support) {
	}

	public static NativeAdsAdapter buildNativeAdsAdapter(Activity activity, ListAdapter adapter, int adLayoutResId) {
		return new NativeAdsAdapter(adapter);
	}

	public static void setAdUnitEventListener(AdUnitEventListener listener) {
	}
}
