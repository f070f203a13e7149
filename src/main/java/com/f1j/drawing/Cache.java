package com.f1j.drawing;

import com.f1j.util.GUID;
import com.f1j.util.Group;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The textures of a group: the stock textures by fill index and the user textures by GUID.
 */
public class Cache
{
	private static final Hashtable s_caches = new Hashtable();

	private final Vector m_textures = new Vector();

	/** The cache of the group, made on first use; a null group has one shared cache. */
	public static synchronized Cache getCache(Group group)
	{
		Object key = (group == null) ? (Object) Cache.class : group;
		Cache cache = (Cache) s_caches.get(key);
		if (cache == null)
		{
			cache = new Cache();
			s_caches.put(key, cache);
		}
		return cache;
	}

	public synchronized void addTexture(Texture texture)
	{
		if (!m_textures.contains(texture))
			m_textures.addElement(texture);
	}

	/** The stock texture of the fill index, or null. */
	public synchronized Texture getStockTexture(int nIndex)
	{
		if (nIndex == 0xFF)
			return null;
		for (int i = 0; i < m_textures.size(); i++)
		{
			Texture t = (Texture) m_textures.elementAt(i);
			if (t.m_nIndex == nIndex)
				return t;
		}
		return null;
	}

	/** The position of the pattern with the GUID among the 48 pattern fills (brush styles 2 to 49). */
	public int getPatternIndex(GUID guid)
	{
		return Math.max(0, com.f1j.paint.Brush.findNearestStyle(guid) - 2);
	}

	/** The texture with the GUID, or null. */
	public synchronized Texture getTexture(GUID guid)
	{
		if (guid == null)
			return null;
		for (int i = 0; i < m_textures.size(); i++)
		{
			Texture t = (Texture) m_textures.elementAt(i);
			if (guid.equals(t.m_guid))
				return t;
		}
		return null;
	}
}
