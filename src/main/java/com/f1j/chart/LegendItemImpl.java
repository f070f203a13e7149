package com.f1j.chart;

import com.f1j.paint.MFTextStyle;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;
import com.f1j.util.SortedArray;

/**
 * Base of the entries of a legend (for a series, a data point, a trend line or an axis line):
 * whether the entry is shown, and its label where its font differs from the legend's.
 */
public abstract class LegendItemImpl extends Obj implements LegendItem
{
	/**
	 * This is read and set directly by the legend code. delete only clears it; the entry is not
	 * removed.
	 */
	public boolean m_bVisible;
	/**
	 * Null means the entry uses the legend's label and font.
	 */
	protected LabelImpl m_label;

	LegendItemImpl()
	{
		m_bVisible = true;
	}

	protected LegendItemImpl(LegendItemImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public abstract LegendImpl getLegend();

	/**
	 * @return the index of the entry in the file's legend records
	 */
	public abstract int getIndexForFile();

	/**
	 * Shown, with the legend's font.
	 */
	void init()
	{
		m_bVisible = true;
		m_label = null;
	}

	public boolean hasLabel()
	{
		return m_label != null;
	}

	/**
	 * @return the label used: its own, or the legend
	 */
	public LabelImpl getLabelImpl()
	{
		return m_label != null ? m_label : getLegend();
	}

	/**
	 * @return the label of its own, made from the legend when the entry has none
	 */
	public LabelImpl createLabelImpl()
	{
		if (m_label == null)
		{
			LegendImpl legend = getLegend();
			// The label is made once and starts from the legend's font. After that, hasLabel is
			// true and isDefaultFormat is false, even if the font is never changed.
			m_label = new LabelStorageImpl(legend.m_chart, LabelStorageImpl.eParentTypeLegend);
			m_label.init(legend);
		}
		return m_label;
	}

	public Label getLabel()
	{
		return getLabelImpl();
	}

	public MFTextStyle getTextStyle()
	{
		return getLabelImpl().getTextStyle();
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	/**
	 * Hides the entry.
	 */
	public void delete()
	{
		// Only the first delete invalidates the legend's items.
		if (m_bVisible)
		{
			m_bVisible = false;
			getLegend().invalidateItems();
		}
	}

	public int getIndex()
	{
		LegendImpl legend = getLegend();
		// This searches the legend's entries and returns -1 when this entry is not among them.
		for (int i = legend.getItemCount(); i-- > 0;)
			if (legend.getItemImpl(i) == this)
				return i;
		return -1;
	}

	/**
	 * @return whether the entry is shown with the legend's font
	 */
	public boolean isDefaultFormat()
	{
		return m_bVisible && !hasLabel();
	}

	public Format getFormat()
	{
		// A new format is built on each call; changing it has no effect until setFormat.
		FormatImpl format = new FormatImpl(getLegend().m_chart);
		getLabelImpl().getFormatFont(format);
		return format;
	}

	public void setFormat(Format format) throws F1Exception
	{
		FormatImpl formatImpl = (FormatImpl) format;
		formatImpl.values2Indexes();
		setFormatValues(formatImpl, false);
		getLegend().invalidate();
	}

	/**
	 * Takes the font of the format when it defines one.
	 *
	 * @param bFontOnly whether only the font is taken (as from the format of the owning series),
	 *                  else also the alignment
	 */
	void setFormatValues(FormatImpl format, boolean bFontOnly)
	{
		// Only defined parts are taken, so a format without a font creates no label of its own.
		if (format.m_font.isDefined())
			createLabelImpl().setFormatFont(format);
		if (!bFontOnly && format.m_align.isDefined())
			createLabelImpl().setFormatTextStyle(format);
	}

	void addFont(SortedArray fonts)
	{
		// Without a label of its own, the fonts belong to the legend and there is nothing to do.
		if (m_label != null)
			m_label.addFont(fonts);
	}

	void autoScaleFont()
	{
		if (m_label != null)
			m_label.autoScaleFont();
	}

	void clearFontBasis()
	{
		if (m_label != null)
			m_label.clearFontBasis();
	}

	void font2Default()
	{
		if (m_label != null)
			m_label.font2Default();
	}

	void setFontsAsUsed()
	{
		if (m_label != null)
			m_label.setFontsAsUsed();
	}
}
