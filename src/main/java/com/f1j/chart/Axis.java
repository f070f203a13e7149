package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * An axis of a chart (x, y, z or series axis of the primary or secondary axes): its scale, tick
 * marks, grid lines, title, labels and format.
 *
 * @see AxisImpl
 */
public interface Axis extends Line
{
	public short getType();

	/**
	 * The index of the axes group: 0 the primary axes, 1 and on the secondary ones.
	 */
	public int getIndex();

	public Scale getScale();

	public short getScaleType();

	/**
	 * Throws unless the type is category or time and the axis already has one of those two scales.
	 */
	public void setScaleType(short scaleType) throws F1Exception;

	public Tick getMajorTick();

	public Tick getMinorTick();

	public Line getMajorGrid();

	public Line getMinorGrid();

	public int getAxisLineCount();

	public Line getAxisLine(int i);

	public Title getTitle();

	public Label getLabels();

	public LineStyle getLineStyle();

	public Format getFormat();

	public void setFormat(Format format) throws F1Exception;

	public int getLengthRatio();

	public void setLengthRatio(int lengthRatio) throws F1Exception;

	public boolean isShowAdjacent();

	public void setShowAdjacent(boolean bShow);

	public boolean isVisible();

	public void setVisible(boolean bVisible);

	/**
	 * Hides the axis; it stays in its axes group.
	 */
	public void delete();
	public boolean isVertical();
}
