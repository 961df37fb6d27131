/*
 * Rotates a view in 3D about one chosen axis using a Camera, while the pivot point slides linearly
 * from a start position to an end position. The initialize method must run before
 * applyTransformation because it creates the Camera. Each frame stores its angle and pivot so the
 * getters can report them.
 */
package com.drarevan.launcher.viewAnimation.basecomponent;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LRotateAnimation extends Animation {

	/**
	 * Selects which camera rotation applyTransformation applies.
	 */
	ConfigViewAnimation.ROTATE_AXIS mAxisType;
	private float mFromDegrees;
	private float mToDegrees;
	private float mFromPivotX;
	private float mToPivotX;
	private float mFromPivotY;
	private float mToPivotY;
	private float mFromXDelta;
	private float mToXDelta;
	private float mFromYDelta;
	private float mToYDelta;

	private float mCurrentRotateDegrees;
	private float mCurrentPivotX;
	private float mCurrentPivotY;
	private boolean mReverse;
	private Camera mCamera;
	private Matrix mMatrix;
	private int mFromXType = ABSOLUTE;
	private int mToXType = ABSOLUTE;
	private int mFromYType = ABSOLUTE;
	private int mToYType = ABSOLUTE;
	private float mFromXValue = 0.0f;
	private float mToXValue = 0.0f;
	private float mFromYValue = 0.0f;
	private float mToYValue = 0.0f;

	public LRotateAnimation(float fromDegrees, float toDegrees, float fromPivotX,
			float toPivotX, float fromPivotY, float toPivotY, ConfigViewAnimation.ROTATE_AXIS axisType) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mFromPivotX = fromPivotX;
		mToPivotX = toPivotX;
		mFromPivotY = fromPivotY;
		mToPivotY = toPivotY;
		mAxisType = axisType;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is null until this runs, so applyTransformation depends on the framework
		// calling initialize first.
		mCamera = new Camera();
	}

	public float getCurrentRotateDegrees() {
		return mCurrentRotateDegrees;
	}

	public float getCurrentPivotXValue() {
		return mCurrentPivotX;
	}

	public float getCurrentPivotYValue() {
		return mCurrentPivotY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle is interpolated linearly; for example, 0 to 90 degrees at interpolatedTime 0.5
		// gives 45.
		final float degrees = mFromDegrees
				+ ((mToDegrees - mFromDegrees) * interpolatedTime);
		final Camera camera = mCamera;
		final Matrix matrix = t.getMatrix();

		matrix.reset();

		// camera state is saved before rotating and restored afterwards
		camera.save();

		switch (mAxisType) {
		case X_AXIS:
			camera.rotateX(degrees);
			break;
		case Y_AXIS:
			camera.rotateY(degrees);
			break;
		case Z_AXIS:
			// The Z case passes the negated angle, so it turns in the opposite direction to
			// camera.rotateZ with the same value.
			camera.rotateZ(-degrees);
			break;
		}

		// The rotation is written into the transformation's own matrix, then restore clears it
		// from the camera so angles do not pile up across frames.
		camera.getMatrix(matrix);

		camera.restore();

		// The pivot moves with time; for example, from 0 to 100 at interpolatedTime 0.5 gives 50.
		final float pivotX = mFromPivotX
				+ ((mToPivotX - mFromPivotX) * interpolatedTime);

		final float pivotY = mFromPivotY
				+ ((mToPivotY - mFromPivotY) * interpolatedTime);

		// rotate around the current pivot point
		matrix.preTranslate(-pivotX, -pivotY);
		// The pre-translate moves the pivot to the origin before the rotation and the
		// post-translate moves it back, so the view turns about (pivotX, pivotY) rather than its
		// top-left corner.
		matrix.postTranslate(pivotX, pivotY);

		mCurrentRotateDegrees = degrees;
		mCurrentPivotX = pivotX;
		mCurrentPivotY = pivotY;
	}
}
