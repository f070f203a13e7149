/*
 * Holds one optional header name for a slot of HdrNames. newInstance and copy let the array
 * framework clone it by copying only the name reference.
 */
package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

class HdrName extends Obj {

    // null, if not set
    String m_name;

    public Mutable newInstance (com.f1j.util.CopyInfo info)
    {
        return new HdrName();
    }
    
    public void copy(Const that, com.f1j.util.CopyInfo info)
    {
        HdrName s = (HdrName) that;
        setName(s.m_name);
    }

    void setName (String name)
    {
        m_name = name;
    }
}
