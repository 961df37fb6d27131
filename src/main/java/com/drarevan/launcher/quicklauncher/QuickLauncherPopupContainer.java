/*
 * Hosts a full-screen, focusable PopupWindow whose content is a QuickLauncherView, and controls
 * how that content slides in, reacts to touch and slides out. initView builds the window and
 * connects one shared GestureDetector to the content, its main window and every button. A fling
 * toward the side named by mPosition posts a FlingDown message, which closes the popup. Callers
 * either show the window directly with showPopup, or use showPopupAnimation, which hides the
 * content so the Move calls can drag it in and the Pan calls can animate it into place. The
 * boolean flags are shared by the touch, click and animation callbacks, and closePopup slides the
 * content out only after a showing Pan has finished.
 */
package com.drarevan.launcher.quicklauncher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.R;

import java.util.List;

public class QuickLauncherPopupContainer extends View {
	private Context mContext;

	private static String TAG = "QuickLauncherPopupContainer";
	private PopupWindow popWindow;
	/**
	 * Set when a button's long press fires. The release handler and onClick read it so a long
	 * press does not also run clickEvent, and onClick or a release outside the button clears it.
	 */
	private boolean hasLongPress = false;
	/**
	 * True only after a showing Pan animation has ended. While it is set, closePopup slides the
	 * content out instead of dismissing the window at once.
	 */
	private boolean isAnimationStart = false;
	/**
	 * Set by any downward fling, even when mPosition keeps the popup open, so the next click is
	 * skipped once.
	 */
	private boolean isFling = false;
	private QuickLauncherView contentView;
	private GestureDetector detector;

	/**
	 * Compared against "Bottom", "TopLeft", "BottomLeft", "TopRight" and "BottomRight". Null acts
	 * like "Bottom" for flings and closing, and in closePopup any other value slides out to the
	 * right.
	 */
	private String mPosition = null;

	private static final int FlingDown = 1;

	private Handler handler;

	public void initView(Context context) {
		// Flings post FlingDown here instead of calling closePopup directly. This Handler is bound
		// to the looper of the thread that builds this object.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FlingDown:
					closePopup();
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		};

		contentView = new QuickLauncherView(context);
		popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(R.style.SlideInOut);
		popWindow.setWidth(LayoutParams.MATCH_PARENT);
		popWindow.setHeight(LayoutParams.MATCH_PARENT);
		popWindow.setFocusable(true);
		popWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 0x00000000
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// detector is assigned later in initView. The listener reads the field only when a
				// touch arrives, and by then it is set.
				return detector.onTouchEvent(event);
			}
		});

		contentView.mainWindow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		contentView.setCloseEventListener(new QuickLauncherView.closeEventListener() {
			@Override
			public void onClick() {
				closePopup();
			}
		});

		for (int i = 0; i < contentView.buttonList.size(); i++) {
			// The index is copied into a final local so each anonymous listener captures its own
			// button.
			final int id = i;
			contentView.buttonList.get(i).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// On ACTION_DOWN the button gets downEvent. Any action other than DOWN or
					// MOVE, such as a release or a cancel, ends a long press: inside the button's
					// bounds it fires longClickEvent and closes the popup, outside them it clears
					// hasLongPress.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((QuickLauncherButton) v).downEvent();
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						if (hasLongPress) {
							if (event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight()) {
								contentView.buttonList.get(id).longClickEvent();
								closePopup();
							}
							else {
								hasLongPress = false;
							}

							((QuickLauncherButton) v).longClickCancel();
						}
						((QuickLauncherButton) v).upEvent();
						break;

					}

					// Each button event also goes to the shared detector, so a fling that starts
					// on a button can still close the popup.
					return detector.onTouchEvent(event);
				}
			});

			contentView.buttonList.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A release that ended a long press or a fling leaves its flag set. In that
					// case clickEvent is skipped and both flags are reset instead.
					if (hasLongPress == false && isFling == false) {
						contentView.buttonList.get(id).clickEvent();
					}
					else {
						hasLongPress = false;
						isFling = false;
					}

					// A button with changeSettings set leaves the popup open after a click.
					if (!contentView.buttonList.get(id).changeSettings) closePopup();
				}
			});

			contentView.buttonList.get(i).setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					hasLongPress = true;
					contentView.buttonList.get(id).longClickDown();
					// Returning false does not consume the long press, so the release can still
					// reach onClick, where the flag check above suppresses clickEvent.
					return false;
				}
			});
		}

		detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

				// A swipe counts only if it travels more than 40 pixels and moves faster than 50
				// pixels per second along that axis. Upward flings do nothing.
				if (e1.getY() - e2.getY() > 40 && Math.abs(velocityY) > 50) {

				}
				else if (e2.getY() - e1.getY() > 40 && Math.abs(velocityY) > 50) {
					Log.i(TAG + "MyGesture", "Fling down");
					isFling = true;
					// A downward fling closes the popup only for a bottom or unset position. The
					// left and right checks below close it only when the launcher sits on the
					// matching side.
					if (mPosition == null) {
						handler.sendEmptyMessage(FlingDown);
					}
					else if (mPosition.contentEquals("Bottom")) {
						handler.sendEmptyMessage(FlingDown);
					}
				}

				if (e1.getX() - e2.getX() > 40 & Math.abs(velocityX) > 50) {

					Log.i(TAG + "MyGesture", "Fling left");
					if (mPosition != null) {
						if (mPosition.contentEquals("TopLeft") || mPosition.contentEquals("BottomLeft")) {
							handler.sendEmptyMessage(FlingDown);
						}
					}
				}
				else if (e2.getX() - e1.getX() > 40 & Math.abs(velocityX) > 50) {

					Log.i(TAG + "MyGesture", "Fling right");
					if (mPosition != null) {
						if (mPosition.contentEquals("TopRight") || mPosition.contentEquals("BottomRight")) {
							handler.sendEmptyMessage(FlingDown);
						}
					}

				}
				return false;

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		});

	}

	public void setQuickLauncherViewService(QuickLauncherService service) {
		this.contentView.serviceInQL(service);
	}

	public void setShortCutInfo(List<QuickLauncherButtonInfo> buttonInfos) {
		contentView.setShortCutInfo(buttonInfos);
	}

	public void updateShortcut(QuickLauncherButtonInfo buttonInfo) {
		contentView.updateShortcut(buttonInfo);
	}

	public void unregisterReceiver() {
		contentView.unregisterReceiver();
	}

	public void setPosition(String position) {
		mPosition = position;
	}

	public QuickLauncherPopupContainer(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public void quickLauncherXMove(int xMove) {
		int xValue;
		if (xMove > 0) {
			// Dragging from the left (xMove > 0) starts the content one width off-screen: width
			// 600 and xMove 200 give -400, clamped at 0 once the drag passes the width. From the
			// right, xMove -200 gives 400, clamped at 0 from the other side.
			xValue = -contentView.getWidth() + xMove;

			if (xValue > 0) {
				xValue = 0;
			}
		}
		else {
			xValue = contentView.getWidth() + xMove;
			if (xValue < 0) {
				xValue = 0;
			}
		}

		contentView.setX(xValue);

		// showPopupAnimation leaves the content invisible with no window animation. The first move
		// reveals the content and sets a slide style that matches the side it enters from.
		if (contentView.getVisibility() == View.INVISIBLE) {
			contentView.setVisibility(View.VISIBLE);
			if (popWindow.getAnimationStyle() == 0) {
				if (xMove == 0) {
					if (mPosition != null && (mPosition.contentEquals("TopLeft") || mPosition.contentEquals("BottomLeft"))) {
						popWindow.setAnimationStyle(R.style.SlideLeftInOut);
					}
					else {
						popWindow.setAnimationStyle(R.style.SlideRightInOut);
					}
				}
				else if (xMove > 0) {
					popWindow.setAnimationStyle(R.style.SlideLeftInOut);
				}
				else {
					popWindow.setAnimationStyle(R.style.SlideRightInOut);
				}
			}
		}
	}

	public void quickLauncherYMove(int yMove) {

		// Uses the same offset idea vertically, then scales by 0.9 with int truncation: height
		// 1000 and yMove -299 give 701, which becomes 630.
		int yValue = contentView.getHeight() + yMove;
		if (yValue < 0) yValue = 0;
		yValue *= 0.9;
		contentView.setY(yValue);
		Log.d(TAG, "***quickLauncherMove***" + contentView.getVisibility());
		if (contentView.getVisibility() == View.INVISIBLE) {
			contentView.setVisibility(View.VISIBLE);
			if (popWindow.getAnimationStyle() == 0) popWindow.setAnimationStyle(R.style.SlideInOut);
			Log.d(TAG, "***quickLauncherMove END***" + contentView.getVisibility());
		}

	}

	/**
	 * Starts from the same offset as quickLauncherXMove. Showing animates x back to 0 and sets
	 * isAnimationStart at the end. Hiding animates to endx, one width off-screen on the side it
	 * came from, and calls closePopup at the end.
	 */
	public void quickLauncherXPan(int xMove, final boolean isShow, long time) {
		int endx;
		int xValue;
		if (xMove > 0) {
			endx = -contentView.getWidth();
			xValue = -contentView.getWidth() + xMove;

			if (xValue > 0) {
				xValue = 0;
			}
		}
		else {
			endx = contentView.getWidth();
			xValue = contentView.getWidth() + xMove;
			if (xValue < 0) {
				xValue = 0;
			}
		}

		if (isShow) {
			ObjectAnimator transaction = ObjectAnimator.ofFloat(contentView, "x",  xValue, 0);
			transaction.setDuration(time);
			transaction.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {

				}

				public void onAnimationRepeat(Animator animation) {

				}

				public void onAnimationEnd(Animator animation) {
					isAnimationStart = true;
				}

				public void onAnimationCancel(Animator animation) {

				}
			});

			transaction.start();
		}
		else {
			ObjectAnimator transaction = ObjectAnimator.ofFloat(contentView, "x",  xValue, endx);
			transaction.setDuration(time);
			transaction.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {

				}

				public void onAnimationRepeat(Animator animation) {

				}

				public void onAnimationEnd(Animator animation) {
					closePopup();
				}

				public void onAnimationCancel(Animator animation) {

				}
			});

			transaction.start();

		}

	}

	/**
	 * Showing mirrors quickLauncherXPan on the y axis, using the 0.9-scaled offset from
	 * quickLauncherYMove as its start.
	 */
	public void quickLauncherYPan(int yMove, final boolean isShow, long time) {
		int endY;
		int yValue;

		yValue = contentView.getHeight() + yMove;
		if (yValue < 0) yValue = 0;
		yValue *= 0.9;

		if (isShow) {
			ObjectAnimator transaction = ObjectAnimator.ofFloat(contentView, "y",  yValue, 0);
			transaction.setDuration(time);
			transaction.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {

				}

				public void onAnimationRepeat(Animator animation) {

				}

				public void onAnimationEnd(Animator animation) {
					isAnimationStart = true;
				}

				public void onAnimationCancel(Animator animation) {

				}
			});

			transaction.start();
		}
		else {
			// The hiding end point is the full height, not scaled by 0.9.
			endY = contentView.getHeight();
			ObjectAnimator transaction = ObjectAnimator.ofFloat(contentView, "y",  yValue, endY);
			transaction.setDuration(time);
			transaction.addListener(new Animator.AnimatorListener() {
				public void onAnimationStart(Animator animation) {

				}

				public void onAnimationRepeat(Animator animation) {

				}

				public void onAnimationEnd(Animator animation) {
					closePopup();
				}

				public void onAnimationCancel(Animator animation) {

				}
			});

			transaction.start();

		}

	}

	/**
	 * Hides the content and clears the window's animation style, so the window appears with no
	 * animation of its own. A Move or Pan call must then reveal the content.
	 */
	public void showPopupAnimation(View parent) {
		if (contentView.getVisibility() == View.VISIBLE) {
			contentView.setVisibility(View.INVISIBLE);
			if (popWindow.getAnimationStyle() != 0) {
				popWindow.setAnimationStyle(0);
			}
		}

		hasLongPress = false;
		isFling = false;

		// Offsets are reset because an earlier Move or Pan may have left the content displaced.
		contentView.setX(0);
		contentView.setY(0);

		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

		((LauncherApplication) mContext.getApplicationContext()).finishQuickLauncherSwitchActivity();

	}

	/**
	 * Keeps the current animation style and does not touch isAnimationStart. A later closePopup
	 * therefore dismisses at once unless a showing Pan has finished.
	 */
	public void showPopup(View parent) {

		hasLongPress = false;
		isFling = false;

		contentView.setX(0);
		contentView.setY(0);

		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

		((LauncherApplication) mContext.getApplicationContext()).finishQuickLauncherSwitchActivity();

	}

	public void closePopup() {

		if (isAnimationStart) {
			// The flag is cleared before the slide starts, so the closePopup run when that slide
			// ends dismisses the window instead of sliding again.
			isAnimationStart = false;

			if (mPosition != null) {
				if (mPosition.contentEquals("Bottom")) {
					// Passing minus the full height makes the Pan start at offset 0 and slide down
					// to the height. The left positions pass +width, which starts at 0 and ends at
					// -width, while other positions end at +width.
					quickLauncherYPan(-contentView.getHeight(), false, 300);
				}
				else if (mPosition.contentEquals("TopLeft") || mPosition.contentEquals("BottomLeft")) {
					quickLauncherXPan(contentView.getWidth(), false, 300);
				}
				else {
					quickLauncherXPan(-contentView.getWidth(), false, 300);
				}
			}
			else {
				quickLauncherYPan(-contentView.getHeight(), false, 300);
			}
			return;
		}

		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}

	public void setDensity(float density) {
		contentView.setDensity(density);
	}

}
