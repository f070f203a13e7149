package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Identifier;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the field names of the query field grid; a field standing for all the columns of a
 * table ("*") is drawn in italics.
 */
class QEFieldNameRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private final QEStateModel m_model;

	QEFieldNameRenderer(QEStateModel model)
	{
		m_model = model;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		String text;
		// Identifiers are turned into text by the model, so that the "*" test below sees the text
		// that is drawn.
		if (value instanceof Identifier)
			text = m_model.idToString((Identifier) value);
		else
			text = value == null ? "" : value.toString();
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		// "*" or "table.*" stands for all the columns. The font is derived from the table's font
		// each time, so italics never carry over to the next cell.
		boolean bAll = text.equals("*") || text.endsWith(".*");
		setFont(table.getFont().deriveFont(bAll ? Font.ITALIC : Font.PLAIN));
		return this;
	}
}
