/*
 * Moves a view by pixel offsets interpolated linearly from a start point to an end point on each
 * frame, and stores the current offsets so callers can read them mid-animation through the two
 * getters.
 */
package com.drarevan.launcher.viewAnimation.basecomponent;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LTranslateAnimation extends Animation {
	private float mCurrentXValue;
	private float mCurrentYValue;
	private boolean mReverse;
	private Camera mCamera;
	private Matrix mMatrix;
	private float mFromXValue = 0.0f;
	private float mToXValue = 0.0f;
	private float mFromYValue = 0.0f;
	private float mToYValue = 0.0f;

	public LTranslateAnimation(float fromXValue, float toXValue, float fromYValue,
			float toYValue) {
		mFromXValue = fromXValue;
		mToXValue = toXValue;
		mFromYValue = fromYValue;
		mToYValue = toYValue;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	public float getCurrentTransXValue() {
		return mCurrentXValue;
	}

	public float getCurrentTransYValue() {
		return mCurrentYValue;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation outTrans) {
		float transX = mFromXValue;
		float transY = mFromYValue;

		// When the endpoints are equal, the start value is kept exactly; otherwise, for example, 0
		// to 200 at interpolatedTime 0.25 gives 50.
		if (mFromXValue != mToXValue) {
			transX = mFromXValue + ((mToXValue - mFromXValue) * interpolatedTime);
		}

		if (mFromYValue != mToYValue) {
			transY = mFromYValue + ((mToYValue - mFromYValue) * interpolatedTime);
		}

		// setTranslate replaces the whole matrix, so nothing from an earlier frame carries over.
		outTrans.getMatrix().setTranslate(transX, transY);
		mCurrentXValue = transX;
		mCurrentYValue = transY;
	}
}
