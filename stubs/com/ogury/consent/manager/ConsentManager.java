package com.ogury.consent.manager;

import android.app.Activity;

import com.ogury.consent.manager.util.consent.ConsentException;

/**
 * Stand-in for the Ogury Consent Manager, which can't be had here: its consent server can't be reached,
 * so every request ends at once in {@link ConsentListener#onError}.
 */
public class ConsentManager {

	/** The user's answer; none is ever given. */
	public enum Answer {
	}

	public static void ask(Activity activity, String assetKey, ConsentListener listener) {
		listener.onError(new ConsentException("consent service unreachable"));
	}
}
