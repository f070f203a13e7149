package com.f1j.swing.ui.ss;

import com.f1j.ss.RangeRef;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.stdgui.ui.ss.Units;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Dialog of the width of the selected columns, in characters, or the default width.
 */
public class ColWidthDlg extends Dialog
{
	private final Units m_units;
	private JTextField m_txtWidth;
	private JCheckBox m_chkDefault;

	public ColWidthDlg(JBook book) throws F1Exception
	{
		super(book, true, Resources.rscColWidth);
		m_units = new Units(m_bookModel);
		checkAtLeastOneSelection();
	}

	protected void initLayout()
	{
		super.initLayout();
		m_txtWidth = getJTextField(Resources.ctlWidth);
		JComponent c = getCtl(Resources.ctlUseDefault);
		m_chkDefault = c instanceof JCheckBox ? (JCheckBox) c : null;
	}

	protected JComponent getFocusControl()
	{
		return m_txtWidth;
	}

	/**
	 * Only typing in the width field clears the default box; text set while another control has
	 * focus leaves it alone.
	 */
	public void textUpdated()
	{
		if (m_chkDefault != null && getFocusOwner() == m_txtWidth)
			m_chkDefault.setSelected(false);
	}

	public void init()
	{
		try
		{
			// The width shown is that of the selection's start column only.
			int width = m_bookModel.getColWidth(m_bookModel.getSelStartCol());
			m_txtWidth.setText(m_units.format(width, Units.eUnitsChars, Units.eUnitsColWidth));
			if (m_chkDefault != null)
				m_chkDefault.setSelected(width == m_bookModel.getDefaultColWidth());
		}
		catch (F1Exception e)
		{
		}
	}

	public void set() throws Throwable
	{
		int width;
		if (m_chkDefault != null && m_chkDefault.isSelected())
			width = m_bookModel.getDefaultColWidth();
		else
		{
			// Widths from 0 to 255 characters are accepted.
			if (!m_units.parseInput(m_txtWidth.getText(), Units.eUnitsChars, Units.eUnitsColWidth)
					|| m_units.m_rResult < 0 || m_units.m_rResult > 255 * 256.0)
				throwDialogDataException(m_txtWidth);
			// The result is in 1/256 of a character, so 255 characters is 65280; the cast drops
			// any smaller fraction.
			width = (int) m_units.m_rResult;
		}
		int nSelCount = m_bookModel.getSelectionCount();
		// The same width goes to every column of every selected area.
		for (int i = 0; i < nSelCount; i++)
		{
			RangeRef r = m_bookModel.getSelection(i);
			m_bookModel.setColWidth(r.getCol1(), r.getCol2(), width, false);
		}
	}
}
