package com.f1j.swing.ui.ss;

import com.f1j.ss.FcChartImpl;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.ui.chart.wizard.WizardInfo;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Where a chart is placed: on a chart sheet of its own (with a name) or as an object in one of
 * the worksheets. Opened for a chart of the book it moves the chart; as the last step of the
 * chart wizard it records the choice in the wizard info and finishes the wizard.
 */
public class ChartLocationDlg extends Dialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * The two choices of the layouts; their names are not in the resource list, the ids are the
	 * two before the sheet name and sheet controls.
	 */
	private static final int kNewSheet = 1073872923;
	private static final int kObjectIn = 1073872924;

	private final FcChartImpl m_chart;
	private final WizardInfo m_info;

	private AbstractButton m_rdbNewSheet;
	private AbstractButton m_rdbObjectIn;
	private JTextField m_txtSheetName;
	private JComboBox m_cmbSheet;
	private JButton m_btnFinish;

	/**
	 * Each constructor sets exactly one of m_chart and m_info. Code below tells the two uses apart
	 * by which one is null.
	 */
	public ChartLocationDlg(JBook jbook, FcChartImpl chart)
	{
		super(jbook, true, Resources.rscChartLocationDlg);
		m_chart = chart;
		m_info = null;
	}

	public ChartLocationDlg(JBook jbook, WizardInfo info)
	{
		super(jbook, true, Resources.rscChartWizardLocationDlg);
		m_chart = null;
		m_info = info;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_rdbNewSheet = button(kNewSheet);
		m_rdbObjectIn = button(kObjectIn);
		m_txtSheetName = getJTextField(Resources.ctlSheetName);
		m_cmbSheet = getJComboBox(Resources.ctlSheet);
		JComponent c = getCtl(Resources.ctlFinish);
		// The finish control is used only when it is a JButton.
		m_btnFinish = c instanceof JButton ? (JButton) c : null;
		if (m_info != null)
			m_info.setRelativePosition(this);
	}

	private AbstractButton button(int id)
	{
		JComponent c = getCtl(id);
		return c instanceof AbstractButton ? (AbstractButton) c : null;
	}

	public void init() throws Throwable
	{
		JBook book = getJBook();
		if (m_cmbSheet != null)
		{
			m_cmbSheet.removeAllItems();
			for (int i = 0; i < book.getNumSheets(); i++)
				m_cmbSheet.addItem(book.getSheetName(i));
			// The active sheet is selected only when the list has an item for it.
			if (book.getSheet() < m_cmbSheet.getItemCount())
				m_cmbSheet.setSelectedIndex(book.getSheet());
		}
		// Without a chart or wizard info, the object choice is taken.
		boolean bChartSheet = m_chart != null ? m_chart.isChartSheet()
				: m_info != null && m_info.isLocationChartSheet();
		if (m_rdbNewSheet != null)
			m_rdbNewSheet.setSelected(bChartSheet);
		if (m_rdbObjectIn != null)
			m_rdbObjectIn.setSelected(!bChartSheet);
		if (m_txtSheetName != null && bChartSheet)
			m_txtSheetName.setText(m_chart != null ? book.getSheetName(book.getSheet())
					: m_info.getLocationChartSheetName());
		enableComponents();
	}

	protected void enableComponents()
	{
		boolean bChartSheet = isChartSheet();
		if (m_txtSheetName != null)
			m_txtSheetName.setEnabled(bChartSheet);
		if (m_cmbSheet != null)
			m_cmbSheet.setEnabled(!bChartSheet);
	}

	private boolean isChartSheet()
	{
		// Without a new sheet button, the chart is always placed as an object.
		return m_rdbNewSheet != null && m_rdbNewSheet.isSelected();
	}

	public void set() throws Throwable
	{
		boolean bChartSheet = isChartSheet();
		// A blank name is passed as null.
		String name = m_txtSheetName == null ? null : m_txtSheetName.getText().trim();
		if (name != null && name.length() == 0)
			name = null;
		// A chart sheet, or a dialog without a sheet list, uses the active sheet.
		int sheet = bChartSheet || m_cmbSheet == null ? getJBook().getSheet() : m_cmbSheet.getSelectedIndex();
		// In the wizard the choice is only recorded; the book is changed later by the wizard.
		if (m_info != null)
		{
			m_info.setLocationInfo(sheet, bChartSheet, name);
			return;
		}
		if (m_chart == null)
			return;
		// nothing to do when the chart stays where it is
		if (!bChartSheet && !m_chart.isChartSheet() && sheet == getJBook().getSheet())
			return;
		try
		{
			getJBook().setChartLocation(m_chart, sheet, bChartSheet, name);
		}
		catch (F1Exception e)
		{
			// The error is shown at the control of the chosen placement: the name field or the
			// sheet list.
			throw new DialogDataException(bChartSheet ? (JComponent) m_txtSheetName : m_cmbSheet, e);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == m_rdbNewSheet || src == m_rdbObjectIn)
		{
			enableComponents();
			return;
		}
		// Finish in the wizard runs OK first. The wizard is finished only if OK left the dialog
		// hidden.
		if (src == m_btnFinish && m_info != null)
		{
			okClicked();
			if (!isVisible())
				m_info.finish();
			return;
		}
		super.actionPerformed(e);
	}
}
