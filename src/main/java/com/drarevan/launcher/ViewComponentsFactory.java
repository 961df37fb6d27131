/*
 * Central factory for the launcher's views, layouts, page-switch effects and helper controllers.
 * Most methods are static and do one of two things: build a fresh object per call (viewports,
 * pages, items, layouts, switchers), or lazily create one shared instance in a static field that
 * later calls return whatever Context they pass. onDestroy nulls those cached fields, so the next
 * create call rebuilds them. The non-static part, reached through getInstance, keeps the current
 * home-screen and drawer page-switcher types and pushes them to registered listeners whenever
 * either changes. createPageSwitcher then turns such a type into an effect object.
 */
package com.drarevan.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarevan.launcher.folder.DefaultFolderIcon;
import com.drarevan.launcher.folder.FolderIconTypeImp;
import com.drarevan.launcher.initwidget.ClockWidget;
import com.drarevan.launcher.initwidget.SearchWidget;
import com.drarevan.launcher.initwidget.wallpaperchooser.FlickrWidget;
import com.drarevan.launcher.smartIcon.CalendarSmartIcon;
import com.drarevan.launcher.smartIcon.NotificationController;
import com.drarevan.launcher.smartIcon.SmartIconsController;
import com.drarevan.launcher.viewport.AppDrawerViewport;
import com.drarevan.launcher.viewport.AppDrawerViewportModel;
import com.drarevan.launcher.viewport.DockViewport;
import com.drarevan.launcher.viewport.DockViewportModel;
import com.drarevan.launcher.viewport.HomeViewport;
import com.drarevan.launcher.viewport.HomeViewportModel;
import com.drarevan.launcher.viewport.WidgetsViewport;
import com.drarevan.launcher.viewport.WidgetsViewportModel;
import com.drarevan.launcher.viewport.pageswitcher.BasicSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.BayanSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.BouncingCubeSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.ChariotSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.CrossFadeSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.CubeInSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.CubeOutSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.FadeInOutSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.FlipSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.FlipVerticalSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.FlippySwitcher;
import com.drarevan.launcher.viewport.pageswitcher.GlassSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.InAndOutSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.PageSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.ShadowSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.StackSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.WindMill3DSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.WindMillSwitcher;

import java.util.ArrayList;

public class ViewComponentsFactory {

    /**
     * Mutable holder for the two selected switcher types. The factory keeps a single instance and
     * passes that same object to every listener, so a field stays null until setPageSwitcher has
     * set it.
     */
    public class PageSwitcherTypeInfo { // container to transfer data
        public ConstVal.SwitcherType mHomescreenPageSwitcherType;
        public ConstVal.SwitcherType mDrawerPageSwitcherType;
    }

    // Page Switcher, collect all effects used, provide ui interfaces to
    // Settings changed pages

    private static View dragView = null;
    /**
     * Lazily created shared views and effects; each is built on its first create call and kept
     * until onDestroy clears it.
     */
    private static FolderViewContainer mFolderViewContainer = null;
    private static BackgroundAnimationLayer mBackgroundAnimationLayer = null;
    private static WidgetResizeFrameContainer mWidgetResizeFrameContainer = null;
    /**
     * Last effect returned by createFolderEffect; the three fields below cache one effect per
     * folder style, so switching styles back and forth reuses earlier objects.
     */
    private static FolderEffect mFolderType = null;
    private static DialogFolderEffect mDialogFolderType = null;
    private static NovaFolderEffect mNovaFolderType = null;
    private static IosFolderEffect mIosFolderType = null;
    private static AlertDialog RecommendDialog = null;

    private static SmartIconsController mSmartIconController = null;
    private static NotificationController mNotificationController = null;

    /**
     * Current switcher selection, created with the factory and changed in place by
     * setPageSwitcher.
     */
    private PageSwitcherTypeInfo mPageSwitcherTypeInfo = new PageSwitcherTypeInfo();

    /**
     * Listeners in registration order; setPageSwitcher notifies them in this order, and
     * addPageSwitcherTypeListener keeps out entries already present by equals.
     */
    private ArrayList<PageSwitcherTypeListener> mPageSwitcherTypeListeners = new ArrayList<PageSwitcherTypeListener>();

    private static ViewComponentsFactory mFactoryInstance = null;

    /**
     * Lock used only by createDragView.
     */
    private static final Object dragviewMute = new Object();

    private ViewComponentsFactory() {
    }

    public interface PageSwitcherTypeListener {
        void onPageSwitcherTypeChanged(PageSwitcherTypeInfo info);
    };

    /**
     * Returns the same instance on every call after the first.
     */
    public static ViewComponentsFactory getInstance() {
        if (mFactoryInstance == null) {
            mFactoryInstance = new ViewComponentsFactory();
        }

        return mFactoryInstance;
    }

    /**
     * Returns a new viewport on each call, unlike the cached containers below.
     */
    public static HomeViewport createHomeViewport(Context context, HomeScreenWindow root, HomeViewportModel info) {

        HomeViewport container = new HomeViewport(context, root, info);

        return container;
    }

    /**
     * Only the first call's Context is used; the container starts GONE and the same object is
     * returned until onDestroy.
     */
    public static FolderViewContainer createFolderViewContainer(Context parentContext) {
        if (mFolderViewContainer == null) {
            mFolderViewContainer = new FolderViewContainer(parentContext);
            mFolderViewContainer.setVisibility(ViewGroup.GONE);
        }
        return mFolderViewContainer;
    }

    /**
     * Returned as a plain ViewGroup; only the first call's Context is used.
     */
    public static ViewGroup createBackgroundAnimationLayer(Context parentContext) {
        if (mBackgroundAnimationLayer == null) {
            mBackgroundAnimationLayer = new BackgroundAnimationLayer(parentContext);
        }
        return mBackgroundAnimationLayer;
    }

    /**
     * Builds a new page of the requested kind, giving each the same parent and model setup; an
     * unlisted containerType yields null.
     */
    public static Page createItemsContainer(Context context, ViewGroup parent, PageModel model,
            ConstVal.ItemsContainerType containerType) {

        Page container = null;

        switch (containerType) {
            case LAUNCHER_PAGE:
                LauncherPage launcherPage = new LauncherPage(context);
                container = launcherPage;
                launcherPage.setContainer(parent);
                launcherPage.setInfo(model);
                break;

            case ALL_APP_PAGE:
                AllAppPage allAppPage = new AllAppPage(context);
                allAppPage.setContainer(parent);
                allAppPage.setInfo(model);
                container = allAppPage;
                break;

            case DOCK:
                Dock dock = new Dock(context);
                dock.setContainer(parent);
                dock.setInfo(model);
                container = dock;
                break;

            case FOLDER_VIEW:
                FolderView folderView = new FolderView(context);
                folderView.setContainer(parent);
                folderView.setInfo(model);
                container = folderView;
                break;

            default:
                break;
        }

        return container;
    }

    /**
     * Same mapping as createAppItemBeforeInitialized, plus a connectStateSignal call on the new
     * item. LAUNCHER_BUTTON and SHORTCUT both produce a LauncherButton, and any other item type
     * returns null.
     */
    public static AppItem createAppItemAfterInitialized(Context context, Page parent, AppItemInfo model,
            ConstVal.ItemType node) {
        AppItem item;
        switch (node) {
            case LAUNCHER_BUTTON:
            case SHORTCUT:
                LauncherButton button = new LauncherButton(context);
                item = button;
                button.setContainer(parent);
                button.setInfo(model);
                button.connectStateSignal();
                break;

            case FOLDER_BUTTON:
                FolderButton folderButton = new FolderButton(context);
                folderButton.setContainer(parent);
                folderButton.setInfo(model);
                folderButton.connectStateSignal();
                item = folderButton;
                break;

            case WIDGET:
                HomeWidget widget = new HomeWidget(context);
                widget.setContainer(parent);
                widget.setInfo(model);
                widget.connectStateSignal();
                item = widget;
                break;

            default:
                item = null;
                break;
        }

        return item;
    }

    /**
     * Sets container and model but does not call connectStateSignal, unlike
     * createAppItemAfterInitialized.
     */
    public static AppItem createAppItemBeforeInitialized(Context context, Page parent, AppItemInfo model,
            ConstVal.ItemType node) {
        AppItem item;
        switch (node) {
            case LAUNCHER_BUTTON:
            case SHORTCUT:
                LauncherButton button = new LauncherButton(context);
                item = button;
                button.setContainer(parent);
                button.setInfo(model);
                break;

            case FOLDER_BUTTON:
                FolderButton folderButton = new FolderButton(context);
                folderButton.setContainer(parent);
                folderButton.setInfo(model);
                item = folderButton;
                break;

            case WIDGET:
                HomeWidget widget = new HomeWidget(context);
                widget.setContainer(parent);
                widget.setInfo(model);
                item = widget;
                break;

            default:
                item = null;
                break;
        }

        return item;
    }

    /**
     * Each call makes a new viewport bound to the given root window and model.
     */
    public static AppDrawerViewport createAllAppContainer(Context context, DrawerWindow root, AppDrawerViewportModel info) {
        AppDrawerViewport container = new AppDrawerViewport(context, root, info);
        return container;
    }

    public static DockViewport createDockViewport(Context context, HomeScreenWindow root, DockViewportModel info) {
        DockViewport viewport = new DockViewport(context, root, info);
        return viewport;
    }

    public static WidgetsViewport createWidgetPageContainer(Context context, DrawerWindow root, WidgetsViewportModel info) {
        WidgetsViewport container = new WidgetsViewport(context, root, info);
        return container;
    }

    /**
     * Creation happens inside the dragviewMute lock, so concurrent first calls end up sharing one
     * DragView; the Context of later calls is ignored.
     */
    public static View createDragView(Context context) {
        synchronized (dragviewMute) {
            if (dragView == null) {
                dragView = new DragView(context);
            }
        }
        return dragView;
    }

    /**
     * A newly added listener is called at once with the current info, so it starts in step with
     * the selected types. A listener already in the list is neither added again nor called.
     */
    public void addPageSwitcherTypeListener(PageSwitcherTypeListener listener) {

        if (!mPageSwitcherTypeListeners.contains(listener)) {
            mPageSwitcherTypeListeners.add(listener);
            listener.onPageSwitcherTypeChanged(mPageSwitcherTypeInfo);
        }

    }

    /**
     * Removing a listener that is not in the list has no effect.
     */
    public void removePageSwitcherTypeListener(PageSwitcherTypeListener listener) {

        mPageSwitcherTypeListeners.remove(listener);
    }

    /**
     * Parses a stored switcher name. valueOf throws IllegalArgumentException for an unknown name
     * and NullPointerException for null; both fall back to the default for the targeted screen.
     * For example, "FLIP" selects FLIP, while "bogus" for the home screen selects
     * DEFAULT_HOMETRANSITION_TYPE.
     */
    public void setPageSwitcher(Boolean isHomeScreenPageSwitch, String typeName) {

        ConstVal.SwitcherType type = null;
        try {
            type = ConstVal.SwitcherType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            if (isHomeScreenPageSwitch) {
                type = ConstVal.DEFAULT_HOMETRANSITION_TYPE;
            } else {
                type = ConstVal.DEFAULT_DRAWERTRANSITION_TYPE;
            }

        } catch (NullPointerException npe) {
            if (isHomeScreenPageSwitch) {
                type = ConstVal.DEFAULT_HOMETRANSITION_TYPE;
            } else {
                type = ConstVal.DEFAULT_DRAWERTRANSITION_TYPE;
            }
        }
        setPageSwitcher(isHomeScreenPageSwitch, type);
    }

    /**
     * Stores the type for the home screen or the drawer and notifies listeners only when it
     * differs from the stored one. Enum values compare by identity, so setting the same type twice
     * notifies only once. A null Boolean argument throws NullPointerException when unboxed.
     */
    public void setPageSwitcher(Boolean isHomeScreenPageSwitch, ConstVal.SwitcherType type) {

        boolean updatePageSwitcher;
        if (isHomeScreenPageSwitch) {
            updatePageSwitcher = (mPageSwitcherTypeInfo.mHomescreenPageSwitcherType != type);
            mPageSwitcherTypeInfo.mHomescreenPageSwitcherType = type;

        } else {
            updatePageSwitcher = (mPageSwitcherTypeInfo.mDrawerPageSwitcherType != type);
            mPageSwitcherTypeInfo.mDrawerPageSwitcherType = type;
        }

        if (updatePageSwitcher) {

            // Each listener receives the shared info object carrying both types, not just the one
            // that changed.
            for (final PageSwitcherTypeListener listener : mPageSwitcherTypeListeners) {
                listener.onPageSwitcherTypeChanged(mPageSwitcherTypeInfo);
            }
        }

    }

    /**
     * Returns a new switcher on each call; any type not listed falls back to BasicSwitcher, the
     * same as CLASSICAL.
     */
    public PageSwitcher createPageSwitcher(ConstVal.SwitcherType type) {

        PageSwitcher switcher;
        switch (type) {
            case CLASSICAL:
                switcher = new BasicSwitcher();
                break;

            case FADE_IN_OUT:
                switcher = new FadeInOutSwitcher();
                break;

            case CUBE_INSIDE:
                switcher = new CubeInSwitcher();
                break;

            case CUBE_OUTSIDE:
                switcher = new CubeOutSwitcher();
                break;

            case WINDMILL_2D:
                switcher = new WindMillSwitcher();
                break;

            case WINDMILL_3D:
                switcher = new WindMill3DSwitcher();
                break;

            case FLIPPY:
                switcher = new FlippySwitcher();
                break;

            case CHARIOT:
                switcher = new ChariotSwitcher();
                break;

            case FLIP:
                switcher = new FlipSwitcher();
                break;

            case FLIP_VERTICAL:
                switcher = new FlipVerticalSwitcher();
                break;

            case CROSS_FADE:
                switcher = new CrossFadeSwitcher();
                break;

            case IN_OUT:
                switcher = new InAndOutSwitcher();
                break;

            case CARD_STACK:
                switcher = new StackSwitcher();
                break;

            case BAYAN:
                switcher = new BayanSwitcher();
                break;

            case SHADOW:
                switcher = new ShadowSwitcher();
                break;

            case GLASS:
                switcher = new GlassSwitcher();
                break;

            case CUBE_BOUNCE:
                switcher = new BouncingCubeSwitcher();
                break;

            default:
                switcher = new BasicSwitcher();
                break;
        }
        return switcher;
    }

    /**
     * Picks the effect from LConfig.folderType, creating each style's effect once and remembering
     * the choice in mFolderType. For a folder type not matched here, mFolderType is left
     * unchanged, so the previous effect is returned, or null if none was chosen yet. The Context
     * is used only when a style's effect is first built.
     */
    public static FolderEffect createFolderEffect(Context context) {

        switch (LConfig.folderType) {
            case DEFAULT:
                if (mDialogFolderType == null) {
                    mDialogFolderType = new DialogFolderEffect(context);
                }
                mFolderType = mDialogFolderType;
                break;
            case NOVA:
                if (mNovaFolderType == null) {
                    mNovaFolderType = new NovaFolderEffect(context);
                }
                mFolderType = mNovaFolderType;
                break;
            case IOS:
                if (mIosFolderType == null) {
                    mIosFolderType = new IosFolderEffect(context);
                }
                mFolderType = mIosFolderType;
                break;
            default:
                break;
        }

        return mFolderType;
    }

    /**
     * Holds one dialog reference; a later call replaces it, and getRecommendDailog returns
     * whatever was last set, possibly null.
     */
    public static void setRecommendDailog(AlertDialog dialog) {
        RecommendDialog = dialog;
    }

    public static AlertDialog getRecommendDailog() {
        return RecommendDialog;
    }

    /**
     * HOMESCREEN builds a CellLayout from dnd alone, while ALLAPP and WIDGET share AllAppLayout
     * and receive type to tell them apart; an unlisted type returns null.
     */
    public static Layout createLayout(ViewGroup dnd, ConstVal.LayoutType type) {
        Layout layout;
        switch (type) {
            case HOMESCREEN:
                layout = new CellLayout(dnd);
                break;
            case ALLAPP:
                layout = new AllAppLayout(dnd, type);
                break;
            case WIDGET:
                layout = new AllAppLayout(dnd, type);
                break;
            case FOLDER:
                layout = new FolderViewLayout(dnd, type);
                break;
            default:
                layout = null;
                break;
        }
        return layout;
    }

    /**
     * Always returns a new DefaultFolderIcon; no other icon type is chosen here.
     */
    public static FolderIconTypeImp createFolderIcon() {

        FolderIconTypeImp imp = new DefaultFolderIcon();
        return imp;
    }

    /**
     * Drops the cached views, effects and controllers so the next create call builds fresh objects
     * with the Context it is given; RecommendDialog, the factory instance and its listeners are
     * left as they are.
     */
    public static void onDestroy() {
        mFolderViewContainer = null;
        mFolderType = null;
        mDialogFolderType = null;
        mNovaFolderType = null;
        mIosFolderType = null;
        mBackgroundAnimationLayer = null;
        mWidgetResizeFrameContainer = null;
        dragView = null;
        mSmartIconController = null;
        mNotificationController = null;
    }

    /**
     * Maps a built-in widget package name to its view by exact string match. An unknown name
     * returns null, and a null name throws NullPointerException when equals is called on it.
     */
    public static View createInitWidget(Context context, String packageName) {
        if (packageName.equals("com.drarevan.initwidget.search")) {
            return new SearchWidget(context);
        } else if (packageName.equals("com.drarevan.initwidget.clock")) {
            return new ClockWidget(context);
        } else if (packageName.equals("com.drarevan.initwidget.calender")) {
            return new CalendarSmartIcon(context);
        } else if (packageName.equals("com.drarevan.initwidget.flickr")) {
            return new FlickrWidget(context, null);
        }
        return null;
    }

    /**
     * Takes no Context; the one controller is shared until onDestroy.
     */
    public static SmartIconsController createSmartIconsController() {
        if (mSmartIconController == null) {
            mSmartIconController = new SmartIconsController();
        }

        return mSmartIconController;
    }

    /**
     * The Context is used only on the first call.
     */
    public static NotificationController createNotificationController(Context context) {
        if (mNotificationController == null) {
            mNotificationController = new NotificationController(context);
        }
        return mNotificationController;
    }

    /**
     * Like the folder container, it starts GONE, and the same instance is returned until
     * onDestroy.
     */
    public static WidgetResizeFrameContainer CreateWidgetResizeFrameContainer(Context context) {
        if (mWidgetResizeFrameContainer == null) {
            mWidgetResizeFrameContainer = new WidgetResizeFrameContainer(context);
            mWidgetResizeFrameContainer.setVisibility(ViewGroup.GONE);
        }

        return mWidgetResizeFrameContainer;
    }
}
