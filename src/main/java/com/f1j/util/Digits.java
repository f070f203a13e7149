package com.f1j.util;

/**
 * A run of digit placeholders of a number format section: how many, whether it shows thousands
 * separators, and whether it is filled from the left (the fraction and exponent parts).
 */
public class Digits
{
	public int		m_nDigits;
	public boolean	m_bCommas;
	public boolean	m_bLeftJustified;

	public Digits()
	{
	}

	public void copy( Digits d )
	{
		m_nDigits = d.m_nDigits;
		m_bCommas = d.m_bCommas;
		m_bLeftJustified = d.m_bLeftJustified;
	}

	/**
	 * An overload, not an override of Object.equals: equals(Object) and hash collections still go
	 * by identity.
	 */
	public boolean equals( Digits d )
	{
		return m_nDigits == d.m_nDigits && m_bCommas == d.m_bCommas && m_bLeftJustified == d.m_bLeftJustified;
	}

	public void clear()
	{
		m_nDigits = 0;
		m_bCommas = false;
		m_bLeftJustified = false;
	}
}
