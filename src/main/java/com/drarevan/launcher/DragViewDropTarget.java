/*
 * Shows a drop strip while an item is dragged, in one of three layouts: a remove bar, an info bar,
 * or a bar split between info and uninstall. Callers use show and hide to fade the strip in and
 * out and to store its visibility under "statusBarVisibilityDeleteIcon" in the "Settings"
 * preferences. They then report hovering through changeFocus, which routes to onDragViewEnter or
 * onDragViewExit. Those highlight the hovered target by running its TransitionDrawable, recoloring
 * its label and tinting the DragView, whose drop type records which target is armed.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DragViewDropTarget extends FrameLayout {
	/**
	 * Starts as REMOVE, matching the bar initUI leaves visible; onDragViewEnter and onDragViewExit
	 * switch on it to decide which targets react.
	 */
	private ConstVal.TopControlDropTargetType mCurrDropTargetType = ConstVal.TopControlDropTargetType.REMOVE;
	private Context mContext;
	private DragView mDragView;
	private FrameLayout infoBar;
	private FrameLayout removeBar;
	private LinearLayout infoAndUninstallBar;
	private TextView infoBarTextView;
	private TextView infoTextView;
	private TextView uninstallTextView;
	private TextView removeTextView;
	private TransitionDrawable mInfoBarDrawable;
	private TransitionDrawable mInfoDrawable;
	private TransitionDrawable mUninstallDrawable;
	private TransitionDrawable mRemoveDrawable;
	/**
	 * Taken from the info bar label in initUI and used as the resting color for all four labels
	 * when a highlight is cleared.
	 */
	private ColorStateList mOriginalTextColor;
	private ValueAnimator mAnimator;
	/**
	 * Length in milliseconds of the cross-fade that highlights a hovered target.
	 */
	private int CONFIG_DRAWABLE_TRANSITION_DURATION = 100;

	public DragViewDropTarget(Context context) {
		this(context, null);
	}

	public DragViewDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragViewDropTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// The drop type of this DragView serves as the record of which target is currently armed,
		// and the enter methods compare against it.
		mDragView = (DragView)ViewComponentsFactory.createDragView(mContext);
	}

	protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only after inflation, so the lookups wait until here; calling show
        // or the drag methods earlier would hit null fields.
        initUI();
    }

	/**
	 * getCompoundDrawables returns left, top, right and bottom in that order, so the first
	 * non-null one wins; returns null if the label has none.
	 */
	private Drawable getCurrentDrawable(TextView view) {
		Drawable[] drawables = view.getCompoundDrawables();
		for (int i = 0; i < drawables.length; ++i) {
			if (drawables[i] != null) {
				return drawables[i];
			}
		}
		return null;
	}

	private void initUI() {
		infoBar = (FrameLayout) findViewById(R.id.info_bar);
		infoAndUninstallBar = (LinearLayout) findViewById(R.id.info_and_uninstall_bar);
		removeBar = (FrameLayout) findViewById(R.id.remove_bar);
		// Resting background of the remove bar; enterRemoveTarget swaps in the hover version and
		// exitRemoveTarget and resetStatus put this one back.
		removeBar.setForeground(getResources().getDrawable(R.drawable.drop_bar_back));
		// Only the remove bar stays visible, which matches the REMOVE default of
		// mCurrDropTargetType.
		infoAndUninstallBar.setVisibility(View.INVISIBLE);
		infoBar.setVisibility(View.INVISIBLE);
		infoBarTextView = (TextView) findViewById(R.id.info_bar_drop);
		infoTextView = (TextView) findViewById(R.id.info_drop);
		uninstallTextView = (TextView) findViewById(R.id.uninstall_drop);
		removeTextView = (TextView) findViewById(R.id.remove_drop);
		// Each label's compound drawable must be a TransitionDrawable, or the cast or the next
		// call throws. Cross-fade makes the first layer fade out while the second fades in, and
		// resetTransition shows the first layer again.
		mInfoBarDrawable = (TransitionDrawable) getCurrentDrawable(infoBarTextView);
		mInfoBarDrawable.setCrossFadeEnabled(true);
		mInfoBarDrawable.resetTransition();
		mInfoDrawable = (TransitionDrawable) getCurrentDrawable(infoTextView);
		mInfoDrawable.setCrossFadeEnabled(true);
		mInfoDrawable.resetTransition();
		mUninstallDrawable = (TransitionDrawable) getCurrentDrawable(uninstallTextView);
		mUninstallDrawable.setCrossFadeEnabled(true);
		mUninstallDrawable.resetTransition();
		mRemoveDrawable = (TransitionDrawable) getCurrentDrawable(removeTextView);
		mRemoveDrawable.setCrossFadeEnabled(true);
		mRemoveDrawable.resetTransition();
		mOriginalTextColor = infoBarTextView.getTextColors();
	}

	public void show() {
		// Built once and reused; on each frame it sets this view's alpha from 0 up to 1 over 180
		// ms.
		if (mAnimator == null) {
			mAnimator = ValueAnimator.ofFloat(0f, 1.0f);
			mAnimator.setDuration(180);
			mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			mAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float offset = (Float) animation.getAnimatedValue();
							setAlpha(offset);
						}
					});
		}

		SharedPreferences settingsSP = mContext
				.getSharedPreferences("Settings",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingsSP.edit();
		// commit writes synchronously, so listeners notified on the next line read the new value.
		editor.putBoolean("statusBarVisibilityDeleteIcon", true);
		editor.commit();
		PreferencesManager.getInstance().notifyPreferenceChanged(
				PreferencesManager.PreferenceChangedType.StatusBarVisibilityDeleteIconChanged);
		mAnimator.start();
		// Clears highlights and tint left over from an earlier drag.
		resetStatus();
	}

	public void hide() {
		// If show has never run there is no fade to reverse, so the whole call, including the
		// preference write, is skipped.
		if (mAnimator != null) {
			mAnimator.reverse();
			// This animator has no update listener, so it changes no alpha; its only effect is the
			// end callback, which returns the strip to REMOVE mode once its 180 ms have run.
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0f);
			valueAnimator.setDuration(180);
			valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			valueAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					DragViewDropTarget.this
							.setOperationMode(ConstVal.TopControlDropTargetType.REMOVE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			
			SharedPreferences settingsSP = mContext
					.getSharedPreferences("Settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settingsSP.edit();
			editor.putBoolean("statusBarVisibilityDeleteIcon", false);
			editor.commit();
			PreferencesManager.getInstance().notifyPreferenceChanged(
					PreferencesManager.PreferenceChangedType.StatusBarVisibilityDeleteIconChanged);
			valueAnimator.start();
			resetStatus();
		}
	}

	public ConstVal.TopControlDropTargetType getOperationMode() {
		return mCurrDropTargetType;
	}

	public void setOperationMode(ConstVal.TopControlDropTargetType _type) {
		// Exactly one of the three bars is left visible; any other value leaves visibility
		// untouched but is still stored.
		switch (_type) {
		case INFO_AND_UNINSTALL:
			infoBar.setVisibility(View.INVISIBLE);
			removeBar.setVisibility(View.INVISIBLE);
			infoAndUninstallBar.setVisibility(View.VISIBLE);
			break;
		case REMOVE:
			infoBar.setVisibility(View.INVISIBLE);
			infoAndUninstallBar.setVisibility(View.INVISIBLE);
			removeBar.setVisibility(View.VISIBLE);
			break;
		case INFO:
			removeBar.setVisibility(View.INVISIBLE);
			infoAndUninstallBar.setVisibility(View.INVISIBLE);
			infoBar.setVisibility(View.VISIBLE);
			break;
		 default:
			 break;
		}
		mCurrDropTargetType = _type;
	}

	public int[] getTrashLocOnScreen() {
		// Screen coordinates of this view's top-left corner, as x then y.
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		return loc;
	}

	public void onDragViewEnter(int dragPostionX, int dragPostionY) {
		switch (mCurrDropTargetType) {
		case INFO_AND_UNINSTALL:
			// The screen is split in half: with a width of 1080, x = 300 is below 540 and arms
			// uninstall, while x = 700 arms info. The opposite target is cleared first so only one
			// stays lit, and the drop type check stops the transition from restarting on every
			// move.
			if (dragPostionX < MainWindow.getScreenWidth() / 2) {
				if (mDragView.getDragViewDropType() != ConstVal.DragViewDropType.UNSTAILL) {
					exitInfoTarget();
					enterUninstallTarget();
				}
			} else {
				if (mDragView.getDragViewDropType() != ConstVal.DragViewDropType.SHOW_INFO) {
					exitUninstallTarget();
					enterInfoTarget();
				}
			}
			break;
		case REMOVE:
			if (mDragView.getDragViewDropType() != ConstVal.DragViewDropType.REMOVE) {
				enterRemoveTarget();
			}
			break;
		case INFO:
			if (mDragView.getDragViewDropType() != ConstVal.DragViewDropType.SHOW_INFO) {
				enterInfoBarTarget();
			}
			break;
		 default:
			 break;
		}
	}

	public void onDragViewExit() {
		switch (mCurrDropTargetType) {
		case INFO_AND_UNINSTALL:
			exitInfoTarget();
			exitUninstallTarget();
			break;
		case REMOVE:
			exitRemoveTarget();
			break;
		case INFO:
			exitInfoBarTarget();
			break;
		 default:
			 break;
		}
		// Whatever the mode, the DragView leaves with the NORMAL drop type and its default tint.
		mDragView.setDragViewDropType(ConstVal.DragViewDropType.NORMAL);
		mDragView.resetTintColor();
	}

	private void enterInfoBarTarget() {
		mInfoBarDrawable.startTransition(CONFIG_DRAWABLE_TRANSITION_DURATION);
		mDragView.setDragViewDropType(ConstVal.DragViewDropType.SHOW_INFO);
		infoBarTextView.setTextColor(mContext.getResources().getColor(
				R.color.info_target_hover_tint));
		mDragView.setTintColor(mContext.getResources().getColor(
				R.color.info_target_hover_tint));
	}

	private void exitInfoBarTarget() {
		mInfoBarDrawable.resetTransition();
		infoBarTextView.setTextColor(mOriginalTextColor);
	}

	private void enterInfoTarget() {
		mInfoDrawable.startTransition(CONFIG_DRAWABLE_TRANSITION_DURATION);
		mDragView.setDragViewDropType(ConstVal.DragViewDropType.SHOW_INFO);
		infoTextView.setTextColor(mContext.getResources().getColor(
				R.color.info_target_hover_tint));
		mDragView.setTintColor(mContext.getResources().getColor(
				R.color.info_target_hover_tint));
	}

	private void exitInfoTarget() {
		mInfoDrawable.resetTransition();
		infoTextView.setTextColor(mOriginalTextColor);
	}

	private void enterUninstallTarget() {
		mUninstallDrawable.startTransition(CONFIG_DRAWABLE_TRANSITION_DURATION);
		mDragView.setDragViewDropType(ConstVal.DragViewDropType.UNSTAILL);
		uninstallTextView.setTextColor(mContext.getResources().getColor(
				R.color.uninstall_target_hover_tint));
		mDragView.setTintColor(mContext.getResources().getColor(
				R.color.uninstall_target_hover_tint));
	}

	private void exitUninstallTarget() {
		mUninstallDrawable.resetTransition();
		uninstallTextView.setTextColor(mOriginalTextColor);
	}

	private void enterRemoveTarget() {
		// Switches to the hover foreground; exitRemoveTarget and resetStatus restore the resting
		// one.
		removeBar.setForeground(getResources().getDrawable(
				R.drawable.drop_bar_back_hover));
		mRemoveDrawable.startTransition(CONFIG_DRAWABLE_TRANSITION_DURATION);
		mDragView.setDragViewDropType(ConstVal.DragViewDropType.REMOVE);
		mDragView.setTintColor(mContext.getResources().getColor(
				R.color.uninstall_target_hover_tint));
		// While over the remove bar, the factory DragView's mLastFolderButton is cleared;
		// exitRemoveTarget restores it from mBackupFolderButton.
		DragView dragView = ((DragView)ViewComponentsFactory.createDragView(getContext()));
		dragView.mLastFolderButton = null;
	}

	private void exitRemoveTarget() {
		removeBar.setForeground(getResources().getDrawable(
				R.drawable.drop_bar_back));
		mRemoveDrawable.resetTransition();
		DragView dragView = ((DragView)ViewComponentsFactory.createDragView(getContext()));
		dragView.mLastFolderButton = dragView.mBackupFolderButton;
	}

	/**
	 * Returns all four targets to their resting look and clears the DragView tint, without
	 * changing which bar is visible.
	 */
	private void resetStatus() {
		removeBar.setForeground(getResources().getDrawable(
				R.drawable.drop_bar_back));
		mInfoBarDrawable.resetTransition();
		mInfoDrawable.resetTransition();
		mUninstallDrawable.resetTransition();
		mRemoveDrawable.resetTransition();
		infoBarTextView.setTextColor(mOriginalTextColor);
		infoTextView.setTextColor(mOriginalTextColor);
		uninstallTextView.setTextColor(mOriginalTextColor);
		removeTextView.setTextColor(mOriginalTextColor);
		mDragView.resetTintColor();
	}
	
	/**
	 * Losing focus only triggers an exit when a target is armed, meaning the drop type is not
	 * NORMAL; gaining focus re-checks the position on every call.
	 */
	public void changeFocus(boolean isFocus, int x, int y) {
		if (!isFocus
				&& mDragView.getDragViewDropType() != ConstVal.DragViewDropType.NORMAL) {
			onDragViewExit();
		} else if (isFocus) {
			onDragViewEnter(x, y);
		}
	}
}
