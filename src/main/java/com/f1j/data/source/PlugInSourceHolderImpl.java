package com.f1j.data.source;

import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.plugin.PlugInSource;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;

/**
 * A source provided by a data plug-in; the plug-in makes the PlugInSource that does the work.
 */
public class PlugInSourceHolderImpl extends SourceImpl implements PlugInSourceHolder {
    private DataPlugIn m_plugIn;
    private PlugInSource m_plugInSource;

    public PlugInSourceHolderImpl(String name, BookImpl book, DataPlugIn plugIn) throws F1Exception {
        super(name, book);
        m_plugIn = plugIn;
        m_plugInSource = plugIn.createPlugInSource(this);
    }

    protected PlugInSourceHolderImpl(PlugInSourceHolderImpl src, CopyInfo info) {
        super(src, info);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new PlugInSourceHolderImpl(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        PlugInSourceHolderImpl s = (PlugInSourceHolderImpl) src;
        m_plugIn = s.m_plugIn;
        try {
            m_plugInSource = m_plugIn.createPlugInSource(this);
            m_plugInSource.read(s.m_plugInSource.write());
        } catch (F1PlugInException e) {
            // the copy keeps the plug-in's default state
        }
        super.sharedCopy(src, info);
    }

    public short getType() {
        return kPlugIn;
    }

    public DataPlugIn getDataPlugIn() {
        return m_plugIn;
    }

    public PlugInSource getPlugInSource() {
        return m_plugInSource;
    }

    public boolean allowQuery() {
        return m_plugInSource.allowAddQuery();
    }
}
