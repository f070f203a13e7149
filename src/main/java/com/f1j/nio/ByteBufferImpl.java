/*
 * A heap byte buffer over a byte array, with position, limit, capacity and mark kept in the style
 * of java.nio, plus little- or big-endian reads and writes of char, short, int, long, float-free
 * double and a 4-byte RK value. Every cursor field holds an absolute index into the array, and
 * each public accessor adds or subtracts m_nOffset at the boundary. This lets slice() and
 * duplicate() share one array with different windows. Relative get/put calls bounds-check against
 * the limit and then advance m_nPos, while indexed calls leave it untouched.
 */
package com.f1j.nio;

public class ByteBufferImpl extends ByteBuffer {
	/* fields */
	byte[] m_bytes;

	/**
	 * Adding this to a relative value gives the stored absolute index. For example, offset 10 and
	 * position 3 give m_nPos 13, and position() returns 3.
	 */
	int m_nOffset = 0; // offset into m_bytes represented by Buffer position 0

	int m_nPos = 0; // index into m_bytes of the Buffer position

	int m_nLimit = 0; // index into m_bytes of the Buffer limit

	int m_nCapacity = 0; // index into m_bytes of the Buffer capacity

	int m_nMark = -1; // index into m_bytes of the Buffer mark (-1 = no mark)

	/**
	 * Chosen per instance and read by every multi-byte get and put; order(ByteOrder) can flip it
	 * at any time.
	 */
	boolean m_bBigEndian = false;

	/* little-endian by default */
	ByteBufferImpl(byte[] bytes, int offset, int pos, int limit, int capacity, int mark) {
		this(bytes, offset, pos, limit, capacity, mark, ByteOrder.LITTLE_ENDIAN);
	}

	/* pos, limit, capacity and mark are relative to offset */
	ByteBufferImpl(byte[] bytes, int offset, int pos, int limit, int capacity, int mark, ByteOrder order) {
		// Each cursor is shifted by offset here so that every other method can index m_bytes
		// directly. A negative mark stays -1 instead of becoming offset-1, which would look like a
		// real mark.
		super();

		m_bytes = bytes;
		m_nOffset = offset;
		m_nPos = offset + pos;
		m_nLimit = offset + limit;
		m_nCapacity = offset + capacity;
		m_nMark = (mark < 0) ? -1 : offset + mark;
		m_bBigEndian = (order == ByteOrder.BIG_ENDIAN);
	}

	/* wraps length bytes starting at offset */
	ByteBufferImpl(byte[] bytes, int offset, int length) {
		this(bytes, offset, 0, length, length, -1);
	}

	ByteBufferImpl(int capacity) {
		this(new byte[capacity], 0, 0, capacity, capacity, -1);
	}

	/* Buffer methods */
	public int capacity() {
		return (m_nCapacity - m_nOffset);
	}

	public Buffer clear() {
		// The bytes are not zeroed; only the cursors reset, so old data stays readable through
		// get(int).
		m_nPos = m_nOffset;
		m_nLimit = m_nCapacity;
		m_nMark = -1;

		return this;
	}

	public Buffer flip() {
		// After writing 5 bytes from the start, position 5 becomes limit 5 and position 0, so the
		// written bytes can be read back.
		m_nLimit = m_nPos;
		m_nPos = m_nOffset;
		m_nMark = -1;

		return this;
	}

	public boolean hasRemaining() {
		return (m_nLimit > m_nPos);
	}

	public boolean isReadOnly() {
		return (false);
	}

	public int limit() {
		return (m_nLimit - m_nOffset);
	}

	public Buffer limit(int newLimit) {
		// The new limit is not checked against capacity. Position and mark are pulled back so they
		// never sit past the limit; the mark is dropped rather than clamped.
		m_nLimit = newLimit + m_nOffset;
		if (m_nPos > m_nLimit)
			m_nPos = m_nLimit;
		if (m_nMark > m_nLimit)
			m_nMark = -1;

		return this;
	}

	public Buffer mark() {
		m_nMark = m_nPos;

		return this;
	}

	public int position() {
		return (m_nPos - m_nOffset);
	}

	public Buffer position(int newPosition) {
		// The check is made in absolute terms, so relative values from 0 to limit() are accepted,
		// and anything else throws IllegalArgumentException.
		newPosition += m_nOffset;
		if (newPosition < m_nOffset || newPosition > m_nLimit)
			throw new IllegalArgumentException();
		m_nPos = newPosition;
		if (m_nMark > m_nPos)
			m_nMark = -1;

		return this;
	}

	public int remaining() {
		return (m_nLimit - m_nPos);
	}

	public Buffer reset() {
		// Without a prior mark(), or after clear, flip, rewind, compact or a limit/position move
		// that dropped it, this throws IllegalStateException.
		if (m_nMark < 0)
			throw new IllegalStateException();
		m_nPos = m_nMark;

		return this;
	}

	public Buffer rewind() {
		m_nPos = m_nOffset;
		m_nMark = -1;

		return this;
	}

	/* ByteBuffer methods */
	public byte[] array() {
		// The whole backing array is returned, not just this buffer's window; callers must add
		// arrayOffset() themselves.
		return m_bytes;
	}

	public int arrayOffset() {
		return m_nOffset;
	}

	public ByteBuffer compact() {
		// The unread bytes move to the buffer start, and position lands right after them. With
		// offset 0, pos 6 and limit 10, bytes 6..9 go to 0..3 and position becomes 4.
		// System.arraycopy copies overlapping ranges as if through a temporary copy.
		int nCount = m_nLimit - m_nPos;
		System.arraycopy(m_bytes, m_nPos, m_bytes, m_nOffset, nCount);
		m_nPos = m_nOffset + nCount;
		m_nLimit = m_nCapacity;
		m_nMark = -1;

		return this;
	}

	public int compareTo(Object o) {
		ByteBuffer other = (ByteBuffer) o;

		int indexThis = this.m_nPos;
		// The other buffer is read through its public relative API, so other.get(indexThat)
		// applies that buffer's own offset.
		int indexThat = other.position();
		int lengthThis = this.m_nLimit - this.m_nPos;
		int lengthThat = other.remaining();
		int length = Math.min(lengthThis, lengthThat);
		int i = 0;
		int diff = 0;

		for (i = 0; i < length; i++, indexThis++, indexThat++) {
			// Bytes are compared as signed values: 0x80 (-128) sorts before 0x01.
			diff = this.m_bytes[indexThis] - other.get(indexThat);
			if (diff != 0)
				return (diff);
		}

		if (indexThis >= m_nLimit && indexThat >= other.limit())
			return 0;
		else if (indexThis >= m_nLimit)
			return 1;
		else if (indexThat >= other.limit())
			return -1;
		else
			return 0;
	}

	public ByteBuffer duplicate() {
		// The absolute cursors are turned back into relative values because the constructor adds
		// the offset again. The copy shares m_bytes, so writes through either buffer are seen by
		// both, while cursors and byte order are independent.
		return new ByteBufferImpl(m_bytes, m_nOffset, m_nPos - m_nOffset, m_nLimit - m_nOffset, m_nCapacity - m_nOffset, (m_nMark < 0) ? -1 : m_nMark - m_nOffset, m_bBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}

	public boolean equals(Object o) {
		// Equality covers only the bytes between position and limit, not capacity, offset or byte
		// order.
		return (compareTo(o) == 0);
	}

	public byte get() {
		if (m_nPos >= m_nLimit)
			throw new RuntimeException();

		return m_bytes[m_nPos++];
	}

	public ByteBuffer get(byte[] dst) {
		return get(dst, 0, dst.length);
	}

	public ByteBuffer get(byte[] dst, int offset, int length) {
		// Only the remaining count is checked; dst must have room from offset onward, or
		// System.arraycopy throws.
		if (length > (m_nLimit - m_nPos))
			throw new RuntimeException();
		System.arraycopy(m_bytes, m_nPos, dst, offset, length);
		m_nPos += length;

		return this;
	}

	public byte get(int index) {
		index += m_nOffset;
		// Only the upper bound is tested, and against the limit rather than the capacity.
		if (index >= m_nLimit)
			throw new IndexOutOfBoundsException();

		return m_bytes[index];
	}

	public char getChar() {
		if ((m_nPos + 2) > m_nLimit)
			throw new RuntimeException();

		// Position advances first, so the reads below use m_nPos-2 and m_nPos-1. The & 0xff mask
		// stops a negative byte from sign-extending into the high bits; bytes 0x41,0x00 read
		// little-endian give 'A'.
		m_nPos += 2;
		if (m_bBigEndian)
			return (char) ((m_bytes[m_nPos - 2] & 0xff) << 8 | (m_bytes[m_nPos - 1] & 0xff));
		return (char) ((m_bytes[m_nPos - 2] & 0xff) | (m_bytes[m_nPos - 1] & 0xff) << 8);
	}

	public char getChar(int index) {
		index += m_nOffset;

		if ((index + 2) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian)
			return (char) ((m_bytes[index] & 0xff) << 8 | (m_bytes[index + 1] & 0xff));
		return (char) ((m_bytes[index] & 0xff) | (m_bytes[index + 1] & 0xff) << 8);
	}

	/**
	 * Scratch space reused by every big-endian double read and write on this instance, so no array
	 * is allocated per call.
	 */
	byte[] m_doubleBuf = new byte[8];

	public double getDouble() {
		if ((m_nPos + 8) > m_nLimit)
			throw new RuntimeException();

		m_nPos += 8;

		if (m_bBigEndian) {
			int dst = 0;
			// The 8 bytes are copied in reverse into the scratch buffer, so bytesToDouble gets
			// them in the same order as the little-endian path, which passes m_bytes directly.
			for (int i = 0; i < 8; i++)
				m_doubleBuf[dst++] = m_bytes[m_nPos - i - 1];
			return (com.f1j.math.Math.bytesToDouble(m_doubleBuf, 0));
		}

		return (com.f1j.math.Math.bytesToDouble(m_bytes, m_nPos - 8));
	}

	public double getDouble(int index) {
		index += m_nOffset;

		if ((index + 8) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian) {
			int src = 7;
			// m_doubleBuf[i] takes m_bytes[index+7-i], the same reversal as getDouble() but from a
			// fixed index without moving position.
			for (int i = 0; i < 8; i++)
				m_doubleBuf[i] = m_bytes[index + src - i];
			return (com.f1j.math.Math.bytesToDouble(m_doubleBuf, 0));
		}

		return (com.f1j.math.Math.bytesToDouble(m_bytes, index));
	}

	public int getInt() {
		if ((m_nPos + 4) > m_nLimit)
			throw new RuntimeException();
		m_nPos += 4;

		if (m_bBigEndian)
			return ((m_bytes[m_nPos - 4] & 0xff) << 24 | (m_bytes[m_nPos - 3] & 0xff) << 16 | (m_bytes[m_nPos - 2] & 0xff) << 8 | (m_bytes[m_nPos - 1] & 0xff));
		return ((m_bytes[m_nPos - 4] & 0xff) | (m_bytes[m_nPos - 3] & 0xff) << 8 | (m_bytes[m_nPos - 2] & 0xff) << 16 | (m_bytes[m_nPos - 1] & 0xff) << 24);
	}

	public int getInt(int index) {
		index += m_nOffset;

		if ((index + 4) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian)
			return ((m_bytes[index] & 0xff) << 24 | (m_bytes[index + 1] & 0xff) << 16 | (m_bytes[index + 2] & 0xff) << 8 | (m_bytes[index + 3] & 0xff));
		return ((m_bytes[index] & 0xff) | (m_bytes[index + 1] & 0xff) << 8 | (m_bytes[index + 2] & 0xff) << 16 | (m_bytes[index + 3] & 0xff) << 24);
	}

	public long getLong() {
		if ((m_nPos + 8) > m_nLimit)
			throw new RuntimeException();
		m_nPos += 8;

		if (m_bBigEndian)
			return ((m_bytes[m_nPos - 8] & 0xffL) << 56 | (m_bytes[m_nPos - 7] & 0xffL) << 48 | (m_bytes[m_nPos - 6] & 0xffL) << 40 | (m_bytes[m_nPos - 5] & 0xffL) << 32 | (m_bytes[m_nPos - 4] & 0xffL) << 24 | (m_bytes[m_nPos - 3] & 0xffL) << 16 | (m_bytes[m_nPos - 2] & 0xffL) << 8 | (m_bytes[m_nPos - 1] & 0xffL));
		return ((m_bytes[m_nPos - 8] & 0xffL) | (m_bytes[m_nPos - 7] & 0xffL) << 8 | (m_bytes[m_nPos - 6] & 0xffL) << 16 | (m_bytes[m_nPos - 5] & 0xffL) << 24 | (m_bytes[m_nPos - 4] & 0xffL) << 32 | (m_bytes[m_nPos - 3] & 0xffL) << 40 | (m_bytes[m_nPos - 2] & 0xffL) << 48 | (m_bytes[m_nPos - 1] & 0xffL) << 56);
	}

	public long getLong(int index) {
		index += m_nOffset;

		if ((index + 8) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian)
			return ((m_bytes[index + 7] & 0xffL) | (m_bytes[index + 6] & 0xffL) << 8 | (m_bytes[index + 5] & 0xffL) << 16 | (m_bytes[index + 4] & 0xffL) << 24 | (m_bytes[index + 3] & 0xffL) << 32 | (m_bytes[index + 2] & 0xffL) << 40 | (m_bytes[index + 1] & 0xffL) << 48 | (m_bytes[index] & 0xffL) << 56);
		return ((m_bytes[index] & 0xffL) | (m_bytes[index + 1] & 0xffL) << 8 | (m_bytes[index + 2] & 0xffL) << 16 | (m_bytes[index + 3] & 0xffL) << 24 | (m_bytes[index + 4] & 0xffL) << 32 | (m_bytes[index + 5] & 0xffL) << 40 | (m_bytes[index + 6] & 0xffL) << 48 | (m_bytes[index + 7] & 0xffL) << 56);
	}

	/* reads a 4-byte RK-encoded number */
	public double getRK() {
		// Reads 4 bytes with the current byte order, advancing position by 4, and passes the raw
		// int to rkBitsToDouble for decoding.
		return (com.f1j.math.Math.rkBitsToDouble(getInt()));
	}

	public double getRK(int index) {
		return (com.f1j.math.Math.rkBitsToDouble(getInt(index)));
	}

	public short getShort() {
		if ((m_nPos + 2) > m_nLimit)
			throw new RuntimeException();

		m_nPos += 2;
		if (m_bBigEndian)
			return (short) ((m_bytes[m_nPos - 2] & 0xff) << 8 | (m_bytes[m_nPos - 1] & 0xff));
		return (short) ((m_bytes[m_nPos - 2] & 0xff) | (m_bytes[m_nPos - 1] & 0xff) << 8);
	}

	public short getShort(int index) {
		index += m_nOffset;

		if ((index + 2) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian)
			return (short) ((m_bytes[index] & 0xff) << 8 | (m_bytes[index + 1] & 0xff));
		return (short) ((m_bytes[index] & 0xff) | (m_bytes[index + 1] & 0xff) << 8);
	}

	public boolean hasArray() {
		return (true);
	}

	public int hashCode() {
		int hash = 0;
		for (int i = m_nPos; i < m_nLimit; i++) {
			// Each step rotates the hash left by 8 bits and XORs in the next unsigned byte. Bytes
			// 0x01,0x02 give 0x01, then 0x0102. Only bytes from position to limit count, so
			// reading changes the hash.
			hash = (m_bytes[i] & 0xff) ^ ((hash << 8) | (hash >>> 24)); // rotate left
		}

		return (hash);
	}

	public boolean isDirect() {
		return (false);
	}

	public ByteOrder order() {
		return (m_bBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}

	public ByteBuffer order(ByteOrder byteOrder) {
		m_bBigEndian = (byteOrder == ByteOrder.BIG_ENDIAN);

		return this;
	}

	public ByteBuffer put(byte b) {
		if (m_nPos >= m_nLimit)
			throw new RuntimeException();
		m_bytes[m_nPos++] = b;

		return this;
	}

	public ByteBuffer put(byte[] src) {
		return put(src, 0, src.length);
	}

	public ByteBuffer put(byte[] src, int offset, int length) {
		if ((m_nPos + length) > m_nLimit)
			throw new RuntimeException();
		System.arraycopy(src, offset, m_bytes, m_nPos, length);
		m_nPos += length;

		return this;
	}

	public ByteBuffer put(ByteBuffer src) {
		int length = src.remaining();
		// The check uses this buffer's limit. src.get writes straight into m_bytes at the absolute
		// position and advances src, then this buffer's position advances by the same count.
		if ((m_nPos + length) > m_nLimit)
			throw new RuntimeException();
		src.get(m_bytes, m_nPos, length);
		m_nPos += length;

		return this;
	}

	public ByteBuffer put(int index, byte b) {
		index += m_nOffset;
		// As with get(int), the index is checked against the limit, so bytes between limit and
		// capacity cannot be written this way.
		if (index >= m_nLimit)
			throw new RuntimeException();
		m_bytes[index] = b;

		return this;
	}

	public ByteBuffer putChar(char value) {
		if ((m_nPos + 2) > m_nLimit)
			throw new RuntimeException();
		if (m_bBigEndian) {
			m_bytes[m_nPos++] = (byte) (value >>> 8);
			m_bytes[m_nPos++] = (byte) value;
		} else {
			m_bytes[m_nPos++] = (byte) value;
			m_bytes[m_nPos++] = (byte) (value >>> 8);
		}

		return this;
	}

	public ByteBuffer putChar(int index, char value) {
		index += m_nOffset;
		if ((index + 2) > m_nLimit)
			throw new RuntimeException();
		if (m_bBigEndian) {
			m_bytes[index++] = (byte) (value >>> 8);
			m_bytes[index] = (byte) value;
		} else {
			m_bytes[index++] = (byte) value;
			m_bytes[index] = (byte) (value >>> 8);
		}

		return this;
	}

	public ByteBuffer putDouble(double value) {
		if ((m_nPos + 8) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian) {
			// doubleToBytes fills the scratch buffer in the order used for little-endian. The loop
			// walks it from index 7 down to 0, writing the bytes reversed and advancing m_nPos
			// once per byte.
			com.f1j.math.Math.doubleToBytes(value, m_doubleBuf, 0);
			int src = 8;
			while (src-- > 0)
				m_bytes[m_nPos++] = m_doubleBuf[src];
			return this;
		}

		// In little-endian order the 8 bytes go straight into the backing array, so position is
		// moved separately afterward.
		com.f1j.math.Math.doubleToBytes(value, m_bytes, m_nPos);
		m_nPos += 8;

		return this;
	}

	public ByteBuffer putDouble(int index, double value) {
		index += m_nOffset;
		if ((index + 8) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian) {
			com.f1j.math.Math.doubleToBytes(value, m_doubleBuf, 0);
			int src = 8;
			while (src-- > 0)
				m_bytes[index++] = m_doubleBuf[src];
			return this;
		}

		com.f1j.math.Math.doubleToBytes(value, m_bytes, index);

		return this;
	}

	public ByteBuffer putInt(int value) {
		if ((m_nPos + 4) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian) {
			// The unsigned shift and byte cast keep only the low 8 bits of each shifted value;
			// 0x01020304 is stored as 01 02 03 04 here and 04 03 02 01 below.
			m_bytes[m_nPos++] = (byte) (value >>> 24);
			m_bytes[m_nPos++] = (byte) (value >>> 16);
			m_bytes[m_nPos++] = (byte) (value >>> 8);
			m_bytes[m_nPos++] = (byte) value;
		} else {
			m_bytes[m_nPos++] = (byte) value;
			m_bytes[m_nPos++] = (byte) (value >>> 8);
			m_bytes[m_nPos++] = (byte) (value >>> 16);
			m_bytes[m_nPos++] = (byte) (value >>> 24);
		}

		return this;
	}

	public ByteBuffer putInt(int index, int value) {
		index += m_nOffset;
		if ((index + 4) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian) {
			m_bytes[index++] = (byte) (value >>> 24);
			m_bytes[index++] = (byte) (value >>> 16);
			m_bytes[index++] = (byte) (value >>> 8);
			m_bytes[index] = (byte) value;
		} else {
			m_bytes[index++] = (byte) value;
			m_bytes[index++] = (byte) (value >>> 8);
			m_bytes[index++] = (byte) (value >>> 16);
			m_bytes[index] = (byte) (value >>> 24);
		}

		return this;
	}

	public ByteBuffer putLong(int index, long value) {
		index += m_nOffset;
		if ((index + 8) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian) {
			m_bytes[index++] = (byte) (value >>> 56);
			m_bytes[index++] = (byte) (value >>> 48);
			m_bytes[index++] = (byte) (value >>> 40);
			m_bytes[index++] = (byte) (value >>> 32);
			m_bytes[index++] = (byte) (value >>> 24);
			m_bytes[index++] = (byte) (value >>> 16);
			m_bytes[index++] = (byte) (value >>> 8);
			m_bytes[index] = (byte) value;
		} else {
			m_bytes[index++] = (byte) value;
			m_bytes[index++] = (byte) (value >>> 8);
			m_bytes[index++] = (byte) (value >>> 16);
			m_bytes[index++] = (byte) (value >>> 24);
			m_bytes[index++] = (byte) (value >>> 32);
			m_bytes[index++] = (byte) (value >>> 40);
			m_bytes[index++] = (byte) (value >>> 48);
			m_bytes[index] = (byte) (value >>> 56);
		}

		return this;
	}

	public ByteBuffer putLong(long value) {
		if ((m_nPos + 8) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian) {
			m_bytes[m_nPos++] = (byte) (value >>> 56);
			m_bytes[m_nPos++] = (byte) (value >>> 48);
			m_bytes[m_nPos++] = (byte) (value >>> 40);
			m_bytes[m_nPos++] = (byte) (value >>> 32);
			m_bytes[m_nPos++] = (byte) (value >>> 24);
			m_bytes[m_nPos++] = (byte) (value >>> 16);
			m_bytes[m_nPos++] = (byte) (value >>> 8);
			m_bytes[m_nPos++] = (byte) value;
		} else {
			m_bytes[m_nPos++] = (byte) value;
			m_bytes[m_nPos++] = (byte) (value >>> 8);
			m_bytes[m_nPos++] = (byte) (value >>> 16);
			m_bytes[m_nPos++] = (byte) (value >>> 24);
			m_bytes[m_nPos++] = (byte) (value >>> 32);
			m_bytes[m_nPos++] = (byte) (value >>> 40);
			m_bytes[m_nPos++] = (byte) (value >>> 48);
			m_bytes[m_nPos++] = (byte) (value >>> 56);
		}

		return this;
	}

	public ByteBuffer putShort(int index, short value) {
		index += m_nOffset;
		if ((index + 2) > m_nLimit)
			throw new RuntimeException();

		if (m_bBigEndian) {
			m_bytes[index++] = (byte) (value >>> 8);
			m_bytes[index] = (byte) value;
		} else {
			m_bytes[index++] = (byte) value;
			m_bytes[index] = (byte) (value >>> 8);
		}

		return this;
	}

	public ByteBuffer putShort(short value) {
		if ((m_nPos + 2) > m_nLimit)
			throw new RuntimeException();
		if (m_bBigEndian) {
			m_bytes[m_nPos++] = (byte) (value >>> 8);
			m_bytes[m_nPos++] = (byte) value;
		} else {
			m_bytes[m_nPos++] = (byte) value;
			m_bytes[m_nPos++] = (byte) (value >>> 8);
		}

		return this;
	}

	public ByteBuffer skip(int n) {
		// Moves position forward n bytes without reading them, with the same end-of-limit check as
		// the reads.
		if ((m_nPos + n) > m_nLimit)
			throw new RuntimeException();

		m_nPos += n;

		return this;
	}

	public ByteBuffer slice() {
		// The new buffer's offset is this buffer's absolute position, and its capacity and limit
		// equal remaining(). It shares the array, starts with no mark, and keeps the current byte
		// order.
		return new ByteBufferImpl(m_bytes, m_nPos, 0, m_nLimit - m_nPos, m_nLimit - m_nPos, -1, m_bBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}
}
