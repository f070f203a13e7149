package com.f1j.chart;

/**
 * The fill format (pattern, colors, gradient and texture) of a chart element.
 */
public interface FillFormat extends com.f1j.drawing.FillFormat
{
}
