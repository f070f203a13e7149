/*
 * Keeps a sparse, 0-based array of optional header names, creating HdrName elements on demand.
 * setName grows the array for a non-null name, and clears and shrinks it for null. copyNames
 * repeats a source range across a destination range.
 */
package com.f1j.ss;

import com.f1j.util.Array;
import com.f1j.util.Mutable;

class HdrNames extends Array {
	
    /**
     * The element class is looked up lazily on first construction and then cached in this field.
     */
    static Class hdrNameClass;

    public Mutable newInstance (com.f1j.util.CopyInfo info)
    {
        return new HdrNames();
    }
    
    HdrNames ()
    {
        super(hdrNameClass != null ? hdrNameClass :
              (hdrNameClass = classForName(
                     "com.f1j.ss.HdrName")));
    }

    // set HdrName, 0-based
    void setName (int index, String name)
    {
        try
        {
            if (name != null)
            {
                // Growing comes first so that getObject and setObject can reach index.
                growSize (index+1);

                HdrName n = (HdrName) getObject(index);
                if (n == null)
                {
                    n = new HdrName();
                    setObject(index, n);
                }
                n.setName(name);
            }
            else
            {
                clear(index, 1);
                shrink();
            }
        }
        catch (OutOfMemoryError e)
        {
            // On OutOfMemoryError the name is dropped and the array is shrunk, so the caller sees
            // no error.
            shrink();
        }
    }

    // get HdrName, 0-based
    String getName (int index)
    {
        HdrName hdr = (HdrName) getObject (index);
        return hdr == null ? null : hdr.m_name;
    }

    // multiplies out the source cols/rows depending on size of dest
    void copyNames (int from, int to, HdrNames source, 
                    int srcFrom, int srcSize)
    {
        int destSize = to - from + 1;
        int sourceSize = source.getSize();
        if (srcFrom < sourceSize)
        {
            if (destSize == srcSize)
            { 
                // means fill down or across
                // make certain we have the full range to test
                int sz = srcFrom + srcSize - 1 - sourceSize;
                // For example, with source size 5, srcFrom 3 and srcSize 4, sz is 3+4-1-5 = 1, so
                // the last destination slot is cleared and the copy shrinks by one.
                if (sz > 0)
                {
                    clear(to-sz+1, sz);
                    to -= sz;
                    srcSize -= sz;
                }
            }
        
            // A self-copy to an earlier, overlapping range runs forward; every other copy runs
            // backward. The modulo repeats the source, so with srcSize 2 the destination gets s,
            // s+1, s, s+1 and so on.
            if (this == source && from < srcFrom && to >= srcFrom)
            {
                for (int idx = from; idx <= to; idx++)
                    setName(idx, source.getName(
                                (srcFrom + (idx - from) % srcSize)));
            }
            else
            {
                for (int idx = to; idx >= from; idx--)
                    setName(idx, source.getName((srcFrom + (idx - from) % srcSize)));
            }
        }
        else
        {
            // source doesn't exist: the copies get cleared
            clear(from, destSize);
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // A missing class is rethrown as NoClassDefFoundError.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
