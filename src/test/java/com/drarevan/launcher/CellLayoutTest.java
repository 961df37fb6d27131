package com.drarevan.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The cell finding of the home page's CellLayout, on the first page of a started launcher: the search bar fills
 * row 0 (4 x 1), Gmail, WhatsApp and the launcher settings are in row 4 at columns 0, 1 and 2 of the 4 x 5 grid.
 */
@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {
	private ActivityController<Launcher> mController;
	private LauncherPage mPage;
	private CellLayout mLayout;
	private AppItem mGmail;
	private AppItem mWhatsApp;
	private AppItem mSettings;

	@Before
	public void setUp() {
		mController = LauncherTestSupport.launchWithSomeApps();
		mPage = (LauncherPage) mController.get().getMainWindow().getHomeScreenWindow().getViewport().getPageList().get(0);
		mLayout = mPage.getCellLayout();
		mGmail = LauncherTestSupport.item(mPage, "com.google.android.gm");
		mWhatsApp = LauncherTestSupport.item(mPage, "com.whatsapp");
		mSettings = LauncherTestSupport.item(mPage, "com.drarevan.settings");
	}

	@After
	public void tearDown() {
		LauncherTestSupport.close(mController);
	}

	@Test
	public void findsTheFirstVacantCellForASpan() {
		int[] cell = new int[2];
		// Cells are {column, row}. Row 0 holds the search bar, so the first free 1 x 1 cell is {0,
		// 1}.
		assertTrue(mLayout.getVacantCell(cell, 1, 1));
		assertArrayEquals(new int[] { 0, 1 }, cell);
		// a column of four fits only right of the three buttons of row 4
		assertTrue(mLayout.getVacantCell(cell, 1, 4));
		assertArrayEquals(new int[] { 3, 1 }, cell);
		// A 4 x 3 area fits rows 1 to 3, under the search bar.
		assertTrue(mLayout.getVacantCell(cell, 4, 3));
		assertArrayEquals(new int[] { 0, 1 }, cell);
		// Four rows from row 1 reach row 4, where only column 3 is free, so nothing two wide fits.
		assertFalse(mLayout.getVacantCell(cell, 2, 4));
		// 20 cells, less 4 for the search bar and 3 for the buttons, leaves 13.
		assertEquals(20 - 4 - 3, mLayout.getEmptyCellCount());
	}

	@Test
	public void mapsAPointToItsCellAndToTheIconInIt() {
		MapResult middle = mLayout.getTargetCell(centreX(2), centreY(3));
		assertEquals(2, middle.getColumn());
		assertEquals(3, middle.getRow());
		assertEquals(ConstVal.PositionInTheCell.MIDDLE, middle.getPositionInTheCell());
		// One pixel inside the left edge of column 1 counts as its LEFT part.
		MapResult left = mLayout.getTargetCell(centreX(1) - cellWidth() / 2 + 1, centreY(2));
		assertEquals(1, left.getColumn());
		assertEquals(ConstVal.PositionInTheCell.LEFT, left.getPositionInTheCell());
		// A point past the page maps to the last cell, {3, 4}.
		MapResult outside = mLayout.getTargetCell(mPage.getWidth() + 50, mPage.getHeight() + 50);
		assertEquals(3, outside.getColumn());
		assertEquals(4, outside.getRow());
		assertEquals(mGmail, mLayout.getAppItem(new int[] { 0, 4 }));
	}

	@Test
	public void makesRoomForTheDraggedItemAndKeepsItOnDrop() {
		int[] cell = new int[2];
		int[] span = new int[2];
		// dragging over Gmail shows Gmail at the nearest vacant cell, until the drag leaves
		mLayout.createArea(centreX(0), centreY(4), 1, 1, 1, 1, mSettings, cell, span, 0);
		assertArrayEquals(new int[] { 0, 4 }, cell);
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mGmail.getLayoutParams();
		assertTrue(lp.useTmpCoords);
		assertEquals(3, lp.tmpCellY);
		assertEquals(4, mGmail.getInfo().getData().cellY);
		mLayout.revertTempState();
		assertFalse(lp.useTmpCoords);

		// a 4 x 1 item dropped from outside on row 4 pushes the three buttons away and gets the row
		mLayout.createArea(centreX(1), centreY(4), 4, 1, 4, 1, null, cell, span, 2);
		assertArrayEquals(new int[] { 0, 4 }, cell);
		assertArrayEquals(new int[] { 4, 1 }, span);
		for (AppItem item : new AppItem[] { mGmail, mWhatsApp, mSettings }) {
			assertTrue(item.getInfo().getData().cellY < 4);
		}

		// the page's own item is moved where it is dropped
		mLayout.createArea(centreX(3), centreY(4), 1, 1, 1, 1, mSettings, cell, span, 1);
		assertEquals(3, mSettings.getInfo().getData().cellX);
		assertEquals(4, mSettings.getInfo().getData().cellY);
		assertEquals(mSettings, mLayout.getAppItem(new int[] { 3, 4 }));

		// no room for a span larger than what is vacant
		mLayout.createArea(centreX(0), centreY(2), 4, 5, 4, 5, null, cell, span, 0);
		// {-1, -1} means no area was found.
		assertArrayEquals(new int[] { -1, -1 }, cell);
	}

	private int cellWidth() {
		return mGmail.getWidth();
	}

	private int centreX(int column) {
		// The margin, then whole cells, then half a cell; e.g. margin 10, cell width 100, column 2
		// gives 250.
		return LConfig.LauncherPage.leftMargin + column * cellWidth() + cellWidth() / 2;
	}

	private int centreY(int row) {
		return LConfig.LauncherPage.topMargin + row * mGmail.getHeight() + mGmail.getHeight() / 2;
	}
}
