/*
 * Hosts the launcher's home screen: a paged home viewport, a dock viewport, a hidden screen-edit
 * menu and two edge hover strips, all rebuilt by setInfo and placed by onLayout according to
 * orientation and the dock-visibility setting. During a drag, each position arrives through
 * onDragViewPositionChanged, which updates the delete zone, sends the position to the dock and the
 * visible pages, and near a screen edge starts a Handler timer that scrolls the target viewport
 * one page at a time. Dropping a widget runs the AppWidgetManager bind and configure steps, and
 * boundWidget holds that widget until the bind or configure callback settles it. Preference
 * changes either relayout the screen or purge hidden apps from pages, folders and the dock.
 * setContainer must run before touches or drags arrive, since those paths call mContainer.
 */
package com.drarevan.launcher;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.drarevan.launcher.gesture.GestureType;
import com.drarevan.launcher.gesture.DrarevanGesture;
import com.drarevan.launcher.statemachine.StateSignal;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.drarevan.launcher.viewport.DockViewport;
import com.drarevan.launcher.viewport.HomeViewport;
import com.drarevan.launcher.viewport.Viewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Window subclass that observes the drag view's moves and drops and listens for preference
 * changes; the constructor registers it with PreferencesManager.
 */
public class HomeScreenWindow extends Window implements DragView.DragViewObserver, PreferencesManager.OnPreferenceChangedListener {
    private String TAG = "HomeScreenWindow";

    private Context mContext;
    private HomeViewport mHomeViewport;
    /**
     * Viewport that edge page switching scrolls; each drag move in an edge band sets it to the
     * home or dock viewport before switchPageRequest can schedule a switch.
     */
    private Viewport mTargetViewport;
    private DockViewport mDockViewport;
    private ScreenEditMenu mScreenEditMenu;
    /**
     * Model given to setInfo; its page list also sets the last page for right-edge switching.
     */
    private MainWindowInfo mInfo;
    private DragView dragView;
    private GestureType gestureType;
    /**
     * Reused buffer for the home viewport's screen position, so drag moves do not allocate a new
     * array each time.
     */
    private int[] loc = new int[2];

    private ImageView mLeftHover;
    private ImageView mRightHover;
    /**
     * Vibration length in milliseconds for the haptic tick when an edge switch starts.
     */
    private int vibratorInterval = 15;
    private Handler handler;
    private Vibrator vibrator;
    /**
     * True from the moment an edge switch is scheduled until the drag leaves the edge band; while
     * it is true, switchPageRequest schedules nothing new.
     */
    private boolean isTimerRunning = false;
    /**
     * Direction that a fired timer message scrolls; NONE makes the message do nothing and stops
     * the repeat in dragCauseScrollViewport.
     */
    private ConstVal.SwitchPageIntent mSwitchPageIntent = ConstVal.SwitchPageIntent.NONE;
    ConstVal.ItemsContainerType mLastContainer = ConstVal.ItemsContainerType.NONE;
    private FolderViewContainer mFolderViewContainer;

    /**
     * Home-screen mode, derived from the window mode when a drag enters; change it through
     * setHomeScreenModeType so that listeners are told.
     */
    private HomeScreenModeType mHSModeType = HomeScreenModeType.NORMAL_MODE;
    private ArrayList<HomeScreenModeTypeChangeListener> mHSModeTypeChangeListenerList;

    //dealwith widget bind
    private HomeWidget boundWidget = null;

    @SuppressWarnings("UnusedDeclaration")
    public HomeScreenWindow(Context context) {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public HomeScreenWindow(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @SuppressWarnings("UnusedDeclaration")
    public HomeScreenWindow(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        dragView = (DragView) ViewComponentsFactory.createDragView(getContext());
        mFolderViewContainer = ViewComponentsFactory.createFolderViewContainer(mContext);
        gestureType = new GestureType(context);
        mHSModeTypeChangeListenerList = new ArrayList<HomeScreenModeTypeChangeListener>();

        // Message 1 is the edge-switch timer: when it fires, LEFT or RIGHT scrolls mTargetViewport
        // one page and may requeue itself, while NONE and any other message fall through to
        // default handling.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ConstVal.DEBUG_DRAG) {
                    Log.d(TAG, "handle Message");
                }
                switch (msg.what) {
                    case 1:

                        switch (mSwitchPageIntent) {
                            case LEFT:
                                dragCauseScrollViewport(true);
                                super.handleMessage(msg);
                                break;
                            case RIGHT:
                                dragCauseScrollViewport(false);
                                super.handleMessage(msg);
                                break;
                            case NONE:
                                super.handleMessage(msg);
                                break;
                            default:
                                super.handleMessage(msg);
                                break;
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        // Lets children draw past this view's bounds; the hover strips are laid out 5 px beyond
        // the left and right edges.
        setClipChildren(false);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibratorInterval = 15;
        // After this registration, DockVisibilityChanged and HomeScreenHiddenAppsDeleted events
        // reach onPreferenceChanged.
        PreferencesManager.getInstance().addPreferenceChangedListener(this);
    }

    /**
     * Replaces every child from the given model. The old viewports are destroyed and unhooked, all
     * child views are removed, and then the home viewport, dock viewport, edit menu, left hover
     * and right hover are added in that order, so later children draw on top.
     */
    public void setInfo(MainWindowInfo info) {
        mInfo = info;

        if (mHomeViewport != null) {
            mHomeViewport.onDestroy();
        }

        if (mDockViewport != null) {
            mDockViewport.onDestroy();
        }

        removeAllViews();


        // The old viewport reference is still held at this point, so it can be removed from the
        // page-switcher listeners before the field is overwritten.
        if (mHomeViewport != null) {
            ViewComponentsFactory.getInstance().removePageSwitcherTypeListener(mHomeViewport);
        }
        mHomeViewport = ViewComponentsFactory.createHomeViewport(mContext, this, mInfo.getViewportInfo());
        addView(mHomeViewport);
        // When either viewport enters its drag or static state, it fires this window's shared
        // dndHint or staticHint signal.
        StateSignal.connect(mHomeViewport.dndEntered, dndHint);
        StateSignal.connect(mHomeViewport.staticEntered, staticHint);


        if (mDockViewport != null) {
            ViewComponentsFactory.getInstance().removePageSwitcherTypeListener(mDockViewport);
            PreferencesManager.getInstance().removeInvalidateListener(mDockViewport);
        }
        mDockViewport = ViewComponentsFactory.createDockViewport(mContext, this, mInfo.getDockViewportInfo());
        addView(mDockViewport);
        StateSignal.connect(mDockViewport.dndEntered, dndHint);
        StateSignal.connect(mDockViewport.staticEntered, staticHint);


        //ScreenEdit Menu
        mScreenEditMenu = (ScreenEditMenu) LayoutInflater.from(mContext).inflate(R.layout.menu_home_edit, this, false);
        addView(mScreenEditMenu);
        // The menu starts invisible, but onLayout still measures and places it on every pass.
        mScreenEditMenu.setVisibility(View.INVISIBLE);

        //PageSwitch Hover
        mLeftHover = new ImageView(mContext);
        // Both strips stay invisible until switchPageRequest starts a switch on their side; they
        // are hidden again when the drag leaves the edge band or drops.
        mLeftHover.setBackgroundResource(R.drawable.page_hover_right_holo);
        mLeftHover.setVisibility(INVISIBLE);
        addView(mLeftHover);
        mRightHover = new ImageView(mContext);
        mRightHover.setBackgroundResource(R.drawable.page_hover_left_holo);
        mRightHover.setVisibility(INVISIBLE);
        addView(mRightHover);
    }

    /**
     * Stores the owning MainWindow, which the gesture, drag-feedback and drop paths all call, and
     * ties its static and drag signals to this window's hints.
     */
    public void setContainer(MainWindow container) {
        mContainer = container;
        gestureType.setContainer(container);
        StateSignal.connect(container.staticEntered, staticHint);
        StateSignal.connect(container.dndEntered, dndHint);
    }

    public ScreenEditMenu getScreenEditMenu() {
        return mScreenEditMenu;
    }

    /**
     * The dock is the dock viewport's current page, cast to Dock.
     */
    public Dock getDock() {
        return (Dock) mDockViewport.getCurrentPage();
    }

    public DockViewport getDockViewport() {
        return mDockViewport;
    }

    public HomeViewport getViewport() {
        return mHomeViewport;
    }

    public Page getCurrentLauncherPage() {
        return mHomeViewport.getCurrentPage();
    }

    public HomeViewport getHomeViewport() {
        return mHomeViewport;
    }


    /**
     * Passes one motion event to DrarevanGesture along with the container and gesture settings,
     * and returns whether it handled the event.
     */
    public boolean callDrarevanTouchEvent(MotionEvent event) {
        return DrarevanGesture.handleTouchevent(mContext, mContainer, event, gestureType);
    }

    public boolean callDrarevanDoubleTapEvent(MotionEvent event) {
        return DrarevanGesture.doubleClick(mContext, mContainer, event, gestureType);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every event goes to the gesture handler first; its result is ignored, so normal dispatch
        // to the children always follows.
        callDrarevanTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a folder is opening or open, this view takes every touch, so the pages and dock
        // underneath get none; in any other folder state the children receive them.
        ConstVal.FolderStatus fStatus = mFolderViewContainer.getFolderStatus();
        boolean childIntecepted = false;
        if (fStatus == ConstVal.FolderStatus.BEGIN_OPEN || fStatus == ConstVal.FolderStatus.END_OPEN) {
            childIntecepted = true;
        } else {
            childIntecepted = false;
        }
        return childIntecepted;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs here and measured again with exact sizes
        // in onLayout. With a desired size of 0, resolveSizeAndState returns the spec size only
        // for an EXACTLY spec and 0 for any other.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSizeAndState(0, widthMeasureSpec, 0), resolveSizeAndState(0, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Landscape puts the home viewport to the left of splitLine and the dock to its right,
        // while portrait puts the dock under the pages. Both branches read the dock-visibility
        // setting on every pass, so a DockVisibilityChanged event only needs requestLayout.
        if (LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE) {
            int viewportRight_ith;
            int viewportRight_w;
            int viewportRight_h;

            int dockLeft;

            int dock_w;
            int dock_h;

            boolean dockInvisible = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("dockVisibilityPref", false);
            // In landscape the dock is also hidden in home edit mode. Here viewportRight_ith only
            // feeds the edit-menu top (StartTop); the home viewport is sized from the 80% height
            // and the split position.
            if (dockInvisible || WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_EDIT) {
                viewportRight_ith = (int) (((b - t)) * 0.8);
                viewportRight_w = r - l;
                viewportRight_h = (int) (((b - t)) * 0.8);
                mDockViewport.setVisibility(View.GONE);
            } else {
                viewportRight_ith = (int) ((int) ((b - t) * 0.8) * LConfig.MainWindow.splitLine);
                viewportRight_w = r - l;
                viewportRight_h = (int) (((b - t)) * 0.8);
                mDockViewport.setVisibility(View.VISIBLE);
            }
            // Adds the share of a dock icon's width left over by iconWidthRate; for example, an
            // iconWidth of 100 with a rate of 0.8 adds 20 px.
            viewportRight_ith = (int) (viewportRight_ith + (LConfig.Dock.iconWidth * (1 - LConfig.MainWindow.iconWidthRate)));

            int widthMeasureSpec_viewportRight = MeasureSpec.makeMeasureSpec(viewportRight_w, MeasureSpec.EXACTLY);
            int heightMeasureSpec_viewportRight = MeasureSpec.makeMeasureSpec(viewportRight_h, MeasureSpec.EXACTLY);


            // dockLeft is the split's x position. With a width of 1920 and a splitLine of 0.8, the
            // dock spans from 1536 to the right edge, and the home viewport is laid out from 0 to
            // dockLeft plus l.
            dockLeft = (int) ((r - l) * LConfig.MainWindow.splitLine);
            dock_w = r - dockLeft;
            dock_h = (int) ((b - t) * 0.8);
            int widthMeasureSpec_dock = MeasureSpec.makeMeasureSpec(dock_w, MeasureSpec.EXACTLY);
            int heightMeasureSpec_dock = MeasureSpec.makeMeasureSpec(dock_h, MeasureSpec.EXACTLY);


            if (mHomeViewport != null) {
                mHomeViewport.measure(widthMeasureSpec_viewportRight, heightMeasureSpec_viewportRight);
                mHomeViewport.layout(0, 0, dockLeft + l, b - t);
            }

            if (mDockViewport != null) {
                mDockViewport.measure(widthMeasureSpec_dock, heightMeasureSpec_dock);
                // On KitKat and later the dock starts below the status bar, whose height comes
                // from SystemBarTintManager for the launcher activity.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    SystemBarTintManager tintManager = new SystemBarTintManager(((LauncherApplication) mContext).getLauncher());
                    SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
                    mDockViewport.layout(dockLeft, config.getStatusBarHeight() + t, r, b);
                } else {
                    mDockViewport.layout(dockLeft, t, r, b);
                }
            }

            // The edit menu begins below the zoomed-out page, its indicator margin and one
            // indicator cell, and fills the space from there to the bottom.
            int StartTop = (int) (viewportRight_ith * LConfig.ScreenEditMode.pageHeightZoomOut +
                    LConfig.ScreenEditMode.pageIndicatorMarginPageInScreenEditMode + LConfig.PageIndicator.cellWidth);

            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(b - (StartTop + t), MeasureSpec.EXACTLY);
            if (mScreenEditMenu != null) {
                mScreenEditMenu.updateLayout();
                mScreenEditMenu.measure(widthMeasureSpec, heightMeasureSpec);
                mScreenEditMenu.layout(l, StartTop, r, b);
                // An alpha of 242 out of 255 makes the menu a nearly opaque dark gray; it is set
                // again on every layout.
                mScreenEditMenu.setBackgroundColor(Color.argb(242, 30, 30, 30));
            }

            // Each strip is 3 dp wide and overhangs its screen edge by 5 px, which
            // setClipChildren(false) allows to draw.
            int hoverW = (int) (LConfig.density * 3);
            if (mLeftHover != null) {
                mLeftHover.layout(-5, 0, hoverW, b);
            }


            if (mRightHover != null) {
                mRightHover.layout(r - l - hoverW, 0, r - l + 5, b);
            }
        } else {
            int viewportRight_ith;
            int viewportRight_w;

            // pushes the hidden dock below the visible area
            int dockInvisibleOffset;

            boolean dockInvisible = getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("dockVisibilityPref", false);
            // A hidden dock in portrait gives the pages the full height and moves the dock down by
            // b, so it sits entirely below the visible area.
            if (dockInvisible) {
                // Dock Hidden
                viewportRight_ith = b - t;
                viewportRight_w = r - l;
                mDockViewport.setVisibility(View.GONE);
                dockInvisibleOffset = b;
            } else {
                // Dock Visible
                viewportRight_ith = (int) ((b - t) * LConfig.MainWindow.splitLine);
                viewportRight_w = r - l;
                mDockViewport.setVisibility(View.VISIBLE);
                dockInvisibleOffset = 0;
            }
            // Example: a height of 1000 with a splitLine of 0.85 gives the pages 850 px plus the
            // icon-width correction, and the dock measures b minus that height.
            viewportRight_ith = (int) (viewportRight_ith + (LConfig.Dock.iconWidth * (1 - LConfig.MainWindow.iconWidthRate)));


            if (mHomeViewport != null) {
                int widthMeasureSpec_viewportRight = MeasureSpec.makeMeasureSpec(viewportRight_w, MeasureSpec.EXACTLY);
                int heightMeasureSpec_viewportRight = MeasureSpec.makeMeasureSpec(viewportRight_ith, MeasureSpec.EXACTLY);
                mHomeViewport.measure(widthMeasureSpec_viewportRight, heightMeasureSpec_viewportRight);
                mHomeViewport.layout(0, 0, r - l, viewportRight_ith);
            }

            if (mDockViewport != null) {
                int dock_he = b - viewportRight_ith;
                int widthMeasureSpec_dock = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
                int heightMeasureSpec_dock = MeasureSpec.makeMeasureSpec(dock_he, MeasureSpec.EXACTLY);
                mDockViewport.measure(widthMeasureSpec_dock, heightMeasureSpec_dock);
                // dockInvisibleOffset is 0 while the dock is visible, so the dock sits directly
                // under the pages; when the dock is hidden the offset is b.
                mDockViewport.layout(0, viewportRight_ith + dockInvisibleOffset, r - l, b + dockInvisibleOffset);
            }

            // Unlike landscape, portrait also adds pageTopMargin to the edit-menu top.
            int StartTop = (int) (viewportRight_ith * LConfig.ScreenEditMode.pageHeightZoomOut +
                    LConfig.ScreenEditMode.pageTopMargin +
                    LConfig.ScreenEditMode.pageIndicatorMarginPageInScreenEditMode + LConfig.PageIndicator.cellWidth);
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(b - (StartTop + t), MeasureSpec.EXACTLY);
            if (mScreenEditMenu != null) {
                mScreenEditMenu.updateLayout();
                mScreenEditMenu.measure(widthMeasureSpec, heightMeasureSpec);
                mScreenEditMenu.layout(l, StartTop, r, b);
                mScreenEditMenu.setBackgroundColor(Color.argb(242, 30, 30, 30));
            }

            int hoverW = (int) (LConfig.density * 3);
            if (mLeftHover != null) {
                mLeftHover.layout(-5, 0, hoverW, b);
            }


            if (mRightHover != null) {
                mRightHover.layout(r - l - hoverW, 0, r - l + 5, b);
            }
        }


    }

    /**
     * Acts on each drag move only in the HOME_NORMAL, HOME_EDIT or HOME_ADD window modes. It
     * updates the delete-zone state and handles edge page switching, then passes the position to
     * the dock (except in edit mode) and to the current page, and in add mode to the neighbouring
     * pages as well.
     */
    @Override
    public void onDragViewPositionChanged(int x, int y) {
        WindowSwitcher.WindowModeType currentOperationMode = WindowSwitcher.getInstance().getCurrentWindowMode();
        boolean whetherMonitorViewportDrag = (currentOperationMode == WindowSwitcher.WindowModeType.HOME_NORMAL ||
                currentOperationMode == WindowSwitcher.WindowModeType.HOME_EDIT ||
                currentOperationMode == WindowSwitcher.WindowModeType.HOME_ADD);

        if (!whetherMonitorViewportDrag) {
            return;
        }

        // drag to determine whether the delete function
        if (y < LConfig.DeleteZoneArea.deleteHeight) {
            // Inside the top delete zone, the current page is given (-1, -1) and the container is
            // told the drag is over its top drop target; the real position still reaches the page
            // further down.
            mHomeViewport.getCurrentPage().dragViewPositionChanged(-1, -1);
            mContainer.setDragViewTopControlDropTargetState(true, x, y);
        } else {
            mContainer.setDragViewTopControlDropTargetState(false, x, y);

        }


        //get ViewPort info
        mHomeViewport.getLocationOnScreen(loc);


        //Determine whether a drop all applications
        if (!dragView.getDndItem().getInfo().getData().packageName.equals("com.drarevan.allapp")) {
            // Edge bands are 5% of the screen width on each side, e.g. 54 px on a 1080 px screen,
            // so x below 54 or above 1026 is at an edge; add mode uses pageSpaceMargin instead.
            // Items of the all-apps package skip edge switching entirely.
            float pageSwitchLeftSlop = MainWindow.getScreenWidth() * 0.05f;
            float pageSwitchRightSlop = MainWindow.getScreenWidth() - MainWindow.getScreenWidth() * 0.05f;
            if (mHSModeType == HomeScreenModeType.HOME_ADD_MODE) {
                pageSwitchLeftSlop = LConfig.ScreenEditMode.pageSpaceMargin;
                pageSwitchRightSlop = MainWindow.getScreenWidth() - LConfig.ScreenEditMode.pageSpaceMargin;
            }

            // The target is the home viewport when y lies above its on-screen bottom (loc[1] plus
            // its measured height), and the dock otherwise.
            if (x < pageSwitchLeftSlop || x > pageSwitchRightSlop) {
                if (y <= (mHomeViewport.getMeasuredHeight() + loc[1])) {
                    mTargetViewport = mHomeViewport;
                } else {
                    mTargetViewport = mDockViewport;
                }

                switchPageRequest(x);

            } else {
                // Leaving the edge band cancels the pending timer message, clears the direction
                // and hides both strips, so the next visit to an edge can start a new switch.
                if (isTimerRunning) {
                    mSwitchPageIntent = ConstVal.SwitchPageIntent.NONE;
                    handler.removeMessages(1);
                    isTimerRunning = false;
                    mLeftHover.setVisibility(INVISIBLE);
                    mRightHover.setVisibility(INVISIBLE);
                }
            }
        }

        // if not Edit Mode
        if (currentOperationMode != WindowSwitcher.WindowModeType.HOME_EDIT) {
            mDockViewport.dragViewPositionChanged(x, y);
        }
        // The current page gets the position in every monitored mode, including edit mode, when
        // the dock is skipped.
        mHomeViewport.getCurrentPage().dragViewPositionChanged(x, y);


        // In add mode the previous and next pages also track the drag, when those pages exist.
        if (currentOperationMode == WindowSwitcher.WindowModeType.HOME_ADD) {
            if (mHomeViewport.getPreviousPage() != null) {
                mHomeViewport.getPreviousPage().dragViewPositionChanged(x, y);
            }
            if (mHomeViewport.getNextPage() != null) {
                mHomeViewport.getNextPage().dragViewPositionChanged(x, y);
            }
        }

    }


    /**
     * Listeners receive (old, new) before the field changes, and only when the mode actually
     * differs; each entry into HOME_EDIT_MODE initializes the edit menu again for the current home
     * viewport.
     */
    public void setHomeScreenModeType(HomeScreenModeType targetType) {
        if (mHSModeType != targetType) {
            //Notify about mode will be change
            for (int i = 0; i < mHSModeTypeChangeListenerList.size(); i++) {
                mHSModeTypeChangeListenerList.get(i).onHomeScreenModeTypeChanged(mHSModeType, targetType);
            }

            //Change mode
            mHSModeType = targetType;


            if (mHSModeType == HomeScreenModeType.HOME_EDIT_MODE) {
                mScreenEditMenu.init(mContext, mHomeViewport);
            }
        }
    }

    /**
     * Duplicates are ignored, so each listener is notified once per change.
     */
    public void addHomeScreenModeTypeChangeListener(HomeScreenModeTypeChangeListener listener) {
        if (!mHSModeTypeChangeListenerList.contains(listener)) {
            mHSModeTypeChangeListenerList.add(listener);
        }
    }

    public void removeHomeScreenModeTypeChangeListener(HomeScreenModeTypeChangeListener listener) {
        if (mHSModeTypeChangeListenerList.contains(listener)) {
            mHSModeTypeChangeListenerList.remove(listener);
        }
    }


    /**
     * Schedules one edge switch. It goes left when x is under 5% of the screen width and the
     * current page is not the first, and right when the distance to the right edge is under 5% and
     * the page is not the last; screenScrollLoop lifts both page limits. The first scroll comes
     * 500 ms later through handler message 1. In add mode there is no vibration or hover strip,
     * and an x between the two bands schedules nothing.
     */
    private void switchPageRequest(int leftRight) {
        if (!isTimerRunning) {
            if (leftRight < MainWindow.getScreenWidth() * 0.05f) {
                if (!isTimerRunning) {
                    Log.d("TAG", "switch page request left");
                    if (!(mHomeViewport.getCurrentPageIndex() == 0) || LConfig.screenScrollLoop) {

                        if (mHSModeType != HomeScreenModeType.HOME_ADD_MODE) {
                            vibrator.vibrate(vibratorInterval);
                            mLeftHover.setVisibility(VISIBLE);
                        }

                        mSwitchPageIntent = ConstVal.SwitchPageIntent.LEFT;
                        // Any pending message 1 is dropped first, so at most one switch timer is
                        // queued.
                        if (handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                        handler.sendEmptyMessageDelayed(1, 500);
                        isTimerRunning = true;
                    }
                }
            } else if (MainWindow.getScreenWidth() - leftRight < MainWindow.getScreenWidth() * 0.05f) {
                if (!isTimerRunning) {
                    Log.d("TAG", "switch page request right");
                    // The last index comes from the model's page list; for example, with 5 pages,
                    // index 4 blocks a right switch unless looping is on.
                    if (!(mHomeViewport.getCurrentPageIndex() == mInfo.getViewportInfo().getPagesInfo().size() - 1) || LConfig.screenScrollLoop) {

                        if (mHSModeType != HomeScreenModeType.HOME_ADD_MODE) {
                            vibrator.vibrate(vibratorInterval);
                            mRightHover.setVisibility(VISIBLE);
                        }

                        mSwitchPageIntent = ConstVal.SwitchPageIntent.RIGHT;
                        if (handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                        handler.sendEmptyMessageDelayed(1, 500);
                        isTimerRunning = true;
                    }
                }
            }
        }
    }

    /**
     * Runs when the timer fires. It scrolls mTargetViewport one page and, while the direction is
     * still set, queues the next switch 1000 ms later, so holding a drag at an edge turns one page
     * per second after the first 500 ms delay.
     */
    private void dragCauseScrollViewport(boolean isLeft) {
        //switch page
        if (isLeft) {
            mTargetViewport.switchLeftSmoothly();
        } else {
            mTargetViewport.switchRightSmoothly();
        }

        int isContinue = 1000;

        //If another switch request was send to the system, wait much time
        if (mSwitchPageIntent != ConstVal.SwitchPageIntent.NONE) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, isContinue);
        }
    }


    /**
     * Starting a drag attaches this window as the drag view's observer, turns on the container's
     * control-area effect and maps the window mode to the matching home-screen mode, which
     * notifies the mode listeners.
     */
    @Override
    protected void onDndEntered(int longPressInitX, int longPressInitY, Object dropTarget) {
        dragView.attach(this);
        mContainer.dragViewControlAreaEffect(null, true);

        if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_EDIT) {
            setHomeScreenModeType(HomeScreenModeType.HOME_EDIT_MODE);
        } else if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_ADD) {
            setHomeScreenModeType(HomeScreenModeType.HOME_ADD_MODE);
        } else {
            setHomeScreenModeType(HomeScreenModeType.NORMAL_MODE);
        }
    }

    /**
     * Ending a drag clears the switch direction and the last container, and returns add mode to
     * normal mode. A widget dropped with the SHOW_INFO type opens the details screen of its
     * provider's package; only after that does the window detach from the drag view.
     */
    @Override
    protected void onDndExited(int longPressInitX, int longPressInitY, Object dropTarget) {
        mSwitchPageIntent = ConstVal.SwitchPageIntent.NONE;
        mLastContainer = ConstVal.ItemsContainerType.NONE;
        mContainer.dragViewControlAreaEffect(null, false);

        if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_ADD) {
            WindowSwitcher.getInstance().changeOperationModeTo(WindowSwitcher.WindowModeType.HOME_NORMAL);
        }

        if (dragView.getWidgetItem() != null && dragView.getDragViewDropType() == ConstVal.DragViewDropType.SHOW_INFO) {
            ComponentName componentName = dragView.getWidgetItem().getItemInfo().provider;
            String packageName = componentName.getPackageName();
            ((LauncherApplication) mContext).getLauncher().startApplicationDetailsActivity(packageName);
        }

        dragView.detach(this);
    }

    /**
     * Back closes a fully open folder unless the folder container's IME back flag is set; the flag
     * is cleared either way, so it absorbs exactly one back press.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onBackPressed() {
        if (mFolderViewContainer.getFolderStatus() == ConstVal.FolderStatus.END_OPEN) {
            if (!mFolderViewContainer.getDealImeBackPressFlag()) {
                mFolderViewContainer.closeFolder();
            }
        }

        if (mFolderViewContainer.getDealImeBackPressFlag()) {
            mFolderViewContainer.setDealImeBackPressFlag(false);
        }

    }


    /**
     * Asks the current home page to add the dragged item at the long-press start position.
     */
    public void addDragAppItemToPage(int longPressInitX, int longPressInitY) {
        mHomeViewport.getCurrentPage().requestDndItemAdded(longPressInitX, longPressInitY);
    }

    public void addDragAppItemToDock(int longPressInitX, int longPressInitY) {
        mDockViewport.requestDndItemAdded(longPressInitX, longPressInitY);
    }


    /**
     * Returns true when the current page can take an item of the dragged item's type and span.
     */
    public boolean testCurrentPageVacant() {
        return mHomeViewport.getCurrentPage().requestDragViewOnDrop(dragView.getDndItem().getInfo().getData().type, dragView.getDndItem().getInfo().getData().spanX, dragView.getDndItem().getInfo().getData().spanY);
    }

    public boolean testDockVacant() {
        return mDockViewport.requestDragViewOnDrop(dragView.getDndItem().getInfo().getData().type, dragView.getDndItem().getInfo().getData().spanX, dragView.getDndItem().getInfo().getData().spanY);
    }

    /**
     * Applies the theme to the dock first, then to the home viewport.
     */
    @Override
    public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> themePNG) {
        mDockViewport.changeTheme(themeMap, themePNG);
        mHomeViewport.changeTheme(themeMap, themePNG);
    }


    /**
     * staticHint is emitted with null when the item returns to its origin area without a move
     * action, or when the drop type is not NORMAL. The hovers are then hidden and the dock handles
     * the drop; only a drop outside the origin area goes on to widget binding.
     */
    @Override
    public void onDragViewDrop(boolean originArea) {

        if ((originArea && dragView.getDragActionType() != ConstVal.DragActionType.DRAG_ACTION_MOVE) || (dragView.getDragViewDropType() != ConstVal.DragViewDropType.NORMAL)) {
            staticHint.emit(null);
        }


        mLeftHover.setVisibility(INVISIBLE);
        mRightHover.setVisibility(INVISIBLE);

        if (mDockViewport != null) {

            mDockViewport.dragViewDrop(originArea);
        }

        if (!originArea) {
            askForAddDragWidget();
        }
    }


    /**
     * Binding runs only above API 15, since bindAppWidgetIdIfAllowed exists from Jelly Bean (API
     * 16) onward, and only for a NORMAL drop.
     */
    public void askForAddDragWidget() {
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 15) {
            //Let the system decide whether the widget to bind/configure
            if (dragView.getDragViewDropType() == ConstVal.DragViewDropType.NORMAL) {
                askForAddDragWidgetHeightApi();
            }
        }
    }


    /**
     * Binds a dropped HomeWidget's id to its provider, one widget at a time: while boundWidget is
     * set, further drops are ignored here. If direct binding is not allowed, the system bind
     * screen starts with request code 13 and boundWidget stays set for onBindWidgetCallback. If
     * the bind succeeds and the provider has a configure activity, that activity starts with
     * request code 14; otherwise the widget is laid out again after 500 ms and released.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void askForAddDragWidgetHeightApi() {
        if (dragView != null && dragView.getDndItem() != null && dragView.getDndItem() instanceof HomeWidget) {
            if (boundWidget == null && dragView.getWidgetItem() != null) {
                boundWidget = (HomeWidget) dragView.getDndItem();

                ComponentName componentName = dragView.getWidgetItem().getItemInfo().provider;
                int widgetId = boundWidget.getInfo().getData().appWidgetId;

                try {
                    //Try to bind widget with its provider
                    boolean isAllow = AppWidgetManager.getInstance(mContext).bindAppWidgetIdIfAllowed(widgetId,
                            componentName);
                    // bindAppWidgetIdIfAllowed returns false when the user has not granted this
                    // app bind permission for the provider, so the request goes to the user
                    // through ACTION_APPWIDGET_BIND.
                    if (!isAllow) {
                        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, componentName);
                        ((LauncherApplication) mContext).getLauncher().enhancedStartActivityForResult(intent, 13);
                    } else {
                        //start configuration widget
                        AppWidgetProviderInfo appWidgetInfo = boundWidget.getProviderInfo();
                        if (appWidgetInfo != null && appWidgetInfo.configure != null) {
                            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                            intent.setComponent(appWidgetInfo.configure);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                            ((LauncherApplication) mContext).getLauncher().enhancedStartActivityForResult(intent, 14);
                        } else if (boundWidget != null) {
                            // a widget being configured stays bound until onConfigureWidgetCallback
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (boundWidget != null) {
                                        boundWidget.requestLayout();
                                        boundWidget = null;
                                    }
                                }
                            }, 500);

                        }

                    }
                } catch (Exception e) {
                    // Any failure clears boundWidget so that the next dropped widget can be bound.
                    e.printStackTrace();
                    boundWidget = null;
                }
            }
        }
    }

    /**
     * On success boundWidget must be set, since its provider info is read directly. Success moves
     * on to configuration or releases the widget, while failure removes the widget from its
     * container and releases it.
     */
    public void onBindWidgetCallback(boolean success) {
        if (success) {
            //start configuration widget
            AppWidgetProviderInfo appWidgetInfo = boundWidget.getProviderInfo();
            if (appWidgetInfo != null && appWidgetInfo.configure != null) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                intent.setComponent(appWidgetInfo.configure);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, boundWidget.getInfo().getData().appWidgetId);
                ((LauncherApplication) mContext).getLauncher().enhancedStartActivityForResult(intent, 14);
            } else {
                boundWidget = null;
            }
        } else {
            if (boundWidget != null) {
                boundWidget.getContainer().removeItemFromUsr(boundWidget);
                boundWidget = null;
            }

        }
    }

    /**
     * A completed configuration keeps the widget and releases boundWidget; a cancelled one removes
     * the widget from its container first.
     */
    public void onConfigureWidgetCallback(boolean configed) {
        //If have configed, just update the boundWidget as null.
        if (configed) {
            boundWidget = null;
        } else {
            if (boundWidget != null) {
                boundWidget.getContainer().removeItemFromUsr(boundWidget);
                boundWidget = null;
            }
        }
    }

    /**
     * HOME_ADD_MODE changes the edge-switch bands and suppresses vibration and hover strips;
     * HOME_EDIT_MODE initializes the edit menu when entered.
     */
    public static enum HomeScreenModeType {
        NORMAL_MODE,
        HOME_EDIT_MODE,
        HOME_ADD_MODE,
    }


    /**
     * Called with the previous and the new mode, before the new mode is stored.
     */
    public interface HomeScreenModeTypeChangeListener {
        public void onHomeScreenModeTypeChanged(HomeScreenModeType from, HomeScreenModeType to);
    }

    /**
     * A dock-visibility change only needs a relayout, because onLayout reads the setting. Deleting
     * hidden apps goes through every stored entry in the hidden-apps set and purges that app from
     * the pages and the dock.
     */
    @Override
    public void onPreferenceChanged(PreferencesManager.PreferenceChangedType type) {
        switch (type) {
            case DockVisibilityChanged:
                requestLayout();
                break;
            case HomeScreenHiddenAppsDeleted:

                SharedPreferences settingsSP = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                Set<String> hiddenApps = settingsSP.getStringSet("appsHidePreference", new HashSet<String>());

                Iterator<String> it = hiddenApps.iterator();
                while (it.hasNext()) {
                    String name = it.next();
                    // Each entry is split on commas; only the first field, the package, drives the
                    // matching.
                    String[] completeName = name.split(",");
                    deleteHomeScreenHiddenItem(completeName[0], completeName[1]);
                }

                break;
        }
    }

    /**
     * Removes items of pkgName from every home page and every dock page. Folders drop the matching
     * apps they contain, shortcuts match on their intent's component package, and other items
     * match on their package name. After a removal the index steps back one so the item that moved
     * into that slot gets checked; a folder left empty also steps the index back.
     */
    private void deleteHomeScreenHiddenItem(String pkgName, String name){
        PageModel cInfo;
        //Delete items in pages
        for (int j = 0; j < mHomeViewport.getViewportModel().getPagesInfo().size(); j++) {
            cInfo = (PageModel) mHomeViewport.getViewportModel().getPagesInfo().get(j);
            for (int i = 0; i < cInfo.getItemsInfoList().size(); i++) {
                if (((AppItemInfo) cInfo.getItemsInfoList().get(i)).getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
                    FolderButtonInfo fbInfo = (FolderButtonInfo) cInfo.getItemsInfoList().get(i);
                    fbInfo.removeAppItemByPackageName(pkgName);
                    int listSize = fbInfo.getFolderViewInfo().getItemsInfoList().size();
                    if (listSize == 0) {
                        --i;
                    }
                } else if (((AppItemInfo) cInfo.getItemsInfoList().get(i)).getData().type == ConstVal.ItemType.SHORTCUT) {
                    Intent intentSC = ((AppItemInfo) cInfo.getItemsInfoList().get(i)).getData().intent;
                    if (intentSC != null) {
                        ComponentName componentName = intentSC.getComponent();
                        if (componentName != null) {
                            String resolveActivityPackageName = componentName.getPackageName();
                            if (resolveActivityPackageName.equals(pkgName)) {
                                cInfo.removeItemInfo((AppItemInfo) cInfo.getItemsInfoList().get(i), true);
                                i--;
                            }
                        }
                    }
                } else if (((AppItemInfo) cInfo.getItemsInfoList().get(i)).getData().packageName.equals(pkgName)) {
                    cInfo.removeItemInfo((AppItemInfo) cInfo.getItemsInfoList().get(i), true);
                    i--;
                }
            }

        }


        //Delete items in dock
        List<PageModel> dockInfos = mDockViewport.getViewportModel().getPageModelList();
        for (int i = 0; i < dockInfos.size(); i++) {
            PageModel containerInfo = dockInfos.get(i);
            for (int j = 0; j < containerInfo.getItemsInfoList().size(); j++) {
                AppItemInfo info = (AppItemInfo) containerInfo.getItemsInfoList().get(j);

                String realPackageName = info.getData().packageName;
                // Dock items whose package name contains drarevan, other than the all-apps item,
                // are matched by the package their intent resolves to through the PackageManager;
                // if nothing resolves, the stored name is used.
                if ((realPackageName).contains("drarevan") && !realPackageName.equals("com.drarevan.allapp")) {
                    Intent tmpIntent = info.getData().intent;
                    if (tmpIntent != null) {
                        ComponentName tmpInfo = tmpIntent.resolveActivity(mContext.getPackageManager());
                        if (tmpInfo != null) {
                            realPackageName = tmpInfo.getPackageName();
                        }
                    }
                }
                if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON) {
                    FolderButtonInfo fbInfo = (FolderButtonInfo) info;
                    fbInfo.removeAppItemByPackageName(pkgName);
                    int listSize = fbInfo.getFolderViewInfo().getItemsInfoList().size();
                    if (listSize == 0) {
                        --j;
                    }
                } else if (realPackageName.equals(pkgName)) {
                    containerInfo.removeItemInfo(info, true);
                    --j;
                }
            }
        }
    }
}
