/*
 * Draws an analogue clock face in a View, using the current time taken from DigitalTime's Calendar
 * on every draw. DigitalTime's onTimeUpdate callback only invalidates the view, and
 * startAutoUpdate and stopAutoUpdate turn those updates on and off. Attaching to and detaching
 * from a window switch DigitalTime's setShowNow.
 */
package com.drarevan.launcher.smartIcon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.drarevan.launcher.initwidget.DigitalTime;

import java.util.Calendar;

/**
 * Live clock icon: an analogue clock face showing the current time, redrawn on every time tick while auto-update is on.
 */
public class ClockSmartIcon extends View {

	private DigitalTime mDigitalTime;
	private Paint mPaint;

	public ClockSmartIcon(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mDigitalTime = new DigitalTime(context);
		mDigitalTime.onTimeUpdate = new DigitalTime.TimeUpdate() {
			@Override
			public void update() {
				invalidate();
			}
		};
	}

	public void startAutoUpdate() {
		mDigitalTime.setAutoUpdateTime(true);
		// Redraws at once instead of waiting for the next time update.
		invalidate();
	}

	public void stopAutoUpdate() {
		mDigitalTime.setAutoUpdateTime(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mDigitalTime.setShowNow(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		mDigitalTime.setShowNow(false);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 0.45 leaves room for the rim: half of the 0.08 * radius stroke lies outside the circle,
		// so the clock reaches 0.45 * 1.04 = 0.468 of the shorter side, under the 0.5 available.
		float radius = Math.min(getWidth(), getHeight()) * 0.45f;
		// Before layout the size is zero, so nothing is drawn.
		if (radius <= 0) {
			return;
		}

		// face
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(radius * 0.08f);
		mPaint.setColor(0xFF404040);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// hour marks
		mPaint.setStrokeWidth(radius * 0.05f);
		for (int i = 0; i < 12; i++) {
			// Each mark is i * 30 degrees clockwise from twelve o'clock; y uses minus cos because
			// screen y grows downwards.
			double angle = Math.PI * i / 6;
			float sin = (float) Math.sin(angle);
			float cos = (float) Math.cos(angle);
			canvas.drawLine(cx + sin * radius * 0.78f, cy - cos * radius * 0.78f,
					cx + sin * radius * 0.88f, cy - cos * radius * 0.88f, mPaint);
		}

		Calendar calendar = mDigitalTime.getCurrentCalendar();
		// Reset to now on every draw, so the hands never show a stale time.
		calendar.setTimeInMillis(System.currentTimeMillis());
		int minute = calendar.get(Calendar.MINUTE);
		// HOUR runs 0 to 11: at 3:30 this gives 3.5, and the hour hand at PI * 3.5 / 6, which is
		// 105 degrees.
		float hour = calendar.get(Calendar.HOUR) + minute / 60f;

		// hands
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(radius * 0.1f);
		drawHand(canvas, cx, cy, Math.PI * hour / 6, radius * 0.5f);
		mPaint.setStrokeWidth(radius * 0.07f);
		// The minute hand moves only in whole minutes: 30 gives PI, pointing straight down.
		drawHand(canvas, cx, cy, Math.PI * minute / 30, radius * 0.72f);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.RED);
		// Drawn last, so the centre dot covers where the hands meet.
		canvas.drawCircle(cx, cy, radius * 0.08f, mPaint);
	}

	private void drawHand(Canvas canvas, float cx, float cy, double angle, float length) {
		canvas.drawLine(cx, cy, cx + (float) Math.sin(angle) * length, cy - (float) Math.cos(angle) * length, mPaint);
	}
}
