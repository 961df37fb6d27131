/** Stand-in for the number-wheel library's change listener (android-wheel 1.x API, own code). */
package com.drarevan.launcher.wheel;

public interface OnWheelChangedListener {
	/** Called when the selected index of the wheel changes. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
