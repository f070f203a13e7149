/*
 * Renders list entries so that a Column appears as its name, while every other value goes
 * unchanged to the default label rendering.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class QETableListRenderer extends DefaultListCellRenderer
{

	public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// A null value fails the instanceof test as well and goes to the else branch.
		if (value != null && value instanceof Column)
		{
			Column c = (Column)value;
			return (super.getListCellRendererComponent(
							list, c.getName(), index, isSelected, cellHasFocus));
		}
		else
			return (super.getListCellRendererComponent(
							list, value, index, isSelected, cellHasFocus));
	}
};
