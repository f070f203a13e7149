package com.f1j.nio;

/**
 * This class partially represents the nio package containing Buffers and related classes.
 * 
 * For JDK 1.4 Buffer classes/functionality were introduced. To allow backward compatibility
 * this class is used to alias JDK 1.4 Buffers. For JDK 1.3, "fake" com.f1j.nio Buffers 
 * are supported. 
 * Currently, only those methods used by the classes are supported.
 * 
 */
public abstract class Buffer
{
    /**
     * Subclasses either wrap the JDK 1.4 buffer or emulate it, so these methods take the java.nio
     * meanings. Setters return the buffer itself for chaining, and remaining() is the count
     * between position and limit.
     */
    public abstract int 		capacity();
    public abstract int			position();
    public abstract Buffer		position(int pos);
    public abstract int			limit();
    public abstract Buffer		limit(int pos);
    public abstract Buffer		mark();
    public abstract Buffer		reset();
    public abstract Buffer		clear();
    public abstract Buffer		flip();
    public abstract Buffer		rewind();
    public abstract int			remaining();
    public abstract boolean		hasRemaining();
    public abstract boolean		isReadOnly();
}
