package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.stdgui.ui.ss.Units;
import com.f1j.swing.engine.ss.JBook;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Dialog of the default column width of the selected sheets, in characters.
 */
public class DefColWidthDlg extends Dialog
{
	private final Units m_units;
	private JTextField m_txtWidth;

	public DefColWidthDlg(JBook book)
	{
		super(book, true, 1073741852);
		m_units = new Units(m_bookModel);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_txtWidth = getJTextField(Resources.ctlWidth);
	}

	protected JComponent getFocusControl()
	{
		return m_txtWidth;
	}

	public void init()
	{
		m_txtWidth.setText(m_units.format(m_bookModel.getDefaultColWidth(), Units.eUnitsChars,
				Units.eUnitsColWidth));
	}

	public void set() throws Throwable
	{
		// Widths from 0 to 255 characters are accepted, as for the column width.
		if (!m_units.parseInput(m_txtWidth.getText(), Units.eUnitsChars, Units.eUnitsColWidth)
				|| m_units.m_rResult < 0 || m_units.m_rResult > 255 * 256.0)
			throwDialogDataException(m_txtWidth);
		// The result is in 1/256 of a character, for example 12.5 characters is 3200; the cast
		// drops any smaller fraction.
		m_bookModel.setDefaultColWidth((int) m_units.m_rResult);
	}
}
