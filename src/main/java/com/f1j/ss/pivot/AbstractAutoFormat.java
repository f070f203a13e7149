package com.f1j.ss.pivot;

import com.f1j.paint.AlignFormat;
import com.f1j.paint.Border;

/**
 * Base of the auto format rule sets. A subclass builds its rules in its constructor and hands
 * each one to add(); the helpers here make the Formats the rules apply. Every make and get
 * helper returns a new Format, so rules given the results of separate calls never share one.
 * The style constants carry the palette indexes, point sizes and alignment codes they stand for;
 * the "automatic" and "none" values leave that part of the format undefined.
 */
public abstract class AbstractAutoFormat extends RulesEngine
{
	/**
	 * Where a report format puts blank lines: nowhere, after the first row field's items, or
	 * after the items of every row field but the innermost.
	 */
	public static final class EBlankLines extends com.f1j.util.Enum
	{
		private EBlankLines(short value)
		{
			super(value);
		}

		/**
		 * The codes are 0, 1 and 2, in the order given in the comment above.
		 */
		public static final EBlankLines none = new EBlankLines((short) 0);
		public static final EBlankLines firstRow = new EBlankLines((short) 1);
		public static final EBlankLines all = new EBlankLines((short) 2);
	}

	/**
	 * Font sizes in points; none leaves the size undefined.
	 */
	public static final class EFontSize extends com.f1j.util.Enum
	{
		private final double m_points;

		private EFontSize(short value, double points)
		{
			super(value);
			m_points = points;
		}

		public double getPoints()
		{
			return m_points;
		}

		/**
		 * none has 0 points, but makeFont never reads it, because it tests for none first.
		 */
		public static final EFontSize none = new EFontSize((short) 0, 0);
		public static final EFontSize small = new EFontSize((short) 1, 8);
		public static final EFontSize normal = new EFontSize((short) 2, 10);
		public static final EFontSize big = new EFontSize((short) 3, 12);
		public static final EFontSize huge = new EFontSize((short) 4, 14);
		public static final EFontSize gigantic = new EFontSize((short) 5, 18);
	}

	/**
	 * Horizontal alignments: none leaves the alignment undefined, normal is the general
	 * alignment (0), and left, center and right use the codes of AlignFormat (1, 2 and 3).
	 */
	public static final class EHorzAlign extends com.f1j.util.Enum
	{
		private EHorzAlign(short value)
		{
			super(value);
		}

		/**
		 * -1 is what setHorzAlign tests for to leave the alignment undefined.
		 */
		public static final EHorzAlign none = new EHorzAlign((short) -1);
		public static final EHorzAlign normal = new EHorzAlign((short) 0);
		public static final EHorzAlign left = new EHorzAlign((short) 1);
		public static final EHorzAlign center = new EHorzAlign((short) 2);
		public static final EHorzAlign right = new EHorzAlign((short) 3);
	}

	/**
	 * A colour given by its index in the default palette; -1 is automatic.
	 */
	public static class EColor extends com.f1j.util.Enum
	{
		protected EColor(short index)
		{
			super(index);
		}

		public boolean isAutomatic()
		{
			// Any negative index counts as automatic, not only -1.
			return getValue() < 0;
		}
	}

	public static final class EFontColor extends EColor
	{
		private EFontColor(short index)
		{
			super(index);
		}

		public static final EFontColor automatic = new EFontColor((short) -1);
		public static final EFontColor black = new EFontColor((short) 8);
		public static final EFontColor white = new EFontColor((short) 9);
		public static final EFontColor darkRed = new EFontColor((short) 16);
		public static final EFontColor darkBlue = new EFontColor((short) 18);
		public static final EFontColor darkYellow = new EFontColor((short) 19);
		public static final EFontColor gray = new EFontColor((short) 23);
		public static final EFontColor ivory = new EFontColor((short) 26);
		public static final EFontColor gold = new EFontColor((short) 51);
		public static final EFontColor blueGray = new EFontColor((short) 54);
		public static final EFontColor brown = new EFontColor((short) 60);
		public static final EFontColor indigo = new EFontColor((short) 62);
		public static final EFontColor darkGray = new EFontColor((short) 63);
	}

	public static final class EBackgroundColor extends EColor
	{
		private EBackgroundColor(short index)
		{
			super(index);
		}

		public static final EBackgroundColor automatic = new EBackgroundColor((short) -1);
		public static final EBackgroundColor black = new EBackgroundColor((short) 8);
		public static final EBackgroundColor white = new EBackgroundColor((short) 9);
		public static final EBackgroundColor darkBlue = new EBackgroundColor((short) 18);
		public static final EBackgroundColor darkYellow = new EBackgroundColor((short) 19);
		public static final EBackgroundColor lightGray = new EBackgroundColor((short) 22);
		public static final EBackgroundColor gray = new EBackgroundColor((short) 23);
		public static final EBackgroundColor ivory = new EBackgroundColor((short) 26);
		public static final EBackgroundColor iceBlue = new EBackgroundColor((short) 31);
		public static final EBackgroundColor gold = new EBackgroundColor((short) 51);
		public static final EBackgroundColor blueGray = new EBackgroundColor((short) 54);
		public static final EBackgroundColor oliveGreen = new EBackgroundColor((short) 59);
		public static final EBackgroundColor darkGray = new EBackgroundColor((short) 63);
	}

	public static final class EBorderColor extends EColor
	{
		private EBorderColor(short index)
		{
			super(index);
		}

		/**
		 * Border colours have no automatic value, so every border gets an explicit palette index.
		 */
		public static final EBorderColor black = new EBorderColor((short) 8);
		public static final EBorderColor white = new EBorderColor((short) 9);
		public static final EBorderColor red = new EBorderColor((short) 10);
		public static final EBorderColor darkRed = new EBorderColor((short) 16);
		public static final EBorderColor darkBlue = new EBorderColor((short) 18);
		public static final EBorderColor darkYellow = new EBorderColor((short) 19);
		public static final EBorderColor gray = new EBorderColor((short) 23);
		public static final EBorderColor blueGray = new EBorderColor((short) 54);
		public static final EBorderColor gray40 = new EBorderColor((short) 55);
		public static final EBorderColor brown = new EBorderColor((short) 60);
		public static final EBorderColor indigo = new EBorderColor((short) 62);
		public static final EBorderColor darkGray = new EBorderColor((short) 63);
	}

	/**
	 * Border styles, with the codes of paint.Border.
	 */
	public static final class EBorderStyle extends com.f1j.util.Enum
	{
		private EBorderStyle(short value)
		{
			super(value);
		}

		/**
		 * none is still a style: setting it marks that border as defined.
		 */
		public static final EBorderStyle none = new EBorderStyle(Border.kNone);
		public static final EBorderStyle thin = new EBorderStyle(Border.kThin);
		public static final EBorderStyle medium = new EBorderStyle(Border.kMedium);
		public static final EBorderStyle dashed = new EBorderStyle(Border.kDashed);
		public static final EBorderStyle thick = new EBorderStyle(Border.kThick);
		public static final EBorderStyle hair = new EBorderStyle(Border.kHair);
	}

	private final AutoFormat m_autoFormat;
	private final boolean m_isIndented;
	private final boolean m_wantTopSubtotals;
	private final EBlankLines m_blankLines;

	/**
	 * A table format: not indented, subtotals at the bottom, no blank lines.
	 */
	protected AbstractAutoFormat(AutoFormat autoFormat)
	{
		// A table format has no indent, puts subtotals at the bottom and has no blank lines.
		this(autoFormat, EBlankLines.none);
	}

	/**
	 * A table format with the given blank lines.
	 */
	protected AbstractAutoFormat(AutoFormat autoFormat, EBlankLines blankLines)
	{
		this(autoFormat, false, false, blankLines);
	}

	/**
	 * Subclasses read these flags through the getters while they build their rules.
	 */
	protected AbstractAutoFormat(AutoFormat autoFormat, boolean isIndented, boolean wantTopSubtotals, EBlankLines blankLines)
	{
		m_autoFormat = autoFormat;
		m_isIndented = isIndented;
		m_wantTopSubtotals = wantTopSubtotals;
		m_blankLines = blankLines;
	}

	protected AutoFormat getAutoFormat()
	{
		return m_autoFormat;
	}

	protected PivotRangeImpl getPivotRange()
	{
		return m_autoFormat.getPivotRange();
	}

	protected boolean isIndented()
	{
		return m_isIndented;
	}

	protected boolean wantTopSubtotals()
	{
		return m_wantTopSubtotals;
	}

	protected EBlankLines getBlankLines()
	{
		return m_blankLines;
	}

	/*-------------------------------------------------------------------------
	 *	Format helpers
	 *-----------------------------------------------------------------------*/

	/**
	 * A format with the given font style, size, colours and alignment. Null or automatic/none
	 * parts are left undefined.
	 */
	private Format makeFont(boolean bold, boolean italic, EFontSize size, EFontColor color, EBackgroundColor background, EHorzAlign align)
	{
		// Each call builds a new Format on the pivot range, so one rule's changes never reach
		// another's.
		Format format = new Format(getPivotRange());
		// Bold and italic are always defined, so even a plain format sets both to false rather
		// than leaving them open.
		format.setIsFontDefined(true);
		format.setIsFontStyleDefined(true);
		format.setIsFontBoldDefined(true);
		format.setIsFontBold(bold);
		format.setIsFontItalicDefined(true);
		format.setIsFontItalic(italic);
		// A null or none size leaves the size undefined.
		if (size != null && size != EFontSize.none)
		{
			format.setIsFontSizeDefined(true);
			format.setFontSizePoints(size.getPoints());
		}
		if (color != null && !color.isAutomatic())
		{
			format.setIsFontColorDefined(true);
			// The colour value is the palette index itself.
			format.setFontColor(color.getValue());
		}
		if (background != null && !background.isAutomatic())
		{
			// With an automatic or null background, no fill pattern is defined.
			format.setIsPatternDefined(true);
			format.setIsFillPatternDefined(true);
			format.setFillPattern((byte) 1);	// solid
			format.setIsPatternFGDefined(true);
			// The byte cast keeps palette indexes up to 127 unchanged, and the backgrounds listed
			// go no higher than 63.
			format.setFGColor((byte) background.getValue());
		}
		// Alignment is set last, and only when given.
		setHorzAlign(format, align);
		return format;
	}

	private static void setHorzAlign(Format format, EHorzAlign align)
	{
		if (align != null && align != EHorzAlign.none)
		{
			format.setIsAlignDefined(true);
			format.setIsHAlignDefined(true);
			// The EHorzAlign value is the alignment code itself, from 0 to 3.
			format.setHAlignment(align.getValue());
		}
	}

	protected Format makePlain()
	{
		return makeFont(false, false, null, null, null, null);
	}

	protected Format makePlain(EFontSize size)
	{
		return makeFont(false, false, size, null, null, null);
	}

	protected Format makePlain(EFontSize size, EHorzAlign align)
	{
		return makeFont(false, false, size, null, null, align);
	}

	protected Format makePlain(EFontSize size, EFontColor color, EBackgroundColor background, EHorzAlign align)
	{
		return makeFont(false, false, size, color, background, align);
	}

	protected Format makeBold()
	{
		return makeFont(true, false, null, null, null, null);
	}

	protected Format makeBold(EFontSize size)
	{
		return makeFont(true, false, size, null, null, null);
	}

	protected Format makeBold(EFontSize size, EHorzAlign align)
	{
		return makeFont(true, false, size, null, null, align);
	}

	/**
	 * A bold format with its text turned by the orientation.
	 */
	protected Format makeBold(EFontSize size, EHorzAlign align, AlignFormat.EOrientation orientation)
	{
		// The orientation is added on top of the font format, and a null orientation leaves the
		// rotation undefined.
		return setOrientation(makeFont(true, false, size, null, null, align), orientation);
	}

	protected Format makeBold(EFontSize size, EFontColor color, EBackgroundColor background, EHorzAlign align)
	{
		return makeFont(true, false, size, color, background, align);
	}

	protected Format makeBold(EFontSize size, EFontColor color, EBackgroundColor background, EHorzAlign align, AlignFormat.EOrientation orientation)
	{
		return setOrientation(makeFont(true, false, size, color, background, align), orientation);
	}

	protected Format makeItalic()
	{
		return makeFont(false, true, null, null, null, null);
	}

	protected Format makeItalic(EFontSize size, EHorzAlign align)
	{
		return makeFont(false, true, size, null, null, align);
	}

	protected Format makeItalic(EFontSize size, EFontColor color, EBackgroundColor background, EHorzAlign align)
	{
		return makeFont(false, true, size, color, background, align);
	}

	protected Format makeBoldItalic()
	{
		return makeFont(true, true, null, null, null, null);
	}

	protected Format makeBoldItalic(EFontSize size, EFontColor color, EBackgroundColor background, EHorzAlign align)
	{
		return makeFont(true, true, size, color, background, align);
	}

	private static Format setOrientation(Format format, AlignFormat.EOrientation orientation)
	{
		if (orientation != null)
		{
			format.setIsAlignDefined(true);
			format.setIsRotateDefined(true);
			// The orientation's value is stored as the rotation, without conversion.
			format.setRotation(orientation.getValue());
		}
		return format;
	}

	protected Format getPlain()
	{
		// Like every get helper, this returns a new format on each call.
		return makePlain();
	}

	protected Format getBold()
	{
		return makeBold();
	}

	protected Format getLeftAligned()
	{
		// A null size leaves the size undefined, so only the alignment is added to the plain font.
		return makePlain(null, EHorzAlign.left);
	}

	protected Format getCentered()
	{
		return makePlain(null, EHorzAlign.center);
	}

	protected Format getRightAligned()
	{
		return makePlain(null, EHorzAlign.right);
	}

	protected Format getLeftAlignedBold()
	{
		return makeBold(null, EHorzAlign.left);
	}

	protected Format getCenteredBold()
	{
		return makeBold(null, EHorzAlign.center);
	}

	protected Format getRightAlignedBold()
	{
		return makeBold(null, EHorzAlign.right);
	}

	/*-------------------------------------------------------------------------
	 *	Border helpers
	 *-----------------------------------------------------------------------*/

	public static void setTopBorder(Format format, EBorderStyle style, EBorderColor color)
	{
		// style and color must not be null, and both values are cast to bytes. Setting a side
		// again overwrites its style and colour.
		format.setIsBorderDefined(true);
		format.setIsTopBorderDefined(true);
		// The border of the format is changed in place through getBorder.
		format.getBorder().m_nTopStyle = (byte) style.getValue();
		format.getBorder().m_nTopColor = (byte) color.getValue();
	}

	public static void setLeftBorder(Format format, EBorderStyle style, EBorderColor color)
	{
		// This works the same way as setTopBorder, for the left side.
		format.setIsBorderDefined(true);
		format.setIsLeftBorderDefined(true);
		format.getBorder().m_nLeftStyle = (byte) style.getValue();
		format.getBorder().m_nLeftColor = (byte) color.getValue();
	}

	public static void setBottomBorder(Format format, EBorderStyle style, EBorderColor color)
	{
		// This works the same way as setTopBorder, for the bottom side.
		format.setIsBorderDefined(true);
		format.setIsBottomBorderDefined(true);
		format.getBorder().m_nBottomStyle = (byte) style.getValue();
		format.getBorder().m_nBottomColor = (byte) color.getValue();
	}

	public static void setRightBorder(Format format, EBorderStyle style, EBorderColor color)
	{
		// This works the same way as setTopBorder, for the right side.
		format.setIsBorderDefined(true);
		format.setIsRightBorderDefined(true);
		format.getBorder().m_nRightStyle = (byte) style.getValue();
		format.getBorder().m_nRightColor = (byte) color.getValue();
	}

	/**
	 * The borders between the rows of the cells the format covers.
	 */
	public static void setHorizontalInsideBorder(Format format, EBorderStyle style, EBorderColor color)
	{
		format.setIsBorderDefined(true);
		format.setIsHorizontalInsideBorderDefined(true);
		// Inside borders are set through the format's own setters, not through getBorder.
		format.setHorizontalInsideBorderStyle((byte) style.getValue());
		format.setHorizontalInsideBorderColor((byte) color.getValue());
	}

	/**
	 * The borders between the columns of the cells the format covers.
	 */
	public static void setVerticalInsideBorder(Format format, EBorderStyle style, EBorderColor color)
	{
		format.setIsBorderDefined(true);
		format.setIsVerticalInsideBorderDefined(true);
		// Only the borders between columns change; the outer left and right sides keep their own
		// settings.
		format.setVerticalInsideBorderStyle((byte) style.getValue());
		format.setVerticalInsideBorderColor((byte) color.getValue());
	}
}
