/*
 * Lays out a single WidgetRootContainer child as a centred box. The box's height is the smaller of
 * the widget's width and height, capped at a density-scaled maximum, and its width is 92% of that
 * height.
 */
package com.drarevan.launcher.initwidget.adwidget;

import android.content.Context;
import android.view.ViewGroup;

import com.drarevan.launcher.LConfig;

public class AdWidget extends ViewGroup{

    private WidgetRootContainer widgetRootContainer;

    public AdWidget(Context context) {
        super(context);
        widgetRootContainer = new WidgetRootContainer(context);
        addView(widgetRootContainer);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int selfWidth = r - l;
        int selfHeight = b - t;
        int dimension = Math.min(selfWidth, selfHeight);
        // The cap is 240 dp scaled by 1.52; at density 2.0 it is (int)729.6 = 729 pixels.
        final int originSize = (int)(240 * LConfig.density * 1.52f);
        if (dimension > originSize) {
            dimension = originSize;
        }

        int height = dimension;
        int width = (int)(dimension * 0.92f);
        // For a 1000×800 parent: min is 800, capped to 729, width (int)670.68 = 670. That gives
        // left 165, right 835, top 35, bottom 764.
        int left = (selfWidth - width) / 2;
        int right = left + width;

        int top = (selfHeight - height) / 2;
        int bottom = top + height;
        // The child is measured with EXACTLY specs right before layout, because onMeasure isn't
        // overridden here. This fixes the box size instead of leaving it to the child.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        widgetRootContainer.measure(childWidthSpec, childHeightSpec);
        widgetRootContainer.layout(left, top, right, bottom);

    }
}
