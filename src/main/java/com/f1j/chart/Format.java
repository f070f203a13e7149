package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * The format of a chart element. Beside the common format properties (font, alignment, pattern,
 * line, value format) it gives the chart-only ones: data label type and position, markers and
 * the fill shadow, and the sub-formats through align(), dataLabel(), fill(), font(), line(),
 * marker() and number().
 *
 * @see FormatImpl
 */
public interface Format extends com.f1j.util.Format
{
	/**
	 * LegendItemImpl.setFormat casts the format to FormatImpl, so formats given back to the chart
	 * are expected to be ones it made, as by getFormat.
	 */
	public AlignFormat align();

	public DataLabelFormat dataLabel();

	public FillFormat fill();

	public FontFormat font();

	public LineFormat line();

	public MarkerFormat marker();

	public NumberFormat number();

	public short getDataLabelPosition();

	public String getDataLabelSeparator();

	public short getDataLabelType();

	public int getDataLabelTypes();

	public int getMarkerBackground();

	public int getMarkerForeground();

	public int getMarkerSize();

	public short getMarkerStyle();

	public boolean isFillShadow();

	public boolean isMarkerAuto();

	public boolean isValueFormatLinkedToDataSource();

	public void setDataLabelPosition(short position) throws F1Exception;

	public void setDataLabelSeparator(String separator);

	public void setDataLabelType(short labelType) throws F1Exception;

	public void setDataLabelTypes(int types) throws F1Exception;

	public void setFillShadow(boolean shadow);

	public void setMarkerAuto(boolean auto);

	public void setMarkerBackground(int color);

	/**
	 * Going by the parameter names, the Index variants take a palette index and the others a color
	 * value.
	 */
	public void setMarkerBackgroundIndex(int colorIndex);

	public void setMarkerForeground(int color);

	public void setMarkerForegroundIndex(int colorIndex);

	public void setMarkerSize(int size) throws F1Exception;

	public void setMarkerStyle(short style) throws F1Exception;
}
