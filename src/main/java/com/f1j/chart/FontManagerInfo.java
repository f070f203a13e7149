package com.f1j.chart;

import com.f1j.paint.DC;

/**
 * Lays out an element with font reduction: the element is laid out with its full font heights,
 * and while it is too large its fonts are reduced step by step (never below its minimum height)
 * and it is laid out again. When even the smallest fonts do not fit, the element is told so.
 */
public class FontManagerInfo
{
	/**
	 * The percent of the full height the fonts lose at each step.
	 */
	private static final int kReductionStep = 10;
	private static final int kReductionMinPercent = 10;

	/**
	 * The buffer is reused and grows only when an element has more items.
	 */
	private int[] m_fullHeights = new int[8];

	public void layout(DC dc, FontClientInfo client)
	{
		int nItems = client.getFontItemCount();
		if (m_fullHeights.length < nItems)
			m_fullHeights = new int[nItems];
		for (int i = 0; i < nItems; i++)
		{
			client.initFontItem(dc, i);
			// Full heights are read after initFontItem, so each step is a percent of the full
			// height and reductions do not compound.
			m_fullHeights[i] = client.getFontItemHeight(i);
		}
		client.layoutWithCurrentFonts(dc);
		if (!client.doReduceFonts(dc))
			return;

		int iMin = client.getFontHeightReduceMin();
		// With an optimal percent of 75, the steps are 75, 65 ... 15. Otherwise they are 90, 80
		// ... 10. An optimal percent below 10 skips the loop.
		int iPercent = client.isOptimalFontReduction() ? client.getOptimalFontReductionPercent()
				: 100 - kReductionStep;
		for (; iPercent >= kReductionMinPercent; iPercent -= kReductionStep)
		{
			boolean bAllAtMin = true;
			for (int i = 0; i < nItems; i++)
			{
				int iHeight = m_fullHeights[i] * iPercent / 100;
				// A minimum of 0 or less (-1 for none) sets no floor.
				if (iMin > 0 && iHeight <= iMin)
					iHeight = iMin;
				else
					bAllAtMin = false;
				client.setFontItemHeight(i, iHeight);
			}
			client.layoutWithCurrentFonts(dc);
			if (!client.doReduceFonts(dc))
				return;
			// Once every item is at the minimum, further steps cannot shrink anything.
			if (bAllAtMin)
				break;
		}
		// This is reached when no percent fits or every item is at the minimum.
		client.reduceFontFailed(dc);
	}
}
