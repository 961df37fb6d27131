/*
 * Dialog for choosing the drawer background transparency with a seek bar; the result is read
 * through getTransValue. show(int) sets both the bar and the result. Dragging updates only
 * seekbarValue and the label. Confirm copies seekbarValue into transValue. Both buttons close the
 * dialog through cancel(), so callers read the result from a cancel listener.
 */
package com.drarevan.launcher.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarevan.launcher.R;

public class DrawerBackgroundTransSettings extends Dialog {

    private Context mContext;
    private SeekBar seekBar;
    private TextView valueText;
    /**
     * seekbarValue follows the bar as it moves. transValue is the reported result and changes only
     * in show and on confirm.
     */
    private int seekbarValue = 0;
    private int transValue = 0;

    public DrawerBackgroundTransSettings(Context context, int theme) {

        super(context, theme);
        this.mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mainView = mInflater.inflate(R.layout.drawer_background_transparency, null);
        setContentView(mainView);
        valueText = (TextView) findViewById(R.id.transparency_value);
        seekBar = (SeekBar) findViewById(R.id.drawerTransparencySeekBar);
        final String valueString = context.getResources().getString(R.string.drawer_background_trans_value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekbarValue = progress;
                // The label is the formatted resource string with the progress inserted, followed
                // by " %".
                String formatvalueString = String.format(valueString, String.valueOf(seekbarValue));
                valueText.setText(formatvalueString + " %");

            }
        });

        Button confirmBtn = (Button) findViewById(R.id.iconSizeConfirm);
        confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, after show(40) and a drag to 70, confirm makes getTransValue()
                // return 70, while the cancel button leaves it at 40.
                transValue = seekbarValue;
                cancel();
            }

        });

        Button cancelBtn = (Button) findViewById(R.id.iconSizeCancel);
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }

        });

    }

    public void show(int seekBarValue) {
        seekBar.setProgress(seekBarValue);
        // When the bar already sits at 0, setProgress(0) does not call onProgressChanged, so the
        // label is written here directly from seekbarValue.
        if (seekBarValue == 0) {
            String valueString = mContext.getResources().getString(R.string.drawer_background_trans_value);
            String formatvalueString = String.format(valueString, String.valueOf(seekbarValue));
            valueText.setText(formatvalueString + " %");
        }

        // transValue is reset so that a cancel without confirm reports the value passed in, not a
        // value from an earlier showing.
        transValue = seekBarValue;
        super.show();
    }

    public int getTransValue() {
        return transValue;
    }
}
