/*
 * Shows a dialog where the user picks the app-drawer grid size on wheel pickers, with one
 * row/column pair for portrait and one for landscape. Stored sizes come from DrawerPreference as
 * "column/row" strings and are kept as wheel indexes (rows minus 3, columns minus 2) in the result
 * fields. The static DrawerPreference.isPortrait flag picks which pair the constructor, show
 * listener, confirm button, setRowAndColumn and getColumnAndRow use, and the two tab labels flip
 * it. Wheel listeners track the live position, confirm copies it into the results, and
 * getColumnAndRow turns the results back into sizes, while isConfirm tells confirm from cancel.
 */
package com.drarevan.launcher.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.R;
import com.drarevan.launcher.wheel.NumericWheelAdapter;
import com.drarevan.launcher.wheel.OnWheelChangedListener;
import com.drarevan.launcher.wheel.WheelView;

public class DrawerGridSettings extends Dialog {

    private WheelView rowPicker;
    private WheelView columnPicker;
    private View portraitView, landscapeView;
    private TextView portraitImage, landscapeImage;
    private WheelView rowPicker_land;
    private WheelView columnPicker_land;
    /**
     * Live wheel indexes, updated only by the changing listeners and copied into the result fields
     * when confirm is pressed.
     */
    private int mRowCurrentIndex = 0;
    private int mColumnCurrentIndex = 0;
    private int mRowCurrentIndex_land = 0;
    private int mColumnCurrentIndex_land = 0;

    /**
     * Committed wheel indexes, not sizes: row index is rows - 3 and column index is columns - 2,
     * matching the adapters' lower bounds of 3 and 2, which getColumnAndRow adds back.
     */
    private int mRowResult = 0;
    private int mColumnResult = 0;
    private int mRowResult_land = 0;
    private int mColumnResult_land = 0;

    /**
     * Landscape size as a "column/row" string, reread from DrawerPreference whenever the landscape
     * pickers are opened.
     */
    private String rowAndColumnLand = null;

    /**
     * Both buttons close the dialog through cancel(), so this flag is the only thing that tells a
     * confirm from a cancel.
     */
    private boolean isConfirm;

    public DrawerGridSettings(Context context, int theme) {

        super(context, theme);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mainView = mInflater.inflate(R.layout.setting_drawer_grid, null);
        setContentView(mainView);
        rowAndColumnLand = DrawerPreference.getRowAndColumnLand();
        if (DrawerPreference.isPortrait) {

            setRowAndColumn(new int[] {
                    LConfig.AllAppPage.row, LConfig.AllAppPage.column});
        } else {
            rowAndColumnLand = DrawerPreference.getRowAndColumnLand();
            // The stored string is "column/row", so index 1 goes first to match setRowAndColumn's
            // {rows, columns} order; for example "4/5" becomes {5, 4}.
            setRowAndColumn(new int[] {
                    Integer.parseInt(rowAndColumnLand.split("/")[1]),
                    Integer.parseInt(rowAndColumnLand.split("/")[0])});

        }
        // All four result indexes are then loaded from the stored strings so both orientations
        // have a starting position; for example portrait "4/5" gives row index 5 - 3 = 2 and
        // column index 4 - 2 = 2.
        String rowAndColumnPortrait = DrawerPreference.getRowAndColumnPortrait();
        mRowResult = Integer.parseInt(rowAndColumnPortrait.split("/")[1]) - 3;
        mColumnResult = Integer.parseInt(rowAndColumnPortrait.split("/")[0]) - 2;
        mRowResult_land = Integer.parseInt(rowAndColumnLand.split("/")[1]) - 3;
        mColumnResult_land = Integer.parseInt(rowAndColumnLand.split("/")[0]) - 2;
        portraitView = findViewById(R.id.portraitView);
        landscapeView = findViewById(R.id.landscapeView);
        portraitImage = (TextView) findViewById(R.id.portraitImage);
        landscapeImage = (TextView) findViewById(R.id.landscapeImage);
        rowPicker = (WheelView) findViewById(R.id.drawer_grid_picker1);
        // Rows run from 3 to 10, so item 0 means 3 rows; the column wheels start at 2 instead.
        rowPicker.setAdapter(new NumericWheelAdapter(3, 10));
        rowPicker.setVisibleItems(3);
        rowPicker.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mRowCurrentIndex = rowPicker.getCurrentItem();
            }
        });
        columnPicker = (WheelView) findViewById(R.id.drawer_grid_picker2);
        columnPicker.setAdapter(new NumericWheelAdapter(2, 10));
        columnPicker.setVisibleItems(3);
        columnPicker.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mColumnCurrentIndex = columnPicker.getCurrentItem();
            }
        });
        rowPicker_land = (WheelView) findViewById(R.id.drawer_grid_picker3);
        rowPicker_land.setAdapter(new NumericWheelAdapter(3, 10));
        rowPicker_land.setVisibleItems(3);
        rowPicker_land.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mRowCurrentIndex_land = rowPicker_land.getCurrentItem();
            }
        });

        columnPicker_land = (WheelView) findViewById(R.id.drawer_grid_picker4);
        columnPicker_land.setAdapter(new NumericWheelAdapter(2, 10));
        columnPicker_land.setVisibleItems(3);
        columnPicker_land.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mColumnCurrentIndex_land = columnPicker_land.getCurrentItem();
            }
        });
        // Clicking the portrait label hides the portrait pickers, shows the landscape ones, clears
        // the shared flag, and positions the landscape wheels from the stored string rather than
        // from any unconfirmed scrolling.
        portraitImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                portraitView.setVisibility(View.GONE);
                landscapeView.setVisibility(View.VISIBLE);
                DrawerPreference.isPortrait = false;
                rowAndColumnLand = DrawerPreference.getRowAndColumnLand();
                rowPicker_land.setCurrentItem(Integer.parseInt(rowAndColumnLand.split("/")[1]) - 3);
                columnPicker_land.setCurrentItem(Integer.parseInt(rowAndColumnLand.split("/")[0]) - 2);
            }

        });

        // Mirror of the handler above: shows the portrait pickers, sets the flag back, and reloads
        // the portrait position from storage.
        landscapeImage.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                landscapeView.setVisibility(View.GONE);
                portraitView.setVisibility(View.VISIBLE);
                DrawerPreference.isPortrait = true;
                String rowAndColumnPortrait = DrawerPreference.getRowAndColumnPortrait();
                rowPicker.setCurrentItem(Integer.parseInt(rowAndColumnPortrait.split("/")[1]) - 3);
                columnPicker.setCurrentItem(Integer.parseInt(rowAndColumnPortrait.split("/")[0]) - 2);
            }

        });
        Button confirmBtn = (Button) findViewById(R.id.dgConfirm);
        confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setConfirm(true);
                // Only the orientation on screen is committed; the other pair keeps the indexes
                // loaded in the constructor.
                if (DrawerPreference.isPortrait) {
                    mColumnResult = mColumnCurrentIndex;
                    mRowResult = mRowCurrentIndex;
                } else {
                    mColumnResult_land = mColumnCurrentIndex_land;
                    mRowResult_land = mRowCurrentIndex_land;
                }
                cancel();
            }
        });
        Button cancelBtn = (Button) findViewById(R.id.dgCancel);
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setConfirm(false);
                cancel();
            }
        });
        // The wheels are placed on show from the committed indexes of the current orientation, so
        // reopening the dialog shows the last loaded or confirmed size.
        this.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (DrawerPreference.isPortrait) {
                    rowPicker.setCurrentItem(mRowResult);
                    columnPicker.setCurrentItem(mColumnResult);
                } else {
                    rowPicker_land.setCurrentItem(mRowResult_land);
                    columnPicker_land.setCurrentItem(mColumnResult_land);
                }
            }
        });
    }

    /**
     * Returns {columns, rows} for the current orientation by undoing the index offsets; row index
     * 2 and column index 2 give {4, 5}. Both branches overwrite the -1 placeholders.
     */
    public int[] getColumnAndRow() {
        int[] result = new int[] {
                -1, -1};

        if (DrawerPreference.isPortrait) {
            result[0] = mColumnResult + 2;
            result[1] = mRowResult + 3;
        } else {
            result[0] = mColumnResult_land + 2;
            result[1] = mRowResult_land + 3;
        }
        return result;
    }

    /**
     * Takes {rows, columns}, the reverse of getColumnAndRow's order, and stores them as indexes
     * for the orientation the flag selects; {5, 4} gives row index 2 and column index 2. The
     * wheels move only on the next show.
     */
    public void setRowAndColumn(int[] cr) {

        if (DrawerPreference.isPortrait) {

            mColumnResult = cr[1] - 2;
            mRowResult = cr[0] - 3;
        } else {
            mColumnResult_land = cr[1] - 2;
            mRowResult_land = cr[0] - 3;
        }

    }

    /**
     * These setters replace only the field; listeners added in the constructor stay attached to
     * the views found there.
     */
    public View getPortraitView() {
        return portraitView;
    }

    public void setPortraitView(View portraitView) {
        this.portraitView = portraitView;
    }

    public View getLandscapeView() {
        return landscapeView;
    }

    public void setLandscapeView(View landscapeView) {
        this.landscapeView = landscapeView;
    }

    public WheelView getRowPicker() {
        return rowPicker;
    }

    public void setRowPicker(WheelView rowPicker) {
        this.rowPicker = rowPicker;
    }

    public WheelView getColumnPicker() {
        return columnPicker;
    }

    public void setColumnPicker(WheelView columnPicker) {
        this.columnPicker = columnPicker;
    }

    public WheelView getRowPicker_land() {
        return rowPicker_land;
    }

    public void setRowPicker_land(WheelView rowPicker_land) {
        this.rowPicker_land = rowPicker_land;
    }

    public WheelView getColumnPicker_land() {
        return columnPicker_land;
    }

    public void setColumnPicker_land(WheelView columnPicker_land) {
        this.columnPicker_land = columnPicker_land;
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    /**
     * Written by the confirm and cancel buttons just before the dialog closes.
     */
    public void setConfirm(boolean isConfirm) {
        this.isConfirm = isConfirm;
    }
}
