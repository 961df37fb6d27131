/*
 * Keeps one shared interstitial ad manager. A caller sets the context, calls loadAd to request an
 * ad, then calls show, which displays the ad if it has loaded or a centred hint toast if not.
 * Closing an ad starts a fresh load, so each shown ad is followed by another request.
 */
package com.drarevan.launcher.ad;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.drarevan.launcher.R;

public class ImageAdManager  extends AdListener implements AdInterface{

	private InterstitialAd currentAd;
	private Context mContext;
	
	private static ImageAdManager mInstance = null;
	private final String UNIT_ID = "ca-app-pub-0000000000000000/0000000000"; 
	private ImageAdManager(){
		
	}
	
	/**
	 * Created lazily on the first call; later calls return the same object, which keeps its
	 * context.
	 */
	public static ImageAdManager getInstance(){
		if(mInstance == null){
			mInstance = new ImageAdManager();
		}
		return mInstance;
	}
	
	public void loadAd(){
		
		// Each call replaces currentAd. setContext must run before this, and show needs at least
		// one earlier load.
		currentAd = new InterstitialAd(mContext);
		currentAd.setAdUnitId(UNIT_ID);
		currentAd.setAdListener(this);
        AdRequest adRequest = new AdRequest.Builder()
        .build();
        currentAd.loadAd(adRequest);
			
	}
	
	public void setContext(Context context){
		mContext = context;
	}
	
	
	public void show(){
		if(currentAd.isLoaded()){
			currentAd.show();
		}else{
			Toast toast = Toast.makeText(mContext.getApplicationContext(),
					mContext.getResources()
							.getString(R.string.ad_loading_hint),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	
	 @Override
	 public void onAdClosed() {
	
		 super.onAdClosed();
		 // preload the next ad once the current one is dismissed
		 this.loadAd();
	 }
	 



}
