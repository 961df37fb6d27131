/*
 * Shows a folder's contents in a full-width panel that opens at a folder button on the launcher
 * home screen, pushing the page background apart above and below it. openFolderEffect works out
 * the row count and duration, init sizes the panel and swaps the real button for a bitmap
 * snapshot, and setUpAnimations splits the panel height between moving the background up and down,
 * then plays every move as one set. The fields top, bottom, left, right and mUpDownHeight carry
 * that geometry to closeFolderAnimation, which plays the moves in reverse and then lets go of the
 * folder view, the button and the background layer. The title can be renamed by swapping a
 * TextView for an EditText, with a transparent cover over the panel whose tap commits the edit.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.addappsDialog.CustomChoiceDialog;
import com.drarevan.launcher.viewport.DockViewport;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A ViewGroup whose own child is mViewContainer, the panel; init adds this view and
 * mCacheContainer, which holds the button snapshot, to the shared folder view container.
 */
public class IosFolderEffect extends ViewGroup implements FolderEffect {
	private FolderViewContainer mFolderViewContainer;

	private FolderView mFolderView;

	private FolderButton mFolderButton;

	/**
	 * UP when the panel opens below the button (page buttons, and any button in landscape), DOWN
	 * when it grows upward from a button outside a page in portrait.
	 */
	private ConstVal.TriangleDirection mDirection;

	/**
	 * Created again on every init; supplies the upper and lower background views, the minimum gap
	 * and the status-bar height, and is released when the close animation ends.
	 */
	private BackgroundAnimationLayer mBackgroundLayer = null;

	/**
	 * Animator for the panel's own bounds; replaced on every open and close.
	 */
	private ObjectAnimator mFolderAni;

	private LauncherPage mLauncherPage;

	private DockViewport mDockViewport;

	private Context mContext;

	/**
	 * Animators gathered by one open or close and handed to a single AnimatorSet to run together.
	 */
	private List<Animator> mAnimatorItems;

	/**
	 * Views shifted down by mUpDownHeight[1] on open and back up by the same amount on close.
	 */
	private List<View> mDownViewList;

	/**
	 * Views shifted up by mUpDownHeight[0] on open and back down on close.
	 */
	private List<View> mUpViewList;

	/**
	 * Duration in milliseconds of every animator; openFolderEffect sets it before each open, to
	 * 350 for one row and 400 otherwise.
	 */
	private int ANIMATION_TIME = 500;

	/**
	 * Set in init to the full screen width; the panel always spans it.
	 */
	private int mFolderViewWidth = 0;

	/**
	 * Height needed to show every row plus the folder margins; it can be taller than the visible
	 * panel, and the scroll view shows the rest.
	 */
	private int mFolderViewHeight = 0;

	/**
	 * Visible panel height: title bar plus the rows, capped at three rows in portrait and two in
	 * landscape.
	 */
	private int mContainerHeight = 0;

	private int mBgLayerMinGap = 0;

	private int mBgLayerStatusBarHeight = 0;

	/**
	 * Index 0 is how far the panel and upper views move up, index 1 how far lower views move down;
	 * kept from open so close can undo the same distances.
	 */
	private int[] mUpDownHeight = new int[2];

	private int titleSpace = LConfig.dpToPix(10);

	private static final int FONT_SIZE = 18;

	/**
	 * Panel bounds in this view's coordinates, read by getRect and onLayout and changed step by
	 * step while the open animation runs.
	 */
	private int left = 0, right = 0, top = 0, bottom = 0;

	/**
	 * Message code that makes mHandler start the close animation.
	 */
	private static final int CloseFolderAnimation = 0;

	protected TimeInterpolator openInterpolator = new AccelerateInterpolator(
			0.64f);
	protected TimeInterpolator closeInterpolator = new AccelerateInterpolator(
			1.28f);
	private ScrollView mScrollView;

	/**
	 * Bitmap copy of the folder button, drawn in mCacheContainer while the real button is GONE, so
	 * it can move with the upper background.
	 */
	private ImageView mFolderButtonCache;

	private RelativeLayout mViewContainer, mTitleContainer, mBottomContainer,
			mCacheContainer, mEditContainer;

	/**
	 * mFolderCover is a transparent layer over the whole panel, shown only while the title is
	 * being edited; a tap on it commits the edit.
	 */
	private ImageView mContainerBg, mFolderCover;

	private Button mRightButton;

	private TextView mTitle;

	private EditText mEditText;

	private InputMethodManager mInputMethodManager;

	/**
	 * mCellHeight is the pixel height of one folder row; mFolderRow is the row count.
	 */
	private int mCellHeight, mFolderRow;

	private HomeScreenWindow mHomeScreen;

	/**
	 * Kept as fields because init resizes and moves each view again on every open.
	 */
	private RelativeLayout.LayoutParams titleCLp, titleLp, scrollLp, coverLp,
			rightButtonLp, bottomCLp, bgLp, cacheLp, cacheCLp, editCLp, editLp;

	/**
	 * Built without a looper argument, so it runs on the thread that constructs this view;
	 * closeFolderEffect uses it to get from the Timer thread back onto that thread before
	 * animating views.
	 */
	private Handler mHandler;

	/**
	 * Builds the view tree once; the sizes stay unset until init runs for a given folder.
	 */
	public IosFolderEffect(Context context) {
		super(context);
		mContext = context;
		mFolderViewContainer = ViewComponentsFactory
				.createFolderViewContainer(mContext);
		mAnimatorItems = new ArrayList<Animator>();
		mDownViewList = new ArrayList<View>();
		mUpViewList = new ArrayList<View>();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CloseFolderAnimation:
					closeFolderAnimation();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Must come after the handler and lists are built, since the listeners set up there use
		// them.
		initView();
		mInputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Creates the fixed children and their listeners; every size and margin is filled in later by
	 * init.
	 */
	private void initView() {

		mViewContainer = new RelativeLayout(mContext);
		// An empty listener still makes the container clickable, so taps inside the panel are used
		// up here and do not reach the views behind it.
		mViewContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		addView(mViewContainer);

		// ///////layer1/////////////
		// title container
		mTitleContainer = new RelativeLayout(mContext);
		titleCLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTitleContainer.setLayoutParams(titleCLp);

		// /////layer3///////////
		// background
		mContainerBg = new ImageView(mContext);
		bgLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mContainerBg.setLayoutParams(bgLp);
		mContainerBg.setBackgroundResource(R.drawable.ios_folder_bg);
		mContainerBg.setAlpha(1.0f);

		// /////layer4//////////
		// bottom container
		mBottomContainer = new RelativeLayout(mContext);
		bottomCLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBottomContainer.setLayoutParams(bottomCLp);
		mBottomContainer.setScrollContainer(true);

		mScrollView = new ScrollView(mContext);
		scrollLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mScrollView.setLayoutParams(scrollLp);

		// /////layer2////////////
		mFolderCover = new ImageView(mContext);
		mFolderCover.setBackgroundColor(Color.TRANSPARENT);
		coverLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mFolderCover.setLayoutParams(coverLp);
		mFolderCover.setVisibility(View.INVISIBLE);
		mFolderCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves before hiding the editor, while mEditText still holds what the user typed.
				saveTitleText();
				changeVisibilityForEdit(false);
				dismissSoftInput();
			}
		});
		// /////layer1//////////////
		mEditContainer = new RelativeLayout(mContext);
		editCLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mEditContainer.setLayoutParams(editCLp);
		mEditContainer.setVisibility(View.INVISIBLE);

		mTitle = new TextView(mContext);
		mTitle.setTextSize(FONT_SIZE);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		titleLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mTitle.setLayoutParams(titleLp);
		mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTitle.setSingleLine(true);
		mTitle.setTextColor(Color.rgb(255, 255, 255));
		mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mTitle.setBackgroundResource(R.drawable.folder_name_input_normal_bg);
		mTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the home screen locked, renaming is refused and only a warning toast is
				// shown.
				if (LConfig.isHomeScreenLock) {
					Toast.makeText(
							IosFolderEffect.this.mContext,
							IosFolderEffect.this.mContext.getResources()
									.getString(
											R.string.long_press_disable_warning),
							0).show();
				} else {
					InputMethodManager imm = (InputMethodManager) IosFolderEffect.this.mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// A tap toggles edit mode: entering copies the stored title into the editor
					// and selects it all so typing replaces it; a second tap leaves edit mode
					// without saving.
					if (mEditContainer.getVisibility() != View.VISIBLE) {
						changeVisibilityForEdit(true);
						mEditText
								.setText(mFolderButton.getInfo().getData().title);
						mEditText.selectAll();
						imm.showSoftInput(mEditText, 0);
					} else {
						changeVisibilityForEdit(false);
						dismissSoftInput();
					}
				}
			}
		});

		mEditText = new EditText(mContext);
		// Keeps the keyboard from taking over the screen with its own full-screen editor, so the
		// panel stays visible while typing.
		mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEditText.setTextSize(FONT_SIZE);
		mEditText.setInputType(EditorInfo.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		mEditText.setTextColor(Color.rgb(255, 255, 255));
		mEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mEditText.setBackgroundResource(R.drawable.folder_name_input_edit_bg);
		editLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mEditText.setLayoutParams(editLp);

		mRightButton = new Button(mContext);
		rightButtonLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mRightButton.setLayoutParams(rightButtonLp);
		mRightButton.setBackgroundResource(R.drawable.ios_folder_add_more_normal);
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding apps is allowed only when the home screen is not locked; an open title
				// edit is committed once the dialog has been shown.
				if (!LConfig.isHomeScreenLock) {
					showAddDialog();
					if (mEditContainer.getVisibility() == View.VISIBLE) {
						saveTitleText();
						changeVisibilityForEdit(false);
						dismissSoftInput();
					}
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.long_press_disable_warning), 0)
							.show();
				}
			}
		});

		// Swaps the pressed and normal images by hand; returning false lets the button still
		// handle the event, so the click listener still fires.
		mRightButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mRightButton
							.setBackgroundResource(R.drawable.ios_folder_add_more_pressed);
					break;
				case MotionEvent.ACTION_UP:
					mRightButton
							.setBackgroundResource(R.drawable.ios_folder_add_more_normal);
					break;
				default:
					break;
				}
				return false;
			}
		});

		// //addview//////
		mEditContainer.addView(mEditText);
		mTitleContainer.addView(mTitle);
		mTitleContainer.addView(mRightButton);
		mTitleContainer.addView(mEditContainer);
		mBottomContainer.addView(mScrollView);

		// Children are added in drawing order, so the title bar is drawn over the cover and the
		// cover over the scrolling contents.
		mViewContainer.addView(mContainerBg);
		mViewContainer.addView(mBottomContainer);
		mViewContainer.addView(mFolderCover);
		mViewContainer.addView(mTitleContainer);

		// ////////////cache///////////
		mFolderButtonCache = new ImageView(mContext);
		cacheLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mFolderButtonCache.setLayoutParams(cacheLp);

		mCacheContainer = new RelativeLayout(mContext);
		cacheCLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mTitleContainer.setLayoutParams(cacheCLp);
		mCacheContainer.addView(mFolderButtonCache);
	}

	/**
	 * The free space is one full page's cell count minus the apps already in the folder; for
	 * example a 4 by 4 page with 13 apps lets the dialog pick 3 more, and a count of exactly zero
	 * shows a toast instead.
	 */
	private void showAddDialog() {

		final int deltaCountToMax = (LConfig.LauncherPage.defaultColumnCount * LConfig.LauncherPage.defaultRowCount)
				- mFolderView.getAppItemsList().size();
		if (deltaCountToMax == 0) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(
							R.string.page_has_no_space), Toast.LENGTH_SHORT)
					.show();
		} else {
			// mContext must be the LauncherApplication instance for this cast to hold.
			final CustomChoiceDialog dialogChoiceapps = ((LauncherApplication) mContext)
					.getLauncher().getMainWindow().getAppListDialog();
			dialogChoiceapps.initUI(R.string.editableMode_add_apps,
					deltaCountToMax, true);
			dialogChoiceapps.show();
			dialogChoiceapps
					.setListener(new CustomChoiceDialog.CustomChoiceDialogListener() {
						@Override
						public void onConfirm() {
							// Only a non-empty choice changes the folder; the layout requests make
							// onLayout count rows again from the larger item list.
							ArrayList<ItemData> itemdataList = dialogChoiceapps
									.getChoicedItemData();
							if (itemdataList.size() > 0) {
								addItemFromChoiceDialogToFolder(itemdataList);
								mFolderViewContainer.requestLayout();
								mViewContainer.requestLayout();
							}
						}

						@Override
						public void onCancel() {

						}
					});
		}
	}

	/**
	 * Builds a new ItemData for each chosen app instead of reusing the dialog's object, marking it
	 * as an unplaced 1 by 1 launcher button, and appends the items in the order they were chosen.
	 */
	public void addItemFromChoiceDialogToFolder(ArrayList<ItemData> itemdataList) {
		for (int i = 0; i < itemdataList.size(); i++) {
			 ItemData newdata = itemdataList.get(i);
             ItemData data=new ItemData();
             data.packageName=newdata.packageName;
             data.activityName=newdata.activityName;
             data.cellX=-1;
             data.cellY=-1;
             data.spanX=1;
             data.spanY=1;
             data.owner="viewport";
             data.preInstalled=0;
             data.type=ConstVal.ItemType.LAUNCHER_BUTTON;
             data.title=newdata.title;
             data.iconBitmap=newdata.iconBitmap;
             data.intent = newdata.intent;

			AppItemInfo info = new LauncherButtonInfo(mContext, data);
			FolderViewInfo folderInfo = mFolderView.getInfo();
			// Passing the current size as the index appends the item at the end of the folder.
			folderInfo.addItemInfo(info, folderInfo.getItemsInfoList().size());
		}
	}

	/**
	 * true shows the editor and the cover and hides the title; false does the reverse.
	 */
	private void changeVisibilityForEdit(boolean is) {
		if (is) {
			mEditContainer.setVisibility(View.VISIBLE);
			mFolderCover.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.INVISIBLE);
		} else {
			mEditContainer.setVisibility(View.INVISIBLE);
			mFolderCover.setVisibility(View.INVISIBLE);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the view's drawing cache into a separate bitmap and returns null when the view yields
	 * no cache.
	 */
	private Bitmap getViewBitmap(View v) {
		v.setDrawingCacheEnabled(true);
		Bitmap cacheBitmap = v.getDrawingCache();
		Bitmap bitmap;
		if (cacheBitmap == null) {
			bitmap = null;
		} else {
			bitmap = Bitmap.createBitmap(cacheBitmap);
			cacheBitmap.recycle();
			v.destroyDrawingCache();
			v.setDrawingCacheEnabled(false);
		}
		return bitmap;
	}

	/**
	 * Sets up everything for one folder before the animation starts; mFolderRow must already be
	 * set by openFolderEffect.
	 */
	private void init(FolderView folderView, View v) {
		int titleHeight = LConfig.FolderView.folderTitleHeight;
		mFolderView = folderView;
		mFolderButton = (FolderButton) v;
		mTitle.setText(mFolderButton.getInfo().getData().title);
		mEditText.setText(mFolderButton.getInfo().getData().title);
		if (!LConfig.isHomeScreenLock) {
			mEditText.setEnabled(true);
		} else {
			mEditText.setEnabled(false);
		}
		// Icon width times its scale rate, plus 20 percent, plus label height and the gap between
		// icon and label.
		mCellHeight = (int) ((LConfig.LauncherPage.iconWidth * LConfig.MainWindow.iconWidthRate)
				* 1.2 + LConfig.LauncherButton.textHeight + LConfig.LauncherButton.iconTextSpace);

		// The panel and snapshot are attached only when the folder view has no parent; the close
		// step detaches it from the scroll view.
		if (folderView.getParent() == null) {
			mFolderViewContainer.addView(this);
			mFolderViewContainer.addView(mCacheContainer);
			mScrollView.addView(mFolderView);
		}

		int[] loc = new int[2];
		mFolderButton.getLocationOnScreen(loc);
		// The horizontal centre and bottom edge of the button in screen coordinates are where the
		// background layer splits.
		int buttonCenterX = loc[0] + mFolderButton.getWidth() / 2;
		int buttonY = loc[1] + mFolderButton.getHeight();

		mFolderViewWidth = MainWindow.getScreenWidth();

		mHomeScreen = mFolderViewContainer.getHomeScreen();
		if (mHomeScreen != null) {
			mDockViewport = mHomeScreen.getDockViewport();
			mLauncherPage = (LauncherPage) mHomeScreen
					.getCurrentLauncherPage();
		}

		mBackgroundLayer = (BackgroundAnimationLayer) ViewComponentsFactory
				.createBackgroundAnimationLayer(mContext);
		mBgLayerMinGap = mBackgroundLayer.getMinGap();
		mBgLayerStatusBarHeight = mBackgroundLayer.getStatusBarHeight();

		// The snapshot is placed where the button sits in its parent, and the real button is
		// hidden so only the copy is seen moving.
		Bitmap folderButtonBit = getViewBitmap(mFolderButton);
		mFolderButtonCache.setImageBitmap(folderButtonBit);
		cacheLp.topMargin = mFolderButton.getTop();
		cacheLp.width = mFolderButton.getWidth();
		cacheLp.height = mFolderButton.getHeight();
		cacheLp.leftMargin = mFolderButton.getLeft();
		mFolderButton.setVisibility(View.GONE);
		
		mBackgroundLayer.setScreen(mLauncherPage);
		
		if (LConfig.ORIENTATION == LConfig.Orientation.PORTRAIT) {
			if (mFolderButton.getContainer() instanceof LauncherPage) {
				// Example in portrait: 9 apps make 3 rows, so the panel shows the title plus 3
				// rows; 14 apps make 4 rows and are capped at 3 visible rows, with the rest
				// reached by scrolling.
				mFolderViewHeight = mFolderRow * mCellHeight
						+ LConfig.FolderView.topMargin
						+ LConfig.FolderView.bottomMargin;
				if (mFolderRow > 3) {
					mContainerHeight = titleHeight + mCellHeight * 3;
				} else {
					mContainerHeight = titleHeight + mFolderViewHeight;
				}
				mDirection = ConstVal.TriangleDirection.UP;
				mBackgroundLayer.generateView(buttonCenterX, buttonY,
						ConstVal.TriangleDirection.UP);

				// The panel starts at the button's bottom edge, moved up by the status-bar height
				// the background layer reports.
				top = buttonY - mBgLayerStatusBarHeight;
			} else {
				int dockY;
				int[] dockLoc = new int[2];
				// Here the split point is the button's top edge, so the panel sits fully above the
				// button.
				mFolderButton.getLocationOnScreen(dockLoc);
				dockY = dockLoc[1];
				mFolderViewHeight = mFolderRow * mCellHeight
						+ LConfig.FolderView.topMargin
						+ LConfig.FolderView.bottomMargin;
				if (mFolderRow > 3) {
					mContainerHeight = titleHeight + mCellHeight * 3;
				} else {
					mContainerHeight = titleHeight + mFolderViewHeight;
				}
				mDirection = ConstVal.TriangleDirection.DOWN;
				mBackgroundLayer.generateView(buttonCenterX, dockY,
						ConstVal.TriangleDirection.DOWN);

				// The button's top is relative to the dock, so the dock viewport's top is added to
				// place the snapshot in the same coordinates.
				top = dockY - mContainerHeight - mBgLayerStatusBarHeight;
				cacheLp.topMargin = cacheLp.topMargin + mDockViewport.getTop();
			}
		} else {
			mFolderViewHeight = mFolderRow * mCellHeight
					+ LConfig.FolderView.topMargin
					+ LConfig.FolderView.bottomMargin;
			// Landscape has less height, so the visible panel is capped at two rows.
			if (mFolderRow > 2) {
				mContainerHeight = titleHeight + mCellHeight * 2;
			} else {
				mContainerHeight = titleHeight + mFolderViewHeight;
			}
			mDirection = ConstVal.TriangleDirection.UP;
			mBackgroundLayer.generateView(buttonCenterX, buttonY,
					ConstVal.TriangleDirection.UP);

			top = buttonY - mBgLayerStatusBarHeight;
			// In landscape a dock button's snapshot is hidden; in every other case it is shown.
			if(mFolderButton.getContainer() instanceof Dock){
				mFolderButtonCache.setVisibility(View.INVISIBLE);
			}else{
				mFolderButtonCache.setVisibility(View.VISIBLE);
			}
		}
		
		// Bottom follows from top and the visible height; checkUpAndDownHeight may still shift
		// both.
		left = 0;
		right = mFolderViewWidth;
		bottom = top + mContainerHeight;

		int cacheL = cacheLp.leftMargin;
		int cacheR = cacheLp.leftMargin + cacheLp.width;
		int cacheT = cacheLp.topMargin;
		int cacheB = cacheLp.topMargin + cacheLp.height;
		mFolderButtonCache.layout(cacheL, cacheT, cacheR, cacheB);

		bgLp.topMargin = 0;
		bgLp.width = right - left;
		bgLp.height = bottom - top;

		titleCLp.height = titleHeight;
		titleCLp.width = right - left;
		editCLp.width = right - left;
		editCLp.height = titleHeight;

		// The add button is a square 80 percent of the title height, right aligned with a
		// titleSpace gap and centred vertically; for a 50 px title on a 1080 px screen with
		// titleSpace 10 it is 40 px, at left 1030 and top 5.
		rightButtonLp.width = (int) (titleHeight * 0.8);
		rightButtonLp.height = (int) (titleHeight * 0.8);
		rightButtonLp.leftMargin = titleCLp.width - rightButtonLp.width
				- titleSpace;
		rightButtonLp.topMargin = (titleCLp.height - rightButtonLp.height) / 2;

		editLp.leftMargin = titleSpace;
		editLp.height = (int) (titleHeight * 0.9);
		// The editor takes the width left after the button and three gaps, 1080 - 40 - 30 = 1010
		// in the same example; the title text uses the same box so the two swap in place.
		editLp.width = titleCLp.width - rightButtonLp.width - titleSpace * 3;
		editLp.topMargin = 0;

		titleLp.width = editLp.width;
		titleLp.height = (int) (titleHeight * 0.9);
		titleLp.leftMargin = editLp.leftMargin;
		titleLp.topMargin = 0;

		// The scroll area sits under the title bar at the full folder height; the panel is only
		// mContainerHeight tall, so rows beyond the cap are reached by scrolling.
		bottomCLp.topMargin = titleHeight;
		bottomCLp.leftMargin = 0;
		bottomCLp.height = mFolderViewHeight;
		bottomCLp.width = mFolderViewWidth;

		coverLp.topMargin = 0;
		coverLp.leftMargin = 0;
		coverLp.height = bottom - top;
		coverLp.width = right - left;

		scrollLp.width = mFolderViewWidth;
		scrollLp.height = mFolderViewHeight;

		mFolderViewContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Appends views to move down; the list is cleared only at the end of closeFolderAnimation.
	 */
	private void getDownView(View... views) {
		for (View view : views) {
			mDownViewList.add(view);
		}
	}

	/**
	 * Appends views to move up; cleared alongside mDownViewList.
	 */
	private void getUpView(View... views) {
		for (View view : views) {
			mUpViewList.add(view);
		}
	}

	/**
	 * check up and down view height
	 */
	private void checkUpAndDownHeight(int[] upDownHeight) {
		// opening downwards from the dock: everything expands to the top
		if (mDirection == ConstVal.TriangleDirection.DOWN) {
			upDownHeight[0] = mContainerHeight;
			upDownHeight[1] = 0;
		} else {
			// Room below is the screen height minus the button's bottom; bottom here is relative
			// to the button's parent.
			int buttonToBottomHeight = MainWindow.getScreenHeight()
					- mFolderButton.getBottom();
			int unFoldHeight = mContainerHeight;
			// dont need expand
			if (unFoldHeight < buttonToBottomHeight - mBgLayerMinGap) {
				upDownHeight[0] = 0;
				upDownHeight[1] = mContainerHeight;
			} else {
				Log.d("", "buttonToBottomHeight: " + buttonToBottomHeight
						+ "   mBgLayerMinGap: " + mBgLayerMinGap);
				upDownHeight[1] = buttonToBottomHeight - mBgLayerMinGap;
				upDownHeight[0] = unFoldHeight - upDownHeight[1];
			}
			// Moves the panel up by the upward share so that it ends just above the split point.
			top = top - upDownHeight[0];
			bottom = top + mContainerHeight;
		}
	}

	/**
	 * Builds the opening animation from the split heights and starts it; all views, including the
	 * panel, move over the same duration.
	 */
	private void setUpAnimations() {
		int[] upDownHeight = new int[2];
		checkUpAndDownHeight(upDownHeight);
		mUpDownHeight[0] = upDownHeight[0];
		mUpDownHeight[1] = upDownHeight[1];
		// add down screen to array needed to expand
		if (upDownHeight[1] > 0 && mBackgroundLayer != null) {
			getDownView(mBackgroundLayer.getBackgroundDownView(),
					mDockViewport);
		}
		// add up screen to array needed to expand
		if (upDownHeight[0] > 0 && mBackgroundLayer != null) {
			// The snapshot goes up with the upper background only when the background is also
			// split downward; when everything moves up it stays where it is.
			if (upDownHeight[1] == 0) { 
				getUpView(mBackgroundLayer.getBackgroundUpView());
                Log.d("", "no folder");
			} else { 
				getUpView(mBackgroundLayer.getBackgroundUpView(),
						mFolderButtonCache);
				Log.d("", "with folder");
			}
		}
		for (final View item : mDownViewList) {
			// The dock and the lower background move and fade the same way; only the background
			// refreshes its layout afterwards.
			if (item.equals(mDockViewport)) { 
					PropertyValuesHolder valueT = PropertyValuesHolder.ofInt(
							"top", item.getTop() + mUpDownHeight[1]); 
					PropertyValuesHolder valueB = PropertyValuesHolder
							.ofInt("bottom", item.getBottom()
									+ mUpDownHeight[1]); 
					PropertyValuesHolder alphaV = PropertyValuesHolder
							.ofFloat("alpha", 0.1f); 
					ObjectAnimator itemAnim = ObjectAnimator
							.ofPropertyValuesHolder(item, valueT, valueB,
									alphaV); 
					itemAnim.setDuration(ANIMATION_TIME); 
					mAnimatorItems.add(itemAnim);
			
			} else { 
				PropertyValuesHolder valueT = PropertyValuesHolder.ofInt(
						"top", item.getTop() + mUpDownHeight[1]); 
				PropertyValuesHolder valueB = PropertyValuesHolder.ofInt(
						"bottom", item.getBottom() + mUpDownHeight[1]);
			 
				PropertyValuesHolder alphaV = PropertyValuesHolder.ofFloat(
						"alpha", 0.1f); 
				ObjectAnimator itemAnim = ObjectAnimator
						.ofPropertyValuesHolder(item, valueT, valueB, alphaV); 
				itemAnim.setDuration(ANIMATION_TIME); 
				itemAnim.addListener(new AnimatorListenerAdapter() { 

					@Override
					public void onAnimationEnd(Animator animation) { 
						mBackgroundLayer.updateBackgroundDownViewLayout(); // refresh the click area
					}
				});
				mAnimatorItems.add(itemAnim);
			}

		}

		for (final View item : mUpViewList) {
			if (item.equals(mFolderButtonCache)) {
				   // the folder button cache is only moved
				    PropertyValuesHolder valueT = PropertyValuesHolder.ofInt(
						"top", item.getTop() - mUpDownHeight[0]); 
				    PropertyValuesHolder valueB = PropertyValuesHolder
						.ofInt("bottom", item.getBottom()
								- mUpDownHeight[0]);
				    ObjectAnimator itemAnim = ObjectAnimator
						.ofPropertyValuesHolder(item, valueT, valueB);
			     	itemAnim.setDuration(ANIMATION_TIME);
			    	itemAnim.addListener(new AnimatorListenerAdapter(){
				        @Override
				        public void onAnimationEnd(Animator animation) {
				        	// Writes the new position back so later layout passes keep the
				        	// snapshot where the animation left it.
				        	cacheLp.topMargin = mFolderButtonCache.getTop();		        	
				        } });		     	
				    mAnimatorItems.add(itemAnim);
			} else { // background part: moved and faded
				PropertyValuesHolder valueT = PropertyValuesHolder.ofInt(
						"top", item.getTop() - mUpDownHeight[0]);
				PropertyValuesHolder valueB = PropertyValuesHolder.ofInt(
						"bottom", item.getBottom() - mUpDownHeight[0]);
				PropertyValuesHolder alphaV = PropertyValuesHolder
						.ofFloat("alpha", 0.1f);
				ObjectAnimator itemAnim = ObjectAnimator
						.ofPropertyValuesHolder(item, valueT, valueB, alphaV);
				itemAnim.setDuration(ANIMATION_TIME);
				itemAnim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mBackgroundLayer.updateBackgroundUpViewLayout(); // refresh the click area after the animation ends
					} });
				mAnimatorItems.add(itemAnim);
			}
		}
		if (upDownHeight[0] == 0) { // not moved, but still faded
			PropertyValuesHolder alphaV = PropertyValuesHolder.ofFloat(
					"alpha", 0.1f);
			ObjectAnimator itemAnim = ObjectAnimator.ofPropertyValuesHolder(
					mBackgroundLayer.getBackgroundUpView(),  alphaV);
			itemAnim.setDuration(ANIMATION_TIME);
			mAnimatorItems.add(itemAnim);
		}
		// The lower background does not move but is still faded, like the upper one above.
		if (upDownHeight[1] == 0) {
			PropertyValuesHolder alphaV = PropertyValuesHolder.ofFloat(
					"alpha", 0.1f);
			ObjectAnimator itemAnim = ObjectAnimator.ofPropertyValuesHolder(
					mBackgroundLayer.getBackgroundDownView(), alphaV);
			itemAnim.setDuration(ANIMATION_TIME);
			mAnimatorItems.add(itemAnim);
		}
		if (upDownHeight[0] > 0) {
			// Growing upward from the button: the panel starts with zero height at its bottom edge
			// and its top rises to the final position.
			if (mDirection == ConstVal.TriangleDirection.DOWN) {
				int endTop = top;
				top = top + upDownHeight[0];
				mViewContainer.layout(left, top, right, bottom);
				PropertyValuesHolder topV = PropertyValuesHolder.ofInt("top",
						endTop);
				mFolderAni = ObjectAnimator.ofPropertyValuesHolder(
						mViewContainer, topV);
				mFolderAni.setDuration(ANIMATION_TIME);
					mFolderAni.addListener(new AnimatorListenerAdapter() {
		 				@Override
						public void onAnimationEnd(Animator animation) {
		 					// The animator changed only the view, so the fields are set here to
		 					// the final bounds.
		 					top = bottom - mContainerHeight;
		 					mViewContainer.layout(left, top, right, bottom);
						}

					});
				mAnimatorItems.add(mFolderAni);
			} else {
				// The panel starts as a zero-height strip at the split point, then its top rises
				// and its bottom drops at the same time.
				int endTop = top;
				int endBottom = bottom;
				top = top + upDownHeight[0];
				bottom = top;
				mViewContainer.layout(left, top, right, bottom);
				PropertyValuesHolder topV = PropertyValuesHolder.ofInt("top",
						endTop);
				PropertyValuesHolder bottomV = PropertyValuesHolder.ofInt(
						"bottom", endBottom);
				mFolderAni = ObjectAnimator.ofPropertyValuesHolder(
						mViewContainer, topV, bottomV);
				mFolderAni.setDuration(ANIMATION_TIME);
					mFolderAni.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// The field top still holds the start position, so subtracting the
							// upward share restores the final top.
							top = top - mUpDownHeight[0];
							bottom = top + mContainerHeight;
							mViewContainer.layout(left, top, right, bottom);
						}

					});
				mAnimatorItems.add(mFolderAni);
			}
		} else {
			// With no upward share the panel stays anchored at top and its bottom grows down to
			// the full height.
			int endBottom = bottom;
			bottom = top;
			mViewContainer.layout(left, top, right, bottom);
			PropertyValuesHolder bottomV = PropertyValuesHolder.ofInt("bottom",
					endBottom);
			mFolderAni = ObjectAnimator.ofPropertyValuesHolder(mViewContainer,
					bottomV);
			mFolderAni.setDuration(ANIMATION_TIME);
				mFolderAni.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {		
						bottom = top + mContainerHeight;		
						mViewContainer.layout(left, top, right, bottom);
					}

				});
			mAnimatorItems.add(mFolderAni);
		}

		// The dock viewport fades in every case, whether or not it moves.
		PropertyValuesHolder dAlphaV = PropertyValuesHolder.ofFloat(
				"alpha", 0.1f);
		ObjectAnimator dItemAnim = ObjectAnimator.ofPropertyValuesHolder(
				mDockViewport, dAlphaV);
		dItemAnim.setDuration(ANIMATION_TIME);
		mAnimatorItems.add(dItemAnim);

		AnimatorSet set = new AnimatorSet();
		// Sets one interpolator for the whole set; it applies to every animator in it.
		set.playTogether(mAnimatorItems);
		set.setInterpolator(new AccelerateDecelerateInterpolator());

		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {				
				// Posted so the work runs after the animation frame. When the folder view reports
				// state 2 it scrolls by the full folder height to the last rows.
				IosFolderEffect.this.post(new Runnable() {				
					@Override
					public void run() {
						if(mFolderView.getCurrentState() == 2){
							mScrollView.scrollTo(0, mFolderViewHeight);
						}
						mFolderViewContainer.effectEndCallBack(true);
						enableClickEvent();
					}				
				});		
			}
		});
		// Title and add button stay disabled until the end callback turns them back on, so a tap
		// cannot start an edit or the dialog mid-animation.
		disableClickEvent();
		set.start();
	}

	@SuppressLint("HandlerLeak")
	private void closeFolderAnimation() {
		// Drops the opening animators before gathering the closing ones.
		mAnimatorItems.clear();
		for (final View item : mDownViewList) {    //move back up
			if (item.equals(mDockViewport)) { 
				PropertyValuesHolder valueT = PropertyValuesHolder.ofInt(
						"top", item.getTop() - mUpDownHeight[1]);
				PropertyValuesHolder valueB = PropertyValuesHolder.ofInt(
						"bottom", item.getBottom() - mUpDownHeight[1]);
				PropertyValuesHolder alphaV = PropertyValuesHolder
						.ofFloat("alpha", 1.0f);
				ObjectAnimator itemAnim = ObjectAnimator
						.ofPropertyValuesHolder(item, valueT, valueB, alphaV);
				itemAnim.setDuration(ANIMATION_TIME);
				mAnimatorItems.add(itemAnim);
			
			} else { 
					PropertyValuesHolder valueT = PropertyValuesHolder.ofInt(
						"top", item.getTop() - mUpDownHeight[1]);
					PropertyValuesHolder valueB = PropertyValuesHolder.ofInt(
						"bottom", item.getBottom() - mUpDownHeight[1]);
					PropertyValuesHolder alphaV = PropertyValuesHolder.ofFloat(
						"alpha", 1.0f);
					ObjectAnimator itemAnim = ObjectAnimator
						.ofPropertyValuesHolder(item, valueT, valueB, alphaV);
					itemAnim.setDuration(ANIMATION_TIME);
					itemAnim.addListener(new AnimatorListenerAdapter(){
						@Override
						public void onAnimationEnd(Animator animation) {
							mBackgroundLayer.updateBackgroundDownViewLayout(); // refresh the click area
						}         	   
					});
					mAnimatorItems.add(itemAnim);
			}
		}
		for (final View item : mUpViewList) {    //move back down
			if (item.equals(mFolderButtonCache)) {
				   // the folder button cache is only moved
				PropertyValuesHolder valueT = PropertyValuesHolder.ofInt(
						"top", item.getTop() + mUpDownHeight[0]); 
				PropertyValuesHolder valueB = PropertyValuesHolder
						.ofInt("bottom", item.getBottom()
								+ mUpDownHeight[0]);
				ObjectAnimator itemAnim = ObjectAnimator
						.ofPropertyValuesHolder(item, valueT, valueB);
				itemAnim.setDuration(ANIMATION_TIME);
				mAnimatorItems.add(itemAnim);
			} else { // background part: moved and faded in
				PropertyValuesHolder valueT = PropertyValuesHolder.ofInt(
						"top", item.getTop() + mUpDownHeight[0]);
				PropertyValuesHolder valueB = PropertyValuesHolder.ofInt(
						"bottom", item.getBottom() + mUpDownHeight[0]);
				PropertyValuesHolder alphaV = PropertyValuesHolder
						.ofFloat("alpha", 1.0f);
				ObjectAnimator itemAnim = ObjectAnimator
						.ofPropertyValuesHolder(item, valueT, valueB, alphaV);
				itemAnim.setDuration(ANIMATION_TIME);
				itemAnim.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						mBackgroundLayer.updateBackgroundUpViewLayout(); // refresh
					}         	   
				});
				mAnimatorItems.add(itemAnim);
			}
		}
		if(mUpDownHeight[0] == 0){ // not moved, but still faded in
			PropertyValuesHolder alphaV = PropertyValuesHolder.ofFloat(
					"alpha", 1.0f);
			ObjectAnimator itemAnim = ObjectAnimator.ofPropertyValuesHolder(
					mBackgroundLayer.getBackgroundUpView(),alphaV);
			itemAnim.setDuration(ANIMATION_TIME);
			mAnimatorItems.add(itemAnim);
		}
		if(mUpDownHeight[1] == 0){
			PropertyValuesHolder alphaV = PropertyValuesHolder.ofFloat(
					"alpha", 1.0f);
			ObjectAnimator itemAnim = ObjectAnimator.ofPropertyValuesHolder(
					mBackgroundLayer.getBackgroundDownView(),alphaV);
			itemAnim.setDuration(ANIMATION_TIME);
			mAnimatorItems.add(itemAnim);
		}
		if(mUpDownHeight[0] > 0){
			if(mDirection == ConstVal.TriangleDirection.DOWN){
				// Top drops back to the bottom edge, so the panel shrinks to zero height at the
				// dock.
				int endTop = top + mUpDownHeight[0];

				PropertyValuesHolder topV = PropertyValuesHolder.ofInt(
						"top", endTop);
				mFolderAni = ObjectAnimator.ofPropertyValuesHolder(
						mViewContainer, topV);
				mFolderAni.setDuration(ANIMATION_TIME);
				mAnimatorItems.add(mFolderAni);
			}else{
				// Top and bottom both meet at the split point, collapsing the panel into a strip
				// there.
				int endTop = top + mUpDownHeight[0];
				int endBottom = endTop;

				PropertyValuesHolder topV = PropertyValuesHolder.ofInt(
						"top", endTop);
				PropertyValuesHolder bottomV = PropertyValuesHolder.ofInt(
						"bottom", endBottom);
				mFolderAni = ObjectAnimator.ofPropertyValuesHolder(
						mViewContainer, topV, bottomV);
				mFolderAni.setDuration(ANIMATION_TIME);
				mAnimatorItems.add(mFolderAni);
			}
		}else{
			// With no upward share only the bottom moves up to the top edge.
			int endBottom = top;

			PropertyValuesHolder bottomV = PropertyValuesHolder.ofInt(
					"bottom", endBottom);
			mFolderAni = ObjectAnimator.ofPropertyValuesHolder(
					mViewContainer, bottomV);
			mFolderAni.setDuration(ANIMATION_TIME);
			mAnimatorItems.add(mFolderAni);
		}
		
		PropertyValuesHolder dAlphaV = PropertyValuesHolder.ofFloat(
				"alpha", 1.0f);
		ObjectAnimator dItemAnim = ObjectAnimator.ofPropertyValuesHolder(
				mDockViewport, dAlphaV);
		dItemAnim.setDuration(ANIMATION_TIME);
		mAnimatorItems.add(dItemAnim);

		final AnimatorSet set = new AnimatorSet();
		set.playTogether(mAnimatorItems);
		disableClickEvent();
		set.start();

	set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				IosFolderEffect.this.post(new Runnable() {				
					@Override
					public void run() {
						// After the set ends: clipping is restored, the background layer is
						// released, the folder view is removed from the scroll view, the real
						// button and the page are shown again, and the references are cleared.
						mHomeScreen.getViewport().setClipChildren(true);
						if (mBackgroundLayer != null) {
							mBackgroundLayer.release();
						}
						mScrollView.removeAllViews();
						mFolderView = null;

						mFolderViewContainer.effectEndCallBack(false);
						mFolderButton.setVisibility(View.VISIBLE);
						mFolderButton = null;

						mLauncherPage.setVisibility(View.VISIBLE);
						mDockViewport = null;
						}		
				});		
			}
		});
		// playTogether has already taken the animators into the set, so clearing the lists here
		// does not affect it and leaves them empty for the next open.
		mAnimatorItems.clear();
		mDownViewList.clear();
		mUpViewList.clear();
	}

	// open
	@Override
	public void openFolderEffect(FolderView folderView, View v) {

		// Rows are the item count divided by four, rounded up: 9 items give 3 rows and 8 give 2;
		// the column count is stored globally because onLayout reads it.
		int num = folderView.getInfo().getItemsInfoList().size();
		LConfig.FolderView.column = 4;
		int mFolderColumn = LConfig.FolderView.column;
		if (num % mFolderColumn == 0) {
			mFolderRow = num / mFolderColumn;
		} else {
			mFolderRow = num / mFolderColumn + 1;
		}
		if (mFolderRow == 1) {
			ANIMATION_TIME = 350;
		} else {
			ANIMATION_TIME = 400;
		}
		
		// init must run first, since it sets mHomeScreen and mLauncherPage, which are used next.
		init(folderView, v);
		// Turning clipping off lets the shifted background views draw outside the viewport's
		// bounds while they move.
		mHomeScreen.getViewport().setClipChildren(false);
		mLauncherPage.setVisibility(View.GONE);
		setUpAnimations();
	}

	/**
	 * Changes the title only when the text differs from the stored one and has at least one
	 * non-space character; empty or all-space input keeps the old title, and setting i to the
	 * length ends the loop after the first hit.
	 */
	public void saveTitleText() {
		String text = mEditText.getText().toString();
		String oldText = mFolderButton.getInfo().getData().title;
		if (!oldText.contentEquals(text)) {
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) != ' ') {
					mTitle.setText(text);
					mTitle.invalidate();

					FolderButtonInfo folderButtonInfo = (FolderButtonInfo) mFolderButton
							.getInfo();
					folderButtonInfo.setTitle(text);
					i = text.length();
				}
			}
		}
	}

	// close
	@Override
	public void closeFolderEffect() {
		// If the title is being edited, the editor and keyboard are hidden first and the close
		// animation starts 200 ms later, sent through mHandler because TimerTask runs on the
		// Timer's own thread.
		if (mTitle.getVisibility() != View.VISIBLE) {
			changeVisibilityForEdit(false);
			dismissSoftInput();
			TimerTask task = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(CloseFolderAnimation);
				}
			};
			new Timer().schedule(task, 200);
			// Saving runs right away in both branches, before the close animation's end callback
			// clears mFolderButton, which saveTitleText reads.
			saveTitleText();
		} else {
			closeFolderAnimation();
			saveTitleText();
		}

	}

	/**
	 * Returns a new Rect from the current field bounds; during the open animation these change
	 * step by step.
	 */
	@Override
	public Rect getRect() {
		Rect rect = new Rect();
		rect.left = left;
		rect.right = right;
		rect.top = top;
		rect.bottom = bottom;
		return rect;
	}

	/**
	 * Counts rows again from the current item list, which adding apps can change, and uses the
	 * column count set at open. The panel is measured exactly at full width by mContainerHeight
	 * and placed at the field bounds, so a relayout mid-animation snaps it there.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int num = mFolderView.getInfo().getItemsInfoList().size();
		int mFolderColumn = LConfig.FolderView.column;
		if (num % mFolderColumn == 0) {
			mFolderRow = num / mFolderColumn;
		} else {
			mFolderRow = num / mFolderColumn + 1;
		}
		mFolderViewHeight = mFolderRow * mCellHeight
				+ LConfig.FolderView.topMargin
				+ LConfig.FolderView.bottomMargin;
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(mFolderViewWidth,
				MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(mContainerHeight,
				MeasureSpec.EXACTLY);
		mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);
		mViewContainer.layout(left, top, right, bottom);
		mFolderView.measure(mFolderViewWidth, mFolderViewHeight);
		mFolderView.layout(0, 0, mFolderViewWidth, mFolderViewHeight);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mFolderViewContainer != null) {
			mFolderViewContainer.closeFolder();
		}
	}

	/**
	 * While editing, stores non-blank text (without the changed-text check saveTitleText makes),
	 * leaves edit mode and returns false; when not editing it returns true.
	 */
	@Override
	public boolean onClickFolderViewContainer() {
		boolean result = false;
		if (mEditContainer.getVisibility() == View.VISIBLE) {
			String text = mEditText.getText().toString();
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) != ' ') {
					mTitle.setText(text);
					mTitle.invalidate();

					FolderButtonInfo folderButtonInfo = (FolderButtonInfo) mFolderButton
							.getInfo();
					folderButtonInfo.setTitle(text);
					i = text.length();
				}
			}
			changeVisibilityForEdit(false);
			dismissSoftInput();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Called from the opening animation's end callback.
	 */
	private void enableClickEvent() {
		mRightButton.setEnabled(true);
		mTitle.setEnabled(true);
	}

	/**
	 * Called before each animation set starts.
	 */
	private void disableClickEvent() {
		mRightButton.setEnabled(false);
		mTitle.setEnabled(false);
	}

	@Override
	public void dismissSoftInput() {
		// Taking focus onto this view draws it away from mEditText, then the keyboard for this
		// window is hidden.
		requestFocus();
		mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
