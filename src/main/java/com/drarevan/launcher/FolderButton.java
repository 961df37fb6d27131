/*
 * Shows a launcher folder as one cell: a square icon area of item thumbnails with a title label
 * under it, and a tap opens the folder's FolderView through a FolderViewContainer. setInfo must
 * run before most other methods, because it builds the FolderView, the child views and the
 * listeners that the rest of the class uses. Item add and remove events from FolderButtonInfo
 * refresh the thumbnails. When a folder falls below two items it is detached from the container
 * and is either removed or flagged so that a later drop can turn it back into a launcher button.
 * Drag-and-drop state callbacks show the shared DragView, and preference changes toggle the label
 * or relayout.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.folder.FolderIconTypeImp;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderButton extends AppItem implements DragView.DragViewObserver, FolderViewContainer.FolderViewObserver,
		PreferencesManager.OnPreferenceChangedListener {

	private String TAG = "FolderButton";
	private TextView mButtonText;
	private FolderViewInfo mPageInfo;
	private FolderButtonInfo mInfo;
	private ImageView bgImg;
	private ImageView folderBgImg;
	private FrameLayout iconClipContainer;
	/**
	 * Holds minIconCount FolderThumbnail views; entry i is paired with entry i of layoutList,
	 * which the folder icon style uses to position it.
	 */
	private List<View> iconList;
	private List<FrameLayout.LayoutParams> layoutList;
	private float mMotionDownX;
	private float mMotionDownY;
	private FolderViewContainer mFolderViewContainer;
	private FolderView mFolderView;
	/**
	 * Set when a shrinking folder should turn back into a plain launcher button on the next drop
	 * that is not completed; dragViewDrop and getChangeTypeLastItemInfo read it.
	 */
	private boolean isChangeType = false;
	/**
	 * Keeps the conversion flag so changeEnterOrLeaveEffect can clear isChangeType while a drag
	 * hovers over the folder and restore it when the drag leaves.
	 */
	private boolean isChangeTypeTmp = false;
	private ConstVal.FolderType mCurrentFolderType;
	/**
	 * One more slot than the configured thumbnail count; refreshUI uses the extra, last slot for
	 * the newest item when the folder holds more items than the other slots.
	 */
	private int minIconCount = LConfig.FOLDERBUTTON_THUMBNAIL_COUNT + 1;

	/**
	 * INVISIBLE rather than GONE, so the label keeps its space and onLayout still measures it.
	 */
	public void showButtonText(boolean visible) {
		if (visible) {
			mButtonText.setVisibility(View.VISIBLE);
		} else {
			mButtonText.setVisibility(View.INVISIBLE);
		}
	}

	public FolderButton(Context context) {
		this(context, null);
	}

	/**
	 * Records the folder style in use so iconLayout can tell when LConfig.folderType changes
	 * later, and turns off child clipping so children can draw outside this view.
	 */
	public FolderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurrentFolderType = LConfig.folderType;
		setWillNotDraw(false);
		mContext = context;
		this.mFolderViewContainer = ViewComponentsFactory.createFolderViewContainer(mContext);
		this.dragView = (DragView)ViewComponentsFactory.createDragView(getContext());
		setClipChildren(false);
	}

	@Override
	public void setInfo(AppItemInfo info) {
		mInfo = (FolderButtonInfo) info;
		this.mPageInfo = mInfo.getFolderViewInfo();
		this.mFolderView = (FolderView) ViewComponentsFactory.createItemsContainer(mContext, mContainer, mPageInfo,
				ConstVal.ItemsContainerType.FOLDER_VIEW);
		this.mFolderView.setFolderButton(this);
		initView(mContext);
		setEventListener();
		PreferencesManager.getInstance().addPreferenceChangedListener(this);
		showButtonText(checkIconLabelPrefValue());
	}

	/**
	 * Rounds up: 7 items in 4 columns gives ceil(1.75) = 2 rows; an empty folder gives 0.
	 */
	public int getFolderViewRowCount() {
		int childSize = this.mPageInfo.getItemsInfoList().size();
		int column = LConfig.FolderView.column;
		int count = (int) Math.ceil((float) childSize / column);
		return count;
	}

	private void initView(Context context) {
		bgImg = new ImageView(context);
		bgImg.setVisibility(View.INVISIBLE);
		folderBgImg = new ImageView(context);
		iconClipContainer = new FrameLayout(context);
		iconClipContainer.setClipChildren(true);
		iconList = new ArrayList<View>();
		layoutList = new ArrayList<FrameLayout.LayoutParams>();
		for (int i = 0; i < minIconCount; i++) {
			FolderThumbnail view = new FolderThumbnail(context);
			FrameLayout.LayoutParams layoutP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutP);
			iconList.add(view);
			layoutList.add(layoutP);
		}
		// Adds the thumbnails in reverse order, so index 0 is added last and draws on top of the
		// others.
		for (int i = minIconCount - 1; i > -1; i--) {
			iconClipContainer.addView(iconList.get(i));
		}
		mButtonText = new TextView(context);
		
		mButtonText.setPadding(5, 0, 5, 0);
		mButtonText.setGravity(Gravity.CENTER_HORIZONTAL);
		mButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LConfig.LauncherButton.fontSize);
		if(LConfig.LauncherButton.textLines == 1){
			mButtonText.setSingleLine();
		}else{
			mButtonText.setLines(LConfig.LauncherButton.textLines);
		}
		mButtonText.setTextColor(Color.WHITE);
		mButtonText.setShadowLayer(4, 0, 2, Color.BLACK);
		mButtonText.setEllipsize(TextUtils.TruncateAt.END);
		addView(bgImg);
		addView(folderBgImg);
		addView(iconClipContainer);
		addView(mButtonText);
		// Reads mInfo, so this method only works after setInfo has assigned it.
		mButtonText.setText(mInfo.getData().title);
		if (mContainer instanceof Dock) {
			showButtonText(false);
		}
		if (LConfig.usePropertyAnimation) {
			createEditableAnimation();
		}
		connectInfoListener();
		// Applies any theme that is already loaded, so a folder created after a theme change
		// matches the other icons.
		if (MainWindow.themeMaps != null || MainWindow.appMaps != null) {
			mFolderView.changeTheme(MainWindow.themeMaps, MainWindow.appMaps);
		}
		refreshUI();
		ViewComponentsFactory.createFolderIcon().updateFolderIconUI(iconList, bgImg, folderBgImg);
	}

	/**
	 * Fills the first minIconCount - 1 thumbnails with the first items in order, clears the unused
	 * ones, and puts the last item into the extra slot when there are more. Example with
	 * minIconCount 5: 3 items fill slots 0 to 2 and clear slot 3; 6 items fill slots 0 to 3 with
	 * items 0 to 3 and slot 4 with item 5. Every item must be a LauncherButton holding a
	 * LauncherButtonInfo, or the casts throw.
	 */
	public void refreshUI() {
		List<AppItem> appItemList = this.mFolderView.getAppItemsList();
		int count = appItemList.size();
		for (int i = 0; i < (count <= minIconCount - 1 ? count : minIconCount - 1); i++) {
			((FolderThumbnail) iconList.get(i)).changeInfo((LauncherButtonInfo) ((LauncherButton) appItemList.get(i))
					.getInfo());
		}
		// Clears thumbnails left over from items that have been removed.
		if (count < minIconCount - 1) {
			for (int i = count; i < minIconCount - 1; i++) {
				((FolderThumbnail) iconList.get(i)).changeInfo(null);
			}
		}
		// the extra last thumbnail shows the most recently added item
		if (count > minIconCount - 1) {
			((FolderThumbnail) iconList.get(minIconCount - 1))
					.changeInfo((LauncherButtonInfo) ((LauncherButton) appItemList.get(count - 1)).getInfo());
		}
	}

	/**
	 * Reapplies the folder style only when the global type changed since the last layout, then
	 * positions the thumbnails for the current icon width.
	 */
	private void iconLayout(int folderW) {
		if (mCurrentFolderType != LConfig.folderType) {
			ViewComponentsFactory.createFolderIcon().updateFolderIconUI(iconList, bgImg, folderBgImg);
			mCurrentFolderType = LConfig.folderType;
		}
		ViewComponentsFactory.createFolderIcon().minIconLayout(iconList, layoutList, folderW);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The base icon width comes from the container type. crossW is 40% of that width and half
		// of it becomes the top margin. Example: iconW 60 gives crossW 24, an icon top of 12 and a
		// label width of 102.
		float buttonFontSize = LConfig.LauncherButton.fontSize;
		int w = r - l;
		int iconW;
		int crossW;
		if (mContainer instanceof AllAppPage) {
			iconW = LConfig.AllAppPage.iconWidth;
			crossW = (int) (iconW * 0.4);
		} else if (mContainer instanceof Dock) {
			iconW = LConfig.Dock.iconWidth;
			crossW = (int) (iconW * 0.4);
		} else {
			iconW = LConfig.LauncherPage.iconWidth;
			crossW = (int) (iconW * 0.4);
		}
		int textW = (int) (iconW * 1.7);
		int textH = LConfig.LauncherButton.textHeight;

		// The width rate is applied after crossW and textW are derived, so those use the unscaled
		// width; the int *= float assignment truncates.
		iconW *= LConfig.MainWindow.iconWidthRate;
		
		// On a launcher page the grid scale also shrinks the text, and the label is clamped so it
		// never exceeds the cell's width or height.
		if (mContainer instanceof LauncherPage) {
			float scale = getGridScalePercent();
			iconW *= scale;
			buttonFontSize *= scale;
			textW *= scale;
			textH *= scale;
			if (textW > w) {
				textW = w;
			}
			if (textH > b - t) {
				textH = b - t;
			}
		}
		
		mButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,buttonFontSize);
		mButtonText.setEllipsize(TextUtils.TruncateAt.END);
		mButtonText.setLines(LConfig.LauncherButton.textLines);
		int l_iconL = (w - iconW) / 2;
		int l_iconT = crossW / 2;
		int l_textT = l_iconT + iconW + LConfig.LauncherButton.iconTextSpace;
		
		// In landscape the icon sits at the very top and the label directly below it, with no gap.
		if(LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE){
			l_iconT = 0;
			l_textT = l_iconT + iconW;
		}
		
		int l_textL = (w - textW) / 2;
		bgImg.layout(l_iconL, l_iconT, l_iconL + iconW, l_iconT + iconW);
		folderBgImg.layout(l_iconL, l_iconT, l_iconL + iconW, l_iconT + iconW);
		iconLayout(iconW);
		// The container is measured at exactly iconW by iconW before layout, so the thumbnails are
		// placed inside the icon square.
		iconClipContainer.measure(MeasureSpec.makeMeasureSpec(iconW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				iconW, MeasureSpec.EXACTLY));
		iconClipContainer.layout(l_iconL, l_iconT, l_iconL + iconW, l_iconT + iconW);
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(textW, MeasureSpec.EXACTLY);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(textH, MeasureSpec.EXACTLY);
		mButtonText.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		mButtonText.layout(l_textL, l_textT, l_textL + textW, l_textT + textH);
	}

	private void setEventListener() {
		// Starts drag-and-drop through dndHint unless in preview mode or the home screen is
		// locked, in which case a toast is shown. A long press in edit mode also switches back to
		// normal mode.
		iconClipContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.HOME_PREVIEW) {
					if (LConfig.isHomeScreenLock == false) {
						dndHint.emit(mInfo);
					}else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.long_press_disable_warning), Toast.LENGTH_SHORT).show();
					}
				}
				if (WindowSwitcher.getInstance().getCurrentWindowMode().equals(WindowSwitcher.WindowModeType.HOME_EDIT)) {
					WindowSwitcher.getInstance().changeOperationModeTo(WindowSwitcher.WindowModeType.HOME_NORMAL);
				}
				return false;
			}
		});
		iconClipContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.HOME_EDIT)
						&& (WindowSwitcher.getInstance().getCurrentWindowMode() != WindowSwitcher.WindowModeType.HOME_PREVIEW)) {
					openFolder();
				}
			}
		});
		// Stores the raw press position, which onDndEntered uses to place the DragView; it returns
		// false so clicks and long clicks still fire.
		iconClipContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mMotionDownX = event.getRawX();
					mMotionDownY = event.getRawY();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Keeps the thumbnails and title in step with the info object's item list and title.
	 */
	private void connectInfoListener() {
		mInfo.addInfoListener(new FolderButtonInfo.FolderButtonInfoListener() {

			public void onAddItemToFolder(AppItemInfo info) {
				refreshUI();
			}

			public void onRemoveItemToFolder(AppItemInfo info) {
				// Below two items the open folder is detached. The detach is posted so it runs
				// after this callback returns rather than during it.
				if (mPageInfo.getItemsInfoList().size() < 2) {
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							mFolderViewContainer.detach(FolderButton.this);
						}
					});
					// An empty folder clears its first thumbnail and removes itself from the
					// container's info, but only when no drag is in progress.
					if (mPageInfo.getItemsInfoList().size() == 0) {
						((FolderThumbnail) iconList.get(0)).changeInfo(null);
						if (dragView != null && !dragView.isDragging()) {
							mContainer.getInfo().removeItemInfo(mInfo, false);
						}
					}else{
						refreshUI();
					}
					// When the FolderView reports state 2, the folder is flagged so dragViewDrop
					// can convert it into a launcher button.
					if(mFolderView.getCurrentState() == 2){
						isChangeType = true;
						isChangeTypeTmp = true;
					}
				} else {
					refreshUI();
				}
			}

			public void refreshIcon() {
				refreshUI();
			}

			public void changeTitle(String title) {
				mButtonText.setText(title);
			}
		});
	}

	@Override
	protected void onDndEntered(int from, int to, Object data) {
		if (ConstVal.DEBUG_STATEMACHINE) {
			Log.d(TAG, ":enter dnd state");
		}
		showButtonText(false);
		dragView.show(this, data, (int) mMotionDownX, (int) mMotionDownY, ConstVal.DragActionType.DRAG_ACTION_MOVE);
		connectDragViewDropSignal();
		if ((FolderButtonInfo) data == mInfo) {
			vibrator.vibrate(15L);
		}
	}

	@Override
	protected void onDndExited(int from, int to, Object data) {
		if (ConstVal.DEBUG_STATEMACHINE) {
			Log.d(TAG, ":leave dnd state");
		}
		if ((dragView != null) && (dragView.getDragViewDropType() == ConstVal.DragViewDropType.REMOVE)) {
			mFolderViewContainer.detach(this);
			mContainer.removeItemFromUsr(this);
		} else {
			setVisibility(VISIBLE);
		}
		if (!(mContainer instanceof Dock)) {
			if (checkIconLabelPrefValue()) {
				showButtonText(true);
			}
		}
	}

	@Override
	protected void onStaticEntered(int from, int to, Object data) {
		return;
	}

	private void createEditableAnimation() {
		// Both keyframes are 0 and the repeat count -1 means infinite, so the animator cycles
		// every 400 ms without changing the rotation.
		editableObjAni = ObjectAnimator.ofFloat(this, "rotation", new float[] { 0.0f, 0.0f });
		editableObjAni.setDuration(400);
		editableObjAni.setRepeatCount(-1);

		editableObjAni.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
	}

	@Override
	public AppItemInfo getInfo() {
		return mInfo;
	}

	@Override
	public void connectStateSignal() {
		super.connectStateSignal();
		StateSignal.connect(mFolderView.dndEntered, mContainer.dndHint);
		StateSignal.connect(mFolderView.staticEntered, mContainer.staticHint);
		mFolderView.setContainer(mContainer);
	}

	@Override
	public void disconnectStateSignal() {
		super.disconnectStateSignal();
		mFolderView.onDestroy();
	}

	@Override
	public void connectDragViewPostitionChangedSiganl() {
		dragView.attach(this);
	}

	@Override
	public void connectDragViewDropSignal() {
		dragView.attach(this);
	}

	@Override
	public void disconnectDragViewPostitionChangedSiganl() {

	}

	@Override
	public void disconnectDragViewDropSignal() {
		dragView.detach(this);
	}

	public void dragViewPositionChanged(int x, int y) {
	}

	@Override
	public void dragViewDrop(boolean isCompleted) {
		if (isCompleted) {
			staticHint.emit(null);
		} else {
			if(isChangeType && mInfo.getFolderViewInfo().getItemsInfoList().size() <= 1 && dragView.mLastFolderButton == null){
				if (getParent() != null) {
					if (mContainer instanceof LauncherPage) {
						((LauncherPage) mContainer).getInfo().changeButtonType(mInfo,
								ConstVal.ItemType.LAUNCHER_BUTTON);
					} else if (mContainer instanceof Dock) {
						((Dock) mContainer).getInfo().changeButtonType(mInfo, ConstVal.ItemType.LAUNCHER_BUTTON);
					}
				}
			}
			isChangeType = false;
			isChangeTypeTmp = false;
		}
	}

	@Override
	public Bitmap getViewBitmap() {
		Canvas canvas = new Canvas();
		int w = 0;
		int h = 0;
		if (iconClipContainer.getVisibility() == VISIBLE) {
			w = iconClipContainer.getWidth();
			h = iconClipContainer.getHeight();
		}
		if (w == 0 || h == 0) {
			w = (int) (LConfig.LauncherPage.iconWidth * LConfig.MainWindow.iconWidthRate);
			h = w;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		if (bgImg.getVisibility() == VISIBLE) {
			bgImg.draw(canvas);
		}
		if (folderBgImg.getVisibility() == VISIBLE) {
			folderBgImg.draw(canvas);
		}
		if (iconClipContainer.getVisibility() == VISIBLE) {
			iconClipContainer.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Acts only while the container is GONE, so a tap while a folder is already shown does
	 * nothing.
	 */
	public void openFolder() {
		if (mFolderViewContainer.getVisibility() == View.GONE) {
			connectDragViewDropSignal();
			mFolderViewContainer.attach(this);
			mFolderViewContainer.openFolder(this.mFolderView, this);
		}

	}

	/**
	 * After the close animation ends, the button refreshes its thumbnails and removes itself if
	 * the folder is empty. The detach is posted to run after this callback.
	 */
	public void openOrCloseFolder(ConstVal.FolderStatus status) {
		if (status == ConstVal.FolderStatus.END_CLOSE) {
			refreshUI();
			if(mPageInfo.getItemsInfoList().size() == 0){
				mContainer.removeItemFromUsr(this);
			}
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mFolderViewContainer.detach(FolderButton.this);
				}
			});

		}
	}

	@Override
	public void changeTheme(HashMap<String, Drawable> themeMaps, HashMap<String, String> appMaps) {
		mFolderView.changeTheme(themeMaps, appMaps);
		refreshUI();
	}

	/**
	 * Animates for 150 ms. s enlarges the DragView by 15 dp: with a width of 100 and a density of
	 * 2, s is 1.3. Entering scales the DragView from 1.3 to 1.0, fades it from 1.0 to 0.75 and
	 * fades this button from 1.0 to 0.6; leaving reverses each change.
	 */
	public void changeEnterOrLeaveEffect(final boolean enter) {
		if (enter) {
			isChangeType = false;
		} else {
			isChangeType = isChangeTypeTmp;
		}
		ViewComponentsFactory.createFolderIcon().changeEnterOrLeaveEffect(enter, bgImg, folderBgImg);
		final FolderButton button = this;
		ValueAnimator draggedViewValueAnimator = new ValueAnimator();
		draggedViewValueAnimator.setFloatValues(0.0f, 1.0f);
		draggedViewValueAnimator.setDuration(150);
		draggedViewValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float v = (Float) animation.getAnimatedValue();
				float s = (dragView.getWidth() + LConfig.density * 15) / dragView.getWidth();
				if (enter) {
					dragView.setScaleX(s - (s - 1.0f) * v);
					dragView.setScaleY(s - (s - 1.0f) * v);
					dragView.setAlpha(1.0f - v / 4);
					button.setAlpha(1.0f - v / 2.5f);
				}
				if (!enter) {
					dragView.setScaleX(1.0f + (s - 1.0f) * v);
					dragView.setScaleY(1.0f + (s - 1.0f) * v);
					dragView.setAlpha(0.75f + v / 4);
					button.setAlpha(0.6f + v / 2.5f);
				}
			}
		});
		draggedViewValueAnimator.start();
	}

	/**
	 * Each effect builds an icon helper from the factory and passes the listener that reports when
	 * the effect ends.
	 */
	public void changeToButtonEffect(FolderIconTypeImp.Listener l) {
		FolderIconTypeImp folderIcon = ViewComponentsFactory.createFolderIcon();
		folderIcon.folderChangeToButtonEffect(folderBgImg, iconList.get(0));
		folderIcon.setEffectListener(l);
	}

	public void changeToFolderEffect(FolderIconTypeImp.Listener l) {
		FolderIconTypeImp folderIcon = ViewComponentsFactory.createFolderIcon();
		folderIcon.buttonChangeToFolderEffect(iconList, this, folderBgImg, dragView);
		folderIcon.setEffectListener(l);
	}

	public void addButtonEffect(FolderIconTypeImp.Listener l) {
		FolderIconTypeImp folderIcon = ViewComponentsFactory.createFolderIcon();
		folderIcon.addButtonToFolderEffect(iconList, this, folderBgImg, dragView);
		folderIcon.setEffectListener(l);
	}

	/**
	 * Forwards the observer callback to dragViewDrop.
	 */
	@Override
	public void onDragViewDrop(boolean isCompleted) {
		dragViewDrop(isCompleted);
	}

	@Override
	public void onDragViewPositionChanged(int x, int y) {
		dragViewPositionChanged(x, y);
	}

	@Override
	public void onFolderState(ConstVal.FolderStatus folderStatus) {
		openOrCloseFolder(folderStatus);
	}
	
	/**
	 * Returns the only remaining item while the folder is flagged for conversion, and null in
	 * every other case.
	 */
	public AppItemInfo getChangeTypeLastItemInfo(){
		if(!isChangeType){
			return null;
		}
		if(this.mInfo.getFolderViewInfo().getItemsInfoList().size() == 1){
			return (AppItemInfo) this.mInfo.getFolderViewInfo().getItemsInfoList().get(0);
		}
		return null;
	}

	@Override
	public void onLoaded() {
		connectStateSignal();
	}

	/**
	 * The stored key means hidden, so the result is inverted; a missing key counts as visible.
	 */
	private boolean checkIconLabelPrefValue() {
        final SharedPreferences sharedPref = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean labelInVisible = sharedPref.getBoolean("labelVisibilityPref", false);
        return !labelInVisible;
    }
	
	@Override
	public void onPreferenceChanged(PreferencesManager.PreferenceChangedType type) {
		switch (type) {
			case LabelVisibilityChanged:
				if (!(mContainer instanceof Dock)) {
					showButtonText(LConfig.isLabelVisible);
				}
				break;
			case IconSizeChanged:
				requestLayout();
				break;
		}
	}
}
