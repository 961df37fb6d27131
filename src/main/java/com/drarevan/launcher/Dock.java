/*
 * Shows app items in a single dock strip, horizontal in portrait and vertical in landscape, and
 * keeps that strip in step with a PageModel while items are dragged over it. Views change only
 * through the model listener registered in setInfo, which adds, removes, reorders or swaps item
 * views and then animates them into slots computed from cellW and cellH. Drag positions map to a
 * slot and a LEFT, MIDDLE or RIGHT zone within it. Hovering over the middle of another button arms
 * a 150 ms timer that highlights it as a merge target, while other hovers arm a 150 ms timer that
 * asks the model to move the dragged item. An incomplete drop then either turns the highlighted
 * button into a folder or adds the dragged info to an existing folder; mAppItemList order,
 * changeItem/prepChangeItem and the isLayout gate are shared by all these paths.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal.DragActionType;
import com.drarevan.launcher.ConstVal.FolderStatus;
import com.drarevan.launcher.ConstVal.ItemType;
import com.drarevan.launcher.ConstVal.PositionInTheCell;
import com.drarevan.launcher.LConfig.Orientation;
import com.drarevan.launcher.folder.FolderIconTypeImp;
import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.util.CustomToast;
import com.drarevan.launcher.viewport.DockViewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mAppItemList holds the item views in display order, and reLayout places each view by its list
 * index, not by its child index in this ViewGroup.
 */
public class Dock extends Page implements DragView.DragViewObserver {
    private static final String TAG = "Dock";
    /**
     * Per-slot size, recomputed in onLayout from the dock size minus the configured margins and
     * divided by the column and row counts; both getItemLayout and getCellNumber build on these
     * values, so they stay zero until the first layout pass.
     */
    private int cellW;
    private int cellH;

    private DockViewport mContainer;

    /**
     * Outline image drawn at the dragged item's bounds while a drag is over the dock; it is a
     * child view but is never put in mAppItemList, so reLayout never moves it.
     */
    private ImageView mIndicatorItem;

    /**
     * Gate for reLayout: it is set false while a button/folder swap effect plays and set back to
     * true in that effect's end callback, so relayout animations do not run during the swap.
     */
    boolean isLayout = true;

    /**
     * changeItem is the item highlighted as a merge target once the change timer has fired, and
     * prepChangeItem is the candidate waiting for that timer; changeButtonTypeForDrop acts only on
     * changeItem.
     */
    private AppItem changeItem = null;
    private AppItem prepChangeItem = null;

    private CustomToast mToast = null;
    /**
     * When true, reLayout ends its animator set right after starting it, so children jump to their
     * final bounds; it is cleared when a drag enters or adds an item and set again on a
     * configuration change.
     */
    private boolean shouldSkipAnim = true;

    /**
     * Creates the drag view through the factory and the hidden indicator; mPageModel stays unset
     * until setInfo is called.
     */
    public Dock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAppItemList = new ArrayList<AppItem>();
        dragView = (DragView) ViewComponentsFactory.createDragView(getContext());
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

    /**
     * Registers the model listener first, then appends each existing item at the current list
     * size, so the initial order follows getItemsInfoList.
     */
    public void setInfo(PageModel info) {
        mPageModel = info;
        addInfoListener(info);

        for (AppItemInfo itemInfo : mPageModel.getItemsInfoList()) {
            addItem(itemInfo, mAppItemList.size());
        }
    }

    /**
     * The cast means a container of any other type throws ClassCastException; null is accepted and
     * only skips the signal wiring, which onDestroy later undoes for the same pair.
     */
    public void setContainer(ViewGroup container) {
        mContainer = (DockViewport) container;
        if (mContainer != null) {
            StateSignal.connect(mContainer.dndEntered, dndHint);
            StateSignal.connect(mContainer.staticEntered, staticHint);
        }
    }

    @Override
    public void onDestroy() {
        destroyDrawingCache();
        if (mContainer != null) {
            StateSignal.disconnect(mContainer.dndEntered, dndHint);
            StateSignal.disconnect(mContainer.staticEntered, staticHint);
        }
    }
    
    /**
     * Either reuses the dragged view or builds a new one, then inserts it at the given position; a
     * position past the end of the list is clamped so the item is appended.
     */
    private void addItem(AppItemInfo info, int position) {
        AppItemInfo dragInfo = null;
        if (null != dragView.getDndItem()) {
            dragInfo = dragView.getDndItem().getInfo();
        }
        AppItem item;
        // The dragged view is adopted only on a move drag, when getCurrentState() returns 2 and
        // the info equals the drag view's item info; it then gets this dock as container and its
        // state signals reconnected.
        if (getCurrentState() == 2 && info.equals(dragInfo)
                && dragView.getDragActionType() == DragActionType.DRAG_ACTION_MOVE) {
            item = (AppItem) dragView.getDndItem();
            item.setContainer(this);
            item.connectStateSignal();
        } else {
            item = ViewComponentsFactory.createAppItemAfterInitialized(mContext, this, info,
                    info.getData().type);

            // On a copy drag of a widget, the new view becomes the drag view's item and the action
            // switches to move, so later drag steps treat this view as the one being moved.
            if (getCurrentState() == 2
                    && dragView.getDragActionType() == DragActionType.DRAG_ACTION_COPY
                    && info.getData().type == ItemType.WIDGET) {
                item.dndHint.emit(info);
                dragView.updateDragViewInfo(item, info, DragActionType.DRAG_ACTION_MOVE);
            }
        }

        if (item != null) {
            // With 3 items, position 7 clamps to 3 and appends; an in-range position inserts
            // before the item currently there.
            int index = (position > mAppItemList.size()) ? mAppItemList.size() : position;
            mAppItemList.add(index, item);
            StateSignal.connect(item.dndEntered, dndHint);
            StateSignal.connect(item.dndExited, staticHint);
            // setChildLayout positions the view by the cellX in its data rather than by this list
            // index; the next reLayout moves it to its list slot.
            setChildLayout(item);
            addView(item);
            if (item instanceof FolderButton) {
                ((FolderButton) item).showButtonText(false);
            }

            // On copy or new drags the added view emits its dndHint signal with the info right
            // after being added.
            if (getCurrentState() == 2
                    && (dragView.getDragActionType() == DragActionType.DRAG_ACTION_COPY || dragView
                            .getDragActionType() == DragActionType.DRAG_ACTION_NEW)) {
                item.dndHint.emit(info);
            }

        } else {
            Log.d(TAG, "error for creating item");
        }
        
    }

    /**
     * Only the first view whose info equals the given info is removed; with no match nothing
     * changes and no relayout runs.
     */
    private void removeItem(AppItemInfo info) {
        AppItem removeItem = null;
        for (AppItem item : mAppItemList) {
            if (item.getInfo().equals(info)) {
                removeItem = item;
                break;
            }
        }
        if (null != removeItem) {
            StateSignal.disconnect(removeItem.dndEntered, dndHint);
            StateSignal.disconnect(removeItem.dndExited, staticHint);
            mAppItemList.remove(removeItem);
            removeView(removeItem);
            removeItem.disconnectStateSignal();
            // The remaining items slide into the freed slot, provided isLayout is true.
            reLayout();
        }
    }

    /**
     * Latest relayout animator set; moveTo cancels it before reordering, which still runs each
     * animation's end listener and so snaps children to that set's target bounds.
     */
    private AnimatorSet reLayoutTransitionSet;

    /**
     * Only index 0 of each array is used, as a list position. Removing then reinserting means that
     * for A, B, C, D a move from 0 to 2 gives B, C, A, D.
     */
    private void moveTo(int[] dragFrom, int[] dragTo) {
        if (null != reLayoutTransitionSet) {
            reLayoutTransitionSet.cancel();
        }
        AppItem fromItem = mAppItemList.get(dragFrom[0]);
        mAppItemList.remove(dragFrom[0]);
        int index = (dragTo[0] > mAppItemList.size()) ? mAppItemList.size() : dragTo[0];
        mAppItemList.add(index, fromItem);

        reLayout();
        // The slots under the pointer have just shifted, so any pending or active merge highlight
        // is dropped.
        stopChangeButtonTimer();
    }

    private AnimationSet reLayoutViewTransitionSet;

    /**
     * Replaces the view holding sInfo with a new view built from tInfo at the same list index, for
     * example a launcher button turned into a folder button; it returns early when
     * checkTargetInfoEqualNullOrNot is true.
     */
    private void changeButtonType(AppItemInfo sInfo, AppItemInfo tInfo) {
        if (checkTargetInfoEqualNullOrNot(sInfo, tInfo)) {
            return;
        }

        final AppItem item = ViewComponentsFactory.createAppItemAfterInitialized(mContext, this,
                tInfo, tInfo.getData().type);
        // Relayout stays blocked until the swap effect ends; the new view's signals are wired
        // before it is in the list or the hierarchy.
        isLayout = false;
        StateSignal.connect(item.dndEntered, dndHint);
        StateSignal.connect(item.dndExited, staticHint);

        // The list is changed inside this for-each loop, so the break after the first match is
        // what stops further iteration over the modified list.
        for (final AppItem sItem : mAppItemList) {
            AppItemInfo itemInfo = sItem.getInfo();
            if (itemInfo.equals(sInfo)) {
                int index = mAppItemList.indexOf(sItem);
                StateSignal.disconnect(sItem.dndEntered, dndHint);
                StateSignal.disconnect(sItem.dndExited, staticHint);
                sItem.disconnectStateSignal();
                mAppItemList.remove(sItem);

                index = (index > mAppItemList.size()) ? mAppItemList.size() : index;
                mAppItemList.add(index, item);
                setChildLayout(item);

                // If the replaced view was the highlighted merge target, the highlight reference
                // moves to the new view.
                if (null != changeItem && sItem.equals(changeItem)) {
                    changeItem = item;
                }

                final AppItem sourceItem = sItem;
                final AppItem targetItem = item;
                // The drag info is read here, before any effect runs, because the folder branch
                // below moves it into the new folder.
                final AppItemInfo dragInfo = getAppItemInfoFromDragView();
                // When a folder turns back into a button, the views are swapped only when the
                // collapse effect ends, and the new view takes the old view's exact bounds.
                if (sourceItem instanceof FolderButton) {
                    ((FolderButton) sItem).changeToButtonEffect(new FolderIconTypeImp.Listener() {

                        @Override
                        public void onAnimationEnd() {
                            if (sourceItem != null && targetItem != null) {
                                addView(targetItem);
                                targetItem.layout(sourceItem.getLeft(), sourceItem.getTop(),
                                        sourceItem.getRight(), sourceItem.getBottom());
                                removeView(sourceItem);
                                isLayout = true;
                            }
                        }
                    });
                } else if ((sourceItem instanceof LauncherButton)
                        && (targetItem instanceof FolderButton)) {
                    ((FolderButton) targetItem).showButtonText(false);
                    // When a button becomes a folder, the views are swapped at once at the old
                    // bounds, and then the folder effect plays; isLayout goes back to true when
                    // that effect ends.
                    addView(targetItem);
                    targetItem.layout(sourceItem.getLeft(), sourceItem.getTop(),
                            sourceItem.getRight(), sourceItem.getBottom());
                    removeView(sourceItem);
                    ((FolderButton) targetItem).changeToFolderEffect(new FolderIconTypeImp.Listener() {

                        @Override
                        public void onAnimationEnd() {
                            isLayout = true;
                        }
                    });
                    // Inside this branch the condition always holds, so the dragged info is
                    // removed from the dock model with false and added to the new folder's info.
                    if (sourceItem instanceof LauncherButton
                            && targetItem instanceof FolderButton) {
                        mPageModel.removeItemInfo(dragInfo, false);
                        ((FolderButtonInfo) targetItem.getInfo()).addAppItemInfo(dragInfo);
                    }
                }

                break;
            }
        }

    }

    // about timer
    private Handler changeButtonTypeHandler = new Handler();
    /**
     * Runs 150 ms after dragViewPositionChanged picks a candidate; it promotes prepChangeItem to
     * changeItem and plays its enter effect, or does nothing if the candidate was cleared in the
     * meantime.
     */
    private Runnable changeButtonTypeRunnable = new Runnable() {
        public void run() {
            if (null != prepChangeItem) {
                changeItem = prepChangeItem;
                startEnerOrLeaveItemEffect(changeItem, true);
            }
        }
    };

    /**
     * Target slot of the pending move, where {-1, -1} means none; index 0 is the slot, and
     * dragViewPositionChanged always sets index 1 to 0.
     */
    private int[] moveTargetCell = { -1, -1 };
    private Handler moveHandler = new Handler();
    /**
     * Asks the model to move only when both the dragged view's index and the target are inside the
     * current list; a dragged item that is not in this dock gives -1 and is skipped, and the
     * model's onMoveTo callback does the actual view reorder.
     */
    private Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            int[] moveSrc = { -1, -1 };
            moveSrc[0] = mAppItemList.indexOf(dragView.getDndItem());
            moveSrc[1] = 0;
            if (moveSrc[0] != -1 && moveSrc[1] != -1 && moveTargetCell[0] != -1
                    && moveTargetCell[1] != -1 && moveSrc[0] > -1
                    && moveSrc[0] < mAppItemList.size() && moveTargetCell[0] > -1
                    && (moveTargetCell[0]) < mAppItemList.size()) {
                mPageModel.moveItemTo(moveSrc, moveTargetCell);
            }
        }
    };

    /**
     * Every view change flows through these callbacks, so the dock mirrors the model: change the
     * PageModel rather than mAppItemList directly.
     */
    private void addInfoListener(PageModel info) {
        info.addInfoListener(new ItemsContainerInfoListener() {

            @Override
            public void onAddItemInfo(AppItemInfo info, int position) {
                addItem(info, position);
                // After an add while getCurrentState() returns 2, the indicator outline is redrawn
                // from the drag item and placed at its current bounds.
                if (getCurrentState() == 2) {
                    AppItem item = dragView.getDndItem();
                    mIndicatorItem.setImageBitmap(LConfig.createDragOutline(item));
                    mIndicatorItem.layout(item.getLeft(), item.getTop(), item.getRight(),
                            item.getBottom());
                    mIndicatorItem.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onRemoveItemInfo(AppItemInfo info) {
                removeItem(info);
                // The indicator hides only when the removed info is the same object the drag view
                // holds, since == compares references.
                if (getCurrentState() == 2
                        && dragView.getDndViewInfo() == info) {
                    mIndicatorItem.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onMoveTo(int[] dragFrom, int[] dragTo) {
                moveTo(dragFrom, dragTo);
                // After a reorder during a drag, the indicator is moved to the dragged view's
                // bounds and shown.
                if (getCurrentState() == 2) {
                    AppItem item = dragView.getDndItem();
                    mIndicatorItem.layout(item.getLeft(), item.getTop(), item.getRight(),
                            item.getBottom());
                    mIndicatorItem.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChangeButtonType(AppItemInfo sInfo, AppItemInfo tInfo) {
                changeButtonType(sInfo, tInfo);
            }

        });
    }

    /**
     * With integer division, a 720 px wide dock with 20 px margins on each side and 5 columns
     * gives cellW = 680 / 5 = 136.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        cellW = (getWidth() - LConfig.Dock.leftMargin - LConfig.Dock.rightMargin)
                / LConfig.Dock.column;
        cellH = (getHeight() - LConfig.Dock.topMargin - LConfig.Dock.bottomMargin)
                / LConfig.Dock.row;
        reLayout();
    }

    /**
     * Returns left, top, width and height for a list index. Free slots widen the span by a tenth
     * of a cell each, and the row is centred. For example, with cellW 100, 5 slots, 3 items and a
     * width of 520, span = 100 + 100 * 2 / 10 = 120, left = (520 - 360) / 2 = 80, and index 1
     * starts at 200. In landscape the same math runs vertically with left 0.
     */
    private int[] getItemLayout(int index) {
        int[] result = new int[4];
        int size = LConfig.Dock.column * LConfig.Dock.row;
        int count = mAppItemList.size();
        if (LConfig.ORIENTATION == Orientation.LANDSCAPE) {
            int span = (size > count) ? (cellH + cellH * (size - count) / 10) : cellH;
            int top = (getHeight() - span * count) / 2;

            int childLeft = 0;
            int childTop = top + index * span;

            result[0] = childLeft;
            result[1] = childTop;
            result[2] = cellW;
            result[3] = span;
        } else {
            int span = (size > count) ? (cellW + cellW * (size - count) / 10) : cellW;
            int left = (getWidth() - span * count) / 2;

            int childLeft = left + index * span;
            int childTop = LConfig.Dock.topMargin;

            result[0] = childLeft;
            result[1] = childTop;
            result[2] = span;
            result[3] = cellH;
        }
        return result;
    }

    /**
     * Uses the item's stored cellX as its slot, not its list position, and applies the bounds at
     * once without animation.
     */
    private void setChildLayout(AppItem item) {
        int index = item.getInfo().getData().cellX;
        int[] result = getItemLayout(index);
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(result[2], MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(result[3], MeasureSpec.EXACTLY);
        item.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        item.layout(result[0], result[1], result[0] + result[2], result[1] + result[3]);
    }

    /**
     * Animates left, right, top and bottom to the targets over 200 ms; ObjectAnimator sets these
     * view properties by name. Only the raw bounds animate, so the end listener re-measures and
     * lays out at the exact target, and it also runs when the set is cancelled or ended early.
     */
    private ObjectAnimator createRelayoutTransition(final AppItem item, final int l, final int t,
            final int r, final int b) {

        PropertyValuesHolder pvhL = PropertyValuesHolder.ofInt("left", l);
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofInt("right", r);
        PropertyValuesHolder pvhT = PropertyValuesHolder.ofInt("top", t);
        PropertyValuesHolder pvhB = PropertyValuesHolder.ofInt("bottom", b);

        ObjectAnimator relayoutTransition = ObjectAnimator.ofPropertyValuesHolder(item, pvhL, pvhR,
                pvhT, pvhB);
        relayoutTransition.setDuration(200);

        relayoutTransition.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec
                        .makeMeasureSpec(b - t, MeasureSpec.EXACTLY);
                item.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                item.layout(l, t, r, b);
            }
        });


        return relayoutTransition;
    }

    /**
     * Does nothing while isLayout is false; otherwise each visible item is measured for the slot
     * of its list index and all moves play together.
     */
    private void reLayout() {
        if (isLayout) {
            reLayoutTransitionSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<Animator>();
            int count = mAppItemList.size();
           for (int i = 0; i < count; i++) {
                AppItem child = mAppItemList.get(i);
                // Invisible items are placed at once by setChildLayout from their data cellX
                // instead of being animated.
                if (child.getVisibility() == View.INVISIBLE) {
                    setChildLayout(child);
                    continue;
                }
                int[] result = getItemLayout(i);
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(result[2],
                        MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(result[3],
                        MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                animators.add(createRelayoutTransition(child, result[0], result[1], result[0]
                        + result[2], result[1] + result[3]));
            }
           
           reLayoutTransitionSet.playTogether(animators);
           reLayoutTransitionSet.start();

             // Calling end() right after start() jumps every animation to its final value and
             // fires the end listeners, giving an immediate layout.
             if (shouldSkipAnim) {
                // hack for get final values
               reLayoutTransitionSet.end();
             }
        }
    }

    /**
     * Subtracts the dock's on-screen origin; negative results clamp to 0, so a point left of or
     * above the dock maps to its first edge.
     */
    private int[] mapToSelfAxis(int x, int y) {
        int[] position = new int[2];
        int[] loc = new int[2];

        getLocationOnScreen(loc);

        position[0] = Math.max(0, x - loc[0]);
        position[1] = Math.max(0, y - loc[1]);

        return position;
    }

    @Override
    public void removeItemFromUsr(AppItem item) {
        super.removeItemFromUsr(item);
        // Removing from the model reaches onRemoveItemInfo, which removes the view.
        mPageModel.removeItemInfo(item.getInfo(), true);
    }

    /**
     * Runs on an incomplete drop while a merge target is highlighted; a folder already holding at
     * least maxColumn × maxRow items cancels the merge, and otherwise the drag view is hidden and
     * the dragged info goes to the target.
     */
    private void changeButtonTypeForDrop() {
        if (null != changeItem && null != dragView.getDndItem()) {
            if (changeItem instanceof FolderButton
                    && ((FolderButtonInfo) ((FolderButton) changeItem).getInfo())
                            .getFolderViewInfo().getItemsInfoList().size() >= LConfig.FolderView.maxColumn
                            * LConfig.FolderView.maxRow) {
                stopChangeButtonTimer();
                changeItem = null;
                prepChangeItem = null;
                return;
            }
            dragView.setVisibility(View.INVISIBLE);

            AppItemInfo targetItemInfo = changeItem.getInfo();

            AppItem dragItem = dragView.getDndItem();
            AppItemInfo dragInfo = getAppItemInfoFromDragView();
            // On a move drag whose info is not yet in this dock's model, the dragged view is asked
            // to remove itself from its source first.
            if (!mPageModel.getItemsInfoList().contains(dragInfo)
                    && dragView.getDragActionType() == DragActionType.DRAG_ACTION_MOVE) {
                dragItem.requestRemove(false);
            }

            // Launcher button and shortcut targets are converted to folders through the dock
            // model, whose onChangeButtonType callback swaps the view and puts the dragged info
            // into the new folder.
            if (targetItemInfo.getData().type == ItemType.LAUNCHER_BUTTON
                    || targetItemInfo.getData().type == ItemType.SHORTCUT) {
                ((DockInfo) mPageModel).changeButtonType(targetItemInfo, ItemType.FOLDER_BUTTON);
            } else {
                // For other targets the highlight ends, relayout is blocked until the add effect
                // finishes, and a folder target receives the info only while it holds fewer than
                // defaultColumnCount × defaultRowCount items.
                startEnerOrLeaveItemEffect(changeItem, false);
                isLayout = false;
                ((FolderButton) changeItem).addButtonEffect(new FolderIconTypeImp.Listener() {

                    @Override
                    public void onAnimationEnd() {
                        isLayout = true;
                    }
                });

                if (targetItemInfo.getData().type == ItemType.FOLDER_BUTTON) {
                    int folderMaxCapacity = (LConfig.LauncherPage.defaultColumnCount)
                            * (LConfig.LauncherPage.defaultRowCount);
                    if (((FolderButtonInfo) targetItemInfo).getFolderViewInfo().getItemsInfoList()
                            .size() < folderMaxCapacity) {
                        mPageModel.removeItemInfo(dragInfo, false);
                        ((FolderButtonInfo) targetItemInfo).addAppItemInfo(dragInfo);
                    }
                }
            }
        }
        // Both references are cleared on every path, so a later drop cannot reuse a stale target.
        changeItem = null;
        prepChangeItem = null;
    }

    /**
     * Cancels the pending promotion; if a target was already highlighted, it plays the leave
     * effect and restores the drag view's last folder button from its backup; with nothing pending
     * it only clears prepChangeItem.
     */
    public void stopChangeButtonTimer() {
        changeButtonTypeHandler.removeCallbacks(changeButtonTypeRunnable);
        if (changeItem != null) {
            startEnerOrLeaveItemEffect(changeItem, false);
            changeItem = null;
            dragView.mLastFolderButton = dragView.mBackupFolderButton;
        }
        prepChangeItem = null;
    }

    /**
     * Resetting moveTargetCell lets the next position update arm the timer again, even for the
     * same slot.
     */
    public void stopMoveButtonTimer() {
        moveHandler.removeCallbacks(moveRunnable);
        moveTargetCell = new int[] { -1, -1 };
    }

    /**
     * On enter, the drag view's last folder button is cleared when changeItem is a launcher button
     * or a folder with room; the room check reads changeItem, and the callers pass changeItem as
     * view.
     */
    private void startEnerOrLeaveItemEffect(View view, boolean enter) {
        if (enter) {
            if ((changeItem instanceof FolderButton
                    && ((FolderButtonInfo) ((FolderButton) changeItem).getInfo())
                            .getFolderViewInfo().getItemsInfoList().size() < LConfig.FolderView.maxColumn
                            * LConfig.FolderView.maxRow)
                    || (changeItem instanceof LauncherButton)) {
                dragView.mLastFolderButton = null;
            }
        }

        if (view instanceof LauncherButton) {
            ((LauncherButton) view).changeEnterOrLeaveEffect(enter);
        }

        if (view instanceof FolderButton) {
            ((FolderButton) view).changeEnterOrLeaveEffect(enter);
        }
    }

    /**
     * In landscape, any point at or right of the dock's left screen edge counts. In portrait,
     * points within 5% of the screen width from either side are rejected (54 px on a 1080 px
     * screen, with the right edge measured as getWidth() minus that), as are points above the
     * dock's top.
     */
    private boolean checkDragViewIsInDockRange(int x, int y) {

        boolean result = false;
        int[] loc = new int[2];
        getLocationOnScreen(loc);

        if (LConfig.ORIENTATION == Orientation.LANDSCAPE) {
            int splitLine = loc[0];
            if (x < splitLine) {
                return result;
            }
        } else {
            int splitLine = loc[1];
            int switchPagePadding = (int)(0.05f * MainWindow.getScreenWidth());
            if (x < switchPagePadding || x > getWidth() - switchPagePadding) {
                return result;
            } else if (y < splitLine) {
                return result;
            }
        }

        return true;
    }

    /**
     * Outside the dock both timers stop and the indicator hides; inside, a drag from elsewhere is
     * added first, and for an item already here the slot and zone under the pointer choose between
     * the merge timer and the move timer.
     */
    @Override
    public void dragViewPositionChanged(int x, int y) {
        AppItem dndItem = dragView.getDndItem();

        if (!checkDragViewIsInDockRange(x, y)) {
            stopChangeButtonTimer();
            stopMoveButtonTimer();
            mIndicatorItem.setVisibility(View.INVISIBLE);
        } else {
            if (null == dndItem) {
                return;
            }

            if (checkCurrentPageContainsDndItemOrNot(dndItem)) {
                mIndicatorItem.setVisibility(View.VISIBLE);
            }

            // When this call just added the item to the model, the update ends here; reorder and
            // merge wait for the next position event.
            if (addDragAppItemToPage(x, y)) {
                return;
            }

            // update change button info
            int[] position = mapToSelfAxis(x, y);
            MapResult mapResult = getCellNumber(position[0], position[1]);
            int targetNum = mapResult.getNum();

            AppItem targetItem = null;
            if (targetNum > -1 && targetNum < mAppItemList.size()) {
                targetItem = mAppItemList.get(targetNum);
            } else {
                // A pointer outside every slot snaps to the first or last slot, depending on which
                // half of the dock it is in; targetItem stays null, so no merge can start.
                if (position[0] < getWidth() / 2) {
                    targetNum = 0;
                } else {
                    targetNum = mAppItemList.size() - 1;
                }
            }

            // check the issue is change button type.
            boolean isChangeButtonType = false;
            // A merge needs a dragged launcher button over the MIDDLE zone of a different launcher
            // or folder button, with neither item having the package name checked here.
            if (targetItem != null
                    && !targetItem.equals(dndItem)
                    && dndItem instanceof LauncherButton
                    && (targetItem instanceof LauncherButton || targetItem instanceof FolderButton)
                    && !(dndItem.getInfo().getData().packageName.equals("com.drarevan.allapp"))
                    && !(targetItem.getInfo().getData().packageName.equals("com.drarevan.allapp"))
                    && mapResult.getPositionInTheCell() == PositionInTheCell.MIDDLE) {
                isChangeButtonType = true;
            }

            // set the target items, stop current timer and reset it.
            if (isChangeButtonType) {
                stopMoveButtonTimer();

                // The same candidate as before keeps its running timer instead of restarting the
                // 150 ms wait.
                if (targetItem.equals(prepChangeItem)) {
                    return;
                }
                stopChangeButtonTimer();
                prepChangeItem = targetItem;
                changeButtonTypeHandler.postDelayed(changeButtonTypeRunnable, 150);
            } else { // waiting the area to change.
                stopChangeButtonTimer();
                if (isChangeButtonType) {
                    return;
                }
                // For a launcher button over a button, isMove starts true only if either item has
                // the checked package name. A LEFT zone then sets it unless the dragged item is
                // just left of the target, and a RIGHT zone unless it is just right; for example,
                // an item at 1 over the left part of slot 2 does not move. Other cases move
                // whenever the slots differ.
                int srcNum = mAppItemList.indexOf(dndItem);
                int[] targetCell = { targetNum, 0 };

                PositionInTheCell posInCell = mapResult.getPositionInTheCell();
                boolean isMove = false;
                if (srcNum != targetNum) {
                    if (dndItem instanceof LauncherButton
                            && (targetItem instanceof LauncherButton || targetItem instanceof FolderButton)) {
                        if ((dndItem != null && dndItem.getInfo().getData().packageName
                                .equals("com.drarevan.allapp"))
                                || (targetItem != null && targetItem.getInfo().getData().packageName
                                        .equals("com.drarevan.allapp"))) {
                            isMove = true;
                        } else {
                            isMove = false;
                        }

                        if (posInCell == PositionInTheCell.LEFT) {
                            if (srcNum != targetNum - 1) {
                                isMove = true;
                            }
                        } else if (posInCell == PositionInTheCell.RIGHT) {
                            if (srcNum != targetNum + 1) {
                                isMove = true;
                            }
                        }
                    } else {
                        isMove = true;
                    }
                }

                // The move timer is re-armed only when the target slot changes, so movement within
                // one slot does not keep postponing the 150 ms move.
                if (isMove && (moveTargetCell[0] != targetCell[0] || moveTargetCell[1] != targetCell[1])) {
                    stopMoveButtonTimer();
                    moveTargetCell = targetCell;
                    moveHandler.postDelayed(moveRunnable, 150);
                } else if (!isMove) {
                    stopMoveButtonTimer();
                }
            }
        }
    }

    /**
     * Turns on animated relayout and attaches this dock to the drag view; the indicator shows only
     * if the dragged item already belongs to this page and the folder container from the factory
     * reports END_CLOSE.
     */
    @Override
    protected void onDndEntered(int from, int to, Object data) {
        shouldSkipAnim = false;
        dragView.attach(this);
        AppItem item = dragView.getDndItem();

        FolderViewContainer mFolderViewContainer = ViewComponentsFactory
                .createFolderViewContainer(mContext);

        if (null != item
                && (mFolderViewContainer.getFolderStatus() == FolderStatus.END_CLOSE)
                && checkCurrentPageContainsDndItemOrNot(item)) {
            mIndicatorItem.setImageBitmap(LConfig.createDragOutline(item));
            mIndicatorItem.layout(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
            mIndicatorItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops both timers and saves the model, so reorders made during the hover are written when
     * the drag leaves.
     */
    @Override
    protected void onDndExited(int from, int to, Object data) {
        stopMoveButtonTimer();
        stopChangeButtonTimer();
        mPageModel.saveData();
        mIndicatorItem.setVisibility(View.INVISIBLE);
    }

    /**
     * Widgets spanning more than one cell are refused with a toast that is not re-shown while
     * visible; anything else, including a 1×1 widget, is accepted while the list holds fewer than
     * column × row items.
     */
    private boolean checkAddAppItem(ItemType type, int spanX, int spanY) {
        boolean canAdd = false;

        if (type == ItemType.WIDGET && (spanX > 1 || spanY > 1)) {
            if (mToast == null) {
                mToast = new CustomToast(mContext);
            }
            if (!mToast.isShowing()) {
                mToast.show(R.string.dock_refuse, Toast.LENGTH_SHORT);
            }
        } else if (mAppItemList.size() < (LConfig.Dock.column * LConfig.Dock.row)) {
            canAdd = true;
        }

        return canAdd;
    }

    @Override
    public boolean requestDragViewOnDrop(ItemType type, int spanX, int spanY) {
        if (ConstVal.DEBUG_DRAG)
            Log.d(TAG, "requestDragViewOnDrop : " + type);

        return checkAddAppItem(type, spanX, spanY);
    }

    /**
     * A move drag returns the dragged item's own info. A copy drag builds a new info owned by
     * "dock": widgets get a newly allocated app widget id from the launcher's widget host, and
     * other types copy the data with id, cells and page reset to -1. Each copy call therefore
     * returns a distinct object.
     */
    private AppItemInfo getAppItemInfoFromDragView() {
        AppItem dndItem = (AppItem) dragView.getDndItem();
        AppItemInfo itemInfo = dndItem.getInfo();
        if (dragView.getDragActionType() == DragActionType.DRAG_ACTION_COPY) {
            ItemData dragData = dragView.getDndItem().getInfo().getData();
            if (dragData.type == ItemType.WIDGET) {
                AppWidgetProviderInfo info = ((WidgetItem) dragView.getDndItem()).getItemInfo();
                ItemData data = new ItemData();
                data.packageName = info.provider.getPackageName();
                data.activityName = info.provider.getClassName();
                data.cellX = -1;
                data.cellY = -1;
                data.spanX = dragData.spanX;
                data.spanY = dragData.spanY;
                data.appWidgetId = ((LauncherApplication) mContext).getLauncher().getWidgetHost()
                        .allocateAppWidgetId();
                data.folderId = -1;
                data.preInstalled = 0;
                data.owner = "dock";
                data.type = ItemType.WIDGET;
                itemInfo = new HomeWidgetInfo(mContext, data);
            }
            if (dragData.type != ItemType.WIDGET) {
                ItemData data = new ItemData(dragData);
                data._id = -1;
                data.cellX = -1;
                data.cellY = -1;
                data.pageId = -1;
                data.owner = "dock";
                itemInfo = new LauncherButtonInfo(mContext, data);
            }
        }
        return itemInfo;

    }

    /**
     * Acts only when the dragged item is not yet on this page and checkAddAppItem accepts it. A
     * RIGHT zone on slot n inserts at n + 1, and any other zone inserts at n; outside every slot,
     * the left half inserts at 0 and the right half at the end. onAddItemInfo then creates or
     * adopts the view.
     */
    private boolean addDragAppItemToPage(int x, int y) {
        boolean added = false;
        AppItem dndItem = dragView.getDndItem();
        shouldSkipAnim = false;
        final ItemData dragData = dndItem.getInfo().getData();

        if (!checkCurrentPageContainsDndItemOrNot(dndItem)) {
            boolean isAdd = checkAddAppItem(dragData.type, dragData.spanX, dragData.spanY);
            if (isAdd) {
                final AppItemInfo itemInfo = getAppItemInfoFromDragView();
                int[] position = mapToSelfAxis(x, y);
                MapResult mapResult = getCellNumber(position[0], position[1]);
                // On a move drag the source view is asked to remove itself before the model add,
                // after which addItem reuses that dragged view.
                if (dragView.getDragActionType() == DragActionType.DRAG_ACTION_MOVE) {
                    dragView.getDndItem().requestRemove(false);
                }

                // add the item to page.
                if (mapResult.getNum() >= 0 && mapResult.getNum() < mAppItemList.size()) {
                    if (mapResult.getPositionInTheCell() == PositionInTheCell.RIGHT) {
                        mPageModel.addItemInfo(itemInfo, mapResult.getNum() + 1);
                    } else {
                        mPageModel.addItemInfo(itemInfo, mapResult.getNum());
                    }
                } else {
                    if (position[0] < getWidth() / 2) {
                        mPageModel.addItemInfo(itemInfo, 0);
                    } else {
                        mPageModel.addItemInfo(itemInfo, mAppItemList.size());
                    }
                }
                // Once the item lands in the dock, both folder button references on the drag view
                // are cleared.
                dragView.mLastFolderButton = null;
                dragView.mBackupFolderButton = null;
                added = true;
            }
        }

        return added;
    }

    @Override
    public void requestDndItemAdded(int x, int y) {
        // Whether the item was actually added is ignored here.
        addDragAppItemToPage(x, y);
    }

    public DockViewport getContainer() {
        return mContainer;
    }

    @Override
    public PageModel getInfo() {
        return mPageModel;
    }

    @Override
    public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {
        for (int i = 0; i < mAppItemList.size(); i++) {
            mAppItemList.get(i).changeTheme(themeMap, appMap);
        }
    }

    /**
     * Cancels the change timer without playing the leave effect, stops the move timer and hides
     * the indicator; a completed drop returns without touching changeItem, and only an incomplete
     * drop runs the merge.
     */
    public void dragViewDrop(boolean completed) {
        changeButtonTypeHandler.removeCallbacks(changeButtonTypeRunnable);
        stopMoveButtonTimer();
        mIndicatorItem.setVisibility(View.INVISIBLE);
        if (completed) {
            return;
        }

        changeButtonTypeForDrop();
    }

    /**
     * Maps a position along the strip's axis to a slot and zone, using the same span and margin as
     * getItemLayout; row is always 1, and num equals column.
     */
    private MapResult getCellNumber(float x, float y) {
        final MapResult mapResult = new MapResult();
        final int count = mAppItemList.size();
        final int size = (LConfig.Dock.column * LConfig.Dock.row);

        float pos;
        int span;
        int margin;
        if (LConfig.ORIENTATION == Orientation.LANDSCAPE) {
            pos = y;
            span = (size > count) ? (cellH + cellH * (size - count) / 10) : cellH;
            margin = (getHeight() - span * count) / 2;
        } else {
            pos = x;
            span = (size > count) ? (cellW + cellW * (size - count) / 10) : cellW;
            margin = (getWidth() - span * count) / 2;
        }

        // Math.ceil gives the 1-based slot, so an offset of 170 with span 120 gives ceil(1.42) =
        // 2, that is num 1; offsets at or before the margin give 0, that is num -1.
        int column = (int) Math.ceil((pos - margin) / span);

        mapResult.setColumn(column - 1);
        mapResult.setRow(1);
        mapResult.setNum(column - 1);

        if (column <= 0) {
            mapResult.setPositionInTheCell(PositionInTheCell.LEFT);
        } else if (column > count) {
            mapResult.setPositionInTheCell(PositionInTheCell.RIGHT);
        } else {
            // The zone is split around an icon band of 0.8 × iconWidth. With span 120 and
            // iconWidth 60, the band is 48 wide from 36 to 84, so an in-slot offset of 50 is
            // MIDDLE, 20 is LEFT and 100 is RIGHT.
            float modWidth = (pos - margin) % span;
            float iconW = LConfig.Dock.iconWidth * 0.8f;
            float buttonLeftLine = (span - iconW) / 2f;
            float buttonRightLine = buttonLeftLine + iconW;
            if (modWidth < buttonLeftLine) {
                mapResult.setPositionInTheCell(PositionInTheCell.LEFT);
            } else if (modWidth < buttonRightLine) {
                mapResult.setPositionInTheCell(PositionInTheCell.MIDDLE);
            } else {
                mapResult.setPositionInTheCell(PositionInTheCell.RIGHT);
            }
        }

        return mapResult;
    }

    @Override
    public void requestDndItemLeaved() {
        // Only the change timer stops here; a pending move still runs.
        stopChangeButtonTimer();
    }

    @Override
    public void onDragViewDrop(boolean isCompleted) {
        dragViewDrop(isCompleted);
    }

    @Override
    public void onDragViewPositionChanged(int x, int y) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation or any other configuration change, the next relayout jumps straight to
        // its final bounds.
        shouldSkipAnim = true;
    }

}
