/*
 * Implements the package's ByteBuffer on top of a java.nio.ByteBuffer held in m_buf, and every
 * method reads or writes through that field. All init overloads end in init(java.nio.ByteBuffer),
 * which stores the buffer and switches it to little-endian, so an object built with the
 * no-argument constructor must be given an init call before any other method. Mutators return this
 * for chaining, while duplicate and slice return new wrappers around java.nio views that share
 * content with this buffer.
 */
package com.f1j.nio;

/**
 * Tap into Java 1.4 NIO support
 */
public class ByteBufferImpl_1_4 extends ByteBuffer
{
    /**
     * The wrapped java.nio buffer; it is null until init or the private constructor sets it.
     */
    java.nio.ByteBuffer m_buf;

    //-----------------------------------------------------------------------
    // ctor

    public ByteBufferImpl_1_4() {}

    /**
     * Goes through init, so the result is little-endian like every other initialised instance.
     */
    ByteBufferImpl_1_4(int cap, boolean direct) { init(cap, direct); }

    /**
     * Used by duplicate and slice. The caller sets the view's byte order to match this buffer, so
     * init is skipped on purpose.
     */
    private ByteBufferImpl_1_4(java.nio.ByteBuffer buf) { m_buf = buf;}

    /**
     * direct picks allocateDirect, whose buffer has no accessible array, so array() on it throws
     * UnsupportedOperationException.
     */
    public void init(int cap, boolean direct)
    {
        if (direct)
            init(java.nio.ByteBuffer.allocateDirect(cap));
        else
            init(java.nio.ByteBuffer.allocate(cap));
    }

    /**
     * array must be a byte[], or the cast throws ClassCastException; wrap shares the array, so
     * writes show in it, with position at offset and limit at offset + length.
     */
    public void init(Object array, int offset, int length)
    {
        init(java.nio.ByteBuffer.wrap((byte[])array, offset, length));
    }

    public void init(java.nio.ByteBuffer buf)
    {
        m_buf = buf;
        // Little-endian puts the low byte first: putInt(1) writes 01 00 00 00, and getShort over
        // bytes 34 12 yields 0x1234.
        m_buf.order(java.nio.ByteOrder.LITTLE_ENDIAN);
    }

    //-----------------------------------------------------------------------
    // java.nio.Buffer methods

    public int capacity() { return m_buf.capacity(); }

    public Buffer clear() { m_buf.clear(); return this; }

    public Buffer flip() { m_buf.flip(); return this; }

    public boolean hasRemaining() { return m_buf.hasRemaining(); }

    public boolean isReadOnly() { return m_buf.isReadOnly(); }

    public int limit() { return m_buf.limit(); }

    public Buffer limit(int newLimit) { m_buf.limit(newLimit); return this; }

    public Buffer mark() { m_buf.mark(); return this; }

    public int position() { return m_buf.position(); }

    public Buffer position(int newPosition) { m_buf.position(newPosition); return this; }

    public int remaining() { return m_buf.remaining(); }

    public Buffer reset() { m_buf.reset(); return this; }

    public Buffer rewind() { m_buf.rewind(); return this; }

    //-----------------------------------------------------------------------
    // new methods

  public byte[] array() { return m_buf.array(); }

  /**
   * Offset of this buffer's first element within array(), which is nonzero for a slice taken at a
   * later position.
   */
  public int arrayOffset() { return m_buf.arrayOffset(); }

  public ByteBuffer compact() { m_buf.compact(); return this; }

    public int compareTo(Object o)
    {
        // o must be a ByteBufferImpl_1_4 or the cast throws; java.nio compares the remaining bytes
        // of the two buffers in order.
        return ((Comparable)m_buf).compareTo(((ByteBufferImpl_1_4)o).m_buf);
    }

  /**
   * java.nio views start big-endian, so without the order call a duplicate of a little-endian
   * buffer would read multi-byte values byte-swapped.
   */
  public ByteBuffer duplicate() { return new ByteBufferImpl_1_4(m_buf.duplicate().order(m_buf.order())); }

    public boolean equals(Object o)
    {
        return m_buf.equals(((ByteBufferImpl_1_4)o).m_buf);
    }

  public byte get() { return m_buf.get(); }

  public ByteBuffer get(byte[] dst) { m_buf.get(dst); return this; }

  public ByteBuffer get(byte[] dst, int offset, int length) { m_buf.get(dst, offset, length); return this; }

  public byte get(int index) { return m_buf.get(index); }

  public char getChar() { return m_buf.getChar(); }

  public char getChar(int index) { return m_buf.getChar(index); }

  public double getDouble() { return m_buf.getDouble(); }

  public double getDouble(int index) { return m_buf.getDouble(index); }

  public int getInt() { return m_buf.getInt(); }

  public int getInt(int index) { return m_buf.getInt(index); }

  public long getLong() { return m_buf.getLong(); }

  public long getLong(int index) { return m_buf.getLong(index); }

  /**
   * Reads a 4-byte int at the position in the current byte order, advances by 4, and converts the
   * bits with Math.rkBitsToDouble.
   */
  public double getRK() { return com.f1j.math.Math.rkBitsToDouble(m_buf.getInt()); }

  public double getRK(int index) { return com.f1j.math.Math.rkBitsToDouble(m_buf.getInt(index)); }

  public short getShort() { return m_buf.getShort(); }

  public short getShort(int index) { return m_buf.getShort(index); }

  public boolean hasArray() { return m_buf.hasArray(); }

  public int hashCode() { return m_buf.hashCode(); }

  public boolean isDirect() { return m_buf.isDirect(); }

  public ByteOrder order()
  { return  m_buf.order() == java.nio.ByteOrder.BIG_ENDIAN ?
            ByteOrder.BIG_ENDIAN :
            ByteOrder.LITTLE_ENDIAN;
  }

  public ByteBuffer order(ByteOrder bo)
  {
    // Any value other than ByteOrder.BIG_ENDIAN, null included, selects little-endian.
    m_buf.order(bo == ByteOrder.BIG_ENDIAN ?
                java.nio.ByteOrder.BIG_ENDIAN :
                java.nio.ByteOrder.LITTLE_ENDIAN);
    return this;
  }

  public ByteBuffer put(byte b) { m_buf.put(b); return this; }

  public ByteBuffer put(byte[] src) { m_buf.put(src); return this; }

  public ByteBuffer put(byte[] src, int offset, int length) { m_buf.put(src, offset, length); return this; }

  /**
   * src must be a ByteBufferImpl_1_4; its remaining bytes are copied and both positions advance by
   * that count.
   */
  public ByteBuffer put(ByteBuffer src) { m_buf.put(((ByteBufferImpl_1_4)src).m_buf); return this; }

  public ByteBuffer put(int index, byte b) { m_buf.put(index, b); return this; }

  public ByteBuffer putChar(char value) { m_buf.putChar(value); return this; }

  public ByteBuffer putChar(int index, char value) { m_buf.putChar(index, value); return this; }

  public ByteBuffer putDouble(double value) { m_buf.putDouble(value); return this; }

  public ByteBuffer putDouble(int index, double value) { m_buf.putDouble(index, value); return this; }

  public ByteBuffer putInt(int value) { m_buf.putInt(value); return this; }

  public ByteBuffer putInt(int index, int value) { m_buf.putInt(index, value); return this; }

  public ByteBuffer putLong(int index, long value) { m_buf.putLong(index, value); return this; }

  public ByteBuffer putLong(long value) { m_buf.putLong(value); return this; }

  public ByteBuffer putShort(int index, short value) { m_buf.putShort(index, value); return this; }

  public ByteBuffer putShort(short value) { m_buf.putShort(value); return this; }

  /**
   * Moves the position by count, which may be negative; java.nio rejects a result below zero or
   * above the limit with IllegalArgumentException, e.g. position 6, limit 8, skip(3).
   */
  public ByteBuffer skip(int count) { m_buf.position(m_buf.position() + count); return this; }

  public ByteBuffer slice() { return new ByteBufferImpl_1_4(m_buf.slice().order(m_buf.order())); }

}
