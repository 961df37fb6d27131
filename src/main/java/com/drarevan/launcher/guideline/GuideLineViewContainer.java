/*
 * Builds a full-screen first-run guide: a phone frame holding a paged guide view, a row of six
 * page dots, a text box describing the current page, and, on the last page only, a tap-and-hold
 * hint with two buttons. The paged view's listener feeds each selected page into setIndicator and
 * each scroll offset into textAlphaChange, and both use currentPointId to decide which group shows
 * or fades. onLayout places every child by hand from fractions of this view's size, and the text
 * box's height on screen depends on currentPointId. Either button sets the wallpaper, fades the
 * whole container out, hides it and calls the listener given to setListener, so one has to be
 * registered before a button is pressed.
 */
package com.drarevan.launcher.guideline;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;
import com.drarevan.launcher.settings.QuickLaunchPreference;

import java.io.IOException;

public class GuideLineViewContainer extends ViewGroup{

    private GuideLineView guideLineView;
    private PointWidget pointWidget;
    private ImageView guideLineBg;
    private TextView mText;
    private LinearLayout textContainer;
    private RelativeLayout mainWindow;
    /**
     * Kept as a field because onLayout rewrites its margins and width on every pass to fit the
     * current text box size.
     */
    private LinearLayout.LayoutParams textLP;
    private LinearLayout buttonContainer;
    private LinearLayout settingButtonContainer;
    private Button mButton;
    private Button mSettingButton;
    private TapAndHoldView mTapAndHoldView;
    private RelativeLayout viewContainer;
    private guideLineListener mListener;

    private String[] textList;
    /**
     * Page count; the last index, screenNum-1, is the page that swaps the text box for the hint
     * and buttons, and it has to agree with the six dots set on pointWidget.
     */
    private int screenNum;
    /**
     * Index of the selected page, written only by setIndicator; textAlphaChange compares scroll
     * positions against it and onLayout picks the text box's top from it.
     */
    private int currentPointId;
    /**
     * Set by the first close request from either button so the wallpaper change and fade-out
     * happen only once, even after a second tap or the delayed close from the settings button.
     */
    private boolean isClose;

    private Context mContext;

    public GuideLineViewContainer(Context context) {
        this(context, null);
    }

    public GuideLineViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideLineViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }


    /**
     * Updates dots and text first and stores the page last; setDescription only requests a layout,
     * which runs later, so by then onLayout sees the new currentPointId and moves the text box to
     * that page's height.
     */
    public void setIndicator(int id){
        pointWidget.setPoint(id);
        setDescription(id);
        currentPointId = id;
    }

    /**
     * Maps a scroll callback's page id and offset to alphas. The first branch must be tested
     * before the second, since id == currentPointId-1 also holds there. Example with six pages: on
     * page 5, id 4 with alpha 0.25 gives the hint and both buttons alpha 0.75; on page 2, id 1
     * with alpha 0.25 gives the text box 0.75; id 5 fades the text out and the last-page views in;
     * any other id sets the text box alpha to the offset itself.
     */
    public void textAlphaChange(int id, float alpha){
        if(currentPointId == screenNum-1 && id == currentPointId-1){//slide right from final page, id will be 4, alpha be positive
            mTapAndHoldView.setAlpha(1-alpha);
            buttonContainer.setAlpha(1 - alpha);
            settingButtonContainer.setAlpha(1-alpha);
        }else if(id == currentPointId-1){//slide left, id = currentPage - 1, alpha be positive
            textContainer.setAlpha(1 - alpha);
        }else if(id == screenNum-1){// slide right to final page, final page = currentId + 1, so id will be currentId; alpha will be positive
            textContainer.setAlpha(1 - alpha);
            mTapAndHoldView.setAlpha(alpha);
            buttonContainer.setAlpha(alpha);
            settingButtonContainer.setAlpha(alpha);
        }
        else {
            textContainer.setAlpha(alpha);
        }
    }

    /**
     * Swaps which group is shown for page id, fading newly shown views in over 1.2 seconds. On the
     * last page the hint and both buttons are animated only if they were invisible, so a repeated
     * selection does not restart their fade. On any other page the text box always restarts its
     * fade and takes textList[id], so the string array needs at least screenNum-1 entries.
     */
    private void setDescription(int id){
        AlphaAnimation ani = new AlphaAnimation(0, 1);
        ani.setDuration(1200);
        ani.setFillAfter(false);
        if(id==screenNum-1){
            if(textContainer.getVisibility() == View.VISIBLE){
                textContainer.setVisibility(View.INVISIBLE);
            }
            if(mTapAndHoldView.getVisibility() == View.INVISIBLE){
                mTapAndHoldView.startAnimation(ani);
                mTapAndHoldView.setVisibility(View.VISIBLE);
            }
            if(buttonContainer.getVisibility() == View.INVISIBLE){
                buttonContainer.startAnimation(ani);
                buttonContainer.setVisibility(View.VISIBLE);
            }
            if(settingButtonContainer.getVisibility() == View.INVISIBLE){
                settingButtonContainer.startAnimation(ani);
                settingButtonContainer.setVisibility(View.VISIBLE);
            }
        }else{
            textContainer.startAnimation(ani);
            mText.setText(textList[id]);
            if(textContainer.getVisibility() == View.INVISIBLE){
                textContainer.setVisibility(View.VISIBLE);
            }
            if(mTapAndHoldView.getVisibility() == View.VISIBLE){
                mTapAndHoldView.setVisibility(View.INVISIBLE);
            }
            if(buttonContainer.getVisibility() == View.VISIBLE){
                buttonContainer.setVisibility(View.INVISIBLE);
            }
            if(settingButtonContainer.getVisibility() == View.VISIBLE){
                settingButtonContainer.setVisibility(View.INVISIBLE);
            }
            textContainer.requestLayout();
        }
    }

    private void initView(Context context){
        screenNum = 6;
        currentPointId = 0;
        isClose = false;

        // Indexed by page for pages 0 to screenNum-2; the last page shows no text from this array.
        textList = getResources().getStringArray(R.array.guideline_text_list);
        mText = new TextView(context);
        textLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mText.setLayoutParams(textLP);
        mText.setTextSize(18);
        mText.setTextColor(Color.WHITE);
        mText.setText(textList[0]);
        mText.setGravity(Gravity.CENTER_VERTICAL);

        textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        textContainer.addView(mText);
        textContainer.setBackgroundResource(R.drawable.gl_textbox);

        guideLineBg = new ImageView(context);
        RelativeLayout.LayoutParams guideLineBgLp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        guideLineBg.setLayoutParams(guideLineBgLp);
        guideLineBg.setBackgroundResource(R.drawable.gl_phone);


        guideLineView = new GuideLineView(context);
        // Page selection and scrolling in the guide view are the only inputs that drive
        // setIndicator and textAlphaChange.
        guideLineView.setViewPageListener(new GuideLineView.viewPageListener() {
            @Override
            public void onSelected(int position) {
                setIndicator(position);
            }
            @Override
            public void onScrolled(int position, float positionOffset) {
                textAlphaChange(position, positionOffset);
            }
        });

        viewContainer = new RelativeLayout(context);
        // Added before the guide view so the phone image is drawn behind it.
        viewContainer.addView(guideLineBg);
        viewContainer.addView(guideLineView);

        pointWidget = new PointWidget(context);
        // Six dots, matching screenNum.
        pointWidget.setPointCount(6);
        pointWidget.setGravity(Gravity.CENTER);

        mButton = new Button(context);
        mButton.setBackgroundResource(R.drawable.startbutton_default);
        mButton.setSingleLine(true);
        mButton.setText(R.string.guide);
        mButton.setTextColor(Color.WHITE);
        mButton.setTextSize(21);
        mButton.setGravity(Gravity.CENTER);

        buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.addView(mButton);
        // Hidden until setDescription reaches the last page; it is still laid out from the start,
        // so only its visibility changes later.
        buttonContainer.setVisibility(View.INVISIBLE);

        // Swaps to the pressed background on down and back on up; returning false leaves the touch
        // unconsumed so the button still fires its click listener.
        mButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mButton.setBackgroundResource(R.drawable.startbutton_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        mButton.setBackgroundResource(R.drawable.startbutton_default);
                        break;
                }
                return false;
            }
        });

        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View View) {
                // The flag check makes the close run once; a failed wallpaper change is ignored
                // and the fade-out still starts.
                if (!isClose) {
                    isClose = true;
                    try {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
                        wallpaperManager.setResource(R.drawable.wallpaper_drarevan_1);
                    } catch (IOException e) {
                    }
                    finishAnimation();
                }
            }
        });

        mSettingButton = new Button(context);
        mSettingButton.setBackgroundResource(R.drawable.startbutton_default);
        mSettingButton.setSingleLine(true);
        mSettingButton.setText(R.string.guide_set_panel_button);
        mSettingButton.setTextColor(Color.WHITE);
        mSettingButton.setTextSize(21);
        mSettingButton.setGravity(Gravity.CENTER);

        settingButtonContainer = new LinearLayout(context);
        settingButtonContainer.setOrientation(LinearLayout.VERTICAL);
        settingButtonContainer.setGravity(Gravity.CENTER);
        settingButtonContainer.addView(mSettingButton);
        settingButtonContainer.setVisibility(View.INVISIBLE);

        mSettingButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mSettingButton.setBackgroundResource(R.drawable.startbutton_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        mSettingButton.setBackgroundResource(R.drawable.startbutton_default);
                        break;
                }
                return false;
            }
        });

        // Opens the quick-launch settings screen, then closes the guide 150 ms later through a
        // Handler on the current thread; isClose is checked again inside the runnable because the
        // other button may have closed the guide during the delay.
        mSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View View) {
                Intent intent= new Intent(mContext, QuickLaunchPreference.class);
                mContext.startActivity(intent);

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!isClose) {
                            isClose = true;
                            try {
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
                                wallpaperManager.setResource(R.drawable.wallpaper_drarevan_1);
                            } catch (IOException e) {
                            }
                            finishAnimation();
                        }
                    }
                };
                handler.postDelayed(runnable, 150);
            }
        });

        // Starts invisible; it is a direct child of this container rather than of mainWindow, so
        // it is placed in this view's coordinates and drawn above everything in mainWindow.
        mTapAndHoldView = new TapAndHoldView(context);
        mTapAndHoldView.setVisibility(View.INVISIBLE);

        mainWindow = new RelativeLayout(context);
        RelativeLayout.LayoutParams mainP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainWindow.setLayoutParams(mainP);
        mainWindow.addView(textContainer);
        mainWindow.addView(viewContainer);
        mainWindow.addView(pointWidget);
        mainWindow.addView(buttonContainer);
        mainWindow.addView(settingButtonContainer);

        // Raises the text box above the phone frame, dots and buttons that were added after it, so
        // the description draws on top.
        mainWindow.bringChildToFront(textContainer);

        mainWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),  LConfig.readBitMap(context, R.drawable.guideline_background)));

        // swallow clicks so they don't reach views underneath the guide
        mainWindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View View) {

            }
        });
        // Added after mainWindow so mTapAndHoldView draws over it.
        addView(mainWindow);
        addView(mTapAndHoldView);

    }

    /**
     * Lays out everything by hand from this view's width and height. The phone frame is 84% of the
     * height with width 0.51 of that, centred horizontally, and its top is 14% of the height minus
     * 67 dp. Example for 1080 by 1920: frame height 1612, width 822, left (1080-822)/2 = 129.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int guideContainerTop = (int)(0.14*(b-t) - LConfig.dpToPix(67));//top and pointHight can be fixed value
        int guideContainerHeight = (int) (0.84 * (b - t));
        int guideContainerWidth = (int)(0.51 * guideContainerHeight);
        int guideContainerLeft = (r-l-guideContainerWidth)/2;

        // The guide view's inset inside the frame uses fixed ratios of the frame size. For an 822
        // by 1612 frame: top 1612*158/1125 = 226, left 822*108/577/2 = 76, width 822*469/577 =
        // 668, height 1612*825/1125 = 1182, leaving about 76 px on each side.
        int guideLineBgTop = guideContainerHeight*158/1125;
        int guideLineBgLeft = guideContainerWidth*108/577/2;
        int guideViewWidth = guideContainerWidth*469/577;
        int guideViewHeight = guideContainerHeight*825/1125;

        int pointTop = guideContainerTop + guideContainerHeight;
        int pointHeight = (int)(0.02*(b-t));

        // Dots sit directly below the frame and the buttons 7.5 dp below the dots.
        int buttonTop = pointTop + pointHeight + LConfig.dpToPix(7.5f);
        int buttonLeft = LConfig.dpToPix(20);
        int buttonRightSpace = LConfig.dpToPix(20);
        int settingButtonRightSpace = LConfig.dpToPix(20);
        // Two equal buttons share the width left after three 20 dp gaps, each 95/346 as tall as it
        // is wide. If 20 dp is 60 px on a 1080 px wide view: width (1080-180)/2 = 450, height
        // 450*95/346 = 123, and the setting button starts at 60+450+60 = 570.
        int buttonWidth = (r-l-buttonLeft-buttonRightSpace-settingButtonRightSpace)/2;
        int buttonHeight = buttonWidth*95/346;
        int settingButtonLeft = buttonLeft+buttonWidth+buttonRightSpace;

        int textContainerLeft = (int)(0.05*(r-l));

        int textContainerWidth = (int)(0.6*(r-l));

        int textHeight = (int)(0.4*(b-t));
        int textContainerTop;
        // Pages 0 and 3 put the text box at 40% of the height, pages 1 and 4 at 14%, and every
        // other page at 30%; the last page falls into that case too, though its text box is hidden
        // then.
        if(currentPointId == 0 || currentPointId == 3) {
            textContainerTop = (int)(0.4 * (b - t));
        }else if(currentPointId == 1 || currentPointId == 4) {
            textContainerTop = (int)(0.14 * (b - t));
        }else{
            textContainerTop = (int)(0.3 * (b - t));
        }

        int textContainerHeight = (int)(0.15*(b-t));
        // These values change mText's layout params, which textContainer applies when it lays out
        // its text; the negative top margin raises the text by 7% of the box height.
        textLP.leftMargin = (int)(0.04*textContainerWidth);
        textLP.width = (int)(0.92*textContainerWidth);
        textLP.topMargin = (int)(-0.07*textContainerHeight);


        int TapAndHoldViewLeft = (int)(0.1*(r-l));
        int TapAndHoldViewWidth = (int)(0.8*(r-l));
        int TapAndHoldViewTop = (int)(0.28*(b-t));
        int TapAndHoldViewHeight = (int)(0.36*(b-t));

        // Each parent is laid out before its own children, so the positions given to the children
        // later in this method are the ones left in place.
        mainWindow.layout(0, 0, r-l, b-t);
        mTapAndHoldView.layout(TapAndHoldViewLeft, TapAndHoldViewTop,
                TapAndHoldViewLeft + TapAndHoldViewWidth, TapAndHoldViewTop + TapAndHoldViewHeight);
        textContainer.measure(textContainerWidth, textContainerHeight);
        textContainer.layout(textContainerLeft, textContainerTop, textContainerLeft + textContainerWidth,
                textContainerTop + textContainerHeight);
        viewContainer.measure(guideContainerWidth, guideContainerHeight);
        viewContainer.layout(guideContainerLeft, guideContainerTop, guideContainerLeft+guideContainerWidth,
                guideContainerTop+guideContainerHeight);
        guideLineBg.measure(guideContainerWidth, guideContainerHeight);
        // guideLineBg and guideLineView are children of viewContainer, so these coordinates are
        // relative to the frame, not to this view.
        guideLineBg.layout(0, 0, guideContainerWidth, guideContainerHeight);
        guideLineView.measure(guideViewWidth, guideViewHeight);
        guideLineView.layout(guideLineBgLeft, guideLineBgTop, guideLineBgLeft + guideViewWidth,
                guideLineBgTop + guideViewHeight);
        pointWidget.measure(r-l, pointHeight);
        pointWidget.layout(0, pointTop, r-l, pointTop+pointHeight);
        buttonContainer.measure(buttonWidth, buttonHeight);
        buttonContainer.layout(buttonLeft, buttonTop, buttonLeft + buttonWidth, buttonTop + buttonHeight);

        settingButtonContainer.measure(buttonWidth, buttonHeight);
        settingButtonContainer.layout(settingButtonLeft, buttonTop, settingButtonLeft + buttonWidth,
                buttonTop + buttonHeight);
    }

    /**
     * Fades the whole container from opaque to transparent over 500 ms. Because fillAfter is not
     * set, the view would return to full opacity when the animation ends, so onAnimationEnd sets
     * it GONE before telling the listener.
     */
    private void finishAnimation(){
        AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
        alphaAni.setDuration(500);
        alphaAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationEnd(Animation arg0) {
                setVisibility(View.GONE);
                mListener.onFinish();
            }

        });
        startAnimation(alphaAni);
    }

    //Listener
    public interface guideLineListener{
        public void onFinish();
    }

    /**
     * Registers the callback that finishAnimation calls; a later call replaces the earlier
     * listener.
     */
    public void setListener(guideLineListener l){
        mListener = l;
    }

}
