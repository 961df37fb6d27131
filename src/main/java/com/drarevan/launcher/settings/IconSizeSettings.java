/*
 * A dialog for picking an icon scale: two previews are sized to the launcher icon width, and the
 * second is scaled to the chosen rate as the seek bar moves. Moving the bar only changes a pending
 * value; confirm copies it into the result, and both buttons close the dialog. show() rebuilds the
 * pending value and bar position from the result.
 */
package com.drarevan.launcher.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;

public class IconSizeSettings extends Dialog {
	/**
	 * Pending scale from the seek bar, committed to result only by the confirm button.
	 */
	private float icon_size = 1.0f;
	private float result = 1.0f;
	private ImageView image1;;
	private ImageView image2;
	private TextView text2;
	private SeekBar seekBar;

	public IconSizeSettings(Context context, int theme) {
		super(context, theme);

		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogContent = inflater.inflate(
				R.layout.setting_icon_size, null);

		setContentView(dialogContent);

		result = LConfig.MainWindow.iconWidthRate;

		image1 = (ImageView) findViewById(R.id.iconSizeImage1);
		image1.getLayoutParams().width = LConfig.LauncherPage.iconWidth;
		image1.getLayoutParams().height = LConfig.LauncherPage.iconWidth;

		image2 = (ImageView) findViewById(R.id.iconSizeImage2);
		image2.getLayoutParams().width = LConfig.LauncherPage.iconWidth;
		image2.getLayoutParams().height = LConfig.LauncherPage.iconWidth;

		text2 = (TextView) findViewById(R.id.iconSizeText2);
		text2.setText(((int) (LConfig.MainWindow.iconWidthRate * 100)) + "%");
		
		image2.setScaleX(LConfig.MainWindow.iconWidthRate);
		image2.setScaleY(LConfig.MainWindow.iconWidthRate);

		seekBar = (SeekBar) findViewById(R.id.iconSizeSeekBar);
		// Maps the rate to progress, with 0.3 of rate per 50 steps: 1.0 gives 50, 1.3 gives 100,
		// 0.7 gives 0.
		seekBar.setProgress((int) (((LConfig.MainWindow.iconWidthRate - 1) / 0.3) * 50 + 50));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// map progress around the midpoint 50 to a percentage around 100
				int temp = (int) ((progress - 50 + 1.0f) * 3.0f / 5.0f + 100.0f);
				// With 0.6 percent per step: progress 50 gives 100.6, shown as 100%; 100 gives
				// 130%; 0 gives 70%.
				text2.setText(temp + "%");
				image2.setScaleX(temp / 100f);
				image2.setScaleY(temp / 100f);
				icon_size = (temp / 100f);
			}
		});

		Button confirmButton = (Button) findViewById(R.id.iconSizeConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				result = icon_size;
				cancel();
			}
		});

		final Button cancelButton = (Button) findViewById(R.id.iconSizeCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	public void show() {
		// Resets the pending value so an uncommitted change from a cancelled opening is dropped.
		icon_size = result;
		seekBar.setProgress((int) (((result - 1) / 0.3) * 50 + 50));
		super.show();
	}

	public float getIconWidthRate() {
		return result;
	}

	/**
	 * The seek bar and preview pick this up only on the next show().
	 */
	public void setIconWidthRate(float rate) {
		result = rate;
	}
}
