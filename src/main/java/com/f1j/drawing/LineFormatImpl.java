package com.f1j.drawing;

import com.f1j.paint.FormatBaseImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

/**
 * Line information for a shape. Implements interface {@link LineFormat}
 * 
 * @exclude
 */
public class LineFormatImpl extends FormatBaseImpl implements	LineFormat,
																PropertyConstants
{
	public LineFormatImpl(final FormatHolder formatHolder)
	{
		super(formatHolder);
		m_formatHolder = formatHolder;
	}

	/**
	 * Copying and creating new instances are not supported for this format.
	 */
	public Mutable newInstance(final CopyInfo copyinfo)
	{
		throw new UnsupportedOperationException();
	}

	public void copy(final Const mutable, final CopyInfo copyinfo)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Defaults apply before anything is read. The line is solid and invisible, 0.75 pt wide, with
	 * colour value 0 and no arrowheads of medium length and width.
	 */
	public void init()
	{
		super.init();
		m_dashStyle = eSolid;
		m_beginArrowLength = eArrowheadLengthMedium;
		m_beginArrowStyle = eArrowheadNone;
		m_beginArrowWidth = eArrowheadWidthMedium;
		m_endArrowLength = eArrowheadLengthMedium;
		m_endArrowStyle = eArrowheadNone;
		m_endArrowWidth = eArrowheadWidthMedium;
		m_iForeColor = 0;
		m_bVisible = false;
		m_weight = 0.75D;
	}

	/**
	 * Gets the length of the arrow end cap at the beginning of the specified
	 * line.
	 * 
	 * @return Length of the arrow end cap of the specified line.
	 */
	public EArrowheadLength getBeginArrowheadLength()
	{
		return m_beginArrowLength;
	}

	/**
	 * Gets the style of the arrow end cap at the beginning of the specified
	 * line.
	 * 
	 * @return Style of the arrow end cap
	 */
	public EArrowheadStyle getBeginArrowheadStyle()
	{
		return m_beginArrowStyle;
	}

	/**
	 * Gets the width of the arrow end cap at the beginning of the specified
	 * line.
	 * 
	 * @return Width of the arrow end cap.
	 */
	public EArrowheadWidth getBeginArrowheadWidth()
	{
		return m_beginArrowWidth;
	}

	/**
	 * Gets the arrow end cap length at the end of the specified line.
	 * 
	 * @return Arrow end cap length.
	 */
	public EArrowheadLength getEndArrowheadLength()
	{
		return m_endArrowLength;
	}

	/**
	 * Gets the arrow end cap style at the end of the specified line.
	 * 
	 * @return Arrow end cap style.
	 */
	public EArrowheadStyle getEndArrowheadStyle()
	{
		return m_endArrowStyle;
	}

	/**
	 * Gets the width of the arrow end cap at the end of the specified line.
	 * 
	 * @return Width of the arrow end cap.
	 */
	public EArrowheadWidth getEndArrowheadWidth()
	{
		return m_endArrowWidth;
	}

	/**
	 * Gets the drawing group of the format holder.
	 */
	public final DrawingGroupImpl getDrawingGroup()
	{
		return m_formatHolder.getDrawingGroup();
	}

	/**
	 * Gets the foreground color of the specified line.
	 * 
	 * @return Foreground color of the specified line.
	 */
	public int getForeColor()
	{
		// The value is resolved through the current palette, and 0 is passed as the third argument
		// to Helpers.getRGB.
		return Helpers.getRGB(getPalette(), m_iForeColor, 0);
	}

	/**
	 * Gets the forecolor index of this line.
	 * 
	 * @return a color index or zero
	 * @see #getForeColor
	 */
	public int getForeColorIndex()
	{
		return Helpers.getPaletteIndex(getPalette(), m_iForeColor, 0);
	}

	/**
	 * Gets the line style of the specified line.
	 * 
	 * @return Line style of the specified line.
	 */
	public EDashStyle getDashStyle()
	{
		return m_dashStyle;
	}

	/**
	 * Gets the width of the line in points.
	 * 
	 * @return Width of the line.
	 */
	public double getWeight()
	{
		return m_weight;
	}

	/**
	 * Gets whether the forecolor specifies a palette index
	 * 
	 * @return true if the forecolor specifies a palette index
	 * @see #getForeColor
	 */
	public boolean isForeColorIndex()
	{
		return Helpers.hasPaletteIndex(m_iForeColor);
	}

	/**
	 * Gets whether the specified line is visible.
	 * 
	 * @return <code>true</code> - Line is visible<br><code>false</code> - Line is transparent
	 */
	public boolean isVisible()
	{
		return m_bVisible;
	}

	/**
	 * Sets the length of the arrow end cap at the beginning of the specified
	 * line.
	 * 
	 * @param arrowheadLength Length of the arrow end cap.
	 */
	public void setBeginArrowheadLength(final EArrowheadLength arrowheadLength)
	{
		m_beginArrowLength = arrowheadLength;
		setDefineProp(eBeginArrowheadLength, true);
	}

	/**
	 * Sets the style of the arrow end cap at the beginning of the specified
	 * line.
	 * 
	 * @param arrowheadStyle Style of the arrow end cap.
	 */
	public void setBeginArrowheadStyle(final EArrowheadStyle arrowheadStyle)
	{
		m_beginArrowStyle = arrowheadStyle;
		setDefineProp(eBeginArrowheadStyle, true);
	}

	/**
	 * Sets the width of the arrow end cap at the beginning of the specified
	 * line.
	 * 
	 * @param arrowheadWidth Width of the arrow end cap.
	 */
	public void setBeginArrowheadWidth(final EArrowheadWidth arrowheadWidth)
	{
		m_beginArrowWidth = arrowheadWidth;
		setDefineProp(eBeginArrowheadWidth, true);
	}

	/**
	 * Sets the length of the arrow end cap at the end of the specified line.
	 * 
	 * @param arrowheadLength Length of the arrow end cap.
	 */
	public void setEndArrowheadLength(final EArrowheadLength arrowheadLength)
	{
		m_endArrowLength = arrowheadLength;
		setDefineProp(eEndArrowheadLength, true);
	}

	/**
	 * Sets the style of the arrow end cap at the end of the specified line.
	 * 
	 * @param arrowheadStyle Style of the arrow end cap.
	 */
	public void setEndArrowheadStyle(final EArrowheadStyle arrowheadStyle)
	{
		m_endArrowStyle = arrowheadStyle;
		setDefineProp(eEndArrowheadStyle, true);
	}

	/**
	 * Sets the width of the arrow end cap at the end of the specified line.
	 * 
	 * @param arrowheadWidth Width of the arrow end cap.
	 */
	public void setEndArrowheadWidth(final EArrowheadWidth arrowheadWidth)
	{
		m_endArrowWidth = arrowheadWidth;
		setDefineProp(eEndArrowheadWidth, true);
	}

	/**
	 * Sets the foreground color of the specified line.
	 * 
	 * @param foreColor Foreground color of the specified line.
	 */
	public void setForeColor(final int foreColor)
	{
		// Any colour change also makes the line visible and marks eVisible defined.
		setVisible(true);
		// The colour is stored after Helpers.flipRGB. getForeColor reads it back through
		// Helpers.getRGB, so the raw field is not the caller's int.
		m_iForeColor = Helpers.flipRGB(foreColor);
		setDefineProp(eForeColor, true);
	}

	/**
	 * Sets the forecolor index of this line.
	 * 
	 * @param colorIndex a color index to set
	 * @see #setForeColor
	 */
	public void setForeColorIndex(final int colorIndex)
	{
		setVisible(true);
		// The colour is stored in the palette-based form, and isForeColorIndex reports whether the
		// stored value refers to a palette index.
		m_iForeColor = Helpers.getMsoColor(getPalette(), colorIndex);
		setDefineProp(eForeColor, true);
	}

	/**
	 * Sets the line style of the specified line.
	 * 
	 * @param dashStyle Line style of the specified line.
	 */
	public void setDashStyle(final EDashStyle dashStyle)
	{
		// Setting a dash style also forces the line visible.
		setVisible(true);
		m_dashStyle = dashStyle;
		setDefineProp(eDashStyle, true);
	}

	/**
	 * Specifies whether the specified line is visible.
	 * 
	 * @param visible <code>true</code> - Line is visible.<br><code>false</code> - Line is transparent.
	 */
	public void setVisible(final boolean visible)
	{
		// The property is marked defined even when visible is false, so an explicit false is still
		// written out.
		m_bVisible = visible;
		setDefineProp(eVisible, true);
	}

	/**
	 * Sets the width of the line in points.
	 * 
	 * @param weight Width of the line in points.
	 */
	public void setWeight(final double weight)
	{
		// Setting a weight also forces the line visible. No range check is made on the weight.
		setVisible(true);
		m_weight = weight;
		setDefineProp(eWeight, true);
	}

	/**
	 * Validates the given EProperty.
	 * 
	 * @param eproperty Input EProperty to validate
	 */
	public void validateProperty(final FormatBase.EProperty eproperty)
		throws InvalidArgumentException
	{
		// Only line-format property keys are accepted. Keys from any other format type raise an
		// exception.
		if (!(eproperty instanceof LineFormat.EProperty))
		{
			throw new InvalidArgumentException();
		}
	}

	/**
	 * Line and arrow groups are handled independently, each only when the shape reports that it
	 * uses that group. A shape using neither is left untouched.
	 */
	public void get(final ShapeImpl shape)
	{
		if (shape.usesLineFormat())
		{
			getLineProperties(shape);
		}
		if (shape.usesArrowFormat())
		{
			getArrowProperties(shape);
		}
	}

	/**
	 * This loads state from the shape. The put*Properties methods overwrite fields and mark them
	 * defined.
	 */
	public void put(final ShapeImpl shape)
	{
		if (shape.usesLineFormat())
		{
			putLineProperties(shape);
		}
		if (shape.usesArrowFormat())
		{
			putArrowProperties(shape);
		}
	}

	/**
	 * This narrows the defined set to the values this format has in common with the shape.
	 */
	public void add(final ShapeImpl shape)
	{
		if (shape.usesLineFormat())
		{
			addLineProperties(shape);
		}
		if (shape.usesArrowFormat())
		{
			addArrowProperties(shape);
		}
	}

	public void getLineProperties(final PropertyContainer container)
	{
		if (isDefineProp(eVisible))
		{
			container.putBool((short)508, m_bVisible);
		}
		if (isDefineProp(eForeColor))
		{
			container.putInt((short)448, m_iForeColor);
		}
		if (isDefineProp(eWeight))
		{
			// points to EMUs
			container.putInt((short)459, (int)(m_weight * 12700D));
		}
		if (isDefineProp(eDashStyle))
		{
			container.putInt((short)462, m_dashStyle.getValue());
			// Round dot and square dot share the dash value 2, so this second entry is what tells
			// them apart on read. Zero marks round dot and anything else reads back as square dot,
			// which is why only eRoundDot writes 0 here.
			container.putInt((short)471, m_dashStyle == eRoundDot ? 0 : 2);
		}
		// Whenever any property is defined, these two entries are always written as 0, even if
		// none of the line properties above were set.
		if (isDefined())
		{
			container.putInt((short)461, 0);
			container.putInt((short)452, 0);
		}
	}

	public void getArrowProperties(final PropertyContainer container)
	{
		if (isDefineProp(eBeginArrowheadLength))
		{
			container.putInt((short)467, m_beginArrowLength.getValue());
		}
		if (isDefineProp(eBeginArrowheadStyle))
		{
			container.putInt((short)464, m_beginArrowStyle.getValue());
		}
		if (isDefineProp(eBeginArrowheadWidth))
		{
			container.putInt((short)466, m_beginArrowWidth.getValue());
		}
		if (isDefineProp(eEndArrowheadLength))
		{
			container.putInt((short)469, m_endArrowLength.getValue());
		}
		if (isDefineProp(eEndArrowheadStyle))
		{
			container.putInt((short)465, m_endArrowStyle.getValue());
		}
		if (isDefineProp(eEndArrowheadWidth))
		{
			container.putInt((short)468, m_endArrowWidth.getValue());
		}
	}

	/**
	 * Reading from a container overwrites every line field and marks all four line properties
	 * defined, whatever the container holds. Missing entries come back as whatever getBool and
	 * getInt return for them.
	 */
	public void putLineProperties(final PropertyContainer container)
	{
		setDefineProp(eVisible, true);
		setDefineProp(eForeColor, true);
		setDefineProp(eWeight, true);
		setDefineProp(eDashStyle, true);
		m_bVisible = container.getBool((short)508);
		m_iForeColor = container.getInt((short)448);
		m_weight = getLineWeight(container);
		m_dashStyle = getEDashStyle(container);
	}

	/**
	 * This marks all six arrow properties defined and replaces each field. Out-of-range stored
	 * values are mapped to the defaults by the reader helpers below.
	 */
	public void putArrowProperties(final PropertyContainer container)
	{
		setDefineProp(eBeginArrowheadLength, true);
		setDefineProp(eBeginArrowheadStyle, true);
		setDefineProp(eBeginArrowheadWidth, true);
		setDefineProp(eEndArrowheadLength, true);
		setDefineProp(eEndArrowheadStyle, true);
		setDefineProp(eEndArrowheadWidth, true);
		m_beginArrowLength = getEArrowheadLength(container.getInt((short)467));
		m_beginArrowStyle = getEArrowheadStyle(container.getInt((short)464));
		m_beginArrowWidth = getEArrowheadWidth(container.getInt((short)466));
		m_endArrowLength = getEArrowheadLength(container.getInt((short)469));
		m_endArrowStyle = getEArrowheadStyle(container.getInt((short)465));
		m_endArrowWidth = getEArrowheadWidth(container.getInt((short)468));
	}

	/**
	 * This merges another shape into the current state. A property stays defined only if it was
	 * already defined and the shape's value is equal to ours, so several shapes end up sharing
	 * only their common values. Properties that are not yet defined are never turned on here.
	 */
	public void addLineProperties(final PropertyContainer container)
	{
		if (isDefineProp(eVisible))
		{
			setDefineProp(eVisible, m_bVisible == container.getBool((short)508));
		}
		if (isDefineProp(eForeColor))
		{
			setDefineProp(eForeColor, m_iForeColor == container.getInt((short)448));
		}
		if (isDefineProp(eWeight))
		{
			// This is an exact double comparison against the value converted back from EMUs. A
			// weight that does not convert back exactly, such as one carrying a fraction of an
			// EMU, therefore counts as different.
			setDefineProp(eWeight, m_weight == getLineWeight(container));
		}
		if (isDefineProp(eDashStyle))
		{
			// Identity comparison works because getEDashStyle always returns one of the shared
			// LineFormat constants.
			setDefineProp(eDashStyle, m_dashStyle == getEDashStyle(container));
		}
	}

	public void addArrowProperties(final PropertyContainer container)
	{
		if (isDefineProp(eBeginArrowheadLength))
		{
			// The reader helpers return the shared constants, so == compares the enum values
			// correctly here.
			setDefineProp(eBeginArrowheadLength, m_beginArrowLength == getEArrowheadLength(container.getInt((short)467)));
		}
		if (isDefineProp(eBeginArrowheadStyle))
		{
			setDefineProp(eBeginArrowheadStyle, m_beginArrowStyle == getEArrowheadStyle(container.getInt((short)464)));
		}
		if (isDefineProp(eBeginArrowheadWidth))
		{
			setDefineProp(eBeginArrowheadWidth, m_beginArrowWidth == getEArrowheadWidth(container.getInt((short)466)));
		}
		if (isDefineProp(eEndArrowheadLength))
		{
			setDefineProp(eEndArrowheadLength, m_endArrowLength == getEArrowheadLength(container.getInt((short)469)));
		}
		if (isDefineProp(eEndArrowheadStyle))
		{
			setDefineProp(eEndArrowheadStyle, m_endArrowStyle == getEArrowheadStyle(container.getInt((short)465)));
		}
		if (isDefineProp(eEndArrowheadWidth))
		{
			setDefineProp(eEndArrowheadWidth, m_endArrowWidth == getEArrowheadWidth(container.getInt((short)468)));
		}
	}

	/**
	 * Reads the stored line width (EMUs) and converts it to points.
	 */
	private static double getLineWeight(final PropertyContainer container)
	{
		// This is the inverse of the conversion in getLineProperties. For example, 9525 becomes
		// 0.75. The division is done in double, so the result is not truncated.
		return container.getInt((short)459)/ 12700.0D;
	}

	/**
	 * Only 0 and 2 have their own entries. Every other value, including 1, gives medium.
	 */
	private static EArrowheadLength getEArrowheadLength(final int i)
	{
		switch (i)
		{
			case 0:
				return eArrowheadLengthShort;

			case 2:
				return eArrowheadLengthLong;
		}
		return eArrowheadLengthMedium;
	}

	/**
	 * Values 1 to 5 map to a style. Anything else, including 0 and negative numbers, gives no
	 * arrowhead.
	 */
	private static EArrowheadStyle getEArrowheadStyle(final int i)
	{
		switch (i)
		{
			case 1:
				return eArrowheadSolid;

			case 2:
				return eArrowheadStealth;

			case 3:
				return eArrowheadDiamond;

			case 4:
				return eArrowheadOval;

			case 5:
				return eArrowheadOpen;
		}
		return eArrowheadNone;
	}

	private static EArrowheadWidth getEArrowheadWidth(final int i)
	{
		switch (i)
		{
			case 0:
				return eArrowheadWidthNarrow;

			case 2:
				return eArrowheadWidthWide;
		}
		return eArrowheadWidthMedium;
	}

	private static EDashStyle getEDashStyle(final PropertyContainer container)
	{
		return getEDashStyle(container.getInt((short)462), container.getInt((short)471));
	}

	/**
	 * Any style not listed, including 0, reads as solid.
	 */
	private static EDashStyle getEDashStyle(final int lStyle, final int lDashStyle)
	{
		switch (lStyle)
		{
			case 2:
			{
				// Only style 2 depends on the second value. Zero gives round dot and any other
				// number gives square dot, matching what the dash style branch of
				// getLineProperties writes.
				if (lDashStyle == 0)
				{
					return LineFormat.eRoundDot;
				}
				else
				{
					return LineFormat.eSquareDot;
				}
			}

			case 6:
			{
				return LineFormat.eDash;
			}

			case 7:
			{
				return LineFormat.eLongDash;
			}

			case 8:
			{
				return LineFormat.eDashDot;
			}

			case 9:
			{
				return LineFormat.eLongDashDot;
			}

			case 10:
			{
				return LineFormat.eLongDashDotDot;
			}
		}
		return LineFormat.eSolid;
	}

	private FormatHolder m_formatHolder;
	private EDashStyle m_dashStyle;
	private EArrowheadLength m_beginArrowLength;
	private EArrowheadStyle m_beginArrowStyle;
	private EArrowheadWidth m_beginArrowWidth;
	private EArrowheadLength m_endArrowLength;
	private EArrowheadStyle m_endArrowStyle;
	private EArrowheadWidth m_endArrowWidth;
	private int m_iForeColor;
	private boolean m_bVisible;
	private double m_weight;
} /* class LineFormatImpl */
