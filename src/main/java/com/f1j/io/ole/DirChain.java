package com.f1j.io.ole;

import com.f1j.util.Arrays;

final
class DirChain
	extends com.f1j.util.Obj
	implements Container
{
	FatChain m_chain;
	boolean m_bRead;
	boolean m_bWrite;
	int m_nBuf;

	void _flushChildren()
		throws java.io.IOException
	{
		for ( Element child = getFirstChild();
			child != null; child = child.getNextSibling() )
			child._flush();
	}

	void _flush() throws java.io.IOException
	{
		DirEntry entry = readEntry(0, null);
		FatChain miniChain = m_chain.m_fat.m_miniChain;
		if (miniChain == null)
		{
			Fat fat = m_chain.m_fat;
			// short circuit for unused mini fat
			entry.m_nSectStart = Fat.kEndOfChain;
			entry.m_nSize = 0;
		}
		else
		{
			entry.m_nSectStart = miniChain.m_sectors[0];
			entry.m_nSize = miniChain.m_nSize;
		}
		writeEntry(0, entry);
		m_chain._flush();
	}

	int findEmpty() throws java.io.IOException
	{
		int nPos = 0;
		DirEntry entry = null;

		while(nPos < m_chain.m_nSize)
		{
			entry = readEntry(nPos / 128, entry);
			if (entry.m_type == DirEntry.kStgtyInvalid)
				break;
			nPos += 128;
		}
		if (nPos >= m_chain.m_nSize)
			m_chain.setSize(m_chain.m_nSize + m_chain.m_buf.length, s_nullEntry);
		return nPos / 128;
	}

	public
	void addChild(Element element)
	{
		element.setNextSibling(m_firstChild);
		m_firstChild = element;
	}
	public
	Element getFirstChild()
	{
		return m_firstChild;
	}
	public
	void removeChild(Element element)
	{
		if (m_firstChild == element)
		{
			m_firstChild = m_firstChild.getNextSibling();
			element.setNextSibling(null);
		}
		else
		{
			Element child = m_firstChild;
			while (child != null)
			{
				Element next = child.getNextSibling();
				if (next == element)
				{
					child.setNextSibling(next.getNextSibling());
					next.setNextSibling(null);
					break;
				}
				child = next;
			}
		}
	}

	public int addRef()
	{
		return m_chain.m_fat.addRef();
	}
	public int release()
		throws java.io.IOException
	{
		return m_chain.m_fat.release();
	}

	DirChain(Fat fat) throws java.io.IOException
	{
		m_bRead = fat.m_bRead;
		m_bWrite = fat.m_bWrite;
		if (fat.m_nSectDirStart == Fat.kEndOfChain)
		{
			if (!m_bWrite)
				throwAccessDenied();

			m_chain = new FatChain(fat, fat.getSectorSize(), s_nullEntry);
			fat.m_nSectDirStart = m_chain.m_sectors[0];
			DirEntry entry = new DirEntry();
			entry.m_cbName.append("Root Entry");
			entry.m_type = DirEntry.kStgtyRoot;
			entry.m_color = DirEntry.kDeBlack;
			entry.m_sidChild = -1;
			entry.m_sidRightSib = -1;
			entry.m_sidLeftSib = -1;
			FatChain miniChain = m_chain.m_fat.m_miniChain;
			if (miniChain == null)
			{
				// short circuit for unused mini fat
				entry.m_nSectStart = Fat.kEndOfChain;
				entry.m_nSize = 0;
			}
			else
			{
				entry.m_nSectStart = miniChain.m_sectors[0];
				entry.m_nSize = miniChain.m_nSize;
			}
			writeEntry(0, entry);
		}
		else
		{
			m_chain = new FatChain(fat, fat.m_nSectDirStart,
				fat.getChainSize(fat.m_nSectDirStart) * fat.getSectorSize());
		}
	}

	private void throwAccessDenied() throws java.io.IOException
	{
		throw new java.io.IOException("Access denied");
	}

	DirEntry readEntry( int nIndex, DirEntry entry ) throws java.io.IOException
	{
		if (entry == null)
			entry = new DirEntry();
		int nBegin = m_chain.seekExisting(nIndex * 128L);
		m_nBuf = nBegin + 64;
		int nNameLength = ((int)readShort() / 2) - 1;
		// the name field holds at most 32 characters
		if (nNameLength > 32)
			nNameLength = 32;
		entry.m_cbName.m_nLength = nNameLength;
		m_nBuf = nBegin;
		for (int i = 0; i < entry.m_cbName.m_nLength; ++i)
			entry.m_cbName.m_chars[i] = readChar();
		m_nBuf = nBegin + 66;
		entry.m_type = m_chain.m_buf[m_nBuf++];
		entry.m_color = m_chain.m_buf[m_nBuf++];
		entry.m_sidLeftSib = readInt();
		entry.m_sidRightSib = readInt();
		entry.m_sidChild = readInt();
		System.arraycopy(m_chain.m_buf, m_nBuf, entry.m_clsid.m_bytes, 0, 16);
		m_nBuf += 16;
		entry.m_nUserFlags = readInt();
		m_nBuf += 16; // skip time stamps (not used)
		entry.m_nSectStart = readInt();
		entry.m_nSize = ((long)readInt() & 0xffffffff);
		return entry;
	}

	char readChar() throws java.io.IOException
	{
		return(char)((m_chain.m_buf[m_nBuf++] & 0xff) |
			((m_chain.m_buf[m_nBuf++] & 0xff) << 8));
	}

	int readInt() throws java.io.IOException
	{
		return((m_chain.m_buf[m_nBuf++] & 0xff) +
			((m_chain.m_buf[m_nBuf++] & 0xff) << 8) +
			((m_chain.m_buf[m_nBuf++] & 0xff) << 16) +
			((m_chain.m_buf[m_nBuf++] & 0xff) << 24));
	}

	short readShort() throws java.io.IOException
	{
		return(short)((m_chain.m_buf[m_nBuf++] & 0xff) |
			((m_chain.m_buf[m_nBuf++] & 0xff) << 8));
	}

	void writeEntry(int nIndex, DirEntry entry) throws java.io.IOException
	{
		if (!m_bWrite)
			throwAccessDenied();
		long nBegin = nIndex * 128L;
		if (nBegin >= m_chain.m_nSize)
		{
			long nNewSize = m_chain.m_nSize;
			while (nNewSize <= nBegin)
				nNewSize += m_chain.m_fat.getSectorSize();
			m_chain.setSize(nNewSize, s_nullEntry);
		}
		m_nBuf = m_chain.seekExisting(nBegin);
		int nChar = 0;
		while (nChar < entry.m_cbName.m_nLength)
			writeChar(entry.m_cbName.m_chars[nChar++]);
		while (nChar < 32)
		{
			writeChar('\u0000');
			nChar++;
		}
		writeShort((short)(entry.m_cbName.m_nLength * 2 + 2));
		m_chain.m_buf[m_nBuf++] = entry.m_type;
		m_chain.m_buf[m_nBuf++] = entry.m_color;
		writeInt(entry.m_sidLeftSib);
		writeInt(entry.m_sidRightSib);
		writeInt(entry.m_sidChild);
		System.arraycopy(entry.m_clsid.m_bytes, 0, m_chain.m_buf, m_nBuf, 16);
		m_nBuf += 16;
		writeInt(entry.m_nUserFlags);
		Arrays.fill(m_chain.m_buf, m_nBuf, m_nBuf + 16, (byte)0);
		m_nBuf += 16;
		writeInt(entry.m_nSectStart);
		writeInt((int)entry.m_nSize);
		m_chain.setDirty();
	}

	void writeChar(char value) throws java.io.IOException
	{
		m_chain.m_buf[m_nBuf++] = (byte)value;
		m_chain.m_buf[m_nBuf++] = (byte)(value >>> 8);
	}

	void writeInt(int value) throws java.io.IOException
	{
		m_chain.m_buf[m_nBuf++] = (byte)value;
		m_chain.m_buf[m_nBuf++] = (byte)(value >>> 8);
		m_chain.m_buf[m_nBuf++] = (byte)(value >>> 16);
		m_chain.m_buf[m_nBuf++] = (byte)(value >>> 24);
	}

	void writeShort(short value) throws java.io.IOException
	{
		m_chain.m_buf[m_nBuf++] = (byte)value;
		m_chain.m_buf[m_nBuf++] = (byte)(value >>> 8);
	}

	static byte[] s_nullEntry = new byte[128];

	static
	{
		// sibling and child ids of an empty entry are -1
		for (int i = 68; i < 80; i++)
			s_nullEntry[i] = (byte)0xff;
	}

	private Element m_firstChild = null;
}
// class DirChain
