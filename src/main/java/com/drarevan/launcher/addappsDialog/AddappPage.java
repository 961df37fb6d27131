/*
 * Shows every app from a list of app lists as a four-column grid of icons and titles, and lets the
 * user tap apps to select or unselect them. The constructor builds the grid and its adapter at
 * once. setContainer must be called before the first tap, because each toggle reports the new
 * selection count to the container. Icons start as each activity's own icon and may be replaced by
 * a themed drawable. Selections are stored as flattened grid positions, which getChoicedItemDate
 * maps back to ItemData objects.
 */
package com.drarevan.launcher.addappsDialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.theme.ThemeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddappPage extends GridView {

	AllappsAdapter allappsAdapter;
	private DialogChoiceAddedApps mContainer;

	/**該list用於存放那些app已經被選擇了**/
	private ArrayList<Integer> choicedAppIndex = new ArrayList<Integer>();

	/**
	 * Upper bound on the number of selections, enforced only while mcontrolCounts is true.
	 */
	private int mTotleAllowCounts = 0;
	private boolean mcontrolCounts = false;

	/**
	 * The grid shows these sub-lists flattened in order, so a grid position counts across all of
	 * them.
	 */
	private List<List<ItemData>> allappDataList;
	private Context mContext;

	public AddappPage(Context context, List<List<ItemData>> listArray) {
		super(context);
		this.mContext = context;
		this.allappDataList = listArray;
		initUI();
	}

	/**
	 * 設置DialogChoiceAddedApps為本類的container，以及允許選擇的數量和是否限制數量
	 * 
	 * @param container
	 */
	public void setContainer(DialogChoiceAddedApps container, int counts,
			boolean controlCounts) {

		this.mContainer = container;
		this.mTotleAllowCounts = counts;
		this.mcontrolCounts = controlCounts;
	}

	// /////////////////////////////////////////////////////////////////////////
	// 初始化UI
	private void initUI() {
		AbsListView.LayoutParams gridLP = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);
		GridView grid = this;
		grid.setHorizontalSpacing(0);
		grid.setVerticalSpacing(2);
		grid.setNumColumns(4);
		grid.setLayoutParams(gridLP);
		// Rows are built from allappDataList, which the constructor assigns before calling initUI.
		allappsAdapter = new AllappsAdapter(mContext, createListUseInAdapter());
		grid.setAdapter(allappsAdapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// isindexInArrayList also changes the selection list. It returns true when the
				// position was already selected and has been removed, or when the limit blocked
				// adding it. Both cases therefore hand false, the unselected state, to the
				// adapter.
				allappsAdapter
						.changeState(!isindexInArrayList(position), position);
			}
		});
	}

	public void updateListItem(List<List<ItemData>> listArray) {
		if (this.allappDataList != null) {
			this.allappDataList = null;
		}
		this.allappDataList = listArray;

		if (this.allappsAdapter != null) {
			// choicedAppIndex is not cleared here, so earlier positions now index into the new
			// lists.
			this.allappsAdapter.updateListItem(createListUseInAdapter());
		}
	}

	/**
	 * 建立每個app的icon和標題
	 * 
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> createListUseInAdapter() {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, String> appMap = new HashMap<String, String>();
		// appMap gets component strings mapped to image names from defaultappfilter.xml, and it is
		// read only under the default theme.
		ThemeData.getAppMapFromDrarevanAppfilter(mContext, appMap,
				"defaultappfilter.xml");

		int[] imgsId = ThemeData.DefaultThemeAppsId;
		String[] imgsName = ThemeData.DefaultThemeAppImgsName;
		// Pairs the two parallel arrays by index, turning each image name into a resource id.
		HashMap<String, Integer> imgMap = new HashMap<String, Integer>();
		for (int i = 0; i < imgsId.length; i++) {

			imgMap.put(imgsName[i], imgsId[i]);
		}
		for (int i = 0; i < allappDataList.size(); i++) {

			List<ItemData> listdata = allappDataList.get(i);

			// app
			for (int j = 0; j < listdata.size(); j++) {
				ItemData data = listdata.get(j);

				HashMap<String, Object> map = new HashMap<String, Object>();
				ImageView mButtonIcon = new ImageView(mContext);
				RelativeLayout.LayoutParams iconP = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				mButtonIcon.setLayoutParams(iconP);
				// The icon is written onto the ItemData itself. If the activity cannot be found,
				// the system default activity icon is used instead.
				try {
					data.icon = mContext.getPackageManager().getActivityIcon(
							data.intent);
				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
					data.icon = mContext.getPackageManager()
							.getDefaultActivityIcon();
				}

				// 设置图标
				if (data.intent != null && data.intent.getComponent() != null) {
					String component = data.intent.getComponent().toString();

					// 如果是默认主题，则先从defaultappfilter.xml中的映射关系里，取到字符型的
					// drawable的id，再从映射关系中取对应id的drawable，如果没取到，
					// 则不修改app的icon
					Drawable dra = null;
					// The themed drawable replaces data.icon only when one is found; otherwise the
					// activity icon stays.
					if (LConfig.Theme.currentTheme
							.equals(ThemeData.DefaultThemeName)) {

						String imgDefault = appMap.get(component);
						Integer tmpImg = imgMap.get(imgDefault);
						if (tmpImg != null) {

							dra = getDrawableById(tmpImg);
						}
					} else {
						// 后加的主题，则不需要从defaultappfilter.xml读取映射关系，直接
						// 读取主题中的appfilter.xml即可
						String img = MainWindow.appMaps.get(component);
						if (img != null) {
							dra = ThemeData.getDrawableFromRes(mContext, img,
									LConfig.Theme.currentTheme);
						}
					}
					if (dra != null) {
						data.icon = dra;
					}
				}

				// 設置圖標
				mButtonIcon.setImageDrawable(data.icon);
				// Rows are added in the same flattened order that the grid positions use.
				map.put("ItemImage", data.icon);
				map.put("ItemText", data.title);
				lstImageItem.add(map);
			}
		}
		return lstImageItem;
	}

	private Drawable getDrawableById(int id) {

		Drawable drawable;
		try {
			// A decoded bitmap is tried first, and any exception falls back to loading the
			// resource drawable directly.
			Bitmap bitmap = LConfig.readBitMap(mContext, id);
			drawable = new BitmapDrawable(mContext.getResources(), bitmap);
		} catch (Exception e) {

			drawable = mContext.getResources().getDrawable(id);
		}
		return drawable;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// / 方法的參數為當前界面根據座標設置的序號
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean isindexInArrayList(int index) {
		boolean inArrayList = false;

		for (int i = 0; i < choicedAppIndex.size(); i++) {

			// 當index已被選擇時，將其從choicedAppIndex中移除
			if (index == choicedAppIndex.get(i)) {
				inArrayList = true;
				choicedAppIndex.remove(i);
				mContainer.updateChoiceCounts(choicedAppIndex.size());
				return inArrayList;
			}
		}

		// 只有需要判斷添加元素的數量時，才會執行if，例如在添加App，和Theme的Page中
		if (choicedAppIndex.size() >= mTotleAllowCounts && mcontrolCounts) {
			Toast.makeText(mContext,
					mContext.getResources()
							.getText(R.string.editableMode_screen_is_full),
					Toast.LENGTH_SHORT).show();
			// 如果超过限制添加的元素数量，则直接返回true，使该项保持未选中的图标
			inArrayList = true;
		} else {

			choicedAppIndex.add(index);
			mContainer.updateChoiceCounts(choicedAppIndex.size());
		}
		return inArrayList;
	}

	// 確定選擇完成,由對應的page來处理confirm操作
	public void onConfirmChoiced() {

	}

	// 取消選擇完成,由對應的page來处理cancel操作
	public void onCancelChoiced() {

	}

	/**
	 * Items come back in the order they were tapped, not in grid order.
	 */
	public ArrayList<ItemData> getChoicedItemDate() {

		ArrayList<ItemData> choicedDataList = new ArrayList<ItemData>();
		for (int i = 0; i < choicedAppIndex.size(); i++) {

			ItemData data = findItemDataInallappDataList(choicedAppIndex.get(i));
			choicedDataList.add(data);
		}

		return choicedDataList;
	}

	/**
	 * 返回指定下標的ItemData
	 */
	private ItemData findItemDataInallappDataList(int index) {

		// 因为选中的choicedAppIndex是由0开始计算,这里需要加1配合计算
		index = index + 1;
		int[] position = new int[2];
		int count = 0;
		for (int listIndex = 0; listIndex < allappDataList.size(); listIndex++) {
			count = count + allappDataList.get(listIndex).size();
			if (index <= count) {
				position[0] = listIndex;
				position[1] = index
						- (count - allappDataList.get(listIndex).size()) - 1;
				break;
			}
		}
		return allappDataList.get(position[0]).get(position[1]);
	}

}
