/*
 * A carousel holds nine candidate views in one list and attaches one at a time: six promo views,
 * two medium-rectangle banners at slots 2 and 5, and a native-ads view at slot 8. A parallel flag
 * array says which slots may be shown. The three ad slots start hidden until setAdViewLoaded flags
 * them; NativeAdView does this for slot 8. Each showAd call rechecks connectivity. It reloads the
 * ads when the network returns and hides their slots when it drops. It skips unflagged slots in
 * the travel direction through showNextAd or showPreviousAd.
 */
package com.drarevan.launcher.initwidget.adwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drarevan.launcher.R;
import com.drarevan.launcher.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class DrarevanAdContainer extends FrameLayout {

    /**
     * Entry i is given to the i-th AdView, so the number of entries sets how many banners are
     * built and how big adViewsLoaded is.
     */
    private static final String[] UNIT_IDS = new String[] {
            "YOUR_AD_UNIT_ID_1",
            "YOUR_AD_UNIT_ID_2",
    };

    /**
     * The three promo arrays are parallel: index i of the backgrounds, buttons and store links
     * builds one DrarevanAppView, so the arrays must keep the same length.
     */
    private static int[] DRAREVAN_APP_BGS = new int[]{
            R.drawable.waterpool_bg,
            R.drawable.keyboard_bg,
            R.drawable.bluesky_bg,
            R.drawable.sunseason_bg,
            R.drawable.ocean_bg,
            R.drawable.battery_bg
    };
    private static int[] DRAREVAN_APP_BUTTONS = new int[]{
            R.drawable.waterpool_button,
            R.drawable.keyboard_button,
            R.drawable.bluesky_button,
            R.drawable.sunseason_button,
            R.drawable.ocean_button,
            R.drawable.battery_button
    };
    private static String[] DRAREVAN_APP_URLS = new String[]{
            "https://play.google.com/store/apps/details?id=com.drarevan.purewater.free&feature=search_result",
            "https://play.google.com/store/apps/details?id=com.linpusime_tc.android.drarevan_tckbd&feature=search_result",
            "https://play.google.com/store/apps/details?id=com.drarevan.lwp.bluesky",
            "https://play.google.com/store/apps/details?id=com.drarevan.lwp.sakura",
            "https://play.google.com/store/apps/details?id=com.drarevan.lwp.OceanDiscovery&feature=search_result",
            "https://play.google.com/store/apps/details?id=com.drarevan.battery&feature=search_result"
    };

    private Context mContext;
    private List<View> viewList;
    private int currentAdIndex;
    private NativeAdView mNativeAd;

    private boolean isNetworkConnected;
    /**
     * Indexed by position in viewList, not by ad unit; true means the slot may be displayed.
     */
    private boolean[] adViewsLoaded;

    public DrarevanAdContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrarevanAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrarevanAdContainer(Context context) {
        super(context);
        mContext = context;
        isNetworkConnected = NetworkHelper.isNetworkConnected(context);

        // 2 unit IDs + 6 promo views + 1 native view = 9 flags, matching the final viewList size.
        adViewsLoaded = new boolean[UNIT_IDS.length + DRAREVAN_APP_BGS.length + 1];
        viewList = new ArrayList<View>();

        for (int i = 0; i < adViewsLoaded.length; i++) {
            adViewsLoaded[i] = true;
        }
        // Slots 2, 5 and 8 are the ad slots; they stay hidden until their ads are flagged loaded.
        adViewsLoaded[2] = false;
        adViewsLoaded[5] = false;
        adViewsLoaded[8] = false;

        // Promo views fill positions 0–5 first; the banner inserts below shift them to make room.
        for (int i = 0; i < DRAREVAN_APP_BGS.length; i++) {
            viewList.add(new DrarevanAppView(context, DRAREVAN_APP_BUTTONS[i], DRAREVAN_APP_URLS[i], DRAREVAN_APP_BGS[i]));
        }

        for (int i =0; i < UNIT_IDS.length; i++) {
            AdView adView = new AdView(context);
            if (i == 0) {
                // Inserting at 2 and then at 5 gives promo0, promo1, banner, promo2, promo3,
                // banner, promo4, promo5. Each listener gets the same index as its insert
                // position.
                viewList.add(2, adView);
                adView.setAdListener(new DrarevanAdListener(2, this));
            }
            if (i == 1) {
                viewList.add(5, adView);
                adView.setAdListener(new DrarevanAdListener(5, this));
            }

            AdRequest request = new AdRequest.Builder().build();
            LayoutParams paramsonkly = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(paramsonkly);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(UNIT_IDS[i]);
            adView.loadAd(request);
        }

        // Appended last, at index 8, the slot showAd and the flags refer to by number.
        mNativeAd = new NativeAdView(mContext, this);
        viewList.add(mNativeAd);

        currentAdIndex = 0;
        // Index 0 is a promo view and flagged true, so the first call shows it without skipping.
        showAd(currentAdIndex, true);
    }

    public void setAdViewLoaded(int unitId) {
        adViewsLoaded[unitId] = true;
    }

    public void showAd(int toIndex, boolean toRight) {
        // The new reading is compared with the previous one, so ads are reloaded or hidden only
        // when connectivity changes, not on every call.
        boolean oldStatus = isNetworkConnected;
        isNetworkConnected = NetworkHelper.isNetworkConnected(mContext);

        if (isNetworkConnected) {
            if (oldStatus != isNetworkConnected) {
                AdRequest request = new AdRequest.Builder().build();
                ((AdView) viewList.get(2)).loadAd(request);
                request = new AdRequest.Builder().build();
                ((AdView) viewList.get(5)).loadAd(request);

                // The native view is rebuilt and swapped in at index 8, and its list is set up at
                // once without waiting for a ready event.
                mNativeAd = new NativeAdView(mContext, this);
                viewList.set(8, mNativeAd);
                mNativeAd.setupListView();
            }
        } else {
            if (oldStatus != isNetworkConnected) {
                // Going offline hides all three ad slots again; they return only when
                // setAdViewLoaded flags them.
                adViewsLoaded[2] = false;
                adViewsLoaded[5] = false;
                adViewsLoaded[8] = false;
            }
        }

        currentAdIndex = toIndex;
        // An unflagged slot makes it step once more in the same direction. For example, offline,
        // showNextAd from 1 lands on 2, finds false, and moves on to 3. Promo slots are never set
        // false, so the skipping stops there.
        if (adViewsLoaded[currentAdIndex]) {
            // Only one child is attached at a time; the old one is detached before the new one is
            // added.
            removeAllViews();
            addView(viewList.get(currentAdIndex));
        } else {
            if (toRight) {
                showNextAd();
            } else {
                showPreviousAd();
            }
        }
    }

    public void showNextAd() {
        // Wraps from the last index (8) back to 0.
        if (currentAdIndex == viewList.size() - 1) {
            currentAdIndex = 0;
        } else {
            currentAdIndex++;
        }
        showAd(currentAdIndex, true);
        // Runs after showAd and any nested skips, so the newly attached child gets measured and
        // laid out.
        requestLayout();
    }

    public void showPreviousAd() {
        // Wraps from 0 to the last index, so 0 goes to 8, which then skips to 7 if the native slot
        // is not flagged.
        if (currentAdIndex == 0) {
            currentAdIndex = viewList.size() - 1;
        } else {
            currentAdIndex--;
        }
        showAd(currentAdIndex, false);
        requestLayout();
    }


}
