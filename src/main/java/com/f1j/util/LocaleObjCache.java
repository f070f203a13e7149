package com.f1j.util;

/**
 * A small most-recently-used cache of the locale objects of one kind, looked up by their format
 * and UI locale ids. Callers synchronize on the cache.
 */
public class LocaleObjCache
{
	private final LocaleObj[]	m_objs;
	private int					m_nCount;

	public LocaleObjCache( int nSize )
	{
		// At least one slot, so add always has room for the new object, even for a size of 0 or
		// less.
		m_objs = new LocaleObj[nSize < 1 ? 1 : nSize];
	}

	/**
	 * The object made for the two locales, or null; a hit moves to the front.
	 */
	public LocaleObj get( int lcidFormat, int lcidUI )
	{
		for ( int i = 0; i < m_nCount; i++ )
		{
			LocaleObj obj = m_objs[i];
			if ( obj.m_lcidFormat == lcidFormat && obj.m_lcidUI == lcidUI )
			{
				// Shifts the i objects before the hit up one slot, over its old place, keeping the
				// most recent first.
				System.arraycopy( m_objs, 0, m_objs, 1, i );
				m_objs[0] = obj;
				return obj;
			}
		}
		return null;
	}

	/**
	 * Puts the object in front; the least recently used one drops out when the cache is full.
	 */
	public void add( LocaleObj obj )
	{
		// When full, n is length - 1: the shift overwrites the last slot, which drops the least
		// recently used object, and the count stays at the length.
		int n = m_nCount < m_objs.length ? m_nCount : m_objs.length - 1;
		System.arraycopy( m_objs, 0, m_objs, 1, n );
		m_objs[0] = obj;
		m_nCount = n + 1;
	}

	public void clear()
	{
		java.util.Arrays.fill( m_objs, null );
		m_nCount = 0;
	}
}
