/*
 * Holds one criterion (an operator plus a number, text or empty value) and tests values against
 * it. init must run first: it takes the operator from the leading characters of a text criterion
 * and parses the rest. meetsCriteria then compares each value with the group's comparison.
 */
package com.f1j.calc;

import com.f1j.util.Group;
import com.f1j.util.StringParser;

class ValueCriteria
{

    public void clear()
	{
    		m_value.clear();
    		m_stringParser.clear();
	}

	ValueCriteria(Group group)
	{
		m_stringParser = new StringParser(group);
		m_group = group;
	}

	void init(com.f1j.util.Value val)
	{
		// With no leading operator, or with a numeric criterion, the test is equality.
		m_eOp = eEqualOp;
		if (!val.isNumber())
		{
			short eOp;
			m_stringParser.init(val.m_text);
			// The first sequence that prefixes the text wins. Each two-entry sequence comes before
			// the one-entry sequence it starts with, so the longer operator is clipped whole.
			for (eOp = 0; eOp < kNrOps; eOp++)
			{
				if (m_stringParser.clipString(m_criteriaOps[eOp]))
				{
					m_eOp = eOp;
					break;
				}
			}
			if (!m_value.stringToNumber(m_group,m_stringParser,null))
			{
				// Only an operator was given, so values are compared against an empty value.
				if (m_value.m_text == null && m_stringParser.getNrCharsLeft() == 0)
				{
					m_value.setEmpty();
				}
				else
				{
					m_value.setValue(m_stringParser);
				}
			}
		}
		else
		{
			double nNumber = val.m_nNumber;
			m_value.setValue(nNumber);
		}
	}

	boolean meetsCriteria(com.f1j.util.Value val, boolean bIncText)
	{
		if (val.isEmpty())
			return false;
		// A value of a different type from the criterion matches only under not-equal; with
		// bIncText, the criterion must also be type 1 and the value type 2.
		if (val.m_eType != m_value.m_eType)
		{
			if (bIncText)
				return (m_eOp == eNotEqualOp && m_value.m_eType == 1  && val.m_eType == 2);
			else
				return (m_eOp == eNotEqualOp);
		}
		int comp;
		comp = val.compare(m_group,m_value);
		// a text with wildcards is a pattern: the texts it matches are equal to it
		if (comp != 0 && (m_eOp == eEqualOp || m_eOp == eNotEqualOp) && val.isText()
				&& SortingValue.matches(m_group, m_value.m_text, false, val.m_text.m_chars, val.m_text.m_nLength))
			comp = 0;
		switch (m_eOp)
		{
		case eLessOp:
			return comp < 0;
		case eGreaterOp:
			return comp > 0;
		case eNotEqualOp:
			return comp != 0;
		case eEqualOp:
			return comp == 0;
		case eLessEqualOp:
			return comp <= 0;
		case eGreaterEqualOp:
			return comp >= 0;
		default:
			return false;
		}
	}

	// data
	
	com.f1j.util.Value m_value = new com.f1j.util.Value();
	StringParser m_stringParser;
	Group m_group;

	short m_eOp;
	// operator character sequences, indexed by the e*Op constants below
	static final short[][] m_criteriaOps =
	{
		{60, 61},
		{62, 61},
		{60, 62},
		{60},
		{61},
		{62}
	};

	static final short eLessEqualOp = 0;
	static final short eGreaterEqualOp = 1;
	static final short eNotEqualOp = 2;
	static final short eLessOp = 3;
	static final short eEqualOp = 4;
	static final short eGreaterOp = 5;


	
	static final int kNrOps = 6; // number of ops
}
