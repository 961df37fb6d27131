/*
 * Maps a touch point to a grid cell inside a container with margins; callers set the public size,
 * margin and count fields before calling getCellNumber, which returns zero-based column, row and
 * row-major index.
 */
package com.drarevan.launcher.pagePreviewMode;

import com.drarevan.launcher.MapResult;

public class PagePreviewMap {
	public float containerWidth = 0;
	public float containerHeight = 0;
	public float containerTopMargin = 0;
	public float containerLeftMargin = 0;
	public float containerRightMargin = 0;
	public float containerBottomMargin = 0;

	public int rowCount = 0;
	public int columnCount = 0;

	public MapResult getCellNumber(float x, float y) {
		MapResult mapResult = new MapResult();

		float cellW = (containerWidth - containerLeftMargin - containerRightMargin) / columnCount;
		float cellH = (containerHeight - containerTopMargin - containerBottomMargin) / rowCount;

		// Ceil yields a 1-based index: left margin 10, cellW 100, x 150 gives ceil(1.4) = 2.
		int column = (int) Math.ceil((x - containerLeftMargin) / cellW);
		int row = (int) Math.ceil((y - containerTopMargin) / cellH);

		// Points in the margins or past the edges clamp to the first or last cell.
		if (column <= 0) {
			column = 1;
		} else if (column > columnCount) {
			column = columnCount;
		}

		if (row <= 0) {
			row = 1;
		} else if (row > rowCount) {
			row = rowCount;
		}

		mapResult.setColumn(column-1);
		mapResult.setRow(row-1);
		// Row-major: with 3 columns, row 2 and column 3 give 3*1 + 2 = 5.
		mapResult.setNum(columnCount * (row - 1) + column - 1);
		return mapResult;
	}
}
