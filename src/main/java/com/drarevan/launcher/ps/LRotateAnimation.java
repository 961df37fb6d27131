/*
 * Rotation animation that turns a view about the X, Y or Z axis through a Camera while its pivot
 * moves linearly between two points. It records the degrees and pivot of the latest frame so other
 * code can read them mid-animation. initialize must run before applyTransformation, because the
 * Camera is created there.
 */
package com.drarevan.launcher.ps;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.drarevan.launcher.viewAnimation.basecomponent.ConfigViewAnimation;

/**
 *  <em> Modify </em> Animation for rotating operation. 
 *  there is more flexible than <b>android.view.animation.RotateAnimation</b>
 *  This Animation include three kind of rotating (x axis, y axis, z axis)
 *  This class can working with <b>AnimationSet</b>
 *  
 *  it can get current rotation degrees and current PivotX value and current PivotY value
 *  at any time, which is necessary to realize the combined animation
 *  
 */
public class LRotateAnimation extends Animation {

    private float mFromDegrees;
    private float mToDegrees;
    private float mFromPivotX;
    private float mToPivotX;
    private float mFromPivotY;
    private float mToPivotY;
    private int mFromXType = ABSOLUTE;
    private int mToXType = ABSOLUTE;
    private int mFromYType = ABSOLUTE;
    private int mToYType = ABSOLUTE;
    private float mFromXValue = 0.0f;
    private float mToXValue = 0.0f;
    private float mFromYValue = 0.0f;
    private float mToYValue = 0.0f;
    private float mFromXDelta;
    private float mToXDelta;
    private float mFromYDelta;
    private float mToYDelta;
    private Camera mCamera;
    private boolean mReverse;
    private float mCurrentPivotX ;
    private float mCurrentPivotY ;
    private float mCurrentRotateDegrees;
    private Matrix mMatrix;
    ConfigViewAnimation.ROTATE_AXIS mAxisType;
    
    /**
     * The axis type selects the rotation in applyTransformation; a null type would make that
     * switch throw.
     */
    public LRotateAnimation(float fromDegrees, float toDegrees,
            float fromPivotX, float toPivotX, float fromPivotY, float toPivotY, ConfigViewAnimation.ROTATE_AXIS type) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mFromPivotX = fromPivotX;
        mToPivotX = toPivotX;
        mFromPivotY = fromPivotY;
        mToPivotY = toPivotY;
        mAxisType = type;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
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
        // Degrees and pivot are interpolated linearly; from 0 to 90 at interpolatedTime 0.5 gives
        // 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        final Camera camera = mCamera;
        final Matrix matrix = t.getMatrix();
        t.getMatrix().reset();

        // save and restore leave the camera unrotated between frames, so each frame's rotation
        // starts from none.
        camera.save();

        switch(mAxisType) {
        case X_AXIS:
        	camera.rotateX(degrees);
        	break;
        case Y_AXIS:
        	camera.rotateY(degrees);
        	break;
        case Z_AXIS:
        	// Z rotation is negated; any other type leaves the matrix without rotation.
        	camera.rotateZ(-degrees);
        	break;
        default:
        	break;
        }
     
        camera.getMatrix(matrix);
        camera.restore();
        
        float pivotX = (mToPivotX - mFromPivotX) * interpolatedTime + mFromPivotX;
        float pivotY = (mToPivotY - mFromPivotY) * interpolatedTime + mFromPivotY;
        
        // Moving the pivot to the origin before the rotation and back after makes the view turn
        // about the pivot rather than its top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);  
        matrix.postTranslate(pivotX, pivotY);

        // Stored for the getters, these reflect only the latest frame.
        mCurrentRotateDegrees = degrees;
        mCurrentPivotX = pivotX;
        mCurrentPivotY = pivotY;
    }    
}
