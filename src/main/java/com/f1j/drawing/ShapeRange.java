package com.f1j.drawing;

/**
 * The public API of a set of shapes of one drawing.
 */
public interface ShapeRange
{
}
