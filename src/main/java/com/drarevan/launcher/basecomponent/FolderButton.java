/*
 * A launcher folder tile that draws up to four member icons in a two-by-two grid over a folder
 * background, with a title below and, inside a Dock, a reflection under the icon. setInfo must run
 * after construction: it binds the FolderButtonInfo, wires the FolderView and builds the child
 * views, and most other methods rely on the fields it fills. Touches on the icon area open the
 * folder, emit press-and-hold, or start a delayed custom long press. Info-listener callbacks and
 * folder open/close signals redraw the grid or remove the tile when the folder empties. When one
 * item is left, the next non-deleting drop converts the tile into a plain launcher button.
 */
package com.drarevan.launcher.basecomponent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.FolderViewContainer;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on inherited state from AppItem, such as mContainer, dragView, the press, pressAndHold
 * and release signals, sm, and the vibrator.
 */
public class FolderButton extends AppItem {
	private String TAG = "FolderButton";
	private TextView mButtonText;// the front text view
	private RelativeLayout viewContainer;// RelativeLayout of container
	private FolderButtonInfo mInfo;
	private FolderViewInfo mPageInfo;
	private ImageView containerImg;
	private RelativeLayout iconContainer;
	private FolderViewContainer mFolderViewContainer;// the view to contain a
														// folderview
	private FolderView mFolderView;// the folder view
	private FrameLayout iconClipContainer;
	private List<ImageView> iconList;
	private List<FrameLayout.LayoutParams> layoutList;
	private RelativeLayout.LayoutParams iconClipP;
	private RelativeLayout.LayoutParams iconP;
	private RelativeLayout.LayoutParams textP;// layout for text
	private RelativeLayout.LayoutParams bgImageP;// layout for background image
	private RelativeLayout.LayoutParams reflectP;
	private ImageView mReflectImage;
	/**
	 * isChangeTypeTmp records that removals left exactly one item, and isChangeType is the live
	 * flag that dragViewDrop acts on. A hover cleared isChangeType and a leave restored it from
	 * isChangeTypeTmp.
	 */
	private boolean isChangeType = false;
	private boolean isChangeTypeTmp = false;
	public FolderButton(Context context) {
		this(context, null);
	}

	/**
	 * Calling setWillNotDraw(false) lets onDraw run for this ViewGroup, and setReflect depends on
	 * onDraw. The custom long-press runnable emits press only while the container is active and
	 * not in page preview.
	 */
	public FolderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mContext = context;
		mFolderViewContainer = ViewComponentsFactory
				.CreateFolderViewContainer(mContext);
		mFolderView = ViewComponentsFactory.CreateFolderViewFactory(context);
		dragView = (DragView) ViewComponentsFactory
				.CreateDragViewFactory(getContext());
		mCustomLongPress = new Runnable() {
			public void run() {
				if (mContainer.isActivityState()
						&& ((Launcher) mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.PAGE_PREVIEW) {
					press.emit(mInfo);
				}
			}
		};
	}

	/**
	 * INVISIBLE hides the title but keeps its slot, so the manual layout in onLayout is
	 * unaffected.
	 */
	public void showButtonText(boolean d) {
		if (d) {
			mButtonText.setVisibility(View.VISIBLE);
		} else {
			mButtonText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The order matters: signals connect before the FolderView gets its info, initView needs mInfo
	 * for the title, and syncCurrentState and the listeners need the views initView creates.
	 */
	public void setInfo(AppItemInfo info) {
		mInfo = (FolderButtonInfo) info;
		this.connectStateSignal();
		mFolderView.setContainer(mContainer);
		mPageInfo = mInfo.getFolderViewInfo();
		mFolderView.setInfo(mPageInfo);
		mFolderView.setFolderButton(this);
		initView(mContext);
		mFolderView.syncCurrentState(mContainer.getCurrentState());
		setEventListener();
	}

	/**
	 * Rows are the item count divided by four, rounded up. For example, 5 items give ceil(1.25) =
	 * 2 rows, and 0 items give 0.
	 */
	public int getFolderViewRowCount() {
		int num = 0;
		FolderViewInfo info = mPageInfo;
		num = info.getItemsInfoList().size();
		/* the folder view have four columns by default */
		return (int) FloatMath.ceil(num / (float) 4);
	}

	/**
	 * Builds viewContainer holding the background, iconContainer (which wraps a clipping
	 * FrameLayout with four ImageViews), the title and the reflection. Sizes stay at WRAP_CONTENT
	 * or 0 here, and onLayout fills them in.
	 */
	private void initView(Context context) {
		iconContainer = new RelativeLayout(context);
		containerImg = new ImageView(context);

		bgImageP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerImg.setLayoutParams(bgImageP);

		containerImg.setImageResource(R.drawable.folder_icon_96);
		iconClipContainer = new FrameLayout(context);
		iconClipP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconClipContainer.setLayoutParams(iconClipP);
		iconClipContainer.setClipChildren(true);
		iconContainer.addView(iconClipContainer);

		iconList = new ArrayList<ImageView>();
		layoutList = new ArrayList<FrameLayout.LayoutParams>();
		for (int i = 0; i < 4; i++) {
			ImageView ic = new ImageView(context);
			FrameLayout.LayoutParams icp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ic.setLayoutParams(icp);
			iconList.add(ic);
			layoutList.add(icp);
		}
		for (int i = 0; i < 4; i++) {
			// j maps 0→2, 1→3, 2→0 and 3→1, so icons 2 and 3 are added first and draw beneath
			// icons 0 and 1. Positions still come from layoutList by index, so the grid order does
			// not change.
			int j = (i < 2) ? (i + 2) : (i - 2);
			iconClipContainer.addView(iconList.get(j));
		}

		// The params start at 0×0, and onLayout sets the real margins and size on every pass.
		iconP = new RelativeLayout.LayoutParams(0, 0);

		mButtonText = new TextView(context);
		textP = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mButtonText.setPadding(5, 0, 5, 0);
		mButtonText.setGravity(Gravity.CENTER_HORIZONTAL);
		mButtonText.setTextSize(LConfig.LauncherButton.fontSize);

		iconContainer.setLayoutParams(iconP);
		mButtonText.setLayoutParams(textP);
		if (LConfig.LauncherButton.textLines == 1)
			mButtonText.setSingleLine();
		else
			mButtonText.setLines(LConfig.LauncherButton.textLines);
		mButtonText.setTextColor(Color.WHITE);
		mButtonText.setShadowLayer(3, 1, 1, Color.BLACK);
		mButtonText.setEllipsize(TextUtils.TruncateAt.END);

		mReflectImage = new ImageView(context);
		reflectP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mReflectImage.setLayoutParams(reflectP);
		mReflectImage.setVisibility(View.GONE);

		/** add background, icons, text and reflection to the container */
		viewContainer = new RelativeLayout(context);
		viewContainer.addView(containerImg);
		viewContainer.addView(iconContainer);
		viewContainer.addView(mButtonText);
		viewContainer.addView(mReflectImage);

		addView(viewContainer);

		/** now set the view content from info */
		mButtonText.setText(mInfo.getData().title);

		// The repeating editable animator exists only when property animation is enabled in
		// LConfig.
		if (LConfig.usePropertyAnimation == true) {
			createEditableAnimation();
		}
		connectInfoListener();
		// A Handler created here posts to the current thread's looper, so refreshUI runs on a
		// later pass rather than inline.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				refreshUI();
			}
		});
		// A theme already loaded in MainWindow is applied straight away, so a newly built tile
		// matches it.
		if (MainWindow.themeMaps != null) {
			changeTheme(MainWindow.themeMaps, MainWindow.appMaps);
		}
	}

	/**
	 * Clears all four slots, then fills the first min(size, 4) with each item's drawable. For
	 * example, with 2 items, slots 0 and 1 show icons and slots 2 and 3 stay blank. Each item is
	 * cast to LauncherButton, and any other AppItem type throws ClassCastException.
	 */
	private void refreshUI() {
		for (int i = 0; i < 4; i++) {
			iconList.get(i).setImageBitmap(null);
		}
		List<AppItem> items = mFolderView.getAppItemsList();
		for (int i = 0; i < ((items.size() <= 4) ? items.size() : 4); i++) {
			iconList.get(i).setImageDrawable(
					((LauncherButton) items.get(i)).getViewDrawable());
		}
	}

	/**
	 * Icons are 80% of a column width, and the rest becomes equal padding on each side. For
	 * example, w = 100 and cNum = 2 give wi = 40, ph = pv = 5. That places icon 0 at (5, 10), icon
	 * 1 at (55, 10), icon 2 at (5, 60) and icon 3 at (55, 60). Since allw equals w, (w - allw) / 2
	 * is always 0.
	 */
	private void iconLayout(int cNum, int w) {
		int allw = w;
		int wi = (int) ((0.8 * allw / cNum));
		int ph = (allw / cNum - wi) / 2;
		int pv = ph;
		for (int i = 0; i < layoutList.size(); i++) {
			layoutList.get(i).width = wi;
			layoutList.get(i).height = wi;
			layoutList.get(i).leftMargin = (i % cNum * (allw / cNum) + ph
					+ (w - allw) / 2);
			layoutList.get(i).topMargin = (i / cNum * (pv * 2 + wi) + pv * 2);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int iconWidth;
		if (mContainer instanceof AllAppPage) {
			iconWidth = LConfig.AllAppPage.iconWidth;
		} else if (mContainer instanceof Dock) {
			iconWidth = LConfig.Dock.iconWidth;
		} else {
			iconWidth = LConfig.LauncherPage.iconWidth;
		}
		int wh = (int) (iconWidth * 0.4);

		mButtonText.setTextSize(LConfig.LauncherButton.fontSize);

		bgImageP.leftMargin = (r - l - iconWidth) / 2;
		bgImageP.topMargin = wh / 2;
		bgImageP.width = iconWidth;
		bgImageP.height = iconWidth;

		iconP.leftMargin = (r - l - iconWidth) / 2;
		iconP.topMargin = wh / 2;
		iconP.width = iconWidth;
		iconP.height = iconWidth;

		textP.topMargin = wh / 2 + iconWidth
				+ LConfig.LauncherButton.iconTextSpace;
		textP.height = LConfig.LauncherButton.textHeight;
		// When the title would run past the bottom edge, the icon-to-text spacing is dropped and
		// the title height shrinks to whatever space remains.
		if (textP.topMargin + textP.height > b - t) {
			textP.topMargin = wh / 2 + iconWidth;
			textP.height = b - t - textP.topMargin;
		}
		// The clip area is 95% of the icon width with a 3% left inset. For example, with 96 it is
		// 91 wide at left 2, and iconLayout(2, 91) gives icons 36 px wide with 4 px padding.
		iconClipP.height = iconWidth;
		iconClipP.width = (int) (iconWidth * 0.95);
		iconClipP.leftMargin = (int) (iconWidth * 0.03);
		iconLayout(2, iconClipP.width);
		// The reflection sits 3 px below the icon and is half the icon height.
		reflectP.topMargin = wh / 2 + iconWidth + 3;
		reflectP.leftMargin = iconP.leftMargin;
		reflectP.width = iconWidth;
		reflectP.height = iconWidth / 2;

		int widthSpec = MeasureSpec.makeMeasureSpec(r - l,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(b - t,
				MeasureSpec.EXACTLY);

		viewContainer.measure(widthSpec, heightSpec);
		viewContainer.layout(0, 0, r - l, b - t);
	}

	private Runnable mCustomLongPress;
	private int mLastMotionX;
	private int mLastMotionY;
	private final static int TOUCH_SLOP = 20;
	/**
	 * These raw screen coordinates of the last down event become the drag start point in
	 * onDndEntered.
	 */
	private float mMotionDownX;
	private float mMotionDownY;
	private boolean isMoved;

	/**
	 * All three listeners sit on iconContainer. onTouch returns false, so the click and long-click
	 * listeners still receive the same events.
	 */
	private void setEventListener() {
		iconContainer.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View arg0) {

				if (mContainer.isActivityState()
						&& ((Launcher) mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.PAGE_PREVIEW) {
					pressAndHold.emit(mInfo);
				}
				return false;
			}
		});

		iconContainer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// In home-screen edit mode, clicks are ignored and the folder does not open.
				if (((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
					return;
				}

				if (mContainer.isActivityState()
						&& ((Launcher) mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.PAGE_PREVIEW) {
					openFolder();
				}
			}
		});
		iconContainer.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				int x = (int) event.getX();
				int y = (int) event.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The raw down point is stored before the state check, so it stays current
					// even when no custom long press is scheduled.
					mMotionDownX = event.getRawX();
					mMotionDownY = event.getRawY();
					// the custom long press only starts in item state 2
					if (getCurrentState() != 2) {
						break;
					}

					mLastMotionX = x;
					mLastMotionY = y;

					isMoved = false;
					// The custom long press fires after 200 ms unless it is cancelled by up, by
					// cancel, or by moving more than TOUCH_SLOP on either axis. For example, a 25
					// px horizontal move gives xDiff 25 > 20 and cancels it.
					postDelayed(mCustomLongPress, 200);
					break;
				case MotionEvent.ACTION_MOVE:
					if (!isMoved) {
						final int xDiff = Math.abs(mLastMotionX - x);
						final int yDiff = Math.abs(mLastMotionY - y);

						final int touchSlop = TOUCH_SLOP;
						if (xDiff > touchSlop || yDiff > touchSlop) {
							isMoved = true;
							removeCallbacks(mCustomLongPress);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					removeCallbacks(mCustomLongPress);
					break;
				case MotionEvent.ACTION_CANCEL:
					removeCallbacks(mCustomLongPress);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The tile reacts to item changes in its FolderButtonInfo without polling.
	 */
	private void connectInfoListener() {
		mInfo.addInfoListener(new FolderButtonInfo.FolderButtonInfoListener() {

			public void onAddItemToFolder(AppItemInfo itemInfo) {
				refreshUI();
			}

			public void onRemoveItemToFolder(AppItemInfo itemInfo) {
				// With fewer than two items, the open/close connection is dropped on a later
				// looper pass. An empty folder removes the tile, and a single item arms the
				// conversion to a launcher button for the next drop.
				if (mPageInfo.getItemsInfoList().size() < 2) {
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							mFolderViewContainer.openOrCloseSignal
									.disconnect(FolderButton.this,
											"openOrCloseFolder");
						}
					});
					if (mPageInfo.getItemsInfoList().size() == 0) {
						mContainer.removeItemFromUsr(FolderButton.this);
					} else {
						refreshUI();
						isChangeType = true;
						isChangeTypeTmp = true;
					}
				} else {
					refreshUI();
				}

				if (mFolderViewContainer.getFolderStatus() == ConstVal.FolderStatus.END_CLOSE) {
				}
			}

			@Override
			public void refreshIcon() {
				refreshUI();
			}

			@Override
			public void changeTitle(String nt) {
				mButtonText.setText(nt);

			}
		});
	}

	@Override
	protected void onDndEntered(int from, int to, Object obj) {
		if (ConstVal.DEBUG_STATEMACHINE) {
			Log.d(TAG, ":enter dnd state");
		}
		showButtonText(false);
		mReflectImage.setVisibility(View.GONE);
		if (!dragView.isDragging()) {
			mContainer.pressEventInContentHandler((int) mMotionDownX,
					(int) mMotionDownY);
		}
		dragView.show(this, (Object) obj, (int) mMotionDownX,
				(int) mMotionDownY, ConstVal.DragActionType.DRAG_ACTION_MOVE);
		connectDragViewDropSignal();
		vibrator.vibrate(vibratorInterval, 1);
	}

	@Override
	protected void onDndExited(int from, int to, Object obj) {
		if (ConstVal.DEBUG_STATEMACHINE) {
			Log.d(TAG, ":leave dnd state");
		}
		if (dragView != null && dragView.getRequestToDelete()) {
			mFolderViewContainer.openOrCloseSignal.disconnect(this,
					"openOrCloseFolder");
			mContainer.removeItemFromUsr(this);

			dragView.setRequestToDelete(false);
		} else {
			setVisibility(View.VISIBLE);
		}
		if (mContainer instanceof Dock) {
			mReflectImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStaticEntered(int from, int to, Object obj) {

	}

	@Override
	protected void onEditableEntered(int from, int to, Object obj) {
		showButtonText(true);
	}

	/**
	 * The animator rotates from 0 to 0 degrees over 400 ms and repeats indefinitely.
	 */
	private void createEditableAnimation() {
		editableObjAni = ObjectAnimator.ofFloat(viewContainer, "rotation", 0f,
				0f);
		editableObjAni.setDuration(400);
		editableObjAni.setRepeatCount(ObjectAnimator.INFINITE);
		editableObjAni.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

			}
		});
	}

	public AppItemInfo getInfo() {
		return mInfo;
	}

	@Override
	public void connectStateSignal() {
		super.connectStateSignal();
		StateSignal.connect(mFolderView, mFolderView.dndEntered, mContainer,
				mContainer.dndHint);
		StateSignal.connect(mFolderView, mFolderView.dndExited, mContainer,
				mContainer.editableHint);
		mFolderView.setContainer(mContainer);
	}

	@Override
	public void disconnectStateSignal() {
		super.disconnectStateSignal();
		// Tearing down the state signals also calls onDestroy on the folder view.
		mFolderView.onDestroy();
	}

	@Override
	public void connectDragViewPostitionChangedSiganl() {
		// Receivers are named by string, so dragViewPositionChanged, dragViewDrop and
		// openOrCloseFolder must keep these exact names.
		dragView.positionChangedSignal.connect(this, "dragViewPositionChanged");
	}

	@Override
	public void connectDragViewDropSignal() {
		dragView.dropSignal.connect(this, "dragViewDrop");
	}

	@Override
	public void disconnectDragViewPostitionChangedSiganl() {

	}

	@Override
	public void disconnectDragViewDropSignal() {
		dragView.dropSignal.disconnectReceiver(this);
	}

	public void dragViewPositionChanged(int x, int y) {
	}

	/**
	 * A delete drop only emits release. Any other drop converts the tile to a launcher button when
	 * armed, for LauncherPage and Dock containers only, and then clears both flags.
	 */
	public void dragViewDrop(boolean isToDelete) {
		if (ConstVal.DEBUG_DRAG) {
			Log.d(TAG, "LauncherButton get dragViewDrop");
		}
		if (isToDelete) {
			release.emit(null);
		} else {
			if (isChangeType) {
				if (mContainer instanceof LauncherPage) {
					((LauncherPage)mContainer).getInfo().changeButtonType(
							mInfo, ConstVal.ItemType.LAUNCHER_BUTTON);
				} else if (mContainer instanceof Dock) {
					((Dock)mContainer).getInfo().changeButtonType(
							mInfo, ConstVal.ItemType.LAUNCHER_BUTTON);
				}
			}
			isChangeType = false;
			isChangeTypeTmp = false;
		}
	}

	/**
	 * Takes a snapshot of iconContainer from its drawing cache. The bitmap is copied before the
	 * cache is recycled and destroyed, and null is returned when no cache could be built.
	 */
	public Bitmap getViewBitmap() {
		View v = iconContainer;
		v.setDrawingCacheEnabled(true);
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		cacheBitmap.recycle();
		v.destroyDrawingCache();
		v.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * Opens only while the folder container is GONE, connecting the drop and open/close signals
	 * just before opening.
	 */
	public void openFolder() {
		if (mFolderViewContainer.getVisibility() == View.GONE) {
			connectDragViewDropSignal();
			mFolderViewContainer.openOrCloseSignal.connect(this,
					"openOrCloseFolder");
			mFolderViewContainer.openFolder(mFolderView, this);
		}
	}

	/**
	 * Only END_CLOSE is handled: the grid is refreshed, an empty folder removes the tile, and the
	 * open/close connection is dropped on a later looper pass.
	 */
	public void openOrCloseFolder(ConstVal.FolderStatus state) {
		if (state == ConstVal.FolderStatus.END_CLOSE) {
			refreshUI();
			if (mPageInfo.getItemsInfoList().size() == 0) {
				mContainer.removeItemFromUsr(this);
			}
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					mFolderViewContainer.openOrCloseSignal.disconnect(
							FolderButton.this, "openOrCloseFolder");
				}
			});
		}
	}

	/**
	 * The "folder_icon" entry replaces the background, and the bundled drawable is used when that
	 * entry is absent. The maps are passed on to the folder view, and then the grid is redrawn.
	 */
	public void changeTheme(HashMap<String, Drawable> themeMaps,
			HashMap<String, String> packageMaps) {
		//set parent folder theme
		Drawable dra = themeMaps.get("folder_icon");
		if(dra != null){
			containerImg.setImageDrawable(dra);
		}else{
			containerImg.setImageResource(R.drawable.folder_icon_96);
		}
		//change child folder theme
		mFolderView.changeTheme(themeMaps, packageMaps);
		refreshUI();
	}

	@Override
	protected void onDraw(Canvas cas) {
		super.onDraw(cas);
		setReflect();
	}

	/**
	 * In a Dock, state type 3 hides the reflection. Otherwise, when no snapshot is available yet,
	 * setReflect reposts itself and keeps retrying until a bitmap exists.
	 */
	public void setReflect() {
		if (mContainer instanceof Dock) {
			if(sm.currentState().type() == 3){
				mReflectImage.setVisibility(View.GONE);
				return;
			}
			Bitmap s = getViewBitmap();
			if (s != null) {
				Bitmap a = LConfig.createReflectedImage(s);
				Drawable d = new BitmapDrawable(mContext.getResources(), a);
				mReflectImage.setBackgroundDrawable(d);
				mReflectImage.setVisibility(View.VISIBLE);
			} else {
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						setReflect();
					}
				});
			}
		} else {
			mReflectImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Scales the folder background up when is is true and back down otherwise.
	 * */
	public void changeEnterOrLeaveEffect(final boolean is) {
		// Hovering suppresses the pending type change, and leaving restores it from
		// isChangeTypeTmp.
		if (is) {
			isChangeType = false;
		}else{
			isChangeType = isChangeTypeTmp;
		}
		// When is is true, the background scales from 1.0 to 1.2 on both axes around its centre.
		// Otherwise it scales from 1.2 back to 1.0. Fill-after holds the enlarged state until the
		// shrink animation ends and is cleared.
		ScaleAnimation bg = new ScaleAnimation((is) ? 1.0f : 1.2f,
				(is) ? 1.2f : 1.0f, (is) ? 1.0f : 1.2f,
				(!is) ? 1.0f : 1.2f, containerImg.getWidth() / 2,
				containerImg.getHeight() / 2);
		bg.setInterpolator(new AccelerateDecelerateInterpolator());
		bg.setDuration(200);
		bg.setFillAfter(true);
		containerImg.clearAnimation();
		containerImg.setAnimation(bg);
		bg.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (!is) {
					containerImg.clearAnimation();
				}
			}
		});
		bg.start();
	}
	/**
	 * The background shrinks to nothing around the point (20, 20) in 300 ms and stays hidden. The
	 * first icon grows 2.4× from its top-left in 200 ms. Since grid icons are 40% of the clip
	 * width, 2.4× brings one close to the full width: for example, 36 px grows to about 86 px in a
	 * 91 px clip.
	 */
	public void changeTypeEffect() {
		ScaleAnimation bg = new ScaleAnimation(1f, 0f, 1f,
				0f, 20, 20);
		bg.setInterpolator(new AccelerateDecelerateInterpolator());
		bg.setDuration(300);
		bg.setFillAfter(true);
		containerImg.clearAnimation();
		containerImg.setAnimation(bg);
		bg.start();
		View ic = iconList.get(0);
		ScaleAnimation is1 = new ScaleAnimation(1f, 2.4f, 1f,
				2.4f, 0, 0);
		is1.setInterpolator(new AccelerateDecelerateInterpolator());
		is1.setDuration(200);
		is1.setFillAfter(true);
		ic.clearAnimation();
		ic.setAnimation(is1);
		is1.start();
	}
}
