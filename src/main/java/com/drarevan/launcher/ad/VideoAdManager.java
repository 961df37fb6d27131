/*
 * Keeps one shared rewarded-video manager built on the AdColony library. The constructor
 * configures AdColony once. loadAd wraps the zone in a fresh ad object with this class as its
 * listener. show plays that ad when it is ready or shows a centred hint toast. Each finished
 * attempt queues the next load, while the reward, start and availability callbacks do nothing.
 */
package com.drarevan.launcher.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.drarevan.launcher.R;

public class VideoAdManager implements AdInterface,AdColonyAdListener,AdColonyV4VCListener,AdColonyAdAvailabilityListener{
	
	 private AdColonyV4VCAd currentAd;
	 
	 private Context mContext ;
	static final String APP_ID  =  "app00000000000000000";
	static final String ZONE_ID =  "vz00000000000000000";

	private static VideoAdManager mInstance = null;
	private VideoAdManager(Activity activity){
		mContext = activity;
		AdColony.configure(  activity, "version:2.51,store:google", APP_ID, ZONE_ID );
	}
	
	/**
	 * The activity is used only on the first call. Later arguments are ignored, and the first
	 * activity stays as mContext.
	 */
	public static VideoAdManager getInstance(Activity activity){
		if(mInstance == null){
			mInstance = new VideoAdManager(activity);
		}
		return mInstance;
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd arg0) {
		// prepare the next ad after each attempt
		this.loadAd();
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd arg0) {
		
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward arg0) {
		
	}

	@Override
	public void loadAd() {
		
		currentAd = new AdColonyV4VCAd(ZONE_ID).withListener( this );
		
	}

	@Override
	public void show() {
		// loadAd must have run before this, since currentAd starts unset.
		if (currentAd.isReady()) { 
			currentAd.show();
		} else {
			Toast toast = Toast.makeText(mContext.getApplicationContext(),
					mContext.getResources()
							.getString(R.string.ad_loading_hint),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}	
		
		
	}

	  public void onAdColonyAdAvailabilityChange( boolean availability, String zone_id) {

	  }

}
