package com.f1j.chart;

import com.f1j.paint.DC;

/**
 * A laid out chart element whose fonts can be reduced to make it fit (as a legend that is too
 * large for the chart). It has one or more font items, each with the font height the layout
 * uses.
 *
 * @see FontManagerInfo
 */
public interface FontClientInfo
{
	/**
	 * @return whether the element, laid out with the current font heights, is still too large
	 */
	public boolean doReduceFonts(DC dc);

	/**
	 * @return the smallest font height (twips) the fonts may be reduced to, -1 for none
	 */
	public int getFontHeightReduceMin();

	public int getFontItemCount();

	/**
	 * FontManagerInfo compares these heights with getFontHeightReduceMin, so they share its unit.
	 */
	public int getFontItemHeight(int i);

	public void setFontItemHeight(int i, int iHeight);

	/**
	 * Sets the font item back to its full height.
	 */
	public void initFontItem(DC dc, int i);

	/**
	 * @return whether the element knows the percent its fonts should be reduced to
	 */
	public boolean isOptimalFontReduction();

	/**
	 * This is asked only when isOptimalFontReduction is true. It is the first percent tried, and
	 * later steps lower it by 10.
	 */
	public int getOptimalFontReductionPercent();

	/**
	 * The heights last set through setFontItemHeight are used as they are.
	 */
	public void layoutWithCurrentFonts(DC dc);

	/**
	 * The element does not fit even with the smallest fonts.
	 */
	public void reduceFontFailed(DC dc);
}
