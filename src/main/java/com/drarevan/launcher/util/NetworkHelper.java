package com.drarevan.launcher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
	// whether a mobile or wifi network is connected
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conMan = null;

		conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);

		if ((mobileInfo != null && mobileInfo.getState().equals(NetworkInfo.State.CONNECTED))
				|| (wifiInfo != null && wifiInfo.getState().equals(NetworkInfo.State.CONNECTED))
				) {

			return true;
		}
		return false;
	}
}
