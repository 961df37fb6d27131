package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which can't be had here: the banner size the code names (300x250 in the SDK). */
public final class AdSize {

	public static final AdSize MEDIUM_RECTANGLE = new AdSize();

	private AdSize() {
	}
}
