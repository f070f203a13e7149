package com.f1j.chart;

import com.f1j.paint.Font;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The label of the chart area: its background and the font every other label of the chart
 * starts from.
 */
public class ChartLabelImpl extends LabelImpl
{
	ChartLabelImpl(ChartImpl chart)
	{
		super(chart);
	}

	protected ChartLabelImpl(ChartLabelImpl source, CopyInfo info)
	{
		super(source, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new ChartLabelImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		super.sharedCopy(c, info);
	}

	/**
	 * The chart label is the top of the label tree.
	 */
	LabelImpl getParentLabel()
	{
		// Null ends the walk up the label tree, so the default font and colour of every label
		// start here.
		return null;
	}

	/**
	 * As the top of the tree, the chart label starts from the model's default font (the book's
	 * default font for a chart on a sheet), and its font basis scales with the whole chart.
	 */
	Font getDefaultFont()
	{
		return getModelSource().getDefaultFont();
	}

	/**
	 * The automatic text color is black, the palette's first color, as the automatic axis lines.
	 */
	int getDefaultFontColorIndex()
	{
		return Helpers.kAxisLineAutoLineColor;
	}

	short getDefaultFontBasisScaleBasis()
	{
		return eFontBasisScaleBasisChart;
	}

	void invalidate()
	{
		// Any change to the chart label invalidates the whole chart, without resizing.
		m_chart.invalidate(false);
	}
}
