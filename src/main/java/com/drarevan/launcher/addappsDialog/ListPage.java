/*
 * Splits the full app list into AppPage pages of row times column items and hands them to the
 * BasicViewport base for paging, with a PageIndicator drawn along the bottom. setContainer builds
 * the pages, so it must run before layout, getChoicedItemDate or checkSelected, which all use
 * mPageList. getChoicedItemDate gathers the selection from every page, and checkSelected pre-marks
 * given items on whichever page holds them.
 */
package com.drarevan.launcher.addappsDialog;

import android.content.Context;
import android.view.View;

import com.drarevan.launcher.BasicViewport;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ListPage extends BasicViewport {

	private Context mContext;
	private List<ItemData> allappDataList;
	private int mTotleAllowCounts=0;
	private boolean mcontrolCounts=false;
	private CustomChoiceDialog mContainer;
	/**
	 * Grid size is read from LConfig once, when the object is created.
	 */
	private int Row = LConfig.DialogChoiceApp.row;
	private int Column = LConfig.DialogChoiceApp.column;
	private ArrayList<View> mPageList;
	private PageIndicator pageIndicator;
	
	
	public ListPage(Context context,List<ItemData>dates) {
		super(context);
		mContext=context;
		this.allappDataList=dates;
	}
	
	
	
	public void setContainer(CustomChoiceDialog container,int totleCounts,boolean controlCounts){
		this.mContainer=container;
		mTotleAllowCounts=totleCounts;
		mcontrolCounts=controlCounts;
		initView(mContext);
	}
	
	

	private void initView(Context context) {
		
		mPageList=new ArrayList<View>();
		int pageCount = 0;
		List<ItemData> itemDatas=new ArrayList<ItemData>();
		for (int i = 0; i < allappDataList.size(); i++) {
			itemDatas.add(allappDataList.get(i));

			// A page closes after every Row*Column items or at the last item; a 3x4 grid with 25
			// items gives pages of 12, 12 and 1 and a pageCount of 3, while an empty list gives no
			// pages.
			if ((i + 1) % (Row * Column) == 0 || i == allappDataList.size() - 1 ) {
				AppPage p=new AppPage(mContext, itemDatas);
				p.setContainer(mContainer, mTotleAllowCounts, mcontrolCounts);
				mPageList.add(p);
				addView(p);
				itemDatas=new ArrayList<ItemData>();
				pageCount++;
			}
		}
		setPageList(mPageList);
		
		pageIndicator = new PageIndicator(mContext, pageCount);
		pageIndicator.setCurrentIndex(mCurrentPageIndex);
		addView(pageIndicator);
		setIndicator(pageIndicator);
	}
	
	
	public ArrayList<ItemData> getChoicedItemDate(){
		ArrayList<ItemData> choicedDataList=new ArrayList<ItemData>();
		for(int i=0;i<mPageList.size();i++){
			choicedDataList.addAll(((AppPage)mPageList.get(i)).getChoicedItemDate());
		}
		return choicedDataList;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		// The parent's specs are ignored in favour of a fixed size: column cells of 1.4 times
		// iconWidth plus column-1 horizontal gaps plus side padding, and row cells plus row+1
		// vertical gaps plus top and bottom padding. With iconWidth 100, 4 columns, a gap of 10
		// and no padding, the width is 560 + 30 = 590.
		int widthSpec = MeasureSpec.makeMeasureSpec(
				(int)(LConfig.DialogChoiceApp.iconWidth * 1.4f * LConfig.DialogChoiceApp.column)
						+ (int) LConfig.DialogChoiceApp.buttontSpace
						* (LConfig.DialogChoiceApp.column - 1)
						+ LConfig.DialogChoiceApp.pagePaddingLeft
						+ LConfig.DialogChoiceApp.pagePaddingRight,
				MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec((int) (
				(LConfig.DialogChoiceApp.iconWidth + LConfig.DialogChoiceApp.titleHeight)
						* LConfig.DialogChoiceApp.row)
						+ (int) LConfig.DialogChoiceApp.buttontSpaceVertical * (LConfig.DialogChoiceApp.row + 1)
						+ LConfig.DialogChoiceApp.pagePaddingTop
						+ LConfig.DialogChoiceApp.pagePaddingBottom,
				MeasureSpec.EXACTLY);

		
		super.onMeasure(widthSpec, heightSpec);
	}
	
	/**
	 * Bounds from the most recent onLayout call.
	 */
	private int l=0;
	private int t=0;
	private int r=0;
	private int b=0;
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		this.l=l;
		this.t=t;
		this.r=r;
		this.b=b;
		reLayout(l, t, r, b);
	}

	/**
	 * Every page fills the whole viewport and is offset by its distance from the current page,
	 * after its translation is reset to 0; with width 590 and current page 1, page 0 sits at -590,
	 * page 1 at 0 and page 2 at 590.
	 */
	private void reLayout(int l, int t, int r, int b){
		int width  = r - l;
		int height = b - t;
		for ( int i = 0; i < mPageList.size(); i ++ ) {
			mPageList.get(i).setTranslationX(0);
			mPageList.get(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			mPageList.get(i).layout((i - mCurrentPageIndex) * width, 0, (i - mCurrentPageIndex + 1) * width, height);
		}
		// The indicator is measured 40 pixels tall but placed in a bottom strip as tall as
		// LConfig.PageIndicator.cellWidth.
		pageIndicator.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		pageIndicator.layout(0, b - t - LConfig.PageIndicator.cellWidth, r - l, b - t);
	}
	

	/**
	 * Offers every item from every given list to each page in turn; each page marks at most one
	 * matching entry per item.
	 */
	public void checkSelected(List<List<ItemData>> pagesDataList){
		
		for(int i=0;i<pagesDataList.size();i++){
			List<ItemData> pageData = pagesDataList.get(i);
			for(int j=0;j<pageData.size();j++){
				ItemData data=pageData.get(j);
				for(int k=0;k<mPageList.size();k++){
					((AppPage)mPageList.get(k)).checkSelectedItem( data);
				}
			}
		}
	}
	
}
