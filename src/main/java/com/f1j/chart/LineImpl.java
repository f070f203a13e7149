package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.SharedObj;

/**
 * Base of the line elements of a chart (grid lines, series, drop, high-low and data label lines,
 * trend lines): a line style that is shown unless it is none.
 */
public abstract class LineImpl extends SharedObj implements Line
{
	public LineStyle m_line;

	LineImpl()
	{
		m_line = new LineStyle();
	}

	protected LineImpl(LineImpl src, CopyInfo info)
	{
		// m_line is left unset here; sharedCopy clones it.
		super(src, info);
	}

	public void sharedCopy(Const src, CopyInfo info)
	{
		m_line = Helpers.clone(((LineImpl) src).m_line, info);
	}

	abstract ChartImpl getChart();

	/**
	 * Tells the chart the line changed.
	 */
	abstract void invalidate();

	/**
	 * An automatic line, shown.
	 */
	void init()
	{
		m_line.init(false);
	}

	/**
	 * Takes the line of another line element.
	 */
	void init(LineImpl setTo)
	{
		m_line.init(setTo.m_line);
	}

	/**
	 * @return the palette color an automatic line is drawn in
	 */
	public int getAutoPaletteIndex()
	{
		// getFormatValues passes this and getAutoLineWidth to the format as its automatic values.
		return 8;
	}

	/**
	 * @return the weight (twips) an automatic line is drawn with
	 */
	public int getAutoLineWidth()
	{
		return 0;
	}

	/**
	 * @return whether the line has its automatic format
	 */
	public boolean isDefaultFormat()
	{
		return m_line.isAuto();
	}

	/**
	 * @return whether a shown line has the format it is shown with by default
	 */
	public boolean isDefaultVisibleFormat()
	{
		// A shadow makes an automatic line count as not default.
		return m_line.isAuto() && !m_line.isShadow();
	}

	public boolean isVisible()
	{
		return !m_line.isNone();
	}

	public void setVisible(boolean bVisible)
	{
		// Only a real change invalidates. Showing a hidden line makes it automatic.
		if (bVisible != isVisible())
		{
			if (bVisible)
				m_line.setAuto();
			else
				m_line.setNone();
			invalidate();
		}
	}

	public Format getFormat()
	{
		FormatImpl format = new FormatImpl(getChart());
		getFormatValues(format);
		return format;
	}

	public void setFormat(Format format) throws F1Exception
	{
		// Only FormatImpl is accepted; any other Format fails the cast.
		FormatImpl formatImpl = (FormatImpl) format;
		formatImpl.values2Indexes();
		setFormatValues(formatImpl);
		// Invalidates only after the new values are in the line.
		invalidate();
	}

	void getFormatValues(FormatImpl format)
	{
		// The automatic values are set before set(), so an automatic line's format carries this
		// element's automatic color and weight.
		format.m_line.setAutoValues(getAutoPaletteIndex(), getAutoLineWidth());
		format.m_line.set(m_line);
	}

	void setFormatValues(FormatImpl format)
	{
		// An undefined line part leaves the line unchanged.
		if (format.m_line.isDefined())
			format.m_line.get(m_line);
	}
}
