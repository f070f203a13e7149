package com.f1j.ss.pivot;

/**
 * Where a pivot field is dragged from: a field list or an area of a pivot range. A drop target
 * asks it for the field, its pivot range, and the area it leaves (null when it comes from outside
 * the range's areas).
 */
public interface FieldDragSource
{
	Field getField();

	PivotRange getPivotRange();

	Area getArea();
}
