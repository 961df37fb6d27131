/**
 * Stand-in for the number-wheel library (android-wheel 1.x API, own code): a vertical picker that shows the items of
 * its adapter with the selected one in the middle row. Dragging or flinging scrolls by whole items and snaps; every
 * change of the selected index, by touch or by setCurrentItem, is reported to the changing listeners.
 */
package com.drarevan.launcher.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private static final int SNAP_DURATION = 200;

	private NumericWheelAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;
	// scroll position in items: mCurrentItem is its rounded value
	private float mPosition = 0;

	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint mTextPaint;
	private Paint mCenterPaint;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	private int mMinFlingVelocity;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
				getResources().getDisplayMetrics()));
		mCenterPaint = new Paint();
		mCenterPaint.setColor(0x3033B5E5);
		mScroller = new Scroller(context);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		mScroller.forceFinished(true);
		mPosition = mCurrentItem;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Selects the item with the given index; an index outside the adapter is ignored. */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
			return;
		}
		mScroller.forceFinished(true);
		setPosition(index);
	}

	private void setPosition(float position) {
		mPosition = Math.max(0, Math.min(position, mAdapter.getItemsCount() - 1));
		int item = Math.round(mPosition);
		if (item != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = item;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	private int getDefaultItemHeight() {
		return (int) (mTextPaint.getTextSize() * 2);
	}

	private int getItemHeight() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return h > 0 ? Math.max(1, h / mVisibleItems) : getDefaultItemHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getItemsCount(); i++) {
				textWidth = Math.max(textWidth, (int) mTextPaint.measureText(mAdapter.getItem(i)));
			}
		}
		int width = textWidth + (int) mTextPaint.getTextSize() * 2 + getPaddingLeft() + getPaddingRight();
		int height = getDefaultItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawRect(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(),
				centerY + itemHeight / 2f, mCenterPaint);
		if (mAdapter == null) {
			return;
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		int half = mVisibleItems / 2 + 1;
		int first = Math.max(0, (int) mPosition - half);
		int last = Math.min(mAdapter.getItemsCount() - 1, (int) mPosition + half + 1);
		for (int i = first; i <= last; i++) {
			float distance = Math.abs(i - mPosition);
			int alpha = (int) (255 * Math.max(0.25f, 1 - distance / (half + 0.5f)));
			mTextPaint.setColor(i == mCurrentItem ? 0xFF000000 : 0xFF555555);
			mTextPaint.setAlpha(alpha);
			canvas.drawText(mAdapter.getItem(i), centerX, centerY + (i - mPosition) * itemHeight + baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		int itemHeight = getItemHeight();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			setPosition(mPosition - (event.getY() - mLastY) / itemHeight);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(velocityY) > mMinFlingVelocity) {
				mScroller.fling(0, Math.round(mPosition * itemHeight), 0, -velocityY, 0, 0, 0,
						(mAdapter.getItemsCount() - 1) * itemHeight);
				invalidate();
			} else {
				snap();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			snap();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!mScroller.computeScrollOffset()) {
			return;
		}
		setPosition(mScroller.getCurrY() / (float) getItemHeight());
		if (mScroller.isFinished()) {
			snap();
		}
	}

	// scrolls the rest of the way to the selected item so that it sits in the middle row
	private void snap() {
		int itemHeight = getItemHeight();
		int from = Math.round(mPosition * itemHeight);
		int to = mCurrentItem * itemHeight;
		if (from != to) {
			mScroller.startScroll(0, from, 0, to - from, SNAP_DURATION);
		} else {
			mPosition = mCurrentItem;
		}
		invalidate();
	}
}
