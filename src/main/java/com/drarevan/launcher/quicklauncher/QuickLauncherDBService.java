/*
 * Writes quick launcher entries to the "quicklauncher" table through the application's shared
 * DatabaseService. Before storing, it flattens a QuickLauncherData into ContentValues: the intent
 * becomes a URI string, the type a lowercase name, and the icon PNG bytes. Deletion matches rows
 * by seat number.
 */
package com.drarevan.launcher.quicklauncher;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.database.DatabaseService;

import java.io.ByteArrayOutputStream;

public class QuickLauncherDBService {
	private DatabaseService mDBService;

	/**
	 * The context's application context must be a LauncherApplication, or this cast throws
	 * ClassCastException.
	 */
	public QuickLauncherDBService(Context context) {
		mDBService = ((LauncherApplication) context.getApplicationContext()).getDBService();
	}

	public final long insertData(QuickLauncherData mData) {
		ContentValues values = constructCV(mData);
		return mDBService.insertData("quicklauncher", values);
	}

	public final void deleteData(int seat) {
		// quickSeat is the only value passed, so seat alone is the criterion handed to
		// DatabaseService.
		ContentValues values = new ContentValues();
		values.put("quickSeat", seat);
		mDBService.deleteData("quicklauncher", values, false);
	}

	private ContentValues constructCV(QuickLauncherData mData) {
		ContentValues values = new ContentValues();
		values.put("quickSeat", mData.seat);
		values.put("title", mData.title);
		values.put("intent", mData.intent.toUri(0));
		String type = null;
		// A null type, the QuickLauncherData default, makes this switch throw NullPointerException
		// before default is reached.
		switch (mData.type) {
		case APPLICATION:
			type = "application";
			break;
		case FILE:
			type = "file";
			break;
		case PHONE:
			type = "phone";
			break;
		case MESSAGE:
			type = "message";
			break;
		case SYSTEM_SETTING:
			type = "system_setting";
			break;
		case SYSTEM_SHORTCUT:
			type = "system_shortcut";
			break;
		// Maps any constant without a case above to "application"; each of the six current
		// constants has its own case.
		default:
			type = "application";
			break;
		}
		values.put("itemType", type);
		byte[] icon = getByteFromIcon(mData.icon);
		values.put("quickIcon", icon);
		values.put("quickSettingsStyle", mData.settingsType);
		return values;
	}

	private byte[] getByteFromIcon(Drawable icon) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		Bitmap bitmap = LConfig.drawableToBitmap(icon);
		// PNG is lossless, so Bitmap.compress ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
		byte[] bArray = bao.toByteArray();
		return bArray;
	}
}
