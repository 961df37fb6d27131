/*
 * Lets the user back up, restore and reset the launcher's home screen layout, which is stored as
 * tables in the app's database. onCreate wires the four preference entries to this activity as
 * click handler. The first time it runs, it also copies the homescreen table into defaultTable so
 * a reset has a source. A backup copies every homescreen row into a table named "backup_" plus
 * text the user edits, and records that name in backupDataTableList. The restore list reads that
 * registry back; restoring or resetting empties homescreen, refills it from the chosen table and
 * then asks the application to reload. Each successful backup, restore or reset posts a status bar
 * notification that reopens the launcher.
 */
package com.drarevan.launcher.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;
import com.drarevan.launcher.database.DatabaseService;
import com.drarevan.launcher.util.CustomToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackupRestorePreference extends GeneralSubPreference
{
	/**
	 * No click handling of its own; tapping it opens the import screen through the intent set in
	 * onCreate.
	 */
	private Preference importPreference;
	private Preference backupPreference;
	private Preference restorePreference;
	private Preference resetPreference;
	/**
	 * Set once in onCreate; notifyStatusBar relies on it being non-null.
	 */
	private NotificationManager notificationManager;
	/**
	 * Created by showRestoreList; the restore and remove handlers dismiss it when they finish.
	 */
	private Dialog listDialog;
	/**
	 * Selects which ad unit showAdMobInterstitialAd requests.
	 */
	private boolean isTestAd = false;
	/**
	 * As declared this is false, so onCreate never loads an ad.
	 */
	private boolean isShowInterstitialAd = false;
	/**
	 * Kept in a field so the load listener can reach the same instance and show it.
	 */
	private InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before the findPreference calls below, which look up keys defined in this
		// resource.
		addPreferencesFromResource(R.xml.backup_and_restore_sub_preference);

		importPreference = findPreference("importPreference");
		importPreference.setOnPreferenceClickListener(this);
		// onPreferenceClick returns false for this key, so the framework goes on to start this
		// intent.
		importPreference.setIntent(new Intent(BackupRestorePreference.this
				, ImportPreference.class));

		backupPreference = findPreference("backupPreference");
		backupPreference.setOnPreferenceClickListener(this);

		restorePreference = findPreference("restorePreference");
		restorePreference.setOnPreferenceClickListener(this);

		resetPreference = findPreference("resetPreference");
		resetPreference.setOnPreferenceClickListener(this);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		LauncherApplication app = (LauncherApplication) getApplicationContext();

		DatabaseService dbServ = app.getDBService();

		// Keep a copy of the initial home screen layout so it can be reset later
		if(dbServ.checkExistTable("homescreen")
				&& !dbServ.checkExistTable("defaultTable"))
		{
			String tableCreateCMD = "create table if not exists defaultTable (_id integer primary key, packageName text, activityName text, cellX integer, cellY integer, spanX integer, spanY integer, appWidgetId integer, owner text, folderId integer, pageId integer, itemType text, title text, intent text, shortcutIcon blob, preInstalled integer, isHidden integer)";

			// The table is created before the copy so the insert has a target. The outer check
			// requires defaultTable to be absent, so later visits never overwrite the first
			// snapshot.
			dbServ.execSQLCmdSync(tableCreateCMD);

			// "select *" copies by column position, so the column list above must match
			// homescreen's count and order.
			String moveCMD = "insert into defaultTable select * from homescreen";

			dbServ.execSQLCmdSync(moveCMD);
		}

		if(isShowInterstitialAd) {
			showAdMobInterstitialAd();
		}
	}

	public void showAdMobInterstitialAd(){
		// A new ad object is built on every call.
		interstitial = new InterstitialAd(this);
		if(isTestAd){
			interstitial.setAdUnitId("ca-app-pub-3940256099942544/1033173712");                     //for testing
		}else{
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");                     //for production
		}
		AdRequest adRequest = new AdRequest.Builder().build();

		// Showing from onAdLoaded displays the ad as soon as the asynchronous load completes.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("Ads AdMob", "onAdLoaded ++ =================================");
				interstitial.show();
			}
		});
		// Returns at once; the listener above fires when loading finishes.
		interstitial.loadAd(adRequest);
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Dispatches on the key. The import key matches none of the branches, and its intent does
		// the work instead.
		if(preference.getKey().equals("backupPreference"))
		{
			showBackupDialog();
		}
		else if(preference.getKey().equals("restorePreference"))
		{
			showRestoreList();
		}
		else if(preference.getKey().equals("resetPreference"))
		{
			showResetDialog();
		}

		// Returning false lets the framework still run default click handling, such as starting an
		// attached intent.
		return false;
	}

	/**
	 * Asks twice before resetting: a first dialog, then a warning that only appears when
	 * defaultTable has rows.
	 */
	private void showResetDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(R.string.reset);

		dialog.setMessage(R.string.reset_content);

		dialog.setNegativeButton(R.string.cancel_btn
				, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				LauncherApplication app = (LauncherApplication) getApplicationContext();
				// The row count decides the path. An empty defaultTable shows a toast and leaves
				// homescreen untouched.
				final Cursor resetData = app.getDBService().loadEntireData("defaultTable");

				if(resetData.getCount() > 0)
				{
					AlertDialog.Builder resetDialog = new AlertDialog.Builder(BackupRestorePreference.this);

					resetDialog.setTitle(R.string.warning);

					resetDialog.setMessage(R.string.warning_reset);

					resetDialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							DatabaseService dbServ = ((LauncherApplication) getApplicationContext()).getDBService();

							// homescreen is emptied first so the copied rows, which carry their
							// own _id primary keys, do not collide with existing ones.
							String removeCMD = "delete from homescreen";

							dbServ.execSQLCmdSync(removeCMD);

							String moveCMD = "insert into homescreen select * from defaultTable";

							dbServ.execSQLCmdSync(moveCMD);

							LauncherApplication app = (LauncherApplication) getApplicationContext();
							// Tells the application the table was replaced so the launcher can
							// reload from it.
							app.onRestoreData();

							dialog.dismiss();

							notifyStatusBar(R.string.reset_successfully);

							// Closes the parent settings screen too, if one is open, along with
							// this screen.
							if(LauncherPreference.self != null)
							{
								LauncherPreference.self.finish();
							}

							finish();
						}
					});

					resetDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					AlertDialog alert = resetDialog.create();

					alert.show();
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext()
							, "missing default setting!", Toast.LENGTH_LONG);

					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();
				}

				// The cursor is only needed for the count check, so it is closed on both branches
				// before the first dialog goes away.
				resetData.close();

				dialog.dismiss();
			}
		});

		AlertDialog alert = dialog.create();

		alert.show();
	}

	private void showBackupDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The current time supplies a default backup name that the user can edit.
		long time = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		final EditText editText = new EditText(this);

		calendar.setTimeInMillis(time);

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);


		// Gives the year, an underscore, two-digit month and day, an underscore, then two-digit
		// hour, minute and second. For example, month 3 becomes "03" and minute 5 becomes "05".
		String date = year + "_" +
				(month < 10 ? ("0" + month) : month) +
				(day < 10 ? ("0" + day) : day) + "_" +
				(hour < 10 ? ("0" + hour) : hour) +
				(minute < 10 ? ("0" + minute) : minute) +
				(second < 10 ? ("0" + second) : second);

		editText.setText(date);

		builder.setView(editText);

		builder.setTitle(R.string.backup);

		builder.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The "backup_" prefix is what getDateFromTableName later strips for display and
				// the list click handlers add back.
				final String tableName = "backup_" + editText.getText();

				AlertDialog.Builder overridedialog = new AlertDialog.Builder(BackupRestorePreference.this);

				overridedialog.setTitle(R.string.warning);

				overridedialog.setMessage(R.string.warning_content);

				overridedialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface confirmDialog, int which)
					{
						confirmDialog.dismiss();
					}
				});

				overridedialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface confirmDialog, int which)
					{
						backupHomescreenData(tableName, true);

						confirmDialog.dismiss();
					}
				});

				LauncherApplication app = (LauncherApplication) getApplicationContext();

				DatabaseService dbServ = app.getDBService();

				// An existing table name triggers an overwrite confirmation; a new name is backed
				// up at once.
				if(dbServ.checkExistTable(tableName))
				{
					overridedialog.show();
				}
				else
				{
					backupHomescreenData(tableName, false);
				}

				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * When tableNameExist is true, the old registry row and table are removed first. This way the
	 * copy starts from an empty table and the registry does not get a duplicate name.
	 */
	private void backupHomescreenData(String tableName, boolean tableNameExist)
	{
		LauncherApplication app = (LauncherApplication) getApplicationContext();
		DatabaseService dbServ = app.getDBService();

		if(tableNameExist)
		{
			// Single quotes are doubled so the name stays one SQL string literal.
			String deleteItemSQL = "delete from backupDataTableList where tableName = '" + tableName.replace("'", "''") + "'";

			dbServ.execSQLCmdSync(deleteItemSQL);

			// Quoting lets names typed by the user, including spaces or punctuation, form a single
			// table identifier.
			String removeTableSQL = "drop table if exists " + quoteIdentifier(tableName);

			dbServ.execSQLCmdSync(removeTableSQL);
		}

		String tableCreateCMD = "create table if not exists " + quoteIdentifier(tableName)
				+ " (_id integer primary key, packageName text, activityName text, cellX integer, cellY integer, spanX integer, spanY integer, appWidgetId integer, owner text, folderId integer, pageId integer, itemType text, title text, intent text, shortcutIcon blob, preInstalled integer, isHidden integer)";

		dbServ.execSQLCmdSync(tableCreateCMD);

		// The backup is a positional copy of every homescreen row into the new table.
		String backupSQL = "insert into " + quoteIdentifier(tableName) + " select * from homescreen";

		dbServ.execSQLCmdSync(backupSQL);

		// The registry row is added only after the table is filled.
		String insertItemToBackupListSQL = "insert into backupDataTableList values('" + tableName.replace("'", "''") + "')";

		dbServ.execSQLCmdSync(insertItemToBackupListSQL);

		// Posted after the backup, replacing any earlier notification from this screen.
		notifyStatusBar(R.string.backup_successfully);
	}

	private void showNoRestoreDataToast()
	{
		CustomToast toast = new CustomToast(this);

		toast.show(R.string.no_restore_date, Toast.LENGTH_SHORT);
	}

	private void showRestoreList()
	{
		// Any failure while loading the registry is treated the same as having no backups.
		Cursor cursor = null;

		try
		{
			LauncherApplication app = (LauncherApplication) getApplicationContext();

			cursor = app.getDBService().loadEntireData("backupDataTableList");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

			showNoRestoreDataToast();

			return;
		}

		final List<String> backupData = new ArrayList<String>();

		// Null and empty cursors both show the same toast; only the non-null one has anything to
		// close.
		if(cursor == null)
		{
			showNoRestoreDataToast();
		}
		else if(cursor.getCount() <= 0)
		{
			showNoRestoreDataToast();

			cursor.close();
		}
		else
		{
			// Reads from the last row back to the first, so the list shows registry rows in
			// reverse cursor order.
			if(cursor.moveToLast())
			{
				backupData.add(cursor.getString(cursor.getColumnIndex("tableName")));
			}

			while(cursor.moveToPrevious())
			{
				backupData.add(cursor.getString(cursor.getColumnIndex("tableName")));
			}

			cursor.close();

			listDialog = new Dialog(this);

			listDialog.setTitle(R.string.restore);

			ListView listView = new ListView(this);

			RestoreListAdapter restoreListAdapter = new RestoreListAdapter(this, backupData);

			listView.setAdapter(restoreListAdapter);

			// A long press opens the restore-or-remove choice; a plain tap goes straight to the
			// restore confirmation.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3)
				{
					// The view is the adapter's TextView holding the name without its prefix. For
					// example, "abc" is shown for table "backup_abc", and the prefix is rebuilt
					// here.
					String tableName = "backup_" + ((TextView) view).getText().toString();

					showRestoreChoiceDialog(tableName);

					return true;
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
				{
					final String tableName = "backup_" + ((TextView) view).getText().toString();

					AlertDialog.Builder dialog = new AlertDialog.Builder(BackupRestorePreference.this);

					dialog.setTitle(R.string.restore);

					dialog.setMessage(R.string.restore_content);

					dialog.setNegativeButton(R.string.button_cancel
							, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					dialog.setPositiveButton(R.string.button_confirm
							, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Same delete-then-copy order as reset, so restored _id values cannot
							// clash with old rows.
							String sql = "delete from homescreen";

							LauncherApplication app = (LauncherApplication) getApplicationContext();
							app.getDBService().execSQLCmdSync(sql);

							sql = "insert into homescreen select * from "+ quoteIdentifier(tableName);
							app = (LauncherApplication) getApplicationContext();
							app.getDBService().execSQLCmdSync(sql);

							app = (LauncherApplication) getApplicationContext();
							app.onRestoreData();

							dialog.dismiss();

							// Closes the backup list as well, since the restore is finished.
							listDialog.dismiss();

							notifyStatusBar(R.string.restore_successfully);
						}
					});

					dialog.show();
				}
			});

			listDialog.setCanceledOnTouchOutside(true);

			listDialog.setContentView(listView);

			listDialog.show();
		}
	}

	/**
	 * Offers three actions for one backup table: restore it after checking it has rows, remove it,
	 * or cancel.
	 */
	private void showRestoreChoiceDialog(final String tableName)
	{
		// Fetched once and captured by every nested listener below.
		final DatabaseService dbServ = ((LauncherApplication) getApplicationContext()).getDBService();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(R.string.restore);

		dialog.setMessage(R.string.restore_dialog_description);

		dialog.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				LauncherApplication app = (LauncherApplication) getApplicationContext();
				// The name is quoted here, just as in the SQL built elsewhere, so the same table
				// is read.
				final Cursor restoreData = app.getDBService().loadEntireData(quoteIdentifier(tableName));

				// An empty backup table shows a toast instead of offering a restore that would
				// leave homescreen empty.
				if(restoreData.getCount() > 0)
				{
					AlertDialog.Builder restoreDialog = new AlertDialog.Builder(BackupRestorePreference.this);

					restoreDialog.setTitle(R.string.restore);

					restoreDialog.setMessage(R.string.restore_content);

					restoreDialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							String sql = "delete from homescreen";

							dbServ.execSQLCmdSync(sql);

							sql = "insert into homescreen select * from " + quoteIdentifier(tableName);

							dbServ.execSQLCmdSync(sql);

							LauncherApplication app = (LauncherApplication) getApplicationContext();
							app.onRestoreData();

							dialog.dismiss();

							listDialog.dismiss();

							notifyStatusBar(R.string.restore_successfully);
						}
					});

					restoreDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});

					AlertDialog alert = restoreDialog.create();

					alert.show();
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext()
							, "you haven't backup your data!", Toast.LENGTH_LONG);

					toast.setGravity(Gravity.CENTER, 0, 0);

					toast.show();
				}

				// Closed on both branches; the confirm listener does not read this cursor.
				restoreData.close();

				dialog.dismiss();
			}
		});

		dialog.setNeutralButton(R.string.remove_backup_title, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				AlertDialog.Builder removeDialog = new AlertDialog.Builder(BackupRestorePreference.this);

				removeDialog.setTitle(R.string.remove_backup_title);

				removeDialog.setMessage(R.string.remove_backup_content);

				removeDialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Removes the registry entry and the table together so the list never
						// names a table that is gone.
						String deleteItemSQL = "delete from backupDataTableList where tableName = '" + tableName.replace("'", "''") + "'";

						dbServ.execSQLCmdSync(deleteItemSQL);

						String removeTableSQL = "drop table if exists " + quoteIdentifier(tableName);

						dbServ.execSQLCmdSync(removeTableSQL);

						dialog.dismiss();

						// The list is dismissed rather than refreshed; reopening it rebuilds it
						// from the registry.
						listDialog.dismiss();
					}
				});

				removeDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				AlertDialog alert = removeDialog.create();

				alert.show();

				// The choice dialog closes right away while the remove confirmation stays open.
				dialog.dismiss();
			}
		});

		AlertDialog alert = dialog.create();

		alert.show();
	}

	/**
	 * Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name)
	{
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Returns everything after the first underscore, so "backup_x_y" gives "x_y". With no
	 * underscore, indexOf returns -1 and the whole string comes back.
	 */
	private String getDateFromTableName(String tableName)
	{
		int index = tableName.indexOf("_");

		String date = tableName.substring(index + 1);

		return date;
	}

	/**
	 * Builds one TextView per entry up front. getView always returns that stored view and ignores
	 * convertView, so views are not recycled.
	 */
	private class RestoreListAdapter extends BaseAdapter
	{
		private List<TextView> textViewList;
		private Context mContext;

		public RestoreListAdapter(Context context, List<String> contents)
		{
			mContext = context;

			initItemList(contents);
		}

		private void initItemList(List<String> contents)
		{
			textViewList = new ArrayList<TextView>();

			for(String content : contents)
			{
				TextView item = new TextView(mContext);

				item.setTextSize(22);
				// Sets the height to two lines of 22 sp in pixels: 22 times scaledDensity,
				// truncated, then doubled. With scaledDensity 2.0 that gives 88 px.
				item.setHeight((int) (22 * mContext.getResources().getDisplayMetrics().scaledDensity) * 2);
				item.setText(getDateFromTableName(content));
				item.setGravity(Gravity.CENTER);

				textViewList.add(item);
			}
		}

		public int getCount()
		{
			return textViewList.size();
		}

		public Object getItem(int position)
		{
			return textViewList.get(position);
		}

		public long getItemId(int position)
		{
			// The position doubles as the id, since the rows have no other key.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			return textViewList.get(position);
		}
	}

	private void notifyStatusBar(int stringId)
	{
		// Tapping the notification brings the launcher forward; CLEAR_TOP removes activities
		// stacked above it.
		Intent intent = new Intent(this, Launcher.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with the same intent matches the earlier PendingIntent on each call.
		PendingIntent pt = PendingIntent.getActivity(this, 0
				, intent, PendingIntent.FLAG_IMMUTABLE);

		// The builder API is used above SDK level 10, and the older constructor below it.
		if(Integer.valueOf(Build.VERSION.SDK_INT) > 10)
		{
			Notification.Builder build = new Notification.Builder(this);

			build.setAutoCancel(true);

			build.setContentTitle(getResources().getString(stringId));

			build.setSmallIcon(R.drawable.ic_notication);

			build.setWhen(System.currentTimeMillis());

			build.setTicker(getResources().getString(stringId));

			build.setContentIntent(pt);

			// getNotification builds the notification from the fields set above.
			Notification noti = build.getNotification();

			// A fixed id means each new notification replaces the previous one instead of
			// stacking.
			notificationManager.notify(R.string.app_name, noti);
		}
		else
		{
			Notification noti = new Notification(R.drawable.ic_notication
					, getResources().getString(stringId), System.currentTimeMillis());

			// Auto-cancel removes the notification once the user taps it.
			noti.flags = Notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(R.string.app_name, noti);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Returning false rejects every value change routed here.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Once the import flow has set this flag, this screen closes as soon as it returns to the
		// foreground.
		if(LauncherPreference.isFromImport)
		{
			finish();
		}
	}
}
