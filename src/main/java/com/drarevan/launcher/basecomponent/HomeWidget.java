/*
 * Hosts an installed app widget on a launcher page, with a small cross overlay for removing it and
 * touch handling for press, long press, tap-to-delete and drag. setInfo must be called first: it
 * stores the HomeWidgetInfo and builds the child views that every later method reads.
 * dispatchTouchEvent records the press position and posts delayed runnables that emit the press or
 * pressAndHold signals, and both MOVE and UP can cancel them. The state callbacks show or hide the
 * cross and start or end a drag through the shared dragView. onLayout measures the widget at a
 * larger grid-based size and scales it down to fit this view's bounds.
 */
package com.drarevan.launcher.basecomponent;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;

import java.util.List;

public class HomeWidget extends AppItem {
    private AppWidgetManager mAppWidgetManager;
    private HomeWidgetInfo mInfo;
    private View widgetHostView;
    private ImageView mCloseButton;
    /**
     * Raw screen coordinates of the latest touch event of any action, overwritten at the top of
     * dispatchTouchEvent; used for the cross hit test on UP and as the drag start point.
     */
    private float mMotionDownX, mMotionDownY;

    private LinearLayout.LayoutParams widgetLayoutParams;

    /**
     * Set by the delayed press runnables and cleared by a MOVE past the slop, by the cross
     * removal, or once UP turns the event into a cancel.
     */
    private boolean isLongPress = false;
    /**
     * Lets a pending press runnable see that the finger already lifted or moved away, so it does
     * nothing.
     */
    private boolean isTouchUp = false;
    private float pressX = 0f, pressY = 0f;
    /**
     * Posted with the system long-press timeout when the state is 1 and removed on MOVE or UP; it
     * fires only if the current raw X is within 10 px of the press X (Y is not checked), the touch
     * has not ended, the container is active, and the mode is neither page preview nor all-apps.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            if (Math.abs(pressX - ((Launcher) mContext).getRawX()) < 10 && !isTouchUp
                    && mContainer.isActivityState()) {
                if (((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.PAGE_PREVIEW
                        || ((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.ALLAPP) {
                    return;
                }
                isLongPress = true;
                pressAndHold.emit(mInfo);
            }
        }
    };

    public HomeWidget(Context context) {
        this(context, null);
    }

    public HomeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * The cast throws ClassCastException for any other info type; mInfo is assigned before
     * initView because initView reads it.
     */
    @Override
    public void setInfo(AppItemInfo info) {
        this.mInfo = (HomeWidgetInfo) info;
        connectStateSignal();
        initView(mContext);
        connectInfoListener();
    }

    @Override
    public AppItemInfo getInfo() {
        return mInfo;
    }

    private void initView(Context context) {
        int mAppWidgetId = mInfo.getData().appWidgetId;
        AppWidgetProviderInfo mAppWidgetProviderInfo = null;
        mAppWidgetManager = AppWidgetManager.getInstance(context);

        boolean flag = false;
        if (!flag) {
            // If no installed provider matches the package and class, mAppWidgetProviderInfo stays
            // null and is passed to createWidget as null.
            List<AppWidgetProviderInfo> setup = mAppWidgetManager.getInstalledProviders();

            // Find the installed provider matching this item's package and class
            for (AppWidgetProviderInfo info : setup) {
                if (info.provider.getPackageName().equals(mInfo.getData().packageName)
                        && info.provider.getClassName().equals(mInfo.getData().activityName)) {
                    mAppWidgetProviderInfo = info;
                    break;
                }
            }
        }
        // The context must be the Launcher activity because of this cast, which is also assumed
        // throughout the touch and layout code.
        widgetHostView = ((Launcher) context).createWidget(mAppWidgetId, mAppWidgetProviderInfo);
        widgetLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        widgetHostView.setLayoutParams(widgetLayoutParams);
        // Padding of 10 px on each side, so the hosted content is 20 px narrower and shorter than
        // the host view.
        widgetHostView.setPadding(10, 10, 10, 10);
        this.addView(widgetHostView);

        mCloseButton = new ImageView(mContext);
        mCloseButton.setBackgroundResource(R.drawable.cross_remove);
        // Stays hidden until onEditableEntered shows it outside plain home-screen mode.
        mCloseButton.setVisibility(View.INVISIBLE);
        this.addView(mCloseButton);

        this.dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(getContext());
    }

    private void connectInfoListener() {
        this.mInfo.addInfoListener(new HomeWidgetInfo.HomeWidgetInfoListener() {
        });
    }

    /**
     * Runs before the children see the event, so the action can be rewritten here before super
     * passes it on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mMotionDownX = event.getRawX();
        mMotionDownY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressX = ((Launcher) mContext).getRawX();
                pressY = ((Launcher) mContext).getRawY();
                isTouchUp = false;
                // In state 1 the long-press timeout triggers pressAndHold; in state 2 a fixed 200
                // ms delay triggers press instead, with the same distance, touch and mode checks.
                if (getCurrentState() == 1) {
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                } else if (getCurrentState() == 2) {
                    this.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (Math.abs(pressX - ((Launcher) mContext).getRawX()) < 10 && !isTouchUp
                                    && mContainer.isActivityState()) {
                                if (((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.PAGE_PREVIEW
                                        || ((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.ALLAPP) {
                                    return;
                                }
                                isLongPress = true;
                                press.emit(mInfo);
                            }
                        }
                    }, 200);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the press point; for example a move of 3 px in X and
                // 4 px in Y gives 5, which ends the press only if it exceeds pageSwitchTouchSlop.
                int xm = (int) FloatMath.sqrt((event.getRawX() - pressX) * (event.getRawX() - pressX)
                        + (event.getRawY() - pressY) * (event.getRawY() - pressY));
                if (xm > LConfig.pageSwitchTouchSlop) {
                    isTouchUp = true;
                    isLongPress = false;
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouchUp = true;
                int[] elocation = new int[2];
                removeCallbacks(longPressRunnable);
                // The hit box starts at the cross's screen position and spans twice its width and
                // height; a 40 px cross accepts touches within 80 by 80 px. mMotionDownX and
                // mMotionDownY hold the UP coordinates here.
                mCloseButton.getLocationOnScreen(elocation);
                if (mMotionDownX >= elocation[0] && mMotionDownX <= elocation[0] + mCloseButton.getWidth() * 2
                        && mMotionDownY >= elocation[1] && mMotionDownY <= elocation[1] + mCloseButton.getHeight() * 2) {
                    if (getCurrentState() == 2
                            && ((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.HOMESCREEN_EDIT
                            && mContainer.isActivityState()) {
                        // Removal happens only in state 2, home-screen edit mode and an active
                        // container; break skips the cancel rewrite below, so the UP still reaches
                        // the children.
                        mContainer.removeItemFromUsr(this);
                        isLongPress = false;
                        break;
                    }
                }
                if (isLongPress
                        || ((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
                    // Turning UP into CANCEL keeps the hosted widget from treating the release as
                    // a click after a long press or while editing.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    isLongPress = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returning true makes this view consume the gesture, so it keeps getting MOVE and UP even
     * when no child handles DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void connectDragViewPostitionChangedSiganl() {
        // The receiver is named by its method as a string, so renaming that method breaks the
        // connection.
        this.dragView.positionChangedSignal.connect(this, "dragViewPositionChanged");
    }

    public void connectDragViewDropSignal() {
        this.dragView.dropSignal.connect(this, "dragViewDrop");
    }

    public void disconnectDragViewPostitionChangedSiganl() {
        // Removes this object as a receiver of the signal.
        this.dragView.positionChangedSignal.disconnectReceiver(this);
    }

    public void disconnectDragViewDropSignal() {
        this.dragView.dropSignal.disconnectReceiver(this);
    }

    @Override
    protected void onDndEntered(int _from, int _to, Object _data) {
        this.dragView.show(this, _data, (int) mMotionDownX,
                (int) mMotionDownY, ConstVal.DragActionType.DRAG_ACTION_MOVE);
        mCloseButton.setVisibility(View.INVISIBLE);
        vibrator.vibrate(vibratorInterval, 1);
        connectDragViewDropSignal();
    }

    @Override
    public void dragViewDrop(boolean flag) {
        if (flag) {
            release.emit(null);
        }
    }

    @Override
    protected void onDndExited(int _from, int _to, Object _data) {
        if (dragView == null || !dragView.getRequestToDelete()) {
            setVisibility(View.VISIBLE);
        } else {
            mContainer.removeItemFromUsr(this);
            dragView.setRequestToDelete(false);
        }
    }

    @Override
    protected void onStaticEntered(int _from, int _to, Object _data) {
        mCloseButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onEditableEntered(int _from, int _to, Object _data) {
        if (((Launcher) mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.HOMESCREEN) {
            mCloseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int crossWidth = (int) (LConfig.LauncherPage.iconWidth * 0.4);
        mCloseButton.layout(0, 0, crossWidth, crossWidth);
        if (mContext == null || !LConfig.usePropertyAnimation) {
            widgetHostView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            widgetHostView.layout(0, 0, r - l, b - t);
            return;
        }

        // Share of the page margins per column and per row; multiplied by the span, it widens the
        // natural size on large devices.
        float ma = (LConfig.LauncherPage.leftMargin + LConfig.LauncherPage.rightMargin) / LConfig.LauncherPage.column;
        float mb = (LConfig.LauncherPage.topMargin + LConfig.LauncherPage.bottomMargin) / LConfig.LauncherPage.row;
        float mw = mInfo.getData().spanX * ma;
        float mh = mInfo.getData().spanY * mb;
        // Starts from the system cell size times the span; the larger of this and the size
        // computed below is used.
        int num_cellw = (int) (mInfo.getData().spanX * LConfig.systemCellWidth);
        int num_cellh = (int) (mInfo.getData().spanY * LConfig.systemCellHeight);
        int num_w, num_h;
        // Above 6 inches the bounds are grown by the margin share, and in edit mode divided by 0.8
        // first (400 px becomes 500 px plus mw); otherwise each column gets a quarter of the
        // screen width and each row a fifth of its height, so a span of 2 on a 1080 px screen
        // gives 540 px.
        if (LConfig.deviceInch > 6) {
            if (((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
                num_w = (int) ((r - l) / 0.8 + mw);
                num_h = (int) ((b - t) / 0.8 + mh);
            } else {
                num_w = (int) (r - l + mw);
                num_h = (int) ((b - t) + mh);
            }
        } else {
            num_w = (MainWindow.getScreenWidth() / 4) * mInfo.getData().spanX;
            num_h = (MainWindow.getScreenHeight() / 5) * mInfo.getData().spanY;
        }
        if (num_cellw < num_w) {
            num_cellw = num_w;
        }
        if (num_cellh < num_h) {
            num_cellh = num_h;
        }
        AppWidgetProviderInfo awpInfo = null;
        awpInfo = AppWidgetManager.getInstance(mContext).getAppWidgetInfo(mInfo.getData().appWidgetId);
        if (awpInfo != null) {
            // Providers whose minimum width equals their minimum height are laid out square, using
            // the width.
            if (awpInfo.minWidth == awpInfo.minHeight) {
                num_cellh = num_cellw;
            }
        }
        widgetHostView.measure(MeasureSpec.makeMeasureSpec(num_cellw, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(num_cellh, MeasureSpec.EXACTLY));
        widgetHostView.layout(0, 0, num_cellw, num_cellh);
        // The factors map the natural size back onto the bounds; 300 px bounds over a 500 px host
        // give 0.6. Square providers use the smaller factor on both axes so their aspect ratio is
        // kept.
        float scale_x = (float) (r - l) / widgetHostView.getWidth();
        float scale_y = (float) (b - t) / widgetHostView.getHeight();
        if (awpInfo != null) {
            if (awpInfo.minWidth == awpInfo.minHeight) {
                widgetHostView.setScaleX(scale_x > scale_y ? scale_y : scale_x);
                widgetHostView.setScaleY(scale_x > scale_y ? scale_y : scale_x);
            } else {
                widgetHostView.setScaleX(scale_x);
                widgetHostView.setScaleY(scale_y);
            }
        } else {
            widgetHostView.setScaleX(scale_x);
            widgetHostView.setScaleY(scale_y);
        }
        // A pivot at the origin keeps the scaled widget anchored to the top-left corner of this
        // view.
        widgetHostView.setPivotX(0f);
        widgetHostView.setPivotY(0f);
    }

    @Override
    public Bitmap getViewBitmap() {
        if (!isDrawingCacheEnabled()) {
            setDrawingCacheEnabled(true);
        }
        Bitmap cache = getDrawingCache();
        Bitmap mLocalCopy = cache != null ? Bitmap.createBitmap(cache) : null;
        setDrawingCacheEnabled(false);
        return mLocalCopy;
    }
}
