package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when the selection or the view of a chart in the book changed.
 */
public interface ChartViewListener extends EventListener
{
	/**
	 * Both methods take an event whose source is the JChart concerned.
	 */
	void selectionChanged(ChartViewEvent e);

	void viewChanged(ChartViewEvent e);
}
