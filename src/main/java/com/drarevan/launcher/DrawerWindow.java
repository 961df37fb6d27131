/*
 * Hosts the app drawer: a TabHost with fixed tabs (all apps, widgets, and an optional recent tab)
 * followed by user-defined custom tabs, plus a loading view and a search overlay stacked on top.
 * setInfo must run before tab work, because it builds the tab contents, fills the TabHost and
 * applies the saved layout type. Menu and tab clicks lead to dialogs that create, rename or delete
 * custom tabs, choose their apps, switch the layout or hide the recent tab. Custom-tab changes go
 * through CustomTabsInfo, which reports back through the onCustomTab callbacks so the tab list and
 * TabHost stay in step. The layout type and the recent-tab flag are persisted in the "Settings"
 * preferences.
 */
package com.drarevan.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.drarevan.launcher.DrawerTab.DrawerLayoutType;
import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.addappsDialog.CustomChoiceDialog;
import com.drarevan.launcher.addappsDialog.CustomChoiceDialog.CustomChoiceDialogListenerAdapter;
import com.drarevan.launcher.search.SearchableViewGroup;
import com.drarevan.launcher.settings.LauncherPreference;
import com.drarevan.launcher.statemachine.StateSignal;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig;
import com.drarevan.launcher.viewport.AppDrawerViewport;
import com.drarevan.launcher.viewport.AppDrawerViewportModel;
import com.drarevan.launcher.viewport.WidgetsViewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DrawerWindow extends Window implements TabContentFactory,
		OnMenuItemClickListener, CustomTabInfoListener {

	/** Tab ids */
	private final int TAB_ID_ALLAPP = 0;

	private final int TAB_ID_WIDGET = 1;

	private final int TAB_ID_RECENT = 2;

	/**
	 * First tag id for custom tabs. Custom tab i always gets tag id 3 + i, but its position in the
	 * tab bar is one lower when the recent tab is hidden. Code that works from positions has to
	 * allow for that shift.
	 */
	private final int TAB_ID_CUSTOM = 3;

	/** max number of tabs visible in the tab bar at once */
	private final int VISIBLE_TAB_NUM_MAX = 4;

	/** info */
	private MainWindowInfo mInfo;

	/** custom tabs' info and contents list */
	private CustomTabsInfo mCustomTabsInfo;

	/**
	 * Tab views for the custom tabs, kept in the same order as mCustomTabsInfo's model list, so
	 * createTabContent can map tag id minus TAB_ID_CUSTOM straight to an index here.
	 */
	private List<AppDrawerTab> mCustomAppTabList;

	/** tab content */
	private AppDrawerTab mAllAppTab;

	private WidgetDrawerTab mWidgetTab;

	private AppDrawerTab mRecentAppTab;

	/** tab host */
	private TabHost mTabHost;

	/** popup menu for all-app-window */
	private PopupMenu appDrawerPopupMenu;

	/** dialog for switching the layout type */
	private AlertDialog switchLayoutTypeDialog;

	/** dialog for entering a new tab name */
	private AlertDialog inputTabNameDialog;

	/** current layout type */
	private DrawerLayoutType mLayoutType = DrawerLayoutType.GRID_LAYOUT_ALPHABET;

	/**
	 * Name of mLayoutType's enum constant, stored under "currentLayoutType" and read back with
	 * DrawerLayoutType.valueOf, so it must match a constant name exactly.
	 */
	private String currentLayoutType = "GRID_LAYOUT_ALPHABET";

	/** whether the recent tab should be hidden */
	private boolean recentTabHide = false;

	/**
	 * Holds the title typed in the name dialog until the app-choice dialog confirms and the tab is
	 * actually added.
	 */
	private String newTabTitle;

	private Context mContext;

	private LoadingView mLoadingView;

	/**
	 * True while the search overlay is showing; back handling and showRightMode use it to close
	 * search instead of leaving the drawer.
	 */
	private boolean isSearch = false;

	private SearchableViewGroup mSearchWindow;

	public DrawerWindow(Context context) {
		this(context, null);
	}

	public DrawerWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both overlay children are added hidden and fill the whole window (see onLayout). The
	 * recent-tab flag is read here, before setInfo builds the tabs from it.
	 */
	public DrawerWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		SharedPreferences recentTabSP = mContext.getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		recentTabHide = recentTabSP.getBoolean("recentTabHide", recentTabHide);
		mLoadingView = new LoadingView(context);
		mLoadingView.setVisibility(View.GONE);
		this.addView(mLoadingView);
		mSearchWindow = new SearchableViewGroup(
				context);
		mSearchWindow.setVisibility(View.GONE);
		this.addView(mSearchWindow);
	}

	/**
	 * Associate tabs' content to given info
	 * 
	 * @param info
	 */
	public void setInfo(MainWindowInfo info, MainWindow container) {

		// Order matters here. Custom tab contents must exist before initTabHost, because
		// rebuildTabs and createTabContent read them. setLayoutType also walks mCustomAppTabList,
		// so it must come after that as well. The widget tab is built only when previews are
		// enabled; otherwise it stays null and createTabContent uses a blank view.
		mInfo = info;
		mContainer = container;
		mAllAppTab = new AppDrawerTab(mContext, this,
				info.getAllAppInfo(),
				DrawerTab.DrawerType.TAB_ALL_APP);
		mRecentAppTab = new AppDrawerTab(mContext, this,
				info.getRecentAppInfo(),
				DrawerTab.DrawerType.TAB_RECENT);
		if(WidgetDrawerTab.isShowWidgetPreview()){
			mWidgetTab = new WidgetDrawerTab(mContext, this,
					info.getWidgetPageContainerInfo());
		}
		createCustomTabContent();
		initTabHost();
		// the layout chosen in the switch layout dialog before the launcher started again
		DrawerLayoutType savedType = DrawerLayoutType.valueOf(mContext.getSharedPreferences(
				"Settings", Context.MODE_PRIVATE).getString("currentLayoutType", currentLayoutType));
		if (savedType != mLayoutType) {
			setLayoutType(savedType);
		}
		mLoadingView.hideLoader();
		mLoadingView.setVisibility(View.GONE);
		// Connects the container's staticEntered and dndEntered signals to this window's
		// staticHint and dndHint handlers.
		StateSignal.connect(container.staticEntered, staticHint);
		StateSignal.connect(container.dndEntered, dndHint);
	}

	private void createCustomTabContent() {
		// Wraps the stored custom tab models and registers this window as their listener. It then
		// builds one TAB_CUSTOM drawer tab per model, in list order.
		mCustomTabsInfo = new CustomTabsInfo(mContext,
				mInfo.getCustomTabItemInfoList());
		mCustomTabsInfo.setListener(this);
		mCustomAppTabList = new ArrayList<AppDrawerTab>();
		for (int i = 0; i < mCustomTabsInfo.getTabItemInfoList().size(); i++) {
			AppDrawerViewportModel customTabContentInfo = mCustomTabsInfo
					.getTabItemInfoList().get(i);
			mCustomAppTabList.add(new AppDrawerTab(mContext, this,
					customTabContentInfo,
					DrawerTab.DrawerType.TAB_CUSTOM));
		}
	}

	private void initTabHost() {
		mTabHost = (TabHost) this.findViewById(R.id.tab_host);
		LinearLayout actionBarMenuItem = (LinearLayout) this
				.findViewById(R.id.action_bar);
		actionBarMenuItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showActionBarMenu(v);
			}
		});

		LinearLayout searchBar = (LinearLayout) this
				.findViewById(R.id.search_bar);
		searchBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestSearch();
			}
		});
		// setup() must run before any addTab call. Clearing the divider drawable removes the lines
		// between tab indicators.
		mTabHost.setup();
		mTabHost.getTabWidget().setDividerDrawable(null);

		/**
		 * load widget content and scroll the tab bar when the tab changes
		 */
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// tabId is the tag given in createTab, i.e. the tab id (3 + i for custom tabs),
				// not the tab's position in the bar.
				int curTabIndex = Integer.parseInt(tabId);
				if(curTabIndex == TAB_ID_WIDGET){
					if(WidgetDrawerTab.isShowWidgetPreview()){
						// Widget previews load lazily, only for the widget tab's current page,
						// each time that tab is selected.
						mWidgetTab.asyncLoadWidgetPreviews(mWidgetTab.getCurrentPageIndex());
					}else {
						((LauncherApplication)mContext).getLauncher().createWidgetOnCurrentPage();
					}
				}
				// Keeps the selected tab near the right edge of a four-slot bar. For tag id 5: 5 +
				// 2 - 4 = 1, so the bar scrolls one quarter of the screen width. Ids up to 2 give
				// zero or less, which Math.max clamps to no scroll.
				int scrollFrameIndex = curTabIndex + 2
						- VISIBLE_TAB_NUM_MAX;
				int offset = MainWindow.getScreenWidth() / VISIBLE_TAB_NUM_MAX
						* Math.max(0, scrollFrameIndex);
				HorizontalScrollView mTabScroller = (HorizontalScrollView) DrawerWindow.this
						.findViewById(R.id.tab_scrollview);
				mTabScroller.smoothScrollTo(offset, 0);
			}
		});

		// Leave room for the status bar and the navigation bar
		if (Build.VERSION.SDK_INT >= 19) {
			// From API 19, pads the TabHost by the status bar and navigation bar heights that
			// SystemBarTintManager reports, so tab content is not drawn under the system bars.
			SystemBarTintManager tintManager = new SystemBarTintManager(
					((LauncherApplication) mContext).getLauncher());
			SystemBarConfig config = tintManager.getConfig();
			mTabHost.setPadding(0, config.getStatusBarHeight(), 0,
					config.getNavigationBarHeight());
		}
		rebuildTabs(recentTabHide);
	}

	/**
	 * Create a tab
	 * 
	 * @param title
	 * @param id
	 */
	private void createTab(String title, int id) {
		// Each indicator is capped at a quarter of the screen width and ellipsized, so four titles
		// fit in the visible bar and longer names end in "...".
		LinearLayout tabView = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.drawer_window_tab, null);

		TextView tabviewTitle = (TextView) tabView.findViewById(R.id.tab_title);
		tabviewTitle.setText(title);
		tabviewTitle.setEllipsize(TextUtils.TruncateAt.END);
		tabviewTitle.setMaxWidth(MainWindow.getScreenWidth()
				/ VISIBLE_TAB_NUM_MAX);
		if (mTabHost != null) {
			// The tag is the tab id, and this window is the content factory, so createTabContent
			// receives that same id.
			mTabHost.addTab(mTabHost.newTabSpec(Integer.toString(id))
					.setIndicator(tabView).setContent(this));
			// This listener replaces the indicator's default click handling, so it must call
			// setCurrentTab itself. The current-tab check runs before the switch, so the tab menu
			// opens only when an already selected custom tab is tapped again.
			tabView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int tabIndex = mTabHost.getTabWidget().indexOfChild(v);
					if (!recentTabHide) {
						if (tabIndex == mTabHost.getCurrentTab()
								&& tabIndex >= TAB_ID_CUSTOM) {
							showTabItemMenu(v);
						}
					} else {
						// With the recent tab hidden, custom tabs start at position 2, so the
						// threshold drops from TAB_ID_CUSTOM to TAB_ID_RECENT.
						if (tabIndex == mTabHost.getCurrentTab()
								&& (tabIndex) >= TAB_ID_RECENT) {
							showTabItemMenu(v);
						}
					}
					mTabHost.setCurrentTab(tabIndex);
				}
			});
		}
	}

	@Override
	public View createTabContent(String tag) {
		View tabContent = null;
		int id = Integer.parseInt(tag);
		switch (id) {
		case TAB_ID_ALLAPP:
			tabContent = mAllAppTab;
			break;
		case TAB_ID_WIDGET:
			if (mWidgetTab!=null) {
				tabContent = mWidgetTab;
			} else {
				tabContent = new View(mContext);
			}
			break;
		case TAB_ID_RECENT:
			tabContent = mRecentAppTab;
			break;
		default:
			// Custom ids start at 3, so id 4 maps to mCustomAppTabList index 1. This depends on
			// the ids having been assigned from list positions in rebuildTabs or onCustomTabAdded.
			tabContent = mCustomAppTabList.get(id - TAB_ID_CUSTOM);
			break;
		}
		return tabContent;
	}

	public WidgetsViewport getWidgetPageContainer() {
		return mWidgetTab;
	}

	public List<AppDrawerTab> getCustomTabContentsList() {
		return mCustomAppTabList;
	}

	private void showActionBarMenu(View v) {
		// A new popup is built on every tap. The latest one is kept in the field so onBackPressed
		// can dismiss it.
		appDrawerPopupMenu = new PopupMenu(mContext, v);
		MenuInflater inflater = appDrawerPopupMenu.getMenuInflater();
		inflater.inflate(R.menu.drawer_window_menu,
				appDrawerPopupMenu.getMenu());
		appDrawerPopupMenu.setOnMenuItemClickListener(this);
		appDrawerPopupMenu.show();
	}

	/**
	 * Get current index within custom tab group, Attention that if current tab
	 * is not a custom tab, a invalid index -1 will be return.
	 * 
	 * @return
	 */
	private int getCurrentCustomTabIndex() {
		// Turns a tab-bar position into an index in the custom tab list. With the recent tab
		// shown, position 4 gives 4 - 3 = 1. With it hidden, position 3 gives 3 + 1 - 3 = 1.
		// Positions before the first custom tab clamp to -1.
		return !recentTabHide ? Math.max(-1, mTabHost.getCurrentTab()
				- TAB_ID_CUSTOM) : Math.max(-1, mTabHost.getCurrentTab() + 1
				- TAB_ID_CUSTOM);
	}

	/**
	 * Outer may need this method to apply some settings for AllApp tab
	 * 
	 * @return
	 */
	public AppDrawerViewport getAllAppDrawerViewport() {
		return (mAllAppTab != null) ? mAllAppTab.getAppDrawerViewport() : null;
	}

	/**
	 * Outer may need this method to apply some settings for Recent tab
	 * 
	 * @return
	 */
	public AppDrawerViewport getRecentContainer() {
		return (mRecentAppTab != null) ? mRecentAppTab
				.getAppDrawerViewport() : null;
	}

	public void intentToAddApp() {
		// Edits the apps of the currently selected custom tab, using the same path as the tab
		// menu's choiceApp item.
		editAppsForTab();
	}

	/**
	 * Change theme for this window
	 * 
	 * @param themeMap
	 */
	@Override
	public void changeTheme(
			HashMap<String, Drawable> themeMap, HashMap<String,String> themeXML) {
		// Each tab that has been created gets the theme. The widget tab may be null when previews
		// are off, and the tab fields are null before setInfo.
		if (mAllAppTab != null)
			mAllAppTab.getAppDrawerViewport().changeTheme(themeMap, themeXML);
		if (mWidgetTab != null)
			mWidgetTab.changeTheme(themeMap, themeXML);
		if (mCustomAppTabList != null) {
			for (int i = 0; i < mCustomAppTabList.size(); i++) {
				mCustomAppTabList.get(i).getAppDrawerViewport()
						.changeTheme(themeMap, themeXML);
			}
		}
		if (mRecentAppTab != null)
			mRecentAppTab.getAppDrawerViewport().changeTheme(themeMap, themeXML);
	}

	public void attemptToShowingLoading() {
		// setInfo hides this view again once the tabs are built.
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoader();
	}

	public void setCurrentTab(int tabIndex) {
		// Does nothing before setInfo has created the TabHost, or when the index is already
		// selected.
		if (mTabHost != null && tabIndex != mTabHost.getCurrentTab()) {
			mTabHost.setCurrentTab(tabIndex);
		}
	}

	/**
	 * Close the search window if it is open, and refresh the widget tab when
	 * it is the current tab.
	 */
	public void showRightMode() {
		if (mTabHost != null) {
			if(isSearch){
				mSearchWindow.setVisibility(View.INVISIBLE);
				mSearchWindow.getmSearchView().setQuery("", false);
				WindowSwitcher.getInstance().changeOperationModeTo(
						WindowModeType.DRAWER);
				isSearch = false;
			}
			// Position 1 is always the widget tab, because it is created second whether or not the
			// recent tab is shown.
			if(mTabHost.getCurrentTab() == 1){
				if(WidgetDrawerTab.isShowWidgetPreview()){
					mWidgetTab.asyncLoadWidgetPreviews(mWidgetTab.getCurrentPageIndex());
				}else {
					((LauncherApplication)mContext).getLauncher().createWidgetOnCurrentPage();
				}
			}
		}
	}

	public void updateTransparency() {
		final SharedPreferences s = mContext.getSharedPreferences("Settings",
				Context.MODE_PRIVATE);
		// Maps a 0-100 percentage to the alpha of a black background. The default 50 gives
		// (int)(0.5 * 255) = 127.
		int value = s.getInt("drawerBGTransparencyPreference", 50);
		int color = Color.argb((int) (((float) value / 100f) * 255), 0, 0, 0);
		this.setBackgroundColor(color);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean isEventConsumed = false;
		// Serves both the drawer menu and the per-tab menu (rename, remove, choose apps), because
		// showTabItemMenu also registers this window as the click listener. Unknown ids return
		// false, so the event is not consumed.
		switch (item.getItemId()) {
		case R.id.allappwindowMenuItemSwtichLayout:
			showSwitchLayoutDialog();
			isEventConsumed = true;
			break;
		case R.id.allappwindowMenuItemNewDrawer:
			createNewTab();
			isEventConsumed = true;
			break;
		case R.id.allappwindowMenuItemSetting: {
			Intent intentSetting = new Intent(mContext,
					LauncherPreference.class);
			intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((LauncherApplication)mContext).getLauncher().enhancedStartActivity(intentSetting);
		}
			isEventConsumed = true;
			break;
		case R.id.allappwindowMenuItemSwtichRecentTab:
			requestHideOrShowRecentTab();
			isEventConsumed = true;
			break;
		case R.id.systemSetting:{
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((LauncherApplication)mContext).getLauncher().enhancedStartActivity(intent);
		}
			isEventConsumed = true;
			break;
		case R.id.reName:
			requestRenameTab();
			isEventConsumed = true;
			break;
		case R.id.removeTab:
			requestDeleteTab();
			isEventConsumed = true;
			break;
		case R.id.choiceApp:
			editAppsForTab();
			isEventConsumed = true;
			break;
		}

		return isEventConsumed;
	}
	
	private void requestSearch() {
		mSearchWindow.setVisibility(View.VISIBLE);
		// The overlay shares the window's full bounds with the tab host, so it is raised to the
		// top of the child order to be drawn over the tabs.
		mSearchWindow.bringToFront();
		showSoftKeyboard(mSearchWindow.getmSearchView());
		isSearch = true;
	}
	
	public void showSoftKeyboard(View view) {
        view.setFocusable(true);

        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput with SHOW_FORCED opens the keyboard even when focus alone would not.
            // It is called only if the view actually took focus.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
	
	public void showSwitchLayoutDialog() {
		// The dialog is built on the launcher activity rather than the application context, since
		// an AlertDialog needs an activity window.
		AlertDialog.Builder builder = new AlertDialog.Builder(((LauncherApplication)mContext).getLauncher());

		builder.setTitle(
				mContext.getResources().getString(
						R.string.allappwindow_menu_switch_layout))
				.setSingleChoiceItems(R.array.app_drawer_layout,
						mLayoutType.ordinal(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								dialog.dismiss();
								switch (item) {
								case 0:
									setLayoutType(DrawerLayoutType.GRID_LAYOUT_ALPHABET);
									break;
								case 1:
									setLayoutType(DrawerLayoutType.LIST_LAYOUT_ALPHABET);
									break;
								case 2:
									setLayoutType(DrawerLayoutType.GRID_LAYOUT_MODIFY_TIME);
									break;
								case 3:
									setLayoutType(DrawerLayoutType.LIST_LAYOUT_MODIFY_TIME);
									break;
								case 4:
									setLayoutType(DrawerLayoutType.GRID_LAYOUT_MOST_USED);
									break;
								}
							}
						});
		switchLayoutTypeDialog = builder.create();
		switchLayoutTypeDialog.setCanceledOnTouchOutside(true);
		switchLayoutTypeDialog.show();
	}

	private void createNewTab() {
		showInputTabNameDialog();
	}

	public void showInputTabNameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(((LauncherApplication)mContext).getLauncher());
		// The trimmed text is saved in newTabTitle only when the user confirms. The tab is created
		// later, after the app-choice dialog is confirmed too.
		final EditText editText = new EditText(mContext);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(params);
		builder.setTitle(
				mContext.getResources().getString(
						R.string.customTab_tabName))
				.setView(editText)
				.setPositiveButton(
						mContext.getResources().getString(
								R.string.customTab_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String title = editText.getText().toString()
										.trim();
								newTabTitle = title;
								editAppsForNewTab();
							}
						})
				.setNegativeButton(
						mContext.getResources().getString(
								R.string.customTab_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		inputTabNameDialog = builder.create();
		inputTabNameDialog.setCanceledOnTouchOutside(true);
		inputTabNameDialog.show();
	}

	private void requestRenameTab() {
		AlertDialog.Builder builder = new AlertDialog.Builder(((LauncherApplication)mContext).getLauncher());
		final EditText editText = new EditText(mContext);
		// Prefills the current custom tab's title. This is reached only from the tab menu, which
		// opens only on a selected custom tab.
		String oldTitle = mCustomTabsInfo.getTabItemInfoList()
				.get(getCurrentCustomTabIndex()).getTitle();
		editText.setText(oldTitle);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(params);
		builder.setTitle(
				mContext.getResources().getString(
						R.string.customTab_reName))
				.setView(editText)
				.setPositiveButton(
						mContext.getResources().getString(
								R.string.customTab_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The custom index is recomputed at confirm time, from whichever
								// tab is selected then.
								mCustomTabsInfo.rename(
										getCurrentCustomTabIndex(), editText
												.getText().toString());
							}
						})
				.setNegativeButton(
						mContext.getResources().getString(
								R.string.customTab_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog renameDialog = builder.create();
		renameDialog.setCanceledOnTouchOutside(true);
		renameDialog.show();
	}

	private void requestDeleteTab() {

		AlertDialog.Builder builder = new AlertDialog.Builder(((LauncherApplication)mContext).getLauncher());
		builder.setTitle(
				mContext.getResources().getString(
						R.string.customTab_deleteWarn))
				.setPositiveButton(
						mContext.getResources().getString(
								R.string.customTab_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// CustomTabsInfo removes the model, and onCustomTabRemoved then
								// drops the matching view and rebuilds the tab bar.
								mCustomTabsInfo
										.removeTab(getCurrentCustomTabIndex());
							}
						})
				.setNegativeButton(
						mContext.getResources().getString(
								R.string.customTab_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		AlertDialog confirmDeleteDialog = builder.create();
		confirmDeleteDialog.setCanceledOnTouchOutside(true);
		confirmDeleteDialog.show();
	}

	public void requestHideOrShowRecentTab() {
		// Flips the flag and persists it synchronously with commit. It then rebuilds every tab,
		// because the position of each custom tab shifts by one.
		SharedPreferences recentTabSP = mContext.getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		if (recentTabHide) {
			recentTabHide = false;
		} else {
			recentTabHide = true;
		}
		Editor editor = recentTabSP.edit();
		editor.putBoolean("recentTabHide", recentTabHide);
		editor.commit();

		rebuildTabs(recentTabHide);
	}

	/**
	 * Parallel lists filled by checkRemovewItem: entry i is the page that holds the item at the
	 * same index in beremoveAppItemInfos. removeItem consumes both lists and then resets them.
	 */
	ArrayList<AllAppPageInfo> doRemoveItemsContainerInfos = new ArrayList<AllAppPageInfo>();
	
	ArrayList<AppItemInfo> beremoveAppItemInfos = new ArrayList<AppItemInfo>();
	
	private void editAppsForNewTab() {
		final CustomChoiceDialog customChoiceDialog = ((LauncherApplication)mContext).getLauncher().getMainWindow().getAppListDialog();
		// The app-choice dialog is shared through the main window. It is set up with one page's
		// worth of slots (column * row).
		customChoiceDialog.initUI(0, LConfig.AllAppPage.column
				* LConfig.AllAppPage.row, false);
		customChoiceDialog.show();
		customChoiceDialog
				.setListener(new CustomChoiceDialogListenerAdapter() {

					@Override
					public void onConfirm() {
						List<ItemData> optItemdataList = customChoiceDialog
								.getChoicedItemData();
						// Cloning each chosen ItemData keeps the new tab's items separate objects
						// from those held by the shared choice dialog.
						List<ItemData> appListCopy = new ArrayList<ItemData>();
						for (int i = 0; i < optItemdataList.size(); i++) {
							ItemData itemData = cloneItemData(optItemdataList
									.get(i));
							appListCopy.add(itemData);
						}
						optItemdataList = appListCopy;
						List<List<ItemData>> viewportData = new ArrayList<List<ItemData>>();
						List<ItemData> pageData = null;
						// An empty selection still yields one empty page, so the new tab's model
						// always has at least one page.
						if(optItemdataList.size() == 0){
							List<ItemData> emptyPage = new ArrayList<ItemData>();
							viewportData.add(emptyPage);
						}else {
							// Splits the selection into pages of column * row items. With 20 slots
							// and 45 apps, a page starts at i = 0, 20 and 40, and is closed at i =
							// 19, 39 and at the last item, 44. That gives pages of 20, 20 and 5.
							int buttonCounts = LConfig.AllAppPage.column
									* LConfig.AllAppPage.row;
							for (int i = 0; i < optItemdataList.size(); i++) {
								if (i % buttonCounts == 0) {
									pageData = new ArrayList<ItemData>();
								}
								pageData.add(optItemdataList.get(i));
								if (i % buttonCounts == (buttonCounts - 1)
										|| i == optItemdataList.size() - 1) {
									viewportData.add(pageData);
								}
							}
						}
						AppDrawerViewportModel appDrawerViewportInfo = new AppDrawerViewportModel(
								mContext, viewportData,
								DrawerTab.DrawerType.TAB_CUSTOM);
						mCustomTabsInfo.addTab(newTabTitle,
								appDrawerViewportInfo);
					}

				});
	}

	/**
	 * Shallow copy. Reference fields such as intent and iconBitmap are shared with the source. The
	 * _id field is not copied, so it keeps ItemData's default.
	 */
	private ItemData cloneItemData(ItemData itemData) {
		ItemData itemDataClone = new ItemData();
		itemDataClone.owner = itemData.owner;
		itemDataClone.type = itemData.type;
		itemDataClone.packageName = itemData.packageName;
		itemDataClone.activityName = itemData.activityName;
		itemDataClone.intent = itemData.intent;
		itemDataClone.preInstalled = itemData.preInstalled;
		itemDataClone.title = itemData.title;
		itemDataClone.isHidden = itemData.isHidden;
		itemDataClone.iconBitmap = itemData.iconBitmap;
		return itemDataClone;
	}

	private void editAppsForTab() {
		final CustomChoiceDialog customChoiceDialog = ((LauncherApplication)mContext).getLauncher().getMainWindow().getAppListDialog();
		customChoiceDialog.initUI(0, LConfig.AllAppPage.column
				* LConfig.AllAppPage.row, false);
		// Pre-marks the apps already in the current custom tab, so the dialog opens showing the
		// tab's existing selection.
		customChoiceDialog
				.checkSelected(mCustomTabsInfo
						.getTabItemInfoList()
						.get(getCurrentCustomTabIndex())
						.getPageDataList());
		customChoiceDialog.show();
		customChoiceDialog
				.setListener(new CustomChoiceDialogListenerAdapter() {

					@Override
					public void onConfirm() {
						// The index and title are read when the user confirms. updateAppsForTab
						// checks them again with isTabInfoValid.
						final int tabIndexInCustomTab = getCurrentCustomTabIndex();
						List<ItemData> optItemdataList = customChoiceDialog
								.getChoicedItemData();
						List<ItemData> appListCopy = new ArrayList<ItemData>();
						for (int i = 0; i < optItemdataList.size(); i++) {
							ItemData itemData = cloneItemData(optItemdataList
									.get(i));
							appListCopy.add(itemData);
						}
						optItemdataList = appListCopy;
						updateAppsForTab(
								tabIndexInCustomTab,
								mCustomTabsInfo.getTabItemInfoList()
										.get(tabIndexInCustomTab).getTitle(),
								(ArrayList<ItemData>) optItemdataList);
					}
				});

	}

	/**
	 * Both the index and the title must match, so a caller holding an index from before a tab was
	 * removed, reordered or renamed is ignored. It does not touch the wrong tab.
	 */
	private boolean isTabInfoValid(int tabIndex, String tabTitle) {
		if (tabIndex >= 0 && tabIndex < mCustomTabsInfo.getTabItemInfoList().size()) {
			AppDrawerViewportModel appDrawerPageModelInfo = mCustomTabsInfo
					.getTabItemInfoList().get(tabIndex);
			if (appDrawerPageModelInfo.getTitle().equals(tabTitle)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Single-app entry point for callers outside this window. The app is appended only if the
	 * index and title still identify the same custom tab.
	 */
	public void installAppForTab(int tabIndex, String tabTitle, ItemData data) {
		if (isTabInfoValid(tabIndex, tabTitle)) {
			ArrayList<ItemData> dataList = new ArrayList<ItemData>();
			dataList.add(data);
			addAppsForTab(tabIndex, tabTitle, dataList);
		}
	}

	/**
	 * Flattens the pages in order. Pages of [A,B] and [C] give [A,B,C].
	 */
	private List<ItemData> transferDataList(
			List<List<ItemData>> pageDataList) {
		List<ItemData> resultList = new ArrayList<ItemData>();
		for (List<ItemData> pageData : pageDataList) {
			for (ItemData itemData : pageData) {
				resultList.add(itemData);
			}
		}
		return resultList;
	}

	/**
	 * The reverse of transferDataList. With 20 slots, 41 items become pages of 20, 20 and 1. An
	 * empty list gives no pages at all.
	 */
	private List<List<ItemData>> transferPageDataList(
			List<ItemData> dataList) {
		List<List<ItemData>> resultList = new ArrayList<List<ItemData>>();
		int length = LConfig.AllAppPage.column * LConfig.AllAppPage.row;
		Iterator<ItemData> ite = dataList.iterator();
		List<ItemData> pageDataList = new ArrayList<ItemData>();
		while (ite.hasNext()) {
			pageDataList.add(ite.next());
			if (pageDataList.size() == length) {
				resultList.add(pageDataList);
				pageDataList = new ArrayList<ItemData>();
			}
		}
		if (pageDataList.size() > 0) {
			resultList.add(pageDataList);
		}
		return resultList;
	}

	public void updateAppsForTab(int tabIndex, String tabTitle,
			ArrayList<ItemData> itemdataList) {
		// selectedList is the same object as itemdataList. The two diff passes below finish before
		// checkRemovewItem starts removing entries from that list.
		ArrayList<ItemData> selectedList = itemdataList;
		if (isTabInfoValid(tabIndex, tabTitle)) {
			AppDrawerViewportModel appDrawerViewportInfo = mCustomTabsInfo
					.getTabItemInfoList().get(tabIndex);
			List<List<ItemData>> pageDataList = appDrawerViewportInfo
					.getPageDataList();
			// 比较提取需要删除和添加的项
			// 他们在数据库里的数据也需要删除和添加
			// 但不需要修改
			List<ItemData> beRemovedList = new ArrayList<ItemData>();
			for (List<ItemData> pageData : pageDataList) {
				for (ItemData itemData : pageData) {
					boolean founded = false;
					for (ItemData item : selectedList) {
						// Items are matched by the string form of their intent. A hidden item
						// counts as found, so editing a tab never removes its hidden apps.
						if (item.intent.toString().equals(
								itemData.intent.toString())
								|| itemData.isHidden==ConstVal.HiddenState.HIDDEN.ordinal()) {
							founded = true;
							break;
						}
					}
					if (!founded) {
						beRemovedList.add(itemData);
					}
				}
			}

			// Add app
			List<ItemData> beAddedList = new ArrayList<ItemData>();
			for (ItemData item : selectedList) {
				boolean founded = false;
				for (List<ItemData> pageData : pageDataList) {
					for (ItemData itemData : pageData) {
						if (itemData.intent.toString().equals(
								item.intent.toString())) {
							founded = true;
							break;
						}
					}
					if (founded) {
						break;
					}
				}
				if (!founded) {
					beAddedList.add(item);
				}
			}

			// 更新内部数据结构
			List<ItemData> dataList = transferDataList(pageDataList);
			for (ItemData itemData : beRemovedList) {
				dataList.remove(itemData);
			}

			for (ItemData itemData : beAddedList) {
				dataList.add(itemData);
			}

			pageDataList = transferPageDataList(dataList);
			appDrawerViewportInfo.setPageDataList(pageDataList);
			List<AllAppPageInfo> allappPageInfos = appDrawerViewportInfo
					.getPageModeList();
			// Walks the displayed page items. Each item that matches a selected entry consumes
			// that entry from itemdataList. Items that match nothing are queued for removal, so
			// only apps not already on the tab are left in the list.
			for (int i = allappPageInfos.size() - 1; i >= 0; i--) {
				List<AppItemInfo> appItemInfos = allappPageInfos.get(i)
						.getItemsInfoList();
				for (int j = 0; j < appItemInfos.size(); j++) {
					checkRemovewItem(allappPageInfos.get(i), appItemInfos.get(j),itemdataList);
				}
			}
			
			// Removes the queued items and their customtab rows. The remaining new items are then
			// appended to the end of the tab.
			removeItem(appDrawerViewportInfo);
			
			addAppsForTab(tabIndex, tabTitle, itemdataList);
		}
	}

	private void addAppsForTab(int tabIndex, String tabTitle,
			ArrayList<ItemData> itemdataList) {
		AppDrawerViewportModel appDrawerViewportInfo = mCustomTabsInfo
				.getTabItemInfoList().get(tabIndex);
		// Each item goes on the last page unless there is no page yet or the last page already
		// holds column * row items. In that case a new page is appended first. With 20 slots and a
		// last page of 19, one app fills it and the next one starts a new page.
		for (int i = 0; i < itemdataList.size(); i++) {

			boolean needNewPage = false;
			PageModel pageModel = null;
			if (appDrawerViewportInfo.getPageModeList().size() == 0) {
				needNewPage = true;
			} else {
				pageModel = appDrawerViewportInfo.getPageModeList().get(
						appDrawerViewportInfo.getPageModeList().size() - 1);
			}
			if (needNewPage
					|| ((AllAppPageInfo) pageModel)
							.getItemsInfoList().size() >= LConfig.AllAppPage.column
							* LConfig.AllAppPage.row) {
				needNewPage = true;
			}
			AppItemInfo itemInfo = new LauncherButtonInfo(
					mContext, itemdataList.get(i));
			// The new button gets an _id of -1 instead of the id carried by the source ItemData.
			itemInfo.getData()._id = -1;
			if (needNewPage) {
				AllAppPageInfo newTabPageInfo = new AllAppPageInfo(
						mContext, new ArrayList<ItemData>());
				appDrawerViewportInfo.appendPage(newTabPageInfo);
				newTabPageInfo.addItemInfo(itemInfo,
						LConfig.AllAppPage.column
								* LConfig.AllAppPage.row - 1, tabTitle,
						tabIndex);
				// When this is the tab's first page, the tab's current page index is set to 0.
				if (appDrawerViewportInfo.getPageModeList().size() < 2) {
					mCustomTabsInfo.getTabItemInfoList().get(tabIndex)
							.setCurrentPageIndex(0);
				}
			} else {
				((AllAppPageInfo) pageModel).addItemInfo(
						itemInfo, LConfig.AllAppPage.column
								* LConfig.AllAppPage.row - 1, tabTitle,
						tabIndex);
			}
		}
		// Passing the unchanged type skips the preference write but still re-broadcasts the type,
		// so every tab refreshes after the additions.
		setLayoutType(mLayoutType);
	}

	/**
	 * Queues iteminfo for removal unless its intent matches an entry in itemdataList. A match
	 * consumes that entry, so a second page item with the same intent is queued. Example: with
	 * selection [A,B], item A matches at j = 0 and leaves [B]. Item C then fails against the
	 * single B and is queued.
	 */
	private void checkRemovewItem(AllAppPageInfo itemsContainerInfo,AppItemInfo iteminfo,ArrayList<ItemData> itemdataList) {	
		for(int j = itemdataList.size()-1;j>=0;j--){	
			if(itemdataList.size()==1){
				if(!iteminfo.getData().intent.toString().equals(itemdataList.get(0).intent.toString())){
					doRemoveItemsContainerInfos.add(itemsContainerInfo);
					beremoveAppItemInfos.add(iteminfo);
				}else {
					itemdataList.remove(0);
					return;
				}
			}else {
				if(iteminfo.getData().intent.toString().equals(itemdataList.get(j).intent.toString())){
					itemdataList.remove(j);
					return;
				}else {
					if(j==0){
						doRemoveItemsContainerInfos.add(itemsContainerInfo);
						beremoveAppItemInfos.add(iteminfo);
					}
				}
			}
		}
		// Covers an empty selection. The loop does not run, so every item is queued.
		if(itemdataList.size()==0){
			doRemoveItemsContainerInfos.add(itemsContainerInfo);
			beremoveAppItemInfos.add(iteminfo);
		}
	}
	
	private void removeItem(AppDrawerViewportModel info){
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < doRemoveItemsContainerInfos.size(); i++) {
			// Joins the queued ids. Ids 7 and 9 give "7,9,", which is trimmed to "7,9" and run as
			// "delete from customtab where _id in ( 7,9 )". When nothing is queued, the buffer
			// stays empty and no SQL runs.
			stringBuffer.append((beremoveAppItemInfos.get(i).getData()._id) + ",");
			info.removeDrawerItemFromDrawerPage(
					doRemoveItemsContainerInfos.get(i),
					beremoveAppItemInfos.get(i));
		}
		if (stringBuffer.length() > 1) {
			String condition = stringBuffer.substring(0,
					stringBuffer.length() - 1);
			String sql = "delete from customtab " + "where " + "_id"
					+ " in " + "( " + condition + " )";
			((LauncherApplication)mContext).getDBService().execSQLCmd(sql);
		}
		doRemoveItemsContainerInfos = new ArrayList<AllAppPageInfo>();
		beremoveAppItemInfos = new ArrayList<AppItemInfo>();
	}
	
	
	/**
	 * 各显示容器调用这个接口去设置显示模式，不过由于只有一个组件需要负责广播它，所以这里叫做广播的
	 * Set a new type to all display container.This is a broadcast event, and
	 * the caller of this method must be the only one who effects current layout
	 * mode, like setting menu
	 * 
	 * @param type
	 */
	private void setLayoutType(DrawerLayoutType type) {
		// The type is persisted only when it changes. The broadcast below runs every time, which
		// addAppsForTab relies on to refresh the tabs.
		if (mLayoutType != type) {
			mLayoutType = type;
			switch (type) {
			case GRID_LAYOUT_ALPHABET:
				currentLayoutType = "GRID_LAYOUT_ALPHABET";
				break;
			case LIST_LAYOUT_ALPHABET:
				currentLayoutType = "LIST_LAYOUT_ALPHABET";
				break;
			case GRID_LAYOUT_MODIFY_TIME:
				currentLayoutType = "GRID_LAYOUT_MODIFY_TIME";
				break;
			case LIST_LAYOUT_MODIFY_TIME:
				currentLayoutType = "LIST_LAYOUT_MODIFY_TIME";
				break;
			case GRID_LAYOUT_MOST_USED:
				currentLayoutType = "GRID_LAYOUT_MOST_USED";
				break;
			}
			SharedPreferences layoutTypeSP = mContext.getSharedPreferences(
					"Settings", Context.MODE_PRIVATE);
			Editor editor = layoutTypeSP.edit();
			editor.putString("currentLayoutType", currentLayoutType);
			editor.commit();
		}
		if (mAllAppTab != null)
			mAllAppTab.onLayoutTypeChanged(mLayoutType);
		if (mWidgetTab != null)
			mWidgetTab.onLayoutTypeChanged(mLayoutType);
		for (AppDrawerTab tab : mCustomAppTabList) {
			tab.onLayoutTypeChanged(mLayoutType);
		}
	}

	/**
	 * The tab menu shares onMenuItemClick with the drawer menu. Its actions work on the selected
	 * custom tab via getCurrentCustomTabIndex.
	 */
	private void showTabItemMenu(View v) {
		PopupMenu tabPopupMenu = new PopupMenu(mContext, v);
		MenuInflater inflater = tabPopupMenu.getMenuInflater();
		inflater.inflate(R.menu.drawer_window_tab_menu,
				tabPopupMenu.getMenu());
		tabPopupMenu.setOnMenuItemClickListener(this);
		tabPopupMenu.show();
	}

	private void rebuildTabs(boolean recentTabHide) {
		if (mTabHost != null) {
			// Selection goes back to the all-apps tab before the tabs are cleared and recreated.
			// Any earlier selection is lost.
			mTabHost.setCurrentTab(0);
			mTabHost.clearAllTabs();
			createTab(mContext.getResources().getString(R.string.default_app_tab), TAB_ID_ALLAPP);
			createTab(mContext.getResources().getString(R.string.default_widget_tab), TAB_ID_WIDGET);
			if (!recentTabHide) {
				createTab(mContext.getResources().getString(
						R.string.default_recent_tab), TAB_ID_RECENT);
			}
			// Custom ids come from list positions, so after a removal the remaining tabs get
			// consecutive ids that match mCustomAppTabList again.
			for (int i = 0; i < mCustomTabsInfo.getTabItemInfoList().size(); i++) {
				createTab(mCustomTabsInfo.getTabItemInfoList().get(i).getTitle(),
						TAB_ID_CUSTOM + i);
			}
		}
	}

	@Override
	public void onCustomTabAdded(String tabtitle,
			AppDrawerViewportModel tabmodel) {

		AppDrawerTab drawerTab = new AppDrawerTab(mContext, this,
				tabmodel, DrawerTab.DrawerType.TAB_CUSTOM);
		// The current layout is applied before the tab is shown, so it matches the other tabs.
		drawerTab.onLayoutTypeChanged(mLayoutType);
		mCustomAppTabList.add(drawerTab);
		// The id comes from the list size after adding, so the first custom tab gets 1 + 3 - 1 =
		// 3. It is then selected at position 3, or at 2 when the recent tab is hidden.
		createTab(tabtitle, mCustomAppTabList.size() + TAB_ID_CUSTOM - 1);
		// the tab index is one lower than the tab id while the recent tab is hidden
		mTabHost.setCurrentTab(recentTabHide ? mCustomAppTabList.size() + TAB_ID_CUSTOM - 2
				: mCustomAppTabList.size() + TAB_ID_CUSTOM - 1);
	}

	@Override
	public void onCustomTabRemoved(int tabIndex) {
		// Signals are disconnected before the view is dropped. Rebuilding is required because the
		// ids of later custom tabs shift down by one.
		mCustomAppTabList.get(tabIndex).disconnectStateSignals();
		mCustomAppTabList.remove(tabIndex);
		rebuildTabs(recentTabHide);
	}

	@Override
	public void onCustomTabRenamed(int customTabIndex, String newName) {
		// Only the selected tab's indicator is updated. Rename is offered only on the current tab,
		// so customTabIndex is not needed here.
		TextView tabviewTitle = (TextView) ((LinearLayout) mTabHost
				.getCurrentTabView()).findViewById(R.id.tab_title);
		tabviewTitle.setText(newName);
	}

	@Override
	protected void onDndEntered(int fromWhere, int where, Object dragobject) {
		// Starting a drag from the drawer switches the launcher into HOME_ADD mode.
		WindowSwitcher.getInstance().changeOperationModeTo(
				WindowSwitcher.WindowModeType.HOME_ADD);
	}

	public void onBackPressed() {
		// Dismisses the latest popup and dialogs if they were ever created. The first back press
		// closes search and stays in the drawer; otherwise the launcher returns to HOME_NORMAL.
		if (appDrawerPopupMenu != null) {
			appDrawerPopupMenu.dismiss();
		}
		if (switchLayoutTypeDialog != null) {
			switchLayoutTypeDialog.dismiss();
		}
		if (inputTabNameDialog != null) {
			inputTabNameDialog.dismiss();
		}
		if(isSearch){
			mSearchWindow.setVisibility(View.INVISIBLE);
			mSearchWindow.getmSearchView().setQuery("", false);
			WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.DRAWER);
			isSearch = false;
		}else {
			WindowSwitcher.getInstance().changeOperationModeTo(
					WindowModeType.HOME_NORMAL);
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with the parent's specs. The window's own size resolves from 0, so
		// it takes the spec size only under EXACTLY and measures 0 under AT_MOST or UNSPECIFIED.
		measureChildren(widthMeasureSpec,heightMeasureSpec);
		setMeasuredDimension(resolveSizeAndState(0, widthMeasureSpec, 0),
				resolveSizeAndState(0, heightMeasureSpec, 0));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for(int i=0 ; i<count ; i++){
			View child = getChildAt(i);
			// Every child fills the whole window, so the tab host, loading view and search overlay
			// stack. Which one shows depends on visibility and child order.
			child.layout(0, 0, r - l, b - t);
		}
	}

	public SearchableViewGroup getmSearchWindow() {
		return mSearchWindow;
	}

	public void setmSearchWindow(SearchableViewGroup mSearchWindow) {
		this.mSearchWindow = mSearchWindow;
	}


}
