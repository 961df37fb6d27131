/*
 * Lays out a single row of app items along the bottom of the launcher and handles drag and drop
 * over it. The item views in mAppItemList mirror the DockInfo model: the model's listener
 * callbacks add, remove, reorder and retype views, and each change ends in reLayout. reLayout
 * animates the items into evenly sized slots centred in the row and refreshes the AllAppMap used
 * for hit-testing. While an item is dragged, dragViewPositionChanged schedules reorders through
 * moveTimer or arms a target for becoming or filling a folder. Drop, exit and removal callbacks
 * cancel those pending actions. setInfo must run before the first layout, since it creates the map
 * and the items.
 */
package com.drarevan.launcher.basecomponent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.drarevan.launcher.AllAppMap;
import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.FolderViewContainer;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.MapResult;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dock extends ItemsContainer {
	private static final String TAG = "Dock";
	private DockViewport mContainer;
	private Paint mPaint;
	private int cellW, cellH;
	private boolean isMoveItem = false;
	private boolean isLayout = true;
	/**
	 * Only one of these is used, chosen by LConfig.usePropertyAnimation. Each holds the latest
	 * relayout animation so that a reorder or removal can cancel it.
	 */
	private AnimatorSet reLayoutTransitionSet;
	private AnimationSet reLayoutViewTransitionSet;
	/**
	 * Last drop zone and column seen by dragViewPositionChanged. Comparing against them keeps a
	 * hover that stays in one zone from rescheduling a move or re-arming a folder target on every
	 * move event. They are reset to NONE and -1 on exit.
	 */
	private ConstVal.DragObjectRelativePosition mLastRP = ConstVal.DragObjectRelativePosition.NONE;
	private int mLastPosition = -1;

	private AllAppMap map;
	/**
	 * Item that is armed, with its enter scale effect shown, to become or receive a folder when
	 * the drop lands or the timer fires; null when no item is armed.
	 */
	private AppItem changeItem = null;
	private Handler aniHandler = new Handler();
	/**
	 * Applies the armed change when posted; stopChangeButtonTimer and dragViewDrop remove it.
	 */
	private Runnable aniTimer = new Runnable() {
		public void run() {
			changeButtonTypeForTimeout();
		}
	};

	/**
	 * Outline of the dragged item, drawn at its slot while it is dragged over this dock.
	 */
	private ImageView mIndicatorItem;
	/**
	 * Source and target of the next reorder; only index 0 holds a column. The initial -1 values
	 * make moveTimer do nothing until a move is scheduled, and the arrays that replace them carry
	 * 0 at index 1.
	 */
	private int[] moveSrc = new int[]{-1, -1};
	private int[] moveTar = new int[]{-1, -1};
	private Handler moveHandler = new Handler();
	private Runnable moveTimer = new Runnable() {
		public void run() {
			// Both columns are checked against the current list, since items may be added or
			// removed during the 150 ms delay. The view list itself is reordered only by the
			// onMoveTo callback.
			if (moveSrc[0] != -1 && moveSrc[1] != -1 && moveTar[0] != -1 && moveTar[1] != -1 && moveSrc[0] > -1 && moveSrc[0] < mAppItemList.size() && moveTar[0] > -1 && moveTar[0] < mAppItemList.size()) {
				mInfo.moveItemTo(moveSrc, moveTar);
			}
		}
	};
	/**
	 * Background image view, sized to the whole dock in onLayout.
	 */
	private ImageView mBg = new ImageView(mContext);

	public Dock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

		// The indicator is a child view but is not in mAppItemList, so reLayout never positions
		// it.
		mIndicatorItem = new ImageView(mContext);
		mIndicatorItem.setVisibility(View.INVISIBLE);
		addView(mIndicatorItem);
	}

	public Dock(Context context) {
		this(context, null);
	}

	public Dock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setInfo(DockInfo info) {
		mInfo = info;

		// The map is created here and every reLayout writes into it, so this must run before the
		// first layout pass.
		map = new AllAppMap();
		addInfoListener(info);
		initUI();
		// The theme is applied if either map is set, so changeTheme may receive one null map.
		if (MainWindow.themeMaps != null || MainWindow.appMaps != null) {
			changeTheme(MainWindow.themeMaps, MainWindow.appMaps);
		}
	}

	public void setContainer(ViewGroup container) {
		// The cast requires a DockViewport. Its three state signals drive this dock's dnd,
		// editable and static hints; with null, nothing is connected.
		mContainer = (DockViewport) container;
		if (mContainer != null) {
			StateSignal.connect(mContainer, mContainer.dndEntered, this, dndHint);
			StateSignal.connect(mContainer, mContainer.editableEntered, this, editableHint);
			StateSignal.connect(mContainer, mContainer.staticEntered, this, staticHint);
		}
	}

	public void onDestroy() {
		destroyDrawingCache();
		// Disconnects from the same container that setContainer connected to.
		if (mContainer != null) {
			StateSignal.disconnect(mContainer, mContainer.dndEntered, this, dndHint);
			StateSignal.disconnect(mContainer, mContainer.editableEntered, this, editableHint);
			StateSignal.disconnect(mContainer, mContainer.staticEntered, this, staticHint);
		}
	}

	private void init() {
		// A ViewGroup skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		mAppItemList = new ArrayList<AppItem>();
		// The drag view comes from the factory, and several methods re-fetch it the same way
		// before reading the dragged item.
		dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(getContext());
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(getContext().getResources().getColor(R.color.dock_background));
	}

	private void createBackground() {
		mBg.setBackgroundResource(R.drawable.dock_bg);
	}

	private void initUI() {
		createBackground();
		// Appending at the current size keeps the model's order.
		for (AppItemInfo info : mInfo.getItemsInfoList()) {
			addItem(info, mAppItemList.size());
		}
	}

	private void addItem(AppItemInfo info, int position) {
		AppItem item = null;
		AppItemInfo dragInfo = (AppItemInfo) dragView.getDndViewInfo();

		if (ConstVal.DEBUG_DRAG)
			Log.d(TAG, " addItem ");
		// When the model adds the very info that is being moved by a drag in state type 3, the
		// existing dragged view is reused. Its old container is told to drop it first, and the
		// view is then reattached to this dock and its state signals.
		if (sm.currentState().type() == 3 && dragInfo != null && dragInfo.equals(info) && dragView.getDragActionType() == ConstVal.DragActionType.DRAG_ACTION_MOVE) {
			if (dragView.getDndItem().getContainer() != null) {
				dragView.getDndItem().getContainer().requestDndItemRemoved(0, 0);
			}
			item = dragView.getDndItem();
			item.setContainer(this);
			item.connectStateSignal();
		} else {
			item = ViewComponentsFactory.CreateAppItemFactory(mContext, this, info, info.getData().type);
		}

		if (item != null) {
			// position is a list index, so the views follow the model's order. dndEntered switches
			// the dock to the dnd hint, and dndExited returns it to the editable hint.
			mAppItemList.add(position, item);
			StateSignal.connect(item, item.dndEntered, this, dndHint);
			StateSignal.connect(item, item.dndExited, this, editableHint);
			setChildLayout(item);
			// A View may have only one parent, and addView throws if the reused dragged view is
			// still attached elsewhere.
			if (item.getParent() != null)
				((ViewGroup) item.getParent()).removeView(item);
			addView(item);

			// New items copy the dock's mode. In state type 2 they get the editable hint. In state
			// type 3, copied or new drags start pressed, and moved ones get the editable hint.
			if (sm.currentState().type() == 2) {
				item.editableHint.emit(info);
			} else if (sm.currentState().type() == 3 && (dragView.getDragActionType() == ConstVal.DragActionType.DRAG_ACTION_COPY || dragView.getDragActionType() == ConstVal.DragActionType.DRAG_ACTION_NEW)) {
				item.pressAndHold.emit(info);
			} else if (sm.currentState().type() == 3) {
				item.editableHint.emit(info);
			}
		} else {
			Log.d(TAG, "error for creating item");
		}
		reLayout();
	}

	/**
	 * Looks up the view by info equality; only the first match is removed.
	 */
	private void removeItem(AppItemInfo info) {
		AppItem removeItem = null;

		for (AppItem item : mAppItemList) {
			if (item.getInfo().equals(info)) {
				removeItem = item;
				break;
			}
		}
		StateSignal.disconnect(removeItem, removeItem.dndEntered, this, dndHint);
		StateSignal.disconnect(removeItem, removeItem.dndExited, this, editableHint);
		mAppItemList.remove(removeItem);
		removeView(removeItem);
		removeItem.disconnectStateSignal();
		removeItem.setContainer(null);
		reLayout();
	}

	private void moveTo(int[] dragFrom, int[] dragTo) {

		// Any running relayout animation is cancelled first so that it does not compete with the
		// one this reorder starts.
		if (LConfig.usePropertyAnimation) {
			if (reLayoutTransitionSet != null) {
				reLayoutTransitionSet.cancel();
			}
		} else {
			if (reLayoutViewTransitionSet != null) {
				reLayoutViewTransitionSet.cancel();
			}
		}
		AppItem fromItem = mAppItemList.get(dragFrom[0]);
		// The target index applies after the removal: [A,B,C,D] with from 0 and to 2 gives
		// [B,C,A,D].
		mAppItemList.remove(dragFrom[0]);
		mAppItemList.add(dragTo[0], fromItem);
		isMoveItem = true;
		reLayout();
	}

	private void changeButtonType(final AppItemInfo sInfo, final AppItemInfo tInfo) {
		// The new view for tInfo replaces the view whose info is sInfo, compared by reference, at
		// the same list index. The list changes at once, but the view swap waits 300 ms so the old
		// item's change effect can play.
		final AppItem item = ViewComponentsFactory.CreateAppItemFactory(mContext, this, tInfo, tInfo.getData().type);
		// Outside state type 1 the new item starts in editable mode.
		if (sm.currentState().type() != 1) {
			item.editableHint.emit(null);
		}
		StateSignal.connect(item, item.dndEntered, this, dndHint);
		StateSignal.connect(item, item.dndExited, this, editableHint);

		for (final AppItem sItem : mAppItemList) {
			AppItemInfo itemInfo = sItem.getInfo();
			if (itemInfo != sInfo) {
				continue;
			}

			int index = mAppItemList.indexOf(sItem);
			StateSignal.disconnect(sItem, sItem.dndEntered, this, dndHint);
			StateSignal.disconnect(sItem, sItem.dndExited, this, editableHint);
			sItem.disconnectStateSignal();
			sItem.setContainer(null);
			mAppItemList.remove(sItem);
			mAppItemList.add(index, item);
			// Keeps an armed folder target pointing at the live view.
			if (sItem.equals(changeItem)) {
				changeItem = item;
			}

			final AppItem sourceItem = sItem;
			final AppItem targetItem = item;
			// The dragged info is captured now, before the delay.
			final AppItemInfo dragInfo = dragView.getDndItem().getInfo();
			if (sourceItem instanceof FolderButton) {
				((FolderButton) sItem).changeTypeEffect();
			} else if(sourceItem instanceof LauncherButton) {
				((LauncherButton) sourceItem).changeTypeEffect();
			}

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (sourceItem != null && targetItem != null) {
						addView(targetItem);
						// The new view takes the old view's bounds so that it appears in place
						// without waiting for a relayout.
						targetItem.layout(sourceItem.getLeft(), sourceItem.getTop(), sourceItem.getRight(), sourceItem.getBottom());
						removeView(sourceItem);
						// When a launcher button has become a folder, the dragged item leaves the
						// dock model and goes into the new folder.
						if (sourceItem instanceof LauncherButton && targetItem instanceof FolderButton) {
							mInfo.removeItemInfo(dragInfo, false);
							((FolderButtonInfo) targetItem.getInfo()).addAppItemInfo(dragInfo);
						}
					}
				}
			}, 300);
			// Only the first match is replaced. Breaking also avoids further iteration over a list
			// that was just modified, which would throw ConcurrentModificationException.
			break;
		}
	}

	private void addInfoListener(DockInfo info) {
		// Apart from initUI, these model callbacks are the only path by which views are added,
		// removed, reordered or retyped here.
		info.addInfoListener(new ItemsContainerInfoListener() {
			@Override
			public void onAddItemInfo(AppItemInfo info, int position) {
				addItem(info, position);
				if (sm.currentState().type() == 3) {
					AppItem item = dragView.getDndItem();
					// During a drag the outline is drawn at the dragged item's current bounds.
					mIndicatorItem.setImageBitmap(LConfig.createDragOutline(item));
					mIndicatorItem.layout(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
					mIndicatorItem.setVisibility(VISIBLE);
				}

				// The dock keeps at most LConfig.Dock.column items. When an add overflows it, the
				// item pushed to index column is removed from the model and handed to the
				// viewport. With 5 columns, a sixth add moves the item now at index 5 out.
				if (mAppItemList.size() > LConfig.Dock.column) {
					AppItemInfo itemInfo = mAppItemList.get(LConfig.Dock.column).getInfo();
					mInfo.removeItemInfo(itemInfo, false);
					mContainer.moveItem(Dock.this, itemInfo);
				}
			}

			@Override
			public void onRemoveItemInfo(AppItemInfo info) {
				removeItem(info);
				// Reference comparison: the indicator hides only when the removed info is the
				// dragged one.
				if(sm.currentState().type() == 3 && dragView.getDndViewInfo() == info){
					mIndicatorItem.setVisibility(INVISIBLE);
				}
			}

			@Override
			public void onMoveTo(int[] dragFrom, int[] dragTo) {
				moveTo(dragFrom, dragTo);
				// The indicator follows the dragged item's bounds as they are right after the
				// reorder.
				if(sm.currentState().type() == 3){
					AppItem item = dragView.getDndItem();
					mIndicatorItem.layout(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
					mIndicatorItem.setVisibility(VISIBLE);
				}
			}

			@Override
			public void onChangeButtonType(AppItemInfo sInfo, AppItemInfo tInfo) {
				changeButtonType(sInfo, tInfo);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example: a width of 600 with zero side margins and 5 columns gives a cellW of 120.
		// Integer division drops any remainder.
		cellW = (getWidth() - LConfig.Dock.leftMargin - LConfig.Dock.rightMargin) / LConfig.Dock.column;
		cellH = (getHeight() - LConfig.Dock.topMargin - LConfig.Dock.bottomMargin) / LConfig.Dock.row;
		mBg.layout(0, 0, r - l, b - t);
		reLayout();
	}

	/**
	 * Places one item directly, without animation, in the slot given by its data cellX rather than
	 * its list index. The slot width grows as the dock empties: cellW 100, 5 columns and 3 items
	 * give 100*2/10+100 = 120. The row is centred, so on a 600-wide dock the first slot starts at
	 * (600-360)/2 = 120.
	 */
	private void setChildLayout(final AppItem item) {
		/**set location*/
		int cellWTmp = cellW * (LConfig.Dock.column - mAppItemList.size()) / 10 + cellW;
		int childLeft = (getWidth() - mAppItemList.size() * cellWTmp) / 2 + item.getInfo().getData().cellX * cellWTmp;
		int childTop = LConfig.Dock.topMargin;

		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWTmp, MeasureSpec.EXACTLY);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY);
		item.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		item.layout(childLeft, childTop, childLeft + cellWTmp, cellH + childTop);
	}

	private ObjectAnimator createRelayoutTransition(final AppItem item, final int l, final int t, final int r, final int b) {
		// Only left and right are animated, through the View setters that ObjectAnimator finds by
		// property name. Top and bottom change only when the end listener applies the full bounds
		// and re-measures to them.
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("left", l);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("right", r);

		ObjectAnimator relayoutTransition = ObjectAnimator.ofPropertyValuesHolder(item, pvhX, pvhY);
		relayoutTransition.setDuration(250);
		relayoutTransition.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY);
				item.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				item.layout(l, t, r, b);
			}
		});

		return relayoutTransition;
	}

	private Animation createRelayoutViewTransition(final AppItem item, final int l, final int t, final int r, final int b) {
		// Moves the item's drawing, not its bounds, by the offset to its target. fillAfter holds
		// the drawn offset until the end listener clears the animation and lays the view out for
		// real, so the offset is not applied on top of the new bounds.
		int xDelta = l - item.getLeft();
		int yDelta = t - item.getTop();
		TranslateAnimation tran = new TranslateAnimation(0, xDelta, 0, yDelta);
		tran.setDuration(200);
		tran.setFillAfter(true);
		item.setAnimation(tran);
		tran.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				item.clearAnimation();
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY);
				item.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				item.layout(l, t, r, b);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		return tran;
	}

	private void reLayout() {
		// Rebuilds every position from list order: slot i starts at leftMargin + i*cellWTmp, with
		// the row centred. Any armed folder target is released first, so every add, remove or
		// reorder disarms it.
		stopChangeButtonTimer();

		if (LConfig.usePropertyAnimation) {
			// A new set is built on each call, and the field keeps it so that moveTo and
			// requestDndItemRemoved can cancel it.
			reLayoutTransitionSet = new AnimatorSet();
		} else {
			reLayoutViewTransitionSet = new AnimationSet(true);
		}
		final List<Animator> animators = new ArrayList<Animator>();

		int count = mAppItemList.size();
		int cellWTmp = cellW * (LConfig.Dock.column - mAppItemList.size()) / 10 + cellW;
		int leftMargin = (getWidth() - cellWTmp * count) / 2;

		int childLeft = leftMargin;
		int childTop = LConfig.Dock.topMargin;


		for (int i = 0; i < count; i++) {
			AppItem child = mAppItemList.get(i);

			// Invisible children are snapped into place by cellX without animation; visible ones
			// are measured and then animated to their slot.
			if (child.getVisibility() == View.INVISIBLE) {
				setChildLayout(child);
			} else {
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWTmp, MeasureSpec.EXACTLY);
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellH, MeasureSpec.EXACTLY);
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				if (LConfig.usePropertyAnimation) {
					animators.add(createRelayoutTransition(child, childLeft, childTop, childLeft + cellWTmp, childTop + cellH));
				} else {
					reLayoutViewTransitionSet.addAnimation(createRelayoutViewTransition(child, childLeft, childTop, childLeft + cellWTmp, childTop + cellH));
				}
			}
			childLeft += cellWTmp;
		}

		// The hit-test map mirrors this layout: one column per item, and equal left and right
		// margins because the row is centred.
		map.columnCount = count;
		map.rowCount = LConfig.Dock.row;
		map.containerHeight = getHeight();
		map.containerWidth = getWidth();
		map.containerTopMargin = LConfig.Dock.topMargin;
		map.containerBottomMargin = LConfig.Dock.bottomMargin;
		map.containerLeftMargin = leftMargin;
		map.containerRightMargin = leftMargin;
		map.iconWidth = LConfig.Dock.iconWidth;

		if (LConfig.usePropertyAnimation) {
			reLayoutTransitionSet.playTogether(animators);
			reLayoutTransitionSet.start();
		} else {
			reLayoutViewTransitionSet.start();
		}
	}

	private int[] mapToSelfAxis(int x, int y) {
		// Converts screen coordinates to this view's coordinates, clamping negatives to 0, so a
		// point left of or above the dock counts as its edge.
		int[] position = new int[2];
		int[] loc = new int[2];
		this.getLocationOnScreen(loc);
		position[0] = Math.max(0, x - loc[0]);
		position[1] = Math.max(0, y - loc[1]);
		return position;
	}

	/* called when delete item from dock, Etc: delete launcherbutton. */
	public void removeItemFromUsr(AppItem item) {
		super.removeItemFromUsr(item);
		mInfo.removeItemInfo(item.getInfo(), true);
	}

	@Override
	public void pressEventInContentHandler(int x, int y) {
		// Tells the viewport that the press happened in the dock; x and y are not used.
		mContainer.setDragViewInViewportComponent(ConstVal.ItemsContainerType.DOCK);
	}

	private void changeButtonTypeForTimeout() {
		// Applies the armed change to changeItem. If the drag has ended (state type other than 3)
		// or the target is the dragged item itself, it only clears the effect. If either item
		// carries the special package name, nothing is done. changeItem is cleared on every path.
		if (changeItem != null) {
			AppItem item = changeItem;
			if (sm.currentState().type() != 3 || changeItem.equals(dragView.getDndItem())) {
				scaleEffect(changeItem, false);
				changeItem = null;
				return;
			}
			int index = mAppItemList.indexOf(item);
			AppItemInfo info = item.getInfo();
			if (info.getData().packageName.equals("com.drarevan.allapp") || dragView.getDndItem().getInfo().getData().packageName.equals("com.drarevan.allapp")) {
				changeItem = null;
				return;
			}
			// A folder target that still has room takes the dragged item. A launcher button or
			// shortcut target is instead converted to a folder through DockInfo.
			if (info.getData().type != ConstVal.ItemType.LAUNCHER_BUTTON && info.getData().type != ConstVal.ItemType.SHORTCUT) {
				scaleEffect(changeItem, false);
				// Example: with 4 page columns and 4 rows, the folder accepts the item while it
				// holds 15 or fewer.
				if (info.getData().type == ConstVal.ItemType.FOLDER_BUTTON && ((FolderButtonInfo) info).getFolderViewInfo().getItemsInfoList().size() < LConfig.LauncherPage.column * LConfig.LauncherPage.row) {
					mInfo.removeItemInfo(dragView.getDndItem().getInfo(), false);
					((FolderButtonInfo) info).addAppItemInfo(dragView.getDndItem().getInfo());
				}
			} else {
				((DockInfo) mInfo).changeButtonType(info, ConstVal.ItemType.FOLDER_BUTTON);
			}

			// In the home screen mode no relayout is requested here.
			if (((Launcher) mContext).getCurrentOperationMode() != ConstVal.OperatingModeType.HOMESCREEN) {
				reLayout();
			}
			changeItem = null;
		}
	}

	public void stopChangeButtonTimer() {
		// Cancels any pending timed change and disarms the target, shrinking it back.
		aniHandler.removeCallbacks(aniTimer);
		if (changeItem != null) {
			scaleEffect(changeItem, false);
			changeItem = null;
		}
	}

	private void scaleEffect(View v, boolean enter) {
		// Only launcher buttons and folder buttons have this effect; other views are ignored.
		if (v instanceof LauncherButton) {
			((LauncherButton) v).changeEnterOrLeaveEffect(enter);
		}

		if (v instanceof FolderButton) {
			((FolderButton) v).changeEnterOrLeaveEffect(enter);
		}
	}

	/** called by outer */
	@Override
	public void dragViewPositionChanged(int x, int y) {

		// First case: the point is within the dock's height from the bottom of the screen, the
		// dragged item belongs to this dock and the home screen is on top; here the drag reorders
		// items or arms folder targets. Second case: the point is in that band but the item comes
		// from elsewhere; it is offered to this dock. Otherwise, for a foreign item, the indicator
		// hides.
		if (y >= MainWindow.getScreenHeight() - this.getHeight() && dragView.getDndItem().getContainer() == this && dragView.currentTopView == ConstVal.TopComponentType.HOMESCREEN) {
			int[] position = mapToSelfAxis(x, y);
			// Hit-testing uses the map filled by the last reLayout.
			MapResult house = map.getCellNumber(position[0], position[1]);
			int targetNum = house.getColumn();
			ConstVal.DragObjectRelativePosition r_p = house.getRelativePosition();

			AppItemInfo dragInfo = (AppItemInfo) dragView.getDndViewInfo(); 
			if (targetNum > -1 && targetNum < mAppItemList.size() && dragInfo != null) {
				int srcNum = dragInfo.getData().cellX;
				int[] from = new int[2];
				from[0] = srcNum;
				int[] to = new int[2];
				to[0] = targetNum;
				// Moving to another column drops a reorder still waiting from the previous one.
				if (mLastPosition != targetNum) {
					moveHandler.removeCallbacks(moveTimer);
				}
				AppItemInfo targetInfo = mAppItemList.get(targetNum).getInfo();
				if (srcNum != -1 && targetNum != -1 && srcNum != targetNum) {
					// Plain reorder: either item carries the special package name, the target is a
					// widget, or the dragged item is not a launcher button, unless it is a
					// shortcut. A move is posted after 150 ms only when the column changes.
					if ((dragInfo.getData().packageName.equals("com.drarevan.allapp") || targetInfo.getData().packageName.equals("com.drarevan.allapp")
							|| targetInfo.getData().type == ConstVal.ItemType.WIDGET || dragInfo.getData().type != ConstVal.ItemType.LAUNCHER_BUTTON) && dragInfo.getData().type != ConstVal.ItemType.SHORTCUT) {
						stopChangeButtonTimer();
						if (mLastPosition != targetNum) {
							moveSrc = from;
							moveTar = to;
							moveHandler.postDelayed(moveTimer, 150);

						}
						mLastPosition = targetNum;
						mLastRP = r_p;

					} else if (r_p == ConstVal.DragObjectRelativePosition.MIDDLE) {
						if (mLastPosition != targetNum || mLastRP != ConstVal.DragObjectRelativePosition.MIDDLE) {
							stopChangeButtonTimer();
							changeItem = mAppItemList.get(targetNum);
							scaleEffect(changeItem, true);
						}
						mLastPosition = targetNum;
						mLastRP = r_p;
					} else {
						stopChangeButtonTimer();

						// Edge zones reorder only toward the side being approached. Example: a
						// drag from column 3 into the left zone of column 1 schedules a move to 1,
						// while the right zone of column 1 does nothing.
						if (((r_p == ConstVal.DragObjectRelativePosition.LEFT) && srcNum > targetNum) || ((r_p == ConstVal.DragObjectRelativePosition.RIGHT) && srcNum < targetNum)) {
							if (mLastPosition != targetNum || mLastRP != r_p) {
								moveHandler.removeCallbacks(moveTimer);
								moveSrc = from;
								moveTar = to;
								moveHandler.postDelayed(moveTimer, 150);
							}
						}
						mLastPosition = targetNum;
						mLastRP = r_p;
					}
				}

			} else {
				stopChangeButtonTimer();
			}
			// Recorded on every event in the band, including those off the items, so the next
			// comparison sees the latest column.
			mLastPosition = targetNum;
			mLastRP = r_p;
		} else if (y >= MainWindow.getScreenHeight() - this.getHeight() && dragView.currentTopView == ConstVal.TopComponentType.HOMESCREEN) {
			requestDndItemAdded(x, y);
		} else if(dragView.getDndItem().getContainer() != this){
			mIndicatorItem.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onDndEntered(int from, int to, Object data) {
		// dragViewDrop is bound by its name as a string, so that method must keep this name.
		dragView.dropSignal.connect(this, "dragViewDrop");
		AppItem item = dragView.getDndItem();

		FolderViewContainer mFolderViewContainer = ViewComponentsFactory.CreateFolderViewContainer(mContext);
		// The indicator appears only for this dock's own item, and only when the folder container
		// reports END_CLOSE.
		if (item != null && mFolderViewContainer.getFolderStatus() == ConstVal.FolderStatus.END_CLOSE && item.getContainer() != null && item.getContainer().equals(this)) {
			mIndicatorItem.setImageBitmap(LConfig.createDragOutline(item));
			mIndicatorItem.layout(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
			mIndicatorItem.setVisibility(VISIBLE);
		}
	}

	@Override
	protected void onDndExited(int from, int to, Object data) {
		// Clearing the last column and zone makes the next entry schedule afresh; the model is
		// saved on each exit.
		mLastRP = ConstVal.DragObjectRelativePosition.NONE;
		mLastPosition = -1;
		stopChangeButtonTimer();
		mInfo.saveData();
		mIndicatorItem.setVisibility(INVISIBLE);
	}

	@Override
	public boolean requestDragViewOnDrop(ConstVal.ItemType type, int spanX, int spanY) {
		if (ConstVal.DEBUG_DRAG)
			Log.d(TAG, "requestDragViewOnDrop : " + type);
		// Accepts any non-widget, or a 1 by 1 widget, while the dock has a free slot: with 5
		// columns, 4 items give true and 5 give false.
		if ((type != ConstVal.ItemType.WIDGET || (spanX <= 1 && spanY <= 1)) && mAppItemList.size() <= LConfig.Dock.column - 1) {
			return true;
		}
		return false;
	}

	/* called by outer */
	@Override
	public void requestDndItemAdded(int x, int y) {
		boolean flag_copy = false;
		// Any action other than copy is treated as a move, so the dragged item's own info is
		// added.
		switch (dragView.getDragActionType()) {
			case DRAG_ACTION_MOVE: //support drag
				flag_copy = false;
				break;
			case DRAG_ACTION_COPY: //support drag
				flag_copy = true;
				break;

			default:
				break;
		}
		int[] position = mapToSelfAxis(x, y);
		MapResult house = this.getCellNumber(position[0], position[1]);

		dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(mContext);

		isMoveItem = false;

		AppItem item = dragView.getDndItem();
		AppItemInfo info;
		if (flag_copy) {
			// A copy gets fresh ItemData: id and page -1, cell 0,0 and owner dock. The other
			// fields come from the dragged data, and the copy is wrapped as a LauncherButtonInfo
			// whatever its type.
			ItemData data = new ItemData();
			ItemData dragData = dragView.getDndItem().getInfo().getData();
			data._id = -1;
			data.cellX = 0;
			data.cellY = 0;
			data.spanX = dragData.spanX;
			data.spanY = dragData.spanY;
			data.intent = dragData.intent;
			data.appWidgetId = dragData.appWidgetId;
			data.folderId = dragData.folderId;
			data.activityName = dragData.activityName;
			data.packageName = dragData.packageName;
			data.pageId = -1;
			data.owner = "dock";
			data.preInstalled = dragData.preInstalled;
			data.title = dragData.title;
			data.type = dragData.type;
			data.icon = dragData.icon;

			info = new LauncherButtonInfo(mContext, data);
		} else {
			info = item.getInfo();
		}
		// Capacity is asked of the viewport.
		boolean isAdd = mContainer.requestDragViewOnDrop(info.getData().type, info.getData().spanX, info.getData().spanY);
		if (house.getNum() >= 0 && house.getNum() < mAppItemList.size()) {
			AppItemInfo targetInfo = mAppItemList.get(house.getNum()).getInfo(); //target
			// Over an existing item, a launcher button on the middle of a non-widget arms a folder
			// target instead of inserting. The right zone inserts after the item, and any other
			// zone inserts before it.
			if (dragView.getDndItem().getInfo().getData().type == ConstVal.ItemType.LAUNCHER_BUTTON && house.getRelativePosition() == ConstVal.DragObjectRelativePosition.MIDDLE && targetInfo.getData().type != ConstVal.ItemType.WIDGET) { //change type
				stopChangeButtonTimer();
				AppItem tItem = mAppItemList.get(house.getNum());
				if (!tItem.getInfo().getData().packageName.equals("com.drarevan.allapp")) {
					changeItem = tItem;
					scaleEffect(changeItem, true);
				}
			} else if (house.getRelativePosition() == ConstVal.DragObjectRelativePosition.RIGHT) {
				if (isAdd) {
					mInfo.addItemInfo(info, house.getNum() + 1);
				}
			} else {
				if (isAdd) {
					mInfo.addItemInfo(info, house.getNum());
				}
			}
		} else if (position[0] < getWidth() / 2) {
			if (isAdd) {
				mInfo.addItemInfo(info, 0);
			}
		} else {
			if (isAdd) {
				mInfo.addItemInfo(info, mAppItemList.size());
			}
		}
	}

	public boolean requestDndItemAddedToFolder(int x, int y) {
		int[] position = mapToSelfAxis(x, y);
		MapResult house = this.getCellNumber(position[0], position[1]);

		dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(mContext);
		// Returns true only after arming a folder target: a launcher button dragged over the
		// middle of an item without the special package name. The merge itself happens later
		// through changeButtonTypeForTimeout.
		if (house.getNum() > -1 && house.getNum() < mAppItemList.size() && dragView.getDndItem().getInfo().getData().type == ConstVal.ItemType.LAUNCHER_BUTTON && house.getRelativePosition() == ConstVal.DragObjectRelativePosition.MIDDLE) { //change type
			stopChangeButtonTimer();
			AppItem tItem = mAppItemList.get(house.getNum());
			if (!tItem.getInfo().getData().packageName.equals("com.drarevan.allapp")) {
				changeItem = tItem;
				scaleEffect(changeItem, true);
				return true;
			}
		}
		return false;
	}

	/* called by outer */
	@Override
	public void requestDndItemRemoved(int x, int y) {
		// The pending change and reorder are cancelled before the model removal so that neither
		// fires against the departed item.
		stopChangeButtonTimer();
		moveHandler.removeCallbacks(moveTimer);
		dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(mContext);
		AppItem item = dragView.getDndItem();
		if (LConfig.usePropertyAnimation) {
			if (reLayoutTransitionSet != null) {
				reLayoutTransitionSet.cancel();
			}
		} else {
			if (reLayoutViewTransitionSet != null) {
				reLayoutViewTransitionSet.cancel();
			}
		}
		isMoveItem = false;
		mInfo.removeItemInfo(item.getInfo(), false);
		Log.d(TAG, "dragview leave dock! ==========================================");
	}

	public void openOrCloseFolder(ConstVal.FolderStatus status) {
		// Only a fully closed folder triggers a relayout; other statuses are ignored.
		if (status == ConstVal.FolderStatus.END_CLOSE) {
			isLayout = true;
			reLayout();
		}
	}

	public DockViewport getContainer() {
		return mContainer;
	}

	public ItemsContainerInfo getInfo() {
		return this.mInfo;
	}

	public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {
		// Passes both maps, either of which may be null when called from setInfo, to each current
		// item.
		for (int i = 0; i < mAppItemList.size(); i++) {
			mAppItemList.get(i).changeTheme(themeMap, appMap);
		}
	}

	public void dragViewDrop(boolean is) {
		// Ends any pending timed action. When is is false and a folder target is armed, the change
		// is applied at once and the drag view is hidden.
		aniHandler.removeCallbacks(aniTimer);
		moveHandler.removeCallbacks(moveTimer);
		mIndicatorItem.setVisibility(INVISIBLE);

		if (!is) {
			if (changeItem != null) {
				changeButtonTypeForTimeout();
				dragView.setVisibility(INVISIBLE);
			}
		}
	}

	private MapResult getCellNumber(float x, float y) {

		MapResult mapResult = new MapResult();

		// Local hit-test based on the current list size, independent of map. The column is the
		// ceiling of the offset over the slot width, minus one: with slot 120 and margin 120, x
		// 300 gives ceil(1.5) = 2, so column 1.
		int columnCount = mAppItemList.size();
		int cellWTmp = cellW * (LConfig.Dock.column - mAppItemList.size()) / 10 + cellW;
		int containerLeftMargin = (getWidth() - mAppItemList.size() * cellWTmp) / 2;

		int column = (int) FloatMath.ceil((x - containerLeftMargin) / cellWTmp);
		mapResult.setColumn(column - 1);
		mapResult.setNum(column - 1);
		// Points left of the row give LEFT, and points right of it give RIGHT.
		if (column <= 0) {
			mapResult.setRelativePosition(ConstVal.DragObjectRelativePosition.LEFT);
		} else if (column > columnCount) {
			mapResult.setRelativePosition(ConstVal.DragObjectRelativePosition.RIGHT);
		} else {
			float modWidth = (x - containerLeftMargin) % cellWTmp;
			// The middle zone is 80% of iconWidth, centred in the slot: with a slot of 120 and an
			// iconWidth of 80 it spans 28 to 92, so an offset of 60 is MIDDLE.
			float iconW = LConfig.Dock.iconWidth * 0.8f;
			float buttonLeftLine = (cellWTmp - iconW) / 2.0f;
			float buttonRightLine = buttonLeftLine + iconW;
			if (modWidth < buttonLeftLine) {
				mapResult.setRelativePosition(ConstVal.DragObjectRelativePosition.LEFT);
			} else if (modWidth < buttonRightLine) {
				mapResult.setRelativePosition(ConstVal.DragObjectRelativePosition.MIDDLE);
			} else {
				mapResult.setRelativePosition(ConstVal.DragObjectRelativePosition.RIGHT);
			}
		}
		return mapResult;
	}

	@Override
	public void requestDndItemLeaved() {
		// Leaving only disarms a folder target; a reorder already posted stays queued.
		stopChangeButtonTimer();
	}
}
