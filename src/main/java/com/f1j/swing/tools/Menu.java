package com.f1j.swing.tools;

import java.awt.Color;
import java.awt.Component;

/**
 * A menu bar, menu or popup menu that the MenuResourceManager fills from a menu resource.
 */
public interface Menu
{
	JMenu addMenu(JMenu menu);

	javax.swing.JMenuItem addMenuItem(javax.swing.JMenuItem menuItem);

	void addSeparator();

	int getItemCount();

	/**
	 * Items are indexed from 0 to getItemCount() - 1, and components from 0 to
	 * getMenuComponentCount() - 1.
	 */
	javax.swing.JMenuItem getItem(int i);

	int getMenuComponentCount();

	Component getMenuComponent(int i);

	/** The id of the menu resource. */
	int getID();

	Color getBackground();
}
