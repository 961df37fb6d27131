/*
 * Turns package install and removal broadcasts into callbacks on registered InstallAppObserver
 * instances. On a package add, it finds the package's launcher activities, looks up each one's
 * ActivityInfo, and reports it as a replace when the add is part of an update, or as an install
 * otherwise. On a removal that is not part of an update, it reports an uninstall with the package
 * name and title. Installs and uninstalls that arrive before Launcher.LoadedState reports loaded
 * are queued and delivered in arrival order when flushPendingQueue is called. Replace events are
 * not queued. Replaced, changed and install-shortcut actions are only logged.
 */
package com.drarevan.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstallAppReceiver extends BroadcastReceiver implements ISubject {
    public final String TAG = "InstallAppReceiver";
    /**
     * Observers in attach order, without duplicates; each one must implement InstallAppObserver,
     * because every notify method casts each entry to that type.
     */
    private ArrayList<IObserver> listeners = new ArrayList<IObserver>();
    /**
     * Install and uninstall events received while the launcher is not loaded, held until
     * flushQueue delivers them.
     */
    private List<PendingApp> mQueue = new ArrayList<PendingApp>();
    /**
     * Static, so one lock guards the queue and all notifications across every receiver instance.
     */
    private static final Object mute = new Object();

    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    @Override
    public void onReceive(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();

        Log.d(TAG, "BroadcastReceiver: intent.Action === " + intent.getAction());

        // Install packages
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Log.d(TAG, "=================== app installed ====================");

            // EXTRA_REPLACING is true when this add completes an update of a package that is
            // already installed, which sends the event down the replace branch instead of the
            // install branch.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                    false);
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();

            if (packageName == null || packageName.length() == 0) {
                return;
            }

            List<Intent> installedIntentList = new ArrayList<Intent>();
            // One launch intent is built per launcher activity; an empty list means the package
            // has no launcher entry and is handled by the final else below.
            List<ResolveInfo> resolveInfos = findActivitiesForPackage(context,
                    packageName);

            if (resolveInfos.size() > 0) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    installedIntentList
                            .add(createActivityIntentUseResolveInfo(resolveInfo));
                }
            }
            if (replacing) {
                if (installedIntentList.size() != 0) {
                    // The try wraps the whole loop, so one NameNotFoundException stops it and the
                    // remaining activities of the package are not reported.
                    try {
                        for (int i = 0; i < installedIntentList.size(); i++) {
                            ActivityInfo ai = pm
                                    .getActivityInfo(installedIntentList
                                            .get(i).getComponent(),
                                            0);
                            // Replace events are delivered only when the launcher is loaded;
                            // otherwise they are dropped, not queued.
                            if (Launcher.LoadedState.isLoaded()) {
                                notifyReplaceApp(ai);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                if (installedIntentList.size() > 0) {
                    for (int i = 0; i < installedIntentList.size(); i++) {

                        // Here the try is inside the loop, so a failed lookup skips only that
                        // activity and the others are still reported or queued.
                        try {
                            ActivityInfo ai = pm
                                    .getActivityInfo(installedIntentList
                                            .get(i).getComponent(),
                                            0);

                            if (Launcher.LoadedState.isLoaded()) {
                                notifyInstallApp(ai);
                            } else {

                                synchronized (mute) {
                                    // The two empty strings fill packageName and title, which
                                    // flushQueue does not read for install entries.
                                    PendingApp pa = new PendingApp(ai, "", "",
                                            true);
                                    mQueue.add(pa);
                                }

                            }
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }
                }else {
                	
                	try {
                		// A package with no launcher activity still produces an install notice,
                		// with a null ActivityInfo, so observers' onInstallApp must accept null.
                		ActivityInfo ai = null;
                		if (Launcher.LoadedState.isLoaded()) {
                			notifyInstallApp(ai);
                		} else {
                			
                			synchronized (mute) {
                				PendingApp pa = new PendingApp(ai, "", "",
                						true);
                				mQueue.add(pa);
                			}
                			
                		}
					} catch (Exception e) {
						e.printStackTrace();
					}
                }

            }
        }
        // Remove packages
        else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            Log.d(TAG, "=================== app removed ====================");

            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
                    false);
            // A removal that is part of an update is skipped here; the add broadcast that follows
            // carries EXTRA_REPLACING and is reported as a replace.
            if (!replacing) {
                String packageName = intent.getData().getSchemeSpecificPart();

                if (packageName == null || packageName.length() == 0) {
                    return;
                }

                // The title is passed on as read and is null when the broadcast has no such extra.
                String title = intent
                        .getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

                if (packageName != null) {
                    if (Launcher.LoadedState.isLoaded()) {
                        notifyUninstallApp(packageName, title);
                    } else {
                        synchronized (mute) {
                            // Uninstall entries carry no ActivityInfo; flushQueue passes only
                            // packageName and title to observers.
                            PendingApp pa = new PendingApp(null, packageName,
                                    title, false);
                            mQueue.add(pa);
                        }

                    }
                }
            }

        }
        // replace packages
        else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            Log.d(TAG,
                    "=================== app replaced ====================");
        }
        // change packages
        else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
            Log.d(TAG,
                    "=================== app changed ====================");
        }
        else if (ACTION_INSTALL_SHORTCUT.equals(intent.getAction())) {			   
			String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);						
			Log.d("", "name ======= " + name);
		}
    }

    @Override
    public void attach(IObserver obs) {
        // Attaching an observer that is already present does nothing, so each observer gets one
        // callback per event.
        if (!listeners.contains(obs)) {
            listeners.add(obs);
        }
    }

    @Override
    public void detach(IObserver obs) {
        if (listeners.contains(obs)) {
            listeners.remove(obs);
        }
    }

    @Override
    public void detachAll() {
        listeners.clear();
    }

    private void notifyInstallApp(ActivityInfo activityInfo) {
        synchronized (mute) {

            // Observers are called in attach order while the shared lock is held, so delivery does
            // not overlap with queue additions that use the same lock.
            for (int i = 0; i < listeners.size(); i++) {
                ((InstallAppObserver) listeners.get(i)).onInstallApp(activityInfo);
            }
        }
    }

    private void notifyUninstallApp(String packageName, String titleName) {
        synchronized (mute) {

            for (int i = 0; i < listeners.size(); i++) {
                ((InstallAppObserver) listeners.get(i)).onUninstallApp(packageName, titleName);
            }
        }
    }

    private void notifyReplaceApp(ActivityInfo activityInfo) {
        synchronized (mute) {

            for (int i = 0; i < listeners.size(); i++) {
                ((InstallAppObserver) listeners.get(i)).onReplaceApp(activityInfo);
            }
        }
    }

    private void flushQueue() {
        synchronized (mute) {

            // Queued events are delivered in arrival order, and the queue is emptied afterwards.
            // The notify calls take the same lock again, which Java monitors allow for the thread
            // that already holds it.
            Iterator<PendingApp> it = mQueue.iterator();
            while (it.hasNext()) {
                PendingApp pa = it.next();
                if (pa.isInstalling) {
                    notifyInstallApp(pa.activityInfo);
                } else {
                    notifyUninstallApp(pa.packageName, pa.titleName);
                }
            }
            mQueue.clear();
        }
    }

    public interface InstallAppObserver extends IObserver {

        void onInstallApp(ActivityInfo activityInfo);

        void onUninstallApp(String packageName, String title);

        void onReplaceApp(ActivityInfo activityInfo);
    }

    private List<ResolveInfo> findActivitiesForPackage(Context context,
                                                       String packageName) {

        final PackageManager packageManager = context.getPackageManager();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);

        final List<ResolveInfo> apps = packageManager.queryIntentActivities(
                mainIntent, 0);

        // Never returns null, so onReceive can call size() on the result directly.
        return apps != null ? apps : new ArrayList<ResolveInfo>();
    }

    /**
     * Builds an explicit launch intent for the resolved activity; onReceive reads only its
     * component, to look up the ActivityInfo.
     */
    private Intent createActivityIntentUseResolveInfo(ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(
                info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * One deferred event; isInstalling decides whether flushQueue calls notifyInstallApp or
     * notifyUninstallApp.
     */
    private class PendingApp {
        PendingApp(ActivityInfo activityInfo, String packageName,
                   String title, boolean isInstalling) {
            this.activityInfo = activityInfo;
            this.packageName = packageName;
            this.titleName = title;
            this.isInstalling = isInstalling;
        }

        ActivityInfo activityInfo;
        String titleName;
        String packageName;
        boolean isInstalling; // true is installing; false is uninstall
    }

    /**
     * Only public way to deliver and empty the queue; events received before loading stay queued
     * until this is called.
     */
    public void flushPendingQueue() {
        flushQueue();
    }

}
