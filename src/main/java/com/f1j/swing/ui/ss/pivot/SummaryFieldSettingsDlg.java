package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.BaseFieldSettings;
import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.SummaryFieldSettings;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

/**
 * Settings of a data (summary) field of a pivot range: its name, the function summarizing the
 * source field, how the data is shown (normal, difference from, percent of ... a base field and
 * item) and its number format.
 */
public class SummaryFieldSettingsDlg extends Dialog
{
	private static final long serialVersionUID = 1L;

	/** The name text field of the field settings dialogs. */
	private static final int kName = 1073872990;
	/** The name text field of this layout (it has no name in the resource list). */
	private static final int kSummaryName = 1073873027;
	/** The function names, in the order of BaseFieldSettings.s_functions. */
	private static final int kFunctionNames = Resources.rscSubtotalTitles;

	/**
	 * Entry i is shown with string rscCalcNormal + i, so this order must match the order of those
	 * strings.
	 */
	private static final SummaryFieldSettings.ECalculationType[] s_calculations = {
		SummaryFieldSettings.ECalculationType.eNormal,
		SummaryFieldSettings.ECalculationType.eDifferenceFrom,
		SummaryFieldSettings.ECalculationType.ePercentOf,
		SummaryFieldSettings.ECalculationType.ePercentDifferenceFrom,
		SummaryFieldSettings.ECalculationType.eRunningTotalIn,
		SummaryFieldSettings.ECalculationType.ePercentOfRow,
		SummaryFieldSettings.ECalculationType.ePercentOfColumn,
		SummaryFieldSettings.ECalculationType.ePercentOfTotal,
		SummaryFieldSettings.ECalculationType.eIndex };

	private final Field m_field;
	private final SummaryFieldSettings m_settings;
	private final String[] m_functionNames;

	private JTextField m_txtName;
	private Label m_lblSourceField;
	private ScrollList m_lstSummarize;
	private JComboBox m_cmbShowData;
	private Label m_lblBaseField;
	private ScrollList m_lstBaseField;
	private Label m_lblBaseItem;
	private ScrollList m_lstBaseItem;
	private JButton m_btnNumber;
	private boolean m_bInInit;

	public SummaryFieldSettingsDlg(JBook jBook, Field field)
	{
		super(jBook, true, Resources.rscSummaryFieldSettingsDlg);
		m_field = field;
		m_settings = field.getSummaryFieldSettings();
		String[] names = Resources.getResources(getGroup()).getStringArray(kFunctionNames);
		// A missing string array becomes empty, and then no functions are listed at all.
		m_functionNames = names != null ? names : new String[0];
	}

	protected void initLayout()
	{
		super.initLayout();
		// The name field of this layout is preferred, then the shared one; if neither is a text
		// field, no name is read or written.
		JComponent c = getCtl(kSummaryName);
		if (!(c instanceof JTextField))
			c = getCtl(kName);
		m_txtName = c instanceof JTextField ? (JTextField) c : null;
		m_lblSourceField = getLabel(Resources.lblSourceField);
		m_lstSummarize = getScrollList(Resources.lstSummarize);
		c = getCtl(Resources.cbxShowData);
		m_cmbShowData = c instanceof JComboBox ? (JComboBox) c : null;
		m_lblBaseField = getLabel(Resources.lblBaseField);
		m_lstBaseField = getScrollList(Resources.lstBaseField);
		m_lblBaseItem = getLabel(Resources.lblBaseItem);
		m_lstBaseItem = getScrollList(Resources.lstBaseItem);
		m_btnNumber = getJButton(Resources.btnNumber);
	}

	public void init() throws Throwable
	{
		// Set while the controls are filled, so their events do not read half-filled controls back
		// into the settings.
		m_bInInit = true;
		try
		{
			if (m_txtName != null)
				m_txtName.setText(m_settings.getName());
			if (m_lblSourceField != null)
				m_lblSourceField.setText(m_field.getSourceName());
			if (m_lstSummarize != null)
			{
				m_lstSummarize.removeAllItems();
				BaseFieldSettings.EFunctionType[] functions = BaseFieldSettings.s_functions;
				// The list stops at the shorter array, so list row i is always s_functions[i],
				// which readControls relies on.
				for (int i = 0; i < functions.length && i < m_functionNames.length; i++)
				{
					m_lstSummarize.addItem(m_functionNames[i]);
					if (functions[i] == m_settings.getFunction())
						m_lstSummarize.setSelectedIndex(i);
				}
			}
			if (m_cmbShowData != null)
			{
				m_cmbShowData.removeAllItems();
				for (int i = 0; i < s_calculations.length; i++)
				{
					m_cmbShowData.addItem(getImplString(Resources.rscCalcNormal + i));
					if (s_calculations[i] == m_settings.getCalculation())
						m_cmbShowData.setSelectedIndex(i);
				}
			}
			fillBaseLists();
		}
		finally
		{
			m_bInInit = false;
		}
		updateControls();
	}

	private void fillBaseLists() throws F1Exception
	{
		if (m_lstBaseField != null)
		{
			m_lstBaseField.removeAllItems();
			for (int i = 0; i < m_settings.getBaseFieldCount(); i++)
				m_lstBaseField.addItem(m_settings.getBaseField(i));
			String cur = m_settings.getCurrentBaseField();
			// The base field and item are selected only when the settings have a current one.
			if (cur != null)
				m_lstBaseField.setSelectedItem(cur);
		}
		if (m_lstBaseItem != null)
		{
			m_lstBaseItem.removeAllItems();
			for (int i = 0; i < m_settings.getBaseItemCount(); i++)
				m_lstBaseItem.addItem(m_settings.getBaseItem(i));
			String cur = m_settings.getCurrentBaseItem();
			if (cur != null)
				m_lstBaseItem.setSelectedItem(cur);
		}
	}

	/** The base field and item are offered only for the calculations that use them. */
	private void updateControls()
	{
		boolean bFields = m_settings.allowBaseFields();
		boolean bItems = m_settings.allowBaseItems();
		if (m_lblBaseField != null)
			m_lblBaseField.setEnabled(bFields);
		if (m_lstBaseField != null)
			m_lstBaseField.setEnabled(bFields);
		if (m_lblBaseItem != null)
			m_lblBaseItem.setEnabled(bItems);
		if (m_lstBaseItem != null)
			m_lstBaseItem.setEnabled(bItems);
	}

	/**
	 * Writes into m_settings directly. No selection or an out-of-range index leaves a setting as
	 * it is. The calculation is stored before the base checks, so the base field and item are
	 * judged by the newly chosen calculation.
	 */
	private void readControls() throws F1Exception
	{
		if (m_lstSummarize != null)
		{
			int i = m_lstSummarize.getSelectedIndex();
			if (i >= 0 && i < BaseFieldSettings.s_functions.length)
				m_settings.setFunction(BaseFieldSettings.s_functions[i]);
		}
		if (m_cmbShowData != null)
		{
			int i = m_cmbShowData.getSelectedIndex();
			if (i >= 0 && i < s_calculations.length)
				m_settings.setCalculation(s_calculations[i]);
		}
		if (m_lstBaseField != null && m_lstBaseField.getSelectedItem() != null && m_settings.allowBaseFields())
			m_settings.setCurrentBaseField(m_lstBaseField.getSelectedItem());
		if (m_lstBaseItem != null && m_lstBaseItem.getSelectedItem() != null && m_settings.allowBaseItems())
			m_settings.setCurrentBaseItem(m_lstBaseItem.getSelectedItem());
	}

	public void set() throws Throwable
	{
		// The controls are read before the name, so a rejected name leaves m_settings changed but
		// not applied to the field.
		readControls();
		if (m_txtName != null)
		{
			try
			{
				m_settings.setName(m_txtName.getText());
			}
			catch (F1Exception e)
			{
				throw new DialogDataException(m_txtName, e);
			}
		}
		// The settings are applied to the field as one undoable edit of the pivot range.
		new UndoableEditWrapper(createUndoablePivotRangeEdit(getTitle())) {
			protected void doUndoableEdit() throws F1Exception
			{
				m_field.setSummaryFieldSettings(m_settings);
			}
		}.invoke();
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == m_btnNumber)
		{
			// The number format dialog edits m_settings itself; the format is applied with the
			// other settings in set.
			new NumberFormatDlg(getJBook(), m_settings).show();
			return;
		}
		if (src == m_cmbShowData && !m_bInInit)
		{
			try
			{
				// The calculation chosen is stored first, so the base lists are refilled for it;
				// the flag stops the refill from reading the controls back.
				readControls();
				m_bInInit = true;
				try
				{
					fillBaseLists();
				}
				finally
				{
					m_bInInit = false;
				}
			}
			catch (F1Exception ex)
			{
				showError(ex);
			}
			updateControls();
		}
		// The event is passed on to the base dialog in every case.
		super.actionPerformed(e);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		if (!m_bInInit && m_lstBaseField != null && e.getSource() == m_lstBaseField.getList())
		{
			try
			{
				readControls();
				m_bInInit = true;
				try
				{
					// Changing the base field refills the base items for it, with no item
					// selected.
					if (m_lstBaseItem != null)
					{
						m_lstBaseItem.removeAllItems();
						for (int i = 0; i < m_settings.getBaseItemCount(); i++)
							m_lstBaseItem.addItem(m_settings.getBaseItem(i));
					}
				}
				finally
				{
					m_bInInit = false;
				}
			}
			catch (F1Exception ex)
			{
				showError(ex);
			}
			updateControls();
		}
		super.valueChanged(e);
	}
}
