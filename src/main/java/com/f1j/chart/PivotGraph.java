package com.f1j.chart;

/**
 * The pivot graph part of a chart whose data come from a pivot table.
 *
 * @see PivotGraphImpl
 */
public interface PivotGraph
{
}
