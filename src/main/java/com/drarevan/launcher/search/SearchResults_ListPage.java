/*
 * Splits the search results into pages of Row*Column items, each a SearchResults_AppPage, and
 * shows them in a BasicViewport with a PageIndicator at the bottom. onLayout places the pages side
 * by side, shifted by the current page index so that the current page starts at x = 0.
 */
package com.drarevan.launcher.search;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.drarevan.launcher.BasicViewport;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SearchResults_ListPage extends BasicViewport{
	private ArrayList<View> mPageList;
	private List<ItemData> allappDataList;
	private PageIndicator pageIndicator;
	private  int Row;
	private  int Column;
	private Context mContext;
	private String mQuery;
	public SearchResults_ListPage(Context context,List<ItemData> datas,String query){
		super(context);
		Row= LConfig.SearchResult.row;
		Column= LConfig.SearchResult.column;
		mContext = context;
		allappDataList = datas;
		mQuery = query;
		initView(context);
		
	}
	private void  initView(Context context){
		
		mPageList = new ArrayList<View>();
		List<ItemData> itemDatas = new ArrayList<ItemData>();
		int num=0;
		// Split the results into pages of Row*Column items
		for(int i=0; i<allappDataList.size();i++){
			itemDatas.add(allappDataList.get(i));
			// A page closes after every Row*Column items or at the last item. Example: 20 results
			// with 12 per page close pages at i=11 and i=19, giving 2 pages; an empty list gives 0
			// pages.
			if((i+1)%(Row*Column)==0||(i==allappDataList.size()-1)){
				SearchResults_AppPage appPageList = new SearchResults_AppPage(mContext, itemDatas, mQuery);
				mPageList.add(appPageList);
				this.addView(appPageList);
				// Starts a new list because the finished page keeps a reference to the old one.
				itemDatas = new ArrayList<ItemData>();
				num=num+1;			
			}
		}
		
		setPageList(mPageList);
		pageIndicator = new PageIndicator(mContext, num);
		pageIndicator.setCurrentIndex(mCurrentPageIndex);
		addView(pageIndicator);
		setIndicator(pageIndicator);	
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		reLayout(l, t, r, b);
	}

	private void reLayout(int l, int t, int r, int b) {
		int cellWidth = r-l;
		int cellHeight = b-t;
		for(int i=0;i<mPageList.size();i++){
			// Clears any translation so that a page's position comes only from the layout below.
			mPageList.get(i).setTranslationX(0);
			mPageList.get(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
			// Page i starts at (i - current) * width; with current page 1 and a width of 720,
			// pages start at -720, 0 and 720.
			mPageList.get(i).layout((i-mCurrentPageIndex)*(cellWidth), 0, (i-mCurrentPageIndex+1)*(cellWidth), cellHeight);
		}
		pageIndicator.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		// The indicator takes a full-width strip at the bottom, LConfig.PageIndicator.cellWidth
		// pixels tall.
		pageIndicator.layout(0, (b-t)-LConfig.PageIndicator.cellWidth, r-l, b-t);
	}
}
