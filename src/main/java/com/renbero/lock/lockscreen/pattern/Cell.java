/*
 * One dot of the three-by-three grid. All nine instances are built once and shared through of(),
 * and because Cell has no equals, list lookups of cells rely on that sharing.
 */
package com.renbero.lock.lockscreen.pattern;

/**
 * 九宫格中的一个点
 */
public class Cell {
	private static final Cell[][] CELLS = new Cell[3][3];

	static {
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 3; column++)
				CELLS[row][column] = new Cell(row, column);
	}

	private final int row;
	private final int column;

	private Cell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public static Cell of(int row, int column) {
		return CELLS[row][column];
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
