package com.ogury.consent.manager;

import com.ogury.consent.manager.util.consent.ConsentException;

/** Stand-in for the Ogury Consent Manager, which can't be had here: the answer to a consent request. */
public interface ConsentListener {

	void onComplete(ConsentManager.Answer answer);

	void onError(ConsentException exception);
}
