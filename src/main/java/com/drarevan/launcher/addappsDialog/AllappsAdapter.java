/*
 * Builds each grid cell of an app-choice dialog in code, as a vertical layout with an icon above a
 * one-line title, taken from the "ItemImage" and "ItemText" keys of each map. A parallel Vector of
 * flags records which cells are chosen. changeState sets one flag and refreshes the grid, after
 * which getView draws a check mark over that icon through makeBmp. updateListItem swaps in new
 * data and resets every flag to unselected.
 */
package com.drarevan.launcher.addappsDialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 这个类会将App的Icon 和 标题都组合起来
 * 
 */
class AllappsAdapter extends BaseAdapter {

	/**
	 * Each map holds one app, with a Drawable under "ItemImage" and a String under "ItemText".
	 */
	private ArrayList<HashMap<String, Object>> mListItem;

	private Context mContext;

	// 每个图标是否被选中
	private Vector<Boolean> mImage_bs = new Vector<Boolean>();

	/**
	 * Fills one false flag per item, so mImage_bs.elementAt(position) in getView is valid for
	 * every position.
	 */
	public AllappsAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItem) {
		this.mContext = context;
		this.mListItem = listItem;

		// 设定图标为未选中状态
		for (int i = 0; i < mListItem.size(); i++) {
			mImage_bs.add(false);
		}
	}

	public void updateListItem(ArrayList<HashMap<String, Object>> listItem) {
		this.mListItem.clear();
		this.mImage_bs.clear();
		// The flags are rebuilt for the new list so that their count again matches the item count.
		this.mListItem = listItem;
		for (int i = 0; i < mListItem.size(); i++) {
			mImage_bs.add(false);
		}

		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mListItem.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * No convertView is reused, so each call builds a fresh cell and reads the chosen flag for
	 * that position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> hm = mListItem.get(position);

		// 加载单行样式，返回值没有被使用
		LayoutInflater.from(mContext).inflate(R.layout.gridlayout_item, null);

		LinearLayout itemLayout = new LinearLayout(mContext);
		// Cells are square, a quarter of 96% of the screen width, so for a 1080 px screen
		// (int)(1036.8) / 4 gives 259 px.
		AbsListView.LayoutParams itemLP = new AbsListView.LayoutParams((int) (MainWindow.getScreenWidth()*0.96)
				/ 4, (int) (MainWindow.getScreenWidth()*0.96)
				/ 4);

		itemLayout.setLayoutParams(itemLP);
		itemLayout.setOrientation(LinearLayout.VERTICAL);

		ImageView imageItem = new ImageView(mContext);
		LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(
				(int) (LConfig.DialogChoiceApp.iconWidth),
				(int) (LConfig.DialogChoiceApp.iconWidth));
		imageItem.setLayoutParams(imageLP);
		// This is set after setLayoutParams on the same object, and it still applies because the
		// layout reads it when it measures.
		imageLP.gravity = Gravity.CENTER_HORIZONTAL;

		TextView textItem = new TextView(mContext);
		textItem.setPadding(5, 0, 5, 0);
		textItem.setTextColor(Color.argb(255, 224, 224, 224));
		textItem.setShadowLayer(3, 1, 1, Color.BLACK);
		textItem.setGravity(Gravity.CENTER_HORIZONTAL);

		textItem.setSingleLine(true);
		textItem.setEllipsize(TextUtils.TruncateAt.END);

		itemLayout.addView(imageItem);
		itemLayout.addView(textItem);

		imageItem.setImageDrawable(makeBmp((Drawable) hm.get("ItemImage"),
				mImage_bs.elementAt(position)));
		textItem.setText((String) hm.get("ItemText"));

		return itemLayout;
	}

	// /////////////////////////////////////////////////////////////////////////
	// 設置選中效果的Bitmap
	private Drawable makeBmp(Drawable image, boolean isChoosen) {

		Drawable icon = image;
		if (isChoosen) {

			Drawable[] array = new Drawable[] {
					icon,
					new BitmapDrawable(BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.btn_check_on)) };
			LayerDrawable drawable = new LayerDrawable(array);
			icon = drawable;

			drawable.setLayerInset(0, 0, 0, 0, 0);
			// The check layer keeps a 1 px inset on the top and left and gives up two thirds on
			// the right and bottom, so it sits in the top-left corner. For example, with a 96 px
			// wide icon the right inset is 64 px.
			drawable.setLayerInset(1, 1, 1,
					drawable.getIntrinsicWidth() * 2 / 3,
					drawable.getIntrinsicHeight() * 2 / 3);
		}

		return icon;
	}

	// /////////////////////////////////////////////////////////////////////////
	// /根據選擇來改變button的icon
	public void changeState(boolean flag, int position) {
		// Vector.setElementAt throws if the position is outside the current item count.
		mImage_bs.setElementAt(flag, position);
		notifyDataSetChanged();
	}

}
