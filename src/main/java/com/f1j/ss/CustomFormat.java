/*
 * Holds a partial cell format for one sheet. Each setting is kept as a value plus a flag saying
 * whether it is defined, grouped into value format, font, alignment, border, fill pattern and
 * protection, with a pivot-range-button marker alongside. setCellFormat fills these pairs from a
 * CellFormat, and getCellFormat builds a new CellFormat from them. getCellFormat applies only the
 * defined parts and turns palette color indexes into RGB through the book's palette. Both
 * conversions hold the book lock for their whole run, while copy and newInstance carry the state
 * to another instance.
 */
package com.f1j.ss;

import com.f1j.paint.Border;
import com.f1j.paint.Palette;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.ValueFormat;

public class CustomFormat extends Obj
{

	/**
	 * The sheet is fixed for the object's life. The border starts as a fresh Border that copy and
	 * setCellFormat later modify in place rather than replace.
	 */
	public CustomFormat(SheetImpl _sheet)
	{
		m_sheet = _sheet;
		m_border = new Border();
	}

	/**
	 * Creates an empty instance for a copy operation. info must be the spreadsheet CopyInfo
	 * subclass, because the cast below throws ClassCastException for any other kind.
	 */
	@Override
	public Mutable newInstance(com.f1j.util.CopyInfo info)
	{
		CopyInfo pInfo = (CopyInfo) info;
		// A copy that crosses sheets is bound to the destination sheet; any other copy shares this
		// instance's sheet.
		return new CustomFormat(pInfo.isCopyBetweenSheets() ? pInfo.getDstSheet() : m_sheet);
	}

	/**
	 * Copies the font, border, pattern, alignment, value format and protection state from r, which
	 * must be a CustomFormat or the cast throws. The border is written into this object's own
	 * Border rather than shared.
	 */
	@Override
	public void copy(Const r, com.f1j.util.CopyInfo info)
	{
		CustomFormat o = (CustomFormat) r;

		m_isFontDefined = o.m_isFontDefined;
		m_isFontStyleDefined = o.m_isFontStyleDefined;
		m_isFontItalicDefined = o.m_isFontItalicDefined;
		m_isFontItalic = o.m_isFontItalic;
		m_isFontBoldDefined = o.m_isFontBoldDefined;
		m_isFontBold = o.m_isFontBold;
		m_isFontStrikeoutDefined = o.m_isFontStrikeoutDefined;
		m_isFontStrikeout = o.m_isFontStrikeout;
		m_isFontUnderlineDefined = o.m_isFontUnderlineDefined;
		m_fontUnderline = o.m_fontUnderline;

		m_isFontColorDefined = o.m_isFontColorDefined;
		m_fontColor = o.m_fontColor;

		m_isBorderDefined = o.m_isBorderDefined;
		m_isTopBorderDefined = o.m_isTopBorderDefined;
		m_isLeftBorderDefined = o.m_isLeftBorderDefined;
		m_isBottomBorderDefined = o.m_isBottomBorderDefined;
		m_isRightBorderDefined = o.m_isRightBorderDefined;
		m_border.copy(o.m_border);

		m_isPatternDefined = o.m_isPatternDefined;
		m_isFillPatternDefined = o.m_isFillPatternDefined;
		m_isPatternFGDefined = o.m_isPatternFGDefined;
		m_isPatternBGDefined = o.m_isPatternBGDefined;
		m_fillPattern = o.m_fillPattern;
		m_fgColor = o.m_fgColor;
		m_bgColor = o.m_bgColor;

		m_isFontHeightDefined = o.m_isFontHeightDefined;
		m_fontHeight = o.m_fontHeight;

		m_isAlignDefined = o.m_isAlignDefined;
		m_isHAlignDefined = o.m_isHAlignDefined;
		m_isVAlignDefined = o.m_isVAlignDefined;
		m_isWrapDefined = o.m_isWrapDefined;
		m_isRotateDefined = o.m_isRotateDefined;
		m_isJustifyDefined = o.m_isJustifyDefined;
		m_isIndentDefined = o.m_isIndentDefined;
		m_isShrinkToFitDefined = o.m_isShrinkToFitDefined;
		m_hAlignment = o.m_hAlignment;
		m_vAlignment = o.m_vAlignment;
		m_isWrap = o.m_isWrap;
		m_rotation = o.m_rotation;
		m_indent = o.m_indent;
		m_isShrinkToFit = o.m_isShrinkToFit;

		m_isValueFormatDefined = o.m_isValueFormatDefined;
		m_isCustomValueFormat = o.m_isCustomValueFormat;
		// The value format is copied through getDstCopy with the same info, so a cross-sheet copy
		// gets a destination-side value format; a null value format stays null.
		m_valueFormat = o.m_valueFormat == null ? null : (ValueFormat) o.m_valueFormat.getDstCopy(info);

		m_isProtectDefined = o.m_isProtectDefined;
		m_isLockedDefined = o.m_isLockedDefined;
		m_isHiddenDefined = o.m_isHiddenDefined;
		m_isLocked = o.m_isLocked;
		m_isHidden = o.m_isHidden;
	}

	/**
	 * Returns false for anything that is not a CustomFormat, including null. Otherwise it compares
	 * the font, font color, border and pattern values and flags. Alignment, font height, value
	 * format, protection and the pivot marker take no part, so formats that differ only in those
	 * compare equal.
	 */
	@Override
	public boolean equals(Const r)
	{
		if ( !(r instanceof CustomFormat ) )
			return false;
		CustomFormat o = (CustomFormat) r;

		return (m_isFontDefined == o.m_isFontDefined && m_isFontStyleDefined == o.m_isFontStyleDefined
				&& m_isFontItalicDefined == o.m_isFontItalicDefined && m_isFontItalic == o.m_isFontItalic
				&& m_isFontBoldDefined == o.m_isFontBoldDefined && m_isFontBold == o.m_isFontBold
				&& m_isFontStrikeoutDefined == o.m_isFontStrikeoutDefined
				&& m_isFontStrikeout == o.m_isFontStrikeout
				&& m_isFontUnderlineDefined == o.m_isFontUnderlineDefined
				&& m_fontUnderline == o.m_fontUnderline
				&& m_isFontColorDefined == o.m_isFontColorDefined
				&& m_fontColor == o.m_fontColor
				&& m_isBorderDefined == o.m_isBorderDefined
				&& m_isTopBorderDefined == o.m_isTopBorderDefined
				&& m_isLeftBorderDefined == o.m_isLeftBorderDefined
				&& m_isBottomBorderDefined == o.m_isBottomBorderDefined
				&& m_isRightBorderDefined == o.m_isRightBorderDefined
				&& m_border.equals(o.m_border)
				&& m_isPatternDefined == o.m_isPatternDefined
				&& m_isFillPatternDefined == o.m_isFillPatternDefined
				&& m_isPatternFGDefined == o.m_isPatternFGDefined
				&& m_isPatternBGDefined == o.m_isPatternBGDefined
				&& m_fillPattern == o.m_fillPattern
				&& m_fgColor == o.m_fgColor
				&& m_bgColor == o.m_bgColor);
	}

	/**
	 * Returns the live Border, not a copy, so changes made by the caller change this format.
	 * setCellFormat also overwrites it in place.
	 */
	public Border getBorder()
	{
		return m_border;
	}

	public SheetImpl getSheet()
	{
		return m_sheet;
	}

	/**
	 * Reaches the book through the sheet, so it throws NullPointerException if this format was
	 * built with a null sheet.
	 */
	public BookImpl getBook()
	{
		return getSheet().m_book;
	}

	public boolean isPivotRangeButton()
	{
		return m_isPivotRangeButton;
	}
	
	public void setIsPivotRangeButton(boolean _isPivotRangeButton)
	{
		m_isPivotRangeButton = _isPivotRangeButton;
	}

	/**
	 * Group flag for alignment. getCellFormat looks at the horizontal, vertical, wrap and rotation
	 * flags only while this is true.
	 */
	public void setIsAlignDefined(boolean _isAlignDefined)
	{
		m_isAlignDefined = _isAlignDefined;
	}

	public boolean isAlignDefined()
	{
		return m_isAlignDefined;
	}

	public void setIsHAlignDefined(boolean _isHAlignDefined)
	{
		m_isHAlignDefined = _isHAlignDefined;
	}

	public boolean isHAlignDefined()
	{
		return m_isHAlignDefined;
	}

	public void setIsVAlignDefined(boolean _isVAlignDefined)
	{
		m_isVAlignDefined = _isVAlignDefined;
	}

	public boolean isVAlignDefined()
	{
		return m_isVAlignDefined;
	}

	public void setIsWrapDefined(boolean _isWrapDefined)
	{
		m_isWrapDefined = _isWrapDefined;
	}

	public boolean isWrapDefined()
	{
		return m_isWrapDefined;
	}

	public void setIsRotateDefined(boolean _isRotateDefined)
	{
		m_isRotateDefined = _isRotateDefined;
	}

	public boolean isRotateDefined()
	{
		return m_isRotateDefined;
	}

	/**
	 * The justify, indent and shrink-to-fit flags and values are stored and copied, but neither
	 * getCellFormat nor setCellFormat reads or writes them.
	 */
	public void setIsJustifyDefined(boolean _isJustifyDefined)
	{
		m_isJustifyDefined = _isJustifyDefined;
	}

	public boolean isJustifyDefined()
	{
		return m_isJustifyDefined;
	}

	public void setIsIndentDefined(boolean _isIndentDefined)
	{
		m_isIndentDefined = _isIndentDefined;
	}

	public boolean isIndentDefined()
	{
		return m_isIndentDefined;
	}

	public void setIsShrinkToFitDefined(boolean _isShrinkToFitDefined)
	{
		m_isShrinkToFitDefined = _isShrinkToFitDefined;
	}

	public boolean isShrinkToFitDefined()
	{
		return m_isShrinkToFitDefined;
	}

	/**
	 * Stored as int but narrowed to short when getCellFormat applies it; the vertical alignment is
	 * handled the same way.
	 */
	public void setHAlignment(int _hAlignment)
	{
		m_hAlignment = _hAlignment;
	}

	public int getHAlignment()
	{
		return m_hAlignment;
	}

	public void setVAlignment(int _vAlignment)
	{
		m_vAlignment = _vAlignment;
	}

	public int getVAlignment()
	{
		return m_vAlignment;
	}

	public void setIsWrap(boolean _isWrap)
	{
		m_isWrap = _isWrap;
	}

	public boolean isWrap()
	{
		return m_isWrap;
	}

	/**
	 * Narrowed to short in getCellFormat. clearOrientation sets this to the no-orientation value.
	 */
	public void setRotation(int _rotation)
	{
		m_rotation = _rotation;
	}

	public int getRotation()
	{
		return m_rotation;
	}

	public void setIndent(int _indent)
	{
		m_indent = _indent;
	}

	public int getIndent()
	{
		return m_indent;
	}

	public void setIsShrinkToFit(boolean _isShrinkToFit)
	{
		m_isShrinkToFit = _isShrinkToFit;
	}

	public boolean isShrinkToFit()
	{
		return m_isShrinkToFit;
	}

	public void setIsValueFormatDefined(boolean _isValueFormatDefined)
	{
		m_isValueFormatDefined = _isValueFormatDefined;
	}

	public boolean isValueFormatDefined()
	{
		return m_isValueFormatDefined;
	}

	/**
	 * Set by setCellFormat when the value format's index code lies beyond the locale's built-in
	 * format list. getCellFormat does not read it.
	 */
	public void setIsCustomValueFormat(boolean _isCustomValueFormat)
	{
		m_isCustomValueFormat = _isCustomValueFormat;
	}

	public boolean isCustomValueFormat()
	{
		return m_isCustomValueFormat;
	}

	public void setValueFormat(ValueFormat _valueFormat)
	{
		m_valueFormat = _valueFormat;
	}

	public ValueFormat getValueFormat()
	{
		return m_valueFormat;
	}

	/**
	 * Group flag for font. Size, style, strikeout, underline and color are applied by
	 * getCellFormat only while this is true.
	 */
	public void setIsFontDefined(boolean _isFontDefined)
	{
		m_isFontDefined = _isFontDefined;
	}

	public boolean isFontDefined()
	{
		return m_isFontDefined;
	}

	/**
	 * Style group flag. The italic and bold flags are consulted only while this is set.
	 */
	public void setIsFontStyleDefined(boolean _isFontStyleDefined)
	{
		m_isFontStyleDefined = _isFontStyleDefined;
	}

	public boolean isFontStyleDefined()
	{
		return m_isFontStyleDefined;
	}

	public void setIsFontItalicDefined(boolean _isFontItalicDefined)
	{
		m_isFontItalicDefined = _isFontItalicDefined;
	}

	public boolean isFontItalicDefined()
	{
		return m_isFontItalicDefined;
	}

	/**
	 * Setting the value also marks italic as defined, so no separate setIsFontItalicDefined(true)
	 * is needed. The bold setter does the same, but the strikeout setter does not.
	 */
	public void setIsFontItalic(boolean _isFontItalic)
	{
		m_isFontItalic = _isFontItalic;
		setIsFontItalicDefined(true);
	}

	public boolean isFontItalic()
	{
		return m_isFontItalic;
	}

	public void setIsFontBoldDefined(boolean _isFontBoldDefined)
	{
		m_isFontBoldDefined = _isFontBoldDefined;
	}

	public boolean isFontBoldDefined()
	{
		return m_isFontBoldDefined;
	}

	public void setIsFontBold(boolean _isFontBold)
	{
		m_isFontBold = _isFontBold;
		setIsFontBoldDefined(true);
	}

	public boolean isFontBold()
	{
		return m_isFontBold;
	}

	public void setIsFontStrikeoutDefined(boolean _isFontStrikeoutDefined)
	{
		m_isFontStrikeoutDefined = _isFontStrikeoutDefined;
	}

	public boolean isFontStrikeoutDefined()
	{
		return m_isFontStrikeoutDefined;
	}

	public void setIsFontStrikeout(boolean _isFontStrikeout)
	{
		m_isFontStrikeout = _isFontStrikeout;
	}

	public boolean isFontStrikeout()
	{
		return m_isFontStrikeout;
	}

	public void setIsFontUnderlineDefined(boolean _isFontUnderlineDefined)
	{
		m_isFontUnderlineDefined = _isFontUnderlineDefined;
	}

	public boolean isFontUnderlineDefined()
	{
		return m_isFontUnderlineDefined;
	}

	/**
	 * Backed by the height field: size and height name the same value here, held in twips.
	 */
	public void setIsFontSizeDefined(boolean _isFontHeightDefined)
	{
		m_isFontHeightDefined = _isFontHeightDefined;
	}

	public boolean isFontSizeDefined()
	{
		return m_isFontHeightDefined;
	}

	public void setFontSizeTwips(int _fontHeight)
	{
		m_fontHeight = _fontHeight;
	}

	public int getFontSizeTwips()
	{
		return m_fontHeight;
	}

	/**
	 * Converts points to twips at 20 twips per point. Adding 0.5 before the int cast truncates
	 * rounds to nearest for non-negative input: 11.33 points gives 226.6 + 0.5 = 227.1, stored as
	 * 227. The size defined flag is left unchanged.
	 */
	public void setFontSizePoints(double points)
	{
		setFontSizeTwips((int) (points * 20 + 0.5));
	}

	/**
	 * Divides in double, so 227 twips reads back as 11.35 points, not the 11.33 that was set.
	 */
	public double getFontSizePoints()
	{
		return (double) getFontSizeTwips() / 20;
	}

	/**
	 * getCellFormat treats any nonzero level as underlined; setCellFormat writes only 0 or 1.
	 */
	public void setFontUnderline(short _fontUnderline)
	{
		m_fontUnderline = _fontUnderline;
	}

	public short getFontUnderline()
	{
		return m_fontUnderline;
	}

	public void setIsFontColorDefined(boolean _isFontColorDefined)
	{
		m_isFontColorDefined = _isFontColorDefined;
	}

	public boolean isFontColorDefined()
	{
		return m_isFontColorDefined;
	}

	/**
	 * A palette index, not an RGB value; getCellFormat resolves it through the book's palette.
	 */
	public void setFontColor(int _fontColor)
	{
		m_fontColor = _fontColor;
	}

	public int getFontColor()
	{
		return m_fontColor;
	}

	/**
	 * Group flag for borders. The four side flags are consulted only while it is set.
	 */
	public void setIsBorderDefined(boolean _isBorderDefined)
	{
		m_isBorderDefined = _isBorderDefined;
	}

	public boolean isBorderDefined()
	{
		return m_isBorderDefined;
	}

	
	/**
	 * Each side flag decides whether getCellFormat applies that side's style and color from the
	 * Border.
	 */
	public void setIsTopBorderDefined(boolean _isTopBorderDefined)
	{
		m_isTopBorderDefined = _isTopBorderDefined;
	}

	
	public boolean isTopBorderDefined()
	{
		return m_isTopBorderDefined;
	}

	
	public void setIsLeftBorderDefined(boolean _isLeftBorderDefined)
	{
		m_isLeftBorderDefined = _isLeftBorderDefined;
	}

	
	public boolean isLeftBorderDefined()
	{
		return m_isLeftBorderDefined;
	}

	
	public void setIsBottomBorderDefined(boolean _isBottomBorderDefined)
	{
		m_isBottomBorderDefined = _isBottomBorderDefined;
	}

	
	public boolean isBottomBorderDefined()
	{
		return m_isBottomBorderDefined;
	}

	
	public void setIsRightBorderDefined(boolean _isRightBorderDefined)
	{
		m_isRightBorderDefined = _isRightBorderDefined;
	}

	
	public boolean isRightBorderDefined()
	{
		return m_isRightBorderDefined;
	}

	
	/**
	 * Group flag for the fill. getCellFormat does not read it and instead checks the fill,
	 * foreground and background flags each on their own.
	 */
	public void setIsPatternDefined(boolean _isPatternDefined)
	{
		m_isPatternDefined = _isPatternDefined;
	}

	
	public boolean isPatternDefined()
	{
		return m_isPatternDefined;
	}

	
	public void setIsFillPatternDefined(boolean _isFillPatternDefined)
	{
		m_isFillPatternDefined = _isFillPatternDefined;
	}

	
	public boolean isFillPatternDefined()
	{
		return m_isFillPatternDefined;
	}

	
	public void setIsPatternFGDefined(boolean _isPatternFGDefined)
	{
		m_isPatternFGDefined = _isPatternFGDefined;
	}

	
	public boolean isPatternFGDefined()
	{
		return m_isPatternFGDefined;
	}

	
	public void setIsPatternBGDefined(boolean _isPatternBGDefined)
	{
		m_isPatternBGDefined = _isPatternBGDefined;
	}

	
	public boolean isPatternBGDefined()
	{
		return m_isPatternBGDefined;
	}

	
	public void setFillPattern(byte _fillPattern)
	{
		m_fillPattern = _fillPattern;
	}

	
	public byte getFillPattern()
	{
		return m_fillPattern;
	}

	
	/**
	 * A palette index held in a byte, as is the background color. setCellFormat narrows the
	 * CellFormat index to fit.
	 */
	public void setFGColor(byte _fgColor)
	{
		m_fgColor = _fgColor;
	}

	
	public byte getFGColor()
	{
		return m_fgColor;
	}

	
	public void setBGColor(byte _bgColor)
	{
		m_bgColor = _bgColor;
	}

	
	public byte getBGColor()
	{
		return m_bgColor;
	}

	
	/**
	 * Group flag for protection. Locked and hidden are applied only while it is set.
	 */
	public void setIsProtectDefined(boolean _isProtectDefined)
	{
		m_isProtectDefined = _isProtectDefined;
	}

	
	public boolean isProtectDefined()
	{
		return m_isProtectDefined;
	}

	
	public void setIsLocked(boolean _isLocked)
	{
		m_isLocked = _isLocked;
	}

	
	public boolean isLocked()
	{
		return m_isLocked;
	}

	
	public void setIsHidden(boolean _isHidden)
	{
		m_isHidden = _isHidden;
	}

	
	public boolean isHidden()
	{
		return m_isHidden;
	}

	
	public void setIsLockedDefined(boolean _isLockedDefined)
	{
		m_isLockedDefined = _isLockedDefined;
	}

	
	public boolean isLockedDefined()
	{
		return m_isLockedDefined;
	}

	
	public void setIsHiddenDefined(boolean _isHiddenDefined)
	{
		m_isHiddenDefined = _isHiddenDefined;
	}

	
	public boolean isHiddenDefined()
	{
		return m_isHiddenDefined;
	}

	/**
	 * Builds a new CellFormat for the book while holding the book lock. Each group is applied only
	 * when its group flag is set, and each property only when its own flag is set, so undefined
	 * properties stay undefined in the result.
	 */
	public CellFormat getCellFormat()
	{
		BookImpl book = getBook();
		// The lock is taken before the try, so the finally releases it only after it was acquired.
		book.getLock();
		try
		{
			CellFormat cf = new CellFormat(book);
			try
			{

				cf.setUndefinedAlwaysAllowed(true);

				Palette palette = book.getPalette();
				if (isValueFormatDefined())
				{
					ValueFormat vf = getValueFormat();
					cf.setValueFormat(vf);
				}
				if (isFontDefined())
				{
					com.f1j.paint.FontFormatImpl fontFormatImpl = cf.getFontFormat();
					if (isFontSizeDefined())
					{
						fontFormatImpl.setSizeTwips(getFontSizeTwips());
					}
					// Italic and bold are applied only under the style flag; an italic flag set
					// without the style flag is ignored here.
					if (isFontStyleDefined())
					{
						if (isFontItalicDefined())
						{
							fontFormatImpl.setItalic(isFontItalic());
						}
						if (isFontBoldDefined())
						{
							fontFormatImpl.setBold(isFontBold());
						}
					}
					if (isFontStrikeoutDefined())
					{
						cf.setFontStrikeout(isFontStrikeout());
					}
					if (isFontUnderlineDefined())
					{
						// The CellFormat takes a boolean here, so any nonzero underline level, for
						// example 2, becomes underlined.
						cf.setFontUnderline(getFontUnderline() != 0);
					}
					if (isFontColorDefined())
					{
						// The stored index is resolved to RGB through the palette fetched once
						// above, which the border and pattern colors below also use.
						fontFormatImpl.setColor(palette.getRGB(getFontColor()));
					}
				}
				if (isAlignDefined())
				{
					// The cast requires align() to return the AlignFormatImpl implementation; any
					// other type throws ClassCastException.
					AlignFormatImpl af = (AlignFormatImpl) cf.align();
					if (isHAlignDefined())
					{
						af.setHorizontalAlignment((short) getHAlignment());
					}
					if (isVAlignDefined())
					{
						af.setVerticalAlignment((short) getVAlignment());
					}
					if (isWrapDefined())
					{
						af.setWordWrap(isWrap());
					}
					if (isRotateDefined())
					{
						af.setRotation((short) getRotation());
					}
				}
				if (isBorderDefined())
				{
					Border border = getBorder();
					if (isTopBorderDefined())
					{
						// Each side writes its style narrowed to short and its color resolved from
						// a palette index. Sides whose flag is clear are left as the new
						// CellFormat has them.
						cf.getBorderFormat().setStyle(BorderFormat.eBorderTop, (short) border.m_nTopStyle);
						cf.getBorderFormat().setColor(BorderFormat.eBorderTop,
								palette.getRGB(border.m_nTopColor));
					}
					if (isLeftBorderDefined())
					{
						cf.getBorderFormat().setStyle(BorderFormat.eBorderLeft, (short) border.m_nLeftStyle);
						cf.getBorderFormat().setColor(BorderFormat.eBorderLeft,
								palette.getRGB(border.m_nLeftColor));
					}
					if (isBottomBorderDefined())
					{
						cf.getBorderFormat().setStyle(BorderFormat.eBorderBottom, (short) border.m_nBottomStyle);
						cf.getBorderFormat().setColor(BorderFormat.eBorderBottom,
								palette.getRGB(border.m_nBottomColor));
					}
					if (isRightBorderDefined())
					{
						cf.getBorderFormat().setStyle(BorderFormat.eBorderRight, (short) border.m_nRightStyle);
						cf.getBorderFormat().setColor(BorderFormat.eBorderRight,
								palette.getRGB(border.m_nRightColor));
					}
				}
				// Fill, foreground and background are each applied on their own flag, even when
				// the pattern group flag is clear.
				if (isFillPatternDefined())
				{
					cf.setPattern((short) getFillPattern());
				}
				if (isPatternFGDefined())
				{
					cf.setPatternFG(palette.getRGB(getFGColor()));
				}
				if (isPatternBGDefined())
				{
					cf.setPatternBG(palette.getRGB(getBGColor()));
				}
				if (isProtectDefined())
				{
					ProtectionFormat pf = cf.protection();
					if (isLockedDefined())
					{
						pf.setLocked(isLocked());
					}
					if (isHiddenDefined())
					{
						pf.setHidden(isHidden());
					}
				}
				if (isPivotRangeButton())
				{
					cf.setPivotRangeButton(true);
				}
			}
			catch (Throwable e)
			{
				// the format built so far is returned
			}

			return cf;
		}
		finally
		{
			book.releaseLock();
		}
	}

	/**
	 * Reads cf into this object under the book lock. Group flags are cleared first so that a group
	 * absent from cf ends up undefined. Sub-flags from an earlier call are not cleared, but
	 * getCellFormat reads them only beneath a set group flag. The method is declared to throw
	 * F1Exception.
	 */
	public void setCellFormat(CellFormat cf) throws F1Exception
	{
		BookImpl book = getBook();
		book.getLock();
		try
		{
			// Runs before any of the index getters below are read.
			cf.values2Indexes();
			setIsValueFormatDefined(false);
			setIsFontDefined(false);
			setIsAlignDefined(false);
			setIsBorderDefined(false);
			setIsPatternDefined(false);
			setIsFillPatternDefined(false);
			setIsPatternFGDefined(false);
			setIsPatternBGDefined(false);
			setIsProtectDefined(false);

			if (cf.isValueFormatUsed())
			{
				ValueFormat vf = cf.getValueFormatObject();
				// The value format counts as defined only when it is present and
				// isLegacyNewIndexDefined reports true. Otherwise the stored value format is left
				// as it was and ignored, because its flag is false.
				setIsValueFormatDefined(vf != null && vf.isLegacyNewIndexDefined());
				if (isValueFormatDefined())
				{
					setValueFormat(vf);
					// The test is strictly greater than the locale's built-in format count: with
					// 50 built-in formats, code 51 is custom and 50 is not.
					setIsCustomValueFormat(vf.m_nIndexCode > book.getGroup()
							.getExtendedLocaleInfo().m_valueFormats.length);
				}
			}
			if (cf.isFontUsed())
			{
				com.f1j.paint.FontFormatImpl fontFormatImpl = cf.getFontFormat();

				setIsFontSizeDefined(fontFormatImpl.isDefineProp(com.f1j.paint.FontFormat.eSize));
				if (isFontSizeDefined())
				{
					setFontSizeTwips(fontFormatImpl.getSizeTwips());
				}
				// The non-short-circuit OR over two booleans gives the same result as ||.
				setIsFontStyleDefined(cf.isDefineProp(CellFormat.eFontBold) | cf.isDefineProp(CellFormat.eFontItalic));
				if (isFontStyleDefined())
				{
					// Each value is ANDed with its define flag. Because these setters also set
					// their defined flags, italic and bold both become defined whenever either is.
					// With only bold defined, italic is recorded as defined and false.
					setIsFontItalic(cf.isFontItalic() && cf.isDefineProp(CellFormat.eFontItalic));
					setIsFontBold(cf.isFontBold() && cf.isDefineProp(CellFormat.eFontBold));
				}
				setIsFontStrikeoutDefined(cf.isDefineProp(CellFormat.eFontStrikeout));
				if (isFontStrikeoutDefined())
				{
					setIsFontStrikeout(cf.isFontStrikeout());
				}
				setIsFontUnderlineDefined(cf.isDefineProp(CellFormat.eFontUnderline));
				if (isFontUnderlineDefined())
				{
					setFontUnderline((short) (cf.isFontUnderline() ? 1 : 0));
				}
				setIsFontColorDefined(cf.isDefineProp(CellFormat.eFontColor));
				if (isFontColorDefined())
				{
					setFontColor(cf.getFontColorIndex());
				}
				setIsFontDefined(isFontStyleDefined() | isFontStrikeoutDefined() | isFontUnderlineDefined()
						| isFontColorDefined());
			}
			if (cf.isAlignmentUsed())
			{
				AlignFormatImpl af = (AlignFormatImpl) cf.align();

				setIsHAlignDefined(af.isDefineProp(com.f1j.paint.AlignFormat.eHorizontalAlignment));
				setIsVAlignDefined(af.isDefineProp(com.f1j.paint.AlignFormat.eVerticalAlignment));
				setIsWrapDefined(af.isDefineProp(com.f1j.paint.AlignFormat.eWordWrap));
				setIsRotateDefined(af.isDefineProp(com.f1j.paint.AlignFormat.eOrientation));

				setIsAlignDefined(isHAlignDefined() || isVAlignDefined() || isWrapDefined()
						|| isRotateDefined());
				// The four values are copied whenever alignment is used, even for parts whose flag
				// is clear. The flags decide whether getCellFormat applies them.
				setHAlignment(cf.getHorizontalAlignment());
				setVAlignment(cf.getVerticalAlignment());
				setIsWrap(cf.isWordWrap());
				setRotation(cf.getOrientation());
			}
			if (cf.getBorderFormat().isUsed())
			{	
				setIsTopBorderDefined(cf.getBorderFormat().isDefineProp(BorderFormat.eBorderTop));
				setIsLeftBorderDefined(cf.getBorderFormat().isDefineProp(BorderFormat.eBorderLeft));
				setIsBottomBorderDefined(cf.getBorderFormat().isDefineProp(BorderFormat.eBorderBottom));
				setIsRightBorderDefined(cf.getBorderFormat().isDefineProp(BorderFormat.eBorderRight));
				setIsBorderDefined(isTopBorderDefined() || isLeftBorderDefined()
						|| isBottomBorderDefined() || isRightBorderDefined());
				// Border.set takes styles for left, top, right, bottom and diagonal-up, then color
				// indexes in the same order, then whether diagonal-up and diagonal-down are
				// defined. Every side is written even when only some side flags are set.
				getBorder().set(
						cf.border().getStyle(BorderFormat.eBorderLeft).getValue(),
						cf.border().getStyle(BorderFormat.eBorderTop).getValue(),
						cf.border().getStyle(BorderFormat.eBorderRight).getValue(),
						cf.border().getStyle(BorderFormat.eBorderBottom).getValue(),
						cf.border().getStyle(BorderFormat.eBorderDiagUp).getValue(),
						cf.border().getColorIndex(BorderFormat.eBorderLeft),
						cf.border().getColorIndex(BorderFormat.eBorderTop),
						cf.border().getColorIndex(BorderFormat.eBorderRight),
						cf.border().getColorIndex(BorderFormat.eBorderBottom),
						cf.border().getColorIndex(BorderFormat.eBorderDiagUp),
						cf.getBorderFormat().isDefineProp(BorderFormat.eBorderDiagUp),
						cf.getBorderFormat().isDefineProp(BorderFormat.eBorderDiagDown)
				);
			}
			if (cf.isBrushUsed())
			{
				// Each fill value is read only when cf defines it, and is narrowed to byte to
				// match the fields.
				setIsFillPatternDefined(cf.isDefineProp(CellFormat.ePattern));
				if (isFillPatternDefined())
				{
					setFillPattern((byte) cf.getPattern());
				}
				setIsPatternFGDefined(cf.isDefineProp(CellFormat.ePatternFG));
				if (isPatternFGDefined())
				{
					setFGColor((byte) cf.getPatternFGIndex());
				}
				setIsPatternBGDefined(cf.isDefineProp(CellFormat.ePatternBG));
				if (isPatternBGDefined())
				{
					setBGColor((byte) cf.getPatternBGIndex());
				}
				setIsPatternDefined(isFillPatternDefined() | isPatternFGDefined()
						| isPatternBGDefined());
			}
			// Protection values come from cf.protection(), but their defined flags are read from
			// cf itself.
			ProtectionFormat pf = cf.protection();
			if (pf.isUsed())
			{
				setIsLockedDefined(cf.isDefineProp(CellFormat.eLocked));
				if (isLockedDefined())
				{
					setIsLocked(pf.isLocked());
				}
				setIsHiddenDefined(cf.isDefineProp(CellFormat.eHidden));
				if (isHiddenDefined())
				{
					setIsHidden(pf.isHidden());
				}
				setIsProtectDefined(isLockedDefined() || isHiddenDefined());
			}
			if (cf.isPivotRangeButton())
			{
				setIsPivotRangeButton(true);
			}
			
		}
		finally
		{
			book.releaseLock();
		}
	}
	
	/**
	 * Turns no orientation into an explicit, defined setting, so getCellFormat writes that value
	 * into the result. Setting the align group flag can also bring in other alignment parts whose
	 * own flags are already set.
	 */
	public void clearOrientation()
	{
		setIsAlignDefined(true);
		setIsRotateDefined(true);
		setRotation(com.f1j.paint.AlignFormat.eOrientationNone.getValue());
	}
	
	/**
	 * Delegates to Obj's toString unchanged.
	 */
	public String toString()
	{
		return super.toString();
	}
	
	/**
	 * Transient, so Java serialization skips it. Final, so each instance stays bound to the sheet
	 * given at construction; a copy to another sheet gets a new instance instead.
	 */
	private transient final SheetImpl m_sheet;
	/**
	 * Final and mutated in place by copy and setCellFormat; getBorder hands it out directly.
	 */
	private final Border m_border;
	private boolean m_isPivotRangeButton;
	private boolean m_isAlignDefined;
	private boolean m_isHAlignDefined;
	private boolean m_isVAlignDefined;
	private boolean m_isWrapDefined;
	private boolean m_isRotateDefined;
	private boolean m_isJustifyDefined;
	private boolean m_isIndentDefined;
	private boolean m_isShrinkToFitDefined;
	private int m_hAlignment;
	private int m_vAlignment;
	private boolean m_isWrap;
	private int m_rotation;
	private int m_indent;
	private boolean m_isShrinkToFit;
	private boolean m_isValueFormatDefined;
	private boolean m_isCustomValueFormat;
	private ValueFormat m_valueFormat;
	private boolean m_isFontDefined;
	private boolean m_isFontStyleDefined;
	private boolean m_isFontItalicDefined;
	private boolean m_isFontItalic;
	private boolean m_isFontBoldDefined;
	private boolean m_isFontBold;
	private boolean m_isFontStrikeoutDefined;
	private boolean m_isFontStrikeout;
	private boolean m_isFontUnderlineDefined;
	/**
	 * Flag for the font size, whose value m_fontHeight holds in twips.
	 */
	private boolean m_isFontHeightDefined;
	private int m_fontHeight;
	private short m_fontUnderline;
	private boolean m_isFontColorDefined;
	/**
	 * A palette index resolved to RGB only when getCellFormat builds a CellFormat.
	 */
	private int m_fontColor;
	private boolean m_isBorderDefined;
	private boolean m_isTopBorderDefined;
	private boolean m_isLeftBorderDefined;
	private boolean m_isBottomBorderDefined;
	private boolean m_isRightBorderDefined;
	private boolean m_isPatternDefined;
	private boolean m_isFillPatternDefined;
	private boolean m_isPatternFGDefined;
	private boolean m_isPatternBGDefined;
	private byte m_fillPattern;
	private byte m_fgColor;
	private byte m_bgColor;
	private boolean m_isProtectDefined;
	private boolean m_isLockedDefined;
	private boolean m_isHiddenDefined;
	private boolean m_isLocked;
	private boolean m_isHidden;
}
