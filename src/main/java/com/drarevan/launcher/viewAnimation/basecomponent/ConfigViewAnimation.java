/*
 * Shared constants, enum value sets and a quarter-sine interpolator for the animation classes in
 * this package; ROTATE_AXIS picks the rotation axis in LRotateAnimation.
 */
package com.drarevan.launcher.viewAnimation.basecomponent;

import android.util.FloatMath;
import android.view.animation.Interpolator;

public final class ConfigViewAnimation {
	public final static int ANIM_DURATION_TIME = 300;	 

	public static boolean SYSTEM_VERSION_COMPATIBLE = false;

	public enum SWITCH_INTENT {
		PAN_LEFT, PAN_RIGHT, PAN_FAST_LEFT, PAN_FAST_RIGHT, NONE
	};

	public enum ROTATE_AXIS {
		X_AXIS, Y_AXIS, Z_AXIS
	};

	public enum PAGE_TYPE {
		PREV_PAGE, CURR_PAGE, NEXT_PAGE
	};

	public static final class LAniInterpolator implements Interpolator {

		public LAniInterpolator() {
		}

		public float getInterpolation(float input) {
			// Maps 0 to 0 and 1 to 1 along a quarter sine wave, so motion starts fast and eases
			// out; for example, input 0.5 gives sin(π/4) ≈ 0.707.
			return FloatMath.sin((float) (input * (Math.PI / 2.0f)));
		}
	}  
}
