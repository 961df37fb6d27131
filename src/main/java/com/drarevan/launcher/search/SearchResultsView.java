/*
 * Shows a fixed list of apps in a GridView through an inner adapter that inflates or reuses each
 * cell and marks the first case-insensitive match of the query in red. A tap reads the "Settings"
 * preferences. If the app is locked, it hands the activity a LockCallback and opens the pattern
 * screen, and the activity starts the app once the pattern is drawn. Any other app starts straight
 * away.
 */
package com.drarevan.launcher.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.launcher.AppInfo;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;
import com.drarevan.launcher.lock.LockCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of the apps found by {@link SearchableActivity}, in the given order, with the query highlighted in the titles.
 * A tap launches the app; a locked app asks for the lock pattern first.
 */
public class SearchResultsView extends GridView {
	private SearchableActivity mActivity;
	private List<AppInfo> mApps;
	private String mQuery;

	public SearchResultsView(SearchableActivity activity, List<AppInfo> apps, String query) {
		super(activity);
		mActivity = activity;
		mApps = apps;
		// Lowercased once here, so that getView can compare it against each lowercased title.
		mQuery = query.toLowerCase();

		setNumColumns(LConfig.SearchResult.column);
		setAdapter(new ResultsAdapter());
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launch(mApps.get(position));
			}
		});
	}

	private void launch(final AppInfo app) {
		if (isLocked(app)) {
			// The callback is set before the pattern screen starts, so it is already in place when
			// the activity reports a correct pattern.
			mActivity.setListener(new LockCallback() {
				@Override
				public void onUnlocked() {
					mActivity.startActivity(app.intent);
				}
			});
			mActivity.launchLockPattern(app.packageName);
		} else {
			mActivity.startActivity(app.intent);
		}
	}

	// locked when a pattern is set and the app is in the locked apps ("package,activity")
	private boolean isLocked(AppInfo app) {
		SharedPreferences sp = mActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
		Set<String> lockedApps = sp.getStringSet("appsLockPreference", new HashSet<String>());
		// An empty pattern means nothing is locked, even if the app is in the set; entries must
		// match "package,activity" exactly, for example "pkg,pkg.Main".
		return !sp.getString("lockPatternPreference", "").equals("")
				&& lockedApps.contains(app.packageName + "," + app.activityName);
	}

	private class ResultsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, because the list has no ids of its own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled cell is reused, and both its icon and title are overwritten below.
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.search_result_item, parent, false);
			}
			AppInfo app = mApps.get(position);
			((ImageView) view.findViewById(R.id.ItemImage)).setImageBitmap(app.icon);

			SpannableStringBuilder title = new SpannableStringBuilder(app.title);
			// Only the first match is marked: with query "ma" and title "Gmail Maps", indexOf
			// gives 1, so "ma" in "Gmail" turns red and "Maps" does not.
			int start = app.title.toLowerCase().indexOf(mQuery);
			// indexOf returns -1 when there is no match, and the title is then shown without
			// colour.
			if (start >= 0) {
				title.setSpan(new ForegroundColorSpan(Color.RED), start, start + mQuery.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			((TextView) view.findViewById(R.id.ItemText)).setText(title);
			return view;
		}
	}
}
