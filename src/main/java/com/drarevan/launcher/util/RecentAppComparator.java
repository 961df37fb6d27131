package com.drarevan.launcher.util;

import com.drarevan.launcher.ItemData;

import java.util.Comparator;

/**
 * Orders recent apps with the most recently run first.
 */
public class RecentAppComparator implements Comparator<ItemData> {

	@Override
	public int compare(ItemData o1, ItemData o2) {
		if (o1.lastRunTime > o2.lastRunTime) {
			return -1;
		} else if (o1.lastRunTime < o2.lastRunTime) {
			return 1;
		}
		return 0;
	}
}
