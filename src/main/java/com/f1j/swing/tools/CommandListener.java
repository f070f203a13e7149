package com.f1j.swing.tools;

import java.awt.Component;

/**
 * Carries out the commands of menus, tool bars and accelerators, and tells their state.
 */
public interface CommandListener
{
	/** Carries out a command; false when the listener does not know it. */
	boolean onCommand(int nID, int nIndex, Component sender);

	/** Sets the state of a command; false when the listener does not know it. */
	boolean updateCommandUI(CommandUI commandUI, Component sender);

	/** Called before the commands of a menu are updated. */
	void beforeUpdateCommandUI(int nMenuID);

	/** Called after the commands of a menu were updated. */
	void afterUpdateCommandUI(int nMenuID);

	/** The number of items of a command that lists several (such as recent files). */
	int getCommandListCount(int nID);

	/** Accelerators that change while the program runs, or null. */
	RscAccelerator getDynamicAccelerators();
}
