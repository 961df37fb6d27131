/*
 * Callback contract notified when a lock pattern unlocks or is created.
 */
package com.drarevan.launcher.lockpattern;

public interface LockPatternListener {
	public void onUnlock();

	public void onLockPatternCreated();
}
