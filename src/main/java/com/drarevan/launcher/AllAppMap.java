/*
 * Converts a touch point on a page into a zero-based grid cell and into a zone of that cell
 * relative to a centred icon square. The public fields describe the grid and must be filled in
 * before getCellNumber is called, as AllAppPage.onLayout does.
 */
package com.drarevan.launcher;

public class AllAppMap {
    public int rowCount = 0;
    public int columnCount = 0;
    public float containerWidth = 0;
    public float containerHeight = 0;
    public float containerTopMargin = 0;
    public float containerLeftMargin = 0;
    public float containerRightMargin = 0;
    public float containerBottomMargin = 0;
    public float iconWidth = 0;

    public MapResult getCellNumber(float x, float y) {
        MapResult mapResult = new MapResult();

        float cellW = (containerWidth - containerLeftMargin - containerRightMargin) / columnCount;
        float cellH = (containerHeight - containerTopMargin - containerBottomMargin) / rowCount;

        // ceil makes the column 1-based and puts a point on a boundary in the cell to its left;
        // with 200 px cells, an offset of 200 gives 1 and 201 gives 2.
        int column = (int) Math.ceil((x - containerLeftMargin) / cellW);
        int row = (int) Math.ceil((y - containerTopMargin) / cellH);

        if (column <= 0) {
            column = 1;
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.LEFT);
        } else if (column > columnCount) {
            column = columnCount;
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.RIGHT);
        }

        if (row <= 0) {
            row = 1;
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.LEFT);
        } else if (row > rowCount) {
            row = rowCount;
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.RIGHT);
        }

        mapResult.setColumn(column - 1);
        mapResult.setRow(row - 1);
        // Row-major number: 1-based row 2, column 3 of a 4-column grid gives 4 * 1 + 2 = 6.
        mapResult.setNum(columnCount * (row - 1) + column - 1);

        // Offset inside the cell; Java's % keeps the sign, so points left of or above the margin
        // give negative values.
        float modWidth = (x - containerLeftMargin) % cellW;
        float modHeight = (y - containerTopMargin) % cellH;

        double intoCellRate = 0.4;

        float iconW = iconWidth;
        // The icon box is centred horizontally and starts iconWidth * 0.2 below the cell top; with
        // 200 px cells and a 100 px icon, x spans 50 to 150 and y spans 20 to 120, so an x
        // remainder of 30 is LEFT.
        float buttonTopLine = (float)(iconWidth * intoCellRate / 2);
        float buttonBottomLine = buttonTopLine + iconW;
        float buttonLeftLine = (cellW - iconW) / 2;
        float buttonRightLine = buttonLeftLine + iconW;

        if(modWidth < buttonLeftLine && modWidth > 0) {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.LEFT);
        } else if(modWidth > buttonRightLine) {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.RIGHT);
        } else if(modHeight < buttonTopLine) {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.TOP);
        } else if(modHeight > buttonBottomLine) {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.BOTTOM);
        } else {
            mapResult.setPositionInTheCell(ConstVal.PositionInTheCell.MIDDLE);
        }

        return mapResult;
    }
}
