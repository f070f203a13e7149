/*
 * Paints row header cells of the field table as right-aligned text on a fixed background colour.
 */
package com.f1j.swing.ui.ss.report;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the row header in the Field Table.
 */
class QERowHeaderRenderer extends DefaultTableCellRenderer
{
    /**
     * One label is reused for every cell, and selection and focus are ignored, so all header cells
     * look alike.
     */
    JLabel m_label = new JLabel();
    Color m_color;

    public QERowHeaderRenderer( Color color )
    {
        m_label.setOpaque(true);
        m_color = color;
        m_label.setBackground(m_color);
        m_label.setHorizontalAlignment(JLabel.RIGHT);
    }

    public Component getTableCellRendererComponent( JTable table,
        Object value, boolean isSelected, boolean bHasFocus,
        int row, int col )
    {
        // The value must be non-null, since its toString result becomes the label text.
        m_label.setText(value.toString());

        return m_label;
    }
}
