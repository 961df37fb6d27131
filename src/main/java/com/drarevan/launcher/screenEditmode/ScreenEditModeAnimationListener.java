/*
 * Callbacks that ScreenEditModeAnimation calls as its enter and leave transitions start and
 * finish.
 */
package com.drarevan.launcher.screenEditmode;

public interface ScreenEditModeAnimationListener {
	public void onStartScreenEditModeEnterAnim();
	public void onEndScreenEditModeEnterAnim();
	public void onStartScreenEditModeLeaveAnim();
	public void onEndScreenEditModeLevaeAnim();
}
