/*
 * Lets the user attach an optional XSL stylesheet path to the query's RSML handler. A checkbox
 * turns the path field and browse button on or off. init ticks it when the handler already has a
 * non-empty path. set checks the path against the book's files before storing it, or stores an
 * empty path when the box is unchecked.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.handler.RSML;
import com.f1j.ss.BookImpl;
import com.f1j.ss.Files;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.FileFilter;
import com.f1j.util.F1Exception;
import com.f1j.util.StringHelpers;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class DataQueryXSLTab extends DataQueryTab
{
	// member data
	private JCheckBox m_chkUseXSLT;
	private JTextField m_txtPath;
	private JButton m_btnBrowse;

	// methods
	public DataQueryXSLTab(DataQueryDlg dlg) {
		super(dlg, Resources.rscDataQueryXSLTab);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_txtPath = getJTextField(Resources.ctlFileSourceName);
		m_btnBrowse = getJButton(Resources.ctlBrowse);
		m_chkUseXSLT = getJCheckBox(1073873015);
	}

	public void init() throws Throwable
	{
		super.init();
		String path = ((RSML) getDataQuery().getDataHandler()).getFilePath();
		if (!StringHelpers.isNullOrEmpty(path)) {
			m_chkUseXSLT.setSelected(true);
			m_txtPath.setText(path);
		}
		enableComponents();
	}

	public void actionPerformed(ActionEvent ae)
	{
		Object src = ae.getSource();

		if (src == m_chkUseXSLT)
			enableComponents();
		else if (src == m_btnBrowse) {
			m_btnBrowse.setEnabled(false);

			FileFilter[] filter = new FileFilter[]
			{
				TabDialog.createFilter("xsl", getImplString(1073742046), (short) 0),
				TabDialog.createFilter("*", getImplString(Resources.rscFilterAllFiles), (short) 1)
			};

			// The browse starts from the field's current text and its result replaces that text.
			m_txtPath.setText(getTabDialog().browse(m_txtPath.getText(),
							filter, 0));

			m_btnBrowse.setEnabled(true);

			// reset focus
			m_txtPath.requestFocus();
		} else
			super.actionPerformed(ae);
	}

	protected void enableComponents()
	{
		m_txtPath.setEnabled(m_chkUseXSLT.isSelected());
		m_btnBrowse.setEnabled(m_chkUseXSLT.isSelected());
		super.enableComponents();
	}

	public void set() throws Throwable
	{
		super.set();

		// Unchecking clears any stored path by saving an empty string, which init then treats as
		// no stylesheet.
		if (m_chkUseXSLT.isSelected())
		{
			// An invalid path throws instead of being saved, so the handler keeps whatever path it
			// had.
			if (!Files.isValid(((BookImpl) getJBook().getBook()), m_txtPath.getText())) {
				throw new F1Exception((short) 12);
			}
			else {
				((RSML) getDataQuery().getDataHandler()).setFilePath(m_txtPath.getText());
			}
		} else {
			((RSML) getDataQuery().getDataHandler()).setFilePath("");
		}
	}
}
