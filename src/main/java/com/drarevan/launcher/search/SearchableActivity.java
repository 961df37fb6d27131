/*
 * Runs a full-screen app search: each change routed through the query listener can call
 * searchApps, which reads matching apps from the suggestion content provider, drops those the user
 * hid in settings, ranks the rest by where the query falls in the title, and shows them or an
 * empty-state message in one results container. Icons come from a stored blob when the provider
 * has one; otherwise they are resolved through the package manager at the launcher's large icon
 * density. A lock-pattern screen can also be started from here, and a successful result is passed
 * once to the registered LockCallback.
 */
package com.drarevan.launcher.search;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.drarevan.launcher.AppInfo;
import com.drarevan.launcher.IconLoader;
import com.drarevan.launcher.R;
import com.drarevan.launcher.lock.LockCallback;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hosts the search box and the results area; the container only ever holds one child at a time,
 * either a results view or the empty-state text.
 */
public class SearchableActivity extends Activity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    private FrameLayout resultsContainer;
    private SearchResultsView resultsView;
    private TextView emptyView;
    private PackageManager packageManager;
    /**
     * Holds the cursor from the latest provider query; searchApps closes it after reading every
     * row.
     */
    private Cursor cursor = null;

    /**
     * Set from outside before a locked app is unlocked; cleared after its first successful unlock
     * so it fires at most once.
     */
    private LockCallback listener;

    /**
     * Scratch holder for the lowercased title of the row being ranked; it is overwritten for every
     * row.
     */
    private String lowerTitle;

    SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_searchable);

        emptyView = new TextView(this);

        //setup the framelayout to contain the search results
        resultsContainer = (FrameLayout) this.findViewById(R.id.results_container);
        // The touch and click helpers receive this activity so they can act on its state.
        resultsContainer.setOnTouchListener(new OutsideTouchListener(this));

        //setup the onclick listener on the clear button
        ImageView clear = (ImageView) this.findViewById(R.id.clear);
        clear.setOnClickListener(new ClearClickListener(this));

        searchView = (SearchView) this.findViewById(R.id.search);

        // The search field's inner text view is not exposed directly, so its id is found by name
        // in the framework's resources to make the typed text white.
        int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(searchTextViewId);
        textView.setTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new QueryListener(this));

        // Shows the keyboard when the window opens and pans the window rather than resizing it
        // while the keyboard is up.
        int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        this.getWindow().setSoftInputMode(softInputMode);
    }

    /**
     * Replaces whatever the container shows with a centred text view sized to the container's
     * current width.
     */
    final void updateEmptyView(String query){
        emptyView.setWidth(resultsContainer.getWidth());
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setTextSize(20);

        // An empty query shows blank text, so clearing the box does not display "No applications".
        if(query.isEmpty()) {
            emptyView.setText("");
        }
        else{
            emptyView.setText("No applications");
        }
        resultsContainer.removeAllViewsInLayout();
        resultsContainer.addView(emptyView);
    }

    /**
     * Queries the suggestion provider for apps matching the query and shows the visible ones,
     * ranked by where in the title the query matches.
     */
    final void searchApps(String query) {
        // The query string goes in as the selection argument; a null cursor from the resolver
        // falls through to the empty view.
        cursor = this.getContentResolver().query(SearchSuggestionProvider.CONTENT_URI, null, null, new String[]{query}, null);

        if(cursor != null) {
            List<AppInfo> appInfosPreFinal = new ArrayList<>();
            List<AppInfo> appInfosStartsWith = new ArrayList<>();
            List<AppInfo> appInfosStartsOfWords = new ArrayList<>();
            List<AppInfo> appInfosInnerWords = new ArrayList<>();
            List<AppInfo> appInfosInnerWordOffset = new ArrayList<>();

            // Walks every row once; an empty cursor is already after last, so the loop body never
            // runs and the empty view is shown.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AppInfo info = new AppInfo();
                info.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                info.activityName = cursor.getString(cursor.getColumnIndex("activityName"));
                info.title = cursor.getString(cursor.getColumnIndex("title"));
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(info.packageName, info.activityName));
                info.intent = intent;

                // A non-null blob is decoded straight into a bitmap; only rows without one pay for
                // package manager lookups.
                byte[] byteIcon =cursor.getBlob(cursor.getColumnIndex("shortcutIcon"));

                if(byteIcon != null) {
                    Bitmap icon = BitmapFactory.decodeByteArray(byteIcon, 0, byteIcon.length);
                    info.icon = icon;
                }
                else{
                    // getAppIcon and loadDrawable read packageManager and iconDensity, so both
                    // fields must be set here before the icon call below.
                    packageManager = this.getPackageManager();
                    final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
                    ActivityManager activityManager =
                            (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                    iconDensity = activityManager.getLauncherLargeIconDensity();
                    info.icon = IconLoader.createIcon(resolveInfo != null ? getAppIcon(resolveInfo.activityInfo) : getDefaultIcon(), this);
                }

                // Hidden apps are skipped before ranking, so they never reach any bucket.
                if(!isHidden(info)) {
                    lowerTitle = info.title.toLowerCase();
                    // The parameter itself is lowercased, so the view and empty text below also
                    // receive the lowercased query.
                    query = query.toLowerCase();
                    // Buckets, in final order: title starts with the query, match at the second
                    // word, match at the third word, match at a later word, anything else the
                    // provider returned.
                    if (lowerTitle.startsWith(query)) {
                        appInfosStartsWith.add(info);
                    } else if (lowerTitle.contains(" " + query)) {
                        // Compares the first occurrence of space plus query with the first and
                        // second spaces. For query "ma", "google maps" has its first space at 6
                        // and " ma" at 6, so it lands in the second-word bucket; "my cool maps"
                        // has spaces at 2 and 7 and " ma" at 7, so it lands in the third-word
                        // bucket.
                        if (lowerTitle.indexOf(" ") == lowerTitle.indexOf(" " + query))
                            appInfosStartsOfWords.add(info);
                        else if(lowerTitle.indexOf(" ", lowerTitle.indexOf(" ") + 1) == lowerTitle.indexOf(" " + query))
                            appInfosInnerWordOffset.add(info);
                        else
                            appInfosInnerWords.add(info);
                    } else {
                        appInfosPreFinal.add(info);
                    }
                }

                cursor.moveToNext();
            }

            // Concatenation keeps provider order within each bucket.
            final List<AppInfo> appInfos = new ArrayList<>();
            appInfos.addAll(appInfosStartsWith);
            appInfos.addAll(appInfosStartsOfWords);
            appInfos.addAll(appInfosInnerWordOffset);
            appInfos.addAll(appInfosInnerWords);
            appInfos.addAll(appInfosPreFinal);

            cursor.close();

            // When all rows were hidden or none came back, the empty view is shown instead of an
            // empty results view.
            if (!appInfos.isEmpty()) {
                resultsView = new SearchResultsView(this, appInfos, query);
                resultsContainer.removeAllViewsInLayout();
                resultsContainer.addView(resultsView);
            } else {
                updateEmptyView(query);
            }
        }
        else{
            updateEmptyView(query);
        }

    }

    /**
     * Returning false leaves submit handling to the SearchView's default behaviour.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    /**
     * Falls back to the default icon when the app's resources cannot be loaded or the activity
     * reports icon id 0.
     */
    public Drawable getAppIcon(ActivityInfo info) {
        Resources resources = null;

        try {
            resources = packageManager.getResourcesForApplication(info.applicationInfo);

        } catch (PackageManager.NameNotFoundException e) {
            /* Do nothing */
        }

        if (resources != null) {
            final int iconId =
                    info.getIconResource();

            if (iconId != 0) {
                return loadDrawable(resources, iconId);
            }
        }

        return getDefaultIcon();
    }

    public Drawable getDefaultIcon() {
        return loadDrawable(Resources.getSystem(),
                android.R.mipmap.sym_def_app_icon);
    }

    private int iconDensity;
    /**
     * Loads at iconDensity, which must already be set by searchApps; a missing resource or a null
     * drawable yields the default icon.
     */
    public Drawable loadDrawable(final Resources resources, final int id) {
        Drawable drawable = null;

        try {
            drawable = resources.getDrawableForDensity(id, iconDensity);
        } catch (Resources.NotFoundException e) {
            /* Do nothing. */
        }

        if (drawable == null) {
            drawable = getDefaultIcon();
        }

        return drawable;
    }


    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Reads the hidden set afresh from the "Settings" preferences on each call; entries are
     * compared as "package,activity" strings.
     */
    private boolean isHidden(AppInfo app){
        final Set<String> appsHidePreference = this.getSharedPreferences("Settings",
                Context.MODE_PRIVATE).
                getStringSet("appsHidePreference", new HashSet<String>());

        for(String componentString: appsHidePreference){
            if(componentString.equals(app.packageName+","+app.activityName)){
                return true;
            }
        }

        return false;
    }

    public void setListener(LockCallback listener) {
        this.listener = listener;
    }

    /**
     * Passes the stored pattern from settings as characters so the lock screen can compare it with
     * what the user draws; an unset preference gives an empty array.
     */
    public void launchLockPattern(String packageName){
        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
        intent.putExtra(
                LockPatternActivity.EXTRA_PATTERN,
                getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("lockPatternPreference", "").toCharArray()
        );
        // Request code 16 ties the result back to the check in onActivityResult.
        intent.putExtra("usage", 2);
        startActivityForResult(intent, 16);
    }

    /**
     * Only request 16 with RESULT_OK notifies the listener; cancelled or failed attempts leave it
     * registered.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                switch (resultCode) {
                    case RESULT_OK:
                        if(listener != null){
                            listener.onUnlocked();
                            // Clearing the reference stops a later result from unlocking the same
                            // target again.
                            listener = null;
                        }
                }
        }
    }
}
