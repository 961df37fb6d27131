/*
 * Builds one page of an app-picker grid, inflating one cell per ItemData with an icon, optional
 * theme back and top layers, a check-mark mask and a one-line title, then placing the cells in
 * rows and columns sized from LConfig.DialogChoiceApp. Tapping a cell toggles its mask and its
 * entry in selectedDates, but only after isNeedSelected asks the CustomChoiceDialog container to
 * approve and adjust its choice count. After every tap the page's selection is passed back through
 * CustomChoiceDialog.setKeptDatas, and items already in the kept list are shown as selected when
 * the page is built. setContainer must be called before the first tap or checkSelectedItem, since
 * both reach mContainer.
 */
package com.drarevan.launcher.addappsDialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.theme.ThemeUtilities;

import java.util.ArrayList;
import java.util.List;

public class AppPage extends ViewGroup {

	private Context mContext;
	private List<ItemData> appDataList;
	private ArrayList<ItemData> selectedDates;
	private CustomChoiceDialog mContainer;
	/**
	 * Upper limit on the container's choice count, enforced only when mcontrolCounts is true and
	 * an item is being added.
	 */
	private int mTotleAllowCounts=0;
	private boolean mcontrolCounts=false;

	public AppPage(Context context, List<ItemData> dataList) {
		super(context);
		mContext = context;
		appDataList = dataList;
		selectedDates=new ArrayList<ItemData>();
		initView();
	}
	
	public void setContainer(CustomChoiceDialog container) {
		mContainer = container;
	}

	public void setContainer(CustomChoiceDialog container,int counts,boolean controlCounts) {
		mContainer = container;
		mTotleAllowCounts=counts;
		mcontrolCounts=controlCounts;
	}
	
	/**
	 * Creates the children in list order, so child index i always matches appDataList index i,
	 * which hasSelected relies on.
	 */
	private void initView() {
		for (int i = 0; i < appDataList.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.applist_item, null);
			final ItemData itemData = appDataList.get(i);

			// setting icon back layer
			ImageView backImage = (ImageView) view
					.findViewById(R.id.ItemBackImage);
			android.widget.FrameLayout.LayoutParams backImageLP = new android.widget.FrameLayout.LayoutParams(
					(int)LConfig.DialogChoiceApp.iconWidth, (int)LConfig.DialogChoiceApp.iconWidth);
			backImage.setLayoutParams(backImageLP);

			// setting icon upon layer
			ImageView topImage = (ImageView) view.findViewById(R.id.ItemTopImage);
			android.widget.FrameLayout.LayoutParams topImageLP = new android.widget.FrameLayout.LayoutParams(
					(int)LConfig.DialogChoiceApp.iconWidth, (int)LConfig.DialogChoiceApp.iconWidth);
			topImage.setLayoutParams(topImageLP);

			// The back and top layers stay hidden unless the current theme supplies a drawable for
			// them.
			backImage.setVisibility(View.GONE);
			topImage.setVisibility(View.GONE);

			// setting icon
			final ImageView icon = (ImageView) view.findViewById(R.id.ItemImage);
			android.widget.FrameLayout.LayoutParams imageLP = new android.widget.FrameLayout.LayoutParams(
					(int)LConfig.DialogChoiceApp.iconWidth, (int)LConfig.DialogChoiceApp.iconWidth);
			imageLP.gravity = Gravity.CENTER_HORIZONTAL;
			icon.setLayoutParams(imageLP);

			// setting icon mask
			final ImageView mask = (ImageView) view.findViewById(R.id.ItemMask);
			android.widget.FrameLayout.LayoutParams maskLP = new android.widget.FrameLayout.LayoutParams(
					(int)(LConfig.DialogChoiceApp.iconWidth / 2f), (int)(LConfig.DialogChoiceApp.iconWidth / 2f));
			mask.setLayoutParams(maskLP);
			// INVISIBLE rather than GONE keeps the mask's layout space reserved while it is
			// unchecked.
			mask.setVisibility(View.INVISIBLE);

			// setting title
			TextView text = (TextView) view.findViewById(R.id.ItemText);
			LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(
					(int)(LConfig.DialogChoiceApp.iconWidth * 1.4f), (int)LConfig.DialogChoiceApp.titleHeight);
			textLP.gravity = Gravity.CENTER_HORIZONTAL;
			text.setLayoutParams(textLP);
			text.setTextSize(12f);
			text.setTextColor(Color.argb(255, 224, 224, 224));
			text.setShadowLayer(3, 1, 1, Color.BLACK);
			text.setGravity(Gravity.CENTER);
			text.setSingleLine(true);
			text.setEllipsize(TextUtils.TruncateAt.END);

			icon.setImageBitmap(itemData.iconBitmap);

			// apply the current theme's icon layers and replacement icon, if any
			if (MainWindow.appMaps == null || MainWindow.themeMaps == null)
				;
			else {
				Drawable backImageDrawable = MainWindow.themeMaps
						.get("iconback");
				Drawable topImageDrawable = MainWindow.themeMaps
						.get("iconupon");
				if (backImageDrawable != null) {
					backImage.setVisibility(View.VISIBLE);
					backImage.setImageDrawable(backImageDrawable);
				}
				if (topImageDrawable != null) {
					topImage.setVisibility(View.VISIBLE);
					topImage.setImageDrawable(topImageDrawable);
				}
				if (itemData.intent != null
						&& itemData.intent.getComponent() != null) {
					String component = itemData.intent.getComponent()
							.toString();
					// appMaps is keyed by the ComponentName string of the launch intent; a hit
					// names a theme resource, and the bitmap icon is replaced only if that
					// resource resolves to a drawable.
					String img = MainWindow.appMaps.get(component);
					if (img != null) {
						Drawable dra = ThemeUtilities.getDrawableFromRes(
								mContext, img, LConfig.Theme.currentTheme);
						if (dra != null)
							icon.setImageDrawable(dra);
					}
				}
			}

			mask.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.btn_check_on));
			text.setText(itemData.title);

			// Matching against the kept list is by activityName alone, and each matching kept
			// entry adds this item again, so duplicate kept entries give duplicate selections.
			if (CustomChoiceDialog.getKeptDatas().size() != 0) {
				for (int j = 0; j < CustomChoiceDialog.getKeptDatas().size(); j++) {
					if (CustomChoiceDialog.getKeptDatas().get(j).activityName.equals(appDataList.get(i).activityName)) {
						mask.setVisibility(View.VISIBLE);
						selectedDates.add(itemData);
					}
				}
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both mask and list change only when isNeedSelected approves; a refused add
					// leaves the cell unchecked.
					if (!selectedDates.contains(itemData)) {
						if(isNeedSelected(true)){
							mask.setVisibility(View.VISIBLE);
							selectedDates.add(itemData);
						}
					} else {
						if(isNeedSelected(false)){
							mask.setVisibility(View.INVISIBLE);
							selectedDates.remove(itemData);
						}
					}
					
					// Runs after every tap, even a refused one, so the kept list always reflects
					// this page's current selectedDates.
					CustomChoiceDialog.setKeptDatas(selectedDates);
				}
			});
			addView(view);
		}
	}
	
	
	/**
	 * Refuses only an add made while counting is controlled and the container already holds at
	 * least the allowed count, showing a toast; any other call updates the container count up or
	 * down and returns true. With a limit of 4 and a count of 4, an add is refused while a removal
	 * drops the count to 3.
	 */
	private boolean isNeedSelected(boolean isAdd){
		boolean isCan=false;
		if(mContainer.getChoiceCounts()>=mTotleAllowCounts && mcontrolCounts && isAdd){
			Toast.makeText(
					mContext,
					mContext.getResources().getText(
							R.string.editableMode_screen_is_full),
					Toast.LENGTH_SHORT).show();
			isCan=false;
		}else{
			mContainer.updateChoiceCounts(isAdd);
			isCan=true;
		}
		return isCan;
	}

	
	/**
	 * Marks the child at index as selected whatever isNeedSelected returns; the container count
	 * still changes only when that call allows it.
	 */
	private void hasSelected(final int index ,ItemData itemData ){
		isNeedSelected(true);
		getChildAt(index).findViewById(R.id.ItemMask).setVisibility(View.VISIBLE);
		selectedDates.add(itemData);
	}
	
	
	/**
	 * Compares intents by their string form, skips a matching entry whose activity icon the
	 * package manager cannot resolve, and marks the first resolvable match before stopping.
	 */
	public void checkSelectedItem(ItemData itemData){
		
		for (int i = 0; i < appDataList.size(); i++) {
			final ItemData data = appDataList.get(i);
			if(data.intent.toString().equals(itemData.intent.toString())){
				
				try {
					mContext.getPackageManager().getActivityIcon(data.intent);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					continue;
				}
				hasSelected(i,data);
				break;
			}
		}
	}
	
	
	public ArrayList<ItemData> getChoicedItemDate(){
		return selectedDates;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Cells are 1.4 times the icon width so the title fits, and as tall as icon plus title;
		// iconWidth 100 and titleHeight 30 give 140x130.
		int mCellWidth = (int) (LConfig.DialogChoiceApp.iconWidth * 1.4f);
		int mCellHeight = (int) (LConfig.DialogChoiceApp.iconWidth + LConfig.DialogChoiceApp.titleHeight);
		int spacingH = LConfig.DialogChoiceApp.buttontSpace;
		int spacingV = LConfig.DialogChoiceApp.buttontSpaceVertical;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {

				final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
						mCellWidth, MeasureSpec.EXACTLY);
				final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
						mCellHeight, MeasureSpec.EXACTLY);
				// Children are measured here rather than in an onMeasure override, so they have a
				// size before being placed.
				child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

				// Position comes from child index, counting GONE children too; with 4 columns,
				// child 5 sits in row 1, column 1, at left 140 + spacingH and top 130 + spacingV
				// using the cell sizes above.
				final int column = i % LConfig.DialogChoiceApp.column;
				final int row = i / LConfig.DialogChoiceApp.column;

				int left = column * mCellWidth + column * spacingH;
				int top = row * mCellHeight + row * spacingV;

				child.layout(left, top, left + mCellWidth, top + mCellHeight);

			}
		}
	}
	
	
    /**
     * Clears each click listener before removing the children, so the listeners no longer hold the
     * item views.
     */
    public void dispose(){
    	for(int m=0;m<getChildCount();m++){
    		getChildAt(m).setOnClickListener(null);
    	}
    	removeAllViews();
    }
}
