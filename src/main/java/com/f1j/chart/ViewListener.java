package com.f1j.chart;

/**
 * Listener for the changes of a chart view: its selection and its view settings.
 *
 * @see ViewEvent
 * @see ListenerAdapter
 */
public interface ViewListener
{
	/**
	 * Sent when a selection by point changes the selection.
	 */
	public void selectionChanged(ViewEvent viewevent);

	/**
	 * Sent when the view's scale changes.
	 */
	public void viewChanged(ViewEvent viewevent);
}
