package com.f1j.swing.ui.ss.report;

import java.util.EventListener;

/**
 * Told when the number of fields (columns) of the query field grid changes.
 */
interface QEFieldListener extends EventListener
{
	/**
	 * nFields is the number of fields after the change.
	 */
	void onFieldCountChanged(int nFields);
}
