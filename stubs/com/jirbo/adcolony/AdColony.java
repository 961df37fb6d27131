package com.jirbo.adcolony;

import android.app.Activity;

/** Stand-in for the AdColony 2.x SDK, which can't be had here: configuring it does nothing, and no ad ever becomes ready. */
public class AdColony {

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
	}
}
