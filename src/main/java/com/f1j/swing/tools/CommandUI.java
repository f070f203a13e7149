package com.f1j.swing.tools;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The state of one command as a menu item or tool button shows it. The owner fills in the
 * defaults, the command listener changes what applies, and the owner shows the result.
 */
public class CommandUI
{
	/** The command id. */
	public int m_nID;

	/** The position of the item within a list of commands of the same id. */
	public int m_nIndex;

	/**
	 * The text shown. With an index of -2, a command combo box shows it as the typed text.
	 */
	public String m_strText;

	/** The texts of a command whose text depends on the state, or null. */
	public String[] m_multiText;

	public char m_chMnemonic;

	/**
	 * Starts false, so a command stays disabled until the owner or the listener enables it.
	 */
	public boolean m_bEnabled;

	/** Visible unless the owner or the listener hides it, as the menus and tool bars start it. */
	public boolean m_bVisible = true;

	/**
	 * Whether the item shows as checked; starts false.
	 */
	public boolean m_bChecked;

	public Icon m_icon;

	public Color m_background;

	public CommandUI()
	{
	}
}
