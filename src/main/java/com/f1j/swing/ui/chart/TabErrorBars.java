package com.f1j.swing.ui.chart;

import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.ScrollList;
import com.f1j.stdgui.ui.chart.Resources;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Tab of the error bars of a series in x or y: which bars show (both, plus, minus, none) and
 * how long they are (a fixed value, a percentage, or standard deviations).
 */
class TabErrorBars extends Tab
{
	/** Error bar sources. */
	private static final short kPercentage = 1;
	private static final short kFixedValue = 2;
	private static final short kStdDeviations = 3;

	private final boolean m_bY;
	private ScrollList m_lstDisplay;
	private JRadioButton m_rdoFixed;
	private JRadioButton m_rdoPercentage;
	private JRadioButton m_rdoStdDev;
	private JTextField m_txtFixed;
	private JTextField m_txtPercentage;
	private JTextField m_txtStdDev;

	TabErrorBars(TabDialog dialog, boolean bY)
	{
		super(dialog, Resources.rscTabErrorBars);
		m_bY = bY;
	}

	/** The error bar types of this direction: plus, then minus. */
	private short getPlusType()
	{
		// Y bars use types 3 (plus) and 4 (minus), and x bars use 1 and 2.
		return m_bY ? (short) 3 : (short) 1;
	}

	private short getMinusType()
	{
		return m_bY ? (short) 4 : (short) 2;
	}

	protected void initLayout()
	{
		super.initLayout();
		// The display list may be missing or of another kind; then it stays null and the
		// visibility of the bars is never read or written.
		JComponent display = getCtl(1073872992);
		m_lstDisplay = display instanceof ScrollList ? (ScrollList) display : null;
		if (m_lstDisplay != null)
			m_lstDisplay.setItems(DialogResourceManager.tokenize(getImplString(Resources.rscErrorBarTypes)));
		m_rdoFixed = getJRadioButton(Resources.ctlFixedValue);
		m_rdoPercentage = getJRadioButton(Resources.ctlPercentage);
		m_rdoStdDev = getJRadioButton(Resources.ctlStdDeviations);
		m_txtFixed = getJTextField(Resources.ctlFixedValueTxt);
		m_txtPercentage = getJTextField(Resources.ctlPercentageTxt);
		m_txtStdDev = getJTextField(Resources.ctlStdDeviationsTxt);
	}

	protected void enableComponents()
	{
		m_txtFixed.setEnabled(m_rdoFixed.isSelected());
		m_txtPercentage.setEnabled(m_rdoPercentage.isSelected());
		m_txtStdDev.setEnabled(m_rdoStdDev.isSelected());
	}

	public void actionPerformed(ActionEvent e)
	{
		// The text fields are enabled to match the radio buttons before the base handles the
		// event.
		enableComponents();
		super.actionPerformed(e);
	}

	public void init() throws Throwable
	{
		boolean plus = getChartModel().isErrorBarsVisible(getPlusType());
		boolean minus = getChartModel().isErrorBarsVisible(getMinusType());
		if (m_lstDisplay != null)
			m_lstDisplay.setSelectedIndex(plus && minus ? 0 : plus ? 1 : minus ? 2 : 3);
		// Source and value are read from the plus bars only; set() writes the same source and
		// value to plus and minus.
		short source = getChartModel().getErrorBarsSource(getPlusType());
		String value = Double.toString(getChartModel().getErrorBarsValue(getPlusType()));
		m_rdoFixed.setSelected(source == kFixedValue);
		m_rdoPercentage.setSelected(source == kPercentage);
		m_rdoStdDev.setSelected(source == kStdDeviations);
		// Only the field of the current source gets the value; the other fields keep their text.
		if (source == kFixedValue)
			m_txtFixed.setText(value);
		else if (source == kPercentage)
			m_txtPercentage.setText(value);
		else if (source == kStdDeviations)
			m_txtStdDev.setText(value);
		enableComponents();
	}

	public void set() throws Throwable
	{
		// With no list or no selection, visibility stays as it was.
		if (m_lstDisplay != null && m_lstDisplay.getSelectedIndex() >= 0)
		{
			int display = m_lstDisplay.getSelectedIndex();
			getChartModel().setErrorBarsVisible(getPlusType(), display == 0 || display == 1);
			getChartModel().setErrorBarsVisible(getMinusType(), display == 0 || display == 2);
		}
		short source;
		JTextField txt;
		if (m_rdoFixed.isSelected())
		{
			source = kFixedValue;
			txt = m_txtFixed;
		}
		else if (m_rdoPercentage.isSelected())
		{
			source = kPercentage;
			txt = m_txtPercentage;
		}
		else if (m_rdoStdDev.isSelected())
		{
			source = kStdDeviations;
			txt = m_txtStdDev;
		}
		else
			return;
		double value;
		try
		{
			value = text2Double(txt);
			// Negative lengths are refused; text that cannot be parsed is reported as an invalid
			// value.
			if (value < 0)
				throw new DialogDataException(txt, Resources.class, Resources.rscErrLessThanZero);
		}
		catch (com.f1j.util.F1Exception e)
		{
			throw new DialogDataException(txt, Resources.class, Resources.rscErrInvalidValue);
		}
		// Plus and minus bars always get the same source and value, so they are always the same
		// length.
		short[] types = {getPlusType(), getMinusType()};
		for (int i = 0; i < types.length; i++)
		{
			getChartModel().setErrorBarsSource(types[i], source);
			getChartModel().setErrorBarsValue(types[i], value);
		}
	}
}
