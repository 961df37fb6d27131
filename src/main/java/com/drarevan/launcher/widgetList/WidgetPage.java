/*
 * A grid page of widget picker entries, one per provider info passed to setInfo, which must be
 * called before initView. For each provider, initView creates a WidgetItem, sets it up in the
 * order WidgetItem needs, renders its preview bounded by the screen size and places it in the next
 * grid cell. Cells fill row by row, with the column count from the widget-list configuration. The
 * page itself is finally sized to the full screen.
 */
package com.drarevan.launcher.widgetList;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridLayout;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.MainWindow;

import java.util.ArrayList;

public class WidgetPage extends GridLayout {
	private Context mContext;
	/**
	 * Margin in pixels applied on every side of each cell.
	 */
	private int margin = 15;
	
	public WidgetPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public WidgetPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WidgetPage(Context context) {
		this(context, null);
	}
	
	private ArrayList<AppWidgetProviderInfo> appWidgetProviderInfoList;
	private WidgetPageContainer mContainer;
	
	public void setContainer(WidgetPageContainer containter){
		mContainer = containter;
	}
	public void setInfo(ArrayList<AppWidgetProviderInfo> appWidgetProviderInfos){
		appWidgetProviderInfoList = appWidgetProviderInfos;
	}
	public void initView(){

		int pageWidth = MainWindow.getScreenWidth();
		int pageHeight = MainWindow.getScreenHeight();
            Log.d("Width", "initView Width: "+pageWidth);
            Log.d("Height", "initView Height: "+pageHeight);

            LayoutParams lp;
            DisplayMetrics mDisplayMetrics= new DisplayMetrics();
		WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		mDisplay.getMetrics(mDisplayMetrics);
		
		// For each provider the item gets its info before its views, and its views before the
		// preview and label are applied, because those calls use the views initView creates.
		for(int i = 0; i < appWidgetProviderInfoList.size(); i ++){
			AppWidgetProviderInfo info = appWidgetProviderInfoList.get(i);
			WidgetItem widgetItem = new WidgetItem(mContext);
			widgetItem.setContainer(this);
			widgetItem.setItemInfo(info);
			widgetItem.initView();
			
			int[] cellSpans = widgetItem.getSpanForWidget(mContext, info);
            int maxWidth = pageWidth;
            int maxHeight = pageHeight;
            
            // The screen width bounds the preview width; the height is passed but getWidgetPreview
            // does not limit it.
            Bitmap b = widgetItem.getWidgetPreview(info.provider, info.previewImage, info.icon, 
            					cellSpans[0], cellSpans[1], maxWidth, maxHeight);
            widgetItem.applyFromAppWidgetProviderInfo(info, -1);
            widgetItem.applyPreview(new FastBitmapDrawable(b));
            
            // Row-major placement: with 3 columns, index 4 lands in column 1 of row 1.
            int ix = i % LConfig.WidgetApp.column;
            int iy = i / LConfig.WidgetApp.column;
            lp = new LayoutParams(GridLayout.spec(iy, GridLayout.LEFT),GridLayout.spec(ix, GridLayout.TOP));
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            lp.topMargin = margin;
            lp.bottomMargin = margin;
            // Each cell gets an equal share of the screen after margins. Example: width 1080 and 4
            // columns gives (1080 - 30*4)/4 = 240.
            lp.width = (pageWidth - (lp.leftMargin + lp.rightMargin)*LConfig.WidgetApp.column)/LConfig.WidgetApp.column;
            lp.height = (pageHeight - (lp.topMargin + lp.bottomMargin)*LConfig.WidgetApp.row)/LConfig.WidgetApp.row;
    		lp.setGravity(Gravity.TOP | Gravity.LEFT);
    	    setColumnCount(LConfig.WidgetApp.column);

    		addView(widgetItem, lp);
		}
		
		lp = new LayoutParams();
		lp.width = pageWidth;
		lp.height = pageHeight;

		setLayoutParams(lp);
	}
	
}
