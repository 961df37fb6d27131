/*
 * Draws a fixed list of index keys evenly down the full height of the view and turns a touch's y
 * position into one of them. A press shows a dim background, keeps the parent from taking the
 * gesture and reports the key under the finger. Sliding reports each new key once, and lifting or
 * cancelling clears the highlight and the background.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index bar beside the list layout of the drawer: the section keys of the list top to bottom;
 * touching or sliding over it reports the key under the finger.
 */
public class MyLetterListView extends View {

	/** The keys AppdrawerListViewAdapter files the apps under. */
	private static final String[] LETTERS = { "#", "0-9", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener mListener;
	private final Paint mPaint = new Paint();
	private int mChoose = -1;
	private boolean mShowBackground = false;
	/**
	 * Key text never exceeds 12 sp; it shrinks when the rows are too short.
	 */
	private final float mMaxTextSize;

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLetterListView(Context context) {
		this(context, null);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowBackground) {
			canvas.drawColor(0x40000000);
		}
		int width = getWidth();
		float singleHeight = getHeight() / (float) LETTERS.length;
		// Each of the 28 keys gets an equal row; text is 80% of a row, capped at 12 sp: a 560 px
		// view gives 20 px rows and 16 px text.
		mPaint.setTextSize(Math.min(mMaxTextSize, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xff3399ff : Color.WHITE);
			// narrow the wider keys ("0-9") to the width of the bar
			float textWidth = mPaint.measureText(LETTERS[i]);
			mPaint.setTextScaleX(textWidth > width ? width / textWidth : 1f);
			// Ascent is negative, so subtracting ascent and descent puts the baseline where the
			// text sits centred in its row.
			float y = singleHeight * i + (singleHeight - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a row index: y 250 in a 560 px view gives 250 / 560 × 28 = 12.5, so 12, "K". A
		// full row or more outside the view gives an index chooseLetter ignores.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mShowBackground = true;
			// Keeps a scrolling parent from taking the slide over the bar.
			getParent().requestDisallowInterceptTouchEvent(true);
			chooseLetter(c);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			chooseLetter(c);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mShowBackground = false;
			mChoose = -1;
			invalidate();
			break;
		}
		// Takes every event, so MOVE and UP keep arriving here.
		return true;
	}

	private void chooseLetter(int c) {
		// Reports only when the index changes, so a slide within one row fires once.
		if (c != mChoose && c >= 0 && c < LETTERS.length) {
			mChoose = c;
			mListener.onTouchingLetterChanged(LETTERS[c]);
			invalidate();
		}
	}
}
