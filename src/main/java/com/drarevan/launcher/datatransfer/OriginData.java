package com.drarevan.launcher.datatransfer;

/**
 * Origin data container.
 */
class OriginData {

	/** item id */
	int id;
	/** column x */
	int cellX;
	/** column y */
	int cellY;
	/** span x */
	int spanX;
	/** span y */
	int spanY;
	/** intent information */
	String intent;
	/** which screen */
	int screen;
	/** item type */
	int itemType;
	/** custom title */
	String title;
	/** icon type */
	int iconType;
	/** Which owner contains it, "dock", "viewport" or a folder */
	String owner;

}
