/*
 * Broadcast receiver that reports connectivity to the Launcher. Wi-Fi is checked first; if it is
 * connected, NET_WIFI_CONNECT is reported and mobile is skipped. Otherwise a connected mobile
 * network reports NET_GPRS_CONNECT, and if neither is connected nothing is reported.
 */
package com.drarevan.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is cast to Launcher on a match, so the receiver must be registered with the
        // Launcher activity as its context.
        ConnectivityManager connManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connManager
        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state;
        if (nInfo != null) {
            state = nInfo.getState();
            if (NetworkInfo.State.CONNECTED == state) {
                ((Launcher) context).onNetworkConnectChanged(ConstVal.NetworkState.NET_WIFI_CONNECT);
                return;
            }
        }
        
        nInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (nInfo != null) {
            state = nInfo.getState();
            if (NetworkInfo.State.CONNECTED == state) {
                ((Launcher) context).onNetworkConnectChanged(ConstVal.NetworkState.NET_GPRS_CONNECT);
                return;
            }
        }
        
    }
}
