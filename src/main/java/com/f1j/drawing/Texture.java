package com.f1j.drawing;

import com.f1j.util.GUID;

/**
 * A fill texture: the picture data of a stock or user texture, shared by the images that use it.
 */
public class Texture
{
	public String m_strName;
	public byte[] m_data;
	public GUID m_guid;
	/** The stock fill index, or 0xFF for a user texture. */
	public int m_nIndex;

	public Texture(String name, byte[] data, GUID guid, int nIndex)
	{
		m_strName = name;
		// The array is kept as given, not copied.
		m_data = data;
		m_guid = guid;
		m_nIndex = nIndex;
	}

	/** Drops the picture data and the GUID; the index stays. */
	public void clear()
	{
		m_strName = null;
		// An empty array, not null, so getData always has a length.
		m_data = new byte[0];
		if (m_guid != null)
			m_guid.clear();
	}

	public String getName()
	{
		return m_strName;
	}

	public byte[] getData()
	{
		return m_data;
	}

	public GUID getGUID()
	{
		return m_guid;
	}

	public int getIndex()
	{
		return m_nIndex;
	}
}
