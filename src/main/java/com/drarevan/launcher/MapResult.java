/*
 * Holder for a mapping result: a cell number, column and row, each starting at 0, plus a
 * position-in-the-cell value that stays null until set.
 */
package com.drarevan.launcher;

public class MapResult {
    private int mColumn = 0;
    private int mNum = 0;
    private int mRow = 0;
    private ConstVal.PositionInTheCell mRelativePos;

    public MapResult() {
    }

    public void setNum(int num) {
        mNum = num;
    }

    public int getNum() {
        return mNum;
    }

    public void setColumn(int col) {
        mColumn = col;
    }

    public int getColumn() {
        return mColumn;
    }

    public void setRow(int row) {
        mRow = row;
    }

    public int getRow() {
        return mRow;
    }

    public void setPositionInTheCell(ConstVal.PositionInTheCell pos) {
        mRelativePos = pos;
    }

    public ConstVal.PositionInTheCell getPositionInTheCell() {
        return mRelativePos;
    }
}
