package com.drarevan.launcher.lock;

/**
 * Told by the search activity when the user has drawn the right lock pattern for a locked app.
 */
public interface LockCallback {
	public void onUnlocked();
}
