/*
 * Panel whose minimum and preferred widths are clamped between a settable minimum (default 0) and
 * maximum (default Integer.MAX_VALUE).
 */
package com.f1j.swing.tools;

import java.awt.Container;
import java.awt.Dimension;

public class JPanel extends javax.swing.JPanel	implements Panel
{
	public JPanel()
	{
	}

	private int		m_nMinimumWidth = 0;
	public void		setMinimumWidth(int n)
	{
		m_nMinimumWidth = n; 
	}

	private int		m_nMaximumWidth = Integer.MAX_VALUE;
	public void		setMaximumWidth(int n)
	{
		m_nMaximumWidth = n;
	}

	/**
	 * Changes and returns the Dimension it is given. The maximum is applied last, so it wins over
	 * the minimum: minimum 200, maximum 150 and width 100 give 150.
	 */
	public Dimension	getAdjustedSize(Dimension sz)
	{
		if (m_nMinimumWidth > sz.width)
			sz.width = m_nMinimumWidth;

		if (m_nMaximumWidth < sz.width)
			sz.width = m_nMaximumWidth;

		return sz;
	}

	public Dimension	getMinimumSize()
	{
		return getAdjustedSize(super.getMinimumSize());
	}

	public Dimension	getPreferredSize()
	{
		return getAdjustedSize(super.getPreferredSize());
	}

	private Container m_container = null;
	public Container	getContainer()
	{
		// The panel itself, until setContainer supplies a non-null container.
		return m_container == null ? this : m_container;
	}

	public void		setContainer(Container container)
	{
		m_container = container;
	}
}
