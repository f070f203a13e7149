/*
 * Evaluates a group of spreadsheet functions: power and angle conversion, area and blank counting,
 * INFO and CELL lookups, date differences, character-counting text functions, SUBTOTAL, ROMAN,
 * HYPERLINK, SUMPRODUCT and pivot-table lookups. The no-argument constructor creates one instance
 * per function, and each instance remembers an internal ID that picks a branch in one of the two
 * evaluate overloads. The fixed-argument overload handles the first ID group, and the overload
 * that takes countArgs handles the second. The two groups reuse the same numbers, so an ID means
 * something only together with the overload that receives it. Each branch reads its arguments from
 * the value buffer and overwrites the first argument's slot with the result or an error code.
 * SUBTOTAL collects its running count, sum, sum of squares, product, minimum and maximum in
 * scratch fields on the Evaluator. subTotalEnum adds values to them, and subTotalFinish turns them
 * into the result.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.Format;
import com.f1j.ss.Helpers;
import com.f1j.ss.Row;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.pivot.PivotRangeImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.DateTime;
import com.f1j.util.StringIterator;
import com.f1j.util.ValueArray;
import com.f1j.util.WeightTable;

/**
 * Each instance stands for one spreadsheet function; the class holds no per-call state beyond what
 * it writes into the Value slots and the Evaluator.
 */
class MiscFuncs extends Func
{
	/**
	 * Chooses the switch branch in evaluate; because both ID groups start at 0, the same number
	 * selects different functions depending on which overload runs.
	 */
	byte m_nInternalID;

	/**
	 * Internal IDs for the fixed-argument evaluate(Evaluator, Value[], int).
	 */
	static final byte idPower       = 0;
	static final byte idRadians     = 1;
	static final byte idDegrees     = 2;
	static final byte idAreas       = 3;
	static final byte idCountBlank  = 4;

	static final byte idInfo        = 5;

	static final byte idDateDif     = 6;
	
	static final byte idReplaceB   = 7;

	static final byte idMidB       = 8;
	static final byte idLenB      = 9;
	static final byte idASC       = 10;
	static final byte idDBCS      = 11;

	/**
	 * Internal IDs for evaluate(Evaluator, Value[], int, int); they overlap numerically with the
	 * group above, for example idSubtotal equals idPower.
	 */
	static final byte idSubtotal   = 0;
	static final byte idRoman      = 1;
	static final byte idHyperlink  = 2;
	static final byte idSumProduct = 3;

	static final byte idRegisterID = 4;
        static final byte idCell       = 5;
	
	static final byte idFindB        	= 6;
	static final byte idSearchB        	= 7;
	static final byte idLeftB        	= 8;
	static final byte idRightB        	= 9;
	static final byte idGetPivotData    = 10;
    
	/**
	 * Function numbers accepted as SUBTOTAL's first argument; the idSubtotal branch rejects
	 * anything outside 1 to 11, which is exactly this list.
	 */
	private static final byte sbAverage = 1;
	private static final byte sbCount   = 2;
	private static final byte sbCountA  = 3;
	private static final byte sbMax     = 4;
	private static final byte sbMin     = 5;
	private static final byte sbProduct = 6;
	private static final byte sbStdev   = 7;
	private static final byte sbStdevP  = 8;
	private static final byte sbSum     = 9;
	private static final byte sbVar     = 10;
	private static final byte sbVarP    = 11;

	/**
	 * Positions in cellTypes: the CELL branch uses the index of the matching keyword as its info
	 * type, and idCellError, one past the last keyword, means no keyword matched.
	 */
	private static final byte idAcross             = 0;
	private static final byte idAddress            = 1;
	private static final byte idBackgroundColor    = 2;
	private static final byte idBold               = 3;
	private static final byte idBottomBorder       = 4;
	private static final byte idBottomBorderColor  = 5;
	private static final byte idCol                = 6;
	private static final byte idColor              = 7;
	private static final byte idContents           = 8;
	private static final byte idCoord              = 9;
	private static final byte idDataType           = 10;
	private static final byte idFileDate           = 11;
	private static final byte idFilename           = 12;
	private static final byte idFontFace           = 13;
	private static final byte idFontSize           = 14;
	private static final byte idFormat             = 15;
	private static final byte idFormulaType        = 16;
	private static final byte idHAlign             = 17;
	private static final byte idHeight             = 18;
	private static final byte idItalic             = 19;
	private static final byte idLeftBorder         = 20;
	private static final byte idLeftBorderColor    = 21;
	private static final byte idOrientation        = 22;
	private static final byte idParens             = 23;
	private static final byte idPattern            = 24;
	private static final byte idPatternColor       = 25;
	private static final byte idPrefix             = 26;
	private static final byte idProtect            = 27;
	private static final byte idRightBorder        = 28;
	private static final byte idRightBorderColor   = 29;
	private static final byte idRotation           = 30;
	private static final byte idRow                = 31;
	private static final byte idSheet              = 32;
	private static final byte idSheetName          = 33;
	private static final byte idTextColor          = 34;
	private static final byte idTopBorder          = 35;
	private static final byte idTopBorderColor     = 36;
	private static final byte idType               = 37;
	private static final byte idUnderLine          = 38;
	private static final byte idVAlign             = 39;
	private static final byte idWidth              = 40;
	private static final byte idWrap               = 41;
	private static final byte idCellError	       = 42;

	/**
	 * Must stay in the same order as the id constants above, because the array index is the type
	 * ID; a new keyword needs its own constant and idCellError moved past it. Matching is
	 * case-insensitive, so the mixed-case entry still matches any spelling.
	 */
	private static final CharBuffer [] cellTypes = 
	{
		new CharBuffer ("across"),
		new CharBuffer ("address"),
		new CharBuffer ("backgroundcolor"),
		new CharBuffer ("bold"),
		new CharBuffer ("bottomborder"),
		new CharBuffer ("bottombordercolor"),
		new CharBuffer ("col"),
		new CharBuffer ("color"),
		new CharBuffer ("contents"),
		new CharBuffer ("coord"),
		new CharBuffer ("datatype"),
		new CharBuffer ("filedate"),
		new CharBuffer ("filename"),
		new CharBuffer ("fontface"),
		new CharBuffer ("fontsize"),
		new CharBuffer ("format"),
		new CharBuffer ("formulatype"),
		new CharBuffer ("halign"),
		new CharBuffer ("height"),
		new CharBuffer ("italic"),
		new CharBuffer ("leftborder"),
		new CharBuffer ("leftbordercolor"),
		new CharBuffer ("orientation"),
		new CharBuffer ("parentheses"),
		new CharBuffer ("pattern"),
		new CharBuffer ("patterncolor"),
		new CharBuffer ("prefix"),
		new CharBuffer ("protect"),
		new CharBuffer ("rightborder"),
		new CharBuffer ("rightbordercolor"),
		new CharBuffer ("rotation"),
		new CharBuffer ("row"),
		new CharBuffer ("sheet"),
		new CharBuffer ("sheetname"),
		new CharBuffer ("textcolor"),
		new CharBuffer ("topborder"),
		new CharBuffer ("topbordercolor"),
		new CharBuffer ("type"),
		new CharBuffer ("underLine"),
		new CharBuffer ("valign"),
		new CharBuffer ("width"),
		new CharBuffer ("wrap")
	};

	/**
	 * Positions in infoTypes for INFO; idInfoError equals the number of entries, so it is what the
	 * lookup loop leaves behind when no name matches.
	 */
	private static final byte idAuthor             =  0;
	private static final byte idCreationDate       =  1;
	private static final byte idEditingTime        =  2;
	private static final byte idDBReturnCode       =  3;
	private static final byte idDBDriverMessage    =  4;
	private static final byte idDBRecordCount      =  5;
	private static final byte idDirectory          =  6;
	private static final byte idLastRevisionBy     =  7;
	private static final byte idLastRevisionDate   =  8;
	private static final byte idMacroStep          =  9;
	private static final byte idMacroTrace         = 10;
	private static final byte idMemAvail           = 11;
	private static final byte idMemUsed            = 12;
	private static final byte idMode               = 13;
	private static final byte idNumFile            = 14;
	private static final byte idOrigin             = 15;
	private static final byte idOSReturnCode       = 16;
	private static final byte idOSVersion          = 17;
	private static final byte idRecalc             = 18;
	private static final byte idRelease            = 19;
	private static final byte idSetupUserName      = 20;
	private static final byte idScreenHeight       = 21;
	private static final byte idScreenWidth        = 22;
	private static final byte idSelection          = 23;
	private static final byte idSelectionPart      = 24;
	private static final byte idSelectionType      = 25;
	private static final byte idSystem             = 26;
	private static final byte idTotMem             = 27;
	private static final byte idWinDir             = 28;
	private static final byte idWorksheetNumber    = 29;
	private static final byte idWorksheetSize      = 30;
	private static final byte idInfoError          = 31;

	/**
	 * Same ordering rule as cellTypes: the array index is the INFO type ID used in the switch.
	 */
	private static final CharBuffer [] infoTypes = 
	{
		new CharBuffer ("author"),
		new CharBuffer ("creation-date"),
		new CharBuffer ("editing-time"),
		new CharBuffer ("dbreturncode"),
		new CharBuffer ("dbdrivermessage"),
		new CharBuffer ("dbrecordcount"),
		new CharBuffer ("directory"),
		new CharBuffer ("last-revision-by"),
		new CharBuffer ("last-revision-date"),
		new CharBuffer ("macro-step"),
		new CharBuffer ("macro-trace"),
		new CharBuffer ("memavail"),
		new CharBuffer ("memused"),
		new CharBuffer ("mode"),
		new CharBuffer ("numfile"),
		new CharBuffer ("origin"),
		new CharBuffer ("osreturncode"),
		new CharBuffer ("osversion"),
		new CharBuffer ("recalc"),
		new CharBuffer ("release"),
		new CharBuffer ("setup-user-name"),
		new CharBuffer ("screen-height"),
		new CharBuffer ("screen-width"),
		new CharBuffer ("selection"),
		new CharBuffer ("selection-part"),
		new CharBuffer ("selection-type"),
		new CharBuffer ("system"),
		new CharBuffer ("totmem"),
		new CharBuffer ("windir"),
		new CharBuffer ("worksheet-number"),
		new CharBuffer ("worksheet-size")
	};

	/**
	 * Positions in dateDifTypes for DATEDIF's unit argument; idDDError is the no-match value left
	 * by the lookup loop.
	 */
	private static final byte idDDYear      = 0;
	private static final byte idDDMonth     = 1;
	private static final byte idDDDay       = 2;
	private static final byte idDDMonthDay  = 3;
	private static final byte idDDYearMonth = 4;
	private static final byte idDDYearDay   = 5;
	private static final byte idDDError     = 6;

	private static final CharBuffer [] dateDifTypes =
	{
		new CharBuffer ("Y"),
		new CharBuffer ("M"),
		new CharBuffer ("D"),
		new CharBuffer ("MD"),
		new CharBuffer ("YM"),
		new CharBuffer ("YD")
	};

	/**
	 * System property keys read through doProperty for INFO directory, osversion and system.
	 */
	private static final String pathDirString    = "user.dir";
	private static final String osVersionString  = "os.version";
	private static final String systemNameString = "os.name";	

	/**
	 * Returned as text for INFO("release").
	 */
	private static final String f1jVersionString = "11.0.1.157";
    
	/**
	 * Fixed text answers for INFO macro-step/macro-trace and for the two recalc states.
	 */
	private static final String noString               = "No";
	private static final String f1jAutomaticString     = "Automatic";
	private static final String f1jManualString        = "Manual";

	/**
	 * Single-letter codes returned by CELL datatype, type and formulatype for blank, text, error
	 * code 7, other errors and other values.
	 */
	private static final String blankString            = "b";
	private static final String labelString            = "l";
	private static final String naString               = "n";
	private static final String errorString            = "e";
	private static final String valueString            = "v";

	/**
	 * The formula-cell counterparts used only by CELL formulatype.
	 */
	private static final String formulaLabelString     = "fl";
	private static final String formulaNAString        = "fn";
	private static final String formulaErrorString     = "fe";
	private static final String formulaValueString     = "fv";
                                                          
	// prefix characters indexed by the horizontal alignment
	private static final String [] prefixStrings =
	{
		"'",
		"'",
		"^",
		"\"",
		"\\",
		"'",
		"^"
	};

	private static final String f1jChartString = "CHART";
	private static final String f1jRangeString = "RANGE";

	/**
	 * Builds one instance for each function handled here, pairing the public function ID with its
	 * internal ID and setting its write flags. This class keeps no reference to the instances it
	 * creates. Only GETPIVOTDATA and HYPERLINK get the other write-flag value and a delete flag.
	 */
	MiscFuncs ()
	{
		MiscFuncs func;

		new MiscFuncs (ePower, idPower).m_eWriteFlags = 4128;
		new MiscFuncs (eRadians, idRadians).m_eWriteFlags = 4128;
		new MiscFuncs (eDegrees, idDegrees).m_eWriteFlags = 4128;
		new MiscFuncs (eAreas, idAreas).m_eWriteFlags = 4128;

                // GETPIVOTDATA is the only entry from the second ID group created before the rest
                // of the first group; order here has no effect on dispatch.
                func = new MiscFuncs (eGetPivotData, idGetPivotData);
                func.m_eWriteFlags = 4144;
                func.m_eWriteDeleteFlags = 16;

                new MiscFuncs (eCell, idCell).m_eWriteFlags = 4128;
		new MiscFuncs (eCountBlank, idCountBlank).m_eWriteFlags = 4128;
		new MiscFuncs (eInfo, idInfo).m_eWriteFlags = 4128;

		new MiscFuncs (eSubtotal, idSubtotal).m_eWriteFlags = 4128;
		new MiscFuncs (eRoman, idRoman).m_eWriteFlags = 4128;
		func = new MiscFuncs (eHyperlink, idHyperlink);
		func.m_eWriteFlags = 4144;
		func.m_eWriteDeleteFlags = 16;

		new MiscFuncs (eSumProduct, idSumProduct).m_eWriteFlags = 4128;

		new MiscFuncs (eRegisterID, idRegisterID).m_eWriteFlags = 4128;
		
		new MiscFuncs (eDateDif, idDateDif).m_eWriteFlags = 4128;
		
		new MiscFuncs (eFindB, idFindB).m_eWriteFlags = 4128;
		new MiscFuncs (eSearchB, idSearchB).m_eWriteFlags = 4128;
		
		new MiscFuncs (eReplaceB, idReplaceB).m_eWriteFlags = 4128;
		
		new MiscFuncs (eLeftB, idLeftB).m_eWriteFlags = 4128;
		new MiscFuncs (eRightB, idRightB).m_eWriteFlags = 4128;
		
		new MiscFuncs (eMidB, idMidB).m_eWriteFlags = 4128;
		new MiscFuncs (eLenB, idLenB).m_eWriteFlags = 4128;
		
		new MiscFuncs (eASC, idASC).m_eWriteFlags = 4128;
		new MiscFuncs (eDBCS, idDBCS).m_eWriteFlags = 4128;
	}

	/**
	 * Hands the public function ID to Func and records which evaluate branch handles it.
	 */
	MiscFuncs (short nFuncID, byte nInternalID)
	{
		super (nFuncID);

		m_nInternalID = nInternalID;
	}

	/**
	 * Handles the fixed-argument functions. Most branches find their first argument at
	 * valbuf[valbufCount] and overwrite it with the result. The REPLACEB, MIDB, LENB, ASC and DBCS
	 * branches instead fetch their arguments through the evaluator's stack helpers. When an
	 * argument check fails, the branch writes nothing more and keeps whatever the check left in
	 * the slot.
	 */
	public void evaluate (Evaluator ev, Value [] valbuf, int valbufCount)
	{
		Value val = null;

		switch (m_nInternalID)
		{
			// POWER is delegated entirely to the evaluator, which reads and writes its own stack.
			case idPower:
				ev.power ();
				break;

			// RADIANS and DEGREES convert in place once checkNumber accepts the argument.
			case idRadians:
				val = valbuf [valbufCount];
				if (val.checkNumber (ev))
				{
					val.m_nNumber = radians (val.m_nNumber);
				}
				break;

			case idDegrees:
				val = valbuf [valbufCount];
				if (val.checkNumber (ev))
				{
					val.m_nNumber = degrees (val.m_nNumber);
				}
				break;

			// AREAS: getRegion fills the evaluator's shared m_region from the argument. A region
			// with no areas gives error 1, and a value that is not a reference gives error 3. An
			// incoming error value is left untouched.
			case idAreas:
				val = valbuf [valbufCount];
				if (val.getRegion (ev.m_region))
				{
					if (ev.m_region.getAreaCount () > 0)
					{
						val.setValue (ev.m_region.getAreaCount ());
					}
					else
					{
						val.setError ((short) 1);
					}
				}
				else if (!val.isError ())
				{
					val.setError ((short) 3);
				}
				break;

			// COUNTBLANK is computed as the number of cells in the range minus the COUNTA result.
			case idCountBlank:
				{
					double nCount;

					val = valbuf [valbufCount];

					if (val.checkRange ())
					{
						// The cell total must be taken before the COUNTA evaluation, because that
						// call leaves its count in this same slot, which is then read back. For
						// example, a 3 by 4 range with 5 filled cells gives 12 - 5 = 7. A
						// non-numeric COUNTA result, such as an error, is left as the answer.
						nCount  = val.getColCount() * val.getRowCount();
						ev.evaluateListArgsFunc(ev.m_calcEngine.m_countaFunc, 1, valbufCount, true);
						if (val.isNumber())
						{
							val.m_nNumber = nCount - val.m_nNumber;
						}
					}
				}
				break;

			// INFO: the type argument must be text, otherwise error 3.
			case idInfo:
				{
					val = valbuf[valbufCount];
					if (val.checkText(ev))
					{
						int nIndex;

						SheetImpl sheet;

						CharBuffer typeStr = val.m_text;
						
						// A case-insensitive scan of infoTypes; with no match nIndex stops at
						// idInfoError, which the switch below turns into error 3.
						for (nIndex = 0; nIndex < idInfoError; nIndex++)
							if (infoTypes[nIndex].equalsIgnoreCase(typeStr))
								break;

						// Only some recognised names have an answer here; every other known name
						// falls to the default case and gets error 7.
						switch (nIndex)
						{
							case idMacroStep:
							case idMacroTrace:
							{
								val.setValueWithoutException(noString);
								break;
							}

							// Memory figures come from the Java Runtime heap, not the operating
							// system: memavail is free heap, memused is total minus free, and
							// totmem is total heap. For example, a 64 MB heap with 24 MB free
							// gives memused of 40 MB, expressed in bytes.
							case idMemAvail:
							{
								val.setValue (Runtime.getRuntime().freeMemory());
								break;
							}

							case idMemUsed:
							{
								val.setValue(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
								break;
							}

							// mode always reports 1 and osreturncode always 0.
							case idMode:
							{
								val.setValue(1.0);
								break;
							}

							case idOSReturnCode:
							{
								val.setValue(0.0);
								break;
							}

							// The recalc text follows the book's automatic-recalculation flag at
							// the moment of evaluation.
							case idRecalc:
							{
								val.setValueWithoutException(ev.m_book.isAutoRecalc()
										? f1jAutomaticString
										: f1jManualString);
								break;
							}

							// directory, osversion and system read Java system properties;
							// doProperty turns a refused read into error 10.
							case idDirectory:
							{
								doProperty (val, pathDirString);
								break;
							}

							case idOSVersion:
							{
								doProperty (val, osVersionString);
								break;
							}

							case idRelease:
							{
								val.setValueWithoutException(f1jVersionString);
								break;
							}

							case idSystem:
							{
								doProperty (val, systemNameString);
								break;
							}

							case idTotMem:
							{
								val.setValue (Runtime.getRuntime().totalMemory());
								break;
							}

							case idInfoError:
							{
								val.setError ((short) 3);
								break;
							}

							// worksheet-number is taken from the evaluator's current sheet, and
							// there is error 1 when there is none.
							case idWorksheetNumber:
							{
								sheet = ev.getSheet();
								if (sheet != null)
								{
									val.setValue(sheet.getSheetNumber());
								}
								else
								{
									val.setError ((short) 1);
								}
								break;
							}

							default:
							{
								// all other known types are not available
								val.setError ((short) 7);
								break;
							}
						}
					}
					else
					{
						val.setError ((short) 3);
					}
				}
				break;

			// DATEDIF needs a start serial, an end serial and a unit text at valbufCount + 2; any
			// failed check pops the three arguments instead.
			case idDateDif:
			{	
				if (ev.check2Numbers (valbufCount) && valbuf[valbufCount + 2].checkText(ev))
				{
					val = valbuf[valbufCount];
					// Serial numbers are truncated to whole days, so fractional time parts never
					// affect the result.
					int nStartDate = (int)val.m_nNumber;

					int nEndDate = (int)valbuf[valbufCount + 1].m_nNumber;

					CharBuffer typeStr = valbuf[valbufCount + 2].m_text;

					// m_date1 and m_date2 are scratch DateTime objects owned by the evaluator;
					// numberToDate overwrites their fields, so their values only hold for this
					// call.
					DateTime startDate = ev.m_date1;
					DateTime endDate = ev.m_date2;
					
					// Both serials must convert, and the end may not be before the start,
					// otherwise the result is error 6.
					if (startDate.numberToDate (nStartDate, 0) && endDate.numberToDate(nEndDate, 0) && nEndDate >= nStartDate)
					{
						int nIndex;

						// A case-insensitive unit lookup; an unknown unit leaves nIndex at
						// idDDError, which gives error 6.
						for (nIndex = 0; nIndex < idDDError; nIndex++)
							if (dateDifTypes[nIndex].equalsIgnoreCase(typeStr))
								break;
							
						switch (nIndex)
						{
							// Whole years: the year difference, less one when the end month and
							// day have not yet reached the start month and day. For example, years
							// 3 apart with start month 5 day 20 and end month 5 day 19 gives 3 - 1
							// = 2, while end day 20 gives 3.
							case idDDYear:  // YY
								val.setValue((double)((endDate.m_nYear - startDate.m_nYear) - (((endDate.m_nMonth >= startDate.m_nMonth) && !((endDate.m_nMonth == startDate.m_nMonth) && (endDate.m_nDay < startDate.m_nDay))) ? 0 : 1)));
								break;
								
							case idDDMonth: // MM
								// Whole months: 12 times the year difference plus the month
								// difference, less one when the end day is before the start day.
								// For example, start month 1 day 31 and end one year later month 3
								// day 1 gives 12 + 2 - 1 = 13.
								val.setValue((double)((12 * (endDate.m_nYear - startDate.m_nYear) + (endDate.m_nMonth - startDate.m_nMonth)) - ((endDate.m_nDay < startDate.m_nDay) ? 1 : 0)));
								break;
								
							case idDDDay: // DD
								// Days come straight from the serials, so no calendar fields are
								// involved.
								val.setValue(nEndDate - nStartDate);
								break;

							// Days ignoring months and years. When the end day is smaller, the
							// method borrows the length of the month before the end month, and
							// January wraps to December. For example, start day 25 and end day 10
							// with end month 3 in a non-leap year gives 10 + 28 - 25 = 13.
							case idDDMonthDay: // MD
								{
									short startDay = startDate.m_nDay;
									short endDay = endDate.m_nDay;
									if (endDay >= startDay)
										{
										val.setValue(endDay - startDay);
									}
									else
									{
										int nWorkMonth = endDate.m_nMonth - 1;
										if (nWorkMonth == 0)
											{
											nWorkMonth = 12;
										}
										val.setValue(endDay + DateTime.getDaysInMonth(nWorkMonth, endDate. m_nYear) - startDay);
									}
								}
								break;

							case idDDYearMonth: // YM
								{
									// Months ignoring years. It adds 12 when the end month is not
									// after the start month, takes one off for an earlier end day,
									// then folds 12 back to 0. For example, start month 10 day 5
									// and end month 3 day 1 gives 3 - 10 + 12 - 1 = 4. The same
									// month and day gives 12, which is folded to 0.
									int months = endDate.m_nMonth - startDate.m_nMonth + ((endDate.m_nMonth <= startDate.m_nMonth) ? 12 : 0) - ((endDate.m_nDay < startDate.m_nDay) ? 1 : 0);
									if (months == 12)
										{
										months = 0;
									}
									val.setValue(months);
								}
								break;
								
							// Days ignoring years, from day-of-year numbers. When the end's
							// day-of-year is not smaller, one day is removed on whichever side is
							// in a leap year past February, so both dates count as if in years of
							// equal length. Otherwise the start year's length is added to wrap.
							// For example, day 300 to day 40 with a non-leap start year gives 40 +
							// 365 - 300 = 105.
							case idDDYearDay: // YD
								{
									int base = startDate.getDayOfYear();
									int end  = endDate.getDayOfYear();
									
									if (end >= base)
										{
										if (DateTime.isLeapYear(startDate.m_nYear) && !DateTime.isLeapYear(endDate.m_nYear) && (endDate.m_nMonth > 2))
											{
											base--;
										}
										
										if (!DateTime.isLeapYear(startDate.m_nYear) && DateTime.isLeapYear(endDate.m_nYear) && (endDate.m_nMonth >= 3))
											{
											end--;
										}
										val.setValue (end - base);
									}
									else
									{
										int iDaysPerYear = 365;
										if (DateTime.isLeapYear(startDate.m_nYear))
											{
											iDaysPerYear = 366;
										}
										val.setValue (end + iDaysPerYear - base);
									}
								}
								break;

							case idDDError:
								val.setError ((short) 6);
								break;
								
							default:
								break;
						}
					}
					else
					{
						val.setError((short) 6);
					}
				}
				else
				{
					// A failed check of the numbers or the unit leaves no result here; the three
					// arguments are popped from the evaluator stack instead.
					ev.pop(3);
				}
			}
			break;
				
			// REPLACEB: arguments are taken from the stack top downward, so the last argument, the
			// new text, is fetched first and the old text last.
			case idReplaceB:
			{
				Value new_text  = ev.getCurVal ();
				Value num_chars = ev.getPreDecVal ();
				Value start_num = ev.getPreDecVal ();
				Value old_text  = ev.getPreDecVal ();

				if (! (old_text.checkText(ev)
						&&
						start_num.checkWord(ev)
						&&
						num_chars.checkWord(ev)
						&&
						new_text.checkText(ev)))
				{
					ev.pop(4);
				}
				else
				{
					int startAt   = (int)start_num.m_nNumber;
					int numChars  = (int)num_chars.m_nNumber;
					
					// The start position is one-based: 0 gives error 3, and any other start is
					// shifted to zero-based for the in-place replace on the old text's buffer,
					// which then holds the result.
					if (startAt == 0)
						{
						old_text.setError((short) 3);
					}
					else
					{
						old_text.m_text.replace (startAt - 1, numChars, new_text.m_text);
					}
				}
			}
			break;

			// MIDB reads its three arguments from the stack top downward, like REPLACEB.
			case idMidB:
			{
				// Standard function (not byte version)
				Value num_chars = ev.getCurVal ();
				Value start_num = ev.getPreDecVal ();
				Value text = ev.getPreDecVal ();
				if (text.checkText(ev) && start_num.checkWord(ev) && num_chars.checkWord(ev))
				{
					int startAt = (int)start_num.m_nNumber - 1;
					int numChars = (int)num_chars.m_nNumber;
					
					// A start of 0 becomes -1 after the shift to zero-based and gives error 3; the
					// text buffer is trimmed in place otherwise.
					if (startAt < 0)
						{
						text.setError((short) 3);
					}
					else
					{
						text.m_text.mid(startAt,numChars);
					}
				}
				else
				{
					ev.pop(3);
				}
			}
			break;
			
			case idLenB:
			{
				// getText yields null when there is no usable text argument, and then nothing is
				// written here.
				val = ev.getText();
				if ( null !=(val))
				{
					// Standard function (not byte version)
					val.setValue(val.m_text.getLength());
				}
			}
			break;
			
			// ASC rebuilds the text one character at a time through a StringIterator in mode 1;
			// DBCS does the same with mode 2.
			case idASC:
			{
				val = ev.getText ();
				if (val == null)
					break;

				CharBuffer aFully;
				aFully = new CharBuffer ();
				StringIterator strIt;
				strIt = new StringIterator (val.getText(), (short) 1);

				char c;
				// A returned character 0 ends the copy, so the iterator reports its end with 0.
				while ((c = strIt.getNextChar()) != 0)
				{
					aFully.append (c);
				}
				// The rebuilt buffer replaces the value before the iterator is cleared, since the
				// iterator is not read after the loop.
				val.setValue(aFully);
				strIt.clear ();
			}
			break;
			
			case idDBCS:
			{
				val = ev.getText ();
				if (val == null)
					break;
                CharBuffer aFully;
                aFully = new CharBuffer ();

				StringIterator strIt;
				strIt = new StringIterator (val.getText(), (short) 2);

				char c;
				while ((c = strIt.getNextChar()) != 0)
				{
					aFully.append (c);
				}
				val.setValue(aFully);
				strIt.clear ();
			}
			break;

			default:
				break;
		}
	}

    /**
     * Handles functions whose argument count varies; countArgs is the number supplied. index is
     * the slot of the first argument, counted back from the evaluator's current stack position
     * ev.m_val.m_nVal. For example, with m_nVal 10 and three arguments, index is 8 and the
     * arguments are in slots 8 to 10. FINDB, SEARCHB, LEFTB and RIGHTB address their arguments
     * through index, and the other branches use valbufCount.
     */
    public void evaluate (Evaluator ev, Value [] valbuf, int valbufCount, int countArgs)
    {
        int index = ev.m_val.m_nVal - (countArgs - 1);
        Value val = null;

        switch (m_nInternalID)
        {
            // Two argument layouts are accepted, told apart by the count and by whether the first
            // argument is a reference; either way the result overwrites the first argument.
            case idGetPivotData:
                // a reference to the pivot table followed by the data field name
                if (countArgs == 2 && valbuf [valbufCount].isRef()) 
                {
                    Value pivotCell = valbuf [valbufCount];
                    Value cellName = valbuf [valbufCount + 1];

                    if (!pivotCell.checkRange() || !cellName.checkText(ev))
                    {
                        ev.pop (countArgs, index);
                    }
                    else
                    {
                        // The pivot table is looked up on the sheet of the cell being calculated,
                        // using the referenced area; ev.m_range1 is a shared scratch area that
                        // getArea fills first.
                        SheetImpl      sheet      = (SheetImpl)ev.m_book.getSheet (ev.m_calcCell.m_sheet.getSheetNumber());
                        com.f1j.util.Value     entry    = null;

                        pivotCell.getArea (ev.m_range1);
            
                        PivotRangeImpl pivotRange = sheet.getPivotRange(ev.m_range1);

                        if ((pivotRange != null) && (cellName.isText()))
                        {
                            entry = pivotRange.findBodyEntry(cellName.m_text, pivotCell);
                            // No pivot table, no matching body entry, or a non-text name gives
                            // error 4; an entry that exists but is empty reads as 0.
                            if (entry == null)
                            {
                                pivotCell.setError((short) 4);
                            }
                            else if (entry.isEmpty())
                            {
                                pivotCell.setValue(0.0);
                            }
                            else 
                            {
                                pivotCell.copy (entry);
                            }
                        }
                        else
                        {
                            pivotCell.setError((short) 4);
                        }
                    }
                }
                else
                {
                    int i;
                // otherwise the data field name comes first, then the pivot table and field/item pairs
                    if (ev.m_ROBufs == null)
                    {
                        ev.m_ROBufs = new CharBuffer [30];
                    }
                    if (ev.m_mems == null)
                    {
                        ev.m_mems = new com.f1j.util.Value [30];
                    }

                    Value pivotCell = valbuf [valbufCount + 1];
                    Value cellName = valbuf [valbufCount];

                    if (!cellName.checkText(ev) || !pivotCell.checkRange())
                    {
                        ev.pop (countArgs, index);
                        return;
                    }
                    else
                    {
                        // Arguments after the name and the pivot reference are field/item pairs,
                        // so 6 arguments give 2 pairs. An odd countArgs leaves a field without its
                        // item and is rejected with error 4, as are a missing pivot table and more
                        // than 14 pairs.
                        int                countPairs = (countArgs - 2) >> 1;
                        SheetImpl          sheet      = (SheetImpl)ev.m_book.getSheet (ev.m_calcCell.m_sheet.getSheetNumber());
                        PivotRangeImpl     pivotRange = null;
                        CharBuffer         target     = cellName.m_text;
                        com.f1j.util.Value entry      = null;
      
                        pivotCell.getArea (ev.m_range1);
            
                        pivotRange = sheet.getPivotRange(ev.m_range1);
                        if ((pivotRange == null) || (countPairs > 14) || ((countArgs & 1) != 0))
                        {
                            cellName.setError((short) 4);
                            return;
                        }
                        // For each pair, the field name must be text, while the item is only
                        // passed through checkValue. The pairs go into the shared evaluator arrays
                        // in order, so their contents are only valid until the next GETPIVOTDATA
                        // call.
                        for (i=0; i < countPairs; i++)
                        {
                            Value fldName  = valbuf [valbufCount + 2 + (2 * i)];
                            Value fldValue = valbuf [valbufCount + 3 + (2 * i)];

                            if (!fldName.checkText(ev))
                            {
                                cellName.setError((short) 4);
                                return;
                            }
                            fldValue.checkValue(ev);
                            ev.m_ROBufs[i] = fldName.m_text;
                            ev.m_mems[i]   = fldValue;
                        }
                        // The counted lookup uses only the first countPairs slots, so entries left
                        // from an earlier call with more pairs are ignored.
                        entry = pivotRange.findBodyEntry(countPairs, target, ev.m_ROBufs, ev.m_mems);
                        if (entry == null)
                        {
                            cellName.setError((short) 4);
                        }
                        else if (entry.isEmpty())
                        {
                            cellName.setValue(0.0);
                        }
                        else
                        {
                            cellName.copy (entry);
                        }
                    }
                }
            break;

            // SUBTOTAL: the first argument is truncated to a function number, so 9.7 acts as 9,
            // the sum. Anything outside 1 to 11 gives error 3.
            case idSubtotal:
                val = valbuf[valbufCount];
                if (val.checkNumber(ev))
                {
                    int nFuncNo = (int)val.m_nNumber;
                    if ((nFuncNo < 1) || (nFuncNo > 11))
                    {
                        val.setError((short) 3);
                    }
                    else
                    {
                        // The remaining countArgs - 1 values are walked through getNext starting
                        // from the second argument. The aggregate is written into that second
                        // value and then copied back into the first slot, where results belong.
                        Value next = val.getNext();
                        evaluateSubTotalArgsFunc(ev, nFuncNo, countArgs - 1, next);
                        val.copy(next);
                    }

                }
                break;

            // ROMAN: checkInt accepts the number, and the optional second argument selects form 0
            // to 4.
            case idRoman:
                val = valbuf[valbufCount];
                if (val.checkInt(ev))
                {
                    int nNumber = (int)val.m_nNumber;
                    int nForm = 0;
                    
                    if (countArgs == 2)
                    {
                        Value val2 = valbuf[valbufCount + 1];
                        // A logical second argument maps FALSE to form 4 and leaves TRUE at form
                        // 0. A number must be 0 to 4, and anything else gives error 3.
                        if (val2.isLogical())
                        {
                            if (val2.m_nNumber == 0)
                            {
                                nForm = 4;
                            }
                        }
                        else if (val2.checkNumber(ev))
                        {
                            nForm = (int)val2.m_nNumber;
                            if ((nForm < 0) || (nForm > 4))
                            {
                                val.setError((short) 3);
                                break;
                            }
                        }
                        else
                        {
                            val.setError((short) 3);
                            break;
                        }
                    }
                        
                    // Only 0 to 3999 are converted. 0 produces empty text, because roman appends
                    // nothing when the number is not positive.
                    if ((nNumber < 0) || (nNumber > 3999))
                    {
                        val.setError((short) 3);
                    }
                    else
                    {
                        val.makeEmptyText(15);
                        roman(nNumber, nForm,val.m_text);
                    }
                }
                
                break;
                        
            // HYPERLINK: with two arguments and ev.m_bHyperlink off, the second argument replaces
            // the link text as the result. With one argument, or with that flag set, the checked
            // link text stays as the result.
            case idHyperlink:
                val = valbuf[valbufCount];
                if (val.checkText(ev))
                {
                    if ((countArgs == 2) && !ev.m_bHyperlink)
                    {
                        Value val2 = valbuf[valbufCount + 1];
                        if (val2.checkText(ev))
                        {
                            // A display value that converts to a number is returned as the number,
                            // and anything else is returned as text.
                            if ( val2.m_text.equals("") || val2.checkNumber(ev))
                            {
                                val.setValue(val2.m_nNumber);
                            }
                            else
                            {
                                val.setValue(val2.m_text);
                            }
                        }
                        else
                        {
                            // A failed check of the display argument passes its error on, or gives
                            // error 3 when it was not already an error; the link argument is
                            // handled the same way below.
                            short nError;
                            
                            if (val2.isError())
                            {
                                nError = val2.getError();
                            }
                            else
                            {
                                nError = (short) 3;
                            }

                            val.setError(nError);
                        }
                    }
                }
                else
                { 
                    short nError;

                    if (val.isError())
                    {
                        nError = val.getError();
                    }
                    else
                    {
                        nError = (short) 3;
                    }

                    val.setError(nError);
                }
                break;

            // SUMPRODUCT: every argument must convert to a read-write array, otherwise the result
            // is error 3.
            case idSumProduct:
                val = valbuf[valbufCount];
                for (int i = 0; i < countArgs; i++)
                {
                    if (!valbuf[valbufCount + i].checkRWArray ())
                    {
                        val.setError((short) 3);
                        return;
                    }
                }

                // The first argument's array serves as the accumulator: each further array must
                // have the same row and column counts, or the result is error 3. The further
                // array's cells are multiplied into the accumulator in place, and a non-number in
                // it sets that product cell to 0.
                ValueArray valarray = val.m_rwArray;
                int nRow1 = valarray.getRowCount();
                int nCol1 = valarray.getColCount();
                int arg;

                for (arg = 1; arg < countArgs; arg++)
                {
                    ValueArray arg2array = valbuf[valbufCount + arg].m_rwArray;
                    int nRow2 = arg2array.getRowCount();
                    int nCol2 = arg2array.getColCount();

                    if ((nRow2 != nRow1) || (nCol2 != nCol1))
                    {
                        val.setError((short) 3);
                        return;
                    }
                    
                    for (int row = 0; row < nRow1; row++)
                    {
                        com.f1j.util.Value[] row1 = valarray.getRow(row);
                        com.f1j.util.Value[] row2 = arg2array.getRow(row);
                                
                        for (int col = 0; col < nCol1; col++)
                        {
                            if ( ((row == 1) && !row1[col].isNumber()) || !row2[col].isNumber() )
                            {
                                row1[col].setValue(0.0);
                            }
                            else
                            {
                                row1[col].m_nNumber *= row2[col].m_nNumber;
                            }
                        }
                    }
                }
                {
                    // Only numeric cells are summed, so with a single argument any text in it is
                    // skipped. For example, {1,2} and {3,4} give 1×3 + 2×4 = 11.
                    double dSumProdAll = 0.0;
                    for (int row = 0; row < nRow1; row++)
                    {
                        com.f1j.util.Value [] row1 = valarray.getRow(row);
                        for (int col = 0; col < nCol1; col++)
                            if (row1[col].isNumber())
                                dSumProdAll += row1[col].m_nNumber;
                    }
                    val.setValue(dSumProdAll);
                }
                       
                break;
            case idRegisterID:
                // REGISTER.ID always evaluates to error 7.
                valbuf[valbufCount].setError((short) 7);
                break;

            // CELL: the first argument is the info-type keyword and the second slot holds the
            // reference to inspect.
            case idCell:
                Value valCell, valRange;
                
                CharBuffer text;
                SheetImpl qsheet;
                BookImpl book;
                com.f1j.ss.Cell qcell;
                Format format;
                int nRow, nCol, nInfo;
                
                valCell = valbuf[valbufCount];
                valRange = valbuf[valbufCount + 1];
              
                if (valCell.checkText(ev))
                {
                    if (countArgs == 2)
                    {
                        // a second argument that is not a reference is passed on as the result
                        if (!valRange.checkRange())
                        {
                            valCell.copy(valRange);
                            break;
                        }
                    }
                    else if (ev.m_calcCell != null)
                    {
                        // Without a second argument, the reference is built in the second slot
                        // from the cell being calculated.
                        valRange.setCell(ev.m_sheet, ev.m_calcCell.m_iRow, ev.m_calcCell.m_iCol);
                    }
                    else // create an artificial cell
                    {
                        valRange.setCell(ev.m_sheet, ev.m_iRelativeRowOffset, ev.m_iRelativeColOffset);
                    }
                    
                    // text is the keyword's own buffer. The sheet, sheetname, address and coord
                    // cases clear it and write their text answer into it, so the first slot ends
                    // up holding the result.
                    text = valCell.m_text;
                    
                    // Determine the information request type
                    
                    for (nInfo=0; nInfo < idCellError; nInfo++)
                        if ( cellTypes[nInfo].equalsIgnoreCase(text) )
                        {
                            break;
                        }
                    
                    // Only the top-left cell of the reference is examined; nRow and nCol are
                    // zero-based.
                    nRow = valRange.getRow1();
                    nCol = valRange.getCol1();
                    
                    qsheet = valRange.getSheet();
                    
                    // A reference without a sheet gives error 4.
                    if (qsheet == null)
                    {
                        valCell.setError ((short) 4);
                        break;
                    }
                    else
                    {
                        book = qsheet.m_book;
                    }
                    
                    
                    switch (nInfo)
                    {
                        case idCol:
                            // row and col are reported one-based, so nRow 0 gives 1.
                            valCell.setValue(nCol + 1);
                            break;
                            
                        case idRow:
                            valCell.setValue(nRow + 1);
                            break;
                            
                        case idItalic:
                        case idBold:
                        case idUnderLine:
                        case idHAlign:
                        case idLeftBorder:
                        case idRightBorder:
                        case idTopBorder:
                        case idBottomBorder:
                        case idLeftBorderColor:
                        case idRightBorderColor:
                        case idTopBorderColor:
                        case idBottomBorderColor:
                        case idPattern:
                        case idPatternColor:
                        case idFontSize:
                        case idFontFace:
                        case idVAlign:
                        case idFormulaType:
                        case idType:
                        case idPrefix:
                        case idDataType:
                        case idAcross:
                        case idParens:
                        case idColor:
                        case idWrap:
                        case idProtect:
                        case idTextColor:
                        case idBackgroundColor:
                            // Format-based types: when no cell is stored at that position, the
                            // book's default format is used, so an unwritten cell reports the
                            // default font and alignment.
                            qcell = qsheet.getCell(nRow, nCol);
                            
                            if (qcell == null)
                            {
                                format = book.getDefaultFormat();
                            }
                            else
                            {
                                format = qcell.m_format;
                            }
                            
                            switch (nInfo)
                            {
                                case idAcross:
                                    // across is 1 only when the horizontal alignment value is 6,
                                    // and 0 otherwise.
                                    valCell.setValue(format.m_eHAlignment == 6 ? 1 : 0);
                                    break;

                                case idColor:
                                    valCell.setValue(format.m_valueFormat.isColor() ? 1 : 0);
                                    break;
                                
                                case idFontFace:
                                    valCell.setValueWithoutException(format.m_font.getName());
                                    break;

                                case idFontSize:
                                    valCell.setValue(format.m_font.getSizeInPoints(100));
                                    break;

                                case idUnderLine:
                                    valCell.setValue(format.m_font.getUnderline() ? 1 : 0);
                                    break;

                                case idItalic:
                                    valCell.setValue(format.m_font.getItalic() ? 1 : 0);
                                    break;

                                case idBold:
                                    valCell.setValue(format.m_font.getBold() ? 1 : 0);
                                    break;

                                case idHAlign:
                                    valCell.setValue(format.m_eHAlignment);
                                    break;
                                    
                                case idVAlign:
                                    valCell.setValue(format.m_eVAlignment);
                                    break;

                                case idWrap:
                                    valCell.setValue(format.m_bWrap ? 1 : 0);
                                    break;
                                    
                                case idLeftBorder:
                                    // Border values read 0 unless m_bUseBorder is set, and pattern
                                    // and colour values read 0 unless m_bUsePattern is set, so
                                    // values kept in an inactive border or fill are not reported.
                                    valCell.setValue(format.m_bUseBorder? (int) format.m_border.m_nLeftStyle : 0);
                                    break;
                                    
                                case idLeftBorderColor:
                                    valCell.setValue(format.m_bUseBorder? (int) format.m_border.m_nLeftColor: 0);
                                    break;
                                    
                                case idTopBorder:
                                    valCell.setValue(format.m_bUseBorder? (int) format.m_border.m_nTopStyle: 0);
                                    break;
                                    
                                case idTopBorderColor:
                                    valCell.setValue(format.m_bUseBorder? (int) format.m_border.m_nTopColor: 0);
                                    break;
                                    
                                case idRightBorder:
                                    valCell.setValue(format.m_bUseBorder? (int) format.m_border.m_nRightStyle: 0);
                                    break;
                                    
                                case idRightBorderColor:
                                    valCell.setValue(format.m_bUseBorder? (int) format.m_border.m_nRightColor: 0);
                                    break;
                                    
                                case idBottomBorder:
                                    valCell.setValue(format.m_bUseBorder? (int) format.m_border.m_nBottomStyle: 0);
                                    break;
                                    
                                case idBottomBorderColor:
                                    valCell.setValue(format.m_bUseBorder? (int) format.m_border.m_nBottomColor: 0);
                                    break;
                                    
                                case idPattern:
                                    valCell.setValue(format.m_bUsePattern? (int) format.m_nFillPattern: 0);
                                    break;
                                    
                                case idPatternColor:
                                    valCell.setValue(format.m_bUsePattern? (int) format.m_nFGColor: 0);
                                    break;
                                    
                                case idBackgroundColor:
                                    valCell.setValue(format.m_bUsePattern ? (int) format.m_nBGColor : 0);
                                    break;
                                    
                                // A missing or empty cell is blank and a text cell is a label.
                                // Error code 7 is reported with naString and any other error with
                                // errorString. Everything else is a value.
                                case idDataType:
                                    if (qcell == null || qcell.isEmpty())
                                    {
                                        valCell.setValueWithoutException(blankString);
                                    }
                                    else if (qcell.isText())
                                    {
                                        valCell.setValueWithoutException(labelString);
                                    }
                                    else if (qcell.isError())
                                    {
                                        String stringValue;
                                        
                                        if (qcell.getError() == 7)
                                        {
                                            stringValue = naString;
                                        }
                                        else
                                        {
                                            stringValue = errorString;
                                        }
                                        valCell.setValueWithoutException(stringValue);
                                    }
                                    else
                                    {
                                        valCell.setValueWithoutException(valueString);
                                    }
                                    
                                    break;
                                    
                                // A formula counts as a value even when it returns text; only a
                                // non-formula text cell is a label.
                                case idType:
                                    if (qcell == null || qcell.isEmpty())
                                    {
                                        valCell.setValueWithoutException(blankString);
                                    }
                                    else if (qcell.isFormula() || !qcell.isText())
                                    {
                                        valCell.setValueWithoutException(valueString);
                                    }
                                    else
                                    {
                                        valCell.setValueWithoutException(labelString);
                                    }
                                    break;
                                    
                                // Constants are classified as in datatype, and formula cells get
                                // the codes with the formula prefix for text, error code 7, other
                                // errors and values.
                                case idFormulaType:
                                    if (qcell == null || qcell.isEmpty())
                                    {
                                        valCell.setValueWithoutException(blankString);
                                    }
                                    else if (!qcell.isFormula())
                                    {
                                        if (qcell.isText())
                                        {
                                            valCell.setValueWithoutException(labelString);
                                        }
                                        else if (qcell.isError())
                                        {
                                            String stringValue = blankString;
                                            if (qcell.getError() == 7)
                                            {
                                                stringValue = naString;
                                            }
                                            else
                                            {
                                                stringValue = errorString;
                                            }
                                            valCell.setValueWithoutException(stringValue);
                                        }
                                        else
                                        {
                                            valCell.setValueWithoutException(valueString);
                                        }
                                    }
                                    else if (qcell.isText())
                                    {
                                        valCell.setValueWithoutException(formulaLabelString);
                                    }
                                    else if (qcell.isError())
                                    {
                                        String stringValue = formulaErrorString;

                                        if (qcell.getError() == 7)
                                        {
                                            stringValue = formulaNAString;
                                        }
                                        valCell.setValueWithoutException(stringValue);
                                    }
                                    else
                                    {
                                        valCell.setValueWithoutException(formulaValueString);
                                    }
                                    break;
                                    
                                case idProtect:
                                    valCell.setValue(format.isLocked()?1:0);
                                    break;
                                    
                                case idParens:
                                    valCell.setValue(format.m_valueFormat.isParens()?1:0);
                                    break;
                                    
                                case idTextColor:
                                    valCell.setValue(format.m_font.getColor());
                                    break;
                                    
                                case idPrefix:
                                    // Only text cells have a prefix. It is picked from
                                    // prefixStrings by the horizontal alignment, so m_eHAlignment
                                    // has to stay within that table's 0 to 6 range.
                                    if (qcell == null || !qcell.isText() )
                                    {
                                        valCell.setValueWithoutException("");
                                        break;
                                    }
                                    
                                    valCell.setValueWithoutException(prefixStrings[format.m_eHAlignment]);
                                    break;
                                    
                            }
                            break;

                        case idContents:
                            // contents writes the cell's value straight into the first slot,
                            // replacing the keyword.
                            qsheet.getValue(nRow, nCol, valCell);
                            break;

                        case idSheet:
                            text.clear();
                            // The sheet number is written into the reused keyword buffer through
                            // Helpers.formatColNr.
                            Helpers.formatColNr(qsheet.getSheetNumber(), text);
                            break;

                        case idSheetName:
                        {
                            String sheetName = qsheet.getName();
                            // A sheet with a zero-length name falls back to the same formatted
                            // sheet number as the sheet case.
                            if (sheetName.length() > 0)
                            {
                                valCell.setValueWithoutException(sheetName);
                            }
                            else
                            {
                                text.clear();
                                Helpers.formatColNr(qsheet.getSheetNumber(),text );
                            }
                        }
                        break;

                        case idOrientation:
                        case idRotation:
                        case idFormat:
                        case idFilename:
                        case idFileDate:
                            // These recognised types have no answer here and give error 7.
                            valCell.setError ((short) 7);
                            break;

                        case idHeight:
                            // Row height is divided by 20, so a stored 300 reports 15.
                            valCell.setValue((double)qsheet.getRowHeight(nRow) / 20.0);
                            break;

                        case idWidth:
                            {
                                int nWidth = qsheet.getColWidth(nCol);
                                // Width is reported as stored when the book keeps widths in twips;
                                // otherwise it is divided by 256 with integer truncation, so 2340
                                // reports 9.
                                valCell.setValue(book.isColWidthInTwips()? nWidth : nWidth/256);
                            }
                            break;

                        case idAddress:
                            text.clear();
                            // address formats the top-left cell with both row and column flags set
                            // to true into the reused buffer.
                            Helpers.formatRCNr(valRange.getRow1(), valRange.getCol1(), true, true, text);
                            break;
                            
                        case idCoord:
                            text.clear();
                            // When the referenced sheet differs from the evaluator's current
                            // sheet, the address is prefixed with the bracketed book name, the
                            // sheet name and '!'.
                            if (qsheet != ev.m_sheet)
                            {
                                text.append('[');
                                text.append(qsheet.m_book.getRealName());
                                text.append(']');
                                text.append(qsheet.getName());
                                text.append('!');
                            }
                            Helpers.formatRCNr(valRange.getRow1(), valRange.getCol1(), true, true, text);
                        break;
                        
                        case idCellError:
                            // An unmatched keyword gives error 3.
                            valCell.setError((short) 3);
                            break;
                        
                        default:
                            break;
                    }
                }                
                break;

            case idFindB:
            {
                // FINDB: the optional third argument is the start, and checkIntWithDefaultValue
                // defaults it to 1. A rejected start pops all three arguments.
                val = valbuf[index];
                int nStart = 1;
                if (countArgs == 3)
                {
                    if (!valbuf[index + 2].checkIntWithDefaultValue(ev, 1))
                    {
                        ev.pop(3, index);
                        break;
                    }
                    nStart = (int)valbuf[index + 2].m_nNumber;
                }
                // checkTexts validates the find text and the searched text, the first two
                // arguments; if it fails, nothing more is written here.
                if (ev.checkTexts(2, index))
                {
                    CharBuffer findText = val.m_text;
                    CharBuffer withinText = valbuf[index + 1].m_text;
                    int nPos = -1;
                    // the start position is one-based
                    if (--nStart >= 0 && nStart < withinText.getLength())
                    {
                        nPos = withinText.find(nStart, findText);
                    }
                    // A start outside the searched text and a missing match both give error 3. A
                    // match at zero-based position 5 is returned as 6.
                    if (nPos >= 0)
                    {
                        val.setValue(nPos + 1);
                    }
                    else
                    {
                        val.setError((short) 3);
                    }
                }
            }
            break;

            // SEARCHB handles the start the same way as FINDB, but it matches through findWildcard
            // using the weight table of the calc engine's group.
            case idSearchB:
            {
                val = valbuf[index];
                Value withinVal = valbuf[index + 1];
                Value startVal = valbuf[index + 2];
                int nStart = 1;
                if (countArgs == 3)
                {
                    if (!startVal.checkIntWithDefaultValue(ev, 1))
                    {
                        ev.pop(3, index);
                        break;
                    }
                    nStart = (int)startVal.m_nNumber;
                }
                if (ev.checkTexts(2, index))
                {
                    int nPos = -1;
                    // the start position is one-based
                    if (--nStart >= 0 && nStart < withinVal.m_text.getLength())
                    {
                        nPos = withinVal.m_text.findWildcard(WeightTable.getWeightTable(ev.m_calcEngine.m_group),
                                nStart, val.m_text, 0, true, true, null);
                    }
                    if (nPos >= 0)
                    {
                        val.setValue(nPos + 1);
                    }
                    else
                    {
                        val.setError((short) 3);
                    }
                }
            }
            break;

            // LEFTB: the count defaults to 1 when omitted, and checkWordWithDefaultValue validates
            // a supplied count. The text is trimmed in place in the first slot, and a failed check
            // pops all arguments.
            case idLeftB:
            {
                val = valbuf[index];
                if (val.checkText(ev)
                        && (countArgs == 1 || valbuf[index + 1].checkWordWithDefaultValue(ev, 1)))
                {
                    val.m_text.left(countArgs >= 2 ? (int)valbuf[index + 1].m_nNumber : 1);
                }
                else
                {
                    ev.pop(countArgs, index);
                }
            }
            break;

            // RIGHTB mirrors LEFTB, keeping characters from the end of the text instead.
            case idRightB:
            {
                val = valbuf[index];
                if (val.checkText(ev)
                        && (countArgs == 1 || valbuf[index + 1].checkWordWithDefaultValue(ev, 1)))
                {
                    val.m_text.right(countArgs >= 2 ? (int)valbuf[index + 1].m_nNumber : 1);
                }
                else
                {
                    ev.pop(countArgs, index);
                }
            }
            break;

            default:
                break;
	}
	}

	/**
	 * Reads a Java system property into val. Any Throwable, such as the SecurityException that
	 * System.getProperty can raise, becomes error 10.
	 */
	private static final void doProperty (Value val, String argtext)
	{
		try
		{
			val.setValueWithoutException(System.getProperty(argtext));
		}
		catch (Throwable t)
		{
			// the system property may not be readable
			val.setError ((short) 10);
		}
	}

	private static final double degrees (double v)
	{
		// this is calculated as follows:
		//    degrees /= M_PI;
		//    degrees *= 180;

		return v * 57.29577951308232;
	}

	private static final double radians (double v)
	{
		// this is calculated as follows:
		//    degrees /= 180;
		//    degrees *= M_PI;

		return v * 0.017453292519943295;
	}


	// a table of the constant values of roman numerals, from lowest to highest
	private static final short   [] charValue = {1, 5, 10, 50, 100, 500, 1000};
	/**
	 * Each letter pairs with the charValue entry at the same index, so the two tables must stay
	 * aligned.
	 */
	private static final String charText  = "IVXLCDM";

	// ranges of numbers that are written in a 'special' (subtractive) form, one row per form;
	// the matching end of each range is in endRegion and the text to write in specialText
	private static final short   [][] beginRegion = { { 4,   9, 40,   90,  400,  900, 0 },
		{      45,  95, 450,  950,    0,    0, 0 },
		{      49,  99, 490,  990,    0,    0, 0 },
		{     495, 995,   0,    0,    0,    0, 0 },
		{     499, 999,   0,    0,    0,    0, 0 } };

	/**
	 * Entry [i][j] closes the range that starts at beginRegion[i][j]. A number inside that range
	 * is written with specialText[i][j] and then reduced by the range start, not the end. For
	 * example, in row 0, 47 lies in 40 to 49, so XL is written and 7 remains.
	 */
	private static final short   [][] endRegion   = { { 4,   9, 49,  99,  499,  999 },
		{      49,  99, 499, 999,    0,    0 },
		{      49,  99, 499, 999,    0,    0 },
		{     499, 999,   0,   0,    0,    0 },
		{     499, 999,   0,   0,    0,    0 } };

	/**
	 * Rows are shorter than the beginRegion rows, which end in zeros. The zero stops the scan
	 * before it indexes past a shorter row here.
	 */
	private static final String[][]  specialText = { { "IV", "IX", "XL", "XC", "CD", "CM" },
		{      "VL", "VC", "LD", "LM"      },
		{      "IL", "IC", "XD", "XM"      },
		{            "VD", "VM"            },
		{            "ID", "IM"            } };
	
    private static final int  MAXROMANINDEX    = 6; //This is the max index for the charValue and CharText tables
    
	/**
	 * Appends the numeral for nNumber to the given buffer and returns that buffer. It walks
	 * charValue from the highest letter down. At each letter that fits, it first tries the
	 * subtractive ranges of forms nForm down to 0, then writes the plain letter as many times as
	 * it fits. For example, 499 gives CDXCIX with form 0 and ID with form 4.
	 */
	private CharBuffer roman(int nNumber, int nForm, CharBuffer roman)
	{
		int index = MAXROMANINDEX; // MAX index for the preceeding tables

		// we start by going though the table from the highest value, as we print the numerals in descending order

		while (nNumber > 0)
		{
			if (nNumber < charValue[index])
			{
				index--;
				continue;
			}

			// in this loop, we go through the special text

			for (int i = nForm; i >= 0; i--)
			{
				//Now we go through the list of special sub-cases 
				for (int subindex = 0; beginRegion[i][subindex] > 0
					&& beginRegion[i][subindex] <= nNumber; subindex++)
				{
					if (nNumber < beginRegion[i][subindex]
							|| nNumber > endRegion[i][subindex])
						continue;

					roman.append(specialText[i][subindex]);
					nNumber -= beginRegion[i][subindex];
					break;
				}

				// Once the remainder is below the current letter's value, lower forms cannot apply
				// at this letter either, so the form loop stops.
				if (nNumber < charValue[index])
					break;
			}

			while (nNumber >= charValue[index])
			{
				roman.append(charText.charAt(index));
				nNumber -= charValue[index];
			}

			index--;
		}
		return roman;
	}

	/**
	 * Walks count argument values linked through getNext and feeds each counted value to
	 * subTotalEnum, then writes the final figure into the first value through subTotalFinish. Any
	 * error found ends the walk and becomes the result instead.
	 */
	private void evaluateSubTotalArgsFunc(Evaluator ev, int nFuncNo, int count, Value val)
	{
		// the result is stored in the first argument
		Value result = val;
		SheetImpl sheet;
		com.f1j.ss.Cell cell;
		
		// The accumulators on the evaluator are reset on every call: count, sum, sum of squares,
		// product starting at 1, and minimum and maximum starting at the opposite extremes so the
		// first value replaces both.
		ev.m_nLong1   = 0;
		ev.m_nDouble1 = 0.0;
		ev.m_nDouble2 = 0.0;
		ev.m_nDouble3 = 1.0;  
		ev.m_nDouble4 = Double.MAX_VALUE;
		ev.m_nDouble5 = -Double.MAX_VALUE;

		while (count-- > 0)
		{
			// A single-cell reference adds its cell unless the cell holds a subtotal itself, so
			// nested subtotal results are not added again. A missing cell adds nothing.
			if (val.isCell())
			{
				sheet = val.m_sheet;
				if (sheet == null)
                {
                    result.setError((short) 4);
                    return;
                }

				else
				{
					cell = sheet.getCell(val.getRow1(), val.getCol1());
					if (cell != null)
					{
						if (cell.isError())
                        {
                            result.setError(cell.getError());
						    return;
                        }
						else if (!cell.hasSubtotal())
							subTotalEnum(ev, nFuncNo, cell);
					}
				}
			}
			else if (val.isArea())
			{
				// Areas and each rectangle of a region are handled by the rectangle overload; a
				// false return means the result already holds an error.
				if (!evaluateSubTotalArgsFunc(ev, nFuncNo,
					val.m_sheet, val.getRow1(), val.getCol1(),
					val.getRow2(), val.getCol2(), result))
				{
					return;
				}
			}
			else if (val.isRegion())
			{
				for (int i = 0; i < val.m_region.getAreaCount(); i++)
				{
					TArea area = val.m_region.getArea(i);
					if (!evaluateSubTotalArgsFunc(ev, nFuncNo,
						val.m_region.m_sheet,
						area.getRow1(), area.getCol1(),
						area.getRow2(), area.getCol2(), result))
					{
						return;
					}
				}
			}
			else if (val.isArea3d())
			{
				// 3-D references are not supported and give error 3.
				result.setError((short) 3);
				return;
			}
			else if (val.isEitherArray())
			{
				// Array elements go through subTotalEnum one by one, which decides whether each
				// counts; an error element is copied as the result.
				ValueArray valArray = val.getEitherArray ();
				
				int nRowCount,nColCount;

				nRowCount = valArray.getRowCount();
				nColCount = valArray.getColCount();
				
				com.f1j.util.Value val2;


				for (int row = 0; row < nRowCount; row++)
				{
					com.f1j.util.Value[] argrow = valArray.getRow(row);

					for (int col = 0; col < nColCount; col++)
					{
						val2 = argrow[col];
						if (val2.isError())
						{
							result.copy(val2);
							return;
						}
						else
							subTotalEnum(ev, nFuncNo, val2);
					}
				}
			}
			else if (val.isError())
			{
				result.copy(val);
				return;
			}
			else if (val.isNumber() ||
							(nFuncNo == sbCountA))
			{
				// A direct value is passed on only when it is numeric, or for COUNTA whatever its
				// type.
				subTotalEnum(ev, nFuncNo, val);
			}

			val = val.getNext();
		}

		subTotalFinish(ev, nFuncNo, result);
		
	}
	
	/**
	 * Adds the stored cells of one rectangle to the accumulators. The last row is clamped to the
	 * sheet's last row and each row's last column to that row's last cell, so missing rows and
	 * cells are skipped without lookups. Returns false after writing error 4 for a missing sheet,
	 * or the first cell error found, into val.
	 */
	private boolean evaluateSubTotalArgsFunc(Evaluator ev, int nFuncNo, SheetImpl sheet, int row1, int col1, int row2, int col2, Value val)
	{
		Row row;
		com.f1j.ss.Cell cell;
		int c,col,r;

		if (sheet == null)
		{
			val.setError((short) 4);
			return false;
		}

		if (row2 > sheet.getRow2())
		{
			row2 = sheet.getRow2();
		}

		for (r = row1; r <= row2; r++)
		{
			row = sheet.getRow(r);
			if (row != null)
			{
				c = col2;
				if (c > row.getCell2())
				{
					c = row.getCell2();
				}
				for (col = col1; col <= c; col++)
				{
					cell = row.getCell(col);
					if (cell != null)
					{
						if (cell.isError())
						{
							val.setError(cell.getError());
							return false;
						}
						else if (!cell.hasSubtotal())
						{
							subTotalEnum(ev, nFuncNo, cell);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Adds one value to the evaluator's accumulators. Numbers always count. Other values count
	 * only for COUNTA, or for SUM and PRODUCT when the sheet uses Lotus evaluation. In those cases
	 * a logical counts as 1 or 0 and any other value as 0. For example, under Lotus evaluation
	 * PRODUCT over 3 and a text cell becomes 3 × 0 = 0.
	 */
	private void subTotalEnum(Evaluator ev, int nFuncNo, com.f1j.util.Value val)
	{
		double d;
		if (val.isNumber())
		{
			d = val.m_nNumber;
		}
		else if ((nFuncNo == sbCountA)
			|| (ev.m_sheet.m_bLotusEvaluation
			&& ((nFuncNo == sbSum)
			|| (nFuncNo == sbProduct))))
		{
			if (val.isLogical())
			{
				d = (val.m_nNumber != 0.0 ? 1.0 : 0.0);
			}
			else
			{
				d = 0;
			}
		}
		else
		{
			return;
		}

		// m_nLong1 counts accepted values; m_nDouble1 to m_nDouble5 hold the sum, the sum of
		// squares, the product, the minimum and the maximum.
		ev.m_nLong1 += 1;
		ev.m_nDouble1 += d;
		ev.m_nDouble2 += (d * d);
		ev.m_nDouble3 *= d;

		if (d < ev.m_nDouble4)
		{
			ev.m_nDouble4 = d;
		}

		if (d > ev.m_nDouble5)
		{
			ev.m_nDouble5 = d;
		}
	}

	
	/**
	 * Turns the accumulators into the result for nFuncNo. Sample variance is (n·Σx² − (Σx)²) /
	 * (n(n−1)) and population variance divides by n². The standard deviations are their square
	 * roots. For example, values 2 and 4 give n = 2, Σx = 6 and Σx² = 20, so the sample variance
	 * is (40 − 36) / 2 = 2 and the population variance is (40 − 36) / 4 = 1.
	 */
	private void subTotalFinish(Evaluator ev, int nFuncNo, com.f1j.util.Value val)
	{
		double d;
		switch (nFuncNo)
		{
			case sbAverage:
				// An average of no counted values gives error 2.
				if (ev.m_nLong1 <= 0)
                {
                    val.setError((short) 2);
					break;
                }

				d = ev.m_nDouble1 / (double)ev.m_nLong1;
				val.setValue(d);
				break;

			case sbCount:
			case sbCountA:
				// COUNT and COUNTA both report how many values subTotalEnum accepted; they differ
				// only in which values that method lets through.
				val.setValue(ev.m_nLong1);
				break;

			case sbMax:
				// MAX, MIN and PRODUCT of no counted values report 0 instead of the starting
				// extremes or the product's starting 1.
				val.setValue( ev.m_nLong1 <= 0 ? 0.0 : ev.m_nDouble5  );
				break;

			case sbMin:
				val.setValue( ev.m_nLong1 <= 0 ? 0.0 : ev.m_nDouble4  );
				break;

			case sbProduct:
				val.setValue( ev.m_nLong1 <= 0 ? 0.0 : ev.m_nDouble3 );
				break;

			case sbSum:
                // SUM of nothing is the reset value 0.
                val.setValue(ev.m_nDouble1);
				break;

			case sbVar:
				// The sample forms need at least two values and the population forms at least one,
				// otherwise error 2; this also keeps the divisors above zero.
				if (ev.m_nLong1 < 2)
                {
                    val.setError((short) 2);
					break;
                }

				d = ( (ev.m_nLong1 * ev.m_nDouble2) - (ev.m_nDouble1 * ev.m_nDouble1) )
					/ (ev.m_nLong1 * (ev.m_nLong1 - 1));
				val.setValue(d);
                break;

			case sbVarP:
				if (ev.m_nLong1 < 1)
                {
                    val.setError((short) 2);
					break;
                }

				d = ( (ev.m_nLong1 * ev.m_nDouble2) - (ev.m_nDouble1 * ev.m_nDouble1) )
					/ (ev.m_nLong1 * ev.m_nLong1);
				val.setValue(d);
				break;

			case sbStdev:
				if (ev.m_nLong1 < 2)
                {
                    val.setError((short) 2);
					break;
                }

				d = ( (ev.m_nLong1 * ev.m_nDouble2) - (ev.m_nDouble1 * ev.m_nDouble1) )
					/ (ev.m_nLong1 * (ev.m_nLong1 - 1));
				d = java.lang.Math.sqrt(d);

				val.setValue(d);
				break;

			case sbStdevP:
				if (ev.m_nLong1 < 1)
                {
                    val.setError((short) 2);
					break;
                }

				d = ( (ev.m_nLong1 * ev.m_nDouble2) - (ev.m_nDouble1 * ev.m_nDouble1) )
					/ (ev.m_nLong1 * ev.m_nLong1);
				d = java.lang.Math.sqrt(d);

				val.setValue(d);
				break;

			default:
				break;
		}
	}
	
}
