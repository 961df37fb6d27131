/*
 * Keeps one process-wide SqlExecutor, created lazily under a lock on mute; closeDB closes the
 * database and clears the instance, so the next getInstance builds a new one.
 */
package com.drarevan.launcher.database;

import android.content.Context;

public final class SqlExecutor extends ASqlExecutor {
	private static SqlExecutor instance = null;
	private static final Object mute = new Object();

	private SqlExecutor(Context context) {
		super(context);
	}
	
	public static SqlExecutor getInstance(Context context){
		synchronized(mute){
			if(instance == null)
				instance = new SqlExecutor(context);
		}
		return instance;
	}
	
	@Override
	public final void closeDB(){
		super.closeDB();
		destroy();
	}
	
	private static void destroy() {
		synchronized(mute){
			instance = null;
		}
	}
}
