/*
 * Draws a Boolean table cell as a centered checkbox with a white background, or the text-highlight
 * colour when the cell is selected. When the state model shows totals, the checkbox in row 4 is
 * drawn disabled and unchecked if the aggregate value for row 2's entry in that column is 6.
 */
package com.f1j.swing.ui.ss.report;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A renderer to use checkboxes in a table cell.
 */
class QECheckBoxCellRenderer extends DefaultTableCellRenderer
{
    /**
     * One checkbox is reused for every cell, so each call sets its background, enabled state and
     * selection again.
     */
    JCheckBox m_checkBox;
    QEStateModel m_model;

    /**
     * Construct a <code>QECheckBoxCellRenderer</code> with the given
     * <code>QEStateModel</code>.
     */
    public QECheckBoxCellRenderer(QEStateModel model)
    {
        m_checkBox = new JCheckBox();
        m_checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        m_checkBox.setBackground(Color.white);
        m_model = model;
    }

    //
    // Overridden methods
    //

    public Component getTableCellRendererComponent(JTable table, 
                                                   Object value, 
                                                   boolean isSelected, boolean hasFocus, 
                                                   int row, int column)
    {
        if (isSelected)
        {
            m_checkBox.setBackground(new Color(SystemColor.textHighlight.getRGB()));
        }
        else
        {
            m_checkBox.setBackground(Color.white);
        }

        // The check box is disabled in the totals row for this aggregate kind.
        if (m_model.isShowTotals() && row == 4 &&
            6 == m_model.getAggregateValue(
                (String)(m_model.getValueAt(2, column))))
        {
            m_checkBox.setEnabled(false);
            m_checkBox.setSelected(false);
            return m_checkBox;
        }

        m_checkBox.setEnabled(true);
        // value must be a Boolean here; any other type fails the cast.
        m_checkBox.setSelected(((Boolean)value).booleanValue());
        return m_checkBox;
    }
}
