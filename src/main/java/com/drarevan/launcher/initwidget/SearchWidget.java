/*
 * Builds a search bar from a background frame, a text-search image and a voice-search image,
 * positioned by hand in onLayout. Touch listeners swap each image to its hover drawable on press
 * and back on any other action. Clicks on the text image or on the bar itself start a normal
 * search, and the voice image starts a voice search. The context passed in is cast to
 * LauncherApplication, so it must be that application object.
 */
package com.drarevan.launcher.initwidget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;

public class SearchWidget extends LinearLayout{

	private Context mContext;
	private ImageView bg,searchIcon,searchText;
	public SearchWidget(Context context) {
		super(context);
		mContext = context;
		bg = new ImageView(context);
		bg.setBackgroundResource(R.drawable.search_frame);
		searchIcon = new ImageView(context);
		searchIcon.setBackgroundResource(R.drawable.google_voice_search);
		searchText = new ImageView(context);
		searchText.setBackgroundResource(R.drawable.google_text_search);
		setGravity(Gravity.CENTER_VERTICAL);
		addView(bg);
		addView(searchText);
		addView(searchIcon);
		setEvent();
	}
	
	private void setEvent(){
		searchText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					searchText.setBackgroundResource(R.drawable.google_text_search_hover);
					break;
				default:
					searchText.setBackgroundResource(R.drawable.google_text_search);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
		searchText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((LauncherApplication)mContext).getLauncher().startSearch(ConstVal.SearchType.NORMAL_SEARCH);
			}
		});
		searchIcon.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					searchIcon.setBackgroundResource(R.drawable.google_voice_search_hover);
					break;
				default:
					searchIcon.setBackgroundResource(R.drawable.google_voice_search);
					break;
				}
				return false;
			}
		});
		searchIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((LauncherApplication)mContext).getLauncher().startSearch(ConstVal.SearchType.VOICE_SEARCH);
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((LauncherApplication)mContext).getLauncher().startSearch(ConstVal.SearchType.NORMAL_SEARCH);
			}
		});
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = r - l, h = b - t;
		// The frame height is the smaller of 55 dp and 3/5 of the view height; for example, h=100
		// at density 2 gives 110 against 60, so bgH is 60 and the frame spans y 20 to 80.
		int bgH = (int)(LConfig.density * 55), margin = h / 5;
		int bgH2 = h - margin * 2;
		bgH = bgH2 > bgH ? bgH : bgH2;
		margin = (h - bgH)/2;
		bg.layout(0, margin, w, h - margin);
		// The text image is 3/5 of the frame height and centred: (100-36)/2 = 32.
		margin = (h - (bgH*3/5))/2;
		int leftP = bgH / 3;
		int searchTextW = (int)(bgH * 7.5/5);
		int searchIconW = (int)(bgH * 2.5/5);
		// The text image is cut short so it ends where the icon slot begins; with w=300 its right
		// edge of 110 is within 250, so it keeps its full width.
		if ((leftP + searchTextW) > (w - searchIconW - leftP)) {
			searchText.layout(leftP, margin, w - searchIconW - leftP, h - margin);
		} else {
			searchText.layout(leftP, margin, leftP + searchTextW, h - margin);
		}
		// The icon is a square searchIconW wide, centred vertically and inset leftP from the right
		// edge.
		margin = (h - searchIconW)/2;
		searchIcon.layout(w - searchIconW - leftP, margin, w - leftP, h-margin);
	}

}
