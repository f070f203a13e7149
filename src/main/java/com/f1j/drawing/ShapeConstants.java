package com.f1j.drawing;

/**
 * Constants of shapes: types, flags and cursor codes.
 */
public interface ShapeConstants
{
}
