package com.f1j.ss;

import com.f1j.paint.Font;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.StringParser;
import com.f1j.util.Value;

/**
 * This class models a single conditional format on a sheet.  The format is
 * applied whenever the underlying cell values meet the criteria specified.
 * <P> 
 * The <code>eType</code> constants are mutually exclusive, specifying 
 * which style of criteria for the conditional format is to be used. The 
 * <code>eOperator</code> constants are also mutually exclusive, and specify 
 * an additional comparison, between the underlying cell values and the
 * values/formulas specified in the <code>set* Entry1/2</code> calls.
 * <P>
 * Each of the property functions specified in this class will <B>automatically await the update
 * lock</B>.  Therefore, there is no need to manually await the update lock to acquire/modify
 * the properties of this object, however explicit locking may still be done, if desired.</p>
 *
 * @see com.f1j.ss.BorderFormat
 */
public class ConditionalFormat
	extends CustomFormat
{
/**
 * A constant used to specify that there is no conditional formatting
 * criteria
 */
	public static final short	eTypeNone		= 0;

/**
 * A constant used to specify that the conditional formatting criteria is
 * CELL-ONLY
 */
	public static final short	eTypeCell		= 1;

/**
 * A constant used to specify that the conditional formatting criteria is
 * FORMULA-BASED
 */
	public static final short	eTypeFormula	= 2;

/**
 * An operator used to specify that the conditional formatting criteria is
 * NONE
 */
	public static final short	eOperatorNone	= 0;

/**
 * An operator used to specify that the conditional formatting criteria is
 * BETWEEN - which checks that the underlying cell value is between 
 * (inclusive) the two values.
 */
	public static final short	eOperatorBetween	= 1;

/**
 * An operator used to specify that the conditional formatting criteria is
 * NOT BETWEEN - which checks that the underlying cell value is NOT between 
 * (inclusive) the two values.
 */
	public static final short	eOperatorNotBetween	= 2;

/**
 * An operator used to specify that the conditional formatting criteria is
 * EQUAL - which checks that the underlying cell value is EQUAL to the value
 * specified by the single entry parameter.
 */
	public static final short	eOperatorEqual			= 3;

/**
 * An operator used to specify that the conditional formatting criteria is
 * NOT EQUAL - which checks that the underlying cell value is NOT EQUAL
 * to the value specified by the single entry parameter.
 */
	public static final short	eOperatorNotEqual		= 4;

/**
 * An operator used to specify that the conditional formatting criteria is
 * GREATER THAN - which checks that the underlying cell value is 
 * GREATER THAN (not inclusive) to value specified by the single entry parameter.
 */
	public static final short	eOperatorGreaterThan	= 5;

/**
 * An operator used to specify that the conditional formatting criteria is
 * LESS THAN - which checks that the underlying cell value is 
 * LESS (not inclusive) THAN to value specified by the single entry parameter.
 */
	public static final short	eOperatorLessThan 		= 6;

/**
 * An operator used to specify that the conditional formatting criteria is
 * GREATER THAT EQUAL - which checks that the underlying cell value is 
 * GREATER THAN EQUAL (inclusive) to value specified by the single entry parameter.
 */
	public static final short	eOperatorGreaterThanOrEqual	= 7;

/**
 * An operator used to specify that the conditional formatting criteria is
 * LESS THAN EQUAL - which checks that the underlying cell value is 
 * LESS THAN EQUAL (inclusive) to value specified by the single entry parameter.
 */
	public static final short	eOperatorLessThanOrEqual	= 8;

/**
 * Class constructor - the type is set to eTypeCell, and comparison
 * operator to eOperatorBetween.
 * 
 * @param				sheet Sheet of conditional fmt
 */ 	
	public ConditionalFormat(Sheet sheet)
	{
		this((SheetImpl)sheet);
	}

/**
 * Gets the cell format containing the properties of the
 * conditional format. The font and pattern properties are marked as used.
 * @return				the cell format
 */
	public CellFormat getCellFormat()
	{
		BookImpl book = getBook();

		book.getLock();

		try
		{
			CellFormat cellFormat = super.getCellFormat();

			// mark the font and pattern properties as used
			try
			{
				// Undefined values are allowed and the font and pattern property flags are forced
				// to used, so callers see those groups as editable; any failure leaves the format
				// as it is.
				cellFormat.setUndefinedAlwaysAllowed(true);

				cellFormat.setUsed(CellFormat.eFontBold, true);
				cellFormat.setUsed(CellFormat.eFontItalic, true);
				cellFormat.setUsed(CellFormat.eFontStrikeout, true);
				cellFormat.setUsed(CellFormat.eFontUnderline, true);
				cellFormat.setUsed(CellFormat.eFontColor, true);
	
				cellFormat.setUsed(CellFormat.ePattern, true);
				cellFormat.setUsed(CellFormat.ePatternFG, true);
				cellFormat.setUsed(CellFormat.ePatternBG, true);
			}
			catch (Throwable t)
			{
				// failures here are ignored
			}

			// return the cell format
			return cellFormat;
		}
		finally
		{
			book.releaseLock();
		}
	}
	
/**
 * Obtains the formula one stored for the given position on the sheet.
 * Uses the default locale in which to render the formula.
 * @param	row the row position
 * @param	col the column position
 * @return the text of the formula
 */
	public String getFormula1(int row, int col)
	{
		BookImpl book = getBook();	

		book.getLock();

		try
		{
			return (m_formula1.m_formula != null) ?
				book.getCalcEngine().unparse(m_formula1.m_formula, book, null, row, col,
					book.getGroup().getBasicLocaleInfo(536870912)).toString()
				: null;
		}
		finally
		{
			book.releaseLock();
		}
	}

/**
 * Obtains the formula one stored for the given position on the sheet.
 * Uses the current locale in which to render the formula.
 * @param	row the row position to obtain the formula
 * @param	col the column position to obtain the formula
 * @return the text of the formula
 */
	public String getFormula1Local(int row, int col)
	{
		BookImpl book = getBook();	

		book.getLock();

		try
		{
			return (m_formula1.m_formula != null) ?
				book.getCalcEngine().unparse(m_formula1.m_formula, book, null, row, col,
					book.getGroup().getBasicLocaleInfo()).toString()
				: null;
		}
		finally
		{
			book.releaseLock();
		}
	}

/**
 * Obtains the value/formula two stored for the given position on the sheet.
 * Uses the default locale in which to render the formula.
 * @param	row the row position
 * @param	col the column position
 * @return the text of the value/formula
 */
	public String getFormula2(int row, int col)
	{
		BookImpl book = getBook();	

		book.getLock();

		try
		{
			return (m_formula2.m_formula != null) ?
				book.getCalcEngine().unparse(m_formula2.m_formula, book, null, row, col,
					book.getGroup().getBasicLocaleInfo(536870912)).toString()
				: null;
		}
		finally
		{
			book.releaseLock();
		}
	}

/**
 * Obtains the value/formula two stored for the given position on the sheet.
 * Uses the current locale in which to render the formula.
 * @param	row the row position to obtain the formula
 * @param	col the column position to obtain the formula
 * @return the text of the formula
 */
	public String getFormula2Local(int row, int col)
	{
		BookImpl book = getBook();	

		book.getLock();

		try
		{
			return (m_formula2.m_formula != null) ?
				book.getCalcEngine().unparse(m_formula2.m_formula, book, null, row, col,
					book.getGroup().getBasicLocaleInfo()).toString()
				: null;
		}
		finally
		{
			book.releaseLock();
		}
	}

/**
 * The type of the conditional format - see {@link #setType} for 
 * constant values and associated settings. 
 * @return				return the format type
 */
	public short getType()
	{
		return m_eType;
	}

/**
 * The method is used to get the operator used for comparison reasons.  
 * The operator is only a valid comparison if the type is eTypeCell. - see 
 * {@link #setType} for constant values and associated settings. 
 *
 * @return						The comparison operator
 */
	public short getOperator()
	{
		return m_eOperator;
	}

	public void setCellFormat(CellFormat format)
		throws F1Exception
	{
		BookImpl book = getBook();

		book.getLock();

		try
		{
			// update the format's indexes from its values
			format.values2Indexes();

			// initialize the property used flags
			setIsFontDefined(false);
			// All three group flags are cleared first, so groups unused in the given format end up
			// undefined rather than keeping old settings.
			setIsBorderDefined(false);
			setIsPatternDefined(false);

			// font used?
			if (format.isFontUsed())
			{
				// font style defined?
				setIsFontStyleDefined(format.isDefineProp(CellFormat.eFontBold) |
						format.isDefineProp(CellFormat.eFontItalic));
				
				// set the font style properties
				if (isFontStyleDefined())
				{
					// italics?
					setIsFontItalic(format.isFontItalic() && 
						format.isDefineProp(CellFormat.eFontItalic));
		
					// bold?
					setIsFontBold(format.isFontBold() &&
						format.isDefineProp(CellFormat.eFontBold));
				}
					
				// font strikeout defined?
				setIsFontStrikeoutDefined(format.isDefineProp(CellFormat.eFontStrikeout));
				
				if (isFontStrikeoutDefined())
				{
					// strikeout?
					setIsFontStrikeout(format.isFontStrikeout());
				}
					
				// font underline defined?
				setIsFontUnderlineDefined(format.isDefineProp(CellFormat.eFontUnderline));
				
				if (isFontUnderlineDefined())
				{
					// underline?
					setFontUnderline((short) (format.isFontUnderline() ? 1 : 0));
				}				

				// font color defined?
				setIsFontColorDefined(format.isDefineProp(CellFormat.eFontColor));
				
				if (isFontColorDefined())
				{
					// get the color
					setFontColor(format.getFontColorIndex());
				}
				
				// mark the font as being defined if *any* of the font flags are set
				setIsFontDefined(isFontStyleDefined() | isFontStrikeoutDefined()
					| isFontUnderlineDefined() | isFontColorDefined());
			}

			// border used?
			if (format.getBorderFormat().isUsed())
			{
				// set the individual flags
				setIsTopBorderDefined(format.getBorderFormat().isDefineProp(BorderFormat.eBorderTop));
				setIsLeftBorderDefined(format.getBorderFormat().isDefineProp(BorderFormat.eBorderLeft));
				setIsBottomBorderDefined(format.getBorderFormat().isDefineProp(BorderFormat.eBorderBottom));
				setIsRightBorderDefined(format.getBorderFormat().isDefineProp(BorderFormat.eBorderRight));
				
				// mark the border as being defined if *any* of the border flags are set
				setIsBorderDefined(isTopBorderDefined() || isLeftBorderDefined() 
					|| isBottomBorderDefined() || isRightBorderDefined());
				
				// copy the border styles and colors
				getBorder().set(format.border().getStyle(BorderFormat.eBorderLeft).getValue(),
					format.border().getStyle(BorderFormat.eBorderTop).getValue(),
					format.border().getStyle(BorderFormat.eBorderRight).getValue(),
					format.border().getStyle(BorderFormat.eBorderBottom).getValue(),
					format.border().getStyle(BorderFormat.eBorderDiagUp).getValue(),
						
					format.border().getColorIndex(BorderFormat.eBorderLeft), 
					format.border().getColorIndex(BorderFormat.eBorderTop), 
					format.border().getColorIndex(BorderFormat.eBorderRight), 
					format.border().getColorIndex(BorderFormat.eBorderBottom), 
					format.border().getColorIndex(BorderFormat.eBorderDiagUp), 

					format.getBorderFormat().isDefineProp(BorderFormat.eBorderDiagUp), 
					format.getBorderFormat().isDefineProp(BorderFormat.eBorderDiagDown));
			}
	
			// pattern used?
			if (format.isBrushUsed())
			{
				// set the individual flags
				setIsFillPatternDefined(format.isDefineProp(CellFormat.ePattern));

				if (isFillPatternDefined())
				{
					// Pattern and colour indexes are narrowed to a byte, so values above 127 wrap
					// to negatives.
					setFillPattern((byte)format.getPattern());
				}

				setIsPatternFGDefined(format.isDefineProp(CellFormat.ePatternFG));

				if (isPatternFGDefined())
				{
					setFGColor((byte)format.getPatternFGIndex());
				}

				setIsPatternBGDefined(format.isDefineProp(CellFormat.ePatternBG));

				if (isPatternBGDefined())
				{
					setBGColor((byte)format.getPatternBGIndex());
				}
	
				// mark the pattern as being defined if *any* of the pattern flags are set
				setIsPatternDefined(isFillPatternDefined() || isPatternFGDefined()
					|| isPatternBGDefined());
			}			
		}
		finally
		{
			book.releaseLock();
		}
	}

	/**
	 * Turns user text into a formula. A null entry yields null. Text starting with "=" must parse
	 * or the exception propagates. Other text is tried as a date/time, then as a formula, and on
	 * failure is wrapped in double quotes and parsed as a string literal; an empty string yields
	 * null.
	 */
	protected CalcFormula parseEntry(String entry, int row, int col)
		throws F1Exception
	{
		// get the book
		BookImpl book = getBook();

		// if a null (no) entry was selected, then the formula will become null
		CalcFormula formula = null;

		// get the update lock
		book.getLock();
		
		try
		{		
			// check for an entry
			if (entry != null)
			{
				// get the group
				Group group = book.getGroup();
			
				// use the current locale in which to parse the entry here
				BasicLocaleInfo localeInfo = group.getBasicLocaleInfo();
	
				// get a string parser
				StringParser parser = group.getStringParser(entry);
		
				// does the entry start with a "="?
				boolean isFormula = parser.clipChar((short) '=');
				
				try
				{
					// check for a date/time entry
					if (!isFormula && group.tmpDateTime.stringToDateTime(group, parser, null))
					{
						if (group.tmpDateTime.dateTimeToNumber())
						{
							// get the number representing the date time
							formula =
								book.m_cache.getCalcEngine().numberToFormula(group.tmpDateTime.m_nNumber);
						}
						else
						{
							// The date text was recognised but could not become a number, so the
							// parser is rewound and the whole entry is parsed again as a formula.
							parser.restart();
						}
					}
					
					// Only reached with a null formula when the entry was not a convertible
					// date/time.
					if (formula == null)
					{
						// parse the formula - this may throw invalid argument if not a formula
						formula = book.m_cache.getCalcEngine().parse(parser, book, null, row, col,
							8192, null, localeInfo);
					}
				}
				catch (InvalidArgumentException e)
				{
					// rethrow exceptions originally preceeded by a "="
					if (isFormula)
					{
						// rethrow the exception
						throw e;
					}
					else
					{
						// non-empty string - reparse as a quoted string
						if (entry.length() > 0)
						{
							// reinitialize the parser...
							parser.init('"' + entry + '"');
							
							// reparse as string
							formula = book.m_cache.getCalcEngine().parse(parser,
								book, null, row, col, 8192, null, localeInfo);
						}
						else
						{
							// empty string - don't reparse just set null
							formula = null;
						}
					}
				}
				finally
				{
					// release the parser
					group.release(parser);
				}
			}
		}
		finally
		{
			// release the update lock
			book.releaseLock();
		}
		
		// return info
		return formula;
	}

/**
 * Method to set the first entry used for comparison on the conditional format.  The
 * entry can be a formula which refers to other cells on the sheet, a value, or a 
 * function.
 *
 * @param		entry 		The entry to be set
 * @param		row 		The row of the entry
 * @param		col 		The column of the entry
 * @exception F1Exception 	The exception thrown when an entry is set
 */ 	
	public void setEntry1(String entry, int row, int col)
		throws F1Exception
	{
		getBook().getLock();
		try
		{
			// Passing null clears formula one.
			m_formula1.m_formula = parseEntry(entry, row, col);
		}
		finally
		{
			getBook().releaseLock();
		}
	}

/**
 * Used to set the second entry used only with 'Between' and 'Not Between' comparisons on
 * the conditional format.  The entry can be a formula which refers to other cells on 
 * the sheet, a value or a function.
 *
 * @param		entry 		The entry, as a formula, to be set
 * @param		row 		The row of the entry
 * @param		col 		The column of the entry
 * @exception F1Exception 	The exception thrown when an entry is set
 */ 	
	public void setEntry2(String entry, int row, int col)
		throws F1Exception
	{
		getBook().getLock();
		try
		{
			// Passing null clears formula two.
			m_formula2.m_formula = parseEntry(entry, row, col);
		}
		finally
		{
			getBook().releaseLock();
		}
	}

	/**
	 * Parses a formula with no date/time or quoted-string fallback, so invalid text always throws.
	 * A null formula yields null.
	 */
	protected CalcFormula parseFormula(String formula, int row, int col,
		BasicLocaleInfo localeInfo)
		throws F1Exception
	{
		BookImpl book = getBook();

		book.getLock();
		
		try
		{
			// return the formula parsed
			return (formula != null) ?
				book.m_cache.getCalcEngine().parse(formula, book, null, row, col,
					12288, null,
					localeInfo)
				: null;
		}
		finally
		{
			book.releaseLock();
		}
	}

/**
 * Used to set the first formula used for comparison on the conditional format.  The
 * formula can refer to other cells on the sheet.
 *
 * @param		formula 	The formula to be set, in default Locale
 * @param		row 		The row of the formula
 * @param		col 		The column of the formula
 * @exception F1Exception 	The exception thrown when a formula is set
 */ 	
	public void setFormula1(String formula, int row, int col)
		throws F1Exception
	{
		BookImpl book = getBook();

		book.getLock();

		try
		{
			// parse the formula in the default locale
			m_formula1.m_formula = parseFormula(formula, row, col,
				book.getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			book.releaseLock();
		}
	}

	public void setFormula1Local(String formula, int row, int col)
		throws F1Exception
	{
		BookImpl book = getBook();

		book.getLock();

		try
		{
			// parse the formula in the current locale
			m_formula1.m_formula = parseFormula(formula, row, col,
				book.getGroup().getBasicLocaleInfo());
		}
		finally
		{
			book.releaseLock();
		}
	}

/**
 * Used to set the second formula used only with 'Between' and 'Not Between'
 * comparisons on the conditional format.  The formula can refer to 
 * other cells on the sheet.
 *
 * @param		formula 		The formula to be set, in default Locale
 * @param		row 	The row of the formula
 * @param		col 	The column of the formula
 * @exception F1Exception 	The exception thrown when a formula is set
 */ 	
	public void setFormula2(String formula, int row, int col)
		throws F1Exception
	{
		BookImpl book = getBook();

		book.getLock();

		try
		{
			// parse the formula in the default locale
			m_formula2.m_formula = parseFormula(formula,
				row, col, book.getGroup().getBasicLocaleInfo(536870912));
		}
		finally
		{
			book.releaseLock();
		}
	}

/**
 * Used to set the second formula used only with 'Between' and 'Not Between'
 * comparisons on the conditional format.  The formula can refer to 
 * other cells on the sheet.
 *
 * @param		formula 	The formula to be set, in the current Locale
 * @param		row 	The row of the formula
 * @param		col 	The column of the formula
 * @exception F1Exception 	The exception thrown when a formula is set
 */ 	
	public void setFormula2Local(String formula, int row, int col)
		throws F1Exception
	 {
	 	BookImpl book = getBook();

		book.getLock();
		try
		{
			// parse the formula in the current locale
			m_formula2.m_formula = parseFormula(formula,
				row, col, book.getGroup().getBasicLocaleInfo());
		}
		finally
		{
			book.releaseLock();
		}
	}

/**
 * If the type is eTypeCell, then the operator is used for comparison reasons.  This
 * method is used to set the operator; for other types the operator becomes eOperatorNone.
 *
 * @param		eOperator 	The operator to be set
 */ 	
	public void setOperator(short eOperator)
	{
		// Setting the operator that is already current is a no-op, even when the type would
		// otherwise force eOperatorNone.
		if (eOperator != m_eOperator)
		{
			switch (m_eType)
			{
			case eTypeCell:
				m_eOperator = eOperator;
				break;
	
			// Only cell-type formats keep a real operator; any other type forces eOperatorNone.
			case eTypeFormula:
			default:
				m_eOperator = eOperatorNone;
				break;
			}
		}
	}

/**
 * This method is used to set the type of the conditional format.  Conditional formatting can
 * be either based on a formula or on a simple values comparison.  If the type is eTypeCell,
 * the operator is used for comparison reasons.
 * <P><UL><LI>
 * <code>{@link #eTypeNone}</code> - The condition
* will be considered empty, the cell format properties will not be
* applied under any circumstance
 * </LI><LI> 
 * <code>{@link #eTypeCell}</code> - The operator will be
* used to compare the underlying cell value with the expression in formula one
* (and formula two if using BETWEEN or NOT BETWEEN)
 * </LI><LI>
 * <code>{@link #eTypeFormula}</code> - The formula in formula 
* one will be used as a boolean condition, and evaluated directly to determine
* if the properties should be applied, or not.  <b>The cell format will be
* applied if the expression is TRUE</b>, otherwise the format will be
* removed / not applied.
 * </LI></UL>
 *
 * @param		type 				The type used
 */ 	
	public void setType(short type)
	{			
		// Changing the type resets the operator: Between for cell and unknown types, None for
		// formula types. Call setType before setOperator, or the chosen operator is lost.
		if (type != m_eType)
		{
			m_eType = type;
	
			switch (m_eType)
			{
			case eTypeFormula:
				m_eOperator = eOperatorNone;
				break;
		
			case eTypeCell:
			default:
				m_eOperator = eOperatorBetween;
				break;
			}
		}
	}

/**
 * The first conditional format formula
 */
	public CalcFormulaContainerImpl m_formula1;

/**
 * The second conditional format formula
 */
	public CalcFormulaContainerImpl m_formula2;

/**
 * the type of the conditional format
 */ 	
	private short m_eType;

/**
 * the operation used for comparison reasons if of eTypeCell
 */ 	
	private short m_eOperator;

/**
 * The holder of the first calc value
 */
	transient Value m_value1;

/**
 * The holder of the second calc value
 */
	transient Value m_value2;

/**
 * Returns true if neither formula is set, or if no font, border or pattern
 * is defined
 */
	public boolean isEmpty()
	{
		// True when both formulas are null, or when none of font, border or pattern is defined,
		// since either way nothing can be applied.
		return ((m_formula1.m_formula == null) && (m_formula2.m_formula == null))
			|| !(isFontDefined() | isBorderDefined() | isPatternDefined());
	}

	public Mutable newInstance(com.f1j.util.CopyInfo copyInfo)
	{
		CopyInfo cinfo = (CopyInfo)copyInfo;
		// use the sheet in the copy info if the copy info is from undo
		// or the copy is between sheets
		SheetImpl ss = (cinfo.isUndo() || cinfo.isCopyBetweenSheets()) ?
			cinfo.getDstSheet() : getSheet();
		return new ConditionalFormat(ss);
	}

	public void copy(Const c, com.f1j.util.CopyInfo copyInfo)
	{
		super.copy(c, copyInfo);

		ConditionalFormat format = (ConditionalFormat) c;
		CopyInfo cinfo = (CopyInfo)copyInfo;

		m_eType = format.m_eType;
		m_eOperator = format.m_eOperator;
		// Formulas are cloned with the copy info rather than shared, so the copy's references can
		// be adjusted independently.
		m_formula1.m_formula =
			(format.m_formula1.m_formula != null) ? format.m_formula1.m_formula.clone(cinfo) : null;
		m_formula2.m_formula =
			(format.m_formula2.m_formula != null) ? format.m_formula2.m_formula.clone(cinfo) : null;
	}

	public boolean equals(Const c)
	{
		if (!(c instanceof ConditionalFormat))
			return false;

		ConditionalFormat format = (ConditionalFormat) c;

		// Formulas compare by reference, so two formats whose formulas are separately parsed but
		// textually identical are not equal.
		return  m_eType == format.m_eType &&
				m_eOperator == format.m_eOperator &&
				m_formula1.m_formula == format.m_formula1.m_formula &&
				m_formula2.m_formula == format.m_formula2.m_formula &&
				super.equals(format);
	}

	/**
	 * Reports whether the given cell at row and col satisfies this condition. Formulas are
	 * evaluated relative to that position, so the same format can give different answers for
	 * different cells.
	 */
	boolean meetsCriteria(Cell cell, int row, int col)
	{
		boolean bMeets = false;

		CalcEngine calcEngine = getBook().m_cache.getCalcEngine();

		// Without a calc engine nothing can be evaluated, so the criteria are reported as not met.
		if (calcEngine != null)
		{
			// The value holders are transient and created lazily from the engine, then reused
			// across calls, so this method is not reentrant for one instance.
			if (m_value1 == null)
				m_value1 = (Value)calcEngine.getValue();

			// When formula one is null, m_value1 is not refreshed and keeps its previous result,
			// so the comparison uses a stale or fresh engine value.
			if (m_formula1.m_formula != null)
				((CalcValue) m_value1).copy(calcEngine.evaluate(m_formula1.m_formula,
					getSheet(), row, col, true));

			switch (m_eType)
			{
			case eTypeCell:
				// A null cell never meets a cell-type criterion, whatever the operator.
				if (cell != null)
				{
					// The sign of compare carries the relation: negative means the cell is below
					// the value, zero equal, positive above.
					int result1 = cell.compare(m_value1);

					switch (m_eOperator)
					{
					// An operator outside the known constants, including eOperatorNone, leaves the
					// bMeets false.
					default:
						break;

					case eOperatorBetween:
					case eOperatorNotBetween:
						// The second holder is created lazily and only for the range operators;
						// the single-operand operators never touch m_value2.
						if (m_value2 == null)
							m_value2 = (Value)calcEngine.getValue();
						// When no second formula is set, m_value2 keeps whatever it held from an
						// earlier evaluation, or the engine's fresh value on first use.
						if (m_formula2.m_formula != null)
							((CalcValue)m_value2).copy(calcEngine.evaluate(m_formula2.m_formula,
								getSheet(), row, col, true));
						int result2 = cell.compare(m_value2);
						// The two bounds may come in either order: the value passes when it lies
						// between them inclusively, so bounds of 10 and 5 accept 5, 7 and 10
						// alike.
						bMeets = (((result1 >= 0) && (result2 <= 0)) || ((result2 >= 0) && (result1 <= 0)));
						// NotBetween is the exact negation of Between, so a value equal to either
						// bound never matches NotBetween.
						if (m_eOperator == eOperatorNotBetween)
							bMeets = !bMeets;
						break;

					case eOperatorEqual:
						bMeets = (result1 == 0);
						break;

					case eOperatorNotEqual:
						bMeets = (result1 != 0);
						break;

					case eOperatorGreaterThan:
						bMeets = (result1 > 0);
						break;

					case eOperatorLessThan:
						bMeets = (result1 < 0);
						break;

					case eOperatorGreaterThanOrEqual:
						bMeets = (result1 >= 0);
						break;

					case eOperatorLessThanOrEqual:
						bMeets = (result1 <= 0);
						break;
					}
				}
				break;

			case eTypeFormula:
				// For a formula-type condition only formula one matters; its result is read as a
				// logical, and the operator is ignored.
				bMeets = m_value1.getLogical(getBook().getGroup());
				break;

			// eTypeNone and unknown types never meet the criteria.
			default:
				break;
			}
		}

		return bMeets;
	}

/**
 * This method is used to add the conditional formatting to the default cell
 * format.  Any properties that are defined will be applied to the passed format
 * 
 * @param				format The cell format to which to add the conditional format
 */ 	
	void addToFormat(Format format)
	{
		// The font is cloned before it is changed so the shared font of the base format is not
		// altered.
		if (isFontDefined())
		{
			format.m_font = (Font)format.m_font.clone(
				getSheet().m_book.getNullCopyInfo());

			if (isFontStyleDefined())
			{
				format.m_font.m_bBold = isFontBold();
				format.m_font.m_bItalic = isFontItalic();
			}

			if (isFontStrikeoutDefined())
				format.m_font.m_bStrikeout = isFontStrikeout();
			if (isFontUnderlineDefined())
				format.m_font.m_bUnderline = (getFontUnderline() != 0);
			if (isFontColorDefined())
				format.m_font.m_nPalIndex = getFontColor();

			format.m_bUseFont = true;
		}

		if (isBorderDefined())
		{
			if (isTopBorderDefined())
			{
				format.m_border.m_nTopStyle = getBorder().m_nTopStyle;
				format.m_border.m_nTopColor = getBorder().m_nTopColor;
			}

			if (isLeftBorderDefined())
			{
				format.m_border.m_nLeftStyle = getBorder().m_nLeftStyle;
				format.m_border.m_nLeftColor = getBorder().m_nLeftColor;
			}

			if (isBottomBorderDefined())
			{
				format.m_border.m_nBottomStyle = getBorder().m_nBottomStyle;
				format.m_border.m_nBottomColor = getBorder().m_nBottomColor;
			}

			if (isRightBorderDefined())
			{
				format.m_border.m_nRightStyle = getBorder().m_nRightStyle;
				format.m_border.m_nRightColor = getBorder().m_nRightColor;
			}

			format.m_bUseBorder = true;
		}

		// A defined pattern whose fill pattern is zero is not applied at all, so foreground and
		// background colours alone have no effect.
		if (isPatternDefined() && (getFillPattern() != 0))
		{
			if (isFillPatternDefined())
				format.m_nFillPattern = getFillPattern();
			if (isPatternFGDefined())
				format.m_nFGColor = getFGColor();
			if (isPatternBGDefined())
				format.m_nBGColor = getBGColor();
			format.m_bUsePattern = true;
		}
	}
	
	public String toString()
	{
		return super.toString();
	}

/**
 * Marks both formulas, where set, as used
 */
	public void setFormulasAsUsed()
	{
		if (m_formula1.m_formula != null)
			m_formula1.m_formula.setUsed();
		if (m_formula2.m_formula != null)
			m_formula2.m_formula.setUsed();
	}

	/**
	 * A new format starts as a cell-type Between condition with both formula containers present
	 * but empty, so m_formula1 and m_formula2 are never null.
	 */
	ConditionalFormat(SheetImpl sheet)
	{	
		super(sheet);
		m_formula1 = new CalcFormulaContainerImpl();
		m_formula2 = new CalcFormulaContainerImpl();
		m_eType = eTypeCell;
		m_eOperator = eOperatorBetween;
	}

	public class CalcFormulaContainerImpl
		implements CalcFormulaContainer
	{
		public CalcFormula m_formula;

		public CalcFormulaContainerImpl()
		{
		}

		public CalcFormula getFormula()
		{
			return m_formula;
		}

		public SheetImpl getSheet()
		{
			return ConditionalFormat.this.getSheet();
		}

		/**
		 * Reports no change counting, so setLastChangeCount is deliberately empty.
		 */
		public boolean hasChangeCount()
		{
			return false;
		}

		public void setLastChangeCount(int changeCount)
		{
		}

		/**
		 * Installs the new formula and returns the previous one, which may be null.
		 */
		public CalcFormula swapFormula(CalcFormula calcFormula)
		{
			CalcFormula calcFormula2 = m_formula;
			m_formula = calcFormula;
			return calcFormula2;
		}
	}

	public static class Array extends com.f1j.util.Array
	{
		private ConditionalFormat[] m_items;

		public Array()
		{
			super(ConditionalFormat.class);
		}

		protected void setObjects(Object[] objects)
		{
			super.setObjects(objects);
			// The cached typed view must be refreshed whenever the backing objects are replaced,
			// or get would read the old array.
			m_items = (ConditionalFormat[]) objects;
		}

		protected ConditionalFormat get(int i)
		{
			return m_items[i];
		}
	}
}
