package com.f1j.chart;

import com.f1j.paint.FormatBaseImpl;
import com.f1j.paint.Pen;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

/**
 * The line part of a chart format. Colors are held either as a palette index or as an RGB value
 * whose top byte is forced to 0xff, as in MarkerFormatImpl; styles are pen styles and weights are
 * twips.
 */
public class LineFormatImpl extends FormatBaseImpl implements LineFormat
{
	/**
	 * The style the no-line type is written as in the old layout.
	 */
	private static final short kStyleNone = 255;
	/**
	 * Solid is the fallback for invalid style codes and the style of an automatic line.
	 */
	private static final short kStyleSolid = 1;

	private LineFormat.EType m_type;
	private short m_sStyle;
	private int m_iColor;
	private int m_iWeight;
	private boolean m_bShadow;
	// automatic properties
	private int m_iAutoColorIndex;
	private int m_iAutoWeight;

	public LineFormatImpl(FormatHolder holder)
	{
		super(holder);
	}

	// com.f1j.util.Mutable
	public Mutable newInstance(CopyInfo copyInfo)
	{
		// This format cannot be duplicated; both Mutable and Const entry points throw.
		throw new UnsupportedOperationException();
	}

	// com.f1j.util.Const
	public void copy(Const a, CopyInfo copyInfo)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 *  Initialize or re-initialize the object: an automatic, solid, hairline line without shadow.
	 */
	public void init()
	{
		super.init();
		m_type = eAuto;
		m_sStyle = kStyleSolid;
		// Palette index 0 and weight 0 stay in use until setAutoValues supplies the element's
		// values.
		m_iColor = m_iAutoColorIndex = 0;
		m_iWeight = m_iAutoWeight = 0;
		m_bShadow = false;
	}

	/**
	 * Maps a line style code to its style; codes that are no pen style give the solid style.
	 */
	public static LineFormat.EStyle getEStyle(short sStyle)
	{
		try
		{
			Pen.checkStyle(sStyle);
		}
		catch (InvalidArgumentException e)
		{
			// An invalid code falls back to solid instead of throwing.
			sStyle = kStyleSolid;
		}
		return new LineFormat.EStyle(sStyle);
	}

	/**
	 * Maps a line weight in twips to its weight; a negative weight gives the hairline (0).
	 */
	public static LineFormat.EWeight getEWeight(int iWeight)
	{
		// For example, -20 gives 0 and 20 stays 20.
		return new LineFormat.EWeight((short) Math.max(0, iWeight));
	}

	public int getColor()
	{
		// m_iColor holds either a palette index or an RGB value, and both getters accept either.
		return getRGB(m_iColor);
	}

	public int getColorIndex()
	{
		return getPalette().asPaletteIndex(m_iColor);
	}

	public LineFormat.EType getType()
	{
		return m_type;
	}

	public boolean isAuto()
	{
		return m_type == eAuto;
	}

	public boolean isNone()
	{
		return m_type == eNone;
	}

	public boolean isShadow()
	{
		return m_bShadow;
	}

	public void setAuto()
	{
		setType(eAuto);
		// This restores the automatic color and weight last given by the element, and the solid
		// style.
		updateAutoValues();
	}

	public void setNone()
	{
		// Style, color and weight are kept, so a later setCustom brings them back.
		setType(eNone);
	}

	public void setCustom()
	{
		setType(eCustom);
	}

	public void setType(LineFormat.EType type)
	{
		m_type = type;
		setDefineProp(eType, true);
	}

	public void setColor(int color)
	{
		// Forcing the top byte, so 0x00ff0000 is kept as 0xffff0000, sets an RGB color apart from
		// a palette index.
		m_iColor = color | (0xff << 24);
		// Setting a color makes the line custom, even from automatic or none.
		setCustom();
		setDefineProp(eColor, true);
	}

	public void setColorIndex(int colorIndex)
	{
		m_iColor = colorIndex;
		setCustom();
		setDefineProp(eColor, true);
	}

	public void setShadow(boolean bShadow)
	{
		m_bShadow = bShadow;
		setDefineProp(eShadow, true);
	}

	public void validateProperty(FormatBase.EProperty prop) throws InvalidArgumentException
	{
		// Only line properties are accepted; properties of other parts of the format are rejected.
		if (!(prop instanceof LineFormat.EProperty))
			throw new InvalidArgumentException();
	}

	/**
	 *  Deal with original layout: the pen style, 255 for no line.
	 */
	short getOldStyle()
	{
		// A none line is written as 255, whatever style is kept.
		return isNone() ? kStyleNone : m_sStyle;
	}

	void setOldStyle(short sStyle) throws InvalidArgumentException
	{
		// An invalid code throws before any field changes.
		Pen.checkStyle(sStyle);
		if (sStyle == kStyleNone)
			setNone();
		else
		{
			m_sStyle = sStyle;
			setCustom();
			setDefineProp(eStyle, true);
		}
	}

	int getOldWeightTwips()
	{
		return m_iWeight;
	}

	void setOldWeightTwips(int iWeight) throws InvalidArgumentException
	{
		// An invalid weight throws before any field changes.
		Pen.checkWeight(iWeight);
		m_iWeight = iWeight;
		setCustom();
		setDefineProp(eWeight, true);
	}

	/**
	 *  Set the automatic values given by the element (its palette index and line width); an
	 *  automatic line takes them at once.
	 */
	void setAutoValues(int iAutoColorIndex, int iAutoWeight)
	{
		m_iAutoColorIndex = iAutoColorIndex;
		m_iAutoWeight = iAutoWeight;
		// A custom or none line keeps its own values; the automatic ones are stored for a later
		// setAuto.
		if (isAuto())
			updateAutoValues();
	}

	void updateAutoValues()
	{
		m_iColor = m_iAutoColorIndex;
		m_iWeight = m_iAutoWeight;
		m_sStyle = kStyleSolid;
	}

	/**
	 *  Get (internal) values for the entire object into a line style; only defined properties are
	 *  written.
	 */
	void get(LineStyle outLine)
	{
		// A format that is not used writes nothing, and outLine stays as it is.
		if (!isUsed())
			return;
		// Automatic and none write only the type. Style, color and weight are written only for a
		// custom line, and each only when defined.
		if (isDefineProp(eType) && isAuto())
			outLine.setAuto();
		else if (isDefineProp(eType) && isNone())
			outLine.setNone();
		else if (isDefineProp(eType))
		{
			outLine.setAuto(false);
			if (isDefineProp(eStyle))
				outLine.setStyle(m_sStyle);
			if (isDefineProp(eColor))
				outLine.setColor(getPalette().asPaletteIndex(m_iColor, 0));
			if (isDefineProp(eWeight))
				outLine.setWeight(m_iWeight);
		}
		if (isDefineProp(eShadow))
			outLine.setShadow(m_bShadow);
	}

	/**
	 *  Set (internal) values for the entire object from a line style.
	 */
	void set(LineStyle inLine)
	{
		// Every property is marked defined, so get() writes all of them back.
		setDefineProp(eType, true);
		setDefineProp(eStyle, true);
		setDefineProp(eColor, true);
		setDefineProp(eWeight, true);
		setDefineProp(eShadow, true);
		// For automatic and none lines, style, color and weight stay as they were. getFormatValues
		// sets the automatic values just before this.
		if (inLine.isAuto())
			m_type = eAuto;
		else if (inLine.isNone())
			m_type = eNone;
		else
		{
			m_type = eCustom;
			m_sStyle = (short) inLine.getStyle();
			m_iColor = inLine.getColor();
			m_iWeight = inLine.getWeight();
		}
		m_bShadow = inLine.isShadow();
	}
}
