/*
 * Extends a character buffer with the bookkeeping a formatting pass needs: a growable list of
 * space-character positions, the span of a general-formatted number, a fill character and its
 * position, and color and year flags. Edits that move text go through adjustIndexes, which shifts
 * each stored position at or after the edit point so the span, fill position and space entries
 * stay aligned with the characters. shrinkGeneralFormattedString re-renders the general number
 * with fewer digits until it takes less room, and getBufferWithSpaces builds a copy with a blank
 * at each recorded space position.
 */
package com.f1j.util;

public class FormatBuffer extends CharBuffer
{
	public int       m_nSpaceChars;
	public SpaceChar []m_spaceChars;
	public int       m_nGeneralStart;
	public double    m_nGeneralValue;
	public int       m_nGeneralEnd;
	public int       m_nGeneralPrecision;
	public char      m_cFillChar;
	public int       m_nFillPos;
	public int       m_iColor;
	public boolean   m_bIsGeneral;
	public boolean   m_bIsColorIndex;
	public boolean   m_bAllYearsYYYY;

	public CharBuffer m_buf;
	public DoubleToDigits m_doubleToDigits;

	public FormatBuffer()
	{
	}

	// Editing

	public void addSpaceChar(char cChar, int nPos)
	{
		// The array grows from 0 to 1, 3, 7, 15 slots (old times 2 plus 1), and each new slot gets
		// a SpaceChar, so after resetFormat sets the count to 0 the entries are reused without
		// reallocating.
		if (m_spaceChars == null ||
				m_nSpaceChars == m_spaceChars.length)
		{
			SpaceChar     scs[];
			int         nOldCount = (m_spaceChars != null)
					? m_spaceChars.length
					: 0;
			int         nNewCount = (nOldCount * 2) + 1;
			scs = new SpaceChar[nNewCount];
			if (nOldCount > 0)
			{
				System.arraycopy(
						m_spaceChars,   // src,
						0,              // int srcPos,
						scs,            // Object dest,
						0,              // int destPos,
						nOldCount);     // int length
			}
			for ( ;nOldCount < nNewCount; nOldCount++)
			{
				scs[nOldCount] = new SpaceChar();
			}
			m_spaceChars = scs;
		}
		m_spaceChars[m_nSpaceChars].m_nPos = nPos;
		m_spaceChars[m_nSpaceChars++].m_cChar = cChar;
	}

	public void addSpaceChar(CharToken tok, int nPos)
	{
		// Same growth as the char overload; only the stored character comes from tok.m_ch.
		if (m_spaceChars == null ||
				m_nSpaceChars == m_spaceChars.length)
		{
			SpaceChar     scs[];
			int         nOldCount = (m_spaceChars != null)
					? m_spaceChars.length
					: 0;
			int         nNewCount = (nOldCount * 2) + 1;
			scs = new SpaceChar[nNewCount];
			if (nOldCount > 0)
			{
				System.arraycopy(
						m_spaceChars,   // src,
						0,              // int srcPos,
						scs,            // Object dest,
						0,              // int destPos,
						nOldCount);     // int length
			}
			for ( ;nOldCount < nNewCount; nOldCount++)
			{
				scs[nOldCount] = new SpaceChar();
			}
			m_spaceChars = scs;
		}
		m_spaceChars[m_nSpaceChars].m_nPos = nPos;
		m_spaceChars[m_nSpaceChars++].m_cChar = tok.m_ch;
	}

	public void adjustIndexes(int nPos, int nAmount)
	{
		// Positions equal to nPos move too, so inserting at the fill position pushes it past the
		// inserted run: fill at 4, insert 3, fill now at 7.
		for (int k = 0; k < m_nSpaceChars; k++)
			if (m_spaceChars[k].m_nPos >= nPos)
				m_spaceChars[k].m_nPos += nAmount;
		if (m_nGeneralStart >= nPos)
			m_nGeneralStart += nAmount;
		if (m_nGeneralEnd >= nPos)
			m_nGeneralEnd += nAmount;
		if (m_nFillPos >= nPos)
			m_nFillPos += nAmount;
	}

	public void insertFillChar(int nAmount)
	{
		// The fill position is passed to adjustIndexes as it was before the insert, and is itself
		// moved by nAmount.
		insert(m_cFillChar, m_nFillPos, nAmount);
		adjustIndexes(m_nFillPos, nAmount);
	}

	public void resetFormat()
	{
		// Only the count, flags and text are cleared; the general span, fill position, color and
		// year flag keep their values until set again.
		m_cFillChar = 0;
		m_bIsGeneral = false;
		m_bIsColorIndex = false;
		m_nSpaceChars = 0;
		clear();
	}

	public void setAllYearsNormal()
	{
		m_bAllYearsYYYY = false;
	}

	public void setAllYearsYYYY()
	{
		m_bAllYearsYYYY = true;
	}

	public boolean shrinkGeneralFormattedString()
	{
		int     nLen = m_nLength, nDiff;
		// Each pass drops one digit of precision and re-renders m_nGeneralValue with the default
		// locale's decimal separator; the first rendering shorter than the span replaces it.
		// Example: span 10, rendering 8, nDiff 2, so positions from the old end on move left 2.
		// Reaching precision 0 without a shorter result returns false.
		while (m_nGeneralPrecision > 0)
		{
			m_nGeneralPrecision--;
			// The helper buffer and converter are created on the first shrink and reused
			// afterwards.
			if (m_doubleToDigits == null)
			{
				m_buf = new CharBuffer();
				m_doubleToDigits = new DoubleToDigits();
			}
			m_buf.clear();
			m_doubleToDigits.doubleToDigits(
					m_nGeneralValue,
					m_nGeneralPrecision,
					-1, true, 0);
			m_doubleToDigits.append(m_buf,
			Locale.getBasicLocaleInfo(null,Locale.getDefault()).
					m_ctDecimalSeparator);
			nDiff = (m_nGeneralEnd - m_nGeneralStart) - m_buf.m_nLength;
			if (nDiff > 0)
			{
				replace(m_buf.m_chars, 0, m_buf.m_nLength,
						m_nGeneralStart, (m_nGeneralEnd - m_nGeneralStart));
				adjustIndexes(m_nGeneralEnd, -nDiff);
				return true;
			}
		}
		return false;
	}

	public Mutable newInstance(CopyInfo copyInfo)
	{
		// This buffer cannot be duplicated through newInstance or copy; both throw
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public void copy(Const srcObj, CopyInfo copyInfo)
	{
		throw new UnsupportedOperationException();
	}

	public CharBuffer getBufferWithSpaces()
	{
		CharBuffer  buf = new CharBuffer(this);
		// Walking from the last entry backwards inserts at later positions first, so when
		// positions were recorded in rising order earlier ones are not shifted by blanks already
		// added; entries whose character is 0 add nothing.
		int         nCount = (m_spaceChars != null) ? m_nSpaceChars : 0;
		while (nCount-- > 0)
			if (m_spaceChars[nCount].m_cChar != 0)
				buf.insert(' ',m_spaceChars[nCount].m_nPos);

		return buf;
	}
}
