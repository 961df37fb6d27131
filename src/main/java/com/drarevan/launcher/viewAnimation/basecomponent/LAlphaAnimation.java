/*
 * Fades a view by blending alpha linearly between a start and an end value on each frame, and
 * keeps the latest value so callers can read it while the animation runs.
 */
package com.drarevan.launcher.viewAnimation.basecomponent;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LAlphaAnimation extends Animation {
	private float mFromAlpha;
	private float mToAlpha;
	private float mCurrentAlpha;

	public LAlphaAnimation(float fromAlpha, float toAlpha) {
		mFromAlpha = fromAlpha;
		mToAlpha = toAlpha;
	}

	/**
	 * 
	 * @return current alpha value .
	 */
	public float getCurrentAlphaValue() {
		return mCurrentAlpha;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, fading from 1 to 0 at interpolatedTime 0.25 gives 1 + (0 - 1) * 0.25 =
		// 0.75.
		mCurrentAlpha = mFromAlpha + ((mToAlpha - mFromAlpha) * interpolatedTime);
		t.setAlpha(mCurrentAlpha);
	}

	/**
	 * Returning false here and below tells the framework that only alpha changes, never the matrix
	 * or the bounds.
	 */
	@Override
	public boolean willChangeTransformationMatrix() {
		return false;
	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}
}
