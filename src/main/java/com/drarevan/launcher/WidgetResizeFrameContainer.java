package com.drarevan.launcher;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay over the home screen that shows a frame with handles around a widget just dropped on a page.
 * Dragging a handle moves that side of the frame; on release the widget takes the nearest whole cells
 * that are free on its page, and the page saves the new cells and span.
 * A touch anywhere else closes the frame and goes on to the home screen.
 */
public class WidgetResizeFrameContainer extends View {

	private static final int FRAME_COLOR = 0xff33b5e5;

	private View mWidgetView;
	private HomeWidget mWidget;
	private CellLayout mLayout;
	private boolean mResizeHorizontal;
	private boolean mResizeVertical;
	private int mMinSpanX;
	private int mMinSpanY;

	/** The widget, the page's cell origin and cell size, in this view's coordinates. */
	private final Rect mWidgetRect = new Rect();
	private float mCellWidth;
	private float mCellHeight;
	private float mPageLeft;
	private float mPageTop;

	/** The frame while a handle is dragged. */
	private final Rect mFrameRect = new Rect();
	private boolean mResizing = false;
	private boolean mLeftActive;
	private boolean mRightActive;
	private boolean mTopActive;
	private boolean mBottomActive;
	private float mDownX;
	private float mDownY;

	private final Paint mFramePaint = new Paint();
	private final Paint mHandlePaint = new Paint();
	private final float mHandleRadius;
	private final float mTouchRadius;

	public WidgetResizeFrameContainer(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mHandleRadius = 6 * density;
		mTouchRadius = 24 * density;
		mFramePaint.setColor(FRAME_COLOR);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * density);
		mFramePaint.setAntiAlias(true);
		mHandlePaint.setColor(FRAME_COLOR);
		mHandlePaint.setAntiAlias(true);
	}

	/**
	 * Puts the frame on the given widget of a launcher page.
	 */
	public void addResizeFrame(View widgetHostView, HomeWidget widget, CellLayout layout) {
		mWidgetView = widgetHostView;
		mWidget = widget;
		mLayout = layout;
		mResizing = false;

		ItemData data = widget.getInfo().getData();
		AppWidgetProviderInfo info = widget.getProviderInfo();
		if (info != null) {
			mResizeHorizontal = (info.resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0;
			mResizeVertical = (info.resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0;
			Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(getContext(), info.provider, null);
			int[] minSpan = layout.computeSpanForItem(padding.left + info.minResizeWidth + padding.right,
					padding.top + info.minResizeHeight + padding.bottom);
			mMinSpanX = Math.max(1, Math.min(minSpan[0], data.spanX));
			mMinSpanY = Math.max(1, Math.min(minSpan[1], data.spanY));
		} else {
			// the launcher's own widgets can take any size
			mResizeHorizontal = true;
			mResizeVertical = true;
			mMinSpanX = 1;
			mMinSpanY = 1;
		}
	}

	public void showWidgetResizeFrame() {
		setVisibility(VISIBLE);
		invalidate();
	}

	public void exitWidgetResizeState() {
		setVisibility(GONE);
		mResizing = false;
		mWidgetView = null;
		mWidget = null;
		mLayout = null;
	}

	private void updateWidgetRect() {
		int[] widgetLoc = new int[2];
		int[] loc = new int[2];
		mWidget.getLocationOnScreen(widgetLoc);
		getLocationOnScreen(loc);
		int left = widgetLoc[0] - loc[0];
		int top = widgetLoc[1] - loc[1];
		mWidgetRect.set(left, top, left + mWidget.getWidth(), top + mWidget.getHeight());

		ItemData data = mWidget.getInfo().getData();
		mCellWidth = mWidget.getWidth() / (float) data.spanX;
		mCellHeight = mWidget.getHeight() / (float) data.spanY;
		mPageLeft = left - data.cellX * mCellWidth;
		mPageTop = top - data.cellY * mCellHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mResizing) {
			updateWidgetRect();
			mFrameRect.set(mWidgetRect);
		}
		Rect r = mFrameRect;
		canvas.drawRect(r, mFramePaint);
		if (mResizeHorizontal) {
			canvas.drawCircle(r.left, r.centerY(), mHandleRadius, mHandlePaint);
			canvas.drawCircle(r.right, r.centerY(), mHandleRadius, mHandlePaint);
		}
		if (mResizeVertical) {
			canvas.drawCircle(r.centerX(), r.top, mHandleRadius, mHandlePaint);
			canvas.drawCircle(r.centerX(), r.bottom, mHandleRadius, mHandlePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!beginResizeIfPointOnHandle(x, y)) {
				// not on a handle: close the frame and let the home screen have the touch
				exitWidgetResizeState();
				return false;
			}
			mDownX = x;
			mDownY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mResizing) {
				moveFrame(x - mDownX, y - mDownY);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mResizing) {
				mResizing = false;
				commitResize();
				invalidate();
			}
			return true;
		}
		return true;
	}

	private boolean beginResizeIfPointOnHandle(float x, float y) {
		updateWidgetRect();
		Rect r = mWidgetRect;
		boolean inHeight = y > r.top - mTouchRadius && y < r.bottom + mTouchRadius;
		boolean inWidth = x > r.left - mTouchRadius && x < r.right + mTouchRadius;
		mLeftActive = mResizeHorizontal && inHeight && Math.abs(x - r.left) < mTouchRadius;
		mRightActive = mResizeHorizontal && inHeight && !mLeftActive && Math.abs(x - r.right) < mTouchRadius;
		mTopActive = mResizeVertical && inWidth && Math.abs(y - r.top) < mTouchRadius;
		mBottomActive = mResizeVertical && inWidth && !mTopActive && Math.abs(y - r.bottom) < mTouchRadius;
		mResizing = mLeftActive || mRightActive || mTopActive || mBottomActive;
		mFrameRect.set(mWidgetRect);
		return mResizing;
	}

	/**
	 * Moves the dragged sides, keeping the frame inside the page and at least the widget's minimum span.
	 */
	private void moveFrame(float dx, float dy) {
		Rect r = mWidgetRect;
		float minWidth = mMinSpanX * mCellWidth;
		float minHeight = mMinSpanY * mCellHeight;
		float pageRight = mPageLeft + LConfig.LauncherPage.column * mCellWidth;
		float pageBottom = mPageTop + LConfig.LauncherPage.row * mCellHeight;
		mFrameRect.set(r);
		if (mLeftActive) {
			mFrameRect.left = (int) Math.max(mPageLeft, Math.min(r.left + dx, r.right - minWidth));
		}
		if (mRightActive) {
			mFrameRect.right = (int) Math.min(pageRight, Math.max(r.right + dx, r.left + minWidth));
		}
		if (mTopActive) {
			mFrameRect.top = (int) Math.max(mPageTop, Math.min(r.top + dy, r.bottom - minHeight));
		}
		if (mBottomActive) {
			mFrameRect.bottom = (int) Math.min(pageBottom, Math.max(r.bottom + dy, r.top + minHeight));
		}
	}

	/**
	 * Snaps the frame to whole cells and gives them to the widget if no other item of the page is there.
	 */
	private void commitResize() {
		ItemData data = mWidget.getInfo().getData();
		int cellX = Math.round((mFrameRect.left - mPageLeft) / mCellWidth);
		int cellY = Math.round((mFrameRect.top - mPageTop) / mCellHeight);
		int spanX = Math.max(mMinSpanX, Math.round((mFrameRect.right - mPageLeft) / mCellWidth) - cellX);
		int spanY = Math.max(mMinSpanY, Math.round((mFrameRect.bottom - mPageTop) / mCellHeight) - cellY);
		if (cellX + spanX > LConfig.LauncherPage.column) {
			cellX = LConfig.LauncherPage.column - spanX;
		}
		if (cellY + spanY > LConfig.LauncherPage.row) {
			cellY = LConfig.LauncherPage.row - spanY;
		}
		if ((cellX == data.cellX && cellY == data.cellY && spanX == data.spanX && spanY == data.spanY)
				|| !isAreaVacant(cellX, cellY, spanX, spanY)) {
			return;
		}

		int[] old = new int[] { data.cellX, data.cellY, data.spanX, data.spanY };
		data.cellX = cellX;
		data.cellY = cellY;
		data.spanX = spanX;
		data.spanY = spanY;
		// the layout places the widget again from its item data
		mLayout.removeItemInLayout(mWidget);
		if (!mLayout.addItemToLayout(mWidget)) {
			data.cellX = old[0];
			data.cellY = old[1];
			data.spanX = old[2];
			data.spanY = old[3];
			mLayout.addItemToLayout(mWidget);
			return;
		}
		((LauncherPage) mWidget.getContainer()).updateItemLocationsInDatabase();

		if (mWidgetView instanceof AppWidgetHostView) {
			// tell the app its widget's new size, in dp
			float density = getResources().getDisplayMetrics().density;
			int width = (int) (spanX * mCellWidth / density);
			int height = (int) (spanY * mCellHeight / density);
			((AppWidgetHostView) mWidgetView).updateAppWidgetSize(null, width, height, width, height);
		}
	}

	private boolean isAreaVacant(int cellX, int cellY, int spanX, int spanY) {
		for (AppItemInfo info : mWidget.getContainer().getInfo().getItemsInfoList()) {
			if (info == mWidget.getInfo()) {
				continue;
			}
			ItemData d = info.getData();
			if (d.cellX < cellX + spanX && cellX < d.cellX + d.spanX
					&& d.cellY < cellY + spanY && cellY < d.cellY + d.spanY) {
				return false;
			}
		}
		return true;
	}
}
