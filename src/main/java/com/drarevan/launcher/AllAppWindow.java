/*
 * Hosts the launcher's app drawer as a two-tab window. APPS shows either the paged grid container
 * or a sorted list with a letter index; WIDGETS shows a widget scroll view on API 16 and above.
 * setInfo builds every child view and wires the container's signals, so it must run before the
 * other methods. The list adapter reads the size of mAllappDataList when it is built there, so
 * that list has to be filled through updateAllappsDataList first. During drag and drop the window
 * hides its menu and tab area, shows the page preview menu and forwards drag positions to it,
 * while a delayed handler message moves the dragged item across pages. In the list layouts, items
 * are sorted by pinyin title or by package update time and indexed by first letter for the side
 * letter bar and a floating overlay.
 */
package com.drarevan.launcher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.settings.SettingsPreferenceActivity;
import com.drarevan.launcher.statemachine.StateSignal;
import com.drarevan.launcher.widgetList.WidgetScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Also acts as the popup menu's click listener and as the TabHost content factory, so the content
 * of both tabs comes from createTabContent.
 */
public class AllAppWindow extends LWindow implements PopupMenu.OnMenuItemClickListener, TabHost.TabContentFactory {
	
	private String TAG = "AllAppWindow";
	private AllAppContainer mAllAppContainer;
	private AllAppMenu mAllAppMenu;
	private DragView dragView;
	private Rect pagePreviewMenuRect = new Rect();
	ProgressDialog progressDialog;
	
	private AllAppWindowPagePreviewMenu mPagePreviewMenu;

	private boolean isTimerRunning = false;
	
	/**
	 * Direction of the pending page switch. Handler message 1 acts only while this is LEFT or
	 * RIGHT, and onDndExited resets it to NONE so that a late message does nothing.
	 */
	private ConstVal.SwitchPageIntent mSwitchPageIntent = ConstVal.SwitchPageIntent.NONE;
	private TabHost mTabHost;
	private WidgetScrollView mScrollView;
	
	/**handler for page switching by drag*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ConstVal.DEBUG_DRAG)
				Log.d(TAG, "handle Message");
			switch (msg.what) {
			case 1:
				// Each switch re-arms message 1 from inside dragCauseScrollViewport, so this
				// branch keeps firing for as long as the intent stays set.
				switch (mSwitchPageIntent) {
				case LEFT:
					dragCauseScrollViewport(true);
					super.handleMessage(msg);
					return;
				case RIGHT:
					dragCauseScrollViewport(false);
					super.handleMessage(msg);
					return;
				default:
					super.handleMessage(msg);
					return;
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * True once the preview thumbnails have been rebuilt for this visit. It is cleared when
	 * leaving for the home screen, so the next drag rebuilds them.
	 */
	private boolean isUpdatePageThumbUI = false;
	private Context mContext;
	/**
	 * Set once a drag has been over the preview area, so that leaving the area calls dragViewExit
	 * on the preview menu.
	 */
	private boolean isEnterPageThumbArea = false;

	private FrameLayout mTabContent;
	private MainWindowInfo mInfo;
	private MainWindow mContainer;
	
	private AlertDialog alertDialog;
	private ConstVal.AppDrawerLayoutType mLayoutType = ConstVal.AppDrawerLayoutType.GRID_LAYOUT;
	private AppdrawerListViewAdapter mListViewAdapter;
	/**
	 * Flattened list of all pages' items. updateAllappsDataList clears and refills this same
	 * object rather than replacing it, and the adapter is built holding it.
	 */
	private List<ItemData> mAllappDataList = null;
	private ListView mAllappListView;
	private RelativeLayout mAppdrawerListViewContainer;
	private MyLetterListView letterListView;
	/**
	 * Maps an index letter to the first list position with that letter. It is rebuilt by the
	 * adapter's updateDataList and read by the letter bar listener.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Per-position section labels, written only at the positions where a new letter starts.
	 */
	private String[] sections;
	private Handler overlayHandler;
	private OverlayThread overlayThread;
	private TextView overlay;
	private PopupMenu popup;
	private LinearLayout tabArea;
	private LinearLayout actionBarMenuItem;
	
	public AllAppWindow(Context context) {
		this(context, null);
	}

	public AllAppWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AllAppWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		dragView = (DragView) ViewComponentsFactory
				.CreateDragViewFactory(mContext);
		// Translucent black backdrop with alpha 122 of 255, about 48 percent opacity.
		setBackgroundColor(Color.argb(122, 0, 0, 0));
	}

	public void setInfo(MainWindowInfo minfo,
			MainWindow container, Viewport viewport) {
		mInfo = minfo;
		mContainer = container;
		mAllAppContainer = ViewComponentsFactory.CreateAllAppContainerFactory(
				mContext, this, mInfo.getAllAppInfo());
		
		// The container's dndEntered and editableEntered signals are forwarded to this window's
		// own dndHint and editableHint.
		StateSignal.connect(mAllAppContainer, mAllAppContainer.dndEntered, this, dndHint);
		
		StateSignal.connect(mAllAppContainer, mAllAppContainer.editableEntered, this, editableHint);

		mAllAppMenu = ViewComponentsFactory
				.CreateAllAppMenuFactory(mContext, this);

		mAllAppMenu.setInfo(this);
		mInfo.getAllAppInfo().relayoutAllApp(
				ConstVal.OperatingModeType.ALLAPP);

		/* init the page preview menu */
		mPagePreviewMenu = new AllAppWindowPagePreviewMenu(mContext);
		// The preview menu spans the full screen width and the height above the split line.
		// dragViewPositionChanged uses the same boundary to decide when a drag is over it.
		LinearLayout.LayoutParams linearP = new LinearLayout.LayoutParams(
				MainWindow.getScreenWidth(),
				(int) (MainWindow.getScreenHeight() * (1 - LConfig.MainWindow.splitLine)));
		mPagePreviewMenu.setLayoutParams(linearP);
		
		mAppdrawerListViewContainer = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.appsdrawer_listview, null);
		mAllappListView = (ListView) mAppdrawerListViewContainer.findViewById(R.id.list_view);
		
		letterListView = (MyLetterListView) mAppdrawerListViewContainer.findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		alphaIndexer = new HashMap<String, Integer>();
		overlayHandler = new Handler();
		overlayThread = new OverlayThread();
		initOverlay();
		
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		// The adapter's constructor reads the size of the list it is given, so mAllappDataList
		// must already be non-null here.
		mListViewAdapter = new AppdrawerListViewAdapter(mContext, mAllappDataList);
		mAllappListView.setAdapter(mListViewAdapter);

		mPagePreviewMenu.setInfo(this, viewport);
		addView(mPagePreviewMenu);
		// Stays hidden until onDndEntered shows it.
		mPagePreviewMenu.setVisibility(View.INVISIBLE);
		
		mTabHost = (TabHost) findViewById(R.id.allappwindowtabhost);
		
		mTabContent = new FrameLayout(mContext);
		mTabContent.addView(mAllAppContainer);
		// The widget scroll view is built only above API 15. Below that, the WIDGETS tab gets an
		// empty view, and selecting it asks the launcher to create a widget instead.
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 15) {
			mScrollView = new WidgetScrollView(mContext, this);
		}
		// setup must come before addTab on a TabHost found by id. The tab tags are the title
		// strings that onBackPressed, onTabChanged and createTabContent compare against.
		mTabHost.setup();
		String[] tabTitle = new String[] {"APPS", "WIDGETS"};
		for (int i = 0; i < tabTitle.length ; i++) {
			LinearLayout view = (LinearLayout) LayoutInflater
					.from(mContext)
					.inflate(R.layout.allappwindow_tabwidget, null);
			((TextView)view.findViewById(R.id.tv_title)).setText(tabTitle[i]);
			mTabHost
					.addTab(mTabHost.newTabSpec(tabTitle[i])
							.setIndicator(view).setContent(this));
		}
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener () {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equalsIgnoreCase("WIDGETS") 
						&& Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
					((Launcher)mContext).createWidgetOnCurrentPage();
				}
			}
			
		});
		
		mTabHost.getTabWidget().setDividerDrawable(null);

		tabArea = (LinearLayout) findViewById(R.id.tabArea);

		actionBarMenuItem = (LinearLayout) findViewById(R.id.actionBar);
		actionBarMenuItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showActionBarMenu(arg0);
			}
			
		});
		
	}
	
	/**
	 * Flattens the pages in order, so pages [[a, b], [c]] become [a, b, c]. It then re-sorts and
	 * re-indexes when a list layout is active; in the grid layout the sort step returns early.
	 */
	public void updateAllappsDataList(List<List<ItemData>> listItem) {
		if (mAllappDataList == null) {
			mAllappDataList = new ArrayList<ItemData>();
		}else {
			mAllappDataList.clear();
		}
		for (int i = 0; i < listItem.size(); i++) {
			for (int j = 0; j < listItem.get(i).size(); j++) {
				mAllappDataList.add(listItem.get(i).get(j));
			}
		}
		updateAllappDataList();
	}
	
	public void updateWidgetList() {
		// mScrollView is created only on API 16 and above.
		mScrollView.reloadWidgetScrollView(mContext, this);
	}
	
	private void showActionBarMenu(View anchorView) {
	    popup = new PopupMenu(mContext, anchorView);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.allappwindowmenu, popup.getMenu());
	    popup.setOnMenuItemClickListener(this);
	    popup.show();
	}
	
	@Override
	protected void onDndEntered(int from, int to, Object data) {
		// The signal is connected through this method name as a string, so renaming
		// dragViewPositionChanged would stop drag tracking.
		dragView.positionChangedSignal.connect(this,
				"dragViewPositionChanged");
		mAllAppMenu.setVisibility(View.INVISIBLE);
		// Thumbnails are rebuilt only on the first drag of each visit; later drags reuse them.
		if (!isUpdatePageThumbUI) {
			mPagePreviewMenu.updateUI();
			isUpdatePageThumbUI = true;
		}
		mPagePreviewMenu.setVisibility(View.VISIBLE);
		tabArea.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDndExited(int from, int to, Object data) {
		// Resetting the intent makes any still-queued page-switch message fall into the handler's
		// no-op branch.
		mSwitchPageIntent = ConstVal.SwitchPageIntent.NONE;
		dragView.positionChangedSignal.disconnectReceiver(this);
		if (isEnterPageThumbArea){
			mPagePreviewMenu.dragViewExit();
		}
		mPagePreviewMenu.setVisibility(View.INVISIBLE);
		tabArea.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onStaticEntered(int from, int to, Object data) {
		mAllAppMenu.setVisibility(View.VISIBLE);
	}

	public void onBackPressed() {
		// Back first returns from WIDGETS to APPS. Otherwise it leaves any state whose type is not
		// 1 through staticHint, and only from type 1 does it go to the home screen.
		if (mTabHost.getCurrentTabTag().equalsIgnoreCase("WIDGETS")) {
			mTabHost.setCurrentTab(0);
			return;
		}
		if (sm.currentState().type() != 1) {
			staticHint.emit(null);
		}else {
			backToHomeScreen();
		}
	}
	
	public void switchToHomeScreenWithPageIndex(int targetIndex) {
		// Clearing the flag makes the first drag of the next visit rebuild the page thumbnails.
		isUpdatePageThumbUI = false;
		((Launcher)mContext).switchToHomeScreenWithPageIndex(targetIndex);
	}
	
	public void backToHomeScreen() {
		isUpdatePageThumbUI = false;
		((Launcher)mContext).switchOperationMode(ConstVal.OperatingModeType.HOMESCREEN);
	}

	@Override
	protected void onDragViewInWindowComponentChanged(
			ConstVal.ItemsContainerType oldType,
			ConstVal.ItemsContainerType newType) {
	}

	// forwards drag positions to the page preview menu while dragging over its area
	public void dragViewPositionChanged(int x, int y) {

		// Only drags whose top view is the drawer are tracked. With a 1920-pixel screen and a
		// split line of 0.8, y below 384 counts as the preview area. Once the flag is set, every
		// move outside that area calls dragViewExit again.
		if (dragView.currentTopView == ConstVal.TopComponentType.ALLAPP) {
			if (y < (int) (MainWindow.getScreenHeight() * (1 - LConfig.MainWindow.splitLine))) {// in page preview menu area
				
				mPagePreviewMenu.dragViewPositionChanged(x, y);
				isEnterPageThumbArea = true;	
				return;
			}else {
				if (isEnterPageThumbArea) {
					mPagePreviewMenu.dragViewExit();
				}
			}
		}
	}

	public Viewport getAllAppContainer() {
		return mAllAppContainer;
	}

	public ViewGroup getAllAppMenu() {
		return mAllAppMenu;
	}

	/**
	 * A drag within 5 percent of either edge (54 px on a 1080 px wide screen) sets the matching
	 * direction and schedules message 1 after 1.5 s. isTimerRunning keeps later calls from
	 * restarting the timer.
	 */
	private void switchPageRequest(int x) {

		if (x < MainWindow.getScreenWidth() * 0.05F) {
			if (!isTimerRunning) {
				mSwitchPageIntent = ConstVal.SwitchPageIntent.LEFT;
				if (handler.hasMessages(1))
					handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1500);
				isTimerRunning = true;
			}

		} else if ((MainWindow.getScreenWidth() - x) < MainWindow
				.getScreenWidth() * 0.05F) {
			if (!isTimerRunning) {
				mSwitchPageIntent = ConstVal.SwitchPageIntent.RIGHT;
				if (handler.hasMessages(1))
					handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 1500);
				isTimerRunning = true;
			}

		}
	}

	/**
	 * Moves the dragged item to the neighbouring page: it removes the item from the current page,
	 * steps the current index and adds the item there. At the first or last page it returns before
	 * re-arming, which ends the chain. Starting from index 3 to the left, the first message moves
	 * the item to 2, two more messages one second apart bring it to 0, and the next message stops.
	 */
	private void dragCauseScrollViewport(boolean left) {
		if (left) {
			if (mInfo.getAllAppInfo().getCurrentIndex() <= 0) {
				return;
			} else {
				mInfo.getAllAppInfo().removeAllAppItemFromItemsContainer(
							mInfo.getAllAppInfo().getCurrentIndex(),
							dragView.getDndItem().getInfo(),
							ConstVal.RemoveInfoType.MOVETOLEFT);
				mInfo.getAllAppInfo()
						.setCurrentIndex(mInfo.getAllAppInfo().getCurrentIndex() - 1, false);
				mInfo.getAllAppInfo().addAllAppItemToItemsContainer(
						mInfo.getAllAppInfo().getCurrentIndex(), dragView.getDndItem().getInfo());
			}
		} else {
			if (mInfo.getAllAppInfo().getCurrentIndex() >= mInfo.getAllAppInfo()
					.getPagesInfo().size() - 1) {
				return;

			} else {
				mInfo.getAllAppInfo().removeAllAppItemFromItemsContainer(
							mInfo.getAllAppInfo().getCurrentIndex(),
							dragView.getDndItem().getInfo(),
							ConstVal.RemoveInfoType.MOVETORIGHT);
				mInfo.getAllAppInfo()
						.setCurrentIndex(mInfo.getAllAppInfo().getCurrentIndex() + 1, false);
				mInfo.getAllAppInfo().addAllAppItemToItemsContainer(
						mInfo.getAllAppInfo().getCurrentIndex(), dragView.getDndItem().getInfo());
			}
		}
		if (mSwitchPageIntent != ConstVal.SwitchPageIntent.NONE) {
			if (handler.hasMessages(1))
				handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}
	
	public ArrayList<View> getLauncherPageListThumb() {
		
		return mContainer.getLauncherPageThumb(ConstVal.ThumbUseage.ALLAPP_MENU_USE);
		
	}
	
	public void triggerStaticHint() {
		staticHint.emit(null);
	}
	
	public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {
		mAllAppContainer.changeTheme(themeMap, appMap);
		mAllAppMenu.changeTheme(themeMap);
	}

	/**
	 * TabHost calls this once per tab. APPS gets the frame whose single child setLayoutType swaps
	 * between the grid and the list.
	 */
	@Override
	public View createTabContent(String tag) {
		if (tag.equals("APPS"))
			return mTabContent;
		else if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 15) {
			return mScrollView;
		} else {
			return new View(mContext);
		}
	}
	
	public void setCurrentTab(int nTab) {
		// Skips the call when the requested tab is already current.
		if (nTab != mTabHost.getCurrentTab()) {
			mTabHost.setCurrentTab(nTab);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns false for items it does not handle.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.allappwindowMenuItemAppManager:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				// Opens the settings app's application manager by explicit package and class name.
				intent.setClassName("com.android.settings",
						"com.android.settings.ManageApplications");
				mContext.startActivity(intent);
				break;
			case R.id.allappwindowMenuItemSetting:
				Intent intentSetting = new Intent(mContext, SettingsPreferenceActivity.class);
				intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intentSetting);
				break;
			case R.id.allappwindowMenuItemSwtichLayout:
				showSwitchLayoutDialog();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	public void showSwitchLayoutDialog() {
		// The dialog is built once and cached, so its initially checked row comes from the layout
		// type at the time of first display.
		if (alertDialog == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(
					R.string.allappwindow_menu_switch_layout));
			builder.setSingleChoiceItems(R.array.app_drawer_layout,
					getLayoutType(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							// Switches back to APPS so the newly chosen layout is visible.
							setCurrentTab(0);
							// Row indices 0, 1 and 2 must stay in the same order as getLayoutType
							// and the app_drawer_layout array.
							switch (which) {
							case 0:
								setLayoutType(ConstVal.AppDrawerLayoutType.GRID_LAYOUT);
								break;

							case 1:
								setLayoutType(ConstVal.AppDrawerLayoutType.LIST_LAYOUT_ALPHABET);
								break;

							case 2:
								setLayoutType(ConstVal.AppDrawerLayoutType.LIST_LAYOUT_MODIFY_TIME);
								break;

							default:
								break;
							}
						}
					});
			alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
		}
		alertDialog.show();
	}

	public void dismissSwitchLayoutDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (popup != null) {
			popup.dismiss();
		}
	}

	private void setLayoutType(ConstVal.AppDrawerLayoutType type) {
		// Does nothing when the type is unchanged. Otherwise it swaps the APPS frame's only child,
		// sorting the list before the list view is added.
		if (mLayoutType != type) {
			mLayoutType = type;
			mTabContent.removeAllViews();
			if (mLayoutType == ConstVal.AppDrawerLayoutType.GRID_LAYOUT){
				mTabContent.addView(mAllAppContainer);
			} else {
				updateAllappDataList();
				mTabContent.addView(mAppdrawerListViewContainer);
			}
		}
	}
	
	/**
	 * Maps the layout type to the dialog row index; updateAllappDataList also switches on this
	 * number.
	 */
	private int getLayoutType() {
		switch (mLayoutType) {
		case GRID_LAYOUT:
			return 0;
			
		case LIST_LAYOUT_ALPHABET:
			return 1;

		case LIST_LAYOUT_MODIFY_TIME:
			return 2;
			
		default:
			return 0;
		}
	}
	
	/**
	 * In the grid layout this returns before touching the list view. Otherwise it sorts the shared
	 * list, shows the letter bar only for alphabetical order, and rebuilds the adapter's index.
	 */
	private void updateAllappDataList() {
		switch (getLayoutType()) {
		case 1:
			Collections.sort(mAllappDataList, new CustomComparator(ConstVal.AppDrawerLayoutType.LIST_LAYOUT_ALPHABET));
			break;
		case 2:
			Collections.sort(mAllappDataList, new CustomComparator(ConstVal.AppDrawerLayoutType.LIST_LAYOUT_MODIFY_TIME));
			break;

		default:
			return;
		}
		
		if (mLayoutType != ConstVal.AppDrawerLayoutType.LIST_LAYOUT_ALPHABET) {
			letterListView.setVisibility(View.GONE);
		}else {
			letterListView.setVisibility(View.VISIBLE);
		}
		
		mListViewAdapter.updateDataList(mAllappDataList);
	}

	/**
	 * Adapter for the list layouts; it also builds the outer window's alphaIndexer and sections.
	 */
	class AppdrawerListViewAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<ItemData> allappDataList;

		public AppdrawerListViewAdapter(Context mContext, List<ItemData> listItem){
			this.mContext = mContext;
			this.allappDataList = listItem;
			mInflater = LayoutInflater.from(mContext);
			// Replaces the window's index map and sizes sections to the initial list.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[allappDataList.size()];
		}

		@Override
		public int getCount() {
			return allappDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the item; rows read their data through
			// allappDataList.
			return position;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		public void updateDataList(List<ItemData> listItem) {
			// Reallocates sections only when the count changed. Otherwise labels left at
			// non-boundary positions stay as they were.
			if (sections.length != listItem.size()) {
				sections = new String[listItem.size()];
			}
			// The list is replaced and the view refreshed only while the current list is
			// non-empty.
			if (!allappDataList.isEmpty()) {
				allappDataList = listItem;
				this.notifyDataSetChanged();
			}
			
			if (!alphaIndexer.isEmpty()) {
				alphaIndexer.clear();
			}
			
			// Records where each letter starts. Position 0 is compared with a space, which
			// getAlpha never returns, so it always starts a section. For titles Alarm, Apps and
			// Browser this gives A at 0 and B at 2.
			for (int i = 0; i < allappDataList.size(); i++) {
				String currentStr = getAlpha(allappDataList.get(i).title);
				String previewStr = (i - 1) >= 0 ? getAlpha(allappDataList
						.get(i - 1).title) : " ";
					if (!previewStr.equals(currentStr)) {
						String name = getAlpha(allappDataList.get(i).title);
						alphaIndexer.put(name, i);
						sections[i] = name;
					}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemData data = allappDataList.get(position);
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag, which avoids inflating and
			// looking up views again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_layout, null);
				holder = new ViewHolder();
				holder.alpha = (LinearLayout) convertView.findViewById(R.id.alpha);
				holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
				holder.title = (TextView) convertView.findViewById(R.id.item_text);
				holder.alphaTitle = (TextView) convertView.findViewById(R.id.alpha_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon.setImageDrawable(data.icon);
			holder.title.setText(data.title);
			
			String currentStr = getAlpha(allappDataList.get(position).title);
			String previewStr = (position - 1) >= 0 ? getAlpha(allappDataList.get(position - 1).title) : " ";
			
			// A letter header appears above the first item of each letter, and only in the
			// alphabetical layout.
			if (!previewStr.equals(currentStr) 
					&& mLayoutType == ConstVal.AppDrawerLayoutType.LIST_LAYOUT_ALPHABET){
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alphaTitle.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			// Each click adds NEW_TASK to the item's own intent. If starting the activity throws
			// anything, a centered toast is shown instead.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						data.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Launcher) mContext).startActivity(data.intent);
						((Launcher) mContext).overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
					} catch (Exception e) {
						Toast toast = Toast.makeText(mContext
								.getApplicationContext(), mContext
								.getResources().getString(
										R.string.app_launcher_error),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			LinearLayout alpha;
			ImageView icon;
			TextView title;
			TextView alphaTitle;
		}
	}
	
	class CustomComparator implements Comparator<ItemData> {
		
		ConstVal.AppDrawerLayoutType listType;
		
		public CustomComparator(ConstVal.AppDrawerLayoutType type) {
			this.listType = type;
		}
		
		@Override
		public int compare(ItemData lhs, ItemData rhs) {
			int result = 0;
			switch (listType) {
			case LIST_LAYOUT_ALPHABET:
				String lhs_name = toPinYin(lhs.title);
				String rhs_name = rhs.title;
				rhs_name = toPinYin(rhs_name);
				// Both titles are converted to pinyin on every comparison, so Chinese titles sort
				// by their romanization among Latin ones, at the cost of two conversions per
				// compare.
				result = lhs_name.compareToIgnoreCase(rhs_name);
				break;
				
			case LIST_LAYOUT_MODIFY_TIME:
				long lhs_time=0, rhs_time=0;
		        // A package that cannot be found counts as time 0, so it sorts last.
		        try {
		        	lhs_time = mContext.getPackageManager().getPackageInfo(lhs.packageName, 0).lastUpdateTime;
		        } catch (PackageManager.NameNotFoundException e) {
		                e.printStackTrace();
		        } 
		        try {
		        	rhs_time = mContext.getPackageManager().getPackageInfo(rhs.packageName, 0).lastUpdateTime;
		        } catch (PackageManager.NameNotFoundException e) {
		                e.printStackTrace();
		        }
		        // most recently updated first
		        if (lhs_time > rhs_time) {
		        	// If lhs was updated at 2000 ms and rhs at 1000 ms, the result is -1 and lhs
		        	// comes first.
		        	result = -1;
		        }else if (lhs_time < rhs_time) {
		        	result = 1;
		        }
				break;
			// For the grid type every pair compares as equal.
			default:
				break;
			}		
			return result;
		}		
	}
	
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no items are ignored. The overlay shows the label at the jump position,
			// which holds that same letter. Any pending hide is cancelled first, so touching
			// letters quickly keeps the overlay visible.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mAllappListView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				overlayHandler.removeCallbacks(overlayThread);
				// hide the overlay again after 1.5 seconds
				overlayHandler.postDelayed(overlayThread, 1500);
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
    
	/**
	 * The overlay is added straight to the WindowManager as its own application window. Because it
	 * is neither touchable nor focusable, it floats above the list without taking touches or input
	 * focus.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Reduces a title to its index key: the uppercase first letter of its pinyin, 0-9 for a
	 * leading digit, and # for anything else or a blank result. A title starting with 中 becomes
	 * ZHONG and maps to Z, and one starting with 360 maps to 0-9.
	 */
	private String getAlpha(String str) {
		String sortString;
		str = toPinYin(str);
		if (str == null) {
			sortString = "#";
		} else {
			if (str.trim().length() == 0)
				sortString = "#";
			else {
				sortString = str.trim().substring(0, 1);
				char c = sortString.charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]$");
				if (pattern.matcher(c + "").matches()) {
					sortString = (c + "").toUpperCase();
				} else {
					Pattern number = Pattern.compile("^[0-9]$");
					if (number.matcher(c + "").matches()) {
						sortString = "0-9";
					} else {
						sortString = "#";
					}
				}
			}
		}
		return sortString;
	}

	/**
	 * Converts each character to uppercase pinyin without tones, writing ü as v and taking the
	 * first reading of a character that has several. Characters with no reading, such as Latin
	 * letters and digits, are appended unchanged. A format exception ends the loop and keeps what
	 * was built so far.
	 */
	private static String toPinYin(String hanzhis) {
		char[] nameChar = hanzhis.toCharArray();
		String[] mPinYin = new String[hanzhis.length()];
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		String pinyin = "";
		try {
			for (char name: nameChar) {
				mPinYin = PinyinHelper.toHanyuPinyinStringArray(name, format);
				if (mPinYin == null) {
					pinyin += name;
				} else {
					pinyin += mPinYin[0].toString();
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return ("" != pinyin) ? pinyin.trim() : hanzhis;
	}
}
