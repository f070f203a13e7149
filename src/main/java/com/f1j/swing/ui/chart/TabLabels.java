package com.f1j.swing.ui.chart;

import com.f1j.chart.Format;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.util.RscDialog;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Tab of what data labels show (series name, category, value, bubble size), the separator
 * between the parts, and the leader lines. In the chart options dialog its sample chart follows
 * every change.
 */
class TabLabels extends TabChartOptionsBase
{
	/** The label parts with their check boxes: series name, category, value, bubble size. */
	private static final int[] s_typeIDs = {Resources.ctlSeriesName, Resources.ctlCategory,
			Resources.ctlValue, Resources.ctlBubbleSize};
	/**
	 * Label type bits in the order of s_typeIDs; bit 8 is never touched here and keeps its value.
	 */
	private static final int[] s_typeBits = {1, 2, 4, 16};

	private JCheckBox[] m_chkTypes;
	private JComboBox m_cmbSeparator;
	private JCheckBox m_chkLines;
	private String[] m_separators;

	TabLabels(TabDialog dialog, boolean bDataLabels)
	{
		// The third argument is true only in the chart options variant.
		super(dialog, bDataLabels ? Resources.rscTabLabels : Resources.rscTabChartOptionsLabels, !bDataLabels);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		// The sample chart goes into the layout only when there is one.
		if (rsc.m_nID == Resources.ctlChartSampleLabels && getChart() != null)
			return getChart();
		return super.createCustomControl(rsc);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_chkTypes = new JCheckBox[s_typeIDs.length];
		for (int i = 0; i < s_typeIDs.length; i++)
		{
			JComponent c = getCtl(s_typeIDs[i]);
			// A missing control, or one that is not a check box, leaves its entry null, and that
			// label part is skipped.
			m_chkTypes[i] = c instanceof JCheckBox ? (JCheckBox) c : null;
		}
		m_cmbSeparator = getJComboBox(Resources.ctlSeparators);
		m_separators = DialogResourceManager.tokenize(getImplString(Resources.rscSeparators));
		getResourceManager().addComboBoxItems(m_cmbSeparator, m_separators);
		m_chkLines = getJCheckBox(Resources.ctlDataLabelLines);
	}

	public void init() throws Throwable
	{
		Format format = getFormat();
		int types = format.getDataLabelTypes();
		for (int i = 0; i < m_chkTypes.length; i++)
			if (m_chkTypes[i] != null)
				m_chkTypes[i].setSelected((types & s_typeBits[i]) != 0);
		String separator = format.getDataLabelSeparator();
		int index = -1;
		// If the separator appears more than once, the last match wins; with no match the index
		// stays -1.
		for (int i = 0; i < m_separators.length; i++)
			if (m_separators[i].equals(separator))
				index = i;
		// A separator not in the list is shown only in an editable combo; otherwise the selection
		// is left unchanged.
		if (index >= 0)
			m_cmbSeparator.setSelectedIndex(index);
		else if (m_cmbSeparator.isEditable())
			m_cmbSeparator.getEditor().setItem(separator);
		m_chkLines.setSelected(getChartModel().isDataLabelLinesVisible());
	}

	public void set() throws Throwable
	{
		updateChartModel();
	}

	void updateChartModel() throws Throwable
	{
		Format format = getFormat();
		// Only the parts with a check box change; the others keep their setting.
		int types = format.getDataLabelTypes();
		for (int i = 0; i < m_chkTypes.length; i++)
			if (m_chkTypes[i] != null)
				types = m_chkTypes[i].isSelected() ? types | s_typeBits[i] : types & ~s_typeBits[i];
		format.setDataLabelTypes(types);
		// An editable combo gives the typed text, so custom separators are kept; a null item
		// leaves the separator as it was.
		Object separator = m_cmbSeparator.isEditable() ? m_cmbSeparator.getEditor().getItem()
				: m_cmbSeparator.getSelectedItem();
		if (separator != null)
			format.setDataLabelSeparator(separator.toString());
		getChartModel().setDataLabelLinesVisible(m_chkLines.isSelected());
	}
}
