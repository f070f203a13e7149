package com.f1j.swing.tools;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * A group frame: an etched border with the title in its top edge.
 */
public class TitleFrame extends JPanel
{
	private final TitledBorder m_border;
	private final boolean m_bOldStyle;

	public TitleFrame(String strTitle)
	{
		this(strTitle, false);
	}

	public TitleFrame(String strTitle, boolean bOldStyle)
	{
		m_bOldStyle = bOldStyle;
		m_border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				strTitle == null ? "" : strTitle);
		setBorder(m_border);
	}

	public String getText()
	{
		return m_border.getTitle();
	}

	public void setText(String strTitle)
	{
		m_border.setTitle(strTitle == null ? "" : strTitle);
		repaint();
	}

	public void setFont(java.awt.Font font)
	{
		super.setFont(font);
		// m_border is null while the superclass constructor runs, should that constructor call
		// setFont.
		if (m_border != null)
			m_border.setTitleFont(font);
	}

	public Insets getInsets()
	{
		Insets in = super.getInsets();
		// The new style adds 2 pixels of space inside the left, right and bottom edges; the top is
		// left to the title.
		if (!m_bOldStyle)
		{
			in.left += 2;
			in.right += 2;
			in.bottom += 2;
		}
		return in;
	}
}
