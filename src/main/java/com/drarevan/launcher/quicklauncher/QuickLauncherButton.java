/*
 * A quick-launch panel cell that shows one of three things: an empty "add" slot, an app or
 * shortcut entry, or a system-setting toggle chosen by settingsType 0 to 8 (airplane, rotation,
 * mobile data, Bluetooth, GPS, Wi-Fi, silent, brightness, vibrate). setInfo binds an entry, and
 * addShortCut swaps the icon and label and registers a content observer or broadcast receiver for
 * a toggle's setting. The owner drives touches through downEvent, upEvent, clickEvent and the
 * longClick methods. Any setting change flows into getSettingsStatus, which redraws the icon from
 * live system state. changeSettings(int) performs a toggle and raises myUpdateSettings so that the
 * one notification it causes is swallowed instead of redrawn; setDensity must be called before
 * layout because onLayout scales every size by mDensity.
 */
package com.drarevan.launcher.quicklauncher;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.PreferencesManager;
import com.drarevan.launcher.PreferencesManager.PreferenceChangedType;
import com.drarevan.launcher.R;
import com.drarevan.launcher.lockpattern.LockPatternListener;
import com.drarevan.launcher.quicklauncher.QuickLauncherData.QuickLauncherItemType;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class QuickLauncherButton extends ViewGroup implements
		LockPatternListener, PreferencesManager.OnPreferenceChangedListener {
	private Context mContext;
	/**
	 * Stays 0 until setDensity is called; onLayout multiplies by it, so with 0 the icon computes
	 * as (int)(0 + 0.5) = 0 pixels wide.
	 */
	private float mDensity;

	private LinearLayout viewContainer;
	private RelativeLayout iconContainer;
	private ImageView mButtonIcon;
	private ImageView mBackImage;
	private ImageView mTopImage;
	private TextView mButtonText;
	/**
	 * Computed in each onLayout pass and reused by addShortCut and removeButtonModel to place the
	 * icon; all are 0 before the first layout.
	 */
	private int iconW, iconH, iconTop, iconLeft, buttonW, buttonH;

	/**
	 * Null means the slot is empty; clickEvent then opens the picker instead of launching
	 * anything.
	 */
	private QuickLauncherButtonInfo mInfo = null;
	private Intent mIntent;
	/**
	 * Slot index, copied into QuickLauncherService.lastSeat before the picker activity starts so
	 * the chosen item can be placed here.
	 */
	private int mId = -1;
	/**
	 * changeSettings (the field, not the method of the same name) gates whether receiver callbacks
	 * refresh the icon; myUpdateSettings is set just before this view changes a setting, and the
	 * next callback consumes it by resetting it to false instead of redrawing.
	 */
	public boolean changeSettings = false, myUpdateSettings = false;
	/**
	 * At most one observer and one receiver are held at a time; addShortCut unregisters both
	 * before building new ones.
	 */
	private ContentObserver mObserver = null;
	private BroadcastReceiver mReceiver = null;
	private IntentFilter mIntentFilter = null;
	private QuickLauncherService mQuickLauncherService;

	/**
	 * Message code posted by the Wi-Fi timer task to mHandler.
	 */
	private static final int SET_WIFI = 0x00;

	/**
	 * The timer fires on its own thread, so its task only posts SET_WIFI, and mHandler touches the
	 * icon on the thread that built this view.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private Handler mHandler = null;

	/**
	 * True during the 2.5 second window after Wi-Fi is switched on; further Wi-Fi taps are ignored
	 * until SET_WIFI clears it.
	 */
	private boolean isWifiSetting = false;

	/**
	 * Lets longClickCancel reverse the enlarge animation only when longClickDown actually ran.
	 */
	private boolean islongClickDown = false;

	public QuickLauncherButton(Context context) {
		this(context, null);
	}

	public QuickLauncherButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Registers for preference changes before the children exist, so an AppsHiddenChanged event
	 * can later clear this slot through removeButtonModel.
	 */
	public QuickLauncherButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		PreferencesManager.getInstance().addPreferenceChangedListener(this);
		initView(context);
	}

	/**
	 * Only the brightness toggle uses this service; it is null until this is called.
	 */
	public void serviceInQL(QuickLauncherService v) {
		mQuickLauncherService = v;
	}

	/**
	 * info must be non-null, because addShortCut reads its data immediately.
	 */
	public void setInfo(QuickLauncherButtonInfo info) {
		mInfo = info;
		addShortCut();
	}

	/**
	 * Builds the fixed hierarchy: a vertical viewContainer holding iconContainer (back frame,
	 * icon, top frame, stacked in that order) above the label. Both frames start invisible, so a
	 * fresh slot shows only the add icon.
	 */
	private void initView(Context context) {
		mContext = context;
		mButtonIcon = new ImageView(context);
		mButtonIcon.setImageResource(R.drawable.quick_panel_add);
		mBackImage = new ImageView(context);
		mBackImage.setImageResource(R.drawable.icon_container_under);
		mBackImage.setVisibility(INVISIBLE);
		mTopImage = new ImageView(context);
		mTopImage.setImageResource(R.drawable.icon_container_top);
		mTopImage.setVisibility(INVISIBLE);
		iconContainer = new RelativeLayout(context);
		iconContainer.addView(mBackImage);
		iconContainer.addView(mButtonIcon);
		iconContainer.addView(mTopImage);
		mButtonText = new TextView(context);
		mButtonText.setTextSize(10);
		mButtonText.setTypeface(Typeface.DEFAULT_BOLD);
		mButtonText.setGravity(Gravity.CENTER);
		mButtonText.setSingleLine(true);
		// valueOf("END") resolves to TruncateAt.END, so long titles end with an ellipsis on one
		// line.
		mButtonText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		mButtonText.setTextColor(Color.argb(255, 224, 224, 224));
		mButtonText.setShadowLayer(3,1,1,Color.BLACK);
		viewContainer = new LinearLayout(context);
		viewContainer.setOrientation(LinearLayout.VERTICAL);
		viewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		viewContainer.addView(iconContainer);
		viewContainer.addView(mButtonText);
		addView(viewContainer);
		// Ends the Wi-Fi grace period once the timer fires; the icon is set to wlan_on without
		// rereading the Wi-Fi state.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SET_WIFI:
					isWifiSetting = false;
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.wlan_on));
					// Both are cancelled and dropped because a cancelled Timer, or a TimerTask
					// that was already scheduled, cannot be scheduled again; the next Wi-Fi enable
					// builds fresh ones.
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Places the children by hand instead of using their measured sizes. For example, at density
	 * 2.0 the icon is (int)(104.5) = 104 px square, and textH is (int)(20.5 * 1.5) = 30. In a 150
	 * px tall landscape cell, iconH becomes (int)(0.8 * 120) = 96. The framed icon is inset by 10%
	 * and scaled to 80%, so iconLeft = 10 and buttonW = (int)83.2 = 83.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		iconW = (int) (52 * mDensity + 0.5);
		iconH = (int) (52 * mDensity + 0.5);
		int textH = (int) ((10 * mDensity + 0.5) * 1.5);
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the icon height follows the cell height, so the icon may no longer be
			// square.
			iconH = (int) (0.8 * (b - t - textH));
		}
		int iconL = (r - l - iconW) / 2;
		// Centers the icon-plus-label block vertically and the icon horizontally within the cell.
		int iconT = (b - t - iconH - textH) / 2;
		iconTop = (int) (0.1 * iconH);
		iconLeft = (int) (0.1 * iconW);
		buttonW = (int) (0.8 * iconW);
		buttonH = (int) (0.8 * iconH);
		viewContainer.measure(r - l, b - t);
		viewContainer.layout(0, 0, r - l, b - t);

		iconContainer.measure(iconW, iconH);
		iconContainer.layout(iconL, iconT, iconW + iconL, iconH + iconT);

		// The label spans the full width, from the icon's bottom edge down to the cell height
		// minus the top offset.
		mButtonText.layout(0, iconH + iconT, r - l, (b - t) - iconT);
		mBackImage.layout(0, 0, iconW, iconH);
		// Visibility of the top frame decides the mode: app entries get the inset icon inside the
		// frame, while settings and empty slots fill the whole icon box.
		if (mTopImage.getVisibility() == VISIBLE) {
			mButtonIcon.layout(iconLeft, iconTop, buttonW + iconLeft, buttonH
					+ iconTop);
		} else {
			mButtonIcon.layout(0, 0, iconW, iconH);
		}
		mTopImage.layout(0, 0, iconW, iconH);

	}

	public void setId(int id) {
		mId = id;
	}

	/**
	 * Subscribes to the change source for one setting type. Types 1, 3, 4 and 7 register
	 * mObserver, so it must already exist (addShortCut creates it first). Types 0, 2, 5, 6 and 8
	 * build a receiver and store it in mReceiver. Any other value registers nothing.
	 */
	private void setObserver(int type) {
		switch (type) {
		case 0:
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
						// From API 17 on, changeSettings is false for airplane mode, so the state
						// is reread on every broadcast. Below 17, the usual self-change
						// suppression applies.
						if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							getSettingsStatus(mInfo.getData().settingsType);
						} else if (changeSettings) {
							if (!myUpdateSettings) {
								getSettingsStatus(mInfo.getData().settingsType);
							} else {
								myUpdateSettings = false;
							}
						}
					}
				}
			};
			mIntentFilter = new IntentFilter(
					Intent.ACTION_AIRPLANE_MODE_CHANGED);
			mContext.registerReceiver(mReceiver, mIntentFilter);
			break;
		case 1:
			mContext.getContentResolver().registerContentObserver(
					Settings.System
							.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
					true, mObserver);
			break;
		case 2:
			mReceiver = new BroadcastReceiver() {
				// Handle network connectivity change
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)) {
						if (changeSettings) {
							if (!myUpdateSettings) {
								getSettingsStatus(mInfo.getData().settingsType);
							} else {
								myUpdateSettings = false;
							}
						}
					}
				}
			};
			mIntentFilter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(mReceiver, mIntentFilter);
			break;
		case 3:
			mContext.getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.BLUETOOTH_ON),
					true, mObserver);
			break;
		case 4:
			mContext.getContentResolver().registerContentObserver(
					Settings.System
							.getUriFor(Settings.System.LOCATION_PROVIDERS_ALLOWED),
					true, mObserver);
			break;
		case 5:
			// The Wi-Fi receiver shares the suppression pattern, so the broadcast caused by this
			// view's own toggle only resets myUpdateSettings.
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							WifiManager.WIFI_STATE_CHANGED_ACTION)) {
						if (changeSettings) {
							if (!myUpdateSettings) {
								getSettingsStatus(mInfo.getData().settingsType);
							} else {
								myUpdateSettings = false;
							}
						}
					}
				}
			};
			mIntentFilter = new IntentFilter(
					WifiManager.WIFI_STATE_CHANGED_ACTION);
			mContext.registerReceiver(mReceiver, mIntentFilter);
			break;
		case 6:
			// Both the silent toggle (6) and the vibrate toggle (8) listen to the same ringer-mode
			// broadcast, each redrawing its own icon.
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							AudioManager.RINGER_MODE_CHANGED_ACTION)) {
						if (changeSettings) {
							if (!myUpdateSettings) {
								getSettingsStatus(mInfo.getData().settingsType);
							} else {
								myUpdateSettings = false;
							}
						}
					}
				}
			};
			mIntentFilter = new IntentFilter(
					AudioManager.RINGER_MODE_CHANGED_ACTION);
			mContext.registerReceiver(mReceiver, mIntentFilter);
			break;
		case 7:
			mContext.getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
					true, mObserver);
			break;
		case 8:
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							AudioManager.RINGER_MODE_CHANGED_ACTION)) {
						if (changeSettings) {
							if (!myUpdateSettings) {
								getSettingsStatus(mInfo.getData().settingsType);
							} else {
								myUpdateSettings = false;
							}
						}
					}
				}
			};
			mIntentFilter = new IntentFilter(
					AudioManager.RINGER_MODE_CHANGED_ACTION);
			mContext.registerReceiver(mReceiver, mIntentFilter);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebinds the view to mInfo. A system setting gets a bare full-size icon and a fresh observer
	 * and receiver subscription. Anything else gets the framed icon and no subscriptions.
	 */
	private void addShortCut() {
		mButtonIcon.setImageDrawable(mInfo.getData().icon);
		mButtonText.setText(mInfo.getData().title);

		if (mInfo.getType() == QuickLauncherItemType.SYSTEM_SETTING) {
			mBackImage.setVisibility(INVISIBLE);
			mTopImage.setVisibility(INVISIBLE);
			// Uses the sizes from the last onLayout; before the first layout these are 0, and the
			// next onLayout redoes placement anyway.
			mButtonIcon.layout(0, 0, iconW, iconH);
			// GPS (4), and airplane mode on API 17 and above, only open a settings screen rather
			// than toggling, so changeSettings is false for them. The GPS observer is still
			// admitted by its own type check.
			if (mInfo.getData().settingsType != 4) {
				changeSettings = true;
				if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (mInfo.getData().settingsType == 0) {
						changeSettings = false;
					}
				}
			} else {
				changeSettings = false;
			}
			// Dropping the old subscriptions first keeps a rebind from leaving two listeners
			// registered for one view.
			if (mObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mObserver);
				mObserver = null;
			}
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			// Created with a Handler on the calling thread, so onChange runs there and may touch
			// mButtonIcon directly.
			mObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					if (changeSettings
							|| mInfo.getData().settingsType == 4) {
						if (!myUpdateSettings) {
							getSettingsStatus(mInfo.getData().settingsType);
						} else {
							myUpdateSettings = false;
						}
					}
					super.onChange(selfChange);
				}
			};
			setObserver(mInfo.getData().settingsType);
		} else {
			mBackImage.setVisibility(VISIBLE);
			mTopImage.setVisibility(VISIBLE);
			mButtonIcon.layout(iconLeft, iconTop, buttonW + iconLeft, buttonH
					+ iconTop);
			changeSettings = false;
			if (mObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(
						mObserver);
				mObserver = null;
			}
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}
	}

	/**
	 * Shows the pressed artwork for a setting toggle; mobile data (2) uses data_off as its pressed
	 * image. upEvent later replaces it.
	 */
	public void downEvent() {
		if (mInfo != null) {
			if (mInfo.getType() == QuickLauncherItemType.SYSTEM_SETTING) {
				switch (mInfo.getData().settingsType) {
				case 0:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.flight_pressed));
					break;
				case 1:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.rotate_pressed));
					break;
				case 2:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.data_off));
					break;
				case 3:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.bluetooth_pressed));
					break;
				case 4:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.gps_pressed));
					break;
				case 5:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.wlan_pressed));
					break;
				case 6:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.volume_pressed));
					break;
				case 7:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.brightness_pressed));
					break;
				case 8:
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.vibrate_pressed));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Restores the icon from live state after the press.
	 */
	public void upEvent() {
		if (mInfo != null) {
			if (mInfo.getType() == QuickLauncherItemType.SYSTEM_SETTING) {
				// Wi-Fi is skipped because its icon is set by changeSettings(5) or by the SET_WIFI
				// message.
				if (mInfo.getData().settingsType != 5) {
					getSettingsStatus(mInfo.getData().settingsType);
				}
			}
		}
	}

	/**
	 * Reads the current system value for one setting type and picks the matching icon. Only
	 * brightness has a side effect: it is applied to the launcher window. Returns early before the
	 * view is initialized.
	 */
	private void getSettingsStatus(int type) {
		if (mButtonIcon == null || mContext == null) {
			return;
		}
		switch (type) {
		case 0:
			if (Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 0) {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.flight_off));
			} else {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.flight_on));
			}
			break;
		case 1:
			if (Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.rotate_off));
			} else {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.rotate_on));
			}
			break;
		case 2:
			ConnectivityManager conMgr = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// With no mobile network info, for example on a device without a mobile radio, the
			// icon is left unchanged.
			if (networkInfo != null) {
				NetworkInfo.State mobile = networkInfo.getState();
				if (mobile == NetworkInfo.State.CONNECTED
						|| mobile == NetworkInfo.State.CONNECTING) {
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.data_on));
				} else {
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.data_off));
				}
			}
			break;
		case 3:
			if (Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.BLUETOOTH_ON, 0) == 0) {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.bluetooth_off));
			} else {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.bluetooth_on));
			}
			break;
		case 4:
			// Treats GPS as on when the allowed-providers string contains "gps" anywhere.
			if (Settings.System.getString(mContext.getContentResolver(),
					Settings.System.LOCATION_PROVIDERS_ALLOWED).indexOf("gps") != -1) {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.gps_on));
			} else {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.gps_off));
			}
			break;
		case 5:
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			// Transitional states count with their target: disabling shows off, enabling shows on.
			// Any other Wi-Fi state leaves the icon as it is.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED
					|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.wlan_off));
			} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
					|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.wlan_on));
			}
			break;
		case 6:
			AudioManager audioM = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			switch (audioM.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				// Silent maps to volume_on and every other ringer mode to volume_off, matching
				// what changeSettings(6) draws.
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.volume_on));
				break;
			default:
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.volume_off));
				break;
			}
			break;
		case 7:
			int brightness = Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0);
			Launcher mLauncher = ((LauncherApplication) mContext
					.getApplicationContext()).getLauncher();
			if (mLauncher != null && mLauncher.getWindow() != null) {
				WindowManager.LayoutParams lp = mLauncher.getWindow()
						.getAttributes();
				// Mirrors the system value onto the launcher window, for example 142 / 255 ≈
				// 0.557, so the change shows immediately.
				lp.screenBrightness = brightness / 255f;
				mLauncher.getWindow().setAttributes(lp);
				// The bands line up with the three values changeSettings(7) writes: up to 30 is
				// off, 31 to 142 is lo, and above 142 is hi. The icon is only updated when the
				// launcher window exists.
				if (brightness <= 30) {
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.brightness_off));
				} else if (brightness > 30 && brightness <= 142) {
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.brightness_lo));
				} else {
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.brightness_hi));
				}
			}
			break;
		case 8:
			AudioManager audioMv = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			switch (audioMv.getRingerMode()) {
			case AudioManager.RINGER_MODE_VIBRATE:
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.vibrate_on));
				break;
			default:
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.vibrate_off));
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Switches mobile data through reflection. It reads the private mService field of
	 * ConnectivityManager and invokes its setMobileDataEnabled(boolean). Every failure is only
	 * printed, so callers proceed as if the switch succeeded.
	 */
	private void toggleMobileData(Context context, boolean enabled) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Get the value of the "mService" field.
			Field iConMgrField = Class.forName(conMgr.getClass().getName())
					.getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			// Get the associated "iConnectivityManager" object.
			Object iConMgr = iConMgrField.get(conMgr);
			// Get the "setMobileDataEnabled" method.
			Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
			Method setMobileDataEnabledMethod = iConMgrClass
					.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			// Call the method with the given boolean value.
			setMobileDataEnabledMethod.invoke(iConMgr, enabled);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs the toggle for one setting type and draws the expected new icon right away, without
	 * waiting for the system to report back. Most branches first set myUpdateSettings so the
	 * callback caused by this write is swallowed.
	 */
	private void changeSettings(int type) {
		switch (type) {
		case 0:
			// On API 17 and above this view does not write airplane mode itself; it opens the
			// system airplane settings screen instead.
			if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			} else {
				// Below API 17 the setting is flipped directly and ACTION_AIRPLANE_MODE_CHANGED is
				// broadcast so that other components react to it.
				myUpdateSettings = true;
				if (Settings.System.getInt(mContext.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 0) {
					Settings.System.putInt(mContext.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 1);
					Intent onIntent = new Intent(
							Intent.ACTION_AIRPLANE_MODE_CHANGED);
					mContext.sendBroadcast(onIntent);
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.flight_on));
				} else {
					Settings.System.putInt(mContext.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0);
					Intent onIntent = new Intent(
							Intent.ACTION_AIRPLANE_MODE_CHANGED);
					mContext.sendBroadcast(onIntent);
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.flight_off));
				}
			}
			break;
		case 1:
			myUpdateSettings = true;
			if (Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
				Settings.System.putInt(mContext.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 1);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.rotate_on));
			} else {
				Settings.System.putInt(mContext.getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.rotate_off));
			}
			break;
		case 2:
			myUpdateSettings = true;
			ConnectivityManager conMgr = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null) {
				NetworkInfo.State mobile = networkInfo.getState();
				// An UNKNOWN mobile state is not toggled; it just shows data_off.
				if (mobile == NetworkInfo.State.UNKNOWN) {
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.data_off));
				} else {
					if (mobile == NetworkInfo.State.CONNECTED
							|| mobile == NetworkInfo.State.CONNECTING) {
						toggleMobileData(mContext, false);
						mButtonIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.data_off));
					} else {
						toggleMobileData(mContext, true);
						mButtonIcon.setImageDrawable(getResources()
								.getDrawable(R.drawable.data_on));
					}
				}
			}
			break;
		case 3:
			myUpdateSettings = true;
			// The current Bluetooth state is read from Settings.System.BLUETOOTH_ON, and the
			// switch goes through the default adapter. Without an adapter nothing changes, but
			// myUpdateSettings stays set.
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			if (bt != null) {
				if (Settings.System.getInt(mContext.getContentResolver(),
						Settings.System.BLUETOOTH_ON, 0) == 0) {
					bt.enable();
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.bluetooth_on));
				} else {
					bt.disable();
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.bluetooth_off));
				}
			}
			break;
		case 4:
			// GPS is never toggled here; only the location settings screen is opened.
			// myUpdateSettings is not set, so the observer redraws once the user changes the
			// setting.
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				mContext.startActivity(intent);
			} catch (android.content.ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
			break;
		case 5:
			// While isWifiSetting is true the tap is ignored. Enabling starts a 2500 ms timer
			// whose message shows wlan_on. Disabling shows wlan_off immediately.
			if (!isWifiSetting) {
				myUpdateSettings = true;
				WifiManager wifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED
						|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
					try {
						wifiManager.setWifiEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					isWifiSetting = true;
					// The timer and task are created only when absent; the SET_WIFI handler nulls
					// both after firing, so each enable gets fresh ones.
					if (mTimer == null) {
						mTimer = new Timer();
					}
					if (mTimerTask == null) {
						mTimerTask = new TimerTask() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(SET_WIFI);
							}
						};
					}
					mTimer.schedule(mTimerTask, 2500);
				} else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
						|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
					try {
						wifiManager.setWifiEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mButtonIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.wlan_off));
				}
			}
			break;
		case 6:
			myUpdateSettings = true;
			AudioManager audioM = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			switch (audioM.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				audioM.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.volume_off));
				break;
			default:
				audioM.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.volume_on));
				break;
			}
			break;
		case 7:
			myUpdateSettings = true;
			int brightness = Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0);
			// Cycles through three levels. For example, 100 becomes 142, 142 or 200 becomes 255,
			// and 255 becomes 30. Each new level is written to Settings.System and passed to the
			// service set by serviceInQL, which must be called first.
			if (brightness == 255) {
				Settings.System.putInt(mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 30);
				mQuickLauncherService.setBrightness(30);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.brightness_off));
			} else if (brightness >= 0 && brightness < 142) {
				Settings.System.putInt(mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 142);
				mQuickLauncherService.setBrightness(142);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.brightness_lo));
			} else {
				Settings.System.putInt(mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 255);
				mQuickLauncherService.setBrightness(255);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.brightness_hi));
			}
			break;
		case 8:
			myUpdateSettings = true;
			AudioManager audioMv = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			switch (audioMv.getRingerMode()) {
			case AudioManager.RINGER_MODE_VIBRATE:
				audioMv.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.vibrate_off));
				break;
			default:
				audioMv.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				mButtonIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.vibrate_on));
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles a tap on the slot. An empty slot records mId and opens the picker activity. An app
	 * or shortcut launches, unless it is pattern-locked. A system setting is toggled.
	 */
	public void clickEvent() {
		if (mContext != null) {
			if (mInfo == null) {
				Launcher launcherActivity = ((LauncherApplication) mContext
						.getApplicationContext()).getLauncher();
				if (launcherActivity != null) {
					launcherActivity.onIntentSelf();
					mIntent = new Intent(mContext,
							QuickLauncherSwitchActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					QuickLauncherService.lastSeat = mId;
					try {
						mContext.startActivity(mIntent);
					} catch (android.content.ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}
			} else {
				if (mInfo.getType() != QuickLauncherItemType.SYSTEM_SETTING) {
					SharedPreferences sp = mContext.getSharedPreferences(
							"Settings", Context.MODE_PRIVATE);
					String savedPattern = sp.getString("lockPatternPreference",
							"");
					Set<String> lockApps = sp.getStringSet("appsLockPreference",
							new HashSet<String>());
					boolean appLocked = false;
					// Lock-list entries are stored as "package,class" and compared against the
					// component of the entry's intent; entries without an intent or component
					// never match.
					for (String app : lockApps) {
						Intent tmpIntent = mInfo.getIntent();
						if(tmpIntent == null) {
							continue;
						}
						ComponentName cName = tmpIntent.getComponent();
						if(cName != null && app.equals(cName.getPackageName()+ ","  +cName.getClassName())) {
							appLocked = true;
							break;
						}
					}
					// Locking needs both a saved pattern and a matching entry. The Launcher is
					// asked to verify the pattern with this view as listener, and the launch
					// itself happens later in onUnlock.
					if ((!savedPattern.equals("") && appLocked)) {
						Launcher lockLauncher = ((LauncherApplication) mContext
								.getApplicationContext()).getLauncher();
						if (lockLauncher != null) {
							lockLauncher.setOnLockPatternListener(this);
							lockLauncher.authorize(savedPattern);
							lockLauncher.saveQuickLauncherAppToDB(mInfo);
						}
						return;
					}
					mIntent = mInfo.getIntent();
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast toast = Toast.makeText(mContext
								.getApplicationContext(), mContext
								.getResources().getString(
										R.string.app_launcher_error),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Only APPLICATION entries are recorded with saveQuickLauncherAppToDB after a
					// launch attempt, including one that raised an exception.
					if (mInfo.getType() == QuickLauncherItemType.APPLICATION) {
						Launcher mLauncher = ((LauncherApplication) mContext
								.getApplicationContext()).getLauncher();
						if (mLauncher != null) {
							mLauncher.saveQuickLauncherAppToDB(mInfo);
						}
					}
				} else {
					changeSettings(mInfo.getData().settingsType);
				}
			}
		}
	}

	/**
	 * Enlarges the whole cell to 110% around its center; setFillAfter keeps it enlarged until
	 * longClickCancel reverses it. A short hint toast is also shown.
	 */
	public void longClickDown() {
		ScaleAnimation ani = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
				viewContainer.getWidth() / 2, viewContainer.getHeight() / 2);
		ani.setDuration(300);
		ani.setFillAfter(true);
		viewContainer.startAnimation(ani);
		islongClickDown = true;

		Context context = mContext.getApplicationContext();
		CharSequence text = mContext.getString(R.string.quickLauncherToast);
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * Plays the reverse animation from 110% back to 100%, only once per longClickDown.
	 */
	public void longClickCancel() {
		if (islongClickDown) {
			islongClickDown = false;
			ScaleAnimation ani = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
					viewContainer.getWidth() / 2, viewContainer.getHeight() / 2);
			ani.setDuration(300);
			ani.setFillAfter(true);
			viewContainer.startAnimation(ani);
		}
	}

	/**
	 * Opens the picker for this slot whatever it currently holds, through the same steps as
	 * tapping an empty slot; any exception is printed.
	 */
	public void longClickEvent() {
		try {
			Launcher launcherActivity = ((LauncherApplication) mContext
					.getApplicationContext()).getLauncher();
			if (launcherActivity != null) {
				launcherActivity.onIntentSelf();
				mIntent = new Intent(mContext,
						QuickLauncherSwitchActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				QuickLauncherService.lastSeat = mId;
				try {
					mContext.startActivity(mIntent);
				} catch (android.content.ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the broadcast receiver and clears the field, so a second call does nothing.
	 */
	public void unregisterReceiver() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public void setDensity(float density) {
		mDensity = density;
	}

	/**
	 * Called by the Launcher once the pattern from clickEvent is accepted; it launches the entry
	 * that was still bound when the check started.
	 */
	@Override
	public void onUnlock() {
		mIntent = mInfo.getIntent();
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(
					mContext.getApplicationContext(),
					mContext.getResources().getString(
							R.string.app_launcher_error), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onLockPatternCreated() {
	}

	/**
	 * Returns the slot to its empty look: the add icon fills the back frame's bounds (the whole
	 * icon box), and both frames and the label are cleared.
	 */
	public void removeButtonModel() {
		mInfo = null;
		mButtonIcon.setImageResource(R.drawable.quick_panel_add);
		mButtonIcon.layout(mBackImage.getLeft(), mBackImage.getTop(),
				mBackImage.getRight(), mBackImage.getBottom());
		mBackImage.setImageResource(R.drawable.icon_container_under);
		mBackImage.setVisibility(INVISIBLE);
		mTopImage.setImageResource(R.drawable.icon_container_top);
		mTopImage.setVisibility(INVISIBLE);
		mButtonText.setText("");
	}

	/**
	 * When hidden apps change and QuickLauncherService.hideAppOrNot reports that this entry's
	 * intent is now hidden, the slot is emptied.
	 */
	@Override
	public void onPreferenceChanged(PreferenceChangedType type) {
		switch (type) {
		case AppsHiddenChanged:
			if( mInfo !=null) {
				final Intent intent = mInfo.getIntent();
				if(QuickLauncherService.hideAppOrNot(intent, mContext)) {
					removeButtonModel();
				}
			}
			break;
		default:
			break;
		}
	}
}
