/*
 * Shows a row of Dock pages in a ViewPager drawn over a dock background image, built from and kept
 * in step with a DockViewportInfo model. setInfo creates one Dock per page info, forwards each
 * dock's state signals to this viewport and registers a listener so the model can select, insert
 * or remove pages; swipes write the selected index back to the model. During drag and drop,
 * positions near the left or right edge below the split line start a delayed, repeating page flip,
 * and other positions go to the current dock. setContainer and setInfo must run before the drag or
 * page methods, since mContainer and mViewPageList start null.
 */
package com.drarevan.launcher.basecomponent;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LWindow;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 说明：功能上来讲是包含几个Dock的ViewPage。
 */
public class DockViewport extends FrameLayout{

    /**
     * Kept to build docks and replacement ViewPagers later and to read the page-count preference.
     */
    private Context mContext;
    private ViewPager mViewPager;
    /**
     * One Dock per page, in the same order as the pager positions; null until setInfo, and the
     * adapter then reports zero pages.
     */
    private ArrayList<Dock> mViewPageList;
    private DockViewportInfo mInfo;
    private LWindow mContainer;
    private ImageView mBg;
    /**
     * Mirrors the pager's selected page; it is updated from onPageSelected and from the model
     * listener, and every per-page delegate reads it.
     */
    private int mCurrentIndex =0;

    /**
     * Signals this viewport re-emits; setContainer and setInfo connect the window's and each
     * dock's matching signals to them.
     */
    public final StateSignal staticEntered = new StateSignal();
    public final StateSignal editableEntered = new StateSignal();
    public final StateSignal dndEntered = new StateSignal();
    public final StateSignal staticExited = new StateSignal();
    public final StateSignal editableExited = new StateSignal();
    public final StateSignal dndExited = new StateSignal();

    public DockViewport(Context context) {
        this(context, null);
    }

    public DockViewport(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The background is added before the pager, so the pager draws on top. pa and
     * onPageChangeListener are field initializers, which run before this body, so they are ready
     * when handed to the pager.
     */
    public DockViewport(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.mContext = context;
        mBg = new ImageView(context);
        this.addView(mBg);
        mBg.setBackgroundResource(R.drawable.dock_bg);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(pa);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        this.addView(mViewPager);
    }

    /**
     * The cast throws ClassCastException unless the container is an LWindow. The window's dnd,
     * editable and static entered signals are relayed through this viewport.
     */
    public void setContainer(ViewGroup container){
        mContainer = (LWindow)container;
        StateSignal.connect(mContainer,mContainer.dndEntered,this,dndEntered);
        StateSignal.connect(mContainer,mContainer.editableEntered,this,editableEntered);
        StateSignal.connect(mContainer,mContainer.staticEntered,this,staticEntered);
    }

    /**
     * Builds the page list from scratch, so calling it again replaces all docks.
     * notifyDataSetChanged runs before setCurrentItem so the pager knows the page count when the
     * saved index is selected.
     */
    public void setInfo(DockViewportInfo info){
        this.mInfo = info;
        List<ItemsContainerInfo> infoList = info.getPagesInfo();
        mViewPageList = new ArrayList<>();
        Dock dock;
        for(int i = 0;i<infoList.size();i++){
            dock = ViewComponentsFactory.CreateDockFactory(mContext,this,(DockInfo)infoList.get(i));
            mViewPageList.add(dock);
            StateSignal.connect(dock,dock.dndEntered,this,dndEntered);
            StateSignal.connect(dock,dock.editableEntered,this,editableEntered);
        }
        pa.notifyDataSetChanged();
        mCurrentIndex = info.getCurrentIndex();
        mViewPager.setCurrentItem(mCurrentIndex);
        setInfoListener();
        // Theme is applied when either map exists; changeTheme handles a null theme map.
        if(MainWindow.themeMaps!=null||MainWindow.appMaps!=null){
            changeTheme(MainWindow.themeMaps,MainWindow.appMaps);
        }
    }

    /**
     * Both children get the full bounds with EXACTLY specs, measured here rather than in
     * onMeasure, so the background always matches the pager's size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(right - left,
                MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(bottom - top,
                MeasureSpec.EXACTLY);

        mViewPager.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        mViewPager.layout(0, 0, right-left, bottom-top);


        mBg.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        mBg.layout(0, 0, right-left, bottom-top);
    }

    /**
     * Lets the model drive the view: an index change selects that page, and a page removal or
     * insertion edits mViewPageList at the same index.
     */
    private void setInfoListener(){
        mInfo.setInfoListener(new DockViewportInfo.DockVpInfoListener() {
            @Override
            public void onCurrentIndexChanged(int currentIndex) {
                mCurrentIndex = currentIndex;
                mViewPager.setCurrentItem(mCurrentIndex);
            }
            @Override
            public void onRemovePage(int removeIndex) {
                // Signals are disconnected before onDestroy so the removed dock no longer feeds
                // this viewport.
                Dock dock = mViewPageList.get(removeIndex);
                StateSignal.disconnect(dock,dock.dndEntered,DockViewport.this,dndEntered);
                StateSignal.disconnect(dock,dock.editableEntered,DockViewport.this,editableEntered);
                dock.onDestroy();
                mViewPageList.remove(removeIndex);
                pa.notifyDataSetChanged();
                // The pager is replaced by a new one with the same adapter and listener, and added
                // last so it still draws above mBg.
                DockViewport.this.removeView(mViewPager);
                mViewPager = new ViewPager(mContext);
                mViewPager.setAdapter(pa);
                mViewPager.setOnPageChangeListener(onPageChangeListener);
                DockViewport.this.addView(mViewPager);
            }

            @Override
            public void onAddPage(int addIndex,ItemsContainerInfo pageInfo) {
                // Inserting at addIndex shifts later docks up by one, keeping list order equal to
                // model page order.
                Dock dock = ViewComponentsFactory.CreateDockFactory(mContext,DockViewport.this,(DockInfo)pageInfo);
                mViewPageList.add(addIndex,dock);
                StateSignal.connect(dock,dock.dndEntered,DockViewport.this,dndEntered);
                StateSignal.connect(dock,dock.editableEntered,DockViewport.this,editableEntered);
                pa.notifyDataSetChanged();
            }
        });
    }



    /**
     * Each page object is the Dock view itself, so isViewFromObject compares by identity.
     */
    private PagerAdapter pa = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mViewPageList == null ? 0 : mViewPageList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // A dock can still be attached to a previous pager after onRemovePage swapped pagers;
            // adding a view that has a parent would throw IllegalStateException.
            if(mViewPageList.get(position).getParent()!=null){
                ((ViewGroup)mViewPageList.get(position).getParent()).removeView(mViewPageList.get(position));
            }
            ((ViewPager) container).addView(mViewPageList.get(position));
            return mViewPageList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewPageList.get(position));
        }
    };

    /**
     * Throws if the list is empty or setInfo has not run.
     */
    public Dock getCurrentDock(){
        return mViewPageList.get(mCurrentIndex);
    }

    public int getCurrentIndex(){
        return mCurrentIndex;
    }

    /**
     * Returns -1 when the dock is not a page of this viewport.
     */
    public int getIndexForDock(Dock dock){
        return mViewPageList.indexOf(dock);
    }

    public void setDragViewInViewportComponent(ConstVal.ItemsContainerType type){
        mContainer.setDragViewInWindowComponent(type);
    }

    /**
     * Which edge the pending flip is for ("none", "left" or "right"); repeated moves at the same
     * edge see it unchanged and do not restart the timer.
     */
    private String direction = "none";
    private DragView dragView = (DragView)ViewComponentsFactory.CreateDragViewFactory(getContext());
    private Handler mHandler = new Handler();
    //拖拽停留在左右边缘时翻页，并尝试将拖拽项放入新的当前页面。
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A null dragged item means the drag has ended, so the flip is cancelled without
            // rescheduling.
            if(dragView.getDndItem()==null){
                direction = "none";
                return;
            }
            if(direction.equals("left")){
                // Example: current page 1 flips to 0 and reschedules; at page 0 the next target is
                // -1, the bounds check fails and the runnable is not posted again, so flipping
                // stops.
                int nextPosition = mCurrentIndex - 1;
                if(nextPosition >-1&&nextPosition<mViewPageList.size())
                {
                    // setCurrentItem delivers onPageSelected, which updates mCurrentIndex, so the
                    // check below targets the page just shown.
                    mViewPager.setCurrentItem(nextPosition);
                    mHandler.removeCallbacks(mRunnable);
                    // Reposting every 1000 ms keeps flipping one page per second while the drag
                    // stays at the edge.
                    mHandler.postDelayed(mRunnable, 1000);

                    // If the new page accepts a 1x1 cell of the item's type, the item info is
                    // inserted at position 0 of that page's model.
                    if(mViewPageList.get(mCurrentIndex).requestDragViewOnDrop(dragView.getDndItem().getInfo().getData().type,1,1)){
                        mInfo.getPagesInfo().get(mCurrentIndex).addItemInfo(dragView.getDndItem().getInfo(),0);
                    }
                }
            }
            else if(direction.equals("right")){
                int nextPosition =  mCurrentIndex + 1;
                if(nextPosition >-1&&nextPosition<mViewPageList.size())
                {
                    mViewPager.setCurrentItem(nextPosition);
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 1000);

                    if(mViewPageList.get(mCurrentIndex).requestDragViewOnDrop(dragView.getDndItem().getInfo().getData().type,1,1)){
                        mInfo.getPagesInfo().get(mCurrentIndex).addItemInfo(dragView.getDndItem().getInfo(),0);
                    }
                }
            }
        }
    };

    /**
     * The flip zone is the 30 px strip at each screen edge, only below the split line (a fraction
     * of screen height).
     */
    public void dragViewPositionChanged(int x,int y){
        //若拖拽位置位于分割线以上，则取消翻页
        if(y < MainWindow.getScreenHeight() * LConfig.MainWindow.splitLine) {
            mHandler.removeCallbacks(mRunnable);
            direction = "none";
        }
        else {
            //否则拖拽到左右边缘时延时翻页
            if(x<30){
                if(!direction.equals("left")){
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 1000);  //通过Handler的runnable方式实现两个页面间的滑动
                    direction = "left";
                    // Entering an edge stops the current dock's own change-button timer so only
                    // the page flip reacts.
                    mViewPageList.get(mCurrentIndex).stopChangeButtonTimer();
                }
            }
            else if(x>MainWindow.getScreenWidth()-30){
                if(!direction.equals("right")){
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 1000);  //通过Handler的runnable方式实现两个页面间的滑动
                    direction = "right";
                    mViewPageList.get(mCurrentIndex).stopChangeButtonTimer();
                }
            }
            else {
                // In the middle zone any pending flip is cancelled and the position goes to the
                // current dock.
                mHandler.removeCallbacks(mRunnable);
                direction = "none";
                mViewPageList.get(mCurrentIndex).dragViewPositionChanged(x,y);
            }
        }
    }

    public void requestDndItemAdded(int x, int y) {
        mViewPageList.get(mCurrentIndex).requestDndItemAdded(x,y);
    }

    public boolean requestDndItemAddedToFolder(int x, int y) {
        return mViewPageList.get(mCurrentIndex).requestDndItemAddedToFolder(x, y);
    }


    /**
     * Checks pages from index onwards until one accepts; an index past the last page returns false
     * whether or not the page count has reached maxCount. Example: three pages, maxCount 3, page 1
     * full, page 2 free: checkCell(1) fails on page 1, calls checkCell(2), which hits the
     * last-page branch and returns page 2's answer.
     */
    private boolean checkCell(int index, ConstVal.ItemType type, int spanX, int spanY){

        boolean canPut = false;
        int size = mViewPageList.size();
        SharedPreferences prefs = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Upper page limit from the "Settings" preferences, defaulting to 3.
        int maxCount = prefs.getInt("dockPageCountPreference",3);

        if(index >= size && size == maxCount){
            return canPut;
        }

        if(index == size - 1 && size >= maxCount){
            Dock lastDockPage=mViewPageList.get(index);
            canPut = lastDockPage.requestDragViewOnDrop(type,spanX,spanY);
            return canPut;
        }

        if(index > -1 && index < size) {
            Dock lastDockPage = mViewPageList.get(index);
            if(lastDockPage!=null){
                canPut = lastDockPage.requestDragViewOnDrop(type,spanX,spanY);
                if(!canPut){
                    canPut = checkCell(index + 1,type,spanX,spanY);
                }
            }
        }
        return canPut;
    }

    /**
     * Tries the current page, then the pages after it; earlier pages are never checked.
     */
    public boolean requestDragViewOnDrop(ConstVal.ItemType type,int spanX, int spanY) {
        boolean canPut ;
        canPut = mViewPageList.get(mCurrentIndex).requestDragViewOnDrop(type,spanX,spanY);  //先检查当前页面

        if(!canPut) {
            canPut = checkCell(mCurrentIndex + 1, type, spanX, spanY);
        }

        return canPut;
    }
    //将item移动到下一页的首位；若当前为最后一页，则新建一页来放置该item
    public void moveItem(Dock dock, AppItemInfo appItemInfo) {
        // If dock is not in the list, indexOf gives -1; with at least two pages the else branch
        // then adds to page 0.
        int currentPageIndex = mViewPageList.indexOf(dock);
        int pageCount = mViewPageList.size();
        if(currentPageIndex+1==pageCount){
            List<ItemData> itemList=new ArrayList<ItemData>();
            itemList.add(appItemInfo.getData());
            // A new page model holding only this item, with its page id set to the next index.
            DockInfo dockViewportPageInfo=new DockInfo(mContext, itemList);
            dockViewportPageInfo.setPageId(currentPageIndex+1);
            mInfo.appendPage(dockViewportPageInfo);
        }
        else if(currentPageIndex<pageCount - 1){
            // The item goes to position 0 of the next page's model rather than the view.
            mInfo.getPagesInfo().get(currentPageIndex + 1).addItemInfo(appItemInfo, 0);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the field and the model in step after a swipe or programmatic selection.
            mCurrentIndex = position;
            mInfo.setCurrentIndex(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Every dock is re-themed; a "dock_bg" drawable overrides the background, otherwise the
     * default resource is restored, so a missing key or null map undoes an earlier theme.
     */
    public void changeTheme(HashMap<String, Drawable> themeList, HashMap<String, String> appMap) {
        for(int i = 0;i<mViewPageList.size();i++){
            mViewPageList.get(i).changeTheme(themeList,appMap);
        }
        Drawable dockbg=themeList==null?null:themeList.get("dock_bg");
        if (dockbg==null) {
            mBg.setBackgroundResource(R.drawable.dock_bg);
        }
        else {
            mBg.setBackgroundDrawable(dockbg);
        }
    }

    /**
     * Delegates to the current dock.
     */
    public void requestDndItemLeaved() {
        mViewPageList.get(mCurrentIndex).requestDndItemLeaved();
    }
}
