/*
 * Shows one launcher icon as a self-built view tree: a folder backdrop, an icon stack of back
 * overlay, app icon and top overlay, a label, a close cross and a reflection. setInfo must run
 * first, because it stores the item data, builds every child and wires the listeners. onLayout
 * then sizes each piece from the icon width of the container type. Clicks launch the item's intent
 * after a short scale-up, and a custom 200 ms press in state 2 emits press. The state hooks (dnd,
 * static, editable) switch decorations and drag-signal links, and changeTheme swaps icons and
 * caches a layered drawable for folder and dock use.
 */
package com.drarevan.launcher.basecomponent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.theme.ThemeData;

import java.util.ArrayList;
import java.util.HashMap;

public class LauncherButton extends AppItem {
    /**
     * Tag for the debug logs of the state and drag hooks.
     */
    private String TAG = "LauncherButton";
    /**
     * Set only by setInfo; nearly every method reads it without a null check, so layout, drawing
     * and events assume setInfo has already run.
     */
    private LauncherButtonInfo mInfo;

    /**
     * Raw screen position of the latest ACTION_DOWN in any state; onDndEntered later uses it as
     * the drag origin and as the press point sent to the container.
     */
    private float mMotionDownX;
    private float mMotionDownY;


    /**
     * View-local position of the down in state 2; ACTION_MOVE measures drift from here against
     * TOUCH_SLOP.
     */
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * The test is strictly greater than, so a move of 21 px on either axis cancels the custom
     * press and 20 px does not.
     */
    private static final int TOUCH_SLOP = 20;
    /**
     * Latches once the slop is exceeded so the pending press is cancelled once per gesture; reset
     * only by a state-2 down.
     */
    private boolean isMoved;
    /**
     * Gates creation, attachment and layout of the badge text view; while false, mSmartIcon and
     * smartIconP stay null.
     */
    private boolean isNeedSmartIcon = false;
    private android.widget.TextView mSmartIcon;
    private RelativeLayout.LayoutParams smartIconP;
    /**
     * Layered drawable built by the theme code for folder or dock use; getViewDrawable prefers it,
     * and changeTheme clears it first.
     */
    private Drawable iconDrawable = null;
    /**
     * True while the button shows the package's own icon; false once a theme image replaced it, so
     * the info listener does not overwrite the themed icon.
     */
    private boolean isRefreshIcon = true;

    /**
     * setWillNotDraw(false) lets onDraw run, and onDraw is what drives setReflect. Child views are
     * not built here; that waits for setInfo.
     */
    public LauncherButton(Context context,AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mContext = context;
        setUp();
    }
    public LauncherButton(Context context) {
        this(context,null);
    }


    /**
     * Gets the shared drag view from the factory; touch, long-press and drag hooks all read it.
     */
    private void setUp(){
        dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(getContext());
    }

    /**
     * Order matters: mInfo must be stored before initView reads its icon and title, and the info
     * listener is added only after the views it updates exist.
     */
    @Override
    public void setInfo(AppItemInfo info) {
        mInfo = (LauncherButtonInfo) info;
        connectStateSignal();
        initView(mContext);
        connectInfoListener();
    }


    /**
     * Root child added to this button; its later-added children draw above earlier ones, so close
     * cross and reflection sit over the label.
     */
    private RelativeLayout viewContainer;
    private ImageView mCloseButton;
    private ImageView mButtonIcon;
    private android.widget.TextView mButtonText;
    private RelativeLayout iconContainer;
    private ImageView mBackImage;
    private ImageView mTopImage;
    private ImageView mReflectImage;
    private ImageView mFolderBg;
    /**
     * Params are kept as fields so onLayout can rewrite sizes and margins on every pass without
     * creating new ones.
     */
    private RelativeLayout.LayoutParams closeP;
    private RelativeLayout.LayoutParams iconP;
    private RelativeLayout.LayoutParams backP;
    private RelativeLayout.LayoutParams topP;
    private RelativeLayout.LayoutParams reflectP;
    private RelativeLayout.LayoutParams folderBgP;
    private RelativeLayout.LayoutParams textP;
    private RelativeLayout.LayoutParams iconConP;


    /**
     * Creates each child with placeholder params, applies text style from LConfig, sets the first
     * icon and title, then listeners and theme.
     */
    private void initView(Context context){


        mCloseButton = new android.widget.ImageView(mContext);
        mCloseButton.setBackgroundResource(R.drawable.cross_remove);
        closeP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mButtonIcon = new android.widget.ImageView(context);
        iconP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // The badge is pinned to the top-right corner; onLayout adds its right margin.
        if(isNeedSmartIcon) {
            mSmartIcon = new android.widget.TextView(context);
            smartIconP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            smartIconP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            smartIconP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mSmartIcon.setLayoutParams(smartIconP);

            mSmartIcon.setTextSize(LConfig.LauncherButton.fontSize);
            mSmartIcon.setTextColor(0xFFFFFFFF);
            mSmartIcon.setShadowLayer(3, 1, 1, Color.BLACK);
            mSmartIcon.setBackgroundResource(R.drawable.smarticon_bg);
        }
        mBackImage = new ImageView(context);
        backP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        mTopImage = new ImageView(context);
        topP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        mReflectImage = new ImageView(context);
        reflectP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Starts gone; setReflect or onDndExited shows it only for dock buttons.
        mReflectImage.setVisibility(View.GONE);
        mFolderBg = new ImageView(context);

        mFolderBg.setImageResource(R.drawable.folder_icon_96);
        // Hidden until changeEnterOrLeaveEffect reveals it during folder hover.
        mFolderBg.setVisibility(View.INVISIBLE);
        folderBgP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        mButtonText = new android.widget.TextView(context);
        textP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mButtonText.setPadding(5, 0, 5, 0);
        mButtonText.setGravity(Gravity.CENTER_HORIZONTAL);
        mButtonText.setTextSize(LConfig.LauncherButton.fontSize);
        // One line gives single-line text; any other value fixes the label to that many lines,
        // ellipsized at the end.
        if (LConfig.LauncherButton.textLines == 1) {
            mButtonText.setSingleLine();
        } else {
            mButtonText.setLines(LConfig.LauncherButton.textLines);
        }
        mCloseButton.setLayoutParams(closeP);
        mButtonIcon.setLayoutParams(iconP);
        mBackImage.setLayoutParams(backP);
        mTopImage.setLayoutParams(topP);
        mReflectImage.setLayoutParams(reflectP);
        mFolderBg.setLayoutParams(folderBgP);
        mButtonText.setLayoutParams(textP);

        mButtonText.setTextColor(0xFFFFFFFF);
        mButtonText.setShadowLayer(3, 1, 1, Color.BLACK);
        mButtonText.setEllipsize(TextUtils.TruncateAt.END);

        iconContainer = new RelativeLayout(context);
        iconConP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconContainer.setLayoutParams(iconConP);

        viewContainer = new RelativeLayout(context);
        // viewContainer is attached at once, but its children join their containers 100 ms later.
        // Icon container order back, icon, top puts the top overlay over the app icon.
        postDelayed(new Runnable() {
            @Override
            public void run() {

                iconContainer.addView(mBackImage);
                iconContainer.addView(mButtonIcon);
                iconContainer.addView(mTopImage);

                viewContainer.addView(mFolderBg);
                viewContainer.addView(iconContainer);
                viewContainer.addView(mButtonText);
                viewContainer.addView(mCloseButton);
                viewContainer.addView(mReflectImage);
                if(isNeedSmartIcon) {
                    viewContainer.addView(mSmartIcon);
                }
            }
        },100);
        addView(viewContainer);
            // Icon and title are set right away, before the delayed attachment, so they show as
            // soon as the children join.
            mButtonIcon.setImageDrawable(mInfo.getData().icon);
            // The all-apps entry never shows back or top overlays.
            if (mInfo.getData().packageName.equals("com.drarevan.allapp")) {
                mBackImage.setVisibility(View.GONE);
                mTopImage.setVisibility(View.GONE);
            }
        mButtonText.setText(mInfo.getData().title);
        // Runs after mInfo is set, since showCloseButton reads the package name.
        showCloseButton(false);


        // Only the property-animation path builds the editable animator.
        if (LConfig.usePropertyAnimation)
            createEditableAnimation();
        setEventListener();

        // A theme is applied when either global map exists.
        if (MainWindow.themeMaps != null || MainWindow.appMaps !=null) {
            changeTheme(MainWindow.themeMaps, MainWindow.appMaps);
        }
    }

    /**
     * Returns null while isNeedSmartIcon is false.
     */
    public android.widget.TextView getSmartIcon() {
        return mSmartIcon;
    }

    public void hideSmartIcon(){
        mSmartIcon.setVisibility(View.INVISIBLE);
    }
    public void showSmartIcon(){
        mSmartIcon.setVisibility(View.VISIBLE);
    }
    /**
     * The long-click, click and touch listeners sit on iconContainer, so only the icon area
     * reacts; the close cross has its own click.
     */
    private void setEventListener() {
        mCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal only happens while the container reports activity state.
                if (mContainer.isActivityState()) {
                    mContainer.removeItemFromUsr(LauncherButton.this);
                }
            }

        });

        // Emits pressAndHold with this item's info unless in page preview; returning false leaves
        // the event unconsumed.
        iconContainer.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                Log.d("setOnLongClickListener", " title: " + mInfo.getData().title);
                if (mContainer.isActivityState()) {
                    if(((Launcher)mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.PAGE_PREVIEW) {
                        pressAndHold.emit(mInfo);
                    }
                }

                return false;
            }
        });

        // The all-apps entry switches to ALLAPP mode in state 1 or 2; any other item may launch
        // its intent.
        iconContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mInfo.getData().packageName.equals("com.drarevan.allapp")) {
                    if (getCurrentState() == 1
                            || getCurrentState() == 2) {
                        ((Launcher) mContext)
                                .switchOperationMode(ConstVal.OperatingModeType.ALLAPP);
                    }
                } else {
                    // Any exception from the mode checks or the animation setup is caught here and
                    // the click then does nothing.
                    try{
                    if(((Launcher)mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.HOMESCREEN_EDIT
                            && ((Launcher)mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.PAGE_PREVIEW) {
                        // && binds before ||: launch when state is 1 inside AllAppPage, or state
                        // is not 3 outside it. For example, state 2 in AllAppPage does not launch,
                        // while state 2 in a Dock does.
                        if ((getCurrentState() == 1 && mContainer instanceof AllAppPage)
                                || getCurrentState() != 3
                                && !(mContainer instanceof AllAppPage)) {
                            // Scales the whole button to 1.2 over 200 ms and starts the activity
                            // when the animation ends.
                            if (LConfig.usePropertyAnimation) {
                                PropertyValuesHolder pP1 = PropertyValuesHolder
                                        .ofFloat("scaleX", 1.2f);
                                PropertyValuesHolder pP2 = PropertyValuesHolder
                                        .ofFloat("scaleY", 1.2f);

                                ObjectAnimator	objAni = ObjectAnimator
                                        .ofPropertyValuesHolder(LauncherButton.this,
                                                pP1, pP2);
                                objAni.setDuration(200);
                                objAni.setInterpolator(new AccelerateDecelerateInterpolator());
                                objAni.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        Log.d("startActivity", "getInfo().getData().title: "
                                                + getInfo().getData().title
                                                + "\n | packageName: "
                                                + getInfo().getData().packageName
                                                + "\n | activityName: "
                                                + getInfo().getData().activityName );
                                        try {
                                                    // addFlags ORs the flag into the stored intent, so
                                                    // repeated launches leave it unchanged; a fade
                                                    // transition follows.
                                                    getInfo().getData().intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    ((Launcher)mContext).startActivity(getInfo().getData().intent);
                                                    ((Launcher)mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        } catch (Exception e) {
                                            // Any failure to start the activity shows a centered
                                            // long toast instead of propagating.
                                            Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.app_launcher_error), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            e.printStackTrace();
                                        }
                                        // The scale is not animated back; it jumps to 1.0 one
                                        // second after launch.
                                        Handler h = new Handler();
                                        h.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                setScaleX(1.0f);
                                                setScaleY(1.0f);
                                            }
                                        }, 1000);

                                    };
                                });
                                objAni.start();
                            } else {
                                // View-animation fallback: pivot is the button's center in pixels,
                                // and fillAfter false lets the view snap back when the 200 ms run
                                // ends.
                                ScaleAnimation scale = new ScaleAnimation(
                                        1.0f,
                                        1.2f,
                                        1.0f,
                                        1.2f,
                                        LauncherButton.this.getWidth() / 2,
                                        LauncherButton.this.getHeight() / 2);
                                scale.setInterpolator(new AccelerateDecelerateInterpolator());
                                scale.setDuration(200);
                                scale.setFillAfter(false);
                                scale.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        // Unlike the property path, this launch sets no custom
                                        // transition.
                                        try {
                                                    getInfo().getData().intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    ((Launcher)mContext).startActivity(getInfo().getData().intent);
                                        } catch (Exception e) {
                                            Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.app_launcher_error), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            e.printStackTrace();
                                        }

                                        // Clears the finished animation one second later.
                                        Handler h = new Handler();
                                        h.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                clearAnimation();
                                            }
                                        }, 1000);

                                    }
                                });

                                LauncherButton.this.startAnimation(scale);
                            }

                        }
                    }
                    }catch(Exception e){
                    }
                }
            }
        });
        /*
                 * Custom long click
		         */
        iconContainer.setOnTouchListener(new OnTouchListener() {
            // Returning false lets the click and long-click listeners still receive each event.
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        // Raw coordinates are recorded in every state, since drag start may come
                        // from the state machine later.
                        mMotionDownX = event.getRawX();
                        mMotionDownY = event.getRawY();

                        // The custom press is armed only in state 2 and fires 200 ms after the
                        // down unless cancelled.
                        if (getCurrentState() == 2) {
                            mLastMotionX = x;
                            mLastMotionY = y;
                            isMoved = false;
                            postDelayed(mCustomLongPress, 200);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Example: down at (50, 50), move to (75, 52) gives dx 25 > 20, so the
                        // press is cancelled.
                        if (!isMoved
                                && ((Math.abs(mLastMotionX - x) > TOUCH_SLOP) || (Math
                                .abs(mLastMotionY - y) > TOUCH_SLOP))) {
                            isMoved = true;
                            removeCallbacks(mCustomLongPress);
                        }
                        break;
                    }
                    // Lifting or cancelling within 200 ms removes the pending runnable, so a quick
                    // tap never emits press.
                    case MotionEvent.ACTION_UP: {
                        removeCallbacks(mCustomLongPress);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        removeCallbacks(mCustomLongPress);
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Emits press only when no drag is running, the container is active and page preview is off.
     */
    private Runnable mCustomLongPress = new Runnable() {
        @Override
        public void run() {
            if (!dragView.isDragging() && mContainer.isActivityState()) {
                if(((Launcher)mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.PAGE_PREVIEW) {
                    press.emit(mInfo);
                }
            }
        }
    };

    /**
     * Picks icon width by container: AllAppPage, Dock, else LauncherPage; the cross is 40% of it.
     * With iconW 96, crossW is 38 (from 38.4), the cross gets topMargin 4, and in a 120 px wide
     * cell leftMargin is 12 - 9 = 3.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        int iconW = LConfig.LauncherPage.iconWidth;
        int crossW = (int) (iconW * 0.4);
        if (mContainer instanceof AllAppPage) {
            iconW = LConfig.AllAppPage.iconWidth;
            crossW = (int) (LConfig.AllAppPage.iconWidth * 0.4);
        } else if (mContainer instanceof Dock) {
            iconW = LConfig.Dock.iconWidth;
            crossW = (int) (LConfig.Dock.iconWidth * 0.4);
        }

        if(isNeedSmartIcon) {
            if(LConfig.LauncherButton.fontSize < 10){
                hideSmartIcon();
            }else{
                showSmartIcon();
            }
            // The badge's right margin is a third of the horizontal space left beside the icon.
            int x = (right - left - iconW)/3;
            smartIconP.rightMargin = x;
        }
        // Re-read on every layout so a changed font size takes effect without rebuilding.
        mButtonText.setTextSize(LConfig.LauncherButton.fontSize);
        closeP.width =crossW;
        closeP.height =crossW;
        closeP.topMargin =crossW/8;
        closeP.leftMargin = (right - left - iconW) / 2 - (crossW/4);

        // The icon container is centered horizontally and sits half a cross below the top. With
        // the numbers above, that is leftMargin 12 and topMargin 19.
        iconConP.width = iconW;
        iconConP.height = iconW;
        iconConP.leftMargin = (right - left - iconW) / 2;
        iconConP.topMargin = crossW/2;



        // Back and top overlays fill the icon container from its own origin.
        backP.width = iconW;
        backP.height = iconW;
        backP.leftMargin = 0;
        backP.topMargin = 0;

        topP.width = iconW;
        topP.height = iconW;
        topP.leftMargin = 0;
        topP.topMargin = 0;

        folderBgP.width = iconW;
        folderBgP.height = iconW;
        folderBgP.leftMargin =  (right - left - iconW) / 2;
        folderBgP.topMargin = crossW/2;

        // With no visible back image the icon fills its container; otherwise it is inset by
        // iconW/48 per side, so iconW 96 gives margin 2 and a 92 x 92 icon.
        if(mBackImage.getVisibility()!=View.VISIBLE){
            iconP.width=RelativeLayout.LayoutParams.FILL_PARENT;
            iconP.height=RelativeLayout.LayoutParams.FILL_PARENT;
        }else{
            int margin=iconW/48;
            iconP.leftMargin = margin;
            iconP.topMargin = margin;
            iconP.width=iconW-2*margin;
            iconP.height=iconW-2*margin;
        }
        // The label sits below the icon plus iconTextSpace. If it would overrun the cell, the
        // spacing is dropped and the height shrinks. Example: 19 + 96 + 4 = 119 with height 30 in
        // a 140 px cell gives 149 > 140, so top becomes 115 and height 25.
        textP.topMargin = crossW/2+iconW
                + LConfig.LauncherButton.iconTextSpace;
        textP.height = LConfig.LauncherButton.textHeight;
        if (textP.topMargin + textP.height > (bottom - top)) {
            textP.topMargin = crossW/2+ iconW;
            textP.height = (bottom - top) - textP.topMargin;
        }

        // The reflection starts 3 px under the icon, shares its left edge and is half its height.
        reflectP.topMargin = crossW/2 + iconW + 3;
        reflectP.leftMargin=iconConP.leftMargin;
        reflectP.width = iconW;
        reflectP.height = iconW / 2;
        // viewContainer is measured and laid out at exactly this button's size, which applies all
        // the param changes above.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                right - left, MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom
                - top, MeasureSpec.EXACTLY);
        viewContainer.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        viewContainer.layout(0, 0, right - left, bottom - top);

    }

    /**
     * The all-apps entry never shows a cross. In AllAppPage the uninstall cross shows only when
     * preInstalled is 0, and other containers get the remove cross.
     */
    private void showCloseButton(boolean isShow) {
        if (mInfo.getData().packageName.equals("com.drarevan.allapp")) {
            isShow = false;
        }

        if (isShow) {
            if (mContainer instanceof AllAppPage) {
                if (mInfo.getData().preInstalled != 0) {
                    mCloseButton.setVisibility(View.INVISIBLE);
                } else {
                    mCloseButton
                            .setBackgroundResource(R.drawable.cross_uninstall);
                    mCloseButton.setVisibility(View.VISIBLE);
                }
            } else {
                mCloseButton.setBackgroundResource(R.drawable.cross_remove);
                mCloseButton.setVisibility(View.VISIBLE);
            }
        } else {
            mCloseButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the label's space in the layout.
     */
    private void showButtonText(boolean show) {
        if (show)
            mButtonText.setVisibility(View.VISIBLE);
        else
            mButtonText.setVisibility(View.INVISIBLE);
    }

    /**
     * On refresh, the icon is replaced and the theme reapplied only while isRefreshIcon holds; the
     * title is always updated. The null check covers calls before initView has built the icon.
     */
    private void connectInfoListener() {
        mInfo.addInfoListener(new LauncherButtonInfo.LauncherButtonInfoListener() {
            @Override
            public void refreshIcon() {
                if (mButtonIcon != null) {
                    if (isRefreshIcon) {
                        mButtonIcon.setImageDrawable(mInfo.getData().icon);
                        if (MainWindow.themeMaps != null || MainWindow.appMaps != null) {
                            changeTheme(MainWindow.themeMaps, MainWindow.appMaps);
                        }
                    }
                    mButtonText.setText(mInfo.getData().title);
                }
            }
        });
    }

    @Override
    public AppItemInfo getInfo() {
        return mInfo;
    }

    /**
     * Hides the decorations and, when no drag is running yet, reports the press point and
     * vibrates. It then shows the drag view from the down position and listens for drop.
     */
    @Override
    protected void onDndEntered(int from, int to, Object data) {
        if (ConstVal.DEBUG_STATEMACHINE) {
            Log.d(TAG, ":enter dnd state");
        }
        if(isNeedSmartIcon)
            hideSmartIcon();
        showCloseButton(false);
        showButtonText(false);
        mReflectImage.setVisibility(View.GONE);
        if (!dragView.isDragging()) {
            mContainer.pressEventInContentHandler((int) mMotionDownX,
                    (int) mMotionDownY);
            vibrator.vibrate(vibratorInterval, 1);
        }
        dragView.show(this, data, (int) mMotionDownX, (int) mMotionDownY,
                ConstVal.DragActionType.DRAG_ACTION_MOVE);
        connectDragViewDropSignal();
    }

    /**
     * A delete request on the drag view removes this button, except the all-apps entry, and the
     * flag is then cleared; otherwise the button becomes visible again. Dock buttons get their
     * reflection back.
     */
    @Override
    protected void onDndExited(int from, int to, Object data) {
        if (ConstVal.DEBUG_STATEMACHINE) {
            Log.d(TAG, "on Dnd exited!");
        }
        if(isNeedSmartIcon)
            showSmartIcon();
        if (dragView != null && dragView.getRequestToDelete()&& !mInfo.getData().packageName.equals("com.drarevan.allapp")) {
            mContainer.removeItemFromUsr(this);
            dragView.setRequestToDelete(false);
        } else {
            this.setVisibility(View.VISIBLE);
        }
        if (mContainer instanceof Dock) {
            mReflectImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static state never shows the cross.
     */
    @Override
    protected void onStaticEntered(int from, int to, Object data) {
        showCloseButton(false);
    }

    /**
     * HOMESCREEN_EDIT shows the cross in any container, while ALLAPP mode shows it only inside
     * AllAppPage. The position signal connected here is disconnected in onEditableExited.
     */
    @Override
    protected void onEditableEntered(int from, int to, Object data) {
        if (((Launcher) mContext).getCurrentOperationMode()
                == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
            showCloseButton(true);
        } else if (((Launcher) mContext).getCurrentOperationMode()
                == ConstVal.OperatingModeType.ALLAPP) {
            if(mContainer instanceof AllAppPage){
                showCloseButton(true);
            }
        }

        showButtonText(true);

        connectDragViewPostitionChangedSiganl();
    }

    /**
     * Rotates from 0 to 0, repeating every 400 ms without end, so the view does not visibly turn;
     * it is only created here, not started.
     */
    private void createEditableAnimation() {
        editableObjAni = ObjectAnimator.ofFloat(viewContainer, "rotation", 0,
                0);
        editableObjAni.setDuration(400);
        editableObjAni.setRepeatCount(ObjectAnimator.INFINITE);
        editableObjAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    @Override
    protected void onEditableExited(int from, int to, Object data) {
        disconnectDragViewPostitionChangedSiganl();
    }

    /**
     * The string names the receiver method dragViewPositionChanged declared below; keep the two in
     * step when renaming.
     */
    @Override
    public void connectDragViewPostitionChangedSiganl() {
        dragView.positionChangedSignal.connect(this,
                "dragViewPositionChanged");
    }

    public void dragViewPositionChanged(int cx, int cy) {

    }

    @Override
    public void connectDragViewDropSignal() {
        // The string names dragViewDrop below as the receiver.
        dragView.dropSignal.connect(this, "dragViewDrop");
    }

    @Override
    public void disconnectDragViewPostitionChangedSiganl() {
        dragView.positionChangedSignal.disconnectReceiver(this);
    }

    @Override
    public void disconnectDragViewDropSignal() {
        dragView.dropSignal.disconnectReceiver(this);
    }

    /**
     * Emits release only for a true drop result.
     */
    @Override
    public void dragViewDrop(boolean is) {
        if (ConstVal.DEBUG_DRAG) {
            Log.d(TAG, "LauncherButton get dragViewDrop");
        }
        if (is) {
            release.emit(null);
        }
    }

    /**
     * Snapshots iconContainer through its drawing cache and copies it before recycling the cache
     * bitmap. Returns null when no cache bitmap is available.
     */
    @Override
    public Bitmap getViewBitmap() {
        Bitmap bitmap = null;
        View v = iconContainer;
        v.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        bitmap = Bitmap.createBitmap(cacheBitmap);
        cacheBitmap.recycle();
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Returns the cached theme layer when present; otherwise a snapshot of the icon container, or
     * the raw data icon when no snapshot can be taken.
     */
    public Drawable getViewDrawable(){
        Drawable drawable=null;
        if(iconDrawable==null){
            Bitmap bitmap = null;
            View v = iconContainer;
            v.setDrawingCacheEnabled(true);
            Bitmap cacheBitmap = v.getDrawingCache();
            if (cacheBitmap == null) {
                drawable=mInfo.getData().icon;
            }else{
                bitmap = Bitmap.createBitmap(cacheBitmap);
                cacheBitmap.recycle();
                v.destroyDrawingCache();
                v.setDrawingCacheEnabled(false);
                drawable= new BitmapDrawable(mContext.getResources(),
                        bitmap);
            }

        } else{
            drawable=iconDrawable;
        }
        return drawable;
    }

    /**
     * Loads the resource as a bitmap through LConfig.readBitMap; on any exception it falls back to
     * Resources.getDrawable.
     */
    private Drawable getDrawableById(int tmpImg){
        Drawable iconDra;
        try {
            Bitmap bitmap = LConfig.readBitMap(mContext,tmpImg);
            iconDra =  new BitmapDrawable(mContext.getResources(),bitmap);
        } catch (Exception e){
            iconDra =  mContext.getResources().getDrawable(tmpImg);
        }
        return iconDra;
    }

    /**
     * Checks dock packages from index 1, mapping entry i to imgsId[i-1], so a match at index 3
     * uses imgsId[2] and index 0 is never matched. It then tries the default appfilter mapping. If
     * neither hits, the package icon stays and isRefreshIcon is true.
     */
    private void setDefaultTheme(){
        ArrayList<Drawable> draList = new ArrayList<Drawable>();
        HashMap<String,String> appMap = new HashMap<String,String>();
        ThemeData.getAppMapFromDrarevanAppfilter(mContext, appMap, "defaultappfilter.xml");
        String[] dockItemPackages = ThemeData.DockItemPackagesName;
        int[] imgsId = ThemeData.DefaultThemeAppsId;
        String[] imgsName = ThemeData.DefaultThemeAppImgsName;
        for (int i = 0; i < dockItemPackages.length; i++) {
            if(i>0){
                String package_name = mInfo.getData().packageName;
                if(package_name.equals(dockItemPackages[i])){
                    mButtonIcon.setImageResource(imgsId[i-1]);
                    mTopImage.setVisibility(View.INVISIBLE);
                    mBackImage.setVisibility(View.INVISIBLE);
                    // Inside a folder, the one-layer drawable becomes the cached iconDrawable.
                    if(mContainer instanceof FolderView){
                        Drawable iconDra = getDrawableById(imgsId[i-1]);
                        draList.add(iconDra);
                        Drawable[] drawableArray = draList.toArray(new Drawable[0]);
                        LayerDrawable layer=new LayerDrawable(drawableArray);
                        iconDrawable = layer;
                    }
                    isRefreshIcon = false;
                    return;
                }
            }
        }
        // Pairs image names with ids by index, so imgsName needs at least as many entries as
        // imgsId.
        HashMap<String, Integer> imgMap = new HashMap<String, Integer>();
        for(int i = 0; i < imgsId.length; i++) {
            imgMap.put(imgsName[i], imgsId[i]);
        }
        if (mInfo.getData().intent != null) {
            if (mInfo.getData().intent.getComponent() != null) {
                // ComponentName.toString gives the form ComponentInfo{package/class}, which is the
                // key format in the appfilter map.
                String component = mInfo.getData().intent.getComponent().toString();
                String img = appMap.get(component);
                if (img != null) {
                    Integer tmpImg = imgMap.get(img);
                    if (tmpImg != null) {
                        mButtonIcon.setImageResource(tmpImg);
                        mTopImage.setVisibility(View.INVISIBLE);
                        mBackImage.setVisibility(View.INVISIBLE);
                        if(mContainer instanceof FolderView){
                            Drawable iconDra = getDrawableById(tmpImg);
                            draList.add(iconDra);
                            Drawable[] drawableArray = draList.toArray(new Drawable[0]);
                            LayerDrawable layer=new LayerDrawable(drawableArray);
                            iconDrawable = layer;
                        }
                        isRefreshIcon = false;
                        return;
                    }
                }
            }
        }
        mButtonIcon.setImageDrawable(mInfo.getData().icon);
        mTopImage.setVisibility(View.INVISIBLE);
        mBackImage.setVisibility(View.INVISIBLE);
        isRefreshIcon = true;
    }

    /**
     * Resets the cache and refresh flag, then delegates to setDefaultTheme for the default theme.
     * Otherwise it sets iconback and iconupon overlays and tries, in order, the dock key, the
     * settings key and the appfilter component. Each hit overwrites the shown icon and appends to
     * draList.
     */
    @Override
    public void changeTheme(HashMap<String, Drawable> themeMap,HashMap<String, String> appMap) {
        isRefreshIcon = true;
        iconDrawable = null;
        ArrayList<Drawable> draList = new ArrayList<Drawable>();
        if (LConfig.Theme.currentTheme.equals(ThemeData.DefaultThemeName)) {
            setDefaultTheme();
        } else {
            String package_name = mInfo.getData().packageName;
            String[] dockItemPackages = ThemeData.DockItemPackagesName;
            String[]  dockItemImges = ThemeData.DockItemImgesKey;
            Drawable dra = null;
            Drawable dra_b = themeMap.get("iconback");
            Drawable dra_t = themeMap.get("iconupon");
            if (dra_b != null) {
                mBackImage.setVisibility(View.VISIBLE);
                mBackImage.setImageDrawable(dra_b);
            } else {
                mBackImage.setVisibility(View.GONE);
            }
            if (dra_t != null) {
                mTopImage.setImageDrawable(dra_t);
                mTopImage.setVisibility(View.VISIBLE);
            } else {
                mTopImage.setVisibility(View.GONE);
            }
            // Stops at the first matching package even when its theme image is missing.
            for (int i = 0; i < dockItemPackages.length; i++) {
                if(package_name.equals(dockItemPackages[i])){
                    dra = themeMap.get(dockItemImges[i]);
                    if(dra!=null){
                        mBackImage.setVisibility(View.GONE);
                        mTopImage.setVisibility(View.GONE);
                        mButtonIcon.setImageDrawable(dra);
                        draList.add(dra);
                        isRefreshIcon = false;
                    }
                    break;
                }
            }
            if(package_name.equals("com.drarevan.settings")){
                dra = themeMap.get("com_drarevan_settings");
                if(dra!=null){
                    mBackImage.setVisibility(View.GONE);
                    mTopImage.setVisibility(View.GONE);
                    mButtonIcon.setImageDrawable(dra);
                    draList.add(dra);
                    isRefreshIcon = false;
                }
            }

            if (mInfo.getData().intent != null) {
                if (mInfo.getData().intent.getComponent() != null) {
                    String component = mInfo.getData().intent
                            .getComponent().toString();
                    String img = appMap.get(component);
                    if (img != null) {
                        dra = ThemeData.getDrawableFromRes(mContext, img, LConfig.Theme.currentTheme);
                        if(dra!=null){
                            mBackImage.setVisibility(View.GONE);
                            mTopImage.setVisibility(View.GONE);
                            mButtonIcon.setImageDrawable(dra);
                            draList.add(dra);
                            isRefreshIcon = false;
                        }
                    }
                }else{
                    // system settings entry without a component: look up the stock Settings icon
                    if(package_name.equals("com.system.settings")){
                        String component = "ComponentInfo{com.android.settings/com.android.settings.Settings}";
                        String img = appMap.get(component);
                        if (img != null) {
                            dra = ThemeData.getDrawableFromRes(mContext, img, LConfig.Theme.currentTheme);
                            if(dra!=null){
                                mBackImage.setVisibility(View.GONE);
                                mTopImage.setVisibility(View.GONE);
                                mButtonIcon.setImageDrawable(dra);
                                draList.add(dra);
                                isRefreshIcon = false;
                            }
                        }
                    }
                }

            }
            // With no themed hit, the package icon is shown; in a folder or dock the cached layers
            // are back, icon copy and top. The copy wraps the same Bitmap in a new drawable.
            if(isRefreshIcon){
                if (mInfo.getData().icon != null) {
                    mButtonIcon.setImageDrawable(mInfo.getData().icon);
                    if(mContainer instanceof FolderView || mContainer instanceof Dock){
                        if(dra_b != null){
                            draList.add(dra_b);
                        }
                        Bitmap bitmap = ((BitmapDrawable)(mInfo.getData().icon)).getBitmap();
                        Drawable iconCopy = new BitmapDrawable(mContext.getResources(),
                                bitmap);
                        draList.add(iconCopy);
                        if(dra_t != null){
                            draList.add(dra_t);
                        }
                    }
                }
            }

            // iconDrawable is set only when some layer was collected; otherwise getViewDrawable
            // falls back to a snapshot.
            if(!draList.isEmpty()){
                Drawable[] drawableArray = draList.toArray(new Drawable[0]);
                LayerDrawable layer=new LayerDrawable(drawableArray);
                iconDrawable = layer;
            }
        }

        // Runs after either theme path so the all-apps entry always ends without overlays.
        if (mInfo.getData().packageName.equals("com.drarevan.allapp")) {
            mBackImage.setVisibility(View.GONE);
            mTopImage.setVisibility(View.GONE);
        }

        // The redraw runs onDraw, which refreshes the reflection for dock buttons.
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The reflection is rebuilt on every draw.
        setReflect();
    }

    /**
     * In a Dock outside state type 3, builds a reflected copy of the icon snapshot. If no snapshot
     * is ready, it reposts itself to try again on a later message; any other case hides it.
     */
    public void setReflect() {
            if (mContainer instanceof Dock
                    && sm.currentState().type() != 3) {
                Bitmap bitmap = getViewBitmap();
                if (bitmap != null) {
                        Bitmap b = LConfig.createReflectedImage(bitmap);
                        mReflectImage.setBackgroundDrawable(new BitmapDrawable(
                                mContext.getResources(), b));
                        mReflectImage.setVisibility(View.VISIBLE);
                } else {
                    Handler h = new Handler();
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            setReflect();
                        }
                    });
                }
            } else {
                mReflectImage.setVisibility(View.GONE);
            }
    }

    /**
     * With is true the folder backdrop grows 1.0 to 1.2 and holds there through fillAfter. With
     * false it shrinks 1.2 to 0.1, then is cleared and hidden. The pivot is the backdrop's current
     * center.
     */
    public void changeEnterOrLeaveEffect(final boolean is) {
        mFolderBg.setVisibility(View.VISIBLE);

        ScaleAnimation scale = new ScaleAnimation(
                is ? 1.0f : 1.2f,
                is ? 1.2f :0.1f,
                 is ? 1.0f : 1.2f,
                    is ? 1.2f:0.1f,
                mFolderBg.getWidth() / 2,
                mFolderBg.getHeight() / 2);
        scale.setInterpolator(new AccelerateDecelerateInterpolator());
        scale.setDuration(200);
        scale.setFillAfter(true);
        mFolderBg.clearAnimation();
        mFolderBg.setAnimation(scale);
        scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(is==false) {
                    mFolderBg.clearAnimation();
                    mFolderBg.setVisibility(View.INVISIBLE);
                }
            }
        });
        scale.start();
    }

    /**
     * Settles the backdrop from 1.2 to 1.0 and shrinks the icon to 0.3 around pixel (20, 20) over
     * 300 ms. fillAfter holds both end scales until the animations are cleared.
     */
    public void changeTypeEffect() {
        ScaleAnimation shrinkFolder = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                mFolderBg.getWidth() / 2,
                mFolderBg.getHeight() / 2);
        shrinkFolder.setInterpolator(new AccelerateDecelerateInterpolator());
        shrinkFolder.setDuration(200);
        shrinkFolder.setFillAfter(true);
        mFolderBg.clearAnimation();
        mFolderBg.setAnimation(shrinkFolder);
        shrinkFolder.start();

        ScaleAnimation shrinkIcon = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f, 20, 20);
        shrinkIcon.setInterpolator(new AccelerateDecelerateInterpolator());
        shrinkIcon.setDuration(300);
        shrinkIcon.setFillAfter(true);
        mButtonIcon.clearAnimation();
        mButtonIcon.setAnimation(shrinkIcon);
        shrinkIcon.start();
    }
}
