/*
 * Parser buffer with digit-count, comma and justification settings; convertDigits adds cZero minus
 * '0' to every character, moving digits to another zero.
 */
package com.f1j.util;

public class FormatDigits extends StringParser
{
	public int m_nDigitsWanted;
	public boolean m_bCommas;
	public boolean m_bLeftJustified;

	public FormatDigits(Group group)
	{
		super(group);
	}

	public FormatDigits(WeightTable wt)
	{
		super(wt);
	}

	public void convertDigits(char cZero)
	{
		int nDiff = cZero - '0';
		for (int k = 0; k < m_nLength; k++)
			m_chars[k] += nDiff;
	}


}
