/*
 * Wraps an inflated native-ads layout in a view group that sizes it to its own bounds, and hooks
 * MobileCore ad unit events. When the native ads unit first reports ready, it builds a two-row
 * base list and wraps that adapter in MobileCore's native ads adapter. It then tells the owning
 * container that slot 8 may be shown. The container can also call setupListView directly after
 * reconnecting, without a ready event.
 */
package com.drarevan.launcher.initwidget.adwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.NativeAdsAdapter;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdView extends ViewGroup {
    private View linear;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Number of base rows given to the SimpleAdapter.
     */
    private static final int COUNT = 2;
    private ListView mListView;
    /**
     * from and to map the single row key to the text view in list_item_type.
     */
    private String[] from = {"listItem_a_mainTV"};
    private int[] to = {R.id.listItem_a_mainTV};
    private SimpleAdapter simpleAdapter;
    private List<Map<String, Integer>> mapList;
    private DrarevanAdContainer mContainer;

    @SuppressLint("InflateParams")
    public NativeAdView(Context context, DrarevanAdContainer container) {
        super(context);
        mContext = context;
        MobileCore.setNativeAdsBannerSupport(true);
        mContainer = container;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its root layout params are not applied; onMeasure and
        // onLayout size it instead.
        linear = inflater.inflate(R.layout.activity_nativeads, null);
        addView(linear);
        setAdUnitsEventListener();
    }

    public void setupListView() {
        // Looks up the list inside the inflated layout, so addView(linear) in the constructor must
        // have run first.
        mListView = (ListView) findViewById(R.id.listView);
        mapList = new ArrayList<Map<String, Integer>>();
        for (int i = 0; i < COUNT; i++) {
            Map<String, Integer> map = new HashMap<String, Integer>();
            // Each row's value is its index, 0 or 1, which SimpleAdapter shows as text in the
            // mapped view.
            map.put(from[0], i);
            mapList.add(map);
        }

        simpleAdapter = new SimpleAdapter(mContext, mapList, R.layout.list_item_type, from, to);

        // The context must be a LauncherApplication, because it is cast to get the launcher passed
        // to MobileCore.
        NativeAdsAdapter nativeAdsAdapter = MobileCore.buildNativeAdsAdapter(
                ((LauncherApplication) mContext).getLauncher(), simpleAdapter, R.layout.list_item_mc_nativead_with_banner);
        mListView.setAdapter(nativeAdsAdapter);
        nativeAdsAdapter.disableGooglePlayBadge();
        nativeAdsAdapter.setAdsFrequency(1,5);
    }


    public void setAdUnitsEventListener() {
        MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
            // Counts ready events as they run on the UI thread; only the first builds the list and
            // flags slot 8, and later ones do nothing.
            int count = 0;

            @Override
            public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType) {
                switch (adUnit) {
                    case INTERSTITIAL:
                        break;
                    case NATIVE_ADS:
                        if (EVENT_TYPE.AD_UNIT_READY == eventType) {
                            // Posted so the list setup and the container update run on the UI
                            // thread.
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    if (++count == 1) {
                                        setupListView();
                                        mContainer.setAdViewLoaded(8);
                                    }
                                }
                            });
                        }
                        break;
                    case DIRECT_TO_MARKET:
                        if (EVENT_TYPE.AD_UNIT_READY == eventType) {
                            Log.d("NativeAdView", "load drect to market at NativeAdView!!!!! .....");
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Fills the whole area the parent gave this view, starting at local 0,0.
        linear.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes its own size from the specs, then passes the same specs on to the inflated layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        linear.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
