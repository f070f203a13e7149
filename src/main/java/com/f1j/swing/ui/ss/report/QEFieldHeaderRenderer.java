package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.Table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Draws the column headers of the query field grid; the header of a column chosen as a whole
 * (by a click on it) is drawn selected.
 */
class QEFieldHeaderRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	QEFieldHeaderRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		// Selection and focus are passed as false, so only a whole-column choice marks a header;
		// null is drawn as empty text.
		super.getTableCellRendererComponent(table, value == null ? "" : value.toString(), false, false, row, column);
		// Only a com.f1j.swing.tools.Table has a chosen column; the header of a plain JTable is
		// never drawn chosen.
		boolean bChosen = table instanceof Table && ((Table) table).getSpecialCol() == column;
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (bChosen)
		{
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		}
		else if (header != null)
		{
			setBackground(header.getBackground());
			setForeground(header.getForeground());
			setFont(header.getFont());
		}
		// The header border is set again after the call to super, which sets its own cell border.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
