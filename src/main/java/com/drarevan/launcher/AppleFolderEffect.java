/*
 * Opens and closes a folder by sliding home-screen content apart around the folder's contents,
 * with a background layer that draws a triangle pointer at the tapped button. openFolderEffect
 * calls init, which records the folder button and the home screen's dock, page indicator and
 * current page, builds the background layer and places the folder view below a page button or
 * above the dock. setUpAnimations then splits the needed space into an upward and a downward shift
 * and starts property animators, keeping them in mDownAnimatorItems and mUpAnimatorItems.
 * closeFolderEffect plays those stored animators in reverse and then clears both lists, so it
 * relies on an earlier open on the same instance.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.AppItemInfo;
import com.drarevan.launcher.basecomponent.Dock;
import com.drarevan.launcher.basecomponent.FolderButton;
import com.drarevan.launcher.basecomponent.FolderView;
import com.drarevan.launcher.basecomponent.LauncherPage;

import java.util.ArrayList;
import java.util.List;

public class AppleFolderEffect implements FolderEffect {
	private static String TAG = "FolderEffect";
	private Context mContext;
	private FolderViewContainer mFolderViewContainer;
	private FolderButton mFolderButton;
	private FolderView mFolderView;
	private int mFolderViewHeight;
	private Dock mDock;
	private PageIndicator mPageIndicator;
	private HomeScreenWindow mHomeScreen;
	private LauncherPage mLauncherPage;
	/**
	 * Animators built by the last open, kept so the close can reverse exactly the same moves.
	 */
	private List<Animator> mUpAnimatorItems;
	private List<Animator> mDownAnimatorItems;
	private int ANIMATION_TIME = 200;
	/**
	 * UP means the folder opens below a button on a page; DOWN means it opens above the dock.
	 */
	private ConstVal.TriangleDirection mDirection;

	private BackgroundAnimationLayer mBackgroundLayer;

	public AppleFolderEffect(Context context) {
		mContext = context;
		mFolderViewContainer = ViewComponentsFactory
				.CreateFolderViewContainer(mContext);
		mDownAnimatorItems = new ArrayList<Animator>();
		mUpAnimatorItems = new ArrayList<Animator>();
	}

	/**
	 * Precondition: v is a FolderButton. Until this runs, the dock, page indicator, page and
	 * background layer are all null.
	 */
	private void init(FolderView folderView, View v) {
		mFolderView = folderView;
		mFolderButton = ((FolderButton) v);
		int clickPosY = mFolderButton.getBottom();
		mHomeScreen = mFolderViewContainer.getHomeScreen();
		if (mHomeScreen != null) {
			mDock = mHomeScreen.getDock();
			mPageIndicator = mHomeScreen.getPageIndicator();
			mLauncherPage = (LauncherPage) mHomeScreen
					.getCurrentLauncherPage();
		}
		mBackgroundLayer = (BackgroundAnimationLayer) ViewComponentsFactory
				.CreateBackgroundAnimationLayer(mContext);
		int clickPosX;
		// Folder height is the row count times the button height, so 2 rows of 100 px give 200 px.
		if (mFolderButton.getContainer() instanceof LauncherPage) {
			// The page's configured left margin is added to the button's horizontal centre before
			// it is passed as the triangle's x.
			clickPosX = mFolderButton.getLeft() + (mFolderButton.getWidth() / 2)
					+ LConfig.LauncherPage.leftMargin;
			mFolderViewHeight = mFolderButton.getFolderViewRowCount()
					* mFolderButton.getHeight();
		    mDirection = ConstVal.TriangleDirection.UP;
			mBackgroundLayer.generateView(clickPosX, clickPosY,
			        com.drarevan.launcher.ConstVal.TriangleDirection.UP);
			// On a page the folder view spans the full screen width and starts at the button's
			// bottom edge.
			folderView.layout(0, clickPosY, MainWindow.getScreenWidth(),
					clickPosY + mFolderViewHeight);
		} else {
			// Dock case: the x is not offset, and the triangle is placed at the dock's top edge.
			clickPosX = mFolderButton.getLeft() + (mFolderButton.getWidth() / 2);
			mFolderViewHeight = mFolderButton.getFolderViewRowCount() * mFolderButton.getHeight();
			mDirection = ConstVal.TriangleDirection.DOWN;
			mBackgroundLayer.generateView(clickPosX, mDock.getTop(),
			        com.drarevan.launcher.ConstVal.TriangleDirection.DOWN);
			// The folder view ends at the dock top and also leaves the status bar height above it,
			// e.g. dock top 1700, height 200 and status bar 50 give a top of 1450.
			folderView.layout(0, mDock.getTop() - mFolderViewHeight - mBackgroundLayer.getStatusBarHeight(),
					MainWindow.getScreenWidth(), mDock.getTop());
		}
		mFolderViewContainer.addView(folderView);
		ViewGroup folderBg = ViewComponentsFactory
				.CreateFolderBackground(mContext);
		folderBg.setVisibility(View.VISIBLE);
		mFolderViewContainer.setVisibility(View.VISIBLE);
		mFolderButton.showButtonText(false);
	}

	/**
	 * The top view moves down by down_size plus its own height; the bottom view and the dock move
	 * by down_size. Fill-after keeps the final offset, and the end of the bottom animation reports
	 * a finished open. Page items other than folder buttons are dimmed to half alpha.
	 */
	private void downAnimUsingViewAnimation(View topView, View bottomView,
			int down_size, int topView_height) {
		TranslateAnimation animation_top = new TranslateAnimation(0, 0, 0,
				down_size + topView_height);
		animation_top.setFillAfter(true);
		animation_top.setDuration(ANIMATION_TIME);

		TranslateAnimation animation_bottom = new TranslateAnimation(0, 0, 0,
				down_size);
		animation_bottom.setFillAfter(true);
		animation_bottom.setDuration(ANIMATION_TIME);
		animation_bottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFolderViewContainer.effectEndCallBack(true);

			}
		});
		topView.startAnimation(animation_top);
		bottomView.startAnimation(animation_bottom);
		if (mDock != null) {
			mDock.startAnimation(animation_bottom);
		}
		if (mLauncherPage != null) {
			List<AppItem> appItemList = mLauncherPage
					.getLauncherPageButtonList();

			for (AppItem appItem : appItemList) {
				AppItemInfo itemInfo = appItem.getInfo();

				Log.d(TAG, "appItem cell x:" + itemInfo.getData().cellX);
				if (itemInfo.getData().type != ConstVal.ItemType.FOLDER_BUTTON) {
					appItem.setAlpha(0.5f);
				}
			}
		}

	}

	/**
	 * Mirrors the down version: the views start offset by up_size (the top view also by its own
	 * height) and slide back to 0, and the end then reports a finished close and shows the button
	 * text and page indicator again.
	 */
	private void upAnimUsingViewAnimation(View topView, View bottomView,
			int up_size, int topView_height) {

		TranslateAnimation animation_top = new TranslateAnimation(0, 0,
				up_size + topView_height, 0);
		animation_top.setFillAfter(true);
		animation_top.setDuration(ANIMATION_TIME);
		TranslateAnimation animation_bottom = new TranslateAnimation(0, 0,
				up_size, 0);
		animation_bottom.setFillAfter(true);
		animation_bottom.setDuration(ANIMATION_TIME);

		animation_bottom.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mFolderViewContainer.effectEndCallBack(false);
				if (mFolderButton != null) {
					mFolderButton.showButtonText(true);
				}
				if (mPageIndicator != null) {

					mPageIndicator.setVisibility(View.VISIBLE);
				}
			}
		});
		topView.startAnimation(animation_top);
		if (mDock != null) {
			mDock.startAnimation(animation_bottom);
		}
	}

	/**
	 * Only items in rows below the folder button's row move down, which opens a gap under that
	 * row.
	 */
	private void setButtonsDownAnimator(List<Animator> animItems, int downSize) {
		List<AppItem> appItemList = mLauncherPage.getLauncherPageButtonList();

		for (AppItem appItem : appItemList) {
			AppItemInfo itemInfo = appItem.getInfo();

			if (itemInfo.getData().cellY > mFolderButton.getInfo()
					.getData().cellY) {
				ObjectAnimator itemAnim = ObjectAnimator.ofFloat(appItem,
						"translationY", downSize);
				itemAnim.setDuration(ANIMATION_TIME);
				animItems.add(itemAnim);
			}
		}
	}

	/**
	 * For a dock folder every page item moves up. For a page folder only items in the folder's row
	 * or above move up, and the rows below are handled by the down animators.
	 */
	private void setButtonsUpAnimator(List<Animator> animItems, int upSize) {
		List<AppItem> appItemList = mLauncherPage.getLauncherPageButtonList();

		for (AppItem appItem : appItemList) {
			AppItemInfo itemInfo = appItem.getInfo();
			if (mDirection == ConstVal.TriangleDirection.DOWN) {
				ObjectAnimator itemAnim = ObjectAnimator.ofFloat(appItem,
						"translationY", -upSize);
				itemAnim.setDuration(ANIMATION_TIME);
				animItems.add(itemAnim);
			} else {
				if (itemInfo.getData().cellY <= mFolderButton.getInfo()
						.getData().cellY) {
					ObjectAnimator itemAnim = ObjectAnimator.ofFloat(appItem,
							"translationY", -upSize);
					itemAnim.setDuration(ANIMATION_TIME);
					animItems.add(itemAnim);
				}
			}

		}
	}

	/**
	 * Each view animates translationY to the given target from wherever it is now. The triangle
	 * travels its own height further than the others.
	 */
	private void downAnimUsingPropertyAnimation(int downHeight, View... views) {

		for (View view : views) {
			ObjectAnimator viewAnim = new ObjectAnimator();
			if (view instanceof BackgroundAnimationLayer.TriangleView) {
				viewAnim = ObjectAnimator.ofFloat(view, "translationY",
						downHeight + mBackgroundLayer.getTriangleHeight());
			} else {
				viewAnim = ObjectAnimator.ofFloat(view, "translationY",
						downHeight);
			}
			viewAnim.setDuration(ANIMATION_TIME);
			mDownAnimatorItems.add(viewAnim);
		}
		// The animator set plays the view animators and the button animators together. Its end
		// reports a finished open to the container.
		if (mLauncherPage != null) {
			setButtonsDownAnimator(mDownAnimatorItems, downHeight);
		}
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(mDownAnimatorItems);
		animSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				mFolderViewContainer.effectEndCallBack(true);
			}

		});
		animSet.start();
	}

	/**
	 * reverse plays each stored animator back to its starting translation. Clearing the lists
	 * afterwards only drops the references, and the next open rebuilds them.
	 */
	private void animRestoreUsingPropertyAnimation() {
		ObjectAnimator objAnim = new ObjectAnimator();
		for (Animator animator : mDownAnimatorItems) {
			if (animator instanceof ObjectAnimator) {
				objAnim = (ObjectAnimator) animator;
				objAnim.reverse();
			}
		}
		for (Animator animator : mUpAnimatorItems) {
			if (animator instanceof ObjectAnimator) {
				objAnim = (ObjectAnimator) animator;
				objAnim.reverse();
			}
		}
		// The end listener goes on the last animator reversed. All of them share ANIMATION_TIME,
		// so its end marks the end of the restore.
		objAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Turns child clipping back on after the open turned it off, releases the
				// background layer and shows the indicator again. Text comes back only for buttons
				// outside the dock.
				mHomeScreen.getViewport().setClipChildren(true);
				mFolderViewContainer.effectEndCallBack(false);
				mBackgroundLayer.release();
				if (mPageIndicator != null) {

					mPageIndicator.setVisibility(View.VISIBLE);
				}
				if (!(mFolderButton.getContainer() instanceof Dock)) {
					mFolderButton.showButtonText(true);
				}
			};
		});
		mDownAnimatorItems.clear();
		mUpAnimatorItems.clear();
	}

	/**
	 * Same as the down version but negative, so the views move up. The triangle moves an extra
	 * triangle height.
	 */
	private void upAnimUsingPropertyAnimation(int upHeight, View... views) {
		for (View view : views) {
			ObjectAnimator viewAnim = new ObjectAnimator();
			if (view instanceof BackgroundAnimationLayer.TriangleView) {
				viewAnim = ObjectAnimator.ofFloat(view, "translationY", -upHeight
						- mBackgroundLayer.getTriangleHeight());
			} else {
				viewAnim = ObjectAnimator.ofFloat(view, "translationY", -upHeight);
			}
			viewAnim.setDuration(ANIMATION_TIME);
			mUpAnimatorItems.add(viewAnim);
		}
		if (mLauncherPage != null) {
			setButtonsUpAnimator(mUpAnimatorItems, upHeight);
		}
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(mUpAnimatorItems);
		animSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mFolderViewContainer.effectEndCallBack(true);
			}
		});
		animSet.start();
	}

	/**
	 * Writes the upward shift to index 0 and the downward shift to index 1. A dock folder moves
	 * everything up by the folder height.
	 */
	private void checkUpAndDownHeight(int[] upDownHeight) {
		if (mDirection == ConstVal.TriangleDirection.DOWN) {
			upDownHeight[0] =  mFolderViewHeight ;
			upDownHeight[1] = 0;
		} else {
			int buttonToBottomHeight = MainWindow.getScreenHeight()
					- mFolderButton.getBottom();
			int unFoldHeight = mFolderViewHeight + mBackgroundLayer.getTriangleHeight();
			// If the folder plus the triangle fits below the button with the minimum gap to spare,
			// only the lower content moves down.
			if (unFoldHeight < buttonToBottomHeight
					- mBackgroundLayer.getMinGap()) {
				upDownHeight[0] = 0;
				upDownHeight[1] = mFolderViewHeight;
			} else {
				// Otherwise the down shift is capped at the space below minus the gap, and the
				// rest goes up. Example: screen 1920 and button bottom 1500 leave 420. Folder 400
				// plus triangle 30 gives 430, and with a gap of 20 the down shift is 400 and the
				// up shift is 30.
				upDownHeight[1] = buttonToBottomHeight
						- mBackgroundLayer.getMinGap();
				upDownHeight[0] = unFoldHeight - upDownHeight[1];
			}
		}

	}

	private void setUpAnimations() {
		int[] upDownHeight = new int[2];
		checkUpAndDownHeight(upDownHeight);
		// The downward move carries the triangle, the lower background and the dock. When both
		// shifts are non-zero, both sets run and each reports its end.
		if (upDownHeight[1] > 0 && null != mBackgroundLayer) {
			downAnimUsingPropertyAnimation(upDownHeight[1],
					mBackgroundLayer.getTriangleView(),
					mBackgroundLayer.getBackgroundDownView(), mDock);
		}
		if (upDownHeight[0] > 0) {
			// For a dock folder the triangle rides with the upper background. For a page folder
			// the folder view itself rises with the content above it.
			if (mDirection == ConstVal.TriangleDirection.DOWN) {
				upAnimUsingPropertyAnimation(upDownHeight[0],
						mBackgroundLayer.getTriangleView(),
						mBackgroundLayer.getBackgroundUpView());
			} else {
				upAnimUsingPropertyAnimation(upDownHeight[0],
						mBackgroundLayer.getBackgroundUpView(), mFolderView);
			}
		}
	}

	@Override
	public void openFolderEffect(FolderView folderView, View v) {
		init(folderView, v);
		// mHomeScreen is only known after init()
		if (mHomeScreen != null) {
			// Lets children translated past the viewport's bounds stay drawn while the folder is
			// open.
			mHomeScreen.getViewport().setClipChildren(false);
		}
		setUpAnimations();
		if (mPageIndicator != null) {
			mPageIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void closeFolderEffect() {
		// Skipped when no open has run, because mBackgroundLayer is only set by init.
		if (null != mBackgroundLayer) {
			animRestoreUsingPropertyAnimation();
		}
	}

	@Override
	public Rect getRect() {
		Rect rect = new Rect();
		rect.left = mFolderView.getLeft();
		rect.right = mFolderView.getRight();
		rect.top = mFolderView.getTop();
		rect.bottom = mFolderView.getBottom();
		return rect;
	}
}
