/*
 * Menu item that carries a command ID and index and sends each of its own clicks to a
 * CommandListener as onCommand(id, index, item). Disabled icons are built on demand from the
 * current icon by RscImageFactory and kept until setIcon installs a different icon. A hidden item
 * reports a zero preferred size, so it takes no room in its menu.
 */
package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import com.f1j.swing.common.RscImageFactory;

public class JMenuItem extends javax.swing.JMenuItem implements ActionListener
{
	public int m_nID;	// the menu ID
	public int m_nIndex;	// the menu index
	public String m_strDefaultText;
	public String[] m_multiText;
	public CommandListener m_listener;
	public KeyStroke	m_accel;

	public JMenuItem(CommandListener listener, int nID, int nIndex, String strDefaultText, char cMnemonic, String[] multiText, KeyStroke accel, Icon icon)
	{
		m_listener = listener;
		m_nID = nID;
		m_nIndex = nIndex;
		setText(strDefaultText);
		m_strDefaultText = strDefaultText;
		setMnemonic(cMnemonic);
		m_multiText = multiText;
		m_accel = accel;
		setIcon(icon);
		// The item is its own action listener, so every click reaches actionPerformed.
		addActionListener(this);
	}

    public void actionPerformed(ActionEvent e)
	{
		if (m_listener != null)
			m_listener.onCommand(m_nID, m_nIndex, this);
	}

	Icon	m_disabledIcon;
	public Icon getDisabledIcon()
	{
		if (m_disabledIcon == null)
			m_disabledIcon = RscImageFactory.makeDisabledIcon(this);
		return m_disabledIcon;
	}

	Icon	m_disabledSelectedIcon;
	public Icon getDisabledSelectedIcon()
	{
		if (m_disabledSelectedIcon == null)
			m_disabledSelectedIcon = RscImageFactory.makeDisabledSelectedIcon(this);
		return m_disabledSelectedIcon;
	}

	public void setIcon(Icon icon)
	{
		// Setting the same icon again keeps the cached disabled icons.
		if (icon != this.getIcon())
		{
			// Clearing both caches makes the getters rebuild the disabled icons from the new icon
			// on their next call.
			m_disabledSelectedIcon = m_disabledIcon = null;
			super.setIcon(icon);
		}
	}

	public Dimension	getPreferredSize()
	{
		if (isVisible())
			return super.getPreferredSize();
		return new Dimension(0, 0);
	}
}
