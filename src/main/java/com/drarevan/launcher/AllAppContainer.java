/*
 * Lays out the all-apps screen as a viewport. setInfo stores the page model, registers this
 * viewport as its listener, links the container's state signals, then calls initUI. initUI creates
 * one all-apps page per model entry and then a page indicator sized to that count. Removing an
 * empty page keeps the view tree, the indicator, the model's current index and the page list in
 * step. setInfo must run before initUI, because initUI reads mViewportInfo.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.util.AttributeSet;

import com.drarevan.launcher.basecomponent.AllAppPage;
import com.drarevan.launcher.basecomponent.ItemsContainerInfo;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.List;

public class AllAppContainer extends Viewport { 
	public AllAppContainer(Context context) {
        this(context, null);
    }

    public AllAppContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    } 

    @Override
    public void setInfo(ViewportInfo info ) {
		mViewportInfo = info;
		mViewportInfo.addInfoListener(this);
		
		// The container's dnd, editable and static entry signals are relayed through this
		// viewport's signals of the same names.
		StateSignal.connect(mContainer, mContainer.dndEntered, this, dndEntered);
        StateSignal.connect(mContainer, mContainer.editableEntered, this, editableEntered);
        StateSignal.connect(mContainer, mContainer.staticEntered, this, staticEntered);
        
        initUI();
    }
    
    @Override
    protected void initUI()
    {
        List<ItemsContainerInfo> pagesInfo = mViewportInfo.getPagesInfo();
        
        for(int i=0; i<pagesInfo.size(); ++i)
        {
            ItemsContainerInfo info = pagesInfo.get(i);
            addPage( info ,i);
        }
        
        // The indicator is built after the loop, so its cell count equals the number of pages just
        // added.
        pageIndicator = new PageIndicator(mContext, pagesInfo.size());
        this.addView(pageIndicator);
        pageIndicator.setCurrentIndex(0);
    }
    
    @Override
    protected void addPage(ItemsContainerInfo info, int index )
    {
        AllAppPage page = (AllAppPage)ViewComponentsFactory.CreateItemsContainerFactory(mContext, this, info, ConstVal.ItemsContainerType.ALL_APP_PAGE);
        // Each page relays only its dnd and editable signals; the static signal comes from the
        // container alone.
        StateSignal.connect(page, page.dndEntered, this, dndEntered);
        StateSignal.connect(page, page.editableEntered, this, editableEntered);
        
        mPageList.add(page);
        this.addView(page);
    }

    @Override
    public void onRemoveEmptyPage(int pageIndex)
    {
        this.removeView(mPageList.get(pageIndex));
        pageIndicator.removeCellIndicator(pageIndex);
        
        // The page before the removed one becomes current, e.g. removing page 2 selects page 1 in
        // both the model and the indicator.
        mCurrentPageIndex = (pageIndex-1);
        mViewportInfo.setCurrentIndex(mCurrentPageIndex, true);
        pageIndicator.setCurrentIndex(mCurrentPageIndex);
        
        // The list entry is removed last because the removeView call above looks the page up by
        // this index.
        mPageList.remove(pageIndex);
    }
    
}
