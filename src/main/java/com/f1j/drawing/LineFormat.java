package com.f1j.drawing;

import com.f1j.util.FormatBase;

/**
 * Line information for a shape.
 */
public interface LineFormat extends FormatBase
{
	/** Short arrow length */
	static final EArrowheadLength eArrowheadLengthShort = new EArrowheadLength(0);
	/** Medium arrow length */
	static final EArrowheadLength eArrowheadLengthMedium = new EArrowheadLength(1);
	/** Long arrow length */
	static final EArrowheadLength eArrowheadLengthLong = new EArrowheadLength(2);

	/** No arrow */
	static final EArrowheadStyle eArrowheadNone = new EArrowheadStyle(0);
	/** Solid arrow */
	static final EArrowheadStyle eArrowheadSolid = new EArrowheadStyle(1);
	/** Stealth arrow */
	static final EArrowheadStyle eArrowheadStealth = new EArrowheadStyle(2);
	/** Diamond arrow */
	static final EArrowheadStyle eArrowheadDiamond = new EArrowheadStyle(3);
	/** Oval arrow */
	static final EArrowheadStyle eArrowheadOval = new EArrowheadStyle(4);
	/** Open arrow */
	static final EArrowheadStyle eArrowheadOpen = new EArrowheadStyle(5);

	/** Narrow arrow width */
	static final EArrowheadWidth eArrowheadWidthNarrow = new EArrowheadWidth(0);
	/** Medium arrow width */
	static final EArrowheadWidth eArrowheadWidthMedium = new EArrowheadWidth(1);
	/** Wide arrow width */
	static final EArrowheadWidth eArrowheadWidthWide = new EArrowheadWidth(2);

	/** Dashed line style */
	static final EDashStyle eDash = new EDashStyle(6);
	/** Dash-dot line style */
	static final EDashStyle eDashDot = new EDashStyle(8);
	/** Long-dash line style */
	static final EDashStyle eLongDash = new EDashStyle(7);
	/** Long-dash-dot line style */
	static final EDashStyle eLongDashDot = new EDashStyle(9);
	/** Long-dash-dot-dot line style */
	static final EDashStyle eLongDashDotDot = new EDashStyle(10);
	/** Round-dot line style */
	static final EDashStyle eRoundDot = new EDashStyle(2);
	/** Solid line style */
	static final EDashStyle eSolid = new EDashStyle(0);
	/** Square-dot line style */
	static final EDashStyle eSquareDot = new EDashStyle(2);

	/**
	 * These markers are the keys for isDefineProp and setDefineProp. Every setter in
	 * LineFormatImpl marks its own key as defined, and only defined keys are written out to a
	 * shape.
	 */
	EProperty eBeginArrowheadLength = new EProperty();
	EProperty eBeginArrowheadStyle = new EProperty();
	EProperty eBeginArrowheadWidth = new EProperty();
	/**
	 * eRoundDot and eSquareDot carry the same value 2, so getValue() alone cannot tell them apart.
	 * Compare instances by identity, as the readers in LineFormatImpl return these shared
	 * constants.
	 */
	EProperty eDashStyle = new EProperty();
	EProperty eEndArrowheadLength = new EProperty();
	EProperty eEndArrowheadStyle = new EProperty();
	EProperty eEndArrowheadWidth = new EProperty();
	EProperty eForeColor = new EProperty();
	/**
	 * eVisible is also marked as defined as a side effect of setForeColor, setForeColorIndex,
	 * setDashStyle and setWeight, because those setters call setVisible(true).
	 */
	EProperty eVisible = new EProperty();
	EProperty eWeight = new EProperty();

	/**
	 * Arrow length enum.
	 * 
	 * @see #getBeginArrowheadLength
	 * @see #getEndArrowheadLength
	 */
	final class EArrowheadLength extends com.f1j.util.Enum
	{
		/**
		 * The int is narrowed to short, so values outside the short range wrap silently. The
		 * constants declared here all fit.
		 */
		public EArrowheadLength(final int val)
		{
			super((short)val);
		}
	}
	
	/**
	 * Arrow style enum.
	 * 
	 * @see #getEndArrowheadStyle
	 * @see #getBeginArrowheadStyle
	 */
	final class EArrowheadStyle extends com.f1j.util.Enum
	{
		/**
		 * The value is narrowed to short. The readers in LineFormatImpl map unknown stored values
		 * to eArrowheadNone instead of creating new instances.
		 */
		public EArrowheadStyle(final int val)
		{
			super((short)val);
		}
	}
	
	/**
	 * Arrow width enum.
	 * 
	 * @see #getBeginArrowheadWidth
	 * @see #getEndArrowheadWidth
	 */
	final class EArrowheadWidth extends com.f1j.util.Enum
	{
		/**
		 * The value is narrowed to short. When reading, unknown stored values fall back to medium.
		 */
		public EArrowheadWidth(final int val)
		{
			super((short)val);
		}
	}
	
	/**
	 * Dash style enum.
	 * 
	 * @see #getDashStyle
	 */
	final class EDashStyle extends com.f1j.util.Enum
	{
		/**
		 * The value is narrowed to short. Dash values are not contiguous: 0, 2 and 6 to 10 are
		 * used.
		 */
		public EDashStyle(final int val)
		{
			super((short)val);
		}
	}
	
	/**
	 * Line format enum.
	 * Instances of this class are passed to the standard
	 * {@link FormatBase#isDefineProp} and  
	 * {@link FormatBase#setDefineProp} methods.
	 */
	final class EProperty extends FormatBase.EProperty
	{
		public int getNextPosition()
		{
			// The counter is static and so shared by every EProperty instance. Each call hands out
			// the next integer, starting at 0. Positions therefore depend on the order of calls,
			// and reordering the property declarations above can shift them.
			return m_nCounter++;
		}

		/**
		 * This is one counter for the whole class, not one per property. It is never reset and has
		 * no guard against int overflow.
		 */
		private static int m_nCounter = 0;
	} /* class EProperty */

	// Property Accessors
	/**
	 * Gets the length of the arrow end cap at the beginning of the specified line.
	 * 
	 * @return The length of the arrow end cap
	 */
	EArrowheadLength getBeginArrowheadLength();

	/**
	 * Gets the style of the arrow end cap at the beginning of the specified line.
	 * 
	 * @return The style of the arrow end cap.
	 */
	EArrowheadStyle getBeginArrowheadStyle();

	/**
	 * Gets the width of the arrow end cap at the beginning of the specified line.
	 * 
	 * @return the width of the arrow end cap.
	 */
	EArrowheadWidth getBeginArrowheadWidth();

	/**
	 * Gets the length of the arrow end cap at the end of the specified line.
	 * 
	 * @return the length of the arrow end cap.
	 */
	EArrowheadLength getEndArrowheadLength();

	/**
	 * Gets the style of the arrow end cap at the end of the specified line.
	 * 
	 * @return the style of the arrow end cap.
	 */
	EArrowheadStyle getEndArrowheadStyle();

	/**
	 * Gets the width of the arrow end cap at the end of the specified line.
	 * 
	 * @return the width of the arrow end cap.
	 */
	EArrowheadWidth getEndArrowheadWidth();

	/**
	 * Gets the foreground color of the specified line.
	 * 
	 * @return The foreground color of the specified line.
	 */
	int getForeColor();

	/**
	 * Gets the foreground color index of the specified line.
	 * 
	 * @return a color index or zero
	 */
	int getForeColorIndex();

	/**
	 * Gets the line style of the specified line.
	 * 
	 * @return the line style of the specified line.
	 */
	EDashStyle getDashStyle();

	/**
	 * Gets the width of the specified line.
	 * 
	 * @return the width of the specified line.
	 */
	double getWeight();

	/**
	 * Gets whether the foreground color specifies a palette index
	 * 
	 * @return true if the foreground color specifies a palette index
	 */
	boolean isForeColorIndex();

	/**
	 * Gets whether the specified line is visible.
	 * 
	 * @return <code>true</code> - Line is visible<br><code>false</code> - Line is transparent
	 */
	boolean isVisible();

	/**
	 * Sets the length of the arrow end cap at the beginning of the specified line.
	 * 
	 * @param arrowheadLength The length of the arrow end cap.
	 */
	void setBeginArrowheadLength(EArrowheadLength arrowheadLength);

	/**
	 * Sets the style of the arrow end cap at the beginning of the specified line.
	 * 
	 * @param arrowheadStyle The style of the arrow end cap.
	 */
	void setBeginArrowheadStyle(EArrowheadStyle arrowheadStyle);

	/**
	 * Sets the width of the arrow end cap at the beginning of the specified line.
	 * 
	 * @param arrowheadWidth The width of the arrow end cap.
	 */
	void setBeginArrowheadWidth(EArrowheadWidth arrowheadWidth);

	/**
	 * Sets the length of the arrow end cap at the end of the specified line.
	 * 
	 * @param arrowheadLength The length of the arrow end cap.
	 */
	void setEndArrowheadLength(EArrowheadLength arrowheadLength);

	/**
	 * Sets the style of the arrow end cap at the end of the specified line.
	 * 
	 * @param arrowheadStyle The style of the arrow end cap.
	 */
	void setEndArrowheadStyle(EArrowheadStyle arrowheadStyle);

	/**
	 * Sets the width of the arrow end cap at the end of the specified line.
	 * 
	 * @param arrowheadWidth The width of the arrow end cap.
	 */
	void setEndArrowheadWidth(EArrowheadWidth arrowheadWidth);

	/**
	 * Sets the foreground color of the specified line.
	 * 
	 * @param foreColor The foreground color of the specified line.
	 */
	void setForeColor(int foreColor);

	/**
	 * Sets the foreground color of the specified line.
	 * 
	 * @param index Foreground color index of the specified line.
	 */
	void setForeColorIndex(int index);

	/**
	 * Sets the visibility of the specified line.
	 * 
	 * @param visible Visibility of the specified line.
	 */
	void setVisible(boolean visible);

	/**
	 * Sets the line style of the specified line.
	 * 
	 * @param dashStyle The line style of the specified line.
	 */
	void setDashStyle(EDashStyle dashStyle);

	/**
	 * Sets the width of the specified line.
	 * 
	 * @param weight The width of the specified line.
	 */
	void setWeight(double weight);
} /* interface LineFormat */
