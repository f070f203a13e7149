package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.util.ArrayList;

/**
 * Connects a row source with row listeners: every row that next() moves to is passed to the
 * listeners, and the end of the rows is reported to them by onEnd.
 */
public class RowHandlerImpl extends SharedObj implements RowHandler {
    private final RowSource m_source;
    private final ArrayList m_listeners = new ArrayList();
    private Row m_currentRow;

    public RowHandlerImpl(RowSource source) {
        m_source = source;
    }

    /**
     * A handler is bound to a live source and is not copied; both copy methods throw.
     */
    public Mutable sharedNewInstance(CopyInfo cp) {
        throw new UnsupportedOperationException();
    }

    public void sharedCopy(Const src, CopyInfo cp) {
        throw new UnsupportedOperationException();
    }

    public void addListener(RowListener listener) {
        // Null listeners are ignored, and so are listeners already present (by equals).
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(RowListener listener) {
        m_listeners.remove(listener);
    }

    /** Moves the underlying source to its next row. */
    protected boolean _next() throws F1Exception {
        return m_source.next();
    }

    public boolean next() throws F1Exception {
        // The listeners are taken as a snapshot, so listeners added or removed during a callback
        // take effect from the next call on.
        Object[] listeners = m_listeners.toArray();
        if (_next()) {
            // getRow is called once a row, as subclasses that advance in getRow require.
            m_currentRow = getRow();
            Row row = m_currentRow;
            // The first listener that throws stops this row from reaching the rest.
            for (int i = 0; i < listeners.length; i++) {
                ((RowListener) listeners[i]).onRow(row);
            }
            return true;
        }
        // onEnd is sent on every call that finds no row, not only the first.
        m_currentRow = null;
        for (int i = 0; i < listeners.length; i++) {
            ((RowListener) listeners[i]).onEnd();
        }
        return false;
    }

    public void iterate() throws F1Exception {
        // Runs until next reports the end, so the listeners get every remaining row and then
        // onEnd.
        while (next()) {
        }
    }

    public void close() throws F1Exception {
        // After close, getFieldValue no longer reads the cached row and goes to the source.
        m_currentRow = null;
        m_source.close();
    }

    public QueryMetaData getMetaData() {
        return m_source.getMetaData();
    }

    public Row getRow() {
        return m_source.getRow();
    }

    public FieldValue getFieldValue(int index) throws F1Exception {
        // While a row is current, values come from the row given to the listeners; otherwise they
        // come from the source.
        if (m_currentRow != null) {
            return m_currentRow.getFieldValue(index);
        }
        return m_source.getFieldValue(index);
    }
}
