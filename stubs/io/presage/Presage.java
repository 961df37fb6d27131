package io.presage;

import android.content.Context;

/** Stand-in for the Ogury Presage SDK, which can't be had here: starting it does nothing. */
public class Presage {

	private static final Presage sInstance = new Presage();

	private Presage() {
	}

	public static Presage getInstance() {
		return sInstance;
	}

	public void start(String assetKey, Context context) {
	}
}
