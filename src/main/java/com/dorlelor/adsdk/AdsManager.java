/*
 * Fetches a list of promoted apps from a server through Volley and shows them as a rotating banner
 * view, as a full-screen interstitial window, or hands them to the caller through AdsLoadListener
 * as native ads. loadAds stores the listener, makes sure a request queue exists and posts a
 * DelayedLoadRunnable; requestAds builds the URL with PSUrlBuilder and queues a GZipRequest whose
 * response and error listeners are given this manager. The ads list, the banner and interstitial
 * indices and the context are shared by all display paths. Both display paths pick their ad by
 * checking package names against a '#'-terminated list kept in preferences, so repeated displays
 * favour apps not shown yet. destroy cancels the timers, stops the queue and drops the banner
 * views.
 */
package com.dorlelor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.dorlelor.adsdk.model.Ads;
import com.dorlelor.adsdk.network.PSUrlBuilder;
import com.dorlelor.adsdk.util.AdvertisingIdUtils;
import com.dorlelor.adsdk.util.DeviceUtils;
import com.dorlelor.adsdk.util.GZipRequest;
import com.dorlelor.adsdk.util.PollingUtils;
import com.dorlelor.adsdk.util.SettingHelper;
import com.dorlelor.adsdk.util.VolleyBitmapCache;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is AdManager for promoting APPs;
 * it can be used as Banner/InterAd/Native ad;
 * it will manage all the ads data load and display.
 * 
 */
public class AdsManager {

	// Init some models to be used and initial some variables;
	public static final int BANNER_AD = 1;
	/**
	 * Ad type codes passed through loadAds and requestAds to PSUrlBuilder: banner is 1,
	 * interstitial is 2 and native is 3.
	 */
	public static final int INTETSTITIAL_AD = BANNER_AD + 1;
	public static final int NATIVE_AD = BANNER_AD + 2;
	Context context;
	int appId;
	int sid;
	/**
	 * Null until the first requestAds call, which replaces it with an empty list; bannerAdIndex
	 * and interstitialAdIndex index into it.
	 */
	ArrayList<Ads> ads;
	AdsLoadListener listener;
	ImageLoader imageLoader;
	RequestQueue requestQueue;
	int interstitialAdIndex = 0;
	/**
	 * Starts at 0 and is moved only by chooseNextBannerAd; getBannerView reads it to fill the
	 * views.
	 */
	int bannerAdIndex;
	int pendingAdIndex;

	/**
	 * Banner height in pixels, also used as the width and height of the square icon and
	 * call-to-action areas.
	 */
	private int bannerSize;
	/**
	 * Despite the name, this is the width given to the banner's title and description views.
	 */
	private int interstitialWidth;
	private RelativeLayout bannerLayout;
	private RelativeLayout.LayoutParams iconLayoutParams;
	private RelativeLayout.LayoutParams titleLayoutParams;
	private RelativeLayout.LayoutParams descriptionLayoutParams;
	private RelativeLayout.LayoutParams ctaLayoutParams;
	private RelativeLayout.LayoutParams labelLayoutParams;
	private RelativeLayout.LayoutParams bannerLayoutParams;
	/**
	 * The timer and task are created lazily by getBannerView; destroy cancels and nulls both.
	 */
	private TimerTask refreshTask;
	private Timer refreshTimer;
	Handler handler;

	NetworkImageView iconView;
	TextView titleView;
	TextView descriptionView;
	TextView ctaView;
	private TextView labelView;

	/**
	 * Builds one Volley queue and an image loader backed by the shared VolleyBitmapCache, and both
	 * are reused for every request and image made by this manager.
	 */
	public AdsManager(Context context, int appId, int sid) {
		this.context = context;
		this.appId = appId;
		this.sid = sid;
		requestQueue = Volley.newRequestQueue(this.context);
		imageLoader = new ImageLoader(requestQueue,
				VolleyBitmapCache.getCache());
		// Stores sid and appId in preferences under PS_SID and PS_AID.
		SettingHelper.setPreferenceInt(this.context, "PS_SID", this.sid);
		SettingHelper.setPreferenceInt(this.context, "PS_AID", this.appId);
		// The stored last-time string defaults to "0" when absent, so the polling service is
		// started when no time has been recorded; a stored value that is not a number makes
		// Long.parseLong throw.
		if (Long.parseLong(SettingHelper.getPreferenceString(this.context,
				PollingUtils.getServiceLastTime(), "0")) == 0) {
			// The application context is passed so the service does not hold the caller's context.
			PollingUtils.startPollingService(this.context.getApplicationContext(), OptimizeService.class);
		}
		handler = new RefreshHandler(this);
	}

	/**
	 * choose next Banner Ad for display;
	 * prefers an ad whose package is not yet in the recently shown list
	 */
	final void chooseNextBannerAd() {
		// The list holds package names, each followed by '#', for example "A#B#".
		String str = SettingHelper.getPreferenceString(context,
				"recentShuffleApps", "");
		// An empty list goes to the else branch, which records the current ad and starts a new
		// list.
		if (str != null && !TextUtils.isEmpty(str)) {
			// When the last ad was shown, the scan restarts from the first ad.
			if (bannerAdIndex == ads.size() - 1) {
				bannerAdIndex = 0;
			}
			// Takes the first ad at or after the current index whose "package#" text does not
			// occur in the list, then appends it. Example with ads A, B, C, list "A#" and index 0:
			// A is found, B is not, so the index becomes 1 and the list "A#B#".
			for (int index = bannerAdIndex; index < ads.size(); index++) {
				boolean isPass = str.contains(new StringBuilder(String
						.valueOf(((Ads) ads.get(index)).getPackageName()))
						.append("#").toString());
				if (!isPass) {
					bannerAdIndex = index;
					SettingHelper.setPreferenceString(context,
							"recentShuffleApps",
							new StringBuilder(String.valueOf(str)).append(
									((Ads) ads.get(bannerAdIndex))
											.getPackageName()).append("#")
									.toString());
					break;
				}
			}
			// Index 0 here means either the scan chose the first ad or it wrapped and found
			// nothing new; the list is reset to that one package, beginning a new cycle.
			// Continuing the example: index 2 wraps to 0, all three are listed, so the list
			// becomes "A#".
			if (bannerAdIndex == 0) {
				SettingHelper
						.setPreferenceString(context, "recentShuffleApps",
								new StringBuilder(String.valueOf(((Ads) ads
										.get(bannerAdIndex)).getPackageName()))
										.append("#").toString());
			}
		} else {
			SettingHelper.setPreferenceString(context,
					"recentShuffleApps",
					new StringBuilder(String.valueOf(((Ads) ads
							.get(bannerAdIndex)).getPackageName())).append("#")
							.toString());
		}
	}

	/**
	 * Requests the ads of the given type from the server and hands the
	 * results to the listener.
	 */
	static void requestAds(AdsManager manager, AdsLoadListener listener, int adsType) {
		// The previous ads are dropped before the request is sent, so the list stays empty if the
		// request fails.
		manager.ads = new ArrayList<>();
		String url = new PSUrlBuilder(manager.context, manager.appId, manager.sid, adsType).buildUrlString();
		GZipRequest request = new GZipRequest(0, url, new AdsResponseListener(manager, adsType, listener),
				new AdsErrorListener(manager, listener));
		// After destroy the queue is null and the request is not added, so neither listener is
		// called for this request.
		if (manager.requestQueue != null) {
			manager.requestQueue.add(request);
		}
	}

	/**
	 * destroy the whole project, cancel timer, destroy webView and clear data;
	 */
	public void destroy() {
		// The DeviceUtils task, timer and WebView below are static, so cancelling them affects
		// every AdsManager instance.
		if (ads != null) {
			ads.clear();
		}
		if (DeviceUtils.sTask != null) {
			DeviceUtils.sTask.cancel();
			DeviceUtils.sTask = null;
		}
		if (DeviceUtils.sTimer != null) {
			DeviceUtils.sTimer.cancel();
			DeviceUtils.sTimer = null;
		}
		if (DeviceUtils.sWebView != null) {
			// Any exception during WebView teardown is swallowed; if it is thrown before the last
			// line, sWebView keeps its reference.
			try {
				DeviceUtils.sWebView.stopLoading();
				DeviceUtils.sWebView.clearCache(true);
				DeviceUtils.sWebView.destroy();
				DeviceUtils.sWebView = null;
			} catch (Exception e) {
			}
		}
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// loadAds recreates the queue when it is null, so loading can still be started after
		// destroy.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		if (handler != null) {
			handler = null;
		}
		titleView = null;
		descriptionView = null;
		labelView = null;
		ctaView = null;
		bannerLayout = null;
	}

	/**
	 * return a banner view, start a scheduled task for rotating ads;
	 * 
	 * @return Ad View
	 */
	public View getBannerView() {
		// Returns null when there are no ads yet.
		View view = null;
		// The layout is built once; later calls return the same view object.
		if (bannerLayout != null) {
			view = bannerLayout;
		} else {
			if (ads != null) {
				if (ads.size() != 0) {
					/**
					 * Create a container for all display View for one ad,
					 * including image/title/description/ctaView.
					 */

					chooseNextBannerAd();
					// The ad to show is chosen before the views are created, so bannerAdIndex is
					// valid for the content set below.
					bannerLayout = new RelativeLayout(context);
					// Density-scaled height: with a density of 2.0 this gives 2.0 / 2 * 110 = 110
					// pixels, and with 3.0 it gives 165.
					bannerSize = (int) (DeviceUtils.getScreenDensity(context) / 2 * 110);
					bannerLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, bannerSize);
					bannerLayout.setLayoutParams(bannerLayoutParams);
					bannerLayout.setBackgroundColor(context.getResources()
							.getColor(android.R.color.white));

					/**
					 * Initialize the empty container
					 */
					iconView = new NetworkImageView(context);
					titleView = new TextView(context);
					descriptionView = new TextView(context);
					labelView = new TextView(context);
					ctaView = new Button(context);

					/**
					 * This is the left part -- image of a banner;
					 */
					iconLayoutParams = new RelativeLayout.LayoutParams(
							bannerSize, bannerSize);
					iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					// The ids 1 and 2 are read by the RIGHT_OF and BELOW rules below, so each
					// setId must run before the matching getId call.
					iconView.setId(1);
					bannerLayout.addView(iconView, iconLayoutParams);
					/**
					 * The Label "AD" for promotion banner
					 */
					labelLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					labelView.setTextSize(10);
					labelView.setText("AD");
					labelView.setTextColor(context.getResources().getColor(
							android.R.color.holo_blue_dark));
					labelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					bannerLayout.addView(labelView, labelLayoutParams);

					/**
					 * The second part of the banner, including the title and
					 * description in 2 lines;
					 */
					interstitialWidth = (int) (400f * (DeviceUtils
							.getScreenDensity(context) / 2));
					// Width of 400 * density / 2, so 400 pixels at a density of 2.0, shared by
					// title and description.
					titleLayoutParams = new RelativeLayout.LayoutParams(
							interstitialWidth, LayoutParams.WRAP_CONTENT);
					titleLayoutParams
							.addRule(RelativeLayout.RIGHT_OF,
									iconView.getId());
					titleLayoutParams.leftMargin = (int) (30 * (DeviceUtils
							.getScreenDensity(context) / 2));
					titleView.setSingleLine(true);
					titleView.setTextSize(18);
					titleView.setTextColor(context.getResources().getColor(
							android.R.color.black));
					titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					// Must be set before descriptionLayoutParams reads titleView.getId() for its
					// BELOW rule.
					titleView.setId(2);
					descriptionLayoutParams = new RelativeLayout.LayoutParams(
							interstitialWidth, LayoutParams.WRAP_CONTENT);
					descriptionLayoutParams.addRule(RelativeLayout.RIGHT_OF,
							iconView.getId());
					descriptionLayoutParams.addRule(RelativeLayout.BELOW,
							titleView.getId());
					descriptionLayoutParams.leftMargin = (int) (30 * (DeviceUtils
							.getScreenDensity(context) / 2));
					descriptionLayoutParams.topMargin = (int) (10 * (DeviceUtils
							.getScreenDensity(context) / 2));
					// Two fixed lines keep the description height constant whatever the text
					// length.
					descriptionView.setLines(2);
					descriptionView.setTextSize(11f);
					descriptionView.setTextColor(context.getResources()
							.getColor(android.R.color.darker_gray));

					/**
					 * This is the right part - call to action
					 */
					ctaLayoutParams = new RelativeLayout.LayoutParams(
							bannerSize, bannerSize);
					ctaLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					ctaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					ctaView.setBackgroundColor(context.getResources().getColor(
							android.R.color.holo_green_dark));
					ctaView.setTextColor(context.getResources().getColor(
							android.R.color.white));
					ctaView.setTextSize(18f);
					ctaView.setGravity(Gravity.CENTER);

					// add all views to the parent view
					bannerLayout.addView(titleView, titleLayoutParams);
					bannerLayout.addView(descriptionView,
							descriptionLayoutParams);
					bannerLayout.addView(ctaView, ctaLayoutParams);

					// All four views show the ad at bannerAdIndex, which chooseNextBannerAd set
					// above.
					iconView.setImageUrl(ads.get(bannerAdIndex).getIcon_link(),
							imageLoader);
					titleView.setText(ads.get(bannerAdIndex).getTitle());
					descriptionView.setText(ads.get(bannerAdIndex)
							.getDescription());
					ctaView.setText(ads.get(bannerAdIndex).getAdCallToAction());
					// Calls setR(true) on the ad that is now displayed.
					ads.get(bannerAdIndex).setR(true);
					// The whole banner is clickable, and BannerClickListener receives this manager
					// to reach its state.
					bannerLayout
							.setOnClickListener(new BannerClickListener(this));
					view = bannerLayout;

					if (refreshTimer == null) {
						refreshTimer = new Timer();
					}
					if (refreshTask == null) {
						refreshTask = new BannerRotateTask(this);
					}
					// First run after 30 seconds, then every 20 seconds. This branch runs only
					// while bannerLayout is null, and destroy nulls the task, so the same
					// TimerTask is not scheduled twice, which java.util.Timer would reject.
					refreshTimer.schedule(refreshTask, 30000, 20000);
				}
			}
		}
		return view;
	}

	/**
	 * load ads asynchronously;
	 * 
	 * @param listener
	 *            callback listener for results.
	 * @param adasdsType
	 *            -- For different ads type that to be loaded.
	 */
	public void loadAds(AdsLoadListener listener, int adasdsType) {
		// The advertising id is prepared before the request is posted.
		AdvertisingIdUtils.prepareAdvertisingId(context);
		this.listener = listener;
		// A queue stopped and nulled by destroy is replaced here.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		// The request runs 500 ms later on a Handler bound to the calling thread's Looper, so this
		// method must be called from a thread that has a Looper, such as the main thread.
		new Handler().postDelayed(new DelayedLoadRunnable(this, adasdsType),
				500);
	}

	/**
	 * For the native ad, user can register one click listener on a specific
	 * view.
	 * 
	 * @param view
	 *            the clickable view
	 * @param clickListener
	 *            callback listener for clicking results.
	 */
	public void registerNativeView(View view, AdsClickListener clickListener) {
		// Replaces any click listener already on the view; NativeClickListener receives this
		// manager and forwards to the caller's listener.
		view.setOnClickListener(new NativeClickListener(this, clickListener));
	}

	/**
	 * Chooses the next interstitial ad from the '#'-separated list under "recentInterstitialApps",
	 * builds a full-screen layout for the current orientation and adds it straight to the window
	 * manager. Nothing happens when there are no ads.
	 */
	@SuppressWarnings("deprecation")
	public void showInterstitialAd() {
		if (ads != null && ads.size() != 0) {
			String str = SettingHelper.getPreferenceString(context,
					"recentInterstitialApps", "");

			// For an empty preference split returns one empty string, so the else branch runs and
			// picks the first ad; the length-0 branch is reached only when the text holds nothing
			// but '#' characters.
			String[] apps = str.split("#");
			// When the last ad was shown, the index returns to 0.
			if (interstitialAdIndex == ads.size() - 1) {
				interstitialAdIndex = 0;
			}
			if (apps == null || apps.length == 0) {
				SettingHelper.setPreferenceString(context,
						"recentInterstitialApps",
						new StringBuilder(String.valueOf(ads.get(
								interstitialAdIndex).getPackageName())).append(
								"#").toString());
			} else {
				// Unlike the banner, the scan always starts at the first ad and compares whole
				// package names. Example with ads A, B, C and list "A#B#": C is the first unlisted
				// ad, so the index becomes 2 and the list "A#B#C#".
				for (int i = 0; i < ads.size(); i++) {
					boolean isPass = false;
					for (int j = 0; j < apps.length; j++) {
						if (apps[j].equals(ads.get(i).getPackageName())) {
							isPass = true;
							break;
						}
					}
					if (!isPass) {
						interstitialAdIndex = i;
						SettingHelper.setPreferenceString(context,
								"recentInterstitialApps",
								new StringBuilder(String.valueOf(str)).append(
										ads.get(interstitialAdIndex)
												.getPackageName()).append("#")
										.toString());
						break;
					}
				}
				// Index 0 means either the first ad was chosen or nothing new was found; the list
				// is reset to that package. In the example, the next call wraps from 2 to 0, finds
				// every ad listed, and resets the list to "A#".
				if (interstitialAdIndex == 0) {
					SettingHelper
							.setPreferenceString(context, "recentInterstitialApps",
									new StringBuilder(String.valueOf(ads.get(
											interstitialAdIndex)
											.getPackageName())).append("#")
											.toString());
				}
			}
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// The container fills the whole window in both directions.
			WindowManager.LayoutParams l = new WindowManager.LayoutParams();
			l.width = WindowManager.LayoutParams.MATCH_PARENT;
			l.height = WindowManager.LayoutParams.MATCH_PARENT;

			RelativeLayout container = new RelativeLayout(context);
			container.setBackgroundColor(context.getResources().getColor(
					android.R.color.white));

			NetworkImageView bigImage = new NetworkImageView(context);
			NetworkImageView iconImage = new NetworkImageView(context);
			TextView title = new TextView(context);
			TextView description = new TextView(context);
			Button cta = new Button(context);
			TextView label = new TextView(context);

			ImageView close = new ImageView(context);

			final ProgressBar urlView = new ProgressBar(context);

			// Views are placed differently for portrait and landscape; any other orientation value
			// adds only the close button and progress bar.
			switch (DeviceUtils.getOrientation(context)) {
			case Configuration.ORIENTATION_PORTRAIT:
				bigImage.setId(1);
				float width = DeviceUtils.getScreenWidth(context);
				// The preview image keeps a 1200:627 aspect ratio at full screen width, for
				// example 1080 * 627 / 1200 = 564 pixels tall.
				container.addView(bigImage, new LayoutParams((int) width,
						(int) (width * 627 / 1200)));

				// Icon side of 120 * density / 2, so 120 pixels at a density of 2.0.
				float icon_size = (float) (120 * (DeviceUtils.getScreenDensity(context) / 2.0));
				RelativeLayout.LayoutParams icon_param = new RelativeLayout.LayoutParams(
						(int) icon_size, (int) icon_size);
				icon_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				icon_param.addRule(RelativeLayout.BELOW, bigImage.getId());
				icon_param.topMargin = (int) (40 * (DeviceUtils
						.getScreenDensity(context) / 2));
				iconImage.setId(2);
				container.addView(iconImage, icon_param);

				RelativeLayout.LayoutParams title_param = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				title.setTextSize(25);
				title.setLines(1);
				title.setId(3);
				title_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				title_param.addRule(RelativeLayout.BELOW, iconImage.getId());
				title_param.topMargin = (int) (15 * (DeviceUtils
						.getScreenDensity(context) / 2));
				container.addView(title, title_param);

				RelativeLayout.LayoutParams desc_param = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				description.setTextSize(20);
				description.setLines(4);
				description.setId(4);
				description.setGravity(Gravity.CENTER);
				desc_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				desc_param.addRule(RelativeLayout.BELOW, title.getId());
				desc_param.topMargin = (int) (10 * (DeviceUtils
						.getScreenDensity(context) / 2));
				// These side margins are raw pixels and are not scaled by density.
				desc_param.leftMargin = 7;
				desc_param.rightMargin = 7;
				container.addView(description, desc_param);

				float cta_width = (float) (310 * (DeviceUtils
						.getScreenDensity(context) / 2));
				RelativeLayout.LayoutParams cta_param = new RelativeLayout.LayoutParams(
						(int) cta_width, LayoutParams.WRAP_CONTENT);
				cta.setTextSize(25);
				cta.setGravity(Gravity.CENTER);
				cta_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				cta_param.addRule(RelativeLayout.BELOW, description.getId());
				cta_param.topMargin = (int) (50 * (DeviceUtils
						.getScreenDensity(context) / 2));
				container.addView(cta, cta_param);

				RelativeLayout.LayoutParams label_param = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				label.setTextSize(15);
				label.setText("AD");
				label.setTextColor(context.getResources().getColor(
						android.R.color.holo_blue_dark));
				label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				label_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				label_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				container.addView(label, label_param);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				bigImage.setId(1);
				// In landscape the preview is two thirds of the screen width, for example 1920 /
				// 1.5 = 1280 wide and 1280 * 627 / 1200 = 668 tall.
				float big_width = DeviceUtils.getScreenWidth(context)
						/ (float) 1.5;
				RelativeLayout.LayoutParams big_param = new RelativeLayout.LayoutParams(
						(int) big_width, (int) (big_width * 627 / 1200));
				big_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				container.addView(bigImage, big_param);

				// The landscape layout never adds the description view, so the description text
				// set below is not displayed there.
				RelativeLayout.LayoutParams title_param1 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				title.setTextSize(20);
				title.setLines(1);
				title.setId(3);
				title_param1.addRule(RelativeLayout.BELOW, bigImage.getId());
				title_param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				title_param1.topMargin = (int) (20 * (DeviceUtils
						.getScreenDensity(context) / 2));
				container.addView(title, title_param1);

				float icon_size1 = (float) (120 * (DeviceUtils
						.getScreenDensity(context) / 2));
				RelativeLayout.LayoutParams icon_param1 = new RelativeLayout.LayoutParams(
						(int) icon_size1, (int) icon_size1);
				icon_param1.addRule(RelativeLayout.BELOW, title.getId());
				icon_param1.topMargin = (int) (15 * (DeviceUtils
						.getScreenDensity(context) / 2));
				icon_param1.leftMargin = (int) (190 * (DeviceUtils
						.getScreenDensity(context) / 2));
				iconImage.setId(2);
				container.addView(iconImage, icon_param1);

				float cta_width1 = (float) (310 * (DeviceUtils
						.getScreenDensity(context) / 2));
				RelativeLayout.LayoutParams cta_param1 = new RelativeLayout.LayoutParams(
						(int) cta_width1, LayoutParams.WRAP_CONTENT);
				cta.setTextSize(25);
				cta.setGravity(Gravity.CENTER);
				cta_param1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				cta_param1.addRule(RelativeLayout.BELOW, title.getId());
				cta_param1.topMargin = (int) (35 * (DeviceUtils
						.getScreenDensity(context) / 2));
				cta_param1.rightMargin = (int) (80 * (DeviceUtils
						.getScreenDensity(context) / 2));
				container.addView(cta, cta_param1);

				RelativeLayout.LayoutParams label_param1 = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				label.setTextSize(15);
				label.setText("AD");
				label.setTextColor(context.getResources().getColor(
						android.R.color.holo_blue_dark));
				label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				label_param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				label_param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				container.addView(label, label_param1);
				break;
			default:
				break;
			}

			RelativeLayout.LayoutParams close_param = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The close button is added after the content views, so it is drawn above them in the
			// top-right corner.
			close.setImageResource(android.R.drawable.ic_delete);
			close_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			close_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			container.addView(close, close_param);

			RelativeLayout.LayoutParams urlView_param = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			urlView_param.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The progress bar starts hidden and is handed to the call-to-action listener below.
			urlView.setVisibility(View.GONE);
			container.addView(urlView, urlView_param);

			// Content is filled in after the layout so both orientations share one code path.
			iconImage.setImageUrl(
					ads.get(interstitialAdIndex).getIcon_link(), imageLoader);
			bigImage.setImageUrl(
					ads.get(interstitialAdIndex).getPreview_link(),
					imageLoader);
			title.setText(ads.get(interstitialAdIndex).getTitle());
			description.setText(ads.get(interstitialAdIndex)
					.getDescription());
			cta.setText(ads.get(interstitialAdIndex).getAdCallToAction());
			cta.setBackgroundColor(context.getResources().getColor(
					android.R.color.holo_green_dark));
			cta.setTextColor(context.getResources().getColor(
					android.R.color.white));

			cta.setOnClickListener(new InterstitialButtonClickListener(this,
					urlView));
			// The close listener receives the same window manager and container that are added to
			// the window below.
			close.setOnClickListener(new InterstitialCloseListener(this,
					windowManager, container));
			// The context is cast to Activity here, so this method expects an Activity context; a
			// finishing activity gets no window.
			if (context == null || ((Activity) context).isFinishing()) {
				return;
			}
			windowManager.addView(container, l);
		}
	}
}
