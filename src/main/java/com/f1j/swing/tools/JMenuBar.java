/*
 * Adapts a Swing menu bar to the Menu interface so it can be handled like the other menus; item
 * lookups map to its top-level menus, and getID always reports -1.
 */
package com.f1j.swing.tools;

import java.awt.Component;

public class JMenuBar extends javax.swing.JMenuBar implements Menu
{
	public JMenu	addMenu(JMenu menu)
	{
		return (JMenu)add(menu);
	}

	public javax.swing.JMenuItem	addMenuItem(javax.swing.JMenuItem menuItem)
	{
		return null;
	}

	public void	addSeparator()
	{
	}

	public int	getItemCount()
	{
		return getMenuCount();
	}

	public javax.swing.JMenuItem	getItem(int i)
	{
		return getMenu(i);
	}

	public int	getMenuComponentCount()
	{
		return getComponentCount();
	}

	public Component	getMenuComponent(int i)
	{
		return getComponent(i);
	}

	public int	getID()
	{
		return -1;
	}
}
