/*
 * Holds the widget viewport's pages as WidgetPageInfo entries in the inherited mPageModelList and
 * keeps them packed when a widget is removed. The constructor builds one page per inner item list,
 * or a single empty page when the input list is empty, so the model starts with at least one page.
 * Removing an item from a page pulls the first item of each later page onto the end of the page
 * before it. It then drops the last page if it became empty, unless it is the first page.
 */
package com.drarevan.launcher.viewport;

import android.content.Context;

import com.drarevan.launcher.AppItemInfo;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.PageModel;
import com.drarevan.launcher.WidgetPageInfo;

import java.util.ArrayList;
import java.util.List;

public class WidgetsViewportModel extends ViewportModel {

    public WidgetsViewportModel ( Context context, List<List<ItemData>> itemsInfo ) {
        super();

        for ( int i = 0; i < itemsInfo.size(); i++ ) {
            mPageModelList.add( new WidgetPageInfo( context, itemsInfo.get( i ) ) );
       	}

        if ( itemsInfo.size() == 0 ) {
            mPageModelList.add( new WidgetPageInfo( context, new ArrayList<ItemData>( ) ) );
        }
        
    }

    public void appendPage ( WidgetPageInfo pageInfo ) {
        insertPage( mPageModelList.size( ), pageInfo );
    }

    public void insertPage ( int index, WidgetPageInfo pageInfo ) {
        super.insertPage( index, pageInfo );
    }

    /**
     * Builds a new list on each call by casting every page model, so it relies on every entry in
     * mPageModelList being a WidgetPageInfo.
     */
    public List<WidgetPageInfo> getPagesInfo () {
        List<WidgetPageInfo> pagesInfoList = new ArrayList<WidgetPageInfo>( );
        for ( PageModel pageModel : mPageModelList ) {
            pagesInfoList.add( ( WidgetPageInfo ) pageModel );
        }
        return pagesInfoList;
    }

    public void removeWidgetItemFromWidgetPage ( WidgetPageInfo pageInfo, AppItemInfo appItemInfo ) {
        int startFromIndex = mPageModelList.indexOf( pageInfo );
        if ( startFromIndex >= 0 ) {
            pageInfo.removeItemInfo( appItemInfo, true );

            int size = mPageModelList.size( );
            // Each pass moves one item back across one page boundary; with three pages and a
            // removal on page 0, page 0 takes page 1's first item, then page 1 takes page 2's
            // first item.
            for ( int i = startFromIndex + 1; i < size; i++ ) {
                PageModel currentPageInfo = mPageModelList.get( i - 1 );
                PageModel nextPageInfo = mPageModelList.get( i );

                List<AppItemInfo> nextAppItemInfos = nextPageInfo.getItemsInfoList( );
                if ( nextAppItemInfos.size( ) > 0 ) {
                    AppItemInfo moveToCurrentPageAppItemInfo = nextAppItemInfos.get( 0 );

                    nextPageInfo.removeItemInfo( moveToCurrentPageAppItemInfo, false );
                    currentPageInfo.addItemInfo( moveToCurrentPageAppItemInfo, currentPageInfo.getItemsInfoList( ).size( ) );
                }
            }

            //check the last page item count is empty or not
            int lastPageIndex = size - 1;
            // Index 0 is never removed, so a model with a single emptied page still keeps that
            // page.
            if ( lastPageIndex > 0 ) {
                if ( isPageEmpty( lastPageIndex ) ) {
                    removePage( lastPageIndex );
                }
            }
        }
    }

    public interface WidgetViewportModelListener extends ViewportModelListener {

    }
}
