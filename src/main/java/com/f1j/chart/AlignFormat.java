package com.f1j.chart;

/**
 * The alignment format (horizontal and vertical alignment, orientation, word wrap) of a chart
 * element.
 */
public interface AlignFormat extends com.f1j.paint.AlignFormat
{
}
