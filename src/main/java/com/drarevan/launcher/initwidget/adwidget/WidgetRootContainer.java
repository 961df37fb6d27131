/*
 * Stacks a widget panel from top to bottom: a title image chosen by locale, a separator strip, an
 * ad container, and a row whose arrows call the container's next and previous ad methods. All
 * placement happens in onLayout, which scales offsets from an 800-unit design to the actual
 * bounds. The ad container is always measured and laid out at 300x250 times LConfig.density. When
 * that size does not fit, view scaling shrinks it, and the arrow row takes the width at which the
 * ad then appears.
 */
package com.drarevan.launcher.initwidget.adwidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;

import java.util.Locale;

public class WidgetRootContainer extends ViewGroup{

    private ImageView titleHint;
    private ImageView seperator;
    private DrarevanAdContainer adContainer;
    private LinearLayout buttonsContainer;

    public WidgetRootContainer(Context context) {
        super(context);
        setBackgroundResource(R.drawable.adwidget_bg);

        titleHint = new ImageView(context);
        Locale tmp = getResources().getConfiguration().locale;
        // A null locale or locale string falls back to English, and any locale string containing
        // "zh" gets the Chinese title.
        if (tmp == null || tmp.toString() == null) {
            titleHint.setBackgroundResource(R.drawable.top_trending_english);
        } else if (tmp.toString().contains("zh")) {
            titleHint.setBackgroundResource(R.drawable.top_trending_chinese);
        } else {
            titleHint.setBackgroundResource(R.drawable.top_trending_english);
        }
        addView(titleHint);

        seperator = new ImageView(context);
        seperator.setBackgroundResource(R.drawable.adbwidget_seperator);
        addView(seperator);

        adContainer = new DrarevanAdContainer(context);
        addView(adContainer);

        buttonsContainer = new LinearLayout(context);
        buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);

        // The four spacers share one params object. With six zero-width children of weight 1, each
        // takes a sixth of the row, so the arrows fill the two middle slots.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        viewParams.weight = 1.0f;
        View occupation1 = new View(context);
        View occupation2 = new View(context);
        View occupation3 = new View(context);
        View occupation4 = new View(context);

        LinearLayout.LayoutParams arrowsParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        arrowsParams.weight = 1.0f;
        ImageView leftBtn = new ImageView(context);
        leftBtn.setImageResource(R.drawable.adwidget_leftarrow);

        LinearLayout.LayoutParams arrowsParams2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        arrowsParams2.weight = 1.0f;
        ImageView rightBtn = new ImageView(context);
        rightBtn.setImageResource(R.drawable.adwidget_rightarrow);

        buttonsContainer.addView(occupation1, viewParams);
        buttonsContainer.addView(occupation4, viewParams);
        buttonsContainer.addView(leftBtn, arrowsParams);
        buttonsContainer.addView(rightBtn, arrowsParams2);
        buttonsContainer.addView(occupation2, viewParams);
        buttonsContainer.addView(occupation3, viewParams);

        addView(buttonsContainer);

        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                adContainer.showNextAd();
            }
        });
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                adContainer.showPreviousAd();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float originWidth = 800.0f;
        float originHeight = 800.0f;

        int selfWidth = r - l;
        int selfHeight = b - t;

        // Example for an 800x800 panel: the title is 90px tall and (int)(5.7295084*90)=515px wide,
        // at left 142 and top 10; the separator spans y=100 to 120; the ad area starts at y=120
        // with up to 580px, leaving 100 design units for the arrow row.
        int historyImageHeight = (int)(90.0f * selfHeight / originHeight);
        int historyImageWidth = (int)(5.7295084f * historyImageHeight);
        int historyViewTopMargin = (int)(10.0f * selfHeight / originHeight);
        int historyViewLeftMargin = (int)((selfWidth - historyImageWidth)/2.0f);
        titleHint.layout(historyViewLeftMargin, historyViewTopMargin, historyViewLeftMargin + historyImageWidth, historyViewTopMargin + historyImageHeight);

        int seperateViewTopMargin = (historyViewTopMargin + historyImageHeight);
        int seperateViewHeight = (int)(20.0f * selfHeight / originHeight);
        seperator.layout(0, seperateViewTopMargin, selfWidth, seperateViewTopMargin + seperateViewHeight);

        int adViewTopMargin = (seperateViewTopMargin + seperateViewHeight);
        int adViewMaxHeight = (int)(selfHeight - 120.0f * selfHeight / originHeight - 100.0f * selfHeight / originHeight);
        int adViewDefaultWidth = (int)(300.0f * LConfig.density);
        int adViewDefaultHeight = (int)(250.0f * LConfig.density);

        float scaleParam1 = 0.0f;
        float scaleParam2 = 0.0f;
        // The ad stays unscaled only when both the available height and the panel width exceed the
        // default ad size. Otherwise its width becomes the panel width minus a tenth of the
        // height, with height 5/6 of that.
        if (adViewMaxHeight > 250.0f * LConfig.density && selfWidth > 300.0f * LConfig.density) {
            scaleParam2 = adViewDefaultHeight;
            scaleParam1 = adViewDefaultWidth;
            adContainer.setScaleX(1.0f);
            adContainer.setScaleY(1.0f);
        } else {
            // Example: a 600x600 panel at density 2 has a 600x500 default ad but only 435px
            // available, so scaleParam1=600-60=540, scaleParam2=450, and both scales are 0.9.
            scaleParam1 = (selfWidth - selfHeight * 80 / originWidth);
            scaleParam2 = 500.0f * scaleParam1/600.0f;

            adContainer.setScaleX(scaleParam1 / adViewDefaultWidth);
            adContainer.setScaleY(scaleParam2 / adViewDefaultHeight);
        }

        // The container is centred at its unscaled size, and scaling pivots on the view's centre
        // by default, so the shrunk ad stays centred; offsets can go negative when the default
        // size exceeds the space.
        int adViewLeftMargin = (selfWidth - adViewDefaultWidth)/2;
        int adViewRightMargin = adViewLeftMargin + adViewDefaultWidth;
        int adViewTopMargin1 = (int)(adViewTopMargin + (adViewMaxHeight - adViewDefaultHeight)/2);
        int adViewBottomMargin = adViewTopMargin1 + adViewDefaultHeight;

        // This ViewGroup does not measure children itself, so the ad container and arrow row get
        // EXACTLY specs here before layout.
        int adViewMeasureWidthSpec = MeasureSpec.makeMeasureSpec(adViewDefaultWidth, MeasureSpec.EXACTLY);
        int adViewMeasureHeightSpec = MeasureSpec.makeMeasureSpec(adViewDefaultHeight, MeasureSpec.EXACTLY);
        adContainer.measure(adViewMeasureWidthSpec, adViewMeasureHeightSpec);
        adContainer.layout(adViewLeftMargin, adViewTopMargin1, adViewRightMargin, adViewBottomMargin);

        // The arrow row spans from 100 to 15 design units above the bottom, matching its 85-unit
        // measured height.
        int editTextTopMargin = (int)(selfHeight - 100.0f * selfHeight / originHeight);
        int editTextBottomMargin = (int)(selfHeight - 15.0f * selfHeight / originHeight);

        int measureWidthSpec = MeasureSpec.makeMeasureSpec((int)scaleParam1, MeasureSpec.EXACTLY);
        int measureHeightSpec = MeasureSpec.makeMeasureSpec((int)((85.0f * selfHeight / originHeight)), MeasureSpec.EXACTLY);

        int editTextLeftMargin = (int)((selfWidth - scaleParam1)/2.0f);
        int editTextRightMargin = (int)(editTextLeftMargin + scaleParam1);

        buttonsContainer.measure(measureWidthSpec, measureHeightSpec);
        buttonsContainer.layout(editTextLeftMargin, editTextTopMargin, editTextRightMargin, editTextBottomMargin);
    }
}
