/*
 * Scrolls an app list to the entry for a touched index letter and briefly shows that entry's title
 * in a floating overlay. The constructor inflates the hidden overlay and attaches it to the
 * launcher's window. Each letter change selects the adapter's position, shows its title, and
 * restarts a 1.5-second Handler timer whose runnable hides the overlay.
 */
package com.drarevan.launcher.allappDrawerHelper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.MyLetterListView;
import com.drarevan.launcher.R;

public class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
	private AppdrawerListViewAdapter	listViewAdapter;
	private TextView					overlay;
	private ListView					listView;
	private Context						mContext;
	private OverlayThread				overlayThread;
	private Handler						overlayHandler;

	public LetterListViewListener(Context context, AppdrawerListViewAdapter appdrawerListViewAdapter, ListView listView) {
		this.mContext = context;
		this.listViewAdapter = appdrawerListViewAdapter;
		this.listView = listView;
		this.overlayHandler = new Handler();
		this.overlayThread = new OverlayThread();
		initOverlay();
	}

	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(mContext).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable or touchable, so the overlay never takes focus or touches from the views
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		// The overlay is attached only while a launcher exists and is not finishing; otherwise it
		// stays off-screen.
		if (((LauncherApplication) mContext).getLauncher() != null && !((LauncherApplication) mContext).getLauncher().isFinishing()) {
			WindowManager windowManager = (WindowManager) ((LauncherApplication) mContext).getLauncher().getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		}

	}

	public void destory() {
		if (overlay != null) {
			((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// A result of -1 means no entry for this letter, so the list and overlay stay unchanged.
		if (listViewAdapter.getPositionInList(s) != -1) {
			int position = listViewAdapter.getPositionInList(s);
			listView.setSelection(position);
			overlay.setText(listViewAdapter.getTitleString(position));
			overlay.setVisibility(View.VISIBLE);
			// Removing the pending hide before reposting means rapid letter changes keep the
			// overlay visible until 1500 ms after the last one.
			overlayHandler.removeCallbacks(overlayThread);
			overlayHandler.postDelayed(overlayThread, 1500);
		}
	}

	// 设置显示字母的TextView隐藏
	private class OverlayThread implements Runnable
	{
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

}
