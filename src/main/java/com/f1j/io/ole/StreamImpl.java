/*
 * Provides a seekable, reference-counted byte stream over one directory entry of a sector-based
 * container file. Streams whose size is below the FAT's mini-sector cutoff are held whole in
 * m_miniBuf, which is loaded from and saved to mini sectors. Larger streams go through a FatChain
 * that exposes one buffered window at a time. A write that reaches the cutoff moves the data into
 * a chain, and _flush moves a chain that has shrunk below the cutoff back into the buffer before
 * saving the start sector and size into the directory entry. The constructor registers with the
 * parent and takes a reference on it, and release gives both back when the count reaches zero.
 */
package com.f1j.io.ole;

import com.f1j.io.Constants;
import com.f1j.io.Stream;
import com.f1j.util.Obj;

import java.io.IOException;

final class StreamImpl extends Obj implements Stream, Constants, Element {
	boolean m_bRead;
	boolean m_bWrite;
	/**
	 * True while the whole stream lives in m_miniBuf; it is set at open from the entry size and
	 * switched by the two convert methods.
	 */
	boolean m_bMiniStream;

	/**
	 * Logical length of a mini stream; m_miniBuf is allocated at cutoff size, so this value, not
	 * the array length, bounds reads and seeks.
	 */
	int m_nMiniSize;
	byte[] m_miniBuf;
	/**
	 * Mini sector numbers holding the stream, or null before any are allocated; the constructor's
	 * load loop stops at the first negative entry.
	 */
	int[] m_miniSectors;

	FatChain m_fatChain;
	/**
	 * An absolute position in mini mode, but an index into m_fatChain.m_buf in chain mode, where
	 * the stream position is m_nBufStart plus this value.
	 */
	int m_nOffset;

	Fat m_fat;
	DirChain m_dirChain;

	int m_sid;
	DirEntry m_entry;

	Container m_parent;
	Element m_nextSibling;

	StreamImpl(Container parent, Fat fat, int sid, boolean rd, boolean wr) throws IOException {
		m_parent = parent;
		// The parent reference is taken before anything can fail, so that cleanupAfterError can
		// undo it.
		m_parent.addRef();
		m_parent.addChild(this);
		try {
			m_bRead = rd;
			m_bWrite = wr;

			m_fat = fat;
			m_dirChain = m_fat.m_dirChain;

			m_sid = sid;

			m_entry = m_dirChain.readEntry(m_sid, m_entry);
			// the directory entry must be a stream
			if (m_entry.m_type != DirEntry.kStgtyStream)
				throwNotAStream();

			// The comparison is strict, so an entry whose size equals the cutoff opens as a chain.
			m_bMiniStream = (m_entry.m_nSize < m_fat.m_nMiniSectorCutoff);
			if (m_bMiniStream) {
				m_nMiniSize = (int) m_entry.m_nSize;
				m_miniBuf = new byte[m_fat.m_nMiniSectorCutoff];

				// A negative start sector means nothing is allocated yet, so the buffer stays
				// zeroed.
				if (m_entry.m_nSectStart >= 0) {
					m_miniSectors = m_fat.getMiniSectorChain(m_entry.m_nSectStart, m_fat.getMiniSectorsRequired(m_entry.m_nSize));
					// Mini sector i lands at offset i times the mini sector size; with 64-byte
					// mini sectors, the third one fills bytes 128 to 191.
					for (int i = 0; m_miniSectors[i] >= 0; i++) {
						m_fat.readMiniSectorDirect(m_miniSectors[i], m_miniBuf, i * m_fat.m_nMiniSectorSize);
					}
				}
			} else {
				if (m_entry.m_nSectStart >= 0)
					m_fatChain = new FatChain(m_fat, m_entry.m_nSectStart, m_entry.m_nSize);
				else
					m_fatChain = new FatChain(m_fat, 0L);
			}

			// Readable streams start at 0, while write-only ones start at the end so that writes
			// append.
			seek(m_bRead ? 0 : length());
		} catch (RuntimeException e) {
			cleanupAfterError();
			throw e;
		} catch (IOException e) {
			cleanupAfterError();
			throw e;
		}
	}

	private void cleanupAfterError() throws IOException {
		// Zeroing the count makes a later release decrement to -1, so its teardown does not run
		// again.
		m_nRefCount = 0;
		m_parent.removeChild(this);
		m_parent.release();
	}

	public Element getNextSibling() {
		return m_nextSibling;
	}

	public int getSid() {
		return m_sid;
	}

	public Element setNextSibling(Element elem) {
		Element old = m_nextSibling;
		m_nextSibling = elem;
		return old;
	}

	/**
	 * Starts at 1 for the reference held by whoever constructed the stream.
	 */
	int m_nRefCount = 1;

	public int addRef() {
		return ++m_nRefCount;
	}

	public int release() throws IOException {
		// Teardown runs only when the count drops to exactly zero; a writable stream flushes
		// first, while m_fat is still set.
		if (--m_nRefCount == 0) {
			if (m_bWrite)
				flush();
			m_parent.removeChild(this);
			m_miniBuf = null;
			m_miniSectors = null;
			m_fatChain = null;
			m_fat = null;
			m_dirChain = null;
			m_parent.removeChild(this);
			m_parent.release();
			m_parent = null;
		}
		return m_nRefCount;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public boolean isSeekable() {
		return true;
	}

	public long length() throws IOException {
		return m_bMiniStream ? m_nMiniSize : m_fatChain.m_nSize;
	}

	/**
	 * Reads four bytes little-endian and advances by four, so the bytes 0x01 0x02 0x03 0x04 give
	 * 0x04030201.
	 */
	public int read() throws IOException {
		if (!m_bRead)
			throwAccessDenied();

		if (m_bMiniStream) {

			if (m_nOffset + 4 > m_nMiniSize)
				throwReadPastEnd();

			return
			(
				(m_miniBuf[m_nOffset++] & 0xFF) |
				((m_miniBuf[m_nOffset++] & 0xFF) << 8) |
				((m_miniBuf[m_nOffset++] & 0xFF) << 16) |
				((m_miniBuf[m_nOffset++] & 0xFF) << 24)
			);

		} else {

			// A negative window start means no window is loaded yet, so the window holding
			// position 0 is loaded first.
			if (m_fatChain.m_nBufStart < 0)
				m_nOffset = m_fatChain.seekExisting(0);
			if (m_nOffset + m_fatChain.m_nBufStart + 4> m_fatChain.m_nSize)
				throwReadPastEnd();

			if (m_nOffset < m_fatChain.m_buf.length - 4) {

				int nRet =
				(
					(m_fatChain.m_buf[m_nOffset++] & 0xFF) |
					((m_fatChain.m_buf[m_nOffset++] & 0xFF) << 8) |
					((m_fatChain.m_buf[m_nOffset++] & 0xFF) << 16) |
					((m_fatChain.m_buf[m_nOffset++] & 0xFF) << 24)
				);
				if (m_nOffset == m_fatChain.m_buf.length)
					m_nOffset = m_fatChain.seekNextExisting();
				return nRet;

			} else {

				int nRet = 0;
				// Byte-at-a-time path that loads the next window whenever the value straddles the
				// window end.
				for (int i = 0; i < 4; i++) {
					nRet |=
					(
						((m_fatChain.m_buf[m_nOffset++] & 0xFF) << (8 * i))
					);
					if (m_nOffset == m_fatChain.m_buf.length)
						m_nOffset = m_fatChain.seekNextExisting();
				}

				return nRet;

			}

		}
	}

	public int read(byte[] buf, int offset, int length) throws IOException {
		if (!m_bRead)
			throwAccessDenied();

		if (m_bMiniStream) {

			// Requests past the end are clipped rather than rejected, and the clipped count is
			// returned.
			if (m_nOffset + length > m_nMiniSize)
				length = m_nMiniSize - m_nOffset;
			System.arraycopy(m_miniBuf, m_nOffset, buf, offset, length);
			m_nOffset += length;

		} else {

			if (m_fatChain.m_nBufStart < 0)
				m_nOffset = m_fatChain.seekExisting(0);
			if (m_nOffset + m_fatChain.m_nBufStart + length > m_fatChain.m_nSize)
				length = (int) (m_fatChain.m_nSize - m_fatChain.m_nBufStart - m_nOffset);

			if (m_nOffset + length <= m_fatChain.m_buf.length) {
				System.arraycopy(m_fatChain.m_buf, m_nOffset, buf, offset, length);
				advance(length);
			} else {
				// Each pass copies up to the window end and lets advance load the next window;
				// with a 512-byte window, offset 500 and length 30, it copies 12 bytes and then
				// 18.
				int offset2 = offset;
				int len2 = length;
				do {
					int len3 = len2;
					if (len3 > m_fatChain.m_buf.length - m_nOffset)
						len3 = (m_fatChain.m_buf.length - m_nOffset);
					System.arraycopy(m_fatChain.m_buf, m_nOffset, buf, offset2, len3);
					len2 -= len3;
					offset2 += len3;
					advance(len3);
				} while (len2 > 0);
			}

		}

		return length;
	}

	private void advance(int i) throws IOException {
		// A new window is loaded only when the offset lands exactly on the window end and more
		// stream follows; at the end of the stream, m_nOffset can equal the buffer length.
		if ((m_nOffset += i) == m_fatChain.m_buf.length)
			if (m_fatChain.m_nBufEnd < m_fatChain.m_nSize)
				m_nOffset = m_fatChain.seekNextExisting();
	}

	public void seek(long n) throws IOException {
		if (m_bMiniStream) {

			// Seeking to exactly the length is allowed, and only beyond it fails.
			if (n > m_nMiniSize)
				throwSeekPastEnd();
			m_nOffset = (int) n;

		} else {

			if (n > m_fatChain.m_nSize)
				throwSeekPastEnd();
			m_nOffset = m_fatChain.seekExisting(n);

		}
	}

	public long getPosition() throws IOException {
		if (m_bMiniStream) {

			return m_nOffset;

		} else {

			if (m_fatChain.m_nBufStart < 0)
				m_nOffset = m_fatChain.seekExisting(0);
			return m_fatChain.m_nBufStart + m_nOffset;

		}
	}

	/**
	 * Only checks write access and delegates to the FAT; saving this stream's sectors and
	 * directory entry happens in _flush.
	 */
	public void flush() throws IOException {
		if (!m_bWrite)
			throwAccessDenied();
		m_fat.flush();
	}

	public void _flush() throws IOException {
		if (m_bWrite) {
			// The entry is reread so its other fields are current before start sector and size are
			// overwritten.
			m_entry = m_dirChain.readEntry(m_sid, m_entry);
			if (!m_bMiniStream) {
				if (m_fatChain.m_nSize >= m_fat.m_nMiniSectorCutoff) {
					m_fatChain._flush();
					m_entry.m_nSectStart = m_fatChain.m_sectors[0];
					m_entry.m_nSize = m_fatChain.m_nSize;
				} else {
					// After conversion, m_bMiniStream is true, so the mini branch below saves the
					// data.
					convertToMiniStream();
				}
			}
			if (m_bMiniStream) {
				if (m_nMiniSize != 0) {
					int nRequired = m_fat.getMiniSectorsRequired(m_nMiniSize);
					if (m_miniSectors == null)
						m_miniSectors = m_fat.createMiniSectorChain(nRequired);
					else
						m_miniSectors = m_fat.setMiniChainSize(m_miniSectors, nRequired);
					for (int i = 0; i < nRequired; i++)
						m_fat.writeMiniSectorDirect(m_miniSectors[i], m_miniBuf, i * m_fat.m_nMiniSectorSize);
					m_entry.m_nSectStart = m_miniSectors[0];
					m_entry.m_nSize = m_nMiniSize;
				} else {
					// An empty stream gives back its mini sectors and is recorded as an
					// end-of-chain start with size 0.
					if (m_miniSectors != null)
						m_fat.freeMiniChain(m_miniSectors[0]);
					m_entry.m_nSectStart = (m_fat.ENDOFCHAIN);
					m_entry.m_nSize = 0;
				}
			}
			m_dirChain.writeEntry(m_sid, m_entry);
		}
	}

	public void write(byte[] buf, int offset, int length) throws IOException {
		if (!m_bWrite)
			throwAccessDenied();

		if (m_bMiniStream) {

			// The strict comparison keeps mini data below the cutoff; with a cutoff of 4096,
			// offset 4000 and length 96, the stream converts and the write continues on the chain
			// path.
			if (m_nOffset + length < m_fat.m_nMiniSectorCutoff) {
				if (m_nOffset + length > m_nMiniSize)
					m_nMiniSize = m_nOffset + length;
				System.arraycopy(buf, offset, m_miniBuf, m_nOffset, length);
				m_nOffset += length;
				return;
			}

			convertFromMiniStream();
		}

		boolean bAtEnd = false;

		// With no window loaded, writing starts at the current end of the stream.
		if (m_fatChain.m_nBufStart < 0)
			m_nOffset = m_fatChain.seekExisting(m_fatChain.m_nSize);
		if (m_nOffset + m_fatChain.m_nBufStart + length > m_fatChain.m_nSize) {
			// Records whether the window already reaches or runs past the old end, so crossing a
			// window boundary allocates new sectors rather than following existing ones.
			bAtEnd = m_fatChain.m_nBufEnd >= m_fatChain.m_nSize;
			long nPos = m_nOffset + m_fatChain.m_nBufStart;
			m_fatChain.setSize(nPos + length);
			// setSize loads the window of the old end; the window of the write position is put back.
			m_nOffset = m_fatChain.seekExisting(nPos);
		}

		if (m_nOffset + length <= m_fatChain.m_buf.length) {
			System.arraycopy(buf, offset, m_fatChain.m_buf, m_nOffset, length);
			// Marks the window as changed.
			m_fatChain.setDirty();
			if ((m_nOffset += length) == m_fatChain.m_buf.length)
				m_nOffset = bAtEnd ? m_fatChain.seekNextNew() : m_fatChain.seekNextExisting();
		} else {
			int offset2 = offset;
			int len2 = length;
			do {
				int len3 = len2;
				if (len3 > m_fatChain.m_buf.length - m_nOffset)
					len3 = (m_fatChain.m_buf.length - m_nOffset);
				System.arraycopy(buf, offset2, m_fatChain.m_buf, m_nOffset, len3);
				m_fatChain.setDirty();
				len2 -= len3;
				offset2 += len3;
				if ((m_nOffset += len3) == m_fatChain.m_buf.length)
					m_nOffset = bAtEnd ? m_fatChain.seekNextNew() : m_fatChain.seekNextExisting();
			} while (len2 > 0);
		}
	}

	private void throwNotAStream() throws IOException {
		throw new IOException("Not a stream");
	}
	private void throwSeekPastEnd() throws IOException {
		throw new IOException("Seek past end");
	}
	private void throwReadPastEnd() throws IOException {
		throw new IOException("Read past end");
	}
	private void throwAccessDenied() throws IOException {
		throw new IOException("Access denied");
	}

	private void convertToMiniStream() throws IOException {
		if (m_miniBuf == null)
			m_miniBuf = new byte[m_fat.m_nMiniSectorCutoff];
		// The position is saved and the chain is read while m_bMiniStream is still false, so that
		// read takes the chain path; the flag flips only afterwards.
		long nOffset = getPosition();
		seek(0);
		read(m_miniBuf, 0, m_nMiniSize = (int) m_fatChain.m_nSize);
		m_bMiniStream = true;
		// The chain's sectors are freed once their data is copied into m_miniBuf.
		m_fat.freeChain(m_fatChain.m_sectors[0]);
		m_fatChain = null;
		seek(nOffset);
	}

	private void convertFromMiniStream() throws IOException {
		m_fatChain = new FatChain(m_fat, m_nMiniSize);
		// Called while still in mini mode, so this returns the absolute mini offset.
		long nOffset = getPosition();
		m_nOffset =
			m_fatChain.seekNew(0);
		// Cleared before the write below, or write would take the mini path again instead of
		// filling the chain.
		m_bMiniStream = false;
		if (m_miniSectors != null) {
			m_fat.freeMiniChain(m_miniSectors[0]);
			m_miniSectors = null;
		}
		// Copies the buffered bytes into the new chain starting at position 0, then the seek
		// restores the caller's position.
		write(m_miniBuf, 0, m_nMiniSize);
		m_nMiniSize = 0;
		seek(nOffset);
	}

}
