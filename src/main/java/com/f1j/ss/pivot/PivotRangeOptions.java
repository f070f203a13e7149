package com.f1j.ss.pivot;

/**
 * The options of a pivot range definition: name, grand totals, layout, and the strings shown
 * for errors and empty cells. They take effect when the definition is applied.
 */
public interface PivotRangeOptions
{
	/**
	 * The name may be null; the implementation then leaves a range's own name as it is when
	 * applying.
	 */
	String getName();
	void setName(String value);

	boolean wantColumnGrandTotal();
	void setWantColumnGrandTotal(boolean value);

	boolean wantRowGrandTotal();
	void setWantRowGrandTotal(boolean value);

	boolean useAutoFormat();
	void setUseAutoFormat(boolean value);

	boolean subtotalHiddenPageItems();
	void setSubtotalHiddenPageItems(boolean value);

	boolean wantMergedLabels();
	void setWantMergedLabels(boolean value);

	boolean preserveFormatting();
	void setPreserveFormatting(boolean value);

	boolean repeatLabelsWhenPrinting();
	void setRepeatLabelsWhenPrinting(boolean value);

	boolean useAcrossPageLayout();
	void setUseAcrossPageLayout(boolean value);

	int getPageWrapCount();
	void setPageWrapCount(int value);

	/**
	 * Each display flag is set apart from its string, so a string is kept while its flag is off.
	 */
	boolean displayErrorString();
	void setDisplayErrorString(boolean value);

	String getErrorString();
	void setErrorString(String value);

	boolean displayNullString();
	void setDisplayNullString(boolean value);

	String getNullString();
	void setNullString(String value);

	boolean wantPrintedTitles();
	void setWantPrintedTitles(boolean value);

	boolean isDrillDownEnabled();
	void setDrillDownEnabled(boolean value);

	boolean alwaysDisplayItems();
	void setAlwaysDisplayItems(boolean value);
}
