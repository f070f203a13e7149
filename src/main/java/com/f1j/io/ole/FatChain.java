/*
 * Gives byte access to a chain of sectors from a Fat by holding one sector at a time in m_buf. The
 * seek methods return an offset into m_buf: seekExisting reads the needed sector and seekNew
 * starts it zeroed. Before either one switches sectors, it writes a dirty buffer back. Callers
 * change m_buf directly and must call setDirty, and _flush writes the held sector back. setSize
 * resizes the sector list through the Fat, and writing needs the Fat's write flag.
 */
package com.f1j.io.ole;

import com.f1j.util.Arrays;

final class FatChain extends com.f1j.util.Obj
{
	void _flush() throws java.io.IOException
	{
		// m_nSectCurrent is -1 when no sector is held, so there is nothing to write.
		if( m_bDirty && m_nSectCurrent >= 0 )
			write();
	}

	void write() throws java.io.IOException
	{
		if (!m_bWrite)
			throwAccessDenied();
		m_fat.writeSectorDirect(m_sectors[m_nSectCurrent], m_buf);
		m_bDirty = false;
	}

	FatChain(Fat fat, long nSize) throws java.io.IOException
	{
		this(fat, nSize, null);
	}
	FatChain(Fat fat, long nSize, byte[] fill) throws java.io.IOException
	{
		this(fat);
		if (!m_bWrite)
			throwAccessDenied();
		m_nSize = nSize;
		// A zero size still asks for one sector, so the chain has a first sector.
		m_sectors = m_fat.createSectorChain(
			nSize == 0 ? 1 : fat.getSectorsRequired(nSize), fill);
		m_buf = new byte[m_fat.getSectorSize()];
		// Bounds of -1 match no position, so the first seek always loads a sector.
		m_nBufStart = m_nBufEnd = -1;
		m_nSectCurrent = -1;
	}
	FatChain(Fat fat, int nSectStart, long nSize) throws java.io.IOException
	{
		this(fat);
		m_nSize = nSize;
		m_sectors = m_fat.getSectorChain(nSectStart, fat.getSectorsRequired(nSize));
		m_buf = new byte[m_fat.getSectorSize()];
		m_nBufStart = m_nBufEnd = -1;
		m_nSectCurrent = -1;
	}

	int seekExisting( long nPos ) throws java.io.IOException
	{
		if (m_nBufStart <= nPos && m_nBufEnd > nPos)
			return(int)(nPos - m_nBufStart);
		if (nPos > m_nSize)
			throwSeekPastEnd();
		if (m_bDirty)
			write();
		// With 512-byte sectors, nPos 1300 selects chain sector 2, holding bytes 1024..1535, and
		// the method returns 276.
		m_nSectCurrent = (int)(nPos / m_buf.length);
		m_fat.readSectorDirect(m_sectors[m_nSectCurrent], m_buf);
		m_nBufStart = (long)m_nSectCurrent * m_buf.length;
		m_nBufEnd = m_nBufStart + m_buf.length;
		return(int)(nPos - m_nBufStart);
	}

	int seekNew( long nPos ) throws java.io.IOException
	{
		if (m_nBufStart <= nPos && m_nBufEnd > nPos)
			return(int)(nPos - m_nBufStart);
		if (nPos > m_nSize)
			throwSeekPastEnd();
		if (m_bDirty)
			write();
		m_nSectCurrent = (int)(nPos / m_buf.length);
		// The sector's old contents are not read; fresh data starts from zeros.
		Arrays.fill(m_buf, (byte)0);
		m_nBufStart = (long)m_nSectCurrent * m_buf.length;
		m_nBufEnd = m_nBufStart + m_buf.length;
		return(int)(nPos - m_nBufStart);
	}

	int seekNextExisting() throws java.io.IOException
	{
		// m_nBufEnd is the byte after the held sector, so this moves to the next one; before any
		// load it is -1, which maps to sector 0.
		return seekExisting(m_nBufEnd);
	}

	int seekNextNew() throws java.io.IOException
	{
		return seekNew(m_nBufEnd);
	}

	int setSize( long nSize ) throws java.io.IOException
	{
		return setSize(nSize, null);
	}

	int setSize( long nSize, byte[] fill)
		throws java.io.IOException
	{
		int nSeek = -1;
		if (!m_bWrite)
			throwAccessDenied();
		// When shrinking, edits to the held sector reach the file before the chain is resized.
		if (nSize <= m_nSize && m_bDirty && m_nSectCurrent >= 0)
			write();
		m_sectors = m_fat.setChainSize(m_sectors,
			nSize == 0 ? 1 : m_fat.getSectorsRequired(nSize), fill);
		if (nSize > m_nSize)
		{
			// The sector where byte m_nSize, the first appended byte, falls.
			int nCurrent = m_fat.getSectorsRequired(m_nSize + 1) - 1;
			if (m_nSectCurrent != nCurrent)
			{
				if (m_bDirty && m_nSectCurrent >= 0)
					write();
				m_nSectCurrent = nCurrent;
				m_nBufStart = (long)m_nSectCurrent * m_buf.length;
				m_nBufEnd = m_nBufStart + m_buf.length;
				m_bDirty = false;
				// The old end's offset inside that sector; 0 means the sector holds no old data,
				// so it is zeroed instead of read.
				nSeek = (int)(m_nSize - m_nBufStart);
				if (nSeek == 0)
					Arrays.fill(m_buf, (byte)0);
				else
					m_fat.readSectorDirect(m_sectors[m_nSectCurrent], m_buf);
			}
		}
		else
		{
			if( m_bDirty && m_nSectCurrent >= 0 )
				write();
			// After shrinking nothing is held, so the next seek reloads from the resized chain.
			m_nBufEnd = m_nBufStart = -1;
			m_nSectCurrent = -1;
			m_bDirty = false;
		}
		m_nSize = nSize;
		// Stays -1 unless growing moved the buffer to another sector.
		return nSeek;
	}

	// flag that current buffer is dirty
	void setDirty() throws java.io.IOException
	{
		if (!m_bWrite)
			throwAccessDenied();
		m_bDirty = true;
	}

	private void throwAccessDenied() throws java.io.IOException
	{
		throw new java.io.IOException("Access denied");
	}

	private void throwSeekPastEnd() throws java.io.IOException
	{
		throw new java.io.IOException("Seek past end");
	}

	private FatChain(Fat fat)
	{
		m_bDirty = false;
		m_fat = fat;
		m_bRead = fat.m_bRead;
		m_bWrite = fat.m_bWrite;
	}

	/**
	 * One sector's bytes; m_nBufStart and m_nBufEnd give its range within the chain, both -1 when
	 * none is held.
	 */
	byte[] m_buf;
	long m_nBufStart;
	long m_nBufEnd;
	int m_nSectCurrent;
	boolean m_bDirty;
	long m_nSize;
	/**
	 * File sector numbers of the chain in order; m_nSectCurrent indexes the held one.
	 */
	int[] m_sectors;
	Fat m_fat;

	boolean m_bRead;
	boolean m_bWrite;
}
// class FatChain
