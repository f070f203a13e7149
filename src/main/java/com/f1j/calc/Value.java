/*
 * Value is the operand that formula evaluation passes around. On top of the scalar kinds inherited
 * from com.f1j.util.Value, it can hold a cell, an area, a multi-area region, a 3-D area, a
 * read-only or read/write array, or a function. The check* methods coerce the operand in place to
 * the kind a caller needs. They read cells through m_sheet, and they use the evaluator's current
 * cell or array-iterator indexes to pick one cell of a range or one element of an array. Failures
 * are recorded through setError rather than thrown. The data-point methods walk areas, regions and
 * arrays as series of points, optionally skipping hidden rows or columns through getNumHiddenRC
 * and getRCCount.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcValue;
import com.f1j.ss.RCInfoItem;
import com.f1j.ss.RangeImpl;
import com.f1j.ss.RangeRef;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.Array;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.ValueArray;

public class Value extends com.f1j.util.Value implements CalcValue, com.f1j.addin.Value
{

	/**
	 * Writable array storage. makeRWArray keeps reusing it. checkROArray can make m_roArray point
	 * at this same object, so the two fields may alias one array.
	 */
	public ValueArray m_rwArray;
	/**
	 * Array used when the type is eROArray. copy(Value) stores the source's array here by
	 * reference without copying elements, which is why checkRWArray copies it before allowing
	 * writes.
	 */
	public ValueArray m_roArray;
	public BookImpl m_book;
	public Func m_func;
	/**
	 * Range corners: row1/col1 are the low ends and row2/col2 the high ends once setRange or
	 * setRange3d has normalized them. For non-reference values m_nRow1 is reused as the flag word
	 * of setSpecialIsAnyTrueFalse.
	 */
	public int m_nCol1;
	public int m_nCol2;
	public Value m_next;
	public int m_nRow1;
	public int m_nRow2;
	public int m_nSheet1;
	public int m_nSheet2;
	public short m_nVal;
	public Value m_prev;
	/**
	 * Area list used when the type is eRegion. clear only empties it, so addRanges and copy can
	 * refill the same object.
	 */
	public Region m_region;
	public SheetImpl m_sheet;
	public Evaluator m_evaluator;
	public Group m_group;
	TokenChoose m_tokenChoose;
	/**
	 * Type codes for reference, array and function operands. They continue the numbering of the
	 * scalar codes in the base class, so eFirstRefType equals eCell and kNrValueTypes is one past
	 * eFunc.
	 */
	public static final byte eCell = 5;
	public static final byte eArea = 6;
	public static final byte eRegion = 7;
	public static final byte eArea3d = 8;
	/**
	 * isEitherArray tests the range eROArray..eRWArray, so these two codes must stay adjacent.
	 */
	public static final byte eROArray = 9;
	public static final byte eRWArray = 10;
	public static final byte eFunc = 11;
	public static final int kNrValueTypes = 12;
	public static final byte eFirstRefType = 5;
	/**
	 * Bit flags stored in m_nRow1 by setSpecialIsAnyTrueFalse and tested with a bitwise AND.
	 */
	public static final short eSpecialIsAnyTrue = 1;
	public static final short eSpecialIsAnyFalse = 2;
	/**
	 * Class object cached by getMultiLevelDataPoints the first time it calls loadClass.
	 */
	static Class valueClass;


	/**
	 * Rewrites m_nRow1 completely from the two flags, so any row it held is lost. For example,
	 * passing true and true leaves m_nRow1 equal to 3.
	 */
	public void setSpecialIsAnyTrueFalse(boolean isAnyTrue, boolean isAnyFalse)
	{
		m_nRow1 = 0;
		if (isAnyTrue)
			m_nRow1 |= eSpecialIsAnyTrue;
		if (isAnyFalse)
			m_nRow1 |= eSpecialIsAnyFalse;
	}


	public boolean specialIsAnyTrue()
	{
		return (m_nRow1 & eSpecialIsAnyTrue) != 0;
	}


	public boolean specialIsAnyFalse()
	{
		return (m_nRow1 & eSpecialIsAnyFalse) != 0;
	}


	/**
	 * Adds r to the areas this operand refers to. All areas must be on one sheet; if r is on
	 * another sheet, or this value is not a cell, area or region, the result is error 3. Running
	 * out of memory while growing the region gives error 7.
	 */
	public void addRanges(Region r)
	{
		try
		{
			if (m_eType == eRegion)
			{
				if (m_region.m_sheet == r.m_sheet)
					m_region.add(r);
				else
					setError((short) 3);
			}
			else
			{
				if (m_region == null)
					m_region = new Region();
				// getRegion first overwrites m_region with this cell or area. Only after that is r
				// appended, so the result holds both the old reference and r.
				if (getRegion(m_region) && m_region.m_sheet == r.m_sheet)
				{
					m_region.add(r);
					m_eType = eRegion;
				}
				else
					setError((short) 3);
			}
		}
		catch(OutOfMemoryError oe)
		{
			setError((short) 7);
		}
	}


	/**
	 * Wraps any scalar, cell or function value into a 1x1 read/write array. Areas, regions, 3-D
	 * areas and arrays are left as they are.
	 */
	public void checkArrayRange()
	{
		if (m_eType != eROArray && m_eType != eRWArray && m_eType != eArea && m_eType != eRegion && m_eType != eArea3d)
		{
			checkValue(null);
			// makeRWArray switches m_eType to eRWArray. The old type is put back for a moment so
			// that copy(this) stores the resolved scalar with its own type in element (0,0), and
			// then the type is set to eRWArray for good.
			short nSaveType = m_eType;
			ValueArray varr = makeRWArray(1, 1);
			m_eType = (byte) nSaveType;
			varr.getValue(0, 0).copy(this);
			m_eType = eRWArray;
		}
	}


	/**
	 * Converts the operand to a read/write array and always returns true. An area is copied cell
	 * by cell from its sheet, a read-only array is copied or simply retyped, and anything else
	 * becomes a 1x1 array holding its resolved value.
	 */
	public boolean checkRWArray()
	{
		switch (m_eType)
		{
			case eRWArray:
				break;

			default: // Otherwise convert to a read/write array
				if (isArea() && m_sheet != null) // If we're a range, copy its cells from the sheet
				{
					int i = getRowCount();
					int j = getColCount();
					// A row count of exactly 1073741824, or a column count of exactly 32768, is
					// replaced by the sheet's last used row or column plus one. This keeps the
					// array sized to the data that is actually present.
					if (i == 1073741824)
						i = m_sheet.getLastRow() + 1;
					if (j == 32768)
						j = m_sheet.getLastCol() + 1;
					// makeRWArray(i, j) runs as an argument, so the type has already become
					// eRWArray before the cells are copied into the array.
					m_sheet.copyToArray(m_nRow1, m_nCol1, (m_nRow1 + i) - 1, (m_nCol1 + j) - 1, makeRWArray(i, j));
				}
				else if (m_eType == eROArray)
				{
					// If the read-only array is this value's own writable array (left that way by
					// checkROArray), only the type changes. Otherwise the shared array is copied
					// so that writes cannot reach its owner.
					if (m_roArray != m_rwArray)
						makeRWArray().copy(m_roArray);
					else
						m_eType = eRWArray;
				}
				else
				{
					checkValue(null);
					short nSaveType = m_eType;
					ValueArray varr = makeRWArray(1, 1);
					m_eType = (byte) nSaveType;
					varr.getValue(0, 0).copy(this);
					m_eType = eRWArray;
				}
				break;
		}
		return true;
	}


	/**
	 * Gives a read-only view by converting to a read/write array first and then pointing m_roArray
	 * at that same array.
	 */
	public boolean checkROArray()
	{
		if (m_eType != eROArray)
		{
			checkRWArray();
			m_eType = eROArray;
			m_roArray = m_rwArray;
		}
		return true;
	}


	/**
	 * Succeeds only for numbers inside the int range; fractions are not rounded here. For example,
	 * 3e9 passes checkNumber but then becomes error 3 and the method returns false.
	 */
	public boolean checkInt(Evaluator ev)
	{
		boolean bnumber = checkNumber(ev);
		if (bnumber && (m_nNumber < -2147483648D || m_nNumber > 2147483647D))
		{
			setError((short) 3);
			bnumber = false;
		}
		return bnumber;
	}


	/**
	 * An empty operand takes nDefault and counts as success without any range check. The other
	 * *WithDefaultValue methods follow the same rule.
	 */
	public boolean checkIntWithDefaultValue(Evaluator ev, int nDefault)
	{
		if (!isEmpty())
		{
			return checkInt(ev);
		}
		else
		{
			setValue(nDefault);
			return true;
		}
	}


	/**
	 * A number already in place is retyped to 3 with m_nNumber kept unchanged. For other values
	 * the loop resolves references first. A result of type 3 succeeds. A result of type 1 succeeds
	 * only when notErrorOK is false. Any other result that is not an error is pushed through
	 * checkNumber and examined again. That second pass always ends the loop, because checkNumber
	 * leaves either a type 1 value or an error.
	 */
	public boolean checkLogical(Evaluator ev, boolean notErrorOK)
	{
		if (isLogical())
			return true;
		else if (isNumber())
		{
			m_eType = 3;
			return true;
		}
		else
		{
			boolean bLogical = false;

			checkValue(ev);
			for (;;)
			{

				switch (m_eType)
				{

				case 3: // '\003'
					bLogical = true;
					break;

				case 1: // '\001'
					if (!notErrorOK)
					{
						m_eType = 3;
						bLogical = true;
					}
					break;

				default:
					if (notErrorOK || isError())
						return bLogical;
					checkNumber(ev);
					continue;
				}
				return bLogical;
			}
		}
	}


	/**
	 * Unlike the two-argument form, this overload normalizes the value to 0 or 1. For example, 2.5
	 * becomes 1 and 0.0 stays 0.
	 */
	public boolean checkLogical(Evaluator ev)
	{
		if (isLogical())
		{
			return true;
		}
		else
		{
			boolean blogical = checkLogical(ev, false);
			if (blogical)
			{
				m_nNumber = m_nNumber != 0.0D ? 1D : 0.0D;
				m_eType = 3;
			}
			return blogical;
		}
	}


	public boolean checkLogical()
	{
		return checkLogical(m_evaluator);
	}


	public boolean checkLogicalWithDefaultValue(Evaluator ev, boolean bDefault, boolean notErrorOK)
	{
		if (!isEmpty())
		{
			return checkLogical(ev, notErrorOK);
		}
		else
		{
			setValue(bDefault);
			return true;
		}
	}


	/**
	 * A cell first tries the sheet's quickGetNumber fast path, and otherwise copies the cell's
	 * content, with an absent cell becoming empty. An area is reduced to one cell by
	 * cvtRangeToValue, and an array to one element by cvtArrayToValue. The value is then
	 * converted. Text counts as 0 under Lotus evaluation and is otherwise parsed with m_group.
	 * Logical and empty values are retyped to 1 with m_nNumber kept. Anything else fails with
	 * error 3.
	 */
	public boolean checkNumber(Evaluator ev)
	{
		if (isNumber())
			return true;
		if (isCell())
		{
			if (m_sheet == null)
			{
				setError((short) 4);
				return false;
			}
			if (m_sheet.quickGetNumber(m_nRow1, m_nCol1, this))
				return true;
			com.f1j.util.Value val = m_sheet.getCell(m_nRow1, m_nCol1);
			if (val == null)
				setEmpty();
			else
				copy(val);
		}
		else if (isArea())
		{
			cvtRangeToValue(ev);
		}
		else if (isRWArray())
		{
			cvtArrayToValue(ev, m_rwArray);
		}
		else if (isROArray())
		{
			cvtArrayToValue(ev, m_roArray);
		}
		if (isNumber())
			return true;
		if (!isLogical() && !isEmpty())
		{
			if (isText())
			{
				// Lotus evaluation is only consulted when an evaluator is given. Without one, text
				// always goes through stringToNumber.
				if (ev != null && ev.m_sheet.m_bLotusEvaluation)
				{
					m_eType = 1;
					m_nNumber = 0.0D;
					return true;
				}
				if (stringToNumber(m_group, m_text, null) && !isError())
				{
					m_eType = 1;
					return true;
				}
			}
			// An error that is already set keeps its own code instead of being replaced by 3.
			if (!isError())
				setError((short) 3);
			return false;
		}
		else
		{
			m_eType = 1;
			return true;
		}
	}


	public final boolean checkNumber()
	{
		return checkNumber(m_evaluator);
	}


	/**
	 * Makes sure the operand is an area on a sheet. A single cell is widened in place to a 1x1
	 * area. Any other type fails with error 7, unless it already holds an error. A null sheet
	 * gives error 4.
	 */
	public boolean checkRange()
	{
		switch (m_eType)
		{
		case eArea:
			break;

		case eCell:
			m_nRow2 = m_nRow1;
			m_nCol2 = m_nCol1;
			m_eType = eArea;
			break;

		default:
			if (!isError())
				setError((short) 7);
			return false;
		}
		if (m_sheet != null)
		{
			return true;
		}
		else
		{
			setError((short) 4);
			return false;
		}
	}


	/**
	 * The accepted range is -32768 to 32767 inclusive; for example, 40000 becomes error 3.
	 */
	public boolean checkShort(Evaluator ev)
	{
		boolean bshort = checkNumber(ev);
		if (bshort && (m_nNumber < -32768D || m_nNumber > 32767D))
		{
			setError((short) 3);
			bshort = false;
		}
		return bshort;
	}


	public boolean checkShortWithDefaultValue(Evaluator ev, short sDefault)
	{
		if (!isEmpty())
		{
			return checkShort(ev);
		}
		else
		{
			setValue(sDefault);
			return true;
		}
	}


	/**
	 * References and arrays are resolved first. Under Lotus evaluation any non-text result becomes
	 * error 3. Otherwise every non-error value is formatted with m_group into m_text and retyped
	 * to 2, with that CharBuffer reused when present.
	 */
	public boolean checkText(Evaluator ev)
	{
		if (isText())
			return true;
		checkValue(ev);
		if (isText())
			return true;
		if (ev.m_sheet.m_bLotusEvaluation)
			setError((short) 3);
		else if (!isError())
			try
			{
				if (m_text == null)
					m_text = new CharBuffer();
				getText(m_text, m_group);
				m_eType = 2;
				return true;
			}
			catch(OutOfMemoryError oe)
			{
				setError((short) 7);
				return false;
			}
		return false;
	}


	public final boolean checkText()
	{
		return checkText(m_evaluator);
	}


	public boolean checkTextWithDefaultValue(Evaluator ev, String strDefault)
	{
		if (!isEmpty())
		{
			return checkText(ev);
		}
		else
		{
			setText(strDefault);
			return true;
		}
	}


	/**
	 * Succeeds only for a cell or an area that has a sheet. The sheet is stored into asheet[0], so
	 * asheet needs at least one slot. Short-circuit evaluation means asheet is written only after
	 * getArea succeeds.
	 */
	public boolean checkValue(SheetImpl asheet[], TArea arange)
	{
		if (getArea(arange) && (asheet[0] = m_sheet) != null)
		{
			return true;
		}
		else
		{
			setError((short) 3);
			return false;
		}
	}


	/**
	 * Resolves a cell, area or array to the single value it stands for at the current evaluation
	 * position. Regions and 3-D areas cannot be reduced and become error 3. A number that is NaN
	 * or infinite fails both comparisons and becomes error 6.
	 */
	public void checkValue(Evaluator ev)
	{
		switch (m_eType)
		{

		case 0: // '\0'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		default:
			break;

		case eArea:
			cvtRangeToValue(ev);
			break;

		case eCell:
			if (m_sheet == null)
				setError((short) 4);
			else
				m_sheet.getValue(m_nRow1, m_nCol1, this);
			break;

		case eROArray:
			cvtArrayToValue(ev, m_roArray);
			break;

		case eRWArray:
			cvtArrayToValue(ev, m_rwArray);
			break;

		case eRegion:
		case eArea3d:
			setError((short) 3);
			break;

		case 1: // '\001'
			if (!(m_nNumber > Double.NEGATIVE_INFINITY && m_nNumber < Double.POSITIVE_INFINITY))
				setError((short) 6);
			break;
		}
	}


	/**
	 * Accepts numbers from 0 to 65535. isNeg rejects any negative value; for example, -1 becomes
	 * error 3.
	 */
	public boolean checkWord(Evaluator ev)
	{
		boolean bword = checkNumber(ev);
		if (bword && (isNeg() || m_nNumber > 65535D))
		{
			setError((short) 3);
			bword = false;
		}
		return bword;
	}


	public boolean checkWordWithDefaultValue(Evaluator ev, int nDefault)
	{
		if (!isEmpty())
		{
			return checkWord(ev);
		}
		else
		{
			setValue(nDefault);
			return true;
		}
	}


	/**
	 * m_region is emptied instead of being dropped, so later region operations can reuse the
	 * object.
	 */
	public void clear()
	{
		super.clear();
		m_book = null;
		m_sheet = null;
		if (m_region != null)
			m_region.clear();
		m_roArray = null;
		m_rwArray = null;
	}


	/**
	 * Operands of the same type compare by content: numbers numerically, text through the calc
	 * engine's group, logicals and error codes by their stored numbers. Mixed types fall back to
	 * the order of their type codes; for example, type 1 against type 2 gives -1. Outside Lotus
	 * mode, an empty operand equals 0 and equals empty text.
	 */
	public int compare(com.f1j.util.Value val, Evaluator ev)
	{
		if (m_eType == val.m_eType)
		{
			if (isNumber())
				return com.f1j.math.Math.compare(m_nNumber, val.m_nNumber);
			if (isText())
				return m_text.compare(ev.m_calcEngine.m_group, val.m_text);
			if (isLogical())
				return (int)m_nNumber - (int)val.m_nNumber;
			if (isError())
			{
				int i = (int)m_nNumber;
				int j = (int)val.m_nNumber;
				return i >= j ? i <= j ? 0 : 1 : -1;
			} else
				return 0;
		}
		// In Lotus mode numbers and logicals compare by value, while text and empty count as 0.
		// Any other type on either side is ordered by type code.
		if (ev.m_sheet.m_bLotusEvaluation)
		{
			double d;
			if (isNumber() || isLogical())
				d = m_nNumber;
			else if (isText() || isEmpty())
				d = 0.0D;
			else
				return m_eType >= val.m_eType ? m_eType <= val.m_eType ? 0 : 1 : -1;
			double d1;
			if (val.isNumber() || val.isLogical())
				d1 = val.m_nNumber;
			else if (val.isText() || val.isEmpty())
				d1 = 0.0D;
			else
				return m_eType >= val.m_eType ? m_eType <= val.m_eType ? 0 : 1 : -1;
			return com.f1j.math.Math.compare(d, d1);
		}
		if (val.isEmpty())
		{
			if (isNumber())
				return com.f1j.math.Math.compare(m_nNumber, 0.0D);
			if (isText() && m_text.m_nLength == 0)
				return 0;
		}
		else if (isEmpty())
		{
			if (val.isNumber())
				return com.f1j.math.Math.compare(0.0D, val.m_nNumber);
			if (val.isText() && val.m_text.m_nLength == 0)
				return 0;
		}
		return m_eType >=val.m_eType ? m_eType <= val.m_eType ? 0 : 1 : -1;
	}


    @Override
	public int compare(Const c)
	{
		return super.compare(c);
	}


	public void copy(Const c, CopyInfo info)
	{
		copy((Value)c);
	}


	/**
	 * The coordinates are copied for every type, so a reference keeps its position. A region is
	 * deep-copied into m_region. An array is shared as a read-only array and the method returns
	 * before super.copy, so m_eType stays eROArray.
	 */
	public void copy(Value v)
	{
		m_book = v.m_book;
		m_sheet = v.m_sheet;
		m_nSheet1 = v.m_nSheet1;
		m_nRow1 = v.m_nRow1;
		m_nCol1 = v.m_nCol1;
		m_nSheet2 = v.m_nSheet2;
		m_nRow2 = v.m_nRow2;
		m_nCol2 = v.m_nCol2;
		if (v.isRegion())
		{
			if (m_region != null)
				m_region.copy(v.m_region);
			else
				m_region = new Region(v.m_region);
		}
		else if (v.isEitherArray())
		{
			m_eType = eROArray;
			m_roArray = v.getEitherArray();
			return;
		}
		super.copy(v);
	}


	public void copy(CalcValue v)
	{
		copy((Value)v);
	}


	public void copy(com.f1j.addin.Value v)
	{
		copy((Value)v);
	}


	/**
	 * Picks the element at the calculating cell's offset inside its array formula, or at the
	 * evaluator's iterator indexes when those are in use. Without an evaluator or cell it uses
	 * (0,0). A dimension of size 1 is broadcast to index 0. For example, with the array formula
	 * starting at row 4, the cell at row 5 and a 3x1 array, element (1,0) is read. An index past
	 * the end gives error 7.
	 */
	public void cvtArrayToValue(Evaluator ev, ValueArray varr)
	{
		int i = 0;
		int j = 0;
		if (ev != null)
		{
			Cell cell = ev.m_calcCell;
			if (cell != null)
			{
				Formula formula = cell.m_formula;
				if (!ev.m_bUseArrayIteratorIndexes)
				{
					if (formula.isArrayFormula())
					{
						i = cell.m_iRow - formula.getArrayRow1();
						j = cell.m_iCol - formula.getArrayCol1();
					}
				}
				else
				{
					i = ev.m_iArrayIteratorRowIndex;
					j = ev.m_iArrayIteratorColIndex;
				}
			}
		}
		int k = varr.getRowCount();
		if (k == 1)
			i = 0;
		int l = varr.getColCount();
		if (l == 1)
			j = 0;
		if (i >= k || j >= l)
			setError((short) 7);
		else
			copy(varr.getValue(i, j));
	}


	/**
	 * Reduces an area to a single cell. Outside array formulas the evaluator's position (i, j) is
	 * used as a row and column. A one-column area takes row i when that row is inside the area, a
	 * one-row area takes column j, and a single-cell area takes its only cell. For example, rows
	 * 1..9 of column 1 with i = 4 read cell (4,1).
	 */
	public void cvtRangeToValue(Evaluator ev)
	{
		int i = 0;
		int j = 0;
		Cell cell = null;
		if (ev != null)
		{
			cell = ev.m_calcCell;
			if (!ev.m_bUseArrayIteratorIndexes)
			{
				if (ev.m_firstDefinedNameInfo == null)
				{
					i = ev.getRelativeRowOffset();
					j = ev.getRelativeColOffset();
				}
			}
			else
			{
				i = m_nRow1 + ev.m_iArrayIteratorRowIndex;
				j = m_nCol1 + ev.m_iArrayIteratorColIndex;
			}
		}
		// Inside an array formula, a range spanning several rows or columns is offset by the
		// cell's position within the array. A single row or column stays fixed, so it is repeated
		// across the array.
		if (cell != null && cell.m_formula.isArrayFormula())
			if (!ev.m_bUseArrayIteratorIndexes)
			{
				i = m_nRow1 != m_nRow2 ? m_nRow1 + (cell.m_iRow - cell.m_formula.getArrayRow1()) : m_nRow1;
				j = m_nCol1 != m_nCol2 ? m_nCol1 + (cell.m_iCol - cell.m_formula.getArrayCol1()) : m_nCol1;
			}
			else
			{
				i = m_nRow1 != m_nRow2 ? m_nRow1 + ev.m_iArrayIteratorRowIndex : m_nRow1;
				j = m_nCol1 != m_nCol2 ? m_nCol1 + ev.m_iArrayIteratorColIndex : m_nCol1;
			}
		else if (m_nCol1 == m_nCol2 && i >= m_nRow1 && i <= m_nRow2)
			j = m_nCol1;
		else if (m_nRow1 == m_nRow2 && j >= m_nCol1 && j <= m_nCol2)
			i = m_nRow1;
		else if (m_nRow1 == m_nRow2 && m_nCol1 == m_nCol2)
		{
			i = m_nRow1;
			j = m_nCol1;
		}
		// A miss gives error 7 inside an array formula and error 3 otherwise.
		if (m_sheet == null || i < m_nRow1 || i > m_nRow2 || j < m_nCol1 || j > m_nCol2)
			setError(cell != null && cell.m_formula.isArrayFormula() ? (short) 7 : (short) 3);
		else
			m_sheet.getValue(i, j, this);
	}


	public final ValueArray getRWArray()
	{
		return m_rwArray;
	}


	public final ValueArray getROArray()
	{
		return m_roArray;
	}


	public final int getCol1()
	{
		return m_nCol1;
	}


	public final int getCol2()
	{
		return m_nCol2;
	}


	public final int getColCount()
	{
		return (m_nCol2 - m_nCol1) + 1;
	}


	/**
	 * Returns null for positions outside this area, so callers can treat them as missing points.
	 */
	com.f1j.util.Value getCellInRange(int nRow, int nCol)
	{
		return !isInRange(nRow, nCol) ? null : m_sheet.getCell(nRow, nCol);
	}


	com.f1j.util.Value getCellInTRange(TArea ra, int nRow, int nCol)
	{
		return !ra.contains(nRow, nCol) ? null : m_sheet.getCell(nRow, nCol);
	}


	/**
	 * Writes only to the top-left cell, and only for cell or area references that have a sheet;
	 * for any other operand it does nothing.
	 */
	public void putDataPoint(double dpoint) throws F1Exception
	{
		if (isRef() && m_sheet != null)
			m_sheet.setNumber(getRow1(), getCol1(), dpoint);
	}


	public void putDataPoint(CharBuffer cb) throws F1Exception
	{
		if (isRef() && m_sheet != null)
			m_sheet.setText(getRow1(), getCol1(), cb);
	}


	/**
	 * Returns the value at point nOffset, or null when there is none. A tall area, or any area
	 * when bRow is set, runs down its last column. A wide area runs along its last row.
	 */
	public com.f1j.util.Value getDataPoint(int nOffset, boolean bSkipHiddenRC, boolean bRow)
	{
		com.f1j.util.Value val = null;
		switch (m_eType)
		{

		case eArea:
			if (m_sheet != null)
			{
				int i;
				int j;
				if (bRow || getRowCount() >= getColCount())
				{
					// When hidden columns are being skipped, any hidden column found by this count
					// makes the point null.
					int nHiddenCols = bSkipHiddenRC ? getNumHiddenRC(false, nOffset) : 0;
					if (nHiddenCols > 0)
						break;
					int nHiddenRows = bSkipHiddenRC ? getNumHiddenRC(true, nOffset) : 0;
					// The offset moves past hidden rows. For example, in rows 0..9 with rows 2 and
					// 3 hidden, offset 2 gives getNumHiddenRC = 2 and row 4, which is the third
					// visible row.
					i = m_nRow1 + nHiddenRows + nOffset;
					j = m_nCol2;
				}
				else
				{
					int nHiddenRows = bSkipHiddenRC ? getNumHiddenRC(true, nOffset) : 0;
					if (nHiddenRows > 0)
						break;
					int nHiddenCols = bSkipHiddenRC ? getNumHiddenRC(false, nOffset) : 0;
					i = m_nRow2;
					j = m_nCol1 + nHiddenCols + nOffset;
				}
				val = getCellInRange(i, j);
			}
			break;

		case eCell:
			if (m_sheet != null)
				if (nOffset == 0 && (!bSkipHiddenRC || bSkipHiddenRC && !m_sheet.getRowInfo(m_nRow1).isHidden() && !m_sheet.getColInfo(m_nCol1).isHidden()))
				{
					int nRow = m_nRow1;
					int nCol = m_nCol1;
					val = m_sheet.getCell(nRow, nCol);
				}
			break;

		case eRegion:
			if (m_sheet != null)
			{
				int nPointsBefore = 0;
				Region region = m_region;
				int nAreas = region.getAreaCount();
				for (int j3 = 0; j3 < nAreas; j3++)
				{
					TArea tarea = region.getArea(j3);
					int nRows = tarea.getNrRows();
					int nCols = tarea.getNrCols();
					// Each area adds as many points as its rows when bRow is set and its longer
					// side otherwise, counting only visible rows or columns when hidden ones are
					// skipped; nOffset is then found by walking the running total.
					int nAreaPoints = bRow ? getRCCount(true, bSkipHiddenRC, tarea.getRow1(), tarea.getRow2()) : Math.max(getRCCount(true, bSkipHiddenRC, tarea.getRow1(), tarea.getRow2()), getRCCount(false, bSkipHiddenRC, tarea.getCol1(), tarea.getCol2()));
					nPointsBefore += nAreaPoints;
					if (nOffset >= nPointsBefore)
						continue;
					// Position within this area. Unlike the eArea case, points here start at the
					// area's first row or column.
					int nAreaOffset = nOffset - (nPointsBefore - nAreaPoints);
					int nRow = tarea.getRow1();
					int nCol = tarea.getCol1();
					if (!bRow && nRows < nCols)
					{
						nCol += nAreaOffset + (bSkipHiddenRC ? getNumHiddenRC(false, nAreaOffset, nCol, tarea.getCol2()) : 0);
					}
					else
					{
						nRow += nAreaOffset + (bSkipHiddenRC ? getNumHiddenRC(true, nAreaOffset, nRow, tarea.getRow2()) : 0);
					}
					val = getCellInTRange(tarea, nRow, nCol);
					break;
				}
			}
			break;

		case eROArray:
		case eRWArray:
			ValueArray varr = getEitherArray();
			int nRows = varr.getRowCount();
			int nCols = varr.getColCount();
			int nRow = 0;
			int nCol = 0;
			if (bRow || nRows >= nCols)
				nRow += nOffset;
			else
				nCol += nOffset;
			if (nRow >= 0 && nRow < nRows && nCol >= 0 && nCol < nCols)
				val = varr.getValue(nRow, nCol);
			break;

		// This type yields a new value holding 1 rather than this object, and only for offset 0.
		case 4: // '\004'
			if (nOffset == 0)
			{
				com.f1j.util.Value val1 = new com.f1j.util.Value();
				val1.setValue(1);
				return val1;
			}
			break;

		case 1: // '\001'
		case 2: // '\002'
			// Number and text types return this object itself as their only point.
			if (nOffset == 0)
				val = this;
			break;

		case 3: // '\003'
		default:
			break;
		}
		return val;
	}


	/**
	 * Counts the points that getDataPoint can return. An array gives its rows, or its longer side
	 * when bRow is false. An area gives its visible rows, or the larger of its visible row and
	 * column counts. A cell and scalar types 1, 2 and 4 give 1, and a region gives the sum over
	 * its areas. For example, a 3x5 area with bRow false and nothing hidden gives 5.
	 */
	public int getDataPointCount(boolean bSkipHiddenRC, boolean bRow)
	{
		int i = 0;
		switch (m_eType)
		{

		case eROArray:
		case eRWArray:
			ValueArray varr = getEitherArray();
			i = bRow ? varr.getRowCount() : Math.max(varr.getRowCount(), varr.getColCount());
			break;

		case eArea:
			if (m_sheet != null)
			{
				int j = bRow ? getRCCount(true, bSkipHiddenRC) : Math.max(getRCCount(true, bSkipHiddenRC), getRCCount(false, bSkipHiddenRC));
				i += j;
			}
			break;

		case eCell:
		case 1: // '\001'
		case 2: // '\002'
		case 4: // '\004'
			i++;
			break;

		case eRegion:
			if (m_sheet != null)
			{
				Region region = m_region;
				int k = region.getAreaCount();
				for (int k1 = 0; k1 < k; k1++)
				{
					TArea tarea = region.getArea(k1);
					int l = bRow ? getRCCount(true, bSkipHiddenRC, tarea.getRow1(), tarea.getRow2()) : Math.max(getRCCount(true, bSkipHiddenRC, tarea.getRow1(), tarea.getRow2()), getRCCount(false, bSkipHiddenRC, tarea.getCol1(), tarea.getCol2()));
					i += l;
				}
			}
			break;

		case 3: // '\003'
		default:
			break;
		}
		return i;
	}


	/**
	 * Fills adps with one array per series, each sized to nNumDataPoints. Positions that fall
	 * outside the source become null through getCellInRange or getCellInTRange.
	 */
	public void getMultiLevelDataPoints(Array adps, int nNumDataPoints, boolean bRow, boolean bSkipHiddenRC)
	{
		switch (m_eType)
		{

		case eArea:
			if (m_sheet != null)
			{
				Array a2 = adps;
				int nRows = getRowCount();
				int nCols = getColCount();
				if (bRow)
				{
					// With bRow there is one series per row. Series k2 is read from row m_nRow2 -
					// k2, counting up from the bottom, and its points run rightward from m_nCol1.
					ObjConst.setArrayOfArrays(a2, valueClass == null ? (valueClass = loadClass("com.f1j.util.Value")) : valueClass, nRows);
					for (int k2 = 0; k2 < nRows; k2++)
					{
						Object series = a2.getObject(k2);
						((Array)series).setSize(nNumDataPoints, true);
						int k = 0;
						for (int l1 = 0; k < nNumDataPoints; k++)
						{
							((Array)series).setObject(k, getCellInRange(m_nRow2 - k2 + (bSkipHiddenRC ? getNumHiddenRC(true, m_nRow2 - m_nRow1 + k2) : 0), m_nCol1 + l1 + (bSkipHiddenRC ? getNumHiddenRC(false, l1) : 0)));
							l1++;
						}

					}

				}
				else
				{
					ObjConst.setArrayOfArrays(a2, valueClass == null ? (valueClass = loadClass("com.f1j.util.Value")) : valueClass, nCols);
					for (int l2 = 0; l2 < nCols; l2++)
					{
						Object series = a2.getObject(l2);
						((Array)series).setSize(nNumDataPoints, true);
						for (int j = 0; j < nNumDataPoints; j++)
							((Array)series).setObject(j, getCellInRange(m_nRow1 + j + (bSkipHiddenRC ? getNumHiddenRC(true, j) : 0), m_nCol2 - l2 + (bSkipHiddenRC ? getNumHiddenRC(false, m_nCol2 - m_nCol1 + l2) : 0)));

					}

				}
			}
			break;

		// For a region the series count is the largest row or column count of any area. Every slot
		// is cleared first, because areas may not reach every series or point.
		case eRegion:
			if (m_sheet != null)
			{
				Region region = m_region;
				int l = region.getAreaCount();
				int nMaxRows = 0;
				int nMaxCols = 0;
				for (int k3 = 0; k3 < l; k3++)
				{
					TArea tarea = region.getArea(k3);
					nMaxRows = Math.max(nMaxRows, tarea.getNrRows());
					nMaxCols = Math.max(nMaxCols, tarea.getNrCols());
				}

				int nSeries = bRow ? nMaxRows : nMaxCols;
				ObjConst.setArrayOfArrays(adps, valueClass == null ? (valueClass = loadClass("com.f1j.util.Value")) : valueClass, nSeries);
				for (int j3 = 0; j3 < nSeries; j3++)
				{
					Array a = (Array)adps.getObject(j3);
					a.setSize(nNumDataPoints, true);
					for (int i4 = 0; i4 < nNumDataPoints; i4++)
						a.setObject(i4, null);

				}

				// Areas are laid end to end. nPoint holds where the current area's points start,
				// and it advances by that area's visible column or row count. Points at or past
				// nNumDataPoints are dropped.
				int i3 = 0;
				for (int nPoint = 0; i3 < l && nPoint < nNumDataPoints; i3++)
				{
					TArea tarea2 = region.getArea(i3);
					int nRows = tarea2.getNrRows();
					int nCols = tarea2.getNrCols();
					for (int k2 = 0; k2 < nSeries; k2++)
					{
						Array a1 = (Array)adps.getObject(k2);
						if (bRow)
						{
							for (int l2 = 0; l2 < nCols; l2++)
								if (nPoint + l2 < nNumDataPoints)
								{
									a1.setObject(nPoint + l2, getCellInTRange(tarea2, (tarea2.getRow2() - k2) + (bSkipHiddenRC ? getNumHiddenRC(true, tarea2.getRow2() - tarea2.getRow1() + k2, tarea2.getRow1(), tarea2.getRow2()) : 0), tarea2.getCol1() + l2 + (bSkipHiddenRC ? getNumHiddenRC(false, l2, tarea2.getCol1(), tarea2.getCol2()) : 0)));
								}
						}
						else
						{
							for (int l2 = 0; l2 < nRows; l2++)
								if (nPoint + l2 < nNumDataPoints)
									a1.setObject(nPoint + l2, getCellInTRange(tarea2, tarea2.getRow1() + l2 + (bSkipHiddenRC ? getNumHiddenRC(true, l2, tarea2.getRow1(), tarea2.getRow2()) : 0), (tarea2.getCol2() - k2) + (bSkipHiddenRC ? getNumHiddenRC(false, tarea2.getCol2() - tarea2.getCol1() + k2, tarea2.getCol1(), tarea2.getCol2()) : 0)));
						}
					}

					nPoint += bRow ? getRCCount(false, bSkipHiddenRC, tarea2.getCol1(), tarea2.getCol2()) : getRCCount(true, bSkipHiddenRC, tarea2.getRow1(), tarea2.getRow2());
				}

			}
			break;
		}
	}


	public final Value getNext()
	{
		return m_next;
	}


	/**
	 * Returns false and leaves ra untouched for anything other than a cell or an area.
	 */
	public boolean getArea(TArea ra)
	{
		boolean bRetVal = true;
		if (isCell())
			ra.set(m_nRow1, m_nCol1, m_nRow1, m_nCol1);
		else if (isArea())
			ra.set(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
		else
			bRetVal = false;
		return bRetVal;
	}


	/**
	 * Returns null for non-references, and for cells or areas that have no sheet. A 3-D area
	 * resolves both of its sheet indexes through m_book.
	 */
	public RangeRef getRangeRef()
	{
		RangeRef rr = null;
		if (isCell())
		{
			if (m_sheet != null)
				rr = new RangeRef(m_nRow1, m_nCol1, m_nRow1, m_nCol1, m_sheet);
		}
		else if (isArea())
		{
			if (m_sheet != null)
				rr = new RangeRef(m_nRow1, m_nCol1, m_nRow2, m_nCol2, m_sheet);
		}
		else if (isArea3d() && m_book != null)
			rr = new RangeRef(m_nRow1, m_nCol1, m_nRow2, m_nCol2, m_book.getSheetImpl(m_nSheet1), m_book.getSheetImpl(m_nSheet2));
		return rr;
	}


	public boolean getRange(RangeImpl ri)
	{
		boolean bReturn = true;
		if (isCell())
		{
			ri.clear();
			if (m_sheet != null)
				ri.add(m_sheet);
			ri.clearAreas();
			ri.add(m_nRow1, m_nCol1);
		}
		else if (isArea())
		{
			ri.clear();
			if (m_sheet != null)
				ri.add(m_sheet);
			ri.add(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
		}
		else if (isArea3d() && m_book != null)
		{
			ri.clear();
			// Sheets are added from the highest index down to m_nSheet1.
			for (int i = m_nSheet2; i >= m_nSheet1; i--)
				ri.add(m_book.getSheetImpl(i));

			ri.add(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
		}
		else if (isRegion())
		{
			ri.clear();
			// The region's own sheet is preferred, and this value's m_sheet is used only when the
			// region has none.
			if (m_region.m_sheet != null)
				ri.add(m_region.m_sheet);
			else if (m_sheet != null)
				ri.add(m_sheet);
			for (int i = 0; i < m_region.getAreaCount(); i++)
				ri.add(m_region.getArea(i));

		}
		else
			bReturn = false;
		return bReturn;
	}


	public Region getRegion()
	{
		return m_region;
	}


	/**
	 * Overwrites region. A cell becomes a 1x1 area, and a region is deep-copied.
	 */
	public boolean getRegion(Region region)
	{
		boolean bRetVal = true;
		if (isCell())
			region.set(m_sheet, m_nRow1, m_nCol1, m_nRow1, m_nCol1);
		else if (isArea())
			region.set(m_sheet, m_nRow1, m_nCol1, m_nRow2, m_nCol2);
		else if (isRegion())
			region.copy(m_region);
		else
			bRetVal = false;
		return bRetVal;
	}


	public final int getRow1()
	{
		return m_nRow1;
	}


	public final int getRow2()
	{
		return m_nRow2;
	}


	/**
	 * Inclusive count, so rows 2..4 give 3. It is meaningful only once m_nRow2 is set, as it is
	 * for areas.
	 */
	public final int getRowCount()
	{
		return (m_nRow2 - m_nRow1) + 1;
	}


	public final SheetImpl getSheet()
	{
		return m_sheet;
	}


	public final void getText(CharBuffer cb)
	{
		super.getText(cb, m_group);
	}


    @Override
	public String getText()
	{
		CharBuffer cb = new CharBuffer();
		getText(cb);
		// Only the filled part of the buffer, up to m_nLength, goes into the string.
		return new String(cb.m_chars, 0 , cb.m_nLength);
	}


	public void getText(StringBuffer sb)
	{
		CharBuffer cb = new CharBuffer();
		getText(cb);
		sb.setLength(0);
		sb.append(cb.m_chars, 0, cb.m_nLength);
	}


	/**
	 * checkValue(null) resolves this operand in place, so afterwards this object itself holds the
	 * scalar and no longer the reference.
	 */
	public void getValue(com.f1j.util.Value v)
	{
		checkValue(null);
		v.copy(this);
	}


    @Override
	public final ValueArray getEitherArray()
	{
		// Any type other than eROArray gets m_rwArray, which is null if no array was ever created.
		return m_eType != eROArray ? m_rwArray : m_roArray;
	}


	/**
	 * Reports false only when the relevant hidden row or column is found. Types that are not
	 * checked count as visible.
	 */
	public boolean isDataPointVisible(int nOffset)
	{
		boolean bReturn = true;
		switch (m_eType)
		{

		case eArea:
			// Only the area's first column (for tall areas) or first row (for wide areas) is
			// checked; nOffset is not used here.
			if (m_sheet != null)
				if (getRowCount() >= getColCount())
				{
					if (m_sheet.getColInfo(m_nCol1).isHidden())
						bReturn = false;
				}
				else if (m_sheet.getRowInfo(m_nRow1).isHidden())
					bReturn = false;
			break;

		case eRegion:
			if (m_sheet != null)
			{
				int i = 0;
				Region region = m_region;
				int j = region.getAreaCount();
				for (int l = 0; l < j; l++)
				{
					TArea tarea = region.getArea(l);
					int nRows = tarea.getNrRows();
					int nCols = tarea.getNrCols();
					int nAreaPoints = Math.max(nRows, nCols);
					i += nAreaPoints;
					if (nOffset >= i)
						continue;
					if (nRows >= nCols)
					{
						if (m_sheet.getColInfo(m_nCol1).isHidden())
							bReturn = false;
						break;
					}
					if (m_sheet.getRowInfo(m_nRow1).isHidden())
						bReturn = false;
					break;
				}
			}
			break;

		case eCell:
			if (m_sheet != null && nOffset == 0)
				if (m_sheet.getRowInfo(m_nRow1).isHidden())
					bReturn = false;
				else if (m_sheet.getColInfo(m_nCol1).isHidden())
					bReturn = false;
			break;

		case eArea3d:
		case eFunc:
		default:
			break;
		}
		return bReturn;
	}


	public final boolean isEitherArray()
	{
		return m_eType >= eROArray && m_eType <= eRWArray;
	}


	/**
	 * An area has several levels when it has more than one row and more than one column. When
	 * hidden items are skipped, it also needs at least one visible row and one visible column. For
	 * a region the loop returns on its first area, so an empty region gives false.
	 */
	public boolean isMultipleLevels(boolean bSkipHiddenRC)
	{
		switch (m_eType)
		{

		case eArea:
			if (bSkipHiddenRC)
			{
				int i = getRCCount(true, bSkipHiddenRC);
				int j = getRCCount(false, bSkipHiddenRC);
				return getRowCount() > 1 && getColCount() > 1 && i != 0 && j != 0;
			}
			else
			{
				return getRowCount() > 1 && getColCount() > 1;
			}

		case eRegion:
		{
			Region region = m_region;
			int k = region.getAreaCount();
			for (int l = 0; l < k; l++)
				if (bSkipHiddenRC)
				{
					TArea tarea = region.getArea(l);
					int nRows = getRCCount(true, bSkipHiddenRC, tarea.getRow1(), tarea.getRow2());
					int nCols = getRCCount(false, bSkipHiddenRC, tarea.getCol1(), tarea.getCol2());
					return tarea.isMultipleLevels() && nRows != 0 && nCols != 0;
				}
				else
				{
					return region.getArea(l).isMultipleLevels();
				}

			break;
		}

		case eROArray:
		case eRWArray:
			return getEitherArray().isMultipleLevels();

		case 2: // '\002'
		default:
			return false;
		}
		return false;
	}


	public final boolean isROArray()
	{
		return m_eType == eROArray;
	}


	public final boolean isRWArray()
	{
		return m_eType == eRWArray;
	}


	public final boolean isCell()
	{
		return m_eType == eCell;
	}


	public final boolean isFunc()
	{
		return m_eType == eFunc;
	}


	/**
	 * Both bounds are inclusive.
	 */
	public boolean isInRange(int nRow, int nCol)
	{
		return nRow >= m_nRow1 && nRow <= m_nRow2 && nCol >= m_nCol1 && nCol <= m_nCol2;
	}


	public final boolean isArea()
	{
		return m_eType == eArea;
	}


	public final boolean isRange()
	{
		return m_eType == eArea;
	}


	public final boolean isArea3d()
	{
		return m_eType == eArea3d;
	}


	/**
	 * Only cells and 2-D areas count; regions and 3-D areas do not.
	 */
	public final boolean isRef()
	{
		return isCell()  || isArea();
	}


	public final boolean isRegion()
	{
		return m_eType == eRegion;
	}


	/**
	 * A non-logical operand is converted in place by checkLogical(null), so calling this can
	 * change the value.
	 */
	public final boolean isTrue()
	{
		return (isLogical() || checkLogical(null)) && getLogical();
	}


	/**
	 * The existing array object is reused across calls, and the type always becomes eRWArray.
	 */
	public ValueArray makeRWArray()
	{
		if (m_rwArray == null)
			m_rwArray = new ValueArray();
		m_eType = eRWArray;
		return m_rwArray;
	}


	/**
	 * Same as makeRWArray, but the current type is left unchanged.
	 */
	public ValueArray makeRWArrayWithoutSetting()
	{
		if (m_rwArray == null)
			m_rwArray = new ValueArray();
		return m_rwArray;
	}


	public ValueArray makeRWArray(int nRows, int nCols)
	{
		makeRWArray().setSize(nRows, nCols);
		return m_rwArray;
	}


	public final void negate()
	{
		m_nNumber = -m_nNumber;
	}


	/**
	 * Row2 and col2 are not set. checkRange sets them when it widens the cell to an area.
	 */
	public void setCell(SheetImpl sheet, int nRow, int nCol)
	{
		m_sheet = sheet;
		m_nRow1 = nRow;
		m_nCol1 = nCol;
		m_eType = eCell;
	}


	public final void setCol1(int nCol)
	{
		m_nCol1 = nCol;
	}


	public final void setCol2(int nCol)
	{
		m_nCol2 = nCol;
	}


	/**
	 * The corners are normalized. For example, (5,3)-(2,1) is stored as rows 2..5 and columns
	 * 1..3.
	 */
	public void setRange(SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2)
	{
		m_sheet = sheet;
		if (nRow1 <= nRow2)
		{
			m_nRow1 = nRow1;
			m_nRow2 = nRow2;
		}
		else
		{
			m_nRow1 = nRow2;
			m_nRow2 = nRow1;
		}
		if (nCol1 <= nCol2)
		{
			m_nCol1 = nCol1;
			m_nCol2 = nCol2;
		}
		else
		{
			m_nCol1 = nCol2;
			m_nCol2 = nCol1;
		}
		m_eType = eArea;
	}


	public void setRange(SheetImpl sheet, TArea range)
	{
		setRange(sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}


	/**
	 * Sheets, rows and columns are each ordered low to high, as in setRange.
	 */
	public void setRange3d(BookImpl book, int nSheet1, int nRow1, int nCol1, int nSheet2, int nRow2, int nCol2)
	{
		m_book = book;
		if (nSheet1 <= nSheet2)
		{
			m_nSheet1 = nSheet1;
			m_nSheet2 = nSheet2;
		}
		else
		{
			m_nSheet1 = nSheet2;
			m_nSheet2 = nSheet1;
		}
		if (nRow1 <= nRow2)
		{
			m_nRow1 = nRow1;
			m_nRow2 = nRow2;
		}
		else
		{
			m_nRow1 = nRow2;
			m_nRow2 = nRow1;
		}
		if (nCol1 <= nCol2)
		{
			m_nCol1 = nCol1;
			m_nCol2 = nCol2;
		}
		else
		{
			m_nCol1 = nCol2;
			m_nCol2 = nCol1;
		}
		m_eType = eArea3d;
	}


	public final void setRow1(int nRow)
	{
		m_nRow1 = nRow;
	}


	public final void setRow2(int nRow)
	{
		m_nRow2 = nRow;
	}


	public final void setValue(Func f)
	{
		m_eType = eFunc;
		m_func = f;
	}


	/**
	 * The evaluator is used by the no-argument check overloads, and the group is used for text
	 * parsing and formatting.
	 */
	public Value(Evaluator evaluator, Group group)
	{
		m_evaluator = evaluator;
		m_group = group;
	}


	/**
	 * Walks the sheet's row or column info items from nStart as runs ending at getLastRC, adding
	 * the length of each hidden run to j. Because the stop limit grows with j, the result counts
	 * the hidden items before the nOffsetFromStart-th visible one. For example, with rows 2..3
	 * hidden and offset 2, the result is 2.
	 */
	private int getNumHiddenRC(boolean bRows, int nOffsetFromStart, int nStart, int nEnd)
	{
		int i = nStart;
		int j = 0;
		RCInfoItem rciitem = bRows ? m_sheet.getRowInfo(i) : m_sheet.getColInfo(i);
		while (i <= nStart + j + nOffsetFromStart && i <= nEnd)
		{
			if (rciitem.isHidden())
				j += (rciitem.getLastRC() + 1) - i;
			i = rciitem.getLastRC() + 1;
			rciitem = rciitem.getNext();
		}
		return j;
	}


	private int getNumHiddenRC(boolean bRows, int nOffsetFromStart)
	{
		return getNumHiddenRC(bRows, nOffsetFromStart, bRows ? m_nRow1 : m_nCol1, bRows ? m_nRow2 : m_nCol2);
	}


	/**
	 * Passing nEnd - nStart as the offset makes the walk cover the whole span. For example, rows
	 * 0..9 with rows 2..3 hidden give 10 - 2 = 8.
	 */
	private int getRCCount(boolean bRows, boolean bSkipHiddenRC, int nStart, int nEnd)
	{
		int i = (nEnd - nStart) + 1;
		if (bSkipHiddenRC)
			i -= getNumHiddenRC(bRows, nEnd - nStart, nStart, nEnd);
		return i;
	}


	private int getRCCount(boolean bRows, boolean bSkipHiddenRC)
	{
		return getRCCount(bRows, bSkipHiddenRC, bRows ? m_nRow1 : m_nCol1, bRows ? m_nRow2 : m_nCol2);
	}

	/**
	 * Duplicating by template is not supported for this type.
	 */
	@Override
	public Mutable newInstance(CopyInfo info) {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public String toString()
	{
		return super.toString();
	}
	
	/**
	 * Rethrows a missing class as NoClassDefFoundError, so callers do not need to catch the
	 * checked exception.
	 */
	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
