/*
 * An index entry holding a name token and an array of CalcIdentifier objects, which can be marked
 * used and duplicated through newInstance followed by copy.
 */
package com.f1j.calc;

import com.f1j.ss.CalcIdentifier;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.IndexObj;
import com.f1j.util.Mutable;
import com.f1j.util.StringToken;

public class SharedIdentifier extends IndexObj
{
    public StringToken m_stName;
    public CalcIdentifier[] m_objs;
    
    public SharedIdentifier(StringToken stName) {
        m_stName = stName;
    }
    
    /**
     * Marks the identifier as used, so that it is written and kept.
     */
    public void setUsed()
    {
        setUsedIndexFlag();
    }
    
    /**
     * Returns 0 for equal names and 1 otherwise, never a negative number, so only equality is
     * meaningful.
     */
    public int compare(Const target)
    {
        SharedIdentifier id = (SharedIdentifier)target;
        return (m_stName.equals(id.m_stName) == true) ? 0 : 1;
    }
    
    /**
     * Only the name is carried over; copy fills m_objs.
     */
    public Mutable newInstance(CopyInfo info)
    {
        return new SharedIdentifier(m_stName);
    }
    
    /**
     * Builds a new array that holds the same CalcIdentifier objects as the source; the source's
     * m_objs must not be null.
     */
    public void copy(Const aSrc0, CopyInfo info)
    {
        SharedIdentifier id = (SharedIdentifier)aSrc0;
        m_objs = new CalcIdentifier[id.m_objs.length];
        System.arraycopy(id.m_objs, 0, m_objs, 0, id.m_objs.length);    
    }
}
