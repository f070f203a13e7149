package com.f1j.swing.common;

import com.f1j.util.Group;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The Java fonts a group draws with, most recently used first: m_fntCache[0] is always the font
 * asked for last.
 */
public class Cache
{
	private static final int kMaxFonts = 32;

	/**
	 * Weak keys: the cache of a group goes once the group is no longer referenced elsewhere.
	 */
	private static final Map s_caches = new WeakHashMap();

	/** The fonts, most recently used first; only the first m_nFonts are set. */
	public CachedFont[] m_fntCache = new CachedFont[kMaxFonts];
	private int m_nFonts;

	/** The brush caches of the adapters, told when a named brush changes. */
	private static final Map s_brushCaches = new WeakHashMap();

	static void register(BrushCache cache)
	{
		synchronized (s_brushCaches)
		{
			s_brushCaches.put(cache, Boolean.TRUE);
		}
	}

	/**
	 * A named brush (texture) got a new picture: every adapter drops the paints made from it, so
	 * they are made again from the new picture.
	 */
	public static void refreshCachedBrush(String strTag)
	{
		Object[] caches;
		synchronized (s_brushCaches)
		{
			// The caches are copied under this lock and refreshed outside it, so this lock is
			// never held while a cache takes its own.
			caches = s_brushCaches.keySet().toArray();
		}
		for (int i = 0; i < caches.length; i++)
			((BrushCache) caches[i]).refresh(strTag);
	}

	/** The cache of a group, made on first use. */
	public static Cache getCache(Group group)
	{
		synchronized (s_caches)
		{
			Cache cache = (Cache) s_caches.get(group);
			if (cache == null)
			{
				cache = new Cache();
				s_caches.put(group, cache);
			}
			return cache;
		}
	}

	/** Returns the font, making it when it is not cached, and moves it to the front. */
	public synchronized CachedFont getCachedFont(String strName, int iHeight, boolean bBold, boolean bItalic)
	{
		int found = -1;
		for (int i = 0; i < m_nFonts; i++)
			if (m_fntCache[i].matches(strName, iHeight, bBold, bItalic))
			{
				found = i;
				break;
			}
		CachedFont font;
		if (found >= 0)
		{
			font = m_fntCache[found];
			// Shifts entries 0..found-1 down one place over the found slot; the found font then
			// goes to the front.
			System.arraycopy(m_fntCache, 0, m_fntCache, 1, found);
		}
		else
		{
			font = new CachedFont(strName, iHeight, bBold, bItalic);
			// With the array full, the last font drops off. For example, at 32 fonts only 31
			// shift, and m_nFonts stays 32.
			int n = Math.min(m_nFonts, kMaxFonts - 1);
			System.arraycopy(m_fntCache, 0, m_fntCache, 1, n);
			m_nFonts = n + 1;
		}
		m_fntCache[0] = font;
		return font;
	}
}
