/*
 * Common contract for ad managers: load an ad, then show it.
 */
package com.drarevan.launcher.ad;

public interface AdInterface {

	void loadAd();

	void show();

}
