/*
 * Builds the bottom editing panel shown while the home screen is in edit mode, with tabs for
 * adding apps or folders, widgets and wallpapers, and it turns picker results into new home-screen
 * items. init must run first; the TabHost then calls createTabContent, which builds all four
 * scrolling rows at once, and updateLayout later rebuilds them in place. Shortcut items start a
 * system picker under request code 3 (dial), 4 (message) or 6 (file). The result comes back
 * through completedShortcutSetting, which builds an ItemData and inserts it into the current
 * LauncherPage. Every insertion path counts free cells first, and when the viewport holds a single
 * page it calls requestAddPageInEditMode before adding anything.
 */
package com.drarevan.launcher;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore.MediaColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.Toast;

import com.drarevan.launcher.ConstVal.ItemType;
import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.addappsDialog.CustomChoiceDialog;
import com.drarevan.launcher.viewport.HomeViewport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenEditMenu extends LinearLayout implements TabHost.TabContentFactory, DragView.DragViewObserver,
		WallpaperChangedReceiever.WallpaperChangedListener {
	/**
	 * Guards init so the tabs are built once; dispose sets it back to false so a later init
	 * rebuilds them.
	 */
	private boolean isInit = false;
	private final String TAG = "ScreenEditMenu";
	private Context mContext;
	private HomeViewport mHomeScreenvp;
	
	private TabHost tabHost;
	TabItem item1;
	TabItem item2;
	TabItem item3;
	TabItem item4;
	/**
	 * Tab whose indicator is currently highlighted, so a tab change can turn it off before
	 * highlighting the new one.
	 */
	TabItem lastChoiceItem;
		
	private HorizontalScrollView normalContentsContainer;
	private HorizontalScrollView shortcutContentsContainer;
	private HorizontalScrollView widgetContentsContainer;
	private HorizontalScrollView wallPaperContentsContainer;
	
	private LinearLayout normalLinear;
	private LinearLayout shortcutLinear;
	private LinearLayout widgetLinear;
	private LinearLayout wallPaperLinear;
	
	private ShortcutEditItem requestShortcutEditItem;
	private DragView dragView;
	/**
	 * When set during a drag-add, a contact pick updates this existing button instead of creating
	 * a new shortcut; completedShortcutSetting clears it after use.
	 */
	private LauncherButtonInfo dragAddInfo=null;
	/**
	 * Request code of the shortcut being drag-added (3, 4 or 6 start a picker), or -1 for none;
	 * dragViewDrop reads it.
	 */
	private int dragAddShortcutCode=-1;
	/**
	 * Keeps dragView attached to this observer at most once per drag; dragViewDrop resets it so
	 * the next drag can attach again.
	 */
	private boolean hasConnectDragDrop=false;
	
	private FolderButtonInfo newFolderinfo;
	
	/**
	 * Holds only the thumbnail wallpaper items, in thumbnail order, so list indices match
	 * wallpaper indices; the trailing "add more" item is kept out.
	 */
	private List<WallpaperEditItem> wallpaperList=new ArrayList<WallpaperEditItem>();
	private int wallpaperLastChoice=-1;
	
	/** track wallpaper setting progress dialog */
	private ProgressDialog mWallPaperSettingProgressDialog;
	
	final String weather_store_url = "https://play.google.com/store/apps/details?id=com.drarevan.weatherapp&feature=search_result";
	final String pin_store_url = "https://play.google.com/store/apps/details?id=com.linpusime.android.linpuskbd&feature=search_result";
	final String zhu_store_url = "https://play.google.com/store/apps/details?id=com.linpusime_tc.android.drarevan_tckbd&feature=search_result";
	final String ime_store_url = "https://play.google.com/store/apps/details?id=com.DrarevanIMEEN.android.DrarevanIMEENKBD&feature=search_result";
		
	public ScreenEditMenu(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor registers for wallpaper-change callbacks, so onWallpaperChanged fires
	 * only for instances built through it.
	 */
	public ScreenEditMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		/* Register WallpaperChangedListener */
		WallpaperChangedReceiever.getInstance().addListener(this);
	}
	
	public ScreenEditMenu(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Adds the tabs, highlights the first one and prepares the drag view. Tab content is not built
	 * here: each setContent(this) makes the TabHost call createTabContent when it needs the view.
	 */
	public void init(Context context, HomeViewport screenvp) {
		if(!isInit) {
			mContext = context;
			tabHost = (TabHost) this.findViewById(R.id.tabhost);	
			mHomeScreenvp = screenvp;
			
			// setup() must precede addTab for a TabHost found by id, or adding tabs fails.
			tabHost.setup();
			item1=new TabItem(mContext);
			item2=new TabItem(mContext);
			item3=new TabItem(mContext);
			item4=new TabItem(mContext);
			
			item1.setInfo(null, R.string.editableMode_add);
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(item1).setContent(this));
			 
			item2.setInfo(null, R.string.editableMode_widget);
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(item2).setContent(this));
			 
			// the shortcut tab item is prepared but its tab is not added
			item3.setInfo(null, R.string.editableMode_shortcut);
			
			item4.setInfo(null, R.string.editableMode_wallpaper);
			tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(item4).setContent(this));
 
			// The added tabs hold indices 0, 1 and 2 for "tab1", "tab2" and "tab4", so index 0 is
			// the add tab highlighted just below.
			tabHost.setCurrentTab(0);
			item1.setHightlightState(true);
			lastChoiceItem=item1;
			
			setShortcutInfo();
			
			tabHost.setOnTabChangedListener(new OnTabChangeListener() {  
                @Override  
                public void onTabChanged(String tabId) {  
                	// Clearing the old highlight first keeps exactly one indicator lit; an unknown
                	// tab id leaves none lit.
                	lastChoiceItem.setHightlightState(false);
                	
                    if (tabId.equals("tab1")) {  
                    	item1.setHightlightState(true);;
                    	lastChoiceItem=item1;
                    } else if (tabId.equals("tab2")) {  
                    	item2.setHightlightState(true);;
                    	lastChoiceItem=item2;
                    } else if (tabId.equals("tab3")) {  
                    	item3.setHightlightState(true);;
                    	lastChoiceItem=item3;
                    } else if (tabId.equals("tab4")) {  
                    	item4.setHightlightState(true);;
                    	lastChoiceItem=item4;
                    }  
                }
			} );
			
			isInit = true;
		}
	}

	/* (non-Javadoc)
	 * TabHost Content Factory, for callback
	 * 
	 * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
	 */
	@Override
	public View createTabContent(String tag) {
		// The first call builds the containers of all four tabs together, so later calls for other
		// tags only return the existing views.
		if(normalContentsContainer==null) {
			initContents(true);
		}
		
		if (tag.equals("tab1")) {  
			return normalContentsContainer;  
        } else if (tag.equals("tab2")) {  
        	return widgetContentsContainer;  
        } else if (tag.equals("tab3")) { 
        	return shortcutContentsContainer;
        } else if (tag.equals("tab4")) {  
        	return wallPaperContentsContainer;  
        }
		// Tags other than the four known ones get no content view.
		return null;
	}
	
	private void setShortcutInfo() {
		dragView=(DragView) ViewComponentsFactory.createDragView(getContext());
	}
	
	/**
	 * Attaches this menu as the drag view's observer so onDragViewDrop reaches dragViewDrop; the
	 * flag prevents attaching twice before a drop.
	 */
	public void connectDragViewDropSignal() {
		if(!hasConnectDragDrop) {
			dragView.attach(this);
			hasConnectDragDrop=true;
		}
	}
	
	/**
	 * On a drop, starts the picker matching dragAddShortcutCode through the launcher, using that
	 * code as the request code so completedShortcutSetting can tell the results apart. Code 2 and
	 * -1 start nothing.
	 */
	public void dragViewDrop(boolean dropCompleted) {
		if(ConstVal.DEBUG_DRAG) {
			Log.d(TAG, "LauncherButton get dragViewDrop ! code: "+dragAddShortcutCode);
		}
		if(dragAddShortcutCode!=-1) {
			switch(dragAddShortcutCode) {
				case 3:
					Intent dialIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
					((LauncherApplication)mContext).getLauncher().enhancedStartActivityForResult(dialIntent, 3);
					break;
			
				case 4:
					Intent smsIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI); 
					((LauncherApplication)mContext).getLauncher().enhancedStartActivityForResult(smsIntent, 4);
					break;
			
				case 6:
					Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);  
	                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()));  
	                fileIntent.setData(uri);  
	                fileIntent.setType("application/*");  
	                ((LauncherApplication)mContext).getLauncher().enhancedStartActivityForResult(fileIntent, 6);
					break;
			}
		}
		// Reset even when nothing was started, so the next connectDragViewDropSignal attaches
		// again.
		hasConnectDragDrop=false;
	}
	
	/**
	 * Builds, or with isFirst false rebuilds, the rows of the four tabs. On a rebuild, the
	 * existing HorizontalScrollViews are emptied and refilled, so views already handed to the
	 * TabHost stay valid.
	 */
	private void initContents(boolean isFirst) {
		// One params object is shared by the four new rows, making each row fill its scroll
		// container.
		LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		if(isFirst) {
			normalContentsContainer=new HorizontalScrollView(mContext);
		}
		else {
			normalContentsContainer.removeAllViews();
		}
		
		normalLinear = new LinearLayout(mContext);
		normalLinear.setLayoutParams(linearLP);

		NormalEditItem addAppItem=new NormalEditItem(mContext);
		addAppItem.setInfo(getResources().getDrawable(R.drawable.screen_edit_add_app), R.string.editableMode_apps);
		addAppItem.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Taps act only while the window switcher is in home-edit mode; in any other mode
				// they are ignored.
				if(WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT) {
					addAppsToHomescreen(R.string.editableMode_add_apps);
				}
			}
		} );
		normalLinear.addView(addAppItem);
		
		NormalEditItem addFolderItem=new NormalEditItem(mContext);
		addFolderItem.setInfo(getResources().getDrawable(R.drawable.screen_edit_add_folder), R.string.editableMode_folders);
		addFolderItem.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT) {
					createNewFolderToHomescreen(R.string.folder_name);
				}
			}
		} );
		normalLinear.addView(addFolderItem);
		
		normalContentsContainer.addView(normalLinear);
		
		//------------------------------------shortcutContents------------------------------------
		if(isFirst) {
			shortcutContentsContainer=new HorizontalScrollView(mContext);
		}
		else {
			shortcutContentsContainer.removeAllViews();
		}
		
		shortcutLinear = new LinearLayout(mContext);
		shortcutLinear.setLayoutParams(linearLP);	
		
		// The numeric argument is the shortcut's request code: 3 dial, 4 message, 6 file, 2
		// "more".
		ShortcutEditItem dialSomeone=new ShortcutEditItem(mContext, mHomeScreenvp, this, 3, this);
		dialSomeone.setInfo(getResources().getDrawable(R.drawable.menu_dial), R.string.editableMode_dial);
		Intent pickContactSetting = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI); 
		dialSomeone.setIntent(pickContactSetting, null);
		shortcutLinear.addView(dialSomeone);
		
		ShortcutEditItem smsSomeone=new ShortcutEditItem(mContext, mHomeScreenvp, this, 4, this);
		smsSomeone.setInfo(getResources().getDrawable(R.drawable.menu_sms), R.string.editableMode_message);
		// The message item reuses the contact-pick intent of the dial item; the two are told apart
		// only by their request codes.
		smsSomeone.setIntent(pickContactSetting, null);
		shortcutLinear.addView(smsSomeone);
				
		ShortcutEditItem fileShortcut = new ShortcutEditItem(mContext, mHomeScreenvp, this, 6, this); 
		Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);  
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()));  
        fileIntent.setData(uri);  
        fileIntent.setType("application/*");  
		fileShortcut.setInfo(getResources().getDrawable(R.drawable.screen_edit_add_folder), R.string.editableMode_file);
		fileShortcut.setIntent(fileIntent, null);
		shortcutLinear.addView(fileShortcut);	
		
		// The "more shortcuts" item gets no intent here.
		ShortcutEditItem shortcutItem = new ShortcutEditItem(mContext, mHomeScreenvp, this, 2, this);
		shortcutItem.setInfo(getResources().getDrawable(R.drawable.default_add_more), R.string.editableMode_more_shortcut);	
		shortcutLinear.addView(shortcutItem);
		
		shortcutContentsContainer.addView(shortcutLinear);	

		if(isFirst) {
			widgetContentsContainer=new HorizontalScrollView(mContext);
		}
		else {
			widgetContentsContainer.removeAllViews();
		}
		
		widgetLinear = new LinearLayout(mContext);
		widgetLinear.setLayoutParams(linearLP);
		
		final WidgetEditItem googleSearchWidgetItem=new WidgetEditItem(mContext, this, "googleSearch");
    googleSearchWidgetItem.setScaleX(0.7f);
    googleSearchWidgetItem.setScaleY(0.7f);
		googleSearchWidgetItem.setInfo(getResources().getDrawable(R.drawable.google_search_widget_preview), "");
		googleSearchWidgetItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT) {
					// The widget needs at least one free cell on the current page; a missing
					// current page counts as zero free cells, so the screen-full toast appears.
					int emptyNumber = 0;
					if ((LauncherPage) mHomeScreenvp.getCurrentPage() != null)
						emptyNumber = ((LauncherPage) mHomeScreenvp.getCurrentPage()).getEmptyCellCount();
					if (emptyNumber>= 1) {
						// With only one page, a page is requested before the widget is created,
						// matching the other insertion paths.
						if (mHomeScreenvp.getPageList().size() == 1) {
							mHomeScreenvp.requestAddPageInEditMode();
						}
						((LauncherApplication) mContext).getLauncher().createWidgetForScreenEditMenu("googlesearch");
					} else {
						Toast.makeText(mContext, mContext.getResources().getText(R.string.editableMode_screen_is_full), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		widgetLinear.addView(googleSearchWidgetItem);
		
		final WidgetEditItem clockWidgetItem=new WidgetEditItem(mContext, this, "clock");
    clockWidgetItem.setScaleX(0.7f);
    clockWidgetItem.setScaleY(0.7f);
		clockWidgetItem.setInfo(getResources().getDrawable(R.drawable.clock_widget_preview), "");
		clockWidgetItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT) {
					int emptyNumber = 0;
					if ((LauncherPage) mHomeScreenvp.getCurrentPage() != null) {
						emptyNumber = ((LauncherPage) mHomeScreenvp.getCurrentPage()).getEmptyCellCount();
					}
					if (emptyNumber >= 1) {
						if (mHomeScreenvp.getPageList().size() == 1) {
							mHomeScreenvp.requestAddPageInEditMode();
						}
						((LauncherApplication) mContext).getLauncher().createWidgetForScreenEditMenu("clock");
					}else {
						Toast.makeText(mContext, mContext.getResources().getText(R.string.editableMode_screen_is_full), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		widgetLinear.addView(clockWidgetItem);
		
		// the flickr item is prepared but not added to the widget list
		final WidgetEditItem flickrWidgetItem=new WidgetEditItem(mContext, this, "flickr");
    flickrWidgetItem.setScaleX(0.7f);
    flickrWidgetItem.setScaleY(0.7f);
		flickrWidgetItem.setInfo(getResources().getDrawable(R.drawable.ic_launcher), "");
		flickrWidgetItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT) {
					int emptyNumber = 0;
					if ((LauncherPage) mHomeScreenvp.getCurrentPage() != null) {
						emptyNumber = ((LauncherPage) mHomeScreenvp.getCurrentPage()).getEmptyCellCount();
					}
					if (emptyNumber >= 1) {
						if (mHomeScreenvp.getPageList().size() == 1) {
							mHomeScreenvp.requestAddPageInEditMode();
						}
						((LauncherApplication) mContext).getLauncher().createWidgetForScreenEditMenu("flickr");
					}else {
						Toast.makeText(mContext, mContext.getResources().getText(R.string.editableMode_screen_is_full), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		WidgetEditItem widgetItem =  new WidgetEditItem(mContext, this, "");
		widgetItem.setInfo(getResources().getDrawable(R.drawable.default_add_more), "");
		widgetItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT) {
					int emptyNumber = 0;
					if ((LauncherPage) mHomeScreenvp.getCurrentPage() != null) {
						emptyNumber = ((LauncherPage) mHomeScreenvp.getCurrentPage()).getEmptyCellCount();
					}
					if (emptyNumber >= 1) {
						if (mHomeScreenvp.getPageList().size() == 1) {
							mHomeScreenvp.requestAddPageInEditMode();
						}
				
						// The launcher's intent-self flag blocks a second widget-picker launch
						// while one is pending; onIntentSelf sets that flag right after
						// createWidget.
						if (!((LauncherApplication) mContext).getLauncher().getIsIntentSelf()) {
							((LauncherApplication) mContext).getLauncher().createWidget((LauncherPage) mHomeScreenvp.getCurrentPage());
							((LauncherApplication) mContext).getLauncher().onIntentSelf();
						}
					}else {
						Toast.makeText(mContext, mContext.getResources().getText(R.string.editableMode_screen_is_full), Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
		widgetLinear.addView(widgetItem);

		widgetContentsContainer.addView(widgetLinear);

		if(isFirst) {
			wallPaperContentsContainer=new HorizontalScrollView(mContext);
		}
		else {
			wallPaperContentsContainer.removeAllViews();
		}
		
		wallPaperLinear = new LinearLayout(mContext);
		wallPaperLinear.setLayoutParams(linearLP);
		
		// Clearing drops items from a previous build, so wallpaperList indices keep matching the
		// freshly added thumbnails.
		if(wallpaperList.size()!=0) {
			wallpaperList.clear();
		}
		
		SharedPreferences launcherPreference = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE); 
		// The saved wallpaper index selects which thumbnail starts highlighted; the default -1
		// highlights none.
		int choosenIndex = launcherPreference.getInt("wallpaperindex", -1);
		for(int i=0; i< DrarevanWallpaperChooser.WP_THUMBNAIL_IDS.length; i++) {
			WallpaperEditItem wallpaperItem=new WallpaperEditItem(mContext, this);
			wallpaperItem.setInfo(i, true);
			wallPaperLinear.addView(wallpaperItem);
			wallpaperList.add(wallpaperItem);
			if(i == choosenIndex) {
				wallpaperItem.updateChoiceState(true);
			}
			else {
				wallpaperItem.updateChoiceState(false);
			}				
		}
		
		// Trailing "add more" item; the false flag passes a drawable id instead of a thumbnail
		// index, and it is kept out of wallpaperList.
		WallpaperEditItem wallpaperItem=new WallpaperEditItem(mContext, this);
		wallpaperItem.setInfo(R.drawable.default_add_more, false);
		wallPaperLinear.addView(wallpaperItem);
		
		wallPaperContentsContainer.addView(wallPaperLinear);
	}
	
	/**
	 * Rebuilds the rows only once createTabContent has built all of them; before the first build,
	 * or after dispose nulls them, it does nothing.
	 */
	public void updateLayout(){
		if(normalLinear!=null && shortcutLinear!=null && widgetLinear!=null && wallPaperLinear!=null) {
			initContents(false);
		}	
	}
	
	/**
	 * Highlights the chosen thumbnail and clears the rest. Indices outside 0..size-1, including
	 * -1, change nothing, not even wallpaperLastChoice. For example, with 6 thumbnails, 6 is
	 * ignored and 5 lights the last one.
	 */
	public void wallPaperChoicedUpdate(int choicedWallPaper) {
		if(choicedWallPaper>= 0 && choicedWallPaper<=wallpaperList.size()-1) {
			for(int i=0; i<wallpaperList.size(); i++) {
				WallpaperEditItem wallpaperItem=wallpaperList.get(i);
				if(i== choicedWallPaper) {
					wallpaperItem.updateChoiceState(true);
				}
				else {
					wallpaperItem.updateChoiceState(false);
				}				
			}
			wallpaperLastChoice=choicedWallPaper;
		}
	}
	
	/**
	 * Handles a picker result by request code: 3 builds a call shortcut, 4 a message shortcut and
	 * 6 a file shortcut. Other codes do nothing. Each result either updates the drag-added button
	 * or goes through createShortcutToHomescreen.
	 */
	public void completedShortcutSetting(Intent data, int requestCode) {
		Log.d("completedShortcutSetting", " completend setting ! code: "+requestCode);
		switch (requestCode) {  
		case 3: 
			Uri contact = data.getData();
			Cursor cursor = null;
			try{
				// A failing contact query ends this case without adding anything.
				cursor = mContext.getContentResolver().query(contact, null, null, null, null);
			}
			catch(Exception e){
				e.printStackTrace();
				break;
			}
			
			 if(cursor.getCount()>=1) { 
				 cursor.moveToFirst();  
				 
				 // The picked contact's row supplies id, display name, has-phone flag and photo
				 // id; the cursor is closed before the phone lookup.
				 int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));  
				 String title = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));  
				 int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)); 	
				 int photoId = cursor.getInt(cursor.getColumnIndex(Contacts.PHOTO_ID));
				 cursor.close();
		   
				 if (hasPhoneNumber > 0) {
					 // Selects phone rows by contact id and uses the first number found for the
					 // tel: URI.
					 Cursor phoneNumbercursor = mContext.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);				        		 
					 phoneNumbercursor.moveToFirst();
					 String phoneNumberStr = phoneNumbercursor.getString(phoneNumbercursor.getColumnIndex(Phone.NUMBER));					 
					 phoneNumbercursor.close();					 
					 Intent intent = new Intent(Intent.ACTION_CALL);				
					 Uri uri = Uri.parse("tel:" + phoneNumberStr);				
					 intent.setData(uri);	
					 
					 // A pending drag-add takes the result: the existing button gets the call
					 // intent and the plain dial icon, the drag state is reset, and the method
					 // returns without creating a new shortcut.
					 if(dragAddInfo!=null) {
				      dragAddInfo.updateButtonInfo(intent, title, getResources().getDrawable(R.drawable.menu_dial));
							dragAddInfo=null;
							dragAddShortcutCode=-1;
							return;
						 }
					 
					 //add shortcut with contact photo
					 Drawable contactDrawable=null;
					 Bitmap contactIc;
					 // The icon stacks the contact photo, or the default contact icon when no
					 // photo decodes, under a dial badge.
					 Bitmap contactPhotoIc = getContactPhotoBitmap(photoId);
					 //get dial icon
					 Bitmap tmp=LConfig.readBitMap(mContext, R.drawable.shortcut_dial);
					 BitmapDrawable resourceDrawable = new BitmapDrawable(mContext.getResources(), tmp);
					 contactIc = ((BitmapDrawable) resourceDrawable).getBitmap(); 
					 BitmapDrawable finalIc = new BitmapDrawable(mContext.getResources(), contactIc);
					 LayerDrawable ld;
					 if(contactPhotoIc!=null){
						 BitmapDrawable contactPhotoIcl = new BitmapDrawable(mContext.getResources(), contactPhotoIc);
						 ld= new LayerDrawable(new Drawable[]{contactPhotoIcl, finalIc});
					 }else{						 
						 contactDrawable = getResources().getDrawable(R.drawable.default_contact_icon);
						 ld = new LayerDrawable(new Drawable[]{contactDrawable, finalIc});
					 }
					 // Insets layer 1, the badge, by three quarters of the icon width at top and
					 // right. For example, iconWidth 96 gives 96/4*3 = 72, so the badge fills the
					 // bottom-left 24-pixel corner; integer division makes 90 give 66.
					 ld.setLayerInset(1, 0, LConfig.LauncherPage.iconWidth/4*3, LConfig.LauncherPage.iconWidth/4*3, 0);					 					  
					 createShortcutToHomescreen(intent, title, ld); 
				 }
				 else {
					 Toast toast= Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.contact_has_no_number), Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER, 0, 0);
					 toast.show();
				 }
			 }
			 break;
					
		case 4: 
			 // Same steps as the dial case with an smsto: URI, but the whole case is in one try
			 // block, so any failure here, such as a cursor with no rows, is only logged and adds
			 // nothing.
			 try {
				 Uri contact2 = data.getData(); 
				 Cursor c = mContext.getContentResolver().query(contact2, null, null, null, null);
				 c.moveToFirst();
				 
				 int contactId2 = c.getInt(c.getColumnIndex(Contacts._ID));  
				 String title2 = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));  
				 int hasPhoneNumber2 = c.getInt(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER)); 	
				 int photoId = c.getInt(c.getColumnIndex(Contacts.PHOTO_ID));

				 Intent intent2=null;
				 if (hasPhoneNumber2 > 0) {
					 Cursor phoneNumbercursor2 = mContext.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId2, null, null);
					 phoneNumbercursor2.moveToFirst();
	
					 String phoneNumberStr2 = phoneNumbercursor2.getString(phoneNumbercursor2.getColumnIndex(Phone.NUMBER));
					 intent2 = new Intent(Intent.ACTION_SENDTO);				
					 Uri uri = Uri.parse("smsto:" + phoneNumberStr2);				
					 intent2.setData(uri);						 
					 
					 if(dragAddInfo!=null) {
						 dragAddInfo.updateButtonInfo(intent2, title2, getResources().getDrawable(R.drawable.menu_sms));
							dragAddInfo=null;
						 dragAddShortcutCode=-1;
						 return;
					 }
					 
					 //add shortcut with contact photo
					 Drawable contactDrawable2=null;
					 Bitmap contactIc2;
					 Bitmap contactPhotoIc2 = getContactPhotoBitmap(photoId);
					 Bitmap tmp=LConfig.readBitMap(mContext, R.drawable.shortcut_msg);
					 BitmapDrawable resourceDrawable2 = new BitmapDrawable(mContext.getResources(), tmp);
					 contactIc2 = ((BitmapDrawable) resourceDrawable2).getBitmap(); 
					 BitmapDrawable finalIc2 = new BitmapDrawable(mContext.getResources(), contactIc2);
					 LayerDrawable ld2;
					 if(contactPhotoIc2!=null){
						 BitmapDrawable contactPhotoIcl2 = new BitmapDrawable(mContext.getResources(), contactPhotoIc2);
						 ld2= new LayerDrawable(new Drawable[]{contactPhotoIcl2, finalIc2});
					 }else{						 
						 contactDrawable2 = getResources().getDrawable(R.drawable.default_contact_icon);
						 ld2 = new LayerDrawable(new Drawable[]{contactDrawable2, finalIc2});
					 }
					 ld2.setLayerInset(1, 0, LConfig.LauncherPage.iconWidth/4*3, LConfig.LauncherPage.iconWidth/4*3, 0);					 					  
					 createShortcutToHomescreen(intent2, title2, ld2); 
				 }
				 else {
					 Toast toast= Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.contact_has_no_number), Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER, 0, 0);
					 toast.show();
				 }
			 }
			 catch(Exception e) {
				 e.printStackTrace();
			 } 
			 break;
					
		// Builds a view shortcut for the picked file. The MIME type comes from the file's
		// extension, the title from its file name, and the icon from its type. Video files keep
		// the default app icon.
		case 6:
			Intent c_intent = new Intent(Intent.ACTION_VIEW);  
			
			//add icon
			Drawable icon = getResources().getDrawable(R.drawable.default_appicon);
			c_intent.setData(data.getData());  
			
			//check file type
			String shortcutFileType = getShortcutFileType(data.getData());
			// An unsupported extension yields null after getShortcutFileType has shown its toast,
			// so no shortcut is made.
			if(shortcutFileType == null) 
				return;
			else 
				c_intent.setDataAndType(data.getData(), shortcutFileType);  
			String title3 = getShortcutFileName(getRealPathFromURI(data.getData()));

			if(shortcutFileType.equals("audio/*")) {
				icon = getResources().getDrawable(R.drawable.shortcut_music);
			} else if(shortcutFileType.equals("image/*")) {
				icon = getResources().getDrawable(R.drawable.shortcut_image);
			}
			createShortcutToHomescreen(c_intent, title3, icon); 
			break;
		}
		
	}
	
	/**
	 * Looks up the Data row with this photo id and decodes its photo blob. It returns null when
	 * there is no row, the blob is null or decoding fails; exceptions are logged and the cursor is
	 * closed in every case.
	 */
	private Bitmap getContactPhotoBitmap(int id) {
		Uri uri=ContentUris.withAppendedId(Data.CONTENT_URI, id);
		Cursor tmpCursor=null;
		Bitmap photoBp=null;;
		 final String[] PHOTO_BITMAP_PROJECTION = new String[] {
		        Photo.PHOTO
		};
		tmpCursor = mContext.getContentResolver().query(uri,PHOTO_BITMAP_PROJECTION,null, null, null);
		try {
			if (tmpCursor.getCount()>0) {
				tmpCursor.moveToFirst();
				byte[] b1=tmpCursor.getBlob(0);
				if (b1!=null) {
					photoBp = BitmapFactory.decodeByteArray(b1, 0,b1.length);
				}
			}	        
		}catch(Exception e){
			Log.e(TAG, e.toString());
		}finally	        {
	        tmpCursor.close();
	    }
		return photoBp;
	}
	
	private String getShortcutFileType(Uri uri) {
		String shortcutFileType = null;
		String tmp = getRealPathFromURI(uri);
		if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("png") || 
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("jpg") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("jpeg") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("bmp") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("gif") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("psd") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("swf") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("svg")) {
			shortcutFileType = "image/*";
		} else if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mp3") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wma") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("aac") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("midi") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wave")) {
			shortcutFileType = "audio/*";
		} else if(tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mp4") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("avi") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("mpeg") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("wmv") ||
			tmp.substring(tmp.lastIndexOf(".")+1).equalsIgnoreCase("rm")) {
			shortcutFileType = "video/*";
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.file_shortcut_format_not_support), Toast.LENGTH_SHORT).show();
		}
		return shortcutFileType;
	}
	
	/**
	 * Resolves a content URI to its file path by reading the media DATA column of the first row.
	 * It runs the loader synchronously on the calling thread and returns "" when there is no
	 * cursor, no such column, no row or a null value.
	 */
	private String getRealPathFromURI(Uri contentUri) {
	     String res = "";
	     String[] proj = { MediaColumns.DATA };
	     CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
	     Cursor cursor = loader.loadInBackground();
	     if (cursor != null) {
	    	 int column_index = cursor.getColumnIndex(MediaColumns.DATA);
	    	 if (column_index != -1 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
	    		 res = cursor.getString(column_index);
	    	 }
	    	 cursor.close();
	     }
	     return res;
	}	

	/**
	 * Takes the text between the last slash and the last dot. For example,
	 * "/sdcard/docs/report.pdf" gives "report". A path whose only slash is at index 0, one with no
	 * slash, or one whose last dot comes before the last slash is returned unchanged.
	 */
	private String getShortcutFileName(String str) {
		String target = str;
		int lastByteInt = target.lastIndexOf("/");
		int firstByteInt = target.lastIndexOf(".");
		if(lastByteInt > 0 ) {
			if(lastByteInt < firstByteInt)
				target = target.substring(lastByteInt+1, firstByteInt);
		}
		return target;
	}
	
	public void setRequestShortcutEditItem( ShortcutEditItem item) {
		requestShortcutEditItem=item;
	}
	
	/**
	 * Opens the shared app-choice dialog, limited to the number of free cells. With a single page
	 * the limit is row*column, e.g. 4*4 = 16, because a fresh page will be added; a full or
	 * missing current page shows the screen-full toast instead.
	 */
	private void addAppsToHomescreen(int titleId) {
		int EmptyNumber=0;
		if(mHomeScreenvp.getPageList().size()==1){
			EmptyNumber=LConfig.LauncherPage.row*LConfig.LauncherPage.column;
		}else if((LauncherPage) mHomeScreenvp.getCurrentPage()==null){
			EmptyNumber=0;
		}else{
			EmptyNumber=((LauncherPage) mHomeScreenvp.getCurrentPage()).getEmptyCellCount();
		}
		
		if(EmptyNumber==0){
			Toast.makeText(mContext, mContext.getResources().getText(R.string.editableMode_screen_is_full), Toast.LENGTH_SHORT).show();
		}else{
			// Setting the listener after show() is enough, because it is only read when the user
			// confirms or cancels.
			final CustomChoiceDialog appListDialog=((LauncherApplication)mContext).getLauncher().getMainWindow().getAppListDialog();
			appListDialog.initUI(titleId, EmptyNumber, true);
			appListDialog.show();
			appListDialog.setListener(new CustomChoiceDialog.CustomChoiceDialogListener() {
				
				@Override
				public void onConfirm() {
					ArrayList<ItemData> itemdataList= appListDialog.getChoicedItemData();
					addItemFromChoiceDialogToHomeScreen(itemdataList);
				}
				
				@Override
				public void onCancel() {
					// do nothing
				}
			});	
		}
		
	}
		
	/**
	 * Wraps an intent, title and icon into a 1x1 shortcut item and inserts it at index 0 of the
	 * current page. It uses the same free-cell check as addAppsToHomescreen, so nothing is added
	 * when the count is zero.
	 */
	private void createShortcutToHomescreen(Intent intent, String title, Drawable icon) {
		
		int EmptyNumber=0;
		if(mHomeScreenvp.getPageList().size()==1){
			EmptyNumber=LConfig.LauncherPage.row*LConfig.LauncherPage.column;
		}else if((LauncherPage) mHomeScreenvp.getCurrentPage()==null){
			EmptyNumber=0;
		}else{
			EmptyNumber=((LauncherPage) mHomeScreenvp.getCurrentPage()).getEmptyCellCount();
		}
		
		if(EmptyNumber==0){
			Toast.makeText(mContext, mContext.getResources().getText(R.string.editableMode_screen_is_full), Toast.LENGTH_SHORT).show();
		}else{
			ItemData data=new ItemData();
			data.packageName="com.drarevan.shortcut";
			data.activityName="com.drarevan.shortcut";	
			// No cell is chosen here; -1 is passed for both coordinates, and the same holds for
			// widget and folder ids.
			data.cellX= -1;
			data.cellY= -1;
			data.spanX=1;
			data.spanY=1;
			data.appWidgetId = -1;
			data.folderId = -1;
			data.preInstalled = 0;
			data.owner="viewport";
			data.type=ItemType.SHORTCUT;
			data.intent=intent;		
			data.title=title;			
			// The drawable, such as the layered contact icon, is flattened into a bitmap here,
			// since ItemData stores a bitmap rather than a drawable.
			data.iconBitmap=LauncherUtilities.createIconBitmap(icon,mContext);
			AppItemInfo info=new LauncherButtonInfo(mContext, data);
			if(mHomeScreenvp.getPageList().size()==1){
				mHomeScreenvp.requestAddPageInEditMode();
			}
			((LauncherPage) mHomeScreenvp.getCurrentPage()).getInfo().addItemInfo(info, 0);
		}
	}
	
	/**
	 * Checks free cells the same way, but the dialog's choice limit is the default column count
	 * times row count rather than the free-cell count, since the chosen apps go into a single
	 * folder.
	 */
	private void createNewFolderToHomescreen(int titleId) {
		
		int EmptyNumber=0;
		if(mHomeScreenvp.getPageList().size()==1){
			EmptyNumber=LConfig.LauncherPage.row*LConfig.LauncherPage.column;
		}else if((LauncherPage) mHomeScreenvp.getCurrentPage()==null){
			EmptyNumber=0;
		}else{
			EmptyNumber=((LauncherPage) mHomeScreenvp.getCurrentPage()).getEmptyCellCount();
		}
		
		if(EmptyNumber==0){
			Toast.makeText(mContext, mContext.getResources().getText(R.string.editableMode_screen_is_full), Toast.LENGTH_SHORT).show();
		}else{
			final CustomChoiceDialog appListDialog=((LauncherApplication)mContext).getLauncher().getMainWindow().getAppListDialog();
			appListDialog.initUI(titleId, LConfig.LauncherPage.defaultColumnCount*LConfig.LauncherPage.defaultRowCount, true);
			appListDialog.show();
			appListDialog.setListener(new CustomChoiceDialog.CustomChoiceDialogListener() {
				
				@Override
				public void onConfirm() {
					ArrayList<ItemData> itemdataList= appListDialog.getChoicedItemData();
					addItemFromChoiceDialogToNewFolder(appListDialog.getFolderName() ,itemdataList);
				}
				
				@Override
				public void onCancel() {
					// do nothing
				}
			});	
		}		
	}
	
	/**
	 * Creates a folder button named by the dialog and fills it with copies of the chosen apps. An
	 * empty choice creates nothing.
	 */
	public void addItemFromChoiceDialogToNewFolder(String foldername,ArrayList<ItemData> itemdataList) {
		if(itemdataList.size()>0) {
			ItemData folderbuttondata=new ItemData();
			
			folderbuttondata.cellX=-1;
			folderbuttondata.cellY=-1;
			folderbuttondata.spanX=1;
			folderbuttondata.spanY=1;
			folderbuttondata.folderId = -1;
			folderbuttondata.type=ItemType.FOLDER_BUTTON;
			folderbuttondata.title=foldername;
			folderbuttondata._id=-1;
			newFolderinfo = new FolderButtonInfo(mContext, folderbuttondata);
			
			ArrayList<ItemData> folderViewList = new ArrayList<ItemData>();
			
			for(int i=0; i<itemdataList.size();i++) {
				ItemData childdata = new ItemData();
				
				ItemData itemdata=itemdataList.get(i);			
				childdata.packageName=itemdata.packageName;
				childdata.activityName=itemdata.activityName;
				// Children fill the folder grid row by row: with 4 columns, item 5 lands at cell
				// (1, 1).
				childdata.cellX=i%LConfig.LauncherPage.column;
				childdata.cellY=i/LConfig.LauncherPage.column;
				childdata.type=ItemType.LAUNCHER_BUTTON;
				childdata.title=itemdata.title;
				childdata.iconBitmap=itemdata.iconBitmap;
				childdata.intent=itemdata.intent;
				// Every child carries the folder button's id, which is -1 at this point.
				childdata._id=folderbuttondata._id;	
				folderViewList.add(childdata);			
			}
			
			newFolderinfo.setFolderViewInfoList(folderViewList);
						
			if(mHomeScreenvp.getPageList().size()==1){
				mHomeScreenvp.requestAddPageInEditMode();
			}
			
			LauncherPage page=(LauncherPage) mHomeScreenvp.getCurrentPage();
			page.getInfo().addItemInfo(newFolderinfo, 0);
		}	
	}
	
	/**
	 * Copies each chosen app into a new 1x1 launcher button and inserts it at index 0 of the
	 * current page, one at a time in list order. The page check runs for every item.
	 */
	public void addItemFromChoiceDialogToHomeScreen(ArrayList<ItemData> itemdataList) {
		for(int i=0; i<itemdataList.size(); i++) {
			ItemData newdata=itemdataList.get(i);
			
			ItemData data=new ItemData();
			data.packageName=newdata.packageName;
			data.activityName=newdata.activityName;	
			data.cellX= -1;
			data.cellY= -1;
			data.spanX=1;
			data.spanY=1;
			data.owner="viewport";
			data.preInstalled = 0;
			data.type=ItemType.LAUNCHER_BUTTON;
			data.title=newdata.title;
			data.iconBitmap=newdata.iconBitmap;
			data.intent=newdata.intent;
			AppItemInfo info=new LauncherButtonInfo(mContext, data);
			
			// After the first added page the list holds more than one page, so later items in the
			// same loop request no further page.
			if(mHomeScreenvp.getPageList().size()==1){
				mHomeScreenvp.requestAddPageInEditMode();
			}
			
			LauncherPage page=(LauncherPage) mHomeScreenvp.getCurrentPage();
			page.getInfo().addItemInfo(info, 0);
		}	
	}
	
	@Override
	public void onDragViewDrop(boolean dropCompleted) {
		dragViewDrop(dropCompleted);
	}

	@Override
	public void onDragViewPositionChanged(int x, int y) {
	}
	
	/**
	 * Clears the tabs and drops the built views so that a later init and createTabContent rebuild
	 * everything. Resetting to tab 0 before clearAllTabs leaves the TabHost on its default tab.
	 */
	public void dispose() {
		if(tabHost!=null){
			tabHost.setCurrentTab(0); //set to default
			tabHost.clearAllTabs();
		}
		if(normalLinear != null) {
			for(int i = 0; i < normalLinear.getChildCount(); i++) {
				// The cast holds because the add-app and add-folder items are the only children
				// put into this row.
				NormalEditItem item = (NormalEditItem)normalLinear.getChildAt(i);
				if(item != null) {
					 item.removeAllViews();
				}
			}
		}
		requestShortcutEditItem = null;
		dragView = null;
		
		// Destroy all remaining references
		normalContentsContainer = null;
		widgetContentsContainer = null;
		wallPaperContentsContainer = null;
		shortcutContentsContainer = null;
		normalLinear = null;
		shortcutLinear = null;
		widgetLinear = null;
		wallPaperLinear = null;
		wallpaperList.clear();
		
		isInit = false;
	}
	
	public void setProgressDialog(ProgressDialog dialog) {
		mWallPaperSettingProgressDialog = dialog;
	}

	/**
	 * Closes the wallpaper progress dialog once the new wallpaper is reported as applied; without
	 * a dialog set through setProgressDialog, it does nothing.
	 */
	@Override
	public void onWallpaperChanged() {
		if(mWallPaperSettingProgressDialog != null){
			mWallPaperSettingProgressDialog.dismiss();
		}
	}

	
}
