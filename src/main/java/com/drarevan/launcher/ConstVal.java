/*
 * Holds the launcher's shared constants: enums for containers, item kinds, modes, transitions and
 * states; integer codes for menus, activity requests, handler messages and unlock reasons; timing
 * and ratio values; and the default user settings. It has no logic. DISTRMARKET and the DEBUG_
 * flags are non-final statics that can be reassigned while the program runs; every other field is
 * final.
 */
package com.drarevan.launcher;

/**
 * Every member is static or a nested enum (implicitly static), so the constants are read as
 * ConstVal.NAME without an instance.
 */
public final class ConstVal {

	public enum ItemsContainerType {LAUNCHER_PAGE, DOCK, ALL_APP_PAGE, FOLDER_VIEW, NONE} ;
	public enum ItemType {LAUNCHER_BUTTON, FOLDER_BUTTON, WIDGET, SHORTCUT} ;
	public enum ActionType {NONE, DRAWER, PREVIEWS, EDIT, NOTI, SEARCH} ;
	public enum AppDrawerLayoutType {GRID_LAYOUT, LIST_LAYOUT_ALPHABET, LIST_LAYOUT_MODIFY_TIME} ;
	public enum OperatingModeType {HOMESCREEN, HOMESCREEN_EDIT, ALLAPP, PAGE_PREVIEW} ;
	public enum DragObjectRelativePosition {NONE, LEFT, MIDDLE, RIGHT} ;
	public enum TopComponentType {HOMESCREEN, ALLAPP, FOLDER} ;

	/**
	 * Serves for two settings: the scroll-speed and animation-speed defaults further down both
	 * take a ScrollType value.
	 */
	public enum ScrollType {ONE, TWO, THREE, FOUR} ;

	public enum AppAnimationType {ANIM1, ANIM2, ANIM3, ANIM4, ANIM5, ANIM6, ANIM7, ANIM8, ANIM9, ANIM10};
	/**
	 * One enum covers both page-transition settings; the home and drawer defaults below pick
	 * different constants from it.
	 */
	public enum SwitcherType {CLASSICAL, FADE_IN_OUT, CUBE_INSIDE, CUBE_OUTSIDE, WINDMILL_2D, WINDMILL_3D, FLIPPY, CHARIOT, FLIP, FLIP_VERTICAL
			, CROSS_FADE, IN_OUT, CARD_STACK, BAYAN, SHADOW, GLASS, CUBE_BOUNCE} ;

	// menu ids
	public static final int MENU_SCREEN_EDIT =2;
	public static final int MENU_WALLPAPER_SETTINGS =3;
	public static final int MENU_SETTINGS =4;
	public static final int MENU_PREFS =5;
	public static final int MENU_ALLAPP =6;

	/**
	 * Its value 4 is also used by MENU_SETTINGS and REQUEST_SMS_SETTING, so the number alone does
	 * not say which of these it is; the code reading it must know the group.
	 */
	public static final int RequestCheckNewVersion = 4;

	/**
	 * TIME_EDITABLE_TO_DND_MESSAGE_VALUE is also 1, so these two message values only stay apart if
	 * they go to different handlers or are checked in different places.
	 */
	public static final int SwitchPageMessageValue = 1;
	public static final int SwitchPageTimeInterval = 1500;
	public static final float SwitchPagePaddingArea = 0.05f;

	public static final String EXTRA_CUSTOM_WIDGET = "custom_widget";
	public static final String QUICK_LAUNCHER_SERVICE_CLASS_NAME = "com.drarevan.launcher.quicklauncher.QuickLauncherService";

	public static final int TIME_EDITABLE_TO_DND = 300;
	public static final int TIME_EDITABLE_TO_DND_MESSAGE_VALUE = 1;
	public static final int ITEM_EDITABLE_ANIMATION_DURATION = 400;
	public static final int ITEM_TRANSITION_DURATION = 350;
	public enum SearchType {NORMAL_SEARCH, VOICE_SEARCH} ;
	public static final int ChoiceAppDialogDataLoadedMessage = 5;
	public static final int ChoiceAppDialogDataDestroyedMessage = 6;

	public enum DataLoaderTaskType {DATA_LOAD, DATA_DESTROY, NONE};

	//-------request code-------//
	public static final int REQUEST_PICK_APPWIDGET = 0;
	/**
	 * The REQUEST_ codes run from 0 to 14 with no gaps or repeats; a new one should take a number
	 * outside every range already used here.
	 */
	public static final int REQUEST_CREATE_APPWIDGET = 1;
	public static final int REQUEST_PICK_SHORTCUT = 2;
	public static final int REQUEST_DIAL_SETTING = 3;
	public static final int REQUEST_SMS_SETTING = 4;
	public static final int REQUEST_CREATE_FOLDER = 5;
	public static final int REQUEST_PICK_FILE = 6;
	public static final int REQUEST_LOCAL_FOLDER = 7;
	public static final int REQUEST_QUICK_POST_SETTING = 8;
	public static final int REQUEST_GMAIL_LABEL = 9;
	public static final int REQUEST_INSTANTE_MESSAGER = 10;
	public static final int REQUEST_ADD_APPS = 11;
	public static final int REQUEST_CHANGE_THEME = 12;
	public static final int REQUEST_BIND_APPWIDGET = 13;
	public static final int REQUEST_CONFIGURE_APPWIDGET = 14;

	/**
	 * The pattern codes use 15 to 20, just above REQUEST_CONFIGURE_APPWIDGET (14), so none equals
	 * a REQUEST_ code. The two LOCK_PATTERN_ codes are declared first but take the highest
	 * numbers.
	 */
	public static final int LOCK_PATTERN_REQ_CREATE_PATTERN = 19;
	public static final int LOCK_PATTERN_REQ_ENTER_PATTERN = 20;	
	public static final int REQ_CREATE_PATTERN = 15;
	public static final int REQ_ENTER_PATTERN = 16;
	public static final int REQ_CAPTCHA_PATTERN = 17;
	public static final int REQ_FORGOT_PATTERN = 18;
	public static final int APPWIDGET_HOST_ID = 256;
	/**
	 * The four unlock reasons are 0 to 3, distinct only among themselves; 0 and 1 also match other
	 * codes in this class.
	 */
	public static final int UNLOCK_FOR_HIDE_APP = 0;
	public static final int UNLOCK_FOR_LOCK_APP = 1;
	public static final int UNLOCK_FOR_LAUNCH_APP = 2;
	public static final int UNLOCK_FOR_CHANGE_PASSWORD = 3;
	public enum HiddenState {NOT_HIDDEN, HIDDEN} ;
	public enum DragViewDropType {NORMAL, REMOVE, UNSTAILL, SHOW_INFO} ;
	public enum DragActionType{ 
		DRAG_ACTION_MOVE, DRAG_ACTION_COPY, DRAG_ACTION_NEW, DRAG_ACTION_PAGE_PREVIEW} ;
	public static final int AddAppToPageFromAllAppWindow = 2;
	public static final int AddAppToPageFromAllAppWindowScrollPage =3;
	public static final float MOVE_WHOLE_PAGE_RATIO = 1.0f;
	public enum SwitchPageIntent {LEFT, RIGHT, MOVE, NONE} ;
	public enum RemoveInfoType {UNINSTALL, MOVETOLEFT, MOVETORIGHT} ;
	public static final String ALLAPPBUTTON_PACKAGENAME = "com.drarevan.allapp";
	public static final String APP_URL_OF_GOOGLEPLAY = "https://play.google.com/store/apps/details?id=com.drarevan.launcher";

	public enum TriangleDirection {UP, DOWN} ;
	public enum LayoutType {HOMESCREEN, ALLAPP, WIDGET, FOLDER} ;
	public static final String VIRTUAL_BUTTON_PACKAGE_NAME = "com.drarevan.emptypage"; 
	public enum TopControlDropTargetType {INFO_AND_UNINSTALL,REMOVE, INFO}; 
	public enum PositionInTheCell {NONE, LEFT, MIDDLE, RIGHT, TOP, BOTTOM} ;
	public enum CurrPageIndexChangedType{IMMEDIATELY, SMOOTH, LOOP};

	public enum FolderType {DEFAULT, NOVA, IOS};
	public static enum NetworkState {
		NET_NOT_CONNECT, NET_WIFI_CONNECT, NET_GPRS_CONNECT 
	};
	/**
	 * Starts as GOOGLE_PLAY but is not final, so it can change at run time. It names
	 * DistrPublishMarketType, which is declared further down; Java allows this for nested types.
	 */
	public static DistrPublishMarketType DISTRMARKET =DistrPublishMarketType.GOOGLE_PLAY;

	// debug log switches
	public static boolean DEBUG_STATEMACHINE = true;
	/**
	 * Unlike the constants above, these flags are plain static booleans that can be switched while
	 * running. Only DEBUG_STATEMACHINE starts true.
	 */
	public static boolean DEBUG_DRAG = false;
	public static boolean DEBUG_FOLDER = false;
	public static boolean DEBUG_EVENT = false;

	public static boolean DEBUG_PAGESWITCHER = false;
	public static boolean DEBUG_LAYOUT = false;
	public static boolean DEBUG_EDIT_MODE = false;
	public static boolean DEBUG_CHOICE_APP_DIALOG = false;
	public enum UpdateCheckingState {
		CHECK_CHECKING, CHECK_SUCCESS, CHECK_NO_VERSION_FIND, CHECK_ERROR 
	} ;
	public enum ThumbUseage {
		PAGE_PREV_USE,ALLAPP_MENU_USE};
	public enum DistrPublishMarketType 
	{
		GOOGLE_PLAY,AMAZON
	};
	public enum FolderStatus {
		BEGIN_OPEN, END_OPEN,BEGIN_CLOSE,END_CLOSE
	} ;
	// default settings
	public static final SwitcherType DEFAULT_HOMETRANSITION_TYPE = SwitcherType.GLASS;
	/**
	 * Each default names an enum constant directly, so renaming or removing GLASS, WINDMILL_3D,
	 * TWO, ANIM4 or NONE from its enum breaks compilation here.
	 */
	public static final SwitcherType DEFAULT_DRAWERTRANSITION_TYPE = SwitcherType.WINDMILL_3D;
	public static final ScrollType DEFAULT_SCROLLSPEED_TYPE = ScrollType.TWO;
	public static final ScrollType DEFAULT_ANIMATIONSPEED_TYPE = ScrollType.TWO;
	public static final AppAnimationType DEFAULT_APPANIMATION_TYPE = AppAnimationType.ANIM4;
	public static final ActionType DEFAULT_ACTION_TYPE = ActionType.NONE;     
	public enum SmartIconType  
	{
		NONE,NUMBER_NOTIFICATION,CALENDAR,CLOCK
	} ;

}
