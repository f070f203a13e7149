package com.f1j.ss;

/**
 * What the spreadsheet's form controls need from the user interface that shows them (the
 * client adapter of a drawing view): popups for combo boxes and the listener of chart views.
 */
public interface Adapter
{
	/**
	 * A popup list for the combo box view.
	 */
	ComboBoxPopup createComboBoxPopup(FcComboBox.View view);

	/**
	 * The listener to tell of chart view changes, or null.
	 */
	com.f1j.chart.ViewListener getChartViewListener();
}
