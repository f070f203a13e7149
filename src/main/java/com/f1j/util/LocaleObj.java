package com.f1j.util;

/**
 * An object that depends on a locale: resources, weight tables, locale infos, text layout. Each
 * kind has its own object type (from getNextObjType) and is found again in a Group or a
 * LocaleObjCache by that type and its format and UI locale ids.
 */
public class LocaleObj
{
	/**
	 * Only getNextObjType changes this, under the class lock, and it pre-increments: the types it
	 * hands out start at 1, so 0 is never one of them.
	 */
	private static int	s_nNextObjType = 0;

	private final int	m_nLocaleObjType;
	public int			m_lcidFormat;
	public int			m_lcidUI;

	// next in the chain of a Group
	LocaleObj			m_nextLocaleObj;

	protected LocaleObj( int nObjType )
	{
		// Both locale ids are 0, so such an object matches only lookups made with ids 0.
		this( nObjType, 0, 0 );
	}

	protected LocaleObj( int nObjType, int lcidFormat, int lcidUI )
	{
		m_nLocaleObjType = nObjType;
		m_lcidFormat = lcidFormat;
		m_lcidUI = lcidUI;
	}

	/**
	 * A new object type, distinct from every one handed out before.
	 */
	public static synchronized int getNextObjType()
	{
		return ++s_nNextObjType;
	}

	public final int getLocaleObjType()
	{
		return m_nLocaleObjType;
	}

	/**
	 * True when this object is of the type and made for the two locales.
	 */
	public final boolean matches( int nObjType, int lcidFormat, int lcidUI )
	{
		return m_nLocaleObjType == nObjType && m_lcidFormat == lcidFormat && m_lcidUI == lcidUI;
	}
}
