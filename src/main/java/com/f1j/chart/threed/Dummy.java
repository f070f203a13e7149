package com.f1j.chart.threed;

/** Holds instances of AxisPlotInfo and PiePlotInfo.
*/
public class Dummy {
	/**
	 * Creating these objects references both plot info classes; both are given a null argument.
	 */
	public AxisPlotInfo a = new AxisPlotInfo(null);
	public PiePlotInfo p = new PiePlotInfo(null);
}
