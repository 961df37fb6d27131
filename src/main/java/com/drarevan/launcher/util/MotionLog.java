package com.drarevan.launcher.util;

import android.view.MotionEvent;
import android.view.VelocityTracker;

public final class MotionLog {
    private float[] positionsX = new float[2]; // (start, end)
    private float[] positionsY = new float[2]; // (start, end)
    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    public void log (MotionEvent ev, int pointerIndex) {
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                positionsX[0] = positionsX[1] = ev.getX(pointerIndex);
                positionsY[0] = positionsY[1] = ev.getY(pointerIndex);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                break;
        }

        positionsX[1] = ev.getX(pointerIndex);
        positionsY[1] = ev.getY(pointerIndex);
    }

    public void relog (MotionEvent ev, int pointerIndex) {
        velocityTracker.addMovement(ev);
        positionsX[0] = positionsX[1] = ev.getX(pointerIndex);
        positionsY[0] = positionsY[1] = ev.getY(pointerIndex);
    }

    // positive for left to right, negative for right to left
    public float getDeltaX () {
        return positionsX[1] - positionsX[0];
    }

    // positive for top to bottom, negative for bottom to top
    public float getDeltaY () {
        return positionsY[1] - positionsY[0];
    }

    public float getVelocityX () {
        return velocityTracker.getXVelocity(0);
    }
}
