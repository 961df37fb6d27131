package com.drarevan.launcher.widgetList;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.drarevan.launcher.AllAppWindow;
import com.drarevan.launcher.LConfig;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageContainer extends LinearLayout {

    private ArrayList<ArrayList<AppWidgetProviderInfo>> widgetItemInfoList;
    private List<AppWidgetProviderInfo> widgets;
    private ArrayList<WidgetPage> widgetPageList;
    public Context mContext;
    public AllAppWindow mContainer;

    public WidgetPageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetPageContainer(Context context) {
        this(context, null);
    }

    public WidgetPageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        widgets = appWidgetManager.getInstalledProviders();
        creatInfo();
    }

    public void setContainer(AllAppWindow container) {
        mContainer = container;
    }

    public void initView() {
        for (int i = 0; i < widgetPageList.size(); i++) {
            widgetPageList.get(i).setInfo(widgetItemInfoList.get(i));
            widgetPageList.get(i).setContainer(this);
            widgetPageList.get(i).initView();
            addView(widgetPageList.get(i));
        }
    }


    private void creatInfo() {
        int prePageWidgetNum = LConfig.WidgetApp.row * LConfig.WidgetApp.column;
        int pageNum = widgets.size() / prePageWidgetNum;
        if (widgets.size() - (pageNum * prePageWidgetNum) > 0)
            pageNum = pageNum + 1;

        widgetPageList = new ArrayList<WidgetPage>();
        widgetItemInfoList = new ArrayList<ArrayList<AppWidgetProviderInfo>>();
        for (int i = 0; i < pageNum; i++) {
            WidgetPage widgetPage = new WidgetPage(mContext);

            ArrayList<AppWidgetProviderInfo> appWidgetProviderInfos = new ArrayList<AppWidgetProviderInfo>();
            for (int j = 0; j < prePageWidgetNum; j++) {
                if ((i * prePageWidgetNum) + j + 1 <= widgets.size())
                    appWidgetProviderInfos.add(widgets.get((i * prePageWidgetNum) + j));
            }
            widgetItemInfoList.add(appWidgetProviderInfos);
            widgetPageList.add(widgetPage);
        }
    }

}
