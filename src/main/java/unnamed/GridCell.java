/*
 * A rectangle describing one cell of a grid. It records its pixel bounds, its spans in columns and
 * rows, whether it is fixed, and public selected and skinned flags. The row and column indices are
 * assigned after construction. Fixed and movable are the two opposite answers from the single
 * fixed flag.
 */
package unnamed;

import java.awt.Rectangle;

public class GridCell extends Rectangle {

	private static final long serialVersionUID = 5268420370367861959L;
	public boolean selected = false;
	public boolean skinned = false;
	private String label;
	private final boolean fixed;
	/**
	 * -1 means the cell has not yet been given a row or column.
	 */
	private int rowIndex = -1;
	private int columnIndex = -1;
	private int columnSpan;
	private final int rowSpan;
	public GridCell(int x, int y, int width, int height, int columnSpan, int rowSpan, boolean fixed) {
		super(x, y, width, height);
		this.columnSpan = columnSpan;
		this.rowSpan =  rowSpan;
		this.fixed = fixed;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public boolean isFixed() {
		return fixed;
	}
	public boolean isMovable() {
		return !fixed;
	}
	public void setColumnIndex(int i) {
		this.columnIndex = i;
		
	}
	public int getColumnIndex() {
		return this.columnIndex;
	}
	public int getRowIndex() {
		return this.rowIndex;
	}
	public void setRowIndex(int i) {
		this.rowIndex = i;
	}
	public int getColumnSpan() {
		return columnSpan;
	}
	public int getRowSpan() {
		return rowSpan;
	}
}
