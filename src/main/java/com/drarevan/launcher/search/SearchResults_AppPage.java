/*
 * Lays out one page of search results as a grid. The constructor creates one child view per
 * ItemData through SearchResults_ItemView. onLayout takes the row and column counts and the
 * margins from LConfig, swaps rows and columns in landscape, measures every visible child to
 * exactly one cell and places it in row-major order. A configuration change hides the soft
 * keyboard.
 */
package com.drarevan.launcher.search;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;

import java.util.List;

public class SearchResults_AppPage extends ViewGroup{
	// cell's width, height in pixel
	private int mCellWidth;
	private int mCellHeight;
	private int mCountX;
	private int mCountY;
	private int left;
	private int top;
	private float spacing;
	private Context mContext;
	private List<ItemData> appDataList;
	private String mQuery;
	public SearchResults_AppPage(Context context, List<ItemData> itemDatas, String query){
		super(context);
		mContext = context;
		appDataList = itemDatas;
		mQuery = query;
		setView();
		// Obtained after the children are built; it is used only when the configuration changes.
		imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}
	InputMethodManager imm;
	private void setView() {
		
		for(int i=0; i<appDataList.size(); i++){
			SearchResults_ItemView appItem = new SearchResults_ItemView(mContext, appDataList.get(i), mQuery);
			
			View itemView = appItem.SetItemView();
			this.addView(itemView);
        
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		final int WIDTH = getWidth();
		final int HEIGHT = getHeight();
		
		final int width   = WIDTH  - LConfig.SearchResult.leftMargin - LConfig.SearchResult.rightMargin;
		final int height = HEIGHT - LConfig.SearchResult.topMargin - LConfig.SearchResult.bottomMargin;

		final Resources res = getResources();
		Configuration config = res.getConfiguration();
		
		// Portrait uses the column count across; landscape swaps the two counts, so the number of
		// cells per page does not change.
		if(config.orientation == Configuration.ORIENTATION_PORTRAIT)  
		{
			mCountX = LConfig.SearchResult.column;
			mCountY = LConfig.SearchResult.row;

		} 
		else
		{
			mCountX = LConfig.SearchResult.row;
			mCountY = LConfig.SearchResult.column;
		}
		
		// Integer division; for example, a width of 700 across 4 columns gives cells 175 px wide.
		mCellWidth = width / mCountX;
		mCellHeight = height / mCountY;
		this.left = LConfig.SearchResult.leftMargin;
		this.top = LConfig.SearchResult.topMargin;
		// The leftover width is the remainder of the division above, which is less than mCountX,
		// so the integer quotient by mCountX+1 is 0 and cells sit edge to edge.
		spacing = (width-mCellWidth*mCountX)/(mCountX+1);
	
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View child = getChildAt(i);
			// A GONE child is skipped but still uses its index, so the cell it would fill stays
			// empty.
			if(child.getVisibility() != GONE) {

		        // Measure the child
		        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mCellWidth,
		                MeasureSpec.EXACTLY);
		        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mCellHeight,
		                MeasureSpec.EXACTLY);
				
		        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		        
		        
		        // Row-major slot; with 4 columns, child 5 goes to column 1, row 1.
		        int x= i%mCountX;
		        int y= i/mCountX;      
				x= (int) (left+x*mCellWidth+(x+1)*spacing);
				y=top+y*mCellHeight;				
				child.layout(x, y, x+mCellWidth, y+mCellHeight);
		    }
		}
	}	
	
	@Override
	 protected void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  	  
	  // Hides the soft keyboard when the device rotates or the configuration otherwise changes.
	  imm.hideSoftInputFromWindow(this.getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);  
       
	 }
}
