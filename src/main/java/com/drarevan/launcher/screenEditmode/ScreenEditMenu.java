/*
 * Builds the home-screen edit panel: a tab host with four tabs whose contents are horizontal
 * strips for adding apps, folders and recommendations, contact and file shortcuts, widgets, and
 * wallpapers. init must run first; it installs the tabs, and the first createTabContent call then
 * builds all four strips at once. A long press on a shortcut item records the touch-down point,
 * shows the DragView with a placeholder button, and hooks the drop signal to dragViewDrop, which
 * opens a picker using the shortcut code as request code. completedShortcutSetting takes the
 * picker result and either fills in the pending dragged button or places a new shortcut on the
 * current page. Each addition first checks free cells and adds a page when only one exists.
 */
package com.drarevan.launcher.screenEditmode;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.HomeScreenWindow;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LWindow;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.DrarevanWallpaperChooser;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.Viewport;
import com.drarevan.launcher.addappsDialog.DialogChoiceAddedApps;
import com.drarevan.launcher.basecomponent.AppItemInfo;
import com.drarevan.launcher.basecomponent.FolderButtonInfo;
import com.drarevan.launcher.basecomponent.LauncherButtonInfo;
import com.drarevan.launcher.basecomponent.LauncherPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements TabContentFactory so that every tab's content view comes from createTabContent on
 * this object.
 */
public class ScreenEditMenu extends LinearLayout implements TabHost.TabContentFactory {

	private Context mContext;
	/**
	 * Window that holds the panel; the long-press drag path casts it to HomeScreenWindow.
	 */
	private LWindow mContainer;
	/**
	 * Home-screen viewport; its page count and current page decide capacity and where new items
	 * go.
	 */
	private Viewport mHomeScreenvp;

	/**
	 * One scroll container per tab; they stay null until initContents runs, and createTabContent
	 * uses that null as its build-once test.
	 */
	private HorizontalScrollView normalContentsContainer,
			shortcutContentsContainer, widgetContentsContainer,
			wallPaperContentsContainer;
	private LinearLayout normalLinear, shortcutLinear, widgetLinear,
			wallPaperLinear;

	/**
	 * Guards init so a second call does not add the four tabs again.
	 */
	private boolean isInit = false;

	private final String TAG = "ScreenEditMenu";

	/**
	 * Raw screen coordinates of the last ACTION_DOWN on a shortcut item, used as the drag start
	 * point.
	 */
	private float mMotionDownX, mMotionDownY;
	/**
	 * Placeholder button for a shortcut being drag-added; while non-null, the next contact result
	 * updates it instead of making a new shortcut.
	 */
	private LauncherButtonInfo dragAddInfo = null;
	/**
	 * Code of the shortcut being dragged (3 dial, 4 SMS, 6 file), or -1 when no drag is pending.
	 */
	private int dragAddShortcutCode = -1;
	private DragView dragView;
	private FolderButtonInfo newFolderinfo;
	/**
	 * Keeps the drop signal from being connected twice; dragViewDrop clears it so the next drag
	 * reconnects.
	 */
	private boolean hasConnectDragDrop = false;
	private ShortcutEditItem requestShortcutEditItem;

	private TabHost tabHost;
	/**
	 * Tab indicator views; lastChoiceItem is the highlighted one, kept so its highlight can be
	 * cleared when the tab changes.
	 */
	TabItem item1, item2, item3, item4;
	TabItem lastChoiceItem;
	/**
	 * Wallpaper thumbnail items in thumbnail-id order, so a list index equals the thumbnail index
	 * passed to setInfo.
	 */
	private List<WallpaperEditItem> wallpaperList = new ArrayList<WallpaperEditItem>();
	/**
	 * Index last passed to wallPaperChoicedUpdate; stays -1 until then, even though initContents
	 * marks thumbnail 0 as chosen.
	 */
	private int wallpaperLastChoice = -1;

	public ScreenEditMenu(Context context) {
		super(context);
	}

	public ScreenEditMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenEditMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Runs its body only once; context, viewport and container are kept for every later call, so
	 * it must run before any tab content or click handling.
	 */
	public void init(Context context, Viewport viewport, LWindow container) {
		if (!isInit) {
			mContext = context;
			// The tab host is looked up among this view's children, so the layout inflated into
			// this panel must contain R.id.tabhost.
			tabHost = (TabHost) this.findViewById(R.id.tabhost);
			mHomeScreenvp = viewport;
			mContainer = container;

			// TabHost.setup() must run before addTab when the host is not managed by a
			// TabActivity.
			tabHost.setup();
			item1 = new TabItem(mContext);
			item2 = new TabItem(mContext);
			item3 = new TabItem(mContext);
			item4 = new TabItem(mContext);

			item1.setInfo(null, R.string.editableMode_add);
			// Passing this as content factory means createTabContent receives the tag, here
			// "tab1"; the tags must match the ones tested there and in the change listener.
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(item1)
					.setContent(this));

			item2.setInfo(null, R.string.editableMode_shortcut);
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(item2)
					.setContent(this));

			item3.setInfo(null, R.string.editableMode_widget);
			tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(item3)
					.setContent(this));

			item4.setInfo(null, R.string.editableMode_wallpaper);
			tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(item4)
					.setContent(this));

			tabHost.setCurrentTab(0);

			// The first tab is highlighted by hand because the change listener is not yet
			// installed when tab 0 becomes current.
			item1.setHightlightState(true);
			lastChoiceItem = item1;

			// Creates the DragView used by the long-press drag path; it must exist before any drag
			// starts.
			setShortcutInfo();

			// Clears the old highlight, then highlights the indicator matching the new tag; an
			// unknown tag would leave nothing highlighted.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					ScreenEditMenu.this.lastChoiceItem.setHightlightState(false);

					if (tabId.equals("tab1")) {
						ScreenEditMenu.this.item1.setHightlightState(true);
						ScreenEditMenu.this.lastChoiceItem = item1;

					} else if (tabId.equals("tab2")) {
						ScreenEditMenu.this.item2.setHightlightState(true);
						ScreenEditMenu.this.lastChoiceItem = item2;

					} else if (tabId.equals("tab3")) {
						ScreenEditMenu.this.item3.setHightlightState(true);
						ScreenEditMenu.this.lastChoiceItem = item3;

					} else if (tabId.equals("tab4")) {
						ScreenEditMenu.this.item4.setHightlightState(true);
						ScreenEditMenu.this.lastChoiceItem = item4;
					}
				}
			});
			isInit = true;
		}
	}

	@Override
	public View createTabContent(String tag) {
		// The first request builds all four containers together, so later requests for any tag
		// reuse them.
		if (normalContentsContainer == null)
			initContents();

		if (tag.equals("tab1")) {
			return normalContentsContainer;
		} else if (tag.equals("tab2")) {
			return shortcutContentsContainer;
		} else if (tag.equals("tab3")) {
			return widgetContentsContainer;
		} else if (tag.equals("tab4")) {
			return wallPaperContentsContainer;
		}

		// Tags other than the four installed by init get no content.
		return null;
	}

	private void setShortcutInfo() {
		dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(getContext());
	}

	/**
	 * Attaches drag-add behaviour to v: the touch listener stores the down point and the
	 * long-click listener starts the drag from it.
	 */
	private void setShortcutEvent(View v, final int shortcutCode) {
		v.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The placeholder is a 1x1 shortcut at cell (0,0) with no widget or folder and an
				// empty title; its intent and title are filled in after the picker returns.
				ItemData data = new ItemData();
				/* Package name --> Shortcut (PACKAGENAME) */
				data.packageName = "com.drarevan.shortcut";
				/* Activity name --> Shortcut (ACTIVITYNAME) */
				data.activityName = "com.drarevan.shortcut";
				data.cellX = 0;
				data.cellY = 0;
				data.spanX = 1;
				data.spanY = 1;
				data.appWidgetId = -1;
				data.folderId = -1;
				data.preInstalled = 0;
				data.owner = "viewport";
				data.type = ConstVal.ItemType.SHORTCUT;
				data.title = "";
				data.icon = mContext.getResources().getDrawable(
						R.drawable.menu_dial);

				// Drops any earlier pending placeholder and its code so only the latest drag is
				// completed.
				if (dragAddInfo != null) {
					dragAddInfo = null;
					dragAddShortcutCode = -1;
				}
				dragAddInfo = new LauncherButtonInfo(mContext, data);
				dragAddShortcutCode = shortcutCode;

				// Show DragView
				dragView.show(v, dragAddInfo, (int) mMotionDownX,
						(int) mMotionDownY, ConstVal.DragActionType.DRAG_ACTION_NEW);
				// connect dropSignal
				connectDragViewDropSignal();
				// Let the home screen window handle the drag add
				((HomeScreenWindow) mContainer).dragViewRequestAdd();
				return true;
			}
		});
		v.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mMotionDownX = event.getRawX();
					mMotionDownY = event.getRawY();
					break;
				}
				// Returns false so the event is not consumed and the long-click listener still
				// fires.
				return false;
			}
		});

	}

	public void connectDragViewDropSignal() {
		if (hasConnectDragDrop == false) {
			// The drop handler is given by name as a string, so it must stay in step with the
			// method name dragViewDrop.
			dragView.dropSignal.connect(this, "dragViewDrop");
			hasConnectDragDrop = true;
		}
	}

	/*** When DragView have dropped ***/
	public void dragViewDrop(boolean is) {
		if (ConstVal.DEBUG_DRAG) {
			Log.d(TAG, "LauncherButton get dragViewDrop ! code: "
					+ dragAddShortcutCode);
		}
		// The boolean argument is ignored. Codes 3 and 4 open the contact picker and code 6 the
		// content chooser, each using the code as request code so completedShortcutSetting can
		// tell them apart; any other code starts nothing.
		if (dragAddShortcutCode != -1) {
			switch (dragAddShortcutCode) {
			case 3: // dial contact
				Intent dialIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				((Launcher) mContext).startActivityForResult(dialIntent, 3);
				break;
			case 4: // sms contact
				Intent smsIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				((Launcher) mContext).startActivityForResult(smsIntent, 4);
				break;
			case 6: // file
				Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
				Uri uri = Uri.fromFile(new File("file:///sdcard/"));
				fileIntent.setData(uri);
				fileIntent.setType("application/*");
				((Launcher) mContext).startActivityForResult(fileIntent, 6);
				break;
			}
		}
		// Cleared on every drop so connectDragViewDropSignal connects again on the next drag.
		hasConnectDragDrop = false;
	}

	/**
	 * Builds the four strips; in the normal, shortcut and widget strips each click acts only while
	 * the launcher is in HOMESCREEN_EDIT mode.
	 */
	private void initContents() {
		// One LayoutParams object is shared by the four inner LinearLayouts.
		LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// Normal Contents' Container
		normalContentsContainer = new HorizontalScrollView(
				mContext);
		normalLinear = new LinearLayout(mContext);
		normalLinear.setLayoutParams(linearLP);

		// ===============================================================================//
		// Add App
		// ===============================================================================//
		NormalEditItem addAppItem = new NormalEditItem(mContext);
		addAppItem.setInfo(getResources().getDrawable(
				R.drawable.screen_edit_add_app), R.string.editableMode_apps);
		addAppItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
					addAppsToHomescreen(R.string.editableMode_add_apps);
				}
			}
		});
		normalLinear.addView(addAppItem);

		// ===============================================================================//
		// Add Folder
		// ===============================================================================//
		NormalEditItem addFolderItem = new NormalEditItem(mContext);
		addFolderItem.setInfo(getResources().getDrawable(
				R.drawable.screen_edit_add_folder),
				R.string.editableMode_folders);
		addFolderItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
					createNewFolderToHomescreen(R.string.folder_name);
				}
			}
		});
		normalLinear.addView(addFolderItem);

		// ===============================================================================//
		// Recommend Apps
		// ===============================================================================//
		NormalEditItem addRecommendItem = new NormalEditItem(mContext);
		addRecommendItem.setInfo(getResources().getDrawable(
				R.drawable.screen_edit_recommend),
				R.string.editableMode_recommend);
		addRecommendItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
					recommendDrarevanApp();
				}
			}
		});
		normalLinear.addView(addRecommendItem);

		// accomplish normalLinear
		normalContentsContainer.addView(normalLinear);

		// Shortcut Contents' Container
		shortcutContentsContainer = new HorizontalScrollView(
				mContext);
		shortcutLinear = new LinearLayout(mContext);
		shortcutLinear.setLayoutParams(linearLP);

		// ===============================================================================//
		// Dial To Someone
		// ===============================================================================//
		ShortcutEditItem dialSomeone = new ShortcutEditItem(mContext,
				mHomeScreenvp, this, 3, this);
		dialSomeone.setInfo(getResources().getDrawable(R.drawable.menu_dial),
				R.string.editableMode_dial);
		Intent pickContactSetting = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Dial and SMS items share one contact-pick intent; they differ only by their codes.
		dialSomeone.setIntent(pickContactSetting, null);
		shortcutLinear.addView(dialSomeone);

		// ===============================================================================//
		// Send SMS
		// ===============================================================================//
		ShortcutEditItem smsSomeone = new ShortcutEditItem(mContext,
				mHomeScreenvp, this, 4, this);
		smsSomeone.setInfo(getResources().getDrawable(R.drawable.menu_sms),
				R.string.editableMode_message);
		smsSomeone.setIntent(pickContactSetting, null);
		shortcutLinear.addView(smsSomeone);

		// ===============================================================================//
		// File shortcut
		// ===============================================================================//
		ShortcutEditItem fileShortcut = new ShortcutEditItem(mContext,
				mHomeScreenvp, this, 6, this);
		Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
		Uri uri = Uri.fromFile(new File("file:///sdcard/"));
		fileIntent.setData(uri);
		fileIntent.setType("application/*");
		fileShortcut.setInfo(getResources().getDrawable(
				R.drawable.screen_edit_add_folder),
				R.string.editableMode_file);
		fileShortcut.setIntent(fileIntent, null);
		shortcutLinear.addView(fileShortcut);

		// ===============================================================================//
		// Add More
		// ===============================================================================//
		ShortcutEditItem shortcutEditItem = new ShortcutEditItem(mContext,
				mHomeScreenvp, this, 2, this);
		shortcutEditItem.setInfo(getResources().getDrawable(
				R.drawable.default_add_more),
				R.string.editableMode_more_shortcut);
		shortcutLinear.addView(shortcutEditItem);

		shortcutContentsContainer.addView(shortcutLinear);

		// Widget Contents' Container
		widgetContentsContainer = new HorizontalScrollView(
				mContext);
		widgetLinear = new LinearLayout(mContext);
		widgetLinear.setLayoutParams(linearLP);
		// ===============================================================================//
		// Add More
		// ===============================================================================//
		WidgetEditItem widgetItem = new WidgetEditItem(mContext, this);
		widgetItem.setInfo(getResources().getDrawable(
				R.drawable.default_add_more), "");
		widgetItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((Launcher) mContext).getCurrentOperationMode() == ConstVal.OperatingModeType.HOMESCREEN_EDIT) {
					// A widget is only created after a second page exists, so with one page a page
					// is requested first.
					if (mHomeScreenvp.getPageList().size() == 1) {
						mHomeScreenvp.requestAddPage();
					}
					// getIntentSelf guards against starting the widget flow again before the first
					// one returns; onIntentSelf marks it started.
					if (((Launcher) mContext).getIsIntentSelf() == false) {
						((Launcher) mContext)
								.createWidget((LauncherPage) mHomeScreenvp
										.getCurrentPage());
						((Launcher) mContext).onIntentSelf();
					}
				}
			}
		});
		widgetLinear.addView(widgetItem);
		widgetContentsContainer.addView(widgetLinear);

		// WallPaper Contents' Container
		wallPaperContentsContainer = new HorizontalScrollView(
				mContext);
		wallPaperLinear = new LinearLayout(mContext);
		wallPaperLinear.setLayoutParams(linearLP);

		// ===============================================================================//
		// WallPaper - Thumbnails
		// ===============================================================================//
		if (wallpaperList.size() != 0) {
			wallpaperList.clear();
		}

		for (int i = 0; i < DrarevanWallpaperChooser.WP_THUMBNAIL_IDS.length; i++) {
			WallpaperEditItem wallpaperItem = new WallpaperEditItem(mContext,
					this);
			wallpaperItem.setInfo(i, true);
			wallPaperLinear.addView(wallpaperItem);
			wallpaperList.add(wallpaperItem);

			// Thumbnail 0 starts out drawn as chosen.
			if (i == 0) {
				wallpaperItem.updateChoiceState(true);
			}
		}
		// ===============================================================================//
		// WallPaper - Add More
		// ===============================================================================//
		WallpaperEditItem wallpaperItem = new WallpaperEditItem(mContext,
				this);
		// The "add more" item gets a drawable id with flag false and is not put in wallpaperList,
		// so wallPaperChoicedUpdate can never select it.
		wallpaperItem.setInfo(R.drawable.default_add_more, false);
		wallPaperLinear.addView(wallpaperItem);

		// accomplish wallPaperLinear
		wallPaperContentsContainer.addView(wallPaperLinear);
	}

	public void wallPaperChoicedUpdate(int index) {
		// Out-of-range indexes change nothing; with 5 thumbnails, index 5 or -1 returns at once.
		if (index < 0 || index > wallpaperList.size() - 1)
			return;

		// Exactly one thumbnail ends up chosen: the one at index; all others are cleared.
		for (int i = 0; i < wallpaperList.size(); i++) {
			WallpaperEditItem wallpaperItem = wallpaperList.get(i);
			if (i == index) {
				wallpaperItem.updateChoiceState(true);
			} else {
				wallpaperItem.updateChoiceState(false);
			}
		}

		wallpaperLastChoice = index;
	}

	/**
	 * Handles a picker result by request code: 3 makes a call shortcut, 4 an SMS shortcut, 6 a
	 * file-view shortcut; other codes do nothing.
	 */
	public void completedShortcutSetting(Intent data, int requestCode) {
		Log.d("completedShortcutSetting", " completend setting ! code: "
				+ requestCode);
		switch (requestCode) {
		case 3: // dial contact
			Uri contact = data.getData();
			Cursor cursor;
			// A failed contact query ends handling for this result without any message.
			try {
				cursor = mContext.getContentResolver().query(contact, null,
						null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			// Reads id, display name, phone flag and photo id from the first row of the picked
			// contact.
			if (cursor.getCount() >= 1) {
				cursor.moveToFirst();
				int contactId = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String title = cursor.getString(cursor
						.getColumnIndex("display_name"));
				int hasPhoneNunber = cursor.getInt(cursor
						.getColumnIndex("has_phone_number"));
				int photoId = cursor.getInt(cursor
						.getColumnIndex("photo_id"));
				cursor.close();

				if (hasPhoneNunber > 0) {

					// Looks up the contact's phone rows by contact id and uses the data1 column of
					// the first row as the number.
					Cursor cursorPhone = mContext.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							"contact_id = " + contactId, null, null);

					cursorPhone.moveToFirst();
					String phoneNumber = cursorPhone.getString(cursorPhone
							.getColumnIndex("data1"));
					cursorPhone.close();

					Intent intent = new Intent(Intent.ACTION_CALL);

					Uri uri = Uri.parse("tel:" + phoneNumber);
					intent.setData(uri);

					// Drag Add Shortcut
					if (dragAddInfo != null) {
						dragAddInfo
								.updateButtonInfo(intent, title, getResources()
										.getDrawable(R.drawable.menu_dial));
						dragAddInfo = null;
						dragAddShortcutCode = -1;
						return;
					}

					// The icon stacks a small dial badge over the contact photo, or over the
					// default contact icon when no photo bitmap is available.
					Bitmap bitmap = getContactPhotoBitmap(photoId);
					Bitmap bitmap2 = LConfig.readBitMap(mContext,
							R.drawable.shortcut_dial);
					Drawable dialDrawable = new BitmapDrawable(
							mContext.getResources(), bitmap2);
					// if no photos
					Drawable drawable;
					if (bitmap != null) {

						Drawable photoDrawable = new BitmapDrawable(
								mContext.getResources(), bitmap);
						drawable = new LayerDrawable(new Drawable[] {
								photoDrawable, dialDrawable });
					} else {
						Drawable contactDrawable = getResources().getDrawable(
								R.drawable.default_contact_icon);
						drawable = new LayerDrawable(new Drawable[] {
								contactDrawable, dialDrawable });
					}
					((LayerDrawable) drawable).setLayerInset(1, 0,
							drawable.getIntrinsicHeight() / 4 * 3,
							drawable.getIntrinsicWidth() / 4 * 3, 0);

					createShortcutToHomescreen(intent, title, drawable);
				} else {
					// A contact without a phone number gives a centred message and no shortcut.
					Toast toast = Toast
							.makeText(
									mContext.getApplicationContext(),
									mContext.getResources().getString(
											R.string.contact_has_no_number),
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}

			break;
		case 4: // sms contact
			Uri uriSMS = data.getData();
			Cursor cursor2 = mContext.getContentResolver().query(uriSMS, null,
					null, null, null);

			// Same flow as the dial case, except the intent is ACTION_SENDTO on an smsto: URI and
			// the badge is the message icon.
			cursor2.moveToFirst();
			int contactId2 = cursor2.getInt(cursor2
					.getColumnIndex("_id"));
			String contactName2 = cursor2.getString(cursor2
					.getColumnIndex("display_name"));
			int hasPhoneNunber2 = cursor2.getInt(cursor2
					.getColumnIndex("has_phone_number"));
			int photoId = cursor2.getInt(cursor2
					.getColumnIndex("photo_id"));

			if (hasPhoneNunber2 > 0) {
				Cursor cursorPhone_SMS = mContext.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						"contact_id = " + contactId2, null, null);

				cursorPhone_SMS.moveToFirst();
				String phoneNumber = cursorPhone_SMS.getString(cursorPhone_SMS
						.getColumnIndex("data1"));

				Intent smsintent = new Intent(Intent.ACTION_SENDTO);
				Uri uri = Uri.parse("smsto:" + phoneNumber);
				smsintent.setData(uri);

				// Drag Add Shortcut
				if (dragAddInfo != null) {
					dragAddInfo.updateButtonInfo(smsintent, contactName2,
							getResources().getDrawable(R.drawable.menu_sms));
					dragAddInfo = null;
					dragAddShortcutCode = -1;
					return;
				}

				Bitmap bitmap = getContactPhotoBitmap(photoId);
				Bitmap bitmap2 = LConfig.readBitMap(mContext,
						R.drawable.shortcut_msg);
				Drawable smsDrawable = new BitmapDrawable(
						mContext.getResources(), bitmap2);
				// if no photos
				Drawable drawable;
				if (bitmap != null) {
					Drawable photoDrawable = new BitmapDrawable(
							mContext.getResources(), bitmap);
					drawable = new LayerDrawable(new Drawable[] { photoDrawable,
							smsDrawable });
				} else {
					Drawable contactDrawable = getResources().getDrawable(
							R.drawable.default_contact_icon);
					drawable = new LayerDrawable(new Drawable[] {
							contactDrawable, smsDrawable });
				}
				((LayerDrawable) drawable).setLayerInset(1, 0,
						drawable.getIntrinsicHeight() / 4 * 3,
						drawable.getIntrinsicWidth() / 4 * 3, 0);
				createShortcutToHomescreen(smsintent, contactName2, drawable);
			} else {
				Toast toast = Toast
						.makeText(
								mContext.getApplicationContext(),
								mContext.getResources().getString(
										R.string.contact_has_no_number),
								Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case 6: // file
			// The shortcut views the picked URI with a type guessed from its name; when
			// getShortcutFileType returns null, no shortcut is made.
			Intent newIntent = new Intent(Intent.ACTION_VIEW);
			Drawable icon = getResources().getDrawable(R.drawable.default_appicon);
			newIntent.setData(data.getData());
			if (getShortcutFileType(data.getData()) != null) {
				newIntent.setDataAndType(data.getData(), getShortcutFileType(data.getData()));
				String filename = getShortcutFileName(data.getData());
				// Audio and image files get their own icons; video and any other type keep the
				// default app icon.
				if(getShortcutFileType(data.getData()).equals("audio/*"))
				{
					icon = getResources().getDrawable(R.drawable.shortcut_music);
				}
				else if(getShortcutFileType(data.getData()).equals("image/*"))
				{
					icon = getResources().getDrawable(R.drawable.shortcut_image);
				}
				
				createShortcutToHomescreen(newIntent, filename, icon);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the Photo.PHOTO blob of the Data row whose id is photoId and decodes it; returns null
	 * when there is no row, the blob is null, decoding fails, or the query throws, which is only
	 * logged.
	 */
	private Bitmap getContactPhotoBitmap(int photoId) {
		Uri phoneDataUri = ContentUris.withAppendedId(
				ContactsContract.Data.CONTENT_URI, photoId);
		
		String[] PHOTO_BITMAP_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };

		Cursor tmpCursor = mContext.getContentResolver().query(phoneDataUri,
				PHOTO_BITMAP_PROJECTION, null, null, null);
		Bitmap photoBp = null;

		try {
			if (tmpCursor.getCount() > 0) {
				tmpCursor.moveToFirst();
				byte[] photoBytes = tmpCursor.getBlob(0);
				if (photoBytes != null) {
					photoBp = BitmapFactory.decodeByteArray(photoBytes, 0,
							photoBytes.length);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			tmpCursor.close();
		}
		return photoBp;
	}

	/**
	 * Guesses a coarse MIME type from the file extension; content URIs with no dot are first
	 * resolved to a file path through the media DATA column.
	 */
	private String getShortcutFileType(Uri uri) {
		String type = null;
		String tmp = uri.toString();
		if (tmp.indexOf(".") < 0 && "content".equals(uri.getScheme()))
			tmp = getRealPathFromURI(uri);
		
		Log.d(TAG, "file name == " + tmp);
		// With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole string is
		// compared as the extension.
		Log.d(TAG, "type == " + tmp.substring(tmp.lastIndexOf(".")+1));
		
		if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("png") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("jpg") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("jpeg") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("bmp") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("gif") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("psd") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("swf") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("svg")){
			type = "image/*";
		}
		else if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mp3") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wma") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("aac") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("midi") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wave")){
			type = "audio/*";
		}
		else if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mp4") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("avi") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mpeg") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wmv") ||
				tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("rm")){
			type = "video/*";
		}
		
		// A uri that resolves to a media data row of no known type is treated as "image/*"
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(mContext, uri, proj, null, null,
				null);
		Cursor cursor = loader.loadInBackground();
		if (cursor != null){
			if(type == null && cursor.getCount()>0)
			type = "image/*";
			cursor.close();
		}
		return type;
	}

	/**
	 * Returns the media DATA path for the URI, or an empty string when that column is missing,
	 * there are no rows, or the value is null.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(mContext, contentUri, proj,
				null, null, null);
		Cursor cursor = loader.loadInBackground();
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		String tempString = "";
		if (column_index != -1 && cursor.moveToFirst() && cursor.getString(column_index) != null)
			tempString = cursor.getString(column_index);
		cursor.close();
		return tempString;
	}

	/**
	 * Returns the last path segment without its extension; for ".../docs/report.pdf" the slash and
	 * dot indexes select "report".
	 */
	private String getShortcutFileName(Uri uri) {
		String type = null;
		String tmp = uri.toString();

		if (tmp.indexOf(".") < 0) {
			String filename = getRealPathFromURI(uri);
			int start = filename.lastIndexOf("/");
			int end = filename.lastIndexOf(".");
			// When the last dot is before the last slash, as in "/a.b/readme", the name runs to
			// the end, giving "readme". An empty path gives -1 for both, so end becomes 0 and the
			// name is "".
			if (end <= start)
				end = filename.length();
			type = filename.substring(start + 1, end);
		} else {
			int start = tmp.lastIndexOf("/");
			int end = tmp.lastIndexOf(".");
			int tmpLength = tmp.length();

			if (end <= start)
				end = tmpLength;
			type = tmp.substring(start + 1, end);
		}

		return type;
	}

	/**
	 * Opens the app-choice dialog, allowing at most as many apps as the target page can hold.
	 */
	private void addAppsToHomescreen(int title) {
		int count = 0;
		/** If homescreen has only one page, the capacity is a whole page **/
		if (mHomeScreenvp.getPageList().size() == 1) {
			count = LConfig.LauncherPage.row * LConfig.LauncherPage.column;
		} else { // If homescreen has page bigger then one page
			count = ((LauncherPage) mHomeScreenvp.getCurrentPage())
					.getEmptyCellCount();
		}

		if (count == 0) {
			Toast.makeText(
					mContext,
					mContext.getResources().getText(
							R.string.editableMode_screen_is_full),
					Toast.LENGTH_SHORT).show();
		} else {
			final DialogChoiceAddedApps dialogChoiceapps = ViewComponentsFactory
					.CreateChoiceAddedAppsDialogFactory(mContext);
			dialogChoiceapps.initUI(title, count, true);
			// The chosen apps are added when the dialog is cancelled, so cancel is the path that
			// commits the choices.
			dialogChoiceapps
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Log.d("dialog", "dialog cancel!");
							ArrayList<ItemData> itemdataList = dialogChoiceapps
									.getChoicedItemDate();
							addItemFromChoiceDialogToHomeScreen(itemdataList);
						}
					});
			dialogChoiceapps.show();
			// The window size is set after show() so it replaces the dialog's default layout: 96%
			// of screen width by 70% of screen height.
			dialogChoiceapps.getWindow().setLayout(
					(int) (MainWindow.getScreenWidth() * 0.96),
					(int) (MainWindow.getScreenHeight() * 0.7));
		}
	}

	/**
	 * Places a 1x1 shortcut with the given intent, title and icon at index 0 of the current page,
	 * after the same capacity check as addAppsToHomescreen.
	 */
	private void createShortcutToHomescreen(Intent intent, String name,
			Drawable icon) {

		int count = 0;
		/** If homescreen has only one page, the capacity is a whole page **/
		if (mHomeScreenvp.getPageList().size() == 1) {
			count = LConfig.LauncherPage.row * LConfig.LauncherPage.column;
		} else { // If homescreen has page bigger then one page
			count = ((LauncherPage) mHomeScreenvp.getCurrentPage())
					.getEmptyCellCount();
		}

		if (count == 0) {
			Toast.makeText(
					mContext,
					mContext.getResources().getText(
							R.string.editableMode_screen_is_full),
					Toast.LENGTH_SHORT).show();
		} else {
			ItemData data = new ItemData();
			/* Package name --> Shortcut (PACKAGENAME) */
			data.packageName = "com.drarevan.shortcut";
			/* Activity Name --> Shortcut (ACTIVITYNAME) */
			data.activityName = "com.drarevan.shortcut";
			data.cellX = 0;
			data.cellY = 0;
			data.spanX = 1;
			data.spanY = 1;
			data.appWidgetId = -1;
			data.folderId = -1;
			data.preInstalled = 0;
			data.owner = "viewport";
			data.type = ConstVal.ItemType.SHORTCUT;
			data.intent = intent;
			data.title = name;
			data.icon = icon;
			AppItemInfo info = new LauncherButtonInfo(mContext, data);
			// With only one page a page is requested first, and the item goes to whichever page is
			// current after that request.
			if (mHomeScreenvp.getPageList().size() == 1) {
				mHomeScreenvp.requestAddPage();
			}
			((LauncherPage) mHomeScreenvp.getCurrentPage()).getInfo()
					.addItemInfo(info, 0);
		}
	}

	/**
	 * Opens the choice dialog to fill a new folder; the free-cell check only needs room for the
	 * folder button itself.
	 */
	private void createNewFolderToHomescreen(int title) {
		int count = 0;

		/** If homescreen has only one page, the capacity is a whole page **/
		if (mHomeScreenvp.getPageList().size() == 1) {
			count = LConfig.LauncherPage.row * LConfig.LauncherPage.column;
		} else { // If homescreen has page bigger then one page
			count = ((LauncherPage) mHomeScreenvp.getCurrentPage())
					.getEmptyCellCount();
		}

		if (count == 0) {
			Toast.makeText(
					mContext,
					mContext.getResources().getText(
							R.string.editableMode_screen_is_full),
					Toast.LENGTH_SHORT).show();
		} else {
			final DialogChoiceAddedApps dialogChoiceapps = ViewComponentsFactory
					.CreateChoiceAddedAppsDialogFactory(mContext);
			// The limit is always a full page (row × column), since the chosen apps go inside the
			// folder, not onto the page.
			dialogChoiceapps.initUI(title, LConfig.LauncherPage.row
					* LConfig.LauncherPage.column, true);
			dialogChoiceapps
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Log.d("dialog", "dialog cancel!");
							ArrayList<ItemData> itemdataList = dialogChoiceapps
									.getChoicedItemDate();
							// On cancel, the folder name typed in the dialog and the chosen apps
							// are passed on to build the folder.
							addItemFromChoiceDialogToNewFolder(dialogChoiceapps
									.getFolderName(), itemdataList);
						}
					});
			dialogChoiceapps.show();
			dialogChoiceapps.getWindow().setLayout(
					(int) (MainWindow.getScreenWidth() * 0.96),
					(int) (MainWindow.getScreenHeight() * 0.7));
		}
	}

	/*** Recommend DrarevanApps ***/
	final String weather_store_url = "https://play.google.com/store/apps/details?id=com.drarevan.weatherapp&feature=search_result";
	final String pin_store_url = "https://play.google.com/store/apps/details?id=com.linpusime.android.linpuskbd&feature=search_result";
	final String zhu_store_url = "https://play.google.com/store/apps/details?id=com.linpusime_tc.android.drarevan_tckbd&feature=search_result";
	final String ime_store_url = "https://play.google.com/store/apps/details?id=com.DrarevanIMEEN.android.DrarevanIMEENKBD&feature=search_result";

	/**
	 * nameIds and imageIds are parallel arrays; index i is item i in the dialog and matches case i
	 * in the click switch below.
	 */
	private int[] nameIds = { R.string.editableMode_recomend_weather,
			R.string.editableMode_recomend_pinyin,
			R.string.editableMode_recomend_cangjie,
			R.string.editableMode_recomend_kb };

	private int[] imageIds = { R.drawable.icon_weather, R.drawable.icon_pi,
			R.drawable.icon_chu, R.drawable.icon_ime };

	/**
	 * Shows the recommended-apps list only when there is more than one page and the current page
	 * has a free cell; otherwise the screen-full message is shown, so with a single page it always
	 * shows that message.
	 */
	private void recommendDrarevanApp() {
		if ((mHomeScreenvp.getPageList().size() > 1)
				&& ((((LauncherPage) mHomeScreenvp.getCurrentPage())
						.getEmptyCellCount()) > 0)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext
					.getResources()
					.getText(R.string.editableMode_recomend_list_dialogTitle));
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < nameIds.length; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("title", mContext.getResources().getText(
						(nameIds[i])));
				listItem.put("image", imageIds[i]);
				listItems.add(listItem);
			}

			// Each row binds "title" to R.id.name and the image resource id to R.id.header in the
			// switch_item layout.
			SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, listItems,
					R.layout.switch_item, new String[] { "title", "image" },
					new int[] { R.id.name, R.id.header });
			builder.setAdapter(simpleAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
						        Intent weather_intent = new Intent( "android.intent.action.VIEW" ,
						                Uri.parse(weather_store_url ) );
						        // FLAG_ACTIVITY_NEW_TASK makes the view activity start in its own
						        // task.
						        weather_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    ((Launcher) mContext).startActivity( weather_intent );
								break;
							case 1:
						        Intent pin_intent = new Intent( "android.intent.action.VIEW" ,
						                Uri.parse(pin_store_url ) );
						        pin_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    ((Launcher) mContext).startActivity( pin_intent );
								break;
							case 2:
						        Intent zhu_intent = new Intent( "android.intent.action.VIEW" ,
						                Uri.parse(zhu_store_url ) );
						        zhu_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    ((Launcher) mContext).startActivity( zhu_intent );
								break;
							case 3:
						        Intent ime_intent = new Intent( "android.intent.action.VIEW" ,
						                Uri.parse(ime_store_url ) );
						        ime_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    ((Launcher) mContext).startActivity( ime_intent );
								break;
							default:
								break;
							}
						}
					});

			final AlertDialog alertDialog = builder.create();
			// Touching outside the list closes the dialog without opening anything.
			alertDialog.setCanceledOnTouchOutside(true);
			ViewComponentsFactory.setRecommendDailogFactor(alertDialog);

			alertDialog.show();

		} else {
			Toast.makeText(
					mContext,
					mContext.getResources().getText(
							R.string.editableMode_screen_is_full),
					Toast.LENGTH_SHORT).show();
		}

	}

	/*** According to data we choiced and add to a new folder **/
	public void addItemFromChoiceDialogToNewFolder(String foldertitle,
			ArrayList<ItemData> itemdataList) {

		// An empty choice creates no folder. The folder button is 1x1 at cell (0,0) with _id -1.
		if (itemdataList.size() > 0) {
			ItemData folderbuttondata = new ItemData();
			folderbuttondata.cellX = 0;
			folderbuttondata.cellY = 0;
			folderbuttondata.spanX = 1;
			folderbuttondata.spanY = 1;
			folderbuttondata.folderId = -1;
			folderbuttondata.type = ConstVal.ItemType.FOLDER_BUTTON;
			folderbuttondata.title = foldertitle;
			folderbuttondata.icon = getResources().getDrawable(
					R.drawable.folder_icon);
			folderbuttondata._id = -1;

			newFolderinfo = new FolderButtonInfo(mContext, folderbuttondata);

			ArrayList<ItemData> folderViewList = new ArrayList<ItemData>();
			for (int i = 0; i < itemdataList.size(); i++) {

				ItemData childdata = new ItemData();
				ItemData itemdata = itemdataList.get(i);

				childdata.packageName = itemdata.packageName;
				childdata.activityName = itemdata.activityName;
				// Children fill the folder grid row by row: with 4 columns, child 5 gets cellX 5 %
				// 4 = 1 and cellY 5 / 4 = 1.
				childdata.cellX = (i % LConfig.LauncherPage.column);
				childdata.cellY = (i / LConfig.LauncherPage.column);
				childdata.type = ConstVal.ItemType.LAUNCHER_BUTTON;
				childdata.title = itemdata.title;
				childdata.icon = itemdata.icon;
				childdata.intent = itemdata.intent;
				// Every child carries the folder button's _id, -1 here.
				childdata._id = folderbuttondata._id;

				folderViewList.add(childdata);
			}
			// The children are attached before the folder is added to the page.
			newFolderinfo.setFolderViewInfoList(folderViewList);

			if (mHomeScreenvp.getPageList().size() == 1) {
				mHomeScreenvp.requestAddPage();
			}
			((LauncherPage) mHomeScreenvp.getCurrentPage()).getInfo()
					.addItemInfo(newFolderinfo, 0);

		}
	}

	public void addItemFromChoiceDialogToHomeScreen(
			ArrayList<ItemData> itemdataList) {

		ItemData newdata, data;
		AppItemInfo info;
		// Each choice is copied into a fresh 1x1 launcher-button ItemData at cell (0,0) and
		// inserted at index 0 of the current page; the one-page check runs again for every item.
		for (int i = 0; i < itemdataList.size(); i++) {
			newdata = itemdataList.get(i);

			data = new ItemData();
			data.packageName = newdata.packageName;
			data.activityName = newdata.activityName;
			data.cellX = 0;
			data.cellY = 0;
			data.spanX = 1;
			data.spanY = 1;
			data.owner = "viewport";
			data.preInstalled = 0;
			data.type = ConstVal.ItemType.LAUNCHER_BUTTON;
			data.title = newdata.title;
			data.icon = newdata.icon;
			data.intent = newdata.intent;
			info = new LauncherButtonInfo(mContext, data);

			if (mHomeScreenvp.getPageList().size() == 1) {
				mHomeScreenvp.requestAddPage();
			}
			((LauncherPage) mHomeScreenvp.getCurrentPage()).getInfo()
					.addItemInfo(info, 0);
		}

	}

	/**
	 * Keeps a reference to the shortcut item that made a request.
	 */
	public void setRequestShortcutEditItem(ShortcutEditItem item) {
		requestShortcutEditItem = item;
	}

}
