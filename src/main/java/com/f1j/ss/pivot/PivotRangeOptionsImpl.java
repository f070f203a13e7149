package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;

/**
 * Holds the options of a PivotRangeDefImpl. get() hands them to a pivot range, put() reads
 * them back from one.
 */
public class PivotRangeOptionsImpl implements PivotRangeOptions
{
	/**
	 * The owning definition, fixed for the life of this object.
	 */
	private final PivotRangeDefImpl m_def;

	/**
	 * Defaults for a new definition: both grand totals, auto format, preserved formatting,
	 * repeated labels, the null string display, drill-down and always-displayed items are on; the
	 * error and null strings start null and the page wrap count at 0.
	 */
	private String m_name = null;
	private boolean m_columnGrandTotal = true;
	private boolean m_rowGrandTotal = true;
	private boolean m_useAutoFormat = true;
	private boolean m_subtotalHiddenPageItems = false;
	private boolean m_mergedLabels = false;
	private boolean m_preserveFormatting = true;
	private boolean m_repeatLabelsWhenPrinting = true;
	private boolean m_acrossPageLayout = false;
	private int m_pageWrapCount = 0;
	private boolean m_displayErrorString = false;
	private String m_errorString = null;
	private boolean m_displayNullString = true;
	private String m_nullString = null;
	private boolean m_printedTitles = false;
	private boolean m_drillDownEnabled = true;
	private boolean m_alwaysDisplayItems = true;

	protected PivotRangeOptionsImpl(PivotRangeDefImpl def)
	{
		m_def = def;
		// a new range takes the first default name its sheet has free; put() gives an existing
		// range's own
		m_name = def.getSheet().getPivotRangeDefaultName(null).toString();
	}

	protected PivotRangeDefImpl getDefinition()
	{
		return m_def;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String value)
	{
		m_name = value;
	}

	public boolean wantColumnGrandTotal()
	{
		return m_columnGrandTotal;
	}

	public void setWantColumnGrandTotal(boolean value)
	{
		m_columnGrandTotal = value;
	}

	public boolean wantRowGrandTotal()
	{
		return m_rowGrandTotal;
	}

	public void setWantRowGrandTotal(boolean value)
	{
		m_rowGrandTotal = value;
	}

	public boolean useAutoFormat()
	{
		return m_useAutoFormat;
	}

	public void setUseAutoFormat(boolean value)
	{
		m_useAutoFormat = value;
	}

	public boolean subtotalHiddenPageItems()
	{
		return m_subtotalHiddenPageItems;
	}

	public void setSubtotalHiddenPageItems(boolean value)
	{
		m_subtotalHiddenPageItems = value;
	}

	public boolean wantMergedLabels()
	{
		return m_mergedLabels;
	}

	public void setWantMergedLabels(boolean value)
	{
		m_mergedLabels = value;
	}

	public boolean preserveFormatting()
	{
		return m_preserveFormatting;
	}

	public void setPreserveFormatting(boolean value)
	{
		m_preserveFormatting = value;
	}

	public boolean repeatLabelsWhenPrinting()
	{
		return m_repeatLabelsWhenPrinting;
	}

	public void setRepeatLabelsWhenPrinting(boolean value)
	{
		m_repeatLabelsWhenPrinting = value;
	}

	public boolean useAcrossPageLayout()
	{
		return m_acrossPageLayout;
	}

	public void setUseAcrossPageLayout(boolean value)
	{
		m_acrossPageLayout = value;
	}

	public int getPageWrapCount()
	{
		return m_pageWrapCount;
	}

	public void setPageWrapCount(int value)
	{
		m_pageWrapCount = value;
	}

	public boolean displayErrorString()
	{
		return m_displayErrorString;
	}

	public void setDisplayErrorString(boolean value)
	{
		m_displayErrorString = value;
	}

	public String getErrorString()
	{
		return m_errorString;
	}

	public void setErrorString(String value)
	{
		m_errorString = value;
	}

	public boolean displayNullString()
	{
		return m_displayNullString;
	}

	public void setDisplayNullString(boolean value)
	{
		m_displayNullString = value;
	}

	public String getNullString()
	{
		return m_nullString;
	}

	public void setNullString(String value)
	{
		m_nullString = value;
	}

	public boolean wantPrintedTitles()
	{
		return m_printedTitles;
	}

	public void setWantPrintedTitles(boolean value)
	{
		m_printedTitles = value;
	}

	public boolean isDrillDownEnabled()
	{
		return m_drillDownEnabled;
	}

	public void setDrillDownEnabled(boolean value)
	{
		m_drillDownEnabled = value;
	}

	public boolean alwaysDisplayItems()
	{
		return m_alwaysDisplayItems;
	}

	public void setAlwaysDisplayItems(boolean value)
	{
		m_alwaysDisplayItems = value;
	}

	/**
	 * Applies these options to the pivot range. A null name leaves the range's name as it is.
	 */
	protected void get(PivotRangeImpl pivotRange)
	{
		if (m_name != null)
			pivotRange.setName(m_name);
		pivotRange.setWantColumnGrandTotal(m_columnGrandTotal);
		pivotRange.setWantRowGrandTotal(m_rowGrandTotal);
		pivotRange.setUseAutoFormat(m_useAutoFormat);
		pivotRange.setSubtotalHiddenPageItems(m_subtotalHiddenPageItems);
		pivotRange.setWantMergedLabels(m_mergedLabels);
		pivotRange.setPreserveFormatting(m_preserveFormatting);
		pivotRange.setRepeatLabelsWhenPrinting(m_repeatLabelsWhenPrinting);
		pivotRange.setUseAcrossPageLayout(m_acrossPageLayout);
		pivotRange.setPageWrapCount(m_pageWrapCount);
		pivotRange.setDisplayErrorString(m_displayErrorString);
		// A null string stays null; any other is wrapped in a new CharBuffer each time get() runs.
		pivotRange.setErrorString(m_errorString == null ? null : new CharBuffer(m_errorString));
		pivotRange.setDisplayNullString(m_displayNullString);
		pivotRange.setNullString(m_nullString == null ? null : new CharBuffer(m_nullString));
		pivotRange.setWantPrintedTitles(m_printedTitles);
		pivotRange.setDrillDownEnabled(m_drillDownEnabled);
		pivotRange.setAlwaysDisplayItems(m_alwaysDisplayItems);
	}

	/**
	 * Reads the options of the pivot range into this object.
	 */
	protected void put(PivotRangeImpl pivotRange)
	{
		// Every option, the name included, is overwritten. A range with no name leaves m_name
		// null, so a later get() keeps whatever name the target range then has.
		m_name = pivotRange.getName() == null ? null : pivotRange.getName().toString();
		m_columnGrandTotal = pivotRange.wantColumnGrandTotal();
		m_rowGrandTotal = pivotRange.wantRowGrandTotal();
		m_useAutoFormat = pivotRange.useAutoFormat();
		m_subtotalHiddenPageItems = pivotRange.subtotalHiddenPageItems();
		m_mergedLabels = pivotRange.wantMergedLabels();
		m_preserveFormatting = pivotRange.preserveFormatting();
		m_repeatLabelsWhenPrinting = pivotRange.repeatLabelsWhenPrinting();
		m_acrossPageLayout = pivotRange.useAcrossPageLayout();
		m_pageWrapCount = pivotRange.getPageWrapCount();
		m_displayErrorString = pivotRange.displayErrorString();
		m_errorString = pivotRange.getErrorString() == null ? null : pivotRange.getErrorString().toString();
		m_displayNullString = pivotRange.displayNullString();
		m_nullString = pivotRange.getNullString() == null ? null : pivotRange.getNullString().toString();
		m_printedTitles = pivotRange.wantPrintedTitles();
		m_drillDownEnabled = pivotRange.isDrillDownEnabled();
		m_alwaysDisplayItems = pivotRange.alwaysDisplayItems();
	}
}
