package com.drarevan.launcher.smartIcon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.drarevan.launcher.initwidget.DigitalTime;

/**
 * Live calendar icon: a calendar sheet with today's weekday and day of the month, redrawn on time changes while
 * auto-update is on. Also used as the launcher's own calendar widget.
 */
public class CalendarSmartIcon extends View {

	private DigitalTime mDigitalTime;
	private Paint mPaint;
	private RectF mRect = new RectF();

	public CalendarSmartIcon(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mDigitalTime = new DigitalTime(context);
		mDigitalTime.onTimeUpdate = new DigitalTime.TimeUpdate() {
			@Override
			public void update() {
				invalidate();
			}
		};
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
		float size = Math.min(getWidth(), getHeight()) * 0.9f;
		if (size <= 0) {
			return;
		}
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		float corner = size * 0.12f;
		float header = size * 0.3f;

		// sheet with a red header
		mPaint.setColor(Color.WHITE);
		mRect.set(left, top, left + size, top + size);
		canvas.drawRoundRect(mRect, corner, corner, mPaint);
		mPaint.setColor(0xFFE53935);
		mRect.set(left, top, left + size, top + header);
		canvas.drawRoundRect(mRect, corner, corner, mPaint);
		canvas.drawRect(left, top + corner, left + size, top + header, mPaint);

		// weekday in the header, day of the month below it
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(header * 0.6f);
		canvas.drawText(mDigitalTime.getCurrentWeekText(), left + size / 2f,
				top + header / 2f - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
		mPaint.setColor(0xFF333333);
		mPaint.setTextSize((size - header) * 0.65f);
		canvas.drawText(mDigitalTime.getCurrentDayText(), left + size / 2f,
				top + header + (size - header) / 2f - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
	}
}
