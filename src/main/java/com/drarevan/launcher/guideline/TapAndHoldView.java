/*
 * Draws a hint panel with two titled entries, one for tapping and one for tap-and-hold, over a
 * background image. initView reads two string arrays, using index 0 of each as a title and index 1
 * as its body, and stacks the four text views in a vertical LinearLayout. onLayout stretches that
 * container over the whole view and then places the four text views inside it by hand at fixed
 * fractions of its size, toward the right side of the panel.
 */
package com.drarevan.launcher.guideline;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.R;

public class TapAndHoldView extends ViewGroup{

    private TextView topTextTitle;
    private TextView topText;
    private TextView bottomTextTitle;
    private TextView bottomText;
    private LinearLayout textContainer;

    private String[] topTextList;
    private String[] bottomTextList;


    public TapAndHoldView(Context context) {
        this(context, null);
    }

    public TapAndHoldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapAndHoldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        topTextList = getResources().getStringArray(R.array.guide_tap_exit_shortcut);
        bottomTextList = getResources().getStringArray(R.array.guide_tap_and_hold_exist_shortcut);

        topTextTitle = new TextView(context);
        // Inside this ViewGroup subclass, LayoutParams names ViewGroup.LayoutParams, and
        // LinearLayout.LayoutParams.WRAP_CONTENT is the same inherited constant.
        LayoutParams topTextTitleLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        topTextTitle.setLayoutParams(topTextTitleLP);
        topTextTitle.setTextSize(18);
        topTextTitle.setTextColor(Color.WHITE);
        topTextTitle.setText(topTextList[0]);
        topTextTitle.setSingleLine();

        topText = new TextView(context);
        LayoutParams topTextLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        topText.setLayoutParams(topTextLP);
        topText.setTextSize(14);
        topText.setTextColor(Color.WHITE);
        topText.setText(topTextList[1]);

        bottomTextTitle = new TextView(context);
        LayoutParams bottomTextTitleLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomTextTitle.setLayoutParams(bottomTextTitleLP);
        bottomTextTitle.setTextSize(18);
        bottomTextTitle.setTextColor(Color.WHITE);
        bottomTextTitle.setText(bottomTextList[0]);

        bottomText = new TextView(context);
        LayoutParams bottomTextLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomText.setLayoutParams(bottomTextLP);
        bottomText.setTextSize(14);
        bottomText.setTextColor(Color.WHITE);
        bottomText.setText(bottomTextList[1]);

        textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        textContainer.addView(topTextTitle);
        textContainer.addView(topText);
        textContainer.addView(bottomTextTitle);
        textContainer.addView(bottomText);
        textContainer.setBackgroundResource(R.drawable.gl_p6);
        addView(textContainer);
    }

    /**
     * The text views are children of textContainer, so these coordinates are relative to it, and
     * since it covers this whole view they match this view's own. Titles get 15% of the height
     * each; bodies run down to the next title or the bottom. Example for 800 by 1000: left 304,
     * width 416, top title 80 to 230, top text 230 to 530, bottom title 530 to 680, bottom text
     * 680 to 1000.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        textContainer.layout(0, 0, r-l, b-t);

        int left = (int)(0.38*(r-l));
        int width = (int)(0.52*(r-l));
        int height = (int)(0.15*(b-t));
        int topTextTitleT = (int)(0.08*(b-t));
        int topTextT = topTextTitleT + height;
        int bottomTextTitleT = (int)(0.53*(b-t));
        int bottomTextT = bottomTextTitleT + height;
        topTextTitle.layout(left, topTextTitleT, left + width, topTextTitleT+height);
        topText.layout(left, topTextT, left + width, bottomTextTitleT);
        bottomTextTitle.layout(left, bottomTextTitleT, left + width, bottomTextTitleT+height);
        bottomText.layout(left, bottomTextT, left + width, b-t);
    }
}
