/*
 * Shows a dialog where the user picks the desktop grid's row and column counts, with one pair of
 * wheels for portrait and one for landscape. The static DesktopPreference.isPortrait flag selects
 * which pair, and which stored results, every step uses, so it is shared state across the dialog
 * and its callers. Change listeners record wheel indices, confirm copies them into results, and
 * onShow puts the wheels back to those results. Callers read the choice through isConfirm and
 * getColumnAndRow after the dialog is cancelled.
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

/**
 * Wheel indices are zero-based offsets: a row index is the row count minus 3 and a column index is
 * the column count minus 2.
 */
public class DesktopGridSettings extends Dialog {

	private View portraitView;//  layout for the portrait
	
	private View landscapeView;//  layout for the landscape
	
	private TextView portraitImage;//  image for set the portrait
	
	private TextView landscapeImage;//  image for set the landscape

	/**
	 * Portrait wheels, shown inside portraitView.
	 */
	private WheelView rowPicker;
	private WheelView columnPicker;
	
	private WheelView rowPicker_land;//  the land wheelview for row
	private WheelView columnPicker_land;//  the land wheelview for column
	
	// get the current item
	private int mRowCurrentIndex = 0;
	/**
	 * Last indices reported by the portrait change listeners; they stay 0 until a wheel moves.
	 */
	private int mColumnCurrentIndex = 0;
	// get the current result
	private int mRowResult = 0;
	/**
	 * Confirmed portrait indices, set by confirm or setRowAndColumn and read by onShow and
	 * getColumnAndRow.
	 */
	private int mColumnResult = 0;
	
	// get the current item
	private int mRowCurrentIndex_land = 0;
	private int mColumnCurrentIndex_land = 0;
	// get the current result
	private int mRowResult_land = 0;
	private int mColumnResult_land = 0;
	
	// user click the confirm or cancel
	private boolean isConfirm;
	
	/**
	 * Landscape grid string "column/row", so split("/")[0] is the column count and [1] is the row
	 * count; for "6/4" that means 6 columns and 4 rows.
	 */
	private String rowAndColumnLand = null;

	public DesktopGridSettings(Context context, int theme) {
		super(context, theme);
		//  construction the dialog
		View mainView = LayoutInflater.from(context).inflate(
				R.layout.setting_desktop_grid, null);
		setContentView(mainView);
		rowAndColumnLand = DesktopPreference.getRowAndColumnLand();
		// set the row and column
		if (DesktopPreference.isPortrait) {
			// setRowAndColumn takes {row, column}, the reverse of what getColumnAndRow returns.
			setRowAndColumn(new int[] { LConfig.LauncherPage.row,
					LConfig.LauncherPage.column });
		} else {
			rowAndColumnLand = DesktopPreference.getRowAndColumnLand();
			// Swaps the stored "column/row" order into {row, column}; "6/4" gives {4, 6}, which
			// stores row index 1 and column index 4.
			setRowAndColumn(new int[] { Integer.parseInt(rowAndColumnLand.split("/")[1]), Integer.parseInt(rowAndColumnLand.split("/")[0])});
		}
		//  get the layout for portrait and landscape
		portraitView = (View) findViewById(R.id.portraitView);
		landscapeView = (View) findViewById(R.id.landscapeView);
		
		//  get the text(image) for portrait and landscape
		portraitImage = (TextView) findViewById(R.id.portraitImage);
		landscapeImage = (TextView) findViewById(R.id.landscapeImage);

		rowPicker = (WheelView) findViewById(R.id.desktop_grid_picker1);
		// Rows 3 to 10, so index 0 means 3 rows, matching the minus-3 offset used elsewhere.
		NumericWheelAdapter rowAdapter = new NumericWheelAdapter(3, 10);
		rowPicker.setAdapter(rowAdapter);
		rowPicker.setVisibleItems(3);
		rowPicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mRowCurrentIndex = rowPicker.getCurrentItem();
			}
		});

		columnPicker = (WheelView) findViewById(R.id.desktop_grid_picker2);
		// Columns start at 2, matching the minus-2 offset.
		NumericWheelAdapter columnAdapter = new NumericWheelAdapter(2, 10);
		columnPicker.setAdapter(columnAdapter);
		columnPicker.setVisibleItems(3);
		columnPicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mColumnCurrentIndex = columnPicker.getCurrentItem();
			}
		});

		//  get the wheel view for set the row land
		rowPicker_land = (WheelView) findViewById(R.id.desktop_grid_picker3);
		NumericWheelAdapter rowAdapter_land = new NumericWheelAdapter(3, 10);
		rowPicker_land.setAdapter(rowAdapter_land);
		rowPicker_land.setVisibleItems(3);
		rowPicker_land.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mRowCurrentIndex_land = rowPicker_land.getCurrentItem();
			}
		});

		//  get the wheel view for set the column land
		columnPicker_land = (WheelView) findViewById(R.id.desktop_grid_picker4);
		NumericWheelAdapter columnAdapter_land = new NumericWheelAdapter(2, 10);
		columnPicker_land.setAdapter(columnAdapter_land);
		columnPicker_land.setVisibleItems(3);
		columnPicker_land.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mColumnCurrentIndex_land = columnPicker_land
						.getCurrentItem();
			}
		});
		
		//  show the landscape view
		portraitImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				portraitView.setVisibility(View.GONE);
				landscapeView.setVisibility(View.VISIBLE);
				// Switches the global flag, so confirm, onShow and getColumnAndRow now use the
				// landscape fields.
				DesktopPreference.isPortrait=false;
				rowAndColumnLand = DesktopPreference.getRowAndColumnLand();
				
				// Reloads the saved landscape string and turns counts into indices; "6/4" puts the
				// row wheel at 4-3=1 and the column wheel at 6-2=4.
				rowPicker_land.setCurrentItem(Integer.parseInt(rowAndColumnLand.split("/")[1])-3);
				columnPicker_land.setCurrentItem(Integer.parseInt(rowAndColumnLand.split("/")[0])-2);
			}
			
		});
		
		//  show the portrait view
		landscapeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
//				set view invisibility
				landscapeView.setVisibility(View.GONE);
//				set view visibility
				portraitView.setVisibility(View.VISIBLE);
				// Portrait string uses the same "column/row" order, so element [1] feeds the row
				// wheel.
				DesktopPreference.isPortrait=true;
				String rowAndColumnPortrait = DesktopPreference.getRowAndColumnPortrait();
				
				rowPicker.setCurrentItem(Integer.parseInt(rowAndColumnPortrait.split("/")[1])-3);
				columnPicker.setCurrentItem(Integer.parseInt(rowAndColumnPortrait.split("/")[0])-2);
			}
			
		});
		Button confirmBtn = (Button) findViewById(R.id.dgConfirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is set before cancel() so any cancel listener can already read the
				// user's choice through isConfirm.
				setConfirm(true);
				if(DesktopPreference.isPortrait){
				// Only the active orientation's results change; the other pair keeps its earlier
				// values.
				mColumnResult = mColumnCurrentIndex;
				mRowResult = mRowCurrentIndex;
				}else{
					mColumnResult_land = mColumnCurrentIndex_land;
					mRowResult_land = mRowCurrentIndex_land;
				}
				// Closes the dialog through cancel for both buttons; isConfirm alone tells confirm
				// from cancel.
				cancel();

			}
		});

		Button cancelBtn = (Button) findViewById(R.id.dgCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setConfirm(false);
				cancel();
			}
		});

		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Restores only the active orientation's wheels, so reopening shows the last
				// confirmed or preset values.
				if(DesktopPreference.isPortrait){
				rowPicker.setCurrentItem(mRowResult);
				columnPicker.setCurrentItem(mColumnResult);
				}else{
					rowPicker_land.setCurrentItem(mRowResult_land);
					columnPicker_land.setCurrentItem(mColumnResult_land);
				}
			}
		});
	}

	/**
	 * @category getter method
	 */
	public int[] getColumnAndRow() {
		// Both entries are always overwritten, so the -1 placeholders are never returned.
		int cr[] = { -1, -1 };
		if(DesktopPreference.isPortrait){
		// Adds the offsets back: column index 4 returns 6 and row index 1 returns 4, giving {6,
		// 4}.
		cr[0] = mColumnResult + 2;
		cr[1] = mRowResult + 3;
		}else{
			cr[0] = mColumnResult_land + 2;
			cr[1] = mRowResult_land + 3;
		}
		return cr;
	}

	/**
	 * @category setter method
	 */
	public void setRowAndColumn(int[] cr) {
		if(DesktopPreference.isPortrait){
		// Reverses getColumnAndRow's offsets; a row below 3 or a column below 2 yields a negative
		// index.
		mColumnResult = cr[1] - 2;
		mRowResult = cr[0] - 3;
		}else{
			mColumnResult_land = cr[1] - 2;
			mRowResult_land = cr[0] - 3;
		}
	}

	/**
	 * Accessors for the panels and wheels; a replacement set here is not wired to the listeners
	 * built in the constructor.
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

	/**
	 * True only if the last close came from the confirm button.
	 */
	public boolean isConfirm() {
		return isConfirm;
	}

	public void setConfirm(boolean isConfirm) {
		this.isConfirm = isConfirm;
	}

}
