/*
 * Shows a full-screen overlay holding a panel with a title bar and a grid of 12
 * QuickLauncherButton slots. The constructor builds the whole view tree once, and onLayout then
 * places every child by hand, using fractions of this view's size that change with orientation.
 * Sizes measured in dp come from mDensity, which setDensity stores and also passes to each button.
 * Taps on the close button, on its container or on the backdrop outside the panel all go to the
 * registered closeEventListener. setShortCutInfo and updateShortcut send each info to the button
 * whose list index equals its seat, and also hand that button the service stored by serviceInQL.
 */
package com.drarevan.launcher.quicklauncher;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class QuickLauncherView extends ViewGroup {
	private String TAG = "QuickLauncherView";
    private RelativeLayout totalWindow;
    RelativeLayout mainWindow;
    private ImageView mainWindowBg;
    private ImageView topBarIcon;
    private TextView mTitle;
    private Button mCloseButton;
    private RelativeLayout mTopContainer;
    private RelativeLayout mBottomContainer;
    private LinearLayout closeBContainer;
    
    /**
     * Filled with exactly 12 buttons in initView; a button's list index is its seat number and,
     * after layout, its view id.
     */
    List<QuickLauncherButton> buttonList;
    
    private Context mContext;
    /**
     * Pixels per dp; it stays 0 until setDensity is called.
     */
    private float mDensity;
    private QuickLauncherService mQuickLauncherService;
    private static final int FONT_SIZE = 15;
    
    /**
     * Single callback fired by the close button, its container and taps on the backdrop outside
     * the panel.
     */
    public interface closeEventListener{
    	public void onClick();
    }
    private closeEventListener mCloseEventListener;
    
    public QuickLauncherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    
        mContext = context;
        initView(context);
    }

    public QuickLauncherView(Context context) {
        this(context, null);
    }

    public QuickLauncherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void initView(Context context){
   
        buttonList = new ArrayList<QuickLauncherButton>();
        
        mainWindowBg = new ImageView(context);
        mainWindowBg.setBackgroundResource(R.drawable.folder_window_bg_9);
        
        
        topBarIcon = new ImageView(context);
        topBarIcon.setBackgroundResource(R.drawable.ql_dialog_icon);
        
        mTitle = new TextView(context);
        
        mTitle.setTextSize(18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setSingleLine(true);
        mTitle.setTextColor(0xffffffff);
        mTitle.setText(R.string.quicklauncher_main_title);
        
        mCloseButton = new Button(context);
        mCloseButton.setBackgroundResource(R.drawable.folder_cross);
        // Calls the listener directly, so setCloseEventListener has to have been called before the
        // first tap.
        mCloseButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mCloseEventListener.onClick();
				
			}
        	
        });
        // Swaps to the hover image on press and back on release; returning false lets the event
        // continue, so the click listener still fires.
        mCloseButton.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN: 
						mCloseButton.setBackgroundResource(R.drawable.folder_cross_hover);
						break;
						
					case MotionEvent.ACTION_UP:
						mCloseButton.setBackgroundResource(R.drawable.folder_cross);
						break;
				}
				return false;
			}
        	
        });
        // Wraps the button so that the whole square at the right end of the title bar is a tap
        // target, with the same hover feedback.
        closeBContainer = new LinearLayout(context);
        closeBContainer.setOrientation(LinearLayout.VERTICAL);
        closeBContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        closeBContainer.addView(mCloseButton);
        closeBContainer.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mCloseEventListener.onClick();
				
			}
        	
        });
        closeBContainer.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN: 
						mCloseButton.setBackgroundResource(R.drawable.folder_cross_hover);
						break;
						
					case MotionEvent.ACTION_UP:
						mCloseButton.setBackgroundResource(R.drawable.folder_cross);
						break;
				}
				return false;
			}
        	
        });
       
        mTopContainer = new RelativeLayout(context);
        mTopContainer.addView(topBarIcon);
        mTopContainer.addView(mTitle);
        mTopContainer.addView(closeBContainer);

        mTopContainer.setBackgroundResource(R.drawable.folder_window_title);
        
        
        mBottomContainer = new RelativeLayout(mContext);
        
        // Twelve slots fill either the 3x4 portrait grid or the 4x3 landscape grid that onLayout
        // uses.
        for(int i=0;i<12;i++){
            QuickLauncherButton item = new QuickLauncherButton(mContext);
            
            buttonList.add(item);
            mBottomContainer.addView(item);
    		
        }
        
        mainWindow= new RelativeLayout(context);

        mainWindow.addView(mainWindowBg);
   
        mainWindow.addView(mTopContainer);
        mainWindow.addView(mBottomContainer);
        // Swallow clicks on the window so they don't reach the outer close handler
        mainWindow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
        	
        });
        
        

        // Fills the whole view; a click outside mainWindow lands here and closes the overlay.
        totalWindow = new RelativeLayout(context);
        totalWindow.addView(mainWindow);
        totalWindow.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mCloseEventListener.onClick();
			}
        	
        });
        
        
        this.addView(totalWindow);
    }
    
    public void setCloseEventListener(closeEventListener l){
    	this.mCloseEventListener = l;
    }
    
    public void serviceInQL(QuickLauncherService service){
    	this.mQuickLauncherService = service;
    }
    
    /**
     * Unregister broadcast
     */
    public void unregisterReceiver(){
    	for(int i=0; i<buttonList.size();i++){
    		buttonList.get(i).unregisterReceiver();
    	}
    }
    
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){

        Configuration config = getResources().getConfiguration();
		int l1=0, t1=0, r1=0, b1=0;

        int cNum=3;
        int rNum=4;
        int itemMarginW = 0;
        int titleHeight;
        int topIconH;
        int topIconW;
        int closeH;
        int closeW;
        int closeMargin;
        int closeMarginTop;
        
        // For example, density 2.0 gives 48 + 0.5 = 48.5, truncated to 48 px.
        int gap = (int) (24*mDensity + 0.5); // 24dp in pixels

        double ThumbH_MultiFactor = 0.96;


        //layout Main Window
    	if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
    		cNum = 3;
    		rNum = 4;
    		// Example: a 720x1280 view with a 48 px gap gives a panel 624 px wide spanning y 128
    		// to 1126, with titleHeight 89.
    		int mainWindowRelWidth = (r-l) - 2*gap;
    		
    		//layout Main Window
    		l1 = gap;
    		r1 = gap + mainWindowRelWidth;
    		t1 = (int) (0.10*(b-t));
    		b1 = t1 + (int) (0.78*(b-t));
    		
    		titleHeight = (int) (0.07*(b-t));
    		
    	}else{
    		// Landscape switches to 4 columns by 3 rows and uses a wider but shorter panel,
    		// starting 12% in from the left and 2% down from the top.
    		cNum = 4;
    		rNum = 3;
    		int mainWindowRelWidth = (int) (0.76*(r-l));
    		
    		//layout Main Window
    		l1 = (int) (0.12*(r-l));
    		r1 = l1 + mainWindowRelWidth;
    		t1 = (int) (0.02*(b-t));
    		b1 = t1 + (int) (0.94*(b-t));
    		

    		titleHeight = (int) (0.13*(b-t));
    		

    	}

    	// Horizontal padding of the background image; the title bar is narrowed by this amount.
    	int itemDWWidth = mainWindowBg.getPaddingLeft() + mainWindowBg.getPaddingRight();


        //set top container
        topIconH = (int) (0.6*titleHeight);
        topIconW = topIconH;
        closeH = titleHeight/2;
        closeW = closeH;
        closeMargin = closeW/2;
        closeMarginTop = (int) (0.20*titleHeight);


    	//set container location and size
        
        int allWidth = r1-l1;
        // Height left for the grid after the background padding and the title bar are removed.
        int allHeight = b1-t1- mainWindowBg.getPaddingTop() - titleHeight - mainWindowBg.getPaddingBottom();

        int allButtonH = (int) (ThumbH_MultiFactor *allHeight);
        // The width left over after cNum 48dp icons is divided by 8, giving the side space of each
        // cell. Example: allWidth 624 and density 2: (624 - 3*96.5)/8 = 41, so width = 96.5 + 82,
        // truncated to 178, and W_gap = 534.
        int W_space =(int)( (allWidth - (48*mDensity + 0.5)*cNum )/8.0);
        int H_space =  W_space;

        int width = (int) (48*mDensity + 0.5 + W_space*2);
    	int height = (int) (48*mDensity + 0.5 + H_space*2);
    	int W_gap = width*cNum;
    	// Centers a cell vertically in its row band of allButtonH/rNum pixels.
    	int H_gap =  (((allButtonH)/rNum) - height)/2;
    	
    	// If rNum cells do not fit in the grid height, each cell shrinks to its row band and the
    	// vertical gap is dropped.
    	if((allButtonH - height*rNum) < 0){
    		height = (allButtonH)/rNum;
    		H_gap = 0;
    	}
    	
    	//set layout
    	totalWindow.layout(0, 0, r-l, b-t);
    	
        mainWindow.layout(l1, t1, r1, b1);
        
        mainWindowBg.layout(0, 0, r1-l1, b1-t1);
        
        mTopContainer.measure((r1-l1)-itemDWWidth, titleHeight);
        // The title bar sits inside the background's padding, directly below the top padding.
        mTopContainer.layout(mainWindowBg.getPaddingLeft(), mainWindowBg.getPaddingTop(), (r1-l1)-mainWindowBg.getPaddingRight(), mainWindowBg.getPaddingTop()+titleHeight);
    	// The icon's left offset reuses closeMarginTop (20% of the title height) and is placed 15%
    	// of the title height from the top.
    	topBarIcon.layout(closeMarginTop,(int) (0.15*titleHeight),closeMarginTop+topIconW,(int) (0.15*titleHeight)+topIconH);
        // The title text runs between a titleHeight-wide square at each end of the bar.
        mTitle.layout(titleHeight,(int) (0.15*titleHeight),(r1-l1)-itemDWWidth - titleHeight,titleHeight-(int) (0.15*titleHeight));
        closeBContainer.layout((r1-l1)-itemDWWidth - titleHeight, 0, (r1-l1)-itemDWWidth,titleHeight);
    	// closeMargin is a quarter of titleHeight, so the button is a square half the title height
    	// wide, centered horizontally in its container.
    	mCloseButton.layout(closeMargin, closeMarginTop, titleHeight - closeMargin, closeMarginTop + closeW);
    	// The grid area spans the full panel width rather than the width inside the padding.
    	mBottomContainer.layout(0, mainWindowBg.getPaddingTop() +titleHeight , allWidth, b1-t1-mainWindowBg.getPaddingBottom());
        
        //set itemImg and item
        
    	for(int j=0; j<buttonList.size(); j++){
    		// Cells are placed in row-major order, with coordinates relative to mBottomContainer.
    		// Column j%cNum steps by width and the grid is centered by (allWidth-W_gap)/2. Row
    		// j/cNum steps by the row band, plus H_gap and a vertical centering offset. Example in
    		// portrait: j=4 is column 1, row 1.
    		l = (j%cNum)*(W_gap/cNum) + itemMarginW + (allWidth-W_gap)/2;
            t = (j/cNum)*(allButtonH/rNum) + H_gap + (allHeight-allButtonH)/2;
            r = l + width;
            b = t + height;
            buttonList.get(j).layout(l, t, r, b);
            buttonList.get(j).setId(j);
    	}    	  
    }


    /**
     * The seat is used directly as a list index, so a seat outside 0..11 throws
     * IndexOutOfBoundsException.
     */
    public void updateShortcut( QuickLauncherButtonInfo info){
    	buttonList.get(info.getSeat()).setInfo(info);
    	buttonList.get(info.getSeat()).serviceInQL(mQuickLauncherService);
    }
    
    /**
     * Applies each entry to the button at its seat; buttons whose seat is absent from the list are
     * left untouched.
     */
    public void setShortCutInfo( List<QuickLauncherButtonInfo> info ){
    	  
        for(int i=0;i<info.size();i++){
        	buttonList.get(info.get(i).getSeat()).setInfo(info.get(i));
        	buttonList.get(info.get(i).getSeat()).serviceInQL(mQuickLauncherService);
        }
    }

	public void setDensity( float density){
		this.mDensity = density;
		for(int i=0; i<buttonList.size();i++){
    		buttonList.get(i).setDensity(density);
    	}
		
	}
}
