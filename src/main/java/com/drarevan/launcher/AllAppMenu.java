/*
 * Shows the menu bar of the all-apps window with one centered home button. Tapping the button,
 * tapping the bar near it, or dragging onto that area leaves all-apps for the home screen.
 * onLayout computes a hit rectangle in screen coordinates, which the bar's click handler and
 * dragViewPositionChanged both test. The bar's touch listener records the raw down position that
 * its click handler later checks. Theme drawables replace the button's normal and pressed images.
 * setInfo must supply the window before any click reaches the button or the bar.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

public class AllAppMenu extends ViewGroup {
	private Context mContext;
	ImageView mBackToWorkspaceButton;

	private AllAppWindow mContainer;
	private float mMotionDownX;
	private float mMotionDownY;
	private Rect rect = new Rect();
	
	private Drawable dra_n = null;
	private Drawable dra_h = null;
	private int buttonSize = 0;

	public AllAppMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		init(context);
	}

	public AllAppMenu(Context context) {
		this(context, null);
	}

	public AllAppMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ViewGroup.LayoutParams lp = mBackToWorkspaceButton.getLayoutParams();
		// Centers the button, e.g. a 300-pixel-wide bar with a 60-pixel button gives left = 120.
		int left = ((r - l) - lp.width) / 2;
		int top = ((b - t) - lp.height) / 2;
		mBackToWorkspaceButton.layout(left, top, left + lp.width, top + lp.height);
		
		// Hit area in screen coordinates, extended one button size around the button
		int[] location = new int[2];
		mBackToWorkspaceButton.getLocationOnScreen(location);
		int w = mBackToWorkspaceButton.getWidth();
		int h = mBackToWorkspaceButton.getHeight();
		// With the button at screen x 200 and w 60, the rectangle spans x 140 to 320.
		rect.set(location[0] - w, location[1] - h, location[0] + 2 * w,
				location[1] + 2 * h);
	}
	
	private void init(Context context) {
		mContext = context;

		mBackToWorkspaceButton = new ImageView(context);
		// The configured width is used for both sides, so the button is square.
		buttonSize = (int) LConfig.AllAppMenu.BackToWorkspaceButtonWidth;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(buttonSize,
				buttonSize);
		mBackToWorkspaceButton.setLayoutParams(lp);
		mBackToWorkspaceButton
				.setImageResource(R.drawable.com_android_drarevan_home);
		addView(mBackToWorkspaceButton);
		setupEvent();
	}


	public void setInfo(AllAppWindow container) {
		mContainer = container;
	}

	private void setupEvent()
	{
		mBackToWorkspaceButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The pressed image falls back from the hover theme drawable, to the
						// normal theme drawable, to the built-in home resource.
						if (dra_h != null) {
							mBackToWorkspaceButton.setImageDrawable(dra_h);
						} else if(dra_n != null) {
							mBackToWorkspaceButton.setImageDrawable(dra_n);
						}else {
							mBackToWorkspaceButton.setImageResource(R.drawable.com_android_drarevan_home);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;					
					// Any action other than down or move, such as up or cancel, restores the
					// normal image.
					default: 
						if(dra_n != null) {
							mBackToWorkspaceButton.setImageDrawable(dra_n);
						} else {
							mBackToWorkspaceButton.setImageResource(R.drawable.com_android_drarevan_home);
						}
						break;
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});
		mBackToWorkspaceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContainer.backToHomeScreen();
			}

		});

		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw coordinates are screen positions, the same space as the hit rectangle.
					mMotionDownX = event.getRawX();
					mMotionDownY = event.getRawY();
					break;
				default:
					break;
				}
				return false;
			}
		});

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the bar counts only if it began inside the hit rectangle around the
				// button.
				if (rect.contains((int) mMotionDownX, (int) mMotionDownY)) {
					mContainer.backToHomeScreen();
				}
			}
		});
	}

	/**
	 * x and y must be screen coordinates to match the rectangle; the context is cast to Launcher
	 * to switch the mode.
	 */
	public void dragViewPositionChanged(int x, int y) {
		if (rect.contains(x, y)) {
			((Launcher)mContext).switchOperationMode(ConstVal.OperatingModeType.HOMESCREEN);
		}
	}

	public void changeTheme(HashMap<String, Drawable> themeMap) {
		Drawable dra = themeMap.get("tohome");
		// Without a "tohome" entry, the normal image resets to the built-in home resource.
		if (dra != null) {
			dra_n = dra;
			mBackToWorkspaceButton.setImageDrawable(dra);
		} else {
			dra_n = null;
			mBackToWorkspaceButton.setImageResource(R.drawable.com_android_drarevan_home);
		}
		
		// This entry may be null; a press then shows the normal image.
		dra_h = themeMap.get("tohomehover");
	}	
}
