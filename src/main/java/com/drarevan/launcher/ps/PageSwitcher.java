/*
 * Base for page-switch effects driven by a horizontal drag. A caller invokes ready with the three
 * pages, then update for each drag step, then end on release. Subclasses add animators to
 * animatorList, and runAnimation plays them together. direction and fraction set here are read by
 * subclasses when building their animations.
 */
package com.drarevan.launcher.ps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.drarevan.launcher.basecomponent.AllAppPage;
import com.drarevan.launcher.basecomponent.LauncherPage;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PageSwitcher {
    // speed: direction
    public static final int LEFT = -1;
    public static final int STAY = 0;
    public static final int RIGHT = 1;
    /**
     * Length in ms of a completing switch; a fallback uses a third of it, 150 ms.
     */
    public static final int duration = 450; // duration of animation

    protected View current; // current view
    protected View previous; // previous view, or null
    protected View next; // next view, or null
    protected int direction;
    protected TimeInterpolator interpolator = new DecelerateInterpolator(1.6f);
    private TimeInterpolator interpolatorFallback = new DecelerateInterpolator(1.2f);
    private int durationFallback = duration / 3; // duration of fallback animation

    protected float fraction; // power of animation

    protected HashMap<String, Object> states = new HashMap<String, Object>();
    protected AnimatorSet animatorSet;
    protected ArrayList<Animator> animatorList = new ArrayList<Animator>();

    protected abstract void saveCurrentState();

    public void ready(View previous, View current, View next) {
        this.previous = previous;
        this.current = current;
        this.next = next;

        if (previous != null) {
            previous.setVisibility(View.VISIBLE);
            previous.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (current != null) {
            current.setVisibility(View.VISIBLE);
            current.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        if (next != null) {
            next.setVisibility(View.VISIBLE);
            next.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Listeners are removed before cancel so the old set's end callback does not fire on
        // cancellation.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorList.clear();

        // The hook runs after the pages are stored and shown, so subclasses can record their
        // starting state.
        saveCurrentState();
    }

    public void update(float dx) {
        fraction = 1; // by default, fraction is 1

        // Check left scroll, right scroll or bounding
        if ((dx > 0 && previous == null) || (dx < 0 && next == null)) {
            // Dragging toward a missing page damps the effect to 40 percent.
            fraction = 0.4f;
        }

        direction = dx > 0 ? RIGHT : LEFT;
    }

    public void end(float dx, float speed) {
        direction = STAY; // direction can only be -1, 0, 1

        // a finger release like speed detection
        if (Math.abs(dx) >= 0.5 * current.getWidth()
                || (dx > 0 && speed > 200) || (dx < 0 && speed < -200)) {
            // Commit when dragged at least half a page or flung past 200 in the drag direction: on
            // a 1080-wide page dx 600 commits, and so does dx 100 with speed 300.
            direction = dx > 0 ? RIGHT : LEFT;
        }

        // Check bounding
        if ((dx > 0 && previous == null) || (dx < 0 && next == null)) {
            // A missing neighbour forces a fallback, overriding the threshold.
            direction = STAY;
        }

        // The listener joins the set made in ready, so end needs ready first; when the set ends,
        // the page's container is laid out again.
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (current instanceof LauncherPage) {
                    ((LauncherPage) current).getContainer().requestLayout();
                } else if (current instanceof AllAppPage) {
                    ((AllAppPage) current).getContainer().requestLayout();
                }
            }
        });
    }

    public void addListener(Animator.AnimatorListener listener) {
        if (animatorSet != null) {
            animatorSet.addListener(listener);
        }
    }

    protected void runAnimation() {
        animatorSet.playTogether(animatorList);
        // Fallbacks use the shorter duration and a gentler deceleration.
        animatorSet.setDuration(direction == STAY ? durationFallback : duration);
        animatorSet.setInterpolator(direction == STAY ? interpolatorFallback : interpolator);
        animatorSet.start();
    }

    public int getDirection() {
        return direction;
    }
}
