/*
 * Builds one cell of the page preview grid: a background that marks the current page, a container
 * holding the page's thumbnail view, and a home-page button. Each item owns a
 * PageThumbnailItemInfo whose target index decides its grid slot. When that index changes, the
 * item recomputes its touch rectangle and re-reports its current/home status to the
 * PagePreviewWindow at the new index. A touch listener records where each press began in screen
 * coordinates. The click and long-click handlers test that point to either return to the home
 * screen on that page or start a DragView drag, with the item attached as drag observer.
 */
package com.drarevan.launcher.pagePreviewMode;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;

class PageThumbnailItem extends FrameLayout
		implements
			PageThumbnailItemInfo.PageThumbnailItemInfoListener, DragView.DragViewObserver {

	private PageThumbnailItemInfo mInfo;
	private PagePreviewWindow mContainer;
	private Context mContext;
	private DragView mDragView;
	private LinearLayout pageContainer;
	private ImageView bgView, homeBtn;
	/**
	 * clickPageToExit is set when a click starts leaving the preview and is not cleared here, so
	 * it blocks any later long-press drag from this item.
	 */
	private boolean isCurrentPage = false, isHomePage = false,
			clickPageToExit = false;
	/**
	 * Hit area in raw screen coordinates: the cell without a left strip of markW/6 and a top strip
	 * of markH/5, tested on click.
	 */
	private Rect rect = new Rect();
	/**
	 * Square of side rectHomeSize at the cell's top-right corner, in the same screen coordinates
	 * as rect.
	 */
	private Rect rectHome = new Rect();
	private int rectHomeSize = 0;
	private int rectHomeMarginSize = 0;
	private int pageCellSpace = (int) LConfig.PageThumbnailMode.cellSpace;
	protected static final int VIBRATOR_DURATION = 15;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, read by the click and long-click handlers.
	 */
	private float mMotionDownX, mMotionDownY;
	private FrameLayout.LayoutParams containerLP, gbViewLP, pCLP, homebLP;
	private Vibrator vibrator;

	/**
	 * mContainer must be set before initUI, which asks it for the thumbnail height. initUI must
	 * run before updateRect, which needs rectHomeSize, and before setEvent, which uses homeBtn.
	 * The context must be a LauncherApplication or the vibrator cast fails.
	 */
	public PageThumbnailItem(Context context, PagePreviewWindow container,
			View thumbView, int orgIndex, boolean isCurrentPage) {
		super(context);
		mContext = context;
		mContainer = container;
		mInfo = new PageThumbnailItemInfo(orgIndex);
		initUI(thumbView, isCurrentPage);
		updateRect();
		setEvent();
		vibrator = (Vibrator) ((LauncherApplication) mContext).getLauncher()
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void initUI(View thumbView, boolean isCurrentPage) {
		// Cell width is the screen width less one cell space, split in three, less another cell
		// space for the gap; height does the same after removing the top and bottom page margins.
		int width = (MainWindow.getScreenWidth()
				- LConfig.dpToPix(0.0F)
				- pageCellSpace) / 3 
				- pageCellSpace;
		int height = (MainWindow.getScreenHeight()
				- LConfig.dpToPix(LConfig.PageThumbnailMode.allPageTopMarginDp + LConfig.PageThumbnailMode.allPageBottomMarginDp)
				- pageCellSpace ) / 3 
				- pageCellSpace;
		int pageThumbnailHeight = mContainer.getPageThumbnailHeight();

		mInfo.addPageThumbnailItemInfoListener(this);
		containerLP = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(containerLP);

		bgView = new ImageView(mContext);
		gbViewLP = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bgView.setLayoutParams(gbViewLP);
		bgView.setBackgroundResource(R.drawable.page_thumbnail_normal_bg);
		addView(bgView);

		pageContainer = new LinearLayout(mContext);
		pCLP = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pCLP.width = width-20;
        // With no known thumbnail height, or a cell no taller than it, the container fills the
        // cell; otherwise it takes the thumbnail height. In both cases 20 px is removed for the 10
        // px margins set below.
        if (pageThumbnailHeight == 0 || height <= pageThumbnailHeight) {
        	pCLP.height = height-20;
        	pCLP.topMargin = 0;
		} else {
			pCLP.height = pageThumbnailHeight-20;
			pCLP.topMargin = (height-pageThumbnailHeight)*3/5;
		}
        pCLP.setMargins(10, 10, 10, 10);
        
		pageContainer.setLayoutParams(pCLP);
		pageContainer.setPadding(10, 0, 10, 10);
		addView(pageContainer);
        
        mDragView = (DragView) ViewComponentsFactory.createDragView(mContext);

		if (thumbView != null) {
			pageContainer.addView(thumbView);
		}
		if (isCurrentPage) {
			bgView.setBackgroundResource(R.drawable.page_thumbnail_current_bg);
			this.isCurrentPage = true;
		} else {
			bgView.setBackgroundResource(R.drawable.page_thumbnail_normal_bg);
		}

		homeBtn = new ImageView(mContext);

		// Forces the home button to an exact 22 dp square, rounding density times 22 to the
		// nearest pixel.
		int wSpec = View.MeasureSpec.makeMeasureSpec((int) (((LauncherApplication) mContext)
				.getLauncher().getScreenDensity() * 22.0 + 0.5),
				View.MeasureSpec.EXACTLY);
		int hSpec = View.MeasureSpec.makeMeasureSpec((int) (((LauncherApplication) mContext)
				.getLauncher().getScreenDensity() * 22.0 + 0.5),
				View.MeasureSpec.EXACTLY);
		homeBtn.measure(wSpec, hSpec);

		homebLP = new FrameLayout.LayoutParams(
				homeBtn.getMeasuredWidth(), homeBtn.getMeasuredHeight());
		
		// The hit square is the button width plus twice a margin of 2 × dpToPix(7); if dpToPix(7)
		// is 14, a 44 px button gives 44 + 56 = 100 px.
		rectHomeMarginSize = LConfig.dpToPix(7) * 2;
		rectHomeSize = homeBtn.getMeasuredWidth() + rectHomeMarginSize * 2;
		homeBtn.setLayoutParams(homebLP);
		homeBtn.setImageResource(R.drawable.preview_home_default);
		addView(homeBtn);
	}

	private void updateRect() {
		// Slot in a 3x3 grid; for example, index 4 is row 1, column 1.
		int row = mInfo.getTargetIndex() / 3;
		int col = mInfo.getTargetIndex() % 3;
		int pageCellSpace = (int) LConfig.PageThumbnailMode.cellSpace;
		int width = (MainWindow.getScreenWidth()
				- LConfig.dpToPix(0.0F) - pageCellSpace)
				/ 3;
		int height = (MainWindow.getScreenHeight()
				- LConfig.dpToPix(LConfig.PageThumbnailMode.allPageTopMarginDp
						+ LConfig.PageThumbnailMode.allPageBottomMarginDp) 
				- pageCellSpace) / 3;
		int markW = width - pageCellSpace;
		int markH = height - pageCellSpace;
		int total = mContainer.getPageThumbnailCount();
		// With fewer than 8 pages the thumbnails are centred in the 3x3 grid
		if (total < 8) {
			int x = 3, y = 3;
			int i = mInfo.getTargetIndex();
			int top = 0;
			int left = 0;
			// Up to three pages sit on the middle row, centred horizontally: with two pages, page
			// 0 starts at width/2 and page 1 at 1.5 × width.
			if (total <= x) {
				left = i % x * width + (x - total) * width / 2;
				top = y * height / 3;
			} else {
				// Row is (total%3 + i) / (total − 2·(total/3)) with integer division: 4 pages give
				// rows 0,1,1,2; 5 give 0,1,1,1,2; 6 give 0,0,1,1,2,2; 7 give 0,0,1,1,1,2,2.
				top = (total % y + i) / (total - (total / y) * 2) * height;
				// Four pages form a diamond: first and last in the centre column, the middle two
				// offset by half a cell.
				if (total == 4) {
					if (i != 0 && i != total - 1) {
						left = i / 2 * width + width / 2;
					} else {
						left = width;
					}
				} else if (total == 5) {
					if (i != 0 && i != total - 1) {
						left = (i - 1) * width;
					} else { 
						left = width;
					}
				} else if (total == 6) {
					left = i % 2 * width + width / 2;
				} else if (total == 7) {
					if (i > 1 && i < 5) {
						left = (i - 2) * width;
					} else {
						left = i % 5 * width + width / 2;
					}
				} else {
					left = i % x * width;
				}
			}
			
			// Adds the cell space and top page margin so the rectangles match the raw coordinates
			// stored on touch.
			left = left + pageCellSpace + LConfig.dpToPix(0.0F);
			top = top + pageCellSpace + LConfig.dpToPix(LConfig.PageThumbnailMode.allPageTopMarginDp);
			rect.set(left + markW/6 + pageCellSpace, top + markH/5 + pageCellSpace, left + markW + pageCellSpace, top + markH + pageCellSpace);
			rectHome.set(left + markW - rectHomeSize + pageCellSpace, top + pageCellSpace, left + markW + pageCellSpace, top+ rectHomeSize + pageCellSpace);
			
		} else {
			// Eight or more pages use the plain row/column grid.
			int left = pageCellSpace + LConfig.dpToPix(0.0F);
			int top =  pageCellSpace + LConfig.dpToPix(LConfig.PageThumbnailMode.allPageTopMarginDp);
			rect.set(col * width + markW/6 + left, row * height + markH/5 + top, col * width + markW + left, row * height + markH + top);
			rectHome.set(col * width + markW - rectHomeSize + left, row * height + top, col * width + markW + left, row * height + rectHomeSize + top);
		}

	}

	private void setEvent() {
		// Returns false so the click and long-click listeners still run after the down position is
		// stored.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mMotionDownX = ev.getRawX();
					mMotionDownY = ev.getRawY();
					break;
				}
				return false;
			}
		});
		homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the home screen is locked the tap is ignored.
				if(!LConfig.isHomeScreenLock)
					mContainer.setHomePage(mInfo.getTargetIndex());
			}
		});
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContainer.allowClickEvent) {
					// Only presses that began inside rect leave the preview, so taps on the cell's
					// top and left strips do nothing.
					if (rect.contains((int) mMotionDownX, (int) mMotionDownY)) {
						clickPageToExit = true;
						mContainer.returnToHomeScreenWithIndex(mInfo.getTargetIndex());
					}
				}
			}
		});
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mContainer.allowClickEvent) {
					if(LConfig.isHomeScreenLock){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.long_press_disable_warning), Toast.LENGTH_SHORT).show();
					} else {
						// No drag starts once a click is leaving the preview or while the drag
						// view is busy. The container learns the start index before the item
						// attaches as observer, so the drop callback reaches this item.
						if (!clickPageToExit && !mDragView.isDragging()) {
							mContainer.setDndStartIndex(mInfo.getTargetIndex());
							mContainer.pageThumbnailStartDrag();
							connectDragViewDrop();
							mDragView.show(v, mInfo, (int) mMotionDownX,
									(int) mMotionDownY, ConstVal.DragActionType.DRAG_ACTION_PAGE_PREVIEW);
							vibrator.vibrate(PageThumbnailItem.VIBRATOR_DURATION);
							((LauncherApplication) mContext).getLauncher()
									.getMainWindow()
									.dragViewControlAreaEffect(null, true);
						}
					}
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	/**
	 * Marking this as the home page also reports its target index to the container.
	 */
	public void homePageChanged(boolean isHome) {
		if (isHome) {
			homeBtn.setImageResource(R.drawable.preview_home_pressed);
			isHomePage = true;
			mContainer.setHomePage(mInfo.getTargetIndex());
		} else {
			homeBtn.setImageResource(R.drawable.preview_home_default);
			isHomePage = false;
		}
	}

	public void currentPageChanged(boolean isCurrentPage) {
		if (isCurrentPage) {
			bgView.setBackgroundResource(R.drawable.page_thumbnail_current_bg);
			this.isCurrentPage = true;
		} else {
			bgView.setBackgroundResource(R.drawable.page_thumbnail_normal_bg);
			this.isCurrentPage = false;
		}
	}

	public boolean isHomePage() {
		return isHomePage;
	}

	private void connectDragViewDrop() {
		mDragView.attach(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Sets the button margins before FrameLayout places children, centring it horizontally 10
		// px above the bottom edge using the size measured in initUI.
		homebLP.topMargin = bottom - top - homeBtn.getMeasuredHeight() - 10;
		homebLP.leftMargin = (right - left) / 2 - homeBtn.getMeasuredWidth()
				/ 2;
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Only a completed drop makes the item visible again; an incomplete drop leaves its visibility
	 * unchanged.
	 */
	public void dragViewDrop(boolean isCompleted) {
		if (isCompleted) {
			this.setVisibility(View.VISIBLE);
		}
	}

	public PageThumbnailItemInfo getInfo() {
		return mInfo;
	}

	@Override
	public void onDragViewPositionChanged(int x, int y) {

	}

	@Override
	public void onTargetIndexChanged() {
		if (isCurrentPage) {
			mContainer.setCurrentPage(mInfo.getTargetIndex());
		}
		if (isHomePage) {
			mContainer.setHomePage(mInfo.getTargetIndex());
		}
		updateRect();
	}
	

	@Override
	public void onDragViewDrop(boolean isCompleted) {
		dragViewDrop(isCompleted);
	}

}
