/*
 * Receives storage broadcasts but acts only on the one saying that externally stored applications
 * are available; the other storage actions are matched and do nothing. The changed package names
 * are either held until the launcher reports it has loaded, or passed straight to the attached
 * observers through onSDCardReady. flushPendingQueue later delivers any held names.
 * Launcher.LoadedState.SDCARD stays false while observers run, and afterwards the context's data
 * pool clears its pending custom tab data.
 */
package com.drarevan.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class SDCardReceiver extends BroadcastReceiver {
	public final String TAG = "SDCardReceiver";
	private String[] pendingPkgNames;
	private Context mContext;
	public interface SDCardObserver extends IObserver{
		public void onSDCardReady(String pkgName);
	}
	
	private ArrayList<IObserver> listeners = new ArrayList<IObserver>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		
		if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
		}
		else if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
		}
		else if(action.equalsIgnoreCase(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
			// The key is the value of Intent.EXTRA_CHANGED_PACKAGE_LIST, and the result is null
			// when the extra is absent.
			String [] pkgs = intent.getStringArrayExtra("android.intent.extra.changed_package_list");
			// Before loading, only the latest list is kept, so a second broadcast before
			// flushPendingQueue replaces the first.
			if(!Launcher.LoadedState.isLoaded()) {
				pendingPkgNames = pkgs;
			}
			else {
				notifyListenerToReady(pkgs);
			}
		}
		else if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)){
		}
		else if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)){
		}
		else if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)){
		}
	}
	
	public void attach(IObserver obs) {
		if(!listeners.contains(obs))
			listeners.add(obs);
	}
	
	public void detach(IObserver obs) {
		if(listeners.contains(obs))
			listeners.remove(obs);
	}
	
	public void detachAll() {
		listeners.clear();
	}
	
	/**
	 * Every attached observer is cast to SDCardObserver, so attach must only be given
	 * SDCardObserver instances.
	 */
	private void notifySDCardReady(String pkgName) {
		for(int i=0;i<listeners.size();i++){
			((SDCardReceiver.SDCardObserver)listeners.get(i)).onSDCardReady(pkgName);
		}
	}
	
	/**
	 * A null list does nothing. The cast needs mContext to be the Launcher, and any exception from
	 * clearing the custom tab data is printed and swallowed.
	 */
	private void notifyListenerToReady(String[] pkgNames) {
		if (pkgNames != null) {
			Launcher.LoadedState.SDCARD = false;
			for(String name : pkgNames) {
				notifySDCardReady(name);
			}
			Launcher.LoadedState.SDCARD = true;
			try {
			((Launcher)mContext).getDataPool().clearPendingCustomTabData();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Delivers the names held back before loading and then clears them, so a repeated call finds
	 * null and does nothing.
	 */
	public void flushPendingQueue() {
		synchronized(TAG) {
			this.notifyListenerToReady(this.pendingPkgNames);
			this.pendingPkgNames = null;
		}
	}
}
