/*
 * Places folder item views in a grid inside a container ViewGroup, putting item i at column i %
 * mCountX and row i / mCountX inside the configured margins. mItemsList holds that order. Adding
 * appends a view and lays out every item, while removing or moving edits the order and then lays
 * out only the affected positions. Those positions animate to their new cells with an
 * ObjectAnimator on left, top, right and bottom when LConfig.usePropertyAnimation is set;
 * otherwise they use a TranslateAnimation followed by a real layout. No layout is done while the
 * container has zero width or height.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderViewLayout implements Layout {

	private ViewGroup mContainer;
	private int mCountX;
	private int mCountY;
	private int mCellWidth;
	private int mCellHeight;

	private int left, top;
	private ArrayList<View> mItemsList = new ArrayList<View>();

	/**
	 * Extra horizontal gap added before each column.
	 */
	private float spacing;

	/**
	 * Holds at most one running animator per view, so a new reorder cancels the previous one for
	 * that view.
	 */
	private HashMap<View, ObjectAnimator> mReorderAnimators = new HashMap<View, ObjectAnimator>();

	/**
	 * Constructor of FolderViewLayout.
	 * 
	 * @param container
	 *            The ViewGroup which will add the View into.
	 */
	public FolderViewLayout(ViewGroup container, ConstVal.LayoutType type) {
		mContainer = container;
		// Falls back to 4 columns when the configured count is not positive; the row count starts
		// at 1.
		mCountX = (LConfig.FolderView.column > 0) ? LConfig.FolderView.column
				: 4;
		mCountY = 1;
	}

	/**
	 * Non-positive values fall back to 4 columns and 1 row.
	 */
	public void setLayoutConfig(int column, int row) {
		mCountX = (column <= 0) ? 4 : column;
		mCountY = (row <= 0) ? 1 : row;
	}

	@Override
	public void reLayout() {

		int layoutWidth = mContainer.getWidth();
		int layoutHeight = mContainer.getHeight();

		// Before the container's first layout pass its size is 0, and nothing is placed until a
		// later call.
		if (layoutWidth > 0 && layoutHeight > 0) {
			layoutWidth = layoutWidth - LConfig.FolderView.leftMargin
					- LConfig.FolderView.rightMargin;

			layoutHeight = layoutHeight - LConfig.FolderView.topMargin
					- LConfig.FolderView.bottomMargin;

			left = LConfig.FolderView.leftMargin;
			top = LConfig.FolderView.topMargin;

			// Integer division; the spacing is computed in ints before the float store, so 682 px
			// over 4 columns gives cells of 170, a remainder of 2, and a spacing of 2 / 5 = 0.
			mCellWidth = layoutWidth / mCountX;
			mCellHeight = layoutHeight / mCountY;

			spacing = (layoutWidth - mCellWidth * mCountX)
					/ (mCountX + 1);

			int count = mItemsList.size();

			for (int i = 0; i < count; ++i) {

				View child = mItemsList.get(i);

				// GONE children are skipped but still hold their index, so later items keep their
				// cells.
				if (child.getVisibility() != View.GONE) {
					int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
							mCellWidth, View.MeasureSpec.EXACTLY);
					int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
							mCellHeight, View.MeasureSpec.EXACTLY);
					child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

					int c = i % mCountX;
					int r = i / mCountX;

					// Horizontal gaps come from spacing, while rows have no gap between them.
					int l = (int) (left + mCellWidth * c + (c + 1) * spacing);
					int t = top + mCellHeight * r;
					child.layout(l, t, l + mCellWidth, t + mCellHeight);
				}

			}

		}

	}

	@Override
	public boolean addItemToLayout(View v) {

		// A view that still has a parent cannot be added to another ViewGroup, so it is detached
		// first.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}

		mItemsList.add(v);
		mContainer.addView(v);

		reLayout();
		return true;
	}

	@Override
	public void removeItemInLayout(View v) {
		int index = -1;
		if (mItemsList.contains(v)) {
			index = mItemsList.indexOf(v);

			mItemsList.remove(v);
			// When the removed view was last, nothing shifts and no relayout happens; removing
			// index 2 of 6 relays positions 2 to 4.
			if (index == mItemsList.size()) {
				index = -1;
			}
			mContainer.removeView(v);
		}

		if (index != -1) {
			reLayout(index, mItemsList.size() - 1);
		}

	}

	public void moveItemToInLayout(int[] from, int[] to) {

		int fromIndex = from[0];
		int toIndex = to[0];

		// Out-of-range indexes leave the order unchanged.
		if (fromIndex >= 0 && fromIndex < mItemsList.size() && toIndex >= 0
				&& toIndex < mItemsList.size()) {

			View v = mItemsList.get(fromIndex);
			mItemsList.remove(fromIndex);
			mItemsList.add(toIndex, v);
			reLayout(fromIndex, toIndex);

		}
	}

	/**
	 * Lays out only the positions between from and to in either order; the property path does not
	 * measure children, since it animates their bounds directly.
	 */
	protected void reLayout(int from, int to) {

		if (mContainer.getWidth() > 0 && mContainer.getHeight() > 0) {

			int fromIndex = Math.min(from, to);
			int toIndex = Math.max(from, to);
			for (int i = fromIndex; i <= toIndex; ++i) {

				View child = mItemsList.get(i);

				int c = i % mCountX;
				int r = i / mCountX;

				int l = (int) (left + mCellWidth * c + (c + 1) * spacing);
				int t = top + mCellHeight * r;

				if (LConfig.usePropertyAnimation) {
					if (mReorderAnimators.containsKey(child)) {
						// Cancelling runs the old animator's end callback, which removes its map
						// entry before the new animator is stored.
						mReorderAnimators.get(child).cancel();
						mReorderAnimators.remove(child);
					}

					ObjectAnimator oa = createRelayoutAnimator(child, l, t,
							mCellWidth, mCellHeight);
					// Views that are not visible snap to place with a zero duration.
					if (child.getVisibility() != View.VISIBLE) {
						oa.setDuration(0);
					}
					mReorderAnimators.put(child, oa);
					oa.start();
				} else {
					// Only visible views slide; others are measured and placed at once.
					if (child.getVisibility() == View.VISIBLE) {
						Animation oa = createRelayoutViewAnimation(child, l, t,
								mCellWidth, mCellHeight);
						oa.start();
					} else {
						int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
								mCellWidth, View.MeasureSpec.EXACTLY);
						int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
								mCellHeight, View.MeasureSpec.EXACTLY);
						child.measure(widthMeasureSpec, heightMeasureSpec);
						child.layout(l, t, l + mCellWidth, t + mCellHeight);
					}

				}
			}

		}

	}

	/**
	 * Animates the view's left, top, right and bottom to the target cell over 350 ms; the end
	 * callback also runs after a cancel and drops the view's map entry.
	 */
	private ObjectAnimator createRelayoutAnimator(final View v, int left,
			int top, int width, int height) {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("left", left);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("top", top);
		PropertyValuesHolder pvhR = PropertyValuesHolder.ofInt("right", left
				+ width);
		PropertyValuesHolder pvhB = PropertyValuesHolder.ofInt("bottom", top
				+ height);
		ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY,
				pvhR, pvhB);
		oa.setDuration(350L);
		oa.addListener(new AnimatorListenerAdapter() {
			boolean cancelled = false;

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
				}

				if (mReorderAnimators.containsKey(v)) {
					mReorderAnimators.remove(v);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});

		return oa;

	}

	private Animation createRelayoutViewAnimation(final View item, final int l,
			final int t, final int width, final int height) {
		// The translation moves only the drawing, by the offset from the view's current position,
		// so on end the animation is cleared and the view is measured and laid out at the target;
		// without that, the real bounds would stay at the old cell.
		int xDelta = l - item.getLeft();
		int yDelta = t - item.getTop();

		TranslateAnimation tran = new TranslateAnimation(0, xDelta, 0, yDelta);

		tran.setDuration(350L);
		tran.setFillAfter(true);

		item.setAnimation(tran);
		tran.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				item.clearAnimation();
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width,
						View.MeasureSpec.EXACTLY);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
						View.MeasureSpec.EXACTLY);
				item.measure(widthMeasureSpec, heightMeasureSpec);
				item.layout(l, t, l + width, t + height);
			}
		});
		return tran;
	}

}
