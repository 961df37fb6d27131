package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which can't be had here: ad callbacks (never called). */
public interface AdColonyAdListener {

	void onAdColonyAdAttemptFinished(AdColonyAd ad);

	void onAdColonyAdStarted(AdColonyAd ad);
}
