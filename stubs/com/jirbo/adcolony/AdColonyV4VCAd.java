package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which can't be had here: a rewarded video that is never ready and never calls its listener. */
public class AdColonyV4VCAd {

	public AdColonyV4VCAd(String zoneId) {
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		return this;
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
