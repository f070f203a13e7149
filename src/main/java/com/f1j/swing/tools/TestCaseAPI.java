package com.f1j.swing.tools;

/**
 * Access to a dialog or panel for automated tests: they fill its named controls as a user would.
 */
public interface TestCaseAPI
{
	/** Sets the text of the control with the given component name. */
	void setItemText(String name, String strVal);

	/** Returns the text of the control with the given component name, or null. */
	String getItemText(String name);
}
