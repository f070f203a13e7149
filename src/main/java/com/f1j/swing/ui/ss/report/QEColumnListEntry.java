/*
 * Pairs a column name with its index for display in a list; toString falls back to a localized
 * no-name label when the name is null or empty.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.StringHelpers;

//
// Entry in the column list holding a column name and its index.
//
class QEColumnListEntry {
    String m_strName;
    int m_index;
    Resources m_rsc;

    QEColumnListEntry(String strName, int index, Resources rsc) {
        m_strName = strName;
        m_index = index;
        m_rsc = rsc;
    }

    public int getIndex() {
        return m_index;
    }

    @Override
    public String toString() {
        if (StringHelpers.isNullOrEmpty(m_strName)) {
            return m_rsc.getString(Resources.rscNoNameColumn);
        }
        return m_strName;
    }
}
