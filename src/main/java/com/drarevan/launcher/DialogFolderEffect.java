/*
 * Shows a folder's contents as a dialog-style panel over a dimmed full-screen layer, with a title
 * bar that holds an inline rename editor and an add-apps button. openFolderEffect moves this view
 * into the shared folder container and the FolderView into the panel's ScrollView. init then
 * computes the panel bounds and every child's layout params from the screen size and orientation,
 * and openAnimate scales the panel out from the folder button's centre. closeAnimate scales it
 * back, detaches the FolderView and clears the folder references. The layout params are created
 * once in initView and only mutated afterwards; onLayout re-runs init, so mFolderView and
 * mFolderButton must already be set.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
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

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DialogFolderEffect extends ViewGroup implements FolderEffect {

	/**
	 * Kept for resource lookups, toasts, system services and the cast to LauncherApplication in
	 * showAddDialog.
	 */
	private Context mContext;

	/**
	 * Panel bounds in this view's coordinates; init recomputes them, and layout, scale pivots and
	 * getRect all read them.
	 */
	private int left = 0;
	private int right = 0;
	private int top = 0;
	private int bottom = 0;

	private FolderViewContainer mFolderViewContainer;

	/**
	 * Height of one folder row: the scaled icon height plus label height and icon-to-text gap;
	 * init recomputes it on every call.
	 */
	private int mCellHeight;

	/**
	 * Full-size black layer at 0x80 alpha, faded in and out together with the panel.
	 */
	private ImageView mBackground;
	/**
	 * The panel itself; its children are added in z-order: background, scrolling content, edit
	 * cover, then the title bar on top.
	 */
	private RelativeLayout mViewContainer;

	/**
	 * Rows times mCellHeight plus the folder's top and bottom margins; used as the ScrollView and
	 * FolderView height.
	 */
	private int mFolderViewHeight;
	private int mFolderViewWidth;

	private static final int FONT_SIZE = 12;

	/**
	 * Duration in milliseconds shared by every open and close animation, both panel and
	 * background.
	 */
	private int ANIMATION_TIME = 200;
	private RelativeLayout.LayoutParams bottomCLp;
	private InputMethodManager mInputMethodManager;
	private RelativeLayout.LayoutParams topCLp;
	private ImageView mContainerBg;
	private RelativeLayout.LayoutParams bgLp;
	private RelativeLayout mBottomContainer;
	private RelativeLayout mTopContainer;
	private ImageView mTitleBg;

	/**
	 * Brings the folder container and the drag view to the front of the container's parent before
	 * building the child views, then caches the input method service used by dismissSoftInput.
	 */
	public DialogFolderEffect(Context context) {
		super(context);
		mContext = context;
		mFolderViewContainer = ViewComponentsFactory
				.createFolderViewContainer(mContext);
		mFolderViewContainer.getParent()
				.bringChildToFront(mFolderViewContainer);
		mFolderViewContainer.getParent().bringChildToFront(
				ViewComponentsFactory.createDragView(mContext));
		initView();
		mInputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Builds the whole view tree once; nothing here depends on a particular folder, and init later
	 * sizes and positions everything through the stored layout params.
	 */
	private void initView() {
		mBackground = new ImageView(mContext);
		mBackground.setBackgroundColor(0x80000000);
		addView(mBackground);
		mViewContainer = new RelativeLayout(mContext);
		// The empty listener makes the panel clickable, so taps inside it are consumed by the
		// panel instead of reaching views behind it.
		mViewContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		addView(mViewContainer);

		mContainerBg = new ImageView(mContext);
		bgLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mContainerBg.setLayoutParams(bgLp);
		mContainerBg.setBackgroundResource(R.drawable.folder_window_bg_9);

		mTopContainer = new RelativeLayout(mContext);
		topCLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTopContainer.setLayoutParams(topCLp);

		mTitleBg = new ImageView(mContext);
		mTitleBg.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTitleBg.setBackgroundResource(R.drawable.folder_window_title);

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

		// Dimming cover over the folder content, shown only while the title is being edited; its
		// empty click listener swallows taps so folder items underneath cannot be opened mid-edit.
		mFolderCover = new ImageView(mContext);
		mFolderCover.setBackgroundColor(0x80000000);
		coverLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mFolderCover.setLayoutParams(coverLp);
		mFolderCover.setVisibility(View.INVISIBLE);
		mFolderCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mEditContainer = new RelativeLayout(mContext);
		editCLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mEditContainer.setLayoutParams(editCLp);
		mEditContainer.setVisibility(View.INVISIBLE);

		mTitle = new TextView(mContext);
		mTitle.setTextSize(15.0f);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		titleLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(titleLp);
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setSingleLine(true);
		mTitle.setTextColor(Color.rgb(255, 255, 255));
		// Refuses with a toast while the home screen is locked; otherwise it toggles edit mode. On
		// entry the editor is refilled with the stored title and fully selected, so typing
		// replaces it.
		mTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LConfig.isHomeScreenLock) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.long_press_disable_warning),
							Toast.LENGTH_SHORT).show();
				} else {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (mEditContainer.getVisibility() != View.VISIBLE) {
						changeVisibilityForEdit(true);
						mEditText.setText(mFolderButton.getInfo().getData().title);
						mEditText.selectAll();
						imm.showSoftInput(mEditText, 0);
					} else {
						changeVisibilityForEdit(false);
						dismissSoftInput();
					}
				}
			}
		});
		// Inline title editor; IME_FLAG_NO_FULLSCREEN and IME_FLAG_NO_EXTRACT_UI keep the keyboard
		// from covering the panel with a full-screen extract view.
		mEditText = new EditText(mContext);
		mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEditText.setTextSize(15.0f);
		mEditText.setTypeface(Typeface.DEFAULT_BOLD);
		mEditText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		mEditText.setTextColor(Color.rgb(255, 255, 255));
		mEditText.setBackgroundDrawable(null);
		editLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mEditText.setLayoutParams(editLp);

		mRightButton = new Button(mContext);
		rightButtonLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mRightButton.setLayoutParams(rightButtonLp);
		mRightButton.setBackgroundResource(R.drawable.folder_add);

		mRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LConfig.isHomeScreenLock) {
					showAddDialog();
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.long_press_disable_warning),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Swaps the add button's drawable for a pressed look; returning false lets the normal
		// click handling still run.
		mRightButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mRightButton
							.setBackgroundResource(R.drawable.folder_add_hover);
					break;
				case MotionEvent.ACTION_UP:
					mRightButton.setBackgroundResource(R.drawable.folder_add);
					break;
				}
				return false;
			}
		});

		mOkButton = new Button(mContext);
		okButtonLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mOkButton.setLayoutParams(okButtonLp);
		mOkButton.setText(R.string.button_ok);
		mOkButton.setTextSize(FONT_SIZE);
		mOkButton.setTextColor(Color.WHITE);
		mOkButton.setTypeface(Typeface.DEFAULT_BOLD);
		// Commits the text only if it contains at least one non-space character. Setting i to the
		// length ends the loop after the first hit. Example: "  " leaves the title unchanged,
		// while " Games" is stored untrimmed. Edit mode closes in both cases.
		mOkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = mEditText.getText().toString();
				for (int i = 0; i < text.length(); ++i) {
					if (text.charAt(i) != ' ') {
						mTitle.setText(text);
						mTitle.invalidate();
						FolderButtonInfo folderButtonInfo = ((FolderButtonInfo) mFolderButton
								.getInfo());
						folderButtonInfo.setTitle(text);
						i = text.length();
					}
				}
				changeVisibilityForEdit(false);
				dismissSoftInput();
			}
		});

		// Within the title bar, mEditContainer is added last so it draws over the title and add
		// button when shown.
		mEditContainer.addView(mEditText);
		mEditContainer.addView(mOkButton);
		mTopContainer.addView(mTitleBg);
		mTopContainer.addView(mTitle);
		mTopContainer.addView(mRightButton);
		mTopContainer.addView(mEditContainer);

		mBottomContainer.addView(mScrollView);
		mViewContainer.addView(mContainerBg);
		mViewContainer.addView(mBottomContainer);
		mViewContainer.addView(mFolderCover);
		mViewContainer.addView(mTopContainer);
	}

	/**
	 * Free slots are columns times rows minus the folder's current items. For example, a 4x4 grid
	 * holding 10 items lets the chooser pick up to 6. Exactly zero free slots shows a toast
	 * instead of the dialog.
	 */
	private void showAddDialog() {
		final int deltaCountToMax = LConfig.LauncherPage.defaultColumnCount
				* LConfig.LauncherPage.defaultRowCount
				- mFolderView.getAppItemsList().size();
		if (deltaCountToMax == 0) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.page_has_no_space),
					Toast.LENGTH_SHORT).show();
		} else {
			// Assumes mContext is the LauncherApplication; the chooser dialog is shared and comes
			// from the main window.
			final CustomChoiceDialog dialogChoiceapps = ((LauncherApplication) mContext)
					.getLauncher().getMainWindow().getAppListDialog();
			dialogChoiceapps.initUI(R.string.editableMode_add_apps,
					deltaCountToMax, true);
			dialogChoiceapps.show();
			dialogChoiceapps
					.setListener(new CustomChoiceDialog.CustomChoiceDialogListener() {

						@Override
						public void onConfirm() {
							ArrayList<ItemData> itemdataList = dialogChoiceapps
									.getChoicedItemData();
							// An empty selection adds nothing.
							if (itemdataList.size() > 0) {
								addItemFromChoiceDialogToFolder(itemdataList);
							}
						}

						@Override
						public void onCancel() {
						}

					});
		}
	}

	/**
	 * Builds a fresh ItemData for each chosen app, copying only package, activity, title, icon and
	 * intent. It is a 1x1 launcher button with cell position -1,-1 and owner "viewport", and is
	 * appended after the folder's existing items. When mFolderView is null, every item is dropped
	 * silently.
	 */
	public void addItemFromChoiceDialogToFolder(
			ArrayList<ItemData> itemdataList) {
		for (int i = 0; i < itemdataList.size(); i++) {
			ItemData newdata = itemdataList.get(i);
			ItemData data = new ItemData();
			data.packageName = newdata.packageName;
			data.activityName = newdata.activityName;
			data.cellX = -1;
			data.cellY = -1;
			data.spanX = 1;
			data.spanY = 1;
			data.owner = "viewport";
			data.preInstalled = 0;
			data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
			data.title = newdata.title;
			data.iconBitmap = newdata.iconBitmap;
			data.intent = newdata.intent;
			AppItemInfo info = new LauncherButtonInfo(mContext, data);
			if (mFolderView != null) {
				FolderViewInfo folderInfo = mFolderView.getInfo();
				folderInfo.addItemInfo(info, folderInfo.getItemsInfoList()
						.size());

			}
		}
	}

	/**
	 * true shows the editor and the cover and hides the title and add button; false reverses this
	 * and also re-shows the title background.
	 */
	private void changeVisibilityForEdit(boolean is) {
		if (is) {
			mEditContainer.setVisibility(View.VISIBLE);
			mFolderCover.setVisibility(View.VISIBLE);
			mRightButton.setVisibility(View.INVISIBLE);
			mTitle.setVisibility(View.INVISIBLE);
		} else {
			mEditContainer.setVisibility(View.INVISIBLE);
			mFolderCover.setVisibility(View.INVISIBLE);
			mRightButton.setVisibility(View.VISIBLE);
			mTitleBg.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads drawables from the theme map by key and falls back to the built-in resources when a
	 * key is missing; with no theme map, the backgrounds set in initView stay.
	 */
	private void changeTheme() {
		if (MainWindow.themeMaps != null) {

			Drawable bg_dra = MainWindow.themeMaps.get("folder_window_bg");
			mContainerBg.setBackgroundDrawable(null);
			if (bg_dra != null) {
				mContainerBg.setBackgroundDrawable(bg_dra);
			} else {
				mContainerBg.setBackgroundResource(R.drawable.folder_window_bg_9);
			}

			Drawable title_dra = MainWindow.themeMaps.get("folder_window_title");
			if (title_dra != null) {
				mTitleBg.setBackgroundDrawable(title_dra);
			} else {
				mTitleBg.setBackgroundResource(R.drawable.folder_window_title);
			}
		}
	}

	/**
	 * Computes all geometry for one folder. spacing is 1/40 of the screen width, so a 720 px
	 * screen gives 18. Each view is removed from any other parent before being added, because a
	 * view can have only one parent.
	 */
	private void init(FolderView folderView, View v) {
		int screenWidth = MainWindow.getScreenWidth();
		int screenHeight = MainWindow.getScreenHeight();
		int titleHeight = LConfig.FolderView.folderTitleHeight;
		int spacing = screenWidth / 40;

		mFolderView = folderView;
		mFolderButton = (FolderButton) v;
		// title
		mTitle.setText(mFolderButton.getInfo().getData().title);
		mEditText.setText(mFolderButton.getInfo().getData().title);
		if (!LConfig.isHomeScreenLock) {
			mEditText.setEnabled(true);
		} else {
			mEditText.setEnabled(false);
		}

		mCellHeight = (int) (LConfig.LauncherPage.iconWidth
				* LConfig.MainWindow.iconWidthRate * 1.2
				+ LConfig.LauncherButton.textHeight + LConfig.LauncherButton.iconTextSpace);

		// Attaches this effect to the folder container on first use, or moves it there if it sits
		// elsewhere.
		if (getParent() == null) {
			// add to fullscreen app
			mFolderViewContainer.addView(this);
		} else if (getParent() != mFolderViewContainer) {
			((ViewGroup) this.getParent()).removeView(this);
			mFolderViewContainer.addView(this);
		}
		if (folderView.getParent() == null) {
			mScrollView.addView(mFolderView);
		} else if (mFolderView.getParent() != mScrollView) {
			((ViewGroup) mFolderView.getParent()).removeView(mFolderView);
			mScrollView.addView(mFolderView);
		}

		// Must run before containerHeight is computed, because the padding read from mContainerBg
		// follows whichever background drawable is set.
		changeTheme();
		// Portrait height: background padding, title bar and exactly three rows, whatever the
		// folder's real row count.
		int containerHeight = mContainerBg.getPaddingTop()
				+ mContainerBg.getPaddingBottom() + titleHeight + mCellHeight
				* 3;

		// Portrait: full width minus spacing on each side, centred vertically. Example: 720x1280
		// with a containerHeight of 600 gives left 18, right 702, top 340, bottom 940. Other
		// orientation values keep the previous bounds.
		if (LConfig.ORIENTATION == LConfig.Orientation.PORTRAIT) {
			// layout position
			left = spacing;
			right = screenWidth - spacing;
			top = (screenHeight - containerHeight) / 2;
			bottom = top + containerHeight;
		} else if (LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE) {
			// layout position
			left = (screenWidth - (mCellHeight + spacing / 2)
					* 4 - mContainerBg.getPaddingLeft() - mContainerBg
					.getPaddingRight()) / 2;
			right = screenWidth - left;
			// The status bar height is subtracted unless the stored preference is true; an absent
			// preference counts as false.
			boolean statusBarInvisible = mContext.getSharedPreferences(
					"Settings", 0).getBoolean(
					"statusBarVisibilityPref", false);
			int statusBarHeight = 0;
			if (!statusBarInvisible) {
				statusBarHeight = getStatusBarHeight();
			}
			top = spacing / 2;
			bottom = screenHeight - statusBarHeight - spacing / 2;
		}

		// Uses the folder's real row count, unlike containerHeight, so the content can be taller
		// than the panel and scroll.
		mFolderViewHeight = mFolderButton.getFolderViewRowCount() * mCellHeight
				+ LConfig.FolderView.topMargin + LConfig.FolderView.bottomMargin;
		mFolderViewWidth = right - left;
		// background
		bgLp.width = right - left;
		bgLp.height = bottom - top;
		// Centres the add button and the title inside the upper 90% of the title bar. With
		// titleHeight 60: button 36, topMargin (54 - 36) / 2 = 9.
		float rate = 0.9f;
		// top container
		topCLp.topMargin = mContainerBg.getPaddingTop();
		topCLp.leftMargin = mContainerBg.getPaddingLeft();
		topCLp.height = titleHeight;
		topCLp.width = right - left - mContainerBg.getPaddingLeft()
				- mContainerBg.getPaddingRight();
		// edit container
		editCLp.width = right - left;
		editCLp.height = titleHeight;
		// add button
		rightButtonLp.width = (int) (titleHeight * 0.6);
		rightButtonLp.height = (int) (titleHeight * 0.6);
		// okButton
		okButtonLp.width = titleHeight * 2;
		okButtonLp.height = (int) (titleHeight * 0.9);
		// Right-aligns the add button inside the title bar with a 4 px inset.
		rightButtonLp.leftMargin = topCLp.width - rightButtonLp.width - 4;
		rightButtonLp.topMargin = (int) (topCLp.height * rate - rightButtonLp.height) / 2;
		okButtonLp.leftMargin = topCLp.width - okButtonLp.width;
		okButtonLp.topMargin = 0;
		// editText
		editLp.leftMargin = 0;
		editLp.height = okButtonLp.height;
		// The editor fills the width up to the OK button, less one spacing gap.
		editLp.width = okButtonLp.leftMargin - editLp.leftMargin - spacing;
		editLp.topMargin = okButtonLp.topMargin;
		// title
		titleLp.width = (int) (editLp.width * 0.9);
		titleLp.height = titleHeight;
		titleLp.leftMargin = mContainerBg.getPaddingLeft();
		titleLp.topMargin = (int) (topCLp.height * rate - titleLp.height) / 2;
		// bottomContainer
		bottomCLp.topMargin = topCLp.height + topCLp.topMargin;
		bottomCLp.leftMargin = 0;
		bottomCLp.height = bottom - top - bottomCLp.topMargin
				- mContainerBg.getPaddingBottom();
		bottomCLp.width = mFolderViewWidth;
		// cover
		coverLp.topMargin = 0;
		coverLp.leftMargin = 0;
		coverLp.height = bottom - top;
		coverLp.width = right - left;
		// scrollView
		scrollLp.height = mFolderViewHeight;
	}

	/**
	 * 动态获取状态栏高度
	 */
	public int getStatusBarHeight() {
		// Looks up the platform's internal dimen id by reflection and converts it to pixels; any
		// failure logs and keeps the fallback.
		int statusBarHeight = 38;// 默认38
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * The button centre uses getWidth for both axes; the centre only feeds the view-animation
	 * pivots.
	 */
	private void openAnimate() {
		int[] loc = new int[2];
		mFolderButton.getLocationOnScreen(loc);
		int buttonCenterX = loc[0] + mFolderButton.getWidth() / 2;
		int buttonCenterY = loc[1] + mFolderButton.getWidth() / 2;

		// Property path: the panel is measured and laid out at its final bounds first, so the
		// scale animates the full-size panel rather than an unlaid view.
		if (LConfig.usePropertyAnimation) {
			// open immediately
			int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right - left,
					MeasureSpec.EXACTLY);
			int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom - top,
					MeasureSpec.EXACTLY);
			mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);

			mViewContainer.layout(left, top, right, bottom);

			mViewContainer.setScaleX(0.0f);
			mViewContainer.setScaleY(0.0f);
			mViewContainer.setAlpha(0.0f);

			mViewContainer.setVisibility(View.VISIBLE);
			mFolderViewContainer.setVisibility(View.VISIBLE);
			mRightButton.setVisibility(View.VISIBLE);
			mTitleBg.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			// pivot point for scale
			mViewContainer.setPivotX(loc[0] - left
					+ mFolderButton.getWidth() / 2);
			mViewContainer.setPivotY(loc[1] - top
					+ mFolderButton.getWidth() / 2);
			// Hardware layer only while animating; both end and cancel reset it to none.
			mViewContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",
					1.0f);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX",
					1.0f);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY",
					1.0f);
			ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(
					mViewContainer, scaleX, scaleY, alpha);
			oa.setDuration(ANIMATION_TIME);
			oa.setInterpolator(new AccelerateDecelerateInterpolator());
			// At the end the panel and FolderView are laid out at final size and the container is
			// told the open finished. State 2 scrolls the content to its bottom, and clicks are
			// re-enabled.
			oa.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);

					int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right
							- left, MeasureSpec.EXACTLY);
					int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom
							- top, MeasureSpec.EXACTLY);
					mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);

					mViewContainer.layout(left, top, right, bottom);
					// fullscreen app
					mFolderViewContainer.effectEndCallBack(true);
					int widthMeasureSpecs = MeasureSpec.makeMeasureSpec(
							mFolderViewWidth, MeasureSpec.EXACTLY);
					int heightMeasureSpecs = MeasureSpec.makeMeasureSpec(
							mFolderViewHeight, MeasureSpec.EXACTLY);
					mFolderView.measure(widthMeasureSpecs, heightMeasureSpecs);
					mFolderView.layout(0, 0, mFolderViewWidth,
							mFolderViewHeight);
					if (mFolderView.getCurrentState() == 2) {
						mScrollView.scrollTo(0, mFolderViewHeight);
					}
					enableClickEvent();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
				}
			});
			// Title and add button stay disabled until the open animation ends, so edit mode or
			// the chooser cannot start mid-animation.
			disableClickEvent();
			oa.start();

			// The same alpha holder fades the dim background in parallel with the panel.
			ObjectAnimator ob = ObjectAnimator.ofPropertyValuesHolder(
					mBackground, alpha);
			ob.setDuration(ANIMATION_TIME);
			ob.setInterpolator(new AccelerateDecelerateInterpolator());
			ob.start();
		} else {
			// View-animation path: views are made visible first, and fillAfter keeps the final
			// transform; the scale pivot is given in absolute pixels relative to the panel.
			mViewContainer.setVisibility(View.VISIBLE);
			mFolderViewContainer.setVisibility(View.VISIBLE);
			mRightButton.setVisibility(View.VISIBLE);
			mTitleBg.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);

			AnimationSet set = new AnimationSet(true);
			ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
					buttonCenterX - left, buttonCenterY - top);
			scale.setInterpolator(new AccelerateDecelerateInterpolator());
			scale.setDuration(ANIMATION_TIME);
			scale.setFillAfter(true);
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(ANIMATION_TIME);
			alpha.setFillAfter(true);
			set.addAnimation(alpha);
			set.addAnimation(scale);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right
							- left, MeasureSpec.EXACTLY);
					int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom
							- top, MeasureSpec.EXACTLY);
					mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);

					mViewContainer.layout(left, top, right, bottom);
					// fullscreen app
					mFolderViewContainer.effectEndCallBack(true);
					int widthMeasureSpecs = MeasureSpec.makeMeasureSpec(
							mFolderViewWidth, MeasureSpec.EXACTLY);
					int heightMeasureSpecs = MeasureSpec.makeMeasureSpec(
							mFolderViewHeight, MeasureSpec.EXACTLY);
					mFolderView.measure(widthMeasureSpecs, heightMeasureSpecs);
					mFolderView.layout(0, 0, mFolderViewWidth,
							mFolderViewHeight);
					if (mFolderView.getCurrentState() == 2) {
						mScrollView.scrollTo(0, mFolderViewHeight);
					}
					enableClickEvent();
				}
			});
			disableClickEvent();
			// Drops any animation still running on the panel before starting the new set.
			mViewContainer.clearAnimation();
			mViewContainer.startAnimation(set);
			mBackground.startAnimation(alpha);
		}
	}

	/**
	 * Leaving edit mode here discards any uncommitted title text, and the keyboard is hidden
	 * before the panel shrinks.
	 */
	private void closeAnimate() {
		changeVisibilityForEdit(false);
		dismissSoftInput();
		int[] loc = new int[2];
		mFolderButton.getLocationOnScreen(loc);
		int buttonCenterX = loc[0] + mFolderButton.getWidth() / 2;
		int buttonCenterY = loc[1] + mFolderButton.getWidth() / 2;

		// Animates to scale 0 and alpha 0 around the button centre, mirroring the open.
		if (LConfig.usePropertyAnimation) {
			// pivot point for scale
			mViewContainer.setPivotX(loc[0] - left
					+ mFolderButton.getWidth() / 2);
			mViewContainer.setPivotY(loc[1] - top
					+ mFolderButton.getWidth() / 2);
			mViewContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",
					0.0f);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX",
					0.0f);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY",
					0.0f);
			ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(
					mViewContainer, scaleX, scaleY, alpha);
			oa.setDuration(ANIMATION_TIME);
			oa.setInterpolator(new DecelerateInterpolator());
			// Only at the end is the FolderView detached and the references cleared; a cancel
			// resets just the layer type, so the folder stays attached and referenced.
			oa.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
					mScrollView.removeAllViews();
					mViewContainer.setVisibility(INVISIBLE);
					// fullscreen app
					mFolderViewContainer.effectEndCallBack(false);
					mFolderView = null;
					mFolderButton = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					mViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
				}
			});
			oa.start();

			ObjectAnimator ob = ObjectAnimator.ofPropertyValuesHolder(
					mBackground, alpha);
			ob.setDuration(ANIMATION_TIME);
			ob.setInterpolator(new AccelerateDecelerateInterpolator());
			ob.start();
		} else {
			// View-animation close: fillAfter holds the panel at scale 0 and alpha 0 until it is
			// made invisible in onAnimationEnd.
			AnimationSet set = new AnimationSet(true);
			ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f,
					buttonCenterX - left, buttonCenterY - top);
			scale.setDuration(ANIMATION_TIME);
			scale.setInterpolator(new DecelerateInterpolator());
			scale.setFillAfter(true);
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			alpha.setDuration(ANIMATION_TIME);
			alpha.setFillAfter(true);
			set.addAnimation(alpha);
			set.addAnimation(scale);
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mScrollView.removeAllViews();
					mViewContainer.setVisibility(INVISIBLE);
					// fullscreen app
					mFolderViewContainer.effectEndCallBack(false);
					mFolderView = null;
					mFolderButton = null;
				}
			});
			mViewContainer.clearAnimation();
			mViewContainer.startAnimation(set);
			mBackground.startAnimation(alpha);
		}
	}

	/**
	 * Brings the container and the drag view to the front again and sets the shared column count
	 * to 4. init must run before openAnimate, which reads the bounds and mFolderButton it sets.
	 */
	@Override
	public void openFolderEffect(FolderView folderView, View v) {
		mFolderViewContainer.getParent()
				.bringChildToFront(mFolderViewContainer);
		mFolderViewContainer.getParent().bringChildToFront(
				ViewComponentsFactory.createDragView(mContext));
		LConfig.FolderView.column = 4;
		init(folderView, v);
		// start animate for open it
		openAnimate();
	}

	private RelativeLayout.LayoutParams coverLp;

	private RelativeLayout.LayoutParams scrollLp;

	private FolderButton mFolderButton;

	private ScrollView mScrollView;

	private ImageView mFolderCover;

	private FolderView mFolderView;

	@Override
	public void closeFolderEffect() {
		// start animate for close it
		closeAnimate();
	}

	/**
	 * Returns a new Rect, so callers cannot move the panel by editing it.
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

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBackground.layout(0, 0, r - l, b - t);
		init(mFolderView, mFolderButton);
		// recompute hight
		mFolderViewHeight = mFolderButton.getFolderViewRowCount() * mCellHeight
				+ LConfig.FolderView.topMargin + LConfig.FolderView.bottomMargin;
		scrollLp.height = mFolderViewHeight;

		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right - left,
				MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom - top,
				MeasureSpec.EXACTLY);
		mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);

		mViewContainer.layout(left, top, right, bottom);
		int widthMeasureSpecs = MeasureSpec.makeMeasureSpec(mFolderViewWidth,
				MeasureSpec.EXACTLY);
		int heightMeasureSpecs = MeasureSpec.makeMeasureSpec(mFolderViewHeight,
				MeasureSpec.EXACTLY);
		mFolderView.measure(widthMeasureSpecs, heightMeasureSpecs);
		mFolderView.layout(0, 0, mFolderViewWidth, mFolderViewHeight);
	}

	private EditText mEditText;

	private Button mRightButton;

	private TextView mTitle;

	private RelativeLayout.LayoutParams rightButtonLp;

	private RelativeLayout.LayoutParams titleLp;

	private RelativeLayout.LayoutParams editCLp;

	private RelativeLayout.LayoutParams okButtonLp;

	private RelativeLayout.LayoutParams editLp;

	private RelativeLayout mEditContainer;

	private Button mOkButton;

	private boolean isShowDialog = false;

	/**
	 * Returns false when the click was handled here: while isShowDialog is set, or when an open
	 * title edit is committed, using the same rule as the OK button. Otherwise it returns true.
	 */
	@Override
	public boolean onClickFolderViewContainer() {
		if (isShowDialog) {
			return false;
		}
		if (mEditContainer.getVisibility() == View.VISIBLE) {
			String text = mEditText.getText().toString();
			for (int i = 0; i < text.length(); ++i) {
				if (text.charAt(i) != ' ') {
					mTitle.setText(text);
					mTitle.invalidate();
					FolderButtonInfo folderButtonInfo = ((FolderButtonInfo) mFolderButton
							.getInfo());
					folderButtonInfo.setTitle(text);
					i = text.length();
				}
			}
			changeVisibilityForEdit(false);
			dismissSoftInput();
			return false;
		}

		return true;
	}

	/**
	 * Used by openAnimate to lock the title and add button during the open animation.
	 */
	private void enableClickEvent() {
		mRightButton.setEnabled(true);
		mTitle.setEnabled(true);
	}

	private void disableClickEvent() {
		mRightButton.setEnabled(false);
		mTitle.setEnabled(false);
	}

	@Override
	public void dismissSoftInput() {
		requestFocus();
		mInputMethodManager.hideSoftInputFromWindow(
				this.getWindowToken(), 0);
	}
}
