/*
 * Keeps the launcher's layout sizes and settings in static fields grouped by screen area, so any
 * code reads them without an instance. They are filled in two passes that must run in this order:
 * init measures the display, turns the reference dp sizes into px through dpToPix and swaps the
 * grids for landscape, then loadPreferences overwrites grids, dock, margins and flags from the
 * saved settings. Because init resets the grid and dock fields, calling it alone drops the saved
 * grid and dock choices until loadPreferences runs again. A few helpers turn resources, drawables
 * and views into bitmaps.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.drarevan.launcher.theme.ThemeUtilities;

/**
 * Process-wide layout and settings values. Sizes are in px unless the name ends with Dp.
 * {@link #init(Context)} sets the display-dependent values, {@link #loadPreferences(SharedPreferences)}
 * the saved settings; the settings screens change the fields while the app runs.
 */
public class LConfig {

	public enum Orientation {PORTRAIT, LANDSCAPE} ;

	/**
	 * Pixels per dp, 1 until init reads the display; every dpToPix result depends on it, so sizes
	 * taken before init use 1.
	 */
	public static float density = 1.0f;
	/**
	 * Set in init from the configuration; loadPreferences picks the portrait or the landscape keys
	 * by it.
	 */
	public static Orientation ORIENTATION = Orientation.PORTRAIT;

	public static boolean screenScrollLoop = true;
	public static boolean moveWallpaper = true;
	public static boolean isHomeScreenLock = false;
	public static boolean isLabelVisible = true;
	public static boolean autoCreateAppIcons = false;
	public static ConstVal.FolderType folderType = ConstVal.FolderType.DEFAULT;
	/**
	 * loadPreferences maps the saved speed to 600, 400, 200 or 100, with 400 for any name it does
	 * not list.
	 */
	public static int animationSpeedDuration = 400;
	/**
	 * init overwrites this with 5 dp in px, e.g. 10 at density 2.
	 */
	public static int pageSwitchTouchSlop = 10;
	/**
	 * loadPreferences sets this to one drawer page, e.g. 4 columns × 5 rows = 20, the value here.
	 */
	public static int recentDataBufferSize = 20;
	public static int googlePlayCount = 0;
	public static boolean isNeedHideSmartIcon = false;
	public static boolean usePropertyAnimation = true;
	// widget cell size used to turn a widget's minimum size into cell spans
	public static float systemCellWidth = 70;

	// folder icon: 4 thumbnails plus one for the last added item
	public static final int FOLDERBUTTON_THUMBNAIL_COUNT = 4;

	public static class MainWindow {
		public static int screenWidth;
		public static int screenHeight;
		// share of the screen used by the home pages, the dock takes the rest
		public static double splitLine = 0.88;
		/**
		 * Icon scale from the icon size setting, 1 when unset; init never resets it.
		 */
		public static float iconWidthRate = 1.0f;
	}

	public static class LauncherPage {
		// grid the built-in widgets and the folder capacity are made for
		public static int defaultColumnCount = 4;
		public static int defaultRowCount = 5;
		public static int oldcolumn = 4;
		public static int column = 4;
		public static int row = 5;
		/**
		 * Landscape grid; init and loadPreferences copy the current grid here only in landscape,
		 * so in portrait it keeps whatever was last set.
		 */
		public static int column_land = 5;
		public static int row_land = 4;
		public static int iconWidthDp = 54;
		public static int iconWidthDelta = 0;
		/**
		 * 108 is 54 dp at density 2; init recomputes it from iconWidthDp and iconWidthDelta.
		 */
		public static int iconWidth = 108;
		public static int widthMarginDp = 5;
		public static int topMargin;
		public static int bottomMargin;
		public static int leftMargin;
		public static int rightMargin;
	}

	public static class AllAppPage {
		public static int column = 4;
		public static int row = 5;
		public static int column_land = 5;
		public static int row_land = 4;
		public static int iconWidth = 108;
		public static int topMargin;
		public static int bottomMargin;
		public static int leftMargin;
		public static int rightMargin;
		public static int bottomOffset;
	}

	public static class Dock {
		public static int column = 5;
		public static int row = 1;
		public static int MAX_COUNT = 5;
		/**
		 * Only loadPreferences sets this; init leaves it.
		 */
		public static int pageCount = 1;
		public static int iconWidth = 96;
		public static int topMargin;
		public static int bottomMargin;
		public static int leftMargin;
		public static int rightMargin;
	}

	public static class FolderView {
		public static int column = 4;
		public static int maxColumn = 4;
		public static int maxRow = 5;
		public static int topMargin;
		public static int bottomMargin;
		public static int leftMargin;
		public static int rightMargin;
		public static int folderTitleHeight;
	}

	public static class LauncherButton {
		public static float fontSize = 12;
		public static float fontSizeNormal = 12;
		public static int textLines = 1;
		public static int textHeight;
		public static int iconTextSpace;
	}

	public static class DialogChoiceApp {
		public static int row = 5;
		public static int column = 4;
		public static int iconWidth = 96;
		public static int titleHeight;
		public static int areaHeight;
		public static int buttontSpace;
		public static int buttontSpaceVertical;
		public static int containerPaddingLeft;
		public static int containerPaddingRight;
		public static int containerPaddingTop;
		public static int containerPaddingBottom;
		public static int pagePaddingLeft;
		public static int pagePaddingRight;
		public static int pagePaddingTop;
		public static int pagePaddingBottom;
	}

	public static class ScreenEditMode {
		public static double pageWidthZoomOut = 0.8;
		public static double pageHeightZoomOut = 0.8;
		public static int addButtonWidth;
		public static int removeButtonWidth;
		public static int pageIndicatorMarginPageInScreenEditMode;
		public static int pageTopMargin;
		public static int pageSpaceMargin;
		public static int menuIconWidth;
	}

	public static class HomeAddMode {
		public static int pageTopMargin;
	}

	public static class AllAppMenu {
		public static int BackToWorkspaceButtonWidth;
	}

	public static class PageIndicator {
		public static int cellWidth;
		public static int spacing;
		public static int bottomOffset;
	}

	public static class DeleteZoneArea {
		public static int trashButtonHeight;
		public static int deleteHeight;
	}

	public static class WidgetPage {
		public static int column = 2;
		public static int row = 3;
		public static int topMargin;
		public static int bottomMargin;
		public static int leftMargin;
		public static int rightMargin;
	}

	public static class SearchResult {
		public static int column = 4;
		public static int row = 4;
		public static int iconWidth;
		public static float fontSize = 12;
		public static int topMargin;
		public static int bottomMargin;
		public static int leftMargin;
		public static int rightMargin;
	}

	// set by the page preview window when it lays out
	public static class PageThumbnailMode {
		public static float cellSpace;
		public static float allPageTopMarginDp;
		public static float allPageBottomMarginDp;
	}

	public static class Theme {
		/**
		 * Key of the saved theme name, read in loadPreferences.
		 */
		public static final String PREFERENCE_KEY = "currentTheme";
		public static String currentTheme = ThemeUtilities.DefaultThemeName;
		public static float fontSize = 12;
		public static int previewSacing = 8;
	}

	/**
	 * Sets density, orientation, screen size and every size in px from the display (the dp values
	 * are those of the reference phone in DevicesConfig), lets DevicesConfig override them for known
	 * phones, then turns the grids for landscape. Call it again when the configuration changes,
	 * followed by loadPreferences.
	 */
	public static void init(Context context) {
		// density, widthPixels and heightPixels from these metrics drive every size below.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		ORIENTATION = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? Orientation.LANDSCAPE : Orientation.PORTRAIT;

		MainWindow.screenWidth = dm.widthPixels;
		MainWindow.screenHeight = dm.heightPixels;
		// Reset to the default on each call, like the other values here.
		MainWindow.splitLine = 0.88;

		pageSwitchTouchSlop = dpToPix(5);
		// 70 dp in px, e.g. 140 at density 2.
		systemCellWidth = 70 * density;

		LauncherPage.iconWidthDp = 54;
		LauncherPage.iconWidthDelta = 0;
		// Rounds 54 dp to px by adding 0.5 before the cast truncates, then adds iconWidthDelta as
		// px: at density 1.5, 81 + 0.5 = 81.5 gives 81.
		LauncherPage.iconWidth = (int) (LauncherPage.iconWidthDp * density + 0.5 + LauncherPage.iconWidthDelta);
		// The portrait default grid; a saved grid replaces it only in loadPreferences.
		LauncherPage.column = LauncherPage.defaultColumnCount;
		LauncherPage.row = LauncherPage.defaultRowCount;
		LauncherPage.topMargin = dpToPix(5);
		LauncherPage.bottomMargin = dpToPix(10);
		LauncherPage.leftMargin = dpToPix(LauncherPage.widthMarginDp);
		LauncherPage.rightMargin = dpToPix(LauncherPage.widthMarginDp);

		// The drawer uses the same icon size as the home pages.
		AllAppPage.iconWidth = LauncherPage.iconWidth;
		AllAppPage.column = 4;
		AllAppPage.row = 5;
		AllAppPage.topMargin = dpToPix(10);
		AllAppPage.bottomMargin = dpToPix(10);
		AllAppPage.leftMargin = dpToPix(10);
		AllAppPage.rightMargin = dpToPix(10);
		// 22.5 dp at density 1.5 is 33.75 + 0.5 = 34.25, so 34 px.
		AllAppPage.bottomOffset = dpToPix(22.5f);

		Dock.iconWidth = dpToPix(48);
		Dock.column = 5;
		Dock.row = 1;
		Dock.MAX_COUNT = 5;
		Dock.topMargin = 0;
		Dock.bottomMargin = 0;
		Dock.leftMargin = dpToPix(2.5f);
		Dock.rightMargin = dpToPix(2.5f);

		FolderView.topMargin = dpToPix(5);
		FolderView.bottomMargin = dpToPix(5);
		FolderView.leftMargin = dpToPix(5);
		FolderView.rightMargin = dpToPix(5);
		FolderView.folderTitleHeight = dpToPix(39);

		LauncherButton.iconTextSpace = dpToPix(1.5f);
		LauncherButton.textHeight = dpToPix(20.5f);
		LauncherButton.fontSize = 12;
		LauncherButton.fontSizeNormal = 12;
		LauncherButton.textLines = 1;

		DialogChoiceApp.iconWidth = dpToPix(48);
		DialogChoiceApp.titleHeight = dpToPix(20);
		DialogChoiceApp.areaHeight = dpToPix(48);
		DialogChoiceApp.buttontSpace = dpToPix(8);
		DialogChoiceApp.buttontSpaceVertical = dpToPix(8);
		DialogChoiceApp.containerPaddingLeft = dpToPix(10);
		DialogChoiceApp.containerPaddingRight = dpToPix(10);
		DialogChoiceApp.containerPaddingTop = dpToPix(10);
		DialogChoiceApp.containerPaddingBottom = dpToPix(10);
		DialogChoiceApp.pagePaddingLeft = dpToPix(5);
		DialogChoiceApp.pagePaddingRight = dpToPix(5);
		DialogChoiceApp.pagePaddingTop = dpToPix(5);
		DialogChoiceApp.pagePaddingBottom = dpToPix(5);

		PageIndicator.cellWidth = dpToPix(21);
		PageIndicator.spacing = dpToPix(5);
		PageIndicator.bottomOffset = dpToPix(5);

		ScreenEditMode.addButtonWidth = dpToPix(80);
		ScreenEditMode.removeButtonWidth = dpToPix(20);
		ScreenEditMode.pageIndicatorMarginPageInScreenEditMode = dpToPix(10);
		ScreenEditMode.pageTopMargin = dpToPix(10);
		ScreenEditMode.pageSpaceMargin = dpToPix(15);
		ScreenEditMode.menuIconWidth = dpToPix(60);

		HomeAddMode.pageTopMargin = dpToPix(60);
		AllAppMenu.BackToWorkspaceButtonWidth = dpToPix(39);

		DeleteZoneArea.trashButtonHeight = dpToPix(48);
		// 2.3 times the trash button, truncated: 48 dp at density 2 gives 96 px and a delete zone
		// of 220 px.
		DeleteZoneArea.deleteHeight = (int) (DeleteZoneArea.trashButtonHeight * 2.3);

		WidgetPage.column = 2;
		WidgetPage.row = 3;
		WidgetPage.topMargin = dpToPix(8);
		WidgetPage.bottomMargin = dpToPix(8);
		WidgetPage.leftMargin = dpToPix(8);
		WidgetPage.rightMargin = dpToPix(8);

		SearchResult.iconWidth = dpToPix(48);
		SearchResult.topMargin = dpToPix(10);
		SearchResult.bottomMargin = dpToPix(10);
		SearchResult.leftMargin = dpToPix(10);
		SearchResult.rightMargin = dpToPix(10);

		// Called after the defaults and before the landscape swap, so whatever grid values it
		// leaves are taken as portrait ones and turned below.
		DevicesConfig.updateConfig(dm);

		// the grids above are for portrait; landscape turns them (as the grid settings do)
		if (ORIENTATION == Orientation.LANDSCAPE) {
			// same landscape size as the add-apps dialog uses for itself
			updateDialogChoiceAppRowColumn(LauncherPage.column - 2, LauncherPage.row + 2);
			// The dialog size just above read the grid before this swap: with 4 × 5 it gets 2 rows
			// and 7 columns. The swap then turns a 4 × 5 portrait page into 5 columns by 4 rows
			// and keeps that as the landscape grid as well.
			int tmp = LauncherPage.column;
			LauncherPage.column = LauncherPage.row;
			LauncherPage.row = tmp;
			LauncherPage.column_land = LauncherPage.column;
			LauncherPage.row_land = LauncherPage.row;
			tmp = AllAppPage.column;
			AllAppPage.column = AllAppPage.row;
			AllAppPage.row = tmp;
			AllAppPage.column_land = AllAppPage.column;
			AllAppPage.row_land = AllAppPage.row;
			// One row of 5 dock cells becomes one column of 5; loadPreferences sets the dock again
			// from the saved count.
			tmp = Dock.column;
			Dock.column = Dock.row;
			Dock.row = tmp;
			// The 2 × 3 widget page becomes 3 columns by 2 rows.
			tmp = WidgetPage.column;
			WidgetPage.column = WidgetPage.row;
			WidgetPage.row = tmp;
		} else {
			// In portrait the dialog takes the page grid as it is: 5 rows and 4 columns by
			// default.
			updateDialogChoiceAppRowColumn(LauncherPage.row, LauncherPage.column);
		}
	}

	/**
	 * Loads the saved settings (SharedPreferences "Settings"), with the keys, values and defaults of
	 * the settings screens. Call it after init: the grids depend on the orientation.
	 */
	public static void loadPreferences(SharedPreferences sp) {
		// Landscape reads the keys ending in _land, so each orientation keeps its own saved grid.
		boolean landscape = ORIENTATION == Orientation.LANDSCAPE;

		// grids are saved as "column/row", "0/0" when never set
		String grid = sp.getString(landscape ? "desktopGridPreference_land" : "desktopGridPreference", "0/0");
		// Any other value holds two integers split by a slash, column first, so "6/5" gives 6
		// columns and 5 rows.
		if (!"0/0".equals(grid)) {
			String[] cr = grid.split("/");
			LauncherPage.column = Integer.parseInt(cr[0]);
			LauncherPage.row = Integer.parseInt(cr[1]);
			// In landscape the saved grid also becomes the landscape grid; in portrait column_land
			// and row_land are left as they were.
			if (landscape) {
				LauncherPage.column_land = LauncherPage.column;
				LauncherPage.row_land = LauncherPage.row;
			}
		}
		// The drawer grid is read the same way, from its own pair of keys.
		grid = sp.getString(landscape ? "drawerGridPreference_land" : "drawerGridPreference", "0/0");
		if (!"0/0".equals(grid)) {
			String[] cr = grid.split("/");
			AllAppPage.column = Integer.parseInt(cr[0]);
			AllAppPage.row = Integer.parseInt(cr[1]);
			if (landscape) {
				AllAppPage.column_land = AllAppPage.column;
				AllAppPage.row_land = AllAppPage.row;
			}
		}
		// the recent tab keeps one drawer page
		recentDataBufferSize = AllAppPage.column * AllAppPage.row;

		// Applied only when a margin is saved; otherwise the margins from init stay, which already
		// use the current widthMarginDp.
		if (sp.contains("homeScreenWidthMarginPreference")) {
			updateHomeScreenWidthMargin(sp.getInt("homeScreenWidthMarginPreference", LauncherPage.widthMarginDp));
		}

		// the dock is one row in portrait, one column in landscape
		int dockCount = sp.getInt("dockButtonCountPreference", Dock.column * Dock.row);
		// The default is the dock's cell count after init, 5 in both orientations, since the swap
		// keeps column × row at 5.
		if (landscape) {
			Dock.column = 1;
			Dock.row = dockCount;
		} else {
			Dock.column = dockCount;
			Dock.row = 1;
		}
		// init never sets the page count, so the saved value or 1 is all it gets.
		Dock.pageCount = sp.getInt("dockPageCountPreference", 1);

		screenScrollLoop = sp.getBoolean("screenScrollLoopPreference", true);
		moveWallpaper = sp.getBoolean("scrollWallpaperPreference", true);
		autoCreateAppIcons = sp.getBoolean("autoCreateAppIconsPreference", false);
		// The saved flag hides labels, so it is inverted: with nothing saved, labels show.
		isLabelVisible = !sp.getBoolean("labelVisibilityPref", false);
		isHomeScreenLock = sp.getBoolean("homeScreenLockPreference", false);

		// 1 and 2 pick NOVA and IOS; 0 or any other number gives DEFAULT.
		int folder = sp.getInt("folderTypePreference", 0);
		if (folder == 1) {
			folderType = ConstVal.FolderType.NOVA;
		} else if (folder == 2) {
			folderType = ConstVal.FolderType.IOS;
		} else {
			folderType = ConstVal.FolderType.DEFAULT;
		}

		// Saved as an enum constant name; the default is the name of
		// ConstVal.DEFAULT_ANIMATIONSPEED_TYPE.
		String speed = sp.getString("animationSpeedPreference", ConstVal.DEFAULT_ANIMATIONSPEED_TYPE.name());
		if (speed.equals("ONE")) {
			animationSpeedDuration = 600;
		} else if (speed.equals("THREE")) {
			animationSpeedDuration = 200;
		} else if (speed.equals("FOUR")) {
			animationSpeedDuration = 100;
		} else {
			animationSpeedDuration = 400;
		}

		// A factor applied to icon size, 1.0 when unset.
		MainWindow.iconWidthRate = sp.getFloat("iconSizePreference", 1.0f);
		Theme.currentTheme = sp.getString(Theme.PREFERENCE_KEY, ThemeUtilities.DefaultThemeName);
	}

	/**
	 * Adds 0.5 before the cast truncates, so positive values round to nearest: 2.5 dp at density
	 * 1.5 is 3.75 + 0.5 = 4.25, so 4 px.
	 */
	public static int dpToPix(float dp) {
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Keeps the dp value as well, so the next init recomputes the same margins at the new density.
	 */
	public static void updateHomeScreenWidthMargin(int widthMarginDp) {
		LauncherPage.widthMarginDp = widthMarginDp;
		LauncherPage.leftMargin = dpToPix(widthMarginDp);
		LauncherPage.rightMargin = dpToPix(widthMarginDp);
	}

	/**
	 * Takes row first and column second, the reverse of the saved grid strings.
	 */
	public static void updateDialogChoiceAppRowColumn(int row, int column) {
		DialogChoiceApp.row = row;
		DialogChoiceApp.column = column;
	}

	/**
	 * BitmapFactory returns null when the resource cannot be decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * A BitmapDrawable gives back its own bitmap rather than a new one, so recycling the result
	 * also affects the drawable.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are drawn at their intrinsic size, at least 1 × 1, since a drawable
		// without one reports -1 and createBitmap rejects sizes below 1.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable keeps these bounds after the call.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The shape of the view filled with a translucent highlight: marks where a dragged item will land. */
	public static Bitmap createDragOutline(View v) {
		// At least 1 px each way, since createBitmap rejects a zero size, as a view not yet laid
		// out would give.
		int w = Math.max(v.getWidth(), 1);
		int h = Math.max(v.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		// Only the alpha of the drawn view is kept, so the outline follows its painted pixels; the
		// bitmap is then cleared and the shape drawn back in the highlight color at alpha 128 of
		// 255.
		Bitmap shape = bitmap.extractAlpha();
		bitmap.eraseColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		paint.setColor(v.getResources().getColor(android.R.color.holo_blue_light));
		paint.setAlpha(128);
		canvas.drawBitmap(shape, 0, 0, paint);
		// The alpha-only copy is not needed once drawn onto the result.
		shape.recycle();
		return bitmap;
	}

	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Empty when the package lookup fails.
			return "";
		}
	}
}
