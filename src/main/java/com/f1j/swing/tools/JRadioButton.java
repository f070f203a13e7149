/*
 * Radio button whose minimum height comes from a standard size built by passing a 10 by 10
 * Dimension to DlgUnits.dlusToPixels, with zero margins. Buttons with an icon keep Swing's own
 * minimum, and hidden buttons report zero sizes.
 */
package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.Insets;

public class JRadioButton extends javax.swing.JRadioButton
{
	public JRadioButton(String strText)
	{
		super(strText);
	}

	Dimension m_standardSize;

	void	checkStandardSize()
	{
		if (m_standardSize == null)
		{
			m_standardSize = new Dimension(10, 10);
			DlgUnits.dlusToPixels(this, m_standardSize);
			// Margins are cleared once, on the first size query, rather than in the constructor.
			setMargin(new Insets(0, 0, 0, 0));
		}
	}

	public Dimension	getMinimumSize()
	{
		checkStandardSize();
		if (!isVisible())
			return new Dimension(0, 0);

		if (m_standardSize == null || getIcon() != null)
			return super.getMinimumSize();

		Dimension	sz = new Dimension(m_standardSize);
		// The width grows to Swing's minimum when that is wider than the standard width.
		int nWidth = super.getMinimumSize().width;
		if (nWidth > sz.width)
			sz.width = nWidth;
		return sz;
	}

	public Dimension	getPreferredSize()
	{
		// Height always comes from getMinimumSize, so the preferred and maximum heights equal the
		// minimum height.
		return isVisible() ? new Dimension(super.getPreferredSize().width, getMinimumSize().height) : new Dimension(0, 0);
	}

	public Dimension	getMaximumSize()
	{
		return isVisible() ? new Dimension(super.getMaximumSize().width, getMinimumSize().height) : new Dimension(0, 0);
	}
}
