/*
 * Rotates three adjacent pages about the Y axis so a horizontal drag flips them like faces of a
 * turning box. ready records the page width and centres the vertical pivots. update turns drag
 * distance into rotation, starting from the angle that saveCurrentState stored. end queues
 * animators toward the settled angle, and starts them itself only when the object is exactly this
 * class.
 */
package com.drarevan.launcher.ps;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Page flipping like iFlippy
 */
public class IFlippySwitcher extends PageSwitcher {
    protected final float ang = -90; // max rotation angle
    /**
     * Static, so the last measured width is shared by every instance.
     */
    protected static float pageWidth = 0;
    private final String property_rotation = "rotationY";

    @Override
    protected void saveCurrentState() {
        states.put(property_rotation, current.getRotationY());
    }

    @Override
    public void ready(View previous, View current, View next) {
        super.ready(previous, current, next);

        if (current != null && current.getWidth() > 0) {
            pageWidth = current.getWidth();
        }

        current.setPivotY(current.getHeight() / 2);
        if (previous != null)
            previous.setPivotY(previous.getHeight() / 2);
        if (next != null)
            next.setPivotY(next.getHeight() / 2);
    }

    @Override
    public void update(float dx) {

        super.update(dx);

        // With fraction 1 and pageWidth 1000, dragging dx 500 from a saved 0 gives -90*500/1000 =
        // -45 degrees.
        float offsetAngle = (float) states.get(property_rotation) + ang * dx * fraction / pageWidth;

        if (current != null) {
            current.setRotationY(offsetAngle);
            // The pivot is on the left edge for angles 0 to 90 and on the right edge otherwise;
            // neighbours take the opposite edge.
            current.setPivotX((offsetAngle >= 0 && offsetAngle <= 90) ? 0 : pageWidth);
        }


        if (previous != null) {
            // Neighbours stay a quarter turn away, with previous at offset+90 and next at
            // offset-90.
            previous.setRotationY(offsetAngle - ang);
            previous.setPivotX((current.getPivotX() == 0) ? pageWidth : 0);
        }

        if (next != null) {
            next.setRotationY(offsetAngle + ang);
            next.setPivotX((current.getPivotX() == 0) ? pageWidth : 0);
        }
    }

    @Override
    public void end(float dx, float speed) {
        super.end(dx, speed);

        // With direction 1, current settles at -90 and next at 0.
        float offsetAngle = ang * direction;
        if (previous != null)
            animatorList.add(ObjectAnimator.ofFloat(previous, property_rotation, offsetAngle - ang));
        if (current != null)
            animatorList.add(ObjectAnimator.ofFloat(current, property_rotation, offsetAngle));
        if (next != null)
            animatorList.add(ObjectAnimator.ofFloat(next, property_rotation, offsetAngle + ang));

        // Subclasses skip this call, so they can add their own animators before running.
        if (this.getClass().getName() == IFlippySwitcher.class.getName()) {
            runAnimation();
        }
    }
}
