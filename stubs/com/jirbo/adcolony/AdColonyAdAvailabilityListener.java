package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which can't be had here: availability callback (never called). */
public interface AdColonyAdAvailabilityListener {

	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
