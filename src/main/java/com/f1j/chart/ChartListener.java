package com.f1j.chart;

/**
 * Listener for the changes of a chart model. The event tells what has to be laid out or
 * repainted again.
 *
 * @see ChartEvent
 * @see ListenerAdapter
 */
public interface ChartListener
{
	/**
	 * The chart passes its one event object to every call and initialises it again for the next
	 * change, so keep nothing from it past the call.
	 */
	public void axisChanged(ChartEvent chartevent);

	public void chartChanged(ChartEvent chartevent);

	public void dataChanged(ChartEvent chartevent);

	public void dataPointChanged(ChartEvent chartevent);

	public void legendChanged(ChartEvent chartevent);

	/**
	 * The chart was modified (sent after each change event but dataChanged).
	 */
	public void modified();

	public void plotChanged(ChartEvent chartevent);

	public void seriesChanged(ChartEvent chartevent);

	public void titleChanged(ChartEvent chartevent);
}
