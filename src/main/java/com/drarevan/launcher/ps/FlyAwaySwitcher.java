/*
 * Animates a page switch in which each app icon on the outgoing page flies up and sideways while
 * spinning, and icons on the incoming page fly back into place, staggered by grid cell. ready
 * aligns the pages, reloads the grid size for the page type and caches each page's item list.
 * update applies a held pose to every visible icon for the current drag offset, and end starts
 * timed per-icon animations toward rest or completion. All per-icon motion comes from setAnim,
 * which maps the overall progress into a window tied to the icon's cell.
 */
package com.drarevan.launcher.ps;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.ItemsContainer;
import com.drarevan.launcher.basecomponent.LauncherPage;

import java.util.List;

public class FlyAwaySwitcher extends FadeSwitcher {
    /**
     * Length of each icon's animation window, in units of part; neighbouring columns are one unit
     * apart.
     */
    private int aniPart=10;
    /**
     * Weight of one row in the stagger, so moving down a row delays an icon by half a column step.
     */
    private float rowPower = 0.5f;
    private float FlyRotate = 180.0f;
    /**
     * Vertical travel as a fraction of page width; FlyTop is derived from it, while FlyRotate is
     * the turn in degrees over a full window.
     */
    private float FlyRotio = 0.5f;
    private int FlyLeft;
    private int FlyTop;

    private int rowNumber= LConfig.AllAppPage.row;
    private int colNumber= LConfig.AllAppPage.column;

    /**
     * Stagger index of the last cell, which is the largest SpaceIndexL; with 4 columns and 5 rows
     * it is 3 + 4 * 0.5 = 5.
     */
    private float Total = (float) (colNumber-1 + (rowNumber-1)*rowPower);
    /**
     * Progress span of one stagger unit, sized so the last cell's window ends exactly at progress
     * 1; for Total 5 it is 1/15.
     */
    private float part = (1.0f / (Total + aniPart));

    /**
     * Time of one icon's window in ms: with part 1/15 and duration 450 this is 10 / 15 * 450 =
     * 300.
     */
    private long animDuration = (long) (aniPart * part
            * duration);
    /**
     * Delay between neighbouring stagger steps, 450 / 15 = 30 ms in the same example.
     */
    private long spaceDuration = (long) (part * duration);

    private ViewGroup prevBtns;
    private ViewGroup currBtns;
    private ViewGroup nextBtns;
    private int prevBtnCount, currBtnCount, nextBtnCount;

    private List<AppItem> prevBtnsList;
    private List<AppItem> currBtnsList;
    private List<AppItem> nextBtnsList;

    @Override
    public void ready(View previous, View current, View next) {
        // All three pages get the same left edge and the width of current, so the icon offsets
        // from setAnim apply in one shared frame.
        current.setLeft(0);
        current.setRight(current.getWidth());
        if (previous != null) {
            previous.setLeft(0);
            previous.setRight(current.getWidth());
        }
        if (next != null) {
            next.setLeft(0);
            next.setRight(current.getWidth());
        }

        // Grid size and timing are refreshed before any item window is computed, because launcher
        // pages and all-apps pages can have different grids.
        reLoadLconfig(current);

        // Each page must be an ItemsContainer; the lists cached here are read by update and end
        // until the next ready.
        currBtnsList = ((ItemsContainer) current).getAppItemsList();
        currBtnCount = currBtnsList.size();
        int maxSize = currBtnCount;
        if (previous != null) {
            prevBtnsList = ((ItemsContainer) previous).getAppItemsList();
            prevBtnCount = prevBtnsList.size();
            if(prevBtnCount >maxSize) {
                maxSize =prevBtnCount ;
            }
        } else {
            // A missing neighbour gets a null list and a count of zero, so its loops never run.
            prevBtnsList= null;
            prevBtnCount = 0;
        }
        if (next != null) {
            nextBtnsList = ((ItemsContainer) next).getAppItemsList();
            nextBtnCount = nextBtnsList.size();
            if( nextBtnCount> maxSize) {
                maxSize = nextBtnCount ;
            }
        } else {
            nextBtnsList= null;
            nextBtnCount = 0;
        }

        // The base call stores the three views, shows them, swaps in a fresh animator set and
        // saves state; update and end read current from it.
        super.ready(previous, current, next);
    }

    @Override
    public void update(float dx) {
        super.update(dx);

        // Drag progress as a magnitude; fraction is set by super.update, so an edge drag advances
        // icons at 0.4 the rate. A 540 px drag on a 1080 px page gives 0.5.
        float offset = Math.abs(dx * fraction / current.getWidth());
        boolean isLeft;
        // A zero dx counts as leftward.
        if( dx <= 0) isLeft = true;
        else isLeft = false;

        // At full progress icons travel one page width sideways and half a page width vertically.
        FlyLeft = current.getWidth();
        FlyTop = (int) (current.getWidth()  * FlyRotio);

        int i=0;

        for(i =0; i < currBtnCount; i++){
            float toProcess =offset;

            currBtns = currBtnsList.get(i);

            // Invisible icons are left untouched; any other visibility still gets an animation.
            if (currBtns.getVisibility() != View.INVISIBLE) {

                // from and to are both the drag offset and the duration is 0, so setAnim returns a
                // zero-length set with fillAfter that holds the icon at this pose until the next
                // update.
                AnimationSet animSet = setAnim(currBtns, i, currBtnCount,
                        offset, toProcess, 0, 0, isLeft );
                currBtns.startAnimation(animSet);
            }

        }
        //previous page, dx > 0
        if (previous != null && dx > 0) {
            // Only the page being dragged into view is animated: previous for a rightward drag,
            // next for a leftward one, and neither when absent.
            for(i =0; i < prevBtnCount; i++){
                float toProcess = offset;

                prevBtns = prevBtnsList.get(i);

                if (prevBtns.getVisibility() != View.INVISIBLE) {

                    AnimationSet animSet1 = setAnim(prevBtns, i,prevBtnCount,
                            offset, toProcess, 1, 0, isLeft);
                    prevBtns.startAnimation(animSet1);
                }
            }
        }
        // next page, dx < 0
        if (next != null && dx < 0) {
            for(i =0; i < nextBtnCount; i++){
                float toProcess =offset;
                nextBtns = nextBtnsList.get(i);

                if (nextBtns.getVisibility() != View.INVISIBLE) {

                    AnimationSet animSet2 = setAnim(nextBtns, i, nextBtnCount,
                            offset, toProcess, 2, 0, isLeft );
                    nextBtns.startAnimation(animSet2);
                }
            }
        }
    }

    @Override
    public void end(float dx, float speed) {
        super.end(dx, speed);

        // The release progress, computed as in update, is each icon's starting point.
        float offset = Math.abs(dx * fraction / current.getWidth());
        boolean isLeft ;
        if( dx <= 0) isLeft = true;
        else isLeft = false;

        float toProcess;
        long durationTime;
        // Target progress is 0 to fall back or 1 to finish; the drag side is carried by isLeft, so
        // RIGHT serves both finishing directions.
        if (direction == PageSwitcher.STAY) {
            toProcess = PageSwitcher.STAY;
            durationTime = duration / 3;
        } else {
            toProcess = PageSwitcher.RIGHT;
            durationTime = duration;
        }

        FlyLeft = current.getWidth();
        FlyTop = (int) (current.getWidth() * FlyRotio);

        int i=0;

        for(i =0; i < currBtnCount; i++){
            float fromProcess =offset;

            currBtns = currBtnsList.get(i);

            if (currBtns.getVisibility() != View.INVISIBLE) {

                AnimationSet animSet = setAnim(currBtns, i,currBtnCount,
                        fromProcess, toProcess, 0, durationTime, isLeft);
                // Clearing fillAfter lets icons return to their laid-out positions once the
                // release animation ends.
                animSet.setFillAfter(false);
                currBtns.startAnimation(animSet);
            }
        }

        //previous page, dx > 0
        if (previous != null && dx > 0) {
            for(i =0; i < prevBtnCount; i++){
                float fromProcess =offset;

                prevBtns = prevBtnsList.get(i);

                if (prevBtns.getVisibility() != View.INVISIBLE) {

                    AnimationSet animSet1 = setAnim(prevBtns, i,prevBtnCount,
                            fromProcess, toProcess, 1, durationTime, isLeft);
                    animSet1.setFillAfter(false);
                    prevBtns.startAnimation(animSet1);
                }

            }
        }
        // next page, dx < 0
        if (next != null && dx < 0) {
            for(i =0; i < nextBtnCount; i++){
                float fromProcess =offset;
                nextBtns =  nextBtnsList.get(i);

                if (nextBtns.getVisibility() != View.INVISIBLE) {

                    AnimationSet animSet2 = setAnim(nextBtns, i,nextBtnCount,
                            fromProcess, toProcess, 2, durationTime, isLeft);
                    animSet2.setFillAfter(false);
                    nextBtns.startAnimation(animSet2);
                }
            }
        }
        // The animator set is started only when the runtime class is exactly FlyAwaySwitcher; a
        // subclass instance skips the call here.
        if (this.getClass().getName() == FlyAwaySwitcher.class.getName()) {
            runAnimation();
        }
    }

    /**
     * Builds one icon's rotate-and-translate set from progress from to progress to. The duration
     * parameter shadows the inherited constant, so durations below use the caller's value, while
     * animDuration and spaceDuration came from the constant.
     */
    private AnimationSet setAnim(ViewGroup v, int j, int l,float from, float to,int pagestate, long duration, boolean isLeft) {
        RotateAnimation rotate;
        TranslateAnimation translate;
        ScaleAnimation scale0;

        AppItem item = (AppItem) v;
        int cellX = item.getInfo().getData().cellX;
        int cellY = item.getInfo().getData().cellY;

        float SpaceIndexL;

        float a = from;
        float b = to;
        float y,Y,upUpDown = -FlyTop;
        float x,X,upLeftRight;

        int k,m,n=0;
        m = cellY;
        k = cellX;
        // The stagger starts from the side the drag moves toward: the column index as is for a
        // leftward drag, mirrored for a rightward one.
        if( isLeft ) n = k;
        else n = colNumber - 1 - k;

        // Cell stagger index; cell (2, 1) on a leftward drag gives 2 + 1 * 0.5 = 2.5, so with part
        // 1/15 its window runs from 2.5/15 to 12.5/15.
        SpaceIndexL = n+m*rowPower;
        float afrom=SpaceIndexL*part;
        float ato = ( aniPart+SpaceIndexL )*part;

        // normalize the progress into this item's own animation window
        if(a<afrom) a=0;
        else if(a>ato) a=1;
        else a = (a - afrom)/(ato - afrom);
        // Same mapping for the target; in that window a progress of 7.5/15 maps to 5/10 = 0.5, and
        // anything past 12.5/15 clamps to 1.
        if(b<afrom) b=0;
        else if(b>ato) b=1;
        else b = (b - afrom)/(ato - afrom);

        if(pagestate==0){
            // Outgoing icons follow (a² + a) / 2, which is 0 at a = 0, 0.375 at 0.5 and 1 at 1,
            // moving up by FlyTop and sideways by FlyLeft in the drag direction.
            y=(a*a+a)/2 * upUpDown;
            Y=(b*b+b)/2 * upUpDown;
            if(!isLeft) x = a *  FlyLeft;
            else x = a *  -FlyLeft;
            if(!isLeft) X = b *  FlyLeft;
            else X = b * -FlyLeft;
        }else{
            // Incoming icons run the curve reversed: they start FlyTop below and FlyLeft to the
            // side opposite the drag, and land at zero offset when progress reaches 1.
            y=(1-(a*a+a)/2) * FlyTop;
            Y=(1-(b*b+b)/2) * FlyTop;
            if(!isLeft) x = (1-a) * -FlyLeft;
            else x = (1-a) * FlyLeft;
            if(!isLeft) X = (1-b) * -FlyLeft;
            else X = (1-b) * FlyLeft;
        }
        float f,F,upFlyRotate;
        upFlyRotate = FlyRotate;
        if(pagestate==0){
            // Rotation follows the same curve, 0 to 180 degrees outgoing and 180 back to 0
            // incoming.
            f= (a*a+a)/2 *upFlyRotate;
            F= (b*b+b)/2 *upFlyRotate;
        }else{
            f=(1-(a*a+a)/2) *upFlyRotate;
            F=(1-(b*b+b)/2) *upFlyRotate;
        }

        // Rotation pivots on the icon's centre, measured from its current size.
        RotateAnimation r = new RotateAnimation(f, F,
                v.getWidth() / 2, v.getHeight() / 2);
        rotate = r;
        translate = new TranslateAnimation(x, X, y, Y);
        // Identity scale that changes nothing visually; only the staggered branch adds it, timed
        // after the icon's motion window.
        scale0 = new ScaleAnimation(1f, 1f, 1f, 1f);

        AnimationSet anim = new AnimationSet(true);

        anim.addAnimation(r);
        anim.addAnimation(translate);

        float spacetime = spaceDuration; 
        float time1 = animDuration; 
        // Release toward completion: each icon's start and length are cut by the time the drag has
        // already covered.
        if (from != to && to != 0) {
            // Time equivalent of progress already reached; from 0.2 with duration 450 gives 90 ms.
            long DurationTemp = (long) (Math.abs(from) * duration);

            // An icon whose window starts later waits the difference; with spacetime 30 and
            // SpaceIndexL 5 that is 150 - 90 = 60 ms, while earlier icons start at once.
            r.setStartOffset((long) ( spacetime*SpaceIndexL > DurationTemp ? spacetime*SpaceIndexL-DurationTemp : 0f));

            // An icon already mid-window runs only its remainder, 0 + 300 - 90 = 210 ms for
            // SpaceIndexL 0; the others keep the full 300 ms.
            r.setDuration((long) (spacetime*SpaceIndexL  + time1 > DurationTemp && spacetime*SpaceIndexL  < DurationTemp ? spacetime*SpaceIndexL  + time1 - DurationTemp : time1 ));

            translate.setStartOffset((long) (spacetime *SpaceIndexL > DurationTemp ? spacetime *SpaceIndexL -DurationTemp : 0f));
            translate.setDuration((long) ( spacetime*SpaceIndexL  + time1 > DurationTemp && spacetime *SpaceIndexL < DurationTemp ? spacetime*SpaceIndexL  + time1 - DurationTemp : time1 ));

            scale0.setStartOffset((long) (time1+spacetime*SpaceIndexL));
            scale0.setDuration((long) (duration-time1+spacetime*SpaceIndexL));
            anim.addAnimation(scale0);
        } else if (from != to && to == 0) {

            // Fallback: the whole set takes one icon-window length, with no stagger.
            anim.setDuration(animDuration);

        } else if (from == to){
            // Equal endpoints give a static pose held by fillAfter, which update relies on.
            anim.setDuration(duration);
            anim.setFillAfter(true);
        }

        return anim;
    }

    private void reLoadLconfig(View current) {
        // Launcher pages use their own grid; any other page uses the all-apps grid, and the timing
        // fields are recomputed from it.
        if (current instanceof LauncherPage) {
            colNumber = LConfig.LauncherPage.column;
            rowNumber = LConfig.LauncherPage.row;

            Total = colNumber - 1 + (rowNumber - 1)
                    * rowPower;
            part = 1.0f / (Total + aniPart);

            animDuration = (long) (aniPart * part
                    * duration);
            spaceDuration = (long) (part * duration);
        } else {
            colNumber = LConfig.AllAppPage.column;
            rowNumber = LConfig.AllAppPage.row;

            Total = colNumber - 1 + (rowNumber - 1)
                    * rowPower;
            part = 1.0f / (Total + aniPart);

            animDuration = (long) (aniPart * part
                    * duration);
            spaceDuration = (long) (part * duration);

        }
    }
}
