/*
 * Shows a dialog with a number wheel that offers counts 1 to 7 and reports the chosen count. The
 * wheel's live index is tracked in mCurrentIndex, but resultIndex is updated only by the confirm
 * button. Both buttons close the dialog through cancel(), so a cancel listener runs either way,
 * and getCount() returns the old count after Cancel.
 */
package com.drarevan.launcher.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.drarevan.launcher.R;
import com.drarevan.launcher.wheel.NumericWheelAdapter;
import com.drarevan.launcher.wheel.OnWheelChangedListener;
import com.drarevan.launcher.wheel.WheelView;

public class DockButtonCountSettings extends Dialog {
	private WheelView picker;
	/**
	 * Zero-based index committed by confirm; this is what getCount() reports.
	 */
	private int resultIndex = 0;
	/**
	 * Index the wheel currently shows, updated on every change and restored when the dialog is
	 * shown.
	 */
	private int mCurrentIndex = 0;

	public DockButtonCountSettings(Context context, int theme) {
		super(context, theme);

		View dockCountView = LayoutInflater.from(context).inflate(
				R.layout.setting_dock_button_count, null);
		setContentView(dockCountView);

		picker = (WheelView) findViewById(R.id.dock_button_picker);
		picker.setAdapter(new NumericWheelAdapter(1, 7));

		picker.setVisibleItems(3);
		picker.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mCurrentIndex = picker.getCurrentItem();
			}
		});

		Button confirmBtn = (Button) findViewById(R.id.dock_button_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resultIndex = mCurrentIndex;
				cancel();
			}

		});

		Button cancelBtn = (Button) findViewById(R.id.dock_button_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});

		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				picker.setCurrentItem(mCurrentIndex);
			}
		});
	}

	/**
	 * Turns the zero-based index back into a count: index 2 gives 3.
	 */
	public int getCount() {
		return resultIndex + 1;
	}

	/**
	 * Sets both indexes so a later Cancel keeps this count; count 3 selects index 2.
	 */
	public void setCount(int count) {
		resultIndex = mCurrentIndex = count - 1;
		picker.setCurrentItem(mCurrentIndex);
	}
}
