/*
 * Evaluates built-in spreadsheet functions on the evaluator's value stack, picking the function by
 * the number that the constructor copies from its Func. Arguments are read from last to first with
 * getCurVal and then getPreDecVal, and the result is written into the first argument's slot.
 * Zero-argument functions write to a new slot from getPreIncVal instead. When an argument fails
 * its check, the case calls evaluator.pop with its argument count and computes nothing. MIRR is
 * handed to mirr, which works through a MIRR helper object shared on the evaluator's calc engine.
 */
package com.f1j.calc;

import com.obvivio.util.Debug;
import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.DateTime;
import com.f1j.util.ValueArray;

public class TokenFuncBasic extends TokenFunc
{
	/**
	 * Number tested by evaluate's switch. A number with no case only advances the evaluator to the
	 * next token.
	 */
	public short m_eFuncNum;

	/**
	 * Builds a new token from the same Func, token and attributes, so the constructor sets the
	 * same function number again.
	 */
	public Token clone(CopyInfo info)
	{
		return new TokenFuncBasic(m_func, getToken(), getAttributes());
	}
	
	@Override
    public void evaluate(Evaluator evaluator)
	{
		// Set before the switch so that every case, including those that leave early with break,
		// moves the evaluator on to the following token.
		evaluator.m_calcToken = m_next;

		switch (m_eFuncNum)
		{
		case 2:		// ISNA
		{
			// ISNA reads the top slot, resolves it with checkValue and replaces it with a logical.
			// The IS cases below do the same with evaluator.m_val.
			Value curVal = evaluator.getCurVal();
			curVal.checkValue(evaluator);
			curVal.setValue(curVal.isNA());
			break;
		}
		case 3:		// ISERROR
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			val.setValue(val.isError());
			break;
		}
		case 10:	// NA
			// Takes no arguments, so error code 7 goes into a newly pushed slot.
			evaluator.getPreIncVal().setError((short) 7);
			break;
		case 15:	// SIN
		{
			Value number;
			// getNumber returns null when there is no usable number, and the slot is then left as
			// it is. Otherwise the result overwrites the argument's number in place. The
			// one-number cases below follow the same pattern.
			if ((number = evaluator.getNumber()) != null)
				number.m_nNumber = Math.sin(number.m_nNumber);
			break;
		}
		case 16:	// COS
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
				number.m_nNumber = Math.cos(number.m_nNumber);
			break;
		}
		case 17:	// TAN
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
				number.m_nNumber = Math.tan(number.m_nNumber);
			break;
		}
		case 18:	// ATAN
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
				number.m_nNumber = Math.atan(number.m_nNumber);
			break;
		}
		case 19:	// PI
			// Pushes a new slot, as TRUE, FALSE, NOW and TODAY also do.
			evaluator.getPreIncVal().setValue(Math.PI);
			break;
		case 20:	// SQRT
			evaluator.sqrt();
			break;
		case 21:	// EXP
			evaluator.exp();
			break;
		case 22:	// LN
			evaluator.ln();
			break;
		case 23:	// LOG10
		{
			Value number;
			// A zero or negative argument gives error code 6 instead of a logarithm.
			if ((number = evaluator.getNumber()) != null)
				if (number.m_nNumber > 0.0D)
					number.m_nNumber = com.f1j.math.Math.log10(number.m_nNumber);
				else
					number.setError((short) 6);
			break;
		}
		case 24:	// ABS
		{
			Value number;
			// Negates only negative numbers, so zero and positive values pass through unchanged.
			if ((number = evaluator.getNumber()) != null && number.isNeg())
				number.negate();
			break;
		}
		case 25:	// INT
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
				number.m_nNumber = com.f1j.math.Math.floor(number.m_nNumber);
			break;
		}
		case 26:	// SIGN
			evaluator.sign();
			break;
		case 27:	// ROUND
		{
			// The digit count is on top of the stack and the number is below it. The result
			// replaces the number.
			Value digits = evaluator.getCurVal();
			Value number = evaluator.getPreDecVal();
			if (number.checkNumber(evaluator) && digits.checkInt(evaluator))
				number.m_nNumber = com.f1j.math.Math.round(number.m_nNumber, (int)digits.m_nNumber);
			else
				evaluator.pop(2);
			break;
		}
		case 30:	// REPT
		{
			Value countVal = evaluator.getCurVal();
			Value textVal = evaluator.getPreDecVal();
			if (textVal.checkText(evaluator) && countVal.checkWord(evaluator))
			{
				// The count and the text are taken from the checked values. For example, "ab" with
				// a count of 5 gives total 10.
				int repCount = (int)countVal.m_nNumber;
				CharBuffer text = textVal.m_text;
				// A count of zero empties the text in place and skips the length work.
				if (repCount == 0)
				{
					text.clear();
					break;
				}
				int len = text.m_nLength;
				int total = repCount * len;
				// A result longer than 32767 characters becomes error code 3 instead of being
				// built.
				if (total > 32767)
				{
					textVal.setError((short) 3);
					break;
				}
				// A single character is filled by repeatChar from position 1 onward, adding total
				// - 1 copies after the existing one.
				if (len == 1)
				{
					text.repeatChar(text.m_chars[0], 1, total - 1);
					break;
				}
				text.growSize(total - len);
				// double the text until the requested length is reached
				do
				{
					// The last append is cut to what is still missing. For "ab" with total 10 the
					// length goes 2, 4, 8, 10, and the loop then stops because the remaining
					// length is zero.
					if (total - len < len)
						len = total - len;
					if (len == 0)
						break;
					text.appendFromSelf(0, len);
					len = text.m_nLength;
				} while (true);
			} else
			{
				evaluator.pop(2);
			}
			break;
		}
		case 31:	// MID
		{
			Value countVal = evaluator.getCurVal();
			Value startVal = evaluator.getPreDecVal();
			Value textVal = evaluator.getPreDecVal();
			if (textVal.checkText(evaluator) && startVal.checkWord(evaluator) && countVal.checkWord(evaluator))
			{
				// The start is 1-based in the formula and 0-based in CharBuffer. A start of 0
				// gives index -1, which becomes error code 3.
				int startIndex = (int)startVal.m_nNumber - 1;
				int count = (int)countVal.m_nNumber;
				if (startIndex < 0)
					textVal.setError((short) 3);
				else
					textVal.m_text.mid(startIndex, count);
			} else
			{
				evaluator.pop(3);
			}
			break;
		}
		case 32:	// LEN
		{
			Value text;
			if ((text = evaluator.getText()) != null)
				text.setValue(text.m_text.getLength());
			break;
		}
		case 33:	// VALUE
		{
			Value curVal = evaluator.getCurVal();
			// A logical argument is rejected with error code 3 rather than converted.
			if (curVal.isLogical())
			{
				curVal.setError((short) 3);
				break;
			}
			// In Lotus mode, text is parsed using the workbook group's decimal separator. The
			// whole string must be consumed, so "12x" becomes error code 3.
			if (curVal.isText() && evaluator.m_sheet.m_bLotusEvaluation)
			{
				evaluator.m_stringParser.init(curVal.m_text);
				if (evaluator.m_stringParser.clipDouble(evaluator.m_calcEngine.m_group.m_ctDecimalSeparator) && evaluator.m_stringParser.atEnd())
					curVal.setValue(evaluator.m_stringParser.m_nDouble);
				else
					curVal.setError((short) 3);
				break;
			}
			curVal.checkNumber(evaluator);
			break;
		}
		case 34:	// TRUE
			evaluator.getPreIncVal().setValue(true);
			break;
		case 35:	// FALSE
			evaluator.getPreIncVal().setValue(false);
			break;
		case 38:	// NOT
		{
			Value curVal = evaluator.getCurVal();
			if (curVal.checkLogical(evaluator, false))
				curVal.setValue(!curVal.getLogical());
			break;
		}
		case 39:	// MOD
		{
			Value value;
			if ((value = evaluator.get2Nums()) != null)
			{
				// In Lotus mode Java's % keeps the dividend's sign, so -7 mod 3 gives -1.
				// Otherwise the result is value - divisor * floor(value / divisor), which with
				// floor(-7/3) = -3 gives 2.
				Value divisor = value.m_next;
				if (divisor.isZero())
					value.setError((short) 2);
				else
				if (evaluator.m_sheet.m_bLotusEvaluation)
					value.m_nNumber %= divisor.m_nNumber;
				else
					value.m_nNumber -= divisor.m_nNumber * com.f1j.math.Math.floor(value.m_nNumber / divisor.m_nNumber);
			}
			break;
		}
		case 48:	// TEXT
		{
			Value formatVal = evaluator.getCurVal();
			Value value = evaluator.getPreDecVal();
			// A text value is first tried as a number. If that fails, its type is reset and the
			// value is resolved again with checkValue.
			if (value.isText())
			{
				if (!value.checkNumber(evaluator))
				{
					value.setType((short) 2);
					value.checkValue(evaluator);
				}
			} else
			{
				value.checkValue(evaluator);
			}
			if (!value.isError() && formatVal.checkText(evaluator))
			{
				// The format text is parsed with the group's basic locale and the value is
				// formatted into the evaluator's shared m_formatBuffer. A failed parse or format,
				// or output longer than 32767 characters, gives error code 3.
				if (evaluator.m_valFormat.parse(evaluator.m_calcEngine.m_group, formatVal.m_text, null, evaluator.m_calcEngine.m_group.getBasicLocaleInfo()) && evaluator.m_valFormat.format(evaluator.m_calcEngine.m_group, value, evaluator.m_formatBuffer) && evaluator.m_formatBuffer.getLength() <= 32767)
					value.setValue(evaluator.m_formatBuffer);
				else
					value.setError((short) 3);
			} else
			{
				evaluator.pop(2);
			}
			break;
		}
		case 61:	// MIRR
			mirr(evaluator);
			break;
		case 63:	// RAND
			evaluator.rand();
			break;
		case 65:	// DATE
		{
			Value dayVal = evaluator.getCurVal();
			Value monthVal = evaluator.getPreDecVal();
			Value yearVal = evaluator.getPreDecVal();
			if (yearVal.checkShort(evaluator) && monthVal.checkShort(evaluator) && dayVal.checkShort(evaluator))
			{
				// Years from 0 to 1899 are shifted by 1900, so 99 becomes 1999 while 1900 stays
				// 1900. The month, day and year are then converted through the evaluator's shared
				// DateTime.
				if (yearVal.m_nNumber >= 0.0D && yearVal.m_nNumber < 1900D)
					yearVal.m_nNumber += 1900D;
				evaluator.m_date.setDate((int)monthVal.m_nNumber, (int)dayVal.m_nNumber, (int)yearVal.m_nNumber);
				if (evaluator.m_date.dateToNumber())
					yearVal.setValue(evaluator.m_date.m_nNumber);
				else
					yearVal.setError((short) 6);
			} else
			{
				evaluator.pop(3);
			}
			break;
		}
		case 66:	// TIME
		{
			Value secondVal = evaluator.getCurVal();
			Value minuteVal = evaluator.getPreDecVal();
			Value hourVal = evaluator.getPreDecVal();
			// checkNumbers(3) validates all three slots at once. On failure the case leaves
			// without touching hourVal.
			if (!evaluator.checkNumbers(3))
				break;
			if (hourVal.m_nNumber >= 0.0D && minuteVal.m_nNumber >= 0.0D && secondVal.m_nNumber >= 0.0D)
			{
				// The parts are combined into a fraction of a day. For example, 12:30:00 gives (12
				// * 60 + 30) * 60 / 86400 = 0.520833.
				hourVal.m_nNumber = ((hourVal.m_nNumber * 60D + minuteVal.m_nNumber) * 60D + secondVal.m_nNumber) / 86400D;
				DateTime date = evaluator.m_date;
				if (DateTime.isValidTime(hourVal.m_nNumber))
				{
					// When isValidTime accepts a value of 1 or more, the whole days are dropped,
					// so 1.041667 becomes 0.041667. A negative part or a value that isValidTime
					// rejects gives error code 6.
					if (hourVal.m_nNumber >= 1.0D)
						hourVal.m_nNumber -= Math.floor(hourVal.m_nNumber);
					break;
				}
			}
			hourVal.setError((short) 6);
			break;
		}
		case 67:	// DAY
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				// numberToDate fills the shared DateTime's fields. DAY, MONTH and YEAR each return
				// one of those fields, and a failed conversion gives error code 6.
				if (evaluator.m_date.numberToDate(number.m_nNumber, 0))
					number.setValue(evaluator.m_date.m_nDay);
				else
					number.setError((short) 6);
			}
			break;
		}
		case 68:	// MONTH
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				if (evaluator.m_date.numberToDate(number.m_nNumber, 0))
					number.setValue(evaluator.m_date.m_nMonth);
				else
					number.setError((short) 6);
			}
			break;
		}
		case 69:	// YEAR
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				if (evaluator.m_date.numberToDate(number.m_nNumber, 0))
					number.setValue(evaluator.m_date.m_nYear);
				else
					number.setError((short) 6);
			}
			break;
		}
		case 71:	// HOUR
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				// HOUR, MINUTE and SECOND use numberToTime in the same way.
				if (evaluator.m_date.numberToTime(number.m_nNumber, 0))
					number.setValue(evaluator.m_date.m_nHour);
				else
					number.setError((short) 6);
			}
			break;
		}
		case 72:	// MINUTE
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				if (evaluator.m_date.numberToTime(number.m_nNumber, 0))
					number.setValue(evaluator.m_date.m_nMinute);
				else
					number.setError((short) 6);
			}
			break;
		}
		case 73:	// SECOND
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				if (evaluator.m_date.numberToTime(number.m_nNumber, 0))
					number.setValue(evaluator.m_date.m_nSecond);
				else
					number.setError((short) 6);
			}
			break;
		}
		case 74:	// NOW
			evaluator.getPreIncVal().setValue(evaluator.getNow());
			break;
		case 76:	// ROWS
		{
			Value curVal = evaluator.getCurVal();
			// A single cell counts as 1, and areas and arrays report their own size. Text gives
			// error code 3. Any other value that resolves without error counts as 1.
			if (curVal.isCell())
				curVal.setValue(1);
			else
			if (curVal.isArea())
				curVal.setValue(curVal.getRowCount());
			else
			if (curVal.isEitherArray())
				curVal.setValue(curVal.getEitherArray().getRowCount());
			else
			if (curVal.isText())
			{
				curVal.setError((short) 3);
			} else
			{
				curVal.checkValue(evaluator);
				if (!curVal.isError())
					curVal.setValue(1);
			}
			break;
		}
		case 77:	// COLUMNS
		{
			Value curVal = evaluator.getCurVal();
			if (curVal.isCell())
				curVal.setValue(1);
			else
			if (curVal.isArea())
				curVal.setValue(curVal.getColCount());
			else
			if (curVal.isEitherArray())
				curVal.setValue(curVal.getEitherArray().getColCount());
			else
			if (curVal.isText())
			{
				curVal.setError((short) 3);
			} else
			{
				curVal.checkValue(evaluator);
				if (!curVal.isError())
					curVal.setValue(1);
			}
			break;
		}
		case 86:	// TYPE
		{
			Value curVal = evaluator.getCurVal();
			// Starts at 16. Arrays and areas give 64, functions give 8, numbers and empty values
			// give 1, text gives 2 and logicals give 4. Regions, 3-D areas and anything else, such
			// as errors, keep 16.
			int type = 16;
			if (!curVal.isEitherArray() && !curVal.isArea())
			{
				if (!curVal.isRegion() && !curVal.isArea3d())
				{
					if (curVal.isFunc())
					{
						type = 8;
					} else
					{
						curVal.checkValue(evaluator);
						if (!curVal.isNumber() && !curVal.isEmpty())
						{
							if (curVal.isText())
								type = 2;
							else if (curVal.isLogical())
								type = 4;
						} else
						{
							type = 1;
						}
					}
				}
			} else
			{
				type = 64;
			}
			curVal.setValue(type);
			break;
		}
		case 97:	// ATAN2
		{
			Value value;
			if ((value = evaluator.get2Nums()) != null)
			{
				Value cellValue = value.m_next;
				// The first argument is passed to Math.atan2 as x and the second as y, so (1, 1)
				// gives pi/4. When both are zero the result is error code 2.
				if (value.m_nNumber == 0.0D && cellValue.m_nNumber == 0.0D)
					value.setError((short) 2);
				else
					value.m_nNumber = Math.atan2(cellValue.m_nNumber, value.m_nNumber);
			}
			break;
		}
		case 98:	// ASIN
		{
			Value number;
			// Values outside -1 to 1 give error code 6 before Math.asin is called. ACOS below
			// checks the same range.
			if ((number = evaluator.getNumber()) != null)
				if (number.m_nNumber < -1.0D || number.m_nNumber > 1.0D)
					number.setError((short) 6);
				else
					number.m_nNumber = Math.asin(number.m_nNumber);
			break;
		}
		case 99:	// ACOS
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
				if (number.m_nNumber < -1.0D || number.m_nNumber > 1.0D)
					number.setError((short) 6);
				else
					number.m_nNumber = Math.acos(number.m_nNumber);
			break;
		}
		case 105:	// ISREF
		{
			Value curVal = evaluator.getCurVal();
			curVal.setValue(curVal.isRef());
			break;
		}
		case 111:	// CHAR
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				// The cast truncates, so 65.7 becomes 65. Codes outside 1 to 65535 give error code
				// 3.
				int intVal = (int)number.m_nNumber;
				if (intVal < 1 || intVal > 65535)
					number.setError((short) 3);
				else
					number.setValue((char)intVal);
			}
			break;
		}
		case 112:	// LOWER
		{
			Value text;
			if ((text = evaluator.getText()) != null)
				text.m_text.toLowerCase();
			break;
		}
		case 113:	// UPPER
		{
			Value text;
			if ((text = evaluator.getText()) != null)
				text.m_text.toUpperCase();
			break;
		}
		case 114:	// PROPER
		{
			Value text;
			if ((text = evaluator.getText()) != null)
				text.m_text.proper();
			break;
		}
		case 117:	// EXACT
		{
			Value value;
			if ((value = evaluator.get2Texts()) != null)
				value.setValue(value.m_text.equals(value.m_next.m_text));
			break;
		}
		case 118:	// TRIM
		{
			Value text;
			if ((text = evaluator.getText()) != null)
				text.m_text.trim();
			break;
		}
		case 119:	// REPLACE
		{
			Value newTextVal = evaluator.getCurVal();
			Value countVal = evaluator.getPreDecVal();
			Value startVal = evaluator.getPreDecVal();
			Value textVal = evaluator.getPreDecVal();
			if (textVal.checkText(evaluator) && startVal.checkWord(evaluator) && countVal.checkWord(evaluator) && newTextVal.checkText(evaluator))
			{
				// The start is 1-based and is passed to replace as start - 1. A start of 0 gives
				// error code 3.
				int start = (int)startVal.m_nNumber;
				int count = (int)countVal.m_nNumber;
				if (start == 0)
					textVal.setError((short) 3);
				else
					textVal.m_text.replace(start - 1, count, newTextVal.m_text);
			} else
			{
				evaluator.pop(4);
			}
			break;
		}
		case 121:	// CODE
		{
			Value text;
			if ((text = evaluator.getText()) != null)
			{
				// A first character of 0 gives error code 3. Any other character is returned as
				// its numeric code.
				char ch = text.m_text.charAt(0);
				if (ch == 0)
					text.setError((short) 3);
				else
					text.setValue((int)ch);
			}
			break;
		}
		case 126:	// ISERR
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			// True for any error except code 7, for which it is false.
			val.setValue(val.isError() && val.getError() != 7);
			break;
		}
		case 127:	// ISTEXT
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			val.setValue(val.isText());
			break;
		}
		case 128:	// ISNUMBER
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			val.setValue(val.isNumber());
			break;
		}
		case 129:	// ISBLANK
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			val.setValue(val.isEmpty());
			break;
		}
		case 130:	// T
		{
			Value curVal = evaluator.getCurVal();
			// an area reference uses its top-left cell
			if (curVal.isArea() && curVal.m_sheet != null)
				curVal.m_sheet.getValue(curVal.getRow1(), curVal.getCol1(), curVal);
			curVal.checkValue(evaluator);
			// After the area is resolved, any value that is neither text nor an error becomes
			// empty text.
			if (!curVal.isText() && !curVal.isError())
				curVal.setText("");
			break;
		}
		case 131:	// N
		{
			Value curVal = evaluator.getCurVal();
			// an area reference uses its top-left cell
			if (curVal.isArea() && curVal.m_sheet != null)
				curVal.m_sheet.getValue(curVal.getRow1(), curVal.getCol1(), curVal);
			curVal.checkValue(evaluator);
			// Logicals are converted with checkNumber, errors are kept, and anything else that is
			// not a number becomes zero.
			if (!curVal.isNumber())
			{
				if (curVal.isLogical())
					curVal.checkNumber(evaluator);
				else if (!curVal.isError())
					curVal.setZero();
			}
			break;
		}
		case 140:	// DATEVALUE
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			// In Lotus mode a number passes through unchanged and a logical is replaced by its
			// number. Only other values are parsed as text.
			if (evaluator.m_sheet.m_bLotusEvaluation && (val.isNumber() || val.isLogical()))
			{
				if (val.isLogical())
					val.setValue(val.m_nNumber);
				break;
			}
			Value text;
			if ((text = evaluator.getText()) != null)
			{
				evaluator.m_stringParser.init(text.m_text);
				if (evaluator.m_date.stringToDateTime(evaluator.m_calcEngine.m_group, evaluator.m_stringParser, null))
				{
					// A string that parsed successfully is expected to convert to a serial number,
					// so the result is only asserted.
					Debug.verify(evaluator.m_date.dateToNumber());
					text.setValue(evaluator.m_date.m_nNumber);
				} else
				{
					text.setError((short) 3);
				}
			}
			break;
		}
		case 141:	// TIMEVALUE
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			if (evaluator.m_sheet.m_bLotusEvaluation && (val.isNumber() || val.isLogical()))
			{
				if (val.isLogical())
					val.setValue(val.m_nNumber);
				break;
			}
			Value text;
			if ((text = evaluator.getText()) != null)
			{
				evaluator.m_stringParser.init(text.m_text);
				if (evaluator.m_date.stringToDateTime(evaluator.m_calcEngine.m_group, evaluator.m_stringParser, null))
				{
					// Keeps only the time part of the parsed string, using timeToNumber(true).
					Debug.verify(evaluator.m_date.timeToNumber(true));
					text.setValue(evaluator.m_date.m_nNumber);
				} else
				{
					text.setError((short) 3);
				}
			}
			break;
		}
		case 142:	// SLN
		{
			Value lifeVal = evaluator.getCurVal();
			Value salvageVal = evaluator.getPreDecVal();
			Value costVal = evaluator.getPreDecVal();
			// For example, cost 10000, salvage 1000 and life 9 give (10000 - 1000) / 9 = 1000. A
			// life of zero gives error code 2.
			if (evaluator.checkNumbers(3))
			{
				if (lifeVal.isZero())
					costVal.setError((short) 2);
				else
					costVal.m_nNumber = (costVal.m_nNumber - salvageVal.m_nNumber) / lifeVal.m_nNumber;
			}
			break;
		}
		case 143:	// SYD
		{
			Value periodVal = evaluator.getCurVal();
			Value lifeVal = evaluator.getPreDecVal();
			Value salvageVal = evaluator.getPreDecVal();
			Value costVal = evaluator.getPreDecVal();
			if (evaluator.checkNumbers(4))
			{
				// A period or life of zero or less, a period beyond the life, or a negative
				// salvage gives error code 6. For example, cost 10000, salvage 1000, life 4 and
				// period 1 give 9000 * 4 / 10 = 3600.
				if (periodVal.m_nNumber <= 0.0D || lifeVal.m_nNumber <= 0.0D || periodVal.m_nNumber > lifeVal.m_nNumber || salvageVal.m_nNumber < 0.0D)
					costVal.setError((short) 6);
				else
					costVal.m_nNumber = (costVal.m_nNumber - salvageVal.m_nNumber) * (lifeVal.m_nNumber - periodVal.m_nNumber + 1.0D) / (lifeVal.m_nNumber * (lifeVal.m_nNumber + 1.0D) / 2.0D);
			}
			break;
		}
		case 162:	// CLEAN
		{
			Value text;
			if ((text = evaluator.getText()) != null)
				text.m_text.clean();
			break;
		}
		case 184:	// FACT
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				// The number is truncated, so 5.9 uses 5. Values below 0 or above 170 give error
				// code 6. Below 101 the table entry is used directly. For 103 the result is 103 *
				// 102 * 101 * factList[100].
				int intVal = (int)number.m_nNumber;
				if (intVal < 0 || intVal > 170)
					number.setError((short) 6);
				else
				if (intVal < 101)
					number.m_nNumber = DistributionFuncs.factList[intVal];
				else
				{
					// multiply down to the largest tabulated factorial
					double multiplier = 1.0D;
					while (intVal >= 101)
					{
						multiplier *= intVal;
						intVal--;
					}
					number.m_nNumber = multiplier * DistributionFuncs.factList[intVal];
				}
			}
			break;
		}
		case 190:	// ISNONTEXT
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			val.setValue(!val.isText());
			break;
		}
		case 198:	// ISLOGICAL
		{
			Value val = evaluator.m_val;
			val.checkValue(evaluator);
			val.setValue(val.isLogical());
			break;
		}
		case 212:	// ROUNDUP
		case 213:	// ROUNDDOWN
		{
			Value digits = evaluator.getCurVal();
			Value number = evaluator.getPreDecVal();
			// ROUNDUP and ROUNDDOWN share this code. roundUpDown receives true only for function
			// number 212.
			if (number.checkNumber(evaluator) && digits.checkInt(evaluator))
				number.m_nNumber = com.f1j.math.Math.roundUpDown(number.m_nNumber, (int)digits.m_nNumber, m_eFuncNum == 212);
			else
				evaluator.pop(2);
			break;
		}
		case 221:	// TODAY
			evaluator.getPreIncVal().setValue(evaluator.getToday());
			break;
		case 229:	// SINH
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				// Computes (e^x - e^-x) / 2 directly. COSH below does the same with a plus sign.
				try {
					number.m_nNumber = (Math.exp(number.m_nNumber) - Math.exp(-number.m_nNumber)) * 0.5;
				} catch (ArithmeticException exception) {
					number.setError((short) 6);
				}
			}
			break;
		}
		case 230:	// COSH
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				try {
					number.m_nNumber = (Math.exp(number.m_nNumber) + Math.exp(-number.m_nNumber)) * 0.5;
				} catch (ArithmeticException exception) {
					number.setError((short) 6);
				}
			}
			break;
		}
		case 231:	// TANH
		{
			Value number;
			// Zero is left unchanged. Beyond +100 or -100 the result is set to 1 or -1 directly,
			// because Math.exp of a large enough argument returns Infinity and the ratio would
			// become NaN.
			if ((number = evaluator.getNumber()) != null && !number.isZero())
			{
				if (number.m_nNumber < -100.0D)
					number.m_nNumber = -1.0D;
				else
				if (number.m_nNumber > 100.0D)
					number.m_nNumber = 1.0D;
				else
				{
					try {
						double expPos = Math.exp(number.m_nNumber);
						double expNeg = Math.exp(-number.m_nNumber);
						number.m_nNumber = (expPos - expNeg) * 0.5 / ((expPos + expNeg) * 0.5);
					} catch (ArithmeticException exception) {
						number.setError((short) 6);
					}
				}
			}
			break;
		}
		case 232:	// ASINH
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				try {
					number.m_nNumber = Math.log(number.m_nNumber + Math.sqrt(number.m_nNumber * number.m_nNumber + 1.0));
				} catch (ArithmeticException exception) {
					number.setError((short) 6);
				}
			}
			break;
		}
		case 233:	// ACOSH
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				try {
					number.m_nNumber = Math.log(number.m_nNumber + Math.sqrt(number.m_nNumber * number.m_nNumber - 1.0));
				} catch (ArithmeticException exception) {
					number.setError((short) 6);
				}
			}
			break;
		}
		case 234:	// ATANH
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				// Only values between -1 and 1 are tried; others give error 6, while a successful
				// result leaves the case through the inner break.
				if (number.m_nNumber > -1.0D && number.m_nNumber < 1.0D)
				{
					// For example, 0.5 gives 0.5 * ln(1.5 / 0.5) = 0.5 * ln 3, about 0.549.
					try {
						number.m_nNumber = 0.5 * Math.log((1.0 + number.m_nNumber) / (1.0 - number.m_nNumber));
						break;
					} catch (ArithmeticException exception) {
					}
				}
				number.setError((short) 6);
			}
			break;
		}
		case 261:	// ERROR.TYPE
		{
			Value curVal = evaluator.getCurVal();
			// An error is turned into its code as a number. A value that is not an error gives
			// error code 7.
			curVal.checkValue(evaluator);
			if (curVal.isError())
				curVal.setValue(curVal.getError());
			else
				curVal.setError((short) 7);
			break;
		}
		case 279:	// EVEN
		{
			Value number;
			// Halves the number, rounds it with roundUp and doubles it again, so the result is
			// always an even multiple of the rounded half.
			if ((number = evaluator.getNumber()) != null)
				number.m_nNumber = com.f1j.math.Math.roundUp(number.m_nNumber * 0.5) * 2.0;
			break;
		}
		case 285:	// FLOOR
		{
			Value value;
			if ((value = evaluator.get2Nums()) != null)
			{
				// A number and significance with opposite signs give error code 6. For a
				// significance of zero, a zero number is left as it is and any other number gives
				// error code 2. Otherwise 7 with significance 2 gives floor(3.5) * 2 = 6.
				Value significance = value.m_next;
				if (value.m_nNumber * significance.m_nNumber < 0.0)
					value.setError((short) 6);
				else if (significance.isZero())
				{
					if (!value.isZero())
						value.setError((short) 2);
				}
				else
					value.m_nNumber = com.f1j.math.Math.floor(value.m_nNumber / significance.m_nNumber) * significance.m_nNumber;
			}
			break;
		}
		case 288:	// CEILING
		{
			Value value;
			if ((value = evaluator.get2Nums()) != null)
			{
				// Opposite signs give error code 6 and a significance of zero gives 0. Otherwise 7
				// with significance 2 gives ceil(3.5) * 2 = 8.
				double source = value.m_nNumber;
				double significance = value.m_next.m_nNumber;
				if (source * significance < 0.0)
					value.setError((short) 6);
				else if (significance == 0.0)
					value.setZero();
				else
					value.m_nNumber = com.f1j.math.Math.ceil(source / significance) * significance;
			}
			break;
		}
		case 298:	// ODD
		{
			Value number;
			if ((number = evaluator.getNumber()) != null)
			{
				// The half carries the number's sign, so both directions round away from zero. For
				// 2: ceil(1 - 0.5) = 1, then (1 + 0.5) / 0.5 = 3. For -2: ceil(0.5) = 1, then 1.5
				// / -0.5 = -3.
				double half = number.m_nNumber < 0.0 ? -0.5 : 0.5;
				number.m_nNumber = (com.f1j.math.Math.ceil(number.m_nNumber * half - 0.5) + 0.5) / half;
			}
			break;
		}
		case 346:	// COUNTIF
		{
			// The criteria are on top of the stack and the range is below. The count ends up in
			// the range's slot.
			Value criteria = evaluator.getCurVal();
			Value range = evaluator.getPreDecVal();
			boolean isArray = criteria.isEitherArray();
			if (isArray && criteria.isROArray())
			{
				// work on a writable copy of the criteria array
				if (criteria.m_roArray == criteria.m_rwArray || criteria.m_rwArray == null)
					criteria.m_rwArray = new ValueArray();
				criteria.m_rwArray.copy(criteria.m_roArray);
			}
			// A range argument that is not a range pops both slots and leaves error code 3.
			if (!range.checkRange())
			{
				evaluator.popAndSetError(2, (short) 3);
				break;
			}
			int count = 0;
			// Runs once for a single criterion, or once for each element of the criteria array.
			// Each element is copied into the criteria slot before it is resolved.
			for (int row = 0; row < (isArray ? criteria.m_rwArray.getRowCount() : 1); row++)
			{
				for (int col = 0; col < (isArray ? criteria.m_rwArray.getColCount() : 1); col++)
				{
					// For an array, result is that element, and its count or error is written back
					// into the writable array. For a single criterion, result is the range slot.
					com.f1j.util.Value result;
					if (isArray)
						criteria.copy(result = criteria.m_rwArray.getValue(row, col));
					else
						result = range;
					criteria.checkValue(evaluator);
					if (!criteria.isNumber() && !criteria.isText())
					{
						if (isArray)
						{
							if (criteria.isError())
								result.setError((short) 3);
							else
								result.setError((short) 3);
						}
					} else
					{
						// Walks every cell of the range rectangle and counts those that meet the
						// current criterion. count is reset for each criterion so every array
						// element gets its own total.
						evaluator.m_bookIterator.init(range.m_sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
						count = 0;
						if (evaluator.m_bookIterator.getFirst())
						{
							evaluator.m_valueCriteria.init(criteria);
							do
							{
								if (evaluator.m_valueCriteria.meetsCriteria(evaluator.m_bookIterator.m_cell, evaluator.m_sheet.m_bLotusEvaluation))
									count++;
							} while (evaluator.m_bookIterator.getNext());
						}
						if (isArray)
							result.setValue(count);
					}
				}
			}
			// A single criterion that is neither number, text nor error still reaches this point
			// with count 0, so the range gets 0.
			if (!isArray && !criteria.isError())
				range.setValue(count);
			if (isArray)
			{
				// The range slot becomes a writable array with the criteria's shape and takes a
				// copy of the per-element counts.
				range.makeRWArray(criteria.m_rwArray.getRowCount(), criteria.m_rwArray.getColCount());
				range.m_rwArray.copy(criteria.m_rwArray);
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Reads the reinvest rate, the finance rate and the value list, last first. It stores 1 + each
	 * rate on the calc engine's shared MIRR helper, then lets evaluateListArgsFunc walk the values
	 * through that helper. The rates must be set before that walk because the helper holds the
	 * only copy. The result replaces the value-list slot with (reinvestNPV * reinvestRate^count /
	 * (financeNPV * financeRate))^(1 / (count - 1)) - 1. A zero NPV gives error code 2, and an
	 * ArithmeticException gives error code 3.
	 */
	public void mirr(Evaluator evaluator)
	{
		Value result2,temp,result1;
		result2=evaluator.getCurVal();
		temp=evaluator.getPreDecVal();
		result1=evaluator.getPreDecVal();
		if (!result1.isError() && temp.checkNumber(evaluator) && result2.checkNumber(evaluator))
		{
			evaluator.m_calcEngine.m_mirrFunc.m_nFinanceRate=1.0+temp.m_nNumber;
			evaluator.m_calcEngine.m_mirrFunc.m_nReinvestRate=1.0+result2.m_nNumber;
			evaluator.evaluateListArgsFunc(evaluator.m_calcEngine.m_mirrFunc, 1, result1.m_nVal);
			if (!result1.isError())
			{
				if (evaluator.m_calcEngine.m_mirrFunc.m_nFinanceNPV==0.0 || evaluator.m_calcEngine.m_mirrFunc.m_nReinvestNPV==0.0 )
					result1.setError((short) 2);
				else{
					try {
						result1.setValue(Math.pow(evaluator.m_calcEngine.m_mirrFunc.m_nReinvestNPV*Math.pow(evaluator.m_calcEngine.m_mirrFunc.m_nReinvestRate, evaluator.m_calcEngine.m_mirrFunc.m_nCount)/
								(evaluator.m_calcEngine.m_mirrFunc.m_nFinanceNPV*evaluator.m_calcEngine.m_mirrFunc.m_nFinanceRate), 1.0/(evaluator.m_calcEngine.m_mirrFunc.m_nCount-1L))-1.0);
					} catch (ArithmeticException exception) {
						result1.setError((short) 3);
					}
				}
			}
		}
		else
			evaluator.pop(3);
	}

	/**
	 * Copies the function number from func so that evaluate can switch on it without reaching
	 * through m_func.
	 */
	public TokenFuncBasic(Func func, short token, int attributes)
	{
		super(func, token, attributes);
		m_eFuncNum = func.m_eFuncNum;
	}
}
