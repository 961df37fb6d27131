/*
 * Gates the launcher's gesture and button-action settings screen behind an interstitial ad and a
 * subscription check, then binds each list preference to a "Settings" SharedPreferences file.
 * onCreate shows a loading dialog and starts two flows in parallel: the Presage consent and
 * interstitial path, and the in-app billing setup followed by an inventory query. The preference
 * screen is built by showPref, which can be reached from the ad-closed callback, an owned
 * subscription, a successful purchase or a rewarded video. Because of that, showPref guards
 * against running twice. Once it has run, onPreferenceChange keeps each list's summary, value and
 * stored string in step.
 */
package com.drarevan.launcher.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.R;
import com.drarevan.launcher.iab_utils.IabHelper;
import com.drarevan.launcher.iab_utils.IabResult;
import com.drarevan.launcher.iab_utils.Inventory;
import com.drarevan.launcher.iab_utils.Purchase;
import com.ogury.consent.manager.ConsentListener;
import com.ogury.consent.manager.ConsentManager;
import com.ogury.consent.manager.util.consent.ConsentException;

import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

public class GesturePreference extends GeneralSubPreference {

    /**
     * isTestAd only picks which ad unit id string loadRewardedVideoAd and showAdMobInterstitialAd
     * load; isTestIab only widens the purchase-success condition in mPurchaseFinishedListener.
     * Both start false and are never reassigned here.
     */
    private boolean isTestAd = false;
    private boolean isTestIab = false;


    /**
     * All of these list preferences are assigned only inside showPref, so they are null until the
     * screen has been inflated; onPreferenceChange can only fire after that, since the change
     * listeners are attached in the same method.
     */
    private ListPreference homeButtonActionBindPreference;
    private ListPreference longPressedPreference;
    private ListPreference swipeUp;
    private ListPreference swipeDown;
    private ListPreference doubleTap;
    private ListPreference pinchIn;
    private ListPreference pinchOut;
    private ListPreference doubleSwipeUp;
    private ListPreference doubleSwipeDown;
    private ListPreference clockWise;
    private ListPreference counterClockWise;

    /**
     * Assigned in showPref before any change listener is attached, so onPreferenceChange always
     * sees it set.
     */
    private SharedPreferences settingsSP;
    private InterstitialAd interstitial;

    /**
     * Created in initInAppBilling and disposed after each inventory query, purchase result or
     * activity result; onPurchaseButtonClicked reruns setup when getStartUpStatus returns false.
     */
    private IabHelper mBillingHelper;
    //    subscribe
    public static final String IAB_SUB_PREF_GESTURE = "launcher_pref_gesture_subscribe";

    /**
     * Shown in onCreate before either async flow starts and cancelled by whichever of the ad load
     * or the inventory result arrives first.
     */
    private AlertDialog loadingDialog;
    RewardedVideoAd mRewardedVideoAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loading dialog must exist before the ad and billing flows start, because their
        // callbacks cancel it through dismissLoadingDialog.
        super.onCreate(savedInstanceState);
        showLoadingDialog();
        initOguryAd();
        initInAppBilling();

        // presageInters has just been created by initOguryAd, so this shows the interstitial only
        // if it already reports loaded; otherwise showing is left to onAdLoaded.
        if(presageInters.isLoaded()){
            presageInters.show();
        }
    }

    private final String ASSET_KEY = "YOUR_OGURY_ASSET_KEY";
    private final String AD_UNIT_ID = "YOUR_OGURY_AD_UNIT_ID";
    private PresageInterstitial presageInters;

    /**
     * Builds the interstitial for AD_UNIT_ID, asks for consent, and registers the callback;
     * loading only starts from consentListener, so the callback is in place before any load result
     * can arrive.
     */
    private void initOguryAd() {
        AdConfig config = new AdConfig(AD_UNIT_ID);//初始广告配置，指定广告位 ID
        presageInters = new PresageInterstitial(this, config);//初始化插页 SDK

        // Both consent outcomes in consentListener start the SDK and load the ad, so a consent
        // error does not stop the ad flow.
        ConsentManager.ask(this, ASSET_KEY, consentListener);
        presageInters.setInterstitialCallback(new PresageInterstitialCallback() {
            @Override
            public void onAdNotAvailable() {
                Log.e("OguryAd","++ onAdNotAvailable ===========================");
            }

            @Override
            public void onAdAvailable() {
                Log.e("OguryAd","++ onAdAvailable ===========================");
            }

            @Override
            public void onAdNotLoaded() {
                Log.e("OguryAd","++ onAdNotLoaded ===========================");
            }

            @Override
            public void onAdLoaded() {
                Log.e("OguryAd","++ onAdLoaded ===========================");
                // A loaded ad ends the waiting state and is shown at once; the settings themselves
                // appear only after the ad is closed.
                dismissLoadingDialog();
                presageInters.show();
            }

            @Override
            public void onAdError(int error) {
                Log.e("OguryAd","++ onAdError ===========================");
                Log.e("OguryAd","error: " + error);
            }

            @Override
            public void onAdDisplayed() {
                Log.e("OguryAd","++ onAdDisplayed ===========================");
            }

            @Override
            public void onAdClosed() {
                Log.e("OguryAd","++ onAdClosed ===========================");
                // Closing the interstitial is one of the paths that builds the settings screen;
                // showPref's guard makes this harmless if the subscription path already did.
                showPref();
            }
        });
    }

    /**
     * onComplete and onError do the same two steps, so the answer value is not used: the SDK is
     * started with ASSET_KEY and then the interstitial load begins.
     */
    private final ConsentListener consentListener = new ConsentListener() {
        @Override
        public void onComplete(ConsentManager.Answer answer) {

            startSdk();
            presageInters.load();
        }
        @Override
        public void onError(ConsentException consentException) {
            startSdk();
            presageInters.load();
        }
    };

    /**
     * Must run before presageInters.load, which is why consentListener calls it first in both
     * branches.
     */
    private void startSdk() {
        Presage.getInstance().start(ASSET_KEY,this);
    }

    /**
     * Reads the billing public key from resources, enables debug logging, and on a successful
     * setup queries the inventory; a failed setup does nothing further, so the loading dialog then
     * stays until the ad flow cancels it.
     */
    private void initInAppBilling() {
        String base64EncodedPublicKey = getResources().getString(R.string.iab_app_key);
        mBillingHelper = new IabHelper(GesturePreference.this, base64EncodedPublicKey);
        mBillingHelper.enableDebugLogging(true);
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // Any exception from queryInventoryAsync is only printed, which also leaves
                    // the result to the ad flow.
                    if (mBillingHelper != null) {
                        try {
                            mBillingHelper.queryInventoryAsync(mGotInventoryListener);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Null check covers a call before showLoadingDialog has run; both the ad and billing callbacks
     * call this, so it can be reached more than once.
     */
    private void dismissLoadingDialog() {
        if(loadingDialog != null){
            loadingDialog.cancel();
        }
    }


    /**
     * Decides the outcome of the billing check: an owned IAB_SUB_PREF_GESTURE purchase opens the
     * settings directly, anything else offers the trial dialog. The loading dialog is cancelled in
     * both cases.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.e("IAB","++ onQueryInventoryFinished ===========================");
            Log.e("IAB","result.getResponse() :"+ result.getResponse());
            Log.e("IAB","result.getMessage() :"+ result.getMessage());

            // inventory is read without a null check, so this relies on the helper passing an
            // Inventory even when result is a failure.
            boolean isPurchase = inventory.hasPurchase(IAB_SUB_PREF_GESTURE);
            Log.e("IAB","isPurchase :"+ (isPurchase));
            Log.e("IAB","mBillingHelper == null :"+ (mBillingHelper == null));
            if(isPurchase){
                dismissLoadingDialog();
                showPref();
            }else{
                dismissLoadingDialog();
                showAlertDialog();
            }

            // The helper is disposed once the query has been handled, on success or failure alike;
            // a later purchase goes through the re-setup branch of onPurchaseButtonClicked when
            // getStartUpStatus returns false.
            if (mBillingHelper != null) {
                if (result.isFailure()) {
                    mBillingHelper.dispose();
                } else {
                    mBillingHelper.dispose();
                }
            }
        }
    };

    /**
     * Receives the outcome of launchPurchaseFlow via handleActivityResult; purchase may be null,
     * hence the guard before logging its SKU.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.e("IAB","++ onIabPurchaseFinished ===========================");
            Log.e("IAB","result.getResponse() :"+ result.getResponse());
            Log.e("IAB","result.getMessage() :"+ result.getMessage());
            Log.e("IAB","mBillingHelper == null :"+ (mBillingHelper == null));
            if(purchase != null){
                Log.e("IAB","purchase.getSku() :"+ purchase.getSku());
            }
            if (mBillingHelper != null) {
                // With isTestIab false, only result.isSuccess() opens the settings; the
                // response-code comparison only matters when isTestIab is true.
                if ((isTestIab && result.getResponse() == -1008) || result.isSuccess()) {
                    showPref();
                }
                // Disposed after every purchase result, successful or not, as long as the helper
                // is still referenced.
                mBillingHelper.dispose();
            }

        }
    };

    /**
     * These hold the arguments of onPurchaseButtonClicked so the anonymous setup listener can read
     * them once setup finishes asynchronously.
     */
    private String mSkuName;
    private int mRC_REQUEST;
    private String mPayload;
    private Activity mThis;

    /**
     * Launches the purchase flow for sku_name with RC_REQUEST as the activity request code. If
     * getStartUpStatus returns false, setup is run again first and the launch happens inside its
     * callback; otherwise the launch happens at once. Each path launches at most once per call.
     */
    public void onPurchaseButtonClicked(String sku_name, final int RC_REQUEST, final String payload) {
        if (mBillingHelper != null){
            if(!mBillingHelper.getStartUpStatus()){
                this.mSkuName = sku_name;
                this.mRC_REQUEST = RC_REQUEST;
                this.mPayload = payload;
                // Inside the anonymous listener, this would refer to the listener, so the activity
                // is kept here for launchPurchaseFlow.
                this.mThis = this;

                mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
                {

                    public void onIabSetupFinished(IabResult result)
                    {
                        if (result.isFailure())
                        {
                            // A failed re-setup disposes the helper and the purchase is not
                            // attempted; nothing is shown to the user.
                            mBillingHelper.dispose();
                        }
                        else
                        {
                            // flagEndAsync precedes the launch on both paths; an
                            // IllegalStateException from launchPurchaseFlow is only printed, so
                            // the purchase does not start and no dialog is shown.
                            mBillingHelper.flagEndAsync();

                            try {
                                mBillingHelper.launchPurchaseFlow(mThis, mSkuName, mRC_REQUEST, mPurchaseFinishedListener, mPayload);
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

                // Returning here keeps the immediate-launch path below from also running while the
                // re-setup is pending.
                return;
            }

            if (mBillingHelper != null){
                mBillingHelper.flagEndAsync();

                try {
                    mBillingHelper.launchPurchaseFlow(this, sku_name, RC_REQUEST, mPurchaseFinishedListener, payload);
                } catch (IllegalStateException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Forwards every activity result to the billing helper, which decides from requestCode, such
     * as RC_REQUEST_BILLING, whether it belongs to the purchase flow; the helper is then disposed
     * whatever the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("IAB","++ onActivityResult ===========================");
        Log.e("IAB","requestCode: "+ requestCode);
        Log.e("IAB","resultCode: "+ resultCode);

        if (mBillingHelper != null)
        {
            boolean handleActivityResult = mBillingHelper.handleActivityResult(requestCode, resultCode, data);
            Log.e("IAB","handleActivityResult: "+ handleActivityResult);
        }

        mBillingHelper.dispose();
    }

    /**
     * Gets the shared rewarded-video instance, starts a load, then registers the listener. A
     * completed reward opens the settings, and closing the video starts a new load if none is
     * ready.
     */
    private void initRewardedVideoAd() {
        mRewardedVideoAd= MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedVideoAd();


        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                Log.e("TAG", "The RewardedVideo fully displayed.");
                // A full reward is treated the same as owning the subscription: it builds the
                // settings screen.
                showPref();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.e("TAG", "onRewardedVideoAdLeftApplication.");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.e("TAG", "onRewardedVideoAdClosed.");
                // Reloading only when nothing is loaded keeps a single pending ad ready for the
                // next showing.
                if(!mRewardedVideoAd.isLoaded()){
                    loadRewardedVideoAd();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.e("TAG", "onRewardedVideoAdFailedToLoad.");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.e("TAG", "onRewardedVideoAdLoaded.");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.e("TAG", "onRewardedVideoAdOpened.");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.e("TAG", "onRewardedVideoStarted.");
            }
        });
    }

    /**
     * Both branches build an empty AdRequest; isTestAd only selects the ad unit id string.
     */
    private void loadRewardedVideoAd() {
        if(isTestAd){
            mRewardedVideoAd.loadAd("ca-app-pub-3940256099942544/5224354917",
                    new AdRequest.Builder().build());
        }else{
            mRewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID",
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Builds a dialog with only a title and message and no buttons, so it stays up until
     * dismissLoadingDialog cancels it.
     */
    public void showLoadingDialog() {
        AlertDialog.Builder trialDialog = new AlertDialog.Builder(this);
        trialDialog.setTitle("請稍候");
        trialDialog.setMessage("系統載入中，請稍候 ...");
        loadingDialog = trialDialog.create();
        loadingDialog.show();
    }

    /**
     * Offered when the inventory shows no subscription; its single negative button starts the
     * purchase flow for IAB_SUB_PREF_GESTURE with RC_REQUEST_BILLING and a fixed payload string.
     */
    public void showAlertDialog() {
        AlertDialog.Builder trialDialog = new AlertDialog.Builder(this);
        trialDialog.setTitle("免費試用");
        trialDialog.setMessage("立即獲得三天的免費功能試用！");
        trialDialog.setNegativeButton("立即試用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPurchaseButtonClicked(IAB_SUB_PREF_GESTURE,
                        RC_REQUEST_BILLING,
                        "IAB_SUB_PREF_GESTURE");
            }
        });
        AlertDialog dialog = trialDialog.create();
        dialog.show();
    }

    /**
     * Request code passed to launchPurchaseFlow; onActivityResult forwards it to
     * handleActivityResult.
     */
    private final int RC_REQUEST_BILLING = 10001;

    /**
     * Inflates the gesture preferences, attaches this activity as change listener, and sets each
     * list's value and summary from the "Settings" file. It can be reached from several callbacks,
     * so it is written to run its body at most once.
     */
    private void showPref() {
        // If "homeButtonPreference" already exists, the XML has been added before; returning here
        // keeps a second call from adding the same preferences again.
        if (findPreference("homeButtonPreference") != null) {
            return;
        }

        addPreferencesFromResource(R.xml.gesture_sub_preference);
        settingsSP = getSharedPreferences("Settings",
                Context.MODE_PRIVATE);

        homeButtonActionBindPreference = (ListPreference)findPreference("homeButtonPreference");
        homeButtonActionBindPreference.setOnPreferenceChangeListener(this);
        String [] homeButtonActionsValues=getResources().getStringArray(R.array.array_home_button_values);
        String [] homeButtonActionsNames=getResources().getStringArray(R.array.array_home_button);
        // A missing entry falls back to ConstVal.ActionType.DRAWER for the home button, while the
        // long-press entry falls back to DEFAULT_ACTION_TYPE.
        String homeButtonString=settingsSP.getString("homeButtonPreference", ConstVal.ActionType.DRAWER.name());

        longPressedPreference = (ListPreference)findPreference("menuLongPressedCustomPreference");
        longPressedPreference.setOnPreferenceChangeListener(this);
        String longPressedActionChosen=settingsSP.getString("menuLongPressedCustomPreference", ConstVal.DEFAULT_ACTION_TYPE.name());

        // valueOf throws IllegalArgumentException for any string that is not an ActionType name,
        // so a stored value such as "OLD_ACTION" is replaced by DEFAULT_ACTION_TYPE before
        // matching; the stored entry itself is left unchanged.
        try {
            ConstVal.ActionType.valueOf(longPressedActionChosen);
        } catch (java.lang.IllegalArgumentException e) {
            longPressedActionChosen=ConstVal.DEFAULT_ACTION_TYPE.name();
        }

        try {
            ConstVal.ActionType.valueOf(homeButtonString);
        } catch (java.lang.IllegalArgumentException e) {
            homeButtonString=ConstVal.DEFAULT_ACTION_TYPE.name();
        }

        // The values and names arrays are treated as parallel, so index i of one labels index i of
        // the other; if no value matches, the list keeps the value and summary from the XML.
        for (int i=0;i<homeButtonActionsValues.length;i++) {
            if (homeButtonActionsValues[i].equals(homeButtonString)) {
                homeButtonActionBindPreference.setSummary(homeButtonActionsNames[i]);
                homeButtonActionBindPreference.setValue(homeButtonActionsValues[i]);
            }

            if(homeButtonActionsValues[i].equals(longPressedActionChosen)) {
                longPressedPreference.setSummary(homeButtonActionsNames[i]);
                longPressedPreference.setValue(homeButtonActionsValues[i]);
            }
        }

        swipeUp=(ListPreference)findPreference("gestureSwipeUp");
        swipeUp.setOnPreferenceChangeListener(this);
        swipeDown=(ListPreference)findPreference("gestureSwipeDown");
        swipeDown.setOnPreferenceChangeListener(this);
        doubleTap=(ListPreference)findPreference("gestureDoubleTap");
        doubleTap.setOnPreferenceChangeListener(this);
        pinchIn=(ListPreference)findPreference("gesturePinchIn");
        pinchIn.setOnPreferenceChangeListener(this);
        pinchOut=(ListPreference)findPreference("gesturePinchOut");
        pinchOut.setOnPreferenceChangeListener(this);
        doubleSwipeUp=(ListPreference)findPreference("gestureDoubleSwipeUp");
        doubleSwipeUp.setOnPreferenceChangeListener(this);
        doubleSwipeDown=(ListPreference)findPreference("gestureDoubleSwipeDown");
        doubleSwipeDown.setOnPreferenceChangeListener(this);
        clockWise=(ListPreference)findPreference("gestureClockWise");
        clockWise.setOnPreferenceChangeListener(this);
        counterClockWise=(ListPreference)findPreference("gestureCounterClockWise");
        counterClockWise.setOnPreferenceChangeListener(this);

        // Same parallel-array matching for the nine gesture lists, each read with its own default:
        // pinch-in "showPreview", swipe-up "showMenu", swipe-down "expandStatusBar", double-tap
        // "launcherPreference", and "none" for the rest. For example, with no stored
        // gesturePinchIn, the index i where values[i] is "showPreview" supplies the summary
        // functionName[i].
        String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
        String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
        for(int i=0;i<values.length;i++){
            if(values[i].equals(settingsSP.getString("gesturePinchIn", "showPreview"))){
                pinchIn.setSummary(functionName[i]);
                pinchIn.setValue(values[i]);
            }
            if(values[i].equals(settingsSP.getString("gesturePinchOut", "none"))){
                pinchOut.setSummary(functionName[i]);
                pinchOut.setValue(values[i]);
            }
            if(values[i].equals(settingsSP.getString("gestureDoubleSwipeUp", "none"))){
                doubleSwipeUp.setSummary(functionName[i]);
                doubleSwipeUp.setValue(values[i]);
            }
            if(values[i].equals(settingsSP.getString("gestureDoubleSwipeDown", "none"))){
                doubleSwipeDown.setSummary(functionName[i]);
                doubleSwipeDown.setValue(values[i]);
            }
            if(values[i].equals(settingsSP.getString("gestureSwipeUp", "showMenu"))){
                swipeUp.setSummary(functionName[i]);
                swipeUp.setValue(values[i]);
            }
            if(values[i].equals(settingsSP.getString("gestureSwipeDown", "expandStatusBar"))){
                swipeDown.setSummary(functionName[i]);
                swipeDown.setValue(values[i]);
            }
            if(values[i].equals(settingsSP.getString("gestureDoubleTap", "launcherPreference"))){
                doubleTap.setSummary(functionName[i]);
                doubleTap.setValue(values[i]);
            }
            if(values[i].equals(settingsSP.getString("gestureClockWise", "none"))){
                clockWise.setSummary(functionName[i]);
                clockWise.setValue(values[i]);
            }
            if(values[i].equals(settingsSP.getString("gestureCounterClockWise", "none"))){
                counterClockWise.setSummary(functionName[i]);
                counterClockWise.setValue(values[i]);
            }
        }
    }

    /**
     * Creates a new interstitial on each call, picks its unit id from isTestAd, and shows it as
     * soon as it loads; nothing else listens for failures.
     */
    public void showAdMobInterstitialAd(){
        interstitial = new InterstitialAd(this);
        // set the ad unit ID
        if(isTestAd){
            interstitial.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        }else{
            interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("Ads AdMob","onAdLoaded ++ =================================");
                interstitial.show();
            }
        });
        interstitial.loadAd(adRequest);
    }

    /**
     * Applies a chosen entry by hand: for the matching key it finds newValue's index in the values
     * array, sets the list's value and label, and queues the string in the editor. For example,
     * picking "none" for gestureClockWise at index k sets the summary to functionName[k] and
     * stores "none" under "gestureClockWise".
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // One editor collects the change from whichever key block matches; each block compares the
        // key separately, so exactly one runs for a known key and none for an unknown one.
        SharedPreferences.Editor editor=settingsSP.edit();
        if(preference.getKey().equals("gesturePinchIn")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    pinchIn.setSummary(functionName[i]);
                    pinchIn.setValue(values[i]);
                    break;
                }
            }
            // The gesture blocks cast newValue to String, so they rely on ListPreference passing
            // the chosen entry value as a String.
            editor.putString("gesturePinchIn", (String) newValue);
        }
        if(preference.getKey().equals("gesturePinchOut")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    pinchOut.setSummary(functionName[i]);
                    pinchOut.setValue(values[i]);
                    break;
                }
            }
            editor.putString("gesturePinchOut", (String) newValue);
        }
        if(preference.getKey().equals("gestureDoubleSwipeUp")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    doubleSwipeUp.setSummary(functionName[i]);
                    doubleSwipeUp.setValue(values[i]);
                    break;
                }
            }
            editor.putString("gestureDoubleSwipeUp", (String) newValue);
        }
        if(preference.getKey().equals("gestureDoubleSwipeDown")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    doubleSwipeDown.setSummary(functionName[i]);
                    doubleSwipeDown.setValue(values[i]);
                    break;
                }
            }
            editor.putString("gestureDoubleSwipeDown", (String) newValue);
        }
        if(preference.getKey().equals("gestureSwipeUp")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    swipeUp.setSummary(functionName[i]);
                    swipeUp.setValue(values[i]);
                    break;
                }
            }
            editor.putString("gestureSwipeUp", (String) newValue);
        }
        if(preference.getKey().equals("gestureSwipeDown")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    swipeDown.setSummary(functionName[i]);
                    swipeDown.setValue(values[i]);
                    break;
                }
            }
            editor.putString("gestureSwipeDown", (String) newValue);
        }
        if(preference.getKey().equals("gestureDoubleTap")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    doubleTap.setSummary(functionName[i]);
                    doubleTap.setValue(values[i]);
                    break;
                }
            }
            editor.putString("gestureDoubleTap", (String) newValue);
        }
        if(preference.getKey().equals("gestureClockWise")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    clockWise.setSummary(functionName[i]);
                    clockWise.setValue(values[i]);
                    break;
                }
            }
            editor.putString("gestureClockWise", (String) newValue);
        }
        if(preference.getKey().equals("gestureCounterClockWise")){
            String[] values=getResources().getStringArray(R.array.gesture_select_function_values);
            String[] functionName=getResources().getStringArray(R.array.gesture_select_function_name);
            for(int i=0;i<values.length;i++){
                if(values[i].equals(newValue)){
                    counterClockWise.setSummary(functionName[i]);
                    counterClockWise.setValue(values[i]);
                    break;
                }
            }
            editor.putString("gestureCounterClockWise", (String) newValue);
        }
        if (preference.getKey().equals("homeButtonPreference")) {
            // Here the value is set before the search, so it changes even when newValue is not in
            // the array; only the summary depends on a match.
            homeButtonActionBindPreference.setValue(newValue.toString());
            String[] values = getResources().getStringArray(R.array.array_home_button_values);
            String[] effects = getResources().getStringArray(R.array.array_home_button);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newValue)) {
                    homeButtonActionBindPreference.setSummary(effects[i]);
                    break;
                }
            }

            editor.putString("homeButtonPreference", newValue.toString());
        }
        if (preference.getKey().equals("menuLongPressedCustomPreference")) {
            longPressedPreference.setValue(newValue.toString());
            String[] values = getResources().getStringArray(R.array.array_home_button_values);
            String[] effects = getResources().getStringArray(R.array.array_home_button);
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(newValue)) {
                    longPressedPreference.setSummary(effects[i]);
                    break;
                }
            }

            editor.putString("menuLongPressedCustomPreference", newValue.toString());
        }
        // commit writes synchronously, and runs even when no key matched, in which case the edit
        // is empty.
        editor.commit();
        // Returning false tells the framework not to store the new value itself; the list value
        // and the "Settings" entry were already updated above.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }

    /**
     * Only defers to the superclass; the activity holds no layout state of its own to rebuild
     * here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
