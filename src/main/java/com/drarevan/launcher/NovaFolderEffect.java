/*
 * Shows a launcher folder as a popup panel placed near the tapped folder button, with an editable
 * title bar, an add-apps button and the folder's grid inside a scroll view. openFolderEffect first
 * derives the grid's column and row counts from the item count, then init sizes and positions
 * every child from the button's screen location and the split line, then openAnimate grows and
 * fades the panel in from the button. closeFolderEffect commits the title and runs the reverse
 * animation, whose end detaches the FolderView and clears the folder references. The bounds
 * left/top/right/bottom are shared state written by init and read by the relayout code, both
 * animations and getRect. Apps chosen in the add dialog are appended to the folder, and the panel
 * is relaid out when the grid shape changes.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.drarevan.launcher.addappsDialog.CustomChoiceDialog;
import com.drarevan.launcher.util.FolderEditText;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class NovaFolderEffect extends ViewGroup implements FolderEffect {
    /**
     * Host view from ViewComponentsFactory; init adds this effect to it once, and both animations
     * report their end to it through effectEndCallBack.
     */
    private FolderViewContainer mFolderViewContainer;
    

    /**
     * The folder being shown; set in init and cleared at the end of the close animation, so it is
     * null outside an open period.
     */
    private FolderView mFolderView;
    private FolderButton mFolderButton;

    /**
     * Root of the panel, holding background, grid area, cover and title bar in that z-order.
     */
    private RelativeLayout mViewContainer;
    private RelativeLayout mTitleContainer;
    private RelativeLayout mBottomContainer;

    private FolderEditText mEditText;
    
    private Button mRightButton;

    private ScrollView mScrollView;

    /**
     * Kept as fields so init can rewrite the sizes and margins in place on every open or relayout.
     */
    private RelativeLayout.LayoutParams bottomCLp;
    private RelativeLayout.LayoutParams coverLp;
    private RelativeLayout.LayoutParams scrollLp;
    private RelativeLayout.LayoutParams titleCLp;
    private RelativeLayout.LayoutParams rightButtonLp;
    private RelativeLayout.LayoutParams editLp;
    private RelativeLayout.LayoutParams bgLp;
    private ImageView mContainerBg;
    private ImageView mFolderCover;

    /**
     * Duration in milliseconds of the AnimationSet open and of both close paths; the
     * property-animation open uses a fixed 250.
     */
    private int ANIMATION_TIME = 55;
    private static final int FONT_SIZE = 14;

    
    /**
     * Panel bounds in this view's coordinates, all written by init; they stay zero until the first
     * init.
     */
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;

    //the width and height of the FolderView inside the container.
    private int mFolderViewWidth;
	private int mFolderViewHeight;

    //whether the app choice dialog is showing
    private boolean isShowDialog = false;

    private InputMethodManager mInputMethodManager;
    
    /**
     * Size of one grid cell in pixels, derived in init from the scaled icon width.
     */
    private int mCellWidth;
    private int mCellHeight;

    private Context mContext;

    /**
     * Grid shape of the open folder, written by resetFolderViewColumnAndRow or setColumnAndRow and
     * read by init.
     */
    private int mFolderColumn;
    private int mFolderRow;

    /**
     * Adds no layout of its own until init attaches it to the container; the constructor only
     * builds the child views and gets the keyboard service.
     */
    @SuppressLint("ClickableViewAccessibility")
	public NovaFolderEffect(Context context) {
        super(context);
        mContext = context;

        // create the folderViewContainer
        mFolderViewContainer = ViewComponentsFactory.createFolderViewContainer(mContext);
        // The container is raised first and the drag view second, so the drag view ends up above
        // the folder popup in their shared parent.
        mFolderViewContainer.getParent().bringChildToFront(mFolderViewContainer);
        mFolderViewContainer.getParent().bringChildToFront(ViewComponentsFactory.createDragView(mContext));

        initView();
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Lets this view take focus, which dismissSoftInput uses to pull focus off the title
        // field.
        setFocusableInTouchMode(true);
    }

    @SuppressWarnings("deprecation")
	private void initView() {
        mViewContainer = new RelativeLayout(mContext);
        // Setting any click listener makes the container clickable, so taps on empty parts of the
        // panel are consumed here instead of falling through to views behind it.
        mViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
        this.addView(mViewContainer);
        
        mContainerBg = new ImageView(mContext);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; init overwrites these sizes before the panel
        // is shown.
        bgLp = new RelativeLayout.LayoutParams(-1, -1);
        mContainerBg.setLayoutParams(bgLp);
        mContainerBg.setBackgroundResource(R.drawable.folder_container_bg);
        mContainerBg.setAlpha(0.9f);
        	
        mTitleContainer = new RelativeLayout(mContext);
        titleCLp = new RelativeLayout.LayoutParams(-2, -2);
        mTitleContainer.setLayoutParams(titleCLp);

        mBottomContainer = new RelativeLayout(mContext);
        bottomCLp = new RelativeLayout.LayoutParams(-2, -2);
        mBottomContainer.setLayoutParams(bottomCLp);
	    mBottomContainer.setScrollContainer(true);
	    
        mScrollView = new ScrollView(mContext);
        scrollLp = new RelativeLayout.LayoutParams(-2, -2);
        
        mScrollView.setLayoutParams(scrollLp);

        // Transparent overlay that init sizes to the whole panel; it starts invisible, and a click
        // on it commits the title and hides the keyboard.
        mFolderCover = new ImageView(mContext);
        mFolderCover.setBackgroundColor(Color.TRANSPARENT);
       
        coverLp = new RelativeLayout.LayoutParams(-2, -2);
        mFolderCover.setLayoutParams(coverLp);
        mFolderCover.setVisibility(View.INVISIBLE);
        mFolderCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTitleText();
                dismissSoftInput();
            }
        });

        mEditText = new FolderEditText(mContext);
	    // These flags keep the keyboard out of full-screen extract mode, so the panel stays
	    // visible while the title is edited.
	    mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
	     		            EditorInfo.IME_FLAG_NO_FULLSCREEN );
        mEditText.setFolder(mFolderViewContainer);

        mEditText.setTextSize(FONT_SIZE);
        mEditText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        mEditText.setTextColor(0xff33b5e5);
        mEditText.setGravity(Gravity.CENTER);
        // Selecting the whole title on focus makes the first keystroke replace it.
        mEditText.setSelectAllOnFocus(true);
        mEditText.setBackgroundDrawable(null);
        editLp = new RelativeLayout.LayoutParams(-1, -1);
        
        mEditText.setLayoutParams(editLp);
       

        mRightButton = new Button(mContext);
        rightButtonLp = new RelativeLayout.LayoutParams(-2, -2);
        mRightButton.setLayoutParams(rightButtonLp);
        mRightButton.setBackgroundResource(R.drawable.folder_bar_icon);
        // While the home screen is locked, only a warning toast is shown; otherwise the add dialog
        // opens and any pending title edit is committed.
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LConfig.isHomeScreenLock) {
                    showAddDialog();
                    saveTitleText();
                    dismissSoftInput();
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.long_press_disable_warning), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Swaps in the pressed image on down and restores it on up; returning false lets the click
        // listener still run.
        mRightButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mRightButton.setBackgroundResource(R.drawable.folder_bar_icon_pressed);
						break;
					case MotionEvent.ACTION_UP:
					
						mRightButton.setBackgroundResource(R.drawable.folder_bar_icon);
						
					    break;
				    }
				return false;
			}
		});
        mTitleContainer.addView(mRightButton);
	    mTitleContainer.addView(mEditText);
	    
	    mBottomContainer.addView(mScrollView);
        
	    // Children drawn later sit on top, so the title bar and cover are above the grid and the
	    // background is at the bottom.
	    mViewContainer.addView(mContainerBg);
	    mViewContainer.addView(mBottomContainer);
	    mViewContainer.addView(mFolderCover);
	    mViewContainer.addView(mTitleContainer);
	}

    /**
     * hide the softinput.
     */
    public void dismissSoftInput() {
        // Moving focus to this view takes it off the title field before the keyboard is hidden.
        this.requestFocus();
        mInputMethodManager.hideSoftInputFromWindow(getWindowToken(),0);
    }

    private void showAddDialog(){
        // Free slots: a page's cell count minus the folder's items, e.g. a 4x4 page with 10 items
        // allows 6 choices, and a full folder only gets a toast.
        int deltaCountToMax = LConfig.LauncherPage.defaultColumnCount * LConfig.LauncherPage.defaultRowCount - mFolderView.getAppItemsList().size();
        if(deltaCountToMax==0){
            Toast.makeText(mContext, mContext.getResources().getString(R.string.page_has_no_space), Toast.LENGTH_SHORT).show();
        }else{
            final CustomChoiceDialog dialogChoiceapps = ((LauncherApplication) mContext).getLauncher().getMainWindow().getAppListDialog();
            // The dialog is capped at deltaCountToMax choices.
            dialogChoiceapps.initUI(R.string.editableMode_add_apps, deltaCountToMax, true);
            dialogChoiceapps.show();
            dialogChoiceapps.setListener(new CustomChoiceDialog.CustomChoiceDialogListener() {
                @Override
                public void onConfirm() {
                    // The choices are captured on confirm, but the folder is only changed once the
                    // dialog's hide animation has finished.
                    final ArrayList<ItemData> itemdataList = dialogChoiceapps.getChoicedItemData();

                    dialogChoiceapps.setAnimationListener(new CustomChoiceDialog.CustomChoiceDialogAnimationListener() {
                        @Override
                        public void onShowAnimationStart() {

                        }

                        @Override
                        public void onShowAnimationEnd() {

                        }

                        @Override
                        public void onHideAnimationStart() {

                        }

                        @Override
                        public void onHideAnimationEnd() {

                            // The old count is read before the new items are appended, so the old
                            // and new grid shapes can be compared; oldColumn is the global column
                            // value last written by the row/column computation.
                            final int oldNum = mFolderView.getInfo().getItemsInfoList().size();
                            int oldColumn = LConfig.FolderView.column;

                            final int oldRow = (int)Math.ceil((float)oldNum / (float)oldColumn);
                            final int num = oldNum + itemdataList.size();

                            //folderview columns
                            int newColumn = (int)Math.sqrt(num);
                            if(newColumn * newColumn < num){
                                newColumn = newColumn + 1;
                            }
                            if(newColumn < 2){
                                newColumn = 2;
                            }else if(newColumn > LConfig.LauncherPage.column){
                                newColumn = LConfig.LauncherPage.column;
                            }
                            final int newRow = (int)Math.ceil((float)num / (float)newColumn);

                            // Add ItemData object into the folders' items.
                            if (itemdataList.size() > 0) {
                                addItemFromChoiceDialogToFolder(itemdataList);
                            }

                            // The panel is rebuilt only when the shape changes; otherwise the grid
                            // keeps its current bounds.
                            if (newColumn != oldColumn || newRow != oldRow) {
                                onFolderViewModelChanged(mFolderView, mFolderButton);
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Copies each chosen item into a fresh 1x1 launcher-button record with no cell position and
     * appends it at the end of the folder's list, so the dialog's order is kept.
     */
    public void addItemFromChoiceDialogToFolder(ArrayList<ItemData> itemdataList) {
        for (int i=0; i<itemdataList.size(); i++) {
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

            // The index equals the current list size, which places each new item after the ones
            // already there.
            AppItemInfo info = new LauncherButtonInfo(mContext, data);
            FolderViewInfo folderInfo = mFolderView.getInfo();
			folderInfo.addItemInfo(info, folderInfo.getItemsInfoList().size());
        }
    }

    /**
     * Uses the theme's folder_window_bg drawable when the theme map has one and the default
     * background otherwise; with no theme map nothing changes.
     */
    private void changeTheme(){
        if(MainWindow.themeMaps!=null){
            Drawable bg_dra = MainWindow.themeMaps.get("folder_window_bg");
            mContainerBg.setBackgroundDrawable(null);

            if(bg_dra != null){
                mContainerBg.setBackgroundDrawable(bg_dra);
            }else{
                mContainerBg.setBackgroundResource(R.drawable.folder_container_bg);
            }

        }
    }
    
    /**
     * Computes cell size, panel size and position, and the layout params of every child from the
     * current mFolderColumn and mFolderRow, so those must be set first.
     */
    private void init(FolderView folderView, View v) {
		int screenWidth = MainWindow.getScreenWidth();
		int screenHeight = MainWindow.getScreenHeight();
		
		// Folder Title height
	    int titleHeight = LConfig.FolderView.folderTitleHeight;
	    
	    // Minimum side margin of 1/40 of the screen width, e.g. 27 px on a 1080 px screen.
	    int padding = screenWidth / 40;
	    
		mFolderView = folderView;
		mFolderButton = (FolderButton) v;
		
		// Set FolderView title
		mEditText.setText(mFolderButton.getInfo().getData().title);
		// The title can be edited only while the home screen is unlocked.
		if (!LConfig.isHomeScreenLock) {
			mEditText.setEnabled(true);
		} else {
			mEditText.setEnabled(false);
		}

		// Cell width is 1.6 times the scaled icon width; cell height is 1.2 times it plus the
		// label height and the icon-to-label gap, e.g. a 100 px icon at rate 1 gives 160 px wide
		// cells.
		mCellWidth = (int) ((int)(LConfig.LauncherPage.iconWidth * LConfig.MainWindow.iconWidthRate) * 1.6);
		mCellHeight = (int) (LConfig.LauncherPage.iconWidth * LConfig.MainWindow.iconWidthRate * 1.2 + LConfig.LauncherButton.textHeight
                            + LConfig.LauncherButton.iconTextSpace);

		// Both attachments happen only when the view has no parent yet, so repeated calls from
		// onLayout or a relayout don't add the views twice.
		if (this.getParent() == null) {
			mFolderViewContainer.addView(this);
		}

		//Add FolderView to scrollview
		if (folderView.getParent() == null) {
			mScrollView.addView(mFolderView);
		}

        int[] loc = new int[2];
        mFolderButton.getLocationOnScreen(loc);

        // Both coordinates of the button's centre are offset by half the button's width.
        int buttonCenterX = loc[0] + mFolderButton.getWidth() / 2;
        int buttonCenterY = loc[1] + mFolderButton.getWidth() / 2;

        // folder view width and horizontal offset
        int spaceFolderX = 0;
        // Three cases: too wide for the screen, so it is clamped to the screen minus both margins;
        // exactly the page's column count, so the margin is widened to centre it; otherwise
        // spaceFolderX shifts it toward the button.
        mFolderViewWidth = mFolderColumn * mCellWidth + LConfig.FolderView.leftMargin + LConfig.FolderView.rightMargin;

        if (mFolderViewWidth + padding * 2 > screenWidth) {
            mFolderViewWidth = screenWidth - padding * 2;
        }else if(mFolderColumn == LConfig.LauncherPage.column){
            padding = (int)((screenWidth - mFolderViewWidth) / 2);
        }
        else {
            // center the folder on the button when it fits on both sides
            if (mFolderViewWidth / 2 + padding <= buttonCenterX) {
                // Centred on the button when both halves fit, else pushed to the right edge; e.g.
                // screen 1080, padding 27, width 500, button centre 1000 gives spaceFolderX 526,
                // so left 553 and right 1053, exactly one margin from the edge.
                if (mFolderViewWidth / 2 + padding > screenWidth - buttonCenterX) {
                    spaceFolderX = screenWidth - padding * 2 - mFolderViewWidth;
                } else {
                    spaceFolderX = buttonCenterX - (mFolderViewWidth / 2 + padding);
                }
            } else {
                // When even the left half doesn't fit, the panel is pinned to whichever screen
                // edge is nearer the button.
                if (buttonCenterX > screenWidth / 2) {
                    spaceFolderX = screenWidth - padding * 2 - mFolderViewWidth;
                } else {
                    spaceFolderX = 0;
                }
            }

        }
        // Height is rows times cell height plus margins, capped at the split-line height less half
        // a cell; taller grids scroll inside the scroll view.
        mFolderViewHeight = mFolderRow * mCellHeight + LConfig.FolderView.topMargin + LConfig.FolderView.bottomMargin;
        int maxHeight = (int)(screenHeight * LConfig.MainWindow.splitLine) - mCellHeight / 2;
        if(mFolderViewHeight > maxHeight){
            mFolderViewHeight = maxHeight;
        }

        int spaceFolderY = 0;
        int containerHeight = titleHeight+mContainerBg.getPaddingTop()+mContainerBg.getPaddingBottom()+mFolderViewHeight;
        // A capped panel starts at the top; otherwise it is centred on the button within the area
        // above the split line and pinned to its top or bottom when it would cross them.
        if(mFolderViewHeight == maxHeight){
            spaceFolderY = 0;
        }else{

            if ((containerHeight) / 2 <= buttonCenterY) {
                if ((containerHeight) / 2 > (int)(screenHeight * LConfig.MainWindow.splitLine) - buttonCenterY) {
                    spaceFolderY = (int)(screenHeight * LConfig.MainWindow.splitLine) - (containerHeight);
                } else {
                    spaceFolderY = buttonCenterY - ((containerHeight) / 2);
                }
            } else {
                if (buttonCenterY > (int)(screenHeight * LConfig.MainWindow.splitLine) / 2) {
                    spaceFolderY = (int)(screenHeight * LConfig.MainWindow.splitLine) - (containerHeight);
                } else {
                    spaceFolderY = 0;
                }
            }
        }

        left = padding + spaceFolderX;
        right = left + mFolderViewWidth;
        top = spaceFolderY;
        // The panel's height includes the title bar and the background's top and bottom padding,
        // not only the grid.
        bottom = top + containerHeight;

        //Do layout
        bgLp.width = right - left;
        bgLp.height = bottom - top;

        final float rate = 0.9f;
        // The title bar sits at the bottom of the panel, just above the background's bottom
        // padding, with the grid area above it.
        titleCLp.topMargin = bottom - top - titleHeight - mContainerBg.getPaddingBottom();
        titleCLp.leftMargin = mContainerBg.getPaddingLeft();
        titleCLp.height = titleHeight;
        titleCLp.width = right - left - mContainerBg.getPaddingLeft() - mContainerBg.getPaddingRight();

        // The button is 30% by 60% of the title height, right-aligned with a 4 px gap and centred
        // within 90% of that height; e.g. title height 100 gives a 30x60 button with top margin
        // 15.
        rightButtonLp.width = (int)(titleHeight * 0.3);
        rightButtonLp.height = (int)(titleHeight * 0.6);
        rightButtonLp.leftMargin = titleCLp.width - rightButtonLp.width - 4;
        rightButtonLp.topMargin = (int)(titleCLp.height * rate - rightButtonLp.height) / 2;

        editLp.height = (int)(titleHeight * 0.9);
        editLp.width = titleCLp.width - rightButtonLp.width;
        editLp.topMargin = 0;
        bottomCLp.topMargin = mContainerBg.getPaddingTop();
        bottomCLp.leftMargin = 0;
        // The grid area takes whatever height the title bar and padding leave.
        bottomCLp.height = bottom - top - titleCLp.height - mContainerBg.getPaddingTop()- mContainerBg.getPaddingBottom();
        bottomCLp.width = mFolderViewWidth;

        coverLp.topMargin = 0;
        coverLp.leftMargin = 0;
        coverLp.height = bottom - top;
        coverLp.width = right - left;

        // The scroll view gets the capped grid height, so extra rows scroll rather than stretching
        // the panel.
        scrollLp.height = mFolderViewHeight;

	}

    /*
     * Recompute the folder view columns and rows from the item count.
     */
    private void resetFolderViewColumnAndRow(FolderView folderView) {
        // Besides the grid shape, this resets the side margins to 15 dp and re-raises the
        // container and drag view, in the same order as the constructor.
        LConfig.FolderView.leftMargin = LConfig.dpToPix(15);
        LConfig.FolderView.rightMargin = LConfig.dpToPix(15);
        mFolderViewContainer.getParent().bringChildToFront(mFolderViewContainer);
        mFolderViewContainer.getParent().bringChildToFront(ViewComponentsFactory.createDragView(mContext));

        int num = folderView.getInfo().getItemsInfoList().size();

        // Columns are the ceiling of the square root of the item count, at least 2; above the
        // default page column count they become 5 in landscape and the default count otherwise,
        // e.g. 7 items give 3 columns and 3 rows, and 0 items give 2 columns and 0 rows.
        mFolderColumn = (int)Math.sqrt(num);
        if(mFolderColumn * mFolderColumn < num){
            mFolderColumn = mFolderColumn + 1;
        }
        if(mFolderColumn < 2){
            mFolderColumn = 2;
        }else if(mFolderColumn > LConfig.LauncherPage.defaultColumnCount){
            if(LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE){
                mFolderColumn = 5;
            }else{
                mFolderColumn = LConfig.LauncherPage.defaultColumnCount;
            }
        }

        // Stored globally; the add dialog path reads it back as the old column count.
        LConfig.FolderView.column = mFolderColumn;

        if(num % mFolderColumn == 0){
            mFolderRow = (int)(num / mFolderColumn);
        }else{
            mFolderRow = (int)(num / mFolderColumn) + 1;
        }
    }
    
    /**
     * Measure and lay out the container and the FolderView with the current
     * bounds, scrolling to the bottom when the FolderView is in state 2.
     */
    private void folderViewRelayout() {
        // Drops the hardware layer the property-animation open turned on before laying out at the
        // final size.
        mViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
		mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);
		mViewContainer.layout(left, top, right, bottom);
        int widthMeasureSpecs = MeasureSpec.makeMeasureSpec(mFolderViewWidth, MeasureSpec.EXACTLY);
        int heightMeasureSpecs = MeasureSpec.makeMeasureSpec(mFolderViewHeight, MeasureSpec.EXACTLY);
        mFolderView.measure(widthMeasureSpecs, heightMeasureSpecs);
        mFolderView.layout(0, 0, mFolderViewWidth, mFolderViewHeight);
        if(mFolderView.getCurrentState() == 2){
            mScrollView.scrollTo(0, mFolderViewHeight);
        }

    }

    /**
     * Relayout the FolderViewContainer because the number of the folder's
     * items have been changed. And the FolderView's width and height have been
     * also reset.
     */
    private void onFolderViewModelChanged(FolderView folderView, View v) {
        // Order matters: init reads the counts computed first, and the relayout uses the bounds
        // init wrote.
        resetFolderViewColumnAndRow(folderView);
        init(folderView, v);
        folderViewRelayout();
    }

    /**
     * Grows the panel from the folder button; the add button is disabled while it runs and
     * re-enabled at the end.
     */
    private void openAnimate() {

        int[] loc = new int[2];
		mFolderButton.getLocationOnScreen(loc);
		
		int buttonCenterX = loc[0] + mFolderButton.getWidth() / 2;
		int buttonCenterY = loc[1] + mFolderButton.getWidth() / 2;
        
		if(LConfig.usePropertyAnimation){
		    // use PropertyAnimation
	        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
	        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
	        mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);
	        mViewContainer.layout(left, top, right, bottom);
	        mViewContainer.setScaleX(0.6f);
            mViewContainer.setScaleY(0.6f);
            mViewContainer.setAlpha(0f);
            mViewContainer.setVisibility(View.VISIBLE);
            mFolderViewContainer.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
            mViewContainer.setPivotX(loc[0] - left +mFolderButton.getWidth() / 2);
            mViewContainer.setPivotY(loc[1] - top +mFolderButton.getWidth() / 2);
            mViewContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
	        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f);
	        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f);
	        // Scales from 0.6 to 1 and fades from 0 to 1 over 250 ms on a hardware layer; the end
	        // handler's relayout clears that layer, while a cancel only clears the layer.
	        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(mViewContainer, pvhX, pvhY, pvhAlpha);
	        oa.setDuration(250);
	            oa.setInterpolator(new DecelerateInterpolator());
	        oa.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    folderViewRelayout();
                    mFolderViewContainer.effectEndCallBack(true);
                    enableClickEvent();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                }
	        });
	        disableClickEvent();
	        oa.start();
		}else{
            // use AnimationSet
            mViewContainer.setVisibility(View.VISIBLE);
            mFolderViewContainer.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
            
            AnimationSet set = new AnimationSet(true);
    
            // Scale and alpha animation
            ScaleAnimation scale = 
                            new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, buttonCenterX - left, buttonCenterY
                                            - top);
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
                    // Performs the same measure and layout as folderViewRelayout, without clearing
                    // a layer, and then notifies the container.
                    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
                    mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);
                    mViewContainer.layout(left, top, right, bottom);
                    mFolderViewContainer.effectEndCallBack(true);
                    int widthMeasureSpecs = MeasureSpec.makeMeasureSpec(mFolderViewWidth, MeasureSpec.EXACTLY);
                    int heightMeasureSpecs = MeasureSpec.makeMeasureSpec(mFolderViewHeight, MeasureSpec.EXACTLY);
                    mFolderView.measure(widthMeasureSpecs, heightMeasureSpecs);
                    mFolderView.layout(0, 0, mFolderViewWidth, mFolderViewHeight);
                    if(mFolderView.getCurrentState() == 2){
                        mScrollView.scrollTo(0, mFolderViewHeight);
                    }
                    enableClickEvent();
                }
            });

            // Clearing any running animation first means the set starts from its own initial
            // values.
            mViewContainer.clearAnimation();
            mViewContainer.startAnimation(set);
            // use AnimationSet end
		}
    }
    
	/**
	 * Hides the keyboard, then shrinks and fades the panel toward the button; at the end the
	 * FolderView is removed from the scroll view, which lets the next init attach it again.
	 */
	private void closeAnimate() {
        dismissSoftInput();

        int[] loc = new int[2];
        mFolderButton.getLocationOnScreen(loc);
        int buttonCenterX = loc[0] + mFolderButton.getWidth() / 2;
        int buttonCenterY = loc[1] + mFolderButton.getWidth() / 2;
        if(LConfig.usePropertyAnimation){
            // use PropertyAnimation
            mViewContainer.setPivotX(loc[0] - left +mFolderButton.getWidth() / 2);
            mViewContainer.setPivotY(loc[1] - top +mFolderButton.getWidth() / 2);
            mViewContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(mViewContainer, pvhX, pvhY, pvhAlpha);
            // Shrinks to 0.9 while fading out over ANIMATION_TIME with an accelerating curve.
            oa.setDuration(ANIMATION_TIME);
            oa.setInterpolator(new AccelerateInterpolator());
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The cleanup is posted to run after the animation callback returns; it clears
                    // the layer, detaches the grid, hides the panel, notifies the container and
                    // drops the folder references.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                            mScrollView.removeAllViews();
                            mViewContainer.setVisibility(View.INVISIBLE);
                            mFolderViewContainer.effectEndCallBack(false);
                            mFolderView = null;
                            mFolderButton = null;
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mViewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
            disableClickEvent();
            oa.start();
        }else{
            // use AnimationSet
            AnimationSet set = new AnimationSet(true);
            
            // Scale and alpha animation
            ScaleAnimation scale = 
                            new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, buttonCenterX - left, buttonCenterY - top);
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
                    mViewContainer.setVisibility(View.INVISIBLE);
                    mFolderViewContainer.effectEndCallBack(false);
                    mFolderView = null;
                    mFolderButton = null;
                }
            });
    
            mViewContainer.clearAnimation();
            mViewContainer.startAnimation(set);
            // use AnimationSet end
        }
	}

    @Override
	public void openFolderEffect(FolderView folderView, View v) {
        resetFolderViewColumnAndRow(folderView);
		init(folderView, v);
		openAnimate();
		mEditText.clearFocus();
	}
	
	/**
	 * Changes the title only when the text differs from the stored one and has at least one
	 * non-space character, so empty or all-space input keeps the old title; it needs mFolderButton
	 * to still be set.
	 */
	public void saveTitleText() {
        String str = mEditText.getText().toString();
        String oldText = mFolderButton.getInfo().getData().title;
        if (!oldText.contentEquals(str)) {
            for (int i = 0; i < str.length(); ++i) {
                if (str.charAt(i) != ' ') {
                    
                    FolderButtonInfo folderButtonInfo = (FolderButtonInfo) mFolderButton.getInfo();
                    folderButtonInfo.setTitle(str);
                    // Setting the index past the end stops the loop after the first non-space
                    // character.
                    i = str.length();
                }
            }
            
        }
    }

	@Override
	public void closeFolderEffect() {
		// The title is committed before the close animation, whose end clears mFolderButton.
		saveTitleText();
		closeAnimate();
	}
	
	@Override
    public Rect getRect(){
        Rect rect = new Rect();
        rect.left = left;
        rect.right = right;
        rect.top = top;
        rect.bottom = bottom;
        return rect;
        
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reads mFolderButton and mFolderView, so it expects a folder to be open; init then
        // recomputes the height and scroll height from the row count setColumnAndRow sets.
        mFolderViewHeight = mFolderButton.getFolderViewRowCount() * mCellHeight + LConfig.FolderView.topMargin
                + LConfig.FolderView.bottomMargin;

        scrollLp.height = mFolderViewHeight;
            setColumnAndRow(mFolderView);
        init(mFolderView, mFolderButton);
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
        mViewContainer.measure(widthMeasureSpec, heightMeasureSpec);
        mViewContainer.layout(left, top, right, bottom);
        
        int widthMeasureSpecs = MeasureSpec.makeMeasureSpec(mFolderViewWidth, MeasureSpec.EXACTLY);
        int heightMeasureSpecs = MeasureSpec.makeMeasureSpec(mFolderViewHeight, MeasureSpec.EXACTLY);
        mFolderView.measure(widthMeasureSpecs, heightMeasureSpecs);
        mFolderView.layout(0, 0, mFolderViewWidth, mFolderViewHeight);

    }

    /**
     * Same column and row rule as resetFolderViewColumnAndRow, but without resetting margins or
     * changing the z-order.
     */
    public void setColumnAndRow(FolderView folderView) {
        int num = folderView.getInfo().getItemsInfoList().size();

        mFolderColumn = (int)Math.sqrt(num);
        if(mFolderColumn * mFolderColumn < num){
            mFolderColumn = mFolderColumn + 1;
        }
        if(mFolderColumn < 2){
            mFolderColumn = 2;
        }else if(mFolderColumn > LConfig.LauncherPage.defaultColumnCount){
            if(LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE){
                mFolderColumn = 5;
            }else{
                mFolderColumn = LConfig.LauncherPage.defaultColumnCount;
            }
        }

        LConfig.FolderView.column = mFolderColumn;

        if(num % mFolderColumn == 0){
            mFolderRow = (int)(num / mFolderColumn);
        }else{
            mFolderRow = (int)(num / mFolderColumn) + 1;
        }
    }

	@Override
	public boolean onClickFolderViewContainer(){
		if (isShowDialog == false) {
			if (mEditText.isFocused()) {
				dismissSoftInput();
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

    private void disableClickEvent() {
        // Only the add button is disabled, which keeps the add dialog from opening while an
        // animation runs.
        mRightButton.setEnabled(false);
    }

    private void enableClickEvent() {
        mRightButton.setEnabled(true);
    }
    
}
