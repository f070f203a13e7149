/*
 * Edits the query name and, when built with RSML settings, three intermediate XML options:
 * floating point encoding, value attributes and schema version. init reads the options into the
 * controls and set writes them back. actionPerformed keeps the two checkboxes' enabled state tied
 * to the schema choice and to each other. Without RSML settings the advanced panel is hidden and
 * only the name is saved.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.StringHelpers;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DataQueryPropertiesTab extends DataQueryTab
{
	// member data
	private JTextField	m_edtName;
	private JCheckBox	m_chkEncode;
	private JCheckBox	m_chkValues;
	private JComboBox	m_cmbSchema;
	private JPanel		m_advPanel;

	private boolean		m_bRSMLSettings;

	// methods
	public DataQueryPropertiesTab(DataQueryDlg dlg, boolean bRSMLSettings) {
		super(dlg, Resources.rscQEPropertiesTab);
		m_bRSMLSettings = bRSMLSettings;
	}

	protected void initLayout()
	{
		super.initLayout();

		m_edtName = getJTextField(1073872954);
		m_chkEncode = getJCheckBox(Resources.chkEncode);
		m_chkValues = getJCheckBox(Resources.chkValues);
		m_cmbSchema = getJComboBox(Resources.cmbSchema);
		m_advPanel = getJPanel(Resources.pnlAdvanced);
	}

	static final String getText(JTextField f) {
		return QueryEditor.getText(f);
	}

	public void init() throws Throwable
	{
		m_edtName.setText(getDataQuery().getName());

		if (m_bRSMLSettings) {
			String encode = getDataQuery().getIntermediateXmlOption("EncodeFloatingPoint");
			// A missing option counts as checked, so a query without these options starts with
			// both boxes ticked.
			m_chkEncode.setSelected(encode != null ? encode.equalsIgnoreCase("true") : true);
			String values = getDataQuery().getIntermediateXmlOption("IncludeValueAttribute");
			m_chkValues.setSelected(values != null ? values.equalsIgnoreCase("true") : true);
			String schemaVer = getDataQuery().getIntermediateXmlOption("SchemaVersion");
			// Schema "900" maps to index 2 and "901" to index 1. Anything else, including a
			// missing option, selects index 0, which set saves as "930".
			if (StringHelpers.equals(schemaVer, "900", true, false, true))
				m_cmbSchema.setSelectedIndex(2);
			else if (StringHelpers.equals(schemaVer, "901", true, false, true))
				m_cmbSchema.setSelectedIndex(1);
			else
                m_cmbSchema.setSelectedIndex(0);
			m_chkEncode.setEnabled(m_cmbSchema.getSelectedIndex()==0);
			// Value attributes can only be chosen while encoding is on, matching set, which saves
			// IncludeValueAttribute as true only when both boxes are checked.
			m_chkValues.setEnabled(m_cmbSchema.getSelectedIndex()==0 && m_chkEncode.isSelected());
		}
		else
			m_advPanel.setVisible(false);
	}

	public void set() throws Throwable
	{
		try
		{
			getDataQuery().setName(getText(m_edtName));
		} catch (Exception e)
		{
			// The wrapped exception names the name field as the control the error belongs to.
			throw new DialogDataException(m_edtName, e);
		}

		if (m_bRSMLSettings) {
			getDataQuery().setIntermediateXmlOption("EncodeFloatingPoint",
							m_chkEncode.isSelected() ? "true" : "false");
			getDataQuery().setIntermediateXmlOption("IncludeValueAttribute",
							(m_chkEncode.isSelected() && m_chkValues.isSelected()) ? "true" : "false");
			// Index 0 and any unexpected index fall to the default case and save "930".
			switch (m_cmbSchema.getSelectedIndex()) {
				default:
					getDataQuery().setIntermediateXmlOption("SchemaVersion", "930");
					break;
				case 1:
					getDataQuery().setIntermediateXmlOption("SchemaVersion", "901");
					break;
				case 2:
					getDataQuery().setIntermediateXmlOption("SchemaVersion", "900");
					break;
			}
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (m_bRSMLSettings) {
			if (ae.getSource() == m_chkEncode) {
				// Turning encoding off also clears value attributes, since set would save them as
				// false in that case anyway.
				if (!m_chkEncode.isSelected())
					m_chkValues.setSelected(false);
				m_chkValues.setEnabled(m_chkEncode.isSelected());
			} else if (ae.getSource() == m_cmbSchema) {
				m_chkEncode.setEnabled(m_cmbSchema.getSelectedIndex()==0);
				m_chkValues.setEnabled(m_cmbSchema.getSelectedIndex()==0 && m_chkEncode.isSelected());
			}
		}
		super.actionPerformed(ae);
	}
}
