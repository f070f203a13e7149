package com.f1j.ss;

/**
 * The anchor of a shape on a worksheet as the shape API hands it out: the edges in rows and
 * columns, where the fraction is the part of the row or column covered (column 2.5 is the middle
 * of column C). The placement styles come from com.f1j.drawing.ShapeAnchor.
 */
public abstract class ShapeAnchor extends com.f1j.drawing.ShapeAnchor
{
	public abstract double getLeft();

	public abstract double getTop();

	public abstract double getRight();

	public abstract double getBottom();

	/**
	 * Sets the edges, in columns (left, right) and rows (top, bottom).
	 */
	public abstract void setPosition(double left, double top, double right, double bottom);

	/**
	 * The placement says how the shape follows the cells under it as rows and columns move or
	 * change size.
	 */
	public abstract EPlacement getPlacementStyle();

	public abstract void setPlacementStyle(EPlacement placement);
}
