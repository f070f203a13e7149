package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.stdgui.ui.ss.Units;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog of the default row height of the sheet: automatic, or a height typed in the chosen
 * units. The row height dialog extends it for the selected rows.
 */
public class DefRowHeightDlg extends Dialog
{
	/** Height unit used by the book: twips. */
	static final short kTwips = 3;

	protected final Units m_units;
	protected short m_eUnits;
	protected JRadioButton m_rdoAuto;
	protected JRadioButton m_rdoCustom;
	protected JTextField m_txtHeight;
	protected JComboBox m_cboUnits;

	public DefRowHeightDlg(JBook book)
	{
		// The row height dialog passes its own resource id through the other constructor.
		this(book, 1073741860);
	}

	protected DefRowHeightDlg(JBook book, int nID)
	{
		super(book, true, nID);
		m_units = new Units(m_bookModel);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_rdoAuto = getJRadioButton(1073872939);
		m_rdoCustom = getJRadioButton(Resources.ctlCustom);
		m_txtHeight = getJTextField(Resources.ctlHeight);
		m_cboUnits = getJComboBox(Resources.ctlUnits);
	}

	protected JComponent getFocusControl()
	{
		return m_txtHeight;
	}

	protected void enableComponents()
	{
		// The height can be typed only for a custom height.
		m_txtHeight.setEnabled(m_rdoCustom.isSelected());
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_cboUnits)
		{
			// The typed height is converted into the newly chosen units.
			short eNew = (short) (m_cboUnits.getSelectedIndex() + 1);
			// With no unit chosen the index is -1, which gives 0 and is skipped. The same units
			// are skipped too.
			if (eNew != m_eUnits && eNew > 0)
			{
				if (m_txtHeight.getText().trim().length() > 0)
					m_txtHeight.setText(m_units.convertText(m_txtHeight.getText(), m_eUnits, eNew));
				// m_eUnits always follows the combo, so set() parses the height in the units
				// shown.
				m_eUnits = eNew;
			}
		}
		// Every action, not only a unit change, updates the field and then reaches the base
		// dialog.
		enableComponents();
		super.actionPerformed(e);
	}

	public void init()
	{
		m_eUnits = m_units.getDefaultUnits();
		if (m_bookModel.isDefaultRowHeightAutomatic())
			m_rdoAuto.setSelected(true);
		else
			m_rdoCustom.setSelected(true);
		// The height is shown in the default units even when it is automatic, so switching to
		// custom starts from it.
		m_txtHeight.setText(m_units.format(m_bookModel.getDefaultRowHeight(), m_eUnits, kTwips));
		// Unit constants start at 1, so the combo index is one less.
		if (m_eUnits - 1 < m_cboUnits.getItemCount())
			m_cboUnits.setSelectedIndex(m_eUnits - 1);
		enableComponents();
	}

	public void set() throws Throwable
	{
		boolean bAuto = m_rdoAuto.isSelected();
		if (!bAuto)
		{
			// Heights from 0 to 8180 twips are accepted.
			if (!m_units.parseInput(m_txtHeight.getText(), m_eUnits, kTwips)
					|| m_units.m_rResult < 0 || m_units.m_rResult > 8180.0)
				throwDialogDataException(m_txtHeight);
			// The cast drops any fraction of a twip. 8180 twips is 409 points.
			m_bookModel.setDefaultRowHeight((int) m_units.m_rResult);
		}
		// The flag is set after the height, so a custom height is stored first; an automatic
		// height leaves the stored height untouched.
		m_bookModel.setDefaultRowHeightAutomatic(bAuto);
		m_units.setMetric(m_eUnits);
	}
}
