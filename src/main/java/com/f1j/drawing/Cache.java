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
	/**
	 * Entries are never removed, so each group's cache lasts as long as the class.
	 */
	private static final Hashtable s_caches = new Hashtable();

	private final Vector m_textures = new Vector();
	private final Group m_group;
	/** The 48 pattern fills (brush styles 2 to 49) by position. */
	private final Texture[] m_patterns = new Texture[48];

	private Cache(Group group)
	{
		m_group = group;
	}

	/** The cache of the group, made on first use; a null group has one shared cache. */
	public static synchronized Cache getCache(Group group)
	{
		// Hashtable rejects a null key, so a null group's cache is filed under Cache.class.
		Object key = (group == null) ? (Object) Cache.class : group;
		Cache cache = (Cache) s_caches.get(key);
		if (cache == null)
		{
			cache = new Cache(group);
			s_caches.put(key, cache);
		}
		return cache;
	}

	public synchronized void addTexture(Texture texture)
	{
		// A texture already held (by equals) is not added twice.
		if (!m_textures.contains(texture))
			m_textures.addElement(texture);
	}

	/** The stock texture of the fill index, or null. */
	public synchronized Texture getStockTexture(int nIndex)
	{
		// Index 0xFF finds nothing, whatever textures are held.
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

	/**
	 * The texture of the pattern at the position: the group's stock texture of the brush style
	 * when a file brought one, else a texture with the style's GUID and name. The bitmaps of the
	 * standard patterns are not part of this program, so such a texture holds the even mix of the
	 * two colours (an 8 by 8 DIB of alternating bits).
	 */
	public synchronized Texture getPattern(int i)
	{
		// Position 0 is brush style 2, so a file's stock texture for style i + 2 wins over the one
		// made here.
		Texture t = getStockTexture(i + 2);
		if (t != null)
			return t;
		// i must be 0 to 47. The made texture is kept, so repeated calls return the same object.
		if (m_patterns[i] == null)
		{
			// Fills the GUID table before s_guids is read below.
			com.f1j.paint.Brush.initGUIDs();
			String name;
			try
			{
				name = com.f1j.drawing.pvt.Resources.getResources(m_group).getString(com.f1j.drawing.pvt.Resources.rsc5Percent + i);
			}
			catch (RuntimeException ex)
			{
				// Without a resource name the texture is still made, with a null name.
				name = null;
			}
			m_patterns[i] = new Texture(name, evenMixDIB(), com.f1j.paint.Brush.s_guids[i + 2], i + 2);
		}
		return m_patterns[i];
	}

	/** An 8 by 8, 1 bit a pixel DIB (header, black and white palette, rows) of alternating bits. */
	private static byte[] evenMixDIB()
	{
		// A 40-byte header, two 4-byte palette entries and 8 rows of 4 bytes (8 one-bit pixels,
		// padded to 4 bytes), 80 bytes in all.
		byte[] b = new byte[40 + 8 + 8 * 4];
		putInt(b, 0, 40);		// header size
		putInt(b, 4, 8);		// width
		putInt(b, 8, 8);		// height
		b[12] = 1;				// planes
		b[14] = 1;				// bits a pixel
		putInt(b, 20, 8 * 4);	// image size
		putInt(b, 32, 2);		// colors used
		putInt(b, 40, 0x000000);
		putInt(b, 44, 0xFFFFFF);
		for (int y = 0; y < 8; y++)
			b[48 + y * 4] = (byte) ((y & 1) == 0 ? 0xAA : 0x55);
		return b;
	}

	private static void putInt(byte[] b, int at, int v)
	{
		// Little-endian: putInt(b, 0, 40) writes 40, 0, 0, 0.
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}

	/** The position of the pattern with the GUID among the 48 pattern fills (brush styles 2 to 49). */
	public int getPatternIndex(GUID guid)
	{
		// A style below 2 gives position 0 rather than a negative one.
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
