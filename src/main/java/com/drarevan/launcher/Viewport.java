/*
 * A horizontally paged launcher surface that mirrors a ViewportInfo model into child page views, a
 * page indicator, the system wallpaper offset and a homescreen database table. Touch events go
 * through onInterceptTouchEvent and onTouchEvent into a MotionLog. switchPageUpdate then drags the
 * pages through a PageSwitcher, and switchPageEnd lets the switcher animate and commits the new
 * index. The state field (static, follow, auto) blocks layout during a switch and decides when a
 * switcher must be prepared. Edit mode appends a trailing page for the add button, shrinks pages
 * to 80% and swaps in EditModeSwitcher. setContainer must run before setInfo, because setInfo and
 * addPage read the container.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.drarevan.launcher.basecomponent.ItemsContainer;
import com.drarevan.launcher.basecomponent.ItemsContainerInfo;
import com.drarevan.launcher.basecomponent.LauncherPage;
import com.drarevan.launcher.basecomponent.LauncherPageInfo;
import com.drarevan.launcher.ps.BasicSwitcher;
import com.drarevan.launcher.ps.EditModeSwitcher;
import com.drarevan.launcher.ps.PageSwitcher;
import com.drarevan.launcher.screenEditmode.ScreenEditModeAnimation;
import com.drarevan.launcher.screenEditmode.ScreenEditModeAnimationListener;
import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.viewAnimation.basecomponent.ConfigViewAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Viewport extends ViewGroup implements ViewportInfo.ViewportInfoListener, ScreenEditModeAnimationListener {
	private static final String TAG = "Viewport";
	/**
	 * STATIC means idle and layout is allowed; FOLLOW means pages track a finger or an automatic
	 * step; AUTO means a switcher animation is running until its end listener sets STATIC again.
	 */
	public static final int STATE_STATIC = 0;
	public static final int STATE_FOLLOW = 1;
	public static final int STATE_AUTO = 2;

	// Const Value
	protected static final int INVALID_POINTER = -1;

	// Reference
	protected Context mContext;

	/**
	 * Page views in the same order as the model's page indices; the page indicator is a child view
	 * too but is not kept in this list.
	 */
	protected ArrayList<ItemsContainer> mPageList;
	protected ViewportInfo mViewportInfo;
	protected PageIndicator pageIndicator;

	private DragView dragView;
	protected LWindow mContainer;

	protected int mPageSpacing;

	protected int mCurrentPageIndex;

	private int mHomePageIndex;

	/**
	 * onLayout returns early unless this is STATE_STATIC, so a page switch is never disturbed by a
	 * relayout.
	 */
	private int state = STATE_STATIC;
	/**
	 * Set from the first pointer on ACTION_DOWN in onInterceptTouchEvent and reset on up or
	 * cancel; every later event looks up its index by this id.
	 */
	protected int mActivePointerId = INVALID_POINTER;
	protected int pointerIndex = 0;

	// For wallpaperTo Scroll
	WallpaperManager mWallpaperManager;
	/**
	 * Range walked by switchPage and autoSwitch: startIndex moves one step toward endIndex on each
	 * autoSwitch call, and the repeat stops once they are equal.
	 */
	private int startIndex;
	private int endIndex;

	private Handler switchHandler;
	private Runnable switchRunnable;

	private MotionLog motionLog = new MotionLog();
	/**
	 * Sign of the last horizontal delta, used only with two looping pages to choose which side the
	 * single neighbour is prepared on.
	 */
	private float moveDirection = 0;
	private PageSwitcher ps = new BasicSwitcher();
	private PageSwitcher ps_editMode = new EditModeSwitcher();
	/**
	 * The bounds of the first layout that passes the guards in onLayout are stored once, and this
	 * flag is never cleared here. The edit-mode animation, onMovePageTo and
	 * destroyLauncherPageThumb size pages from these stored values.
	 */
	private boolean recodeLayoutValue = false;
	private int layoutValueL;
	private int layoutValueT;
	private int layoutValueR;
	private int layoutValueB;

	protected boolean mAllowLongPress = true;
	private boolean editmode = false;
	/**
	 * When false, the next edit-mode layout gives the second-to-last page (the one requestAddPage
	 * just inserted) a remove button, then sets this back to true.
	 */
	private boolean dealEditmodeAddpage = true;

	public final StateSignal staticEntered = new StateSignal();
	public final StateSignal editableEntered = new StateSignal();
	public final StateSignal dndEntered = new StateSignal();

	public final StateSignal staticExited = new StateSignal();
	public final StateSignal editableExited = new StateSignal();
	public final StateSignal dndExited = new StateSignal();

	/**
	 * Counts the repeated autoSwitch runs so that each delay grows by 20 ms.
	 */
	private int times = 0;

	public Viewport(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Viewport, defStyle, 0);
		// Styleable index 0 is read as a pixel dimension, defaulting to 0, and becomes the page
		// spacing used by onMovePageTo.
		setPageSpacing(a.getDimensionPixelSize(0, 0));

		mPageList = new ArrayList<ItemsContainer>();
		init();

		mWallpaperManager = WallpaperManager.getInstance(mContext);
	}

	public Viewport(Context context) {
		this(context, null);
	}

	public Viewport(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected void init() {
		dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(mContext);
		mCurrentPageIndex = 0;
	}

	/**
	 * Registers as a model listener and relays the container's state signals through this view's
	 * own signals before building pages; mContainer must already be set or the connect calls fail.
	 */
	public void setInfo(ViewportInfo info) {
		mViewportInfo = info;
		mViewportInfo.addInfoListener(this);

		StateSignal.connect(mContainer, mContainer.dndEntered, this, dndEntered);
		StateSignal.connect(mContainer, mContainer.editableEntered, this, editableEntered);
		StateSignal.connect(mContainer, mContainer.staticEntered, this, staticEntered);

		initUI();
	}

	public ViewportInfo getInfo() {
		return mViewportInfo;
	}

	public void setContainer(ViewGroup container) {
		mContainer = (LWindow) container;

	}

	protected void initUI() {
		// Pages are created in model order, then the current and home indices are copied. The
		// indicator is created with the page count and added as an extra child after the pages.
		List<ItemsContainerInfo> pagesInfo = mViewportInfo.getPagesInfo();
		for (int i = 0; i < pagesInfo.size(); i++) {
			ItemsContainerInfo info = pagesInfo.get(i);
			addPage(info, i);
		}

		mCurrentPageIndex = mViewportInfo.getCurrentIndex();
		mHomePageIndex = mViewportInfo.getHomePageIndex();

		pageIndicator = new PageIndicator(mContext, pagesInfo.size());
		pageIndicator.setCurrentIndex(mCurrentPageIndex);
		addView(pageIndicator);
	}

	public void setPageSpacing(int pageSpacing) {
		mPageSpacing = pageSpacing;
	}

	/**
	 * Builds a page through the factory and connects its signals. If the container's state machine
	 * is already editable or dragging, it re-emits that state so the new page joins it. It then
	 * inserts the page at index, adds it as a child and builds a low-quality drawing cache.
	 */
	protected void addPage(ItemsContainerInfo info, int index) {
		LauncherPage page = (LauncherPage) ViewComponentsFactory.CreateItemsContainerFactory(mContext, this, info, ConstVal.ItemsContainerType.LAUNCHER_PAGE);
		StateSignal.connect(page, page.dndEntered, this, dndEntered);
		StateSignal.connect(page, page.editableEntered, this, editableEntered);

		// 2: editable state, 3: drag and drop state
		if (mContainer.sm.currentState().type() == 2) {
			editableEntered.emit(null);
		} else if (mContainer.sm.currentState().type() == 3) {
			dndEntered.emit(null);
		}

		mPageList.add(index, page);

		addView(page);
        page.setDrawingCacheEnabled(true);
        page.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
        page.buildDrawingCache();

        // Reapplied because the wallpaper step depends on the page count: with 5 pages the step is
        // 0.25 and index 2 maps to offset 0.5.
        updateWallpaperOffset((float) mCurrentPageIndex);
	}

	protected void removePage(int index) {
		LauncherPage page = (LauncherPage) mPageList.get(index);
		// The page's onDestroy runs before it leaves the view tree and the list.
		page.onDestroy();
		removeView(page);
		mPageList.remove(index);

		updateWallpaperOffset((float) mCurrentPageIndex);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//dragged, don't do layout work
		if (dragView.isDragging() && dragView.getDragActionType() != ConstVal.DragActionType.DRAG_ACTION_PAGE_PREVIEW) {
			return;
		}

		//pages are switching, don't do layout work
		if (state != STATE_STATIC) {
			return;
		}

		// Only the first accepted layout is recorded; later changes to l, t, r and b do not update
		// the stored values.
		if(!recodeLayoutValue) {
			layoutValueL = l;
			layoutValueT = t;
			layoutValueR = r;
			layoutValueB = b;
			recodeLayoutValue = true;
		}

		int count = mPageList.size();

		if (editmode == true) {
			// pages are shrunk to 80% and centered horizontally
			int space = (int) ((r - l) * (1 - 0.8)) / 2;
			int childTop = LConfig.ScreenEditMode.pageTopMargin;
			int childWidth = (int) ((r - l) * 0.8);
			int childHeight = (int) ((b - t) * 0.8);

			for (int i = 0; i < count; i++) {
				View child = mPageList.get(i);

				// Pages to the left of the current one get negative offsets, and each page is
				// pageSpaceMargin + childWidth from the next, so the current page starts at space.
				int childLeft = space + (i - mCurrentPageIndex) * (LConfig.ScreenEditMode.pageSpaceMargin + childWidth);

				child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight,
				MeasureSpec.EXACTLY));
				child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

				// The page before the trailing add page is only decorated just after
				// requestAddPage inserted it. Pages that already existed got their buttons in
				// onStartScreenEditModeEnterAnim.
				if(i == count - 2) {
					if(dealEditmodeAddpage) {
						continue;
					}

					child.setBackgroundResource(R.drawable.screen_edit_bg);
					Button removeButton = getRemovePageButton();
					int buttonWidth = (int) removeButton.getMeasuredWidth();
					int buttonHeight = (int) removeButton.getMeasuredHeight();
					((ViewGroup) child).addView(removeButton);
					removeButton.layout((int) (childWidth - buttonWidth - ((Launcher) mContext).getScreenDensity() * 5), (int) (((Launcher) mContext)
							.getScreenDensity() * 5), (int) (childWidth - ((Launcher) mContext).getScreenDensity() * 5), (int) (((Launcher)
							mContext).getScreenDensity() * 5 + buttonHeight));

					dealEditmodeAddpage = true;
				}

			}

			pageIndicator.layout(l, childTop + childHeight, r, childTop + childHeight + LConfig.PageIndicator.bottomOffset);

			// From here on, edit mode switches with EditModeSwitcher, which is given the current
			// page as its starting position.
			ps = ps_editMode;
			((EditModeSwitcher) ps).initPagePosition(mPageList.get(mCurrentPageIndex));

			View CurrPage = mPageList.get(mCurrentPageIndex);
			// The current page is placed again from the stored width rather than r - l, so it
			// stays centred on the first recorded bounds.
			int currLeft = (int) ((layoutValueR - layoutValueL) * (1 - 0.8)) / 2;
			CurrPage.layout(currLeft, childTop, currLeft + childWidth, childTop + childHeight);
		} else {
			// In normal mode pages are full size and placed one width apart. Any rotation, scale,
			// alpha, pivot or hardware layer on a page is reset so each page comes back
			// untransformed.
			int childWidth = r - l;
			int childHeight = b - t;
			for (int i = 0; i < count; i++) {
				View child = mPageList.get(i);

				int childLeft = (i - mCurrentPageIndex) * childWidth;
				child.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
				child.layout(childLeft, 0, childLeft + childWidth, childHeight);

				child.setRotationY(0);
				child.setRotation(0);
				child.setAlpha(1.0f);
				child.setScaleX(1f);
				child.setScaleY(1f);
				child.setPivotX(childWidth / 2);
				child.setPivotY(childHeight / 2);
				child.setLayerType(View.LAYER_TYPE_NONE, null);
			}

			// The all-apps container places its indicator with its own bottom offset.
			if (this instanceof AllAppContainer) {
				pageIndicator.layout(l, b - LConfig.AllAppPage.bottomOffset, r, b);
			} else {
				pageIndicator.layout(l, b - LConfig.PageIndicator.bottomOffset, r, b);
			}
		}
    }

	/**
	 * Sets editmode, then changes the model. Entering appends an empty trailing page for the add
	 * button; leaving removes the last page and appends an empty one if none would remain. It then
	 * gathers the current page and its neighbours and runs the enter or leave animation with the
	 * dock and edit menu. The container must be a HomeScreenWindow for these two modes.
	 */
	public void switchScreenMode(ConstVal.OperatingModeType type) {
		ScreenEditModeAnimation mScreenEditModeAnim = new ScreenEditModeAnimation(this);
		mScreenEditModeAnim.setListener(this);

		editmode = type == ConstVal.OperatingModeType.HOMESCREEN_EDIT ? true : false;

		ArrayList<ItemData> list = new ArrayList<ItemData>();
		LauncherPageInfo prevAddPageInfo = new LauncherPageInfo(mContext, list);

		if(type == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
			mViewportInfo.appendPage(prevAddPageInfo);
		} else{
			// The last page is the trailing add page that was appended when edit mode was entered.
			mViewportInfo.removePage(mPageList.size() - 1);

			// keep at least one page after the removal
			if(mViewportInfo.getPagesInfo().size() == 0)
				mViewportInfo.appendPage(prevAddPageInfo);
		}

		// The neighbours are read after the model change; prev and next stay null at either end of
		// the list.
		View CurrPage = mPageList.get(mCurrentPageIndex);
		View PrevPage = null;
		View NextPage = null;

		if (mCurrentPageIndex > 0)
			PrevPage = mPageList.get(mCurrentPageIndex - 1);

		if (mCurrentPageIndex < mPageList.size() - 1)
			NextPage = mPageList.get(mCurrentPageIndex + 1);

		switch (type) {
		case HOMESCREEN:
			mScreenEditModeAnim.leaveScreenEditMode((ViewGroup) PrevPage, (ViewGroup) CurrPage, (ViewGroup) NextPage, pageIndicator,((HomeScreenWindow)mContainer).getDock(),
					((HomeScreenWindow)mContainer).getScreenEditMenu());
			break;
		case HOMESCREEN_EDIT:
			mScreenEditModeAnim.enterScreenEditMode((ViewGroup) PrevPage, (ViewGroup) CurrPage, (ViewGroup) NextPage, pageIndicator,((HomeScreenWindow)mContainer).getDock(),
					((HomeScreenWindow)mContainer).getScreenEditMenu());
			break;
		default:
			break;
		}

	}

    /**
     * Decorates every visible page before the enter animation: the last page gets a centred add
     * button and the others get a remove button in the top-right corner. The sizes come from the
     * stored bounds scaled to 80%. With density 3 and childWidth 864, the 60-px remove button
     * spans x 789 to 849 and y 15 to 75.
     */
    @Override
    public void onStartScreenEditModeEnterAnim() {
		int childCount = mPageList.size();
		int childWidth = (int) ((layoutValueR - layoutValueL) * 0.8);
		int childHeight = (int) ((layoutValueB - layoutValueT) * 0.8);

		for (int i = 0; i < childCount; i++) {

			ViewGroup child = mPageList.get(i);
			if (child.getVisibility() != GONE) {

				if (i == childCount - 1) {
					child.setBackgroundResource(R.drawable.screen_edit_bg);
					Button addButton = getAddPageButton();

					int buttonWidth = (int) addButton.getMeasuredWidth();
					int buttonHeight = (int) addButton.getMeasuredHeight();
					child.addView(addButton);
					addButton.layout(childWidth / 2 - buttonWidth / 2, childHeight / 2 - buttonHeight / 2, childWidth / 2 + buttonWidth / 2,
							childHeight / 2 + buttonHeight / 2);
				} else {
					child.setBackgroundResource(R.drawable.screen_edit_bg);
					Button removeButton = getRemovePageButton();
					int buttonWidth = (int) removeButton.getMeasuredWidth();
					int buttonHeight = (int) removeButton.getMeasuredHeight();
					child.addView(removeButton);
					removeButton.layout((int) (childWidth - buttonWidth - ((Launcher) mContext).getScreenDensity() * 5), (int) (((Launcher) mContext)
							.getScreenDensity() * 5), (int) (childWidth - ((Launcher) mContext).getScreenDensity() * 5), (int) (((Launcher)
							mContext).getScreenDensity() * 5 + buttonHeight));

				}
			}

		}
	}

    /**
     * Removes at most one Button per page, the first one found, and stops scanning that page
     * there.
     */
    @Override
    public void onStartScreenEditModeLeaveAnim() {
		int childCount = mPageList.size();
		for (int i = 0; i < childCount; i++) {
			ViewGroup child = mPageList.get(i);
			for (int j = 0; j < child.getChildCount(); j++) {
				if (child.getChildAt(j) instanceof Button) {
					((ViewGroup) child).removeViewAt(j);
					break;
				}
			}
		}

	}

    /**
     * Once the enter animation ends, the dock is hidden and the edit menu shown, then
     * staticEntered and editableEntered are emitted in that order.
     */
    @Override
    public void onEndScreenEditModeEnterAnim() {
    	((HomeScreenWindow)mContainer).getDock().setVisibility(View.INVISIBLE);
		((HomeScreenWindow)mContainer).getScreenEditMenu().setVisibility(View.VISIBLE);

		staticEntered.emit(null);
		editableEntered.emit(null);
	}

    @Override
    public void onEndScreenEditModeLevaeAnim() {
		// Clears the edit-mode background and padding from every page before showing the dock
		// again and resetting the edit menu.
		int childCount = mPageList.size();
		for (int i = 0; i < childCount; i++) {
			ViewGroup child = mPageList.get(i);
			child.setBackgroundDrawable(null);
			child.setPadding(0, 0, 0, 0);
		}

		((HomeScreenWindow)mContainer).getDock().setVisibility(View.VISIBLE);
		((HomeScreenWindow)mContainer).resetEditModeMenu();
	}

	/**
	 * Buttons are measured here with exact specs because they are laid out by hand inside pages,
	 * with no measure pass from the parent. The add button is a square of addButtonWidth.
	 */
	private Button getAddPageButton() {
		Button addButton = new Button(mContext);
		int w = LConfig.ScreenEditMode.addButtonWidth;
        addButton.setBackgroundResource(R.drawable.screen_edit_add_screen_normal);

		ViewGroup.LayoutParams buttonLP = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		addButton.measure(widthMeasureSpec, heightMeasureSpec);
		addButton.setLayoutParams(buttonLP);

		addButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the button, so the click listener still
				// runs.
				return false;
			}
		});
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestAddPage();
			}
		});
		return addButton;
	}

	/**
	 * At most 10 pages are allowed; in edit mode this count includes the trailing add page. The
	 * new empty page is inserted before the last one so the add page stays at the end, and the
	 * flag is cleared so the next layout gives it a remove button.
	 */
	public void requestAddPage() {
		//deal with the largest page amount: 10 pages
		if(mPageList.size() == 10) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.page_upper_limit), Toast.LENGTH_SHORT).show();
			return;
		}

		ArrayList<ItemData> list = new ArrayList<ItemData>();
		LauncherPageInfo prevAddPageInfo = new LauncherPageInfo(mContext, list);
		mViewportInfo.insertPage(mPageList.size() - 1, prevAddPageInfo);

		dealEditmodeAddpage = false;
	}

	private Button getRemovePageButton() {
		Button removeButton = new Button(mContext);
		int w = 20;

        removeButton.setBackgroundResource(R.drawable.screen_del_btn);

		ViewGroup.LayoutParams buttonLP = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 20 dp are converted to pixels with +0.5 before truncation: density 2.75 gives 55.5, so
		// 55 px.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (w * ((Launcher) mContext).getScreenDensity() + 0.5), MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (w * ((Launcher) mContext).getScreenDensity() + 0.5), MeasureSpec.EXACTLY);
		removeButton.measure(widthMeasureSpec, heightMeasureSpec);
		removeButton.setLayoutParams(buttonLP);

		removeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click does nothing on the last model page, the add page. A page with items
				// asks for confirmation first, while an empty page is removed through the model at
				// once.
				if(mCurrentPageIndex != mViewportInfo.getPagesInfo().size() - 1 ) {
					if(mViewportInfo.getPagesInfo().get(mCurrentPageIndex).getItemsInfoList().size() > 0) {

						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(mContext.getResources().getString(R.string.remove_page_contents));
						builder.setPositiveButton(mContext.getResources().getString(R.string.remove_page_ok_button), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mViewportInfo.removePage(mCurrentPageIndex);
							}
						});
						builder.setNegativeButton(mContext.getResources().getString(R.string.remove_page_cancel_button), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();
					} else {
						mViewportInfo.removePage(mCurrentPageIndex);
					}
				}
			}
		});

		removeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// A press in the left half of the screen is consumed here without switching to
					// the pressed drawable.
					if(event.getRawX() < MainWindow.getScreenWidth() / 2) {
						return true;
					}
                    removeButton.setBackgroundResource(R.drawable.screen_del_btn_pressed);
					break;
				default:
                    removeButton.setBackgroundResource(R.drawable.screen_del_btn);
					break;
				}
				return false;
			}
		});
		return removeButton;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// log mActivePointerId
			mActivePointerId = ev.getPointerId(0);
			pointerIndex = ev.findPointerIndex(mActivePointerId);

			if (pointerIndex != -1) {
				motionLog.log(ev, pointerIndex);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			pointerIndex = ev.findPointerIndex(mActivePointerId);
			if (pointerIndex != -1) {
				motionLog.log(ev, pointerIndex);
				// For example deltaX 5 with deltaY 2 intercepts, while deltaX 3 does not, because
				// the test is strictly greater than 3.
				if (Math.abs(motionLog.deltaX()) > 3 && Math.abs(motionLog.deltaX()) > Math.abs(motionLog.deltaY())) {
					result = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// reset mActivePointerId
			mActivePointerId = INVALID_POINTER;
			pointerIndex = 0;
			break;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pointerIndex = ev.findPointerIndex(mActivePointerId);
			if (pointerIndex != -1) {
				motionLog.log(ev, pointerIndex);
			}
			switchPageEnd();

			// reset mActivePointerId
			mActivePointerId = INVALID_POINTER;
			pointerIndex = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A second finger ends any switch in progress and uses reLog instead of log for the
			// remaining pointer.
			if (ev.getPointerCount() > 1) {
				switchPageEnd();
				pointerIndex = ev.findPointerIndex(mActivePointerId);
				if (pointerIndex != -1) {
					motionLog.reLog(ev, pointerIndex);
				}
				return result;
			}

			pointerIndex = ev.findPointerIndex(mActivePointerId);
			if (pointerIndex != -1) {
				motionLog.log(ev, pointerIndex);
				// only horizontal moves switch pages
				if (!(Math.abs(motionLog.deltaY()) > Math.abs(motionLog.deltaX()))) {
					switchPageUpdate();
				}
			}

			break;
		}
		return true;
	}

	/**
	 * On the first move of a gesture (state not FOLLOW) the switcher is prepared with the pages
	 * next to the current one, then deltaX is fed to it on every move. In edit mode it also gets
	 * the page two steps away on the side the finger moves toward; a positive deltaX picks index -
	 * 2.
	 */
	protected void switchPageUpdate() {
		if (state != STATE_FOLLOW) {
			if (editmode) {
				((EditModeSwitcher) ps).ready(mCurrentPageIndex - 1 < 0 ? null : (ViewGroup) mPageList.get(mCurrentPageIndex - 1),
						(ViewGroup) mPageList.get(mCurrentPageIndex), mCurrentPageIndex + 1 >= mPageList.size() ? null : (ViewGroup) mPageList
								.get(mCurrentPageIndex + 1), motionLog.deltaX() > 0 ? mCurrentPageIndex - 2 < 0 ? null : (ViewGroup) mPageList
								.get(mCurrentPageIndex - 2) : mCurrentPageIndex + 2 >= mPageList.size() ? null : (ViewGroup) mPageList
								.get(mCurrentPageIndex + 2));
			} else {

				if (getCurrentPage() instanceof LauncherPage) {
					ps = ViewComponentsFactory.homeScreenPageSwitcher;
				} else {
					ps = ViewComponentsFactory.allApPpageSwitcher;
				}

				// Without looping, or with a single page, missing neighbours are null. With
				// looping and more than two pages the ends wrap: with 4 pages at index 0, prev is
				// page 3 and next is page 1.
				if(!LConfig.screenScrollLoop || mPageList.size() <= 1){
					ps.ready(mCurrentPageIndex - 1 < 0 ? null : (ItemsContainer) mPageList.get(mCurrentPageIndex - 1),
							mPageList.get(mCurrentPageIndex), mCurrentPageIndex + 1 >= mPageList.size() ? null : (ItemsContainer) mPageList
									.get(mCurrentPageIndex + 1));
				} else {
					if(mPageList.size() > 2){
						ps.ready(mCurrentPageIndex - 1 < 0 ? (ItemsContainer) mPageList.get(mPageList.size() - 1) : (ItemsContainer) mPageList
								.get(mCurrentPageIndex - 1), mPageList.get(mCurrentPageIndex), mCurrentPageIndex + 1 >= mPageList.size() ? (ItemsContainer) mPageList
								.get(0) : (ItemsContainer) mPageList.get(mCurrentPageIndex + 1));
					} else if(mPageList.size() == 2){
						// With two looping pages both neighbours are the same page, so only the
						// side matching the move direction is prepared.
						moveDirection = motionLog.deltaX();
						ps.ready(moveDirection > 0 ? mCurrentPageIndex - 1 < 0 ? (ItemsContainer) mPageList.get(mPageList.size() - 1)
								: (ItemsContainer) mPageList.get(mCurrentPageIndex - 1) : null, mPageList.get(mCurrentPageIndex),
								moveDirection < 0 ? mCurrentPageIndex + 1 >= mPageList.size() ? (ItemsContainer) mPageList.get(0)
										: (ItemsContainer) mPageList.get(mCurrentPageIndex + 1) : null);
					}
				}

			}
			state = STATE_FOLLOW;
		}

		// with two looping pages the neighbour depends on the move direction
		if(LConfig.screenScrollLoop && Math.signum(moveDirection) != Math.signum(motionLog.deltaX()) && mPageList.size() == 2  ){

			// Prepares the switcher again when the finger reverses, so the single neighbour moves
			// to the other side.
			moveDirection = motionLog.deltaX();
			ps.ready(moveDirection > 0 ? mCurrentPageIndex - 1 < 0 ? (ItemsContainer) mPageList.get(mPageList.size() - 1)
					: (ItemsContainer) mPageList.get(mCurrentPageIndex - 1) : null, mPageList.get(mCurrentPageIndex),
					moveDirection < 0 ? mCurrentPageIndex + 1 >= mPageList.size() ? (ItemsContainer) mPageList.get(0)
							: (ItemsContainer) mPageList.get(mCurrentPageIndex + 1) : null);
		}

		ps.update(motionLog.deltaX());
		// The wallpaper follows a fractional index: at index 2 with a 1080-px page and deltaX
		// -540, the offset index becomes 2.5.
		updateWallpaperOffset(mCurrentPageIndex - motionLog.deltaX() / (float) mPageList.get(mCurrentPageIndex).getWidth());

	}

	/**
	 * Only a switch in FOLLOW is finished. The switcher animates out from the final delta and
	 * speed, and its end listener sets STATIC again. Until then the state is AUTO, so onLayout
	 * stays blocked.
	 */
	protected void switchPageEnd() {
		// set current page
		if (state == STATE_FOLLOW) {
			ps.end(motionLog.deltaX(), motionLog.speed());
			ps.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					state = STATE_STATIC;
				}
			});

			// The switcher direction is subtracted from the current index. The result is clamped
			// without looping and wraps with looping: with 4 looping pages, index 0 and direction
			// 1 give -1, which becomes 3.
			int tmpIndex = mCurrentPageIndex - ps.getDirection();

			if (!LConfig.screenScrollLoop) {
				if (tmpIndex < 0)
					tmpIndex = 0;
				else if (tmpIndex >= mPageList.size())
					tmpIndex = mPageList.size() - 1;
			} else {
				if (tmpIndex < 0)
					tmpIndex = mPageList.size() - 1;
				else if (tmpIndex >= mPageList.size())
					tmpIndex = 0;
			}
			setCurrentPageIndex(tmpIndex);

			updateWallpaperOffsetWidthAnimation(tmpIndex, false);
			state = STATE_AUTO;
		}
	}

	protected void cancelCurrentPageLongPress() {
		// The flag lets this run once. Once it is false, no long press on the current page is
		// cancelled here again until something sets it back.
		if (mAllowLongPress) {
			mAllowLongPress = false;
			// Try canceling the long press. It could also have been scheduled
			// by a distant descendant, so use the mAllowLongPress flag to block
			// everything
			final View currentPage = mPageList.get(mCurrentPageIndex);
			if (currentPage != null) {
				currentPage.cancelLongPress();
			}
		}
	}

	protected void onUnhandledTap(MotionEvent ev) {}

	protected void setCurrentPageIndex(int index) {
		// Out-of-range indices are ignored. Otherwise the index is pushed to the model (with true
		// as the second argument) and to the indicator.
		if (index < 0 || index > mPageList.size() - 1)
			return;

		mCurrentPageIndex = index;
		mViewportInfo.setCurrentIndex(mCurrentPageIndex, true);

		pageIndicator.setCurrentIndex(mCurrentPageIndex);
	}

	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	public int getHomePageIndex() {
		return mHomePageIndex;
	}

	public ItemsContainer getCurrentPage() {
		int index = mCurrentPageIndex;

		// In edit mode the trailing add page is never returned: with three pages plus the add page
		// at index 3, page 2 is returned.
		if (editmode && index == mPageList.size() - 1)
			index = index - 1;

		return mPageList.get(index);
	}

	public void setDragViewInViewportComponent(ConstVal.ItemsContainerType type) {
		mContainer.setDragViewInWindowComponent(type);
	}

	@Override
	public void onAddPage(int index, ItemsContainerInfo info) {
		addPage(info, index);
		pageIndicator.addCellIndicator(0);

		if (mPageList.size() == 1)
			setCurrentPageIndex(mCurrentPageIndex);
	}

	@Override
	public void onRemovePage(int index) {
		String removePageIdSql = "delete from homescreen where pageId = " + index;
		((Launcher) mContext).getDBService().execSQLCmd(removePageIdSql);

		removePage(index);
		pageIndicator.removeCellIndicator(index);

		if (index == mCurrentPageIndex) {
			if (index == 0)
				setCurrentPageIndex(mCurrentPageIndex);
			else
				setCurrentPageIndex(mCurrentPageIndex - 1);
		} else if (mCurrentPageIndex > index)
			setCurrentPageIndex(mCurrentPageIndex - 1);

		// shift the page ids of the following pages down by one
		if(index != mPageList.size()) {
			// Example: with 5 pages, removing page 1 leaves 4, so i runs from 1 to 4 and rows with
			// ids 2 to 5 are rewritten to 1 to 4. Removing the last page skips the loop.
			for(int i = index; i <= mPageList.size(); i++) {
				int pageId = i + 1;
				String savePageIdSql = "update homescreen set pageId = '" + i +"' where pageId = " + pageId ;
				((Launcher) mContext).getDBService().execSQLCmd(savePageIdSql);
			}
		}
	}

	@Override
	public void onCurrentIndexChanged(int index) {
		if (mPageList.size() != 0) {
			if (index == mCurrentPageIndex)
				return;

			int oldPage = mCurrentPageIndex;
			switchPage(oldPage, index);
		}
	}

	@Override
	public void onCurrentIndexSeted(int index) {
		if (mPageList.size() != 0) {
			if (index == mCurrentPageIndex)
				return;

			setCurrentPageIndex(index);
			destroyLauncherPageThumb();
			updateWallpaperOffsetWidthAnimation(mCurrentPageIndex, true);
		}
	}

	@Override
	public void onHomeIndexChanged(int index) {
		mHomePageIndex = index;

		// The home index is stored under "mainPageId" in the "Settings" preferences; commit writes
		// it synchronously.
		SharedPreferences.Editor editor = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
		editor.putInt("mainPageId", index);
		editor.commit();
	}

	@Override
	public void onRemoveEmptyPage(int index) {

	}

	@Override
	public void onMovePageTo(int fromIndex, int toIndex, ItemsContainerInfo info) {
		if (mCurrentPageIndex < Math.min(fromIndex, toIndex) || mCurrentPageIndex > Math.max(fromIndex, toIndex)) {}
		else {
			if (fromIndex == mCurrentPageIndex)
				setCurrentPageIndex(toIndex);
			else if (fromIndex > toIndex)
				setCurrentPageIndex(mCurrentPageIndex + 1);
			else
				setCurrentPageIndex(mCurrentPageIndex - 1);
		}

		ItemsContainer item = mPageList.get(fromIndex);
		mPageList.remove(fromIndex);
		mPageList.add(toIndex, item);

		int childCount = mPageList.size();
		// Visible pages are laid out again at the stored full size, this time with mPageSpacing
		// between them.
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutValueR - layoutValueL, MeasureSpec.EXACTLY);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutValueB - layoutValueT, MeasureSpec.EXACTLY);

		for (int i = 0; i < childCount; ++i) {
			ItemsContainer child = mPageList.get(i);
			if (child.getVisibility() != GONE) {

				int childWidth = layoutValueR - layoutValueL;
				int childHeight = layoutValueB - layoutValueT;
				int childLeft = (i - mCurrentPageIndex) * (childWidth + mPageSpacing);

				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				child.layout(childLeft, 0, childLeft + childWidth, childHeight);
			}
		}
	}

	/**
	 * Runs the first step at once, then repeats through a Handler on the calling thread with
	 * delays of 100, 120, 140 ms and so on. For 1 to 4, steps run at 0, 100 and 220 ms, and the
	 * run at 360 ms finds start equal to end and stops.
	 */
	private void switchPage(final int from, final int to) {
		startIndex = from;
		endIndex = to;

		switchHandler = new Handler();
		switchRunnable = new Runnable() {
			public void run() {
				if (startIndex != endIndex) {
					autoSwitch();
					switchHandler.removeCallbacks(switchRunnable);
					switchHandler.postDelayed(switchRunnable, times * 20 + 100);
					times++;
				}
			}
		};

		autoSwitch();
		times = 1;
		switchHandler.postDelayed(switchRunnable, 100);
	}

	/**
	 * Moves one page toward endIndex. Unless a finger drag is in FOLLOW, the switcher is prepared
	 * without wrapping and nudged by one pixel in the move direction. The index then advances by
	 * one with clamping, the wallpaper starts to follow, and the switcher ends with a delta and
	 * speed built from the remaining distance.
	 */
	private void autoSwitch() {
		if (state != STATE_FOLLOW) {
			if (editmode) {
				((EditModeSwitcher) ps).ready(mCurrentPageIndex - 1 < 0 ? null : (ViewGroup) mPageList.get(mCurrentPageIndex - 1),
						(ViewGroup) mPageList.get(mCurrentPageIndex),
						mCurrentPageIndex + 1 >= mPageList.size() ? null : (ViewGroup) mPageList.get(mCurrentPageIndex + 1),
						startIndex - endIndex > 0 ? mCurrentPageIndex - 2 < 0 ? null : (ViewGroup) mPageList.get(mCurrentPageIndex - 2)
								: mCurrentPageIndex + 2 >= mPageList.size() ? null : (ViewGroup) mPageList.get(mCurrentPageIndex + 2));
			} else {
				if (getCurrentPage() instanceof LauncherPage) {
					ps = ViewComponentsFactory.homeScreenPageSwitcher;
				} else {
					ps = ViewComponentsFactory.allApPpageSwitcher;
				}
				ps.ready(mCurrentPageIndex - 1 < 0 ? null : (ItemsContainer) mPageList.get(mCurrentPageIndex - 1), mPageList
						.get(mCurrentPageIndex), mCurrentPageIndex + 1 < mPageList.size() ? (ItemsContainer) mPageList.get(mCurrentPageIndex + 1)
						: null);
			}

			ps.update(endIndex - startIndex > 0 ? -1 : 1);
			state = STATE_FOLLOW;
		}

		if (state == STATE_FOLLOW) {
			int tmpIndex = mCurrentPageIndex - (endIndex - startIndex > 0 ? -1 : 1);
			if (tmpIndex < 0)
				tmpIndex = 0;
			else if (tmpIndex >= mPageList.size())
				tmpIndex = mPageList.size() - 1;

			setCurrentPageIndex(tmpIndex);

			updateWallpaperOffsetWidthAnimation(tmpIndex, false);

			// The remaining distance sets the release values: from 1 to 4, the first step passes
			// delta -300 and speed -900.
			ps.end((startIndex - endIndex) * 100, (startIndex - endIndex) * 300);
			ps.addListener(new AnimatorListenerAdapter() {
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					state = STATE_STATIC;
				}
			});
			state = STATE_AUTO;
		}

		// Moves startIndex one step toward endIndex; switchPage stops once they are equal.
		if (endIndex - startIndex > 0)
			startIndex++;
		else
			startIndex--;
	}

	public int getState() {
		return state;
	}

	@Override
	public void onItemsChanged() {

	}

	public PageIndicator getPageIndicator() {
		return pageIndicator;
	}

	private float currentOffset = 0;
	/**
	 * Applies index / (n - 1) as the horizontal wallpaper offset: with 5 pages, index 2.5 gives
	 * 0.625. Out-of-range indices, the all-apps container, a missing window token, moveWallpaper
	 * being off and a single page all leave the offset unchanged. currentOffset keeps the last
	 * index applied, as the start point of the next animation.
	 */
	private void updateWallpaperOffset(final float index) {
		boolean available = false;

		if (index < 0 || index > mPageList.size() - 1)
			return;

		// rules:unsupport allAppPage; 
		if (this instanceof AllAppContainer)
			return;

		if (getWindowToken() != null && LConfig.moveWallpaper)
			available = true;

		if (available && mPageList.size() > 1) {
			mWallpaperManager.setWallpaperOffsetSteps(1.0f / (mPageList.size() - 1), 0);
			mWallpaperManager.setWallpaperOffsets(getWindowToken(), 1.0f * index / (mPageList.size() - 1), 0);
			currentOffset = index;
		}
	}

	/**
	 * Replaced by a Handler on the launcher's data thread each time a wallpaper animation starts.
	 */
	private Handler handler = new Handler();
	private float fromOffset = 0;
	private float toOffset = 0;
	private int duration = 0;
	private int aniTimeCount = 0;
	ConfigViewAnimation.LAniInterpolator inter = new ConfigViewAnimation.LAniInterpolator();

	/**
	 * Each tick advances 10 ms and interpolates between fromOffset and toOffset. The tick that
	 * reaches the duration applies toOffset exactly and stops; with 260 ms, ticks at 10 to 250 are
	 * interpolated and 260 snaps.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			aniTimeCount += 10;
			if (aniTimeCount < duration) {
				float t = inter.getInterpolation((float) aniTimeCount / (float) duration);
				float value = fromOffset + (toOffset - fromOffset) * t;
				updateWallpaperOffset(value);
				handler.postDelayed(runnable, 10);
			} else {
				updateWallpaperOffset(toOffset);
				handler.removeCallbacks(this);
			}
		}
	};

	/**
	 * Animates the wallpaper from the last applied offset to toIndex, except in the all-apps
	 * container or when moveWallpaper is off.
	 */
	private void updateWallpaperOffsetWidthAnimation(final int toIndex, boolean isFast) {

		// rules:unsupport allAppPage; 
		if (this instanceof AllAppContainer)
			return;

		if (LConfig.moveWallpaper) {

			handler = new Handler(((Launcher) mContext).getDataHandlerThread().getLooper());

			fromOffset = currentOffset;
			toOffset = toIndex;

			// The duration is 180 ms for fast moves and 260 ms otherwise, rounded down to a
			// multiple of 10. The first frame, at 10 ms, is applied right away before the next
			// tick is posted.
			float tmp = isFast ? 180 : 260;
			if (Math.abs(tmp) > 300)
				tmp = 280;
			if (tmp < 0)
				duration = (int) -tmp;
			else
				duration = (int) tmp;

			duration = duration / 10 * 10;
			aniTimeCount = 10;
			float t = inter.getInterpolation((float) aniTimeCount / (float) duration);
			float value = fromOffset + (toOffset - fromOffset) * t;
			updateWallpaperOffset(value);
			handler.postDelayed(runnable, 10);

		}
	}

	public ArrayList<View> getPageList() {
		// Returns a new list holding the same page views, so callers can change the list without
		// touching mPageList.
		ArrayList<View> list = new ArrayList<View>();

		for (int i = 0; i < mPageList.size(); i++) {
			View item = mPageList.get(i);
			list.add(item);
		}

		return list;
	}

	public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {
		for (int i = 0; i < mPageList.size(); i++) {

			// The indicator is re-themed once per page with the same map.
			mPageList.get(i).changeTheme(themeMap, appMap);
			pageIndicator.changeTheme(themeMap);
		}

	}

	/**
	 * The shared icon width and font size are divided by 3 while each page is measured and laid
	 * out again at a third of its measured size, keeping its left and top. They are restored
	 * afterwards. The returned views are the live pages, so they stay shrunk until
	 * destroyLauncherPageThumb runs; a 1080x1920 page becomes 360x640.
	 */
	public ArrayList<View> getLauncherPageThumb(ConstVal.ThumbUseage use) {
		float widthDrawingCacheRatio = 3;
		float heightDrawingCacheRatio = 3;

		// shrink icons and fonts while the thumbnails are laid out
		LConfig.LauncherPage.iconWidth /= 3;
		LConfig.LauncherButton.fontSize /= 3;

		ArrayList<View> list = new ArrayList<View>();

		for (int i = 0; i < mPageList.size(); i++) {
			View v = mPageList.get(i);

			int measureWidth = MeasureSpec.makeMeasureSpec((int) (v.getMeasuredWidth() / widthDrawingCacheRatio), MeasureSpec.EXACTLY);
			int measureHeight = MeasureSpec.makeMeasureSpec((int) (v.getMeasuredHeight() / heightDrawingCacheRatio), MeasureSpec.EXACTLY);
			v.measure(measureWidth, measureHeight);

			v.layout(v.getLeft(), v.getTop(), (int) ((v.getRight() - v.getLeft()) / widthDrawingCacheRatio) + v.getLeft(), (int) ((v.getBottom() - v
					.getTop()) / heightDrawingCacheRatio) + v.getTop());

			list.add(v);

		}

		LConfig.LauncherPage.iconWidth *= 3;
		LConfig.LauncherButton.fontSize *= 3;

		return list;
	}

	/**
	 * Puts every page back at the stored full size, side by side relative to the current page and
	 * keeping each page's top: with current index 1 and width 1080, page 0 sits at -1080 and page
	 * 2 at 1080.
	 */
	public void destroyLauncherPageThumb() {

		for (int i = 0; i < mPageList.size(); i++) {

			// set to original layout param...
			int measureWidth = MeasureSpec.makeMeasureSpec(layoutValueR - layoutValueL, MeasureSpec.EXACTLY);
			int measureHeight = MeasureSpec.makeMeasureSpec(layoutValueB - layoutValueT, MeasureSpec.EXACTLY);

			mPageList.get(i).measure(measureWidth, measureHeight);
			int childLeft = (i - mCurrentPageIndex) * (layoutValueR - layoutValueL);

			mPageList.get(i).layout(childLeft, mPageList.get(i).getTop(), childLeft + (layoutValueR - layoutValueL), mPageList.get(i).getTop()
					+ (layoutValueB - layoutValueT));
		}
	}

}
