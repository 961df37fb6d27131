/*
 * Gives each page a frame-and-highlight background during a switch, tilts pages up to 30 degrees
 * about their vertical axis and trades scale between the current page and the incoming neighbour.
 * ready builds one composite background per page from two drawable resources. update fades those
 * backgrounds and slides each highlight against the drag. The backgrounds are cleared when the
 * settle animation ends or when a page leaves the trio. The restore listener takes effect only
 * when end runs, because the base class's addListener ignores calls made before an animator
 * exists.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.drarevan.launcher.R;

public class GlassSwitcher extends BasicSwitcher {
	private Drawable previusBackgroundImage;
	private Drawable previousHighlightImage;
	private Drawable currentBackgroundImage;
	private Drawable currentHighlightImage;
	private Drawable nextBackgroundImage;
	private Drawable nextHighlightImage;

	private BackgroudDrawable previousBackground;
	private BackgroudDrawable currentBackground;
	private BackgroudDrawable nextBackground;

	/**
	 * Outset in pixels that the frame extends past the page's left, top and right edges, scaled
	 * from 24 px at a 720 px page width.
	 */
	private int boundValue;

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		// For example, a 1080 px page width gives 24 * 1080 / 720 = 36.
		boundValue = (int) (24.0f * pageWidth / 720.0f);

		// Separate drawables are loaded for each page so each can carry its own bounds.
		previusBackgroundImage = current.getResources().getDrawable(R.drawable.panel_frame);
		previusBackgroundImage.setBounds(-boundValue, -boundValue, pageWidth + boundValue, pageHeight);
		previousHighlightImage = current.getResources().getDrawable(R.drawable.panel_highlight);

		currentBackgroundImage = current.getResources().getDrawable(R.drawable.panel_frame);
		currentBackgroundImage.setBounds(-boundValue, -boundValue, pageWidth + boundValue, pageHeight);
		currentHighlightImage = current.getResources().getDrawable(R.drawable.panel_highlight);

		nextBackgroundImage = current.getResources().getDrawable(R.drawable.panel_frame);
		nextBackgroundImage.setBounds(-boundValue, -boundValue, pageWidth + boundValue, pageHeight);
		nextHighlightImage = current.getResources().getDrawable(R.drawable.panel_highlight);

		previousBackground = new BackgroudDrawable(previusBackgroundImage, previousHighlightImage);
		currentBackground = new BackgroudDrawable(currentBackgroundImage, currentHighlightImage);
		nextBackground = new BackgroudDrawable(nextBackgroundImage, nextHighlightImage);

		this.previous.setBackgroundDrawable(previousBackground);
		this.current.setBackgroundDrawable(currentBackground);
		this.next.setBackgroundDrawable(nextBackground);
	}

	public void update(float dx) {
		super.update(dx);
		float currentFraction = Math.abs(currentOffsetFraction);
		float currentAngle = -30;
		float currentRotionY = currentAngle * currentOffsetFraction;
		// Backgrounds fade in on the current page over the first half of the drag and fade out on
		// the neighbours over the second half. A fraction of 0.25 gives the current page alpha
		// 127, and 0.75 gives the neighbours alpha 127.
		if (currentFraction <= .5f) {
			previousBackground.setAlpha(255);
			currentBackground.setAlpha((int) (currentFraction * 255 * 2));
			nextBackground.setAlpha(255);
		} else {
			previousBackground.setAlpha((int) ((1 - currentFraction) * 255 * 2));
			currentBackground.setAlpha(255);
			nextBackground.setAlpha((int) ((1 - currentFraction) * 255 * 2));
		}

		// Each highlight's bounds shift by the negative offset, so the highlight slides across its
		// page opposite to the drag.
		previousHighlightImage.setBounds((int) (pageWidth - currentOffset), -boundValue, (int) (2 * pageWidth - currentOffset), pageHeight);
		nextHighlightImage.setBounds((int) (-pageWidth - currentOffset), -boundValue, (int) (-currentOffset), pageHeight);
		currentHighlightImage.setBounds((int) -currentOffset, -boundValue, (int) (pageWidth - currentOffset), pageHeight);

		// Each pivot sits on the moving seam between pages, half the offset from the page's edge.
		// At a fraction of 1, previous has rotation -30 + 30 = 0 and scale 1.
		previous.setVisibility(this.currentOffsetDirection == RIGHT ? View.VISIBLE : View.INVISIBLE);
		previous.setPivotX(pageWidth - currentOffset / 2);
		previous.setRotationY(currentRotionY - currentAngle);
		previous.setScaleX(Math.abs(currentOffsetFraction) / 2 + .5f);
		previous.setScaleY(Math.abs(currentOffsetFraction) / 2 + .5f);

		// Current shrinks from 1 toward 0.5 while the neighbour grows from 0.5 toward 1, so at a
		// fraction of 0.5 both are at 0.75.
		current.setPivotX(pageWidth / 2f - currentOffset / 2);
		current.setRotationY(currentRotionY);
		current.setScaleX(1 - Math.abs(currentOffsetFraction) / 2);
		current.setScaleY(1 - Math.abs(currentOffsetFraction) / 2);

		next.setVisibility(this.currentOffsetDirection == LEFT ? View.VISIBLE : View.INVISIBLE);
		next.setPivotX(-currentOffset / 2);
		next.setRotationY(currentRotionY + currentAngle);
		next.setScaleX(Math.abs(currentOffsetFraction) / 2 + .5f);
		next.setScaleY(Math.abs(currentOffsetFraction) / 2 + .5f);
	}

	/**
	 * The listener is added after super.end because that call creates the new animator for this
	 * settle.
	 */
	public void end(float dx, float speed) {
		super.end(dx, speed);
		addListener(restoreAnimatorListener);
	}

	/**
	 * A page that leaves the trio also drops its glass background.
	 */
	protected void resetPageState(View page) {
		super.resetPageState(page);
		page.setBackgroundResource(0);
	}

	/**
	 * Clears all three backgrounds once the settle animation finishes, so the glass look appears
	 * only while a switch is running.
	 */
	private Animator.AnimatorListener restoreAnimatorListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			previous.setBackgroundResource(0);
			current.setBackgroundResource(0);
			next.setBackgroundResource(0);
		}
	};

	/**
	 * Draws the frame and then the highlight onto the same canvas, and applies one alpha to both
	 * layers.
	 */
	class BackgroudDrawable extends Drawable {
		private Drawable draw1;
		private Drawable draw2;

		BackgroudDrawable(Drawable drawable1, Drawable drawable2) {
			draw1 = drawable1;
			draw2 = drawable2;
		}

		@Override
		public void draw(Canvas canvas) {
			draw1.draw(canvas);
			draw2.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
			draw1.setAlpha(alpha);
			draw2.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return 0;
		}

		public Drawable getHigh() {
			return draw2;
		}

	}
}
