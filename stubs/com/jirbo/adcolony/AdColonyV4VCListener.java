package com.jirbo.adcolony;

/** Stand-in for the AdColony 2.x SDK, which can't be had here: reward callback (never called). */
public interface AdColonyV4VCListener {

	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
