/*
 * Describes the formatting attributes of a cell as one interface: short property identifiers, the
 * legal value codes for several of those properties, and accessors for font, alignment,
 * orientation, fill pattern, border line, reading order and value format. The property identifiers
 * and the value codes share numbers, so a code is only meaningful together with the property it
 * belongs to. isUsed, isUndefined and setUndefined take a short param of the same type as the
 * identifiers. Most setters given a code, a size, a weight or a format string declare F1Exception,
 * while the boolean and color setters and setPattern do not.
 */
package com.f1j.util;

/*
 *   Description:
 *       This object is a collection of formatting attributes to define
 *       appearance for any cell.  This object is able to modify formats
 *       via corresponding methods.
 */
public interface Format
{
	/**
	 * Property identifiers start here with the value-format group at 16 to 19; the font, alignment
	 * and pattern groups below take 0 to 15, so together they cover 0 to 19 without gaps.
	 */
	public static final short eValueFormat        = 16;
	public static final short eValueFormatType    = 17;
	public static final short ePatternURL         = 18;
	public static final short eFontCharSet        = 19;

	public static final short eFontName           = 0;
	public static final short eFontSize           = 1;
	public static final short eFontBold           = 2;
	public static final short eFontItalic         = 3;
	public static final short eFontUnderline      = 4;
	public static final short eFontStrikeout      = 5;
	public static final short eFontColor          = 6;
	public static final short eFontOutline        = 7;
	public static final short eFontShadow         = 8;

	public static final short eHorizontalAlignment= 9;
	public static final short eVerticalAlignment  = 10;
	public static final short eWordWrap           = 11;
	public static final short eOrientation        = 12;

	public static final short ePattern            = 13;
	public static final short ePatternFG          = 14;
	public static final short ePatternBG          = 15;

	/**
	 * A second run of identifiers, 34 to 39, holds the line properties and the pattern-auto and
	 * reading-order flags; 20 to 33 are not assigned here, so a new property number must be
	 * checked against both runs.
	 */
	public static final short eReadingOrder       = 39;
	public static final short ePatternAuto        = 38;

	public static final short eLineStyle          = 34;
	public static final short eLineColor          = 35;
	public static final short eLineWeight         = 36;
	public static final short eLineAuto           = 37;

	// values for horizontal alignement
	public static final short eHorizontalAlignmentGeneral = 0;
	/**
	 * Alignment codes are values passed to setHorizontalAlignment, not property identifiers, so
	 * eHorizontalAlignmentLeft can equal eFontSize at 1 without conflict; the horizontal codes run
	 * 0 to 6.
	 */
	public static final short eHorizontalAlignmentLeft  = 1;
	public static final short eHorizontalAlignmentCenter= 2;
	public static final short eHorizontalAlignmentRight= 3;
	public static final short eHorizontalAlignmentFill  = 4;
	public static final short eHorizontalAlignmentJustify= 5;
	public static final short eHorizontalAlignmentCenterAcrossCells= 6;

	// values for vertical alignement
	public static final short eVerticalAlignmentTop    = 0;
	/**
	 * Vertical codes run 0 to 3 and begin at Top, so 0 means top here while it means general among
	 * the horizontal codes.
	 */
	public static final short eVerticalAlignmentCenter = 1;
	public static final short eVerticalAlignmentBottom = 2;
	public static final short eVerticalAlignmentJustify= 3;

	// for orientation
	public static final short eOrientationNone             = 0;
	/**
	 * Orientation codes are not a dense range: None is 0, the two rotation codes are 90 and -90
	 * with opposite signs for opposite directions, and TopToBottom and Auto sit just above at 91
	 * and 92, so a range check cannot simply test 0 to N.
	 */
	public static final short eOrientationTopToBottom      = 91;
	public static final short eOrientationCounterClockwise = 90;
	public static final short eOrientationClockwise        = -90;
	public static final short eOrientationAuto             = 92;

	// for readingOrder
	public static final short eReadingOrderContext     = 0;
	/**
	 * Reading-order codes run 0 to 2, with Context at 0.
	 */
	public static final short eReadingOrderLeftToRight = 1;
	public static final short eReadingOrderRightToLeft = 2;

	// values for line style
	public static final short eLineNull    = 255;
	/**
	 * Styles 1 to 9 are the drawn line styles, while eLineNull is 255 rather than 0, so a zeroed
	 * short is not the null style.
	 */
	public static final short eLineSolid   = 1;
	public static final short eLineRoundDot= 2;
	public static final short eLineSquareDot=3;
	public static final short eLineDash    = 4;
	public static final short eLineDashDot = 5;
	public static final short eLineLongDash=6;
	public static final short eLineLongDashDot=7;
	public static final short eLineLongDashDotDot=8;
	public static final short eLineDashDotDot=9;

	// values for pattern
	public static final short ePatternNull             = 0;
	/**
	 * Pattern codes start with ePatternNull at 0 and Solid at 1.
	 */
	public static final short ePatternSolid            = 1;
	public static final short ePattern50Percent        = 2;
	public static final short ePattern70Percent        = 3;
	public static final short ePattern25Percent        = 4;
	public static final short ePatternDarkHorizontal   = 5;
	public static final short ePatternDarkVertical     = 6;
	/**
	 * Declaration order does not follow numeric order here: these two take 34 and 35, and codes 7
	 * and 8 are declared further down, so search the whole list for a number before reusing it.
	 */
	public static final short ePatternWideDownwardDiagonal = 34;
	public static final short ePatternWideUpwardDiagonal = 35;
	public static final short ePatternSmallCheckerBoard= 9;
	public static final short ePatternTrellis          = 10;
	public static final short ePatternLightHorizontal  = 11;
	public static final short ePatternLightVertical    = 12;
	public static final short ePatternLightDownwardDiagonal = 13;
	public static final short ePatternLightUpwardDiagonal = 14;
	public static final short ePatternSmallGrid        = 15;
	public static final short ePattern30Percent        = 16;
	public static final short ePattern20Percent        = 17;
	public static final short ePattern10Percent        = 18;
	public static final short ePattern5Percent         = 19;
	public static final short ePattern40Percent        = 20;
	public static final short ePattern60Percent        = 21;
	public static final short ePattern75Percent        = 22;
	public static final short ePattern80Percent        = 23;
	public static final short ePattern90Percent        = 24;
	public static final short ePatternLargeCheckerBoard= 25;
	public static final short ePatternLargeGrid        = 26;
	public static final short ePatternDottedGrid       = 27;
	public static final short ePatternHorizontalBrick  = 28;
	public static final short ePatternDiagonalBrick    = 29;
	public static final short ePatternNarrowVertical   = 30;
	public static final short ePatternNarrowHorizontal = 31;
	public static final short ePatternDashedVertical   = 32;
	public static final short ePatternDashedHorizontal = 33;
	/**
	 * These two fill the 7 and 8 slots between ePatternDarkVertical and ePatternSmallCheckerBoard.
	 */
	public static final short ePatternDarkDownwardDiagonal = 7;
	public static final short ePatternDarkUpwardDiagonal= 8;
	public static final short ePatternDashedDownwardDiagonal= 36;
	public static final short ePatternDashedUpwardDiagonal= 37;
	/**
	 * ePatternSolidDiamond shares 38 with the property identifier ePatternAuto, which does not
	 * clash because pattern codes are only used as values.
	 */
	public static final short ePatternSolidDiamond     = 38;
	public static final short ePatternOutlinedDiamond  = 39;
	public static final short ePatternDottedDiamond    = 40;
	public static final short ePatternLargeConfetti    = 41;
	public static final short ePatternSmallConfetti    = 42;
	public static final short ePatternZigZag           = 43;
	public static final short ePatternDivot            = 44;
	public static final short ePatternWave             = 45;
	public static final short ePatternShingle          = 46;
	public static final short ePatternWeave            = 47;
	public static final short ePatternPlaid            = 48;
	public static final short ePatternSphere           = 49;
	/**
	 * The gradient and texture codes continue upward from 51 to ePatternName at 89.
	 */
	public static final short ePatternHorzGradient     = 51;
	public static final short ePatternVertGradient     = 52;
	public static final short ePatternDiagGradient     = 53;
	public static final short ePatternRevDiagGradient  = 54;
	public static final short ePatternMidHorzGradient  = 55;
	public static final short ePatternMidVertGradient  = 56;
	public static final short ePatternMidDiagGradient  = 57;
	public static final short ePatternMidRevDiagGradient = 58;
	public static final short ePatternHorzVertGradient = 59;
	public static final short ePatternVertHorzGradient = 60;
	public static final short ePatternRevHorzVertGradient = 61;
	public static final short ePatternRevVertHorzGradient = 62;
	public static final short ePatternCenterGradient   = 63;
	public static final short ePatternMidGradient      = 64;
	public static final short ePatternNewsPrint        = 65;
	public static final short ePatternRecycledPaper    = 66;
	public static final short ePatternParchment        = 67;
	public static final short ePatternStationary       = 68;
	public static final short ePatternGreenMarble      = 69;
	public static final short ePatternWhiteMarble      = 70;
	public static final short ePatternBrownMarble      = 71;
	public static final short ePatternGranite          = 72;
	public static final short ePatternBlueTissuePaper  = 73;
	public static final short ePatternPinkTissuePaper  = 74;
	public static final short ePatternPurpleMesh       = 75;
	public static final short ePatternBouquet          = 76;
	public static final short ePatternPapyrus          = 77;
	public static final short ePatternCanvas           = 78;
	public static final short ePatternDenim            = 79;
	public static final short ePatternWovenMat         = 80;
	public static final short ePatternWaterDroplets    = 81;
	public static final short ePatternPaperBag         = 82;
	public static final short ePatternFishFossil       = 83;
	public static final short ePatternSand             = 84;
	public static final short ePatternCork             = 85;
	public static final short ePatternWalnut           = 86;
	public static final short ePatternOak              = 87;
	public static final short ePatternMediumWood       = 88;
	public static final short ePatternName             = 89;

	// for value format type
	public static final short eValueFormatTypeGeneral  = 0;
	/**
	 * Value-format type codes run 0 to 8, starting with General at 0.
	 */
	public static final short eValueFormatTypeNumber   = 1;
	public static final short eValueFormatTypeCurrency = 2;
	public static final short eValueFormatTypeDate     = 3;
	public static final short eValueFormatTypeDateTime = 4;
	public static final short eValueFormatTypePercent  = 5;
	public static final short eValueFormatTypeFraction = 6;
	public static final short eValueFormatTypeScientific= 7;
	public static final short eValueFormatTypeString   = 8;

	/**
	 * Colors come in pairs, a plain getter and an Index variant, both int; the same pairing holds
	 * for the line, pattern foreground and pattern background colors and for their setters.
	 */
	public int         getFontColor();
	public int         getFontColorIndex();
	public String      getFontName();
	public int         getFontSize();
	/**
	 * Font size has an int accessor and a double InPoints accessor, and both setters can throw
	 * F1Exception.
	 */
	public double      getFontSizeInPoints();
	public short       getHorizontalAlignment();
	public int         getLineColor();
	public int         getLineColorIndex();
	public short       getLineStyle();
	public int         getLineWeight();
	public short       getOrientation();
	public short       getPattern();
	public String      getPatternURL();
	public int         getPatternBG();
	public int         getPatternBGIndex();
	public int         getPatternFG();
	public int         getPatternFGIndex();
	public short       getReadingOrder();
	/**
	 * The value format is read and written in two String forms, plain and Local, and both setters
	 * can throw F1Exception; getValueFormatSampleValue returns a Value and has no matching setter.
	 */
	public String      getValueFormat();
	public String      getValueFormatLocal();
	public Value       getValueFormatSampleValue();
	public short       getValueFormatType();
	public short       getVerticalAlignment();
	public void        init();
	public boolean     isFontBold();
	public boolean     isFontItalic();
	public boolean     isFontOutline();
	public boolean     isFontShadow();
	public boolean     isFontStrikeout();
	public boolean     isFontUnderline();
	public boolean     isLineAuto();
	public boolean     isPatternAuto();
	/**
	 * isUndefined and isUsed take a short param and may throw F1Exception, while
	 * isUndefinedAlwaysAllowed takes no argument.
	 */
	public boolean     isUndefined(short param)
			throws F1Exception;
	public boolean     isUndefinedAlwaysAllowed();
	public boolean     isUsed(short param)
			throws F1Exception;
	public boolean     isWordWrap();
	public void        setFontBold(boolean bold);
	public void        setFontColor(int color);
	public void        setFontColorIndex(int index);
	public void        setFontItalic(boolean italic);
	public void        setFontName(String name);
	public void        setFontOutline(boolean outline);
	public void        setFontShadow(boolean shadow);
	public void        setFontSize(int size)
			throws F1Exception;
	public void        setFontSizeInPoints(double size)
			throws F1Exception;
	public void        setFontStrikeout(boolean strikeout);
	public void        setFontUnderline(boolean underline);
	/**
	 * The setters for horizontal and vertical alignment, line style, line weight, orientation and
	 * reading order all declare F1Exception, whereas setPattern, setPatternURL and the boolean and
	 * color setters do not.
	 */
	public void        setHorizontalAlignment(short align)
			throws F1Exception;
	public void        setLineAuto(boolean auto);
	public void        setLineColor(int color);
	public void        setLineColorIndex(int index);
	public void        setLineStyle(short style)
			throws F1Exception;
	public void        setLineWeight(int weight)
			throws F1Exception;
	public void        setOrientation(short orient)
					throws F1Exception;
	public void        setPattern(short pattern);
	public void        setPatternURL(String url);
	public void        setPatternAuto(boolean auto);
	public void        setPatternBG(int color);
	public void        setPatternBGIndex(int index);
	public void        setPatternFG(int color);
	public void        setPatternFGIndex(int index);
	public void        setReadingOrder(short order)
					throws F1Exception;
	/**
	 * setUndefined takes the same kind of short param as isUndefined plus a flag, and can throw
	 * F1Exception.
	 */
	public void        setUndefined(short param, boolean undef)
					throws F1Exception;
	public void        setValueFormat(String str)
					throws F1Exception;
	public void        setValueFormatLocal(String str)
					throws F1Exception;
	public void        setVerticalAlignment(short align)
					throws F1Exception;
	public void        setWordWrap(boolean wrap);
	public void        useAllFormats();

	public Group getGroup();
}
