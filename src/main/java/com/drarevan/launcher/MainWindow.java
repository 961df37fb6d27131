/*
 * Builds and coordinates the launcher's root screen as a stack of full-screen layers: home screen,
 * folder container, widget resize frame, app drawer, search, drag layer, menu, drop bar and
 * app-list dialog. setInfo must be called after construction; it creates every layer, wires the
 * data listener and the state signals, and then registers the info with the apps loader. A
 * WindowSwitcher listener plays the alpha and scale animations for each mode change and adjusts
 * icon size, drop-bar mode and the status bar. onLayout positions every layer itself, padding the
 * home screen for the system bars. Touch handling routes drags to the shared DragView. Static
 * fields hold the last touch-down point and the display metrics for other classes to read.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.drarevan.launcher.ConstVal.FolderStatus;
import com.drarevan.launcher.DragView.DragViewObserver;
import com.drarevan.launcher.FolderViewContainer.FolderViewObserver;
import com.drarevan.launcher.LConfig.Orientation;
import com.drarevan.launcher.MainWindowInfo.MainWindowInfoListener;
import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.addappsDialog.CustomChoiceDialog;
import com.drarevan.launcher.appsdataloader.AppsDataLoaderProxy;
import com.drarevan.launcher.pagePreviewMode.PagePreviewWindow;
import com.drarevan.launcher.search.SearchableViewGroup;
import com.drarevan.launcher.statemachine.StateSignal;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.drarevan.launcher.viewport.HomeViewport;
import com.drarevan.launcher.viewport.WidgetsViewport;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MainWindow extends Window implements FolderViewObserver, DragViewObserver
                                        {
	
	/**
	 * Last ACTION_DOWN position in this view's coordinates, shared by every instance and read
	 * through getTouchX/getTouchY.
	 */
	private static float touchX;
	private static float touchY;
	private boolean isFolderOpen=false;
	private Context mContext;
	/**
	 * Filled by recordScreenSize. It is null until the first constructor runs, so
	 * getScreenWidth/getScreenHeight need a MainWindow to exist first.
	 */
	private static DisplayMetrics mDisplayMetrics = null;
	private MainWindowInfo mInfo;
	/**
	 * Vertical inset for the home screen and resize frame, recomputed on every onLayout; the home
	 * screen is shifted down by half of it.
	 */
	private static int toppading=0;
	private static int bottompading=0;
	/**
	 * Root heights recorded in onLayout, one for each value of the "statusBarVisibilityDeleteIcon"
	 * preference, so their difference can become the top padding.
	 */
	private static int screenHeightStatusBar=0;
	private static int screenHeightNoStatusBar=0;

	private HomeScreenWindow mHomeScreenWindow;
	private DrawerWindow mDrawerWindow;
	private FolderViewContainer mFolderViewContainer;
	private ViewGroup mFolderViewBackground;	
	private ViewGroup mBackgroundAnimationLayer;
	private LMenu mMenu;
	private DragViewDropTarget mDragViewTopControlDropTarget;
	private WidgetResizeFrameContainer mWidgetResizeFrameContainer;
	private CustomChoiceDialog mAppListDialog;
	private SearchableViewGroup mSearchWindow;
	private DragView dragView;
	private PagePreviewWindow mPagePreviewWindow;
	private LoadingView mLoadingView;
	/**
	 * Makes recordScreenSize reset the wallpaper offsets only once, on the first call after a
	 * window token exists.
	 */
	private boolean isInit=true;

	/**
	 * Last theme passed to changeTheme, kept static so other code can read it without a MainWindow
	 * reference.
	 */
	public static HashMap<String, Drawable> themeMaps = null;
	public static HashMap<String, String> appMaps = null;

	public MainWindow(Context context) {
		super(context);
		mContext=context;
		mDisplayMetrics=new DisplayMetrics();
		// The loader is shown only while the "firstMode" preference is still true (its default).
		// Otherwise mLoadingView stays null, which is why onLayout checks it for null.
		SharedPreferences mPref =mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);	
		boolean isFisrtTime=mPref.getBoolean("firstMode", true);
		if(isFisrtTime){			
			mLoadingView=new LoadingView(context);
			addView(mLoadingView);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoader();
		}
	}
	
	/**
	 * Order matters here. The layers must exist before the listener can call into
	 * mHomeScreenWindow and mDrawerWindow, and the listener must be set before
	 * AppsDataLoaderProxy.register so no callback is missed.
	 */
	public void setInfo(MainWindowInfo info) {
		mInfo = info;		
		recordScreenSize();
		initMainWindow();
		
		mInfo.setListener(new MainWindowInfoListener() {
			@Override
			public void onRestoreHomeScreenInfo() {
				mHomeScreenWindow.setInfo(mInfo);				
				mMenu.bringToFront();
			}

			@Override
			public void onLoaderCompleted() {
				// Posting queues the drawer update on this view's UI message queue, so it runs on
				// the main thread even if the loader signals completion from another thread.
				post(new Runnable() {

					@Override
					public void run() {
						mDrawerWindow.setInfo(mInfo, MainWindow.this);
					}
				});
			}
		});
		AppsDataLoaderProxy.register(mInfo);

		SharedPreferences mPref =mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);	
		boolean isFisrtTime=mPref.getBoolean("firstMode", true);
		// The same preference is read again. If it is still true, the loader created in the
		// constructor is hidden now that the layers are built.
		if(isFisrtTime){
			mLoadingView.hideLoader();
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Creates the dialog lazily and adds it as the top child. It is only null after
	 * disposeAppDialog, because initMainWindow always creates one.
	 */
	public CustomChoiceDialog getAppListDialog() {
		if (mAppListDialog == null) {
			mAppListDialog =new CustomChoiceDialog(mContext);
			this.addView(mAppListDialog);
		}
		return mAppListDialog;
	}
	
	public boolean checkCustomDialogShowing() {
		return mAppListDialog != null? getAppListDialog().isShown() : false;
	}	
	
	/**
	 * Children are added bottom to top, so the order of addView calls sets drawing and touch
	 * order. The background layer is at the bottom, the drawer covers the home screen, and the
	 * drag view, menu, drop bar and app-list dialog are on top. Each factory-made view is first
	 * detached from any old parent, because addView throws IllegalStateException for a child that
	 * already has a parent.
	 */
	private void initMainWindow() {
		
		
		mBackgroundAnimationLayer=ViewComponentsFactory.createBackgroundAnimationLayer(mContext);
		if(mBackgroundAnimationLayer.getParent()!=null)
			 ((ViewGroup) mBackgroundAnimationLayer.getParent()).removeView(mBackgroundAnimationLayer);
		this.addView(mBackgroundAnimationLayer);
		
		mHomeScreenWindow = new HomeScreenWindow(mContext);		
		mHomeScreenWindow.setContainer(this);	
		if(mHomeScreenWindow.getParent()!=null)
		 ((ViewGroup) mHomeScreenWindow.getParent()).removeView(mHomeScreenWindow);
		this.addView(mHomeScreenWindow);
		mHomeScreenWindow.setInfo(mInfo);
		
		mFolderViewContainer=ViewComponentsFactory.createFolderViewContainer(mContext);
		if(mFolderViewContainer.getParent()!=null)
			 ((ViewGroup) mFolderViewContainer.getParent()).removeView(mFolderViewContainer);
		this.addView(mFolderViewContainer);
		mFolderViewContainer.attach(this);
		mFolderViewContainer.setHomeScreen(mHomeScreenWindow);

		mWidgetResizeFrameContainer=ViewComponentsFactory.CreateWidgetResizeFrameContainer(mContext);
		if(mWidgetResizeFrameContainer.getParent()!=null)
			 ((ViewGroup) mWidgetResizeFrameContainer.getParent()).removeView(mWidgetResizeFrameContainer);
		this.addView(mWidgetResizeFrameContainer);
		
		// Inflated with attachToRoot false so that the explicit addView below controls its
		// stacking position. It starts invisible until the first HOME_NORMAL→DRAWER switch fades
		// it in.
		mDrawerWindow = (DrawerWindow) LayoutInflater.from(mContext).inflate(
				R.layout.drawer_window, this, false);				
		mDrawerWindow.setVisibility(View.INVISIBLE);	
		if(mDrawerWindow.getParent()!=null)
		 ((ViewGroup) mDrawerWindow.getParent()).removeView(mDrawerWindow);
		this.addView(mDrawerWindow);
		
		mSearchWindow = new SearchableViewGroup(this.getContext());
		mSearchWindow.setVisibility(View.INVISIBLE);
		if(mSearchWindow.getParent()!=null)
			 ((ViewGroup) mSearchWindow.getParent()).removeView(mSearchWindow);
		this.addView(mSearchWindow);
		
		dragView=(DragView) ViewComponentsFactory.createDragView(mContext);
		if(dragView.getParent()!=null)
			((ViewGroup) dragView.getParent()).removeView(dragView);
		dragView.setVisibility(View.INVISIBLE);
		this.addView(dragView);
		
		mMenu = new LMenu(mContext,this);
		this.addView(mMenu);
		
		mDragViewTopControlDropTarget=(DragViewDropTarget) LayoutInflater.from(mContext).inflate(R.layout.drop_bar, this, false);				
		this.addView(mDragViewTopControlDropTarget);
		this.mDragViewTopControlDropTarget.setVisibility(View.INVISIBLE);

		setupWindowSwitcher();		
		

		
		mAppListDialog =new CustomChoiceDialog(mContext);
		this.addView(mAppListDialog);		
				
		// Routes the static and drag-and-drop state signals of both the home screen and the drawer
		// to this window's own hints.
		StateSignal.connect(mHomeScreenWindow.staticEntered, staticHint);
		StateSignal.connect(mHomeScreenWindow.dndEntered, dndHint);
		StateSignal.connect(mDrawerWindow.staticEntered, staticHint);
		StateSignal.connect(mDrawerWindow.dndEntered, dndHint);		
	}
	
	/**
	 * A null v falls back to the drop bar. Nothing changes while v is still animating, and v is
	 * made visible only during an active drag. The show or hide call always goes to the drop bar,
	 * whatever v is.
	 */
	public void dragViewControlAreaEffect(View v,boolean isShow) {
		if (v==null)
			v = mDragViewTopControlDropTarget;
		if (v != null && v.getAnimation() == null) {
			if (dragView.isDragging()) {
				v.setVisibility(View.VISIBLE);
			}
			if (isShow)
				mDragViewTopControlDropTarget.show();
			else
				mDragViewTopControlDropTarget.hide();
		}
	}

	/**
	 * Zooms a view between full screen and one cell of a 3×3 grid while fading it. For the home
	 * screen, isEnterPre shrinks it from 1 to about 1/3 and the opposite grows it back. For any
	 * other view, such as the preview window, entering shrinks it from about 3 to 1 and leaving
	 * grows it from 1 to about 3. Example on a 1080×1920 screen: the cell is 360×640, so the home
	 * screen ends at scale 360/1080 = 0.333 by 640/1920 = 0.333.
	 */
	private void scaleEffect(final View v, final boolean show, boolean isHomeScreen, boolean isEnterPre) {
		if (v != null) {
			int ANIMATION_DURATION = 400;
			//Adjust the animation location center
			int countX = 3, countY = 3;
			// Integer division truncates the cell size. On a 1081-pixel-wide screen the cell is
			// 360, so the scale is 360/1081 rather than exactly 1/3.
			int width = getScreenWidth() / countX;
			int height = getScreenHeight() / countY;
			int pageIndex = mHomeScreenWindow.getViewport().getCurrentPageIndex();
			int beginX = pageIndex%countX*width;
			if(pageIndex%countX==0) {
			} else if(pageIndex%countX==1) {
				beginX += width/2;
			} else {
				beginX += width;
			}
			int beginY = pageIndex/countX*height;
			if(pageIndex/countX==0) {
			} else if(pageIndex/countX==1) {
				beginY += height/2;
			} else {
				beginY += height;
			}
			
			// The pivot used by both animation paths is the screen centre.
			beginX = getScreenWidth()/2;
			beginY = getScreenHeight()/2;
			
			float scaleXBegin = 1f, scaleYBegin = 1f, scaleXEnd = 1f, scaleYEnd = 1f;
			if(isHomeScreen) {
				if(isEnterPre) {
					scaleXBegin = 1f;
					scaleYBegin = 1f;
					scaleXEnd = (float)width / getScreenWidth();
					scaleYEnd = (float)height / getScreenHeight();
				} else {
					scaleXBegin = (float) width / getScreenWidth();
					scaleYBegin = (float) height / getScreenHeight();
					scaleXEnd = 1f;
					scaleYEnd = 1f;
				}
			} else {
				if(isEnterPre) {
					scaleXBegin = (float) getScreenWidth() / width;
					scaleYBegin = (float) getScreenHeight() / height;
					scaleXEnd = 1f;
					scaleYEnd = 1f;
				} else {
					scaleXBegin = 1f;
					scaleYBegin = 1f;
					scaleXEnd = (float) getScreenWidth() / width;
					scaleYEnd = (float) getScreenHeight() / height;
				}
			}
			// Property animation changes the real alpha and scale, so the start values are set on
			// the view before the animator starts.
			if (LConfig.usePropertyAnimation) {
				v.setAlpha(show ? 0f : 1f);
				v.setVisibility(View.VISIBLE);
				v.setScaleX(scaleXBegin);
				v.setScaleY(scaleYBegin);
				v.setPivotX(beginX);
				v.setPivotY(beginY);

				// A hardware layer is used only for the duration of the animation. It is released
				// on both end and cancel.
				v.setLayerType(View.LAYER_TYPE_HARDWARE, null);

				PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", show ? 1f
						: 0f);
				PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", scaleXEnd);
				PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", scaleYEnd);

				ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(v, alpha, scaleX, scaleY);

				oa.setDuration(ANIMATION_DURATION);
				oa.setInterpolator(new LinearInterpolator());
				oa.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						v.setLayerType(View.LAYER_TYPE_NONE, null);
						v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
						// A preview window that finished fading out is removed from the hierarchy
						// here, so the HOME_PREVIEW exit path does not have to remove it after its
						// short delay.
						if(!show && v instanceof PagePreviewWindow) {
							removeView(v);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						v.setLayerType(View.LAYER_TYPE_NONE, null);
					}

				});
				oa.start();
			} else {
				v.setVisibility(View.VISIBLE);
				AnimationSet set = new AnimationSet(true);

				AlphaAnimation alpha = null;

				// Fallback view animation. fillAfter keeps the final frame drawn, because this
				// path leaves the view's real alpha and scale untouched.
				alpha = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
				alpha.setInterpolator(new AccelerateDecelerateInterpolator());
				alpha.setDuration(ANIMATION_DURATION);
				alpha.setFillAfter(true);

				ScaleAnimation scale = new ScaleAnimation(scaleXBegin, scaleXEnd, scaleYBegin, scaleYEnd
						, beginX, beginY);
				scale.setDuration(ANIMATION_DURATION);
				scale.setFillAfter(true);
				scale.setInterpolator(new LinearInterpolator());

				set.addAnimation(alpha);
				set.addAnimation(scale);

				set.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}
				});

				v.clearAnimation();
				v.startAnimation(set);
			}
		}
	}
	
	/**
	 * Fades a view in or out while scaling it about its own centre from scaleBegin to scaleEnd,
	 * over LConfig.animationSpeedDuration. Example, home→drawer: the home screen fades out while
	 * growing from 1 to 1.5, and the drawer fades in while shrinking from 1.5 to 1. Both paths
	 * hide the menu when the animation ends.
	 */
	private void alphaEffect(final View v, final boolean show, float scaleBegin, float scaleEnd) {
		int ANIMATION_DURATION = LConfig.animationSpeedDuration;
		
		if (LConfig.usePropertyAnimation) {
			final View view = v;
			v.setAlpha(show ? 0f : 1f);
			v.setVisibility(View.VISIBLE);
			v.setScaleX(scaleBegin);
			v.setScaleY(scaleBegin);
			// The pivot uses the current size, so it is only centred if the view has already been
			// laid out.
			v.setPivotX(v.getWidth() / 2);
			v.setPivotY(v.getHeight() / 2);

			v.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", show ? 1f
					: 0f);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", scaleEnd);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", scaleEnd);

			ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(v, alpha, scaleX, scaleY);

			oa.setDuration(ANIMATION_DURATION);
			oa.setInterpolator(new AccelerateDecelerateInterpolator());
			oa.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setLayerType(View.LAYER_TYPE_NONE, null);
					view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);	
					mMenu.showMenu(false);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					view.setLayerType(View.LAYER_TYPE_NONE, null);
				}

			});
			oa.start();
		} else {
			final View view = v;
			v.setVisibility(View.VISIBLE);
			AnimationSet set = new AnimationSet(true);

			AlphaAnimation alpha = null;

			alpha = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
			alpha.setInterpolator(new AccelerateDecelerateInterpolator());
			alpha.setDuration(ANIMATION_DURATION);
			alpha.setFillAfter(true);

			ScaleAnimation scale = new ScaleAnimation(scaleBegin, scaleEnd, scaleBegin, scaleEnd,
					v.getWidth() / 2, v.getHeight() / 2);
			scale.setDuration(ANIMATION_DURATION);
			scale.setFillAfter(true);
			scale.setInterpolator(new AccelerateDecelerateInterpolator());

			set.addAnimation(alpha);
			set.addAnimation(scale);

			set.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);	
					mMenu.showMenu(false);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}
			});

			v.clearAnimation();
			v.startAnimation(set);
		}
		v.requestLayout();
	}

	/**
	 * Handles mode changes as pairs of (from, to). Pairs not listed here only reach the final
	 * exitWidgetResizeState call, which runs after every transition.
	 */
	private void setupWindowSwitcher() {
		WindowSwitcher.getInstance().addListener(
				new WindowSwitcher.WindowModeChangedListener() {

					@Override
					public void onWindowModeChanged(WindowModeType from,
							WindowModeType to) {
						if (from == WindowModeType.HOME_NORMAL
								&& to == WindowModeType.DRAWER) {
							// home -> drawer

							alphaEffect(mHomeScreenWindow, false, 1, 1.5f);
							alphaEffect(mDrawerWindow, true, 1.5f, 1);
							mDrawerWindow.showRightMode();							
							mDrawerWindow.updateTransparency();	
							mDrawerWindow.attemptToShowingLoading();
						} else if (from == WindowModeType.DRAWER
								&& to == WindowModeType.HOME_ADD) {
							// drawer -> custom home
								
							LConfig.LauncherPage.iconWidth = (int) (LConfig.LauncherPage.iconWidth
							* LConfig.ScreenEditMode.pageWidthZoomOut);
							LConfig.LauncherButton.fontSize = (float) (LConfig.LauncherButton.fontSize
									* LConfig.ScreenEditMode.pageWidthZoomOut);

							alphaEffect(mHomeScreenWindow, true, 1.5f, 1);
							alphaEffect(mDrawerWindow, false, 1, 1.5f);
							// If no drag is in progress, nothing needs placing, so the switcher is
							// sent straight on to HOME_NORMAL. That re-enters this listener with
							// HOME_ADD→HOME_NORMAL and undoes the zoom above.
							if (dragView.isDragging()) {
								// preinstalled buttons and widgets only offer info, no uninstall
								if (dragView.getDndItem() instanceof LauncherButton &&
										dragView.getDndItem().getInfo().getData().preInstalled != 0 
										|| dragView.getDndItem() instanceof WidgetItem) {
									mDragViewTopControlDropTarget.setOperationMode(ConstVal.TopControlDropTargetType.INFO);
								}
								else {
									mDragViewTopControlDropTarget.setOperationMode(ConstVal.TopControlDropTargetType.INFO_AND_UNINSTALL);
								}
								dragView.updateDragActionType(ConstVal.DragActionType.DRAG_ACTION_COPY);
								// The translucent black tint marks the home screen as a drop
								// target during the add. The HOME_ADD→HOME_NORMAL branch clears
								// it.
								mHomeScreenWindow.setBackgroundColor(Color.argb(64, 0, 0, 0));
							}else {
								WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_NORMAL);
							}
							WidgetsViewport wp=getAppDrawerWindow().getWidgetPageContainer();
							if(wp!=null)
								wp.clearAllWidgetPreviews();							
						
							if (dragView.isDragging())
								mHomeScreenWindow.setHomeScreenModeType(HomeScreenWindow.HomeScreenModeType.HOME_ADD_MODE);
						} else if(from == WindowModeType.DRAWER 
								&& to == WindowModeType.HOME_NORMAL){
							//drawer -> home
							alphaEffect(mHomeScreenWindow, true, 1.5f, 1);
							alphaEffect(mDrawerWindow, false, 1, 1.5f);
							WidgetsViewport wp=getAppDrawerWindow().getWidgetPageContainer();
							if(wp!=null)
								wp.clearAllWidgetPreviews();							
						} 
						
						else if (from == WindowModeType.HOME_ADD
								&& to == WindowModeType.HOME_NORMAL) {
							// Rebuilds the pixel icon width from dp instead of dividing by the
							// zoom factor. The 0.5 rounds to nearest: 48 dp at density 2.0 gives
							// (int)(96.5 + delta), which is 96 when delta is 0.
							LConfig.LauncherPage.iconWidth = (int) (LConfig.LauncherPage.iconWidthDp * LConfig.density + 0.5 + LConfig.LauncherPage.iconWidthDelta);
							LConfig.LauncherButton.fontSize = LConfig.LauncherButton.fontSizeNormal;
							mHomeScreenWindow.setHomeScreenModeType(HomeScreenWindow.HomeScreenModeType.NORMAL_MODE);		
							mHomeScreenWindow.setBackgroundColor(Color.argb(0, 0, 0, 0));	
						} else if (from == WindowModeType.HOME_NORMAL
								&& to == WindowModeType.HOME_EDIT) {
							mHomeScreenWindow.setHomeScreenModeType(HomeScreenWindow.HomeScreenModeType.HOME_EDIT_MODE);
							if (VERSION.SDK_INT >= VERSION_CODES.KITKAT)
								hideStatusBar();
						} else if (from == WindowModeType.HOME_EDIT
								&& to == WindowModeType.HOME_NORMAL) {
							mHomeScreenWindow.setHomeScreenModeType(HomeScreenWindow.HomeScreenModeType.NORMAL_MODE);
							if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
								SharedPreferences settingsPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
								boolean isStatusBarInvisible = settingsPreferences.getBoolean("statusBarVisibilityPref", false);
								// On leaving edit mode the status bar comes back only if the user
								// has not hidden it and the current state is not 2.
								if (!isStatusBarInvisible && MainWindow.this.getCurrentState()!=2)
									showStatusBar();
							}
						} else if (from == WindowModeType.HOME_NORMAL
								&& to == WindowModeType.HOME_PREVIEW) {
							// A fresh preview window is built for each entry from the home
							// viewport's model and page list. It is added last, so it draws above
							// the other layers.
							mPagePreviewWindow = new PagePreviewWindow(mContext, mHomeScreenWindow.getViewport().getViewportModel());
							MainWindow.this.addView(mPagePreviewWindow);
							scaleEffect(mHomeScreenWindow, false, true, true);
							
							mPagePreviewWindow.setInfo(MainWindow.this, mHomeScreenWindow.getViewport().getPageList());
							scaleEffect(mPagePreviewWindow, true, false, true);
						} else if (from == WindowModeType.HOME_PREVIEW
								&& to == WindowModeType.HOME_NORMAL) {
							
							scaleEffect(mHomeScreenWindow, true, true, false);
							// The preview fades out. With property animation its end listener
							// removes it, and the listener still holds the view after the field is
							// nulled below.
							scaleEffect(mPagePreviewWindow, false, false, false);
							if(mPagePreviewWindow!=null){
								mPagePreviewWindow.exitPagePreviewMode();
							}
							if(mHomeScreenWindow!=null){
								   // Asks the viewport for a relayout now that the home screen is
								   // scaling back to full size.
								   HomeViewport viewport=mHomeScreenWindow.getViewport();
								   if(viewport!=null)
									   viewport.requestLayout();
							}
							mPagePreviewWindow=null;
							if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
								SharedPreferences settingsPreferences = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
								boolean isStatusBarInvisible = settingsPreferences.getBoolean("statusBarVisibilityPref", false);
								if (!isStatusBarInvisible)
									showStatusBar();
							}
							
						} 

						ViewComponentsFactory
								.CreateWidgetResizeFrameContainer(
										mContext.getApplicationContext())
								.exitWidgetResizeState();
					}

				});
	}			
		
	/**
	 * Both status-bar helpers toggle FLAG_FULLSCREEN on the launcher activity's window. They
	 * require getContext() to be a LauncherApplication, or the cast throws ClassCastException.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideStatusBar() {
		WindowManager.LayoutParams attrs = ((LauncherApplication) getContext())
				.getLauncher().getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		((LauncherApplication) getContext()).getLauncher().getWindow()
				.setAttributes(attrs);
	}

	private void showStatusBar() {
		WindowManager.LayoutParams attrs = ((LauncherApplication) getContext())
				.getLauncher().getWindow().getAttributes();
		// Clears only the fullscreen bit and keeps the other window flags.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((LauncherApplication) getContext()).getLauncher().getWindow()
				.setAttributes(attrs);
	}	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSizeAndState with a desired size of 0 returns the spec size only for EXACTLY;
		// AT_MOST and UNSPECIFIED give 0. This root therefore relies on its parent measuring it
		// exactly.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		final int measureWidth = View.resolveSizeAndState(0, widthMeasureSpec,	0);
		final int measureHeight = View.resolveSizeAndState(0, heightMeasureSpec, 0);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * Lays out every layer by hand instead of through the child LayoutParams. Layers that are
	 * measured again here get EXACTLY specs built from the current bounds. The preview window,
	 * loading view and menu keep the sizes from onMeasure.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		int screenHeight=bottom-top;
		int screenWidth=right-left;
		
		SharedPreferences settingsPreferences = mContext.getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		boolean isStatusBarInvisible = settingsPreferences.getBoolean(
				"statusBarVisibilityPref", false);

		boolean isStatusBarInvisibleDeleteIcon = mContext
				.getSharedPreferences("Settings", Context.MODE_PRIVATE)
				.getBoolean("statusBarVisibilityDeleteIcon", false);
		// Records the current height under one of two keys, depending on the preference, so a
		// later pass in the other state can compare them.
		if (isStatusBarInvisibleDeleteIcon) {
			screenHeightNoStatusBar = screenHeight;
		} else {
			screenHeightStatusBar = screenHeight;
		}

		if (!isStatusBarInvisible
				&& isStatusBarInvisibleDeleteIcon
				&& mDragViewTopControlDropTarget != null
				&& mDragViewTopControlDropTarget.getOperationMode() == ConstVal.TopControlDropTargetType.REMOVE) {
			// Example: 1920 recorded without the status bar and 1848 with it gives a top padding
			// of 72. This happens only in drop-bar REMOVE mode with the status bar shown.
			toppading = screenHeightNoStatusBar - screenHeightStatusBar;
		} else {
			toppading = 0;
		}
		
		LConfig.MainWindow.screenWidth=screenWidth;
		LConfig.MainWindow.screenHeight=screenHeight;
		final int measureWidth = MeasureSpec.makeMeasureSpec(screenWidth,  MeasureSpec.EXACTLY);
		final int measureHeight = MeasureSpec.makeMeasureSpec(screenHeight,  MeasureSpec.EXACTLY);
		
		// On KitKat and later this replaces any value computed above: the padding becomes the real
		// status-bar height (or 0 when the bar is hidden), and the bottom padding becomes the
		// navigation-bar height.
		if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(
					((LauncherApplication) mContext).getLauncher());
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			toppading = config.getStatusBarHeight();
			if (isStatusBarInvisible) {
				toppading = 0;
			}
			bottompading = config.getNavigationBarHeight();
		}
		
		if(mHomeScreenWindow!=null){
			// Subtracting from a packed MeasureSpec lowers its size and keeps the EXACTLY mode, as
			// long as toppading is below the screen height.
			mHomeScreenWindow.measure(measureWidth,measureHeight-toppading);
			// The home screen is offset by half the top padding and stops short of the navigation
			// bar.
			mHomeScreenWindow.layout(left, top+toppading/2, right, bottom-bottompading);
		}

		if (mDrawerWindow != null) {
			mDrawerWindow.measure(measureWidth, measureHeight);
			mDrawerWindow.layout(left, top, right, bottom);
		}
		
		if(mDragViewTopControlDropTarget!=null){
			mDragViewTopControlDropTarget.measure(measureWidth,MeasureSpec.makeMeasureSpec(LConfig.DeleteZoneArea.trashButtonHeight, MeasureSpec.EXACTLY));
			// The drop bar's bottom edge is the absolute coordinate trashButtonHeight, not top
			// plus that height.
			mDragViewTopControlDropTarget.layout(left, top, right, LConfig.DeleteZoneArea.trashButtonHeight);
		}
		
		if(mFolderViewBackground!=null){
			mFolderViewBackground.measure(measureWidth,measureHeight);
			mFolderViewBackground.layout(left,top,right,bottom);
		}
		
		if(mFolderViewContainer!=null){
			mFolderViewContainer.measure(measureWidth,measureHeight);
			mFolderViewContainer.layout(left,top,right,bottom);
		}
		
		if(mWidgetResizeFrameContainer!=null){
			mWidgetResizeFrameContainer.measure(measureWidth,measureHeight);
			mWidgetResizeFrameContainer.layout(left,top+toppading/2,right,bottom);
		}
		
		if(mAppListDialog!=null){
			mAppListDialog.measure(measureWidth, measureHeight);
			mAppListDialog.layout(left, top, right, bottom);
		}
		
		if(mBackgroundAnimationLayer!=null){
			mBackgroundAnimationLayer.measure(measureWidth,measureHeight);
			mBackgroundAnimationLayer.layout(left,top,right,bottom);
		}

		if(mMenu!=null){
			mMenu.setBackgroundColor(Color.argb(242, 30, 30, 30));
			if(LConfig.ORIENTATION==Orientation.LANDSCAPE) {
				// The menu sits just below the visible bottom edge, 30% (landscape) or 20%
				// (portrait) of bottom tall. In portrait with bottom 1920 it spans 1920 to 2304.
				// Its third argument passes right-left as the right coordinate.
				mMenu.layout(left, bottom, right-left, (int)(bottom*1.3));
			} else {
				mMenu.layout(left, bottom, right-left, (int)(bottom*1.2));
			}
		}
		
		if(mPagePreviewWindow!=null) {
			mPagePreviewWindow.layout(left,top,right,bottom);
		}
		
		if(mLoadingView!=null){
			mLoadingView.layout(left,top,right,bottom);
		}
		
		// Refreshes the static display metrics after each layout so getScreenWidth/getScreenHeight
		// follow rotation.
		recordScreenSize();
	}	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Records the down point before any child can consume the event, so getTouchX/getTouchY
		// are current even when a child handles the touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX=event.getX();
			touchY=event.getY();
			break;
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Reached for events that no child took and for events stolen by onInterceptTouchEvent. Moves
	 * update the drag view with raw screen coordinates, and an up ends it through delete.
	 * Returning true keeps the rest of the gesture coming here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
			
		switch (event.getAction()) {			
		case MotionEvent.ACTION_DOWN:
			touchX=event.getX();
			touchY=event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if(dragView!=null)
				dragView.delete((int)event.getRawX(), (int)event.getRawY());
			break;
		case MotionEvent.ACTION_MOVE:
			if(dragView!=null)
			   dragView.move((int)event.getRawX(),(int)event.getRawY());
			break;
		}
		return true;
	}
	
	public static float getTouchX() {
		return touchX;
	}

	public static float getTouchY() {
		return touchY;
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			if(dragView!=null&&dragView.isDragging())
				dragView.delete((int)ev.getRawX(), (int)ev.getRawY());
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		// Returns true only while a drag is active, so later moves go to onTouchEvent instead of
		// the children. An up that arrives here during a drag is passed to delete first.
		return dragView!=null?dragView.isDragging():false;
	}
	
	/**
	 * The app-list dialog takes priority. Otherwise the press goes to the layer for the current
	 * mode: FOLDER is handled by the home screen, and edit or preview mode returns to HOME_NORMAL.
	 * The menu is hidden in every case except the dialog case.
	 */
	public void onBackPressed() {
		if(mAppListDialog!=null&&mAppListDialog.isShown()){
			disposeAppDialog();
		}else if (mMenu!=null) {
			WindowModeType curType = WindowSwitcher.getInstance()
					.getCurrentWindowMode();
			if (curType == WindowModeType.HOME_NORMAL
					|| curType == WindowModeType.FOLDER)
				mHomeScreenWindow.onBackPressed();
			else if (curType == WindowModeType.DRAWER) {
				mDrawerWindow.onBackPressed();
			} else if (curType == WindowModeType.HOME_EDIT
					|| curType == WindowModeType.HOME_PREVIEW)
				WindowSwitcher.getInstance().changeOperationModeTo(
						WindowModeType.HOME_NORMAL);
			mMenu.showMenu(false);
		}
	}
	
	public void onHomePressed() {	
		if (mMenu!=null) {
			// An active drag is forced to drop before the mode changes, so nothing stays attached
			// to the drag view.
			if (dragView!=null&&dragView.isDragging()) {
				dragView.requestForceDrop();
			}
			      WindowModeType curType = WindowSwitcher.getInstance().getCurrentWindowMode();			
			      
		          if (curType == WindowModeType.HOME_NORMAL) {	
		        	    // On the home screen, the home window gets the back handling first, and
		        	    // then returnToHomePage picks the page or the configured action.
		        	    mHomeScreenWindow.onBackPressed();		        	    	        	  	
		        	    returnToHomePage();	
		        	    this.requestLayout();
					} else if (curType == WindowModeType.DRAWER)
						mDrawerWindow.onBackPressed();
					else if (curType == WindowModeType.HOME_NORMAL)
						WindowSwitcher.getInstance().changeOperationModeTo(
								WindowModeType.HOME_NORMAL);
					else if(curType == WindowModeType.HOME_EDIT) {
						// getAppListDialog creates and adds a dialog if it was disposed, so this
						// check can add a new, unshown dialog as a side effect.
						if(getAppListDialog().isShown()) {
							disposeAppDialog();
						} else if(ViewComponentsFactory.getRecommendDailog() != null && ViewComponentsFactory.getRecommendDailog().isShowing()) {
							ViewComponentsFactory.getRecommendDailog().cancel();
						} else {
							// When no dialog is open, leaving edit mode also jumps to the
							// configured home page.
							getHomeScreenWindow().getViewport().getViewportModel().setCurrentPageIndex(
									getHomeScreenWindow().getViewport().getViewportModel().getHomePageIndex());
							WindowSwitcher.getInstance().changeOperationModeTo(
									WindowModeType.HOME_NORMAL);
						}						
					} else if(curType == WindowModeType.HOME_PREVIEW) {
						WindowSwitcher.getInstance().changeOperationModeTo(
								WindowModeType.HOME_NORMAL);
					}
		          mMenu.showMenu(false);
				}		
	}
	
	public void returnToDefaultHomePage() {
		WindowSwitcher.getInstance().changeOperationModeTo(
				WindowModeType.HOME_NORMAL);
	}
	
	/**
	 * If another page is showing, this only scrolls back to the home page. A press while already
	 * on the home page runs the action from the "homeButtonPreference" setting, which defaults to
	 * "DRAWER". "NONE" and unknown values do nothing.
	 */
	public void returnToHomePage() {
		int homePageIndex = getHomeScreenWindow().getViewport()
				.getViewportModel().getHomePageIndex();
		int curPageIndex = getHomeScreenWindow().getViewport()
				.getViewportModel().getCurrentPageIndex();
		if (curPageIndex != homePageIndex) {
			//Home-> Other Window -> Home
			getHomeScreenWindow().getViewport().getViewportModel()
					.setCurrentPageIndex(homePageIndex);
		} else {
			String homeBtnPref = mContext
					.getSharedPreferences("Settings", Context.MODE_PRIVATE)
					.getString("homeButtonPreference", "DRAWER");
			if (!homeBtnPref.equals("NONE")) {
				if (homeBtnPref.equals("DRAWER")) {
					//Home -> Drawer
					WindowSwitcher.getInstance().changeOperationModeTo(
							WindowModeType.DRAWER);
				} else if (homeBtnPref.equals("PREVIEWS")) {
					WindowSwitcher.getInstance().changeOperationModeTo(
							WindowModeType.HOME_PREVIEW);
				} else if (homeBtnPref.equals("EDIT")) {
					// Edit mode is entered only when the home screen is not locked.
					if (!LConfig.isHomeScreenLock) {
						//Home -> Home Edit
						WindowSwitcher.getInstance().changeOperationModeTo(
								WindowModeType.HOME_EDIT);
					}
				} else if (homeBtnPref.equals("NOTI")) {
					int currentapiVersion = VERSION.SDK_INT;
					try {
						// Expands the notification panel by reflection on StatusBarManager. The
						// method name depends on the API level: expand up to Jelly Bean,
						// expandNotificationsPanel after. Any failure, such as a missing method or
						// a denied call, is caught and ignored, so the press then does nothing.
						Object statusBarManager = mContext.getSystemService("statusbar");
						// 获取展开通知面板的方法
						Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
						if (statusBarManager != null) {
							Method expand;
							if (currentapiVersion <= VERSION_CODES.JELLY_BEAN) {
								expand = statusbarManager.getMethod("expand");
							} else {
								expand = statusbarManager.getMethod("expandNotificationsPanel");
							}
							expand.setAccessible(true);
							expand.invoke(statusBarManager);
						}
					} catch (Exception e) {
					}
				} else if (homeBtnPref.equals("SEARCH")) {
					((LauncherApplication)mContext).getLauncher().startSearch(ConstVal.SearchType.NORMAL_SEARCH);
					// After starting the search the viewport is moved to page index 1.
					getHomeScreenWindow().getViewport().getViewportModel().setCurrentPageIndex(1);
				}
			}
		}
	}
	
	/**
	 * Needs the window token, so the wallpaper reset can only happen once this view is attached.
	 * Until then the isInit flag stays set and a later call retries it.
	 */
	public void recordScreenSize(){				
		if (isInit &&getWindowToken()!=null && LConfig.moveWallpaper) {
			WallpaperManager.getInstance(mContext).setWallpaperOffsets(getWindowToken(), 0, 0);
			isInit=false;
		}
		((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	
	public static int getScreenWidth() {
		return mDisplayMetrics.widthPixels;
	}

	public static int getScreenHeight() {
		return mDisplayMetrics.heightPixels;	
	}

	/**
	 * The page index is set before the switch, so the home screen appears already on that page.
	 */
	public void changeToHomeScreenWithPageIndex(int index){
		getHomeScreenWindow().getViewport().getViewportModel().setCurrentPageIndex(index);
		WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_NORMAL);
	}

	public HomeScreenWindow getHomeScreenWindow() {
		return mHomeScreenWindow;
	}
	
	public DrawerWindow getAppDrawerWindow() {
		return mDrawerWindow;
	}
	
	public LMenu getMenu() {
		return mMenu;
	}
	
	/**
	 * BEGIN_OPEN and END_OPEN count as open. Every other status, including any closing state,
	 * marks the folder closed.
	 */
	public void openOrCloseFolder(ConstVal.FolderStatus folderStatus) {
		if(folderStatus==ConstVal.FolderStatus.BEGIN_OPEN||folderStatus==ConstVal.FolderStatus.END_OPEN){
	    isFolderOpen=true;
		} else isFolderOpen=false;
	}
	
	public boolean isShowFolder(){
		return isFolderOpen;
	}
	
	/**
	 * Stores the maps in the static fields and then passes them to the drawer and the home screen.
	 * Both must already exist, so this needs setInfo to have run.
	 */
	@Override
	public void changeTheme(HashMap<String, Drawable> themeMap,
			HashMap<String, String> appMap) {	
		themeMaps = themeMap;
		appMaps = appMap;
		mDrawerWindow.changeTheme(themeMap, appMap);
		mHomeScreenWindow.changeTheme(themeMap, appMap);
	}
		
	public void setDragViewTopControlDropTargetState(boolean isEnter,int x, int y) {	
		mDragViewTopControlDropTarget.changeFocus(isEnter, x, y);
	}
	
	/**
	 * Falls back to {0, 0} when the drop bar has not been created.
	 */
	public int[] getDeleteZoneFocusArea() {
		int[] position = { 0, 0 };
		if (mDragViewTopControlDropTarget!=null)
			position = mDragViewTopControlDropTarget.getTrashLocOnScreen();
		return position;
	}

	@Override
	public void onFolderState(FolderStatus folderStatus) {
		this.openOrCloseFolder(folderStatus);		
	}
	
	/**
	 * Requires a non-null dialog. Removing it and nulling the field makes the next
	 * getAppListDialog build a fresh one on top of the stack.
	 */
	public void disposeAppDialog() {		
		mAppListDialog.cancel();
		this.removeView(mAppListDialog);
		mAppListDialog=null;		
	}
	
	/**
	 * The menu is rebuilt for the new configuration and raised above the other layers, because a
	 * plain addView would already put it last.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);       
        if(mMenu!=null){
		   this.removeView(mMenu);
		   mMenu=new LMenu(mContext,this);
		   this.addView(mMenu);
		   mMenu.bringToFront();
        }
    }

	@Override
	protected void onDndEntered(int from, int to, Object data) {
		super.onDndEntered(from, to, data);
		// Connects the shared drag view to this window only while drag-and-drop state is active.
		// onDndExited detaches it.
		dragView.attach(this);
	}

	@Override
	protected void onDndExited(int from, int to, Object data) {
		super.onDndExited(from, to, data);
		dragView.detach(this);
	}

	@Override
	public void onDragViewDrop(boolean isDded) {
		// Only a drop that reports true sends the static hint, which returns this window to its
		// static state.
		if(isDded)
		   staticHint.emit(this);
	}

	@Override
	public void onDragViewPositionChanged(int x, int y) {
		
	}

	public DrawerWindow getmDrawerWindow() {
		return mDrawerWindow;
	}

	/**
	 * Replaces only the field. The new view is not added to the hierarchy, and the signal
	 * connections made in initMainWindow still refer to the old drawer.
	 */
	public void setmDrawerWindow(DrawerWindow mDrawerWindow) {
		this.mDrawerWindow = mDrawerWindow;
	}

}
