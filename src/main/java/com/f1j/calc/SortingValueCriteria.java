package com.f1j.calc;

import com.f1j.ss.CalcFormula;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.filter.DatabaseImpl;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.Obj;
import com.f1j.util.StringComparator;
import com.f1j.util.StringParser;

/**
 * One criterion of a database filter: an operator, a column and a value, or a formula evaluated
 * per record that is turned into an equality test on its result.
 */
class SortingValueCriteria extends Obj
{
	private final DatabaseImpl m_db;					// Database implementation
	private final Group m_group;
	private short m_eOp;							// comparison operation
	private short m_nCol;							// database column
	private SortingValue m_value;					// Sorting Value with (possibly) cached number form
	private StringParser m_stringParser;			// Use to strip wildcards and operators
	private boolean m_bHasWildCard;					// true if the Sorting Value contains a wild card
													// ('*' or '?') and it is not preceded by ~
	private boolean m_bHasTrailingWildCard;			// true if the criteria text had no operator prefix
	private boolean m_bCompareFormattedText;		// true to compare the formatted cell text
	private int m_comparatorIndex;					// index to the StringComparator[] which has preparsed the
													// wildcards *, ?, ~, ~*, ~? -- -1 if none
	private Formula m_form;							// if the criteria contains a formula we are saving it here
	private Formula m_saveForm;

	private short m_saveOp;							// save op to restore after the formula check
	private int m_saveComparatorIndex;				// same for comparator index

	// All these operators are tried in the specified order as prefix in the search
	private static final short[][] m_criteriaOps =
	{
		{(short)'<', (short)'='},
		{(short)'>', (short)'='},
		{(short)'<', (short)'>'},
		{(short)'<'},
		{(short)'='},
		{(short)'>'}
	};
	
	protected static final short eEnd = -1;
	protected static final short eLessEqualOp = 0;
	protected static final short eGreaterEqualOp = 1;
	protected static final short eNotEqualOp = 2;
	protected static final short eLessOp = 3;
	protected static final short eEqualOp = 4;
	protected static final short eGreaterOp = 5;
	protected static final short eFormula = 6;
	protected static final int kNrOps = 6;
	/**
	 * Used when the user info cannot be retrieved; every record then fails the criteria.
	 */
	protected static final short eFailAll = kNrOps + 1;

	SortingValueCriteria(DatabaseImpl db, Group group)
	{
		m_db = db;
		m_group = group;
		m_eOp = eEnd;
		m_value = new SortingValue(this);
		m_stringParser = new StringParser(m_group);
		m_form = null;
		m_saveForm = null;
		m_saveOp = eLessEqualOp;
		m_comparatorIndex = -1;
	}

	public void clear()
	{
		m_eOp = eEnd;
		m_value.clear();
		m_stringParser.clear();
		m_form = null;
	}

	protected void init(SheetImpl sheetImpl, com.f1j.util.Value value, short col, boolean compareFormattedText)
	{
		boolean bHasOp = false;

		m_bCompareFormattedText = compareFormattedText;
		m_eOp = eEqualOp;
		m_nCol = col;
		m_form = null;

		if (value == null)
		{
			m_value.clear();
		}
		else if (value.isNumber())
		{
			m_value.setValue(value.m_nNumber);
		}
		else if (value.isLogical())
		{
			m_value.setValue(value.m_nNumber != 0);
		}
		else if (value.isError())
		{
			m_value.setError((short)value.m_nNumber);
		}
		else
		{
			// String steps: Look for operator prefixes
			m_stringParser.init(value.m_text);
			
			// Two-character operators come first in m_criteriaOps, so "<=" is not clipped as "<"
			// leaving "=" in the value text.
			for (short nOp = 0; nOp < kNrOps; ++nOp)
			{
				if (m_stringParser.clipString(m_criteriaOps[nOp]))
				{
					bHasOp = true;
					m_eOp = nOp;
					break;
				}
			}

			// For LOTUS compatibility, don't allow String conversion, but don't change the original text
			if ((sheetImpl.m_bLotusEvaluation && !bHasOp) ||
				 (eEqualOp == m_eOp && compareFormattedText) ||
				 !m_value.stringToNumber(sheetImpl.m_book.getGroup(), m_stringParser, null))
			{
				// The remaining string is treated as a match string.
				// get the user set comparators or create a string comparator for this locale and rules
				DatabaseImpl db = getDatabase();
				int numComparators = db.getNumComparators();
				int numComparatorsUsed = db.getNumComparatorsUsed();
				StringComparator[] comparators;
				// The shared comparator array grows by exactly one slot when full, keeping the
				// comparators already handed out; e.g. 2 used of 2 gives a new array of 3 with
				// index 2 new.
				if (numComparators == 0 || numComparators <= numComparatorsUsed)
				{
					// we need to create the comparators array or grow it
					comparators = new StringComparator[numComparatorsUsed + 1];
					if (numComparators > 0 && numComparatorsUsed >= 0)
					{
						System.arraycopy(db.getComparators(), 0, comparators, 0, numComparatorsUsed);
					}
					comparators[numComparatorsUsed] = Locale.getStringComparator(null, m_group.getFormatLocale(), m_group.getUILocale());
					db.setComparators(comparators);
				}

				// Each text criterion takes the next comparator slot, so the used count rises on
				// every text init.
				m_comparatorIndex = numComparatorsUsed;
				db.setNumComparatorsUsed(numComparatorsUsed + 1);

				// Only the characters after the clipped operator are preparsed, e.g. "<=ab*" hands
				// "ab*" to the comparator.
				char[] criteria = new char[m_stringParser.getNrCharsLeft()];
				if (m_stringParser.getNrCharsLeft() > 0)
				{
					System.arraycopy(m_stringParser.m_chars, m_stringParser.m_nNext,
									 criteria, 0, m_stringParser.getNrCharsLeft());
				}
				m_bHasWildCard = db.getComparator(m_comparatorIndex).preparse(criteria, criteria.length, true);
				// Set only when the text has no operator prefix, despite the field name.
				m_bHasTrailingWildCard = !bHasOp;
				m_value.setValue(m_stringParser);
			}
		}
	}
	
	protected void init(SheetImpl sheetImpl, com.f1j.util.Value value, short col)
	{
		init(sheetImpl, value, col, false);
	}

	/**
	 * Keeps the formula of the criteria; it is evaluated for each record
	 * in meetsCriteria.
	 */
	protected void init(CalcFormula form, short col)
	{
		m_eOp = eFormula;
		m_form = (Formula)form;
		m_nCol = col;
		m_bCompareFormattedText = false;
	}
	
	/**
	 * This method will be called when the user info cannot be retrieved, so we will consider
	 * that all records fail the criteria.
	 */	
	protected void initFailAll()
	{
		m_eOp = eFailAll;
	}

	protected short getColumn()
	{
		return m_nCol;
	}

	protected short getOp()
	{
		return m_eOp;
	}

	protected boolean canCompareFormattedText()
	{
		return m_bCompareFormattedText;
	}

	protected boolean hasWildCard()
	{
		return m_bHasWildCard;
	}

	protected boolean hasTrailingWildCard()
	{
		return m_bHasTrailingWildCard;
	}

	protected int getComparatorIndex()
	{
		return m_comparatorIndex;
	}
	
	protected boolean meetsCriteria(int row, int col, SheetImpl sheetImpl)
	{
		boolean bMeetsCriteria = false;
		boolean bLotusEvaluation = sheetImpl.m_bLotusEvaluation;

		m_saveForm = null;

		try
		{
		    // The formula result becomes a temporary plain criterion for this row; the finally
		    // block puts the formula state back, so the next row evaluates the formula again.
		    if (m_eOp == eFormula)
		    {
				int checkValue = -1;
				Value val;			
				RelatedBooks relatedBooks = (RelatedBooks)sheetImpl.m_book.m_relatedBooks;

				// During a recalc the running evaluator is reused; an interruption is ignored and
				// whatever post-evaluation value it holds is used.
				if (relatedBooks.m_bInRecalc)
				{
					Evaluator evaluator = relatedBooks.m_eval;
					
					try
					{
						evaluator.evaluate(m_form, sheetImpl, row, col);
					}
					catch(InterruptedException e)
					{
					}
					val = evaluator.getPostDecVal();
					val.checkValue(evaluator);
				}
				else
				{
					val = (Value)sheetImpl.m_book.getCalcEngine().evaluate(m_form, sheetImpl, row, col, true);
				}
				
				checkValue = checkValue(bLotusEvaluation, val);
	
				// A logical or non-number, non-text result decides the row by itself without
				// looking at the cell.
				if (checkValue > -1)
				{
		    		return checkValue != 0;
				}

				// save the original value of the cell.
				m_value.copy(val);

				//save old operation
				m_saveForm = m_form;
				m_saveOp = m_eOp;
				// since this is a real value and we have a formula criteria
				// we will not need the comparators that have been saved by
				// the formula
				m_saveComparatorIndex = m_comparatorIndex;
				// Cleared so the init below always takes a fresh comparator slot instead of
				// reusing the formula's.
				m_comparatorIndex = -1;
				// save the database string comparator used and update the sorting
				// value with the value restored from the sheet, which can be formatted
				// or not, particular to each cell value.
				saveDatabase();
				init(sheetImpl, m_value, m_nCol);
			}

			if (eFailAll == m_eOp)
			{
				return false;
			}
			// an empty criteria text only works with the equal and not-equal ops
			if (m_value.isText() && m_value.m_text.length() == 0 && (m_eOp != eEqualOp && m_eOp != eNotEqualOp))
			{
				return false;
			}

			// Compare the current cell to the item in this criteria
			com.f1j.util.Value cell = sheetImpl.getCell(row, m_nCol);
			if (cell == null || cell.isEmpty())
			{
				// When m_value contains an empty text string we need to match all blank
				// cells. The way to do this is to make an equal test always succeed and
				// a not-equal test always fail
				if ((m_eOp == eNotEqualOp && m_value.isText() && m_value.m_text.length() > 0)
					|| (m_eOp == eEqualOp && m_value.isText() && m_value.m_text.length() == 0))
				{
					bMeetsCriteria = true;
				}
				else
				{
					// return before a Lotus error for a blank occurs
					bMeetsCriteria = false;
				}
			}
			else
			{
				// Under Lotus rules the cell and criteria types must agree, where
				// types 1 and 3 match each other.
				if (bLotusEvaluation)
				{
					switch (cell.getType())
					{
					case 1:
					case 3:
						if (m_value.getType() != 1 && m_value.getType() != 3)
							return false;
						break;
					case 2:
						if (m_value.getType() != 2)
							return false;
						break;
					case 4:
						if (m_value.getType() != 4)
							return false;
						break;
					}
				}
				// If the types differ, the comparison fails. The only exception is
				// an equal test with a text criteria without wild cards when formatted
				// text is compared; then the text comparison goes on.
				else
				if (cell.getType() != m_value.getType() &&
					(m_eOp == eNotEqualOp ||
					!(m_value.isText() && m_bCompareFormattedText && !m_bHasWildCard && m_eOp == eEqualOp)))
				{
					return false;
				}

				// compare is taken from the criteria side, so signs are reversed: "<" matches when
				// the criteria value is greater than the cell.
				int compResult = m_value.compare(cell, m_group);
				switch (m_eOp)
				{
					case eLessOp:
						bMeetsCriteria = compResult > 0;
						break;
					case eLessEqualOp:
						bMeetsCriteria = compResult >= 0;
						break;
					case eGreaterEqualOp:
						bMeetsCriteria = compResult <= 0;
						break;
					case eEqualOp:
					case eFormula:
						bMeetsCriteria = compResult == 0;
						break;
					case eNotEqualOp:
						bMeetsCriteria = compResult != 0;
						break;
					case eGreaterOp:
					default:
						bMeetsCriteria = compResult < 0;
						break;
				}
			}
		}
		finally
		{
			// Runs even when the comparison returns early or throws, so a formula criterion never
			// stays in its temporary value form.
			if (null != m_saveForm)
			{
				// restore values from before the formula check
				m_form = m_saveForm;
				m_eOp = m_saveOp;
				m_saveForm = null;
				m_comparatorIndex = m_saveComparatorIndex;
				
				restoreDatabase();
			}
		}
		
		return bMeetsCriteria;
	}

	/**
	 * This method will be used when we have a criteria with formula. A logical result
	 * decides the criteria by itself (1 for true, 0 for false), as does any other result
	 * that is neither a number nor text (0); -1 means the number or text result is compared.
	 */
	private int checkValue(boolean bLotusEvaluation, Value val)
	{
		int checkValue = 0;

		if (val.isLogical())
		{
			checkValue = (val.isTrue() ? 1 : 0);
		}
		else if (val.isNumber() || val.isText())
		{
			checkValue = -1;
		}

		return checkValue;
	}
	/**
	 * @return the database used by this sorting criteria.
	 */
	protected DatabaseImpl getDatabase()
	{
		return m_db;
	}
	
	/**
	 * saving anything specific database dependent before init
	 */
	protected void saveDatabase()
	{
	}
	
	/**
	 * restoring anything specific database dependent
	 */
	protected void restoreDatabase()
	{
	}
}
