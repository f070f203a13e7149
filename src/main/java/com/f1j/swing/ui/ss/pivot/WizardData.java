package com.f1j.swing.ui.ss.pivot;

/**
 * The state of the pivot range wizard: its pages, and whether it creates a new pivot range or
 * edits the selected one.
 */
class WizardData extends com.f1j.swing.tools.WizardData
{
	/**
	 * Fixed at construction: true when the wizard makes a new pivot range, false when it edits the
	 * selected one.
	 */
	private final boolean m_bNewPivotRange;

	WizardData(boolean bNewPivotRange)
	{
		m_bNewPivotRange = bNewPivotRange;
	}

	boolean isNewPivotRange()
	{
		return m_bNewPivotRange;
	}
}
