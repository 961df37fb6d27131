package com.ironsource.mobilcore;

/** Stand-in for the ironSource mobileCore SDK, which can't be had here: ad unit events (never fired). */
public abstract class AdUnitEventListener {

	public enum EVENT_TYPE {
		AD_UNIT_READY
	}

	public abstract void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType);
}
