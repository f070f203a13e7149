package com.f1j.drawing;

/**
 * The public API of a shape.
 */
public interface Shape
{
}
