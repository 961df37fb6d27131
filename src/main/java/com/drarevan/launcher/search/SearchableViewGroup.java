package com.drarevan.launcher.search;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.LauncherUtilities;
import com.drarevan.launcher.R;
import com.drarevan.launcher.lockpattern.LockPatternListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchableViewGroup extends FrameLayout implements
		OnQueryTextListener, OnCloseListener {
	private SearchView mSearchView;
	private SearchResults_ListPage searchResults__ListPage;
	private FrameLayout mContainer;
	private Context mContext;
	private View searchableRootView;
	private TextView textMsg;
	private Cursor cursor = null;
	private int mIconDpi;
	private PackageManager mPackageManager;
	private String mTitle;
	private static LockPatternListener mLockPatternListener;

	public SearchableViewGroup(Context context) {
		super(context);
		initView(mContext = context);
	}

	public SearchableViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchableViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(final Context context) {
		searchableRootView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.searchable_view, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(((LauncherApplication) mContext).getLauncher());
			SystemBarConfig config = tintManager.getConfig();
			searchableRootView.setPadding(0, config.getStatusBarHeight(), 0, config.getNavigationBarHeight());
		}
		textMsg = new TextView(context);
		mContainer = (FrameLayout) searchableRootView
				.findViewById(R.id.search_content);
		WindowManager wm = (WindowManager) this.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int wmHeight = wm.getDefaultDisplay().getHeight();
		int wmWidth = wm.getDefaultDisplay().getWidth();
		mContainer.setMinimumHeight(wmHeight);
		mContainer.setMinimumWidth(wmWidth);
		mContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					mSearchView.clearFocus();
				}
				return false;
			}

		});
		mSearchView = (SearchView) searchableRootView.findViewById(R.id.search_view);

		int id = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView textSearchView = (TextView) mSearchView.findViewById(id);
		textSearchView.setTextColor(0xFFFFFFFF);
		mSearchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(final String query) {
				if (query.isEmpty()) {
					showTextMsg(query);
				}
				if (query != null) {
					if (query.length() > 0) {
						showResults(query);
					}
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				mSearchView.clearFocus();
				return true;
			}
		});

		ImageView searchClose = (ImageView) searchableRootView
				.findViewById(R.id.search_close);
		searchClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mSearchView.setQuery("", false);
				setVisibility(View.INVISIBLE);
			}
		});
		this.addView(searchableRootView);
	}

	private void showTextMsg(String query) {
		textMsg.setWidth(mContainer.getWidth());
		textMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		textMsg.setTextSize(20);
		if (query.isEmpty()) {
			textMsg.setText("");
		} else {
			textMsg.setText("No applications");
		}
		mContainer.removeAllViewsInLayout();
		mContainer.addView(textMsg);
	}

	private void showResults(String query) {
		cursor = this.getContext()
				.getContentResolver()
				.query(SearchSuggestionProvider.CONTENT_URI, null, null,
						new String[] { query }, null);
		if (cursor == null) {

			showTextMsg(query);
		} else {
			List<ItemData> itemDatas = new ArrayList<ItemData>();

			// 1. Items start with pattern
			List<ItemData> itemsStartWith = new ArrayList<ItemData>();
			// 2. Items non-starting with pattern. The position of first blank
			// is same with the position of first blank of pattern
			List<ItemData> itemsFirstBlankStartWith = new ArrayList<ItemData>();
			// 3. Items non-starting with pattern. The second position of blank
			// is same with the position of first blank of pattern
			List<ItemData> itemsSecondBlankStartWith = new ArrayList<ItemData>();
			// 4. Items non-starting with pattern. The positions (more than
			// first
			// and second ) of blank are same with the position of first blank
			// of
			// pattern
			List<ItemData> itemsOtherBlankStartWith = new ArrayList<ItemData>();
			// 5. Items non-starting with pattern. The position of blank is not
			// same
			// with the position of first blank of pattern
			List<ItemData> itemsInMiddle = new ArrayList<ItemData>();

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ItemData data = new ItemData();
				data.packageName = cursor.getString(cursor
						.getColumnIndex(SearchSuggestionProvider.KEY_PACKAGENAME));
				data.activityName = cursor.getString(cursor
						.getColumnIndex(SearchSuggestionProvider.KEY_ACTIVITYNAME));
				data.title = cursor.getString(cursor
						.getColumnIndex(SearchSuggestionProvider.KEY_TITLE));
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(data.packageName,
						data.activityName));
				data.intent = intent;
				byte[] iconByte = cursor
						.getBlob(cursor
								.getColumnIndex(SearchSuggestionProvider.KEY_SHORTCUTICON));
				if (iconByte != null) {
					data.iconBitmap = BitmapFactory.decodeByteArray(iconByte, 0,
							iconByte.length);
				} else {
					mPackageManager = getContext().getPackageManager();
					ResolveInfo resolveInfo = mPackageManager
							.resolveActivity(data.intent, 0);
					ActivityManager activityManager = (ActivityManager) getContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					mIconDpi = activityManager.getLauncherLargeIconDensity();
					data.iconBitmap = LauncherUtilities
							.createIconBitmap(resolveInfo != null ? getFullResIcon(resolveInfo.activityInfo) : getFullResDefaultActivityIcon(), getContext());
				}

				if (!isHiddenApp(data)) {
					mTitle = data.title.toLowerCase();
					query = query.toLowerCase();
					if (mTitle.startsWith(query)) {
						itemsStartWith.add(data);
					} else if (mTitle.contains(" " + query)) {
						if (mTitle.indexOf(" ") == mTitle.indexOf(" " + query)) {
							itemsFirstBlankStartWith.add(data);
						} else if (mTitle.indexOf(" ", mTitle.indexOf(" ") + 1) == mTitle.indexOf(" "
								+ query)) {
							itemsSecondBlankStartWith.add(data);
						} else {
							itemsOtherBlankStartWith.add(data);
						}
					} else {
						itemsInMiddle.add(data);
					}
				}
				cursor.moveToNext();
			}
			itemDatas.addAll(itemsStartWith);
			itemDatas.addAll(itemsFirstBlankStartWith);
			itemDatas.addAll(itemsSecondBlankStartWith);
			itemDatas.addAll(itemsOtherBlankStartWith);
			itemDatas.addAll(itemsInMiddle);
			cursor.close();
			if (!itemDatas.isEmpty()) {
				searchResults__ListPage = new SearchResults_ListPage(getContext(),
						itemDatas, query);
				mContainer.removeAllViewsInLayout();
				mContainer.addView(searchResults__ListPage);
			} else {
				showTextMsg(query);
			}
		}
	}

	/**
	 * Returns the icon for an activity.
	 */
	public Drawable getFullResIcon(ActivityInfo info) {
		Resources resources = null;
		try {
			resources = mPackageManager
					.getResourcesForApplication(info.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (resources != null) {
			int iconId = info.getIconResource();
			if (iconId != 0) {
				return getFullResIcon(resources, iconId);
			}
		}
		return getFullResDefaultActivityIcon();
	}

	/**
	 * Returns the default activity icon.
	 */
	public Drawable getFullResDefaultActivityIcon() {
		return getFullResIcon(Resources.getSystem(),
				android.R.mipmap.sym_def_app_icon);
	}

	/**
	 * Returns the icon.
	 */
	public Drawable getFullResIcon(Resources resources, int iconId) {
		Drawable d = null;
		try {
			d = resources.getDrawableForDensity(iconId, mIconDpi);
		} catch (Resources.NotFoundException e) {
			d = null;
		}
		return (d != null) ? d : getFullResDefaultActivityIcon();
	}

	private boolean isHiddenApp(ItemData itemData) {
		boolean hiddenState = false;
		SharedPreferences settingsSP = getContext().getSharedPreferences(
				"Settings", Context.MODE_PRIVATE);
		Set<String> hiddenApps = settingsSP.getStringSet(
				"appsHidePreference", new HashSet<String>());

		for (Iterator<String> st = hiddenApps.iterator(); st.hasNext();) {
			String hidden_app = (String) st.next();
			if (hidden_app
					.equals(itemData.packageName + "," + itemData.activityName)) {
				hiddenState = true;
				break;
			}
		}
		return hiddenState;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		searchableRootView.layout(0, 0, r - l, b - t);
	}

	public SearchView getmSearchView() {
		return mSearchView;
	}

	public void setmSearchView(SearchView mSearchView) {
		this.mSearchView = mSearchView;
	}

	public static void setOnLockPatternListener(
			LockPatternListener lockPatternListener) {
		mLockPatternListener = lockPatternListener;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager wm = (WindowManager) this.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int wmHeight = wm.getDefaultDisplay().getHeight();
		int wmWidth = wm.getDefaultDisplay().getWidth();
		mContainer.setMinimumHeight(wmHeight);
		mContainer.setMinimumWidth(wmWidth);
	}
}
