package com.f1j.chart;

import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;

/**
 * A single data point of a series: its values, format, data label, marker and pie
 * explosion.
 *
 * @see DataPointImpl
 */
public interface DataPoint
{
	/**
	 * DataLabelInfo reports this as the second API selection parameter.
	 */
	public int getIndex();
	public FormatBuffer xValueToBuffer(FormatBuffer i_buffer);
	public FormatBuffer valueToBuffer(FormatBuffer i_buffer);
	public DataLabel getDataLabel();
	public Format getFormat() throws F1Exception;
	public void setFormat(Format i_format) throws F1Exception;
	/**
	 * DoughnutSeriesInfo draws each ring part with the line style of this backdrop.
	 */
	public BackDrop getBackDrop();
	public boolean isInterpolatedPlotValue();
	public Marker getMarker();
	public int getAutoMarkerIndex();
	public boolean isSecondaryValue();
	public double getYValueAbsolute();
	public double getYValue();
	public int getExplosionForLayout();
	public PlotGroup getPlotGroup();
	public int getAutoPaletteIndex();
	public boolean doInvertNegative();
	public int getExplosion();
	public int getSeriesIndex();
	public short getSeriesType();
	public boolean isInvertNegative();
	public void setExplosion(int i_explosion);
	public void setInvertNegative(boolean i_bInvert);
	public boolean isPlottable();
}
