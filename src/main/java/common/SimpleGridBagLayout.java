/*
 * A GridBagLayout that holds a single GridBagConstraints object and treats it as a cursor. Callers
 * move the cell position (first column, next column, next row, new row), optionally overwrite
 * span, weights, anchor, fill and insets, and pass the returned object to add. Fields that a call
 * does not set carry over from the previous call. The same object can be reused between adds
 * because GridBagLayout stores a clone of the constraints it is given. For example, firstGrid
 * followed by two nextGridX calls places a component at (2,0), and newGridY then moves to (0,1).
 */
package common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class SimpleGridBagLayout extends GridBagLayout {
	
	/**
	 * The one mutable instance that every method changes and returns, so its position and settings
	 * persist from one call to the next.
	 */
	private final GridBagConstraints gbc = new GridBagConstraints();
	
	/**
	 * Begins at cell (0,0) so that nextGridX or nextGridY can be called right away without
	 * firstGrid.
	 */
	public SimpleGridBagLayout() {
		gbc.gridx = 0;
		gbc.gridy = 0;
	}
	
	/**
	 * Sets an absolute cell and leaves insets as they were from the last call that set them.
	 */
	public GridBagConstraints setGridBagConstraints(int gridX, int gridY, int gridWidth, int gridHeight, double weightX, double weightY, int anc, int fillPolicy) {
		gbc.gridx		= gridX; 
		gbc.gridy		= gridY;
		gbc.gridwidth 	= gridWidth; 
		gbc.gridheight	= gridHeight;
		gbc.weightx 	= weightX; 
		gbc.weighty 	= weightY;
		gbc.fill		= fillPolicy;
		gbc.anchor		= anc;
		return gbc;
	}

	/**
	 * Keeps the current cell position and only changes span, weights, anchor and fill.
	 */
	public GridBagConstraints setGridBagConstraints(int gridWidth, int gridHeight, double weightX, double weightY, int anc, int fillPolicy) {
		gbc.gridwidth 	= gridWidth; 
		gbc.gridheight	= gridHeight;
		gbc.weightx 	= weightX; 
		gbc.weighty 	= weightY;
		gbc.fill		= fillPolicy;
		gbc.anchor		= anc;
		return gbc;
	}

	/**
	 * Reuses the eight-argument form and then replaces insets with a new Insets built from top,
	 * left, bottom, right.
	 */
	public GridBagConstraints setGridBagConstraints(int gridX, int gridY, int gridWidth, int gridHeight, int it, int il, int ib, int ir, double weightX, double weightY, int anc, int fillPolicy) {
		setGridBagConstraints(gridX, gridY, gridWidth, gridHeight, weightX, weightY, anc, fillPolicy);
		gbc.insets 		= new Insets(it, il, ib, ir);
		return gbc;
	}

	public GridBagConstraints setGridBagConstraints(int gridWidth, int gridHeight, int it, int il, int ib, int ir, double weightX, double weightY, int anc, int fillPolicy) {
		setGridBagConstraints(gridWidth, gridHeight, weightX, weightY, anc, fillPolicy);
		gbc.insets 		= new Insets(it, il, ib, ir);
		return gbc;
	}

	public GridBagConstraints getGridBagConstraints() {
		return gbc;
	}	
	
	
	/**
	 * Resets both coordinates to (0,0) and keeps every other setting.
	 */
	public GridBagConstraints firstGrid() {
		gbc.gridx = 0;
		gbc.gridy = 0;
		return gbc;
	}

	public GridBagConstraints firstGrid(int gridWidth, int gridHeight, int it, int il, int ib, int ir, double weightX, double weightY, int anc, int fillPolicy) {
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth 	= gridWidth; 
		gbc.gridheight	= gridHeight;
		gbc.weightx 	= weightX; 
		gbc.weighty 	= weightY;
		gbc.fill		= fillPolicy;
		gbc.anchor		= anc;
		gbc.insets 		= new Insets(it, il, ib, ir);
		return gbc;
	}
	
	/**
	 * Array forms expect {width, height}, {top, left, bottom, right} and {weightX, weightY};
	 * shorter arrays throw ArrayIndexOutOfBoundsException.
	 */
	public GridBagConstraints firstGrid(int[] gridWidthHeight, int[] itlbr, double[] weightXY, int anc, int fillPolicy) {
		return firstGrid(gridWidthHeight[0], gridWidthHeight[1], itlbr[0], itlbr[1], itlbr[2], itlbr[3], weightXY[0], weightXY[1], anc, fillPolicy);
	}
	
	/**
	 * Returns to column 0 but stays on the current row.
	 */
	public GridBagConstraints firstGridX() {
		gbc.gridx = 0;
		return gbc;
	}

	public GridBagConstraints firstGridX(int gridWidth, int gridHeight, int it, int il, int ib, int ir, double weightX, double weightY, int anc, int fillPolicy) {
		gbc.gridx = 0;
		gbc.gridwidth 	= gridWidth; 
		gbc.gridheight	= gridHeight;
		gbc.weightx 	= weightX; 
		gbc.weighty 	= weightY;
		gbc.fill		= fillPolicy;
		gbc.anchor		= anc;
		gbc.insets 		= new Insets(it, il, ib, ir);
		return gbc;
	}
	
	public GridBagConstraints firstGridX(int[] gridWidthHeight, int[] itlbr, double[] weightXY, int anc, int fillPolicy) {
		return firstGridX(gridWidthHeight[0], gridWidthHeight[1], itlbr[0], itlbr[1], itlbr[2], itlbr[3], weightXY[0], weightXY[1], anc, fillPolicy);
	}
	
	/**
	 * Moves one column to the right and stays on the current row, whatever the width of the
	 * previous component.
	 */
	public GridBagConstraints nextGridX() {
		gbc.gridx++;
		return gbc;
	}

	public GridBagConstraints nextGridX(int gridWidth, int gridHeight, int it, int il, int ib, int ir, double weightX, double weightY, int anc, int fillPolicy) {
		gbc.gridx++;
		gbc.gridwidth 	= gridWidth; 
		gbc.gridheight	= gridHeight;
		gbc.weightx 	= weightX; 
		gbc.weighty 	= weightY;
		gbc.fill		= fillPolicy;
		gbc.anchor		= anc;
		gbc.insets 		= new Insets(it, il, ib, ir);
		return gbc;
	}
	
	public GridBagConstraints nextGridX(int[] gridWidthHeight, int[] itlbr, double[] weightXY, int anc, int fillPolicy) {
		return nextGridX(gridWidthHeight[0], gridWidthHeight[1], itlbr[0], itlbr[1], itlbr[2], itlbr[3], weightXY[0], weightXY[1], anc, fillPolicy);
	}
	
	/**
	 * Returns to row 0 but keeps the current column.
	 */
	public GridBagConstraints firstGridY() {
		gbc.gridy = 0;
		return gbc;
	}

	public GridBagConstraints firstGridY(int gridWidth, int gridHeight, int it, int il, int ib, int ir, double weightX, double weightY, int anc, int fillPolicy) {
		gbc.gridy = 0;
		gbc.gridwidth 	= gridWidth; 
		gbc.gridheight	= gridHeight;
		gbc.weightx 	= weightX; 
		gbc.weighty 	= weightY;
		gbc.fill		= fillPolicy;
		gbc.anchor		= anc;
		gbc.insets 		= new Insets(it, il, ib, ir);
		return gbc;
	}
	
	public GridBagConstraints firstGridY(int[] gridWidthHeight, int[] itlbr, double[] weightXY, int anc, int fillPolicy) {
		return firstGridY(gridWidthHeight[0], gridWidthHeight[1], itlbr[0], itlbr[1], itlbr[2], itlbr[3], weightXY[0], weightXY[1], anc, fillPolicy);
	}
	
	/**
	 * Moves one row down and keeps the current column.
	 */
	public GridBagConstraints nextGridY() {
		gbc.gridy++;
		return gbc;
	}

	public GridBagConstraints nextGridY(int gridWidth, int gridHeight, int it, int il, int ib, int ir, double weightX, double weightY, int anc, int fillPolicy) {
		gbc.gridy++;
		gbc.gridwidth 	= gridWidth; 
		gbc.gridheight	= gridHeight;
		gbc.weightx 	= weightX; 
		gbc.weighty 	= weightY;
		gbc.fill		= fillPolicy;
		gbc.anchor		= anc;
		gbc.insets 		= new Insets(it, il, ib, ir);
		return gbc;
	}
	
	public GridBagConstraints nextGridY(int[] gridWidthHeight, int[] itlbr, double[] weightXY, int anc, int fillPolicy) {
		return nextGridY(gridWidthHeight[0], gridWidthHeight[1], itlbr[0], itlbr[1], itlbr[2], itlbr[3], weightXY[0], weightXY[1], anc, fillPolicy);
	}
	
	/**
	 * Starts the next line of the form: column 0 of the following row, so (3,2) becomes (0,3).
	 */
	public GridBagConstraints newGridY() {
		gbc.gridx = 0;
		gbc.gridy++;
		return gbc;
	}

	public GridBagConstraints newGridY(int gridWidth, int gridHeight, int it, int il, int ib, int ir, double weightX, double weightY, int anc, int fillPolicy) {
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth 	= gridWidth; 
		gbc.gridheight	= gridHeight;
		gbc.weightx 	= weightX; 
		gbc.weighty 	= weightY;
		gbc.fill		= fillPolicy;
		gbc.anchor		= anc;
		gbc.insets 		= new Insets(it, il, ib, ir);
		return gbc;
	}
	
	public GridBagConstraints newGridY(int[] gridWidthHeight, int[] itlbr, double[] weightXY, int anc, int fillPolicy) {
		return newGridY(gridWidthHeight[0], gridWidthHeight[1], itlbr[0], itlbr[1], itlbr[2], itlbr[3], weightXY[0], weightXY[1], anc, fillPolicy);
	}
	
	/**
	 * Exposes the cursor position, for example to work out how many columns or rows have been
	 * filled.
	 */
	public int getGridX() {
		return gbc.gridx;
	}
	
	public int getGridY() {
		return gbc.gridy;
	}
}
