package io.presage.common;

/** Stand-in for the Ogury Presage SDK, which can't be had here: an ad unit's configuration. */
public class AdConfig {

	public AdConfig(String adUnitId) {
	}
}
