/*
 * Recognises home-screen touch gestures from raw MotionEvents and reports each one to a
 * GestureType callback: pinch in and out, two-finger vertical swipes, two-finger rotation,
 * one-finger vertical swipes and double taps. All state is static, so handleTouchevent and
 * doubleClick share the down positions, EndEvent and the tap counter across every caller. A touch
 * starts at ACTION_DOWN, gains a second finger at ACTION_POINTER_2_DOWN, is matched on each
 * ACTION_MOVE and is cleared at ACTION_UP, which prepares for the next touch. The returned
 * EndEvent tells the caller whether the current touch has been consumed.
 */
package com.drarevan.launcher.gesture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.WindowSwitcher;
import com.drarevan.launcher.WindowSwitcher.WindowModeType;

public class DrarevanGesture {

	/**
	 * Index 0 holds the first pointer's position at touch-down and index 1 the second pointer's.
	 */
	private static float[] pointDownX = new float[2];
	private static float[] pointDownY = new float[2];
	/**
	 * Latest pointer positions while moving; at ACTION_UP index 0 holds the lifting finger.
	 */
	private static float[] pointUpX = new float[2];
	private static float[] pointUpY = new float[2];
	
	/**
	 * Where the first tap of a possible double tap landed, compared against the second tap's down
	 * position.
	 */
	private static float[] pointTmpX = new float[2];
	private static float[] pointTmpY = new float[2];
	
	/**
	 * Once set, no further gesture is recognised until ACTION_UP clears it, so one touch fires at
	 * most one gesture.
	 */
	private static boolean EndEvent = false;
	/**
	 * Counts taps in the current double-tap window and is reset after 500 ms or after a second
	 * tap.
	 */
	private static int count = 0;
	private static long firClick = 0;
	private static long secClick = 0;
	private static double distanceDown, distanceUp;
	/**
	 * True while a two-finger phase has its starting distance captured; it also suppresses the
	 * one-finger swipe check at ACTION_UP.
	 */
	private static boolean isEditModeDownPosSet = false;

	/**
	 * Signed angle in radians between the starting and current two-finger lines, written by
	 * isClockWise; its sign chooses clockWise or counterClockWise.
	 */
	private static double ang = 0;

	private static boolean gestureDebug = false;
	private static String TAG = "DrarevanGesture";
	
	/**
	 * A pointer counts as moved only when its x or y shift exceeds this many pixels.
	 */
	private static final int errorRange = 40;	
	// 1. Response Distance
	private static final int responseDistance  = 200;	

	public static boolean handleTouchevent(Context context, MainWindow container, MotionEvent ev, GestureType gestureType) {
		// The action is not masked, so pointer-down events for a third or later finger fall
		// through to default.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (gestureDebug) {
				Log.i(TAG, "action down");
			}
			((LauncherApplication) context).getLauncher().hideMenu();			
			// A touch that starts on the dock, or while in edit mode, is marked ended at once, so
			// it triggers no gesture.
			if (isTouchDock(container, ev, 0) || isEditMode(context)) {
				EndEvent = true;
			}
			try {
				pointDownX[0] = ev.getX(0);
				pointDownY[0] = ev.getY(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (isTouchDock(container, ev, 1) || isEditMode(context))
				EndEvent = true;
			try {
				pointDownX[1] = ev.getX(1);
				pointDownY[1] = ev.getY(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (gestureDebug) {
				Log.i(TAG, "action move --> endevent = " + EndEvent);
			}

			if (ev.getPointerCount() > 1) {
				for (int i = 0; i < 2; i++) {
					try {
						pointUpX[i] = ev.getX(i);
						pointUpY[i] = ev.getY(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The starting finger distance is captured on the first two-pointer move, after
			// ACTION_POINTER_2_DOWN has filled index 1.
			if (ev.getPointerCount() > 1 && isEditModeDownPosSet == false) {
				distanceDown = Math.sqrt((pointDownX[0] - pointDownX[1])
						* (pointDownX[0] - pointDownX[1])
						+ (pointDownY[0] - pointDownY[1])
						* (pointDownY[0] - pointDownY[1]));
				isEditModeDownPosSet = true;
			} else if (ev.getPointerCount() == 1) {
				try {
					pointUpX[0] = ev.getX(0);
					pointUpY[0] = ev.getY(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Going back to one finger clears the flag, so a later second finger captures a
				// fresh starting distance.
				isEditModeDownPosSet = false;
			}
			if (isEditModeDownPosSet && isStatic(container) && !EndEvent) {
				if (hasBothPointMove()) {
					distanceUp = Math.sqrt((pointUpX[0] - pointUpX[1])
							* (pointUpX[0] - pointUpX[1])
							+ (pointUpY[0] - pointUpY[1])
							* (pointUpY[0] - pointUpY[1]));
					
						
						// A change of more than a third counts as a pinch. With distanceDown 300,
						// a distanceUp of 190 gives 110 > 100 and fires pinchIn, while 410 fires
						// pinchOut. Otherwise a vertical move of more than 200 px by either finger
						// counts as a double swipe.
						if (distanceDown - distanceUp > (distanceDown / 3)) {
							gestureType.pinchIn();
							EndEvent = true;
							break;
						} else if (distanceUp - distanceDown > (distanceDown / 3)) {
							gestureType.pinchOut();
							EndEvent = true;
							break;
						} else if (	(pointUpY[0] - pointDownY[0] > responseDistance) ||
								    (pointUpY[1] - pointDownY[1] > responseDistance)) {
							gestureType.doubleSildDown();
							EndEvent = true;
							break;
						} else if ((pointDownY[0] - pointUpY[0] > responseDistance) || 
								   (pointDownY[1] - pointUpY[1] > responseDistance)) {
							gestureType.doubleSildUp();
							EndEvent = true;
							break;
						}
				} else if (isClockWise()) {						
					if (ang > 0) {
						gestureType.clockWise();
						EndEvent = true;
						break;
					} else if (ang < 0) {
						gestureType.counterClockWise();
						EndEvent = true;
						break;
					}
				} 
			} 
			break;
		case MotionEvent.ACTION_UP:
		    
			try {
				pointUpX[0] = ev.getX(0);
				pointUpY[0] = ev.getY(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: a down at y 300 and an up at y 520 gives 220 > 200, which calls sildDown.
			// This runs only when nothing fired earlier and the last move was not two-fingered.
			if (!EndEvent && isStatic(container) && !isEditModeDownPosSet) {
				// 2. Swipe Down
				if (pointUpY[0] - pointDownY[0] > responseDistance) {
						gestureType.sildDown();
						// 3. Swipe Up
				} else if (pointDownY[0] - pointUpY[0] > responseDistance) {
						gestureType.sildUp();
				}
			} 			
			
			// Clearing the tap counter after a consumed touch stops a pinch or swipe from pairing
			// with a later tap as a double tap.
			if (EndEvent || count > 1) {
				count = 0;
				firClick = 0;
				secClick = 0;
			}
			isEditModeDownPosSet = false;
			EndEvent = false;
			distanceUp = 0;
			distanceDown = 0;
			break;
		default:
			break;
		}
		// After ACTION_UP this is always false, because EndEvent was just reset.
		return EndEvent;
	}

	public static boolean doubleClick(Context context, MainWindow container, MotionEvent ev, GestureType gestureType) {	
		final int systemThreshold = ViewConfiguration.get(context).getScaledTouchSlop();		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:		
			try {
				pointDownX[0] = ev.getX(0);
				pointDownY[0] = ev.getY(0);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// A first tap older than 500 ms is discarded, so this down starts a new count.
			if (count != 0 && System.currentTimeMillis() - firClick > 500) {
					count = 0;
					firClick = 0;
					secClick = 0;
			}
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();
				try {
					pointTmpX[0] = ev.getX(0);
					pointTmpY[0] = ev.getY(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				// Example: with a slop of 16, a first tap at (100,100) and a second at (104,98)
				// 320 ms later fires doubleClick. EndEvent is set even when the viewport is not
				// static.
				if (secClick - firClick < 500
						&& Math.abs(pointDownX[0] - pointTmpX[0]) < systemThreshold
						&& Math.abs(pointDownY[0] - pointTmpY[0]) < systemThreshold
						&& !EndEvent) {
					if (isStatic(container)) {
						gestureType.doubleClick();
					}
					EndEvent = true;
				}
				// Any second tap ends the pair, so a third tap starts counting again from one.
				count = 0;
				firClick = 0;
				secClick = 0;
			}
			break;			
		default:
			break;
		}
		return EndEvent;
	}

	private static boolean isStatic(MainWindow container) {
		// Gestures fire only while the viewport reports state 0.
		return container.getHomeScreenWindow().getViewport().getState() == 0;
	}

    private static boolean hasBothPointMove() {
		boolean hasPointOneMove = false, hasPointTowMove = false;
		if (Math.abs(pointUpX[0] - pointDownX[0]) > errorRange
				|| Math.abs(pointUpY[0] - pointDownY[0]) > errorRange) {
			hasPointOneMove = true;
		}
		if (Math.abs(pointUpX[1] - pointDownX[1]) > errorRange
				|| Math.abs(pointUpY[1] - pointDownY[1]) > errorRange) {
			hasPointTowMove = true;
		}
		return hasPointOneMove && hasPointTowMove;
	}
    
	private static boolean isTouchDock(MainWindow container, MotionEvent ev, int pointNum) {
		// The dock is taken as the strip along the right edge in landscape and along the bottom
		// edge otherwise. For example, with a height of 1280 and a dock height of 200, any y above
		// 1080 counts as a dock touch.
		if (LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE) {
			float mainWindowWidth = container.getHomeScreenWindow().getWidth();
			float dockWidth = container.getHomeScreenWindow().getDock().getWidth();
			float responseArea = mainWindowWidth - dockWidth;
			if (ev.getX(pointNum) > responseArea) {
				return true;
			} else {
				return false;
			}
		} else {			
			float mainWindowHeight = container.getHomeScreenWindow().getHeight();
			float dockHeight = container.getHomeScreenWindow().getDock().getHeight();
			float responseArea = mainWindowHeight - dockHeight;
			if (ev.getY(pointNum) > responseArea) {
				return true;
			} else {
				return false;
			}
		}
	}

	private static boolean isEditMode(Context context) {
		return WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT;
	}

	private static boolean isClockWise() {
		// The slopes of the line through both fingers are taken at touch-down (k1) and now (k2).
		// The angle between the two lines is atan((k2-k1)/(1+k1*k2)), which lies within ±π/2. For
		// example, k1 = 0 and k2 = 1 give π/4, which exceeds the π/6 threshold.
		float k1 = (pointDownY[1] - pointDownY[0])
				/ (pointDownX[1] - pointDownX[0]);
		float k2 = (pointUpY[1] - pointUpY[0]) / (pointUpX[1] - pointUpX[0]);
		ang = Math.atan((k2 - k1) / (1 + k1 * k2));
		if (gestureDebug) {
			Log.i(TAG, "k2 = " + k2);
			Log.i(TAG, "k1 = " + k1);
			Log.i(TAG, "ang = " + ang / Math.PI);
		}
		if (Math.abs(ang) > Math.PI / 6) {
			return true;
		} else {
			return false;
		}
	}
}
