/*
 * Lays out and animates the launcher's home-screen pages and switches them between normal, edit
 * and add modes. Mode changes arrive from the home screen window through
 * onHomeScreenModeTypeChanged, which sets mIsEditMode or mIsHomeAddMode. Those flags then steer
 * onLayout, the neighbor-page getters and which page switcher onSwitchPageReady picks. Page
 * additions, removals and moves come back from the viewport model as callbacks that update
 * mPageViewList and, on removal, rewrite the homescreen database rows. In edit mode an extra empty
 * page sits at the end of the list as the add-page slot; it is appended on entry and removed on
 * exit.
 */
package com.drarevan.launcher.viewport;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.HomeScreenWindow;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.LauncherPage;
import com.drarevan.launcher.LauncherPageInfo;
import com.drarevan.launcher.Page;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.WindowSwitcher;
import com.drarevan.launcher.homeaddmode.HomeAddModeAnimation;
import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.viewport.pageswitcher.BasicSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.ChariotSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.EditModeSwitcher;
import com.drarevan.launcher.viewport.pageswitcher.PageSwitcher;

import java.util.ArrayList;

public class HomeViewport extends HomeViewportAdapter implements PageSwitcher.PageSwitcherListener, HomeScreenWindow.HomeScreenModeTypeChangeListener {
	
	/**
	 * Switcher used outside edit and add mode; it is rebuilt by onPageSwitcherTypeChanged and only
	 * takes effect at the next onSwitchPageReady.
	 */
	protected PageSwitcher mNormalModePageSwitcher;
	protected PageSwitcher mDefaultPageSwitcher = new BasicSwitcher();
	protected PageSwitcher mEditModePageSwitcher = new EditModeSwitcher();
	private boolean mIsEditMode = false;
	public boolean mIsHomeAddMode = false;
	/**
	 * True while the edit-mode scale animation runs; onLayout does nothing during that time, so
	 * layout cannot undo the animated scale.
	 */
	private boolean mIsAnimating = false;
	private HomeAddModeAnimation mHomeAddModeAnimation = new HomeAddModeAnimation(this);

	public HomeViewport(Context context, HomeScreenWindow homescreenWindow, HomeViewportModel viewportModel) {
		super(context, homescreenWindow, viewportModel);
		// Registers for mode changes so that onHomeScreenModeTypeChanged receives every transition
		// of the home screen window.
		homescreenWindow.addHomeScreenModeTypeChangeListener(this);
	}
	
	@Override
	public HomeViewportModel getViewportModel(){
		return (HomeViewportModel)mViewportModel;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Pages are repositioned only when the switcher reports state 0 or no switcher exists yet,
		// unless edit mode is on, and never while the editor animation runs.
		if((mIsEditMode || mPageSwitcher == null || mPageSwitcher.getState() == 0)
				&& !mIsAnimating){ //update views only in idle state
			int layoutWidth =  r - l;
			int layoutHeight = b - t;
			int childPivotX = 0;
		    int pageSpaceMargin = LConfig.ScreenEditMode.pageSpaceMargin;
			int childWidth = layoutWidth;
			int childHeight = layoutHeight;
			int paddingTop = 0;
			
			int num = mPageViewList.size();
			LauncherPage page = null;
			int pageLeftPosition;
			if(mIsHomeAddMode){
				// In add mode each page shrinks by the zoom factor and is centred horizontally.
				// For example, with a width of 1000 and a factor of 0.8, pages are 800 wide and
				// start 100 in from the left.
				childPivotX = (int) (layoutWidth * (1.0 - LConfig.ScreenEditMode.pageWidthZoomOut)) / 2;
				childWidth = (int) (layoutWidth * LConfig.ScreenEditMode.pageWidthZoomOut);
				childHeight = (int) (layoutHeight * LConfig.ScreenEditMode.pageWidthZoomOut);
				paddingTop = LConfig.HomeAddMode.pageTopMargin;
			}
		    // This writes a shared config value on every idle layout pass, not only when the
		    // layout changes.
		    LConfig.DeleteZoneArea.deleteHeight = (int)(LConfig.DeleteZoneArea.trashButtonHeight * 2.3);
		    for (int i = 0; i < num; i++) {
		    	page = (LauncherPage) mPageViewList.get(i);
		    	// Pages are laid out side by side relative to the current page: the current page
		    	// sits at childPivotX, and page i sits (i - current) slots of width plus margin to
		    	// its left or right.
		    	pageLeftPosition = childPivotX + (i - mCurrentPageIndex) * (childWidth + pageSpaceMargin) ;
		        page.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
		        		MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		        page.layout(pageLeftPosition, paddingTop, pageLeftPosition + childWidth, paddingTop + childHeight);
		        resetPageState(page);
		    }
			mPageIndicator.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY));
			mPageIndicator.layout(l, b - 10 - LConfig.PageIndicator.bottomOffset, r, b - LConfig.PageIndicator.bottomOffset);

			if(mIsEditMode){
				float scale = (float)LConfig.ScreenEditMode.pageWidthZoomOut;
				if (LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE)
					scale = 0.65f;
				
				int childTop = LConfig.ScreenEditMode.pageTopMargin;
				// The pivot is chosen so the scaled top edge lands at childTop·scale. For example,
				// childTop 100 and scale 0.5 give a pivot of 100, so y=0 maps to 50.
				float pivotY = childTop / (1 - scale) - childTop;
				setPivotY(pivotY);
				setScaleX(scale);
				setScaleY(scale);
			}
		}
	}
	
	public void requestAddPageInEditMode(){
		// A toast is shown once the list, not counting its last entry (the add slot in edit mode),
		// holds nine or more pages. Otherwise an empty page is inserted just before that last
		// entry.
		if(((mPageViewList.size() - 1) >= 9)){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.page_upper_limit), Toast.LENGTH_SHORT).show();
		}else{
			getViewportModel().insertPage(mPageViewList.size() - 1, new LauncherPageInfo(mContext, new ArrayList<ItemData>()));
		}
	}
	
	@Override
	public void onPageSwitcherTypeChanged(ViewComponentsFactory.PageSwitcherTypeInfo pageSwitcherType) {
		mNormalModePageSwitcher = ViewComponentsFactory.getInstance().createPageSwitcher(pageSwitcherType.mHomescreenPageSwitcherType);
	}
	
	@Override
	protected void onSwitchPageReady() {
		mPageSwitcher = mNormalModePageSwitcher;
		// Edit and add mode use EditModeSwitcher, which receives up to two pages on each side of
		// the current one. Null stands for a missing neighbor.
		if (mIsEditMode || mIsHomeAddMode) {
			mPageSwitcher = mEditModePageSwitcher;
			((EditModeSwitcher) mPageSwitcher).ready(getPreviousPage(),
					mPageViewList.get(mCurrentPageIndex), getNextPage(),
					getAdditionPreviousPage(), getAdditionNextPage());
		} else {
			// A ChariotSwitcher is swapped for the basic switcher while the container reports
			// state 2.
			if (mPageSwitcher instanceof ChariotSwitcher && mContainer.getCurrentState() == 2) {
				mPageSwitcher = mDefaultPageSwitcher;
			}
			// This view registers as switcher listener here only in the normal branch, which is
			// what feeds onPageSwitcherUpdate and the wallpaper offsets.
			mPageSwitcher.addPageSwitcherListener(this);
		}
		// The super call comes last so that it sees the switcher chosen above.
		super.onSwitchPageReady();
	}
	
	@Override
	public Page getPreviousPage() {
		// In edit or add mode the neighbors are bounded by the list and return null at either end.
		// Other modes defer to the base viewport.
		return mIsEditMode || mIsHomeAddMode ? (mCurrentPageIndex - 1 < 0 ? null : mPageViewList.get(mCurrentPageIndex - 1)) : super.getPreviousPage();
	}

	@Override
	public Page getCurrentPage() {
		// In edit mode, when the current index is the last entry, that page is returned. The one
		// exception is index 0 (a single page), which yields null.
		if(mIsEditMode && mCurrentPageIndex == (mPageViewList.size() - 1)){
			return mCurrentPageIndex - 1 < 0 ? null : mPageViewList.get(mCurrentPageIndex);
		}else{
			return super.getCurrentPage();
		}
	}

	@Override
	public Page getNextPage() {
		return mIsEditMode || mIsHomeAddMode ? (mCurrentPageIndex + 1 >= mPageViewList.size() ? null : mPageViewList.get(mCurrentPageIndex + 1)) : super.getNextPage();
	}

	@Override
	public void onPageAdded(int index, LauncherPageInfo pageInfo) {
		// The view is added as a child and inserted into mPageViewList at index, so list order,
		// not child order, decides position in onLayout.
		LauncherPage page = (LauncherPage)ViewComponentsFactory.createItemsContainer(mContext, this, pageInfo, ConstVal.ItemsContainerType.LAUNCHER_PAGE);
		StateSignal.connect(page.dndEntered, dndHint);
		StateSignal.connect(page.staticEntered, staticHint);
		addView(page);
		mPageViewList.add(index, page);
		//set home screen edit mode
		if(mIsEditMode){
			page.setBackgroundResource(R.drawable.workspace_edit_add_bg);
			//if it's last one, display add page button
			if(index == mPageViewList.size() - 1){
				page.showPageAddButton();
				page.setOnClickListener(null);
			}else{
				page.showPageRemoveButton();
			}
		}
	}

	@Override
	public void onPageRemoved(int index) {
		super.onPageRemoved(index);
		
		// Database rows are rewritten only outside HOME_PREVIEW mode. Folder contents are deleted
		// before the page's own rows, because the subquery finds folder buttons by pageId and
		// would match nothing once those rows are gone.
		if(WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.HOME_PREVIEW){
			// 删除按钮
			String sql = "delete from homescreen where folderId in (select _id from homescreen where pageId = "
					+ index
					+ " and itemType = 'folderbutton' and owner = 'viewport')";
			((LauncherApplication) mContext).getDBService().execSQLCmd(sql);

			// 删除本页的其他东西
			sql = "delete from homescreen where pageId = " + index + " and owner = 'viewport'";
			((LauncherApplication) mContext).getDBService().execSQLCmd(sql);
		}
		
		if(WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.HOME_PREVIEW){			
			if(index != mPageViewList.size()) {
				// This shifts later pages down one id in ascending order, so each old id is freed
				// before the next page takes it. For example, with three pages left and index 1,
				// pageId 2 becomes 1 and then 3 becomes 2.
				for (int i = index; i < mPageViewList.size(); i++) {
					String sql = "update homescreen set pageId = '" + i + "' where pageId = " + (i + 1) + " and owner = 'viewport'";
					((LauncherApplication) mContext).getDBService().execSQLCmd(sql);
				}
			}
		}
	}
	
	@Override
	public void onPageMoved(int from, int to) {
		// The target index applies to the list after the page is removed, and requestLayout then
		// repositions every page in the new order.
		mPageViewList.add(to, mPageViewList.remove(from));
		requestLayout();
	}
	
	@Override
	public void onHomePageIndexChanged(int index) {
		SharedPreferences sp = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putInt("mainPageId", index);
		// The index is stored synchronously under mainPageId in the Settings preferences.
		e.commit();
	}
	
	public int getState (){
		return mPageSwitcher.getState();
	};

	@Override
	public void onPageSwitcherUpdate(View l, float offset) {
		IBinder windowToken = getWindowToken();
		// The wallpaper only moves when the config allows it, outside edit mode, and once the view
		// is attached to a window.
		if (LConfig.moveWallpaper && !mIsEditMode && l != null && windowToken != null) {
			//map offset into a [0, 1] linear space
			int num = mPageViewList.size();
			int width = getWidth();
			float x = 0.5f;
			if (num > 1)
				x = (mPageViewList.indexOf(l) - offset / width) / (num - 1);
			if (!LConfig.screenScrollLoop) {
				if (x < 0) 
					x = 0f;
				else if (x > 1)
					x = 1f;
			} else {
				// With looping scroll, positions past either end follow the partial scroll
				// fraction instead of being clamped.
				if (x < 0)
					x = offset / width;
				else if (x > 1) {
					x = 1 + offset / width;
				}
			}
			WallpaperManager.getInstance(mContext).setWallpaperOffsets(windowToken, x, 0);
		}
	}
	
	@Override
	public void onHomeScreenModeTypeChanged(HomeScreenWindow.HomeScreenModeType orgType, HomeScreenWindow.HomeScreenModeType targetType) {
		// Only these four transitions are handled; any other pair, such as edit to add, is
		// ignored.
		if (orgType == HomeScreenWindow.HomeScreenModeType.NORMAL_MODE &&
				targetType == HomeScreenWindow.HomeScreenModeType.HOME_EDIT_MODE) {
			switchNormalModeToEditMode();
		} else if (orgType == HomeScreenWindow.HomeScreenModeType.NORMAL_MODE && 
				targetType == HomeScreenWindow.HomeScreenModeType.HOME_ADD_MODE) {
			switchNormalModeToAddMode();
		} else if (orgType == HomeScreenWindow.HomeScreenModeType.HOME_EDIT_MODE && 
				targetType == HomeScreenWindow.HomeScreenModeType.NORMAL_MODE) {
			switchEditModeToNormalMode();
		} else if (orgType == HomeScreenWindow.HomeScreenModeType.HOME_ADD_MODE &&
				targetType == HomeScreenWindow.HomeScreenModeType.NORMAL_MODE) {
			switchAddModeToNormalMode();
		}
	}
	
	private void switchNormalModeToEditMode(){
		// Clipping is turned off so that neighbor pages stay visible while scaled down. It is
		// restored only when the exit animation ends.
		setClipChildren(false);
		
		// The flag is set before the empty page is appended so that onPageAdded gives that page
		// the edit background and add button.
		mIsEditMode = true;
		
		appendEmptyPage();
		
		LauncherPage page;
		int pageWidth;
		int pageHeight;
		int pageTop;
		int pageLeft;
		for (int i = 0; i < mPageViewList.size(); i++) {
			page = (LauncherPage) mPageViewList.get(i);
			page.setBackgroundResource(R.drawable.workspace_edit_add_bg);
			if (i < mPageViewList.size() - 1) {
				page.showPageRemoveButton();
				continue;
			} else {
				// Only the last, newly appended page is laid out here, at full viewport size in
				// its slot relative to the current page, so it is placed before scaling starts.
				pageWidth = getWidth();
				pageHeight = getHeight();
				pageTop = 0;
				pageLeft = (i - mCurrentPageIndex) * (LConfig.ScreenEditMode.pageSpaceMargin + pageWidth);
				page.layout(pageLeft, pageTop, pageLeft + pageWidth, pageTop + pageHeight);
			}
		}
		startEditorAnimation(true);
	}

	private void startEditorAnimation(final boolean isEnter) {
		float scale = (float)LConfig.ScreenEditMode.pageWidthZoomOut;
		if (LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE)
			scale = 0.65f;
		
		int childTop = LConfig.ScreenEditMode.pageTopMargin;
		float pivotY = childTop / (1 - scale) - childTop;
		final HomeScreenWindow homescreenWindow = (HomeScreenWindow)mContainer;
		final View editorMenu = homescreenWindow.getScreenEditMenu();
		final int windowHeight = homescreenWindow.getHeight();
		
		editorMenu.setVisibility(View.VISIBLE);
		setPivotX(getWidth() / 2);
		setPivotY(pivotY);
		
		ValueAnimator editorAnimator = new ValueAnimator();
		// Entering animates the scale from 1 to the zoom factor over 400 ms and leaving reverses
		// it. Meanwhile the editor menu slides from the window's bottom edge up by its own height,
		// or back down.
		editorAnimator.setFloatValues(isEnter ? 1f : scale, isEnter ? scale : 1f);
		editorAnimator.setDuration(400);
		editorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animatedValue = (Float) animation.getAnimatedValue();
				setScaleX(animatedValue);
				setScaleY(animatedValue);
				float curY;
				if (isEnter)
					curY = windowHeight - animation.getAnimatedFraction() * editorMenu.getHeight();
				else
					curY = windowHeight - (1 - animation.getAnimatedFraction()) * editorMenu.getHeight();
				editorMenu.setY(curY);
			}
		});
		editorAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				mIsAnimating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mIsAnimating = false;
				requestLayout();
				// Once the scale settles, a fresh layout is requested. Entering locks the page
				// indicator; leaving unlocks it, hides the menu and restores clipping.
				if (isEnter)
					mPageIndicator.lockVisibility(true);
				else {
					mPageIndicator.unlockVisibility(false);
					editorMenu.setVisibility(View.INVISIBLE);
					setClipChildren(true);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		editorAnimator.start();
	}
	
	private void switchEditModeToNormalMode(){
		mIsEditMode = false;
		
		// This drops the trailing add-slot page. If that leaves the model empty, one empty page is
		// appended so the home screen keeps at least one page.
		getViewportModel().removePage(mPageViewList.size() - 1);
		if (getViewportModel().getSize() == 0)
			appendEmptyPage();
		
		startEditorAnimation(false);
		
		mPageIndicator.setAlpha(0);
		
		LauncherPage page;
		for (int i = 0; i < mPageViewList.size(); i++) {
			page = (LauncherPage) mPageViewList.get(i);
			page.setBackgroundResource(0);
			page.hidePageRemoveButton();
		}
	}
	
	private void switchNormalModeToAddMode(){

		mIsHomeAddMode = true;
		
		if (mHomeAddModeAnimation == null) {
			mHomeAddModeAnimation = new HomeAddModeAnimation(this);
		}
		LauncherPage page;
		for (int i = 0; i < mPageViewList.size(); i++) {
			page = (LauncherPage) mPageViewList.get(i);
			page.setBackgroundResource(R.drawable.homescreen_blue_normal_holo);
			// Every page gets the normal highlight, and the current page is then overdrawn with
			// the strong one.
			if (i == getCurrentPageIndex()) {
				page.setBackgroundResource(R.drawable.homescreen_blue_strong_holo);
			}
		}
		
		mHomeAddModeAnimation.enterScreenEditMode(getPreviousPage(), getCurrentPage(), getNextPage());
		mPageIndicator.lockVisibility(true);
	}
	
	private void switchAddModeToNormalMode(){
		mIsHomeAddMode = false;
		mHomeAddModeAnimation.leaveScreenEditMode(getPreviousPage(), getCurrentPage(), getNextPage());
		mPageIndicator.unlockVisibility(false);
		for (Page page : mPageViewList) {
			page.setBackgroundResource(0);
		}
	}
	
	private void appendEmptyPage(){
		ArrayList<ItemData> itemDataList = new ArrayList<ItemData>();
		LauncherPageInfo pageInfo = new LauncherPageInfo(mContext, itemDataList);
		getViewportModel().appendPage(pageInfo);
	}
	
	private Page getAdditionPreviousPage() {
		//mCurrentPageIndex - 2 could possibly equal -1, so that means it has no additional previous page
		Page page = mCurrentPageIndex - 2 < 0 ? null : mPageViewList.get(mCurrentPageIndex - 2);
		return page;
	}
	
	private Page getAdditionNextPage() {
		//mCurrentPageIndex + 2 could possibly equal or exceed mPageViewList.size(), so that means it has no additional next page
		Page page = mCurrentPageIndex + 2 >= mPageViewList.size() ? null : mPageViewList.get(mCurrentPageIndex + 2);
		return page;
	}

	@Override
	public void onPageLoaded() {
		// The flag is reset and stays false until every page reports loaded. The first unloaded
		// page ends the check early, and the launcher is notified only after a full pass succeeds.
		loaded = false;
		for (int i = 0; i < mPageViewList.size(); i++) {
			LauncherPage page = (LauncherPage) mPageViewList.get(i);
			if (!page.isLoaded()) {
				return;
			}
		}
		loaded = true;
		//all launcher pages finished loading, notify launcher class
		((LauncherApplication)mContext).getLauncher().initCompleted();
	}
}
