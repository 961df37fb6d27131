/*
 * Shows a full-screen preview of launcher themes. It has a swipeable strip of preview images, a
 * title bar with back and uninstall buttons, a page indicator, an apply button, and a scrollable
 * dock. The dock lists the default theme plus every installed package whose name contains one of
 * the three theme markers. The outer frame reads the screen metrics once and then builds a single
 * PreviewViewport, which positions all its children by hand in reLayout. Choosing a dock item or
 * calling changeShowTheme runs getData, setPreviewTheme and reLayout, then records the package in
 * currentPreview. Applying puts the package into the hosting Activity's result and finishes it.
 */
package com.drarevan.launcher.theme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.PageIndicator;
import com.drarevan.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class ThemePreviewWindow extends FrameLayout {

	private int screenWidth;
	private int screenHeight;
	private PreviewViewport vp;
	/**
	 * Text size in scaled pixels; initScreenSize turns it into fontHeight in real pixels, and the
	 * apply button uses it directly.
	 */
	private float fontSize = LConfig.Theme.fontSize;
	private int fontHeight = 0;
	/**
	 * Pixel gap around each dock item, derived from the configured spacing in density-independent
	 * pixels.
	 */
	private int dock_item_spacing = 0;
	/**
	 * Package name of the theme on screen, shared by the outer class and the viewport; the default
	 * name stands for the built-in theme.
	 */
	private String currentPreview = ThemeUtilities.DefaultThemeName;
	/**
	 * Dock item whose highlight background is visible, so changeCurrentDockItem can hide it when
	 * another item is chosen.
	 */
	private DockItem currentDockItem = null;

	public ThemePreviewWindow(Context context) {
		super(context);
		// Must run before the viewport is built, because the viewport's field initializer and
		// createDock read screenWidth and dock_item_spacing.
		initScreenSize(context);
		vp = new PreviewViewport(context);
		this.addView(vp);
		setBackgroundColor(Color.rgb(225, 225, 225));
	}

	/**
	 * Skips the reload when the requested package is already shown; a null argument throws here.
	 */
	public void changeShowTheme(String package_name) {
		if (!package_name.equals(currentPreview))
			vp.refresh(getContext(), package_name);
	}

	/**
	 * Casts the context to Activity, so this window can only be created from an Activity context.
	 */
	private void initScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(dm);

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Converts sp to px and rounds to nearest, e.g. 14 sp at scaledDensity 2.0 gives (int)(28
		// + 0.5) = 28.
		fontHeight = (int) (fontSize * dm.scaledDensity + 0.5);
		dock_item_spacing = (int) (LConfig.Theme.previewSacing * dm.density + 0.5);
	}

	/**
	 * One thumbnail cell in the dock: a highlight image underneath and the theme's preview icon on
	 * top, tagged with the package it represents.
	 */
	private class DockItem extends ViewGroup {
		private ImageView icon;
		private ImageView back;
		private String mPackageName;

		/**
		 * Routes background changes to the icon view, so the cell's own background is never set
		 * through this call.
		 */
		@Override
		public void setBackgroundResource(int resid) {
			icon.setBackgroundResource(resid);
		}

		/**
		 * Despite the name, the drawable becomes the icon's image, not a background.
		 */
		@Override
		public void setBackgroundDrawable(Drawable d) {
			icon.setImageDrawable(d);
		}

		/**
		 * Only toggles visibility, so the highlight keeps its place in layout whether shown or
		 * hidden.
		 */
		public void setShowOrHideBack(boolean is) {
			if (!is)
				back.setVisibility(View.INVISIBLE);
			else
				back.setVisibility(View.VISIBLE);
		}

		public String getPackageName() {
			return mPackageName;
		}

		/**
		 * Picks the thumbnail by package kind: GO themes use their first declared preview name
		 * from resources, the other two kinds read the overview image from assets, and anything
		 * that yields no drawable falls back to the built-in preview.
		 */
		public DockItem(Context context, String pkg_name) {
			super(context);
			mPackageName = pkg_name;
			back = new ImageView(context);
			back.setVisibility(View.INVISIBLE);
			back.setBackgroundResource(R.drawable.move_item);
			addView(back);
			icon = new ImageView(context);
			icon.setScaleType(ScaleType.FIT_XY);
			addView(icon);
			Drawable image = null;
			if (pkg_name.contains(ThemeUtilities.GoThemePackageName)) {
				String[] imagesName = ThemeUtilities
						.getPreviewNamesForGOTheme(context, pkg_name);
				String preName = ThemeUtilities.GoThemeOverviewName;
				// A missing, empty or null-first name list keeps the GO overview name as the
				// resource to load.
				if (imagesName != null && imagesName.length > 0
						&& imagesName[0] != null) {
					preName = imagesName[0];
				}
				image = ThemeUtilities.getDrawableFromRes(context, preName,
						pkg_name);
			} else if (pkg_name.contains(ThemeUtilities.QihuThemePackageName)
					|| pkg_name.contains(ThemeUtilities.DrarevanThemePackageName)) {
				image = ThemeUtilities.getDrawableFromAssets(context,
						ThemeUtilities.QihuThemeOverviewName, pkg_name);
			}
			if (image == null)
				icon.setImageResource(R.drawable.preview);
			else
				icon.setImageDrawable(image);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int grad_width = r - l;
			int grad_height = b - t;
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
					r - l, MeasureSpec.EXACTLY);
			int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
					b - t, MeasureSpec.EXACTLY);
			back.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			back.layout(0, 0, r - l, b - t);

			// Example: a 100 px wide cell whose highlight has 8 px left and right padding gives an
			// icon 100 - 4 - 4 = 92 px wide, starting at x = 4.
			int icon_width = grad_width - back.getPaddingLeft()/2
					- back.getPaddingRight()/2;
			int icon_height = grad_height - back.getPaddingTop()/2
					- back.getPaddingBottom()/2;

			childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(r - l
					- 6, MeasureSpec.EXACTLY);
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(b
					- t - 6, MeasureSpec.EXACTLY);
			back.measure(childWidthMeasureSpec, childHeightMeasureSpec);
			icon.layout(back.getPaddingLeft()/2, back.getPaddingTop()/2, back.getPaddingLeft()/2
					+ icon_width, back.getPaddingTop()/2 + icon_height);

		}

	}

	/**
	 * Hand-laid-out body of the preview; all children are positioned in reLayout rather than by a
	 * layout manager.
	 */
	private class PreviewViewport extends ViewGroup {

		private LinearLayout container;
		private Button rightButton;
		private Button backButton;
		private TextView themeName;
		private RelativeLayout titleContainer;
		private Button trashButton;

		private PageIndicator mIndicator;
		/**
		 * Drawables loaded for the current theme by getData; setPreviewTheme turns them into the
		 * views held in mItemsList.
		 */
		private ArrayList<Drawable> mImageList;
		private ArrayList<ImageView> mItemsList;
		private ArrayList<DockItem> mDockItemList;
		private View dock;

		/**
		 * Index of the preview page in view; the container is shifted left by this many page
		 * widths.
		 */
		private int currentIndex = 0;
		/**
		 * Fixed at construction to 15% of the screen width, e.g. 720 px gives 108 px per dock
		 * item.
		 */
		private int dock_item_width = (int) (screenWidth * 0.15);
		/**
		 * Set while the page-slide animation runs; touch handling is bypassed until onAnimationEnd
		 * clears it.
		 */
		private boolean isAnimationRunning = false;

		/**
		 * X of the finger at ACTION_DOWN and the container's left edge at that moment, used to
		 * drag the strip during ACTION_MOVE.
		 */
		private float mDownMotionX = 0f;
		private float mMoveCurrentX = 0f;

		public PreviewViewport(Context context) {
			super(context);
			initView(context);
		}

		/**
		 * Fills mImageList with the theme's preview drawables, skipping any that fail to load; the
		 * default theme gets an empty list because its images are built in setPreviewTheme.
		 */
		private void getData(Context context, String theme_package) {
			if (mImageList != null) {
				mImageList.clear();
			}
			mImageList = new ArrayList<Drawable>();
			if (!theme_package.equals(ThemeUtilities.DefaultThemeName))
				if (theme_package.contains(ThemeUtilities.GoThemePackageName)) {
					String[] imagesName = ThemeUtilities
							.getPreviewNamesForGOTheme(context, theme_package);
					if (imagesName != null) {
						// A GO theme that declares no names is probed with four standard resource
						// names; a null array leaves the list empty.
						if (imagesName.length == 0)
							imagesName = new String[] { "themepreview",
									"themepreview_1", "themepreview_2",
									"themepreview_3" };
						for (int i = 0; i < imagesName.length; i++) {
							Drawable dra = ThemeUtilities.getDrawableFromRes(
									context, imagesName[i], theme_package);
							if (dra != null)
								mImageList.add(dra);
						}
					}
				} else if (theme_package.contains(ThemeUtilities.QihuThemePackageName) 
						|| theme_package.contains(ThemeUtilities.DrarevanThemePackageName)) {
					// These themes store their previews as fixed asset paths; the first is the
					// overview image that DockItem also shows.
					String[] imagesName = new String[] { "preview/overview.jpg",
							"preview/preview1.jpg", "preview/preview2.jpg",
							"preview/preview3.jpg" };
					for (int i = 0; i < imagesName.length; i++) {
						Drawable dra = ThemeUtilities.getDrawableFromAssets(
								context, imagesName[i], theme_package);
						if (dra != null)
							mImageList.add(dra);
					}
				}
			// Drops the first drawable whenever more than one loaded, e.g. overview plus three
			// previews leaves three pages. A single image is kept so there is still a page to
			// show.
			if (mImageList.size() > 1)
				mImageList.remove(0);

		}

		/**
		 * Public entry used by changeShowTheme; the dock item click handlers run the same three
		 * steps inline.
		 */
		public void refresh(Context context, String theme_package) {
			getData(context, theme_package);
			setPreviewTheme(context, theme_package);
			reLayout();
			// If no dock item carries this package, the previous highlight stays as it was.
			for (int i = 0; i < mDockItemList.size(); i++)
				if (theme_package.equals(mDockItemList.get(i).getPackageName())) {
					changeCurrentDockItem(mDockItemList.get(i));
				}
			currentPreview = theme_package;
		}

		/**
		 * Rebuilds the image strip from scratch and resets to the first page; mImageList must
		 * already be filled by getData for this package.
		 */
		private void setPreviewTheme(Context context, String theme_package) {
			int count = mImageList.size();

			container.removeAllViews();
			currentIndex = 0;

			if (mItemsList != null) {
				mItemsList.clear();
			}

			mItemsList = new ArrayList<ImageView>();
			// The default theme ignores mImageList and always shows three built-in bitmaps.
			if (theme_package.equals(ThemeUtilities.DefaultThemeName)) {
				Integer[] PV_IDS = { R.drawable.preview, R.drawable.preview02,
						R.drawable.preview03 };
				for (int i = 0; i < PV_IDS.length; i++) {
					ImageView v = new ImageView(context);
					Drawable drawable = new BitmapDrawable(context
							.getResources(), LConfig.readBitMap(context,
							PV_IDS[i]));
					v.setScaleType(ScaleType.FIT_XY);
					v.setImageDrawable(drawable);
					v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
					mItemsList.add(v);
					container.addView(v);
				}
				count = 3;
			} else {
				// A non-default theme with no loaded images still gets one placeholder page, so
				// count is never zero here.
				if (count == 0) {
					ImageView v = new ImageView(context);
					v.setScaleType(ScaleType.FIT_XY);
					v.setBackgroundResource(R.drawable.preview);
					v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
					mItemsList.add(v);
					container.addView(v);
					count = 1;
				} else {
					for (int i = 0; i < count; i++) {
						ImageView v = new ImageView(context);
						v.setScaleType(ScaleType.FIT_XY);
						v.setImageDrawable(mImageList.get(i));
						v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
						mItemsList.add(v);
						container.addView(v);
					}
				}
			}

			// Grows or shrinks the indicator to match the page count, always adding or removing at
			// the end. Example: 3 cells and count 1 gives delta_c 2, so the last cell is removed
			// twice.
			int i_c = mIndicator.getCount();
			if (i_c != count) {
				int delta_c = i_c - count;
				if (delta_c < 0) {
					for (int k = 0; k < 0 - delta_c; k++) {
						mIndicator.addCellIndicator(mIndicator.getCount());
					}
				} else {
					for (int k = 0; k < delta_c; k++) {
						mIndicator.removeCellIndicator(mIndicator.getCount() - 1);
					}
				}
			}
			// Matches currentIndex, which was reset to 0 above.
			mIndicator.setCurrentIndex(0);

			if (theme_package.equals(ThemeUtilities.DefaultThemeName)) {
				themeName.setText(R.string.default_theme);
			} else {
				// Falls back to a generic label when the theme has no readable title.
				String title = ThemeUtilities.getThemeTitle(context,
						theme_package);
				if (title != null)
					themeName.setText(title);
				else
					themeName.setText(R.string.theme);
			}
		}

		/**
		 * Builds every child once; setPreviewTheme needs the indicator and title view to exist
		 * first, and createDock needs currentPreview to mark the initial highlight.
		 */
		private void initView(Context context) {
			String theme_package = currentPreview;
			getData(context, theme_package);
			int count = mImageList.size();

			container = new LinearLayout(context);
			titleContainer = new RelativeLayout(context);
			titleContainer.setBackgroundColor(Color.rgb(153, 153, 153));
			themeName = new TextView(context);
			themeName.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			themeName.setTextColor(Color.rgb(0, 0, 0));
			themeName.setGravity(Gravity.CENTER);
			themeName.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
			themeName.setSingleLine(true);
			// The indicator is created with at least one cell; setPreviewTheme then corrects the
			// count to the real number of pages.
			if (count == 0) {
				count = 1;
			}

			mIndicator = new PageIndicator(context, count);
			mIndicator.setCurrentIndex(currentIndex);
			setPreviewTheme(context, theme_package);
			
			backButton = new Button(context);
	    	backButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));   
	    	backButton.setBackgroundResource(R.drawable.setting_choice_btn_normal_left);
	    	// Swaps between pressed and normal artwork; returning false lets the click listener
	    	// still receive the tap.
	    	backButton.setOnTouchListener(new View.OnTouchListener() {    			
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) {    		
	    			switch(event.getAction())
	    			{
	    			case MotionEvent.ACTION_UP:
	    				backButton.setBackgroundResource(R.drawable.setting_choice_btn_normal_left);
	    				break;		
	    			case MotionEvent.ACTION_DOWN:
	    				backButton.setBackgroundResource(R.drawable.setting_choice_btn_select_left);		
	    				break;
	    			default:
	    				break;
	    			}
	    			return false;
	    		}
	    	 });
	    	backButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only hides this window; the Activity keeps running.
					ThemePreviewWindow.this.setVisibility(View.INVISIBLE);
				}
			});
	    	rightButton = new Button(context);
			rightButton.setText(R.string.apply_theme);
			rightButton.setTextSize(fontSize);
			rightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closure use of the constructor parameter works because it is effectively
					// final.
					applyTheme(context, currentPreview);
					((Activity)context).finish();
				}
			});
			
			trashButton = new Button(context);
	    	trashButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
	    	trashButton.setBackgroundResource(R.drawable.delete_zone_trash_normal);   	
	    	trashButton.setOnTouchListener(new View.OnTouchListener() {	    		
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) {	    	
	    			switch(event.getAction())
	    			{
	    			case MotionEvent.ACTION_UP:
	    				trashButton.setBackgroundResource(R.drawable.delete_zone_trash_normal);
	    				break;	
	    			case MotionEvent.ACTION_DOWN:
	    				trashButton.setBackgroundResource(R.drawable.delete_zone_trash_hover);		
	    				break;	  			
	    			default:
	    				break;
	    			}
	    			return false;
	    		}
	    	 });
	    	
	    	trashButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// The built-in theme is not a package, so only a toast is shown.
					if(currentPreview.equals(ThemeUtilities.DefaultThemeName))
					{
						Toast toast = Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.app_can_not_uninstall),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						// Asks the system uninstaller to remove the previewed package; without a
						// handling activity the exception is only logged.
						Uri packageURI = Uri.parse("package:" + currentPreview);
						Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
						deleteIntent.setData(packageURI);
						try {
						    context.startActivity(deleteIntent);
						} catch (ActivityNotFoundException e) {
						    e.printStackTrace();
						}
					}
				}
			});
	    	
			dock = createDock(context);
			dock.setBackgroundColor(Color.rgb(125, 125, 125));
			titleContainer.addView(backButton);
			titleContainer.addView(trashButton);
			titleContainer.addView(themeName);
			// Order of addition sets drawing order, so the dock is drawn last and on top of
			// anything that overlaps it.
			addView(container);
			addView(titleContainer);
			addView(mIndicator);
			addView(rightButton);
			addView(dock);

		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Ignores the given bounds and recomputes every child from the current width and
			// height.
			reLayout();
		}

		/**
		 * Positions are computed top-down from the title bar and bottom-up from the dock. The dock
		 * comes first, then the apply button above it, then the indicator above the button, and
		 * finally the image strip between the title and the indicator. This order matters because
		 * each step reads the previous child's top or bottom.
		 */
		private void reLayout() {
			int grad_width = getWidth();
			int grad_height = getHeight();

			int dock_height = (int) (grad_height * 0.15);
			int titlShift = fontHeight * 3;
			int right_button_padding = (int) (((grad_width * 0.3) / 2));
			int indicatorHeight = LConfig.PageIndicator.cellWidth;
			// Example with height 1000, width 600, fontHeight 20 and a 10 px indicator cell:
			// titlShift 60, dock_height 150, right_button_padding 90, items_height = 1000 - 45 -
			// 120 - 50 - 150 = 635.
			int items_height = grad_height - right_button_padding / 2 - titlShift * 2 - indicatorHeight * 5
					- dock_height;
			int items_width;

			// Pages are 0.6 times as wide as tall in portrait and twice as wide in landscape.
			// Continuing the example, portrait gives 381 px, with (600 - 381) / 2 = 109 px of
			// margin on each side.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				items_width = (int) (items_height * 0.6);
			} else {
				items_width = items_height * 2;
			}

			int width_space = 0;
			int height_space = 0;
			int items_padding = (grad_width - items_width) / 2;

			// Before the first real layout the size is zero, and the method does nothing.
			if (grad_width > 0 && grad_height > 0) {
				// Layout params are updated as well as the direct layout call, so the title
				// container's own layout pass places the button at the same spot.
				RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) backButton
						.getLayoutParams();
				lp0.leftMargin = width_space;
				lp0.topMargin = height_space;
				lp0.width = titlShift;
				lp0.height = titlShift;
				backButton.layout(width_space, height_space, width_space + titlShift, height_space
						+ titlShift);

				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) trashButton
						.getLayoutParams();
				// The trash button sits flush against the right edge, mirroring the back button.
				lp1.leftMargin = grad_width - width_space - titlShift;
				lp1.topMargin = height_space;
				lp1.width = titlShift;
				lp1.height = titlShift;
				trashButton.layout(grad_width - width_space - titlShift, height_space, grad_width
						- width_space, height_space + titlShift);
				
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) themeName
						.getLayoutParams();
				lp2.leftMargin = titlShift* 2;
				lp2.topMargin = height_space;
				lp2.width = grad_width - titlShift * 4;
				lp2.height = titlShift;
				int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(grad_width - titlShift,
						MeasureSpec.EXACTLY);
				int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(titlShift,
						MeasureSpec.EXACTLY);
				themeName.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				themeName.layout(titlShift * 2, height_space, grad_width - titlShift * 2, height_space
						+ titlShift);

				
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(grad_width,
						MeasureSpec.EXACTLY);
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(dock_height,
						MeasureSpec.EXACTLY);
				dock.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				dock.layout(0, (int) (grad_height * 0.84), grad_width, grad_height);

				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(grad_width,
						MeasureSpec.EXACTLY);
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(titlShift,
						MeasureSpec.EXACTLY);
				titleContainer.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				titleContainer.layout(0, height_space, grad_width, height_space + titlShift);

				// The button spans the middle 70% of the width and sits one indicator height above
				// the dock.
				rightButton.layout(right_button_padding, dock.getTop() - indicatorHeight
						- titlShift, grad_width - right_button_padding, dock.getTop()
						- indicatorHeight);

				// Leaves one indicator height of space between the indicator and the button.
				int height_of_indicator = rightButton.getTop() - indicatorHeight * 2;
				mIndicator.layout(0, height_of_indicator, grad_width, height_of_indicator
						+ indicatorHeight);

				int count = mItemsList.size();
				for (int i = 0; i < count; i++) {
					View child = mItemsList.get(i);
					// Each page's height fills the gap between the title and the indicator, minus
					// one indicator height at each end, and its side margins centre it within one
					// screen width.
					if (child.getVisibility() != GONE) {
						Object layoutParams = child.getLayoutParams();
						if (layoutParams instanceof LinearLayout.LayoutParams) {
							LinearLayout.LayoutParams lpt = (LinearLayout.LayoutParams) layoutParams;
							((LinearLayout.LayoutParams) lpt).height = mIndicator
									.getTop()
									- indicatorHeight
									- (themeName.getBottom() + indicatorHeight);
							((LinearLayout.LayoutParams) lpt).leftMargin = items_padding;
							((LinearLayout.LayoutParams) lpt).topMargin = height_space;
							((LinearLayout.LayoutParams) lpt).rightMargin = items_padding;
							((LinearLayout.LayoutParams) lpt).bottomMargin = height_space;
							lpt = (LinearLayout.LayoutParams) lpt;
							lpt.width = items_width;
						}
					}
				}

				childWidthMeasureSpec = MeasureSpec
						.makeMeasureSpec(grad_width * count, MeasureSpec.EXACTLY);
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(items_height * 2,
						MeasureSpec.EXACTLY);
				container.measure(childWidthMeasureSpec, childHeightMeasureSpec);
				// The strip's left edge is moved left by currentIndex screen widths, so page
				// currentIndex lines up with the screen.
				container.layout(height_space - currentIndex * grad_width, themeName.getBottom()
						+ indicatorHeight, grad_width * count + currentIndex * grad_width,
						mIndicator.getTop() - indicatorHeight / 2);

			}

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = true;
			// Swipes are ignored while a slide animation is running, and also when no pages exist;
			// the event then goes to the default handler.
			if (mItemsList.size() > 0 && !isAnimationRunning) {
				int action = event.getAction();

				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mDownMotionX = event.getX();
					mMoveCurrentX = container.getLeft();
					break;
				// The strip follows the finger from where its left edge was at the down event,
				// without snapping to a page.
				case MotionEvent.ACTION_MOVE:
					float move_DX = event.getX() - mDownMotionX;
					int move_pretect = (int) (mMoveCurrentX + move_DX);
					container.layout(move_pretect, container.getTop(), move_pretect
							+ container.getWidth(), container.getBottom());
					break;
				case MotionEvent.ACTION_UP:
					float up_DX = event.getX() - mDownMotionX;
					// Movement of 20 px or less snaps back to the current page. Example: on page 0
					// of 3, up_DX = -30 gives to_index 1, and the strip slides to x = -width.
					int to_index = currentIndex;
					// a swipe of more than 20px switches to the neighbouring page
					if (up_DX <= 0) {
						if (0 - up_DX > 20) {
							to_index = currentIndex + 1;
							// Clamped so a swipe past the last or first page stays on it.
							if (to_index >= mItemsList.size()) {
								to_index = mItemsList.size() - 1;
							}
						}
					} else {
						if (up_DX > 20) {
							to_index = currentIndex - 1;
							if (to_index < 0) {
								to_index = 0;
							}
						}
					}
					currentIndex = to_index;
					mIndicator.setCurrentIndex(to_index);
					createRelayoutViewAnimation(container, 0 - getWidth() * to_index);
					break;
				}
			} else {
				result = super.onTouchEvent(event);
			}
			return result;
		}

		/**
		 * Slides the view to left edge l. The animation only draws the offset, so onAnimationEnd
		 * lays the view out at l for real. fillAfter is false so the drawn offset is not applied a
		 * second time on top of that.
		 */
		private Animation createRelayoutViewAnimation(final View item, final int l) {
			int x_delta = l - item.getLeft();
			TranslateAnimation tran = new TranslateAnimation(0f, x_delta, 0f, 0f);
			tran.setDuration(350);
			tran.setFillAfter(false);
			tran.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					item.clearAnimation();
					item.layout(l, item.getTop(), l + item.getWidth(), item.getBottom());
					isAnimationRunning = false;
				}

			});
			// Set before the animation starts, so touches arriving before it ends are skipped by
			// onTouchEvent.
			this.isAnimationRunning = true;
			item.startAnimation(tran);
			return tran;
		}


		/**
		 * Updates the wallpaper for the theme, returns the package under the "Theme" extra as an
		 * OK result, and closes the hosting Activity.
		 */
		private void applyTheme(Context context, String theme) {
			ThemeUtilities.updateWallpaper(context, theme);
			Intent aintent = new Intent(context, Launcher.class);
			aintent.putExtra("Theme", theme);
			((Activity) context).setResult(Activity.RESULT_OK, aintent);
			((Activity) context).finish();
		}

		private void changeCurrentDockItem(DockItem item) {
			if (currentDockItem != null)
				currentDockItem.setShowOrHideBack(false);
			currentDockItem = item;
			item.setShowOrHideBack(true);
		}

		/**
		 * Builds the dock: a horizontal scroll view holding one DockItem for the built-in theme
		 * and then one for each installed theme package in package-manager order. Every item is
		 * registered in mDockItemList so refresh can find it by package name.
		 */
		private View createDock(final Context context) {
			int padding_of_dock_item = dock_item_spacing;
			int width_of_dock_item = dock_item_width;
			mDockItemList = new ArrayList<DockItem>();
			HorizontalScrollView mScrollView = new HorizontalScrollView(context);
			mScrollView.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			LinearLayout dock = new LinearLayout(context);
			LinearLayout.LayoutParams dock_lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			dock.setLayoutParams(dock_lp);
			
			mScrollView.addView(dock);			

			// Flag 0 asks for basic package info only; only the package name is used.
			List<PackageInfo> infos = context.getPackageManager()
					.getInstalledPackages(0);

			final DockItem v = new DockItem(context, ThemeUtilities.DefaultThemeName);
			LinearLayout.LayoutParams v_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			v_lp.width = width_of_dock_item;
			v_lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			v_lp.leftMargin = padding_of_dock_item;
			v_lp.topMargin = padding_of_dock_item/2;
			v_lp.rightMargin = padding_of_dock_item;
			v.setLayoutParams(v_lp);
			dock.addView(v);
			mDockItemList.add(v);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The preview is reloaded unless an animation is running and the default theme
					// is already shown.
					if (!isAnimationRunning
							|| !currentPreview
									.equals(ThemeUtilities.DefaultThemeName)) {
						getData(context, ThemeUtilities.DefaultThemeName);
						setPreviewTheme(context, ThemeUtilities.DefaultThemeName);
						reLayout();
						currentPreview = ThemeUtilities.DefaultThemeName;
						changeCurrentDockItem((DockItem) v);
					}
				}
			});

			// Highlights the built-in item at build time when it is the theme being previewed.
			if (currentPreview.equals(ThemeUtilities.DefaultThemeName))
				changeCurrentDockItem(v);

			for (int i = 0; i < infos.size(); i++) {
				PackageInfo info = infos.get(i);
				String theme_package = info.packageName;
				// A package counts as a theme when its name contains any of the three marker
				// strings, anywhere in the name.
				boolean isTheme = theme_package
						.contains(ThemeUtilities.GoThemePackageName)
						|| theme_package
								.contains(ThemeUtilities.QihuThemePackageName)
						|| theme_package
								.contains(ThemeUtilities.DrarevanThemePackageName);

				if (isTheme) {
					// Copied into a final local so each click handler keeps its own package name.
					final String package_name = info.packageName;
					DockItem v1 = new DockItem(context, package_name);
					LinearLayout.LayoutParams v_lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					v_lp1.width = width_of_dock_item;
					v_lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
					v_lp1.leftMargin = padding_of_dock_item;
					v_lp1.topMargin = padding_of_dock_item/2;
					v_lp1.rightMargin = padding_of_dock_item;
					v1.setLayoutParams(v_lp1);
					dock.addView(v1);
					mDockItemList.add(v1);
					v1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Same reload rule as the built-in item: skipped only while an
							// animation runs on this same theme.
							if (!isAnimationRunning
									|| !currentPreview.equals(package_name)) {
								getData(context, package_name);
								setPreviewTheme(context, package_name);
								reLayout();
								currentPreview = package_name;
								changeCurrentDockItem((DockItem) v);
							}
						}
					});

					if (currentPreview.equals(package_name))
						changeCurrentDockItem(v1);
				}
			}
			return mScrollView;
		}

		@Override
		protected void onConfigurationChanged(Configuration newConfig) {
			rightButton.setText(R.string.apply_theme);
			super.onConfigurationChanged(newConfig);
		}

	}
}
