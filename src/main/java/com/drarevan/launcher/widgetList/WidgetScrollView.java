/*
 * A scroll view holding one WidgetPageContainer, built immediately in the constructor.
 * reloadWidgetScrollView builds a new container one second later on a Handler bound to the calling
 * thread's looper, then removes the old content and adds the new container. The call must
 * therefore come from a thread that has a looper.
 */
package com.drarevan.launcher.widgetList;

import android.content.Context;
import android.os.Handler;
import android.widget.ScrollView;

import com.drarevan.launcher.AllAppWindow;

public class WidgetScrollView extends ScrollView{

	public WidgetScrollView(final Context context, final AllAppWindow container) {
		super(context);
		
		 WidgetPageContainer widgetPageContainer = new WidgetPageContainer(context);
         widgetPageContainer.setContainer(container);
         widgetPageContainer.initView();
         addView(widgetPageContainer);
	}

	public void reloadWidgetScrollView(final Context context, final AllAppWindow container){
		 Runnable mReloadTask = new Runnable() {
             public void run() {     
                 WidgetPageContainer widgetPageContainer = new WidgetPageContainer(context);
                 widgetPageContainer.setContainer(container);
                 widgetPageContainer.initView();
                 removeAllViews();
                 addView(widgetPageContainer);
             }
         };
             
         Handler handler = new Handler();
         handler.postDelayed(mReloadTask, 1000);
	}
}
