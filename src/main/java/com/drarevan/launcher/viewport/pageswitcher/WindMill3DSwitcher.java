/*
 * Swings pages 90 degrees about the seam between them, on top of the parent's update. Each page
 * moves by half the offset, and every pivot follows the shared edge.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class WindMill3DSwitcher extends FadeSwitcher {

    public void update(float dx) {
        super.update(dx);
        float currentRotionY = 90 * currentOffsetFraction;

        previous.setVisibility((currentOffsetDirection == RIGHT) ? View.VISIBLE : View.INVISIBLE);
        previous.setPivotX(pageWidth - (currentOffset / 2));
        // At a fraction of 1, previous reaches x 0 and rotation 0, taking the current page's
        // place.
        previous.setX(-(pageWidth / 2) + (currentOffset / 2));
        previous.setRotationY(currentRotionY - 90);

        current.setPivotX((pageWidth / 2) - (currentOffset / 2));
        current.setX(currentOffset / 2);
        current.setRotationY(currentRotionY);

        next.setVisibility((currentOffsetDirection == LEFT) ? View.VISIBLE : View.INVISIBLE);
        next.setPivotX(-currentOffset / 2);
        next.setX((pageWidth / 2) + (currentOffset / 2));
        next.setRotationY(currentRotionY + 90);
    }

}
