package com.f1j.util;

/** Breaks a string up into tokens and parses the tokens.
 */
public class StringParser implements ParseConstants {

/** Release the data held by this StringParser.
	Useful if you don't need to parse any more data but keep
	this StringParser around for a while. */
	public final void clear() 
	{
		// allow GC to get the chars
		m_chars = null;

		// don't free our weights, just reuse them
		m_nStartWeight = 0;
		m_nLength = 0;
		m_nNext = 0;
		m_bMyChars = false;
		if (!m_bMyWeights)
			{
			// Our own weight buffer is kept for reuse. With m_bMyChars false, the next
			// init(String) allocates a new char array.
			m_weights = m_myWeights;
			m_bMyWeights = true;
			}
	}

	public final boolean atEnd() 
	{
		return m_nNext >= m_nLength;
	}

	public final void backup()    
	{
		m_nNext--;
	}

	public final void checkWeights()
	{
		// Weights are assigned backwards from m_nStartWeight down to m_nNext.
		// Chars below 'a' are their own weight, the rest is looked up
		// in the weight table.
		char nCh;
		while (m_nStartWeight > m_nNext)
			{
			nCh = m_chars[--m_nStartWeight];
			if (nCh >= 'a')
				{
				// This steps back onto the char at or above 'a' so the table lookup covers it and
				// everything before it.
				m_nStartWeight++;
				_checkWeights2();
				break;
				}
			m_weights[m_nStartWeight] = (short)nCh;
			}
	}

	public final boolean clipChar(CharToken c)
	{
		if (m_weights[m_nNext] == c.m_nWeight)
			{
			m_nNext++;
			return true;
			}
		return false;
	}

	public final boolean clipChar(short nWeight)
	{
		if (m_weights[m_nNext] == nWeight)
			{
			m_nNext++;
			return true;
			} 
		return false;
	}

/** Clips all the digits from the string */
	public final boolean clipDigits()    
	{
		if (m_wt.isDigit(m_weights[m_nNext])) 
			{
			while (m_wt.isDigit(m_weights[++m_nNext])) { ; }
			return true;
			}
		return false;
	}

	// 5-bit values of the weights 50 ('2') to 90 ('Z'), -1 if not a base32 digit
	static final long[] s_base32Digits = { 26L,27L,28L,29L,30L,31L,-1L,-1L,-1L,-1L,-1L,-1L,-1L,-1L,-1L,0L,1L,2L,3L,4L,5L,6L,7L,8L,9L,10L,11L,12L,13L,14L,15L,16L,17L,18L,19L,20L,21L,22L,23L,24L,25L };
/** Clip a encoded double which has 14 characters. */
	public final boolean clipBase32EncodedDouble()    
	{
		int nStart = m_nNext;
		int nEnd = nStart+14;
		long nContent = 0;
		short nWeight;
		long nDigit;
		while (m_nNext < nEnd)
			{
			nWeight = m_weights[m_nNext++];
			if (nWeight < 50 || nWeight > 90)
				break;
			// Weights 'A'..'Z' map to 0..25 and '2'..'7' map to 26..31. The chars in between,
			// including '=', map to -1.
			nDigit = s_base32Digits[nWeight-50];
			if (nDigit >= 0)
				{
				// store the 64-bit
				nContent = (nContent << 5) | nDigit;
				}
			else
				{
				// A value is accepted only when '=' ends it within 14 chars, and m_nNext is left
				// just after the '='. Fourteen digits without '=' fail.
				if (nWeight == '=' && m_nNext > nStart)  // padding
					{
					m_nDouble = Double.longBitsToDouble(nContent);
					return true;
					}
				break;
				}
			}
		// nothing clipped
		m_nNext = nStart;
		return false;
	}

	public final boolean clipDouble(CharToken decimal)
	{
		// Passing '0' as the thousands separator turns separators off, because a digit weight is
		// always taken by the digit branch before the thousands test.
		return clipDouble((short)'0', decimal.m_nWeight);
	}

	public final boolean clipDouble(CharToken thousands, CharToken decimal)
	{
		return clipDouble(thousands.m_nWeight, decimal.m_nWeight);
	}

	public final boolean clipDouble(short decimal)
	{
		return clipDouble((short)'0', decimal);
	}

/** Clip a double from the string.
	@param decimal The decimal point character
	@param thousands The thousands separator character*/
	public final boolean clipDouble(short thousands, short decimal)
	{
		return clipDouble(thousands, decimal, false);
	}

/** Same as other clipDouble but letters may directly follow the number if bAllowLetters is set. */
	public final boolean clipDouble(short thousands, short decimal, boolean bAllowLetters)
	{
		// These flags are reset on each call and set while scanning, so a failed attempt can leave
		// them set.
		m_bFoundExponent = false;
		m_bFoundDecimal = false;
		m_bFoundThousands = false;
		short nWeight;
		// work on a local position, m_nNext only moves on success
		int nNext = m_nNext;
		nWeight = m_weights[nNext];
		if (nWeight > '9' || nWeight < '0') 
		{
			// Blanks are skipped only when the first char is not a digit. getChar returns 0 past
			// the end, which stops the loop.
			char ch = getChar(nNext);
			while (ch == ' ' || ch == '\t' || ch == '\u3000')
					ch = getChar(++nNext);
			nWeight = m_weights[nNext];
		}
		boolean negativeNr = nWeight == '-';
		if (negativeNr || nWeight == '+')
			nWeight = m_weights[++nNext];
		if (nWeight > '9' || nWeight < '0') 
			{
			// A number may start with the decimal point only if a digit follows, so ".5" is
			// accepted but "." alone is not.
			if (nWeight != decimal || !m_wt.isDigit(m_weights[nNext+1]))
				return false;
			}
		int nCount = 0;
		int nExponent = 0;
		long n = 0;
		// Leading zeros are skipped here so they don't use up the 16-digit budget. If nothing but
		// zeros follows, n stays 0.
		while (nWeight == '0')
			nWeight = m_weights[++nNext];
		if (nWeight <= '9' && nWeight >= '0')
			{
			// decimal 2^63 = 0x7FFFFFFFFFFFFFFF
			// precise integers up to 2^53 = 0x1FFFFFFFFFFFFF
			nCount++;
			n = nWeight - '0';
			while (true)
				{
				// A separator that passes the checks below is stepped over like a digit. One that
				// fails ends the integer part before it, so "1,234,567" gives 1234567 but "1,23"
				// stops after the 1.
				nWeight = m_weights[++nNext];
				if (nWeight <= '9' && nWeight >= '0') 
					{
					// Only the first 16 significant digits go into n, at most 9999999999999999, so
					// the long cannot overflow. Each further integer digit only adds one to the
					// exponent, so "12345678901234567" gives n = 1234567890123456 and nExponent =
					// 1.
					if(++nCount < 17) 
						{
						n *= 10;
						n += nWeight - '0';
						}
					else 
						{
						++nExponent;
						}
					}
				else if (nWeight == thousands) 
					{
					// If we found a thousands separator before
					// then it has to be after 3 digits
					if (m_bFoundThousands && (nNext < (m_nNext+4)
						|| m_weights[nNext-4] != thousands))
						break;
					// First thousands separator must be part of a number
					if (!m_bFoundThousands && (nNext <= m_nNext
						|| !m_wt.isDigit(m_weights[nNext-1])))
						break;
					// Must be followed by 3 digits
					if (!m_wt.isDigit(m_weights[nNext+1])
						|| !m_wt.isDigit(m_weights[nNext+2])
						|| !m_wt.isDigit(m_weights[nNext+3]))
						break;
					// allow thousands separators
					m_bFoundThousands = true;
					}
				else
					{
					break;
					}
				}
			}
		else
			{
			n = 0;
			}
		// Doubles less than 1 doesn't need a '0' before the '.'
		if (nWeight == decimal)
			{
			m_bFoundDecimal = true;
			short nNextDec;
			// do decimals
			int nDecStart = nNext+1;
			nWeight = m_weights[++nNext];
			while (nWeight <= '9' && nWeight >= '0')
				nWeight = m_weights[++nNext];
			// Trailing fractional zeros are dropped first so they don't use up digit budget:
			// "1.500" consumes only the 5.
			int nDecPos = nNext-1;
			// Found trailing 0's, ignore them
			while (nDecPos >= nDecStart) 
				{
				if (m_weights[nDecPos] != '0')
					break;
				nDecPos--;
				}
			// Fractional digits beyond the 16-digit budget are cut off, not rounded.
			while (nDecStart <= nDecPos && nCount < 17) 
				{
				nNextDec = m_weights[nDecStart++];
				// If the fractional number has leading zeros, 
				// they only count once there are significant digits
				if (nNextDec == '0')
					{
					if (nCount != 0)   
						{
						n *= 10;
						nCount++;
						}
					}
				else
					{
					n *= 10;
					n += nNextDec - '0';
					nCount++;
					}
				// Every fractional digit used lowers the exponent, including leading zeros that
				// added nothing to n. So "0.05" gives n = 5 and nExponent = -2.
				nExponent--;
				}
			}
		nWeight = m_weights[nNext];
		if (nWeight == 'E')
			{
			m_bFoundExponent = true;
			nWeight = m_weights[++nNext];
			boolean bNegative = nWeight == '-';
			if (bNegative || nWeight == '+')
				nWeight = m_weights[++nNext];
			if (nWeight <= '9' && nWeight >= '0') 
				{  // Number Expected
				int exp = nWeight-'0';
				nWeight = m_weights[++nNext];
				while (nWeight <= '9' && nWeight >= '0') 
					{
					exp *= 10;
					exp += nWeight - '0';
					nWeight = m_weights[++nNext];
					}
				if (bNegative)
					exp = -exp;
				nExponent += exp;
				}
			else
				return false;
			}
		// a number must not be directly followed by a letter, a second decimal
		// point, '!', ':', '_' or a combining char
   		if (m_wt.isLetter(nWeight) && !bAllowLetters			// so 2E33M does not parse
			 || nWeight == decimal 
			 || nWeight == '!' || nWeight == ':' || nWeight == '_' 
  			 || m_wt.isCombiningChar(nWeight))
			{
			return false;
			} 
		if(negativeNr)
			n = -n;
		// m_nNext moves only when pow10 gives a number that Math.isValidNumber accepts. Otherwise
		// the position is unchanged.
		m_nDouble = com.f1j.math.Math.pow10(n, nExponent);
		if (com.f1j.math.Math.isValidNumber(m_nDouble))
			{
			m_nNext = nNext;
			return true;
			}
		return false;
	}

/** Like clipIntWithoutSign(int, int) but for hex digits.
	The value is returned in m_nInt. */
	public final boolean clipHex(int min, int max)  
	{
		int n = m_nNext;
		if (_clipHex(-1) && (m_nInt >= min) && (m_nInt <= max))
			return true;
		m_nNext = n;
		return false;
	}

/** Accepts hex value between [-2^31,2^31-1]
	Always clip at least one digit, otherwise no clip
	if limit >= 0 then clip exactly limit digits */
	protected final boolean _clipHex(int limit) 
	{
		boolean isInfinite = limit < 0;
		if (isInfinite)
			{
			limit = Integer.MAX_VALUE; // No limit
			}
		int nSavedNext = m_nNext;
		short nWeight = 0;
		int len = 0;
		m_nInt = 0;
		// With a limit the loop stops after exactly limit digits without reading ahead. Without
		// one it always ends by reading one weight past the digits.
		while (isInfinite || len < limit)
			{
			nWeight = m_weights[m_nNext++];
			if (nWeight <= '9' && nWeight >= '0')
				{ // fits hex
				// m_nInt wraps in 32 bits, so "FFFFFFFF" gives -1 and "80000000" gives
				// Integer.MIN_VALUE. Only uppercase 'A'..'F' weights count as hex digits.
				m_nInt *= 16;
				m_nInt += nWeight-'0';
				}
			else if (nWeight <= 'F' && nWeight >= 'A')
				{
				m_nInt *= 16;
				m_nInt += nWeight-'A'+10;
				}
			else	// not hex digit
				{
				break;
				}
			len++;
			}
		// how many did we find?
		boolean bSuccess = isInfinite ? (len > 0) : (len == limit);
		if (bSuccess)
			{
			if (isInfinite)   // return terminator
				m_nNext--;
			}
		else
			{
			m_nNext = nSavedNext;
			}
		return bSuccess;
	}

/** Accepts hex value between [-2^31,2^31-1]
	Always clip at least one digit, otherwise no clip*/
	public final boolean clipHex() 
	{
		return _clipHex(-1);
	}

//  If the given next int is not between min and max, no clip
	public final boolean clipInt(int min, int max)  
	{
		int n = m_nNext;
		if (clipInt() && (m_nInt >= min) && (m_nInt <= max))
			return true;
		m_nNext = n;
		return false;
	}

// Always clip at least one digit, otherwise no clip
	public final boolean clipInt()    
	{
		int nStart = m_nNext;
		short nWeight = m_weights[m_nNext++];
		// A zero weight is the end marker, so an empty rest or a lone sign is not a number.
		if (nWeight != kWeightEnd)
			{
			boolean bNegative = nWeight == '-';
			if (bNegative || nWeight == '+')   
				{
				nWeight = m_weights[m_nNext++];
				if (nWeight == kWeightEnd)
					{
					m_nNext = nStart;
					return false;
					}
				}
			if (m_wt.isDigit(nWeight))    
				{
				m_nInt = nWeight - '0';
				// read as many digits as possible
				while (true)
					{
					nWeight = m_weights[m_nNext++];
					if (!m_wt.isDigit(nWeight))
						break;
					m_nInt *= 10;
					m_nInt += nWeight-'0';
					}
				// The loop read one weight past the last digit; this steps back so the terminator
				// stays unclipped.
				m_nNext--;
				if (bNegative)
					{
					m_nInt = -m_nInt;
					}
				return true;
				}
			}
		m_nNext = nStart;
		return false;
	}

//  If the given next int is not between min and max, no clip
	public final boolean clipIntWithoutSign(int min, int max)  
	{
		int n = m_nNext;
		if (clipIntWithoutSign() && (m_nInt >= min) && (m_nInt <= max))
			return true;
		m_nNext = n;
		return false;
	}

// Always clip at least one digit, otherwise no clip
	public final boolean clipIntWithoutSign()    
	{
		int nStart = m_nNext;
		short nWeight = m_weights[m_nNext++];
		if (m_wt.isDigit(nWeight))    
			{
			m_nInt = nWeight - '0';
			// read as many digits as possible
			while (true)
				{
				nWeight = m_weights[m_nNext++];
				if (!m_wt.isDigit(nWeight))
					break;
				m_nInt *= 10;
				m_nInt += nWeight-'0';
				}
			m_nNext--;
			return true;
			}
		m_nNext = nStart;
		return false;
	}

	public final boolean clipRepeatingChar(CharToken c)
	{
		int nStart = m_nNext;
		while (c.m_nWeight == m_weights[m_nNext])
			m_nNext++;
		m_nCount = m_nNext-nStart;
		return m_nCount > 0;
	}

	public final boolean clipRepeatingChar(short nWeight)
	{
		int nStart = m_nNext;
		while (nWeight == m_weights[m_nNext])
			m_nNext++;
		m_nCount = m_nNext-nStart;
		return m_nCount > 0;
	}

// Always clip at least one digit, otherwise no clip
	public final boolean clipShort()    
	{
		if (clipInt())
			{
			m_nShort = (short)m_nInt;
			// Casting back rejects values outside the short range: 40000 becomes -25536, which no
			// longer equals m_nInt.
			if (m_nShort == m_nInt)
				return true;
			}
		return false;
	}

// Always clip at least one digit, otherwise no clip
	public final short clipShortFast()
	{
		int nStart = m_nNext;
		short nWeight;
		while (true)
			{
			nWeight = m_weights[m_nNext++];
			if (nWeight >= '0' && nWeight <= '9')
				{
				m_nShort = (short)(nWeight - '0');
				while (true)
					{
					nWeight = m_weights[m_nNext++];
					if (nWeight >= '0' && nWeight <= '9')
						m_nShort = (short)((m_nShort*10)+(nWeight - '0'));
					else
						break;
					}
				m_nNext--;
				// Only runs of at most 4 digits are accepted, so 9999 is the most that fits. A
				// longer run comes back round, hits the non-digit, restores the position and
				// returns -1. No sign is accepted.
				if ((m_nNext-nStart) <= 4)
					return m_nShort;
				continue;
				}
			m_nNext = nStart;
			return -1;
			}
	}

	public final void clipSpaces()
	{
		while (m_nNext < m_nLength && (m_chars[m_nNext] == ' ' || m_chars[m_nNext] == '\u3000'))
			m_nNext++;
	}

/** Does a backward clip to the first non space char. 
	@return The startoffset of the non space chars.*/
	public final int clipSpacesBackward()
	{
		int nPos = m_nNext;
		while (nPos > 0 && (m_chars[nPos-1] == ' ' || m_chars[nPos-1] == '\u3000'))
			nPos--;
		return nPos;
	}

	public final boolean clipString(String s)
	{
		int nLen = s.length();
		if (nLen == 0 || m_nNext+nLen > m_nLength)
			return false;
		for (int i = 0; i < nLen; i++)
			{
			if (m_wt.getParseWeight(s.charAt(i)) != m_weights[m_nNext+i])
				return false;
			}
		m_nFound = m_nNext;
		m_nNext += nLen;
		return true;
	}

	public final boolean clipString(CharBuffer cb)
	{
		int nLen = cb.getLength();
		if (nLen == 0 || m_nNext+nLen > m_nLength)
			return false;
		for (int i = 0; i < nLen; i++)
			{
			if (m_wt.getParseWeight(cb.m_chars[i]) != m_weights[m_nNext+i])
				return false;
			}
		m_nFound = m_nNext;
		m_nNext += nLen;
		return true;
	}

	public final boolean clipString(short[] nWeights)
	{
		int nLen = nWeights.length;
		if (nLen == 0 || m_nNext+nLen > m_nLength)
			return false;
		for (int i = 0; i < nLen; i++)
			{
			if (nWeights[i] != m_weights[m_nNext+i])
				return false;
			}
		m_nFound = m_nNext;
		m_nNext += nLen;
		return true;
	}

/** Clips the string at the given offset from the current position.
	If it fails, m_nNext does not move. */
	public final boolean clipString(short[] nWeights, int nConsume)
	{
		// Ensure position is valid
		if (m_nNext+nConsume < 0)
			nConsume = -m_nNext;
		// The offset is clamped so the position never goes below 0, and it is undone if the clip
		// fails.
		m_nNext += nConsume;
		if (clipString(nWeights))
			return true;
		m_nNext -= nConsume;
		return false;
	}

	public final boolean clipString(StringToken st)
	{
		return clipString(st.m_weights);
	}

/** Clips the string at the given offset from the current position.
	If it fails, m_nNext does not move. */
	public final boolean clipString(StringToken st, int nConsume)
	{
		return clipString(st.m_weights, nConsume);
	}

/** Clip this token if it is not adjacent to another 
	symbol: the token is not clipped if its last char is a symbol
	and the char after the token is a symbol too.
	<p>
	Useful when you need to find a symbol like "<" or ":".
	Input "x<-3" will not be read as symbol "<", and input "x::y"
	will not be detected as symbol ":".
	</p>
	@param s The string to be clipped from this StringParser
	@return true if the string was clipped 
*/
	public final boolean clipToken(String s)
	{
		// adjacent symbol?
		int nLen = s.length();
		if (nLen == 0 || m_nNext+nLen > m_nLength)
			return false;
		// Next check if this is a symbol and the
		// following char is a symbol too
		boolean bIsDblSymbol = false;
		// The token is refused when its last char and the char right after it are both symbols, so
		// "<" is not taken from "<-".
		if (m_wt.isSymbol(getWeightFromOffset(nLen)))
			if (m_wt.isSymbol(m_wt.getParseWeight(s.charAt(nLen-1))))
				bIsDblSymbol = true;
		if (!bIsDblSymbol)
			{
			for (int i = 0; i < nLen; i++)
				if (m_wt.getParseWeight(s.charAt(i)) != m_weights[m_nNext+i])
					return false;
			m_nFound = m_nNext;
			m_nNext += nLen;
			return true;	
			}
		return false;
	}

/** Clips the token at the given offset from the current position.
	If it fails, m_nNext does not move. */
	public final boolean clipToken(String s, int nConsume)
	{
		// Ensure pos is valid
		if (m_nNext+nConsume < 0)
			nConsume = -m_nNext;
		m_nNext += nConsume;
		if (clipToken(s))
			return true;
		m_nNext -= nConsume;
		return false;
	}

	public final boolean clipToken(CharBuffer cb)
	{
		// adjacent symbol?
		int nLen = cb.getLength();
		if (nLen == 0 || m_nNext+nLen > m_nLength)
			return false;
		// Next check if this is a symbol and the following char is a symbol too
		boolean bIsDblSymbol = false;
		if (m_wt.isSymbol(getWeightFromOffset(nLen)))
			if (m_wt.isSymbol(m_wt.getParseWeight(cb.m_chars[nLen-1])))
				bIsDblSymbol = true;
		if (!bIsDblSymbol)
			{
			for (int i = 0; i < nLen; i++)
				if (m_wt.getParseWeight(cb.m_chars[i]) != m_weights[m_nNext+i])
					return false;
			m_nFound = m_nNext;
			m_nNext += nLen;
			return true;	
			}
		return false;
	}

/** Clips the token at the given offset from the current position.
	If it fails, m_nNext does not move. */
	public final boolean clipToken(CharBuffer cb, int nConsume)
	{
		// Ensure pos is valid
		if (m_nNext+nConsume < 0)
			nConsume = -m_nNext;
		m_nNext += nConsume;
		if (clipToken(cb))
			return true;
		m_nNext -= nConsume;
		return false;
	}

	public final boolean clipToken(short[] nWeights)
	{
		// adjacent symbol?
		int nLen = nWeights.length;
		if (nLen == 0 || m_nNext+nLen > m_nLength)
			return false;
		// Next check if this is a symbol and the following char is a symbol too
		boolean bIsDblSymbol = false;
		if (m_wt.isSymbol(getWeightFromOffset(nLen)))
			if (m_wt.isSymbol(nWeights[nLen-1]))
                bIsDblSymbol = true;
		if (!bIsDblSymbol)
			{
			for (int i = 0; i < nLen; i++)
				if (nWeights[i] != m_weights[m_nNext+i])
					return false;
			m_nFound = m_nNext;
			m_nNext += nLen;
			return true;	
			}
		return false;
	}

	public final boolean clipToken(short[] nWeights, int nConsume)
	{
		// Ensure position is valid
		if (m_nNext+nConsume < 0)
			nConsume = -m_nNext;
		m_nNext += nConsume;
		if (clipToken(nWeights))
			return true;
		m_nNext -= nConsume;
		return false;
	}

/** Like clipToken(CharBuffer), but with StringToken. 
	@param st The token to be clipped from this StringParser*/
	public final boolean clipToken(StringToken st)
	{
		return clipToken(st.m_weights);
	}

/** Clips the token at the given offset from the current position.
	If it fails, m_nNext does not move. */
	public final boolean clipToken(StringToken st, int nConsume)
	{
		if (m_nNext+nConsume < 0)
			nConsume = -m_nNext;
		m_nNext += nConsume;
		if (clipToken(st.m_weights))
			return true;
		m_nNext -= nConsume;
		return false;
	}

/** Like clipToken(short[]), but the token is also clipped if it is
	followed by a digit, for example the "atan" token in "atan2(2,3)".
	*/
	public final boolean clipTokenBeforeDigits(short[] nWeights)
	{
		int nSymLength = nWeights.length;
		// adjacent symbol?
		if (nSymLength == 0 || m_nNext+nSymLength > m_nLength)
			return false;
        short nOffsetWeight = getWeightFromOffset(nSymLength);
		// A following digit never blocks the token, even if the weight table also calls it a
		// symbol.
		if (!m_wt.isSymbol(nOffsetWeight) ||
				m_wt.isDigit(nOffsetWeight) || !m_wt.isSymbol(nWeights[nSymLength-1]))
			{
			for (int i = 0; i < nSymLength; i++)
				if (nWeights[i] != m_weights[m_nNext+i])
					return false;
			m_nFound = m_nNext;
			m_nNext += nSymLength;
			return true;	
			}
		return false;
	}

/** Like clipTokenBeforeDigits(short[]) but with StringToken object */
	public final boolean clipTokenBeforeDigits(StringToken st)
	{
		return clipTokenBeforeDigits(st.m_weights);
	}

	public final void clipWhiteSpace() 
	{
		while (m_nNext < m_nLength && isWhiteSpace(m_chars[m_nNext]))
			m_nNext++;
	}

	public final void copy(StringParser s)
	{
		m_chars = s.m_chars;
		m_nNext = s.m_nNext;
		m_nLength = s.m_nLength;
		m_weights = s.m_weights;
		m_nStartWeight = s.m_nStartWeight;
		// Both arrays are shared with s, so neither is marked as our own. A later init or rebuild
		// therefore won't write into s's arrays.
		m_bMyWeights = false;
		m_bMyChars = false;
	}

/** Compares the rest of this StringParser with the rest of another one
	by their parse weights, so case is ignored as far as the weight table
	ignores it.
	@return true when the strings are equal*/
	public final boolean equalsSafeIgnoreCase(StringParser sp)
	{
		int nThisNext = m_nNext;
		int nThisLength = m_nLength;
		// check length
		int i = nThisLength - nThisNext;
		if (i != sp.m_nLength - sp.m_nNext)
			return false;
		if (m_wt == sp.m_wt)
			{
			while (i-- != 0)
				{
				if (m_weights[m_nNext + i] != sp.m_weights[sp.m_nNext + i])
					return false;
				}
			}
		else
			{
			while (i-- != 0)
				{
				// With different weight tables, the other parser's chars are weighted with this
				// table instead of using its weights.
				if (m_weights[m_nNext + i] != m_wt.getParseWeight(sp.m_chars[sp.m_nNext + i]))
					return false;
				}
			}
		return true;
	}

	public final boolean equalsToken(String s)
	{
		boolean bRet = clipToken(s);
		// The whole rest must match. On a partial match the position goes back to where it was
		// through m_nFound.
		if (bRet && m_nNext < m_nLength)
			{
			bRet = false;
			unclipToken();
			}
		return bRet;
	}

	public final boolean equalsToken(short[] nWeights)
	{
		boolean bRet = clipToken(nWeights);
		if (bRet && m_nNext < m_nLength)
			{
			bRet = false;
			unclipToken();
			}
		return bRet;
	}

	public final boolean equalsToken(StringToken st)
	{
		return equalsToken(st.m_weights);
	}

	public final int findChar(CharToken c) 
	{
		for (int i=m_nNext; i<m_nLength; i++)
			if (m_weights[i] == c.m_nWeight)
				return i;
		return -1;
	}

	public final int findChar(short nWeight) 
	{
		for (int i=m_nNext; i<m_nLength; i++)
			if (m_weights[i] == nWeight)
				return i;
		return -1;
	}

	public final char getChar(int nPos) 
	{
		return nPos >= 0 && nPos < m_nLength ? m_chars[nPos] : 0;
	}

	public final char getCharFromOffset(int n) 
	{
		n += m_nNext;
		return n >= 0 && n < m_nLength ? m_chars[n] : 0;
	}

/** Extract the current char. Does not parse.
	@return the extracted char*/
	public final char getNextChar() 
	{
		return m_nNext < m_nLength ? m_chars[m_nNext++] : 0;
	}

/** Extract the current char but does not advance. Uncommon. */
	public final char getNextCharWithoutAdvance()
	{
		return m_nNext < m_nLength ? m_chars[m_nNext] : 0;
	}

/** Extract the current weight. Does not parse.
	@return the extracted weight*/
	public final short getNextWeight() 
	{
		return m_nNext < m_nLength ? m_weights[m_nNext++] : 0;
	}

/** Extract the current weight but does not advance. Uncommon. */
	public final short getNextWeightWithoutAdvance()
	{
		return m_nNext < m_nLength ? m_weights[m_nNext] : 0;
	}

	public final int getNrCharsLeft()
	{
		return m_nLength - m_nNext;
	}

	public final String getString(int nOffset, int nLength)
	{
		return new String(m_chars, nOffset, nLength);
	}

	public final String getString(int nLength)
	{
		// The position moves first, so the string is taken from the old position.
		m_nNext += nLength;
		return new String(m_chars, m_nNext-nLength, nLength);
	}

	public final String getString()
	{
		return getString(m_nLength - m_nNext);
	}

	public final short getWeight(int nPos) 
	{
		return nPos >= 0 && nPos < m_nLength ? m_weights[nPos] : 0;
	}

	public final short getWeightFromOffset(int n)
	{
		n += m_nNext;
		return n >= 0 && n < m_nLength ? m_weights[n] : 0;
	}

	public final void init(String s) 
	{
		// if we have our own char array and the new string
		// fits into it, then reuse the old char array
		int len = s.length();
		// Our own char array is reused when it is large enough. init(char[], ...) clears
		// m_bMyChars, so it must be set again after that call.
		if (m_bMyChars && m_chars.length >= len)
			{
			m_nNext = 0;
			m_nLength = len;
			s.getChars(0, len, m_chars, 0);
			}
		else
			{
			init(s.toCharArray(), 0, s.length());
			m_bMyChars = true;
			}
		rebuildWeights(null);
	}

	public StringParser init(CharBuffer cb)
	{
		m_bMyChars = false;
		m_chars = cb.m_chars;
		m_nNext = 0;
		m_nLength = cb.m_nLength;
		rebuildWeights(null);
		return this;
	}

	public final void init(CharBuffer cb, int next, int length) 
	{
		m_bMyChars = false;
		m_chars = cb.m_chars;
		m_nNext = next;
		// m_nLength is an end index, not a count: next 3 and length 4 give m_nLength 7.
		m_nLength = next + length;
		rebuildWeights(null);
	}

	public final void init(StringParser spFrom, int next, int length) 
	{
		m_bMyChars = false;
		m_chars = spFrom.m_chars;
		m_nNext = next;
		m_nLength = next + length;
		rebuildWeights(spFrom);
	}

	public final void init(char[] aChars, int nNext, int nLength) 
	{
		m_bMyChars = false;
		m_chars = aChars;
		m_nNext = nNext;
		m_nLength = nLength;
		rebuildWeights(null);
	}

	public final void init(byte[] aBytes, int nStart, int nEnd)
	{
		int nCount = nEnd - nStart;
		if (!m_bMyChars || nCount > m_chars.length)
			{
			m_chars = new char[nCount];
			m_bMyChars = true;
			}
		for (int i = 0; i < nCount; i++)
			m_chars[i] = (char)(aBytes[nStart+i]&0xff);
		m_nNext = 0;
		m_nLength = nCount;
		rebuildWeights(null);
	}

	public final void init(StringToken st)
	{
		init(st.m_chars, 0, st.m_chars.length);
	}

/** Initializes with the chars of the given buffer, using each char
	itself as its weight.*/
	public StringParser initCharsAsWeights(CharBuffer cbInit)
	{
		m_bMyChars = false;
		m_chars = cbInit.m_chars;
		m_nNext = 0;
		m_nLength = cbInit.m_nLength;
		if (!m_bMyWeights)
			{
			m_weights = m_myWeights;
			m_bMyWeights = true;
			}
		if (m_weights == null || m_weights.length <= m_nLength)
			m_myWeights = m_weights = new short[m_nLength+1];
		m_nStartWeight = m_nLength;
		m_weights[m_nStartWeight] = kWeightEnd;
		while (m_nStartWeight > m_nNext)
			{
			m_nStartWeight--;
			m_weights[m_nStartWeight] = (short)m_chars[m_nStartWeight];
			}
		return this;
	}

/** @return whether this character can be stored in a cell. */
	public static final boolean isCellChar(char ch)
	{
		// ISO control chars, U+0000 to U+001F and U+007F to U+009F, are rejected.
		return !Character.isISOControl(ch);
	}

	public final boolean isNextChar(char c)
	{
		return m_nNext < m_nLength && m_weights[m_nNext] == m_wt.getParseWeight(c);
	}

	public final boolean isNextChar(short nWeight)
	{
		return m_nNext < m_nLength && m_weights[m_nNext] == nWeight;
	}

/** Tests whether a character is a space, including the ideographic space.
  */
    public static final boolean isSpace(char c)
    {
        return c == ' ' || c == '\u3000';
    }

	public static final boolean isWhiteSpace(char c)
	{
		return (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u3000');
	}

	public final boolean isWhiteSpaceAtOffset(int nOffset)
	{
		nOffset = m_nNext+nOffset;
		if (nOffset >= m_nLength)
			return false;
		char ch = m_chars[nOffset];
		return (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n' || ch == '\u3000');
	}

	/** Returns the first char after the current char and its repeats,
		or 0 at the end of the string.
		*/
	public final char peekSecondCharWithRepeat()
	{
		int nOffset = m_nNext;
		// Skips the current char and its repeats by weight: "aab" read from 0 gives 'b'.
		while (++nOffset < m_nLength && m_weights[nOffset] == m_weights[nOffset-1])
			;
		return nOffset < m_nLength ? m_chars[nOffset] : 0;
	}

	/** Returns the weight of the first char after the current char and its
		repeats, or 0 at the end of the string.
		*/
	public final short peekSecondWeightWithRepeat()
	{
		int nOffset = m_nNext;
		while (++nOffset < m_nLength && m_weights[nOffset] == m_weights[nOffset-1])
			;
		return nOffset < m_nLength ? m_weights[nOffset] : 0;
	}

	public final void rebuildWeights(StringParser spFrom)
	{
		if (spFrom == null || m_wt != spFrom.m_wt)
			{
			// A shared array is never rebuilt in place; the parser switches back to its own buffer
			// first.
			if (!m_bMyWeights)
				{
				m_weights = m_myWeights;
				m_bMyWeights = true;
				}
			if (m_weights == null || m_weights.length <= m_nLength)
				m_myWeights = m_weights = new short[m_nLength+32];
			m_nStartWeight = m_nLength;
			// The zero written one past the last char ends every forward scan: clipDigits,
			// clipInt, clipDouble and clipRepeatingChar read weights with no length check and rely
			// on it. The array is always grown to more than m_nLength entries so this slot exists.
			m_weights[m_nStartWeight] = kWeightEnd;
			// chars below 'a' are their own weight; from the first char
			// that isn't, the weights come from the weight table
			while (m_nStartWeight > m_nNext)
				{
				char nCh = m_chars[--m_nStartWeight];
				if (nCh >= 'a')
					{
					m_nStartWeight++;
					_checkWeights2();
					break;
					}
				m_weights[m_nStartWeight] = (short)nCh;
				}
			}
		else
			{
			// With the same table the weight array is shared. Only the weights below spFrom's
			// lowest computed index are filled in, and spFrom is then told how far down the shared
			// array is now filled.
			m_bMyWeights = false;
			m_weights = spFrom.m_weights;
			m_nStartWeight = spFrom.m_nStartWeight;
			while (m_nStartWeight > m_nNext)
				{
				m_nStartWeight--;
				m_weights[m_nStartWeight] = m_wt.getParseWeight(m_chars[m_nStartWeight]);
				}
			spFrom.m_nStartWeight = m_nStartWeight;
			}
	}

	public final void restart()
	{
		// Weights were built only from the old m_nNext upward, so the ones in front must be filled
		// in before parsing from 0.
		m_nNext = 0;
		checkWeights();
	}

/** Skip some length in the string without checking
	what to skip exactly. The result might be a
	bad position in the middle of some token.*/
	public final void skip(int n)
	{
		m_nNext += n;
	}

	public StringParser(Group iGroup) 
	{
		m_wt = WeightTable.getWeightTable(iGroup);
	}

/** Transforms the data contained by a char buffer into a weight buffer. 
	Returns a stringparser with the given chars. */
	public StringParser(Group iGroup, CharBuffer cb) 
	{
		m_wt = WeightTable.getWeightTable(iGroup);
		init(cb);
	}

	public StringParser(WeightTableBase wt) 
	{
		m_wt = wt;
	}

	public StringParser(WeightTableBase wt, CharBuffer cb) 
	{
		m_wt = wt;
		init(cb);
	}

	public String toString()
	{
		return new String(m_chars, m_nNext, m_nLength-m_nNext);
	}

	public final void unclipToken()
	{
		m_nNext = m_nFound;
	}

/** Temporarily ends the parsed string at the given offset. This does
	not reset the position marker (m_nNext). Pass the returned value
	to endSubParse to restore the original length. */
	public final long beginSubParse(int offset)
	{
		// The old length goes in the upper bits and the weight being overwritten in the low 16
		// bits. For example, length 20 and weight 0x41 at offset 7 give (20 << 16) | 0x41 =
		// 0x140041.
		long lReturn = ((long)m_nLength << 16) | m_weights[offset]&0xffff;
		m_nLength = offset;
		// This zero makes scans stop at offset, just as they stop at the real end.
		m_weights[offset] = kWeightEnd;
		return lReturn;
	}

	public final void endSubParse(long lReturn)
	{
		// This restores the weight at the current m_nLength, so m_nLength must not change between
		// beginSubParse and endSubParse. Nested sub-parses must also be ended in reverse order.
		m_weights[m_nLength] = (short)lReturn;
		m_nLength = (int)(lReturn >>> 16);
	}

	public final void advance()
	{
		m_nNext++;
	}

	/** Gets the weights of the remaining chars from the weight table. */
	protected final void _checkWeights2()
	{
		while (m_nStartWeight > m_nNext)
			{
			m_nStartWeight--;
			m_weights[m_nStartWeight] = m_wt.getParseWeight(m_chars[m_nStartWeight]);
			}
	}

	boolean         m_bMyChars;
	boolean         m_bMyWeights;
    public         boolean         m_bFoundExponent;
    public         boolean         m_bFoundDecimal ;
    public         boolean         m_bFoundThousands;
	short[] 				m_myWeights;
    /**
     * Start of the last clipped string or token, used by unclipToken. A failed clip leaves it
     * unchanged.
     */
    public      int           m_nFound;
    public      int           m_nNext;
    /**
     * Lowest index whose weight has been computed. Weights below it are not valid yet.
     */
    public      int           m_nStartWeight;
    public      int           m_nLength;
    public      int           m_nCount; // for clipRepeatingChar
    public      short             m_nShort; // for clipShort
    public      int           m_nInt;   // for clipInt
    public      double               m_nDouble;
    public      WeightTableBase            m_wt;  // weight table

/** The chars parsed by this parser. */
	public      char[]          m_chars;

/** The parse weights of the chars. */
	public      short[]               m_weights;
	public      StringParser                m_next;

}
