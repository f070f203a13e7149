/*
 * Wraps another ByteBuffer and grows it on demand so writes never fail for lack of room. allocate
 * starts with a limit of 0, and every put first calls checkLimit, which raises the limit to cover
 * the write and, if the capacity is too small, swaps m_buf for a larger copy. Growth doubles the
 * capacity and restores the old position, limit and mark, so callers see one continuous buffer.
 * Reads and the other calls forward to whatever m_buf is current, so an inner buffer obtained
 * through cutMiddleMen is replaced by the next growth.
 */
package com.f1j.nio;

public class DynamicByteBuffer extends ByteBuffer
{
  /**
   * The current backing buffer; growCapacity replaces it, so other objects should not keep it.
   */
  ByteBuffer m_buf;


//-----------------------------------------------------------------------
  // ctor

  public static ByteBuffer allocate(int capacity)
  {
    ByteBuffer buf = ByteBuffer.allocate(capacity);

    // The limit marks the end of written data: position and limit start at 0, and each put extends
    // the limit as it goes.
    buf.limit(0);

    return new DynamicByteBuffer(buf);
  }

  DynamicByteBuffer(ByteBuffer buf)
  {
    m_buf = buf;
  }

  //-----------------------------------------------------------------------
  // internal helper methods

  void growCapacity(int minCapacity)
  {
    // doubling from zero would never reach minCapacity
    int cap = Math.max(m_buf.capacity(), 1);

    while (cap < minCapacity) cap *= 2;

    // The new buffer takes the same byte order as m_buf.
    ByteBuffer buf = ByteBuffer.allocate(cap);
    // cap doubles from the old capacity until it reaches minCapacity: capacity 16 with minCapacity
    // 40 gives 16, 32, 64, so 64 bytes are allocated.
    buf.order(m_buf.order());

    // Copies the whole old capacity, not just up to the limit, into the start of buf, so bytes
    // past the limit survive; buf's position ends at the old capacity.
    buf.put(m_buf.array(), m_buf.arrayOffset(), m_buf.capacity());

    // Saved because reset below moves the position to the mark, and the mark can only be read that
    // way.
    int pos = m_buf.position();

    try
    {
      // When reset succeeds, the position now equals the mark, which the steps below copy into
      // buf.
      m_buf.reset();
    }
    catch (IllegalStateException e)
    {
      // if we get to here, the mark isn't set. so, copy the position and limit and get the heck outahere.

      buf.limit(m_buf.limit());
      // The limit is set before the position because a position must not exceed the limit.
      buf.position(pos);

      m_buf = buf;

      return;
    }

    // Recreates the mark: with mark 4, position 10 and limit 12, buf goes to 4, marks, sets limit
    // 12, then returns to 10; since mark <= position <= limit, the limit call cannot discard the
    // mark.
    buf.position(m_buf.position());
    buf.mark();
    buf.limit(m_buf.limit());
    buf.position(pos);

    m_buf = buf;
  }

  void checkCapacity(int minCapacity)
  {
    // Grows only when capacity is below minCapacity; a larger buffer never shrinks.
    if (m_buf.capacity() < minCapacity) growCapacity(minCapacity);
  }

  void growLimit(int newLimit)
  {
    checkCapacity(newLimit);
    limit(newLimit);
  }

  /**
   * Absolute form: with limit 10, index 8 and minCap 4, only 2 bytes fit, so the limit grows to
   * 12; the position is left unchanged.
   */
  final void checkLimit(int index, int minCap)
  {
    if (m_buf.limit() - index < minCap) growLimit(index + minCap);
  }

  final void checkLimit(int minCap)
  {
    // Relative form: with position 6 and limit 8, a 4-byte write sees remaining 2 and raises the
    // limit to 10.
    if (m_buf.remaining() < minCap) growLimit(m_buf.position() + minCap);
  }

  //-----------------------------------------------------------------------
  // java.nio.Buffer methods

  public int capacity() { return m_buf.capacity(); }

  public Buffer clear() { m_buf.clear(); return this; }

  public Buffer flip() { m_buf.flip(); return this; }

  public boolean hasRemaining() { return m_buf.hasRemaining(); }

  public boolean isReadOnly() { return m_buf.isReadOnly(); }

  public int limit() { return m_buf.limit(); }

  /**
   * Capacity is grown first, so a limit past the current capacity enlarges the buffer instead of
   * failing.
   */
  public Buffer limit(int newLimit) { checkCapacity(newLimit); m_buf.limit(newLimit); return this; }

  public Buffer mark() { m_buf.mark(); return this; }

  public int position() { return m_buf.position(); }

  public Buffer position(int newPosition) { m_buf.position(newPosition); return this; }

  public int remaining() { return m_buf.remaining(); }

  public Buffer reset() { m_buf.reset(); return this; }

  public Buffer rewind() { m_buf.rewind(); return this; }

  //-----------------------------------------------------------------------
  // new methods

  public byte[] array() { throw new UnsupportedOperationException(); }

  /**
   * Throws, like array(), in line with hasArray returning false.
   */
  public int arrayOffset() { throw new UnsupportedOperationException(); }

  public ByteBuffer compact() { m_buf.compact(); return this; }

  public int compareTo(Object o)
  {
    return m_buf.compareTo(o);
  }

  /**
   * Forwards to the current m_buf; after a growth the same call goes to a different inner buffer.
   */
  public ByteBuffer cutMiddleMen() { return m_buf.cutMiddleMen(); }

  /**
   * The duplicate wraps a view of the current inner buffer; once either one grows, it copies into
   * new storage and the two stop sharing content.
   */
  public ByteBuffer duplicate() { return new DynamicByteBuffer(m_buf.duplicate()); }

  public boolean equals(Object o)
  {
    return m_buf.equals(o);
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

  public double getRK() { return m_buf.getRK(); }

  public double getRK(int index) { return m_buf.getRK(index); }

  public short getShort() { return m_buf.getShort(); }

  public short getShort(int index) { return m_buf.getShort(index); }

  public boolean hasArray() { return false; }

  public int hashCode() { return m_buf.hashCode(); }

  public boolean isDirect() { return false; }

  public ByteOrder order() { return m_buf.order(); }

  public ByteBuffer order(ByteOrder bo) { m_buf.order(bo); return this; }

  /**
   * checkLimit runs before the write, so a put at position == limit first extends the limit by the
   * bytes needed.
   */
  public ByteBuffer put(byte b) { checkLimit(1); m_buf.put(b); return this; }

  public ByteBuffer put(byte[] src) { checkLimit(src.length); m_buf.put(src); return this; }

  public ByteBuffer put(byte[] src, int offset, int length) { checkLimit(length); m_buf.put(src, offset, length); return this; }

  /**
   * The room needed is src.remaining(), read before the copy consumes it.
   */
  public ByteBuffer put(ByteBuffer src) { checkLimit(src.remaining()); m_buf.put(src); return this; }

  /**
   * Indexed writes may land past the limit: index 10 with limit 5 raises the limit to 11, while
   * the position stays put.
   */
  public ByteBuffer put(int index, byte b) { checkLimit(index, 1); m_buf.put(index, b); return this; }

  public ByteBuffer putChar(char value) { checkLimit(2); m_buf.putChar(value); return this; }

  public ByteBuffer putChar(int index, char value) { checkLimit(index, 2); m_buf.putChar(index, value); return this; }

  public ByteBuffer putDouble(double value) { checkLimit(8); m_buf.putDouble(value); return this; }

  public ByteBuffer putDouble(int index, double value) { checkLimit(index, 8); m_buf.putDouble(index, value); return this; }

  public ByteBuffer putInt(int value) { checkLimit(4); m_buf.putInt(value); return this; }

  public ByteBuffer putInt(int index, int value) { checkLimit(index, 4); m_buf.putInt(index, value); return this; }

  public ByteBuffer putLong(int index, long value) { checkLimit(index, 8); m_buf.putLong(index, value); return this; }

  public ByteBuffer putLong(long value) { checkLimit(8); m_buf.putLong(value); return this; }

  public ByteBuffer putShort(int index, short value) { checkLimit(index, 2); m_buf.putShort(index, value); return this; }

  public ByteBuffer putShort(short value) { checkLimit(2); m_buf.putShort(value); return this; }

  /**
   * Raises the limit when needed, so skipping past the end of written data extends the buffer
   * rather than throwing.
   */
  public ByteBuffer skip(int count) { checkLimit(count); m_buf.skip(count); return this; }

  /**
   * Returns the inner buffer's slice as it is, not wrapped in a DynamicByteBuffer.
   */
  public ByteBuffer slice() { return m_buf.slice(); }

}
