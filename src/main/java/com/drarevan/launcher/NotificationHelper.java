/*
 * Builds one notification with a fixed small icon and the given ticker text; setInfo then adds a
 * title, a summary and a tap intent. The notification is posted and cancelled through the system
 * NotificationManager.
 */
package com.drarevan.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {
    
    private Context mContext;
    private NotificationManager notificationManager;
    private PendingIntent contentIntent;
    private Intent notificationIntent;
    private Notification notification;
    
    public NotificationHelper(Context context,String text){
        mContext = context;
        notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.ic_notication, text, System.currentTimeMillis());
        // The notification cancels itself when tapped, alerts only on its first post even if
        // reposted under the same id, and uses the default lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
    }
    
    public void setInfo(Intent notifyIntent,String summary,String title){
        notificationIntent = notifyIntent;
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent= PendingIntent.getActivity(mContext,0,notificationIntent,PendingIntent.FLAG_IMMUTABLE);
        // recoverBuilder rebuilds a builder from the existing notification, so the constructor's
        // flags and defaults carry over into the rebuilt one.
        notification = Notification.Builder.recoverBuilder(mContext, notification).setContentTitle(title)
                .setContentText(summary).setContentIntent(contentIntent).build();
    }

    public void showNotify() {
        try {
            // Always posts under id 1, replacing an earlier notification with that id; failures
            // are printed and swallowed, unlike showNotify(int).
            notificationManager.notify(1, notification);
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    public void showNotify(int id) {
        notificationManager.notify(id, notification);
    }

    public void cancleNotify(int id) {
        notificationManager.cancel(id);
    }
}
