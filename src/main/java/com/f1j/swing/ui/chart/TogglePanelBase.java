/*
 * Holds the owning tab and an array of toggle buttons that subclasses supply, and converts between
 * the button selection and an index.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.Constants;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * <code>TogglePanelBase</code> is a base class for toggle panel (tab with list of patterns)
 *
 */

class TogglePanelBase extends JPanel  implements Constants {
    private final Tab m_tab;
    private JToggleButton[] m_btnTypes;

    TogglePanelBase(Tab tab) {
        m_tab = tab;
    }

    protected Tab getTab() {
        return m_tab;
    }

    private JToggleButton[] getButtonTypes() {
        return m_btnTypes;
    }

    protected void setButtonTypes(JToggleButton[] btnTypes) {
        m_btnTypes = btnTypes;
    }

    /**
     * Returns the index of the first selected button, or -1 when none is selected. setButtonTypes
     * must have been called first.
     */
    int getSelectedIndex() {
        for(int i = 0; i < m_btnTypes.length; i++)
            if(m_btnTypes[i].isSelected()) return i;

        return -1;
    }

    void setSelectedIndex(int idx) {
        // An index at or past the array length is ignored, as is any index when the array is
        // empty.
        if(m_btnTypes.length > 0 && idx < m_btnTypes.length) {
            m_btnTypes[idx].setSelected(true);
        }
    }
}
