package com.f1j.chart;

import com.f1j.drawing.FillFormat;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * The background of a chart element: an area fill and a border line. It moves its values to and
 * from the fill and line parts of a chart format.
 */
public class BackDropImpl extends SharedObj implements BackDrop
{
	/**
	 * The palette colors an automatic area uses: white fill, black pattern.
	 */
	private static final int kAutoForeColor = 9;
	private static final int kAutoBackColor = 8;
	/**
	 * The automatic border: black hairline.
	 */
	private static final int kAutoPenColor = 8;
	private static final int kAutoPenWeight = 0;

	public ChartImpl m_chart;
	public Fill m_fill;
	public LineStyle m_line;

	public BackDropImpl(ChartImpl chart)
	{
		m_chart = chart;
		m_fill = new Fill();
		m_line = new LineStyle();
	}

	/**
	 * The copy constructor sets no fields; sharedCopy fills them.
	 */
	protected BackDropImpl(BackDropImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new BackDropImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		BackDropImpl src = (BackDropImpl) c;
		m_chart = (ChartImpl) Helpers.getDstCopy((Object) src.m_chart, info);
		m_fill = Helpers.clone(src.m_fill, info);
		m_line = Helpers.clone(src.m_line, info);
	}

	/**
	 * Automatic fill and line, or none of them.
	 */
	public void init(boolean bNone)
	{
		m_fill.init();
		m_line.init(bNone);
		// The fill is set to none after init, so bNone overrides the automatic fill.
		if (bNone)
			m_fill.setNone();
	}

	/**
	 * Takes the values of another back drop (as a data point takes those of its series).
	 */
	public void init(BackDropImpl setTo)
	{
		m_fill.copy(setTo.m_fill, null);
		m_line.init(setTo.m_line);
	}

	public boolean equals(BackDropImpl test)
	{
		// A null back drop is never equal.
		return test != null && m_fill.equals(test.m_fill) && m_line.equals(test.m_line);
	}

	public void setAuto()
	{
		m_fill.setAuto();
		m_line.setAuto();
	}

	public Fill getFill()
	{
		return m_fill;
	}

	public LineStyle getLineStyle()
	{
		return m_line;
	}

	public int getAutoPaletteForeColorIndex()
	{
		return kAutoForeColor;
	}

	public int getAutoPaletteBackColorIndex()
	{
		return kAutoBackColor;
	}

	/**
	 * @param bNone whether the default of this element is no fill and no line (else automatic)
	 */
	public boolean isDefaultBackDropFormat(boolean bNone)
	{
		if (bNone)
			return m_fill.isNone() && m_line.isNone() && !m_line.isShadow();
		return m_fill.isAuto() && m_line.isAuto() && !m_line.isShadow();
	}

	public Format getFormat()
	{
		FormatImpl format = new FormatImpl(m_chart);
		getFormatValues(format);
		return format;
	}

	public void setFormat(Format format) throws F1Exception
	{
		FormatImpl formatImpl = (FormatImpl) format;
		// The format's values are turned into indexes before they are read.
		formatImpl.values2Indexes();
		setFormatValues(formatImpl);
		// The chart is invalidated after every format set.
		m_chart.invalidate(false);
	}

	void getFormatValues(FormatImpl format)
	{
		getFormatBackDrop(format);
	}

	void setFormatValues(FormatImpl format)
	{
		setFormatBackDrop(format);
	}

	void getFormatBackDrop(FormatImpl format)
	{
		getFormatBackDrop(format, getAutoPaletteForeColorIndex(), getAutoPaletteBackColorIndex(), kAutoPenColor, kAutoPenWeight);
	}

	/**
	 * Puts the fill and line into the format; the automatic colors and weight are those the
	 * element paints an automatic fill and line with.
	 */
	void getFormatBackDrop(FormatImpl format, int iAutoForeColor, int iAutoBackColor, int iAutoPenColor, int iAutoPenWeight)
	{
		FillFormatImpl fillFormat = format.m_fill;
		try
		{
			if (m_fill.isAuto())
			{
				// An automatic fill goes out as pattern 1 in the automatic colors, then is flagged
				// automatic.
				fillFormat.setPattern((short) 1, iAutoForeColor, iAutoBackColor);
				fillFormat.setAuto(true);
			}
			else
				fillFormat.setPattern(m_fill.getType(), m_fill.getForeColor(), m_fill.getBackColor());
		}
		catch (InvalidArgumentException e)
		{
			// a pattern a format cannot take is shown as solid
			fillFormat.setSolid(m_fill.getForeColor(), m_fill.getBackColor());
		}
		LineFormatImpl lineFormat = format.m_line;
		// The automatic pen color and weight are given to the line format before the line values.
		lineFormat.setAutoValues(iAutoPenColor, iAutoPenWeight);
		lineFormat.set(m_line);
	}

	/**
	 * Takes the defined fill and line properties of the format.
	 */
	void setFormatBackDrop(FormatImpl format)
	{
		FillFormatImpl fillFormat = format.m_fill;
		// An undefined fill leaves m_fill as it is; so does an undefined line.
		if (fillFormat.isDefined())
		{
			// Automatic only when the auto property is both defined and set; otherwise visibility
			// decides.
			if (fillFormat.isDefineProp(FillFormat.eAuto) && fillFormat.isAuto())
				m_fill.setAuto();
			else if (!fillFormat.isVisible())
				m_fill.setNone();
			else
			{
				// A solid fill or one with no pattern is stored as type 1.
				short sType = fillFormat.isSolid() || fillFormat.getPattern() == null ? (short) 1
						: fillFormat.getPattern().getValue();
				m_fill.set(sType, fillFormat.getForeColorIndex(), fillFormat.getBackColorIndex());
			}
		}
		LineFormatImpl lineFormat = format.m_line;
		if (lineFormat.isDefined())
			lineFormat.get(m_line);
	}
}
