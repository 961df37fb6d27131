/*
 * Builds a full-screen theme picker with a title bar at the top, a scrolling grid of preview tiles
 * in the middle and a bottom button that opens a store search. onCreate creates the views,
 * initScreenSize derives grid metrics from orientation and display size, and initData keeps the
 * installed packages whose names contain one of three theme package markers. initView then places
 * the tiles: the default theme first, the Colorful Stitch tile second and the installed themes
 * after them. Tapping a theme tile shows one shared ThemePreviewWindow over the grid, and Back
 * hides it again. onConfigurationChanged recomputes the metrics and repositions every tile by its
 * child index.
 */
package com.drarevan.launcher.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the grid metrics and layout params as fields so onConfigurationChanged can recompute and
 * reapply them after onCreate set them up.
 */
public class ThemeActivity extends Activity {

	private ThemePreviewWindow previewWindow;
	private int screenHeight;
	private int screenWidth;

	/**
	 * Set to 3 in portrait and 6 in landscape by initScreenSize; the initial 3 is overwritten
	 * before any tile is placed.
	 */
	private int column = 3;
	private int cellWidth;
	private int cellHeight;
	private int spacing;
	private float fontSize = LConfig.Theme.fontSize;
	/**
	 * Pixel height of one line of fontSize text; it stays zero until initScreenSize runs, and the
	 * title and button heights are derived from it.
	 */
	private int fontHeight = 0;

	private final String MORE_THEME_URL = "https://play.google.com/store/search?q=theme";
	private RelativeLayout mMainContainer = null;
	private PreviewItem drarevanThemeThumbnail = null;
	private ScrollView mScrollView = null;
	private TextView mTitle = null;
	private TextView moreThemeButton;

	/**
	 * Layout params of the bottom button, held as a field so its height and top margin can be
	 * recomputed on rotation.
	 */
	private FrameLayout.LayoutParams lp = null;
	private FrameLayout.LayoutParams scrollLp = null;
	private FrameLayout.LayoutParams titleLp = null;

	/**
	 * Root view: its children stack in the order they are added, so the preview window, added last
	 * on first tap, covers everything else.
	 */
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);

		container = new FrameLayout(this);
		mTitle = new TextView(this);
		mTitle.setText(R.string.theme);
		mTitle.setTextSize(fontSize);
		mTitle.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setPadding(10, 0, 0, 0);
		mTitle.setBackgroundColor(Color.rgb(0x99, 0x99, 0x99));
		// The height of 600 is provisional; it is replaced with fontHeight * 3 once initScreenSize
		// has run.
		titleLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 600);
		mTitle.setLayoutParams(titleLp);

		moreThemeButton = new TextView(this);
		moreThemeButton.setText(R.string.moreTheme);
		moreThemeButton.setTextSize(fontSize);
		moreThemeButton.setTextColor(Color.rgb(0x00, 0x00, 0x00));
		moreThemeButton.setPadding(10, 0, 0, 0);
		moreThemeButton.setBackgroundColor(Color.rgb(0x99, 0x99, 0x99));
		moreThemeButton.setGravity(Gravity.CENTER);
		lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		moreThemeButton.setLayoutParams(lp);

		mScrollView = new ScrollView(this);
		scrollLp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mScrollView.setLayoutParams(scrollLp);
		mScrollView.setBackgroundColor(Color.rgb(0xe1, 0xe1, 0xe1));

		mMainContainer = new RelativeLayout(this);
		mMainContainer.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mMainContainer.setBackgroundColor(Color.rgb(0xe1, 0xe1, 0xe1));

		setContentView(container);

		// Must run before initView, because each PreviewItem constructor reads cellWidth and every
		// tile position uses spacing and cellHeight.
		initScreenSize();
		ArrayList<PackageInfo> themeList = initData();
		// initView calls equals on this value, so the caller must supply the currentTheme extra.
		String currentTheme = getIntent().getStringExtra("currentTheme");
		initView(mMainContainer, themeList, currentTheme);

		// Title and button are each three text lines tall; e.g. fontHeight 40 on a 1920 px screen
		// gives 120 px bars, a button top margin of 1800 and a scroll height of 1680.
		titleLp.height = fontHeight * 3;

		scrollLp.topMargin = titleLp.height;
		lp.height = titleLp.height;
		lp.topMargin = screenHeight - lp.height;
		scrollLp.height = screenHeight - lp.height - titleLp.height;

		mScrollView.addView(mMainContainer);
		// Title and button are added after the scroll view, so they are drawn above it.
		container.addView(mScrollView);
		container.addView(mTitle);
		container.addView(moreThemeButton);

		moreThemeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_THEME_URL));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If no activity can handle the store link, a long toast is shown instead of
				// letting the failure escape.
				try {
					startActivity(i);
				} catch (Exception e) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources()
									.getString(R.string.app_launcher_error),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Worked example for portrait at 1080 px width: cellWidth = 1080 / 4 = 270, spacing = (1080 -
	 * 810) / 4 = 67 after integer division, leaving column + 1 gaps around three cells.
	 */
	private void initScreenSize() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			column = 3;
		} else {
			column = 6;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		cellWidth = screenWidth / (column + 1);
		spacing = (screenWidth - cellWidth * column) / (column + 1);
		// The image area is 1.5 times the cell width, and the remainder leaves two font heights,
		// computed with density rather than scaledDensity, for the caption.
		cellHeight = (int) (cellWidth * 1.5 + 2 * (dm.density * fontSize + 0.5));

		fontHeight = (int) (fontSize * dm.scaledDensity + 0.5);
	}

	/**
	 * Matching is a substring test on the package name against the three ThemeUtilities markers,
	 * and the list keeps the order PackageManager returned.
	 */
	private ArrayList<PackageInfo> initData() {
		ArrayList<PackageInfo> themeList = new ArrayList<PackageInfo>();
		PackageManager mPackageManager = getPackageManager();
		List<PackageInfo> infos = mPackageManager.getInstalledPackages(0);
		for (int i = 0; i < infos.size(); i++) {
			PackageInfo info = infos.get(i);
			String theme_package = info.packageName;

			boolean isThemePakcage = false;

			isThemePakcage = theme_package
					.contains(ThemeUtilities.GoThemePackageName)
					|| theme_package
							.contains(ThemeUtilities.QihuThemePackageName)
					|| theme_package
							.contains(ThemeUtilities.DrarevanThemePackageName);

			if (isThemePakcage)
				themeList.add(info);
		}

		return themeList;
	}

	/**
	 * Fills the grid row by row, slot = (index in list) + 2, with slot % column as the column and
	 * slot / column as the row; slots 0 and 1 hold the default and Colorful Stitch tiles.
	 */
	private void initView(ViewGroup mMainContainer,
			ArrayList<PackageInfo> themeList, String currentTheme) {
		PreviewItem defaule_item = new PreviewItem(this, null);
		RelativeLayout.LayoutParams d_lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		d_lp.width = cellWidth;
		d_lp.height = cellHeight;
		d_lp.leftMargin = spacing;
		d_lp.topMargin = spacing;
		defaule_item.setLayoutParams(d_lp);
		mMainContainer.addView(defaule_item);

		// The default tile gets the current-theme marker only when the intent names the default
		// theme.
		if (currentTheme.equals(ThemeUtilities.DefaultThemeName)) {
			defaule_item.setCurrentTheme(true);
		}

		defaule_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The preview window is created once, on the first tap, and reused afterwards by
				// toggling its visibility.
				if (previewWindow != null)
					previewWindow.setVisibility(View.VISIBLE);
				else {
					previewWindow = new ThemePreviewWindow(ThemeActivity.this);
					container.addView(previewWindow);
				}

				previewWindow
						.changeShowTheme(ThemeUtilities.DefaultThemeName);
			}
		});

		// Promotional tile for Colorful Stitch: it opens a web link rather than the preview and
		// shows the download badge.
		drarevanThemeThumbnail = new PreviewItem(ThemeActivity.this,
				"com.drarevan.launcher.theme.colorfulStitch");
		RelativeLayout.LayoutParams drarevanThemeThumbnailLP = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The params object is attached first and filled in afterwards; the view holds this same
		// object, so the values apply at the next layout.
		drarevanThemeThumbnail.setLayoutParams(drarevanThemeThumbnailLP);

		drarevanThemeThumbnailLP.width = cellWidth;
		drarevanThemeThumbnailLP.height = cellHeight;
		drarevanThemeThumbnailLP.leftMargin = 2 * spacing + cellWidth;
		drarevanThemeThumbnailLP.topMargin = spacing;

		drarevanThemeThumbnail
				.setUIContent(R.drawable.colorfulstitch_theme_overview,
						"Colorful Stitch");

		drarevanThemeThumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent theme_intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(ThemeUtilities.colorfulStitch_theme_url));
				theme_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(theme_intent);
				} catch (android.content.ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		});

		// Slots 0 and 1 are reserved for the default and Colorful Stitch items
		int j = 0;
		// Example with 3 columns and Colorful Stitch not installed: i = 0 goes to slot 2 (row 0,
		// column 2) and i = 1 to slot 3 (row 1, column 0, top = 2 * spacing + cellHeight).
		for (int i = 0; i < themeList.size(); i++) {
			PreviewItem item = new PreviewItem(this,
					themeList.get(i).packageName);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			item.setLayoutParams(lp);
			lp.width = cellWidth;
			lp.height = cellHeight;
			// matches is a whole-string regular-expression test; an installed Colorful Stitch
			// takes slot 1, and j = 1 shifts the entries after it back by one so no slot is left
			// empty.
			if (themeList.get(i).packageName
					.matches("com.drarevan.launcher.theme.colorfulStitch")) {
				lp.leftMargin = 2 * spacing + cellWidth;
				lp.topMargin = spacing;
				j = 1;
			} else {
				lp.leftMargin = spacing * (((i - j) + 2) % column + 1)
						+ cellWidth * (((i - j) + 2) % column);
				lp.topMargin = spacing * (((i - j) + 2) / column + 1)
						+ cellHeight * (((i - j) + 2) / column);
			}
			mMainContainer.addView(item);

			// Marks the tile whose package name equals the currentTheme extra.
			if (currentTheme.equals(themeList.get(i).packageName)) {
				item.setCurrentTheme(true);
			}

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (previewWindow != null)
						previewWindow.setVisibility(View.VISIBLE);
					else {
						previewWindow = new ThemePreviewWindow(ThemeActivity.this);
						container.addView(previewWindow);
					}

					// The tapped view's package name selects which theme the preview window shows.
					previewWindow.changeShowTheme((((PreviewItem) v)
							.getPackageName()));
				}
			});
		}

		// When Colorful Stitch is not installed, the promotional tile is inserted at child index
		// 1, so onConfigurationChanged, which positions tiles by child index, also puts it in slot
		// 1.
		if (j == 0) {
			mMainContainer.addView(drarevanThemeThumbnail, 1);
		}
	}

	/**
	 * The first Back hides a visible preview; otherwise the activity finishes and the process is
	 * killed.
	 */
	@Override
	public void onBackPressed() {
		if (previewWindow != null
				&& previewWindow.getVisibility() == View.VISIBLE) {
			previewWindow.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The process is killed whenever the activity leaves the foreground, including after the
		// store or theme links start another activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Positions each tile by its child index alone, slot = i, relying on the child order that
	 * initView produced.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initScreenSize();

		for (int i = 0; i < mMainContainer.getChildCount(); i++) {

			// The cast holds because initView adds only PreviewItem children to the grid
			// container.
			PreviewItem child = (PreviewItem) mMainContainer.getChildAt(i);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Row and column of slot i; e.g. with 6 columns, child 7 lands in row 1, column 1.
			int j = i / column;
			int k = i % column;

			params.width = cellWidth;
			params.height = cellHeight;

			params.leftMargin = spacing * (k + 1) + cellWidth * k;
			params.topMargin = cellHeight * j + (j + 1) * spacing;

			child.setLayoutParams(params);
			child.requestLayout();
		}

		// Repeats the bar sizing from onCreate using the new screenHeight and fontHeight.
		titleLp.height = fontHeight * 3;

		scrollLp.topMargin = titleLp.height;
		lp.height = titleLp.height;
		lp.topMargin = screenHeight - lp.height;
		scrollLp.height = screenHeight - lp.height - titleLp.height;

		container.requestLayout();

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * One grid tile with a background offset from the image, the preview image, a current-theme
	 * marker, a download badge and a caption; a null package name stands for the default theme.
	 */
	private class PreviewItem extends RelativeLayout {
		private String mPackageName;
		private ImageView mBg;
		private ImageView mButtonIcon;
		private ImageView mFocusIcon;
		private ImageView mDownloadIcon;
		private TextView mButtonText;
		private RelativeLayout viewContainer;

		/**
		 * The child views are sized from cellWidth at construction, so initScreenSize must already
		 * have run.
		 */
		public PreviewItem(Context context, String packageName) {
			super(context);
			mPackageName = packageName;
			initView(context);
			setUIContent();
		}

		private void initView(Context context) {
			viewContainer = new RelativeLayout(context);
			addView(viewContainer);

			mBg = new ImageView(context);
			RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The gray background sits 5 px right and down from the image and is hidden while the
			// tile is pressed.
			bgLp.leftMargin = 5;
			bgLp.topMargin = 5;
			bgLp.width = cellWidth;
			bgLp.height = (int) (cellWidth * 1.5);
			mBg.setLayoutParams(bgLp);
			viewContainer.addView(mBg);
			mBg.setBackgroundColor(Color.rgb(0x99, 0x99, 0x99));

			mButtonIcon = new ImageView(context);
			RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			iconLp.width = cellWidth - 5;
			iconLp.height = (int) (cellWidth * 1.5);
			mButtonIcon.setLayoutParams(iconLp);
			viewContainer.addView(mButtonIcon);
			mButtonIcon.setScaleType(ImageView.ScaleType.FIT_XY);

			mFocusIcon = new ImageView(context);
			mFocusIcon.setBackgroundResource(R.drawable.ic_launcher);

			RelativeLayout.LayoutParams focusLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The marker is a square one third of the image width in the image's bottom-right
			// corner; e.g. image width 265 and height 405 give an 88 px square at left 177, top
			// 317.
			focusLp.width = iconLp.width / 3;
			focusLp.height = iconLp.width / 3;
			focusLp.leftMargin = iconLp.width - focusLp.width;
			focusLp.topMargin = iconLp.height - focusLp.width;
			mFocusIcon.setLayoutParams(focusLp);
			mFocusIcon.setVisibility(View.INVISIBLE);
			viewContainer.addView(mFocusIcon);

			mDownloadIcon = new ImageView(context);
			mDownloadIcon
					.setBackgroundResource(R.drawable.theme_overview_download);
			RelativeLayout.LayoutParams downloadLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mDownloadIcon.setLayoutParams(downloadLp);
			mDownloadIcon.setVisibility(View.INVISIBLE);
			viewContainer.addView(mDownloadIcon);

			mButtonText = new TextView(context);
			mButtonText.setTextSize(fontSize);
			mButtonText.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			mButtonText.setGravity(Gravity.CENTER_HORIZONTAL);
			mButtonText.setEllipsize(TextUtils.TruncateAt
					.valueOf(TextUtils.TruncateAt.MIDDLE.toString()));
			mButtonText.setSingleLine(true);
			RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textLp.width = iconLp.width;
			// The caption starts 5 px below the image, and long names are shortened in the middle
			// on one line.
			textLp.topMargin = iconLp.height + 5;
			mButtonText.setLayoutParams(textLp);
			viewContainer.addView(mButtonText);

			// Touch down hides the background, moves leave it alone and any other action restores
			// it; returning false lets the click listener still receive the tap.
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mBg.setVisibility(View.INVISIBLE);
						break;

					case MotionEvent.ACTION_MOVE:
						break;
					default:
						mBg.setVisibility(View.VISIBLE);
						break;
					}
					return false;
				}
			});
		}

		/**
		 * Chooses the preview source by package family: GO themes use their first listed preview
		 * name from resources, falling back to GoThemeOverviewName; Qihu and Drarevan themes load
		 * preview/overview.jpg from assets; a missing image falls back to the bundled preview
		 * drawable, and a missing title falls back to the generic theme string.
		 */
		private void setUIContent() {
			if (mPackageName == null) {
				mButtonIcon.setBackgroundResource(R.drawable.preview);
				mButtonText.setText(R.string.default_theme);
			} else {
				String theme_package = mPackageName;
				Drawable image = null;

				if (theme_package
						.contains(ThemeUtilities.GoThemePackageName)) {
					String[] imagesName = ThemeUtilities
							.getPreviewNamesForGOTheme(getContext(),
									theme_package);
					String preName = ThemeUtilities.GoThemeOverviewName;
					if (imagesName != null && imagesName.length > 0
							&& imagesName[0] != null) {
						preName = imagesName[0];
					}

					image = ThemeUtilities.getDrawableFromRes(
							ThemeActivity.this, preName, mPackageName);

				} else if (theme_package
						.contains(ThemeUtilities.QihuThemePackageName)
						|| theme_package
								.contains(ThemeUtilities.DrarevanThemePackageName)) {
					image = ThemeUtilities.getDrawableFromAssets(
							ThemeActivity.this, "preview/overview.jpg",
							mPackageName);
				}

				if (image != null) {
					mButtonIcon.setImageDrawable(image);
				} else {
					mButtonIcon.setImageResource(R.drawable.preview);
				}

				String title = ThemeUtilities.getThemeTitle(ThemeActivity.this,
						mPackageName);
				if (title != null) {
					mButtonText.setText(title);
				} else {
					mButtonText.setText(R.string.theme);
				}
			}
		}

		/**
		 * Overrides what the constructor's package-based lookup set with a fixed image and title,
		 * and shows the download badge.
		 */
		private void setUIContent(int res, String title) {
			mButtonIcon.setImageResource(res);
			mButtonText.setText(title);
			mDownloadIcon.setVisibility(View.VISIBLE);
		}

		/**
		 * Only toggles the corner marker; nothing else records which tile is current.
		 */
		public void setCurrentTheme(boolean is) {
			mFocusIcon.setVisibility(is ? View.VISIBLE : View.INVISIBLE);
		}

		public String getPackageName() {
			return mPackageName;
		}
	}
}
