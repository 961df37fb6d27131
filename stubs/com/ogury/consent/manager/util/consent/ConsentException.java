package com.ogury.consent.manager.util.consent;

/** Stand-in for the Ogury Consent Manager, which can't be had here: why a consent request failed. */
public class ConsentException extends Exception {

	public ConsentException(String message) {
		super(message);
	}
}
