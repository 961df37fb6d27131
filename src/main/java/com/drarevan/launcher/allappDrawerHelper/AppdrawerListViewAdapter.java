/*
 * Backs the app drawer's list view. It binds each ItemData to a recycled row with an icon, theme
 * overlays, a title and an optional letter header, and wires click, touch and long-press handling
 * onto each row. updateDataList must run to set the layout type and build the letter index; until
 * then mCurLayoutType is null and no headers show. getAlpha turns an item's cached pinyin into a
 * section key that both getView and updateDataList use, and getPositionInList and getTitleString
 * expose that index to the letter side bar. A click either launches the app or, for locked apps,
 * waits for onUnlock.
 */
package com.drarevan.launcher.allappDrawerHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.AllAppPage;
import com.drarevan.launcher.DrawerTab;
import com.drarevan.launcher.IconCache;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.LauncherButton;
import com.drarevan.launcher.LauncherButtonInfo;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.lockpattern.LockPatternListener;
import com.drarevan.launcher.theme.ThemeUtilities;
import com.drarevan.launcher.viewport.AppDrawerViewport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class AppdrawerListViewAdapter extends BaseAdapter implements LockPatternListener
{
	private LayoutInflater				mInflater;
	private Context						mContext;
	/**
	 * Maps each section key to the first list position holding it, rebuilt by updateDataList.
	 */
	private HashMap<String, Integer>	alphaIndexer;
	/**
	 * Indexed by list position; an entry is filled only where a new section starts.
	 */
	private String[]					sections;
	/**
	 * Item waiting for the lock pattern; onUnlock launches it.
	 */
	private ItemData					mData;
	/**
	 * Raw screen coordinates of the last touch-down, shared between the touch and long-click
	 * listeners so a drag starts where the finger went down.
	 */
	private float						mMotionDownX, mMotionDownY;
	private List<ItemData>				allappDataList;
	private DrawerTab.DrawerLayoutType	mCurLayoutType;

	public AppdrawerListViewAdapter(Context context, List<ItemData> listItem)
	{
		mContext = context;
		allappDataList = listItem;
		mInflater = LayoutInflater.from(mContext);
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[allappDataList.size()];
	}

	@Override
	public int getCount()
	{
		return allappDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return allappDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		final ItemData data = allappDataList.get(position);
		if (null == convertView)
		{
			convertView = mInflater.inflate(R.layout.drawer_window_listview_item, null);
			holder = new ViewHolder();
			holder.alpha = (LinearLayout) convertView.findViewById(R.id.alpha);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
			holder.backView = (ImageView) convertView.findViewById(R.id.ItemBackImage);
			holder.upView = (ImageView) convertView.findViewById(R.id.ItemTopImage);
			holder.title = (TextView) convertView.findViewById(R.id.item_text);
			holder.alphaTitle = (TextView) convertView.findViewById(R.id.alpha_title);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so overlays are hidden first and shown again only if the current
		// theme supplies them.
		holder.backView.setVisibility(View.GONE);
		holder.upView.setVisibility(View.GONE);
		// The icon is loaded lazily and stored on the item, so later binds of the same item skip
		// the cache lookup.
		if (data.iconBitmap == null)
		{
			IconCache iconCache = ((LauncherApplication) mContext.getApplicationContext()).getIconCache();
			data.iconBitmap = iconCache.getIcon(data.intent);
		}

		holder.icon.setImageBitmap(data.iconBitmap);
		// Theme art applies only when both maps are loaded: themeMaps holds the shared back and
		// top overlays, appMaps maps a component string to a per-app icon resource name.
		if (MainWindow.appMaps != null && MainWindow.themeMaps != null)
		{
			Drawable backImageDrawable = MainWindow.themeMaps.get("iconback");
			Drawable topImageDrawable = MainWindow.themeMaps.get("iconupon");
			if (backImageDrawable != null)
			{
				holder.backView.setVisibility(View.VISIBLE);
				holder.backView.setImageDrawable(backImageDrawable);
			}

			if (topImageDrawable != null)
			{
				holder.upView.setVisibility(View.VISIBLE);
				holder.upView.setImageDrawable(topImageDrawable);
			}

			if (data.intent != null && data.intent.getComponent() != null)
			{
				String component = data.intent.getComponent().toString();
				String img = MainWindow.appMaps.get(component);
				if (img != null)
				{
					Drawable dra = ThemeUtilities.getDrawableFromRes(mContext, img, LConfig.Theme.currentTheme);
					if (dra != null)
						holder.icon.setImageDrawable(dra);
				}
			}
		}

		holder.title.setText(data.title);

		// A header is shown when this row's key differs from the row above; the first row compares
		// with " ", which getAlpha never returns, so it always gets a header in the alphabet list
		// layout.
		String currentStr = getAlpha(allappDataList.get(position));
		String previewStr = "";
		if (position - 1 >= 0)
		{
			previewStr = getAlpha(allappDataList.get(position - 1));
		}
		else
		{
			previewStr = " ";
		}
		if (!previewStr.equals(currentStr) && mCurLayoutType == DrawerTab.DrawerLayoutType.LIST_LAYOUT_ALPHABET)
		{
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alphaTitle.setText(currentStr);
		}
		else
		{
			holder.alpha.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Locked apps are stored as "package,activity" strings; the app launches at
					// once when no pattern is saved or it is not in the set.
					SharedPreferences sp = mContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
					String savedPattern = sp.getString("lockPatternPreference", "");
					Set<String> lockApps = sp.getStringSet("appsLockPreference", new HashSet<String>());

					boolean appLocked = false;

					for (String app : lockApps)
					{
						String name = data.packageName + "," + data.activityName;
						if (app.equals(name))
						{
							appLocked = true;
							break;
						}
					}
					if (savedPattern.equals("") || !appLocked)
					{
						launchApp(data);
					}
					else
					{
						// The item is kept and this adapter registered as listener, so a
						// successful authorize call reaches onUnlock and launches it.
						mData = data;
						((LauncherApplication) mContext).getLauncher().setOnLockPatternListener(AppdrawerListViewAdapter.this);
						((LauncherApplication) mContext).getLauncher().authorize(savedPattern);
					}
				}
				catch (Exception e)
				{
					Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.app_launcher_error), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					e.printStackTrace();
				}
			}
		});

		convertView.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View arg0, MotionEvent event)
			{
				// Only the down position is recorded; returning false leaves the event to the
				// click and long-click handling.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						mMotionDownX = event.getRawX();
						mMotionDownY = event.getRawY();
					break;
				}
				return false;
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{

			public boolean onLongClick(View arg0)
			{
				if (LConfig.isHomeScreenLock)
				{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.long_press_disable_warning), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Searches the grid drawer's pages for the button with the same package and
					// activity and starts a drag from it at the recorded touch-down point; break
					// leaves only the inner loop.
					AppDrawerViewport allAppContainer = ((LauncherApplication) mContext).getLauncher().getMainWindow().getAppDrawerWindow().getAllAppDrawerViewport();
					for (int i = 0; i < allAppContainer.getPageList().size(); i++)
					{
						AllAppPage page = (AllAppPage) allAppContainer.getPageList().get(i);
						for (int j = 0; j < page.getAppItemsList().size(); j++)
						{
							LauncherButton tmp = (LauncherButton) page.getAppItemsList().get(j);
							if (tmp.getInfo().getData().packageName.equals(data.packageName) && tmp.getInfo().getData().activityName.equals(data.activityName))
							{
								tmp.requestDND(mMotionDownX, mMotionDownY);
								break;
							}
						}
					}
				}
				return false;
			}
		});
		return convertView;
	}

	/**
	 * update the data list
	 * 
	 * @param listItem
	 *           data list
	 * @param type
	 *           layout type of the drawer
	 */
	public void updateDataList(List<ItemData> listItem, DrawerTab.DrawerLayoutType type)
	{
		mCurLayoutType = type;
		if (sections.length != listItem.size())
		{
			sections = new String[listItem.size()];
		}
		allappDataList = listItem;
		notifyDataSetChanged();
		alphaIndexer.clear();
		// Same boundary test as getView: for keys "A","A","B" at positions 0 to 2, alphaIndexer
		// gets A→0 and B→2, and sections gets entries at 0 and 2.
		for (int i = 0; i < allappDataList.size(); i++)
		{

			String currentStr = getAlpha(allappDataList.get(i));
			String previewStr = "";
			if (i - 1 >= 0)
			{
				previewStr = getAlpha(allappDataList.get(i - 1));
			}
			else
			{
				previewStr = " ";
			}
			if (!previewStr.equals(currentStr))
			{
				String name = getAlpha(allappDataList.get(i));
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	private class ViewHolder
	{
		LinearLayout	alpha;
		ImageView		icon;
		ImageView		backView;
		ImageView		upView;
		TextView		title;
		TextView		alphaTitle;
	}

	/**
	 * Pinyin is computed once and cached on the item. The key is the first non-blank character
	 * uppercased if it is a Latin letter, "0-9" if it is a digit, and "#" otherwise or when the
	 * text is null or blank; "Maps" gives "M", "3D" gives "0-9".
	 */
	private String getAlpha(final ItemData itemData)
	{
		String str;
		if (itemData.pinyin == null)
		{
			str = HanyuPinyinSort.toPinYin(itemData.title, ((LauncherApplication) mContext).getDBService());
			itemData.pinyin = str;
		}
		else
		{
			str = itemData.pinyin;
		}
		String sortKey = "#";
		if (str == null)
		{
			return sortKey;
		}
		else
		{
			if (str.trim().length() == 0)
			{
				return sortKey;
			}

			char leader = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]$");
			if (pattern.matcher(leader + "").matches())
			{

				sortKey = (leader + "").toUpperCase();
			}
			else
			{
				Pattern patternNum = Pattern.compile("^[0-9]$");
				if (patternNum.matcher(leader + "").matches())
				{
					sortKey = "0-9";
				}
			}

		}
		return sortKey;
	}

	public int getPositionInList(String s)
	{
		// Returns -1 for a key with no items, so the letter bar can ignore letters that are
		// absent.
		return alphaIndexer.get(s) == null ? -1 : alphaIndexer.get(s);
	}

	/**
	 * For the list layout we need to display section index
	 */
	public String getTitleString(int pos)
	{
		// Meant to be called with a position from getPositionInList, which always points to a
		// section start where an entry is filled.
		return sections[pos];
	}

	private void launchApp(final ItemData data)
	{

		// This package name marks a placeholder entry that opens the add-app screen instead of
		// launching anything.
		if (data.packageName.equals("com.drarevan.emptypage"))
		{
			((LauncherApplication) mContext).getLauncher().getMainWindow().getAppDrawerWindow().intentToAddApp();
		}
		else
		{
			data.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			((LauncherApplication) mContext).getLauncher().enhancedStartActivity(data.intent);
			((LauncherApplication) mContext).getLauncher().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			// The raised runCount feeds the most-used ordering in CustomComparator; a copy of the
			// item is saved as the recent app.
			data.runCount++;
			// record the app as recently used
			ItemData recentData = new ItemData(data);
			LauncherButtonInfo info = new LauncherButtonInfo(mContext, recentData);
			((LauncherApplication) mContext).getLauncher().saveRecentAppToDB(info.getData());
		}
	}

	@Override
	public void onLockPatternCreated()
	{
	}

	@Override
	public void onUnlock()
	{
		launchApp(mData);
	}
}
