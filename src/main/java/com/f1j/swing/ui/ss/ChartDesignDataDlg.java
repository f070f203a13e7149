package com.f1j.swing.ui.ss;

import com.f1j.ss.FcChartReportData;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The data a report chart shows in design mode: the cached data or simulated data of a number
 * of series and points with values between a minimum and a maximum.
 */
public class ChartDesignDataDlg extends Dialog
{
	private static final long serialVersionUID = 1L;

	private final FcChartReportData m_data;

	private JRadioButton m_rdbUseCache;
	private JRadioButton m_rdbSimulated;
	private JTextField m_txtSeriesCount;
	private JTextField m_txtPointCount;
	private JTextField m_txtMinimum;
	private JTextField m_txtMaximum;

	public ChartDesignDataDlg(JBook jbook, FcChartReportData data)
	{
		super(jbook, true, Resources.rscSSChartDesignDataDlg);
		m_data = data;
	}

	/**
	 * Each control may be absent from the layout, so the code below checks every field and button
	 * for null before using it.
	 */
	protected void initLayout()
	{
		super.initLayout();
		m_rdbUseCache = getJRadioButton(Resources.ctlUseCache);
		m_rdbSimulated = getJRadioButton(Resources.ctlSimulated);
		m_txtSeriesCount = getJTextField(Resources.ctlSeriesCount);
		m_txtPointCount = getJTextField(Resources.ctlPointCount);
		m_txtMinimum = getJTextField(Resources.ctlMinimum);
		m_txtMaximum = getJTextField(Resources.ctlMaximum);
	}

	public void init() throws Throwable
	{
		// The simulated flag picks the radio button. The four fields always show the stored
		// simulated values, even when the cache is chosen.
		boolean bSimulated = m_data.isSimulatedDataFixed();
		if (m_rdbSimulated != null)
			m_rdbSimulated.setSelected(bSimulated);
		if (m_rdbUseCache != null)
			m_rdbUseCache.setSelected(!bSimulated);
		setText(m_txtSeriesCount, String.valueOf(m_data.getSimulatedNumSeries()));
		setText(m_txtPointCount, String.valueOf(m_data.getSimulatedNumPoints()));
		setText(m_txtMinimum, String.valueOf(m_data.getSimulatedFixedDataMin()));
		setText(m_txtMaximum, String.valueOf(m_data.getSimulatedFixedDataMax()));
		enableComponents();
	}

	private static void setText(JTextField field, String s)
	{
		if (field != null)
			field.setText(s);
	}

	protected void enableComponents()
	{
		// Without a simulated button the fields stay enabled.
		boolean bSimulated = m_rdbSimulated == null || m_rdbSimulated.isSelected();
		if (m_txtSeriesCount != null)
			m_txtSeriesCount.setEnabled(bSimulated);
		if (m_txtPointCount != null)
			m_txtPointCount.setEnabled(bSimulated);
		if (m_txtMinimum != null)
			m_txtMinimum.setEnabled(bSimulated);
		if (m_txtMaximum != null)
			m_txtMaximum.setEnabled(bSimulated);
	}

	public void set() throws Throwable
	{
		// the counts are 1 to 100, as the chart data takes them
		int nSeries = getCount(m_txtSeriesCount, m_data.getSimulatedNumSeries(), Resources.rscErrSimulatedSeriesCount);
		int nPoints = getCount(m_txtPointCount, m_data.getSimulatedNumPoints(), Resources.rscErrSimulatedPointCount);
		double dMin = getValue(m_txtMinimum, m_data.getSimulatedFixedDataMin());
		double dMax = getValue(m_txtMaximum, m_data.getSimulatedFixedDataMax());
		try
		{
			// The last argument is true only when the cache button exists and is selected.
			m_data.setSimulatedData(nSeries, nPoints, dMin, dMax, m_rdbUseCache != null && m_rdbUseCache.isSelected());
		}
		catch (F1Exception e)
		{
			// An error from the chart data is shown at the series count field, whichever value
			// caused it.
			throw new DialogDataException(m_txtSeriesCount, e);
		}
	}

	/**
	 * A missing field keeps nDefault. Text that is not an integer counts as 0, so it fails the
	 * range check with the count's own message: " 12 " gives 12, while "abc" and "0" both report
	 * nErrID.
	 */
	private static int getCount(JTextField field, int nDefault, int nErrID) throws DialogDataException
	{
		if (field == null)
			return nDefault;
		int n;
		try
		{
			n = Integer.parseInt(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			n = 0;
		}
		if (n < 1 || n > 100)
			throw new DialogDataException(field, Resources.class, nErrID);
		return n;
	}

	/**
	 * No range is checked. Any text Double.parseDouble takes passes, for example "1e3" gives
	 * 1000.0. A missing field keeps dDefault.
	 */
	private static double getValue(JTextField field, double dDefault) throws DialogDataException
	{
		if (field == null)
			return dDefault;
		try
		{
			return Double.parseDouble(field.getText().trim());
		}
		catch (NumberFormatException e)
		{
			throw new DialogDataException(field, Resources.class, Resources.rscErrInvalidValue);
		}
	}

	/**
	 * The two radio buttons only switch the fields on or off; every other event goes to the base
	 * dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == m_rdbUseCache || src == m_rdbSimulated)
		{
			enableComponents();
			return;
		}
		super.actionPerformed(e);
	}
}
